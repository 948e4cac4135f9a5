/*
 * Exercises the login activity against a fake box with two users; each test starts with cleared
 * login data and no last user name. With no last name the activity lists the box's users, and a
 * pick starts the home activity logged in. With a saved name it logs in without asking. When the
 * box reports a disk status that needs a format, a dialog asks for the admin password. A wrong
 * password raises an error toast and another dialog without any format command, and the right one
 * makes the format command appear in the box's log.
 */
package com.huawei.android.ttshare.magicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.multiscreen.activity.MagicLoginActivity;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;

import com.huawei.multiscreen.Touch;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Disk check, login from the box's users, auto-login, format with the admin check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxTestApplication.class)
public class MagicLoginActivityTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BoxTestSupport support;

    @Before
    public void setUp() throws Exception
    {
        support = new BoxTestSupport(tmp.newFolder("disk"), "alice", "bob");
        ClearLoginSharePerference.clearLoginDatas();
        // A blank last name keeps the activity from logging anyone in on its own; the auto-login
        // test sets it back to a name.
        SharedPreferenceManager.getInstance().putString("lastusername", "");
    }

    @After
    public void tearDown()
    {
        support.stop();
    }

    /**
     * Peeks at the next started activity rather than taking it, so the wait and the assertion
     * after it can both read it. Gives null when nothing has started or the intent carries no
     * component.
     */
    private static String startedActivity(MagicLoginActivity activity)
    {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void listsTheBoxUsersAndPickingOneLandsOnHomeLoggedIn() throws Exception
    {
        final MagicLoginActivity activity = Robolectric.buildActivity(MagicLoginActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.username_list);
        // the rows, not only the adapter's count: the list is laid out once its change is posted
        BoxTestSupport.waitFor("user list", 10000, () -> list.getChildCount() == 2);
        assertEquals("alice", list.getAdapter().getItem(0));
        assertEquals("bob", list.getAdapter().getItem(1));

        // Picks the second row, bob, so the result cannot come from the first user being chosen by
        // default.
        Touch.tap(list.getChildAt(1));
        // a list row takes the tap once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        BoxTestSupport.waitFor("home", 10000, () -> startedActivity(activity) != null);
        assertEquals(MainHomeActivity.class.getName(), startedActivity(activity));
        assertEquals("bob", DlnaApplication.mUserName);
        assertTrue(DlnaApplication.isLoadingByName);
        // The picked name is saved as the last user, the value that makes the auto-login test
        // below skip the list.
        assertEquals("bob", SharedPreferenceManager.getInstance().getString("lastusername", ""));
    }

    @Test
    public void logsTheLastUserInWithoutAsking() throws Exception
    {
        SharedPreferenceManager.getInstance().putString("lastusername", "alice");
        final MagicLoginActivity activity = Robolectric.buildActivity(MagicLoginActivity.class).setup().get();
        BoxTestSupport.waitFor("home", 10000, () -> startedActivity(activity) != null);
        assertEquals(MainHomeActivity.class.getName(), startedActivity(activity));
        assertEquals("alice", DlnaApplication.mUserName);
        assertTrue(support.box.getCommandLog().toString().contains("#4#alice#"));
    }

    @Test
    public void unformattedDiskAsksTheAdminPasswordAndAWrongOneIsRefused() throws Exception
    {
        // A disk status that makes the activity open the format dialog this test waits for.
        support.box.setDiskStatus(123);
        Robolectric.buildActivity(MagicLoginActivity.class).setup().get();
        BoxTestSupport.waitFor("format dialog", 10000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.format_password_input)).setText("wrong");
        Touch.tap(dialog.findViewById(R.id.format_dialog_format_btn));

        final String wrong = support.app.getString(R.string.format_password_error);
        BoxTestSupport.waitFor("wrong password message", 10000,
                () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(ShadowDialog.getLatestDialog());
        // After the refusal another dialog is the latest, so the password dialog itself is not
        // what remains, and no format command reaches the box.
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
        assertTrue(!support.box.getCommandLog().toString().contains("#26#"));
    }

    @Test
    public void rightAdminPasswordFormatsTheDisk() throws Exception
    {
        support.box.setDiskStatus(123);
        Robolectric.buildActivity(MagicLoginActivity.class).setup().get();
        BoxTestSupport.waitFor("format dialog", 10000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.format_password_input)).setText("admin123");
        Touch.tap(dialog.findViewById(R.id.format_dialog_format_btn));
        // Success is judged only by the format command reaching the box's log.
        BoxTestSupport.waitFor("format", 10000, () -> support.box.getCommandLog().toString().contains("#26#"));
    }
}
