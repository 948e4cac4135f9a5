package com.huawei.android.ttshare.ui.vo;

/**
 * The Class VideoVO.
 */
public class VideoVO extends MediaVO
{
}
