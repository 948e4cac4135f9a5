/*
 * Declares the playback contract that player implementations fulfil: control and query methods, a
 * status enum, a source-type enum, and listener interfaces through which an implementation reports
 * preparation, completion, buffering, errors and elapsed time. Each listener receives the
 * reporting player as its first argument, so one listener shared by several players can tell them
 * apart.
 */
package com.huawei.android.ttshare.playeradapter;

/**
 * 播放器接口
 * 
 */
public interface VideoPlayer {

    /**
     * 视频资源类型。 不同的播放器实现支持的类型有不同的支持
     *
     */
    public enum VideoSourceType {
        Video_Local, // 原生Android式的本地媒体
        Video_DMR,
        /**
         * The enum's own comment says implementations differ in which of these source kinds they
         * support, so a caller cannot assume every player handles every value.
         */
        Video_DMS,
        Video_Ott, // Ott的媒体
        Video_Push
    }

    /**
     * 准备完成，准备好后，直接调用Play后即可开始播放
     *
     */
    public interface OnPreparedListener {
        void onPrepared(VideoPlayer videoPlayerImpl);
    }

    /**
     * 播放完成
     *
     */
    public interface OnCompletionListener {
        void onCompletion(VideoPlayer videoPlayerImpl);
    }

    /**
     * 更新当前媒体的Buffing缓冲，缓冲比例在0~100中
     *
     */
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(VideoPlayer videoPlayerImpl, int bufferingProgress);
    }

    /**
     * 播放出错
     *
     */
    public interface OnErrorListener {
        /**
         * what and extra are integer codes whose meaning this interface does not define; each
         * implementation supplies its own.
         */
        void onError(VideoPlayer videoPlayerImpl, int what, int extra);
    }

    /**
     * 更新正在播放的媒体的播放时间
     *
     */
    public interface OnPlayTimeUpdateListener {
        /**
         * Elapsed time is reported in whole seconds, the same unit seekTo takes.
         */
        void onPlayTimeUpdate(VideoPlayer videoPlayerImpl, int playedTimeInSeconds);
    }

    /**
     * 播放器状态
     *
     */
    public enum VideoPlayerStatus {
        Playing, Paused, Stoped, INVALID, Error, Buffering, Prepared
    }

    boolean canPause();

    public boolean canSeek();

    public void destroy();

    public boolean isPlaying();

    public void setOnPreparedListener(OnPreparedListener listener);

    public void resume();

    public void suspend();

    public int getCurrentPosition();

    public int getDuration();

    public VideoPlayerStatus getPlayerState();
    
    public void stop();

    public boolean pause() ;
    
    public boolean play();
    
    /**
     * The position is in seconds; the boolean result reports whether the player accepted the seek.
     */
    public boolean seekTo(int playPosInSeconds);
    
    public void setVideoUrl(String videoUrl);
    
    public String getVideoUrl();

    public void setOnCompletionListener(OnCompletionListener onCompletionListener);
    
    public void setOnErrorListener(OnErrorListener onErrorListener);
    
    public void setOnPlayTimeUpdateListener(OnPlayTimeUpdateListener onPlayTimeUpdateListener);
    
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener);
    
    public int getBufferdTime();
    
    // 用于进度条拖动时不需要每次更新进度条。
    public void setIsDraggingSeekBar(boolean bDraggingSeekBar);

}
