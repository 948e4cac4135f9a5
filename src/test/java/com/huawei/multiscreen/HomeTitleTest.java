package com.huawei.multiscreen;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 9's slip: the home's title opens and closes the device drop menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTitleTest {
    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void titleTogglesTheDeviceDropMenu() {
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        View title = home.findViewById(R.id.toolbar_title);
        View menu = home.findViewById(R.id.toolbar_drop_menu);

        title.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        title.performClick();
        assertEquals(View.GONE, menu.getVisibility());
    }
}
