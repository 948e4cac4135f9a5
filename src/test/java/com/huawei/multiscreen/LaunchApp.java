/*
 * Runs the whole app as one long Robolectric session that plays the phone's host. hostSetUp grants
 * permissions, turns Wi-Fi on, fills storage and the local device servers with samples, and
 * publishes their ports as system properties. launch then follows the launcher activity. follow
 * builds each activity the app starts. idle is the only clock: it advances the main looper by real
 * elapsed time, hands sticky Wi-Fi broadcasts to new receivers, starts and stops services,
 * destroys finished screens and draws the front one. show prints each screen and saves it.
 */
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
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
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
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;
import com.huawei.remote.liveroom.LiveRoom;
import com.huawei.remote.liveroom.StubTvBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The start command (README): runs the program under Robolectric, its host. It does the host's part as a
 * phone does: a connected Wi-Fi (this machine's address, its DHCP gateway this machine, its broadcasts
 * sticky), the manifest's permissions, external storage mounted on the folder of sample media (indexed by
 * the media stand-in), decoders for what the app plays, a clock that runs, the stand-ins of stubs/ on this
 * machine; it launches the MAIN/LAUNCHER activity, starts the services (one instance a class) and
 * activities the app asks for, taps as a person does (Touch.tap), and for each screen prints its visible
 * views and saves a screenshot under target/launch/.
 * Options (-D): launch.media, launch.box, launch.pocket (folders the stand-ins serve; samples are made
 * under target/launch/ otherwise), launch.accept=false (leave the first-run guide unanswered),
 * launch.tour=false (don't open the home's tabs). A run that accepts the guide logs in as the first
 * user that the box lists.
 * Run: mvn -q test -Dtest=LaunchApp -Dlaunch.argLine=--add-opens=java.base/java.io=ALL-UNNAMED
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ThreadSleepSystemClock.class, application = LaunchApp.Phone.class)
public class LaunchApp {
    /**
     * An absolute folder under the build output. Screenshots and the default sample folders go
     * inside it, and folder() creates it in hostSetUp before the first save.
     */
    private static final File OUT = new File("target/launch").getAbsoluteFile();
    /** each tab's button back to the panel, by tab (my phone, box, remote, settings, pocket cinema) */
    private static final int[] MENUS = { R.id.toolbar_menu, R.id.toolbar_menu_magicbox, R.id.remote_home_btn,
            R.id.tips_more, R.id.toolbar_menu_magicbox };
    private Application app;
    /**
     * Numbers the screenshots in the order they are taken.
     */
    private int shots;
    /**
     * The wall-clock time, in ms, up to which the main looper has been advanced. idle moves the
     * looper forward by the gap since this time.
     */
    private long clock;
    /**
     * A reused draw target, remade only when the window's size changes.
     */
    private Bitmap frame;
    /**
     * Increases with each startCommand, as the system numbers the starts of services.
     */
    private int startId;
    /**
     * Every activity built by follow, in start order. showing scans it from the end, and idle
     * removes the ones that are finishing.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /**
     * One controller per service class name, so repeated starts reach the same instance. An entry
     * is removed when the app stops that service.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** the last Wi-Fi broadcasts, sticky as Android keeps them, and the registrations that have had them */
    private final Map<String, Intent> sticky = new LinkedHashMap<>();
    /**
     * Compares by identity, so a registration counts as handed only if it is the same object.
     * Registrations already handed are skipped on later passes.
     */
    private final Set<ShadowApplication.Wrapper> handed = Collections.newSetFromMap(new IdentityHashMap<>());

