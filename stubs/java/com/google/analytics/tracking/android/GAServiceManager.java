/*
 * Stand-in for the Google Analytics v3 Android SDK's GAServiceManager (com.google.analytics.tracking.android),
 * which is not served by Maven Central. Only what GoogleAnalyticsParser calls. It keeps the dispatch
 * period; the stand-in hands each hit over at once (see GoogleAnalytics).
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static GAServiceManager sInstance;

    private int dispatchPeriod = 1800;

    private GAServiceManager() {
    }

    public static synchronized GAServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new GAServiceManager();
        }
        return sInstance;
    }

    /**
     * @param seconds how often the SDK would send the hits it holds
     */
    public synchronized void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }

    public synchronized int getLocalDispatchPeriod() {
        return dispatchPeriod;
    }
}
