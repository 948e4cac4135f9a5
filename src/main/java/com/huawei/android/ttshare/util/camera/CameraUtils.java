/*
 * Declares an empty utility class with no fields or methods.
 */
package com.huawei.android.ttshare.util.camera;

public class CameraUtils {

}