    /** The phone before the application starts: its external storage (the media folder) mounted, with free space. */
    public static class Phone extends MultiScreenApplication {
        @Override
        public void onCreate() {
            // Storage is set up before super.onCreate, so the application's own start already sees
            // mounted external storage.
            File storage = folder("launch.media", "media");
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
            ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
            // The arguments are total, free and available block counts. With 4096-byte blocks,
            // 1048576 blocks make 4 GB and 524288 make 2 GB.
            ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19); // 4 GB, 2 GB free
            super.onCreate();
        }
    }

    @Test
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File sdcard = new File("/sdcard");
        // Recorded before anything runs, so that at the end only a /sdcard the app itself created
        // gets removed.
        boolean hadSdcard = sdcard.exists();
        hostSetUp();
        follow(launcherIntent());
        Activity current = showing();
        // The guide is answered only when launch.accept isn't false and the front screen holds the
        // guide's pager. Otherwise the run goes on from whatever is showing.
        if (Boolean.parseBoolean(System.getProperty("launch.accept", "true")) && current != null
                && current.findViewById(R.id.helpguide_viewpager) != null) {
            System.out.println("== accepting the privacy terms (swiped to the last page)");
            ((android.support.v4.view.ViewPager) current.findViewById(R.id.helpguide_viewpager)).setCurrentItem(4, false);
            idle(500);
            show(current);
            tap(current.findViewById(R.id.noneed_notic_checkbox), "noneed_notic_checkbox");
            tap(current.findViewById(R.id.secret_true_btn), "secret_true_btn");
            // Passing null makes follow wait for whatever activity the accept tap started.
            follow(null);
            current = showing();
        }
        // A login screen whose username list has rows is answered by tapping the first row. A
        // non-list view, an empty list or another screen skips this step.
        View users = current == null ? null : current.findViewById(R.id.username_list);
        if (users instanceof android.widget.ListView && ((android.widget.ListView) users).getCount() > 0) {
            android.widget.ListView list = (android.widget.ListView) users;
            System.out.println("== login as " + list.getItemAtPosition(0));
            tap(list.getChildAt(0), "username_list row 0");
            follow(null);
            current = showing();
        }
        if (current instanceof MainHomeActivity && Boolean.parseBoolean(System.getProperty("launch.tour", "true"))) {
            tour((MainHomeActivity) current);
        }
        System.out.println("== leaving the app (its screens finish)");
        // Each started activity is finished, and the idle that follows pauses, stops and destroys
        // them, as happens when a user leaves the app.
        for (ActivityController<? extends Activity> c : started) {
            c.get().finish();
        }
        idle(500);
        System.out.println("== second start");
        // The same process, services and saved state are kept, so this shows how the app's second
        // start looks.
        follow(launcherIntent());
        System.out.println("== Wi-Fi off");
        setWifi(false);
        // Seven seconds of running lets the app react to the disconnect broadcasts before its
        // screen is saved.
        idle(7000);
        show(showing());
        if (!hadSdcard && sdcard.exists()) {
            // the app names a phone's /sdcard/MyTime folders literally (transferrecord Util.makeDir); not left on this machine
            System.out.println("== removing " + sdcard + ", which the app made at this machine's root");
            // Sorting the paths in reverse order puts each file before its folder, so every folder
            // is empty by the time it is deleted.
            try (java.util.stream.Stream<java.nio.file.Path> made = java.nio.file.Files.walk(sdcard.toPath())) {
                made.sorted(Collections.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    /** Opens each tab from the home's panel, the two device drop menus, and the transfer record. */
    private void tour(MainHomeActivity home) throws Exception {
        // Panel entries in tour order. The last one opens an activity rather than a tab.
        int[] tabs = { R.id.rl_ishare, R.id.rl_magicbox, R.id.rl_remoteclient, R.id.rl_wangpan, R.id.iv_setting,
                R.id.rl_transferrecord };
        for (int tab : tabs) {
            // Every entry lives on the panel, so when a tab is showing, that tab's menu button
            // brings the panel back first.
            if (!home.getPanelView().getIsLeftShow()) {
                int at = home.getCurrentTab();
                System.out.println("== home: back to the panel");
                // MENUS is indexed by tab number; for example, at = 3 (settings) gives tips_more.
                tap(tabView(home, at).findViewById(MENUS[at]), name(MENUS[at]) + " of tab " + at);
                idle(1000);
            }
            System.out.println("== home: " + name(tab));
            tap(home.findViewById(tab), name(tab));
            idle(3000);
            // An entry that started an activity has that activity finished at once, so the tour
            // stays on the home. Otherwise the home itself is printed.
            Activity next = follow(null);
            if (next == null) {
                show(home);
            } else {
                next.finish();
                idle(200);
            }
            // Only the my-phone and box entries have a title with a device drop menu; 0 means the
            // entry has none.
            int title = tab == R.id.rl_ishare ? R.id.toolbar_title : tab == R.id.rl_magicbox ? R.id.toolbar_title_magicbox : 0;
            // Checks that the tab which actually came in is tab 0 or tab 1 before looking up its
            // title.
            if (title != 0 && home.getCurrentTab() <= 1) {
                View titleView = tabView(home, home.getCurrentTab()).findViewById(title);
                System.out.println("== home: the title's device drop menu");
                tap(titleView, name(title));
                idle(500);
                show(home);
                // The second tap on the same title closes the menu it opened.
                tap(titleView, name(title) + " (closes the menu)");
                idle(500);
            }
        }
    }

    private static View tabView(MainHomeActivity home, int tab) {
        // Tab views are the container's siblings, in tab order, so the child at index tab is that
        // tab's view.
        return ((ViewGroup) home.getContainView().getParent()).getChildAt(tab);
    }

    /**
     * A person's tap at the centre of the control (Touch.tap). Where it can't be tapped yet (hidden, 0x0, off
     * screen, or another control over its centre), says so and clicks it instead, so the start goes on.
     */
    private void tap(View v, String name) {
        if (v == null) {
            System.out.println("   can't tap " + name + ": not on this screen");
            return;
        }
        String cannot = null;
        // The check for a covering view needs a shown view with a size. Otherwise Touch.tap is
        // tried directly, and its assertion reports the reason.
        if (v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // Hit-tests the window at the control's centre, in window coordinates.
            View over = hit(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
            // A hit on the control itself, on one of its children, or on a parent that contains it
            // counts as reaching it. Only an unrelated view blocks the tap.
            if (over != null && !within(over, v) && !within(v, over)) {
                cannot = "covered by " + describe(over);
            }
        }
        if (cannot == null) {
            try {
                Touch.tap(v);
                System.out.println("   tapped " + name);
                return;
            } catch (AssertionError e) {
                // Touch.tap reports a control it cannot tap with an AssertionError, and that
                // message becomes the reason printed.
                cannot = e.getMessage();
            }
        }
        System.out.println("   can't tap " + name + " yet (" + cannot + "): performClick instead, not a tap");
        v.performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view a touch at (x, y) of the window reaches first: the topmost shown view there that takes touches. */
    private static View hit(View v, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Right and bottom edges are exclusive: a 100-wide view at x 0 covers x from 0 up to, but
        // not including, 100.
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth()
                || y >= at[1] + v.getHeight()) {
            return null;
        }
        if (v instanceof ViewGroup) {
            // Children are tried from last to first, because later children draw on top of earlier
            // ones.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View h = hit(((ViewGroup) v).getChildAt(i), x, y);
                if (h != null) {
                    return h;
                }
            }
        }
        // When no child takes the point, the view takes it only if it is clickable. Otherwise null
        // lets the caller try the earlier siblings.
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    private static boolean within(View v, View group) {
        // Walks up the parents until it reaches one that is not a View, at the top of the view
        // tree.
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (p == group) {
                return true;
            }
        }
        return false;
    }

    private String describe(View v) {
        // Views without an id (0 or below) are described by their class name.
        return v.getId() > 0 ? name(v.getId()) : v.getClass().getSimpleName();
    }

    private String name(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            // Ids not found in the app's resources print as # followed by the number.
            return "#" + id;
        }
    }

    private Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity the package resolves for MAIN/LAUNCHER, with the NEW_TASK flag
        // a launcher's start carries.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        return main.setComponent(new ComponentName(app.getPackageName(), info.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Starts the given activity (or the next one the app started) and each the app starts after it. */
    private Activity follow(Intent first) throws Exception {
        Activity last = null;
        // With no intent given, waits up to 5 s for the app to start one.
        Intent next = first != null ? first : nextActivity(5000);
        // At most 8 chained starts, so an app that keeps starting screens cannot hold the run
        // forever.
        for (int step = 0; next != null && step < 8; step++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("== start " + type.getName());
            // Tells the activity it has window focus, as the front screen on a phone has.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, next).setup().windowFocusChanged(true);
            started.add(c);
            last = c.get();
            // Each later screen gets up to 3 s to appear. The screen just built is printed after
            // that wait, so it has had up to 3 s to run.
            next = nextActivity(3000);
            show(last);
        }
        return last;
    }

    /** The activity in front: the last one started that hasn't finished. */
    private Activity showing() {
        // Scans from the newest activity, skipping finishing ones even before idle has destroyed
        // them.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isFinishing()) {
                return started.get(i).get();
            }
        }
        return null;
    }

    /** Runs the main looper and the services the app starts, until it starts an activity or time is up. */
    private Intent nextActivity(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            Intent i = shadowOf(app).getNextStartedActivity();
            // A started intent without a component is dropped, because follow needs a class to
            // build.
            if (i != null && i.getComponent() != null) {
                return i;
            }
            // Each 50 ms of waiting also runs services and draws, so the app's startup work goes
            // on while waiting.
            idle(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /**
     * Lets the phone run for the given time: the main looper's clock moves with this machine's, the last Wi-Fi
     * state goes to receivers registered since, services start (one instance a class) and finished screens end.
     */
    private void idle(long ms) throws Exception {
        // The do-while runs at least one pass, even for 0 ms.
        long end = System.currentTimeMillis() + ms;
        do {
            // Sticky broadcasts are handed first, so a receiver registered during the last pass
            // gets the Wi-Fi state before the looper runs again.
            handSticky();
            long now = System.currentTimeMillis();
            // Moves looper time forward by the real time since the last pass; a 20 ms sleep plus
            // the work of a pass gives a little over 20 ms. The max(0, …) ignores a clock that has
            // stepped back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
            clock = now;
            // Drains the queued service starts. The first start of a class creates that service,
            // and every start then delivers onStartCommand with the next startId.
            for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService()) {
                String name = s.getComponent() == null ? null : s.getComponent().getClassName();
                if (name != null && !name.endsWith("PlayerService")) { // that one runs bound (bindRealServices)
                    ServiceController<? extends Service> running = services.get(name);
                    if (running == null) {
                        System.out.println("== service " + name);
                        running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), s).create();
                        services.put(name, running);
                    }
                    running.withIntent(s).startCommand(0, ++startId);
                }
            }
            // A stop destroys the running instance and forgets it, so a later start creates a
            // fresh one.
            for (Intent s = shadowOf(app).getNextStoppedService(); s != null; s = shadowOf(app).getNextStoppedService()) {
                ServiceController<? extends Service> running = s.getComponent() == null ? null
                        : services.remove(s.getComponent().getClassName());
                if (running != null) {
                    running.destroy();
                }
            }
            for (int i = 0; i < started.size(); i++) {
                if (started.get(i).get().isFinishing()) {
                    // The i-- keeps the index on the element that shifted into the removed slot.
                    started.remove(i--).pause().stop().destroy();
                }
            }
            // Drawing on each pass is what moves the home panel's slides forward.
            draw(showing());
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The screen draws its frames, as a phone's does (the home panel's slide moves as it draws). */
    private void draw(Activity activity) {
        View window = activity == null ? null : activity.getWindow().getDecorView();
        if (window != null && window.getWidth() > 0 && window.getHeight() > 0) {
            // The bitmap is made again only when the window's size changes; otherwise the same one
            // is drawn over.
            if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
                frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            }
            window.draw(new Canvas(frame));
        }
    }

    /** NETWORK_STATE_CHANGED and CONNECTIVITY_ACTION are sticky: a receiver registered later gets the last one. */
    private void handSticky() {
        for (final ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // add returns false for registrations already seen, so each registration is handed the
            // sticky broadcasts only once.
            if (!handed.add(w)) {
                continue;
            }
            for (final Intent last : sticky.values()) {
                // Only the stored actions that the receiver's filter lists are delivered.
                if (w.intentFilter.hasAction(last.getAction())) {
                    // Delivery is posted rather than made now, and happens only if the receiver is
                    // still registered when it runs. Each delivery gets its own copy of the stored
                    // intent.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (shadowOf(app).getRegisteredReceivers().contains(w)) {
                            w.broadcastReceiver.onReceive(w.context, new Intent(last));
                        }
                    });
                }
            }
        }
    }

    private void show(Activity activity) throws IOException {
        if (activity == null) {
            return;
        }
        System.out.println("-- " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        save(root, activity.getClass().getSimpleName());
        // Only the latest dialog is printed and saved, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            View d = dialog.getWindow().getDecorView();
            print(d, "  ");
            save(d, "dialog");
        }
    }

    private void print(View v, String indent) {
        // Views that are not visible are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            line.append(" #").append(name(v.getId()));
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
        // The count is padded to two digits; for example, the third shot, when it is a dialog, is
        // saved as 03-dialog.png.
        File file = new File(OUT, String.format("%02d-%s.png", ++shots, name));
        OutputStream os = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        System.out.println("   screenshot " + file);
    }

    private void hostSetUp() throws Exception {
        PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants every permission the manifest requests, as an installed app would have them.
        shadowOf(app).grantPermissions(pkg.requestedPermissions);
        // Starts the looper clock at this moment, so the first idle advances the looper only by
        // the time since setup.
        clock = System.currentTimeMillis();
        // Wi-Fi goes on before any activity starts, so the app's first network checks find it
        // connected.
        setWifi(true);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A running task whose top activity is in this package lets the app's foreground checks
        // find it in front.
        task.topActivity = new ComponentName(app.getPackageName(), "Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        File media = Environment.getExternalStorageDirectory(); // the media folder, mounted by Phone
        // Samples are written only when DCIM is missing, so a folder that already has DCIM,
        // including one kept from an earlier run, is left as it is.
        if (!new File(media, "DCIM").exists()) {
            sample(new File(media, "DCIM/Camera/photo1.jpg"), null);
            sample(new File(media, "Music/song1.mp3"), "title=Song one\nartist=Ann\nalbum=One\nduration=180000");
            sample(new File(media, "Movies/clip1.mp4"), "duration=65000\nwidth=320\nheight=240");
        }
        // Set before setupContentProvider, which creates the provider that reads this folder.
        System.setProperty(MediaStoreStandIn.MEDIA_DIR_PROPERTY, media.getPath());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        Robolectric.setupContentProvider(RouterDiskProvider.class, "com.huawei.dbank.v7.provider.router");
        mediaInfo(media);

        File boxDir = folder("launch.box", "box");
        GatewayBoxStandIn box = new GatewayBoxStandIn(boxDir, "admin");
        // mkdirs returns true only when Photo was just created, so the user and the samples are
        // added only to a new box folder.
        if (new File(boxDir, "Photo").mkdirs()) {
            box.addUser("alice");
            sample(new File(boxDir, "Photo/box1.jpg"), null);
            sample(new File(boxDir, "Video/box1.mp4"), "duration=95000");
        }
        box.start(0, 0);
        // The ports are read after start and published for the app as system properties.
        System.setProperty("magicbox.atp.port", String.valueOf(box.getHttpPort()));
        System.setProperty("magicbox.tcp.port", String.valueOf(box.getTcpPort()));

        File pocketDir = folder("launch.pocket", "box/PocketCinema");
        // An empty pocket cinema folder gets a single sample film.
        if (pocketDir.list().length == 0) {
            sample(new File(pocketDir, "film1.mp4"), null);
        }
        StandInPocketCinemaDevice pocket = new StandInPocketCinemaDevice(pocketDir, "/mnt/sda1/PocketCinema");
        pocket.start("127.0.0.1", 0, -1);
        System.setProperty("pocketcinema.tcp.port", String.valueOf(pocket.getCommandPort()));

        StubTvBox tvBox = new StubTvBox("Living room box", "127.0.0.1", 0, folder(null, "tvbox"));
        tvBox.start();
        System.setProperty(LiveRoom.PROP_SEARCH_ADDRESS, "127.0.0.1:" + tvBox.getSearchPort());

        // The device list holds type|name entries separated by ';'; the DMS entry also carries the
        // media folder's path.
        System.setProperty(DlnaUniswitch.PROP_DEVICES, "DMR|Living room TV;DMS|Home server|" + media.getPath());
        StandInLyricsServer lyrics = new StandInLyricsServer(media, 0);
        System.setProperty("ttshare.lyrics.server", lyrics.getBaseUrl());
        System.out.println("== stand-ins: box " + box.getHost() + ":" + box.getHttpPort() + "/" + box.getTcpPort()
                + ", pocket " + pocket.getCommandPort() + ", TV box " + tvBox.getSearchPort() + ", media " + media);
    }

    /**
     * The phone's decoders: every data source plays (a local file for the duration its .properties names,
     * anything else, such as an http address, for a minute); the metadata of local media is read the same way.
     */
    private static void mediaInfo(File media) throws IOException {
        // The provider is set again on every recursive call and works out each duration when a
        // source is used.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration(source), 0));
        File[] files = media.listFiles();
        // A null from listFiles is treated as an empty folder.
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                mediaInfo(f);
            } else if (f.getName().endsWith(".properties")) {
                // Stripping the suffix maps a sidecar back to its media file:
                // Music/song1.mp3.properties gives Music/song1.mp3, and that file gets the
                // duration as metadata.
                String path = f.getPath().substring(0, f.getPath().length() - ".properties".length());
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                        String.valueOf(duration(path)));
            }
        }
    }

    private static int duration(DataSource source) {
        try {
            java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return duration(String.valueOf(f.get(source)).replaceFirst("^file://", ""));
        } catch (ReflectiveOperationException e) {
            return 60000;
        }
    }

    private static int duration(String path) {
        Properties p = new Properties();
        // Uri.decode turns escapes such as %20 back into the file name's characters before the
        // sidecar is opened.
        try (FileInputStream in = new FileInputStream(android.net.Uri.decode(path) + ".properties")) {
            p.load(in);
        } catch (IOException e) {
            // A source with no sidecar, such as an http address or a photo, plays for one minute.
            return 60000;
        }
        // A sidecar without a duration key also gives 60000; clip1.mp4's sidecar gives 65000.
        return Integer.parseInt(p.getProperty("duration", "60000"));
    }

    private static File folder(String property, String name) {
        // A null property, as for the TV box, always means OUT/name.
        String given = property == null ? null : System.getProperty(property);
        File f = given != null ? new File(given) : new File(OUT, name);
        // The result of mkdirs is ignored, so a folder that already exists is used as it is.
        f.mkdirs();
        return f.getAbsoluteFile();
    }

    private static void sample(File f, String meta) throws IOException {
        f.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(f);
        if (f.getName().endsWith(".jpg")) {
            // a picture with detail: the photo page skips images under 2048 bytes
            Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 320; x++) {
                    // Red and green ramps across x and y, with an x^y pattern in blue. For
                    // example, pixel (160, 120) gets red 127, green 127 and blue 160^120 = 216.
                    b.setPixel(x, y, 0xff000000 | (x * 255 / 320) << 16 | (y * 255 / 240) << 8 | ((x ^ y) & 0xff));
                }
            }
            b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } else {
            // Other samples are 4096 zero bytes; their playing length comes from the .properties
            // sidecar.
            os.write(new byte[4096]);
        }
        os.close();
        if (meta != null) {
            OutputStream p = new FileOutputStream(f.getPath() + ".properties");
            p.write(meta.getBytes("UTF-8"));
            p.close();
        }
    }

    /** Wi-Fi on (connected, this machine's address, DHCP gateway this machine) or off, as the phone reports it. */
    private void setWifi(boolean on) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // Off clears the active network, so a query for the active network returns null, as on a
        // phone with no connection.
        shadowOf(cm).setActiveNetworkInfo(on ? info : null);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = on ? 0x0100007F : 0; // 127.0.0.1, little-endian as DhcpInfo keeps it
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setDhcpInfo(dhcp);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setBSSID(on ? "02:00:00:00:00:01" : null);
        if (on) {
            shadowOf(connection).setInetAddress(InetAddress.getLoopbackAddress()); // 127.0.0.1
        }
        shadowOf(wm).setConnectionInfo(connection);
        // Marks the receivers already registered as handed before the new state is stored. They
        // then get this state only once, from the broadcast below, and not again as a sticky copy.
        handSticky();
        for (Intent i : new Intent[] {
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info),
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info) }) {
            // Stored by action, so only the latest broadcast of each kind is kept for later
            // receivers.
            sticky.put(i.getAction(), i);
            app.sendBroadcast(i);
        }
    }
}
