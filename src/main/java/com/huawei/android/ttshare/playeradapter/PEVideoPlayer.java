/*
 * Wraps a PEPlayer behind the VideoPlayer interface and renders into a SurfaceView that replaces
 * the container's contents. The constructor sets the URL and player parameters, but playback
 * starts only when surfaceCreated gives the player its surface and display size and calls
 * PEPlayer_Start. Player events arrive in OnPEPlayerEvent. It reads details from the player and
 * posts Handler messages, so the VideoPlayer listeners run on the thread that created this object.
 * State queries go through getPlayerState, which maps the player's numeric state onto
 * VideoPlayerStatus and caches it in statue.
 */
package com.huawei.android.ttshare.playeradapter;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.huawei.PEPlayerInterface.OnPEPlayerEventListener;
import com.huawei.PEPlayerInterface.OnPEPlayerSubtitleListener;
import com.huawei.PEPlayerInterface.PEDisplay;
import com.huawei.PEPlayerInterface.PEError;
import com.huawei.PEPlayerInterface.PEPlayer;

public class PEVideoPlayer implements VideoPlayer, SurfaceHolder.Callback, OnPEPlayerEventListener {

    private static final boolean DUG = true;

    private static final String TAG = "VideoPlayer";

    // 播放器
    private PEPlayer player;

    // surface
    private SurfaceView mSurfaceView;

    private SurfaceHolder mHolder;

    private Context mContext;

    /**
     * Equals 1,000,000 and is passed to the player once, in the constructor.
     */
    public static final int MAX_BANDWIDTH = 1000 * 1000; // 最高网速

    // 下载进度Handler
    private static final int BUFFERING_UPDAT_MSG = 2;

    // 缓冲完成的下载
    private static final int BUFFERING_COMPLETE_MSG = 3;

    // 播放完成的Handler
    private static final int PLAY_COMPLETE_MSG = 4;

    // 播放出错的Handler
    private static final int PLAYER_ERROR_MSG = 5;

    // 播放更新进度的handler
    private static final int PLAY_POSTION_UPDATE_MSG = 6;

    // 准备成功播放的handler
    private static final int PREPARED_MSG = 1;

    private String videoUrl;

    /**
     * Cached status. play and pause set it on success, and getPlayerState overwrites it from the
     * player; a state the mapping does not cover leaves the previous value.
     */
    private VideoPlayer.VideoPlayerStatus statue;

    private VideoPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    private VideoPlayer.OnCompletionListener onCompletionListener;

    private VideoPlayer.OnErrorListener onErrorListener;

    private VideoPlayer.OnPlayTimeUpdateListener onPlayTimeUpdateListener;

    private VideoPlayer.OnPreparedListener onPreparedListener;

    // 初始缓冲超过此值后开始播放视频
    private int mBufferingTime = 3000;

    // 是否在缓冲状态
    private boolean flag = false;

