/*
 * Holds the eight values that an update check reports. The constructor sets all of them once, and
 * the getters only read them afterwards. With no setters, a changed value needs a new request.
 */
package com.huawei.gateway.update;

/**
 * The facts about this phone and this app that an update check sends to the update server.
 */
public class UpdateRequest {
    private String model;

    private String deviceId;

    private String firmware;

    private String language;

    private String sdkVersion;

    private String packageName;

    /**
     * Kept as text rather than a number, so it is passed on exactly as given.
     */
    private String versionCode;

    private String versionName;

    /**
     * Stores each argument in the order given, with no checks, so any null passed in stays null.
     */
    public UpdateRequest(String model, String deviceId, String firmware, String language, String sdkVersion,
            String packageName, String versionCode, String versionName) {
        this.model = model;
        this.deviceId = deviceId;
        this.firmware = firmware;
        this.language = language;
        this.sdkVersion = sdkVersion;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public String getModel() {
        return model;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getLanguage() {
        return language;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
