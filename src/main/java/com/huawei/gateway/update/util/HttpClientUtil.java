package com.huawei.gateway.update.util;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * POSTs to the update server.
 */
public class HttpClientUtil {
    private static final String TAG = "HttpClientUtil";

    /**
     * Returned by post when the request could not be made.
     */
    public static final int REQUEST_ERROR = -2;

    private Context mContext;

    public HttpClientUtil(Context context) {
        mContext = context;
    }

    /**
     * @param url where to post
     * @param headers request headers, or null
     * @param data the body (UTF-8), or null for an empty body
     * @param backContent receives the answer's body
     * @return the HTTP status code, or REQUEST_ERROR
     */
    public int post(String url, HashMap<String, String> headers, String data, StringBuffer backContent) {
        HttpClient client = new ProxyUtil(mContext).getHttpClient();
        try {
            HttpPost post = new HttpPost(url);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    post.setHeader(header.getKey(), header.getValue());
                }
            }
            if (data != null) {
                post.setEntity(new StringEntity(data, "UTF-8"));
            }
            HttpResponse response = client.execute(post);
            int code = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (entity != null && backContent != null) {
                backContent.append(EntityUtils.toString(entity, "UTF-8"));
            }
            return code;
        } catch (Exception e) {
            Log.e(TAG, "post " + url + ": " + e.toString());
            return REQUEST_ERROR;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
