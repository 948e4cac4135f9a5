/*
 * Checks discovery end to end. Three devices are declared, AppBackEndService is created, Wi-Fi is
 * marked up and the DLNA service is started, and the test waits for DeviceManager's maps and the
 * listener's events. The push popup built by MediaPlayerManagerUtils must list both renderers.
 * Redeclaring the devices without one renderer must yield a removed event, and stopping the
 * service must empty DeviceManager with gone events for the rest.
 */
package com.huawei.android.ttshare.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.AppBackEndService;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.listener.DeviceChangeListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The stack starts when Wi-Fi is up, AppBackEndService searches, renderers and media
 * servers that come and go reach DeviceManager and the device listeners, and the push popup lists
 * the renderers.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryTest {
    /**
     * Only its root is used, as the media server's served folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Events are recorded as "added", "removed" or "gone" plus the friendly name. The list is
     * synchronized because the listener may be called from other threads while waitFor reads it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final DeviceChangeListener listener = new DeviceChangeListener() {
        @Override
        public void deviceAdded(Device dev) {
            events.add("added " + dev.getFriendlyName());
        }

        @Override
        public void deviceRemoved(Device dev) {
            events.add("removed " + dev.getFriendlyName());
        }

        @Override
        public void deviceRemovedWithoutPopup(Device dev) {
            events.add("gone " + dev.getFriendlyName());
        }
    };

    @Before
    public void setUp() throws Exception {
        DlnaTestLan.appStarted();
    }

    /**
     * Created only inside the test; tearDown destroys it when set, before reset stops the stack.
     */
    private ServiceController<AppBackEndService> backEnd;

    @After
    public void tearDown() {
        if (backEnd != null) {
            backEnd.destroy();
        }
        ListenerManager.getInstance().removeDeviceChangeListener(listener);
        DlnaTestLan.reset();
    }

    @Test
    public void renderersAndServersComeAndGoAndShowInThePushPopup() throws Exception {
        DlnaTestLan.devices("DMR|Living Room TV;DMR|Bedroom TV;DMS|Study NAS|" + tmp.getRoot());
        ListenerManager.getInstance().addDeviceChangeListener(listener);
        backEnd = Robolectric.buildService(AppBackEndService.class).create();
        DlnaTestLan.wifiUp();
        // 0 is the start call's success result, the same value startDlnaAndFind checks for.
        assertEquals(0, DLNAServiceManager.startDLNAService(true));

        final DeviceManager devices = DeviceManager.getInstance();
        // Two renderers and one server, matching the three entries declared above.
        assertTrue(DlnaTestLan.waitFor(() -> devices.getDeviceDMRMap().size() == 2
                && devices.getDeviceDMSMap().size() == 1, 10000));
        assertTrue(DlnaTestLan.waitFor(() -> events.contains("added Living Room TV")
                && events.contains("added Study NAS"), 10000));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The popup lands as the application shadow's latest popup, and its renderer list is read
        // from there. The server is not in it, so there are two rows.
        MediaPlayerManagerUtils.pushToOtherDevice(activity, false, true, null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.dmr_list);
        assertEquals(2, list.getAdapter().getCount());
        popup.dismiss();

        // the bedroom TV is switched off: the next search reports it down
        DlnaTestLan.devices("DMR|Living Room TV;DMS|Study NAS|" + tmp.getRoot());
        assertTrue(DlnaTestLan.waitFor(() -> events.contains("removed Bedroom TV"), 10000));
        // Only the Living Room TV is left among the renderers.
        assertEquals(1, devices.getDeviceDMRMap().size());

        // Wi-Fi lost: the stack stops and the rest go without a popup
        DLNAServiceManager.stopDLNAService();
        // Stopping the service empties the device map without waiting, and the remaining devices
        // raise deviceRemovedWithoutPopup.
        assertEquals(0, devices.getDeviceMap().size());
        assertTrue(events.contains("gone Living Room TV"));
        assertTrue(events.contains("gone Study NAS"));
    }
}
