/*
 * Drives Wi-Fi connect and disconnect through Robolectric's shadow connectivity and Wi-Fi
 * managers, and checks that the DLNA booted flag in GlobalVariables follows them through
 * AppBackEndService. setWifi makes the two managers agree on one state, broadcasts the change and
 * drains the main looper, so the receiver has run before any assertion. setUp clears static flags
 * and the WifiStateManager instance first, because they outlive a single test in the same process.
 * One test goes through a real home activity to the lost-Wi-Fi dialog; the other checks that a
 * one-second drop followed by reconnection leaves DLNA booted.
 */
package com.huawei.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.AppBackEndService;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.wifi.WifiStateManager;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

/** Wi-Fi changes reach WifiStateChangeReceiver through AppBackEndService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThreadSleepSystemClock.class)
public class WifiChangeTest {
    static {
        // Set in a static initializer so it is in place before the runner creates the application
        // for the first test.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Before
    public void setUp() {
        // Starts each test with DLNA reported as not booted, so the assertTrue after the first
        // setWifi(true) proves that the broadcast booted it.
        GlobalVariables.setDlnaServiceBooted(false);
        // Cleared together with the static flags below so that a previous test's Wi-Fi state
        // cannot decide this test's result.
        WifiStateManager.destroyInstance();
        // process-wide state an earlier test may have left
        GlobalVariables.IN_HOME = false;
        GlobalVariables.setActivity(null);
        // The first test sets this to true, so resetting it keeps the second test from running as
        // a user logged in by name.
        DlnaApplication.isLoadingByName = false;
    }

    /**
     * Disconnected means no active network, a null BSSID and no address. Connected means the Wi-Fi
     * entry is also the active network, with the loopback address.
     */
    private static void setWifi(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        // The arguments are type TYPE_WIFI, subtype 0 and available true; both the detailed state
        // and the coarse state are chosen from connected.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // A null active network is how ConnectivityManager reports no connection at all, not just
        // a disconnected Wi-Fi entry.
        shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setBSSID(connected ? "02:00:00:00:00:01" : null);
        if (connected) {
            // An address is set only when connected; loopback gives the connection info an IP
            // without any real network.
            shadowOf(wifiInfo).setInetAddress(InetAddress.getLoopbackAddress());
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // Delivers the broadcast queued by sendBroadcast; without this idle the assertions would
        // still see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiStartsDlnaAndItsLossStopsDlnaWithTheLostDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() drives the home to resumed; the home starts AppBackEndService during this, but
        // Robolectric only records the start intent and creates no service.
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        Intent started;
        // Other services may be started first, so recorded intents are consumed until
        // AppBackEndService's appears; assertNotNull fails the test if the queue runs out first.
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("home starts AppBackEndService", started);
        } while (!AppBackEndService.class.getName().equals(started.getComponent().getClassName()));
        // Built from the recorded intent and driven only through create(), so everything checked
        // later must follow from onCreate and the broadcasts.
        ServiceController<AppBackEndService> service = Robolectric.buildService(AppBackEndService.class, started).create();

        // A non-empty uid; the loop below waits for the logout to empty it.
        DlnaApplication.mUid = "u1";
        setWifi(true);
        assertTrue(GlobalVariables.getDlnaServiceBooted());
        // On Wi-Fi the home checks the box's disk on a thread; with no box known that ends in a
        // logout on the UI thread. Let it end before the user is taken as logged in.
        for (int i = 0; i < 500 && !"".equals(DlnaApplication.mUid); i++) {
            try {
                // This is a real sleep because the disk check runs on another thread; 500 rounds
                // of 10 ms give about 5 s, after which the test goes on whatever the uid is.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
            // Runs the logout that was posted to the UI thread, which is how mUid becomes empty.
            shadowOf(Looper.getMainLooper()).idle();
        }

        DlnaApplication.isLoadingByName = true; // logged in by name: the lost dialog applies
        setWifi(false);
        // Advances the main looper's clock by 3 s so that delayed work posted on the disconnect
        // runs before the assertion.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(GlobalVariables.getDlnaServiceBooted());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // the home's own 3 s wait
        // ShadowDialog keeps the most recently shown dialog; its alert_tv must hold the
        // wifi_is_off_notice text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.wifi_is_off_notice),
                ((TextView) dialog.findViewById(R.id.alert_tv)).getText().toString());
        // Ends the service and the home built in this test.
        service.destroy();
        home.finish();
    }

    @Test
    public void dropShorterThanTheGracePeriodKeepsDlna() {
        // Built with no intent and no home activity, so only the service's own handling of the
        // broadcasts is exercised here.
        ServiceController<AppBackEndService> service = Robolectric.buildService(AppBackEndService.class).create();
        setWifi(true);
        assertTrue(GlobalVariables.getDlnaServiceBooted());

        setWifi(false);
        // One simulated second of disconnection, then Wi-Fi returns before the 3 s idle; DLNA
        // still booted afterwards means the short drop did not stop it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        setWifi(true);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(GlobalVariables.getDlnaServiceBooted());
        service.destroy();
    }
}
