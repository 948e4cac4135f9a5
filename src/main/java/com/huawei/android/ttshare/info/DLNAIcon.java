package com.huawei.android.ttshare.info;

/**
 * An icon that a UPnP device announces in its description (Device keeps a list of them).
 */
public class DLNAIcon {
}
