package com.huawei.android.ttshare.player.syncplayer;

/**
 * A synced value that changed: the new value and the one reported before it (null if none).
 */
public class StateChangedObject {
    private Object newValue;
    private Object oldValue;

    public Object getNewValue() {
        return newValue;
    }

    public void setNewValue(Object newValue) {
        this.newValue = newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    @Override
    public String toString() {
        return "StateChangedObject[" + oldValue + " -> " + newValue + "]";
    }
}
