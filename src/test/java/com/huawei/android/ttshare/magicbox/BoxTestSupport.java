package com.huawei.android.ttshare.magicbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.magicbox.standin.GatewayBoxStandIn;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Test side of the magic box area: starts the stand-in gateway/box on free ports over a folder,
 * puts the phone on a connected Wi-Fi whose DHCP gateway is 127.0.0.1, and stops the app's command
 * link afterwards so the next test connects afresh.
 */
public class BoxTestSupport
{
    public final Application app;
    public final GatewayBoxStandIn box;
    public final File folder;

    public BoxTestSupport(File folder, String... users) throws IOException
    {
        this.folder = folder;
        app = RuntimeEnvironment.getApplication();
        // A command link left from an earlier test (a late thread may have opened one) goes first.
        stopCommandLink();
        box = new GatewayBoxStandIn(folder, "admin123");
        for (String user : users)
        {
            box.addUser(user);
        }
        box.start(0, 0);
        System.setProperty("magicbox.atp.port", String.valueOf(box.getHttpPort()));
        System.setProperty("magicbox.tcp.port", String.valueOf(box.getTcpPort()));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, little-endian as DhcpInfo keeps it
        shadowOf(wm).setDhcpInfo(dhcp);

        // DlnaApplication.showToast shows only when the app's task is on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), "Top");
        Context toastContext = DlnaApplication.getsContext() != null ? DlnaApplication.getsContext() : app;
        shadowOf((ActivityManager) toastContext.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        M660XmlParser.getInstance(app);
        M660XmlParser.mContext = app;
        DeviceFinderByATP.getInstance().clearFinder();
    }

    public void stop()
    {
        stopCommandLink();
        box.stop();
        DeviceFinderByATP.getInstance().clearFinder();
        System.clearProperty("magicbox.atp.port");
        System.clearProperty("magicbox.tcp.port");
        // The session statics outlive the test; the next test's home starts logged out, without a disk.
        DlnaApplication.isHasDisk = false;
        DlnaApplication.isLoadingByName = false;
    }

    private static void stopCommandLink()
    {
        Command command = Command.getInstanceForNetwork();
        if (command != null)
        {
            if (command.mTimeoutCheckThread != null)
            {
                command.mTimeoutCheckThread.stopTimeoutCheckThread();
                command.mTimeoutCheckThread.interrupt();
            }
            command.onDestroy();
        }
    }

    /** Logs the user in through the app's command link, as the login screen does; returns the uid. */
    public String login(String user) throws Exception
    {
        DeviceFinderByATP.getInstance().setDeviceIp(boxAddress());
        final boolean[] done = new boolean[1];
        M660XmlParser.getInstance(app).magicLogin(++MagicBoxClientActivityEvent.commandId, user,
                "123456#12111111#", new M660XmlParser.UICallBackListener()
                {
                    @Override
                    public void onSuccessedSeq(int oper, int cmdCode, int status)
                    {
                        done[0] = true;
                    }

                    @Override
                    public void onError(int oper, int cmdCode, int errorType)
                    {
                    }
                });
        waitFor("login", 10000, () -> done[0]);
        return M660XmlParser.getInstance(app).getUid();
    }

    /**
     * Logs the user in and keeps the session as the login screen does (statics and preferences); with
     * disk, the box has its disk.
     */
    public void keepSession(String user, boolean disk) throws Exception
    {
        DlnaApplication.mUid = login(user);
        DlnaApplication.mUserName = user;
        DlnaApplication.isLoadingByName = true;
        com.huawei.android.ttshare.db.SharedPreferenceManager prefs = com.huawei.android.ttshare.db.SharedPreferenceManager.getInstance();
        prefs.putString("uid", DlnaApplication.mUid);
        prefs.putString("username", user);
        prefs.putBoolean("loadbyname", true);
        if (disk)
        {
            DlnaApplication.isHasDisk = true;
            prefs.putBoolean("is_has_disk", true);
        }
    }

    /** The device address the guide gives. */
    public String boxAddress()
    {
        return box.getHost() + ":" + box.getHttpPort();
    }

    /** A media file on the box, dated yyyy-MM-dd (noon UTC). */
    public File addFile(String path, String date, int size) throws Exception
    {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        file.setLastModified(format.parse(date + " 12:00").getTime());
        return file;
    }

    /** Idles the main looper until the condition holds (fails after timeoutMs). */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
            {
                return;
            }
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
