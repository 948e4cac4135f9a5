package com.huawei.android.ttshare.player.syncplayer;

/**
 * A sync failure: the last good value before it and a message.
 */
public class SyncFaildMessage {
    private Object lastValue;
    private String message;

    public Object getLastValue() {
        return lastValue;
    }

    public void setLastValue(Object lastValue) {
        this.lastValue = lastValue;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
