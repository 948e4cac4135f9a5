/*
 * Uploads a list of local files to an HTTP server on a background thread, writing each file as a
 * hand-built multipart/form-data POST over a raw socket. The URL, file list, target directories,
 * progress handler and callback must be set before startUpLoad, which starts a thread that runs
 * postFileUseSocket. During the upload, mMsgTask reposts itself every 3 s on the given handler and
 * pushes overall progress into the shared upload record through sendMsgToRefresh. At the end it
 * sends a final refresh and reports success and failure counts to the callback. Progress fields
 * are written by the upload thread and read by the getters without locks, and the volatile mCanRun
 * flag is the only way to cancel.
 */
package com.huawei.android.ttshare.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.UploadFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManagerModel;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine;
import com.huawei.android.ttshare.ui.fragment.DoBackUpCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class FileUpLoadUtil {

    private static final String TAG = "FileUpLoadUtil";

    private String mImageDirPath;

    private String mAudioDirPath;

    private String mVideoDirPath;

    private String mUrlStr;

    private static int TOTALRETRYTIME = 3;

    /**
     * Attempts left for the current file. It is reset to 5 before each file and decremented at the
     * start of every attempt, so a file gets at most five connections per pass. It is static, so
     * all instances share it.
     */
    private static int reconnectCount = 5;

    /**
     * Read timeout in milliseconds (120 s). A response or a blocking socket call that stalls
     * longer raises SocketTimeoutException, which the attempt loop treats as retryable.
     */
    private final int SOCKETTIMEOUT = 120000;

    /**
     * Linger time for close(), given in seconds as Socket.setSoLinger takes it. Closing a socket
     * can block up to 100 s while unsent data drains.
     */
    private final int SOCKETLINGERTIMEOUT = 100;

    /**
     * Delay in milliseconds between progress refreshes posted by mMsgTask, so there is one refresh
     * every 3 s.
     */
    private final int MSG_REFRESH_UI = 3000;

    /**
     * list file list that to upload
     */
    private List<FileInfo> mFileInfoList;

    /**
     * Wall-clock start of the upload thread. Together with endtime it only feeds the duration log
     * line.
     */
    private long starttime = 0;

    private long endtime = 0;

    private DoBackUpCallback mBackUpCallBack;

    /**
     * Sum of the FileInfo sizes of files the server confirmed with 200. On any failed attempt
     * mUplaodSize is rolled back to this value, so bytes from an aborted send stop counting toward
     * progress.
     */
    private long mSuccessSize;

    /**
     * Cancellation flag. It is set before the upload thread starts and cleared by
     * closeUpLoadThread or when the run ends. It is volatile so the upload thread sees a cancel
     * between chunks.
     */
    private volatile boolean mCanRun = false;

    private int mRetryTimes = TOTALRETRYTIME;

    /**
     * Multipart delimiter. Each part starts with "--" plus this value and the body ends with
     * endline. Its length enters the hand-computed Content-Length.
     */
    private final static String BOUNDARY = "----WebKitFormBoundary9lbSXH2xRfvXABA7";

    private final static String CONTENTTYPE = "Content-Type: multipart/form-data; boundary="
            + BOUNDARY + "\r\n";

    private final static String CONNECTION = "Connection: Keep-Alive" + "\r\n";
    
    private final static String LANGUAGE = "Accept-Language: zh-CN,zh;q=0.8" + "\r\n";

    private final static String ACCEPT = "Accept: image/gif, image/jpeg, "
            + "image/pjpeg, application/x-shockwave-flash, application/xaml+xml, "
            + "application/vnd.ms-xpsdocument, application/x-ms-xbap, "
            + "application/x-ms-application, application/vnd.ms-excel, "
            + "application/vnd.ms-powerpoint, application/msword, */*\r\n";

    /**
     * Closing delimiter written after the last part. Its byte length is added to Content-Length.
     */
    private final static String endline = "--" + BOUNDARY + "--\r\n";

    private Thread mUpLoadThread;

    /**
     * Number of passes over the list in the current run. The outer loop stops once it exceeds 1,
     * so a file gets at most two passes.
     */
    private int rUploadCount = 0;

    private int mUpLoadSuccessIndex;

    /**upload to backup file size in currently backup operate*/
    private long mUplaodSize = 0;

    /**that need to upload file total size in currently backup operate*/
    private long mTotalSize = 0;

    /**bytes per millisecond of the last written block*/
    private int mSpeed;

    /**percent of the current file that has been uploaded*/
    private long mPercent;

    /**that success backup file num for backup now*/
    private int mSuccessFilesNum = 0;

    /** file list size*/
    private int mListCount = 0;

    /**that files index for backup now */
    private int mUpLoadIndex = 0;

    /*
     * search hander form upload Thread to update at fixed time
     */
    private Handler mHandler = null;

    public static final String REFRESH_VALUE_KEY = "refresh_value_key";

    public static final String REFRESH_VALUE_COUNT_KEY = "refresh_value_count_key";

    /**
     * Fetched anew from UploadFragment on every refresh, so the latest handler the fragment
     * exposes receives each message.
     */
    private Handler mUpLoadRefreshHandler;

    /**
     * statues 8 is sent while the upload is running, 2 when the backup has finished
     */
    private void sendMsgToRefresh(int statues) {
        // Copies whole-run progress (bytes sent and total bytes) into the shared
        // UploadManager.mRecord and labels it with the backup display name. It sets the status to
        // 1 for a running refresh (8) or 5 for the final one (2), stores the remaining and
        // successful counts in shared preferences, saves the record in the model and the database,
        // and then messages the fragment. With no current record nothing is saved or sent. Status
        // 8 arrives on mHandler's thread and status 2 on the upload thread.
        mUpLoadRefreshHandler = UploadFragment.getInstance().getmHandler();

        Log.d("dd", "sendMsgToRefresh ()");
        Message msg = new Message();
        UploadManagerDataDefine.UploadRecord record = UploadManager.mRecord;
        if (null == record) {
            return;
        }
        record.uploadLength = mUplaodSize;
        record.fileSize = mTotalSize;
        record.netPath = DlnaApplication.getInstance().getString(
                R.string.backup_translate_uiname);
        record.localPath = record.netPath;
        msg.obj = record;
        msg.what = statues;
        UploadManagerModel mModel = UploadManager.getInstance().mModel;
        ArrayList<UploadManagerDataDefine.UploadRecord> curRecords = UploadManager.getInstance()
                .getAllRecords();
        if (statues == 8) {
            record.status = 1;
            // The remaining count runs from the current index. For example, 10 files at index 4
            // give 6, so files already skipped as missing or refused are excluded as well.
            SharedPreferenceManager.getInstance().putInt(
                    "upload_backup_uploading_num", mListCount - mUpLoadIndex);
            SharedPreferenceManager.getInstance().putInt(
                    "upload_backup_success_num", mSuccessFilesNum);

        }
        if (statues == 2) {
            record.status = 5;
            SharedPreferenceManager.getInstance().putInt(
                    "upload_backup_uploading_num", 0);
            SharedPreferenceManager.getInstance().putInt(
                    "upload_backup_success_num", mSuccessFilesNum);

        }

        mModel.updateRecordsInModelData(curRecords);
        mModel.updateOneRecordInDatabase(record);
        if(mUpLoadRefreshHandler != null){
            mUpLoadRefreshHandler.sendMessage(msg);
        }else{
            Log.d("dd", "mUpLoadRefreshHandler != null");
        }
    }

    public FileUpLoadUtil() {

    }

    /**sets the list of files to upload and sums up their sizes*/
    public void setUpLoadList(List<FileInfo> fileInfoList) {
        // A null list yields a count and size of zero. The count and total are fixed here:
        // postFileUseSocket compares its success count with mListCount, and refreshes report bytes
        // against mTotalSize. Resetting the index makes getUpLoadFileInfo start from the first
        // entry.
        mFileInfoList = fileInfoList;

        if (mFileInfoList != null) {
            mListCount = mFileInfoList.size();
            mTotalSize = 0;
            for (int i = 0; i < mListCount; i++) {
                mTotalSize += mFileInfoList.get(i).getFilesize();
            }
        } else {

            mListCount = 0;
            mTotalSize = 0;
        }

        mUpLoadIndex = 0;

    }

    public List<FileInfo> getUpLoadList() {
        return mFileInfoList;
    }

    /**that for search hander for upload each 3s
     * for update presentage and speed*/
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setUrlStr(String urlStr) {
        this.mUrlStr = urlStr;
    }

    public void setUpLoadDirPath(String mUpLoadDirPath) {
        // Sets one server directory for all file types; the per-type setters below, if called
        // afterwards, override single types. A file whose type directory is still null when it
        // comes up gets state 4.
        mImageDirPath = mUpLoadDirPath;
        mAudioDirPath = mUpLoadDirPath;
        mVideoDirPath = mUpLoadDirPath;
    }

    public void setImageUpLoadDir(String mUpLoadDirPath) {

        mImageDirPath = mUpLoadDirPath;
    }

    public void setAudioUpLoadDir(String mUpLoadDirPath) {

        mAudioDirPath = mUpLoadDirPath;
    }

    public void setVideoUpLoadDir(String mUpLoadDirPath) {

        mVideoDirPath = mUpLoadDirPath;
    }

    public void addUpLoadList() {
        if (mUpLoadThread != null) {
            mUpLoadThread.isAlive();
        }

    }

    /**
     * @return  index currently in upload file list
     */
    public int getUpLoadListIndex() {
        return mUpLoadIndex;
    }

    /**
     * @return  current upload speed, bytes per millisecond of the last written block
     */
    public int getUpLoadSpeed() {

        return mSpeed;

    }

    /**
     * @return  current upload percent of the file being uploaded
     */
    public long getUpLoadPercent() {

        return mPercent;
    }

    public FileInfo getUpLoadFileInfo() {
        // Returns the entry at the current index. It returns null when no list is set, the list is
        // empty, or the index has passed the last file.
        if (mFileInfoList != null) {
            int count = mFileInfoList.size();
            if (count > 0 && mUpLoadIndex < count) {
                return mFileInfoList.get(mUpLoadIndex);
            }
        }

        return null;

    }

    /**
     *upload file in background thread
     */
    private Runnable task;

    public void startUpLoad() {

        // The new thread reads the URL, list, directories, handler and callback, so those must be
        // set first. mCanRun is set true before start() so the thread's loops run.
        task = new Runnable() {

            @Override
            public void run() {

                Log.d("backup","FileUpLoadUtil.....startUpLoad....run()....");
                starttime = System.currentTimeMillis();
                Log.d("backup","FileUpLoadUtil" + "start upload time = " + starttime);
                postFileUseSocket();
            }

        };
        mUpLoadThread = new Thread(task);
        mCanRun = true;
        mUpLoadThread.start();

    }

    /*
     * when upload , it will post the handler to search status
     */
    private Runnable mMsgTask = new Runnable() {
        @Override
        public void run() {

            // Runs on mHandler's thread and reposts itself every MSG_REFRESH_UI ms until
            // postFileUseSocket removes it at the end. Without a handler no running progress is
            // reported.
            if (mHandler != null) {
                Log.d("dd", "refresh...............");
                sendMsgToRefresh(8);
                mHandler.postDelayed(mMsgTask, MSG_REFRESH_UI);
            }
        }

    };

    /*
     * file states: 1 uploaded, 2 refused by the server, 3 file missing,
     * 4 no target directory, 5 failed with an exception
     */
    public void postFileUseSocket() {

        // Runs on the upload thread. Each outer pass walks the list in order and makes one socket
        // connection with one multipart POST per attempt. A pass ends at the end of the list, on
        // cancellation, or when an exception escapes the attempt loop; the outer catch blocks then
        // mark the current file with state 5.
        if (mHandler != null) {
            Log.d("dd", "0000000000000000000000000000000");
            mHandler.post(mMsgTask);
        }

        Log.d("backup", "FileUpLoadUtil" + ".....mUrlStr == " + mUrlStr);

        Socket socket = null;
        OutputStream outStream = null;
        BufferedReader bufferReader = null;
        FileInputStream fileInputStream = null;
        File upLoadFile;
        // Counters are reset per run, so progress and success counts never carry over from an
        // earlier call.
        mSuccessFilesNum = 0;
        rUploadCount = 0;
        mUplaodSize = 0;
        mSuccessSize = 0;
        while (true) {
            try {
                rUploadCount++;
                // Each pass restarts from the first entry. The skip loop below passes over files
                // already in state 1, so a second pass only resends the others, including ones
                // marked 2 to 5.
                mUpLoadIndex = 0;
                Log.d("backup","FileUpLoadUtil.....mFileInfoList.size() = "
                        + mFileInfoList.size());
                while (true) {

                    // skip empty entries and files that are already uploaded
                    FileInfo fileInfo = null;
                    // Advances past null entries and files already uploaded. fileInfo then holds
                    // the first entry that still needs sending.
                    while (mUpLoadIndex < mFileInfoList.size()) {

                        fileInfo = mFileInfoList.get(mUpLoadIndex);
                        if (fileInfo != null) {
                            if (fileInfo.getState() != 1) {
                                break;
                            }
                        }

                        mUpLoadIndex++;

                    }

                    // No file left to send ends this pass.
                    if (mUpLoadIndex >= mFileInfoList.size()) {
                        break;
                    }

                    int responeCode = 0;
                    // New attempt budget and backoff for this file; the first retry waits 1 s.
                    reconnectCount = 5;
                    int time = 1000;
                    while (mCanRun && reconnectCount > 0) {

                        if (responeCode == 200) {
                            break;
                        }

                        try {
                            // Decrementing before the attempt means the catch blocks see 0 after
                            // the fifth failure and give up.
                            reconnectCount--;

                            if (!mCanRun) {
                                Log.d("backup","FileUpLoadUtil.....cancel index:"
                                        + mUpLoadIndex);
                                throw new InterruptedException("Connection error");

                            }

                            URL url = new URL(mUrlStr);

                            int port = url.getPort() == -1 ? 80 : url.getPort();

                            socket = new Socket(InetAddress.getByName(url.getHost()), port);
                            socket.setTcpNoDelay(true);

                            socket.setSoLinger(true, SOCKETLINGERTIMEOUT);
                            socket.setSoTimeout(SOCKETTIMEOUT);
                            outStream = socket.getOutputStream();

                            long fileDataLength = 0;
                            upLoadFile = new File(fileInfo.getFilePath());

                            // A missing file gets state 3. Setting reconnectCount to 0 makes the
                            // continue leave the attempt loop, and the index has already moved to
                            // the next file.
                            if (!upLoadFile.exists()) {
                                Log.d("backup","FileUpLoadUtil.....file not exist.....");
                                mFileInfoList.get(mUpLoadIndex).setState(3);
                                reconnectCount = 0;
                                mUpLoadIndex++;
                                outStream.close();
                                if (bufferReader != null) {
                                    bufferReader.close();
                                }
                                socket.close();
                                Log.d("backup","FileUpLoadUtil" + ".....mUpLoadIndex = "+ mUpLoadIndex);
                                continue;

                            }

                            String mUpLoadDirPath;
                            // Type 1 uses the image directory, 2 audio and 3 video; any other type
                            // falls back to the image directory.
                            switch (fileInfo.getFileType()) {
                                case 1:
                                    mUpLoadDirPath = mImageDirPath;
                                    break;
                                case 2:
                                    mUpLoadDirPath = mAudioDirPath;
                                    break;
                                case 3:
                                    mUpLoadDirPath = mVideoDirPath;
                                    break;
                                default:
                                    mUpLoadDirPath = mImageDirPath;
                                    break;
                            }

                            if (mUpLoadDirPath == null) {
                                mFileInfoList.get(mUpLoadIndex).setState(4);
                                reconnectCount = 0;
                                mUpLoadIndex++;
                                outStream.close();
                                socket.close();
                                continue;

                            }
                            // Built only to measure the file part header. It must stay identical
                            // to fileEntity, which is what gets written.
                            StringBuilder fileExplain = new StringBuilder();
                            fileExplain.append("--");
                            fileExplain.append(BOUNDARY);
                            fileExplain.append("\r\n");
                            fileExplain
                                    .append("Content-Disposition: form-data;name=\"file[]\";filename=\""
                                            + upLoadFile.getName() + "\"\r\n");
                            fileExplain
                                    .append("Content-Type: application/octet-stream\r\n\r\n");

                            // Content-Length counts bytes, so the file name's character count is
                            // swapped for its UTF-8 byte count. "a.jpg" adds nothing; a name with
                            // one three-byte character adds 2.
                            fileDataLength += fileExplain.length()
                                    - upLoadFile.getName().length()
                                    + upLoadFile.getName().getBytes("UTF-8").length;
                            fileDataLength += upLoadFile.length();

                            // Accounts for the CRLF written after the file data.
                            fileDataLength += "\r\n".length();
                            
                            StringBuilder textEntity = new StringBuilder();
                            textEntity.append("--");
                            textEntity.append(BOUNDARY);
                            textEntity.append("\r\n");
                            textEntity
                                    .append("Content-Disposition: form-data; name=\"path\"");
                            textEntity.append("\r\n");
                            textEntity.append("\r\n");
                            textEntity.append(mUpLoadDirPath);
                            textEntity.append("\r\n");

                            // The total body is the path part, the file part header, the file
                            // bytes, the CRLF and the closing delimiter, matching what is written
                            // below. Any change to a written piece must change this sum too, or
                            // the server reads a body of the wrong size.
                            long dataLength = fileDataLength
                                    + textEntity.toString().getBytes().length
                                    + endline.getBytes().length;

                            // The request line and headers go straight to the socket; the bare
                            // CRLF below ends the header block.
                            outStream.write(("POST " + url.getPath() + " HTTP/1.1\r\n").getBytes());
                            outStream.write(ACCEPT.getBytes());
                            outStream.write(LANGUAGE.getBytes());
                            outStream.write(CONTENTTYPE.getBytes());
                            outStream.write(("Content-Length: " + dataLength + "\r\n").getBytes());
                            outStream.write(CONNECTION.getBytes());
                            outStream.write(("Host: " + url.getHost() + ":" + port + "\r\n").getBytes());

                            outStream.write("\r\n".getBytes());

                            // The "path" text part is written before the file part, so the target
                            // directory precedes the file data in the body.
                            outStream.write(textEntity.toString().getBytes());

                            StringBuilder fileEntity = new StringBuilder();
                            fileEntity.append("--");
                            fileEntity.append(BOUNDARY);
                            fileEntity.append("\r\n");
                            fileEntity
                                    .append("Content-Disposition: form-data;name=\"file[]\";filename=\""
                                            + upLoadFile.getName() + "\"\r\n");
                            fileEntity
                                    .append("Content-Type: application/octet-stream\r\n\r\n");
                            outStream.write(fileEntity.toString().getBytes());

                            fileInputStream = new FileInputStream(upLoadFile);

                            if (fileInputStream != null) {

                                byte[] buffer = new byte[1024 * 8];
                                int len = -1;
                                long uploadlenth = 0;
                                long currentFileLength = upLoadFile.length();
                                // Sends 8 KB chunks until end of file or cancellation. An empty
                                // file returns -1 at once, so the percent division never runs with
                                // a zero length.
                                while (mCanRun && (len = fileInputStream.read(buffer, 0, 8192)) != -1) {

                                    // These locals shadow the fields and time a single write only.
                                    Long starttime = System.currentTimeMillis();
                                    outStream.write(buffer, 0, len);
                                    Long endtime = System.currentTimeMillis();
                                    int usedTimes = (int) (endtime - starttime);

                                    uploadlenth += len;
                                    mUplaodSize += len;
                                    // For example, 16384 of 65536 bytes gives 25.
                                    mPercent = (uploadlenth * 100 / currentFileLength);
                                    // A write under one millisecond would divide by zero, so
                                    // mSpeed keeps its last value. Otherwise, for example, 8192
                                    // bytes in 4 ms give 2048.
                                    if (usedTimes == 0) {
                                        continue;
                                    }

                                    mSpeed = len / usedTimes;

                                }

                                fileInputStream.close();
                                fileInputStream = null;
                            }

                            String respone = null;
                            // On cancel, the trailer and response are skipped. responeCode stays 0
                            // and the attempt loop exits because mCanRun is false.
                            if (mCanRun) {
                                outStream.write("\r\n".getBytes());

                                mPercent = 100;

                                outStream.write(endline.getBytes());
                                outStream.flush();
                                
                                Log.d("backup","FileUpLoadUtil.....write end....................");

                                InputStreamReader inputStreamRead = new InputStreamReader(
                                        socket.getInputStream(), "utf-8");
                                bufferReader = new BufferedReader(inputStreamRead);
                                // Only the status line is read, such as "HTTP/1.1 200 OK".
                                respone = bufferReader.readLine();
                            }

                            int resetTime = 0;
                            // If no line came back, it polls up to 41 more times, 500 ms apart
                            // (about 20 s), before giving up on this attempt.
                            while (mCanRun && respone == null) {
                                resetTime++;
                                Thread.sleep(500);
                                Log.d("backup","FileUpLoadUtil.....read response....................");
                                respone = bufferReader.readLine();

                                if (resetTime > 40 && respone == null) {
                                    break;
                                }

                            }
                            if (respone != null) {
                                Log.d("backup","FileUpLoadUtil.....respone = " + respone);
                                // Success means "200" appears anywhere in the first line.
                                if (respone.indexOf("200") != -1) {
                                    Log.d("backup","FileUpLoadUtil.....upload file write success.....");
                                    responeCode = 200;
                                    mFileInfoList.get(mUpLoadIndex).setState(1);
                                    mSuccessFilesNum++;
                                    // Adds the size recorded in the list, not the bytes counted
                                    // while sending.
                                    mSuccessSize += mFileInfoList.get(mUpLoadIndex)
                                            .getFilesize();

                                } else {
                                    Log.d("backup","FileUpLoadUtil.....respone code is not 200 ");
                                    responeCode = 0;
                                    // Progress is rolled back and the same file is retried. Once
                                    // its attempts are used up, it gets state 2 and the index
                                    // moves on.
                                    mUplaodSize = mSuccessSize;
                                    if (reconnectCount <= 0) {
                                        mFileInfoList.get(mUpLoadIndex).setState(2);
                                        mUpLoadIndex++;
                                    }

                                }
                            }

                            outStream.close();
                            if (bufferReader != null) {
                                bufferReader.close();
                            }
                            socket.close();
                            Log.d("backup","FileUpLoadUtil" + ".....mUpLoadIndex = "+ mUpLoadIndex);
                            // The index is advanced after closing. The attempt loop's 200 check
                            // then ends it with the index on the next file.
                            if (200 == responeCode) {
                                mUpLoadIndex++;
                            }
                        } catch (ConnectTimeoutException e) {
                            // Retryable failures roll progress back and wait 1, 3, 9 and 27 s
                            // between the five attempts. When the attempts are used up, they throw
                            // InterruptedException to the outer handler, which abandons this pass.
                            mUplaodSize = mSuccessSize;
                            if (reconnectCount <= 0) {
                                throw new InterruptedException("ConnectTimeoutException");
                            }
                            Thread.sleep(time);
                            time = time * 3;
                            Log.d("backup","FileUpLoadUtil" + "start to reconnect..." + reconnectCount);
                        } catch (SocketException e) {
                            mUplaodSize = mSuccessSize;
                            // Releases this attempt's socket and streams before sleeping, so the
                            // retry opens fresh ones.
                            closeTry(socket, outStream, bufferReader, fileInputStream);
                            if (reconnectCount <= 0) {
                                throw new InterruptedException("SocketException");
                            }
                            Thread.sleep(time);
                            time = time * 3;
                            Log.d("backup","FileUpLoadUtil" + "start to reconnect..." + reconnectCount);
                        } catch (SocketTimeoutException e) {
                            mUplaodSize = mSuccessSize;
                            closeTry(socket, outStream, bufferReader, fileInputStream);
                            if (reconnectCount <= 0) {
                                throw new InterruptedException("SocketTimeoutException");
                            }
                            Thread.sleep(time);
                            time = time * 3;
                            Log.d("backup","FileUpLoadUtil" + "start to reconnect..." + reconnectCount);
                        }

                    }

                    if (!mCanRun) {
                        break;
                    }
                }

            } catch (InterruptedException e) {
                // Any exception escaping the attempt loops ends the current pass and marks the
                // file at the current index with state 5. The outer loop may still start a second
                // pass.
                mUplaodSize = mSuccessSize;
                Log.d("backup","FileUpLoadUtil" + ".....SocketException.....");
                mFileInfoList.get(mUpLoadIndex).setState(5);
                Log.d("backup","FileUpLoadUtil..." + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                mUplaodSize = mSuccessSize;
                Log.d("backup","FileUpLoadUtil" + ".....IOException.....");
                mFileInfoList.get(mUpLoadIndex).setState(5);
                Log.d("backup","FileUpLoadUtil..." + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                mUplaodSize = mSuccessSize;
                Log.d("backup","FileUpLoadUtil" + ".....Exception.....");
                mFileInfoList.get(mUpLoadIndex).setState(5);
                Log.d("backup","FileUpLoadUtil..." + e.getMessage());
                e.printStackTrace();
            } finally {
                // Closes whatever the pass left open; errors here are only logged.
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                        fileInputStream = null;
                    }
                    if (outStream != null) {
                        outStream.close();
                        outStream = null;
                    }
                    if (bufferReader != null) {
                        bufferReader.close();
                        bufferReader = null;
                    }
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            Log.d("backup","FileUpLoadUtil" + "......"+ "mSuccessFilesNum="+ mSuccessFilesNum + ",mListCount=" + mListCount+ ",rUploadCount="+ rUploadCount);
            // Stops when every file succeeded, after the second pass, or on cancel.
            if ((mSuccessFilesNum == mListCount || rUploadCount > 1)
                    || !mCanRun) {
                break;
            }

        }
        Log.d("backup","FileUpLoadUtil"+ "---------------------------------------------------------");
        // Cleared so the flag reads false after the run, whatever ended it.
        mCanRun = false;
        endtime = System.currentTimeMillis();
        Log.d("backup","FileUpLoadUtil"+ "the upload finish time = " + endtime);
        Log.d("backup","FileUpLoadUtil" + "use time = " + (endtime - starttime));

        // The periodic refresh is removed before the final status 2 refresh is sent.
        if (mHandler != null) {
            mHandler.removeCallbacks(mMsgTask);
            sendMsgToRefresh(2);
        }

        // Called unconditionally, so setCallBack must have been called before the run ends. The
        // failed count covers missing, refused, aborted and never-attempted files alike.
        mBackUpCallBack.onEndBackUp(mSuccessFilesNum, (mListCount - mSuccessFilesNum), mListCount);
    }

    public void closeUpLoadThread() {
        // Only clears the flag. The upload thread stops at its next chunk or check, and a socket
        // call already blocked returns only when it completes or hits the 120 s timeout.
        mCanRun = false;

    }

    private void closeTry(Socket socket, OutputStream out, BufferedReader reader,
            FileInputStream in) {
        // Each close has its own try, so one failing close does not stop the rest. The order is
        // file, output, reader, socket.
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setCallBack(DoBackUpCallback mBackUpCallBack) {
        // The callback is invoked at the end of every run, so it must be set before startUpLoad.
        this.mBackUpCallBack = mBackUpCallBack;
    }

}
