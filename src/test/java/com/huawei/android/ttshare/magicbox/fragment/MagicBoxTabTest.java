/*
 * Fills a fake box with three photos on two dates, two videos and two songs, logs alice in and
 * opens the home's box tab. Its pager holds the photo, video and music pages at indexes 0, 1 and
 * 2. Each test reaches a page through page() and waits with filled() until every item on it
 * carries an address, then checks what the page shows and what a tap or long press starts. The
 * pages list newest first: photos are grouped under dates, videos shown by name and length, songs
 * by file name. The photo edit bar shares through a chooser and deletes from the box.
 */
package com.huawei.android.ttshare.magicbox.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.BoxTestApplication;
import com.huawei.android.ttshare.magicbox.BoxTestSupport;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.multiscreen.Touch;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The home's box tab shows the box's photos by date, videos and music; a long press edits: share, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxTestApplication.class)
public class MagicBoxTabTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BoxTestSupport support;
    private MainHomeActivity home;
    private File photo1;

    @Before
    public void setUp() throws Exception
    {
        support = new BoxTestSupport(tmp.newFolder("disk"), "alice");
        photo1 = support.addFile("DCIM/p1.jpg", "2024-05-01", 10);
        support.addFile("DCIM/p2.jpg", "2024-05-01", 11);
        support.addFile("DCIM/p3.jpg", "2024-06-10", 12);
        support.addFile("Movies/v1.mp4", "2024-05-02", 20);
        support.addFile("Movies/v2.mp4", "2024-05-03", 21);
        // its length, from its side file as a disk box knows it: 1 h 2 min 5 s
        Files.write(new File(support.folder, "Movies/v2.mp4.properties").toPath(), "duration=3725000\n".getBytes());
        support.addFile("Music/s1.mp3", "2024-05-04", 30);
        support.addFile("Music/s2.mp3", "2024-05-05", 31);

        support.keepSession("alice", true);

        home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        home.findViewById(R.id.rl_magicbox).performClick();
    }

    @After
    public void tearDown()
    {
        support.stop();
    }

    private MagicBaseFragment page(Class<?> type)
    {
        // Maps the photo page to 0, the video page to 1 and any other type to 2, the music page.
        int index = type == MagicPhotoFragment.class ? 0 : type == MagicVideoFragment.class ? 1 : 2;
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager_magicbox);
        return (MagicBaseFragment) pager.getAdapter().instantiateItem(pager, index);
    }

    private static boolean filled(MagicBaseFragment fragment, int count)
    {
        // A page counts as filled only with exactly count items and an address on each; waiting on
        // the count alone could let a test read an item whose address is still empty.
        if (fragment == null || fragment.mDatas.size() != count)
        {
            return false;
        }
        for (int i = 0; i < count; i++)
        {
            if (TextUtils.isEmpty(fragment.mDatas.get(i).getItemNode().getData()))
            {
                return false;
            }
        }
        return true;
    }

    private MagicPhotoFragment photosShown() throws Exception
    {
        BoxTestSupport.waitFor("photos", 15000, () -> filled(page(MagicPhotoFragment.class), 3));
        return (MagicPhotoFragment) page(MagicPhotoFragment.class);
    }

    @Test
    public void photosAreShownUnderTheirTwoDates() throws Exception
    {
        MagicPhotoFragment photos = photosShown();
        // Three photos fall on two dates: 2024-06-10 holds p3 and 2024-05-01 holds p1 and p2,
        // newest date first.
        assertEquals(2, photos.mfolderinfo.size());
        FloderDataInfo newest = photos.mfolderinfo.get(0);
        assertEquals("2024-06-10", newest.getTitle());
        assertEquals(1, newest.getmCount());
        assertEquals("2024-05-01", photos.mfolderinfo.get(1).getTitle());
        assertEquals(2, photos.mfolderinfo.get(1).getmCount());
    }

    /** The rows of a box list page once laid out, past the home's 1 s touch lock. */
    private static ListView rows(MagicBaseFragment page)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return (ListView) page.getView().findViewById(R.id.fragment_list);
    }

    private static String shown(ListView list, int row, int id)
    {
        TextView text = (TextView) list.getChildAt(row).findViewById(id);
        // Asserting the view is shown makes a hidden line fail even if its text is right.
        assertTrue(text.isShown());
        return text.getText().toString();
    }

    @Test
    public void videosAndSongsAreShownAndATapPlaysThem() throws Exception
    {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager_magicbox);
        pager.setCurrentItem(1, false);
        BoxTestSupport.waitFor("videos", 15000, () -> filled(page(MagicVideoFragment.class), 2));
        // v2, dated 2024-05-03, comes before v1, dated 2024-05-02.
        assertTrue(page(MagicVideoFragment.class).mDatas.get(0).getItemNode().getData().endsWith("/Movies/v2.mp4"));
        ListView videos = rows(page(MagicVideoFragment.class));
        // The name drops its extension, and the second line holds the length from the side file.
        assertEquals("v2 01:02:05", shown(videos, 0, R.id.filelist_fileName_video_list) + " "
                + shown(videos, 0, R.id.filelist_fileName_author));
        Touch.tap(videos.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent play = shadowOf(home).getNextStartedActivity();
        // Tapping the first video starts a viewer for video content at the file's address.
        assertEquals("video/*", play.getType());
        assertTrue(play.getDataString().endsWith("/Movies/v2.mp4"));
        // the video player shows it under its title
        SharedPreferenceManager.getInstance().putBoolean("video_show_allow", true);
        ActivityController<NativePlayerActivity> player = Robolectric.buildActivity(NativePlayerActivity.class, play).setup();
        assertEquals("v2", ((TextView) player.get().findViewById(R.id.videoplayer_textview_filename)).getText().toString());
        // Runs the player's ending lifecycle before the test moves on to the music page.
        player.pause().stop().destroy();

        pager.setCurrentItem(2, false);
        BoxTestSupport.waitFor("songs", 15000, () -> filled(page(MagicMusicFragment.class), 2));
        ListView songs = rows(page(MagicMusicFragment.class));
        // the box's songs carry no artist here: the line is shown, empty or "<unknown>"
        assertEquals("s2.mp3", shown(songs, 0, R.id.filelist_fileName_video_list));
        shown(songs, 0, R.id.filelist_fileName_author);
        Touch.tap(songs.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Tapping the first song starts an activity asked to play index 0.
        assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra("PLAY_INDEX", -1));
    }

    @Test
    public void longPressEditsPhotosWhoseBarSharesThroughTheChooserAndDeletes() throws Exception
    {
        MagicPhotoFragment photos = photosShown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        View bar = photos.getView().findViewById(R.id.edit_handle_layout);
        assertFalse(bar.isShown());
        // the newest date's row first, then the older date's two photos
        ListView list = (ListView) photos.getView().findViewById(R.id.listView_photo);
        BoxTestSupport.waitFor("photo rows", 10000, () -> list.isShown() && list.getChildCount() == 2);
        // The first image of the older date's row, which is p1 or p2 as the check below allows.
        View older = list.getChildAt(1).findViewById(R.id.imgdetail1);
        // Held 800 ms, long enough to count as a long press.
        Touch.press(older, 800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(bar.isShown());
        // the long press also selects the photo pressed
        assertEquals(1, photos.mSelectedItemInfos.size());
        final String url = photos.mSelectedItemInfos.get(0).getItemNode().getData();
        assertTrue(url, url.endsWith("/DCIM/p1.jpg") || url.endsWith("/DCIM/p2.jpg"));
        // Turns the address into a path under the box folder by keeping everything from DCIM/ on;
        // for example …/DCIM/p1.jpg gives DCIM/p1.jpg.
        final File file = new File(support.folder, url.substring(url.indexOf("/DCIM/") + 1));

        // the photos are fetched to the phone's card (in, with room) first
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Registers 1000 blocks, all free and available, for the card's root so the room check
        // passes.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Touch.tap(photos.getView().findViewById(R.id.edit_share_rl));
        BoxTestSupport.waitFor("chooser", 10000, () -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        // The chooser wraps the send intent, which must carry exactly the one selected photo as an
        // image stream.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        Touch.tap(photos.getView().findViewById(R.id.edit_delete_rl));
        // The right button of the latest dialog confirms the deletion.
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rigntBtn));
        BoxTestSupport.waitFor("delete", 10000, () -> !file.exists());
        // Only the photo goes; its DCIM folder stays.
        assertTrue(photo1.getParentFile().isDirectory());
    }
}
