/*
 * Base for requests that expect JSON. It builds a RequestTask with
 * FusionField.MAX_CONNECTION_TIMEOUT (20000) and priority 3, adds an Accept-Encoding header,
 * converts response bytes to a JSONObject and leaves parseJSONResponse to subclasses. Verify-code
 * failures are posted to the handler as VERIFY_CODE or DOWN_DEFAULT_CALLBACK, while authentication
 * errors are ignored.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.request;

import android.os.Handler;
import android.util.Log;

import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.ConnectionTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.IRequestCallback;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.RequestTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.tools.json.JSONException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.tools.json.JSONObject;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;

/**
 * 完成Android HTTP basic 异步操作服务提供JSON格式的方法， 完成Request与Controller的通信
 * 
 * 
 */
public abstract class JSONRequest extends Request implements IRequestCallback {
	private static final String TAG = "CommonRequest";
	/**
	 * Shared by all requests and null at class load.
	 */
	public static JSONObject device_info = null;

	/**
	 * 构造函数handler设置为目标对象的handler，对于需要缓存的内容，handler为controller对应的handler
	 * 
	 * @param handler
	 * @param httpUrl
	 */
	public JSONRequest(Handler handler, String httpUrl) {
		super(handler, httpUrl);
	}
	
	@Override
	public void setHeader()
	{
		// The parent's headers are set first, and the Accept-Encoding entry is added to them.
		super.setHeader();
		header.put("Accept-Encoding", "gzip, deflate");
	}

	/**
	 * 构造函数
	 * 
	 * @param httpUrl
	 */
	public JSONRequest(String httpUrl) {
		super(httpUrl);
	}

	/**
	 * 认证失败时回调，此处不做处理
	 * 
	 * @param response
	 * @throws Exception
	 */
	public void onAuthError(HttpResponse response) throws Exception {
	}

	public void onVerifyCodeError() throws Exception {
		// Nothing is posted when the request has no handler.
		if (handler != null) {
			handler.sendEmptyMessage(FusionCode.VERIFY_CODE);
		}
	}

	public void onVerifyCodeInputError() throws Exception {
		if (handler != null) {
			handler.sendEmptyMessage(FusionCode.DOWN_DEFAULT_CALLBACK);
		}
	}

	@Override
	protected ConnectionTask createConnectionTask() {
		// If construction throws, the error is logged and null is returned, so callers must cope
		// with a null task.
		ConnectionTask ct = null;
		try {
			ct = new RequestTask(this, httpRequestUrl, FusionField.MAX_CONNECTION_TIMEOUT);
			ct.setPriority(3);
		} catch (Exception e) {
			Log.d(TAG, "::getJSONResponse: "+e.getMessage());
			e.printStackTrace();
		}
		return ct;
	}

	/**
	 * 将返回的数据转化为JSONObject
	 * 
	 * @param data
	 * @return
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	protected JSONObject convertToJSON(byte[] data) throws JSONException,
			UnsupportedEncodingException {
		// The bytes are decoded as UTF-8, which every Java platform supports.
		String str = new String(data, "UTF-8");
		JSONObject object = null;
		// A JSONException from parsing yields null instead of propagating, so callers must check
		// the result for null.
		try {
			object = new JSONObject(str);
		} catch (JSONException e) {
			object = null;

		}

		return object;
	}

	protected abstract boolean parseJSONResponse(JSONObject obj)
			throws JSONException;

}
