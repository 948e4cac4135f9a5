/*
 * Keeps the volume of the manager's current device in sync. setVolume and getVolumeInfo pass
 * straight through to AVTransportImpl. Volume events from ListenerManager arrive in volumeChanged,
 * which reports each new value to the manager as an ESyncType.Volume state change. Events reach
 * this worker only between startListener and stopListener. lastSucessValue is the only state
 * carried between calls, and setVolume and volumeChanged both write it.
 */
package com.huawei.android.ttshare.player.syncplayer;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaMuteInfoEventValue;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaVolumeInfoEventValue;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.listener.VolumeAndMuteListener;
import com.huawei.android.ttshare.protocol.impl.AVTransportImpl;
import com.huawei.android.ttshare.util.DebugLog;

/**
 * 同步音量命令
 */
public class VolumeSyncWorker implements IVolumeSyncWorker, VolumeAndMuteListener {

    protected final static String NAME = "IShare.DLNA";

    private final static int instanceID = 0;

    protected ISyncWorkerManager manager;

    protected boolean isLastFailed = false;

    /**
     * Last volume reported by an event for this device. Null means no event has been seen yet or a
     * set is pending, and either forces the next event to be reported.
     */
    private Integer lastSucessValue = null;

    private int channel = 6;

    public VolumeSyncWorker(ISyncWorkerManager pManager) {
        this.manager = pManager;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void runSync() {

    }

    @Override
    public void reset() {

    }

    @Override
    public Object getLastValue() {
        return lastSucessValue;
    }

    @Override
    public DLNAVolumeInfo getVolumeInfo() {
        // Uses the same fixed instance 0 and channel value as setVolume, so reads and writes
        // address the same control.
        return AVTransportImpl.getInstance().getVolumeInfo(manager.getDevice(), 0, channel);
    }

    @Override
    public boolean setVolume(int desiredVolume) {
        // Cleared first so that the event confirming the set is always reported, even if the
        // volume did not change. For example, with 20 stored, setVolume(20) followed by an event
        // of 20 yields a change from null to 20.
        lastSucessValue = null;
        boolean re = AVTransportImpl.getInstance().setVolume(manager.getDevice(), 0, channel,
                desiredVolume);
        DebugLog.d(getName(), "desiredVolume:" + desiredVolume + ",setVolume:" + re);
        return re;
    }

    @Override
    public void volumeChanged(DlnaVolumeInfoEventValue volume) {
        // Null events and events whose device id differs from the manager's device are dropped.
        if (volume == null || volume.getDeviceId() != manager.getDevice()) {
            return;
        }
        int curVolume = volume.getCurrentVol();
        // Repeated events with the same volume are suppressed, so listeners see only real changes
        // or the first value after a set.
        if (lastSucessValue == null || curVolume != lastSucessValue) {
            StateChangedObject changedValue = new StateChangedObject();
            Integer newSucessValue = curVolume;
            changedValue.setNewValue(newSucessValue);
            changedValue.setOldValue(lastSucessValue);
            lastSucessValue = newSucessValue;
            manager.performStateChanged(ESyncType.Volume, changedValue);
        }
    }

    @Override
    public void muteChanged(DlnaMuteInfoEventValue mute) {
    }

    @Override
    public void deviceReset() {
    }

    @Override
    public void newMediaReset() {

    }

    @Override
    public void stopListener() {
        ListenerManager.getInstance().removeVolumeAndMuteListener(this);
    }

    @Override
    public void startListener() {
        // Removing before adding means a second call to start does not leave the worker registered
        // twice.
        ListenerManager.getInstance().removeVolumeAndMuteListener(this);
        ListenerManager.getInstance().addVolumeAndMuteListener(this);
    }
}
