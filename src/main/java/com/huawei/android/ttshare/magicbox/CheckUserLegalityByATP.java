/*
 * Checks a user name and password against the host given to setRequestUrl by sending two JSON
 * POSTs to its user_login path, on a new thread started by startCheckUser. The first POST carries
 * empty fields and returns csrf_param and csrf_token. The second POST carries those tokens with
 * the credentials, and the errorCategory in its reply decides which message goes to the handler.
 * getUrlByteDatas stores any Set-Cookie value in mCookie and sends it on later requests, so both
 * POSTs share one session. setRequestUrl and the credentials must be set before startCheckUser;
 * with no URL, every request returns null and the handler gets MSG_CHECKUSER_ERROR.
 */
package com.huawei.android.ttshare.magicbox;

import android.os.Handler;
import android.util.Log;

import com.huawei.android.ttshare.magicbox.util.JsonCreator;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过ATP检查用户口令是否合法,此类通过http连接ATP
 * 
 */
public class CheckUserLegalityByATP {

    private static final String prefixString = "http://";

    private static final String suffixString = "/api/system/user_login";

    private static final String TAG = "CheckUserLegalityByATP";

    private static final String CSRF_PARAM = "csrf_param";

    private static final String CSRF_TOKEN = "csrf_token";

    private static final String ERRORCATEGORY = "errorCategory";

    private static final String CKECK_OK = "ok";

    /**
     * Token pair read from the first reply by readFirstResult and sent back in the second request.
     */
    private String mCsrfParam;

    private String mCsrfToken;

    private String mUserName;

    private String mPassWord;

    /**
     * errorCategory from the second reply; only a value equal to "ok", ignoring case, counts as
     * success.
     */
    private String mCheckResult;

    /**
     * Session cookie from the last Set-Cookie header seen. It stays null until a reply sets one,
     * and after that it is sent with every request.
     */
    private String mCookie;

    private Handler mResultHandler = null;

    private String mRequestUrl = null;

    /**
     * Counts attempts in the current request loop; a loop gives up after MAXRETRYTIME, that is
     * three, null results.
     */
    private int mRetryTime = 0;

    private final int MAXRETRYTIME = 3;

    /**
     * Message codes sent to the result handler: 1007 when a request fails or a reply cannot be
     * read, 1008 when the login reply's category is not ok, and 1009 on success.
     */
    public static final int MSG_CHECKUSER_ERROR = 1007;

    public static final int MSG_CHECKUSER_PWD_ERROR = 1008;

    public static final int MSG_CHECKUSER_SUCC = 1009;

    public CheckUserLegalityByATP() {
        mResultHandler = null;
    }

    public CheckUserLegalityByATP(Handler handler, String usename, String password) {
        mResultHandler = handler;
        mUserName = usename;
        mPassWord = password;
    }

    public void setResultHandler(Handler handler) {
        mResultHandler = handler;
    }

    public void setRequestUrl(String atpIp) {
        mRequestUrl = prefixString + atpIp + suffixString;
    }

    public void setParam(String usename, String password) {
        mUserName = usename;
        mPassWord = password;
    }

