/*
 * Opens the home activity with no saved login and walks the box entry end to end against a fake
 * box holding two users. Tapping the entry raises a dialog whose list offers the users, and
 * picking the first logs that user in. The test confirms the login through the application's
 * static login fields and the box's command log. It then checks that the box tab shows with the
 * side panel closed, that the two toolbar titles switch between the user's and the public folder
 * markers, and that the page tabs move the pager.
 */
package com.huawei.android.ttshare.magicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.multiscreen.HomeTest;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The box entry with nobody logged in checks the disk and offers the box's users. */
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
        // Clears login data an earlier test in the same process may have saved, since the login
        // fields checked below are static.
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
        // Returns null until a dialog has been shown, so the wait below can poll before the entry
        // has reacted.
        return dialog == null ? null : (ListView) dialog.findViewById(R.id.username_list);
    }

    @Test
    public void boxEntryListsTheUsersAndPickingOneLogsIn() throws Exception
    {
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // the home starts on its panel
        HomeTest.settle(home);
        Touch.tap(home.findViewById(R.id.rl_magicbox));
        BoxTestSupport.waitFor("user list", 15000,
                () -> userList() != null && userList().getChildCount() == 2);
        assertEquals("alice", userList().getAdapter().getItem(0));
        Touch.tap(userList().getChildAt(0));
        BoxTestSupport.waitFor("login", 10000, () -> {
            HomeTest.settle(home); // a list answers a tap once its pressed state has shown
            return DlnaApplication.isLoadingByName;
        });
        assertEquals("alice", DlnaApplication.mUserName);
        // The box's command log shows the login request reached it with the picked name, not only
        // that the app set its own fields.
        assertTrue(support.box.getCommandLog().toString().contains("#4#alice#"));

        // the box tab shows; its title chooses the user's or the public folder, no menu opens over the pages
        BoxTestSupport.waitFor("box tab", 10000, () -> home.getCurrentTab() == 1 && !home.getPanelView().getIsLeftShow());
        HomeTest.settle(home);
        Touch.tap(home.findViewById(R.id.toolbar_title_magicbox_user));
        assertEquals(View.VISIBLE, home.findViewById(R.id.self_choose_spot).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.all_public_choose_spot).getVisibility());
        Touch.tap(home.findViewById(R.id.toolbar_title_magicbox));
        assertEquals(View.VISIBLE, home.findViewById(R.id.all_public_choose_spot).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.toolbar_drop_menu_magicbox).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.board_view_magicbox).getVisibility());

        // the page tabs change page
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager_magicbox);
        // The page tabs sit beside the pager in its parent view, so they are looked up there.
        View box = (View) pager.getParent();
        Touch.tap(box.findViewById(R.id.music));
        HomeTest.settle(home);
        assertEquals(2, pager.getCurrentItem());
        Touch.tap(box.findViewById(R.id.icon));
        HomeTest.settle(home);
        assertEquals(0, pager.getCurrentItem());
    }
}
