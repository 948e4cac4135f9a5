/*
 * Sends one user feedback report to a remote HTTPS endpoint as a multipart form POST and reports
 * the outcome through a listener callback. addFeedback opens the connection with a socket factory
 * from SSLSocketFactoryExecutor, writes device and feedback fields through the UploadFile helpers,
 * may attach a log file and images, then reads the whole reply as UTF-8. SubmitFeedbackResponse
 * parses that reply. The listener gets 0 only when parsing and the reported status are both 0, and
 * gets 1 in every other case.
 */
package com.huawei.gateway.feedback;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.huawei.gateway.feedback.bean.SubmitFeedbackResponse;
import com.huawei.gateway.feedback.common.FeedbackConstants;
import com.huawei.gateway.feedback.model.FeedbackBaseInfo;
import com.huawei.gateway.feedback.util.CommonUtils;
import com.huawei.gateway.feedback.util.PreUtil;
import com.huawei.multiscreen.MultiScreenApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class Feedback {

	private static final String LOG_TAG = "Feedback";

	private Feedback() {
	}

	/**
	 * Runs synchronously, so the caller decides the thread. A null listener is allowed because
	 * every callback is guarded.
	 */
	public static void addFeedback(FeedbackBaseInfo baseInfo, FeedbackManager.OnSubmitStateListener listener) {
		Context ctx = MultiScreenApplication.getInstance().getApplicationContext();
		InputStream is = null;
		DataOutputStream dos = null;
		String response = null;
		try {
			// This changes a JVM-wide property, so it also applies to connections opened elsewhere
			// in the process.
			System.setProperty("http.keepAlive", "false");
			// The system property "mytime.feedback.url" may point this at another server.
			URL reqUrl = new URL(System.getProperty("mytime.feedback.url", "https://feedback.example:443/osg/feedbackAction!addQuestion.htm"));
			Log.w("zjc", "send begin-->>>");

			SSLSocketFactory sslSocketFactory = new SSLSocketFactoryExecutor().getSSLSocketFactory();

			// Both setters replace process-wide HttpsURLConnection defaults. They must run before
			// openConnection so that this connection picks them up.
			HttpsURLConnection.setDefaultHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);

			HttpsURLConnection httpConn = (HttpsURLConnection) reqUrl.openConnection();
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);

			httpConn.setRequestProperty("Connection", "keep-alive");
			httpConn.setRequestProperty("Charset", "UTF-8");
			httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=---------------------------40612316912668");
			httpConn.setConnectTimeout(120000);
			httpConn.setReadTimeout(120000);
			httpConn.connect();

			dos = new DataOutputStream(httpConn.getOutputStream());

			// Multipart body: form fields, optional log file and images, then the closing boundary
			UploadFile.addFormField("deviceType", "MyTime-WS860s", dos);
			UploadFile.addFormField("sysVersion", "phone:" + Build.DISPLAY + ";Version:" + CommonUtils.getAppVersion(), dos);
			UploadFile.addFormField("deviceID", CommonUtils.getIMEI(), dos);
			UploadFile.addFormField("deviceToken", PreUtil.PushPreferences.getPushPreferences(MultiScreenApplication.getInstance()).getDeviceToken(), dos);
			UploadFile.addFormField("contactAddress", baseInfo.getEmail(), dos);
			UploadFile.addFormField("question", baseInfo.getContent(), dos);
			UploadFile.addFormField("questionType", FeedbackConstants.getTypeTitle(ctx, baseInfo.getType()), dos);
			Log.d(LOG_TAG, "UploadFile ======>> ");
			if (baseInfo.isLogcat()) {
				String file = baseInfo.getLogFilePath();
				Log.d(LOG_TAG, "file ======>> " + file);
				// A missing log file ends the submit with 1 before any attachment or end boundary
				// is written. The finally block still closes the streams.
				if (!new File(file).exists()) {
					if (listener != null)
						listener.onSubmitFinish(1);
					return;
				}
				UploadFile.addLogField(dos, file);
			}
			List<String> images = baseInfo.getImages();
			if (images != null && !images.isEmpty()) {
				Log.w("zjc", "addImagesField begin-->>>");
				UploadFile.addImagesField(dos, images);
				Log.w("zjc", "addImagesField end-->>>");
			}
			// This field comes after the attachments but before the end boundary, which must be
			// the last thing written to the body.
			UploadFile.addFormField("versionID", "2.0", dos);
			UploadFile.addEndField(dos);
			dos.flush();
			Log.w("zjc", "send end-->>>");

			is = httpConn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int readLen = -1;
			// The reply is read in chunks of up to 1024 bytes until end of stream, then decoded
			// once as a whole so multi-byte characters are not split.
			while ((readLen = is.read(buf)) != -1) {
				bos.write(buf, 0, readLen);
			}
			response = bos.toString("utf-8");
			Log.w("zjc", "response = " + response);

			Log.d(LOG_TAG, "response = " + response);

		} catch (IOException e) {
			CommonUtils.logException(e, LOG_TAG);
			if (listener != null) {
				listener.onSubmitFinish(1);
			}
			return;
		} catch (Exception e) {
			CommonUtils.logException(e, LOG_TAG);
			if (listener != null) {
				listener.onSubmitFinish(1);
			}
			return;
		} finally {
			CommonUtils.close(is, LOG_TAG);
			CommonUtils.closeDataOutputStream(dos, LOG_TAG);
		}
		if (response != null) {
			Log.d(LOG_TAG, "response: " + response);
		}

		SubmitFeedbackResponse rsp = new SubmitFeedbackResponse();
		int status = rsp.parse(response);
		// Both checks are needed: the parse step must succeed and the server's own status must be
		// 0.
		if (status == 0 && rsp.getStatus() == 0) {
			if (listener != null) {
				listener.onSubmitFinish(0);
			}
		} else {
			if (listener != null) {
				listener.onSubmitFinish(1);
			}
		}

	}

}
