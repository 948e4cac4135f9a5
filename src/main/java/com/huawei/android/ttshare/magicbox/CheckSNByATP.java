/*
 * Asks a device at a given IP for its serial number over HTTP and reports the result to a Handler.
 * setRequestUrl must be called before startCheckSN, which runs the request on a new thread with up
 * to three attempts. The thread then reads "SerialNumber" from the JSON body and sends
 * MSG_CHECKSN_SUCC with the number as obj, or MSG_CHECKSN_ERROR. No message is sent when no
 * handler is set.
 */
package com.huawei.android.ttshare.magicbox;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.huawei.android.ttshare.magicbox.util.HttpConnectUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSNByATP {
    private static final String TAG = "CheckSNByATP";
    private String mSerialNumber;
    private Handler mResultHandler = null;
    private String mRequestUrl = null;
    private static final String prefixString = "http://";
    private static final String suffixString = "/api/system/deviceinfo";
    private static final String SERIALNUMBER = "SerialNumber";
    public static final int MSG_CHECKSN_ERROR = 1010;
    public static final int MSG_CHECKSN_SUCC = 1011;
    /**
     * Reset at the start of each run. Two runs started together would share this counter.
     */
    private int mRetryTime = 0;
    private final int MAXRETRYTIME = 3;

    public CheckSNByATP() {
        mResultHandler = null;
    }

    public CheckSNByATP(Handler handler) {
        mResultHandler = handler;
    }

    public void setResultHandler(Handler handler) {
        mResultHandler = handler;
    }

    public void setRequestUrl(String atpIp) {
        mRequestUrl = prefixString + atpIp + suffixString;

    }

    public void startCheckSN() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] result = null;
                mRetryTime = 0;
                HttpConnectUtil httpUtil = new HttpConnectUtil();
                // At most three attempts, one right after another with no delay. The loop stops at
                // the first non-null response.
                while (mRetryTime < MAXRETRYTIME) {
                    result = httpUtil.getUrlByteDatas(mRequestUrl,
                            "GET", null);
                    if (result != null) {
                        break;
                    }
                    mRetryTime++;
                }
                // A response that is still null after every attempt makes readSecondResult return
                // false, so an error message is sent.
                boolean readResult = readSecondResult(result);
                Message msg = new Message();
                if (!readResult) {
                    if (mResultHandler != null) {
                        msg.what = MSG_CHECKSN_ERROR;
                        mResultHandler.sendMessage(msg);
                    }
                } else {
                    if (mResultHandler != null) {
                        // Parsing can succeed with an empty serial number, so that case is also
                        // reported as an error.
                        if ((mSerialNumber == null)
                                || ("".equalsIgnoreCase(mSerialNumber))) {
                            msg.what = MSG_CHECKSN_ERROR;
                            mResultHandler.sendMessage(msg);
                        } else {
                            msg.what = MSG_CHECKSN_SUCC;
                            msg.obj = (Object) mSerialNumber;
                            mResultHandler.sendMessage(msg);
                        }

                    }
                }

            }
        }).start();

    }

    /**
     * Decodes the body as UTF-8 and parses it as one JSON object. A missing SerialNumber key or a
     * body that is not an object throws JSONException, which gives false. The value is turned into
     * text with toString, so a numeric serial is also accepted.
     */
    private boolean readSecondResult(byte[] result) {
        boolean rst = false;
        if (result != null) {
            String resultString = "";
            try {
                resultString = new String(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return rst;
            }

            Log.d(TAG, "resultString = " + resultString);

            try {
                JSONObject jsonObj = new JSONObject(resultString);

                Object snObj = jsonObj.get(SERIALNUMBER);

                mSerialNumber = snObj.toString();
                rst = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return rst;
    }

}
