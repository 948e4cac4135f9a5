package com.huawei.gateway.update.util;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTP client of the update module, going through the system's HTTP proxy when one is
 * set (http.proxyHost / http.proxyPort).
 */
public class ProxyUtil {
    private static final int CONNECT_TIMEOUT = 30000;

    private static final int SO_TIMEOUT = 60000;

    private Context mContext;

    public ProxyUtil(Context context) {
        mContext = context;
    }

    /**
     * @return a new client; the caller shuts its connection manager down when done
     */
    public HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        DefaultHttpClient client = new DefaultHttpClient(params);
        String host = System.getProperty("http.proxyHost");
        if (!TextUtils.isEmpty(host)) {
            int port = 80;
            try {
                port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            } catch (NumberFormatException e) {
                port = 80;
            }
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
        }
        return client;
    }
}
