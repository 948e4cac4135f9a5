/*
 * Checks the first upload from the home screen's photo page to a local test box, run under
 * BoxTestApplication. The test mounts external storage, creates phone media with three photos,
 * starts a BoxTestSupport server with a kept session, switches to the photo section through
 * rl_ishare and waits for the grid. It seeds the box with c.jpg and then selects c and b through
 * the edit bar. The already-uploaded dialog reports the counts, the right button skips c, and b
 * alone is uploaded. tearDown cancels uploads, stops the server and restores the JVM-wide default
 * ProxySelector, which the test replaces to record every host the app connects to.
 */
package com.huawei.android.ttshare.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;

import com.huawei.android.ttshare.magicbox.BoxTestApplication;
import com.huawei.android.ttshare.magicbox.BoxTestSupport;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.ui.fragment.PhotoFragmet;
import com.huawei.multiscreen.Touch;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** A first upload from a fresh my-phone photo tab skips what the box has and uploads the rest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxTestApplication.class)
public class PhotoUploadToBoxTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BoxTestSupport support;
    /**
     * Captured at construction so tearDown can put back the process-wide default after the test
     * installs its recording selector.
     */
    private final java.net.ProxySelector proxies = java.net.ProxySelector.getDefault();

    @After
    public void tearDown() {
        // Pending uploads are cancelled before the server they target is stopped.
        UploadManager.getInstance().cancelAll();
        support.stop();
        java.net.ProxySelector.setDefault(proxies);
    }

    @Test
    public void aFirstUploadSkipsWhatTheBoxHasAndUploadsTheRest() throws Exception {
        // The phone has its card in (DownLoadFileUtil fetches the box's backup list only then).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Media must exist before the activity is built, so the first load sees the three photos.
        MyPhoneMedia media = MyPhoneMedia.create();
        MyPhoneMedia.appInForeground();
        // The box's files live under the temporary "disk" folder, and the session is kept for the
        // same user name the server was created with.
        support = new BoxTestSupport(tmp.newFolder("disk"), "alice");
        support.keepSession("alice", false);

        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        com.huawei.multiscreen.HomeTest.settle(home);
        // rl_ishare switches to the section holding the photo pager; settling before and after
        // lets the switch and its loads finish.
        Touch.tap(home.findViewById(R.id.rl_ishare));
        com.huawei.multiscreen.HomeTest.settle(home);
        MyPhoneMedia.idle();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        final PhotoFragmet photos = (PhotoFragmet) pager.getAdapter().instantiateItem(pager, 0);
        final android.widget.GridView grid = (android.widget.GridView) photos.getView().findViewById(R.id.fragment_grid);
        // Waits up to 10 s for the grid to show the three photos.
        BoxTestSupport.waitFor("photos", 10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        final File boxPhotos = new File(support.folder, "public/alice/Photos");
        boxPhotos.mkdirs();
        // Seeds the box with a 100-byte c.jpg, so the size check at the end shows that skipping
        // left it untouched.
        Files.write(new File(boxPhotos, "c.jpg").toPath(), new byte[100]);
        // Copy-on-write so connection threads can add hosts while the test thread reads the list.
        final java.util.List<String> hosts = new java.util.concurrent.CopyOnWriteArrayList<String>();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                // String.valueOf turns a null host into "null", which the last assertion looks
                // for; every connection must name a host.
                hosts.add(String.valueOf(uri.getHost()));
                return java.util.Collections.singletonList(java.net.Proxy.NO_PROXY);
            }
            public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
            }
        });
        // Gives the app time to fetch the box's backup list before the upload starts.
        MyPhoneMedia.idleFor(1000);

        // The first upload from the fresh tab: the box's backup list names c.jpg, the app asks, "skip" uploads b.jpg only.
        final int records = UploadManager.getInstance().getAllRecords().size();
        selectTwoAndUpload(photos, grid);
        BoxTestSupport.waitFor("already-uploaded dialog", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rigntBtn) != null);
        // upload_alert_info is formatted with "2" selected and "1" already on the box.
        assertEquals(home.getString(R.string.upload_alert_info, "2", "1"), ((android.widget.TextView)
                ShadowDialog.getLatestDialog().findViewById(R.id.alert_tv)).getText().toString());
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rigntBtn));
        // Waits up to 20 s until b.jpg on the box reaches 4096 bytes, then compares the two files
        // byte for byte.
        BoxTestSupport.waitFor("upload", 20000, () -> new File(boxPhotos, "b.jpg").length() == 4096);
        assertArrayEquals(Files.readAllBytes(new File(media.camera, "b.jpg").toPath()),
                Files.readAllBytes(new File(boxPhotos, "b.jpg").toPath()));
        BoxTestSupport.waitFor("uploads recorded done", 10000,
                () -> UploadManager.getInstance().queryUncompletedTaskCount() == 0);
        // Exactly one new transfer record is added, for b; the skipped c gets none.
        assertEquals(records + 1, UploadManager.getInstance().getAllRecords().size());
        assertEquals(100, new File(boxPhotos, "c.jpg").length());
        // The host list is the failure message, so a failure shows every host seen.
        assertFalse(hosts.toString(), hosts.contains("null"));
    }

    /** A long press on the first photo (edit mode, selected), a tap on the second, then the bar's upload. */
    private static void selectTwoAndUpload(PhotoFragmet photos, android.widget.GridView grid) {
        // The long press selects position 0 (c.jpg), the tap on position 1 adds b.jpg, and
        // edit_cloud_rl is the bar's upload button.
        Touch.press(grid.getChildAt(0), 800);
        MyPhoneMedia.idleFor(500);
        Touch.tap(grid.getChildAt(1));
        MyPhoneMedia.idleFor(500);
        Touch.tap(photos.getView().findViewById(R.id.edit_cloud_rl));
    }
}
