package com.huawei.gateway.update;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update server's answer to a check: {"status":0,"components":[{"url":"...","version":"..."}]}.
 * Status 0 means a newer version is there; any other value means none.
 */
public class UpdateResponse {
    private static final String TAG = "UpdateResponse";

    private int status = -1;

    private UpdateResponseComponents[] components;

    /**
     * Reads the answer. Text that is not this JSON leaves status -1 and no components.
     */
    public void parseJsonString(String json) {
        try {
            JSONObject root = new JSONObject(json);
            status = root.optInt("status", -1);
            JSONArray array = root.optJSONArray("components");
            if (array != null) {
                components = new UpdateResponseComponents[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    components[i] = new UpdateResponseComponents(item.optString("url", ""),
                            item.optString("version", ""));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            status = -1;
            components = null;
        }
    }

    public int getStatus() {
        return status;
    }

    public UpdateResponseComponents[] getComponents() {
        return components;
    }

    @Override
    public String toString() {
        return "UpdateResponse[status=" + status + ", components="
                + (components == null ? 0 : components.length) + "]";
    }
}
