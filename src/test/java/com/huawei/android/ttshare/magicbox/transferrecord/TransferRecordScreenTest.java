/*
 * Opens TransferRecordActivity on transfers already started through DownloadManager and
 * UploadManager and works it by taps from Touch, checking the engine's status and the provider's
 * tables after each step. On each page one transfer goes to the local box server and finishes,
 * while the other goes to a stallingPort server and stays under way long enough to be paused and
 * resumed from its row's progress view. Rows are found by their file_name text after the main
 * looper has run, a list's page is found by climbing to the ViewPager, and every wait goes through
 * waitUntil. clearUploads runs after each test alongside the base class teardown.
 */
package com.huawei.android.ttshare.magicbox.transferrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.transferrecord.data.RouterDisk;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.TransferRecordActivity;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine.UploadRecord;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.multiscreen.Touch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The transfer record screen by touch. Each page lists two transfers with name and progress;
 * a tap on a row's progress pauses it and a second one goes on with it; a finished row opens; delete
 * mode selects and deletes the records (downloads with or without their files).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferRecordScreenTest extends TransferTestSupport {

    /**
     * Built inside each test only after the transfers are running, so the lists load with their
     * rows already present.
     */
    private TransferRecordActivity activity;

    @After
    public void clearUploads() {
        // Runs after each test so no upload from one test is still going when the next begins.
        UploadManager.getInstance().cancelAll();
    }

    /**
     * Returns -1 for a null cursor, which never equals the counts the tests wait for.
     */
    private int rows(Uri table) {
        Cursor c = app().getContentResolver().query(table, null, null, null, null);
        try {
            return c == null ? -1 : c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The page holding the list (both pages have views with the same ids). */
    private View page(int listId) {
        // Climbs parents from the list until the direct child of the ViewPager; buttons looked up
        // from that page are the ones beside this list and not the same-id ones on the other page.
        View page = activity.findViewById(listId);
        while (!(page.getParent() instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        return page;
    }

    /** The row of a transfer on screen, by its name, after a frame in which the list lays out. */
    private View row(int listId, String name) {
        // 50 ms of main-looper time lets the list lay out its children, so getChildCount matches
        // the adapter; a name not shown fails with an AssertionError that names it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ListView list = (ListView) activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A tap on a row: a list performs the click once the row's pressed state has shown. */
    private void tapRow(View row) {
        Touch.tap(row);
        // The 300 ms run of the looper is what lets that delayed click happen before the test
        // checks the started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void waitForRows(final int listId, final int count) throws Exception {
        waitUntil("the list shows " + count + " rows", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(listId);
                // Counts the adapter's items rather than laid-out children, so the condition can
                // hold before any frame has been drawn.
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    private DownloadItem download(String name) {
        for (DownloadItem item : new ArrayList<DownloadItem>(DownloadManager.getInstance().list)) {
            // Matches on saveName, unlike the fileName lookup in DownloadFromBoxTest; null until
            // the engine has added the entry.
            if (name.equals(item.saveName)) {
                return item;
            }
        }
        return null;
    }

    private Callable<Boolean> downloadStatus(final String name, final Integer... statuses) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DownloadItem item = download(name);
                // Lets one wait accept several statuses, as "slow running" does with 1 and 2.
                return item != null && Arrays.asList(statuses).contains(item.status);
            }
        };
    }

    private UploadRecord upload(String localPath) {
        // Iterates a copy because the upload threads change the records while the test reads them.
        for (UploadRecord rec : new ArrayList<UploadRecord>(UploadManager.getInstance().getAllRecords())) {
            if (localPath.equals(rec.localPath)) {
                return rec;
            }
        }
        return null;
    }

    private Callable<Boolean> uploadStatus(final String localPath, final Integer... statuses) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                UploadRecord rec = upload(localPath);
                return rec != null && Arrays.asList(statuses).contains(rec.status);
            }
        };
    }

    /**
     * No name is set on the info, so the names the test later finds, clip.mp4 and slow.mp4, come
     * only from the URLs.
     */
    private static PlayListItemInfo video(String url) {
        DLNAVideoInfo info = new DLNAVideoInfo();
        info.setData(url);
        PlayListItemInfo video = new PlayListItemInfo();
        video.setItemNode(info);
        return video;
    }

    @Test
    public void downloadPageListsPausesRetriesOpensAndDeletes() throws Exception {
        writeRandom(new File(boxRoot, "Video/clip.mp4"), 40 * 1024);
        List<PlayListItemInfo> videos = new ArrayList<PlayListItemInfo>();
        videos.add(video(boxUrl("/mnt/sda1/Video/clip.mp4")));
        // the other film's server answers, sends a little and then nothing more
        String reply = "HTTP/1.1 200 OK\r\nContent-Length: 1000000\r\n\r\n" + new String(new char[1000]).replace('\0', 'x');
        videos.add(video("http://127.0.0.1:" + stallingPort(reply) + "/mnt/sda1/Video/slow.mp4"));
        assertTrue(DownloadManager.getInstance().startInitDownloads(videos, 4));
        // clip is awaited as finished and slow as running before the screen opens, so both rows
        // exist when the list first loads.
        waitUntil("clip done", 20000, downloadStatus("clip.mp4", 5));
        waitUntil("slow running", 20000, downloadStatus("slow.mp4", 1, 2));
        final File clip = new File(downloadDir, "clip.mp4");
        // savePath is read from the engine because the test does not choose where an unfinished
        // download writes; the deletion check below needs that file.
        final File slow = new File(download("slow.mp4").savePath);

        activity = Robolectric.buildActivity(TransferRecordActivity.class).setup().get();
        Touch.tap(activity.findViewById(R.id.tab_download));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_transferrecord);
        // The download tab must move the pager to page 1, so the upload list sits on page 0.
        assertEquals(1, pager.getCurrentItem());
        // the page slides in as frames are drawn, which the test's looper doesn't do
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The two computeScroll calls move the pager's scroll along after the looper time, so the
        // download page is in place before its rows are tapped.
        pager.computeScroll();
        pager.computeScroll();
        waitForRows(R.id.lv_download_content, 2);
        View slowProgress = row(R.id.lv_download_content, "slow.mp4").findViewById(R.id.progress_all);
        // A tap on a running row's progress view must bring slow to status 3, the one the wait
        // calls paused.
        Touch.tap(slowProgress);
        waitUntil("slow paused", 5000, downloadStatus("slow.mp4", 3));
        // The row is fetched anew rather than reusing slowProgress, so the second tap lands on the
        // view the list currently shows and must bring slow back to 1 or 2.
        Touch.tap(row(R.id.lv_download_content, "slow.mp4").findViewById(R.id.progress_all));
        waitUntil("slow goes on", 5000, downloadStatus("slow.mp4", 1, 2));

        // A finished download row opens its file: the next started activity must be an ACTION_VIEW
        // intent on the file URI of clip.mp4 in downloadDir.
        tapRow(row(R.id.lv_download_content, "clip.mp4"));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(clip), open.getData());

        // delete mode: the unfinished download with its file, then the finished one without
        View page = page(R.id.lv_download_content);
        // rl_delete_parent enters delete mode; only slow's checkbox is ticked before
        // rl_delete_child opens the confirm dialog.
        Touch.tap(page.findViewById(R.id.rl_delete_parent));
        Touch.tap(row(R.id.lv_download_content, "slow.mp4").findViewById(R.id.checkbox_image));
        Touch.tap(page.findViewById(R.id.rl_delete_child));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ticking the dialog's checkbox makes the delete take the file too, so the wait needs
        // slow's file gone and a single row left, clip's.
        Touch.tap(dialog.findViewById(R.id.transferrecord_dialog_delete_checkbox));
        Touch.tap(dialog.findViewById(R.id.transferrecord_dialog_delete_bt));
        waitUntil("slow and its file deleted", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !slow.exists() && rows(RouterDisk.DownloadDBItem.CONTENT_URI) == 1;
            }
        });

        // all_checked_rl selects every remaining row, here only clip; the dialog is confirmed
        // without its checkbox, so the record goes but clip.mp4 must stay on disk.
        Touch.tap(page.findViewById(R.id.all_checked_rl));
        Touch.tap(page.findViewById(R.id.rl_delete_child));
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.transferrecord_dialog_delete_bt));
        waitUntil("clip's record deleted", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(RouterDisk.DownloadDBItem.CONTENT_URI) == 0;
            }
        });
        assertTrue(DownloadManager.getInstance().list.isEmpty());
        assertTrue(clip.exists());
    }

    @Test
    public void uploadPageListsPausesResumesOpensAndDeletes() throws Exception {
        File p1 = new File(tmp.getRoot(), "DCIM/IMG_1.jpg");
        File p2 = new File(tmp.getRoot(), "DCIM/IMG_2.jpg");
        writeRandom(p1, 60 * 1024);
        writeRandom(p2, 30 * 1024);
        // The box address is saved so it can be put back once IMG_1 is paused.
        String boxIp = DeviceFinderByATP.getInstance().getDeviceIp();
        // A server that accepts and never answers keeps both uploads at status 1 instead of
        // letting them finish before the screen opens.
        DeviceFinderByATP.getInstance().setDeviceIp("127.0.0.1:" + stallingPort(null));
        UploadManager.getInstance().uploadFiles(
                new ArrayList<String>(Arrays.asList(p1.getAbsolutePath(), p2.getAbsolutePath())),
                "/mnt/sda1/Backup/Photo", false, 6);
        waitUntil("both uploading", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return uploadStatus(p1.getAbsolutePath(), 1).call() && uploadStatus(p2.getAbsolutePath(), 1).call();
            }
        });

        activity = Robolectric.buildActivity(TransferRecordActivity.class).setup().get();
        waitForRows(R.id.lv_upload_content, 2);
        Touch.tap(row(R.id.lv_upload_content, "IMG_1.jpg").findViewById(R.id.progress_all));
        waitUntil("paused", 5000, uploadStatus(p1.getAbsolutePath(), 3));
        // The real box address is restored while IMG_1 is paused, so the resume reaches the
        // working server and can run to status 5.
        DeviceFinderByATP.getInstance().setDeviceIp(boxIp);
        Touch.tap(row(R.id.lv_upload_content, "IMG_1.jpg").findViewById(R.id.progress_all));
        waitUntil("resumed and done", 20000, uploadStatus(p1.getAbsolutePath(), 5));
        // The photo lands under boxRoot at the folder passed to uploadFiles without its /mnt/sda1
        // prefix.
        assertTrue(new File(boxRoot, "Backup/Photo/IMG_1.jpg").exists());

        // A finished upload row opens ImagePlayerActivity rather than a view intent.
        tapRow(row(R.id.lv_upload_content, "IMG_1.jpg"));
        assertEquals(ImagePlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View page = page(R.id.lv_upload_content);
        // On the upload page delete_rl starts the delete where the download page used
        // rl_delete_child; all_checked_rl also selects IMG_2, whose upload went to the silent
        // server.
        Touch.tap(page.findViewById(R.id.rl_delete_parent));
        Touch.tap(page.findViewById(R.id.all_checked_rl));
        Touch.tap(page.findViewById(R.id.delete_rl));
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.transferrecord_dialog_delete_bt));
        waitUntil("both records deleted", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(RouterDisk.UpLoadDBItem.CONTENT_URI) == 0;
            }
        });
        assertTrue(UploadManager.getInstance().getAllRecords().isEmpty());
        // Once the list is emptied, bottom_rl_child must no longer be shown.
        assertFalse(page.findViewById(R.id.bottom_rl_child).isShown());
    }
}
