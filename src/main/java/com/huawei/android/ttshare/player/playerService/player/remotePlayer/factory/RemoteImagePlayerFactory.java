/*
 * Creates the player for remote image display from a protocol code. Only code 1 yields a
 * DLNAImagePlayer, and every other code yields null.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer.factory;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.player.remotePlayer.dlna.DLNAImagePlayer;
import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;
import com.huawei.android.ttshare.util.DebugLog;

public class RemoteImagePlayerFactory extends RemotePlayerFactory
{
    private static final String TAG = "RemoteImagePlayerFactory";

    public RemoteImagePlayerFactory(Context context)
    {
        super(context);
    }

    @Override
    public IMediaplayer createPlayerByProtocol(int protocol)
    {
        DebugLog.i(TAG, "createPlayerByProtocol");
        
        //仅协议1（DLNA）创建播放器
        if (protocol == 1)
        {
            return new DLNAImagePlayer();
        }
        
        // Any protocol other than 1 reaches this line, so callers must handle a null player.
        return null;
    }

}
