package com.huawei.multiscreen.util;

/**
 * The same log as com.huawei.android.ttshare.util.DebugLog, under this package's name.
 */
public class DebugLog extends com.huawei.android.ttshare.util.DebugLog {
}
