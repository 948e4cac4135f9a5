package com.huawei.android.ttshare.magicbox.transferrecord;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.data.RouterDisk;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.TransferRecordActivity;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Job 3: the transfer record screen lists a finished download on its download page, and delete
 * mode with "also delete files" removes the record and the downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferRecordScreenTest extends TransferTestSupport {

    private int rows() {
        Cursor c = app().getContentResolver().query(RouterDisk.DownloadDBItem.CONTENT_URI, null, null, null, null);
        try {
            return c == null ? -1 : c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Test
    public void downloadPageListsTheRecordAndDeleteRemovesTheFile() throws Exception {
        writeRandom(new File(boxRoot, "Video/clip.mp4"), 40 * 1024);
        DLNAVideoInfo info = new DLNAVideoInfo();
        info.setData(boxUrl("/mnt/sda1/Video/clip.mp4"));
        PlayListItemInfo video = new PlayListItemInfo();
        video.setItemNode(info);
        List<PlayListItemInfo> videos = new ArrayList<PlayListItemInfo>();
        videos.add(video);
        assertTrue(DownloadManager.getInstance().startInitDownloads(videos, 4));
        final File saved = new File(downloadDir, "clip.mp4");
        waitUntil("download done", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<DownloadItem> list = DownloadManager.getInstance().list;
                return list.size() == 1 && list.get(0).status == 5 && rows() == 1;
            }
        });

        final TransferRecordActivity activity = Robolectric.buildActivity(TransferRecordActivity.class).setup().get();
        activity.findViewById(R.id.tab_download).performClick();
        waitUntil("download page lists the record", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.lv_download_content);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });

        // the download page's own bar (the upload page has views with the same ids)
        View page = activity.findViewById(R.id.lv_download_content);
        while (!(page.getParent() instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        page.findViewById(R.id.rl_delete_parent).performClick();
        page.findViewById(R.id.all_checked_rl).performClick();
        page.findViewById(R.id.rl_delete_child).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.transferrecord_dialog_delete_checkbox).performClick();
        dialog.findViewById(R.id.transferrecord_dialog_delete_bt).performClick();

        waitUntil("record and file deleted", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !saved.exists() && rows() == 0;
            }
        });
        assertFalse(saved.exists());
        assertTrue(DownloadManager.getInstance().list.isEmpty());
    }
}
