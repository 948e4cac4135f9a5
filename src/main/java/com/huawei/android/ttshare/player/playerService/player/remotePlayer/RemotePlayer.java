/*
 * Base class for remote players that builds the underlying player through a factory, but only
 * after the transport protocol has changed. setRemotePlayUseProtocol must therefore run before
 * createPlayer for anything to be built.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.basePlayer.BasePlayer;
import com.huawei.android.ttshare.player.playerService.player.remotePlayer.factory.RemotePlayerFactory;

public class RemotePlayer extends BasePlayer {

    protected RemotePlayerFactory mFactory;

    /**
     * Starts at -1 so that any first protocol other than -1 triggers a build.
     */
    protected int mLastProtocol = -1;

    protected boolean mNeedCreateNewPlayer = false;

    public RemotePlayer(final Context context) {
        super(context);
    }

    @Override
    public void setRemotePlayUseProtocol(final int protocol) {
        if (protocol != mLastProtocol) {
            mNeedCreateNewPlayer = true;
            mLastProtocol = protocol;
        }
    }

    @Override
    protected void createPlayer() {
        if (mNeedCreateNewPlayer) {
            mPlayer = mFactory.createPlayerByProtocol(mLastProtocol);
            if (null != mPlayer) {
                setPlayerListener();
                mPlayer.setPlayingDeviceId(mDeviceId);
                // Cleared only on success, so a null from the factory leaves the flag set and the
                // next createPlayer call tries again.
                mNeedCreateNewPlayer = false;
            }
        }
    }

    @Override
    protected int checkCanPlay() {
        if (!isWifiConnected()) {
            return -4;
        }

        return 0;
    }

}
