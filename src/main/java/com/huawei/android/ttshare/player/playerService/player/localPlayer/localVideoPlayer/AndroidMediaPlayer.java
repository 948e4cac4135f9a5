/*
 * Plays local or network media through one Android MediaPlayer, behind the IMediaplayer interface.
 * play() creates the player, or resets an existing one, sets the data source and starts
 * asynchronous preparation. The onPrepared callback then runs realPlay, which seeks, takes audio
 * focus and starts playback. mPlayState gates which calls do anything, and onPlayStateChanged is
 * the only path that notifies the state listener. Audio focus changes, errors, buffering and
 * completion arrive as callbacks that pause, resume, replay or release the same player. stop() or
 * an unrecoverable error releases it, and the next play() builds a fresh one.
 */
package com.huawei.android.ttshare.player.playerService.player.localPlayer.localVideoPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.huawei.android.ttshare.magicbox.util.EncodeConversion;
import com.huawei.android.ttshare.player.playerService.listener.IDMRPreemptedListener;
import com.huawei.android.ttshare.player.playerService.listener.IDMRVolumeUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayBufferUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayCompleteListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayErrorListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayStateChangeListener;
import com.huawei.android.ttshare.player.playerService.listener.ISeekCompleteListener;
import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;
import com.huawei.android.ttshare.ui.view.VideoSurface;
import com.huawei.android.ttshare.util.DebugLog;

/**
 * Passes itself to AudioManager as the focus listener, so focus changes come back through
 * onAudioFocusChange. Most public methods that touch the player synchronize on this instance,
 * while realPlay locks on the MediaPlayer object.
 */
public class AndroidMediaPlayer implements IMediaplayer, OnAudioFocusChangeListener {
    public static final String TAG = "IShare.Player.AndroidMediaPlayer";

    // play states: -1 not initialised, 0 stopped, 1 paused, 2 playing, 3 buffering, 5 preparing
    private int mPlayState;

    private Context mContext;

    private MediaPlayer mMediaPlayer;

    private ListenerInfo mListenerInfo;

    private AudioManager mAudioManager;

    private SurfaceView mSurfaceView;

    /**
     * Stored by play(), and by seekTo() before preparation finishes. realPlay applies it once the
     * player is prepared, and a media server restart replays from it.
     */
    private int mStartPosition;

    private String mPlayUrl;

    private String mMetadata;

    /**
     * Holds the previous focus change. When focus returns, resume() is skipped if the loss was
     * only a duck, because a duck lowers the volume and never pauses.
     */
    private int mLastAudioFocus;

    /**
     * Last percentage from onBufferingUpdate. It is reset to 0 by play() and release(), so
     * getBufferPercent never reports a value from an earlier stream.
     */
    private int mBufferPercent;

    // timestamps used for start-up timing logs
    private long startseturltime = 0;
    private long startplaytime = 0;
    private long realstartplay = 0;

    /**
     * One slot per listener kind. Each setter replaces its slot, so only one listener of each kind
     * is registered at a time.
     */
    static class ListenerInfo {
        IDMRPreemptedListener mIDMRPreemptedListener;
        IDMRVolumeUpdateListener mIDMRVolumeUpdateListener;
        IPlayStateChangeListener mIPlayStateChangeListener;
        IPlayErrorListener mIPlayErrorListener;
        IPlayCompleteListener mIPlayCompleteListener;
        IPlayBufferUpdateListener mIPlayBufferUpdateListener;
        ISeekCompleteListener mISeekCompleteListener;
    }

    /**
     * No MediaPlayer is created here. State -1 holds until play() builds one, so every guarded
     * getter returns 0 until then.
     */
    public AndroidMediaPlayer(Context context) {
        mContext = context;
        mListenerInfo = new ListenerInfo();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mPlayState = -1;
    }

    public synchronized int getBufferPercent() {
        // Returns 0 with no player or while preparing (state 5) or uninitialised (state -1);
        // otherwise it returns the last reported buffering percentage.
        return ((null == mMediaPlayer) || !isPrepared()) ? 0 : mBufferPercent;
    }

    public synchronized int getDuration() {
        // Guarded so that duration is only read from a prepared player; before that it returns 0.
        return ((null == mMediaPlayer) || !isPrepared()) ? 0 : mMediaPlayer.getDuration();
    }

    public String getPlayingDeviceId() {
        // Always returns "-1"; setPlayingDeviceId ignores its argument, so there is no stored id.
        return "-1";
    }

