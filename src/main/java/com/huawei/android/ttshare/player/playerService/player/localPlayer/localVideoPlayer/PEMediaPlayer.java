/*
 * Adapts the PEPlayer engine to the IMediaplayer interface for local video playback, tying it to
 * Android audio focus and the music stream volume. play builds a fresh engine with an event
 * callback, sets the URL, an optional surface and render parameters, requests focus and starts it.
 * The engine's events then mark it prepared, apply any pending start position, begin playback and
 * pass completion, seek, error and buffering news to the listeners held in ListenerInfo. pause,
 * resume, seekTo and most getters check mPrepared first, and mPlayState, written only through
 * onPlayStateChanged, limits what each call may do.
 */
package com.huawei.android.ttshare.player.playerService.player.localPlayer.localVideoPlayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.huawei.PEPlayerInterface.OnPEPlayerEventListener;
import com.huawei.PEPlayerInterface.OnPEPlayerSubtitleListener;
import com.huawei.PEPlayerInterface.PEDisplay;
import com.huawei.PEPlayerInterface.PEError;
import com.huawei.PEPlayerInterface.PEPlayer;
import com.huawei.android.ttshare.player.playerService.listener.IDMRPreemptedListener;
import com.huawei.android.ttshare.player.playerService.listener.IDMRVolumeUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayBufferUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayCompleteListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayErrorListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayStateChangeListener;
import com.huawei.android.ttshare.player.playerService.listener.ISeekCompleteListener;
import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;
import com.huawei.android.ttshare.util.DebugLog;

public class PEMediaPlayer implements IMediaplayer, AudioManager.OnAudioFocusChangeListener
{
    public static final String TAG = "IShare.Player.PEPlayer";
    
    /**
     * Zero is the engine's success return; pause treats any other result from PEPlayer_Pause as a
     * failure.
     */
    private static final int OPERATE_SUCCESS = 0;
    
    private PEPlayer mPEPlayer = null;
    
    private ListenerInfo mListenerInfo;
    
    private String mPlayUrl;
    
    private String mMetadata;
    
    /**
     * Position to seek to once the engine reports prepared; set by play and by seekTo before
     * preparation, and cleared to 0 after the prepared event uses it.
     */
    private int mStartPosition;
    
    /**
     * False from the start of play until the prepared event, and again after stop; while false,
     * the control methods refuse and the getters return 0.
     */
    private boolean mPrepared = false;
    
    private int mBufferPercent;
    
    private int mBuffering;
    
    private SurfaceView mSurfaceView;
    
    private SurfaceHolder mSurfaceHolder;
    
    /**
     * Starts at -1; becomes 3 when play starts the engine, 2 when playback runs, 1 when paused and
     * 0 after stop.
     */
    private int mPlayState;
    
    private Context mContext;
    
    private AudioManager mAudioManager;
    
    /**
     * Last focus change seen while prepared, so the next AUDIOFOCUS_GAIN can tell whether the
     * previous loss was only a duck.
     */
    private int mLastAudioFocus;
    
    /**
     * Holds the callbacks from the setters; the engine event callback in play reads them from
     * here.
     */
    static class ListenerInfo
    {
        IPlayStateChangeListener mIPlayStateChangeListener;
        
        IPlayBufferUpdateListener mIPlayBufferUpdateListener;
        
        IPlayErrorListener mIPlayErrorListener;
        
        ISeekCompleteListener mISeekCompleteListener;
        
        IDMRPreemptedListener mIDMRPreemptedListener;
        
        IDMRVolumeUpdateListener mIDMRVolumeUpdateListener;
        
        IPlayCompleteListener mIPlayCompleteListener;
    }
    
    public PEMediaPlayer(Context context)
    {
        mContext = context;
        mListenerInfo = new ListenerInfo();
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        mPlayState = -1;
    }
    
    @Override
    public int getBufferPercent()
    {
        // Only play, stop and the seek-done event write mBufferPercent, so once prepared this
        // reads 0 until the first seek completes and then 100.
        if (null == mPEPlayer || !mPrepared)
        {
            return 0;
        }
        return mBufferPercent;
    }
    
