package com.huawei.android.ttshare.ui.vo;

/*
 * 视频播放
 */
public class VideoPlayVO extends MediaPlayVO
{
}
