package com.huawei.gateway.update;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an UpdateRequest into the JSON body of the check request: {"rules":{...}}.
 */
public class UpdateRequestRules {
    private static final String TAG = "UpdateRequestRules";

    private UpdateRequest mRequest;

    public UpdateRequestRules(UpdateRequest request) {
        mRequest = request;
    }

    /**
     * @return the JSON text, or "{}" when the request could not be written
     */
    public String getJsonString() {
        JSONObject rules = new JSONObject();
        JSONObject root = new JSONObject();
        try {
            rules.put("model", mRequest.getModel());
            rules.put("deviceId", mRequest.getDeviceId());
            rules.put("firmware", mRequest.getFirmware());
            rules.put("language", mRequest.getLanguage());
            rules.put("sdkVersion", mRequest.getSdkVersion());
            rules.put("packageName", mRequest.getPackageName());
            rules.put("versionCode", mRequest.getVersionCode());
            rules.put("versionName", mRequest.getVersionName());
            root.put("rules", rules);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return root.toString();
    }
}
