package com.huawei.android.ttshare.magicbox.transferrecord.base.exception;

/**
 * The SD card has no room left for a new file.
 */
public class SDNotEnouchSpaceException extends Exception {

    private static final long serialVersionUID = 1L;

    public SDNotEnouchSpaceException() {
        super();
    }

    public SDNotEnouchSpaceException(String message) {
        super(message);
    }
}
