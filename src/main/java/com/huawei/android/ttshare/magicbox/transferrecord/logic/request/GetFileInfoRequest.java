/*
 * Looks up a file's size before it is downloaded. The response headers supply Content-Length,
 * which is handed to the owning DownloadFileRequest's startDownload. When a downReq is set,
 * connection errors, errors and timeouts are forwarded to it; otherwise they fall to JSONRequest's
 * handling. The JSON body is never parsed.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.request;

import android.os.Handler;
import android.util.Log;

import com.huawei.android.ttshare.magicbox.transferrecord.base.tools.UrlUTFEncodeUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.base.tools.json.JSONException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.tools.json.JSONObject;

import org.apache.http.Header;

/**
 * 获取文件信息请求
 * 
 * 
 */
public class GetFileInfoRequest extends JSONRequest {

	private static final String TAG = "GetFileInfoRequest";

	public GetFileInfoRequest(Handler handler, String httpUrl) {
		super(handler, httpUrl);
	}

	/**
	 * 构造方法
	 *@param request
	 *@param httpUrl
	 */
	public GetFileInfoRequest(DownloadFileRequest request,String httpUrl) {
		super(httpUrl);
		this.downReq = request;
	}

	private String fileInfo = "";
	/**
	 * Set only by the DownloadFileRequest constructor. It is cleared after an error or timeout is
	 * forwarded, so a second report takes the default path.
	 */
	DownloadFileRequest downReq;
	
	public String getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(String fileInfo) {
		// The info is URL-encoded as UTF-8 when set, so getFileInfo returns the encoded form.
		this.fileInfo = UrlUTFEncodeUtil.urlEncodeToUTF(fileInfo);
	}

@Override
public void onConnError(int code, String message)
{
    Log.d(TAG, "onConnError " + this.httpRequestUrl + message);
    if (null != this.downReq)
    {
        // downReq is kept after a connection error, unlike after errors and timeouts.
        this.downReq.onConnError(code, message);
    }
    else
    {
        super.onConnError(code, message);
    }
}

@Override
public void onError(int code, String message)
{
    Log.d(TAG, "onError " + this.httpRequestUrl + message);
    // With a downReq, every 5xx code is passed on as 503 and every other code as 505; for example,
    // 502 becomes 503 and 404 becomes 505.
    if (null != this.downReq)
    {
        // Forwarded with the item, as a connection error is, so the item is marked failed.
        this.downReq.onError(code >= 500 && code < 600 ? 503 : 505, message);
        this.downReq = null;
    }
    else
    {
        super.onError(code, message);
    }
}

@Override
public void onTimeOut(int code, String message)
{
    Log.d(TAG, "onTimeOut " + this.httpRequestUrl + message);
    if (null != this.downReq)
    {
        this.downReq.onTimeOut(code, message);
        this.downReq = null;
    }
    else
    {
        super.onTimeOut(code, message);
    }
}

	@Override
	protected boolean parseJSONResponse(JSONObject obj) throws JSONException {
		return false;
	}

	@Override
	public void onReceiveData(Header[] allHeader) {
		// Stays empty if no Content-Length header arrives, and is passed to startDownload as it
		// is.
		String fileLength = "";
		for (Header header : allHeader) {
			Log.d(TAG, "header.getName = " + header.getName() + ", header.getValue = " + header.getValue());
			// Header names are case-insensitive, so "content-length" matches too.
			if (header.getName().equalsIgnoreCase("Content-Length")) {
				fileLength = header.getValue();
				Log.d(TAG, "fileLength = " + fileLength);
				break;
			}
		}
		if (this.downReq != null) {
			// startDownload receives downReq's own URL as the download address; this request's URL
			// serves only the size lookup.
			this.downReq.startDownload(downReq.httpRequestUrl, fileLength);
		}
	}
}
