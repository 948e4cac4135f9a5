/*
 * Robolectric tests drive the home screen's My phone toolbar against the process-wide
 * MediaPlayerManager and the DLNA stack. The first test starts a local song on the phone player,
 * checks that the toolbar play button opens the music player, then pauses the home activity to
 * read the music notification and clicks its play/pause view, polling the player state after each
 * step. The camera tests make a DCIM folder, tap the camera button, write a photo and hand its
 * name to the home's first camera observer. One expects the image player after the camera result;
 * the other expects a listed renderer to report PLAYING with the photo's URI.
 */
package com.huawei.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo.DlnaTransportStateEnum;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.wifi.WifiStateManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.notification.NotificationMgr;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The toolbar's play button, the music notification and the camera. */
@RunWith(RobolectricTestRunner.class)
public class MediaFromHomeTest {
    static {
        // Set in the class initializer, so the property is in place before any test builds the
        // application or binds a service.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * Gives each test its own directory, deleted afterwards; the song file lives there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Refreshed in setUp because each test runs with a fresh application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a single test in the same JVM, so they are cleared to keep an
        // earlier test's values from carrying over.
        DlnaApplication.isLoadingByName = false;
        DlnaApplication.isHasDisk = false;
        // the player manager is process-wide: bind it to this test's application
        MediaPlayerManager.destroyInstance();
        MediaPlayerManager.getInstance().init(app);
        // Runs whatever init posted to the main looper before the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the panel's My phone once the home takes touches; its toolbar shows. */
    private static void openMyPhone(MainHomeActivity home) {
        // The first settle lets the home take touches; the second lets the toolbar that the tap
        // opens finish showing.
        HomeTest.settle(home);
        Touch.tap(home.findViewById(R.id.rl_ishare));
        HomeTest.settle(home);
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
     * posted callbacks run; the final assert makes a timeout fail with the last state seen. This
     * file waits for 2 after play and 1 after pause.
     */
    private static void waitForPlayState(int state) throws InterruptedException {
        for (int i = 0; i < 500 && MediaPlayerManager.getInstance().getPlayState(2, "-1") != state; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(state, MediaPlayerManager.getInstance().getPlayState(2, "-1"));
    }

    @Test
    public void playButtonReopensTheSongAndTheBackgroundShowsItsNotification() throws Exception {
        // The file is empty, so the shadow player and retriever are given its duration instead of
        // reading it.
        File song = tmp.newFile("one.mp3");
        String path = song.getAbsolutePath();
        // ShadowMediaPlayer looks media up by data source, so this entry gives the song a 200000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(Uri.encode(path))),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
        DLNAMediaInfo node = DLNAMediaInfo.getInstance("audio");
        node.setData(path);
        node.setName("one.mp3");
        node.setTitle("One");
        // One-item playlist built from the audio node; index 0 is then played.
        MediaPlayerManager.getInstance().setPlaylist(1, "-1", 0,
                Collections.singletonList(DLNAInfoUtil.convert(node)));
        MediaPlayerManager.getInstance().play(0, 2, "-1");
        waitForPlayState(2);

        // setup() takes the activity through create, start and resume.
        ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
        MainHomeActivity home = controller.get();
        openMyPhone(home);
        // With a song already playing, the toolbar play button reopens the music player for it.
        Touch.tap(home.getContainView().findViewById(R.id.toolbar_play));
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra("IS_FROM_PLAYING", false));
        assertEquals("-1", player.getStringExtra("CHOICED_DEVICE_ID"));

        // another app comes to the front (no task of ours on top): the song's notification shows
        controller.pause();
        // The shadow notification manager keeps posted notifications by id, so the music one can
        // be read back here.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(NotificationMgr.NOTIFICATION_MUSIC);
        assertNotNull(n);
        // Inflating the RemoteViews gives real views whose text can be checked and whose buttons
        // can be clicked.
        android.view.View bar = n.contentView.apply(app, null);
        assertEquals("One", ((android.widget.TextView) bar.findViewById(R.id.notification_music_name)).getText().toString());

        // its play/pause button pauses the phone's player; pressed again it plays on
        bar.findViewById(R.id.play_fg).performClick();
        waitForPlayState(1);
        // Resuming and pausing again posts the notification anew, so it is fetched and inflated
        // again rather than reusing the view from the earlier state.
        controller.resume();
        controller.pause();
        n = shadowOf(nm).getNotification(NotificationMgr.NOTIFICATION_MUSIC);
        n.contentView.apply(app, null).findViewById(R.id.play_fg).performClick();
        waitForPlayState(2);
        // Leaves the process-wide player paused so no playback runs on into later tests.
        MediaPlayerManager.getInstance().pause(2, "-1");
        waitForPlayState(1);
        home.finish();
    }

    @Test
    public void newPhotoFromTheCameraOpensInTheImagePlayerOnReturn() throws Exception {
        // The DCIM folder is created under external storage, so that storage must read as mounted
        // first.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        assertTrue(dcim.isDirectory() || dcim.mkdirs());
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        openMyPhone(home);
        Touch.tap(home.getContainView().findViewById(R.id.toolbar_camera));
        // The camera is started for a result, which the test later answers with RESULT_OK.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", camera.intent.getAction());

        // the camera writes a photo into DCIM: the home's observer reports it
        FileOutputStream out = new FileOutputStream(new File(dcim, "IMG_1.jpg"));
        out.write(new byte[4096]);
        out.close();
        // The observer is called directly with CLOSE_WRITE and the file name, as after the camera
        // finishes writing the file.
        home.mCameraObserverList.get(0).onEvent(FileObserver.CLOSE_WRITE, "IMG_1.jpg");

        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Advances the main looper by 600 ms so work delayed after the result has run before the
        // started activity is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ImagePlayerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getBooleanExtra("IS_FROM_CAMERA", false));
        assertEquals("-1", viewer.getStringExtra("CHOICED_DEVICE_ID"));
        home.finish();
    }

    @Test
    public void withCameraPushOnANewPhotoGoesStraightToTheTv() throws Exception {
        // Lists one renderer for the DLNA stack to find; cleared in the finally block.
        System.setProperty(DlnaUniswitch.PROP_DEVICES, "DMR|Living Room TV");
        // Reports Wi-Fi as connected, and the Wi-Fi state manager is dropped so its next instance
        // reads this state.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiStateManager.destroyInstance();
        GlobalVariables.setLastPushDMR(-1);
        try {
            // 0 is the expected return from starting the service.
            assertEquals(0, DLNAServiceManager.startDLNAService(true));
            DlnaUniswitch.getInstance().dlnaApiDmcSearchDevice();
            // Waits up to about five seconds for the search to fill the renderer map.
            for (int i = 0; i < 500 && DeviceManager.getInstance().getDeviceDMRMap().isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The first renderer found is the target of the push.
            int tv = DeviceManager.getInstance().getDeviceDMRMap().values().iterator().next().getDeviceID();
            // Stored before the home is built, so the home reads this value when it starts.
            SharedPreferenceManager.getInstance().putBoolean("camera_push_off", true);

            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
            assertTrue(dcim.isDirectory() || dcim.mkdirs());
            MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
            openMyPhone(home);
            Touch.tap(home.getContainView().findViewById(R.id.toolbar_camera));
            FileOutputStream out = new FileOutputStream(new File(dcim, "IMG_2.jpg"));
            out.write(new byte[4096]);
            out.close();
            home.mCameraObserverList.get(0).onEvent(FileObserver.CLOSE_WRITE, "IMG_2.jpg");

            // This loop does not idle the main looper, so it only waits for the push to progress
            // without it.
            for (int i = 0; i < 500 && DlnaUniswitch.getInstance().dlnaApiDmcGetTransportInfo(tv, 0).getTranState()
                    != DlnaTransportStateEnum.PLAYING; i++) {
                Thread.sleep(10);
            }
            assertEquals(DlnaTransportStateEnum.PLAYING,
                    DlnaUniswitch.getInstance().dlnaApiDmcGetTransportInfo(tv, 0).getTranState());
            // The track URI must name the new photo, not just any content.
            assertTrue(DlnaUniswitch.getInstance().dlnaApiDmcGetPositionInfo(tv, 0).getTrackURI().contains("IMG_2"));
            home.finish();
        } finally {
            System.clearProperty(DlnaUniswitch.PROP_DEVICES);
            DLNAServiceManager.stopDLNAService();
            DlnaUniswitch.getInstance().dlnaApiStackDestroy();
            GlobalVariables.setDlnaServiceBooted(false);
            DeviceManager.setDefault(null);
            WifiStateManager.destroyInstance();
        }
    }
}
