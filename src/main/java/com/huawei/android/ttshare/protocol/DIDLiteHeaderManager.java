/*
 * Lazily created process-wide singleton that maps device IDs to DIDL-Lite header strings in a
 * ConcurrentHashMap. getInstance is synchronized, so only one instance is ever created.
 */
package com.huawei.android.ttshare.protocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DIDLiteHeaderManager {
    private static DIDLiteHeaderManager instance;
    private Map<Integer, String> deviceDIDLLiteHeaderMap = new ConcurrentHashMap<Integer, String>();

    private DIDLiteHeaderManager() {

    }

    public synchronized static DIDLiteHeaderManager getInstance() {
        if (instance == null) {
            instance = new DIDLiteHeaderManager();
        }
        return instance;
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect every caller.
     */
    public Map<Integer, String> getDeviceDIDLLITEHeaderMap() {
        return deviceDIDLLiteHeaderMap;
    }

    public boolean hasDeviceDIDLLiteHeader(int deviceID) {
        return deviceDIDLLiteHeaderMap.containsKey(deviceID);
    }

    public void setDeviceDIDLLiteHeader(int deviceID, String DIDLLiteHeader) {
        // ConcurrentHashMap rejects null values; a null header is ignored and any existing entry
        // is kept.
        if (DIDLLiteHeader != null) {
            deviceDIDLLiteHeaderMap.put(deviceID, DIDLLiteHeader);
        }
    }

    public void removeDeviceDIDLLiteHeader(int deviceID) {
        deviceDIDLLiteHeaderMap.remove(deviceID);
    }

    /**
     * Returns null when no header is stored for the device.
     */
    public String getDeviceDIDLLiteHeader(int deviceID) {
        return deviceDIDLLiteHeaderMap.get(deviceID);
    }
}
