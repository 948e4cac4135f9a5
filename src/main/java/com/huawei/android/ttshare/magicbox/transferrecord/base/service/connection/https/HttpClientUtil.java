package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.https;

import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 创建HttpClient
 */
public class HttpClientUtil {

    public static DefaultHttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, FusionField.MAX_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, FusionField.MAX_CONNECTION_TIMEOUT);
        return new DefaultHttpClient(params);
    }
}
