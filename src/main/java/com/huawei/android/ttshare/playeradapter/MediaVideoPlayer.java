/*
 * Wraps an Android VideoView, inflated into the given container, behind the VideoPlayer interface.
 * VideoView callbacks and a background poll are both turned into Handler messages, so the
 * VideoPlayer listeners run on the thread that built the player, which must have a Looper. The
 * poll thread, started in the constructor, posts the position every 500 ms while the cached status
 * is Playing and the seek bar is not being dragged. It ends once destroy clears mViewVideo. The
 * status field is not read from the view: only play, pause, stop, onError, destroy and the
 * constructor set it.
 */
package com.huawei.android.ttshare.playeradapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MediaVideoPlayer implements VideoPlayer, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = "IShare.Video";

    private static final boolean DUG = true;

    // VideoView
    private volatile VideoView mViewVideo;

    // 下载进度Handler
    private static final int BUFFERING_UPDAT_MSG = 2;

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
     * Cached state read by the poll thread. It stays INVALID until play is called and is not
     * changed by completion, suspend or resume.
     */
    private VideoPlayer.VideoPlayerStatus statue;

    // 更新播放时间的线程
    private ScheduledExecutorService singePlayTimeThreadExecutor;

    // 用户是否拖动进度条
    private boolean isDraggingSeekBar = false;

    private VideoPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    private VideoPlayer.OnCompletionListener onCompletionListener;

    private VideoPlayer.OnErrorListener onErrorListener;

    private VideoPlayer.OnPlayTimeUpdateListener onPlayTimeUpdateListener;

    private VideoPlayer.OnPreparedListener onPreparedListener;

    // 播放进度
    private Runnable playTimeRunnable = new Runnable() {

        @Override
        public void run() {
            // The loop lasts until destroy sets mViewVideo to null. Any exception, an interrupt
            // during sleep included, is logged and ends the polling for good.
            try {
                while (mViewVideo != null) {
                    if (statue == VideoPlayer.VideoPlayerStatus.Playing && !isDraggingSeekBar) {
                        // The position is read here on the poll thread and carried to the handler
                        // in arg1.
                        Message msg = mHandler.obtainMessage(PLAY_POSTION_UPDATE_MSG,
                                getCurrentPosition(), 0);
                        mHandler.sendMessage(msg);
                    }

                    // Gives roughly two position reports per second while playing.
                    Thread.sleep(500);
                }

            } catch (Exception e) {
                DebugLog.w(TAG, "", e);
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that
     * creates the player, and every listener call below runs there. A message whose listener is
     * unset is simply dropped.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PREPARED_MSG:
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(MediaVideoPlayer.this);
                }
                break;
            case BUFFERING_UPDAT_MSG:
                if (null != onBufferingUpdateListener) {
                    onBufferingUpdateListener.onBufferingUpdate(MediaVideoPlayer.this, msg.arg1);
                }
                break;
            case PLAY_COMPLETE_MSG:

                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(MediaVideoPlayer.this);
                }

                break;
            case PLAYER_ERROR_MSG:

                if (onErrorListener != null) {
                    onErrorListener.onError(MediaVideoPlayer.this, msg.arg1, msg.arg2);
                }

                break;
            case PLAY_POSTION_UPDATE_MSG:
                if (onPlayTimeUpdateListener != null) {
                    onPlayTimeUpdateListener.onPlayTimeUpdate(MediaVideoPlayer.this, msg.arg1);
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
    public MediaVideoPlayer(ViewGroup container, Context context, String videoUrl) {
        LayoutInflater lf = LayoutInflater.from(context);
        // Everything in the container is replaced. The layout is inflated straight into it, and
        // the VideoView is then found by id.
        container.removeAllViews();
        View player_view = lf.inflate(R.layout.local_player_merge, container);
        mViewVideo = ((VideoView) player_view.findViewById(R.id.videoplayer_videoview_video));

        // 播放完成监听
        this.mViewVideo.setOnCompletionListener(this);

        // 播放错误监听
        this.mViewVideo.setOnErrorListener(this);

        // 播放准备好的监听
        this.mViewVideo.setOnPreparedListener(this);

        // 设置可见
        mViewVideo.setVisibility(View.VISIBLE);

        // 视频Url
        this.mViewVideo.setVideoPath(videoUrl);

        // The URL is kept so getVideoUrl can return it; the view was already given the path above.
        this.videoUrl = videoUrl;
        // The single-thread executor exists only to run the poll loop, which occupies it until
        // mViewVideo becomes null.
        singePlayTimeThreadExecutor = Executors.newSingleThreadScheduledExecutor();
        singePlayTimeThreadExecutor.submit(playTimeRunnable);
        // Starting as INVALID means no positions are posted before play is called.
        statue = VideoPlayer.VideoPlayerStatus.INVALID;

    }

    @Override
    public boolean play() {
        Log.i(TAG, "play");
        this.mViewVideo.start();
        // Set at once, without waiting for onPrepared, so the poll thread begins posting positions
        // immediately.
        statue = VideoPlayer.VideoPlayerStatus.Playing;
        return true;
    }

    @Override
    public boolean pause() {
        Log.i(TAG, "pause");
        mViewVideo.pause();
        statue = VideoPlayer.VideoPlayerStatus.Paused;
        return true;
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop");
        mViewVideo.stopPlayback();

        // Leaving Playing stops position reports, but the poll thread keeps running until destroy.
        statue = VideoPlayer.VideoPlayerStatus.Stoped;
    }

    @Override
    public boolean seekTo(int msec) {
        Log.i(TAG, "seekTo");
        this.mViewVideo.seekTo(msec);
        return true;
    }

    @Override
    public void suspend() {
        Log.i(TAG, "suspend");
        // Status is left as it was, so a suspended player that was Playing still has positions
        // polled.
        mViewVideo.suspend();

    }

    @Override
    public void resume() {
        Log.i(TAG, "resume");
        mViewVideo.resume();
    }

    @Override
    public void destroy() {
        Log.i(TAG, "destroy");
        // shutdown does not interrupt the running poll; clearing mViewVideo is what makes it exit.
        // destroy must be the last call, because every other view method dereferences mViewVideo.
        singePlayTimeThreadExecutor.shutdown();
        mViewVideo.stopPlayback();
        mViewVideo = null;
        statue = VideoPlayer.VideoPlayerStatus.INVALID;

    }

    @Override
    public void setVideoUrl(String url) {
        Log.i(TAG, "setVideoUrl");
        // Status is not reset, so the new path plays only after play or a prior start.
        this.mViewVideo.setVideoPath(url);
        this.videoUrl = url;
    }

    @Override
    public int getDuration() {
        Log.i(TAG, "getDuration");
        return this.mViewVideo.getDuration();
    }

    @Override
    public String getVideoUrl() {
        Log.i(TAG, "getVideoUrl");
        return this.videoUrl;
    }

    @Override
    public int getCurrentPosition() {
        Log.i(TAG, "getCurrentPosition");
        // Called from both callers and the poll thread.
        return this.mViewVideo.getCurrentPosition();
    }

    @Override
    public int getBufferdTime() {
        Log.i(TAG, "getBufferdTime");
        // Returns VideoView's buffer percentage from 0 to 100, not a time.
        return this.mViewVideo.getBufferPercentage();
    }

    @Override
    public boolean canSeek() {
        Log.i(TAG, "canSeek");
        // Seeking is reported as possible only when both directions are.
        return this.mViewVideo.canSeekBackward() && this.mViewVideo.canSeekForward();
    }

    @Override
    public boolean canPause() {
        Log.i(TAG, "canPause");
        return this.mViewVideo.canPause();
    }

    @Override
    public boolean isPlaying() {
        Log.i(TAG, "isPlaying");
        // Queries the view directly, so it can differ from getPlayerState, which returns the
        // cached status.
        return this.mViewVideo.isPlaying();
    }

    @Override
    public VideoPlayer.VideoPlayerStatus getPlayerState() {
        Log.i(TAG, "getPlayerState");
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
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        // The percentage travels in arg1 so that the listener runs on the handler's thread.
        Message msg = mHandler.obtainMessage(BUFFERING_UPDAT_MSG, percent, 0);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mHandler.sendEmptyMessage(PREPARED_MSG);
    }

    @Override
    public boolean onError(MediaPlayer arg0, int what, int extra) {
        Message msg = mHandler.obtainMessage(PLAYER_ERROR_MSG, what, extra);
        mHandler.sendMessage(msg);
        // Moving to Error stops position reports. Returning false tells the framework the error
        // was not handled here.
        statue = VideoPlayer.VideoPlayerStatus.Error;
        return false;
    }

    /**
     * 播放完成. <br/>
     */
    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        // The status is not changed here, so if it was Playing the poll keeps posting positions
        // after completion until a caller changes it.
        mHandler.sendEmptyMessage(PLAY_COMPLETE_MSG);
    }

    @Override
    public void setIsDraggingSeekBar(boolean isDraggingSeekbar) {
        // Read by the poll thread, which posts no positions while this is true.
        this.isDraggingSeekBar = isDraggingSeekbar;

    }

}
