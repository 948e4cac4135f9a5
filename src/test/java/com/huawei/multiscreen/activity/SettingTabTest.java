/*
 * Drives the settings tab of MainHomeActivity as a user would: the tab is opened by tapping the
 * panel's setting icon, and each control is scrolled into its ScrollView and tapped. Results are
 * read back from the default SharedPreferences, from the activities and services Robolectric
 * records, from toasts and from the latest dialog. Update checks go to a local server fed from a
 * temporary folder, whose URL is passed in a system property; tearDown clears that property and
 * stops the server. Several tests destroy the home and open settings again, to prove that what was
 * stored is shown on the next start. Because background work runs on real threads, idleUntil
 * alternates looper idling with real sleeps.
 */
package com.huawei.multiscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.util.magicbox.BackupService;
import com.huawei.gateway.feedback.FeedbackActivity;
import com.huawei.gateway.update.standin.StandInUpdateServer;
import com.huawei.multiscreen.HomeTest;
import com.huawei.multiscreen.Touch;
import com.huawei.multiscreen.view.SlidingSwitch;
import com.huawei.mytime.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tab on the home activity: switches, upload now, update check and the background
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {
    static {
        // the application binds PlayerService and casts its binder: bind the real service
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * A fresh folder for each test, holding the update files and the pictures; JUnit removes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    /**
     * Kept so that tearDown and the reopen steps can drive the current home through pause, stop
     * and destroy.
     */
    private ActivityController<MainHomeActivity> homeController;

    private MainHomeActivity home;

    /**
     * Reassigned by every openSettings, so after a reopen it is the new home's tab.
     */
    private SettingTab tab;

    /**
     * The tab's root view, through which all tab controls are found; it is re-read after a reopen,
     * so lookups never reach a destroyed home's views.
     */
    private View content;

    /**
     * Non-null only after startUpdateServer; the failure test stops the server itself and sets
     * this to null, so tearDown does not stop it a second time.
     */
    private StandInUpdateServer updateServer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // DlnaApplication shows its toasts only while this app is the top task
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // The single running task has this app's home as its top activity, which is the condition
        // for DlnaApplication's toasts.
        top.topActivity = new ComponentName(app, MainHomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // Runs before every test, so each test starts on the tab of a fresh home.
        openSettings();
    }

    /** Starts the home and taps the panel's setting icon, as a person does. */
    private void openSettings() {
        homeController = Robolectric.buildActivity(MainHomeActivity.class).setup();
        home = homeController.get();
        // settle runs before and after the tap, so the icon is tapped on a started home and
        // mSettingActivity is read after the tap has been handled.
        HomeTest.settle(home);
        Touch.tap(home.findViewById(R.id.iv_setting));
        HomeTest.settle(home);
        tab = home.mSettingActivity;
        content = tab.getcontentView();
    }

    @After
    public void tearDown() {
        // Ends the current home; a test that reopened settings has already destroyed the earlier
        // homes.
        homeController.pause().stop().destroy();
        if (updateServer != null) {
            updateServer.stop();
        }
        // The property is process-wide; clearing it keeps later tests from checking a server that
        // no longer runs.
        System.clearProperty("mytime.update.url");
    }

    /** Scrolls the settings so the control shows, as a person drags them, then taps its centre. */
    private void tap(int id) {
        View view = content.findViewById(id);
        int top = 0;
        View v = view;
        // Adds up each ancestor's top offset until the parent is the ScrollView, giving the
        // control's offset inside the scrolled content. The control must lie inside a ScrollView.
        while (!(v.getParent() instanceof ScrollView)) {
            top += v.getTop();
            v = (View) v.getParent();
        }
        ScrollView list = (ScrollView) v.getParent();
        // Centres the control: a top of 900, a list height of 600 and a view height of 100 give
        // 900 - (600-100)/2 = 650. A control near the top gives a negative result, which is
        // clamped to 0.
        list.scrollTo(0, Math.max(0, top - (list.getHeight() - view.getHeight()) / 2));
        Touch.tap(view);
    }

    private boolean isOn(int switchId) {
        // This is the switch's own displayed state, as opposed to the stored preference that pref
        // reads.
        return ((SlidingSwitch) content.findViewById(switchId)).getIsOn();
    }

    private boolean pref(String key) {
        // A missing key reads as false, so a key that was never written and a key stored as false
        // look the same.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false);
    }

    private Intent lastStartedService() {
        Intent last = null;
        // Drains the queue of recorded started services and returns the newest one, or null if
        // none. Draining means a later call sees only services started after this one.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            last = i;
        }
        return last;
    }

    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the TYPE_WIFI entry changes: no broadcast is sent and the active network is left as
        // it was.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of idling and 20 ms real sleeps, about 10 s, so that work on other
        // threads can finish and whatever it posts to the main looper runs. The final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void switchesStoreTheirStateAndShowItWhenTheTabOpensAgain() {
        // the upload switches are on the auto-upload page; its menu icon leads back
        tap(R.id.rl_open_auto_upload_setting);
        // Turning the photo switch on both stores wifi_upload_photo and starts BackupService,
        // whose intent must carry backup_key 4.
        tap(R.id.sb_upload_photo);
        assertTrue(pref("wifi_upload_photo"));
        Intent backup = lastStartedService();
        assertEquals(BackupService.class.getName(), backup.getComponent().getClassName());
        assertEquals(4, backup.getIntExtra("backup_key", -1));
        Touch.tap(content.findViewById(R.id.tips_more));

        tap(R.id.sb_open_share);
        tap(R.id.sb_camera_push);
        tap(R.id.sb_re_control);
        // The vibration switch's stored key is not checked, so the test only requires it to flip
        // from whatever it showed.
        boolean vibrate = isOn(R.id.sb_vibrative);
        tap(R.id.sb_vibrative);
        assertEquals(!vibrate, isOn(R.id.sb_vibrative));
        // These keys read true only if they were written as true, since pref defaults to false.
        assertTrue(pref("share_on_off"));
        assertTrue(pref("camera_push_off"));

        // the tab opens again (a new home): each switch shows what was stored
        homeController.pause().stop().destroy();
        // A new home and a new tab: content now points at views built from the stored state.
        openSettings();
        assertTrue(isOn(R.id.sb_open_share));
        assertTrue(pref("share_on_off"));
        assertTrue(isOn(R.id.sb_camera_push));
        assertTrue(isOn(R.id.sb_re_control));
        assertTrue(isOn(R.id.sb_upload_photo));

        // one tap switches a shown-on switch off again
        tap(R.id.sb_open_share);
        assertFalse(pref("share_on_off"));
        assertFalse(isOn(R.id.sb_open_share));
    }

    @Test
    public void linkRowsOpenPrivacyFeedbackAnalyticsAndAbout() {
        // Each row starts an activity that Robolectric records; getNextStartedActivity returns
        // them in order, so each check reads the intent of the tap just before it.
        tap(R.id.rl_private);
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(home.getString(R.string.html_privacy), privacy.getDataString());
        tap(R.id.rl_suggest);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.rl_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Analytics opens a dialog rather than an activity; finding its checkbox proves that it is
        // the analytics dialog.
        tap(R.id.rl_analytics);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.analytics_dialog_checkbox));
    }

    @Test
    public void uploadNowNeedsWifiThenAsksAndStartsTheBackup() {
        // With the Wi-Fi entry marked disconnected, upload now must refuse with the wifi_isoff
        // toast.
        setWifi(false);
        tap(R.id.rl_open_auto_upload_setting);
        tap(R.id.rl_upload_now);
        assertEquals(home.getString(R.string.wifi_isoff), ShadowToast.getTextOfLatestToast());

        setWifi(true);
        // Marks the user as logged in by name; it is reset in finally because the field is static
        // and would otherwise leak into other tests.
        DlnaApplication.isLoadingByName = true;
        try {
            tap(R.id.rl_upload_now);
            Dialog ensure = ShadowDialog.getLatestDialog();
            assertTrue(ensure.isShowing());
            // Called only to empty the started-service queue, so the next call returns the start
            // that the dialog's left button causes.
            lastStartedService();
            Touch.tap(ensure.findViewById(R.id.leftBtn));
            Intent backup = lastStartedService();
            // The left button's backup start must carry backup_key 1, not the 4 that the photo
            // switch sends.
            assertEquals(1, backup.getIntExtra("backup_key", -1));
        } finally {
            DlnaApplication.isLoadingByName = false;
        }

        // The label is the row's first child; it is held so its text can be read after each
        // broadcast.
        TextView label = (TextView) ((RelativeLayout) content.findViewById(R.id.rl_upload_now)).getChildAt(0);
        // backup_broadcast 1 switches the label to backupcancel and 0 switches it back to
        // upload_now; each idle delivers its broadcast before the check.
        home.sendBroadcast(new Intent("com.huawei.multiscreen.RECEIVER").putExtra("backup_broadcast", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.backupcancel), label.getText().toString());
        home.sendBroadcast(new Intent("com.huawei.multiscreen.RECEIVER").putExtra("backup_broadcast", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.upload_now), label.getText().toString());
    }

    /**
     * Writes a 4096-byte APK file and an update.properties describing it, starts a server on that
     * folder and points the app at the server's check URL.
     */
    private void startUpdateServer(int versionCode) throws Exception {
        File folder = tmp.newFolder();
        FileOutputStream out = new FileOutputStream(new File(folder, "MyTime.apk"));
        out.write(new byte[4096]);
        out.close();
        out = new FileOutputStream(new File(folder, "update.properties"));
        // The changelog separates its items with |. As the tests below show, versionCode 2 is
        // offered as newer, while 1 counts as the installed version.
        out.write(("file=MyTime.apk\nversionCode=" + versionCode + "\nversionName=" + versionCode
                + ".0\npackageName=com.huawei.mytime\nchangelog=Faster sync|New icons\n").getBytes("UTF-8"));
        out.close();
        updateServer = new StandInUpdateServer(folder, 0);
        updateServer.start();
        // Set only after start, once the server's check URL is known.
        System.setProperty("mytime.update.url", updateServer.getCheckUrl());
    }

    @Test
    public void updateCheckOffersANewerVersion() throws Exception {
        startUpdateServer(2);
        tap(R.id.rl_update);
        // The check completes off the main thread, so the dialog is waited for; only an
        // AlertDialog that shows the version label counts.
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && d.isShowing()
                        && d.findViewById(R.id.update_version_label) != null;
            }
        });
        // the changelog's lines and the version line, both light on the dark dialog
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView changelog = (TextView) dialog.findViewById(R.id.update_detail_tx1);
        // The two changelog items, split at |, must be shown on separate lines.
        assertEquals("Faster sync\nNew icons", changelog.getText().toString());
        TextView version = (TextView) dialog.findViewById(R.id.update_version_label);
        for (TextView line : new TextView[] { version, changelog }) {
            // Luminance above 0.4 means the text is light enough to read on the dark dialog; white
            // gives 1.
            assertTrue(android.graphics.Color.luminance(line.getCurrentTextColor()) > 0.4f);
        }
    }

    @Test
    public void updateCheckWithTheSameVersionSaysThereIsNone() throws Exception {
        // The same version code as the installed app, so only the update_no_new_version toast is
        // expected.
        startUpdateServer(1);
        tap(R.id.rl_update);
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return home.getString(R.string.update_no_new_version).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void failedUpdateCheckShowsTheErrorDialog() throws Exception {
        startUpdateServer(2);
        // Started only to get a URL, then stopped, so the check reaches an address where nothing
        // answers.
        updateServer.stop();
        updateServer = null;
        tap(R.id.rl_update);
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // Matched on the alert's title, read through its shadow, so that only the
                // update_check_failed dialog counts.
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing()
                        && home.getString(R.string.update_check_failed).equals(shadowOf(d).getTitle().toString());
            }
        });
    }

    /** The system's media store, which the platform asks to scan a camera output file. */
    public static class MediaProvider extends android.content.ContentProvider {
        /**
         * Answers every call, whatever the method and arguments, with a bundle whose out entry is
         * one fixed media content URI, so the scan request gets a non-null result.
         */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable("out", Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The remaining overrides do nothing beyond returning true, null or 0.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void photoTakenWithTheCameraShowsInTheTab() throws Exception {
        // External storage is reported as mounted before the photo is taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaProvider under MediaStore.AUTHORITY, so requests to the media store reach
        // it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        tap(R.id.ib_add_pho);
        // The popup's take-picture button must start ACTION_IMAGE_CAPTURE; Robolectric records it
        // for a result instead of opening a camera.
        Touch.tap(tab.getPopwindow().getContentView().findViewById(R.id.btn_take_pic));
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Util.currentPhoPath is the output file the tab chose; writing a 16x16 PNG there plays
        // the camera's part.
        File photo = new File(com.huawei.multiscreen.util.Util.currentPhoPath);
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // RESULT_OK with no data intent; the tab must then store the output path under
        // DISPLAY_PIC.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals(photo.getPath(), PreferenceManager.getDefaultSharedPreferences(app).getString(SettingTab.DISPLAY_PIC, ""));
        final ImageButton shown = (ImageButton) content.findViewById(R.id.ib_add_pho);
        // The picture reaches the button later, so its drawable is waited for.
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shown.getDrawable() != null;
            }
        });
    }

    /** Waits for the stored picture in the tab, then for the frame that marks frameId's picture as chosen. */
    private void waitChosen(final int frameId) throws Exception {
        // The chosen frame must have ic_change_bg_frame_def as its background and the other
        // ic_change_bg_frame_add; for example, rl_default expects def on def and add on own.
        final View own = content.findViewById(R.id.rl_add_pho);
        final View def = content.findViewById(R.id.rl_default);
        // The stored picture must already be shown, so a frame check cannot pass on a tab that has
        // not loaded it yet.
        idleUntil(() -> ((ImageButton) content.findViewById(R.id.ib_add_pho)).getDrawable() != null
                && shadowOf(own.getBackground()).getCreatedFromResId() == (frameId == R.id.rl_add_pho ? R.drawable.ic_change_bg_frame_def : R.drawable.ic_change_bg_frame_add)
                && shadowOf(def.getBackground()).getCreatedFromResId() == (frameId == R.id.rl_default ? R.drawable.ic_change_bg_frame_def : R.drawable.ic_change_bg_frame_add));
    }

    @Test
    public void pickedPictureShowsInTheTabAndEitherPictureStaysChosen() throws Exception {
        // A 16x16 PNG in the temporary folder, whose path is returned as the pick screen's result.
        File picture = tmp.newFile("pic.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        tap(R.id.ib_add_pho);
        assertTrue(tab.getPopwindow().isShowing());
        Touch.tap(tab.getPopwindow().getContentView().findViewById(R.id.btn_from_album));
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PhoDisplayActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The path goes under file_data; the tab must store it under DISPLAY_PIC.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("file_data", picture.getPath()));

        assertEquals(picture.getPath(), PreferenceManager.getDefaultSharedPreferences(app).getString(SettingTab.DISPLAY_PIC, ""));
        final ImageButton shown = (ImageButton) content.findViewById(R.id.ib_add_pho);
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shown.getDrawable() != null;
            }
        });
        // The small icon shows once a user picture is set.
        assertEquals(View.VISIBLE, content.findViewById(R.id.iv_add_pho_small).getVisibility());
        waitChosen(R.id.rl_add_pho);

        // the default picture, tapped, is still the chosen one when the home starts again
        tap(R.id.iv_default_pho);
        // Choosing the default picture gives the change_sucess_user toast.
        assertEquals(home.getString(R.string.change_sucess_user), ShadowToast.getTextOfLatestToast());
        homeController.pause().stop().destroy();
        openSettings();
        waitChosen(R.id.rl_default);

        // the own picture, tapped again, is chosen with the toast, and stays so
        int toasts = ShadowToast.shownToastCount();
        tap(R.id.ib_add_pho);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.change_sucess_user), ShadowToast.getTextOfLatestToast());
        waitChosen(R.id.rl_add_pho);
        homeController.pause().stop().destroy();
        openSettings();
        // Checked on a fresh home, so the choice of the user's own picture is shown to be stored,
        // not only displayed.
        waitChosen(R.id.rl_add_pho);
    }
}