    public String getPlayingUrl() {
        return this.mPlayUrl;
    }

    public synchronized int getPlayPosition() {
        return ((null == mMediaPlayer) || !isPrepared()) ? 0 : mMediaPlayer.getCurrentPosition();
    }

    public int getPlayState() {
        return this.mPlayState;
    }

    public int getVolume() {
        // Scales the music stream volume to 0..100 and truncates. For example, 7 of a maximum of
        // 15 gives 46.67, which returns 46.
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return (int) ((currentVolume / (float) (maxVolume)) * 100);
    }

    public int pause() {
        return pause(false);
    }

    /**
     * Acts only in the playing state (2); every other state returns 0 with nothing done. A pause
     * caused by focus loss keeps the focus registration so that a later AUDIOFOCUS_GAIN can
     * resume, while any other pause gives focus up.
     */
    public synchronized int pause(boolean fromFocus) {
        if ((null != this.mMediaPlayer) && ((2 == this.mPlayState))) {
            if (!isPrepared()) {
                return -52;
            }
            this.mMediaPlayer.pause();
            if (!fromFocus) {
                abandonFocus();
            }
            onPlayStateChanged(1);
        }
        return 0;
    }

    /**
     * Returns 0 once preparation has started. It returns -1 when the "/sd" URL conversion yields
     * null, and -7 when setting the source or preparing throws. On the -7 path the error listener
     * is called without a null check, so it must be set before play().
     */
    public synchronized int play(int startPosition, String url, String metadata) {
        int ret = -1;
        DebugLog.v(TAG, "request play, startPosition: " + startPosition + " url: " + url + " metadata: "
        + metadata);
        mStartPosition = startPosition;
        mPlayUrl = url;
        mMetadata = metadata;
        mBufferPercent = 0;
        // start play
        if (null == mMediaPlayer) {
            // create a new MediaPlayer
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setOnErrorListener(mOnErrorListener);
            mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
            mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);

            // A new player gets a display only if the surface is already valid; otherwise
            // setSurface can attach one later.
            if (isSurfaceValid(mSurfaceView)) {
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            }
        } else {
            // A reused player is reset, then given the current display, or none if the surface is
            // no longer valid.
            mMediaPlayer.reset();
            if (!isSurfaceValid(mSurfaceView)) {
                mMediaPlayer.setDisplay(null);
            } else {
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            }
        }

