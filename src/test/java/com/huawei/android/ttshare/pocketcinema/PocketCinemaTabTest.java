/*
 * Drives the home screen's pocket cinema tab under Robolectric against two local servers: a box
 * that serves a folder of films, and a pocket cinema device that answers commands on its own port.
 * setUp fakes a connected Wi-Fi network and writes two films. It then starts both servers on free
 * ports and publishes their ports through system properties before the home activity is built, and
 * opens the tab. The tests find views inside the tab's own content view and poll the main looper
 * with waitUntil until background work lands. tearDown stops the device before destroying the
 * shared Command, so no command thread is left waiting.
 */
package com.huawei.android.ttshare.pocketcinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.standin.GatewayBoxStandIn;
import com.huawei.android.ttshare.pocketcinema.fragment.PocketDownloadedFragment;
import com.huawei.android.ttshare.pocketcinema.fragment.PocketNewFileFragment;
import com.huawei.android.ttshare.pocketcinema.standin.StandInPocketCinemaDevice;
import com.huawei.multiscreen.StorageApplication;
import com.huawei.multiscreen.Touch;
import com.huawei.multiscreen.activity.MainHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * The home's pocket cinema tab against the pocket cinema stand-in (commands on a free port)
 * beside the box stand-in, which serves the films over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StorageApplication.class)
public class PocketCinemaTabTest {
    static {
        // PlayerService's binder is cast to its LocalBinder on connection: bind the real service.
        System.setProperty("robolectric.bindRealServices", "true");
    }


    /**
     * Holds the box's folder tree; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Started in setUp and stopped last in tearDown, after the device and Command.
     */
    private GatewayBoxStandIn box;

    /**
     * Stopped first in tearDown, so a late command finds nothing to reconnect to.
     */
    private StandInPocketCinemaDevice device;

    /**
     * The folder the device lists and deletes from; the delete test checks files in it directly.
     */
    private File films;

    /**
     * The bytes written for A film.mp4, compared byte for byte with the downloaded copy.
     */
    private byte[] filmA;

    /**
     * Kept so a test can pause, stop and destroy the home itself.
     */
    private org.robolectric.android.controller.ActivityController<MainHomeActivity> homeController;

    private MainHomeActivity home;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric reports no active network unless told, so a connected Wi-Fi is set both as
        // the active network and for TYPE_WIFI.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        File boxRoot = tmp.newFolder("box");
        films = new File(boxRoot, "PocketCinema");
        // A is 300 KB and B 20 KB; write seeds Random with the size, so each film has the same
        // bytes on every run.
        filmA = write(new File(films, "A film.mp4"), 300 * 1024);
        write(new File(films, "B.mp4"), 20 * 1024);
        box = new GatewayBoxStandIn(boxRoot, "admin");
        // Port 0 lets the system pick free ports, which are read back with getTcpPort and
        // getHttpPort.
        box.start(0, 0);
        // The app reads its ports from system properties, so these must be set before the home
        // activity is built below.
        System.setProperty("magicbox.tcp.port", String.valueOf(box.getTcpPort()));
        // The device lists the local films folder and reports it under the box disk's PocketCinema
        // path, so the same films are reachable over the box's HTTP.
        device = new StandInPocketCinemaDevice(films, GatewayBoxStandIn.DISK + "/PocketCinema");
        // Binds to loopback; its command port is chosen freely and read back next.
        device.start("127.0.0.1", 0, -1);
        System.setProperty("pocketcinema.tcp.port", String.valueOf(device.getCommandPort()));
        // The box is looked up at loopback on its HTTP port.
        DeviceFinderByATP.getInstance().setDeviceIp("127.0.0.1:" + box.getHttpPort());
        DlnaApplication.isCheckedGuide = true;
        DlnaApplication.isHasDisk = true;
        DlnaApplication.isInited = true;

