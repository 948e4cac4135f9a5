package com.huawei.remote.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.huawei.remote.client.activity.RemoteClientActivity;
import com.huawei.remote.client.liveroom.LiveRoomCtrl;
import com.huawei.remote.liveroom.LiveRoom;
import com.huawei.remote.liveroom.StubTvBox;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the remote tests: a stand-in TV box on 127.0.0.1, Wi-Fi connected, and the remote
 * screen as the home embeds it (a multi-screen client). The plain Application keeps the tests to
 * the remote part.
 */
@Config(application = android.app.Application.class)
public abstract class RemoteTestSupport {

    protected StubTvBox box;

    protected ActivityController<RemoteClientActivity> controller;

    protected RemoteClientActivity activity;

    protected android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    protected StubTvBox startBox(String name, String address) throws Exception {
        StubTvBox started = new StubTvBox(name, address, 0, null);
        started.start();
        return started;
    }

    protected void searchAt(String addresses) {
        System.setProperty(LiveRoom.PROP_SEARCH_ADDRESS, addresses);
        System.setProperty(LiveRoom.PROP_SEARCH_TIMEOUT, "300");
    }

    protected void wifiConnected() throws Exception {
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Starts one box, Wi-Fi and the remote screen, and waits until the box is connected. */
    protected void startConnected() throws Exception {
        box = startBox("Living room", "127.0.0.1");
        searchAt("127.0.0.1:" + box.getSearchPort());
        wifiConnected();
        startScreen();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Living room".equals(infoText()) && box.getConnectionCount() == 1;
            }
        });
    }

    protected void startScreen() {
        Intent intent = new Intent(context(), RemoteClientActivity.class)
                .putExtra(RemoteClientActivity.IS_MULTISCREEN_CLIENT, true);
        controller = Robolectric.buildActivity(RemoteClientActivity.class, intent).setup();
        activity = controller.get();
    }

    protected String infoText() {
        return ((TextView) activity.findViewById(R.id.remote_devices_info_tv)).getText().toString();
    }

    /** Lets the main looper and the clock run in small steps until the condition holds (at most ~8 s). */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("condition not reached", condition.call());
    }

    /** Runs the main looper and the clock for the given time, in real time too. */
    protected void runFor(long millis) throws Exception {
        for (long t = 0; t < millis; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected void waitForEvents(final String... events) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return box.getEvents().containsAll(java.util.Arrays.asList(events));
            }
        });
    }

    /** A touch at (x, y) of the view, given to the root of its window as a finger's would be. */
    protected static void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    protected List<String> events() {
        return box.getEvents();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // onDestroy of the screen ends the process (System.exit), so the screen is only paused.
            controller.pause();
        }
        Field field = LiveRoomCtrl.class.getDeclaredField("instance");
        field.setAccessible(true);
        LiveRoomCtrl ctrl = (LiveRoomCtrl) field.get(null);
        if (ctrl != null) {
            ctrl.destroy();
        }
        if (box != null) {
            box.stop();
        }
        System.clearProperty(LiveRoom.PROP_SEARCH_ADDRESS);
        System.clearProperty(LiveRoom.PROP_SEARCH_TIMEOUT);
    }
}
