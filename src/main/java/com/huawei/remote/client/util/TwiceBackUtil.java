/*
 * Sorts Back presses into first and second. listen() records the uptime of a first press and
 * reports it. A press within three seconds reports the second and clears the record, so a third
 * press starts over.
 */
package com.huawei.remote.client.util;

import android.os.SystemClock;

/**
 * Tells a first Back press from a second one that follows within the time window.
 */
public class TwiceBackUtil {

    private static final long TWICE_BACK_WINDOW = 3000L;

    private OnTwiceBackListener mListener;

    /**
     * -1 means no first press is pending; uptime is never negative, so >= 0 marks a real
     * timestamp.
     */
    private long mFirstDownTime = -1;

    public TwiceBackUtil(OnTwiceBackListener listener) {
        mListener = listener;
    }

    public void listen() {
        long now = SystemClock.uptimeMillis();
        // Example: presses at 1000 ms and 3500 ms give 2500 <= 3000, so the second fires; a press
        // at 5000 ms would start a new first press.
        if (mFirstDownTime >= 0 && now - mFirstDownTime <= TWICE_BACK_WINDOW) {
            mFirstDownTime = -1;
            mListener.onSecondDown();
        } else {
            mFirstDownTime = now;
            mListener.onFirstDown();
        }
    }

    public interface OnTwiceBackListener {
        void onFirstDown();

        void onSecondDown();
    }
}
