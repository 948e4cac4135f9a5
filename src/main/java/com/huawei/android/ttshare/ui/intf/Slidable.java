/*
 * Declares an interface of three parameterless boolean methods and no behavior of its own.
 */
package com.huawei.android.ttshare.ui.intf;

public interface Slidable {

    boolean doBack();

    boolean doBackMain();

    boolean isIndependence();
}