        // set datasource of mediaplayer
        try {
            startseturltime = System.currentTimeMillis();
            Log.d(TAG,"set the video url time = "+startseturltime);
            // Moving to state 5 before the source is set makes isPrepared false, so getters return
            // 0, pause and resume refuse, and focus callbacks are ignored until onPrepared.
            onPlayStateChanged(5);
            if (url.startsWith("http")) {
                // HTTP URLs containing "/sd" are converted by EncodeConversion from that index
                // onward. All other URLs are passed whole through Uri.encode.
                int sd_index = url.indexOf("/sd");
                if ( -1 != sd_index) {
                    String requestUrl = EncodeConversion.convertToUTF8(url, sd_index);
                    if (null == requestUrl) {
                        // Leaves the state at 5 with no preparation started, so the player waits
                        // until the next play() or stop().
                        return ret;
                    }
                    mMediaPlayer.setDataSource(requestUrl);
                } else {
                    mMediaPlayer.setDataSource(mContext, Uri.parse(Uri.encode(url)));
                }
            } else {
                mMediaPlayer.setDataSource(mContext, Uri.parse(Uri.encode(url)));
            }
            startplaytime = System.currentTimeMillis();
            Log.d(TAG,"end set url ,mMediaPlayer.prepareAsync(), time = "+startplaytime);
            
            // Returns at once; playback goes on in mOnPreparedListener, which calls realPlay.
            mMediaPlayer.prepareAsync();
            ret = 0;
        } catch (Exception e) {
            e.printStackTrace();
            mListenerInfo.mIPlayErrorListener.onPlayError(0, -7, this);
            ret = -7;
        }
        return ret;
    }

    /**
     * Seeks only when a positive start position differs from the current one. For example,
     * play(30000, ...) prepares at position 0 and then seeks to 30000, while play(0, ...) starts
     * from the beginning. If a phone call is active, playback is paused right after starting,
     * which also abandons focus and sets state 1.
     */
    private void realPlay() {
        synchronized (mMediaPlayer) {
            if ((mStartPosition > 0) && (mStartPosition != mMediaPlayer.getCurrentPosition())) {
                DebugLog.v(TAG, "seekTo : " + mStartPosition);
                mMediaPlayer.seekTo(mStartPosition);
            }
            DebugLog.v(TAG, "real play...");

            requestFocus();
            realstartplay = System.currentTimeMillis();
            Log.d(TAG,"from set url to real paly, use time is : "+(realstartplay - startseturltime));
            mMediaPlayer.start();
            onPlayStateChanged(2);
            // do not keep playing while a call is active
            if(isTelephone()){
                pause();
            }

        }
    }

    /**
     * Starts the player from any prepared state other than playing, including paused, buffering
     * and completed (0). While preparing it returns -53; with no player, or when already playing,
     * it returns 0 and does nothing.
     */
    public synchronized int resume() {
        if ((null != mMediaPlayer) && (2 != mPlayState)) {
            if (!isPrepared()) {
                return -53;
            }
                requestFocus();
                mMediaPlayer.start();
                onPlayStateChanged(2);
        }
        return 0;
    }

    public int reSyncWithDMR() {
        return 0;
    }

    public synchronized int seekTo(int position) {
        // Ignored with no player, when stopped, or when the position equals the current one.
        // Before preparation the position is only saved for realPlay. After preparation it seeks
        // only while playing or paused, so a request made while buffering (3) is dropped.
        if ((null != mMediaPlayer) && (0 != mPlayState) && (position != mMediaPlayer.getCurrentPosition())) {
            if (!isPrepared()) {
                this.mStartPosition = position;
            } else {
                if ((2 == this.mPlayState)
                || (1 == this.mPlayState)) {
                    mMediaPlayer.seekTo(position);
                }
            }
        }
        return 0;
    }

    public boolean requestFocus() {
        // A return code of 1 is AudioManager.AUDIOFOCUS_REQUEST_GRANTED, so true means focus was
        // granted.
        boolean result = (1 == mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN));
        DebugLog.v(TAG, "requestFocus!! result:  " + result);
        return result;
    }

    public boolean abandonFocus() {
        // True when AudioManager reports the abandon request as granted (1).
        boolean result = (1 == mAudioManager.abandonAudioFocus(this));
        DebugLog.v(TAG, "abandonFocus!! result:  " + result);
        return result;
    }

    public void onAudioFocusChange(int focusChange) {
        DebugLog.v(TAG, "***  onAudioFocusChange: " + focusChange + " , mPreparing: " + this.mPlayState);
        // While preparing, focus changes are dropped and mLastAudioFocus is left unchanged, so the
        // next change is compared against the last one seen outside preparation.
        if (5 == this.mPlayState) {
            return;
        }

        switch (focusChange) {
        // Restores full volume after a duck. Playback resumes only after a transient or permanent
        // loss. For example, LOSS_TRANSIENT then GAIN calls resume(), while CAN_DUCK then GAIN
        // only resets the volume.
        case AudioManager.AUDIOFOCUS_GAIN:
            if (null != mMediaPlayer) {
                mMediaPlayer.setVolume(1.0f, 1.0f);
            }
            if (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK != mLastAudioFocus) {
                resume();
            }
            DebugLog.v(TAG, "after onAudioFocusChange");
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                // Ducking lowers this player to a tenth of its volume, and only while it is
                // actually playing.
                mMediaPlayer.setVolume(0.1f, 0.1f);
            }
            DebugLog.v(TAG, "after onAudioFocusChange");
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            DebugLog.v(TAG, "after onAudioFocusChange");
            // Passes true so that focus is kept and a later gain can resume playback.
            pause(true);
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            DebugLog.v(TAG, "after onAudioFocusChange");
            pause(true);
            break;
        default:
            break;
        }
        this.mLastAudioFocus = focusChange;
    }

    public void setPlayingDeviceId(String deviceId) {
        // not used by the local player
    }

    public void setDMRPreemptedListener(IDMRPreemptedListener listener) {
        if (mListenerInfo.mIDMRPreemptedListener != listener) {
            mListenerInfo.mIDMRPreemptedListener = listener;
        }
    }

    public void setDMRVolumeUpdateListener(IDMRVolumeUpdateListener listener) {
        if (mListenerInfo.mIDMRVolumeUpdateListener != listener) {
            mListenerInfo.mIDMRVolumeUpdateListener = listener;
        }
    }

    /**
     * Mutes the whole music stream through AudioManager, not only this player.
     */
    public int setMute(boolean mute) {
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        return 0;
    }

    public void setPlayBufferUpdateListener(IPlayBufferUpdateListener listener) {
        if (mListenerInfo.mIPlayBufferUpdateListener != listener) {
            mListenerInfo.mIPlayBufferUpdateListener = listener;
        }
    }

    public void setPlayCompleteListener(IPlayCompleteListener listener) {
        if (mListenerInfo.mIPlayCompleteListener != listener) {
            mListenerInfo.mIPlayCompleteListener = listener;
        }
    }

    public void setPlayErrorListener(IPlayErrorListener listener) {
        if (mListenerInfo.mIPlayErrorListener != listener) {
            mListenerInfo.mIPlayErrorListener = listener;
        }
    }

    public void setPlayStateChangeListener(IPlayStateChangeListener listener) {
        if (mListenerInfo.mIPlayStateChangeListener != listener) {
            mListenerInfo.mIPlayStateChangeListener = listener;
        }
    }

    /**
     * Attaches the display only when the surface is valid, a player exists and the state is not
     * -1. The warning is there because only a VideoSurface receives the video size in
     * onVideoSizeChanged.
     */
    public void setSurface(SurfaceView surface) {
        mSurfaceView = surface;

        if (isSurfaceValid(mSurfaceView) && (null != mMediaPlayer)) {
            // The display is attached here in any initialised state. Otherwise play() attaches
            // it when it creates the player.
            if (-1 != mPlayState) {
                mMediaPlayer.setDisplay(surface.getHolder());
            }
        }
        if ((null != surface) && !(surface instanceof VideoSurface)) {
            DebugLog.e(TAG, "the SurfaceView use VideoSurface is better");
        }
    }

    /**
     * Maps 0..100 onto the stream's index range and truncates. For example, 50 with a maximum of
     * 15 gives 7.5, which is set as 7. The flag suppresses the change sound and vibration.
     */
    public int setVolume(int volume) {
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
            (int) ((volume / 100f) * maxVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        return 0;
    }

    /**
     * Sets state -1 directly, without notifying the listener. Callers that need a notification
     * send one themselves: stop() sends 0 before releasing, and the error path sends 0 after it.
     */
    private void release() {
        mPlayState = -1;
        if (null != mMediaPlayer) {
            abandonFocus();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mBufferPercent = 0;
        }
    }

    /**
     * True in states 0, 1, 2 and 3; false only while preparing (5) or uninitialised (-1).
     */
    private boolean isPrepared() {
        return !((mPlayState == 5) || (mPlayState == -1));
    }

    /**
     * Calls MediaPlayer.stop only on a prepared player. The listener then sees state 0, and
     * release silently moves it to -1 and drops the player. Returns 0 even when there is no
     * player.
     */
    public synchronized int stop(boolean stopSyncOnly) {
        if (null != mMediaPlayer) {
            if (isPrepared()) {
                mMediaPlayer.stop();
            }
            onPlayStateChanged(0);
            release();
        }
        return 0;
    }

    private boolean isTelephone() {
        TelephonyManager tmr = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Any call state other than idle, whether ringing or off-hook, counts as an active call.
        return null != tmr && tmr.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    private void onPlayStateChanged(int state) {
        DebugLog.v(TAG, "onPlayStateChanged: state: " + state + "  previous state: "
            + mPlayState);
        // Listeners are told only about real changes, so reporting the same state twice fires
        // once.
        if (mPlayState != state) {
            mPlayState = state;
            if (null != mListenerInfo.mIPlayStateChangeListener) {
                mListenerInfo.mIPlayStateChangeListener.onPlayStateChange(state, this);
            }
        }
    }

    private OnPreparedListener mOnPreparedListener = new OnPreparedListener() {

        public void onPrepared(MediaPlayer mp) {
            DebugLog.v(TAG, "onPrepared");
            // Preparation is finished here, so realPlay can seek and start.
            realPlay();
        }
    };

    private OnBufferingUpdateListener mOnBufferingUpdateListener = new OnBufferingUpdateListener() {

        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            DebugLog.v(TAG, "onBufferingUpdate: percent: " + percent);
            // Stored so that getBufferPercent can report the last value without waiting for a
            // callback.
            mBufferPercent = percent;
            if (null != mListenerInfo.mIPlayBufferUpdateListener) {
                mListenerInfo.mIPlayBufferUpdateListener.onPlayBufferUpdate(percent,
                    AndroidMediaPlayer.this);
            }
        }
    };

    private OnCompletionListener mOnCompletionListener = new OnCompletionListener() {

        // Keeps the player and moves to state 0 rather than releasing, so resume() can start it
        // again. Focus is given up first, and the listener is told that playback completed
        // normally (true).
        public void onCompletion(MediaPlayer mp) {
            DebugLog.v(TAG, "onCompletion");
            abandonFocus();
            onPlayStateChanged(0);
            if (null != mMediaPlayer) {
                if (null != mListenerInfo.mIPlayCompleteListener) {
                    mListenerInfo.mIPlayCompleteListener.onPlayComplete(true,
                        AndroidMediaPlayer.this);
                }
            }
        }
    };

    private OnErrorListener mOnErrorListener = new OnErrorListener() {

        // Errors are handled only when an error listener is set. Otherwise it returns false, and
        // MediaPlayer then calls the completion listener. The server-died case releases the player
        // and calls play() again from mStartPosition with null metadata, without reporting an
        // error.
        public boolean onError(MediaPlayer mp, int what, int extra) {//NO_PMD
            DebugLog.v(TAG, "onError: what: " + what + "extra: " + extra);
            if (null != mListenerInfo.mIPlayErrorListener) {
                int newCode = what;
                switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    // media server died: recreate the player and start again
                    release();
                    play(mStartPosition, mPlayUrl, null);
                    return true;
                // With extra equal to Integer.MIN_VALUE the player is released and -6 is reported.
                // Any other extra reports 260 unchanged and leaves the player as it is.
                case 260:
                    if (extra == Integer.MIN_VALUE) {
                        newCode = -6;
                        release();
                        onPlayStateChanged(0);
                    }
                    break;
                default:
                    newCode = -7;
                    release();
                    // release has already set -1 silently, so this change to 0 always reaches the
                    // state listener.
                    onPlayStateChanged(0);
                    break;
                }

                mListenerInfo.mIPlayErrorListener.onPlayError(extra, newCode,
                    AndroidMediaPlayer.this);
                return true;
            }
            return false;
        }
    };

    private OnSeekCompleteListener mOnSeekCompleteListener = new OnSeekCompleteListener() {

        public void onSeekComplete(MediaPlayer mp) {
            // Logs the position reached after the seek.
            DebugLog.v(TAG, "onSeekComplete: " + mMediaPlayer.getCurrentPosition());
            if (null != mListenerInfo.mISeekCompleteListener) {
                mListenerInfo.mISeekCompleteListener.onSeekComplete(AndroidMediaPlayer.this);
            }
        }
    };

    private OnInfoListener mOnInfoListener = new OnInfoListener() {

		// Maps buffering start to state 3 and buffering end to state 2. It always returns false,
		// so every info event is reported as unhandled.
		public boolean onInfo(MediaPlayer mp, int what, int extra) {//NO_PMD
		    boolean result = false;
            DebugLog.v(TAG, "onInfo: what: " + what + "  extra: " + extra);
            switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                onPlayStateChanged(3);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                onPlayStateChanged(2);
                break;
            default:
                break;
            }
            return result;
		}
	};

    private OnVideoSizeChangedListener mOnVideoSizeChangedListener = new OnVideoSizeChangedListener() {

        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            DebugLog.v(TAG, "onVideoSizeChanged,  width: " + width + " height: " + height);
            // Zero sizes are skipped. A non-zero size reaches the view only when a VideoSurface
            // was set before preparation.
            if ((0 != width) && (0 != height)) {
                if (null == mSurfaceView) {
                    DebugLog.e(TAG, "should set surfaceview before prepered");
                    return;
                }
                if (mSurfaceView instanceof VideoSurface) {
                    ((VideoSurface) mSurfaceView).setVideoSize(width, height);
                }
            }
        }
    };

    /**
     * Same single-slot replacement as the other listener setters.
     */
    @Override
    public void setOnSeekCompleteListener(ISeekCompleteListener listener) {
        if (mListenerInfo.mISeekCompleteListener != listener) {
            mListenerInfo.mISeekCompleteListener = listener;
        }
    }

    /**
     * Returns false if the view, its holder or its Surface is null; otherwise it returns whether
     * that Surface is currently valid.
     */
    private static boolean isSurfaceValid(final SurfaceView surfaceView) {
        if (surfaceView == null) {
            return false;
        }
        final SurfaceHolder holder = surfaceView.getHolder();
        if (holder == null) {
            return false;
        }
        final Surface surface = holder.getSurface();
        if (surface == null) {
            return false;
        }
        return surface.isValid();
    }
}
