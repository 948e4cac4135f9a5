package com.huawei.android.ttshare.magicbox;

import android.app.Application;
import android.content.Intent;

import com.huawei.android.ttshare.util.magicbox.BackupService;

/**
 * Restarts the backup cycle after a login made outside MainHomeActivity (the same start as
 * MainHomeActivity.reStartBackUpOnce).
 */
public class MyTimeRestartBackUp
{
    public static void reStartBackUp(Application application)
    {
        Intent startIntent = new Intent(application, BackupService.class);
        startIntent.putExtra(Contents.SERVICEMSGKEY, 3);
        application.startService(startIntent);
    }
}
