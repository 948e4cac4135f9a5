/*
 * Downloads one video from the fake box's video page to a temporary download folder and checks the
 * copy byte for byte. The test opens the home's box tab and waits for the video page to hold the
 * item with its address. It then long-presses the row to enter select mode and taps the edit bar's
 * download button. The download manager singleton does the transfer, and tearDown pauses and
 * clears its tasks so none carry into the next test.
 */
package com.huawei.android.ttshare.magicbox.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.ListView;

import com.huawei.android.ttshare.magicbox.BoxTestApplication;
import com.huawei.android.ttshare.magicbox.BoxTestSupport;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** In the box tab's select mode, download a video to the phone through the transfer record's engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxTestApplication.class)
public class BoxTabDownloadTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BoxTestSupport support;

    @After
    public void tearDown()
    {
        DownloadManager.getInstance().pauseAllTask();
        DownloadManager.getInstance().clearAllDownloadData();
        support.stop();
    }

    @Test
    public void downloadingASelectedVideoPutsItOnThePhone() throws Exception
    {
        support = new BoxTestSupport(tmp.newFolder("disk"), "alice");
        // The file is created at 50 KiB and then overwritten with seeded random bytes, so a copy
        // of the wrong length or content fails the final comparison.
        File video = support.addFile("Movies/v1.mp4", "2024-05-02", 50 * 1024);
        byte[] bytes = new byte[50 * 1024];
        new java.util.Random(7).nextBytes(bytes);
        Files.write(video.toPath(), bytes);
        support.keepSession("alice", true);
        File downloads = new File(tmp.getRoot(), "MyTime/download");
        // Sends downloads into the test's temporary folder, where the file is expected as v1.mp4.
        FusionField.DOWNLOAD_PATH_SD = downloads.getAbsolutePath();

        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        home.findViewById(R.id.rl_magicbox).performClick();
        final ViewPager pager = (ViewPager) home.findViewById(R.id.pager_magicbox);
        pager.setCurrentItem(1, false);
        // For a fragment pager adapter this hands back the fragment already placed at index 1, the
        // video page.
        final MagicVideoFragment videos = (MagicVideoFragment) pager.getAdapter().instantiateItem(pager, 1);
        BoxTestSupport.waitFor("videos", 15000, () -> videos.mDatas.size() == 1
                && !TextUtils.isEmpty(videos.mDatas.get(0).getItemNode().getData()));

        // Lets the home's touch lock of about a second pass before the press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // a long press selects the video and shows the edit bar, whose download button fetches it
        Touch.press(((ListView) videos.getView().findViewById(R.id.fragment_list)).getChildAt(0), 800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Touch.tap(videos.getView().findViewById(R.id.edit_cloud_rl));

        final File onPhone = new File(downloads, "v1.mp4");
        // Polls until the file has the full 51200 bytes, then compares them.
        BoxTestSupport.waitFor("download", 20000, () -> onPhone.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(onPhone.toPath()));
    }
}
