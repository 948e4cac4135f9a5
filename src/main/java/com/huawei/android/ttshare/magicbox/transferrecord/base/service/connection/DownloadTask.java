/*
 * Downloads one HTTP response body into a file supplied by an IDownloadCallback, with every
 * DownloadTask queued on one static TaskQueue. runTask signals the start, runs the inherited
 * doPost, and reports success only when readDownloadData reached its end and the task was not
 * canceled. readResponseData overrides ConnectionTask's response hook and passes the body on to
 * readDownloadData. While bytes are copied, a Timer reports progress every refresh_time
 * milliseconds. The canceled and paused flags, set by onCancelTask and onPausedTask, stop the copy
 * by throwing InterruptedException, and the overridden handlerInterrupted methods turn that into
 * the cancel or pause callback.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

import android.util.Log;

import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDNotEnouchSpaceException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDUnavailableException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.FileHelper;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskHandle;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskQueue;
import com.huawei.android.ttshare.magicbox.transferrecord.base.tools.UrlUTFEncodeUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * <br>类描述: 文件下载task
 */
public class DownloadTask extends ConnectionTask {
    private static final String TAG = "DownloadTask";

    /**
     * Created anew for each read in readDownloadData and cancelled on every exit path, so no
     * progress ticks outlive the copy loop.
     */
    Timer timerRead;

    /**
     * 下载队列
     */
    protected static TaskQueue downloadQueue;

    /**
     * Set true only on the last line of readDownloadData; runTask resets it first, so a failed or
     * early-returning read leaves it false and no success callback fires.
     */
    protected boolean isDownloadSuccess = false;

    /**
     * Progress interval in milliseconds, read when the timer is scheduled, so a change affects
     * only reads started afterwards.
     */
    public int refresh_time = 2000;

    /**
     * 详细见ConnectionTask构造方法
     * 
     * @see ConnectionTask#ConnectionTask(IHttpCallback)
     */
    public DownloadTask(IHttpCallback linstener, String url) {
        super(linstener);
        httpUrl = (UrlUTFEncodeUtil.urlEncodeToUTF(url));

        // The queue is static, so only the first task ever constructed sizes it from
        // FusionField.maxDownloadCount; later size changes go through updateMaxCount.
        if (downloadQueue == null) {
            // 初始化下载队列
            downloadQueue = new TaskQueue(FusionField.maxDownloadCount);
        }

    }

    @Override
    public void runTask() {
        isDownloadSuccess = false;
        startDownloadCallback();

        doPost();

        // A cancel arriving after the data was fully written still suppresses the success
        // callback.
        if (!canceled && isDownloadSuccess) {
            successDownloadCallback();
        }

    }

    @Override
    /**
    * <br>方法描述： 下载请求远程服务器成功后，会回调这里
    * <br>功能详细描述:
    * 
    * @param response 返回的数据
    * 
    * @see ConnectionTask#readResponseData(HttpResponse)
    */
    protected void readResponseData(HttpResponse response) throws Exception, IOException, InterruptedException,
            UnsupportedEncodingException, JSONException {
        super.readResponseData(response);

        long star = System.currentTimeMillis();

        // 读取下载的数据
        readDownloadData(fileLenght, response);

        Log.d(TAG, "===fileLenght:" + fileLenght + "===Downloadtime:" + (System.currentTimeMillis() - star));
    }

