package com.huawei.android.ttshare.magicbox.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 实现http相关协议底层请求
 * 
 */
public class HttpConnectUtil {
	
	private static final String TAG = "HttpConnectUtil";

	/**
	 * Holds the Set-Cookie value from the last response and sends it on the next request from this
	 * instance. It is overwritten on every successful response that carries a Set-Cookie header.
	 */
	private String mCookie = null;
	
	/**
	 * 请求服务器并返回请求结果
	 * 
	 * @param urlStr
	 *            请求的url
	 * @param method
	 *            请求方法
	 * @param jsonpara
	 *            请求参数
	 * @return
	 */
	public byte[] getUrlByteDatas(String urlStr, String method,
			String jsonpara) {

		byte[] byteResult = null;
		int finallyExe = 0;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		try {
			// A null or empty URL returns null without opening a connection.
			if (null == urlStr || "".equalsIgnoreCase(urlStr)) {
				return null;
			}
			
			Log.d(TAG, "urlStr = " + urlStr);
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
 
			if (mCookie != null) {
				conn.setRequestProperty("Cookie", mCookie);
			}
			// Connect timeout is 30 s and read timeout is 15 s, both in milliseconds.
			conn.setConnectTimeout(30000);// 设置超时时间
			conn.setReadTimeout(15000);// 设置读取超时时间
			conn.setRequestProperty("Accept-Language", "zh-CN");

			// When a JSON body is given, it is written as UTF-8 bytes before connect().
			if (null != jsonpara) {
				conn.setDoOutput(true);
				dos = new DataOutputStream(conn.getOutputStream());
				byte[] jByte = jsonpara.getBytes("utf-8");
				dos.write(jByte, 0, jByte.length);
				dos.flush();
				dos.close();
			}

			conn.connect();

			Log.d(TAG, ".....getUrlByteDatas()........getInputStream......");
			InputStream jInputStream = conn.getInputStream();
			// The cookie is read only after the response stream is obtained, so a failed request
			// keeps the previous cookie.
			String setCookie = conn.getHeaderField("Set-Cookie");
			if (setCookie != null) {
				mCookie = setCookie;
			}
			byteResult = getBytesFromStream(jInputStream);

		} catch (OutOfMemoryError e) {
			Log.d(TAG, "OutOfMemoryError..........get input exception......");
			e.printStackTrace();
			finallyExe = 1;
		} catch (Exception e) {
			Log.d(TAG, "Exception..............get input exception......");
			e.printStackTrace();
			finallyExe = 1;
		} finally {
			// Both branches disconnect, so the connection is always released whether or not an
			// error occurred.
			if (finallyExe == 1) {
				if (conn != null) {					
					conn.disconnect();
				}
			} else {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return byteResult;
	}
	
	/**
	 * 从流中读取字节数组，结束时，关闭相关的流
	 * 
	 * @param input
	 * @return
	 */
	private byte[] getBytesFromStream(InputStream input) {
		// Reads the whole body into memory in 1 KB chunks until end of stream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = 0;
		byte[] b = new byte[1024];
		byte[] byteResult = null;
		try {
			while (len != -1) {
				len = input.read(b, 0, 1024);
				if (len != -1) {
					baos.write(b, 0, len);
				}
			}
			// If a read fails, byteResult stays null and the caller receives null.
			byteResult = baos.toByteArray();
		} catch (Exception e) {
			Log.d(TAG, "...getBytesFromStream()...exception......");
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// close input stream if needed
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return byteResult;
	}
}
