/*
 * Remote image player that moves a slideshow forward on a remote device. Each auto-advance checks
 * that playback is possible, tells the item-change listener which index comes next, and then sends
 * a play request for that index with the stored interval as the delay. The interval stays 0 until
 * a positive value is set.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.player.remotePlayer.factory.RemoteImagePlayerFactory;
import com.huawei.android.ttshare.util.DebugLog;

public class RemoteImagePlayer extends RemotePlayer {

    private static final String TAG = "RemoteImagePlayer";

    private int mSlidingInterval = 0;

    public RemoteImagePlayer(Context context) {
        super(context);
        mFactory = new RemoteImagePlayerFactory(mContext);
    }

    @Override
    public void setSlidingInterval(int time) {
        if (time > 0) {
            mSlidingInterval = time;
        }
    }

    @Override
    public int getSlidingInterval() {
        return mSlidingInterval;
    }

    @Override
    protected int autoPlayNext() {
        int err = checkCanPlay();

        if (err != 0) {
            DebugLog.e(TAG, "Cannot play, error:" + err);
            notifyErrorEvent(err, 0);
            // Returns -1 without sending a request, and the error code itself goes to
            // notifyErrorEvent.
            return -1;
        } else {
            // The listener gets the next index read with false, and only the request below passes
            // true.
            if (null != mPlayItemChangeListener) {
                mPlayItemChangeListener.onPlayItemChange(
                        mPlayList.getNextPlayIndex(false), RemoteImagePlayer.this);
            }

            // sliding interval is in seconds, the request expects milliseconds
            return sendPlayRequest(
                    0,
                    mPlayList.getNextPlayIndex(true),
                    mSlidingInterval * 1000);
        }
    }
}
