/*
 * Keeps the devices the app currently knows in three concurrent maps keyed by device id: one for
 * every device, and one subset each for media servers (type "DMS") and renderers (type "DMR").
 * addDevice and removeDevice keep the subsets in step with the full map. clearAllDevice walks the
 * full map to remove each device, drop its cached browse results and DIDL-Lite header, and tell
 * listeners it went away. One shared instance is reached through getInstance, and setDefault can
 * replace it.
 */
package com.huawei.android.ttshare.device;

import com.huawei.android.ttshare.db.BrowseResultDao;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.protocol.DIDLiteHeaderManager;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {

    private static final String TAG = "Ishare.Device";

    /**
     * Holds every added device by id, and the two maps below hold the DMS and DMR devices under
     * the same ids; a ConcurrentHashMap rejects null values, so a null device must never be put
     * here.
     */
    private Map<Integer, Device> deviceMap = new ConcurrentHashMap<Integer, Device>();

    private Map<Integer, Device> deviceDMSMap = new ConcurrentHashMap<Integer, Device>();

    private Map<Integer, Device> deviceDMRMap = new ConcurrentHashMap<Integer, Device>();

    private static DeviceManager instance;

    /**
     * A null device is only logged. The full map always takes the new object, but a type map keeps
     * whatever object it already holds for that id. Adding DMS device A as id 5 and then DMS
     * device B as id 5 leaves B in the full map and A in the DMS map.
     */
    public void addDevice(int deviceId, Device dev) {
        DebugLog.d(TAG, "DLNAService.addDevice start");
        if (dev == null) {
            DebugLog.w(TAG, "DLNAService.addDevice dev==null");
        } else {
            DebugLog.d(TAG, "DLNAService.addDevice New Device add: deviceId="
                    + deviceId + " DeviceName=" + dev.getFriendlyName());
            deviceMap.put(deviceId, dev);

            if ("DMS".equals(dev.getDeviceType())
                    && ! deviceDMSMap.containsKey(deviceId)) {
                DebugLog.d(TAG, "DLNAService.addDevice New DMS Device add: deviceId="
                        + deviceId + " DeviceName=" + dev.getFriendlyName());
                deviceDMSMap.put(deviceId, dev);
            }
            if ("DMR".equals(dev.getDeviceType())
                    && ! deviceDMRMap.containsKey(deviceId)) {
                DebugLog.d(TAG, "DLNAService.addDevice New DMR Device add: deviceId="
                        + deviceId + " DeviceName=" + dev.getFriendlyName());
                deviceDMRMap.put(deviceId, dev);
            }

            DebugLog.d(TAG, "DLNAService.addDevice end");
        }
    }

    public void removeDevice(int deviceId) {
        DebugLog.d(TAG, "DLNAService.removeDevice start");

        if (deviceMap.containsKey(deviceId)) {
            Device dev = deviceMap.get(deviceId);
            // The id is cleared from both type maps, so an unknown id changes nothing.
            if ("DMS".equals(dev.getDeviceType())) {
                DebugLog.d(TAG, "DLNAService.removeDevice DMS Device removed: deviceId="
                        + deviceId + " DeviceName=" + dev.getFriendlyName());
            } else if ("DMR".equals(dev.getDeviceType())) {
                DebugLog.d(TAG, "DLNAService.removeDevice DMR Device removed: deviceId="
                        + deviceId + " DeviceName=" + dev.getFriendlyName());
            }
            deviceDMSMap.remove(deviceId);
            deviceDMRMap.remove(deviceId);
            deviceMap.remove(deviceId);
        }
        DebugLog.d(TAG, "DLNAService.removeDevice end");
    }

    /**
     * Returns the live map, not a copy, so changes made by callers change the manager's own state;
     * the same holds for the two getters below.
     */
    public Map<Integer, Device> getDeviceMap() {
        return deviceMap;
    }

    public Map<Integer, Device> getDeviceDMSMap() {
        return deviceDMSMap;
    }

    public Map<Integer, Device> getDeviceDMRMap() {
        return deviceDMRMap;
    }

    /**
     * Removing entries while a ConcurrentHashMap iterator runs does not throw. The device is taken
     * from the entry before removal, so the down notification still gets the object, and each id's
     * stored browse results and DIDL-Lite header are dropped after the maps are cleared.
     */
    public void clearAllDevice() {
        Set<Entry<Integer, Device>> deviceEntrys = getDeviceMap().entrySet();
        Iterator<Entry<Integer, Device>> iterdevice = deviceEntrys.iterator();
        while (iterdevice.hasNext()) {
            Entry<Integer, Device> deviceEntry = iterdevice.next();
            int deviceId = deviceEntry.getKey();
            Device dev = deviceEntry.getValue();
            this.removeDevice(deviceId);
            BrowseResultDao.getIntance().deleteDeviceData(deviceId);
            DIDLiteHeaderManager.getInstance().removeDeviceDIDLLiteHeader(deviceId);
            ListenerManager.getInstance().nofityDeviceDownWithoutPopup(dev);
        }

    }

    /**
     * Creates the instance on the first call, under the class lock; after that, and after any
     * setDefault call, the stored object is returned as it is.
     */
    public synchronized static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public static void setDefault(DeviceManager dm) {
        instance = dm;
    }

    /**
     * Returns the first DMR whose UDN equals udn ignoring case, or null when none matches; a null
     * udn never matches because equalsIgnoreCase(null) is false. If two DMRs share a UDN, which
     * one is found depends on the map's iteration order.
     */
    public Device findDMRByUdn(String udn) {
        Device resultDevice = null;
        Map<Integer, Device> deviceDMRMap = getDeviceDMRMap();
        for (Device device : deviceDMRMap.values()) {
            if (null != device && null != device.getUDN()
                    && device.getUDN().equalsIgnoreCase(udn)) {
                resultDevice = device;
                break;
            }
        }

        return resultDevice;
    }

}
