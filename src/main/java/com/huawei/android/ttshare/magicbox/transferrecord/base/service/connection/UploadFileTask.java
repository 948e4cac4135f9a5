/*
 * Uploads one local file to the device's HTTP endpoint as a multipart/form-data POST, written by
 * hand over a plain socket, and reports progress and outcome to an Android Handler. A thread pool
 * calls runTask, which passes control through startUpload, upload_init, uploadInitResponse and
 * sendFileContent to doPost. While doPost streams the file, a ProgressTask on progressTimer posts
 * uploadedSize every two seconds. The cancel flag is shared between the caller's thread, the timer
 * thread and the uploading thread. Once cancel is set, no further Handler messages go out, and a
 * success or failure message drops the Handler, so at most one outcome reaches it. The static
 * reconnectCount is used both by doPost's retry loop and by the HttpClient retry handler.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

import android.os.Handler;
import android.util.Log;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.https.HttpClientUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.receiver.ConnectionObservable;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.receiver.ConnectionObserver;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskObject;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class UploadFileTask implements TaskObject, ConnectionObserver {
    /**
     * Values for Message.what sent to progressHandler and switched on in onTaskResponse;
     * MSG_ID_INIT_DATA also travels as arg1 of a MSG_ID_UPLOAD_PROGRESS message, because
     * sendProgressMessage always posts that what value.
     */
    public final static int MSG_ID_INIT_DATA = 0;

    public static final int MSG_ID_UPLOAD_PROGRESS = 1;

    public static final int MSG_ID_UPLOAD_SUCCESS = 2;

    public static final int MSG_ID_UPLOAD_PART_SUCCESS = 3;

    public static final int MSG_ID_UPLOAD_FAIL = 4;

    public static final int MSG_ID_NETWORK_TIMEOUT_ERROR = 5;

    public final static int MSG_ID_SPACE_MAX = 6;

    public final static int MSG_ID_UPDATE_UPLOADNUM = 7;

    public final static int MSG_ID_UPDATE_AUTOUPLOAD = 8;

    private final static String TAG = "UploadFileTask";



    /**
     * Delay in milliseconds for startTimeoutTimer, so the injected timerTask fires 15 seconds
     * after scheduling.
     */
    protected static int timeout = 15000;

    /**
     * Passed to Process.setThreadPriority as a Linux nice value, where 10 means background
     * priority, lower than the default 0.
     */
    private int priority = 10;

    /**
     * SO_TIMEOUT in milliseconds for each blocking socket read, so a silent server stalls a read
     * for up to four minutes before SocketTimeoutException.
     */
    private final int SOCKETTIMEOUT = 240000;

    /**
     * Socket.setSoLinger takes seconds, so close() may wait up to 100 seconds to flush unsent
     * data.
     */
    private final int SOCKETLINGERTIMEOUT = 100;

    /**
     * Static, so it is shared by every instance: doPost resets it to 3 and counts it down per
     * attempt, and httpRetry compares HttpClient execution counts against its current value.
     */
    private static int reconnectCount = 3;

    protected String httpUrl;

    protected Timer timer;

    protected TimerTask timerTask;

    /**
     * Set by onCancelTask and onTaskResponse on other threads and checked between upload steps;
     * once true, every send*Message method stays silent.
     */
    protected boolean cancel = false;

    protected int responseCode;

    public List<NameValuePair> paramsters = null;

    private DefaultHttpClient client = null;

    private Socket request = null;

    private Hashtable<String, String> sendHead = null;

    protected String fileLocalPath = "";

    public String fileNetNameEncode = "";

    public String fileNetName = "";

    String fileMD5 = "";

    public String fileNetParentPath = "/";

    public String rootfs = "/";

    protected long fileSize = 0;

    /**
     * Bytes of file content written to the socket so far in the current attempt, updated after
     * each chunk and read by ProgressTask on the timer thread.
     */
    public long uploadedSize = 0;

    boolean edit = false;

    protected Handler progressHandler = null;

    /**
     * Used only by ProgressTask's throughput check, together with startTime.
     */
    long bufferLength = 1;

    long startTime = 0;

    /**
     * A java.util.Timer cannot be rescheduled after cancel(), so sendFileContent's schedule call
     * throws IllegalStateException if this timer was already cancelled, which means each task
     * object can upload only once.
     */
    private Timer progressTimer = new Timer();

    private final static String upLoadUrl_prefix = "http://";

    private final static String upLoadUrl_suffix = "/mnt/.lighttpd/accept.php";

    protected long tempUploadSize = 0;

    /**
     * Applies only to requests made with the client from getHttpClient, not to the socket upload
     * in doPost.
     */
    private static HttpRequestRetryHandler httpRetry = new HttpRequestRetryHandler() {

        @Override
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            Log.d(TAG, "retryRequest");
            // executionCount starts at 1, so with reconnectCount at 3 a request is tried at most
            // three times; if doPost has lowered the shared count, fewer tries are allowed.
            if (executionCount >= reconnectCount) {
                Log.d(TAG, "not retry:executionCount=" + executionCount);
                return false;
            }
            if (exception instanceof NoHttpResponseException) {
                Log.d(TAG, "retry:exception(NoHttpResponseException)=" + exception.getMessage());
                return true;
            }
            if (exception instanceof SSLHandshakeException) {
                Log.d(TAG, "not retry:SSLHandshakeException" + exception.getMessage());
                return false;
            }
            // Timeouts are retried, unlike handshake failures, which are final.
            if (exception instanceof SocketTimeoutException) {
                Log.d(TAG, "not retry:SSLHandshakeException" + exception.getMessage());
                return true;
            }
            // Requests without a body, such as GET, are treated as idempotent and retried; any
            // request carrying an entity is not retried.
            HttpRequest request = (HttpRequest)context.getAttribute(ExecutionContext.HTTP_REQUEST);
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            if (idempotent) {
                Log.d(TAG, "retry:idempotent");
                return true;
            }
            return false;
        }
    };

    /**
     * Splits uploadPath at its last slash, so "/a/b/c.txt" gives name "c.txt" and parent "/a/b/";
     * with no slash the name is the whole string and the parent is "". fileSize is taken once here
     * and is 0 if the file is missing.
     */
    public UploadFileTask(String filePath, Handler progressHandler, String uploadPath, boolean b) {
        super();
        this.fileLocalPath = filePath;
        this.fileNetName = uploadPath.substring(uploadPath.lastIndexOf("/") + 1);
        this.fileNetNameEncode = fileNetName;
        this.fileSize = new File(fileLocalPath).length();
        this.edit = b;
        this.progressHandler = progressHandler;
        fileNetParentPath = uploadPath.substring(0, uploadPath.lastIndexOf("/") + 1);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public void onCancelTask() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        clearNet();
        stopTimeoutTimer();
        cancel = true;
    }

    @Override
    public void onTaskResponse(int what) {
        // A progress or success response closes the connection and sets cancel, which silences
        // every later message from this task.
        switch (what) {
            case MSG_ID_INIT_DATA:
                clearNet();
                break;
            case MSG_ID_UPLOAD_PROGRESS:
            case MSG_ID_UPLOAD_SUCCESS:
                cancel = true;
                clearNet();
                break;
            default:
                break;
        }
    }

    protected void startUpload() {
        sendProgressMessage(MSG_ID_INIT_DATA, 0);
    }

    @Override
    public void onLogin() {
        // Wakes any thread waiting on this task's monitor; the observer is detached first so a
        // later login event does not notify again.
        ConnectionObservable.getInstance().deleteObserver(this);

        synchronized (this) {
            notify();
        }
    }

    @Override
    public void runTask() throws InterruptedException {
        android.os.Process.setThreadPriority(priority);
        // Without a network the task fails at once, before any socket or timer work.
        if (!DlnaApplication.getInstance().isNetWorkAvailable()) {
            sendErrorMessage(MSG_ID_UPLOAD_FAIL);
            return;
        }
        startUpload();
        // Registered only for the duration of the upload and removed again at the end of runTask
        // or in onLogin.
        ConnectionObservable.getInstance().addObserver(UploadFileTask.this);
        stopTimeoutTimer();

        sendProgressMessage(MSG_ID_INIT_DATA, 10);


        upload_init();

        // Covers the paths where doPost never ran, such as a cancel before sendFileContent, so the
        // timer thread does not keep firing.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        ConnectionObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void setTimeoutTask(TimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void startTimeoutTimer() {
        // Both timer methods do nothing while timer is null; the task scheduled is the one given
        // to setTimeoutTask.
        if (timer != null) {
            timer.schedule(timerTask, timeout);
        }
    }

    @Override
    public void stopTimeoutTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void setHeader() {
        // Fills a lazily created header table; calling it again only overwrites the same four
        // keys.
        if (sendHead == null) {
            sendHead = new Hashtable<String, String>();
        }
        sendHead.put("Accept-Language", "zh-cn");
        sendHead.put("Accept", "*/*");
        sendHead.put("Cache-Control", "no-cache");
        sendHead.put("User-Agent", FusionField.UA);
    }

    private String getUpLoadUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(upLoadUrl_prefix);
        String ip = DeviceFinderByATP.getInstance().getDeviceIp();

        // A null or empty discovered IP falls back to the magicbox.default.ip system property or
        // its built-in default; the URL carries no port, so doPost connects to port 80.
        if (null != ip && !ip.equals("")) {
            builder.append(ip);
        } else {
            builder.append(System.getProperty("magicbox.default.ip", "192.168.3.253"));
        }

        builder.append(upLoadUrl_suffix);
        return builder.toString();
    }

    void upload_init() {
        httpUrl = getUpLoadUrl();
        // A cancel that arrives before this point reports failure, but sendErrorMessage stays
        // silent because cancel is already true.
        if (cancel) {
            sendErrorMessage(MSG_ID_UPLOAD_FAIL);
            return;
        }
        httpUrl = getUpLoadUrl();

        sendProgressMessage(MSG_ID_INIT_DATA, 20);

        uploadInitResponse();
    }

    void uploadInitResponse() {
        if (!cancel) {
            // A missing local file and an IOException from the upload, including the ones
            // sendFileContent throws on cancel, both end as MSG_ID_UPLOAD_FAIL.
            File f = new File(fileLocalPath);
            if (f.exists()) {
                try {
                    sendFileContent();
                } catch (IOException e) {
                    sendErrorMessage(MSG_ID_UPLOAD_FAIL);
                    e.printStackTrace();
                }
            } else {
                sendErrorMessage(MSG_ID_UPLOAD_FAIL);
            }
        } else {
            sendErrorMessage(MSG_ID_UPLOAD_FAIL);
        }

    }

    /**
     * Synchronized on this, the same monitor onLogin notifies, so onLogin's notify waits until the
     * whole upload finishes.
     */
    private synchronized void sendFileContent() throws IOException {
        if (cancel) {
            throw new IOException();
        }

        // The first progress post comes 400 ms after scheduling and then one every 2000 ms until a
        // terminal message or the explicit cancel below stops it.
        progressTimer.schedule(new ProgressTask(), 400, 2000);
        if (cancel) {
            throw new IOException();
        }

        if (cancel) {
            throw new IOException();
        }

        httpUrl = getUpLoadUrl();

        if (cancel) {
            throw new IOException();
        }
        doPost();

        // Posts the full file size as arg1 after doPost returns, whatever the result; the int cast
        // wraps for files larger than 2147483647 bytes, and the message is dropped if a terminal
        // message already cleared the handler.
        sendProgressMessage((int)fileSize, 20);

        progressTimer.cancel();

        if (cancel) {
            throw new IOException();
        }
    }

    public HttpClient getHttpClient() {
        if (client == null) {
            client = HttpClientUtil.getHttpClient();
        }
        // The retry handler is set again on each call, including on a client that was created
        // earlier.
        client.setHttpRequestRetryHandler(httpRetry);
        return client;
    }

    // Sends the file as a hand-built multipart/form-data POST over a plain socket
    private String doPost() {
        // Each call restarts the attempt budget at three, and each attempt consumes one before
        // sending.
        reconnectCount = 3;
        String result = null;
        boolean isInputstreamReady = false;
        File temp = null;
        try {
            if (!DlnaApplication.getInstance().isNetWorkAvailable()) {
                throw new InterruptedException("Connection canceled");
            }
            long delay = 1000;
            responseCode = 0;

            // Up to three attempts, stopping at the first reply whose status line contains "200".
            // If three attempts finish without an exception or a 200, a failure is reported.
            while ((reconnectCount > 0) && (responseCode != 200)) {
                if (cancel) {
                    throw new InterruptedException("Connection canceled");
                }
                URL url = new URL(httpUrl);
                // getUpLoadUrl builds a URL without a port, so getPort() returns -1 and 80 is
                // used.
                int port = url.getPort() == -1 ? 80 : url.getPort();
                // Closes any socket left from a previous attempt before opening the next one.
                clearNet();
                // This constructor sits outside the inner try, so a refused connection skips the
                // retry catches and ends in the outer IOException handler with MSG_ID_UPLOAD_FAIL.
                request = new Socket(InetAddress.getByName(url.getHost()), port);
                reconnectCount--;
                try {
                    request.setTcpNoDelay(true);
                    request.setSoLinger(true, SOCKETLINGERTIMEOUT);
                    request.setSoTimeout(SOCKETTIMEOUT);
                    OutputStream outStream = request.getOutputStream();

                    long contentLength = 0;
                    String boundary = "----WebKitFormBoundary" + "9lbSXH2xRfvXABA7";
                    File upfile = new File(fileLocalPath);
                    if (!upfile.exists()) {
                        Log.d(TAG, ".....file not exist.....");
                        throw new IOException();
                    }
                    StringBuilder fileExplain = new StringBuilder();
                    fileExplain.append("--");
                    fileExplain.append(boundary);
                    fileExplain.append("\r\n");
                    fileExplain.append("Content-Disposition: form-data;name=\"file[]\"" + ";filename=\""
                            + upfile.getName() + "\"\r\n");
                    fileExplain.append("Content-Type: application/octet-stream\r\n\r\n");
                    // Content-Length is summed before writing because the body is streamed. The
                    // header text counts one byte per character, but the file name is counted in
                    // UTF-8 bytes; a 2-character name of 3-byte characters adds 6 instead of 2.
                    contentLength += fileExplain.length() - upfile.getName().length()
                            + upfile.getName().getBytes("UTF-8").length;
                    contentLength += upfile.length();
                    contentLength += "\r\n".length();

                    StringBuilder textEntity = new StringBuilder();
                    textEntity.append("--");
                    textEntity.append(boundary);
                    textEntity.append("\r\n");
                    textEntity.append("Content-Disposition: form-data; name=\"path\"\r\n\r\n");
                    textEntity.append(fileNetParentPath);
                    textEntity.append("\r\n");
                    // The path part is measured with the platform default charset, the same one
                    // used when it is written below, so the counted and sent sizes agree.
                    contentLength += textEntity.toString().getBytes().length;
                    String endline = "--" + boundary + "--\r\n";
                    contentLength += endline.getBytes().length;

                    // The request line, headers, path part, file part and trailer must be written
                    // in this order; any text change here or in the parts must also change the
                    // sums above, or the server reads a wrong body length.
                    outStream.write(("POST " + url.getPath() + " HTTP/1.1\r\n").getBytes());
                    String ACCEPT = "Accept: image/gif, image/jpeg, image/pjpeg, "
                            + "application/x-shockwave-flash, application/xaml+xml, "
                            + "application/vnd.ms-xpsdocument, application/x-ms-xbap, "
                            + "application/x-ms-application, application/vnd.ms-excel, "
                            + "application/vnd.ms-powerpoint, application/msword, */*\r\n";
                    String LANGUAGE = "Accept-Language: zh-CN,zh;q=0.8\r\n";
                    String CONTENTTYPE = "Content-Type: multipart/form-data; boundary=" + boundary + "\r\n";
                    String CONTENTLENGTH = "Content-Length: " + contentLength + "\r\n";
                    String CONNECTION = "Connection: Keep-Alive\r\n";
                    String HOST = "Host: " + url.getHost() + ":" + port + "\r\n";
                    StringBuilder requestHead = new StringBuilder();
                    requestHead.append(ACCEPT).append(LANGUAGE).append(CONTENTTYPE).append(CONTENTLENGTH)
                            .append(CONNECTION).append(HOST).append("\r\n");
                    outStream.write(requestHead.toString().getBytes());
                    // The path part goes before the file part; the order doesn't change the length
                    // sum but is the order the server receives.
                    outStream.write(textEntity.toString().getBytes());

                    StringBuilder fileEntity = new StringBuilder();
                    fileEntity.append("--");
                    fileEntity.append(boundary);
                    fileEntity.append("\r\n");
                    fileEntity.append("Content-Disposition: form-data;name=\"file[]\"" + ";filename=\""
                            + upfile.getName() + "\"\r\n");
                    fileEntity.append("Content-Type: application/octet-stream\r\n\r\n");
                    // This header must stay identical to fileExplain, which stood in for it when
                    // Content-Length was computed.
                    outStream.write(fileEntity.toString().getBytes());
                    long uploadlenth = 0;
                    FileInputStream finStram = new FileInputStream(upfile);
                    if (finStram != null) {
                        byte[] buffer = new byte[8192];
                        Long time = 0L;
                        int len = 0;
                        try {
                        // Reads 8192 bytes at a time and stops early when cancel is set, leaving a
                        // short body, which is why the cancel check below closes the socket and
                        // aborts.
                        while (!cancel) {
                            len = finStram.read(buffer, 0, 8192);
                            if (len != -1) {
                                time = System.currentTimeMillis();
                                outStream.write(buffer, 0, len);
                                int usedTimes = (int)(Long.valueOf(System.currentTimeMillis()) - time);
                                uploadlenth += len;
                                uploadedSize = uploadlenth;
                            } else {
                                break;
                            }
                        }
                        } finally {
                            finStram.close();
                        }
                    }
                    if (cancel) {
                        request.close();
                        throw new IOException();
                    }

                    // The CRLF after the file bytes and the closing boundary were both counted in
                    // contentLength beforehand.
                    outStream.write("\r\n".getBytes());
                    String endline1 = "--" + boundary + "--\r\n";
                    outStream.write((endline1).getBytes());
                    outStream.flush();
                    Log.d(TAG, ".....write end....................");

                    InputStreamReader inputStreamRead = new InputStreamReader(request.getInputStream(), "utf-8");
                    BufferedReader bufferReader = new BufferedReader(inputStreamRead);
                    // readLine blocks up to SOCKETTIMEOUT; a null means the stream ended, and the
                    // loop below then sleeps 500 ms and reads again, up to 42 times (about 21
                    // seconds), unless cancel is set.
                    String strLine = bufferReader.readLine();
                    int waitingTime = 0;
                    while (!cancel) {
                        if (strLine == null) {
                            Thread.sleep(500);
                            Log.d(TAG, ".....read response....................");
                            strLine = bufferReader.readLine();
                            if (waitingTime++ <= 40) {
                                if (strLine == null) {
                                    continue;
                                } else
                                    break;
                            } else
                                break;
                        } else
                            break;
                    }

                    if (strLine != null) {
                        Log.d(TAG, ".....respone = " + strLine);
                        // Any status line that contains "200" counts as success, which ends the
                        // while loop; any other line reports failure immediately and the loop
                        // makes another attempt.
                        if (strLine.indexOf("200") != -1) {
                            Log.d(TAG, ".....upload file write success.....");
                            responseCode = 200;
                            sendUploadSuccessMessage();
                        } else {
                            Log.d(TAG, ".....respone code is not 200 ");
                            sendErrorMessage(MSG_ID_UPLOAD_FAIL);
                        }
                    }

                    outStream.close();
                    request.close();

                } catch (ConnectTimeoutException e) {
                    // The catch blocks wait 1000 ms, then 3000 ms before the next attempt; when no
                    // attempts remain they throw InterruptedException, which reports
                    // MSG_ID_NETWORK_TIMEOUT_ERROR.
                    if (reconnectCount <= 0) {
                        throw new InterruptedException("ConnectTimeoutException");
                    }
                    Thread.sleep(delay);
                    delay *= 3;

                    Log.d(TAG, "start to reconnect..." + reconnectCount);
                } catch (SocketException e) {
                    if (reconnectCount <= 0) {
                        throw new InterruptedException("SocketException");
                    }
                    Thread.sleep(delay);
                    delay *= 3;

                    Log.d("UploadFileTaskLog", "start to reconnect..." + reconnectCount);
                } catch (SocketTimeoutException e) {
                    if (reconnectCount <= 0) {
                        throw new InterruptedException("SocketTimeoutException");
                    }
                    Thread.sleep(delay);
                    delay *= 3;

                    Log.d("UploadFileTaskLog", "start to reconnect..." + reconnectCount);
                } finally {
                    // A cancel during an attempt replaces any pending exception with
                    // InterruptedException; no message goes out because cancel is set.
                    if (cancel) {
                        throw new InterruptedException("Connection error");
                    }
                }

            }
            // Three attempts that end without an exception and without a 200 report a failure
            // here.
            if (responseCode != 200) {
                sendErrorMessage(MSG_ID_UPLOAD_FAIL);
            }
        } catch (IOException e) {
            // IOExceptions, such as a missing file or a cancel abort, report MSG_ID_UPLOAD_FAIL,
            // while interruptions and exhausted retries report MSG_ID_NETWORK_TIMEOUT_ERROR.
            e.printStackTrace();
            sendErrorMessage(MSG_ID_UPLOAD_FAIL);
        } catch (InterruptedException e) {
            e.printStackTrace();
            sendErrorMessage(MSG_ID_NETWORK_TIMEOUT_ERROR);
        } catch (Exception e) {
            e.printStackTrace();
            sendErrorMessage(MSG_ID_UPLOAD_FAIL);
        } finally {
            if (isInputstreamReady) {
                temp.delete();
            }
            // Makes sure the socket is closed on every exit path.
            clearNet();
        }
        return result;
    }

    /**
     * Setting request to null in finally means a failed close still leaves no stale socket for the
     * next attempt.
     */
    protected void clearNet() {
        try {
            if (request != null) {
                request.close();
            }
        } catch (Exception ex) {
            Log.d("clear net Exception:", ex.toString());
        } finally {
            request = null;
        }
    }

    protected void sendErrorMessage(int errorMsg) {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // Suppressed after cancel; clearing the handler afterwards means only the first terminal
        // message is delivered, and later progress or result messages are dropped.
        if ((progressHandler != null) && (!cancel)) {
            progressHandler.sendMessage(progressHandler.obtainMessage(errorMsg));
        }
        progressHandler = null;
    }

    protected void sendUploadSuccessMessage() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if ((progressHandler != null) && (!cancel)) {
            progressHandler.sendMessage(progressHandler.obtainMessage(MSG_ID_UPLOAD_SUCCESS));
        }
        progressHandler = null;
    }

    /**
     * Always posts MSG_ID_UPLOAD_PROGRESS with currentMsg as arg1 and the file size as a decimal
     * string in obj; totalMsg is not sent.
     */
    protected void sendProgressMessage(int currentMsg, int totalMsg) {
        if ((progressHandler != null) && (!cancel)) {
            progressHandler.sendMessage(progressHandler.obtainMessage(MSG_ID_UPLOAD_PROGRESS, currentMsg, 0,
                    String.valueOf(fileSize)));
        }
    }

    /**
     * Runs on progressTimer's thread and reports the uploaded byte count as arg1 through
     * sendProgressMessage.
     */
    public class ProgressTask extends TimerTask {
        @Override
        public void run() {
            // Integer division: the warning is logged whenever bufferLength times 10 is smaller
            // than the milliseconds elapsed since startTime.
            if ((bufferLength * 10) / (System.currentTimeMillis() - startTime) < 1) {
                Log.e("UploadTask", "Lower for upload");
            }
            sendProgressMessage((int)uploadedSize, 20);
        }
    }

    /**
     * Reads the whole response entity into memory in 4096-byte blocks.
     */
    public final byte[] getData(HttpResponse response) throws IllegalStateException, IOException {
        byte[] result = null;
        HttpEntity entity = response.getEntity();
        InputStream is = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (entity != null) {
                is = entity.getContent();
                byte[] buff = new byte[4096];
                for (;;) {
                    int numbytes = is.read(buff);
                    if (numbytes == -1) {
                        break;
                    }
                    bos.write(buff, 0, numbytes);
                }
                // Returns null rather than an empty array when there is no entity or the body is
                // empty.
                if (bos.size() > 0) {
                    result = bos.toByteArray();
                }
            }
        } finally {

            if (is != null) {
                is.close();
            }

            if (bos != null) {
                bos.close();
            }
        }
        return result;
    }

}
