package com.huawei.gateway.feedback.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the feedback module.
 */
public class PreUtil {
    /**
     * The push registration of this phone (preferences file "push"). The token is "" until a push
     * service has stored one under "deviceToken".
     */
    public static class PushPreferences {
        private static final String NAME = "push";

        private static final String DEVICE_TOKEN = "deviceToken";

        private static PushPreferences sInstance;

        private SharedPreferences mPreferences;

        private PushPreferences(Context context) {
            mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }

        public static synchronized PushPreferences getPushPreferences(Context context) {
            if (sInstance == null) {
                sInstance = new PushPreferences(context);
            }
            return sInstance;
        }

        public String getDeviceToken() {
            return mPreferences.getString(DEVICE_TOKEN, "");
        }
    }
}
