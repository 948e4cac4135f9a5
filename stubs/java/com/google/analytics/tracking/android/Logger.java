/*
 * Stand-in for the Google Analytics v3 Android SDK's Logger (com.google.analytics.tracking.android),
 * which is not served by Maven Central. Only what GoogleAnalyticsParser calls.
 */
package com.google.analytics.tracking.android;

/**
 * The SDK's log: messages at or above the level set go to android.util.Log under tag "GAV3".
 */
public interface Logger {
    enum LogLevel {
        VERBOSE, INFO, WARNING, ERROR
    }

    void setLogLevel(LogLevel level);

    LogLevel getLogLevel();

    void verbose(String message);

    void info(String message);
}
