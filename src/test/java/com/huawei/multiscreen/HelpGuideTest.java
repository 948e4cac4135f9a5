/*
 * Checks the last page of the first-run guide under Robolectric. Each test starts
 * MainHelpGuideActivity the same way, jumps the pager to index 4 and taps controls with Touch.tap.
 * Accepting with the checkbox ticked stores secretallow, and accepting without it stores nothing.
 * Both accepting paths start MagicLoginActivity. Cancelling finishes the guide with no activity
 * started and no preference written.
 */
package com.huawei.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.huawei.multiscreen.activity.MagicLoginActivity;
import com.huawei.multiscreen.activity.MainHelpGuideActivity;
import com.huawei.mytime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run guide; accepting the terms stores secretallow and goes to login. */
@RunWith(RobolectricTestRunner.class)
public class HelpGuideTest {
    static {
        // Set in a static block so the property is in place before Robolectric creates the
        // application for the first test.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private MainHelpGuideActivity startGuide() {
        // Every test starts the guide with the same extra, so the flows differ only in the taps
        // that follow.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainHelpGuideActivity.class)
                .putExtra("Record_from_which_activity", 2);
        // setup() runs create, start and resume, so the views can be found at once.
        return Robolectric.buildActivity(MainHelpGuideActivity.class, intent).setup().get();
    }

    /** Pages to the last guide page, which holds the privacy terms and their buttons. */
    private static void toLastPage(MainHelpGuideActivity guide) {
        ((ViewPager) guide.findViewById(R.id.helpguide_viewpager)).setCurrentItem(4, false);
    }

    @Test
    public void acceptingWithCheckboxStoresSecretallowAndOpensLogin() {
        MainHelpGuideActivity guide = startGuide();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.helpguide_viewpager);
        // Five pages and five indicator dots, so index 4, the one toLastPage uses, is the last
        // page.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, ((LinearLayout) guide.findViewById(R.id.drops_layout)).getChildCount());

        toLastPage(guide);
        Touch.tap(guide.findViewById(R.id.noneed_notic_checkbox));
        Touch.tap(guide.findViewById(R.id.secret_true_btn));

        // The default is false, so true can only come from the accept tap having written it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("secretallow", false));
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MagicLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void acceptingWithoutCheckboxStoresNothing() {
        MainHelpGuideActivity guide = startGuide();
        toLastPage(guide);
        Touch.tap(guide.findViewById(R.id.secret_true_btn));

        assertFalse(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("secretallow", false));
        assertEquals(MagicLoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelEndsWithoutLogin() {
        MainHelpGuideActivity guide = startGuide();
        toLastPage(guide);
        Touch.tap(guide.findViewById(R.id.secret_cancel_btn));

        assertTrue(guide.isFinishing());
        // A null next activity means cancel started nothing at all, not merely that it started
        // something other than the login screen.
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("secretallow", false));
    }
}
