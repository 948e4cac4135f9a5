package com.huawei.android.ttshare.magicbox.transferrecord.base.exception;

/**
 * The SD card is missing or cannot be written.
 */
public class SDUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public SDUnavailableException() {
        super();
    }

    public SDUnavailableException(String message) {
        super(message);
    }
}
