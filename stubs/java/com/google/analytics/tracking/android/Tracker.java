/*
 * Stand-in for the Google Analytics v3 Android SDK's Tracker (com.google.analytics.tracking.android),
 * which is not served by Maven Central. Only what GoogleAnalyticsParser calls.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * A tracker of one property: values set on it go out with every later hit; send hands the hit to
 * GoogleAnalytics, which records it.
 */
public class Tracker {
    private final String trackingId;

    private final GoogleAnalytics analytics;

    private final Map<String, String> params = new HashMap<String, String>();

    Tracker(String trackingId, GoogleAnalytics analytics) {
        this.trackingId = trackingId;
        this.analytics = analytics;
        params.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public synchronized String get(String key) {
        return params.get(key);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all;
        synchronized (this) {
            all = new HashMap<String, String>(params);
        }
        if (hit != null) {
            all.putAll(hit);
        }
        analytics.record(all);
    }

    public String getTrackingId() {
        return trackingId;
    }
}