    /**
     * <br>方法描述： 下载时，读取返回的数据，下载信息总长度、已下载数据长度等数据
     * <br>功能详细描述:
     */
    private void readDownloadData(final long fileLenght, HttpResponse response) throws IOException, InterruptedException {

        // The timeout timer is stopped before the body is read, so a long download is not cut off
        // by the request timeout; stalls surface as IOException from the stream instead.
        stopTimeoutTimer();
        // 获取下载数据的总长度
        Header lengthHeader = response.getLastHeader("Content-Length");
        String size = lengthHeader == null ? null : lengthHeader.getValue();
        // If Content-Length is present but unparsable, contentLen keeps its previous value and
        // content-range is not consulted.
        if (size != null && size.length() > 0) {
            try {
                contentLen = Long.parseLong(size.trim());
                Log.d(TAG, "readDownloadDatacontentLen:" + contentLen);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 获取剩余下载的数据长度
            Header rangeHeader = response.getFirstHeader("content-range");
            String contentRange = rangeHeader == null ? null : rangeHeader.getValue();
            Log.d(TAG, "contentRangecontentRange:" + contentRange);

            if (contentRange != null) {
                // The total after "/" minus the bytes already held; for example, if split2 gives
                // "1000" as the second element of "bytes 100-999/1000" and breakpoint is 100,
                // contentLen becomes 900.
                contentLen = Long.parseLong(StringUtil.split2(contentRange, "/")[1]) - breakpoint;
            }
        }

        try {
            final long isLen = is.available();

            Log.d(TAG, "readDownloadData fileLenght:" + fileLenght + " conentLen:" + contentLen + " isLen:" + isLen);

            // 取文件长度、内容长度、可读长度中的最大值
            long readLen = 0;
            // readLen is the largest of fileLenght, contentLen and is.available(); for example, 0,
            // 900 and 8192 give 8192, and 0, 900 and 400 give 900.
            if (fileLenght > contentLen) {
                readLen = fileLenght;
            } else {
                readLen = contentLen;
            }

            if (readLen < isLen) {
                readLen = isLen;
            }

            Log.d(TAG, "breakpoint: " + breakpoint + " totalLen: " + (breakpoint + readLen));

            // 设置应下载的总长度
            setDataLength(breakpoint, breakpoint + readLen);

            // 读取数据的buff,数据大小256K
            byte[] buff = new byte[0x40000];

            // 每次读取的长度
            int buffLen = 0;

            // 创建文件
            file = ((IDownloadCallback) httpCallback).createFile(readLen);

            // 判断创建文件是否成功
            if (null == file) {
                // A null file ends the read without an exception, so isDownloadSuccess stays false
                // and runTask reports nothing.
                return;
            }
            timerRead = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Ticks are skipped while canceled or paused; the total used here is
                    // breakpoint + contentLen, not the readLen total announced before the loop.
                    if (canceled || paused) {
                        return;
                    }
                    // 设置进度
                    setDataLength(breakpoint + downLen, breakpoint + contentLen);
                }
            };
            timerRead.schedule(timerTask, 0, refresh_time);
            while ((buffLen = is.read(buff)) != -1) {
                // 暂定或取消时，跳出循环
                if (canceled || paused) {
                    // Checked before writing, so a chunk read after a cancel or pause is dropped
                    // rather than written.
                    throw new InterruptedException();
                }
                if (buffLen > 0) {
                    // Losing the SD card mid-copy is reported as an interruption, not as an I/O
                    // error.
                    if (!FusionField.sdCardIsExist) {
                        throw new InterruptedException();
                    }
                    // An exact-length copy, because writeFile receives the whole array and the
                    // shared 256K buffer is usually only partly filled.
                    byte[] buf = new byte[buffLen];

                    System.arraycopy(buff, 0, buf, 0, buffLen);

                    // 下载数据
                    int len = FileHelper.writeFile(file, buf);

                    // A -1 from writeFile becomes an IOException, which the catch below turns into
                    // a timeout error.
                    if (len == -1) {
                        throw new IOException();
                    } else {
                        downLen += len;
                    }
                    if (canceled || paused) {
                        timerRead.cancel();
                        throw new InterruptedException();
                    }
                }
            }

            timerRead.cancel();

            // 设置进度
            setDataLength(breakpoint + downLen, breakpoint + contentLen);

            // 下载的数据长度和应下载的总长度不等，抛出异常
            if (readLen != downLen) {
                // Any shortfall or excess against readLen counts as interrupted, so a stream that
                // ends early never sets isDownloadSuccess.
                throw new InterruptedException();
            }

        } catch (IOException e) {
            // The original IOException is discarded; callers see only a fresh IOException after
            // the timeout state is recorded.
            setTimeOut("DOWNLOADING DATA ERROR OR TIMEOUT");
            throw new IOException();
        } catch (SDUnavailableException e) {
            // The two SD exceptions each set their own responseCode before being rethrown as
            // InterruptedException with the exception name as message.
            responseCode = 1016;

            throw new InterruptedException("SDUnavailableException");
        } catch (SDNotEnouchSpaceException e) {
            responseCode = 1014;
            throw new InterruptedException("SDNotEnouchSpaceException");
        } finally {
            if (timerRead != null) {
                timerRead.cancel();
            }
        }

