package com.huawei.multiscreen.activity;

import com.huawei.android.ttshare.ui.MusicPlayerActivity;

/**
 * 音频播放
 * 
 */
public class AudioPlayerActivity extends MusicPlayerActivity
{
}
