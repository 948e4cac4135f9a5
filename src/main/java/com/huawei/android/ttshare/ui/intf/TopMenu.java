/*
 * Declares an empty interface with no methods, so implementing it only marks a type.
 */
package com.huawei.android.ttshare.ui.intf;

public interface TopMenu {
}