        // 下载过程中被取消或暂停的情况
        if (paused || canceled) {
            // Catches a pause or cancel that landed after the loop ended normally.
            timerRead.cancel();
            throw new InterruptedException();

        }
        timerRead.cancel();
        isDownloadSuccess = true;
    }

    /**
     * <br>方法描述： 下载开始时回调
     * <br>功能详细描述:
     *
     */
    private void startDownloadCallback() {
        if (null != httpCallback) {
            ((IDownloadCallback) httpCallback).startDownloadCallback();
        }
    }

    /**
     * <br>方法描述： 下载接收数据结束后回调
     * <br>功能详细描述:
     * 
     */
    protected void successDownloadCallback() {
        if (null != httpCallback) {
            ((IDownloadCallback) httpCallback).successDownloadCallback();
        }
    }

    /**
     * <br>方法描述： 下载被取消时回调
     * <br>功能详细描述:
     *
     * @see ConnectionTask#onCancelTask()
     */
    public void onCancelTask(boolean noDelFile) {
        // Sets canceled after the inherited cancel, then lets the callback decide whether the
        // partial file is kept.
        super.onCancelTask();
        canceled = true;

        if (null != httpCallback) {

            ((IDownloadCallback) httpCallback).canceledCallback(noDelFile);
        }

    }

    /**
     * <br>方法描述： 下载被暂停时回调
     * <br>功能详细描述:
     * 
     */
    public void onPausedTask(boolean noDelFile) {
        // Only sets the flag; the running copy loop notices it at its next chunk and throws.
        paused = true;

        if (null != httpCallback) {
            ((IDownloadCallback) httpCallback).pausedCallback(noDelFile);
        }
    }

    /**
     * <br>方法描述： 下载过程中，下载数据改变时回调
     * <br>功能详细描述:
     * @param getLength
     * @param totalLength
     */
    public void setDataLength(final long getLength, final long totalLength) {
        // Each progress report passes this task so the callback can tell concurrent downloads
        // apart.
        if (null != httpCallback) {

            ((IDownloadCallback) httpCallback).onProgressChanged(getLength, totalLength, this);
        }
    }

    /**
     * 异常发生时调用
     * 
     * @param e
     */
    protected void hanlderException(Exception e) {
        setError(e.toString());

    }

    /**
     * 接收数据，中途异常发生后调用
     * 
     * @param e
     */
    @Override
    protected void handlerInterruptedIOException(Exception e) {

        // The no-argument onCancelTask called here is ConnectionTask's, so the cancel path taken
        // when the stream fails does not call canceledCallback.
        if (canceled) {
            onCancelTask();
        } else if (paused) {
            // A pause that broke the stream is reported with noDelFile true, keeping the partial
            // file for a later resume from breakpoint.
            onPausedTask(true);
        } else {
            super.handlerInterruptedIOException(e);
        }
    }

    /**
     * 中断后调用
     * 
     * @param e
     */
    @Override
    protected void handlerInterruptedException(InterruptedException e) {
        if (canceled) {
            onCancelTask();
        } else if (paused) {
            onPausedTask(true);
        } else {
            super.handlerInterruptedException(e);
        }
    }

    /**
     * 下载前错误发生时
     * <br>功能详细描述:
     */
    protected void handlerError(Error e) {
        // When a timeout has already been recorded, the Error does not overwrite it.
        if (!isTimeOut) {
            setError(e.toString());
        }
    }

    @Override
    /**
    * <br>方法描述： 发送下载请求到队列中
    * <br>功能详细描述:
    * 
    * @return
    *
    * @see ConnectionTask#sendTaskReq()
    */
    public TaskHandle sendTaskReq() {

        TaskHandle handle = null;

        // Returns null only while the static queue is unset; the task is otherwise run by the
        // queue's threads, not by the caller.
        if (downloadQueue != null) {
            handle = downloadQueue.addTask(this);
        }
        return handle;
    }

    /**
     * <br>方法描述： 修改最大下载个数
     * <br>功能详细描述:
     * @param maxCount
     */
    public static void updateMaxCount(int maxCount) {
        if (downloadQueue == null) {
            downloadQueue = new TaskQueue(FusionField.maxDownloadCount);
        }

        // Applies to all queued and future downloads, because the queue is shared by every
        // instance.
        downloadQueue.updateDownloadMaxCount(maxCount);
    }

}
