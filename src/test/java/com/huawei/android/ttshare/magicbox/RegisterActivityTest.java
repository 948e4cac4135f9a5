/*
 * Registers names through the registration activity, opened as if from the switch-account screen,
 * against a fake box that already holds two users. A new name is added to the box and becomes the
 * logged-in user, after which the activity finishes. An empty name is refused with its own toast,
 * and a taken name with the already-exists message; in both cases the activity stays open and the
 * user count stays at two.
 */
package com.huawei.android.ttshare.magicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.multiscreen.activity.RegisterActivity;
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
import org.robolectric.shadows.ShadowToast;

/** Registering a user on the box, with the code's checks on the name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxTestApplication.class)
public class RegisterActivityTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BoxTestSupport support;
    private RegisterActivity activity;

    @Before
    public void setUp() throws Exception
    {
        support = new BoxTestSupport(tmp.newFolder("disk"), "alice", "bob");
        // Gives the finder singleton the fake box's address, since no search runs in these tests.
        DeviceFinderByATP.getInstance().setDeviceIp(support.boxAddress());
        activity = Robolectric.buildActivity(RegisterActivity.class,
                new android.content.Intent().putExtra("isfromSwitch", true)).setup().get();
    }

    @After
    public void tearDown()
    {
        support.stop();
    }

    /**
     * Fills the name field, makes it the focused view and taps register, all without waiting; each
     * test then waits for its own outcome.
     */
    private void register(String name)
    {
        EditText edit = (EditText) activity.findViewById(R.id.btn_userid);
        edit.setText(name);
        shadowOf(activity).setCurrentFocus(edit);
        Touch.tap(activity.findViewById(R.id.btn_register));
    }

    @Test
    public void aNewNameIsAddedToTheBoxAndLoggedIn() throws Exception
    {
        register("carol");
        // The activity finishing is the sign that the registration went through.
        BoxTestSupport.waitFor("register", 10000, () -> activity.isFinishing());
        assertTrue(support.box.getUsers().contains("carol"));
        assertEquals("carol", DlnaApplication.mUserName);
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception
    {
        register("");
        BoxTestSupport.waitFor("toast", 2000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(support.app.getString(R.string.magicbox_register_emptyerror), ShadowToast.getTextOfLatestToast());
        assertEquals(2, support.box.getUsers().size());
    }

    @Test
    public void aTakenNameIsRefused() throws Exception
    {
        register("alice");
        final String taken = support.app.getString(R.string.newusers_already_exists);
        BoxTestSupport.waitFor("taken message", 10000, () -> taken.equals(ShadowToast.getTextOfLatestToast()));
        // A refused name leaves the activity open.
        assertFalse(activity.isFinishing());
        assertEquals(2, support.box.getUsers().size());
    }
}
