package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.https.HttpClientUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskHandle;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskObject;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.request.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

/**
 * <br>类描述: HTTP连接task的基类，在任务队列的工作线程中发出GET请求，
 * 应答200/206交给readResponseData，其他应答交给readErrorResponse；
 * 结果通过IHttpCallback回调（onTimeOut/onConnError/onError）
 */
public abstract class ConnectionTask implements TaskObject {

    private static final String TAG = "ConnectionTask";

    protected String httpUrl;

    protected IHttpCallback httpCallback;

    protected boolean canceled = false;

    protected boolean paused = false;

    protected boolean isTimeOut = false;

    /**
     * 应答数据的长度（Content-Length）
     */
    protected long fileLenght = 0;

    protected long contentLen = 0;

    /**
     * 断点续传的起始位置
     */
    protected long breakpoint = 0;

    protected long downLen = 0;

    protected InputStream is;

    protected RandomAccessFile file;

    protected TimerTask timerTask;

    protected int responseCode;

    protected Timer timer;

    protected Hashtable<String, String> header;

    protected Request requestInfo;

    protected int priority;

    /**
     * 为false时不再回调错误信息
     */
    protected boolean needSendMess = true;

    private HttpGet httpRequest;

    /**
     * @param linstener 请求结果回调
     */
    public ConnectionTask(IHttpCallback linstener) {
        this.httpCallback = linstener;
    }

    /**
     * 发送任务到队列中
     */
    public abstract TaskHandle sendTaskReq();

    @Override
    public void runTask() throws InterruptedException {
        doPost();
    }

    /**
     * 发出请求并读取应答
     */
    protected void doPost() {
        if (canceled) {
            return;
        }
        DefaultHttpClient client = HttpClientUtil.getHttpClient();
        try {
            httpRequest = new HttpGet(httpUrl);
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    httpRequest.setHeader(entry.getKey(), entry.getValue());
                }
            }
            setTimeoutTask(new TimerTask() {
                @Override
                public void run() {
                    setTimeOut("CONNECTION TIMEOUT");
                    abortRequest();
                }
            });
            startTimeoutTimer();

            HttpResponse response = client.execute(httpRequest);
            responseCode = response.getStatusLine().getStatusCode();
            if (canceled || paused) {
                throw new InterruptedException("canceled");
            }
            if (responseCode == HttpStatus.SC_OK || responseCode == HttpStatus.SC_PARTIAL_CONTENT) {
                readResponseData(response);
            } else {
                readErrorResponse(response);
            }
        } catch (InterruptedIOException e) {
            handlerInterruptedIOException(e);
        } catch (IOException e) {
            handlerInterruptedIOException(e);
        } catch (InterruptedException e) {
            handlerInterruptedException(e);
        } catch (Exception e) {
            Log.d(TAG, "doPost " + e.toString());
            setError(e.toString());
        } finally {
            stopTimeoutTimer();
            closeStreams();
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * 读取成功的应答：取得数据流和数据长度
     */
    protected void readResponseData(HttpResponse response) throws Exception, IOException, InterruptedException,
            UnsupportedEncodingException, JSONException {
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            fileLenght = entity.getContentLength() < 0 ? 0 : entity.getContentLength();
            is = entity.getContent();
        }
    }

    /**
     * 读取错误的应答，并回调错误码
     */
    protected void readErrorResponse(HttpResponse response) throws InterruptedException,
            org.json.JSONException, Exception {
        setError(String.valueOf(response.getStatusLine()));
    }

    protected void handlerInterruptedIOException(Exception e) {
        if (canceled || isTimeOut) {
            return;
        }
        stopTimeoutTimer();
        if (needSendMess && httpCallback != null) {
            httpCallback.onConnError(FusionCode.NETWORK_ERROR, e.toString());
        }
    }

    protected void handlerInterruptedException(InterruptedException e) {
        if (canceled || isTimeOut) {
            return;
        }
        setError(String.valueOf(e.getMessage()));
    }

    public void setTimeOut(String timeOutDesc) {
        if (isTimeOut) {
            return;
        }
        isTimeOut = true;
        stopTimeoutTimer();
        if (needSendMess && !canceled && httpCallback != null) {
            httpCallback.onTimeOut(FusionCode.NETWORK_TIMEOUT_ERROR, timeOutDesc);
        }
    }

    public void setError(String errorDesc) {
        stopTimeoutTimer();
        if (needSendMess && !canceled && httpCallback != null) {
            httpCallback.onError(responseCode, errorDesc);
        }
    }

    /**
     * 任务被取消：中断连接
     */
    @Override
    public void onCancelTask() {
        canceled = true;
        stopTimeoutTimer();
        abortRequest();
    }

    public void cancelTask() {
        onCancelTask();
    }

    @Override
    public void onTaskResponse(int what) {
    }

    @Override
    public void setTimeoutTask(TimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void startTimeoutTimer() {
        if (timer != null && timerTask != null) {
            try {
                timer.schedule(timerTask, FusionField.MAX_CONNECTION_TIMEOUT);
            } catch (IllegalStateException e) {
                Log.d(TAG, "startTimeoutTimer " + e.getMessage());
            }
        }
    }

    @Override
    public void stopTimeoutTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    private void abortRequest() {
        HttpGet request = httpRequest;
        if (request != null) {
            request.abort();
        }
    }

    private void closeStreams() {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "close file " + e.getMessage());
        }
        file = null;
        abortRequest();
        is = null;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public void setHeader(Hashtable<String, String> header) {
        this.header = header;
    }

    public void setRequestInfo(Request request) {
        this.requestInfo = request;
    }

    public void setBreakPoint(long breakpoint) {
        this.breakpoint = breakpoint;
    }

    public void setNeedSendMess(boolean needSendMess) {
        this.needSendMess = needSendMess;
    }

    /**
     * 当前是否连接Wi-Fi
     */
    public static boolean isWifi(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