    /**
     * Tied to the Looper of the constructing thread. BUFFERING_COMPLETE_MSG is delivered the same
     * way as a buffering update, and errors always pass 0 as the second code.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PREPARED_MSG:
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(PEVideoPlayer.this);
                }
                break;
            case BUFFERING_UPDAT_MSG:
                if (null != onBufferingUpdateListener) {
                    onBufferingUpdateListener.onBufferingUpdate(PEVideoPlayer.this, msg.arg1);
                }
                break;
            case BUFFERING_COMPLETE_MSG:
                if (null != onBufferingUpdateListener) {
                    onBufferingUpdateListener.onBufferingUpdate(PEVideoPlayer.this, msg.arg1);
                }
                break;
            case PLAY_COMPLETE_MSG:

                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(PEVideoPlayer.this);
                }

                break;
            case PLAYER_ERROR_MSG:

                if (onErrorListener != null) {
                    onErrorListener.onError(PEVideoPlayer.this, msg.arg1, 0);
                }

                break;
            case PLAY_POSTION_UPDATE_MSG:
                if (onPlayTimeUpdateListener != null) {
                    onPlayTimeUpdateListener.onPlayTimeUpdate(PEVideoPlayer.this, msg.arg1);
                }

                break;
            default:
                break;
            }
        }
    };

    /**
     * 构造一个播放器. <br/>
     */
    public PEVideoPlayer(ViewGroup container, Context context, String videoUrl) {
        // Clears the container and adds a full-width SurfaceView whose height wraps its content.
        container.removeAllViews();
        mSurfaceView = new SurfaceView(context);

        ViewGroup.LayoutParams rp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSurfaceView.setLayoutParams(rp);
        container.addView(mSurfaceView);

        mHolder = mSurfaceView.getHolder();
        // This registration is what later triggers surfaceCreated, the step that actually starts
        // the player.
        mHolder.addCallback(this);
        mContext = context;
        mHolder.setFormat(PixelFormat.RGBA_8888);
        mHolder.setKeepScreenOn(true);

        String libPath = "/data/data/" + mContext.getPackageName();
        Log.i(TAG, libPath);

        // 播放器初始化
        player = PEPlayer.PEPlayer_Init(this,
                new OnPEPlayerSubtitleListener() {
                    @Override
                    public void OnPEPlayerSubtitle() {
                    }
                });

        // 视频url
        this.videoUrl = videoUrl;

        // Only the URL is stored here; nothing loads until PEPlayer_Start is called.
        player.PEPlayer_SetUrl(videoUrl);

        // 使用OpenGL ES渲染
        player.PEPlayer_SetParam(540639959, "OPENGLES");

        // 音频输出使用AudioTrack
        player.PEPlayer_SetParam(188318423, "AUDIOTRACK");

        // 最高网速
        player.PEPlayer_SetParam(388899617, MAX_BANDWIDTH);

        // Stays INVALID until play succeeds or getPlayerState reads a real state.
        statue = VideoPlayer.VideoPlayerStatus.INVALID;

    }

    @Override
    public boolean play() {
        Log.i(TAG, "play");
        // Only 0 counts as success. On success the cached status is set to Playing; getPlayerState
        // reads the actual state from the player.
        int temp = player.PEPlayer_Play();
        if (temp != 0) {
            return false;
        } else {
            statue = VideoPlayer.VideoPlayerStatus.Playing;
            return true;
        }

    }

    @Override
    public boolean pause() {
        Log.i(TAG, "pause");
        int temp = player.PEPlayer_Pause();
        boolean boolTemp = false;
        // As with play, a nonzero result returns false and leaves statue unchanged.
        if (temp != 0) {
            boolTemp = false;
        } else {
            boolTemp = true;
            statue = VideoPlayer.VideoPlayerStatus.Paused;
        }

        return boolTemp;
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop");
        // statue is not updated here; the next getPlayerState call picks up the stopped state from
        // the player.
        player.PEPlayer_Stop();
    }

