/*
 * Exercises the home screen under Robolectric. Login without Wi-Fi falls through to a logged-out
 * home, the sliding panel opens each tab and is brought back, a fling on a tab's bar brings the
 * panel in, and a known user is shown and opens the account switcher. The panel's slides and touch
 * gate depend on time and drawing, so settle advances the main looper in 25 ms steps and draws the
 * window after each one. open and assertShown check that a tab came in alone. DlnaApplication's
 * static flags are process-wide, so setUp and tearDown reset them.
 */
package com.huawei.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.TransferRecordActivity;
import com.huawei.multiscreen.activity.MagicLoginActivity;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.multiscreen.activity.SwitchAccountActivity;
import com.huawei.mytime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Login falls through to home without Wi-Fi; the home's panel, title and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private Application app;
    /**
     * Holds the controller of the home a test built, so tearDown can run it to destroy. It stays
     * null when a test builds no home.
     */
    private ActivityController<MainHomeActivity> homeController;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // process-wide login state an earlier test may have left
        DlnaApplication.isInited = false;
        DlnaApplication.isLoadingByName = false;
        DlnaApplication.isHasDisk = false;
        // An empty user name, so no test starts out logged in.
        DlnaApplication.mUserName = "";
    }

    @After
    public void tearDown() {
        // the home's tabs (the remote one's box search) stop with it
        if (homeController != null) {
            // Running the home through pause, stop and destroy ends its tabs' background work
            // before the next test starts.
            homeController.pause().stop().destroy();
        }
        DlnaApplication.isCheckedGuide = false;
        DlnaApplication.isReadPrivacyPolicy = false; // the login screen sets it for the process
        DlnaApplication.isLoadingByName = false;
        DlnaApplication.isHasDisk = false;
    }

    @Test
    public void withoutWifiLoginGoesStraightToHomeLoggedOut() {
        // A user is saved with loadbyname set, but no Wi-Fi is set up. Login therefore skips to
        // home and clears the stored user name, which is checked below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("username", "alice").putBoolean("loadbyname", true).commit();
        MagicLoginActivity login = Robolectric.buildActivity(MagicLoginActivity.class).setup().get();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("username", null));

        // The home is built from the intent the login started and kept in homeController for
        // tearDown.
        MainHomeActivity home = (homeController = Robolectric.buildActivity(MainHomeActivity.class, next).setup()).get();
        assertEquals(app.getString(R.string.username_no_login),
                ((TextView) home.findViewById(R.id.iv_username)).getText().toString());
    }

    @Test
    public void panelOpensEachTabAndTheTransferRecordAndBackReturnsToThePanel() {
        DlnaApplication.isCheckedGuide = true; // the remote tab's guide check has passed
        MainHomeActivity home = (homeController = Robolectric.buildActivity(MainHomeActivity.class).setup()).get();
        // the home starts on the panel; a tab's menu icon slides it in again
        settle(home);
        // The home opens with the panel shown. Each open call hides the panel, and each menu tap
        // after it must bring the panel back.
        assertTrue(home.getPanelView().getIsLeftShow());
        open(home, R.id.rl_wangpan, 4);
        // The menu button is looked up inside child 4's view because tab 1 uses the same id,
        // toolbar_menu_magicbox. A lookup from the activity could return tab 1's copy.
        Touch.tap(((ViewGroup) home.getContainView().getParent()).getChildAt(4).findViewById(R.id.toolbar_menu_magicbox));
        settle(home);
        assertTrue(home.getPanelView().getIsLeftShow());
        open(home, R.id.rl_ishare, 0);
        Touch.tap(home.findViewById(R.id.toolbar_menu));
        settle(home);
        assertTrue(home.getPanelView().getIsLeftShow());
        open(home, R.id.iv_setting, 3);
        Touch.tap(home.findViewById(R.id.tips_more));
        settle(home);
        assertTrue(home.getPanelView().getIsLeftShow());

        Touch.tap(home.findViewById(R.id.rl_transferrecord));
        assertEquals(TransferRecordActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the app is in front: its toasts show
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainHomeActivity.class);
        // With the home's component as the top task, the app counts itself in front, and the exit
        // toast checked below depends on that.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // the first back at the panel only warns; a second within 3 s would end the process
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(app.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Opening the remote tab after the warning shows that the back press left the home usable.
        open(home, R.id.rl_remoteclient, 2);
    }

    @Test
    public void aFlingAcrossATabsBarSlidesThePanelIn() {
        DlnaApplication.isCheckedGuide = true;
        MainHomeActivity home = (homeController = Robolectric.buildActivity(MainHomeActivity.class).setup()).get();
        settle(home);
        open(home, R.id.iv_setting, 3);
        // a quick swipe to the right along the settings' title bar, right of its menu icon
        View bar = (View) home.findViewById(R.id.tips_more).getParent();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        // Both values are window coordinates: y is the bar's vertical centre, and x is the bar's
        // left edge plus the icon's right edge within the bar plus 10.
        float x = at[0] + home.findViewById(R.id.tips_more).getRight() + 10;
        View root = bar.getRootView();
        // All three events share the down time as their start. Moving 100 px in each 20 ms step is
        // 5 px/ms, or 5000 px/s, a quick rightward swipe of 200 px in all.
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x + 100, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x + 200, y, 0));
        settle(home);
        assertTrue(home.getPanelView().getIsLeftShow());
    }

    /** Taps a panel entry: its tab slides in, alone. */
    private static void open(MainHomeActivity home, int entry, int tab) {
        Touch.tap(home.findViewById(entry));
        settle(home);
        // The current tab's index equals the position of its view among the content's children,
        // which assertShown relies on.
        assertEquals(tab, home.getCurrentTab());
        assertFalse(home.getPanelView().getIsLeftShow());
        assertShown(home, tab);
    }

    @Test
    public void loggedInTitleShowsTheUserAndOpensSwitchAccount() {
        // A saved user with is_has_disk set, plus the connected Wi-Fi set up below, makes the home
        // start logged in.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "alice")
                .putBoolean("is_has_disk", true).putBoolean("loadbyname", true).commit();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        MainHomeActivity home = (homeController = Robolectric.buildActivity(MainHomeActivity.class).setup()).get();

        assertEquals("alice", ((TextView) home.findViewById(R.id.iv_username)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_name_icon).getVisibility());
        // with the user's disk known, home opens on the magic box tab
        assertEquals(1, home.getCurrentTab());
        assertShown(home, 1);
        settle(home);
        // The home consumes the back press (returns true) instead of finishing. After settling,
        // the user name is tapped.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle(home);
        Touch.tap(home.findViewById(R.id.iv_username));
        Intent next;
        // The home can start other activities before the switcher, so started intents are drained
        // until the switcher's appears. If none matches, the loop stops at null.
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next != null && !SwitchAccountActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(SwitchAccountActivity.class.getName(), next.getComponent().getClassName());
        // One more idle runs the work the tap posted before tearDown destroys the home.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets a second pass with the window drawn every 25 ms, as the screen does: the panel takes
     * touches 1 s after it first shows, and its slides (500 ms) move on each frame drawn.
     */
    public static void settle(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so settle must run after setup has laid out the
        // window. A 0-pixel size cannot make a bitmap.
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 steps of 25 ms cover 1000 ms: enough for the panel's 1 s touch gate, or for two 500
        // ms slides back to back.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            window.draw(screen);
        }
    }

    /** The panel's content holds one view per tab, then the black board; only the chosen tab is visible. */
    private static void assertShown(MainHomeActivity home, int tab) {
        ViewGroup content = (ViewGroup) home.getContainView().getParent();
        // The last child, the black board, is left out. With six children, for example, indices 0
        // to 4 are checked, and only the one equal to tab may be visible.
        for (int i = 0; i < content.getChildCount() - 1; i++) {
            assertEquals("child " + i, i == tab, content.getChildAt(i).getVisibility() == View.VISIBLE);
        }
    }
}
