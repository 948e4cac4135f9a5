/*
 * Holds what the app knows about one discovered network media device: its UDN, friendly name,
 * numeric id, base URL, running flag, type string, owner flag, DLNA category and icons. Most
 * setters return the same object, so a device can be built with chained calls; setSmallestIconUrl,
 * setOwner, setIconList and setDeviceDlnaType return nothing. No field is checked or derived, and
 * the object only stores what callers give it.
 */
package com.huawei.android.ttshare.device;

import com.huawei.android.ttshare.info.DLNAIcon;

import java.util.ArrayList;
import java.util.List;

public class Device {

    private String udn;

    private String friendlyName;

    private int deviceID;

    private String baseURL;

    private boolean isRunning;

    /**
     * DeviceManager compares this with "DMS" and "DMR" to pick which type map also gets the
     * device; any other value, or null, leaves it only in the full map.
     */
    private String deviceType;

    private boolean owner;

    public enum DeviceDLNAType {
        PHONE, STB, PAD, PC, OTHER
    }

    /**
     * Starts as OTHER, so a device whose category is never set reports OTHER instead of null.
     */
    private DeviceDLNAType deviceDlnaType = DeviceDLNAType.OTHER;

    private List<DLNAIcon> iconList;
    private String smallestIconUrl;

    public Device() {
    }

    public Device(String _udn) {
        this.udn = _udn;
    }

    public Device(String _udn, String _friendlyName) {
        this.udn = _udn;
        this.friendlyName = _friendlyName;
    }

    public static Device newDevice() {
        return new Device();
    }

    public String getSmallestIconUrl() {
        return smallestIconUrl;
    }

    public void setSmallestIconUrl(String smallestIconUrl) {
        this.smallestIconUrl = smallestIconUrl;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public Device setDeviceID(int deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public Device setBaseURL(String baseURL) {
        this.baseURL = baseURL;
        return this;
    }

    public String getUDN() {
        return udn;
    }

    public Device setUDN(String udn) {
        this.udn = udn;
        return this;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public Device setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
        return this;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public Device setRunning(boolean isRunning) {
        this.isRunning = isRunning;
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public Device setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public boolean isMyOwner() {
        return owner;
    }

    public void setOwner(boolean flag) {
        this.owner = flag;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one that is stored, so items
     * added to the returned list stay on the device. After setIconList(null), the next call
     * creates a fresh list.
     */
    public List<DLNAIcon> getIconList() {
        if (iconList == null) {
            iconList = new ArrayList<DLNAIcon>();
        }
        return iconList;
    }

    public void setIconList(List<DLNAIcon> iconList) {
        this.iconList = iconList;
    }

    public DeviceDLNAType getDeviceDlnaType() {
        return deviceDlnaType;
    }

    public void setDeviceDlnaType(DeviceDLNAType type) {
        this.deviceDlnaType = type;
    }
}
