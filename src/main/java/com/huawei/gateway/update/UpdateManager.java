/*
 * Checks a remote service for a newer version of the app, then downloads and installs the chosen
 * package, reporting each outcome to the caller's Handler as Messages identified by the integer
 * codes used below. checkApk runs checkVersion on a new thread, which posts device and package
 * details as JSON; on a good answer handleCheckVersion fetches a file list from the returned base
 * URL, records the download URL and file name, and bundles the qualifying entries for the handler.
 * downloadApk then runs download on another thread, resuming from a byte offset kept in the
 * "updateInfo" shared preferences and reporting progress after each chunk. The volatile stopFlag
 * is shared between the caller and the download thread, and the static localfile links the last
 * download to installApk().
 */
package com.huawei.gateway.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.gateway.update.util.HttpClientUtil;
import com.huawei.gateway.update.util.ProxyUtil;
import com.huawei.gateway.update.util.Util;
import com.huawei.gateway.update.util.XMLParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The manager for update
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";

    /**
     * Value of HttpClientUtil.post that checkVersion treats as a failed request, kept apart from
     * real HTTP status codes.
     */
    private static final int HTTPRSQ_ERROR = -2;
    /**
     * Holds the thread started by the latest downloadApk call; each new call replaces the
     * reference.
     */
    private Thread downloadThread;

    private Context mContext;

    /**
     * Receives all status, progress and result messages; it must be non-null before checkApk,
     * since several send paths in checkVersion and handleCheckVersion use it without a null check.
     */
    private Handler mHandler;

    /**
     * Set by handleCheckVersion from the file list; downloadApk does nothing while it or
     * mDownloadFileName is still null.
     */
    private String mDownLoadApkUrl;

    /**
     * Full size in bytes of the file being downloaded, taken from Content-Length on a fresh start
     * or from preferences on a resume; progress is computed against it.
     */
    private int fileLength;

    /**
     * File name inside the target directory, also sent as "name" with every progress and
     * completion message.
     */
    private String mDownloadFileName;

    /**
     * Static, so it is shared by all instances; holds the full path of the most recent download
     * target and is what installApk() installs.
     */
    private static String localfile;

    /* notification progress */
    private int mProgress;

    // The system property "mytime.update.url" may point this at another server.
    private String mCheckURL = System.getProperty("mytime.update.url", "https://check-server.example/RuMate/v2/check.action?latest=true");

    /**
     * Volatile because cancleDownload and canDownload write it on the caller's thread while the
     * download loop reads it on its own thread.
     */
    private volatile boolean stopFlag;

    /**
     * Constructor
     * 
     * @param context Context
     * @param handler Handler
     */
    public UpdateManager(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mProgress = 0;
        stopFlag = false;
        // Supplies device ID and package name, version code and version name to checkVersion and
        // handleCheckVersion.
        util = new Util(mContext);
    }

    /**
     * Set url of download apk file
     * 
     * @param url: the url of apk file
     */
    private void setDownLoadApkUrl(String url) {
        mDownLoadApkUrl = url;
    }

    /**
     * Set download file name
     * 
     * @param fileName file name
     */
    private void setDownloadFileName(String fileName) {
        mDownloadFileName = fileName;
    }

    /**
     * check for update
     */
    public void checkApk() {
        Runnable checkApkRunnable = new Runnable() {
            @Override
            public void run() {
                UpdateResponse u = checkVersion(mCheckURL);
                Log.d(TAG, " updateResponse: " + u);
                // checkVersion has already sent an error message whenever it returns null, so only
                // a parsed response reaches handleCheckVersion.
                if (u != null) {
                    Log.d(TAG, "checkApk, mCheckURL = " + mCheckURL);
                    handleCheckVersion(u);
                }
            }
        };

        Thread mParseThread = new Thread(checkApkRunnable);
        mParseThread.start();
    }

    /**
     * download the apk(for example weixin,QQ). You must call checkApk() first,
     * and then call this method.
     */
    public void downloadApk() {
        // Both values are set only by a completed handleCheckVersion, so calling this first
        // returns silently with no message.
        if (mDownLoadApkUrl == null || mDownloadFileName == null)
            return;

        Runnable downApkRunnable = new Runnable() {
            public void run() {
                // Always asks for the SD card; download itself falls back to internal storage when
                // no card is mounted or space is short.
                download(mDownLoadApkUrl, mDownloadFileName, true);
            }
        };

        downloadThread = new Thread(downApkRunnable);
        downloadThread.start();
    }

    /**
     * Sends the update check request to the server and parses its answer.
     * 
     * @param checkUpdateURL url of the check service
     * @return the parsed response, or null on error
     **/
    private UpdateResponse checkVersion(String checkUpdateURL)
    {
        HashMap<String, String> header = null;
        // Starts non-null and is set to null on every failure branch, so the return value alone
        // tells checkApk whether parsing happened.
        UpdateResponse obj = new UpdateResponse();
        StringBuffer backContent = new StringBuffer("");

        try {
            String Model = "Memobox";

            String DeviceId = util.getDeviceID();

            String FROMWARE = Util.getFirmWare();

            String lang = Util.getTelephoneLanguage();

            String SDKVersion = Util.getDeviceSDKVersion();

            String PackageName = util.getPackageName();

            String PackageVersionCode = util.getPackageVersionCode();

            String PackageVersionName = util.getPackageVersionName();

            UpdateRequest mUpdateRequest = new UpdateRequest(Model, DeviceId, FROMWARE, lang, SDKVersion, PackageName,
                    PackageVersionCode, PackageVersionName);
            UpdateRequestRules mUpdateRequestRules = new UpdateRequestRules(mUpdateRequest);
            header = new HashMap<String, String>();
            header.put("content-type", "text/json;charset=utf-8");

            String data = mUpdateRequestRules.getJsonString();
			
            Log.d(TAG, "<<===checkVersion===>> data = " + data);
            
            //send via the httpclient
            HttpClientUtil mHttpClient = new HttpClientUtil(mContext);
            // post fills backContent with the response body and returns the status code, or
            // HTTPRSQ_ERROR when the request itself fails.
            int backCode = mHttpClient.post(checkUpdateURL, header, data, backContent);
            Log.d(TAG, "backCode" + backCode);
            // A failed request sends 8210, a non-200 status sends 8208, and a 200 with an empty
            // body sends 8192, the same code handleCheckVersion sends when no update qualifies.
            if (HTTPRSQ_ERROR == backCode) {//request error, return back error
                Message msg = new Message();
                msg.what = 8210;
                mHandler.sendMessage(msg);
                obj = null;
            }
            else if (HttpStatus.SC_OK != backCode) {//the status code:200
                Message msg = new Message();
                msg.what = 8208;
                mHandler.sendMessage(msg);
                obj = null;
            }
            else if (0 == backContent.length()) {
                Log.d(TAG, "checkVersion(): backContent.length()=0");
                Message msg = new Message();
                msg.what = 8192;
                mHandler.sendMessage(msg);
                obj = null;
            }
            else {
                Log.d(TAG, "checkVersion(): backContent = " + backContent.toString());
                // Fills the status and component list that handleCheckVersion reads.
                obj.parseJsonString(backContent.toString());
            }
        }
        //catch the exception,Send a message to upper application
        catch (Exception e) {
            // Any exception, including one raised while building the request, sends 8208, here
            // only when a handler is set.
            e.printStackTrace();
            Log.e(TAG, e.toString());
            Message msg = new Message();
            msg.what = 8208;
            if(null != mHandler) {
            	mHandler.sendMessage(msg);	
            }
            obj = null;
        }

        return obj;
    }

    /**
     * Process the data after the upgrade request
     * 
     * @param response return of the server
     */
    private void handleCheckVersion(UpdateResponse response) {
        // This default 8192 message goes out unchanged when the server status is non-zero.
        Message msg = new Message();
        msg.what = 8192;
        if (response.getStatus() == 0) {
            Log.d(TAG, "sussss");
            Bundle b = new Bundle();
            UpdateResponseComponents[] components = response.getComponents();

            // A success status with no components is reported as 8208 and stops.
            if ((components == null) || (components.length == 0)) {
                Message errMsg = new Message();
                errMsg.what = 8208;
                mHandler.sendMessage(errMsg);
                return;
            }

            String mUrl = "";

            String mFullUrl;

            // Only the first component is used; its URL is the base to which "full/" is appended
            // for the file list, each package and the changelog.
            mUrl = components[0].getUrl();
            Log.d(TAG, "get url, mUrl = " + mUrl);
            int fileNum = 0;
            HttpClientUtil mHttpClient= new HttpClientUtil(mContext);
            StringBuffer backContent = new StringBuffer();
            // The status code returned here is ignored; only the body placed in backContent is
            // used.
            mHttpClient.post(mUrl + "full/" + "filelist.xml", null /* header */, null /* data */, backContent);
            StringBuffer changeLog = new StringBuffer();
            try {
                // Drops everything up to and including the first '>', such as a leading
                // declaration: "<?xml ...?><list>" becomes "<list>". With no '>' indexOf gives -1
                // and the whole body is kept.
                String vXML = backContent.substring(backContent.indexOf(">") + 1);
                Document doc = XMLParser.getDomElement(vXML);

                NodeList nl = doc.getElementsByTagName("file");

                // One ElementFile per file element, each filled from its child elements through
                // XMLParser.getValue.
                ElementFile[] ef = new ElementFile[nl.getLength()];
                Log.i(TAG, "" + nl.getLength());
                for (int i = 0; i < nl.getLength(); i++) {
                    String spath = XMLParser.getValue((Element)nl.item(i), "spath");
                    ef[i] = new ElementFile(spath);
                    ef[i].setDpath(XMLParser.getValue((Element)nl.item(i), "dpath"));
                    ef[i].setSize(XMLParser.getValue((Element)nl.item(i), "size"));
                    ef[i].setMD5(XMLParser.getValue((Element)nl.item(i), "md5"));
                    ef[i].setOperation(XMLParser.getValue((Element)nl.item(i), "operation"));
                    ef[i].setPackageName(XMLParser.getValue((Element)nl.item(i), "packageName"));
                    ef[i].setVersionName(XMLParser.getValue((Element)nl.item(i), "versionName"));
                    ef[i].setVersionCode(XMLParser.getValue((Element)nl.item(i), "versionCode"));
                    Log.d(TAG, "ef[i].getVersionName() = " + ef[i].getVersionName());
                    Log.d(TAG, "ef[i].getVersionCode() = " + ef[i].getVersionCode());
                    // The changelog entry is not a package, so it never becomes a download target
                    // or a bundled update.
                    if (!ef[i].getSpath().equals("changelog.xml")) {
                        mFullUrl = mUrl + "full/";
                        mFullUrl = mFullUrl + ef[i].getSpath();
                        // Overwritten for each package entry, so after the loop downloadApk
                        // targets the last package in the list, whether or not it qualified below.
                        setDownLoadApkUrl(mFullUrl);
                        setDownloadFileName(ef[i].getDpath());

                        // An entry qualifies when its version code is at least the installed one
                        // and its version name differs: installed 12 "1.2" against entry 12
                        // "1.2.1" qualifies, entry 11 does not. A non-numeric code makes parseInt
                        // throw, ending in the catch with 8208.
                        if ((Integer.parseInt(ef[i].getVersionCode()) >= Integer.parseInt(util
                                .getPackageVersionCode()))
                                && (!TextUtils.equals(ef[i].getVersionName(), util.getPackageVersionName()))) {
                            // Keys run versionInfo0, versionInfo1 and so on; fileCount tells the
                            // handler how many to read.
                            b.putSerializable("versionInfo"+fileNum, ef[i]);
                            fileNum++;
                        }
                    }

                    // The changelog is fetched only while the buffer is still empty, so after one
                    // non-empty answer it is not requested again; it is fetched only if the list
                    // has at least one file element.
                    if (changeLog.length() == 0) {
                        mHttpClient.post(mUrl + "full/" + "changelog.xml", null /* header */, null /* data */,
                                changeLog);
                    }
                    Log.d(TAG, "changelog = " + changeLog.toString());
                    b.putString("changelog.xml", changeLog.toString());
                }

                // The base URL is sent so the handler can build its own package URLs.
                b.putString("downloadUrlPartial", mUrl);
                b.putInt("fileCount", fileNum);
                // 8193 when at least one update qualifies, with progress reset for the coming
                // download; 8192 otherwise.
                if (fileNum > 0) {
                    mProgress = 0;
                    msg.what = 8193;
                }
                else {
                    msg.what = 8192;
                }
                msg.setData(b);
                if(null != mHandler) {
                	mHandler.sendMessage(msg);	
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // catch the exception,Send a message to upper application
                Message errMsg = new Message();
                errMsg.what = 8208;
                mHandler.sendMessage(errMsg);
            }
        }
        else {
            // A non-zero server status sends 8192 with no data bundle.
            if(null != mHandler) {
                mHandler.sendMessage(msg);	
            }
            
        }
    }

    /**
     * Check the correctness of MD5
     * 
     * @param md5 MD5 code of file at server
     * @param filePath path of the downloaded file
     * @return is the md5 correct
     */
    private boolean compareMD5(String md5, String filePath) throws Exception {
        String fileMD5;
        boolean isEqual;
        try {
            fileMD5 = Util.getMD5Checksum(filePath);
            Log.i(TAG, fileMD5);
            // Ignoring case lets upper- and lower-case hex digests match.
            isEqual = fileMD5.equalsIgnoreCase(md5);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Logged, then rethrown so callers of isUpdateFileExist see the failure.
            throw e;
        }
        return isEqual;
    }

    /**
     * Is the target file exist
     * 
     * @param md5 md5 code of file
     * @param downloadFileName name of file
     * @return if target file exist , return the file path,else return "false"
     */
    public String isUpdateFileExist(String md5, String downloadFileName) throws Exception {

        String mFileName = "";
        File fileSD = null;
        final boolean IsSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // Both containment checks run before any file is read; a name that resolves outside a
        // download directory, such as "../x.apk", returns "false". The SD check applies only when
        // a card is mounted.
        if (IsSDCard && !isInsideDirectory(new File(FusionField.getPath() + "/MyTime/downloadApk/"),
                new File(FusionField.getPath() + "/MyTime/downloadApk/" + downloadFileName))) {
            return String.valueOf(false);
        }
        if (!isInsideDirectory(mContext.getFilesDir(),
                new File(mContext.getFilesDir() + File.separator + downloadFileName))) {
            return String.valueOf(false);
        }
        // The SD copy is checked first and wins when its MD5 matches; otherwise the
        // internal-storage copy is tried.
        if (IsSDCard) {
            mFileName = FusionField.getPath() + "/MyTime/downloadApk/" + downloadFileName;
            fileSD = new File(mFileName);
            if (fileSD.exists() && compareMD5(md5, mFileName)) {
                return mFileName;
            }
        }

        mFileName = mContext.getFilesDir() + File.separator + downloadFileName;
        File file = new File(mFileName);
        if (file.exists()) {
            if (compareMD5(md5, mFileName)) {
                return mFileName;
            }
        }

        // Neither copy matched: if a download was recorded as complete, its flag and both saved
        // offsets are cleared and existing copies deleted, so the next download starts from byte
        // 0.
        SharedPreferences settings = mContext.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
        if (settings.getBoolean("isDownloadSuccess" + downloadFileName, false)) {
            settings.edit().putBoolean("isDownloadSuccess" + downloadFileName, false).commit();
            settings.edit().putLong("downloadLengthMem" + downloadFileName, 0).commit();
            settings.edit().putLong("downloadLengthSD" + downloadFileName, 0).commit();
            // fileSD is assigned only when a card is mounted, which the IsSDCard test ahead of it
            // ensures.
            if (IsSDCard && fileSD.exists()) {
                fileSD.delete();
            }
            if (file.exists()) {
                file.delete();
            }
        }
        // The result is a String: a path on a match, otherwise "false" from String.valueOf.
        return String.valueOf(false);
    }

    /**
     * Downloads apk file
     * 
     * @param downloadApkURL url of the apk file
     * @param downloadFileName name of the apk file
     * @param isUseSD whether to store the file on the SD card
     */
    public synchronized void download(String downloadApkURL, String downloadFileName, boolean isUseSD) {

        // Byte offset to resume from; stays 0 for a fresh download.
        Long downloadlength = 0l;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        HttpClient client = null;
        // Every preference key ends with downloadFileName, so offsets, sizes and success flags are
        // tracked per file.
        SharedPreferences settings = mContext.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
        //default use the SD card,if no SD use mem
        boolean IsSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        try {
            String targetPath;
            File baseDir;
            // The SD route needs both a mounted card and the caller's consent; its folder is
            // created when missing. Otherwise the app's files directory is used.
            if (IsSDCard && isUseSD) {
                targetPath = FusionField.getPath() + "/MyTime/downloadApk/" + downloadFileName;

                File file = new File(FusionField.getPath() + "/MyTime/downloadApk/");
                if (!file.exists()) {
                    // create new file and folder
                    file.mkdirs();
                }
                baseDir = file;
            }
            else {
                targetPath = mContext.getFilesDir() + File.separator + downloadFileName;
                baseDir = mContext.getFilesDir();
            }
            // The target must resolve strictly inside baseDir; otherwise "File error" is reported
            // and no request is made.
            if (!isInsideDirectory(baseDir, new File(targetPath))) {
                sendTerminateMessage("File error");
                return;
            }
            // Recorded before the request, so installApk() points at this path even if the
            // download then fails.
            localfile = targetPath;
            File file = new File(localfile);
            final File apkFile = file;
            Log.i("localfile", localfile);
            Log.i(TAG, localfile);

            ProxyUtil proxy1 = new ProxyUtil(mContext);
            HttpGet get = new HttpGet(downloadApkURL);

            // With the target file missing the offset stays 0 on either route; an existing file
            // resumes from downloadLengthSD on the SD route and from downloadLengthMem otherwise.
            if ((IsSDCard && isUseSD)|| !apkFile.exists()) {
                if(apkFile.exists()) {
                    downloadlength = settings.getLong("downloadLengthSD" + downloadFileName, 0);
                }
            } else {
                downloadlength = settings.getLong("downloadLengthMem" + downloadFileName, 0);
            }

            // For example "bytes=40960-"; a fresh download sends "bytes=0-", which asks for the
            // whole file.
            get.addHeader("Range", "bytes=" + downloadlength + "-");
            client = proxy1.getHttpClient();
            HttpResponse response = client.execute(get);
            // 200 (whole body) and 206 (partial body) are accepted; any other status terminates.
            if (response.getStatusLine().getStatusCode() != 200 && response.getStatusLine().getStatusCode() != 206) {
                sendTerminateMessage("File error");
                return;
            }
            // A 200 answer to a resume request carries the whole file, so the offset is reset and
            // the partial file deleted; otherwise the full body would be appended after the old
            // bytes.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && 0 != downloadlength.longValue()) {
                // the whole file is sent again, so start over
                downloadlength = 0l;
                if (apkFile.exists()) {
                    apkFile.delete();
                }
            }

            /*
             * Get the length of file;
             * there is one case: when the down load been interrupted, the length should use downloadFileLength
             * not the Content-Length;
             */
            if(0 == downloadlength.longValue()) {
                // On a fresh start Content-Length is the full size and is saved; on a resume the
                // 206 Content-Length counts only the rest, so the saved size is read instead. A
                // 100000-byte file resumed at 40000 gets Content-Length 60000, yet fileLength
                // stays 100000.
                fileLength = Integer.parseInt(response.getFirstHeader("Content-Length").getValue());
                settings.edit().putInt("downloadFileLength" + downloadFileName, fileLength).commit();
            } else {
                fileLength = settings.getInt("downloadFileLength" + downloadFileName, 0);
            }

            // A zero size, including a resume with no saved size, terminates the download.
            if (0 == fileLength) {
                sendTerminateMessage("File size is not correct");
                return;
            }
            // Free SD space is compared with the full size, not the remainder; when short, the
            // same download restarts on internal storage through a nested call, which does not
            // block because synchronized locks are reentrant on the same thread.
            if (IsSDCard && isUseSD) {//jugdge the size ,if not eonugh use the mem
                long avaisd = Util.getAvaiableSDSize();
                if (avaisd < fileLength) {
                    download(downloadApkURL, downloadFileName, false);
                    return;
                }
            }

            // Opened below in append mode, so new bytes follow those already on disk up to the
            // offset.
            if (!apkFile.exists()) {
                apkFile.createNewFile();
            }

            bis = new BufferedInputStream(response.getEntity().getContent());
            BufferedOutputStream fileOutput = new BufferedOutputStream(
                    new FileOutputStream(apkFile, true), 128 * 1024);
            bos = fileOutput;

            int count = 0; // the current size
            // Each pass reads up to 32 KB, sends one progress message and saves the new offset.
            byte[] buf = new byte[32 * 1024];
            do {
                int numread = bis.read(buf);
                // count sums the bytes read in this call; at end of stream it also absorbs the -1.
                count += numread;
                // The percentage includes the resumed offset: offset 40000 plus count 20000 of
                // fileLength 100000 gives 60.
                mProgress = (int) (((float) (count + downloadlength) / fileLength) * 100);
                Message msg = new Message();
                // At end of stream the +1 cancels the -1 held in count: fileLength 100, offset 40,
                // 60 bytes read then -1 gives count 59, and 59 + 40 + 1 = 100 means complete.
                if (numread < 0) {
                    // count already includes the -1 returned at end of stream
                    if (fileLength == count + downloadlength + 1) { // Download over
                        // Files in internal storage get mode 705, giving other users read and
                        // execute access so the package installer can open the file.
                        if (!(IsSDCard && isUseSD )) {
                            String[] args1 = { "chmod", "705", localfile };
                            Util.exec(args1);
                        }
                        bos.flush();
                        msg.what = 8195;
                        Bundle b = new Bundle();
                        b.putInt("progress", 100);
                        b.putString("name", mDownloadFileName);
                        msg.setData(b);

                        if (null != mHandler) {
                            mHandler.sendMessage(msg);
                        }

                        // Lets isUpdateFileExist know a finished download exists for this name and
                        // clear stale state when its MD5 no longer matches.
                        settings.edit().putBoolean("isDownloadSuccess" + downloadFileName, true).commit();

                        return;
                    }
                    else {
                        // The stream ended short of fileLength; the saved offset remains, so a
                        // later call resumes from there.
                        sendTerminateMessage("Socket is finished but file is unfinished");
                        return;
                    }
                }

                msg.what = 8194;
                Bundle b = new Bundle();
                b.putInt("progress", mProgress);
                b.putString("name", mDownloadFileName);
                Log.v("TAG", "progress=" + mProgress + "  name=" + mDownloadFileName);
                msg.setData(b);

                // Progress messages stop once cancelled, but the chunk just read is still written
                // and its offset saved before the loop test sees stopFlag.
                if ((null != mHandler) && (!stopFlag)) {
                    mHandler.sendMessage(msg);
                }
                bos.write(buf, 0, numread);
                // The offset is saved after every chunk under the SD or Mem key matching where the
                // bytes went, so the next call resumes there.
                if (IsSDCard && isUseSD) {
                    settings.edit().putLong("downloadLengthSD" + downloadFileName, count + downloadlength).commit();
                }
                else {
                    settings.edit().putLong("downloadLengthMem" + downloadFileName, count + downloadlength)
                            .commit();
                }
            } while (!stopFlag);
        }
        catch (SocketTimeoutException e) {
            // Each failure reports a named reason through sendTerminateMessage; offsets saved so
            // far are kept for a resume.
            e.printStackTrace();
            sendTerminateMessage("SocketTimeoutException");
        }
        catch (ConnectTimeoutException e) {
            e.printStackTrace();
            sendTerminateMessage("ConnectTimeoutException");
        }
        catch (SocketException e) {
            e.printStackTrace();
            sendTerminateMessage("SocketException");
        }
        catch (IOException e) {
            e.printStackTrace();
            // On the SD route an IOException with too little free space retries the download on
            // internal storage instead of terminating.
            if (IsSDCard && isUseSD) {
                long avaisd = Util.getAvaiableSDSize();
                if (avaisd < fileLength) {
                    download(downloadApkURL, downloadFileName, false);
                }
                else {
                    sendTerminateMessage("IOException");
                }
            }
            else {
                sendTerminateMessage("IOException");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            sendTerminateMessage("Exception");
        }
        finally {
            // Runs on every exit, including early returns and after the nested fallback: shuts
            // down the client's connections and closes the output stream, which flushes buffered
            // bytes.
            if (null != client) {
                client.getConnectionManager().shutdown();
            }
            if (bos != null) {
                try {
                    bos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Canonical paths resolve ".." and links; the trailing separator keeps a sibling such as
     * "downloadApk2" from matching "downloadApk" and makes the base directory itself count as
     * outside.
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = target.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private void sendTerminateMessage(String CauseAbort) {
        // Code 8196 carries the reason under "downloadCancleReason"; nothing is sent when no
        // handler is set.
        Message msg = new Message();
        msg.what = 8196;
        Bundle b = new Bundle();
        b.putString("downloadCancleReason", CauseAbort);
        Log.i(TAG, CauseAbort);
        msg.setData(b);
        if (null != mHandler) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Cancel the download
     */
    public void cancleDownload() {
        // set the flag to cancel download
        stopFlag = true;
    }

    /**
     * Is the download is canceled
     * 
     * @return if the download has been canceled ,return true,or false
     */
    public boolean isCanceled() {
        return stopFlag;
    }

    /**
     * Set flag to download
     */
    public void canDownload() {
        // A cancel stays in force until this runs; a download started while it is set writes one
        // chunk and stops.
        stopFlag = false;
    }

    /**
     * Install the apk file that specified by user
     * 
     * @param apkPath path of apk file
     */
    public void installApk(String apkPath) {

        // A null path, as from installApk() before any download, does nothing; a missing file
        // likewise does nothing.
        if (null == apkPath) {
            return;
        }

        File apkfile = new File(apkPath);
        if (apkfile.exists()) {
            // Hands the file to the system package installer through a VIEW intent with the
            // package MIME type; NEW_TASK is needed when mContext is not an Activity.
            Intent i = new Intent(Intent.ACTION_VIEW);
            String type = "application/vnd.android.package-archive";
            i.setDataAndType(Uri.fromFile(apkfile), type);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        }
    }

    /**
     * Install the last downloaded apk file
     */
    public void installApk() {
        // Uses the static localfile, the target of the most recent download by any instance,
        // whether or not that download finished.
        installApk(localfile);
    }

    /**
     * Created in the constructor from mContext; instance helper for device ID and package details.
     */
    Util util;
}
