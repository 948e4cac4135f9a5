package com.huawei.android.ttshare.magicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.huawei.android.ttshare.app.DlnaApplication;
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

/** Job 2 from the home screen: the box entry with nobody logged in checks the disk and offers the box's users. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxTestApplication.class)
public class HomeBoxEntryTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BoxTestSupport support;

    @Before
    public void setUp() throws Exception
    {
        support = new BoxTestSupport(tmp.newFolder("disk"), "alice", "bob");
        ClearLoginSharePerference.clearLoginDatas();
    }

    @After
    public void tearDown()
    {
        support.stop();
    }

    private static ListView userList()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : (ListView) dialog.findViewById(R.id.username_list);
    }

    @Test
    public void boxEntryListsTheUsersAndPickingOneLogsIn() throws Exception
    {
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        home.findViewById(R.id.rl_magicbox).performClick();
        BoxTestSupport.waitFor("user list", 15000,
                () -> userList() != null && userList().getAdapter().getCount() == 2);
        assertEquals("alice", userList().getAdapter().getItem(0));
        shadowOf(userList()).performItemClick(0);
        BoxTestSupport.waitFor("login", 10000, () -> DlnaApplication.isLoadingByName);
        assertEquals("alice", DlnaApplication.mUserName);
        assertTrue(support.box.getCommandLog().toString().contains("#4#alice#"));
    }
}
