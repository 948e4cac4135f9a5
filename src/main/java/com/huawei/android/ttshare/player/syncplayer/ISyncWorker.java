package com.huawei.android.ttshare.player.syncplayer;

/**
 * One kind of renderer state that the sync manager keeps in step.
 */
public interface ISyncWorker {
    String getName();

    void runSync();

    void reset();

    Object getLastValue();

    void deviceReset();

    void newMediaReset();
}