    @Override
    public synchronized int getDuration()
    {
        if (null == mPEPlayer || !mPrepared)
        {
            return 0;
        }
        // Read from the engine on every call and unboxed as Integer; nothing is cached.
        return (Integer)mPEPlayer.PEPlayer_GetInfo(243122910);
    }
    
    @Override
    public String getPlayingDeviceId()
    {
        // Fixed value; setPlayingDeviceId stores nothing, so this never changes.
        return "-1";
    }
    
    @Override
    public String getPlayingUrl()
    {
        return mPlayUrl;
    }
    
    @Override
    public int getPlayPosition()
    {
        // Also 0 while stopped (state 0) or in state 3, so the engine is queried only while
        // playing or paused.
        if (null == mPEPlayer || !mPrepared
            || mPlayState == 0
            || mPlayState == 3)
        {
            return 0;
        }
        // current play position
        return (Integer)mPEPlayer.PEPlayer_GetInfo(442120087);
    }
    
    @Override
    public int getPlayState()
    {
        return mPlayState;
    }
    
    @Override
    public int getVolume()
    {
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int volumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales the stream index to 0..100 and truncates, e.g. 7 of 15 gives 46.67 and returns
        // 46.
        float percent = (volume / (float)volumeMax * 100);
        return (int)percent;
    }
    
    @Override
    public int pause()
    {
        return pause(false);
    }
    
    /**
     * fromFocus is true when an audio focus loss triggered the pause; pause() passes false.
     */
    public synchronized int pause(boolean fromFocus)
    {
        if (mPrepared)
        {
            // Pausing when not playing (state 2) counts as success and changes nothing.
            if (null == mPEPlayer || mPlayState != 2)
            {
                return 0;
            }
            
            int isSuccess = mPEPlayer.PEPlayer_Pause();
            if (isSuccess != OPERATE_SUCCESS)
            {
                // The state stays unchanged when the engine refuses to pause.
                return -52;
            }
            // A focus-driven pause keeps the focus request in place, so a later AUDIOFOCUS_GAIN
            // reaches onAudioFocusChange and resumes; a user pause releases it.
            if (!fromFocus)
            {
                abandonFocus();
            }
            onPlayStateChanged(1);
            return 0;
        }
        return -52;
    }
    
