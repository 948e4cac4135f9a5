/*
 * Drives playback on a remote DLNA renderer, identified by an integer device id, through the
 * shared AVTransport instance. Its play, pause, resume, seek, stop, volume and mute commands
 * return 0 on success or -1 on failure. After a successful play, a SyncWorkerManager is wired to
 * this player's two listeners and started. Its callbacks refresh the cached position, duration and
 * volume, and turn renderer events into play-state, completion, error or preemption notifications.
 * mDevice stays 0 until setPlayingDeviceId receives a positive id, and subclasses override
 * realPlay to change how the play request is built.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer.dlna;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;
import com.huawei.android.ttshare.player.playerService.listener.IDMRPreemptedListener;
import com.huawei.android.ttshare.player.playerService.listener.IDMRVolumeUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayBufferUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayCompleteListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayErrorListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayStateChangeListener;
import com.huawei.android.ttshare.player.playerService.listener.ISeekCompleteListener;
import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;
import com.huawei.android.ttshare.player.syncplayer.ESyncType;
import com.huawei.android.ttshare.player.syncplayer.StateChangedListener;
import com.huawei.android.ttshare.player.syncplayer.StateChangedObject;
import com.huawei.android.ttshare.player.syncplayer.SyncFaildMessage;
import com.huawei.android.ttshare.player.syncplayer.SyncFailedListener;
import com.huawei.android.ttshare.player.syncplayer.SyncWorkerManager;
import com.huawei.android.ttshare.protocol.AVTransport;
import com.huawei.android.ttshare.protocol.impl.AVTransportImpl;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.StringUtils;
import com.huawei.android.ttshare.util.Util;

public class DLNAPlayer implements IMediaplayer {
    private static final String TAG = "IShare.Player.DLNAPlayer";

    /**
     * Instance id and channel passed with every volume query, volume change and mute request.
     */
    private static final int DLNA_DEFAULT_INSTANCEID = 0;

    private static final int DLNA_DEFAULT_CHANNEL = 6;

    /**
     * Seek mode passed to AVTransport.seek, matching a target given as the time string produced by
     * timeMs2TimeStr.
     */
    private static final int DLNA_SEEK_MODE_REL_TIME = 2;

    /**
     * Reasons handled by notifyStop. Sync errors become error -7, a device-down stop becomes error
     * -2, a steal becomes a preemption callback, and a confirmed remote stop ends in completion or
     * error -5.
     */
    private static final int STOP_REASON_STATESTOP = 1;

    private static final int STOP_REASON_DEVICESTEAL = 2;

    private static final int STOP_REASON_DEVICEDOWN = 3;

    private static final int STOP_REASON_SYNCERROR = 4;

    private static final int STOP_REASON_SYNCSYSTEM = 5;

    /**
     * Milliseconds used as the delay before a successful seek is reported, and as the tolerance
     * before the track end when deciding whether a stop counts as completion.
     */
    private static final int TIME_GAP_COMPLETE = 3000;

    protected AVTransport mAVTransportImpl = AVTransportImpl.getInstance();

    // 播放信息
    private String mPlayingUrl;

    /**
     * Position and duration in milliseconds. play seeds them, and notifyProcess refreshes them
     * from sync progress.
     */
    private int mPosition;

    private int mDuration;

    private int mVolume;

    /**
     * Renderer id used by every command; it stays 0 until setPlayingDeviceId is given a positive
     * id.
     */
    private int mDevice;

    // 上次播放的设备信息
    private int mLastDevice = -1;

    /**
     * Play-state codes used here: 0 stopped, 1 paused, 2 playing, 5 while a play request is
     * pending, -1 before any play. Code 4 is only sent to listeners by stop(true).
     */
    private int mPlayState = -1;

    protected SyncWorkerManager mSyncManager = new SyncWorkerManager();

    private IPlayBufferUpdateListener mIPlayBufferUpdateListener;

    private IPlayStateChangeListener mIPlayStateChangeListener;

    private IPlayCompleteListener mIPlayCompleteListener;

    protected IPlayErrorListener mIPlayErrorListener;

    private IDMRPreemptedListener mIDMRPreemptedListener;

    private IDMRVolumeUpdateListener mIDMRVolumeUpdateListener;

    private ISeekCompleteListener mISeekCompleteListener;

    private final StateChangedListener mStateChangedListener = new StateChangedListener() {
        // Set when the renderer reports STOPPED and cleared by PLAYING or PAUSED_PLAYBACK. A stop
        // that is soon followed by another state is therefore never reported.
        boolean mDoubtRemoteStopped = false;

        @Override
        public void OnStateChanged(ESyncType type, StateChangedObject value) {
            if (type == ESyncType.PlayState) {
                Object newValue = value.getNewValue();
                if (newValue == null) {
                    return;
                }

                DLNATransportInfo transportInfo = (DLNATransportInfo) newValue;

                switch (transportInfo.getTranState()) {
                case PLAYING: {
                    mDoubtRemoteStopped = false;
                    notifyPlaying(true);
                    break;
                }

                case PAUSED_PLAYBACK: {
                    mDoubtRemoteStopped = false;
                    notifyPlaying(false);
                    break;
                }

                case STOPPED: {
                    mDoubtRemoteStopped = true;
                    // Waits 3000 ms off the callback thread, then asks the sync manager for the
                    // live transport state. The stop is reported only if the flag is still set and
                    // that state is STOPPED or INVALID; any other state clears the flag.
                    new Thread() {
                        @Override
                        public void run(){
                            SystemClock.sleep(3000);
                            if (mDoubtRemoteStopped) {
                                DLNATransportInfo.DlnaTransportStateEnum getTranState = mSyncManager
                                        .getTransportInfo();
                                DebugLog.d(TAG, "getTranState-----$" + getTranState);
                                if (getTranState != DLNATransportInfo.DlnaTransportStateEnum.STOPPED
                                        && getTranState != DLNATransportInfo.DlnaTransportStateEnum.INVALID) {
                                    mDoubtRemoteStopped = false;
                                } else {
                                    notifyStop(STOP_REASON_STATESTOP);
                                }
                            }
                        }
                    }.start();
                    break;
                }

                default:
                    break;
                }
            }

            if (type == ESyncType.Progress) {
                Object newValue = value.getNewValue();
                if (newValue == null) {
                    return;
                }

                // 回调播放进度
                DLNAPositionInfo positionInfo = (DLNAPositionInfo) newValue;
                // Only a position reply whose return value is 0 updates the cached progress.
                if (positionInfo != null && positionInfo.getReturnValue() == 0) {
                    // 将String格式转化成int类型格式的时间
                    String curTime = positionInfo.getRelTime();
                    String totalTime = positionInfo.getTrackDur();

                    // The cast applies to the seconds value before the multiplication, so a
                    // fractional second is dropped. A parse of 90 seconds gives 90000 ms.
                    int totalProcess = (int) Util.timeStr2TimeSecond(totalTime) * 1000;
                    int curProcess = (int) Util.timeStr2TimeSecond(curTime) * 1000;

                    notifyProcess(totalProcess, curProcess);
                }
            }

            if (type == ESyncType.Volume) {
                Object newValue = value.getNewValue();
                if (newValue == null) {
                    return;
                }

                // 回调音量值
                Integer volume = (Integer) newValue;
                notifyVolume(volume);
            }
        }
    };

    /**
     * Maps each sync failure type to a stop reason. DeviceSteal becomes preemption, PlayState or
     * Progress becomes a sync error, and every other type becomes a system error; both error
     * reasons end as error code -7.
     */
    private final SyncFailedListener mFaildListener = new SyncFailedListener() {
        @Override
        public void OnFaild(ESyncType type, SyncFaildMessage value) {
            int reson = STOP_REASON_SYNCSYSTEM;
            if (type == ESyncType.DeviceSteal) {
                reson = STOP_REASON_DEVICESTEAL;
            } else if (type == ESyncType.PlayState || type == ESyncType.Progress) {
                reson = STOP_REASON_SYNCERROR;
            } else {
                reson = STOP_REASON_SYNCSYSTEM;
            }

            notifyStop(reson);
        }
    };

    @Override
    public int getBufferPercent() {
        return 0;
    }

    /**
     * Returns the cached mDuration whenever it is non-negative. Only a negative cache falls back
     * to querying the sync manager, and a missing reply there leaves -1.
     */
    @Override
    public int getDuration() {
        int time = -1;

        if (mDuration >= 0) {
            time = mDuration;
            DebugLog.d(TAG, "getDuration-----$" + time);
            return time;
        }

        // 从底层获取播放时间
        DLNAPositionInfo positionInfo = mSyncManager.getPositionInfo();
        if (positionInfo != null) {
            String duration = positionInfo.getTrackDur();
            time = (int) Util.timeStr2TimeSecond(duration) * 1000;
        }

        DebugLog.d(TAG, "getDuration-----$" + time);

        return time;
    }

    @Override
    public String getPlayingDeviceId() {
        return String.valueOf(mDevice);
    }

    @Override
    public String getPlayingUrl() {
        return mPlayingUrl;
    }

    @Override
    public int getPlayPosition() {
        int time = -1;

        // Same scheme as getDuration: a non-negative cached position wins, otherwise the
        // renderer's relative time is converted to milliseconds.
        if (mPosition >= 0) {
            time = mPosition;
            DebugLog.d(TAG, "getPlayPosition-----$" + time);
            return time;
        }

        // 从底层获取播放时间
        DLNAPositionInfo positionInfo = mSyncManager.getPositionInfo();
        if (positionInfo != null) {
            String position = positionInfo.getRelTime();
            time = (int) Util.timeStr2TimeSecond(position) * 1000;
        }

        DebugLog.d(TAG, "getPlayPosition-----$" + time);
        return time;
    }

    @Override
    public int getPlayState() {
        DebugLog.d(TAG, "getPlayState-----$" + mPlayState);
        return mPlayState;
    }

    /**
     * Maps a transport state to the mPlayState codes; any state other than PLAYING,
     * PAUSED_PLAYBACK or STOPPED gives -1.
     */
    private int convertTransportState(DLNATransportInfo.DlnaTransportStateEnum transportInfo) {
        int playState = -1;

        if (transportInfo == DLNATransportInfo.DlnaTransportStateEnum.PLAYING) {
            playState = 2;
        } else if (transportInfo == DLNATransportInfo.DlnaTransportStateEnum.PAUSED_PLAYBACK) {
            playState = 1;
        } else if (transportInfo == DLNATransportInfo.DlnaTransportStateEnum.STOPPED) {
            playState = 0;
        }

        return playState;
    }

    @Override
    public int getVolume() {
        DebugLog.d(TAG, "getVolume-----$" + mVolume);
        return mVolume;
    }

    @Override
    public int pause() {
        boolean res = mAVTransportImpl.pause(mDevice);
        return res ? 0 : -1;
    }

    /**
     * Disables syncing and reports state 5 before the request, then resets duration to 0 and seeds
     * the position with the start offset. On success the sync manager is given this player's
     * listeners and device, reset for the new media and started, and the renderer's current volume
     * is cached. On failure state 0 is reported. mPlayState becomes 2 on success, but listeners
     * hear about state 2 only through notifyPlaying.
     */
    @Override
    public int play(int position, String playUrl, String description) {
        int result = -1;

        mSyncManager.setShoudRunning(false);
        mPlayState = 5;
        if (this.mIPlayStateChangeListener != null) {
            this.mIPlayStateChangeListener.onPlayStateChange(5, this);
        }

        // A duration of 0 also makes doDMRStateStop treat any stop as an error until progress
        // reports a positive length.
        mDuration = 0;
        mPosition = position;

        // The start offset in milliseconds becomes the time string sent with the play request.
        String timeStr = Util.timeMs2TimeStr(position);

        boolean playFrameOK = realPlay(mDevice, playUrl, description, timeStr);

        if (playFrameOK) {
            result = 0;
            mPlayingUrl = playUrl;
            mPlayState = 2;

            mSyncManager.setStateChangedListener(mStateChangedListener);
            mSyncManager.setFaildListener(mFaildListener);
            mSyncManager.setDevice(mDevice);

            mSyncManager.newMediaReset();

            mSyncManager.start();
            mSyncManager.setShoudRunning(true);

            DLNAVolumeInfo volumeInfo = AVTransportImpl.getInstance().getVolumeInfo(mDevice,
                    DLNA_DEFAULT_INSTANCEID, DLNA_DEFAULT_CHANNEL);
            if (volumeInfo != null) {
                mVolume = volumeInfo.getCurrentVolume();
                DebugLog.i(TAG, "mVolume-----$" + mVolume);
            }
        } else {
            mPlayState = 0;
            if (this.mIPlayStateChangeListener != null) {
                this.mIPlayStateChangeListener.onPlayStateChange(0, this);
            }
        }

        return result;
    }

    /**
     * With metadata, plays the given url and registers that url with the sync manager. Without
     * metadata, AVTransport returns the url it actually used, and that url is registered instead;
     * a null or empty result counts as failure.
     */
    protected boolean realPlay(int device, String playUrl, String description, String timeStr) {
        boolean playFrameOK = false;

        // String类型的description判断非空使用观察字符串是否为null，而不是使用trim等方法
        if (description != null) {
            playFrameOK = mAVTransportImpl.play(mDevice, playUrl, description, timeStr, false);

            if (playFrameOK) {
                // 设定当前播放Url
                mSyncManager.setCurrentMedia(playUrl);
                playFrameOK = true;
            }
        } else {
            String getUrl = mAVTransportImpl.play(mDevice, playUrl, timeStr, false);
            if (!TextUtils.isEmpty(getUrl)) {
                // 设定当前播放Url
                mSyncManager.setCurrentMedia(getUrl);
                playFrameOK = true;
            }
        }
        return playFrameOK;
    }

    @Override
    public int resume() {
        boolean res = mAVTransportImpl.play(mDevice);
        return res ? 0 : -1;
    }

    /**
     * Re-enables syncing, for example after stop(true) disabled it; it always returns 0.
     */
    @Override
    public int reSyncWithDMR() {
        int result = 0;
        // 恢复同步
        mSyncManager.setShoudRunning(true);

        return result;
    }

    /**
     * A successful seek reports completion after TIME_GAP_COMPLETE ms on a new thread, while a
     * failed seek reports it at once on the caller's thread. Listeners get one callback either
     * way, so the callback alone does not mean success.
     */
    @Override
    public int seekTo(int position) {
        int result = -1;

        String time = Util.timeMs2TimeStr(position);

        boolean res = mAVTransportImpl.seek(mDevice, DLNA_SEEK_MODE_REL_TIME, time);
        if (res) {
            result = 0;
            new Thread() {
                @Override
                public void run(){
                    SystemClock.sleep(TIME_GAP_COMPLETE);
                    // 音视频都发该消息
                    if (mISeekCompleteListener != null) {
                        mISeekCompleteListener.onSeekComplete(DLNAPlayer.this);
                    }
                }
            }.start();
        } else {
            // 音视频都发该消息
            if (mISeekCompleteListener != null) {
                mISeekCompleteListener.onSeekComplete(this);
            }
        }

        return result;
    }

    /**
     * Ids that parse to 0 or less are ignored. The first valid id sets both fields, and a later
     * different id moves the current device into mLastDevice. For example, calls with 3, 3 and 7
     * leave mDevice 7 and mLastDevice 3.
     */
    @Override
    public void setPlayingDeviceId(String deviceId) {
        int device = StringUtils.getInt(deviceId);
        if (device > 0) {
            DebugLog.d(TAG, "device-----$" + device);
            if (mLastDevice == -1) {
                mLastDevice = device;
                mDevice = device;
            }

            if (device != mDevice) {
                // 如果设备ID不相同说明发生了设备切换
                mLastDevice = mDevice;
                mDevice = device;
            }

        }
    }

    @Override
    public void setDMRPreemptedListener(IDMRPreemptedListener listener) {
        mIDMRPreemptedListener = listener;
    }

    @Override
    public void setDMRVolumeUpdateListener(IDMRVolumeUpdateListener listener) {
        mIDMRVolumeUpdateListener = listener;
    }

    @Override
    public int setMute(boolean mute) {
        int result = -1;
        boolean res = mAVTransportImpl.setMute(mDevice, DLNA_DEFAULT_INSTANCEID,
                DLNA_DEFAULT_CHANNEL, mute);
        if (res) {
            result = 0;
        }

        return result;
    }

    @Override
    public void setPlayBufferUpdateListener(IPlayBufferUpdateListener listener) {
        mIPlayBufferUpdateListener = listener;
    }

    @Override
    public void setPlayCompleteListener(IPlayCompleteListener listener) {
        mIPlayCompleteListener = listener;
    }

    @Override
    public void setPlayErrorListener(IPlayErrorListener listener) {
        mIPlayErrorListener = listener;
    }

    @Override
    public void setPlayStateChangeListener(IPlayStateChangeListener listener) {
        mIPlayStateChangeListener = listener;
    }

    @Override
    public void setSurface(SurfaceView holder) {
    }

    @Override
    public int setVolume(int volume) {
        int result = -1;
        boolean res = mAVTransportImpl.setVolume(mDevice, DLNA_DEFAULT_INSTANCEID,
                DLNA_DEFAULT_CHANNEL, volume);
        if (res) {
            result = 0;
        }

        return result;
    }

    /**
     * With flag false, syncing is disabled and state 0 is reported before the stop request. Only
     * if that request succeeds is the sync manager stopped and mPlayState set to 0. With flag true
     * the renderer is not contacted: syncing is disabled and state 4 is reported. notifyStop uses
     * this form after the remote side has already stopped.
     */
    @Override
    public int stop(boolean flag) {
        DebugLog.i(TAG, "stop-----$" + flag);
        int result = -1;

        if (!flag) {
            mSyncManager.setShoudRunning(false);
            if (mIPlayStateChangeListener != null) {
                mIPlayStateChangeListener.onPlayStateChange(0, this);
            }
            boolean res = mAVTransportImpl.stop(mDevice);
            if (res) {
                mSyncManager.stop();
                mPlayState = 0;
                result = 0;
            }
        } else {
            mSyncManager.setShoudRunning(false);
            if (mIPlayStateChangeListener != null) {
                mIPlayStateChangeListener.onPlayStateChange(4, this);
            }
            result = 0;
        }

        return result;
    }

    private void notifyPlaying(boolean playing) {
        DebugLog.i(TAG, "notifyPlaying-----$" + playing);
        mPlayState = playing ? 2 : 1;

        if (mIPlayStateChangeListener != null) {
            mIPlayStateChangeListener.onPlayStateChange(mPlayState, this);
        }
    }

    /**
     * Listeners first see state 0 and then state 4 from stop(true), before the callback for the
     * specific reason.
     */
    private void notifyStop(int reason) {
        DebugLog.i(TAG, "notifyStop-----$" + reason);

        if (mIPlayStateChangeListener != null) {
            mIPlayStateChangeListener.onPlayStateChange(0, this);
        }

        stop(true);

        mPlayState = 0;

        switch (reason) {
        case STOP_REASON_SYNCERROR:
        case STOP_REASON_SYNCSYSTEM:

            if (mIPlayErrorListener != null) {
                mIPlayErrorListener.onPlayError(0, -7, this);
            }

            break;

        case STOP_REASON_DEVICEDOWN:

            if (mIPlayErrorListener != null) {
                mIPlayErrorListener.onPlayError(0, -2, this);
            }
            break;

        case STOP_REASON_DEVICESTEAL:

            if (mIDMRPreemptedListener != null) {
                mIDMRPreemptedListener.onDMRPreempted(this);
            }

            break;

        case STOP_REASON_STATESTOP:

            doDMRStateStop();

            break;

        default:
            break;
        }
    }

    /**
     * @Description: DMR STATE_STOP处理
     */
    protected void doDMRStateStop() {
        // With a known duration, a stop within the last 3000 ms counts as completion. With a
        // duration of 120000, a last position of 118500 completes, while 110000 gives error -5. A
        // duration of 0 always gives the error.
        boolean isEndArrival = ((mDuration != 0) && (mPosition >= mDuration - TIME_GAP_COMPLETE));
        // 完成
        if (isEndArrival) {
            if (mIPlayCompleteListener != null) {
                mIPlayCompleteListener.onPlayComplete(true, this);
            }
        } else {
            if (mIPlayErrorListener != null) {
                mIPlayErrorListener.onPlayError(0, -5, this);
            }
        }
    }

    private void notifyVolume(Integer volume) {
        DebugLog.i(TAG, "notifyVolume-----$" + volume);
        mVolume = volume;

        if (mIDMRVolumeUpdateListener != null) {
            mIDMRVolumeUpdateListener.onDMRVolumeUpdate(this, volume);
        }
    }

    /**
     * A total of 0 or less does not overwrite the duration, so a renderer that reports no length
     * keeps the previous value.
     */
    private void notifyProcess(int total, int current) {
        if (total > 0) {
            mDuration = total;
        }

        mPosition = current;

    }

    @Override
    public void setOnSeekCompleteListener(ISeekCompleteListener listener) {
        mISeekCompleteListener = listener;
    }
}
