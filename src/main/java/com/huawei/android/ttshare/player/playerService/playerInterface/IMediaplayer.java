/*
 * Common contract for playback. It has getters for buffer, duration, position, state, volume,
 * device and URL, plus commands that return a status code. It also has setters for the listeners
 * the player reports through. Every listener callback passes the player back, so one listener
 * object can serve several players and tell them apart. The same contract covers the service's
 * players and the engines beneath them, so a service player can forward calls and callbacks
 * without translating them.
 */
package com.huawei.android.ttshare.player.playerService.playerInterface;

import android.view.SurfaceView;

import com.huawei.android.ttshare.player.playerService.listener.IDMRPreemptedListener;
import com.huawei.android.ttshare.player.playerService.listener.IDMRVolumeUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayBufferUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayCompleteListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayErrorListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayStateChangeListener;
import com.huawei.android.ttshare.player.playerService.listener.ISeekCompleteListener;

/**
 * One player: a BasePlayer of the service, or an engine below it (AndroidMediaPlayer,
 * PEMediaPlayer, DLNAPlayer). Commands return 0 on success. Play states: -1 none, 0 stopped,
 * 1 paused, 2 playing, 3 buffering, 4 stopped for sync only, 5 preparing.
 */
public interface IMediaplayer {
    int getBufferPercent();

    int getDuration();

    int getPlayPosition();

    int getPlayState();

    int getVolume();

    String getPlayingDeviceId();

    String getPlayingUrl();

    /**
     * The methods from here to stop are commands, and each returns an int status where 0 means
     * success.
     */
    int pause();

    int play(int startPosition, String url, String metaData);

    int reSyncWithDMR();

    int resume();

    int seekTo(int position);

    int setMute(boolean mute);

    int setVolume(int volume);

    int stop(boolean flag);

    /**
     * The setters from here down return nothing, so they report no success or failure to the
     * caller.
     */
    void setPlayingDeviceId(String deviceId);

    void setSurface(SurfaceView surfaceView);

    void setDMRPreemptedListener(IDMRPreemptedListener listener);

    void setDMRVolumeUpdateListener(IDMRVolumeUpdateListener listener);

    void setPlayBufferUpdateListener(IPlayBufferUpdateListener listener);

    void setPlayCompleteListener(IPlayCompleteListener listener);

    void setPlayErrorListener(IPlayErrorListener listener);

    void setPlayStateChangeListener(IPlayStateChangeListener listener);

    void setOnSeekCompleteListener(ISeekCompleteListener listener);
}
