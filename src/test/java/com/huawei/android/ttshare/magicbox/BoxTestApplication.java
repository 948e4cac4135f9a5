package com.huawei.android.ttshare.magicbox;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.huawei.android.ttshare.player.playerService.PlayerService;
import com.huawei.multiscreen.StorageApplication;

import org.robolectric.Robolectric;

/**
 * The app's Application for the magic box tests: Robolectric answers bindService with a null
 * binder unless told the service's binder, and the app binds PlayerService in onCreate. The phone's storage
 * is StorageApplication's.
 */
public class BoxTestApplication extends StorageApplication
{
    @Override
    public void onCreate()
    {
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlayerService.class),
                service.onBind(new Intent(this, PlayerService.class)));
        super.onCreate();
    }
}
