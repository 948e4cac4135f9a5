package com.huawei.android.ttshare.magicbox.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.BoxTestApplication;
import com.huawei.android.ttshare.magicbox.BoxTestSupport;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Jobs 6 and 7: the home's box tab shows the box's photos by date, videos and music; delete in select mode. */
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
        support.addFile("Music/s1.mp3", "2024-05-04", 30);
        support.addFile("Music/s2.mp3", "2024-05-05", 31);

        // The session as the login screen keeps it (statics and preferences).
        DlnaApplication.mUid = support.login("alice");
        DlnaApplication.mUserName = "alice";
        DlnaApplication.isLoadingByName = true;
        DlnaApplication.isHasDisk = true;
        SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);
        SharedPreferenceManager.getInstance().putString("username", "alice");
        SharedPreferenceManager.getInstance().putBoolean("loadbyname", true);
        SharedPreferenceManager.getInstance().putBoolean("is_has_disk", true);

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
        int index = type == MagicPhotoFragment.class ? 0 : type == MagicVideoFragment.class ? 1 : 2;
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager_magicbox);
        return (MagicBaseFragment) pager.getAdapter().instantiateItem(pager, index);
    }

    private static boolean filled(MagicBaseFragment fragment, int count)
    {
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
        assertEquals(2, photos.mfolderinfo.size());
        FloderDataInfo newest = photos.mfolderinfo.get(0);
        assertEquals("2024-06-10", newest.getTitle());
        assertEquals(1, newest.getmCount());
        assertEquals("2024-05-01", photos.mfolderinfo.get(1).getTitle());
        assertEquals(2, photos.mfolderinfo.get(1).getmCount());
    }

    @Test
    public void videosAndSongsAreShown() throws Exception
    {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager_magicbox);
        pager.setCurrentItem(1);
        BoxTestSupport.waitFor("videos", 15000, () -> filled(page(MagicVideoFragment.class), 2));
        assertTrue(page(MagicVideoFragment.class).mDatas.get(0).getItemNode().getData().endsWith("/Movies/v2.mp4"));
        pager.setCurrentItem(2);
        BoxTestSupport.waitFor("songs", 15000, () -> filled(page(MagicMusicFragment.class), 2));
    }

    @Test
    public void deletingASelectedPhotoRemovesItsFileFromTheBox() throws Exception
    {
        MagicPhotoFragment photos = photosShown();
        int last = photos.mDatas.size() - 1;
        assertTrue(photos.mDatas.get(last).getItemNode().getData().endsWith("/DCIM/p1.jpg")
                || photos.mDatas.get(last).getItemNode().getData().endsWith("/DCIM/p2.jpg"));
        final String url = photos.mDatas.get(last).getItemNode().getData();
        final File file = new File(support.folder, url.substring(url.indexOf("/DCIM/") + 1));
        photos.mSelectedItemInfos.add(photos.mDatas.get(last));
        photos.getView().findViewById(R.id.edit_delete_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rigntBtn).performClick();
        BoxTestSupport.waitFor("delete", 10000, () -> !file.exists());
        assertFalse(file.exists());
        assertTrue(photo1.getParentFile().isDirectory());
    }
}
