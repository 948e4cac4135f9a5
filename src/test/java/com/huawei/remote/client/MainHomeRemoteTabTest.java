/*
 * Runs the remote tab inside MainHomeActivity against a StubTvBox set up through
 * RemoteTestSupport, and checks the settings screen's vibration switch. The first test follows the
 * box from search to connection. It then sends D-pad and volume keys, a touch-mode flick and a
 * mouse-mode move, and ends with the disconnected title once the box stops. Events the box records
 * are passed through sent() and compared by position. The static DlnaApplication.isCheckedGuide is
 * set before the home is built and cleared after every test, so it does not carry over into other
 * tests.
 */
package com.huawei.remote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.multiscreen.Touch;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.remote.client.util.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The home's remote tab, opened from the navigation, drives one stand-in box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.huawei.multiscreen.MultiScreenApplication.class)
public class MainHomeRemoteTabTest extends RemoteTestSupport {
    static {
        // the application binds PlayerService and casts its binder: bind the real service
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private MainHomeActivity home;

    /**
     * The box's events minus every DISCOVER entry. Searches repeat over time, so their number
     * varies, and removing them makes the list indices used below stable.
     */
    private List<String> sent() {
        List<String> sent = new ArrayList<String>();
        for (String event : events()) {
            if (!event.equals("DISCOVER")) {
                sent.add(event);
            }
        }
        return sent;
    }

    /**
     * Opens the mode dialog and taps one of its rows. It then idles the main looper so the new
     * mode is applied before the next touch arrives.
     */
    private void chooseMode(int itemId) {
        Touch.tap(home.findViewById(R.id.remote_switch_mode_btn));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Touch.tap(dialog.getWindow().findViewById(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A press and release at one point, with x and y measured from the view's top-left corner.
     */
    private void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @After
    public void resetGuide() {
        DlnaApplication.isCheckedGuide = false;
    }

    @Test
    public void remoteTabFindsConnectsAndDrivesTheBox() throws Exception {
        box = startBox("Living room", "127.0.0.1");
        searchAt("127.0.0.1:" + box.getSearchPort());
        wifiConnected();
        // Set before the activity is built; resetGuide clears it again.
        DlnaApplication.isCheckedGuide = true;
        home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // the home takes touches 1 s after its first resume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.rl_remoteclient).performClick();
        final TextView info = (TextView) home.findViewById(R.id.remote_devices_info_tv);
        // Passes only once the title shows the box name and the box reports exactly one
        // connection.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Living room".equals(info.getText().toString()) && box.getConnectionCount() == 1;
            }
        });
        assertEquals(2, home.getCurrentTab());

        View pad = home.findViewById(R.id.remote_region_tv_keyboard);
        assertTrue(pad.getWidth() > 0);
        // A sixth of the way down is the pad's upper region, which sends Android's KEYCODE_DPAD_UP
        // (19); the centre sends DPAD_CENTER (23). Each tap is followed by 200 ms of clock and
        // looper time.
        tap(pad, pad.getWidth() / 2f, pad.getHeight() / 6f);
        runFor(200);
        tap(pad, pad.getWidth() / 2f, pad.getHeight() / 2f);
        runFor(200);
        Touch.tap(home.findViewById(R.id.remote_tv_volumeup_btn));
        waitForEvents("KEY 24 1");
        // Each key goes out as code then 0 (down), then code then 1 (up). 24 is VOLUME_UP.
        assertEquals(Arrays.asList("KEY 19 0", "KEY 19 1", "KEY 23 0", "KEY 23 1", "KEY 24 0", "KEY 24 1"),
                sent());

        chooseMode(R.id.remote_mode_list_ll_touch);
        View cursor = home.findViewById(R.id.remote_touch_gesture_cursor);
        // A 120 px swipe to the left, from x 300 to 180, is read as a left flick and sends
        // DPAD_LEFT (21). Indices 6 and 8 skip the six pad events sent before it.
        touch(cursor, MotionEvent.ACTION_DOWN, 300, 200);
        touch(cursor, MotionEvent.ACTION_MOVE, 250, 200);
        touch(cursor, MotionEvent.ACTION_MOVE, 180, 200);
        touch(cursor, MotionEvent.ACTION_UP, 180, 200);
        waitForEvents("KEY 21 1");
        assertEquals(Arrays.asList("KEY 21 0", "KEY 21 1"), sent().subList(6, 8));

        chooseMode(R.id.remote_mode_list_ll_mouse);
        // The finger moves by (30, 20). Only the signs of the first MOUSE event after the eight
        // key events are checked.
        touch(cursor, MotionEvent.ACTION_DOWN, 100, 100);
        runFor(60);
        touch(cursor, MotionEvent.ACTION_MOVE, 130, 120);
        touch(cursor, MotionEvent.ACTION_UP, 130, 120);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sent().size() > 8;
            }
        });
        String[] move = sent().get(8).split(" ");
        assertEquals("MOUSE", move[0]);
        assertTrue(Integer.parseInt(move[1]) > 0 && Integer.parseInt(move[2]) > 0);

        // Stopping the box makes the title switch to the disconnected string.
        box.stop();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return home.getString(R.string.remote_controller_disconnected).equals(info.getText().toString());
            }
        });
    }

    @Test
    public void vibrationSwitchOfTheSettingsTogglesByATap() throws Exception {
        // No box and no Wi-Fi are set up; only the settings page is used.
        home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // the home takes touches 1 s after its first resume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.iv_setting).performClick();
        // Reads the stored vibration preference, so each assertion sees the effect of the switch
        // tap directly before it.
        PreferenceHelper vibrate = new PreferenceHelper(home);
        boolean before = vibrate.isVibrateEnabled();
        View vibrateSwitch = home.findViewById(R.id.sb_vibrative);
        Touch.tap(vibrateSwitch);
        assertEquals(!before, vibrate.isVibrateEnabled());
        // A second tap must restore the starting value, whichever value that was.
        Touch.tap(vibrateSwitch);
        assertEquals(before, vibrate.isVibrateEnabled());
    }
}
