package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskHandle;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskQueue;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * <br>类描述: 普通的请求task，不包括上传、下载
 */
public class RequestTask extends ConnectionTask {
    /**
     * 最大请求数
     */
    private static final int maxCount = 3;

    /**
     * 请求队列
     */
    private static TaskQueue requestQueue;
    /**
     * Static and shared by all requests. A handle stays here until its task finishes or
     * cancleAllTask runs; the list is its own lock, as the queue's threads remove handles.
     */
    private static List<TaskHandle> handleList = new ArrayList<TaskHandle>();

    /**
     * This task's handle in handleList
     */
    private TaskHandle handle;

    /**
     * 详细见ConnectionTask构造方法
     *
     */
    public RequestTask(IHttpCallback linstener, String url, int timeout) {
        super(linstener);
        // The URL is used as given. DownloadTask, by contrast, passes its URL through
        // UrlUTFEncodeUtil.
        this.httpUrl = url;

        if (requestQueue == null) {
            // 初始化消息队列
            requestQueue = new TaskQueue(maxCount);
        }

    }

    @Override
    /**
    * <br>方法描述： 分析返回的错误信息，读取错误的码流
    * <br>功能详细描述:
    * @param response
    * @throws InterruptedException
    * @throws JSONException
    * @throws Exception
    * 
    * @see com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.ConnectionTask#readErrorResponse(org.apache.http.HttpResponse)
    */
    protected void readErrorResponse(HttpResponse response) throws InterruptedException, JSONException, Exception {
        // Error responses also reach onReceiveData, so the callback sees headers for failures as
        // well as successes.
        super.readErrorResponse(response);
        readUserFormatData(response);
    }

    @Override
    /**
    * <br>方法描述： 读远程返回的数据、用户格式化数据
    * <br>功能详细描述:
    * @param response 远程返回的数据
    * 
    * @see com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.ConnectionTask#readResponseData(org.apache.http.HttpResponse)
    */
    protected void readResponseData(HttpResponse response) throws Exception, IOException, InterruptedException,
            UnsupportedEncodingException, JSONException {
        super.readResponseData(response);
        readUserFormatData(response);

    }

    /**
     * <br>方法描述： 读远程返回的数据、用户格式化数据
     * <br>功能详细描述:
     * @param response 远程返回的数据
     */
    protected void readUserFormatData(HttpResponse response) throws Exception, InterruptedException,
            UnsupportedEncodingException, JSONException {
        Header[] hdrs = response.getAllHeaders();

        // 用户可以添加格式化数据协议
        ((IRequestCallback) httpCallback).onReceiveData(hdrs);
    }

    @Override
    public void runTask() throws InterruptedException {
        try {
            super.runTask();
        } finally {
            synchronized (handleList) {
                handleList.remove(handle);
            }
        }
    }

    @Override
    public TaskHandle sendTaskReq() {

        TaskHandle handle = null;
        if (requestQueue != null) {
            // Held while the task is queued, so its removal on finishing comes after this add.
            synchronized (handleList) {
                handle = requestQueue.addTask(this);
                handleList.add(handle);
                this.handle = handle;
            }
        }
        return handle;
    }

    /**
     * <br>方法描述： 清除所有请求
     * <br>功能详细描述:
     */
    public static void cancleAllTask() {
        // Cancels every recorded handle, then empties the list. Does nothing when no request has
        // been sent.
        synchronized (handleList) {
            if (requestQueue != null && handleList.size() > 0) {
                for (TaskHandle handle : handleList) {
                    handle.cancel();
                }
                handleList.clear();
            }
        }
    }

}
