package com.huawei.android.ttshare.ui.vo;

/*
 * 媒体类实体对象基类
 */
public class MediaVO
{
}
