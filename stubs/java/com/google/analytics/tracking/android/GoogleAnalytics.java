/*
 * Stand-in for the Google Analytics v3 Android SDK's GoogleAnalytics (com.google.analytics.tracking.android),
 * which is not served by Maven Central. Only what GoogleAnalyticsParser calls, plus getHits() for a
 * run to read what was sent.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the trackers. Instead of sending hits to Google it keeps every hit sent (unless dry run is
 * on): in memory (getHits()) and, one line per hit, in the app's file "ga_hits.log" (files dir).
 */
public class GoogleAnalytics {
    private static final String TAG = "GAV3";

    /**
     * The file in the app's files dir that every recorded hit is appended to.
     */
    public static final String HITS_FILE = "ga_hits.log";

    private static GoogleAnalytics sInstance;

    private final Context context;

    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private boolean dryRun;

    private final Logger logger = new Logger() {
        private LogLevel level = LogLevel.WARNING;

        @Override
        public void setLogLevel(LogLevel logLevel) {
            level = logLevel;
        }

        @Override
        public LogLevel getLogLevel() {
            return level;
        }

        @Override
        public void verbose(String message) {
            if (level == LogLevel.VERBOSE) {
                Log.v(TAG, message);
            }
        }

        @Override
        public void info(String message) {
            if (level.ordinal() <= LogLevel.INFO.ordinal()) {
                Log.i(TAG, message);
            }
        }
    };

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context);
        }
        return sInstance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId, this);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public synchronized void closeTracker(String trackingId) {
        trackers.remove(trackingId);
    }

    public synchronized void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public synchronized boolean isDryRunEnabled() {
        return dryRun;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * @return a copy of the hits recorded so far, oldest first
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }

    synchronized void record(Map<String, String> hit) {
        if (dryRun) {
            logger.info("dry run, hit not sent: " + hit);
            return;
        }
        hits.add(hit);
        String line = new TreeMap<String, String>(hit).toString();
        logger.verbose("hit " + line);
        File file = new File(context.getFilesDir(), HITS_FILE);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file + ": " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.w(TAG, e.toString());
                }
            }
        }
    }
}
