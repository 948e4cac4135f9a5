package com.huawei.multiscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.ttshare.db.standin.MediaStoreStandIn;
import com.huawei.android.ttshare.magicbox.standin.GatewayBoxStandIn;
import com.huawei.android.ttshare.magicbox.transferrecord.data.RouterDiskProvider;
import com.huawei.android.ttshare.pocketcinema.standin.StandInPocketCinemaDevice;
import com.huawei.android.ttshare.ui.lyric.standin.StandInLyricsServer;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.mytime.R;
import com.huawei.remote.liveroom.LiveRoom;
import com.huawei.remote.liveroom.StubTvBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

/**
 * The start command (README): runs the program under Robolectric, its host. It does the host's part:
 * a connected Wi-Fi whose gateway is this machine, the manifest's permissions, the media stand-in over
 * a folder of sample media, the stand-ins of stubs/ on this machine; it launches the MAIN/LAUNCHER
 * activity, starts the services and activities the app asks for, and for each screen prints its
 * visible views and saves a screenshot under target/launch/.
 * Options (-D): launch.media, launch.box, launch.pocket (folders the stand-ins serve; samples are made
 * under target/launch/ otherwise), launch.accept=false (leave the first-run guide unanswered),
 * launch.tour=false (don't open the home's tabs). A run that accepts the guide logs in as the first
 * user that the box lists.
 * Run: mvn -q test -Dtest=LaunchApp -Dlaunch.argLine=--add-opens=java.base/java.io=ALL-UNNAMED
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ThreadSleepSystemClock.class)
public class LaunchApp {
    private final File out = new File("target/launch").getAbsoluteFile();
    private Application app;
    private int shots;

    @Test
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        out.mkdirs();
        hostSetUp();
        Activity current = follow(launcherIntent());
        if (Boolean.parseBoolean(System.getProperty("launch.accept", "true")) && current != null
                && current.findViewById(R.id.helpguide_viewpager) != null) {
            System.out.println("== accepting the privacy terms");
            ((android.support.v4.view.ViewPager) current.findViewById(R.id.helpguide_viewpager)).setCurrentItem(4);
            idle(500);
            show(current);
            current.findViewById(R.id.noneed_notic_checkbox).performClick();
            current.findViewById(R.id.secret_true_btn).performClick();
            current = follow(null);
        }
        View users = current == null ? null : current.findViewById(R.id.username_list);
        if (users instanceof android.widget.ListView && ((android.widget.ListView) users).getCount() > 0) {
            android.widget.ListView list = (android.widget.ListView) users;
            System.out.println("== login as " + list.getItemAtPosition(0));
            list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
            Activity home = follow(null);
            current = home != null ? home : current;
        }
        if (current != null && Boolean.parseBoolean(System.getProperty("launch.tour", "true"))
                && current.findViewById(R.id.rl_main) != null) {
            int[] tabs = { R.id.rl_ishare, R.id.rl_magicbox, R.id.rl_remoteclient, R.id.rl_wangpan, R.id.iv_setting,
                    R.id.rl_transferrecord };
            for (int tab : tabs) {
                System.out.println("== home: " + app.getResources().getResourceEntryName(tab));
                current.findViewById(tab).performClick();
                idle(3000);
                Activity next = follow(null);
                if (next == null || next == current) {
                    show(current);
                } else {
                    next.finish();
                    idle(200);
                }
            }
        }
        System.out.println("== second start");
        follow(launcherIntent());
        System.out.println("== Wi-Fi off");
        setWifi(false);
        idle(7000);
        show(current);
    }

    private Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        return main.setComponent(new ComponentName(app.getPackageName(), info.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Starts the given activity (or the next one the app started) and each the app starts after it. */
    private Activity follow(Intent first) throws Exception {
        Activity last = null;
        Intent next = first != null ? first : nextActivity(5000);
        for (int step = 0; next != null && step < 8; step++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("== start " + type.getName());
            last = Robolectric.buildActivity(type, next).setup().get();
            next = nextActivity(3000);
            show(last);
        }
        return last;
    }

    /** Runs the main looper and the services the app starts, until it starts an activity or time is up. */
    private Intent nextActivity(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null) {
                return i;
            }
            idle(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService()) {
                if (s.getComponent() != null && !s.getComponent().getClassName().endsWith("PlayerService")) {
                    Class<? extends Service> type = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
                    System.out.println("== service " + type.getName());
                    Robolectric.buildService(type, s).create().startCommand(0, 1);
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private void show(Activity activity) throws IOException {
        if (activity == null) {
            return;
        }
        System.out.println("-- " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        save(root, activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            View d = dialog.getWindow().getDecorView();
            print(d, "  ");
            save(d, "dialog");
        }
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                line.append(" #").append(app.getResources().getResourceEntryName(v.getId()));
            } catch (android.content.res.Resources.NotFoundException e) {
                line.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private void save(View root, String name) throws IOException {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(out, String.format("%02d-%s.png", ++shots, name));
        OutputStream os = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        System.out.println("   screenshot " + file);
    }

    private void hostSetUp() throws Exception {
        PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(pkg.requestedPermissions);
        setWifi(true);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), "Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        File media = folder("launch.media", "media");
        if (media.list().length == 0) {
            sample(new File(media, "DCIM/Camera/photo1.jpg"), null);
            sample(new File(media, "Music/song1.mp3"), "title=Song one\nartist=Ann\nalbum=One\nduration=180000");
            sample(new File(media, "Movies/clip1.mp4"), "duration=65000\nwidth=320\nheight=240");
        }
        System.setProperty(MediaStoreStandIn.MEDIA_DIR_PROPERTY, media.getPath());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        Robolectric.setupContentProvider(RouterDiskProvider.class, "com.huawei.dbank.v7.provider.router");

        File boxDir = folder("launch.box", "box");
        GatewayBoxStandIn box = new GatewayBoxStandIn(boxDir, "admin");
        if (new File(boxDir, "Photo").mkdirs()) {
            box.addUser("alice");
            sample(new File(boxDir, "Photo/box1.jpg"), null);
            sample(new File(boxDir, "Video/box1.mp4"), null);
        }
        box.start(0, 0);
        System.setProperty("magicbox.atp.port", String.valueOf(box.getHttpPort()));
        System.setProperty("magicbox.tcp.port", String.valueOf(box.getTcpPort()));

        File pocketDir = folder("launch.pocket", "box/PocketCinema");
        if (pocketDir.list().length == 0) {
            sample(new File(pocketDir, "film1.mp4"), null);
        }
        StandInPocketCinemaDevice pocket = new StandInPocketCinemaDevice(pocketDir, "/mnt/sda1/PocketCinema");
        pocket.start("127.0.0.1", 0, -1);
        System.setProperty("pocketcinema.tcp.port", String.valueOf(pocket.getCommandPort()));

        StubTvBox tvBox = new StubTvBox("Living room box", "127.0.0.1", 0, folder(null, "tvbox"));
        tvBox.start();
        System.setProperty(LiveRoom.PROP_SEARCH_ADDRESS, "127.0.0.1:" + tvBox.getSearchPort());

        System.setProperty(DlnaUniswitch.PROP_DEVICES, "DMR|Living room TV;DMS|Home server|" + media.getPath());
        StandInLyricsServer lyrics = new StandInLyricsServer(media, 0);
        System.setProperty("ttshare.lyrics.server", lyrics.getBaseUrl());
        System.out.println("== stand-ins: box " + box.getHost() + ":" + box.getHttpPort() + "/" + box.getTcpPort()
                + ", pocket " + pocket.getCommandPort() + ", TV box " + tvBox.getSearchPort() + ", media " + media);
    }

    private File folder(String property, String name) {
        String given = property == null ? null : System.getProperty(property);
        File f = given != null ? new File(given) : new File(out, name);
        f.mkdirs();
        return f.getAbsoluteFile();
    }

    private static void sample(File f, String meta) throws IOException {
        f.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(f);
        if (f.getName().endsWith(".jpg")) {
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff3080c0);
            b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } else {
            os.write(new byte[4096]);
        }
        os.close();
        if (meta != null) {
            OutputStream p = new FileOutputStream(f.getPath() + ".properties");
            p.write(meta.getBytes("UTF-8"));
            p.close();
        }
    }

    private void setWifi(boolean on) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(on ? info : null);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = on ? 0x0100007F : 0; // 127.0.0.1, little-endian as DhcpInfo keeps it
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setDhcpInfo(dhcp);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }
}
