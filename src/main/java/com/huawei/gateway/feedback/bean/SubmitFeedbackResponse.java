package com.huawei.gateway.feedback.bean;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feedback server's answer to a submission: {"status":0,"message":"..."}, status 0 when the
 * submission was taken.
 */
public class SubmitFeedbackResponse {
    private static final String TAG = "SubmitFeedbackResponse";

    private int status = -1;

    private String message;

    /**
     * @param response the answer's body
     * @return 0 when it was read, 1 when it is missing or not this JSON
     */
    public int parse(String response) {
        if (response == null) {
            return 1;
        }
        try {
            JSONObject root = new JSONObject(response);
            status = root.getInt("status");
            message = root.optString("message", "");
            return 0;
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return 1;
        }
    }

    /**
     * @return the server's status, -1 before a successful parse
     */
    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
