/*
 * Opens a video from a file URI in NativePlayerActivity and drives it by touch. Taps on the play
 * view play, pause and play again (state 2, then 1, then 2 under type 3 and device "-1"). The push
 * button sends the video to the single declared renderer and shows the device view, and a finger
 * on the volume bar turns the renderer up. A second tap on the push button pulls back to the
 * phone, which leaves the renderer STOPPED. Back finishes the activity, and tearDown ends its
 * lifecycle before DlnaTestLan.reset.
 */
package com.huawei.android.ttshare.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo.DlnaTransportStateEnum;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.multiscreen.Touch;

import java.io.File;
import java.time.Duration;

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

/**
 * The video player by touch: play, pause, push to the renderer, pull back to the phone and back.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTouchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The controller is kept so that tearDown can pause, stop and destroy the activity.
     */
    private ActivityController<NativePlayerActivity> player;

    @Before
    public void setUp() throws Exception {
        DlnaTestLan.appStarted();
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.pause().stop().destroy();
        }
        DlnaTestLan.reset();
    }

    @Test
    public void buttonsPlayPausePushPullBackAndGoBack() throws Exception {
        DlnaTestLan.devices("DMR|Living Room TV");
        DlnaTestLan.startDlnaAndFind(1);
        DlnaTestLan.bindPlayerService();
        // Called only to create trip.mp4 in the temporary root; the returned item is not used.
        DlnaTestLan.song(tmp.getRoot(), "trip.mp4", 240000);
        // commit writes the preference synchronously, so "secretallow" is already true when the
        // activity is created below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("secretallow", true).commit();
        Intent open = new Intent(Intent.ACTION_VIEW);
        open.setDataAndType(Uri.fromFile(new File(tmp.getRoot(), "trip.mp4")), "video/*");
        player = Robolectric.buildActivity(NativePlayerActivity.class, open).setup();
        final NativePlayerActivity activity = player.get();
        final MediaPlayerManager manager = MediaPlayerManager.getInstance();
        View play = activity.findViewById(R.id.videoplayer_imageview_play);

        // Each tap on the same view toggles playback, so three taps give states 2, 1, 2.
        Touch.tap(play);
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayState(3, "-1") == 2, 10000));
        Touch.tap(play);
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayState(3, "-1") == 1, 10000));
        Touch.tap(play);
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayState(3, "-1") == 2, 10000));

        // Only one renderer is declared, so the first key of the DMR map is its ID.
        final int tv = DeviceManager.getInstance().getDeviceDMRMap().keySet().iterator().next();
        final DlnaUniswitch sdk = DlnaUniswitch.getInstance();
        Touch.tap(activity.findViewById(R.id.videoplayer_imageview_play_to_other_device));
        assertTrue(DlnaTestLan.waitFor(() -> sdk.dlnaApiDmcGetTransportInfo(tv, 0).getTranState()
                == DlnaTransportStateEnum.PLAYING, 10000));
        assertTrue(sdk.dlnaApiDmcGetPositionInfo(tv, 0).getTrackURI().endsWith("/trip.mp4"));
        // Once the push is done, the device view must be shown.
        assertTrue(DlnaTestLan.waitFor(() -> activity.findViewById(R.id.videoplayer_showDevices).isShown(), 10000));

        // a finger held high on the volume bar turns the renderer up; then the pull back
        showControls(activity);
        Touch.tap(activity.findViewById(R.id.videoplayer_imageview_control_volume));
        // The volume bar lives in the popup opened by the volume button, so it is read from the
        // latest popup window.
        View volume = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.videoplayer_verticalseekbar_volume);
        Touch.finger(volume, MotionEvent.ACTION_DOWN, 0.1f);
        // A finger held at 0.1 on this vertical bar is expected to set the renderer above 80.
        assertTrue(DlnaTestLan.waitFor(() -> sdk.dlnaApiDmcGetVolume(tv, 0, 6).getCurrentVolume() > 80, 10000));
        Touch.finger(volume, MotionEvent.ACTION_UP, 0.1f);
        // The same button that pushed now pulls back: the phone must play again and the renderer
        // must stop.
        Touch.tap(activity.findViewById(R.id.videoplayer_imageview_play_to_other_device));
        assertTrue(DlnaTestLan.waitFor(() -> manager.getPlayState(3, "-1") == 2, 10000));
        assertTrue(DlnaTestLan.waitFor(() -> sdk.dlnaApiDmcGetTransportInfo(tv, 0).getTranState()
                == DlnaTransportStateEnum.STOPPED, 10000));

        showControls(activity);
        // Controls are shown again first, because the back button is among the controls hidden
        // during the pull back.
        Touch.tap(activity.findViewById(R.id.videoplayer_imageview_back));
        assertTrue(activity.isFinishing());
    }

    /** The loading dialog of a push or pull hides the controls: a tap on the picture brings them back. */
    private static void showControls(NativePlayerActivity activity) {
        Touch.tap(activity.findViewById(R.id.videoplayer_container));
        // A 500 ms idle lets the controls appear before the next tap reaches them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
