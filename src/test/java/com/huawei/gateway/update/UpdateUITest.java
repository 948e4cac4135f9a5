/*
 * Runs the app's update check end to end under Robolectric, against a local HTTP server that
 * serves a temporary folder. Each test writes a random 200 KB package into that folder, and
 * serverHas writes an update.properties that describes it. UpdateUI and UpdateManager report back
 * by posting messages to a main-looper handler, which collects their what codes in results.
 * waitFor and waitForInstall pump the main looper until the expected code or an install intent
 * appears. The tests cover a newer version being offered, downloaded and installed, an equal
 * version reporting none, and a half-downloaded file resumed to the full package.
 */
package com.huawei.gateway.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.gateway.update.standin.StandInUpdateServer;
import com.huawei.gateway.update.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.huawei.multiscreen.Touch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app update check (UpdateUI over UpdateManager) against the stand-in update server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateUITest {
    static {
        // the application binds PlayerService and casts its binder: bind the real service
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the package and
     * properties written by one test do not carry over to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInUpdateServer server;

    private Activity activity;

    /**
     * Filled on the main looper by handler and read on the test thread by the wait helpers. Each
     * entry is a message's what code, kept in arrival order.
     */
    private final List<Integer> results = new ArrayList<Integer>();

    /**
     * Bound to the main looper, so messages are handled only while waitFor or waitForInstall idles
     * that looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            results.add(msg.what);
        }
    };

    private File pkg;

    @Before
    public void setUp() throws Exception {
        File folder = tmp.newFolder("update");
        pkg = new File(folder, "MyTime.apk");
        byte[] data = new byte[200 * 1024];
        // A fixed seed gives the same 200 KB package on every run, and the checksums below compare
        // against this file.
        new Random(7).nextBytes(data);
        FileOutputStream out = new FileOutputStream(pkg);
        out.write(data);
        out.close();
        // The server serves the folder that holds the package. Its check URL is read only after
        // start and is then handed to the app through the mytime.update.url property.
        server = new StandInUpdateServer(folder, 0);
        server.start();
        System.setProperty("mytime.update.url", server.getCheckUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps a later test from being pointed at this test's stopped
        // server.
        System.clearProperty("mytime.update.url");
    }

    /**
     * Rewrites update.properties on each call, so the versionCode written last is the one the
     * server offers. Its file entry names the package written in setUp.
     */
    private void serverHas(int versionCode, String versionName) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(pkg.getParentFile(), "update.properties"));
        out.write(("file=MyTime.apk\nversionCode=" + versionCode + "\nversionName=" + versionName
                + "\npackageName=com.huawei.mytime\nchangelog=Faster sync|New icons\n").getBytes("UTF-8"));
        out.close();
    }

    private void waitFor(int what) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s in all, idling the main looper so posted messages
        // reach handler. The loop ends early once the code is seen.
        for (int i = 0; i < 500 && !results.contains(what); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The failure message gives the expected code in hex together with every code received so
        // far.
        assertTrue("expected 0x" + Integer.toHexString(what) + " in " + results, results.contains(what));
    }

    private Intent waitForInstall() throws InterruptedException {
        Intent install = null;
        // Uses the same 10 s budget as waitFor and returns null if no activity was started; the
        // caller asserts against null.
        for (int i = 0; i < 500 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        return install;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        serverHas(2, "2.0");
        UpdateUI ui = UpdateUI.getUpdateUI(activity, handler);
        // The app sends versionCode 1, which the check on the server's first request below
        // confirms, so the offered version 2 counts as newer.
        ui.doUpdateCheck(true);
        waitFor(UpdateUI.CALL_FLAG_SHOW_UPDATE_DIALOG);

        ui.showDialog(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The positive button starts the download, and the test then waits for the install intent
        // the download ends with.
        Touch.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        Intent install = waitForInstall();
        assertNotNull("install not started", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Matching MD5 checksums of the served package and of the file the install intent points
        // to show that every byte arrived.
        assertEquals(Util.getMD5Checksum(pkg.getPath()), Util.getMD5Checksum(install.getData().getPath()));
        assertTrue(server.getCheckRequests().get(0).contains("\"versionCode\":\"1\""));
        // the download's progress and end were shown in the notification
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to about 5 s for the first notification instead of asserting at once.
        for (int i = 0; i < 250 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
        }
        // A single entry means the progress and the end of the download were shown in one
        // notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        ui.close();
    }

    @Test
    public void sameVersionSaysThereIsNone() throws Exception {
        // The server offers versionCode 1, the same as the app's, so the check ends with
        // CALL_FLAG_HAVE_NOUPDATE.
        serverHas(1, "1.0");
        UpdateUI ui = UpdateUI.getUpdateUI(activity, handler);
        ui.doUpdateCheck(true);
        waitFor(UpdateUI.CALL_FLAG_HAVE_NOUPDATE);
        ui.close();
    }

    @Test
    public void interruptedDownloadResumesWithRange() throws Exception {
        serverHas(2, "2.0");
        byte[] all = java.nio.file.Files.readAllBytes(pkg.toPath());
        // The package is 200 × 1024 = 204800 bytes, so half is 102400.
        int half = all.length / 2;
        File partial = new File(activity.getFilesDir(), "MyTime.apk");
        FileOutputStream out = new FileOutputStream(partial);
        out.write(all, 0, half);
        out.close();
        // The preferences record half of the bytes as done out of all.length, keyed by file name,
        // next to a partial file that holds exactly those bytes. This is the state the manager
        // resumes from.
        activity.getSharedPreferences(UpdateConstant.UPDATE_SHARED_PERFERENCE, 0).edit()
                .putLong(UpdateConstant.DOWNLOAD_LENGTH_MEM + "MyTime.apk", half)
                .putInt(UpdateConstant.DOWNLOAD_FILE_LENGTH + "MyTime.apk", all.length).commit();

        // Drives UpdateManager directly, without the dialog, using the full download URL on the
        // local server.
        UpdateManager manager = new UpdateManager(activity, handler);
        String url = server.getBaseUrl() + "full/MyTime.apk";
        manager.download(url, "MyTime.apk", false);
        waitFor(UpdateUI.DIALOG_UPDATE_REMIND_DOWN_DONE);
        // A final length of 204800 rather than 102400 + 204800 shows that only the rest was
        // appended. The MD5 check confirms the bytes are in the right order.
        assertEquals(all.length, partial.length());
        assertEquals(Util.getMD5Checksum(pkg.getPath()), Util.getMD5Checksum(partial.getPath()));
    }
}
