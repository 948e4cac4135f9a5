/*
 * Tests the switch-account activity with three users on a fake box and alice logged in, both on
 * the box and in the application's static fields. Picking another row logs alice out by her uid
 * and logs the new user in. Delete mode is entered and confirmed through the bottom delete view
 * and removes a user. When the files box is ticked, a second dialog asks whether the user's files
 * should go too. Rows are tapped through tapRow so the press is delivered, and deletions are
 * awaited with awaitRows, which polls the adapter without running the main looper.
 */
package com.huawei.android.ttshare.magicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.multiscreen.activity.SwitchAccountActivity;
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

import java.time.Duration;

/** Switching to another user (logout, login) and deleting a user on the box. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxTestApplication.class)
public class SwitchAccountActivityTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BoxTestSupport support;
    private SwitchAccountActivity activity;
    private ListView list;
    private String aliceUid;

    @Before
    public void setUp() throws Exception
    {
        support = new BoxTestSupport(tmp.newFolder("disk"), "alice", "bob", "carol");
        // Logs alice in on the box so the logout that switching sends can name her real uid.
        aliceUid = support.login("alice");
        DlnaApplication.mUid = aliceUid;
        DlnaApplication.mUserName = "alice";
        DlnaApplication.isLoadingByName = true;
        DlnaApplication.isHasDisk = true;

        activity = Robolectric.buildActivity(SwitchAccountActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.username_list);
        // All three users must be laid out as rows before a test taps one by position.
        BoxTestSupport.waitFor("user list", 10000, () -> list.getChildCount() == 3);
    }

    /** A list row takes its tap once the pressed state has shown (ViewConfiguration.getPressedStateDuration). */
    private void tapRow(int position)
    {
        shadowOf(Looper.getMainLooper()).idle();
        Touch.tap(list.getChildAt(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @After
    public void tearDown()
    {
        support.stop();
    }

    @Test
    public void pickingAnotherUserLogsOutAndLogsThemIn() throws Exception
    {
        tapRow(1);
        BoxTestSupport.waitFor("switch", 10000, () -> "bob".equals(DlnaApplication.mUserName));
        String log = support.box.getCommandLog().toString();
        assertTrue(log, log.contains("#5#" + aliceUid + "#"));
        assertTrue(log, log.contains("#4#bob#"));
        // Bob's login replaces alice's uid in the application.
        assertFalse(aliceUid.equals(DlnaApplication.mUid));
    }

    @Test
    public void deletingAUserRemovesItFromTheBox() throws Exception
    {
        // The first tap enters delete mode, the row tap marks carol, and the second tap opens the
        // confirmation whose right button deletes.
        Touch.tap(activity.findViewById(R.id.bottom_delete_view));
        tapRow(2);
        Touch.tap(activity.findViewById(R.id.bottom_delete_view));
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rigntBtn));
        awaitRows(2);
        assertEquals("[alice, bob]", support.box.getUsers().toString());
    }

    /**
     * Waits without running the main looper: the activity drops the name from the list its
     * adapter shows on the reply thread, before it tells the adapter (a layout pass in between
     * reads past the list). Then it lets the reply thread post the end of the run, and runs it.
     */
    private void awaitRows(int rows) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        // Gives up after ten seconds without failing; the assertion after the call reports a wrong
        // count.
        while (list.getAdapter().getCount() != rows && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deletes the user in the row with the files box ticked; the confirmation's button at index 0 (Cancel) or 1 (Delete). */
    private void deleteWithFiles(int row, int confirmButton) throws Exception
    {
        Touch.tap(activity.findViewById(R.id.bottom_delete_view));
        tapRow(row);
        Touch.tap(activity.findViewById(R.id.bottom_delete_view));
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        Touch.tap(first.findViewById(R.id.alert_delete_folder_checkbox));
        Touch.tap(first.findViewById(R.id.rigntBtn));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation raised after ticking the files box is a second dialog: its text is the
        // confirm-delete string, while the first dialog's is not.
        assertEquals(activity.getString(R.string.dialog_deleteuser_comfirm_delete),
                ((android.widget.TextView) confirm.findViewById(R.id.alert_tv)).getText().toString());
        assertFalse(((android.widget.TextView) first.findViewById(R.id.alert_tv)).getText().toString()
                .equals(activity.getString(R.string.dialog_deleteuser_comfirm_delete)));
        Touch.tap(confirm.findViewById(confirmButton == 0 ? R.id.leftBtn : R.id.rigntBtn));
    }

    /** A photo of the user's on the box. */
    private java.io.File boxPhoto(String user) throws Exception
    {
        // Writes ten zero bytes to public/<user>/Photos/a.jpg under the box folder, creating the
        // folders as needed, and returns that file.
        java.io.File photos = new java.io.File(support.folder, "public/" + user + "/Photos");
        photos.mkdirs();
        return java.nio.file.Files.write(new java.io.File(photos, "a.jpg").toPath(), new byte[10]).toFile();
    }

    @Test
    public void theFilesConfirmationsCancelKeepsTheFilesAndDeleteRemovesThem() throws Exception
    {
        java.io.File carolPhoto = boxPhoto("carol");
        // Cancel on the files confirmation still deletes carol as a user, as the count of two
        // shows, but leaves her photo.
        deleteWithFiles(2, 0);
        awaitRows(2);
        assertEquals("[alice, bob]", support.box.getUsers().toString());
        assertTrue(carolPhoto.exists());

        java.io.File bobPhoto = boxPhoto("bob");
        // Once carol is gone, row 1 is bob; Delete removes both the user and his photo.
        deleteWithFiles(1, 1);
        awaitRows(1);
        assertEquals("[alice]", support.box.getUsers().toString());
        assertFalse(bobPhoto.exists());
    }
}
