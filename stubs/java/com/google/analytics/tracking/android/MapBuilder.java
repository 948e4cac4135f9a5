/*
 * Stand-in for the Google Analytics v3 Android SDK's MapBuilder (com.google.analytics.tracking.android),
 * which is not served by Maven Central. Only what GoogleAnalyticsParser calls: it builds the
 * parameter map of one hit ("&t" hit type, "&ec"/"&ea"/"&el"/"&ev" for events).
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new HashMap<String, String>();

    private MapBuilder() {
    }

    /**
     * A screen view ("&t"="appview"); the screen name comes from the tracker's "&cd".
     */
    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
                .set("&el", label);
        if (value != null) {
            builder.set("&ev", String.valueOf(value));
        }
        return builder;
    }

    public MapBuilder set(String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