        // setup runs the activity through create, start, resume and visible in one call.
        homeController = Robolectric.buildActivity(MainHomeActivity.class).setup();
        home = homeController.get();
        // the home takes touches 1 s after its first resume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the pocket cinema entry of the home's left navigation
        home.findViewById(R.id.rl_wangpan).performClick();
    }

    @After
    public void tearDown() {
        // The device goes first: a command sent meanwhile can't reconnect and start a receive thread
        // that onDestroy would then wait for.
        device.stop();
        // May be null when no network command object was made during the test, so every step below
        // is guarded.
        Command command = Command.getInstanceForNetwork();
        if (command != null) {
            if (command.mTimeoutCheckThread != null) {
                // ends its 10 s sleep at once, so onDestroy does not wait for it
                command.mTimeoutCheckThread.stopTimeoutCheckThread();
                command.mTimeoutCheckThread.interrupt();
            }
            // onDestroy waits for the receive thread it holds; a receive thread that another connect
            // started meanwhile is stopped too, until onDestroy is done
            Thread destroy = new Thread(command::onDestroy);
            destroy.start();
            // At most 300 rounds of a 100 ms join, about 30 s, before tearDown gives up and stops
            // the box.
            for (int i = 0; i < 300 && destroy.isAlive(); i++) {
                // Each round stops every ReceiveThread alive in the JVM, including one that a late
                // connect started.
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t instanceof com.huawei.android.ttshare.pocketcinema.ReceiveThread) {
                        ((com.huawei.android.ttshare.pocketcinema.ReceiveThread) t).stopRecevThread();
                    }
                }
                try {
                    destroy.join(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; the box is still stopped.
                    break;
                }
            }
        }
        box.stop();
    }

    /**
     * Writes size random bytes seeded by size, creating the parent folders first, and returns them
     * for later comparison.
     */
    private static byte[] write(File file, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return data;
    }

    /**
     * Polls every 20 ms; each pass first runs the main looper's due work, so results posted by
     * background threads are delivered before the condition is read. After timeoutMs it fails with
     * an AssertionError naming what.
     */
    private static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** A view of the pocket cinema tab (the box tab has views with the same ids). */
    private View pocket(int id) throws Exception {
        // The tab is a private field of the home, read by reflection; the search then starts at
        // its content view.
        Field tab = MainHomeActivity.class.getDeclaredField("mWangPanActivity");
        tab.setAccessible(true);
        View content = ((com.huawei.android.ttshare.ui.view.PocketCinemaClientActivityEvent) tab.get(home))
                .getContainView();
        return content.findViewById(id);
    }

    private ViewPager pager() throws Exception {
        // The pager holding the tab's pages: 0 is the new files, 1 the downloaded films.
        return (ViewPager) pocket(R.id.pager_pocketcinema);
    }

    private PocketNewFileFragment newFiles() throws Exception {
        ViewPager pager = pager();
        // Asks the pager's adapter for page 0, the new-files page.
        return (PocketNewFileFragment) pager.getAdapter().instantiateItem(pager, 0);
    }

    private static ListView list(android.support.v4.app.Fragment fragment) {
        // Both page fragments show their rows in a list with the same id.
        return (ListView) fragment.getView().findViewById(R.id.fragment_list);
    }

    /** The row of a film on screen, by its title. */
    private View row(PocketNewFileFragment fragment, String title) {
        // a frame, in which the list lays out its changed rows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ListView list = list(fragment);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows adapter position firstVisiblePosition + i, so the title is read from
            // mDatas at that position; only films with a row on screen can be found.
            int position = list.getFirstVisiblePosition() + i;
            if (title.equals(fragment.mDatas.get(position).getItemNode().getTitle())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** A tap on a tab, whose page then slides in. */
    private void tapTab(int id) throws Exception {
        Touch.tap(pocket(id));
        // One second of looper time lets the page finish sliding before the caller checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void waitForBothFilms() throws Exception {
        waitUntil("new files listed", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Two films were written in setUp, so two rows means the listing is complete.
                return newFiles().mDatas.size() == 2;
            }
        });
    }

    @Test
    public void titleOpensTheDropMenuAFilmPlaysAndTabsSwitchPages() throws Exception {
        waitForBothFilms();
        View menu = pocket(R.id.toolbar_drop_menu_magicbox);
        // The first tap on the title opens the drop menu and its pocket cinema list.
        Touch.tap(pocket(R.id.toolbar_title_magicbox));
        assertTrue(menu.isShown() && pocket(R.id.toolbar_drop_menu_list_pocketcinema).isShown());
        // A second tap closes it, and the board view must not be shown either.
        Touch.tap(pocket(R.id.toolbar_title_magicbox));
        assertFalse(menu.isShown() || pocket(R.id.board_view_magicbox).isShown());

        Touch.tap(row(newFiles(), "B.mp4"));
        // a list performs the click once the row's pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().toString().endsWith("/PocketCinema/B.mp4"));

        // Each tab tap moves the pager: the downloaded tab to page 1, the new tab back to page 0.
        tapTab(R.id.downloaded_file);
        assertEquals(1, pager().getCurrentItem());
        tapTab(R.id.new_downloadable);
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void listsFilmsAndDownloadsOneWhichTheDeviceMarks() throws Exception {
        waitForBothFilms();
        final PocketNewFileFragment fragment = newFiles();

        // a long press enters multi-select with the film selected
        Touch.press(row(fragment, "A film.mp4"), 700);
        // One film is selected after the long press; edit_cloud then starts its download.
        assertEquals(1, fragment.getSelectorFileNumber());
        Touch.tap(fragment.getView().findViewById(R.id.edit_cloud));

        // The device marks the film only once the download has run, so this is awaited before the
        // downloaded page is checked.
        waitUntil("device marks the film downloaded", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.isMarkedDownloaded("A film.mp4");
            }
        });
        ViewPager pager = pager();
        tapTab(R.id.downloaded_file);
        assertEquals(1, pager.getCurrentItem());
        final PocketDownloadedFragment downloaded = (PocketDownloadedFragment) pager.getAdapter()
                .instantiateItem(pager, 1);
        waitUntil("downloaded page lists the film", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The downloaded page rescans its folder when shown; one row is the single film
                // downloaded.
                return downloaded.mDatas.size() == 1;
            }
        });
        // The copy in the fragment's save path must equal the 300 KB source byte for byte.
        File local = new File(downloaded.getDownloadSavePath(), "A film.mp4");
        assertTrue(java.util.Arrays.equals(filmA, Files.readAllBytes(local.toPath())));
    }

    @Test
    public void deletingAFilmRemovesItFromTheDevice() throws Exception {
        waitForBothFilms();
        final PocketNewFileFragment fragment = newFiles();

        Touch.press(row(fragment, "B.mp4"), 700);
        Touch.tap(fragment.getView().findViewById(R.id.edit_delete));
        // The delete asks for confirmation in a dialog, which ShadowDialog returns as the latest
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Touch.tap(dialog.findViewById(R.id.transferrecord_dialog_delete_bt));

        waitUntil("film deleted on the device and from the list", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the file is gone from the device's folder and the list is down
                // to one row.
                return !new File(films, "B.mp4").exists() && fragment.mDatas.size() == 1;
            }
        });
        assertFalse(new File(films, "B.mp4").exists());
        // The remaining row is the other film.
        assertEquals("A film.mp4", fragment.mDatas.get(0).getItemNode().getTitle());
    }

    @Test
    public void downloadedPageShowsItsRowsAgainWithANewViewAndOutlivesTheScreen() throws Exception {
        ViewPager pager = pager();
        final PocketDownloadedFragment downloaded = (PocketDownloadedFragment) pager.getAdapter()
                .instantiateItem(pager, 1);
        // Two files are written straight into the save path before the page is shown, so its scan
        // finds them without any download.
        write(new File(downloaded.getDownloadSavePath(), "one.mp4"), 1024);
        write(new File(downloaded.getDownloadSavePath(), "two.mp4"), 2048);
        tapTab(R.id.downloaded_file);
        waitUntil("downloaded page lists both films", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return downloaded.mDatas.size() == 2;
            }
        });

        // the page's view is dropped and made again, as a pager or the back stack does
        android.support.v4.app.FragmentManager fragments = downloaded.getFragmentManager();
        fragments.beginTransaction().detach(downloaded).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(downloaded).commit();
        fragments.executePendingTransactions();
        // After attach the fragment builds a new view, whose list adapter must count both rows
        // again.
        assertEquals(2, list(downloaded).getAdapter().getCount());

        // the screen is left while a scan and a delete still run: they end without it
        homeController.pause().stop().destroy();
        // Called after destroy; the test passes as long as neither call throws.
        downloaded.getDownloadedFileList();
        downloaded.deleteSelectFile();
    }
}
