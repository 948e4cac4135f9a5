/*
 * Sends Google Analytics app-view and event hits for the app through one GoogleAnalytics instance
 * and one Tracker, both held in static fields. initializeGa must run before closeTracker or
 * setTracker. The send methods call it themselves when the tracker is still null and a Context is
 * given. Each send first reads the "analytics_partake" preference, which defaults to true, so hits
 * go out unless that preference is stored as false. App views set the "&cd" field on the shared
 * tracker before sending, and that value stays on the tracker for later hits.
 */
package com.huawei.android.googleanalytics;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.huawei.android.ttshare.db.SharedPreferenceManager;

public class GoogleAnalyticsParser {
    private static final String GA_PROPERTY_ID = "UA-XXXXXXXX-X";
    private static final int GA_DISPATCH_PERIOD = 5;
    private static final boolean GA_IS_DRY_RUN = false;
    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.VERBOSE;
    /**
     * Shared by all callers and null until initializeGa runs; the send methods test it to decide
     * whether to set up first.
     */
    private static Tracker mTracher = null;
    private static GoogleAnalytics mGoogleAnalytics = null;

    public static void initializeGa(Context mContext) {
        mGoogleAnalytics = GoogleAnalytics.getInstance(mContext);
        // The dispatch period is set on the process-wide service manager, so queued hits are sent
        // every 5 seconds.
        GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
        mTracher = mGoogleAnalytics.getTracker(GA_PROPERTY_ID);
        mGoogleAnalytics.setDryRun(GA_IS_DRY_RUN);
        mGoogleAnalytics.getLogger().setLogLevel(GA_LOG_VERBOSITY);
    }

    public static void closeTracker() {
        mGoogleAnalytics.closeTracker(GA_PROPERTY_ID);
    }

    /**
     * Sets a field on the shared tracker, so every later hit from this tracker carries it.
     */
    public static void setTracker(String cmd, String str) {
        mTracher.set(cmd, str);
    }

    public static void sendTrackerView(Context mContext) {
        // A missing preference counts as consent, because the default passed is true.
        boolean bAgree = SharedPreferenceManager.getInstance().getBoolean("analytics_partake", true);
        if (bAgree) {
            if (null == mContext) {
                Log.e("GoogleAnalyticsParser", "Context is null, sendTrackerView is fail ");
                return;
            }
            if (mTracher == null) {
                initializeGa(mContext);
            }

        // Keeps the toString text up to the last '@'. With Object's default toString,
        // "com.example.MainActivity@41a2b3c8" gives "com.example.MainActivity" as the screen name.
        String mClassName =
            mContext.toString().substring(0, mContext.toString().lastIndexOf("@"));
        setTracker("&cd", mClassName);
        mTracher.send(MapBuilder.createAppView().build());
        }
    }

    /**
     * Follows the same flow as the one-argument overload, but sends the given className instead of
     * a name taken from the Context.
     */
    public static void sendTrackerView(Context mContext, String className) {
        boolean bAgree = SharedPreferenceManager.getInstance().getBoolean("analytics_partake", true);
        if (bAgree) {
            if (null == mContext) {
                Log.e("GoogleAnalyticsParser", "Context is null, sendTrackerView is fail ");
                return;
            }
            if (mTracher == null) {
                initializeGa(mContext);
            }

            Log.e("GoogleAnalytics", className);
            setTracker("&cd", className);
            mTracher.send(MapBuilder.createAppView().build());
        }
    }

    public static void sendTrackerEvent(String mCategory, String mAction,
            String mLabel, Long value, Context mContext) {
        boolean bAgree = SharedPreferenceManager.getInstance().getBoolean("analytics_partake", true);
        if (bAgree) {
            // Here the Context is needed only when the tracker must still be created, so an
            // initialized tracker sends even with a null Context.
            if (mTracher == null) {
                if (null == mContext) {
                    Log.e("GoogleAnalyticsParser", "Context null led to Tracher for null, sendTrackerEvent is fail ");
                    return;
                }
                initializeGa(mContext);
            }
            if (mTracher != null) {
                mTracher.send(MapBuilder.createEvent(mCategory, mAction, mLabel, value).build());
            }
        }
    }
}
