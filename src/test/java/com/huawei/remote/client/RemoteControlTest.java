/*
 * Checks each job of RemoteClientActivity, opened as a multi-screen client, against a StubTvBox on
 * loopback addresses: search and the device chooser, connecting automatically or by choice,
 * disconnection, D-pad, TV and volume keys with vibration and key repeat, touch and mouse modes,
 * and the mode dialog. Most tests start with startConnected and then advance the main looper and
 * the clock together with runFor and waitUntil, because the box answers on real sockets.
 * Assertions compare the box's ordered event list with DISCOVER removed, and vibration is read
 * from Robolectric's shadow Vibrator.
 */
package com.huawei.remote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.huawei.multiscreen.Touch;
import com.huawei.remote.client.util.PreferenceHelper;
import com.huawei.remote.client.view.CheckButton;
import com.huawei.remote.liveroom.DeviceInfo;
import com.huawei.remote.liveroom.StubTvBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The jobs of the remote tab, each through RemoteClientActivity as a multi-screen client,
 * against the stand-in TV box.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest extends RemoteTestSupport {

    /**
     * Same filter as the home test: search entries vary in number, so only the key and mouse
     * events are kept.
     */
    private List<String> keyEvents() {
        List<String> keys = new ArrayList<String>();
        for (String event : events()) {
            if (!event.equals("DISCOVER")) {
                keys.add(event);
            }
        }
        return keys;
    }

    /**
     * Counts exact matches over the unfiltered list, so it can count DISCOVER entries too.
     */
    private int count(String event) {
        int n = 0;
        for (String e : events()) {
            if (e.equals(event)) {
                n++;
            }
        }
        return n;
    }

    private void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private void chooseMode(int itemId) {
        Touch.tap(activity.findViewById(R.id.remote_switch_mode_btn));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Touch.tap(dialog.getWindow().findViewById(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Duration of the last vibration recorded by the shadow Vibrator, cast to int. The vibration
     * test below expects 0 when vibration is turned off.
     */
    private int vibrated() {
        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
        return (int) shadowOf(vibrator).getMilliseconds();
    }

    // The search finds the box, fills the chooser and runs again every 10 s.
    @Test
    public void findsBoxFillsChooserAndSearchesAgainEvery10s() throws Exception {
        startConnected();
        View title = activity.findViewById(R.id.remote_devices_info_tv);
        // Tapping the title opens the device chooser as a PopupWindow.
        Touch.tap(title);
        PopupWindow chooser = shadowOf(context()).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        ListView list = (ListView) chooser.getContentView().findViewById(R.id.remote_dmr_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Living room", ((DeviceInfo) list.getAdapter().getItem(0)).getName());

        // Takes the search count before advancing the clock by 10 s. The wait then passes once at
        // least one more DISCOVER has arrived.
        final int searches = count("DISCOVER");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count("DISCOVER") > searches;
            }
        });
    }

    // No box answers.
    @Test
    public void noBoxShowsSearchFailed() throws Exception {
        // The box is started only so that a port is allocated, then stopped before the search.
        // Nothing answers, and the 300 ms timeout set in searchAt ends the search.
        box = startBox("Gone", "127.0.0.1");
        searchAt("127.0.0.1:" + box.getSearchPort());
        box.stop();
        wifiConnected();
        startScreen();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return string(R.string.remote_controller_search_fail).equals(infoText());
            }
        });
    }

    // One box connects by itself; the light and title follow; a lost box shows disconnected.
    @Test
    public void oneBoxConnectsByItselfAndLostBoxShowsDisconnected() throws Exception {
        startConnected();
        final ImageView light = (ImageView) activity.findViewById(R.id.remote_iv_lightalert);
        assertTrue(((CheckButton) activity.findViewById(R.id.remote_devices_img)).isChecked());
        // 400 ms after connecting, the alert light must be hidden.
        runFor(400);
        assertEquals(View.INVISIBLE, light.getVisibility());

        box.stop();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return string(R.string.remote_controller_disconnected).equals(infoText());
            }
        });
        assertEquals(View.VISIBLE, light.getVisibility());
        assertFalse(((CheckButton) activity.findViewById(R.id.remote_devices_img)).isChecked());
    }

    // Several boxes open the chooser instead of connecting; a row connects.
    @Test
    public void severalBoxesOpenChooser() throws Exception {
        // The second box is started first and stopped in the finally block, because tearDown stops
        // only the box held in the shared field.
        StubTvBox second = startBox("Bedroom", "127.0.0.2");
        try {
            box = startBox("Living room", "127.0.0.1");
            // The search address is a comma-separated list of address:port entries, one per box.
            searchAt("127.0.0.1:" + box.getSearchPort() + ",127.0.0.2:" + second.getSearchPort());
            wifiConnected();
            startScreen();
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    PopupWindow chooser = shadowOf(context()).getLatestPopupWindow();
                    return chooser != null && chooser.isShowing();
                }
            });
            ListView list = (ListView) shadowOf(context()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.remote_dmr_list);
            assertEquals(2, list.getAdapter().getCount());
            // With two boxes found, neither is connected until a row is chosen.
            assertEquals(0, box.getConnectionCount() + second.getConnectionCount());
            // Row order is not assumed; the test finds which row is Bedroom before tapping it.
            int bedroom = "Bedroom".equals(((DeviceInfo) list.getAdapter().getItem(0)).getName()) ? 0 : 1;
            Touch.tap(list.getChildAt(bedroom));
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return "Bedroom".equals(infoText());
                }
            });
        } finally {
            second.stop();
        }
    }

    // The D-pad regions and the TV buttons send key codes down then up, with vibration.
    @Test
    public void padAndTvButtonsSendKeys() throws Exception {
        startConnected();
        View pad = activity.findViewById(R.id.remote_region_tv_keyboard);
        int w = pad.getWidth();
        int h = pad.getHeight();
        // Tap positions are fractions of the pad's size, so the pad must be laid out with a
        // drawable.
        assertTrue(w > 0 && h > 0);
        assertTrue(((ImageView) pad).getDrawable() != null);
        tap(pad, w / 2f, h / 6f);
        runFor(200);
        tap(pad, w / 2f, h / 2f);
        runFor(200);
        Touch.tap(activity.findViewById(R.id.remote_tv_volumeup_btn));
        waitForEvents("KEY 24 1");
        assertEquals(Arrays.asList("KEY 19 0", "KEY 19 1", "KEY 23 0", "KEY 23 1", "KEY 24 0", "KEY 24 1"),
                keyEvents());
        // Each key press vibrates; the last vibration lasted 100 ms.
        assertEquals(100, vibrated());
    }

    // A held volume key repeats at an interval, not in a tight loop.
    @Test
    public void heldVolumeKeyRepeatsAtAnInterval() throws Exception {
        startConnected();
        View volume = activity.findViewById(R.id.remote_tv_volumedown_btn);
        // VOLUME_DOWN (25) is held for 1 s of clock and real time. Between 3 and 12 repeated downs
        // bounds the repeat rate without fixing its interval, and rules out a tight loop.
        touch(volume, MotionEvent.ACTION_DOWN, volume.getWidth() / 2f, volume.getHeight() / 2f);
        runFor(1000);
        touch(volume, MotionEvent.ACTION_UP, volume.getWidth() / 2f, volume.getHeight() / 2f);
        waitForEvents("KEY 25 1");
        int downs = count("KEY 25 0");
        assertTrue("downs: " + downs, downs >= 3 && downs <= 12);
    }

    // A cancelled press releases the key and stops its repeat.
    @Test
    public void cancelledPressStopsRepeating() throws Exception {
        startConnected();
        View pad = activity.findViewById(R.id.remote_region_tv_keyboard);
        // The left region (a sixth across, half down) sends DPAD_LEFT (21). ACTION_CANCEL must
        // send the up event just as a release would.
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 6f, pad.getHeight() / 2f);
        touch(pad, MotionEvent.ACTION_CANCEL, pad.getWidth() / 6f, pad.getHeight() / 2f);
        waitForEvents("KEY 21 1");
        // After another second, no repeated down may have been added.
        runFor(1000);
        assertEquals(Arrays.asList("KEY 21 0", "KEY 21 1"), keyEvents());
    }

    // Touch mode sends D-pad clicks for flings and centre for a tap; mouse mode sends moves
    // and the button.
    @Test
    public void touchAndMouseModes() throws Exception {
        startConnected();
        chooseMode(R.id.remote_mode_list_ll_touch);
        View cursor = activity.findViewById(R.id.remote_touch_gesture_cursor);
        // A 120 px swipe to the left sends DPAD_LEFT, and a later tap sends DPAD_CENTER. The 200
        // ms pause keeps the tap apart from the flick.
        touch(cursor, MotionEvent.ACTION_DOWN, 300, 200);
        touch(cursor, MotionEvent.ACTION_MOVE, 250, 200);
        touch(cursor, MotionEvent.ACTION_MOVE, 180, 200);
        touch(cursor, MotionEvent.ACTION_UP, 180, 200);
        waitForEvents("KEY 21 1");
        runFor(200);
        tap(cursor, 100, 100);
        waitForEvents("KEY 23 1");
        assertEquals(Arrays.asList("KEY 21 0", "KEY 21 1", "KEY 23 0", "KEY 23 1"), keyEvents());

        chooseMode(R.id.remote_mode_list_ll_mouse);
        touch(cursor, MotionEvent.ACTION_DOWN, 100, 100);
        runFor(60);
        touch(cursor, MotionEvent.ACTION_MOVE, 130, 120);
        runFor(60);
        touch(cursor, MotionEvent.ACTION_MOVE, 160, 140);
        touch(cursor, MotionEvent.ACTION_UP, 160, 140);
        runFor(100);
        tap(cursor, 160, 140);
        waitForEvents("KEYNAME KEY_MOUSE_TOUCH_UP 1");
        // Index 4 skips the four touch-mode events.
        List<String> mouse = keyEvents().subList(4, keyEvents().size());
        // Each move of (30, 20) is reported as MOUSE 120 80. The drag's release adds nothing, and
        // the separate tap sends the mouse button down (0) and then up (1).
        assertEquals(Arrays.asList("MOUSE 120 80", "MOUSE 120 80", "KEYNAME KEY_MOUSE_TOUCH_DOWN 0",
                "KEYNAME KEY_MOUSE_TOUCH_UP 1"), mouse);
    }

    // In touch mode a tap shows the point for 500 ms, and a second tap on the same spot shows it
    // again.
    @Test
    public void touchPointShowsAgainForATapOnTheSameSpot() throws Exception {
        startConnected();
        chooseMode(R.id.remote_mode_list_ll_touch);
        View cursor = activity.findViewById(R.id.remote_touch_gesture_cursor);
        View point = activity.findViewById(R.id.remote_touch_point);
        // Each tap is checked right away. At 600 ms the first tap's 500 ms display has ended, so
        // the point must be gone.
        tap(cursor, 100, 100);
        assertTrue(drawsAnything(point));
        runFor(600);
        assertFalse(drawsAnything(point));
        tap(cursor, 100, 100);
        assertTrue(drawsAnything(point));
    }

    /**
     * Draws the view into an ARGB bitmap and reports whether any pixel has non-zero alpha. The
     * view must have a non-zero width and height, or createBitmap throws.
     */
    private static boolean drawsAnything(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    // The mode chooser switches the pad and keeps the choice.
    @Test
    public void modeChooserSwitchesPadAndKeepsChoice() throws Exception {
        startConnected();
        chooseMode(R.id.remote_mode_list_ll_mouse);
        // In mouse mode the keyboard pad is GONE and the mouse background is VISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.remote_region_tv_keyboard).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remote_mouse_bg).getVisibility());

        Touch.tap(activity.findViewById(R.id.remote_switch_mode_btn));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View mouseMark = dialog.getWindow().findViewById(R.id.remote_mode_list_iv_mouse);
        View keyboardMark = dialog.getWindow().findViewById(R.id.remote_mode_list_iv_keyboard);
        // The dialog marks the current mode by its background drawable resource, checked for the
        // chosen row and unchecked for the others.
        assertEquals(R.drawable.remote_mode_ic_checked, shadowOf(mouseMark.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.remote_mode_ic_unchecked,
                shadowOf(keyboardMark.getBackground()).getCreatedFromResId());

        Touch.tap(dialog.getWindow().findViewById(R.id.remote_mode_list_ll_keyboard));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remote_region_tv_keyboard).getVisibility());
        // Going back to the keyboard leaves the mouse background INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.remote_mouse_bg).getVisibility());
    }

    // The vibration setting turns the key vibration off and on.
    @Test
    public void vibrationSettingTurnsVibrationOffAndOn() throws Exception {
        // The preference is written before the screen starts, so the first BACK (4) tap must
        // record no vibration.
        new PreferenceHelper(context()).setVibrateEnabled(false);
        startConnected();
        View back = activity.findViewById(R.id.remote_tv_back_btn);
        Touch.tap(back);
        waitForEvents("KEY 4 1");
        assertEquals(0, vibrated());

        new PreferenceHelper(context()).setVibrateEnabled(true);
        // The screen is paused and resumed after vibration is turned back on. The tap that follows
        // is expected to vibrate right away, without waiting for the box.
        controller.pause().resume();
        Touch.tap(back);
        assertEquals(100, vibrated());
    }
}
