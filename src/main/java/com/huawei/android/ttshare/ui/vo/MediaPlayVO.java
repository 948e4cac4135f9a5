package com.huawei.android.ttshare.ui.vo;

/*
 * 媒体播放基础实体
 */
public class MediaPlayVO
{
}
