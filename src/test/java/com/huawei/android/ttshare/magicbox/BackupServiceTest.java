/*
 * Runs BackupService under Robolectric against a local box server that BoxTestSupport serves over
 * a temporary folder. setUp writes two photos into the phone's camera folder, scans them into the
 * media provider, turns on only photo upload and logs in. Each test starts the service with a
 * backup_key extra, then polls the main looper until the latest receiver broadcast carries the
 * expected value. tearDown stops the box and the command link so the next test begins fresh.
 */
package com.huawei.android.ttshare.magicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.db.standin.MediaStoreStandIn;
import com.huawei.android.ttshare.util.magicbox.BackupService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Backing the phone's photos up to the box (skipping what it has), and the serial check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxTestApplication.class)
public class BackupServiceTest
{
    /**
     * Each test gets its own disk folder, so box files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BoxTestSupport support;
    private File photoA;
    private File photoB;

    @Before
    public void setUp() throws Exception
    {
        support = new BoxTestSupport(tmp.newFolder("disk"), "alice");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        photoA = phoneFile(camera, "IMG_1.jpg");
        photoB = phoneFile(camera, "IMG_2.jpg");
        // The photos are written before this scan of external storage so the media provider lists
        // them.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY)
                .scan(Environment.getExternalStorageDirectory());
        // Photo upload is on and music and video are off; the second test checks that the photo
        // switch ends up off.
        SharedPreferenceManager.getInstance().putBoolean("wifi_upload_photo", true);
        SharedPreferenceManager.getInstance().putBoolean("wifi_upload_music", false);
        SharedPreferenceManager.getInstance().putBoolean("wifi_upload_video", false);
        login("alice");
    }

    @After
    public void tearDown()
    {
        support.stop();
    }

    private static File phoneFile(File dir, String name) throws Exception
    {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(("photo " + name).getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Logs in through the app's command link, as the login screen does. */
    private void login(final String user) throws Exception
    {
        // Only the static session fields are set, with the disk flag on; unlike keepSession,
        // nothing goes into preferences.
        DlnaApplication.mUid = support.login(user);
        DlnaApplication.mUserName = user;
        DlnaApplication.isLoadingByName = true;
        DlnaApplication.isHasDisk = true;
    }

    /**
     * Scans newest first for the receiver action and returns its backup_broadcast extra. It
     * returns 100 when no such broadcast exists or the extra is absent, so a wait for 0 or 7
     * cannot pass before the service reports.
     */
    private int lastBroadcast()
    {
        List<Intent> intents = shadowOf(support.app).getBroadcastIntents();
        for (int i = intents.size() - 1; i >= 0; i--)
        {
            if ("com.huawei.multiscreen.RECEIVER".equals(intents.get(i).getAction()))
            {
                return intents.get(i).getIntExtra("backup_broadcast", 100);
            }
        }
        return 100;
    }

    private void backUpNow()
    {
        // Clearing first means lastBroadcast sees only this run's result, not the previous
        // backup's.
        shadowOf(support.app).clearBroadcastIntents();
        // Creates the service and delivers one start command with backup_key 1; the other test
        // uses 0.
        Robolectric.buildService(BackupService.class, new Intent().putExtra("backup_key", 1)).create()
                .startCommand(0, 1);
    }

    @Test
    public void uploadsThePhonePhotosAndASecondBackupSkipsThem() throws Exception
    {
        final File boxA = new File(support.folder, "public/alice/Photos/IMG_1.jpg");
        final File boxB = new File(support.folder, "public/alice/Photos/IMG_2.jpg");
        backUpNow();
        // Polls for up to 20 seconds until both copies are in the user's Photos folder and the
        // broadcast is 0.
        BoxTestSupport.waitFor("upload", 20000, () -> boxA.isFile() && boxB.isFile() && lastBroadcast() == 0);
        assertEquals(photoA.length(), boxA.length());
        long firstTime = boxA.lastModified();

        // Back-dating the box copy by one minute marks it: if the second backup rewrote the file,
        // its modification time would change and the final assertion would fail.
        boxA.setLastModified(firstTime - 60000);
        backUpNow();
        BoxTestSupport.waitFor("second backup", 20000, () -> lastBroadcast() == 0);
        assertEquals(firstTime - 60000, boxA.lastModified());
    }

    @Test
    public void autoBackupToAnotherBoxTurnsTheSwitchesOff() throws Exception
    {
        // Stores a device serial that differs from the box's; the test then expects broadcast 7,
        // the photo switch off and no uploaded copy.
        SharedPreferenceManager.getInstance().putString("device_sn", "OTHER-BOX");
        shadowOf(support.app).clearBroadcastIntents();
        Robolectric.buildService(BackupService.class, new Intent().putExtra("backup_key", 0)).create()
                .startCommand(0, 1);
        BoxTestSupport.waitFor("serial check", 20000, () -> lastBroadcast() == 7);
        assertFalse(SharedPreferenceManager.getInstance().getBoolean("wifi_upload_photo", true));
        assertFalse(new File(support.folder, "public/alice/Photos/IMG_1.jpg").exists());
        // Passes when no command was logged, or when none of the logged commands contains "#17#".
        assertTrue(support.box.getCommandLog().isEmpty() || !support.box.getCommandLog().toString().contains("#17#"));
    }
}