    @Override
    public int play(int startPosition, String playUrl, String metadata)
    {
        // Every play resets preparation and buffer state, so the getters return 0 until the new
        // engine reports prepared.
        mStartPosition = startPosition;
        mPlayUrl = playUrl;
        mMetadata = metadata;
        mPrepared = false;
        mBufferPercent = 0;
        // A new engine instance is created on every call; its events arrive in the callback below
        // and drive the rest of playback.
        mPEPlayer =
            PEPlayer.PEPlayer_Init(new OnPEPlayerEventListener()
            {
                
                @Override
                public void OnPEPlayerEvent(int eventID)
                {
                    switch (eventID)
                    {
                        // prepared
                        case 443610766: {
                            mPrepared = true;
                            // Applies a position given to play or stored by an early seekTo, then
                            // clears it so a later prepared event does not seek again.
                            if (mStartPosition > 0)
                            {
                                mPEPlayer.PEPlayer_SeekTo(mStartPosition);
                                mStartPosition = 0;
                            }
                            mPEPlayer.PEPlayer_Play();
                            onPlayStateChanged(2);
                        }
                            break;
                        
                        // playback complete
                        case 442041560: {
                            mListenerInfo.mIPlayCompleteListener.onPlayComplete(true,
                                PEMediaPlayer.this);
                        }
                            break;
                        
                        // seek done
                        case 205587672: {
                            // After a seek, the buffer percentage is forced to 100.
                            mBufferPercent = 100;
                            mListenerInfo.mISeekCompleteListener.onSeekComplete(PEMediaPlayer.this);
                            break;
                        }
                        
                        // error
                        case 259114588: {
                            int errorCode =
                                ((PEError)mPEPlayer.PEPlayer_GetLastError()).code;
                            mListenerInfo.mIPlayErrorListener.onPlayError(0, errorCode,
                                PEMediaPlayer.this);
                            break;
                        }
                        // buffering update
                        case 205649550: {
                            mBuffering =
                                (Integer)mPEPlayer
                                    .PEPlayer_GetInfo(209520535);
                            // Integer division by ten, so an engine value of 735 is reported as
                            // 73.
                            int playbufer = mBuffering / 10;
                            mListenerInfo.mIPlayBufferUpdateListener.onPlayBufferUpdate(playbufer,
                                PEMediaPlayer.this);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }, new OnPEPlayerSubtitleListener()
            {
                
                @Override
                public void OnPEPlayerSubtitle()
                {
                    
                }
            });
        
        mPEPlayer.PEPlayer_SetUrl(mPlayUrl);
        // The surface is set up only if setSurface was called before play and its surface is
        // already valid; otherwise the engine starts without display parameters.
        if (null != mSurfaceView && mSurfaceView.getHolder().getSurface().isValid())
        {
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
            mSurfaceHolder.setKeepScreenOn(true);
            
            mPEPlayer.PEPlayer_SetParam(558728097, mSurfaceHolder
                .getSurface());
            Rect surfaceFrame = mSurfaceHolder.getSurfaceFrame();
            PEDisplay peDisplay = new PEDisplay();
            peDisplay.pixFormat = 474268352;
            // Size comes from the frame edges, e.g. a frame of (0, 0, 1280, 720) gives 1280 by
            // 720.
            peDisplay.width = surfaceFrame.right - surfaceFrame.left;
            peDisplay.height = surfaceFrame.bottom - surfaceFrame.top;
            mPEPlayer.PEPlayer_SetParam(239982230, peDisplay);
        }
        // video and audio render types
        mPEPlayer.PEPlayer_SetParam(540639959, "OPENGLES");
        mPEPlayer.PEPlayer_SetParam(188318423, "AUDIOTRACK");
        mPEPlayer.PEPlayer_SetParam(443667413, 1);
        mPEPlayer.PEPlayer_SetParam(210073166, 1);
        
        // The focus result is not checked; playback starts either way.
        requestFocus();
        mPEPlayer.PEPlayer_Start();
        // State 3 is set right away; preparation and the switch to state 2 come later through the
        // prepared event.
        onPlayStateChanged(3);
        return 0;
    }
    
    @Override
    public int resume()
    {
        if (!mPrepared)
        {
            return -53;
        }
        
        // Already playing counts as success without calling the engine again.
        if (null == mPEPlayer || mPlayState == 2)
        {
            return 0;
        }
        
        // Focus is requested again because a user pause released it.
        requestFocus();
        
        mPEPlayer.PEPlayer_Play();
        onPlayStateChanged(2);
        
        return 0;
    }
    
    @Override
    public int reSyncWithDMR()
    {
        return 0;
    }
    
    @Override
    public int seekTo(int position)
    {
        // Before preparation the position is stored and applied by the prepared event, but the
        // caller still gets -51.
        if (!mPrepared)
        {
            mStartPosition = position;
            return -51;
        }
        
        if (null == mPEPlayer || mPlayState == 0)
        {
            return 0;
        }
        
        // Skips the seek when the target equals the current engine position.
        if (position == (Integer)mPEPlayer
            .PEPlayer_GetInfo(442120087))
        {
            return 0;
        }
        // Seeks only while playing or paused; in state 3 the call returns 0 without seeking.
        if (mPlayState == 2
            || mPlayState == 1)
        {
            mPEPlayer.PEPlayer_SeekTo(position);
        }
        
        return 0;
    }
    
    public boolean requestFocus()
    {
        int result =
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        
        // Only AUDIOFOCUS_REQUEST_GRANTED counts as success; the result is logged and returned.
        boolean success = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
        DebugLog.v(PEMediaPlayer.TAG,
            "requestFocus!! result:  " + success);
        return success;
    }
    
    public boolean abandonFocus()
    {
        int result = mAudioManager.abandonAudioFocus(this);
        
        boolean success = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
        DebugLog.v(PEMediaPlayer.TAG,
            "abandonFocus!! result:  " + success);
        return success;
    }
    
    @Override
    public void setPlayingDeviceId(String deviceId)
    {
    }
    
    @Override
    public void setDMRPreemptedListener(IDMRPreemptedListener listener)
    {
        mListenerInfo.mIDMRPreemptedListener = listener;
    }
    
    @Override
    public void setDMRVolumeUpdateListener(IDMRVolumeUpdateListener listener)
    {
        mListenerInfo.mIDMRVolumeUpdateListener = listener;
    }
    
    @Override
    public int setMute(boolean mute)
    {
        // Mutes the whole music stream through AudioManager, not just this player.
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC,mute);
        return 0;
    }
    
    @Override
    public void setPlayBufferUpdateListener(IPlayBufferUpdateListener listener)
    {
        mListenerInfo.mIPlayBufferUpdateListener = listener;
    }
    
    @Override
    public void setPlayCompleteListener(IPlayCompleteListener listener)
    {
        mListenerInfo.mIPlayCompleteListener = listener;
    }
    
    @Override
    public void setPlayErrorListener(IPlayErrorListener listener)
    {
        mListenerInfo.mIPlayErrorListener = listener;
    }
    
    @Override
    public void setPlayStateChangeListener(IPlayStateChangeListener listener)
    {
        mListenerInfo.mIPlayStateChangeListener = listener;
    }
    
    @Override
    public void setSurface(SurfaceView surface)
    {
        // Stored only; play reads it, so a surface set after play applies from the next play.
        mSurfaceView = surface;
    }
    
    @Override
    public int setVolume(int volume)
    {
        int volumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Maps 0..100 to the stream index and truncates, e.g. 50 with a maximum of 15 gives 7.5,
        // set as 7, which getVolume then reports as 46.
        float percent = volume / 100f;
        volume = (int)(percent * volumeMax);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
            AudioManager.FLAG_PLAY_SOUND);
        return 0;
    }
    
    @Override
    public int stop(boolean stopSyncOnly)
    {
        // stopSyncOnly is not consulted; with no engine, nothing happens and 0 is returned.
        if (null != mPEPlayer)
        {
            mPEPlayer.PEPlayer_Stop();
            mPEPlayer.PEPlayer_Release();
            abandonFocus();
            // Clearing the reference makes the getters and seekTo return 0 until the next play.
            mPEPlayer = null;
            
            mPrepared = false;
            mBufferPercent = 0;
            onPlayStateChanged(0);
        }
        
        return 0;
    }
    
    private boolean isTelephone()
    {
        TelephonyManager tmr =
            (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        
        // True only when a TelephonyManager is available and its call state is not idle.
        return tmr != null && tmr.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }
    
    /**
     * Single place where mPlayState changes, so the state listener, if set, sees every transition.
     */
    private void onPlayStateChanged(int state)
    {
        mPlayState = state;
        if (null != mListenerInfo.mIPlayStateChangeListener)
        {
            mListenerInfo.mIPlayStateChangeListener.onPlayStateChange(state, this);
        }
    }

    @Override
    public void setOnSeekCompleteListener(ISeekCompleteListener listener)
    {
        mListenerInfo.mISeekCompleteListener = listener;
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Focus changes before preparation are ignored and not recorded in mLastAudioFocus.
        if (!mPrepared){
            return;
        }
        
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resumes only when the previous change was not a duck, since a duck does not
                // pause playback.
                if (mLastAudioFocus != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
                {
                    resume();
                    
                }
                DebugLog.v(PEMediaPlayer.TAG,
                    "after onAudioFocusChange");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                DebugLog.v(PEMediaPlayer.TAG,
                    "after onAudioFocusChange");
                // Transient and permanent losses both pause with fromFocus true, keeping the focus
                // request registered.
                this.pause(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                DebugLog.v(PEMediaPlayer.TAG,
                    "after onAudioFocusChange");
                this.pause(true);
                break;
            default:
                break;
        }
        // Recorded after the switch, so the AUDIOFOCUS_GAIN check above compares against the
        // previous change.
        mLastAudioFocus = focusChange;
    }
    
}
