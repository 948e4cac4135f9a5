package com.huawei.multiscreen;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The my-phone tab's title bar: the title opens and closes the device drop menu, the page tabs change page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTitleTest {
    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void titleTogglesTheDeviceDropMenuAndTheTabsChangePage() {
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        HomeTest.settle(home);
        Touch.tap(home.findViewById(R.id.rl_ishare));
        HomeTest.settle(home);
        View title = home.findViewById(R.id.toolbar_title);
        View menu = home.findViewById(R.id.toolbar_drop_menu);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);

        Touch.tap(title);
        assertEquals(View.VISIBLE, menu.getVisibility());
        Touch.tap(title);
        assertEquals(View.GONE, menu.getVisibility());

        // with the menu closed nothing covers the pages: a tab's label changes the page
        Touch.tap(home.findViewById(R.id.music));
        HomeTest.settle(home);
        assertEquals(2, pager.getCurrentItem());
        Touch.tap(home.findViewById(R.id.vedio));
        HomeTest.settle(home);
        assertEquals(1, pager.getCurrentItem());
    }
}