    public void startCheckUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] resultContent = null;
                // Reset here and again before the second loop, so each phase gets its own three
                // tries.
                mRetryTime = 0;
                boolean isRead = false;

                String requestContent = JsonCreator.creatCSRFJson("", "", "", "").toString();
                Log.d(TAG, "requestContent = " + requestContent);

                // A null result means the request threw or the URL was empty, so the loop tries
                // again. After three nulls, resultContent stays null and readFirstResult reports
                // failure.
                while (mRetryTime < MAXRETRYTIME) {
                    resultContent = getUrlByteDatas(mRequestUrl, "POST", requestContent);
                    if (resultContent != null) {
                        break;
                    }
                    mRetryTime++;
                }

                // Succeeds only when the reply parses as JSON containing both token keys.
                // Otherwise the error message is sent and the second request is never made.
                isRead = readFirstResult(resultContent);
                if (isRead) {
                    requestContent = JsonCreator.creatCSRFJson(mCsrfParam, mCsrfToken, mUserName,
                            mPassWord).toString();
                    // 请求内容含有口令，不打印
                    Log.d(TAG, "requestContent created");
                    mRetryTime = 0;

                    while (mRetryTime < MAXRETRYTIME) {
                        resultContent = getUrlByteDatas(mRequestUrl, "POST", requestContent);
                        if (resultContent != null) {
                            break;
                        }
                        mRetryTime++;
                    }

                    // A reply that does not parse, or that lacks errorCategory, is reported as a
                    // general error, not as a wrong password.
                    isRead = readSecondResult(resultContent);
                    if (isRead) {
                        // If no handler is set, the outcome is dropped silently.
                        if (mResultHandler != null) {
                            if (mCheckResult.equalsIgnoreCase(CKECK_OK)) {
                                mResultHandler.sendEmptyMessage(MSG_CHECKUSER_SUCC);
                            } else {
                                mResultHandler.sendEmptyMessage(MSG_CHECKUSER_PWD_ERROR);
                            }
                        }
                    } else {
                        if (mResultHandler != null) {
                            mResultHandler.sendEmptyMessage(MSG_CHECKUSER_ERROR);
                        }
                    }
                } else {
                    if (mResultHandler != null) {
                        mResultHandler.sendEmptyMessage(MSG_CHECKUSER_ERROR);
                    }
                }
            }
        }).start();
    }

    /**
     * Decodes the reply as UTF-8 and parses it as JSON, turning each value into a string with
     * toString. get throws JSONException for a missing key, so if csrf_param is present but
     * csrf_token is not, mCsrfParam is already updated when false is returned.
     */
    private boolean readFirstResult(byte[] resultContent) {
        boolean isRead = false;
        JSONObject resultJson = null;
        if (resultContent != null) {
            String resultString = null;

            try {
                resultString = new String(resultContent, "UTF-8");
                Log.d(TAG, "resultString = " + resultString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }

            Log.d(TAG, "resultString = " + resultString);
            try {
                resultJson = new JSONObject(resultString);
                mCsrfParam = resultJson.get(CSRF_PARAM).toString();
                mCsrfToken = resultJson.get(CSRF_TOKEN).toString();
                isRead = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return isRead;
    }

    /**
     * Uses the same decoding as readFirstResult but stores only errorCategory. mCheckResult keeps
     * its earlier value when that key is absent.
     */
    private boolean readSecondResult(byte[] resultContent) {
        boolean isRead = false;
        JSONObject resultJson = null;
        if (resultContent != null) {
            String resultString = null;

            try {
                resultString = new String(resultContent, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }

            Log.d(TAG, "resultString = " + resultString);
            try {
                resultJson = new JSONObject(resultString);
                mCheckResult = resultJson.get(ERRORCATEGORY).toString();

                isRead = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return isRead;
    }

    /**
     * 获取单次请求完后的输入流字节
     * 
     * @return 网页内容
     */
    public byte[] getUrlByteDatas(String urlStr, String method, String jsonpara) {
        // Returns null without connecting when the URL is null or empty. It also returns null on
        // any exception or OutOfMemoryError during the exchange. Because getInputStream throws for
        // HTTP error statuses, those replies likewise give null and count as a failed try in
        // startCheckUser's loops.
        byte[] resultContent = null;
        InputStream webdata = null;
        HttpURLConnection conn = null;
        boolean needDisConnect = false;
        if (urlStr != null && !"".equalsIgnoreCase(urlStr)) {
            try {
                // 只支持Http协议
                Log.d(TAG, "urlStr = " + urlStr);
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                // 设置是否从httpUrlConnection读入，默认情况下是true
                conn.setDoInput(true);
                // 设置请求方式
                conn.setRequestMethod(method);
                // The JSON body is written after connect(), which needs output turned on first.
                conn.setDoOutput(null != jsonpara);
                /* 设置请求参数类型 */
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

                // 设置请求的Cookie

                if (mCookie != null) {
                    conn.setRequestProperty("Cookie", mCookie);
                }
                // 设置链接超时
                conn.setConnectTimeout(30 * 1000);
                // 设置读取超时
                conn.setReadTimeout(15 * 1000);
                // 设置请求头中的语言信息
                conn.setRequestProperty("Accept-Language", "zh-CN");
                // 建立连接
                conn.connect();
                // The body is sent as UTF-8 bytes; both calls in startCheckUser pass a body.
                if (null != jsonpara) {
                    // 建立输出流，并写入数据
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    byte[] param = jsonpara.getBytes("utf-8");
                    dos.write(param, 0, param.length);
                    dos.flush();
                    dos.close();
                }
                // 获得数据
                Log.d(TAG, ".....getUrlByteDatas()........getInputStream......");
                webdata = conn.getInputStream();
                String response = conn.getResponseMessage();

                // Replacing mCookie whenever a reply sets one lets the second POST carry the
                // session opened by the first reply.
                String setCookie = conn.getHeaderField("Set-Cookie");
                if (setCookie != null) {
                    mCookie = setCookie;
                }
                Log.d(TAG, "response = " + response);
                Log.d(TAG, "cookie received = " + (mCookie != null));

                // The body is read fully into memory before the finally block disconnects.
                resultContent = getBytesFromStream(webdata);
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "OutOfMemoryError..........get input exception......");
                e.printStackTrace();
            } catch (Exception e) {
                Log.d(TAG, "Exception..............get input exception......");
                e.printStackTrace();
            } finally {
                // Runs on success and on failure alike.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        if (needDisConnect && null != conn) {
            conn.disconnect(); // 关闭链接
        }
        return resultContent;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; a 2500-byte body, for example,
     * is read as 1024, 1024 and 452 bytes. Any exception gives null instead of a partial array.
     */
    private byte[] getBytesFromStream(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len = 0;
        byte[] result = null;
        try {
            while (len != -1) {
                len = is.read(b, 0, 1024);
                if (len != -1) {
                    baos.write(b, 0, len);
                }
            }
            if (is != null) {
                is.close();
            }

            result = baos.toByteArray();
            baos.close();
            baos = null;
        } catch (Exception e) {
            Log.d(TAG, "...getBytesFromStream()...exception......");
            result = null;
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
