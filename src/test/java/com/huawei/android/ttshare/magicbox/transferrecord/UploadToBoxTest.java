/*
 * Starts uploads through UploadManager.uploadFiles from files written under the temporary folder,
 * polls UploadManager's records until each reaches the awaited status, then compares the bytes
 * that arrive under boxRoot. record finds an entry by local path in a copy of getAllRecords, and
 * recordStatus wraps that check for waitUntil. The retry test stops the box server, waits for the
 * upload to fail, starts a new server on the same port and calls restartOneFailed.
 */
package com.huawei.android.ttshare.magicbox.transferrecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine.UploadRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * An upload to the box as the my-phone tabs start it (UploadManager.uploadFiles), through
 * UploadFileTask's multipart POST, recorded in uploadlist; a failed one is retried.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadToBoxTest extends TransferTestSupport {

    @After
    public void clearUploads() {
        // Cancels every upload after each test so no transfer carries into the next one.
        UploadManager.getInstance().cancelAll();
    }

    private Callable<Boolean> recordStatus(final String localPath, final int status) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                UploadRecord rec = record(localPath);
                return rec != null && rec.status == status;
            }
        };
    }

    private UploadRecord record(String localPath) {
        // Iterates a copy because the upload threads change the records while the test reads them.
        for (UploadRecord rec : new ArrayList<UploadRecord>(UploadManager.getInstance().getAllRecords())) {
            if (localPath.equals(rec.localPath)) {
                return rec;
            }
        }
        return null;
    }

    @Test
    public void twoPhonePhotosLandInTheBoxFolder() throws Exception {
        File p1 = new File(tmp.getRoot(), "DCIM/IMG_1.jpg");
        File p2 = new File(tmp.getRoot(), "DCIM/IMG_2.jpg");
        byte[] d1 = writeRandom(p1, 200 * 1024);
        byte[] d2 = writeRandom(p2, 30 * 1024);

        UploadManager.getInstance().uploadFiles(
                new ArrayList<String>(Arrays.asList(p1.getAbsolutePath(), p2.getAbsolutePath())),
                "/mnt/sda1/Backup/Photo", false, 6);

        // Status 5 is the one these waits label done; with both done, queryUncompletedTaskCount
        // must report 0.
        waitUntil("first upload done", 20000, recordStatus(p1.getAbsolutePath(), 5));
        waitUntil("second upload done", 20000, recordStatus(p2.getAbsolutePath(), 5));
        // The folder "/mnt/sda1/Backup/Photo" maps to boxRoot/Backup/Photo, so IMG_1.jpg must
        // arrive there byte for byte.
        assertArrayEquals(d1, Files.readAllBytes(new File(boxRoot, "Backup/Photo/IMG_1.jpg").toPath()));
        assertArrayEquals(d2, Files.readAllBytes(new File(boxRoot, "Backup/Photo/IMG_2.jpg").toPath()));
        assertEquals(0, UploadManager.getInstance().queryUncompletedTaskCount());
    }

    @Test
    public void failedUploadIsRetried() throws Exception {
        File p = new File(tmp.getRoot(), "DCIM/IMG_3.jpg");
        byte[] d = writeRandom(p, 50 * 1024);
        // The port is kept before stopping so the new server can take the same one, which the
        // device IP set in setUpTransfer still names.
        int port = box.getHttpPort();
        box.stop();

        UploadManager.getInstance().uploadFiles(new ArrayList<String>(Arrays.asList(p.getAbsolutePath())),
                "/mnt/sda1/Backup/Photo", false, 6);
        // With nothing listening, the upload must reach status 4, the one this wait labels failed.
        waitUntil("upload failed", 20000, recordStatus(p.getAbsolutePath(), 4));

        // A new server is built on the same boxRoot, so the retried file lands where the assertion
        // reads it.
        box = new com.huawei.android.ttshare.magicbox.standin.GatewayBoxStandIn(boxRoot, "admin");
        box.start(port, 0);
        // The record is looked up afresh and handed to restartOneFailed, which must carry it to
        // status 5 against the restarted server.
        UploadManager.getInstance().restartOneFailed(record(p.getAbsolutePath()));
        waitUntil("retried upload done", 20000, recordStatus(p.getAbsolutePath(), 5));
        assertArrayEquals(d, Files.readAllBytes(new File(boxRoot, "Backup/Photo/IMG_3.jpg").toPath()));
    }
}
