/*
 * Drives DownloadManager.startInitDownloads with playlist items whose data are URLs on the local
 * box server, then polls DownloadManager's list from the main looper until each item reaches the
 * awaited status. boxVideo turns a box path into such an item, item finds the engine's entry by
 * fileName, and status wraps that check for waitUntil. Files are written under boxRoot with seeded
 * random bytes and compared byte for byte with what lands in downloadDir, and the records are
 * checked through the downloadlist content URI. TransferTestSupport starts the server, points the
 * device IP at it and clears the engine after each test.
 */
package com.huawei.android.ttshare.magicbox.transferrecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.data.RouterDisk;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A download from the box, as the box tabs start it (DownloadManager.startInitDownloads),
 * through the info request and the download task, recorded in RouterDiskProvider's downloadlist.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFromBoxTest extends TransferTestSupport {

    /**
     * Builds the item the way the box tabs hand it over: the data is the full HTTP URL from
     * boxUrl, not the bare box path.
     */
    private PlayListItemInfo boxVideo(String boxPath) {
        DLNAVideoInfo info = new DLNAVideoInfo();
        info.setData(boxUrl(boxPath));
        // The name is the last path segment, so "/mnt/sda1/Video/My Film.mp4" gets the name "My
        // Film.mp4".
        info.setName(boxPath.substring(boxPath.lastIndexOf('/') + 1));
        PlayListItemInfo item = new PlayListItemInfo();
        item.setItemNode(info);
        return item;
    }

    /**
     * Returns null while the engine has no entry of that name yet, which status treats as not
     * reached.
     */
    private DownloadItem item(String name) {
        // Iterates a copy because the engine's own threads add to and change list while the test
        // reads it.
        for (DownloadItem item : new ArrayList<DownloadItem>(DownloadManager.getInstance().list)) {
            if (name.equals(item.fileName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The lookup by name runs again on every poll of waitUntil, so a DownloadItem added after the
     * call is still found.
     */
    private Callable<Boolean> status(final String name, final int status) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DownloadItem item = item(name);
                return item != null && item.status == status;
            }
        };
    }

    @Test
    public void bothBoxVideosAreDownloadedAndRecorded() throws Exception {
        // The name with a space must come back under the same name in downloadDir, and the two
        // sizes (700 KiB and 90 KiB) give transfers of different length.
        byte[] a = writeRandom(new File(boxRoot, "Video/My Film.mp4"), 700 * 1024);
        byte[] b = writeRandom(new File(boxRoot, "Video/b.mp4"), 90 * 1024);
        List<PlayListItemInfo> videos = new ArrayList<PlayListItemInfo>();
        videos.add(boxVideo("/mnt/sda1/Video/My Film.mp4"));
        videos.add(boxVideo("/mnt/sda1/Video/b.mp4"));

        // A false return fails the test before any waiting starts.
        assertTrue(DownloadManager.getInstance().startInitDownloads(videos, 4));

        // Status 5 is the one these waits label done; both files are awaited before either is
        // read, so no partly written file is compared.
        waitUntil("first download done", 20000, status("My Film.mp4", 5));
        waitUntil("second download done", 20000, status("b.mp4", 5));
        assertArrayEquals(a, Files.readAllBytes(new File(downloadDir, "My Film.mp4").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(downloadDir, "b.mp4").toPath()));
        // Polls the downloadlist rows as well, counting those whose itemStatus is 5; exactly two
        // must match.
        waitUntil("rows done", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor c = app().getContentResolver().query(RouterDisk.DownloadDBItem.CONTENT_URI, null,
                        "itemStatus=?", new String[] {"5"}, null);
                try {
                    // A null cursor counts as not yet, and the finally closes the cursor on every
                    // poll.
                    return c != null && c.getCount() == 2;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        });
    }

    @Test
    public void aBoxFileWithoutAnExtensionIsDownloaded() throws Exception {
        // With no dot in the name, the file must still be saved as README and arrive whole.
        byte[] a = writeRandom(new File(boxRoot, "Video/README"), 50 * 1024);
        List<PlayListItemInfo> videos = new ArrayList<PlayListItemInfo>();
        videos.add(boxVideo("/mnt/sda1/Video/README"));

        assertTrue(DownloadManager.getInstance().startInitDownloads(videos, 4));

        waitUntil("download done", 20000, status("README", 5));
        assertArrayEquals(a, Files.readAllBytes(new File(downloadDir, "README").toPath()));
    }

    @Test
    public void aDeletedDownloadIsLetGo() throws Exception {
        writeRandom(new File(boxRoot, "Video/c.mp4"), 20 * 1024);
        List<PlayListItemInfo> videos = new ArrayList<PlayListItemInfo>();
        videos.add(boxVideo("/mnt/sda1/Video/c.mp4"));

        assertTrue(DownloadManager.getInstance().startInitDownloads(videos, 4));

        waitUntil("download done", 20000, status("c.mp4", 5));
        // Only a weak reference to the task object is held, so the test itself does not keep it
        // reachable after deleteTask.
        final WeakReference<Object> task = new WeakReference<Object>(item("c.mp4").getTaskHandle().getTaskObject());
        DownloadManager.getInstance().deleteTask(item("c.mp4"), false);
        // the requests' timeout timer keeps its cancelled checks until their 20 s are up
        waitUntil("deleted download's transfer let go", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Asks for a collection on each poll; the reference clears only once nothing still
                // reaches the task object.
                System.gc();
                return task.get() == null;
            }
        });
    }

    @Test
    public void infoRequestErrorMarksTheItemFailed() throws Exception {
        List<PlayListItemInfo> videos = new ArrayList<PlayListItemInfo>();
        // No file is written under boxRoot for this path, so the box has nothing to serve and the
        // info request fails.
        videos.add(boxVideo("/mnt/sda1/Video/missing.mp4"));

        assertTrue(DownloadManager.getInstance().startInitDownloads(videos, 4));

        // Status 4 is the one this wait labels failed; afterwards isExistDownloading must report
        // false.
        waitUntil("item failed", 20000, status("missing.mp4", 4));
        assertEquals(false, DownloadManager.getInstance().isExistDownloading());
    }

    @Test
    public void updateThroughAnItemUriChangesThatRowOnly() {
        android.content.ContentResolver cr = app().getContentResolver();
        DownloadItem a = new DownloadItem();
        a.fileName = "a.mp4";
        a.filePath = boxUrl("/mnt/sda1/Video/a.mp4");
        DownloadItem b = new DownloadItem();
        b.fileName = "b.mp4";
        b.filePath = boxUrl("/mnt/sda1/Video/b.mp4");
        // insert returns the URI of the new row, which the update below targets.
        android.net.Uri rowA = cr.insert(RouterDisk.DownloadDBItem.CONTENT_URI, a.instanceToCV());
        cr.insert(RouterDisk.DownloadDBItem.CONTENT_URI, b.instanceToCV());

        android.content.ContentValues done = new android.content.ContentValues();
        done.put("itemStatus", 5);
        // With no selection, only the id in the item URI can limit the update; a count of 2 would
        // mean every row was changed.
        assertEquals(1, cr.update(rowA, done, null, null));

        Cursor c = cr.query(RouterDisk.DownloadDBItem.CONTENT_URI, null, "itemStatus=?", new String[] {"5"}, null);
        try {
            // Only a.mp4 may have itemStatus 5, so b's row must still hold the value instanceToCV
            // wrote.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("a.mp4", c.getString(c.getColumnIndex("itemName")));
        } finally {
            c.close();
        }
    }
}
