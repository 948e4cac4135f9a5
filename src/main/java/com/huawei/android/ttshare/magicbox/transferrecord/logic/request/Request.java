/*
 * Base class for HTTP requests, which also receives their results. A subclass supplies the
 * ConnectionTask. getJSONResponse fills the default headers, configures the task with the shared
 * timer, the headers and this object as its callback, then starts it and returns its handle.
 * Timeout, connection and other errors reported back through the IHttpCallback methods are mapped
 * to numeric codes and posted as Messages to the optional Handler, with fusionCode carried along.
 * The Handler can be given to the constructor or set later, and must be in place before a callback
 * fires for the requester to be told anything.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.request;

import android.os.Handler;
import android.util.Log;

import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.ConnectionTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.IHttpCallback;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskHandle;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;

import java.util.Hashtable;

/**
 * 
 * request抽象父类
 * 
 * 
 */
public abstract class Request implements IHttpCallback
{
    private static final String TAG = "=== Request ===";

    // http请求
    public String httpRequestUrl = null;

    // header头信息
    protected Hashtable<String, String> header = null;

    // 连接task
    protected ConnectionTask connectTask;

    // 任务句柄
    protected TaskHandle taskhandle = null;

    protected Handler handler;

    protected int fusionCode;

    /**
     * httpHandler含义：
     * <p>
     * 请求发出后，收取任务返回结果往hander发送结果
     * <p>
     */
    public Request(Handler handler, String requestUrl)
    {
        this.handler = handler;
        httpRequestUrl = requestUrl;
    }

    /**
     * 请求对象
     * */
    public Request(String requestUrl)
    {
        httpRequestUrl = requestUrl;
    }

    /**
     * 初始化默认header头
     */
    public void setHeader()
    {
        // The map is created lazily so either setHeader overload can run first.
        if (null == header)
        {
            header = new Hashtable<String, String>();
        }

        header.put("Accept-Language", "zh-cn");
        header.put("Accept", "*/*");
        header.put("Cache-Control", "no-cache");
        header.put("User-Agent", FusionField.UA);
        header.put("DI", FusionField.deviceInfo);
    }

    /**
     * 初始化设置header头
     * 
     * @param key value
     */
    public void setHeader(String key, String value)
    {
        if (null == header)
        {
            header = new Hashtable<String, String>();
        }

        header.put(key, value);
    }

    /**
     * 对网络数据提交，返回结果
     * 
     * @return 返回信息
     */
    public TaskHandle getJSONResponse()
    {
        try
        {

            // Defaults are put again on every send, so a custom value set earlier under the same
            // key, such as "Accept", is overwritten.
            setHeader();

            connectTask = createConnectionTask();

            connectTask.setTimer(FusionField.timer);
            connectTask.setHeader(header);
            connectTask.setRequestInfo(this);

            // Any exception while creating or configuring the task is only printed; the method
            // then returns the previous taskhandle, which is null on a first call.
            taskhandle = connectTask.sendTaskReq();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return taskhandle;

    }

    public void cancelRequestTask()
    {
        // Does nothing if getJSONResponse has not created a task yet.
        if (connectTask != null)
        {
            connectTask.cancelTask();
        }

    }

    public void cancelRequestTaskNow()
    {
        if (connectTask != null)
        {
            connectTask.onCancelTask();
        }

    }

    /**
     * 创建连接task
     * 
     * @return 连接体
     */
    protected abstract ConnectionTask createConnectionTask();

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /*
     * 获取Handler
     */
    public Handler getHandler()
    {
        return handler;
    }

    @Override
    public void onTimeOut(int Id, String timeOutDesc)
    {
        Log.d(TAG, "onTimeOut " + httpRequestUrl + timeOutDesc);
        // A timeout reaches the Handler as message what 520, with the description as obj.
        sendErrorInfoToRequester(520, timeOutDesc);
    }

    @Override
    public void onConnError(int Id, String connErrorDesc)
    {
        Log.d(TAG, "onConnError " + httpRequestUrl + connErrorDesc);
        // Connection failures reach the Handler as what 505.
        sendErrorInfoToRequester(505, connErrorDesc);
    }

    @Override
    public void onError(int errCode, String errDesc)
    {
        Log.d(TAG, "onError " + httpRequestUrl + errDesc);
        if (handler != null)
        {
            // 处理NSP侧错误码及其他错误码
            if (errCode < 500 || errCode >= 600 || errDesc.equals("NSP_STATUS"))
            {
                if (FusionField.NSP_STATUS.equals(errDesc))
                {
                    Log.d(TAG, "NSP_STATUS " + errCode + errDesc);
                    sendErrorInfoToRequester(errCode, errDesc);
                }
                else
                {
                    sendErrorInfoToRequester(505, errDesc);
                }

            }
            // 服务器500以上的错误码
            else
            {
                sendErrorInfoToRequester(503, errDesc);
            }

        }
        else
        {
            Log.d(TAG, "handler is null ");
        }
    }

    public void setFusionCode(int fusionCode)
    {
        this.fusionCode = fusionCode;
    }

    /*
     * 发送给请求端
     * 
     * @param fileId int，错误码
     * 
     * @param errorToShow String，错误描述
     */
    public void sendErrorInfoToRequester(int fileId, String errorToShow)
    {
        if (null != this.handler)
        {
            // The code becomes Message.what, fusionCode becomes arg1, arg2 is 0 and the
            // description is obj.
            handler.sendMessage(this.handler.obtainMessage(fileId, fusionCode,
                    0, errorToShow));
        }
    }
}
