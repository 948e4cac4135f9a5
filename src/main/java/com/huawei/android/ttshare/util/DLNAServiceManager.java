/*
 * Manages the lifetime of the native DLNA stack and the Android hooks around it. startDLNAService
 * and stopDLNAService both check the booted flag in GlobalVariables, then take sDLNALock and check
 * it again, so init and destroy never overlap. Start sets up DlnaUniswitch before init, retries
 * init once, and only on success marks the service booted, notifies listeners and applies the
 * share preference; stop clears the flag, destroys the stack, clears devices and notifies
 * listeners. Receivers are kept in static fields for their matching unregister calls. Further
 * helpers reload the share and favorite lists from XML and send media-scanner broadcasts.
 */
package com.huawei.android.ttshare.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.util.favorite.IMyFavoriteManager;
import com.huawei.android.ttshare.util.favorite.MyFavoriteManager;
import com.huawei.android.ttshare.util.favorite.MyFavoriteXMLManager;
import com.huawei.android.ttshare.util.share.IShareFileManager;
import com.huawei.android.ttshare.util.share.ShareFileManagerEx;
import com.huawei.android.ttshare.util.share.ShareXMLManager;
import com.huawei.android.ttshare.wifi.WifiStateChangeReceiver;
import com.huawei.android.ttshare.wifi.WifiStateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DLNAServiceManager
{
    private static final String TAG = "IShare.DLNA.DLNAServiceManager";

    /**
     * Kept so that unregisterForWifiState passes the same instance; calling register again
     * replaces the reference.
     */
    private static BroadcastReceiver mWifiStateReceiver;

    private static BroadcastReceiver mLocaleStateReceiver;

    /**
     * Zero-length array used only as the lock for start and stop.
     */
    private static byte[] sDLNALock = new byte[0];

    /**
     * Cached after the first lookup. After a failed lookup it holds "", which isEmpty treats as
     * unset, so the next call tries again.
     */
    private static String mVersionName;

    public static String getVersionName(Context context)
    {
        if (TextUtils.isEmpty(mVersionName))
        {
            PackageManager pm = context.getPackageManager();
            try
            {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                mVersionName = pi.versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                mVersionName = "";
                DebugLog.w(TAG, "", e);
            }
        }

        return mVersionName;
    }

    public static void registerForWifiState(Context context)
    {
        // Listens for supplicant connection changes and network state changes.
        mWifiStateReceiver = new WifiStateChangeReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        context.registerReceiver(mWifiStateReceiver, filter);
    }

    public static void unregisterForWifiState(Context context)
    {
        context.unregisterReceiver(mWifiStateReceiver);
    }

    public static void registerForLocaleState(Context context)
    {
        mLocaleStateReceiver = new LocaleStateChangeReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(mLocaleStateReceiver, filter);
    }

    public static void unregisterForLocaleState(Context context)
    {
        context.unregisterReceiver(mLocaleStateReceiver);
    }

    public static void stopDLNAService()
    {
        // Unlocked fast path; the check is repeated inside the lock, because another thread may
        // stop the service between the two checks.
        if (!GlobalVariables.getDlnaServiceBooted())
        {
            return;
        }

        synchronized (sDLNALock)
        {
            if (!GlobalVariables.getDlnaServiceBooted())
            {
                return;
            }
            // The flag is cleared before the stack is destroyed. A concurrent startDLNAService
            // then sees "not booted" and blocks on sDLNALock, so a restart can only run after
            // destroy has finished.
            GlobalVariables.setDlnaServiceBooted(false);
            DebugLog.d(TAG, "DlnaApiStackDestroy START");

            SystemClock.sleep(100);
            // 销毁dlna底层
            DlnaUniswitch.getInstance().dlnaApiStackDestroy();
            DebugLog.d(TAG, "DlnaApiStackDestroy OK");
            // Devices are cleared after the native stack is gone, and listeners are told last.
            DeviceManager.getInstance().clearAllDevice();

            ListenerManager.getInstance().notifyDLNAServiceStopped();
        }
    }

    public static void stopPlayerService()
    {
    }

    /**
     * Returns 0 when already booted, -1 when isWifiConnected is false or the locked recheck fails,
     * and otherwise the native init result, where 0 means success.
     */
    public static int startDLNAService(boolean isWifiConnected)
    {
        // 如果多屏服务已经正常启动，则不需要客户端来启动
        if (GlobalVariables.getDlnaServiceBooted())
        {
            DebugLog.d(TAG, "GlobalVariables.getDlnaServiceBooted() == true, skip init DLNA");
            return 0;
        }

        int dlnaRet = -1;
        if (isWifiConnected)
        {
            // Besides the caller's flag, the recheck inside the lock also needs WifiStateManager
            // to report Wi-Fi connected or the hotspot enabled.
            synchronized (sDLNALock)
            {
                // 再次检查，避免重复启动
                if (!GlobalVariables.getDlnaServiceBooted()
                        && (WifiStateManager.getInstance().isWifiConnected()
                        || WifiStateManager.getInstance().isApEnabled()))
                {
                    String deviceNamePrefix = Util.getDeviceName("DMS");
                    DlnaUniswitch.getInstance().dlnaApiSetLogLevel(2);
                    DlnaUniswitch.getInstance().dlnaApiSetDeviceName(deviceNamePrefix);
                    // 设置产品类型
                    DlnaUniswitch.getInstance().dlnaApiSetProductType(1);
                    DebugLog.d(TAG, "DlnaApiStackInit");
                    File dbFile = DlnaApplication.getsContext().getDatabasePath("dms.db");
                    // mkdir makes the app's database directory, and the stack gets that directory
                    // rather than the db file path.
                    dbFile.getParentFile().mkdir();
                    DebugLog.d(TAG, "dbFile-----$" + dbFile);
                    // dms模块不自动访问设备
                    DlnaUniswitch.getInstance().dlnaApiSetDmcAutoBrowseDisable(1);
                    // 初始化dlna底层
                    dlnaRet = DlnaUniswitch.getInstance().dlnaApiStackInit(9, dbFile
                            .getParentFile().getAbsolutePath());
                    // try again
                    if (dlnaRet != 0)
                    {
                        // One retry after 100 ms; its result is final.
                        SystemClock.sleep(100);
                        DebugLog.d(TAG, "try init again-----");
                        dlnaRet = DlnaUniswitch.getInstance().dlnaApiStackInit(9,
                                dbFile.getParentFile().getAbsolutePath());
                    }
                    if (dlnaRet == 0)
                    {
                        // Sharing is turned on only when the global share switch is on and the
                        // "share_on_off" preference is true; the preference defaults to false.
                        GlobalVariables.setDlnaServiceBooted(true);
                        ListenerManager.getInstance().notifyDLNAServiceStarted();
                        boolean shareEnable = GlobalVariables.isIS_SHARE_ENABLE()
                                && SharedPreferenceManager.getInstance().getBoolean("share_on_off", false);
                        DlnaUniswitch.getInstance().dlnaApiDmsEnableShare(shareEnable);
                    }
                }
                DebugLog.d(TAG, "DlnaApiStackInit end-----");
            }
            // Runs after the lock is released, whether or not this call did the init.
            if (GlobalVariables.isIS_SHARE_ENABLE())
            {
                readShareFileFromXML();
            }
        }
        return dlnaRet;
    }

    /**
     * Rebuilds the share list from the saved XML: all paths are added in one transaction, marked
     * as coming from the DLNA service, and the list is then refreshed. A null result from readXML
     * leaves everything unchanged.
     */
    public static void readShareFileFromXML()
    {
        ShareXMLManager mXMLManager = ShareXMLManager.getInstance();
        IShareFileManager mShareFileManager = new ShareFileManagerEx();
        List<String> paths = mXMLManager.readXML(ShareXMLManager.SHAREFILE_XML_NAME);
        if (null != paths)
        {
            ((ShareFileManagerEx) mShareFileManager).setIsFromDLNAService(true);
            mShareFileManager.startTransaction();
            for (String path : paths)
            {
                mShareFileManager.addPath(path);
            }
            mShareFileManager.endTransaction();
            if (mShareFileManager.refreshShareList())
            {
            }
        }
    }

    /**
     * Same transaction pattern for favorites, with no refresh step.
     */
    public static void readFavoriteFileFromXML()
    {
        MyFavoriteXMLManager mXMLManager = MyFavoriteXMLManager.getInstance();
        IMyFavoriteManager myFavoriteManager = new MyFavoriteManager();
        List<String> paths = mXMLManager.readXML(MyFavoriteXMLManager.FAVORITE_XML_NAME);
        if (null != paths)
        {
            myFavoriteManager.startTransaction();
            for (String path : paths)
            {
                myFavoriteManager.addPath(path);
            }
            myFavoriteManager.endTransaction();
        }
    }

    public static void updateMdeidaStoreForFile(File file)
    {
        if (null == file)
        {
            return;
        }
        if (file.isFile())
        {
            if (file.getAbsolutePath().startsWith("/mnt/sdcard/")
                    || file.getAbsolutePath().startsWith("/storage/sdcard1/")
                    || file.getAbsolutePath().startsWith("/mnt/sdcard2/")
                    || file.getAbsolutePath().startsWith("/storage/sdcard0/")
                    || file.getAbsolutePath().startsWith("/mnt/usb/"))
            {
                DebugLog.i(TAG, "file.path==" + file.getAbsolutePath());
                DlnaApplication.getDlnaApplicationContext().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
            else
            {
                File parentFile = file.getParentFile();
                DlnaApplication.getDlnaApplicationContext().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + parentFile.getAbsolutePath())));
            }
        }
        else
        {
            updateMediaStoreForDir(file);
        }
    }

    /**
     * Walks the tree recursively and skips unreadable directories. Entries with file style 0 are
     * treated as subdirectories and walked; every other entry gets its own scan broadcast.
     */
    public static void updateMediaStoreForDir(File path)
    {
        if (path == null)
        {
            return;
        }
        if (path == null || !path.canRead())
        {
            return;
        }
        ArrayList<File> fileList = FileUtil.getSubFiles(path);
        for (File file : fileList)
        {
            // 子目录递归扫描
            if (FileUtil.getFileStyle(file) == 0)
            {
                updateMediaStoreForDir(file);
            }
            else
            {
                DlnaApplication.getDlnaApplicationContext().sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        }
    }

    /**
     * Sends a mount broadcast for the root of external storage.
     */
    public static void mediaStoreAllScan()
    {
        DlnaApplication.getDlnaApplicationContext().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }
}
