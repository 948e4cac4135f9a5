/*
 * Asks a device over HTTP whether its setup guide is done and, if so, for its address, then
 * reports the outcome to a UI Handler. Callers set the request host with setRequestUrl and the
 * handler with setFindIpHandler, then call startFinderDeviceIp. That call runs the request on a
 * new thread, trying up to three times. It parses the JSON reply for "guide" and "ipaddress" and
 * sets DlnaApplication.isCheckedGuide. On success it keeps the text of "ipaddress" before its
 * first '/' in a static field and in shared preferences. mIsFinding keeps a second search from
 * starting while one runs.
 */
package com.huawei.android.ttshare.magicbox;

import android.os.Handler;
import android.util.Log;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFinderByATP
{

    private static final String TAG = "DeviceFinderByATP";
    /**
     * Message codes sent as empty messages to the handler from the finder thread.
     */
    public static final int MSG_FINDIP_ERROR = 1000;
    public static final int MSG_FINDIP_EMPTY = 1001;
    public static final int MSG_FINDIP_SUCC = 1002;
    public static final int MSG_NEED_GUIDE = 1003;

    private static final String IPADDRESS = "ipaddress";
    private static final String GUIDENAME = "guide";

    /**
     * The request URL is this prefix, the host given to setRequestUrl, then the guide path.
     */
    private static final String prefixString = "http://";
    private static final String suffixString = "/api/system/guide";
    private static DeviceFinderByATP mInstance = null;

    private Handler mIpFinderHandler = null;
    private boolean mIsFinding = false;
    /**
     * Static, so the found address is shared by all instances; the constructor and clearFinder
     * reset it to null.
     */
    private static String mIpString = null;
    private boolean mNoNeedGuide = false;
    private String mRequestUrl = null;
    private long startTime = 0L;
    private long endTime = 0L;
    private int mRetryTime = 0;
    private final int MAXRETRYTIME = 3;

    public void setFindIpHandler(Handler handler)
    {
        mIpFinderHandler = handler;
    }

    public boolean isFinding()
    {
        return mIsFinding;
    }

    /**
     * Must be called before startFinderDeviceIp. Otherwise getUrlByteDatas gets null on every try
     * and the search ends with MSG_FINDIP_ERROR.
     */
    public void setRequestUrl(String atpIp)
    {
        mRequestUrl = prefixString + atpIp + suffixString;
    }

    /**
     * Also drops the singleton, so the next getInstance builds a fresh object whose handler and
     * request URL must be set again.
     */
    public void clearFinder()
    {
        mIsFinding = false;
        mIpString = null;
        mIpFinderHandler = null;
        mInstance = null;
    }

    private DeviceFinderByATP()
    {
        mIsFinding = false;
        mIpString = null;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DeviceFinderByATP getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new DeviceFinderByATP();
        }

        return mInstance;
    }

    /**
     * Returns at once while a search is running. The result arrives only as a handler message from
     * the worker thread, and each exit path resets mIsFinding.
     */
    public void startFinderDeviceIp()
    {
        if (!mIsFinding)
        {
            mIsFinding = true;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    startTime = System.currentTimeMillis();
                    byte[] result = null;
                    // Stops at the first non-null reply; after the loop, mRetryTime holds the
                    // index of the successful try, or 3 if every try failed.
                    for (mRetryTime = 0; mRetryTime < MAXRETRYTIME; mRetryTime++)
                    {
                        result = getUrlByteDatas(mRequestUrl);
                        if (null != result)
                        {
                            break;
                        }

                    }

                    Log.d(TAG, "FindIp Connecting result = " + result);
                    Log.d(TAG, "FindIp Connecting retrytime = "
                            + mRetryTime);

                    endTime = System.currentTimeMillis();
                    Log.d(TAG, "FindIp Connecting usetime = "
                            + (endTime - startTime));

                    // Set before the reply is examined; only the need-guide branch sets it back to
                    // false.
                    DlnaApplication.isCheckedGuide = true;

                    if (null == result)
                    {
                        DlnaApplication.isCheckedGuide = true;
                        // Reads the field once so that the null check and the send use the same
                        // reference even if clearFinder runs meanwhile.
                        Handler handler = mIpFinderHandler;
                        if (null != handler)
                        {
                            handler
                                    .sendEmptyMessage(MSG_FINDIP_ERROR);
                        }
                        mIsFinding = false;
                        return;
                    }

                    String resultString;
                    String ipaddress = null;

                    try
                    {
                        resultString = new String(result, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e1)
                    {
                        Handler handler = mIpFinderHandler;
                        if (null != handler)
                        {
                            handler
                                    .sendEmptyMessage(MSG_FINDIP_ERROR);
                        }
                        e1.printStackTrace();
                        mIsFinding = false;

                        return;
                    }

                    Log.d(TAG, "resultString = " + resultString);

                    try
                    {
                        JSONObject json = new JSONObject(resultString);
                        // A missing "guide" or "ipaddress" key makes the JSONObject accessors
                        // throw JSONException, which is reported as MSG_FINDIP_ERROR.
                        mNoNeedGuide = json.getBoolean(GUIDENAME);
                        ipaddress = json.get(IPADDRESS).toString();
                    }
                    catch (JSONException e2)
                    {
                        Handler handler = mIpFinderHandler;
                        if (null != handler)
                        {
                            handler
                                    .sendEmptyMessage(MSG_FINDIP_ERROR);
                        }
                        e2.printStackTrace();

                        mIsFinding = false;
                        return;
                    }

                    Log.d(TAG, "mNoNeedGuide = " + mNoNeedGuide);

                    // guide false means the device still needs its setup guide; the address is
                    // then ignored and MSG_NEED_GUIDE is sent.
                    if (!mNoNeedGuide)
                    {
                        DlnaApplication.isCheckedGuide = false;
                        // 需要安装向导
                        Handler handler = mIpFinderHandler;
                        if (null != handler)
                        {
                            handler
                                    .sendEmptyMessage(MSG_NEED_GUIDE);
                        }
                        mIsFinding = false;
                    }
                    else
                    {
                        if (null == ipaddress || ipaddress.equals(""))
                        {
                            Handler handler = mIpFinderHandler;
                            if (null != handler)
                            {
                                handler
                                        .sendEmptyMessage(MSG_FINDIP_ERROR);
                            }
                            mIsFinding = false;
                            return;
                        }
                        else
                        {
                            // Keeps the part before the first '/', e.g. "host/rest" becomes
                            // "host".
                            ipaddress = getSMBIp(ipaddress);
                            if (null == ipaddress)
                            {
                                // getSMBIp has already reported the error.
                                return;
                            }
                            // Stores and persists the address before sending MSG_FINDIP_SUCC, so a
                            // receiver can read it with getDeviceIp.
                            setDeviceIp(ipaddress);
                            Handler handler = mIpFinderHandler;
                            if (null != handler)
                            {
                                handler
                                        .sendEmptyMessage(MSG_FINDIP_SUCC);
                            }

                            endTime = System.currentTimeMillis();
                            Log.d(TAG,
                                    "FindIp Connected usetime = "
                                            + (endTime - startTime));
                        }
                        mIsFinding = false;
                    }
                }
            })
                    .start();

        }
    }

    /**
     * Returns the text before the first '/'. Without a '/' it sends MSG_FINDIP_ERROR, clears
     * mIsFinding and returns null.
     */
    private String getSMBIp(String atpIp)
    {
        int tempindex = atpIp.indexOf("/");
        if (-1 == tempindex)
        {
            Handler handler = mIpFinderHandler;
            if (null != handler)
            {
                handler.sendEmptyMessage(MSG_FINDIP_ERROR);
            }
            mIsFinding = false;

            return null;
        }
        else
        {
            atpIp = atpIp.substring(0, tempindex);

            return atpIp;
        }
    }

    public String getDeviceIp()
    {
        return mIpString;
    }

    public void setDeviceIp(String ipString)
    {
        // Kept in memory and saved in shared preferences under the key "ipaddress".
        mIpString = ipString;
        // 保存IP地址
        SharedPreferenceManager.getInstance()
                .putString(IPADDRESS, mIpString);
    }

    public void clearDeviceIp()
    {
        // Writes null under the same key, replacing the saved address.
        mIpString = null;
        // 保存IP地址
        SharedPreferenceManager.getInstance()
                .putString(IPADDRESS, mIpString);
    }

    // 请求URL，返回响应数据
    public byte[] getUrlByteDatas(String urlStr)
    {

        boolean isError = false;
        HttpURLConnection conn = null;
        byte[] datas = null;
        // A null or empty URL returns null without opening a connection.
        if (urlStr == null)
        {
            if (isError)
            {
                conn.disconnect();
            }
            return datas;
        }
        else if ("".equalsIgnoreCase(urlStr))
        {
            if (isError)
            {
                conn.disconnect();
            }
            return datas;
        }

        Log.d(TAG, "urlStr = " + urlStr);

        try
        {
            URL url = new URL(urlStr);

            // Open a connection to that URL.
            conn = (HttpURLConnection) url.openConnection();
            // Set the doInput flag to true
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type",
                    "text/xml; charset=UTF-8");
            // Five-second connect and read timeouts keep each try from blocking long on a host
            // that does not answer; the read timeout applies to each read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", url.toString());
            conn.setRequestProperty("Charset", "UTF-8");
            conn.connect();

            Log.d(TAG, ".....getUrlByteDatas()........getInputStream......");
            // HttpURLConnection throws here on error status codes; that and any other Exception or
            // OutOfMemoryError give null, which the retry loop counts as a failed try.
            InputStream is = conn.getInputStream();// 会强制产生请求
            datas = getBytesFromStream(is);

            return datas;
        }
        catch (OutOfMemoryError e)
        {
            Log.d(TAG, "OutOfMemoryError..........get input exception......");
            e.printStackTrace();
            return datas;
        }
        catch (Exception e)
        {
            Log.d(TAG, "Exception..............get input exception......");
            e.printStackTrace();
            return datas;
        }
        finally
        {
            // Runs on every path that opened a connection, including the early returns inside try
            // and catch.
            if (null != conn)
            {
                conn.disconnect();
            }
        }

    }

    /**
     * Reads in 1 KB blocks until end of stream and returns all bytes. Any read failure returns
     * null, so a partly read reply is discarded.
     */
    private byte[] getBytesFromStream(InputStream inputStream)
    {
        byte[] datas = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len = 0;
        try
        {
            while (len != -1)
            {
                len = inputStream.read(b, 0, 1024);
                if (len != -1)
                {
                    baos.write(b, 0, len);
                }

            }
            if (null != inputStream)
            {
                inputStream.close();
            }
            datas = baos.toByteArray();
            baos.close();
            baos = null;
            return datas;
        }
        catch (Exception e)
        {
            Log.d(TAG, "...getBytesFromStream()...exception......");
            datas = null;
            e.printStackTrace();
            return datas;
        }
        finally
        {
            // baos is set to null after a normal close, so this close runs only when an exception
            // cut the read short.
            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
