/*
 * Drives the home screen's device drop menu. setUp serves a photo, a video and a song from a
 * temporary folder, opens the my-phone tab from the home's panel, starts the stack with two
 * renderers and a server, and waits until the menu lists the server. One test checks the menu
 * shows only the phone's own entry and the server. The other picks the server, checks that each of
 * the three tabs lists its one file with an HTTP address, and then checks that tapping the photo
 * starts ImagePlayerActivity.
 */
package com.huawei.android.ttshare.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.db.standin.MediaStoreStandIn;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.multiscreen.HomeTest;
import com.huawei.multiscreen.Touch;
import com.huawei.multiscreen.activity.MainHomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Through the home screen, with two renderers and a media server on the LAN, the
 * device drop menu (tap the title) lists the phone and the media server; choosing the server fills
 * the photo, video and music tabs with its files.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDropMenuTest {
    static {
        // Set in a static block so it holds before the runner builds the first test's environment.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both are set in setUp; menu is the drop list whose adapter menuNames reads.
     */
    private HomeActivity home;
    private ListView menu;

    @Before
    public void setUp() throws Exception {
        DlnaTestLan.appStarted();
        // the phone's own media (none) through the media stand-in, as the my-phone tabs read it
        System.setProperty(MediaStoreStandIn.MEDIA_DIR_PROPERTY, tmp.newFolder("phone").getAbsolutePath());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        File nas = tmp.newFolder("nas");
        // 16 zero bytes each, one file per kind; this helper does not create folders, so nas must
        // already exist.
        file(nas, "beach.jpg");
        file(nas, "trip.mp4");
        file(nas, "song.mp3");
        // Three entries, matching the count of 3 passed to startDlnaAndFind below.
        DlnaTestLan.devices("DMR|Living Room TV;DMR|Bedroom TV;DMS|Study NAS|" + nas);
        home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // the home starts on its panel: the my-phone entry shows the tab
        HomeTest.settle(home);
        Touch.tap(home.findViewById(R.id.rl_ishare));
        HomeTest.settle(home);
        menu = (ListView) home.findViewById(R.id.toolbar_drop_menu_list);
        // Started after the home is built and the tab is shown.
        DlnaTestLan.startDlnaAndFind(3);
        // Waits on the menu itself, since the server must have reached the menu's adapter, not
        // just DeviceManager.
        assertTrue(DlnaTestLan.waitFor(() -> menuNames().contains("Study NAS"), 10000));
    }

    @After
    public void tearDown() {
        DlnaTestLan.reset();
    }

    private static void file(File dir, String name) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(new byte[16]);
        out.close();
    }

    private List<String> menuNames() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Builds each row from the adapter with no recycled view, so names come out even while
            // the menu is hidden or rows are not laid out.
            View row = menu.getAdapter().getView(i, null, menu);
            names.add(((TextView) row.findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void tappingTheTitleListsThePhoneAndTheMediaServer() {
        View drop = home.findViewById(R.id.toolbar_drop_menu);
        // The menu starts hidden.
        assertEquals(View.GONE, drop.getVisibility());
        Touch.tap(home.findViewById(R.id.toolbar_title));
        assertEquals(View.VISIBLE, drop.getVisibility());
        // Two renderers are on the LAN, but the menu lists only the phone's own entry and the
        // server, in that order.
        assertEquals("[" + home.getString(R.string.main_mydevice) + ", Study NAS]", menuNames().toString());
    }

    @Test
    public void choosingTheMediaServerFillsTheTabsWithItsFiles() throws Exception {
        Touch.tap(home.findViewById(R.id.toolbar_title));
        // The adapter position is used below as the child index, which matches while the menu's
        // rows are all laid out from the top.
        int nas = menuNames().indexOf("Study NAS");
        HomeTest.settle(home);
        Touch.tap(menu.getChildAt(nas));
        HomeTest.settle(home); // a list answers a tap once its pressed state has shown
        assertEquals("Study NAS", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        // the choice closes the menu: nothing covers the pages
        assertEquals(View.GONE, home.findViewById(R.id.toolbar_drop_menu).getVisibility());
        // The board view is hidden too, so taps reach the pages.
        assertEquals(View.GONE, home.findViewById(R.id.board_view).getVisibility());

        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Expected titles per tab, without extensions: tab 0 holds photos in a grid, tabs 1 and 2
        // hold videos and music in lists.
        String[] lists = { "beach", "trip", "song" };
        int[] ids = { R.id.fragment_grid, R.id.fragment_list, R.id.fragment_list };
        for (int tab = 0; tab < 3; tab++) {
            final AbsListView list = (AbsListView) ((android.support.v4.app.Fragment) pager.getAdapter()
                    .instantiateItem(pager, tab)).getView().findViewById(ids[tab]);
            assertTrue(lists[tab], DlnaTestLan.waitFor(() -> list.getAdapter() != null
                    && list.getAdapter().getCount() == 1, 10000));
            PlayListItemInfo item = (PlayListItemInfo) list.getAdapter().getItem(0);
            assertEquals(lists[tab], item.getItemNode().getTitle());
            // Each tab's item is listed with the server's HTTP address.
            assertTrue(item.getItemNode().getData().startsWith("http://"));
        }

        // a tap on the server's photo opens it
        AbsListView photos = (AbsListView) ((android.support.v4.app.Fragment) pager.getAdapter()
                .instantiateItem(pager, 0)).getView().findViewById(R.id.fragment_grid);
        Touch.tap(home.findViewById(R.id.icon));
        HomeTest.settle(home);
        // Taps the grid's first child, the server's one photo.
        Touch.tap(photos.getChildAt(0));
        HomeTest.settle(home);
        // Only the started intent's target is checked; the image player is not built.
        assertEquals(ImagePlayerActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
