/*
 * Coordinates the playback-state, progress and volume workers for one DLNA device and relays their
 * results to a single state listener and a single failure listener. A play call first holds the
 * progress worker's lock while the state worker sends its command. It then sets shoudRunning,
 * which through checkStart launches the polling threads once start has set startFlag. The progress
 * thread polls every second and the state thread every 600 ms. Both loop while isThreadRunning is
 * true and query only while shoudRunning is true. Image playback uses separate paths that start
 * only the state thread. getLastValue builds a snapshot from all three workers.
 */
package com.huawei.android.ttshare.player.syncplayer;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;
import com.huawei.android.ttshare.util.DebugLog;

/**
 * 状态同步管理器
 */
public class SyncWorkerManager implements ISyncWorkerManager {

    private static final String TAG = "IShare.DLNA.SyncWorkerManager";

    private IVolumeSyncWorker volumeWorker;
    private IProgressSyncWorker processWorker;
    private IPlayerStateWorker playerStateWorker;

    /**
     * -1 means no device; start and startPlayImage do nothing while it holds.
     */
    private int deviceId = -1;

    /**
     * 是否启动轮询线程
     */
    private volatile boolean isThreadRunning;

    /**
     * Set by start and startPlayImage, cleared by stop and close. checkStart launches threads only
     * while it is true, so a successful play before start leaves polling off until start is
     * called.
     */
    private boolean startFlag;

    private StateChangedListener stateChangedListener;
    private SyncFailedListener failedListener;

    /**
     * 提供给用户接口，控制是否有效
     */
    private boolean shoudRunning;

    /**
     * 控制线程运行的进度
     */
    private Thread threadProcess;

    /**
     * 控制线程运行的播放状态
     */
    private Thread threadPlayingState;

    /**
     * Expected media URI that ProgressSyncWorker compares with the device's track URI to detect
     * preemption.
     */
    private String currentMedia;

    public SyncWorkerManager() {
        // Leaves the manager idle until setDevice supplies an id.
        this(-1);
    }

    /**
     * <p>
     * Title:SyncWorkerManager
     * </p>
     * <p>
     * Description:状态同步管理器
     * </p>
     * 
     * @param deviceId
     */
    public SyncWorkerManager(int deviceId) {
        this.deviceId = deviceId;
        // Each worker receives this manager for the device id, the current media and
        // notifications.
        this.processWorker = new ProgressSyncWorker(this);
        this.playerStateWorker = new PlayerStateSynWorker(this);
        this.volumeWorker = new VolumeSyncWorker(this);

        // 在seek之前需要记住播放的播放状态及播放状态引用，以便在紧接着的播放相关动作中后能够取消播放进度的获取成功的状态
        playerStateWorker.setProcessWorker(processWorker);
    }

    /**
     * For the progress worker this also restarts its six-second preemption grace period and its
     * error count.
     */
    public void newMediaReset() {
        processWorker.newMediaReset();
        playerStateWorker.newMediaReset();
        volumeWorker.newMediaReset();
    }

    private void runSyncProcess() {
        // Clears the last progress value each time the thread starts, so the first sample is
        // reported as a change.
        processWorker.reset();
        while (isThreadRunning) {
            try {
                // Sleeps before each poll, so the first query comes one second after start. An
                // interrupt is only logged, and the loop goes on while isThreadRunning is true.
                Thread.sleep(1000);

                // 如果能够运行，执行。
                if (shoudRunning) {
                    processWorker.runSync();
                }

            } catch (InterruptedException e) {
                DebugLog.w(TAG, "", e);
            } catch (Exception ex) {
                // Unexpected exceptions become a System failure notice and the loop keeps polling.
                sendFaildMessage(ex);
            }

        }

    }

    private void runSyncPlayingState() {
        playerStateWorker.reset();
        while (isThreadRunning) {
            try {
                // Polls state every 600 ms, faster than the one-second progress poll.
                Thread.sleep(600);

                // 如果能够运行，执行。
                if (shoudRunning) {
                    playerStateWorker.runSync();
                }

            } catch (InterruptedException e) {
                DebugLog.w(TAG, "", e);
            } catch (Exception ex) {
                sendFaildMessage(ex);
            }
        }
    }