    @Override
    public boolean seekTo(int msec) {
        Log.i(TAG, "seekTo");
        // Success is reported only for a return of 0.
        int temp = player.PEPlayer_SeekTo(msec);
        if (temp == 0) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void suspend() {
        // Does nothing for this player, and the same holds for resume.
        Log.i(TAG, "suspend");

    }

    @Override
    public void resume() {
        Log.i(TAG, "resume");

    }

    @Override
    public void destroy() {
        Log.i(TAG, "destroy");
        // Once released, player is null, so destroy must be the last call because every other
        // method dereferences it.
        player.PEPlayer_Stop();
        player.PEPlayer_Release();
        player = null;

    }

    @Override
    public void setVideoUrl(String url) {
        Log.i(TAG, "setVideoUrl");
        // Unlike the constructor, this starts right away with PEPlayer_Start instead of waiting
        // for a new surface.
        player.PEPlayer_SetUrl(url);
        this.videoUrl = url;
        player.PEPlayer_Start();// 设置url自动播放
    }

    @Override
    public int getDuration() {
        Log.i(TAG, "getDuration");
        int duration = 0;
        // Refreshes the state first. A stopped or invalid player returns 0 without asking the
        // player for its duration.
        VideoPlayerStatus sta = getPlayerState();
        if (sta == VideoPlayerStatus.Stoped || sta == VideoPlayerStatus.INVALID) {
            duration = 0;
        } else {
            // 视频时长
            int time1 = (Integer) player.PEPlayer_GetInfo(243122910);
            duration = time1;
        }
        return duration;
    }

    @Override
    public String getVideoUrl() {
        Log.i(TAG, "getVideoUrl");
        return this.videoUrl;

    }

    @Override
    public int getCurrentPosition() {
        Log.i(TAG, "getCurrentPosition");
        // 当前播放位置
        int currentTime = (Integer) player.PEPlayer_GetInfo(442120087);
        return currentTime;

    }

    @Override
    public int getBufferdTime() {
        Log.i(TAG, "getBufferdTime");
        // 缓冲信息
        int time = (Integer) player.PEPlayer_GetInfo(209520535);
        // This is the same value that OnPEPlayerEvent compares against mBufferingTime.
        return time;
    }

    @Override
    public boolean canSeek() {
        Log.i(TAG, "canSeek");
        // Every state except Stoped and INVALID counts as seekable, Buffering and Error included.
        VideoPlayerStatus sta = getPlayerState();
        if (sta == VideoPlayerStatus.Stoped || sta == VideoPlayerStatus.INVALID) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean canPause() {
        Log.i(TAG, "canPause");
        VideoPlayerStatus sta = getPlayerState();
        // Asks the player for its state, so this agrees with isPlaying: both are true only in
        // Playing.
        if (sta == VideoPlayerStatus.Playing) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isPlaying() {
        Log.i(TAG, "isPlaying");

        VideoPlayerStatus sta = getPlayerState();
        if (sta == VideoPlayerStatus.Playing) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public VideoPlayer.VideoPlayerStatus getPlayerState() {
        Log.i(TAG, "getPlayerState");
        // 将播放器状态映射为VideoPlayerStatus
        int pes = player.PEPlayer_GetState();
        // States 0, 1 and 9 map to INVALID, 3 to Buffering, 4 to Playing, 5 to Paused, 6 and 7 to
        // Stoped, and 8 to Error. Any other value keeps the previous statue, so a state of 2 after
        // Playing still returns Playing.
        switch (pes) {
        case 0:
        case 1:
        case 9:
            statue = VideoPlayerStatus.INVALID;
            break;
        case 3:
            statue = VideoPlayerStatus.Buffering;
            break;
        case 4:
            statue = VideoPlayerStatus.Playing;
            break;
        case 5:
            statue = VideoPlayerStatus.Paused;
            break;
        case 6:
        case 7:
            statue = VideoPlayerStatus.Stoped;
            break;
        case 8:
            statue = VideoPlayerStatus.Error;
            break;
        default:
            break;
        }
        return statue;
    }

    @Override
    public void setOnBufferingUpdateListener(
            VideoPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        this.onBufferingUpdateListener = onBufferingUpdateListener;
    }

    @Override
    public void setOnCompletionListener(VideoPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    @Override
    public void setOnErrorListener(VideoPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    @Override
    public void setOnPlayTimeUpdateListener(
            VideoPlayer.OnPlayTimeUpdateListener onPlayTimeUpdateListener) {
        this.onPlayTimeUpdateListener = onPlayTimeUpdateListener;
    }

    @Override
    public void setOnPreparedListener(VideoPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged");

        // The display size comes from the surface frame. For example, a frame from (0,0) to
        // (1280,720) gives 1280 by 720.
        Rect rect = mHolder.getSurfaceFrame();
        // 设置surface
        player.PEPlayer_SetParam(558728097, mHolder.getSurface());

        // The same surface and display setup is repeated in surfaceCreated, so a resize updates
        // the player without restarting it.
        PEDisplay display = new PEDisplay();
        display.pixFormat = 474268352;
        display.width = rect.right - rect.left;
        display.height = rect.bottom - rect.top;

        // 设置显示参数
        player.PEPlayer_SetParam(239982230, display);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        // Keeps the holder passed in by the callback, then sets the surface and size before
        // anything is started.
        mHolder = holder;
        Rect rect = mHolder.getSurfaceFrame();
        // 设置surface
        player.PEPlayer_SetParam(558728097, mHolder.getSurface());

        PEDisplay display = new PEDisplay();
        display.pixFormat = 474268352;
        display.width = rect.right - rect.left;
        display.height = rect.bottom - rect.top;

        // 设置显示参数
        player.PEPlayer_SetParam(239982230, display);

        // Start runs only after the surface and display are set. It runs again each time the
        // surface is recreated.
        player.PEPlayer_Start();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nothing is detached from the player when the surface goes away.
        Log.e(TAG, "surfaceDestroyed");

    }

    @Override
    public void OnPEPlayerEvent(int eventCode) {
        // Each case reads its details from the player on the event's thread and passes only
        // integers to the handler.
        switch (eventCode) {
        case 205587672:
            // 以当前播放位置作为缓冲进度上报
            Integer time2 = (Integer) player.PEPlayer_GetInfo(442120087);
            // Posted as a buffering update, so listeners cannot tell this position value from the
            // buffer value sent below.
            Message msg3 = mHandler.obtainMessage(BUFFERING_UPDAT_MSG, time2, 0);
            mHandler.sendMessage(msg3);
            break;
        case 205649550:
            // This is the same buffer figure that getBufferdTime returns.
            int Buffering = (Integer) player.PEPlayer_GetInfo(209520535);

            // 初始缓冲超过此值后开始播放视频
            if (Buffering <= mBufferingTime) {
                // A reading at or below 3000 arms the resume.
                flag = true;
            } else if (flag) {
                player.PEPlayer_Play();
                // If the cached status says Paused, the player is paused again so the resume does
                // not override a pause.
                if (statue == VideoPlayer.VideoPlayerStatus.Paused) {
                    player.PEPlayer_Pause();
                }
                flag = false;
            }

            // Every reading is reported, whether or not it triggered a resume.
            Message msg4 = mHandler.obtainMessage(BUFFERING_UPDAT_MSG, Buffering, 0);
            mHandler.sendMessage(msg4);
            break;
        case 259114588:
            // 播放出错
            PEError error = (PEError) player.PEPlayer_GetLastError();
            // Only the error code is forwarded; listeners receive it as the first code with 0 as
            // the second.
            int errorCode = error.code;
            Message msg1 = mHandler.obtainMessage(PLAYER_ERROR_MSG, errorCode, 0);
            mHandler.sendMessage(msg1);
            break;
        case 442041560:
            // 播放完成
            mHandler.sendEmptyMessage(PLAY_COMPLETE_MSG);
            break;
        case 443610766:
            // 准备完成
            mHandler.sendEmptyMessage(PREPARED_MSG);
            break;
        case 443864209:
            // 播放进度
            Integer time = (Integer) player.PEPlayer_GetInfo(442120087);
            // Positions come only from player events here, not from a polling thread.
            Message msg2 = mHandler.obtainMessage(PLAY_POSTION_UPDATE_MSG, time, 0);
            mHandler.sendMessage(msg2);
            break;
        default:
            break;
        }

    }

    /**
     * The dragging state is ignored, because position updates come from player events rather than
     * from a poll that could be paused.
     */
    @Override
    public void setIsDraggingSeekBar(boolean flag) {
    }

}
