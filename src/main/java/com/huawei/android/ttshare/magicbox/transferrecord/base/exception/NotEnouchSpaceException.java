package com.huawei.android.ttshare.magicbox.transferrecord.base.exception;

/**
 * The chosen save folder has less free space than the file needs.
 */
public class NotEnouchSpaceException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotEnouchSpaceException() {
        super();
    }

    public NotEnouchSpaceException(String message) {
        super(message);
    }
}