    /**
     * 
     * <br>
     * 功能简述: 开始同步 <br>
     * 功能详细描述: <br>
     * 注意: 
     */
    @Override
    public void start() {
        startFlag = true;

        // deviceId 合法，shoudRunning为真，且没有准备运行时，才能开始同步
        if (deviceId != -1) {
            if (!isThreadRunning) {
                if (shoudRunning) {
                    isThreadRunning = true;

                    // Volume is tracked through a listener rather than a polling thread.
                    volumeWorker.startListener();
                    startProcessThread();
                    startPlayingStateThread();
                }

            }
        }
    }

    public void startPlayImage() {
        startFlag = true;

        // deviceId 合法，shoudRunning为真，且没有准备运行时，才能开始同步
        if (deviceId != -1) {
            if (!isThreadRunning) {
                if (shoudRunning) {
                    // For images only the state thread is started; no progress polling and no
                    // volume listener.
                    isThreadRunning = true;

                    // 图片不需要获取音量等信息，只获取状态即可
                    startPlayingStateThread();
                }

            }
        }
    }

    /**
     * 
     * <br>
     * 功能简述:开启获取播放进度线程
     * <br>
     * 功能详细描述: <br>
     * 注意:
     */
    private void startProcessThread() {
        // A thread object is kept until it finishes, then recreated. The isAlive check prevents a
        // second start while it runs, and start errors are swallowed.
        if (threadProcess == null || threadProcess.getState() == Thread.State.TERMINATED) {
            threadProcess = new Thread("runSyncProcess") {
                @Override
                public void run() {
                    try {
                        runSyncProcess();
                    } catch (Exception ex) {
                        sendFaildMessage(ex);
                    }
                }
            };

            // run already turns Exceptions into failure notices, so this handler only logs other
            // Throwables such as Errors.
            threadProcess.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    DebugLog.e(TAG, "threadProcess,uncaughtException");
                }
            });

        }
        try {
            if (!threadProcess.isAlive()) {
                threadProcess.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 
     * <br>
     * 功能简述: 开启获取播放状态线程 <br>
     * 功能详细描述: <br>
     * 注意:
     */
    private void startPlayingStateThread() {
        // Same lifecycle as the progress thread: rebuilt only when absent or terminated, started
        // only when not alive.
        if (threadPlayingState == null || threadPlayingState.getState() == Thread.State.TERMINATED) {
            threadPlayingState = new Thread("runSyncPlayingState") {
                @Override
                public void run() {
                    try {
                        runSyncPlayingState();
                    } catch (Exception ex) {
                        sendFaildMessage(ex);
                    }
                }
            };

            threadPlayingState.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    DebugLog.e(TAG, "threadPlayingState,uncaughtException");
                }
            });

        }
        try {
            if (!threadPlayingState.isAlive()) {
                threadPlayingState.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 
     * <br>
     * 功能简述:发送线程本身错误消息
     * <br>
     * 功能详细描述: <br>
     * 注意:
     * 
     * @param e
     */
    public void sendFaildMessage(Exception e) {
        // Reports thread-level errors under ESyncType.System with no last value; the message is
        // null when the exception carries none.
        SyncFaildMessage msg = new SyncFaildMessage();
        msg.setLastValue(null);
        msg.setMessage(e.getLocalizedMessage());

        performFaild(ESyncType.System, msg);
    }

    @Override
    public StateValue stop() {
        // With shoudRunning false the loops keep running but stop querying, and checkStart will
        // not relaunch them; a snapshot of the last values is returned.
        startFlag = false;
        shoudRunning = false;

        processStop();

        return getLastValue();
    }

    public StateValue stopImagePlay() {
        // Unlike stop, this also clears isThreadRunning, so both loops end after their current
        // sleep and a later startPlayImage can launch new threads.
        isThreadRunning = false;
        startFlag = false;
        shoudRunning = false;

        playStateAndProcessStop();

        return getPaylImageLastValue();
    }

    @Override
    public void close() {

        // Called by the progress worker after eight failed polls or three preemptions; the threads
        // stay alive but skip their queries.
        startFlag = false;
        shoudRunning = false;

        processStop();
    }

    /**
     * 关闭图片的播放状态控制
     */
    public void closePlayImage() {
        // Clears the same flags as close without calling processStop.
        startFlag = false;
        shoudRunning = false;
    }

    @Override
    public void setFaildListener(SyncFailedListener listener) {
        this.failedListener = listener;
    }

    @Override
    public void setStateChangedListener(StateChangedListener listener) {
        this.stateChangedListener = listener;
    }

    @Override
    public void performFaild(ESyncType eSyncType, SyncFaildMessage obj) {

        // Without a listener failures are dropped; the listener runs on the reporting thread,
        // often a polling thread.
        if (failedListener != null) {
            failedListener.OnFaild(eSyncType, obj);
        }
    }

    @Override
    public void performStateChanged(ESyncType eSyncType, StateChangedObject obj) {
        // Called from the polling threads and the volume thread, so the listener runs on those
        // threads.
        if (stateChangedListener != null) {
            DebugLog.d(TAG, "performStateChanged:" + obj);
            stateChangedListener.OnStateChanged(eSyncType, obj);
        }
    }

    @Override
    public DLNAPositionInfo getPositionInfo() {

        return processWorker.getPositionInfo();
    }

    @Override
    public boolean seek(String relTime) {

        return processWorker.seek(relTime);
    }

    @Override
    public boolean seek(int unitType, int action, String relTime) {

        return processWorker.seek(unitType, action, relTime);
    }

    @Override
    public void setDevice(int deviceId) {

        // The same id changes nothing. When threads are running, close clears the flags; startFlag
        // is then restored so the manager still counts as started for the new device.
        if (this.deviceId != deviceId) {// 判断原有设备ID与当前设备是否相同
            // Device is changed, reset.
            if (isThreadRunning) {
                // 保留原有的startFlag，只更新到最新的DeviceID
                boolean b = startFlag;
                close();
                this.deviceId = deviceId;
                startFlag = b;
            } else {
                this.deviceId = deviceId;
            }

        }
    }

    @Override
    public int getDevice() {
        return deviceId;
    }

    @Override
    public boolean pause() {

        return playerStateWorker.pause();// 暂停了，需要外部方法停止播放进度获取
    }

    @Override
    public boolean play() {
        // shoudRunning follows the result: true may launch the threads through checkStart, false
        // may close through checkStop. Progress polling is re-enabled only on success.
        boolean isSuccess = playerStateWorker.play();
        // isSuccess之前未起播，开始启播成功后，可开始获取，但是仍需外部获取后设置正常的值
        setShoudRunning(isSuccess);
        if (isSuccess) {
            processWorker.startProcessSync();
        }
        return isSuccess;
    }

    /**
     * 图片播放，与其他音视频播放事件同步要求不同，独立开来。
     * 
     * @return
     */
    public boolean playImage() {
        boolean isSuccess = playerStateWorker.play();
        setShoudRunningPlayImage(isSuccess);
        return isSuccess;
    }

    /**
     * 本地播放图片接口
     * 
     * @param localPath
     * @return
     */
    public boolean playLocalImage(String localPath) {
        boolean isSuccess = false;
        // If the polling lock is not acquired within 4.9 seconds, the image is not sent and the
        // call returns false.
        boolean bLock = processWorker.lockProcess();// lock 播放进度的被锁定，以免发送set之后，过早收到进度，上报到前端
        DebugLog.d(TAG, "privatePlay:" + localPath);
        if (bLock) {
            // 将播放器设定为正常播放状态，内容是本地图片路径
            isSuccess = ((PlayerStateSynWorker) playerStateWorker).playLocalImage(localPath);
            processWorker.unlockProcess();
        }

        // isSuccess之前未起播，开始启播成功后，可开始获取，但是仍需外部获取后设置正常的值
        if (!shoudRunning) {
            setShoudRunningPlayImage(isSuccess);
        }
        return isSuccess;
    }

    /**
     * 播放图片
     * @param url
     * @param metaData
     * @return
     */
    public boolean playImage(String url, String metaData) {
        boolean isSuccess = false;
        boolean bLock = processWorker.lockProcess();// lock 播放进度的被锁定，以免发送set之后，过早收到进度，上报到前端
        if (bLock) {
            DebugLog.d(TAG, "play:" + url);
            // 将播放器设定为正常播放状态，重新发set，并启动播放器部分播放。
            isSuccess = ((PlayerStateSynWorker) playerStateWorker).playImage(url, metaData);
            processWorker.unlockProcess();
        }

        // isSuccess之前未起播，开始启播成功后，可开始获取，但是仍需外部获取后设置正常的值
        if (!shoudRunning) {
            setShoudRunningPlayImage(isSuccess);
        }

        return isSuccess;
    }
    

    @Override
    public boolean play(String url, String metaData, String positionTime, Boolean isAudio) {
        boolean isSuccess = false;
        boolean bLock = processWorker.lockProcess();// lock 播放进度的被锁定，以免发送set之后，过早收到进度，上报到前端
        if (bLock) {
            DebugLog.d(TAG, "play:" + url + "," + positionTime);
            // 将播放器设定为正常播放状态，重新发set，并启动播放器部分播放。
            isSuccess = playerStateWorker.play(url, metaData, positionTime, isAudio);
            processWorker.unlockProcess();
        }

        // isSuccess之前未起播，发set没有成功，不接受seekTo指令
        if (isSuccess) {
            processWorker.startProcessSync();
            processWorker.notifyPlay(positionTime);
        }

        // isSuccess之前未起播，开始启播成功后，可开始获取，但是仍需外部获取后设置正常的值
        setShoudRunning(isSuccess);
        if (isSuccess) {
            // Volume is fetched once on a separate thread, so the caller does not wait for the
            // device's answer.
            getVolumeFromAction();
        }

        return isSuccess;
    }

    /**
     * 本地播放接口
     * @param localPath
     * @param positionTime
     * @param isAudio
     * @return
     */
    @Override
    public boolean privatePlay(String localPath, String positionTime, Boolean isAudio) {
        boolean isSuccess = false;
        // Same sequence as the URL play, but the state worker receives a local path.
        boolean bLock = processWorker.lockProcess();// lock 播放进度的被锁定，以免发送set之后，过早收到进度，上报到前端
        DebugLog.d(TAG, "privatePlay:" + localPath + "," + positionTime);
        if (bLock) {
            // 将播放器设定为正常播放状态，重新发set，并启动播放器部分播放。
            isSuccess = playerStateWorker.privatePlay(localPath, positionTime, isAudio);
            processWorker.unlockProcess();
        }

        // isSuccess之前未起播，发set没有成功，不接受seekTo指令
        if (isSuccess) {
            processWorker.startProcessSync();
            processWorker.notifyPlay(positionTime);
        }

        // isSuccess之前未起播，开始启播成功后，可开始获取，但是仍需外部获取后设置正常的值
        setShoudRunning(isSuccess);
        if (isSuccess) {
            getVolumeFromAction();
        }

        return isSuccess;
    }

    private void getVolumeFromAction() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The device id is captured when the thread starts; if setDevice changes it during
                // the query, the result is discarded.
                int tempDeviceID = deviceId;

                DLNAVolumeInfo info = volumeWorker.getVolumeInfo();
                if (info != null && info.getReturnValue() == 0) {
                    StateChangedObject newValue = new StateChangedObject();
                    newValue.setNewValue(info.getCurrentVolume());
                    if (tempDeviceID == deviceId)// 通知与发送的设备ID相同时，才更新状态
                    {
                        performStateChanged(ESyncType.Volume, newValue);
                    }
                }
            };
        }, "getVolumeFromAction");
        t.start();
    }

    public boolean isShoudRunning() {
        return shoudRunning;
    }

    /**
     * Besides storing the flag, true tries to launch the full thread set and false tries to close;
     * each check does nothing unless its own conditions hold.
     */
    public void setShoudRunning(boolean shoudRunning) {
        this.shoudRunning = shoudRunning;

        if (shoudRunning) {
            checkStart();
        } else {
            checkStop();
        }
    }

    /**
     * Image variant: launching starts only the state thread, and stopping only clears the flags.
     */
    public void setShoudRunningPlayImage(boolean shoudRunning) {
        this.shoudRunning = shoudRunning;

        if (shoudRunning) {
            checkStartForImage();
        } else {
            checkStopForImage();
        }
    }

    /**
     * 
     * <br>
     * 功能简述: 检测是否开始播放 <br>
     * 功能详细描述: <br>
     * 注意:
     */
    private void checkStart() {
        // Launches only when no threads run, start has been called and playback is running; start
        // itself also requires a valid device id.
        if (!isThreadRunning) {
            if (startFlag) {
                if (shoudRunning) {
                    start();
                }
            }

        }
    }

    /**
     * 图片检查播放状态接口
     */
    private void checkStartForImage() {
        if (!isThreadRunning) {
            if (startFlag) {
                if (shoudRunning) {
                    startPlayImage();
                }
            }

        }
    }

    /**
     * 
     * <br>
     * 功能简述: 检测是否停止播放 <br>
     * 功能详细描述: <br>
     * 注意:
     */
    private void checkStop() {
        if (isThreadRunning) {
            // startFlag is saved and restored because close clears it. Called from
            // setShoudRunning(false), both branches close, since shoudRunning is false.
            boolean b = startFlag;
            if (!startFlag) {
                close();
            } else {
                if (!shoudRunning) {
                    close();
                }
            }

            startFlag = b;
        }
    }

    /**
     * 检查图片播放状态接口
     */
    private void checkStopForImage() {
        if (isThreadRunning) {
            // Same pattern as checkStop, using closePlayImage.
            boolean b = startFlag;
            if (!startFlag) {
                closePlayImage();
            } else {
                if (!shoudRunning) {
                    closePlayImage();
                }
            }

            startFlag = b;
        }
    }

    @Override
    public boolean setVolume(int currentVolume) {
        return volumeWorker.setVolume(currentVolume);
    }

    @Override
    public int getVolume() {
        // -1 when the device does not answer the volume query.
        DLNAVolumeInfo info = volumeWorker.getVolumeInfo();
        return info == null ? -1 : info.getCurrentVolume();
    }

    /**
     * 停止播放进度返回，并在播放器未停止时发送停止命令
     */
    private void playStateAndProcessStop() {
        processStop();

        // The cast relies on the state worker storing a DLNATransportInfo; with no state sample
        // yet, no stop is sent.
        DLNATransportInfo info = (DLNATransportInfo) playerStateWorker.getLastValue();
        if (null != info) {
            DLNATransportInfo.DlnaTransportStateEnum enumStatus = info.getTranState();

            // A stop command is sent only when the renderer reports a state other than these
            // three.
            if (enumStatus != DLNATransportInfo.DlnaTransportStateEnum.STOPPED
                    && enumStatus != DLNATransportInfo.DlnaTransportStateEnum.INVALID
                    && enumStatus != DLNATransportInfo.DlnaTransportStateEnum.NO_MEDIA_PRESENT) {
                playerStateWorker.sendStop();
            }
        }
    }

    private void processStop() {
    }

    /**
     * 获取最近一次的状态
     * 
     * @return
     */
    @Override
    public StateValue getLastValue() {
        StateValue obj = new StateValue();
        // The position is the last accepted sample, which may be the notifyPlay placeholder or
        // null.
        obj.setCurrentPositionInfo((DLNAPositionInfo) processWorker.getLastValue());

        DLNATransportInfo transinfo = (DLNATransportInfo) playerStateWorker.getLastValue();
        if (transinfo != null) {
            obj.setState(transinfo.getTranState());
        } else {
            // Without any state sample yet, PLAYING is reported.
            obj.setState(DLNATransportInfo.DlnaTransportStateEnum.PLAYING);
        }

        obj.setVolume((Integer) volumeWorker.getLastValue());

        return obj;
    }

    /**
     * 获取最近一次的状态（不含音量）
     * 
     * @return
     */
    public StateValue getPaylImageLastValue() {
        // Same as getLastValue without volume, since image playback never starts the volume
        // listener.
        StateValue obj = new StateValue();

        obj.setCurrentPositionInfo((DLNAPositionInfo) processWorker.getLastValue());

        DLNATransportInfo transinfo = (DLNATransportInfo) playerStateWorker.getLastValue();
        if (transinfo != null) {
            obj.setState(transinfo.getTranState());
        } else {
            obj.setState(DLNATransportInfo.DlnaTransportStateEnum.PLAYING);
        }

        return obj;
    }

    @Override
    public boolean isSyncRunning() {
        // Within this class only stopImagePlay clears it.
        return this.isThreadRunning;
    }

    @Override
    public void stopProcessSync() {
        this.processWorker.stopProcessSync();
    }

    @Override
    public void startProcessSync() {
        this.processWorker.startProcessSync();
    }

    @Override
    public void setCurrentMedia(String url) {
        // If this does not match the URI the device reports, the progress worker treats each
        // changed sample as coming from another device.
        this.currentMedia = url;
    }

    @Override
    public String getCurrentMedia() {
        return this.currentMedia;
    }

    @Override
    public DLNATransportInfo.DlnaTransportStateEnum getTransportInfo() {
        return this.playerStateWorker.getPlayerState();
    }

}
