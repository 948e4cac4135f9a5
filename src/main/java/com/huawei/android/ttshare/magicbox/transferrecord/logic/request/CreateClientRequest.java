/*
 * Defines a connection request that reuses JSONRequest's setup: parseJSONResponse always reports
 * false and the received headers are ignored.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.request;

import android.os.Handler;

import com.huawei.android.ttshare.magicbox.transferrecord.base.tools.json.JSONException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.tools.json.JSONObject;

import org.apache.http.Header;

/**
 * 创建连接请求
 * 
 */
public class CreateClientRequest extends JSONRequest {

	public CreateClientRequest(Handler handler, String httpUrl) {
		super(handler, httpUrl);
	}

	@Override
	protected boolean parseJSONResponse(JSONObject obj)
			throws com.huawei.android.ttshare.magicbox.transferrecord.base.tools.json.JSONException {
		return false;
	}

	@Override
	public void onReceiveData(Header[] allHeader) {

	}

}
