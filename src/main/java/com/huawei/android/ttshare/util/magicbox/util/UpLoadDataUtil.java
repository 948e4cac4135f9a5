/*
 * Works out which local media files still need uploading to a backup on a remote box. It asks the
 * box for its backup-history file, downloads it, and subtracts the entries it lists from a
 * content-provider query of local files. The chain starts at getUpLoadDatas. It runs
 * checkDiskExist into mBackUpCheckDiskCallBack, then backupFiles into mBackUpHistoryCallBack, then
 * a DownLoadFileUtil download into mDownLoadCallBack, then mServerCallBack, which ends in
 * mCallBack.onNeedUpLoad or onNoUpLoad. setCallBack, setBackUpType and setIpString must run before
 * getUpLoadDatas, because the asynchronous callbacks read mCallBack, mBackUpType and mIpString
 * when replies arrive. The three directory fields are shared between the callbacks.
 */
package com.huawei.android.ttshare.util.magicbox.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.SdCardDirUtil;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds the state of one upload check; the anonymous listener fields hand control to each other,
 * so one instance serves one check at a time.
 */
public class UpLoadDataUtil {

    private static final String TAG = "UpLoadDataUtil";

    /**
     * mCallBack receives every final outcome; if it is left null, the first onNeedUpLoad or
     * onNoUpLoad call in mServerCallBack throws a NullPointerException.
     */
    public void setCallBack(BackUpUtil.GetDataCallback callback) {
        mCallBack = callback;
    }

    /**
     * Contract for the remote-list stage inside this class; onError gets 1000 forwarded from a seq
     * 17 error, 1001 for a failed or skipped download, or whatever checkDiskExist reports.
     */
    public interface GetServerFileList {

        public void onError(int errorType);

        public void onSuccess(ArrayList<FileInfo> datalist);
    }

    /**
     * Orders by file type ascending, then by name through String.compareTo, e.g. (1, "b.jpg")
     * before (3, "a.mp4"); this matches getComparaResult, which deleteTheSame needs to walk both
     * lists in step.
     */
    class FileListComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {

            FileInfo objectA = (FileInfo) lhs;
            FileInfo objectB = (FileInfo) rhs;

            int flag = 0;

            if (objectA.getFileType() > objectB.getFileType()) {
                flag = 1;
            } else if (objectA.getFileType() == objectB.getFileType()) {
                flag = 0;
            } else {
                flag = -1;
            }

            // Only a type tie falls through to the name, so within one type the entries end up in
            // lexicographic name order.
            if (flag == 0) {
                flag = objectA.getFileName().compareTo(objectB.getFileName());
            }

            return flag;
        }

    }

    /**
     * Last parsed remote history, set in onDownLoadFinish; null if the file could not be read.
     */
    private ArrayList<FileInfo> mRemoteFileList;

    /**
     * getUpLoadFileDataList returns this very list, so deleteTheSame in mServerCallBack trims it
     * in place.
     */
    private ArrayList<FileInfo> mLocalFileList;

    private BackUpUtil.GetDataCallback mCallBack;

    /**
     * Fixed when the object is created; the history file is downloaded into this folder and read
     * back from it by file name.
     */
    private String mDownLoadDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "Download";

    private Context mContext;

    /**
     * Final stage: compares the remote list with a fresh local query and decides between
     * onNeedUpLoad and onNoUpLoad.
     */
    private GetServerFileList mServerCallBack = new GetServerFileList() {

        @Override
        public void onSuccess(ArrayList<FileInfo> dataList) {

            Log.d("backup", "UpLoadDataUtil.....query database for local data, mBackUpType = " + mBackUpType);
            ArrayList<FileInfo> list = getUpLoadFileDataList(mBackUpType);

            if (list != null && list.size() > 0) {

                Log.d("backup", "UpLoadDataUtil.....local datas size = " + list.size());

                if (dataList != null && dataList.size() > 0) {

                    Log.d("backup", "UpLoadDataUtil.....remote data is not null, size = " + dataList.size());

                    // Remote entries without a name are dropped first, because the comparator and
                    // getComparaResult call compareTo on names.
                    Iterator<FileInfo> iterator = dataList.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getFileName() == null) {
                            iterator.remove();
                        }
                    }

                    Log.d("backup", "UpLoadDataUtil.....before remove data, the remote data size is " + dataList.size());

                    // Both lists must be sorted with the same ordering for the merge in
                    // deleteTheSame to find matches.
                    FileListComparator comparator = new FileListComparator();
                    Collections.sort(list, comparator);
                    Collections.sort(dataList, comparator);
                    deleteTheSame(list, dataList);

                    Log.d("backup", "UpLoadDataUtil.....after delete, size = " + list.size());

                    // Example: 5 local files, 3 of which appear in the history, leave 2 entries to
                    // pass to onNeedUpLoad.
                    if (list != null && list.size() > 0) {
                        mCallBack.onNeedUpLoad(list, mImageDir, mAudioDir, mVideoDir);
                    } else {
                        Log.d("backup", "UpLoadDataUtil.....after delete, need upload file size is 0, no need to upload.");
                        mCallBack.onNoUpLoad();
                    }
                } else {
                    // A null or empty history (also the result of an unreadable history file)
                    // means every local file is passed on.
                    Log.d("backup", "UpLoadDataUtil.....all to be upload");
                    FileListComparator comparator = new FileListComparator();
                    Collections.sort(list, comparator);
                    mCallBack.onNeedUpLoad(list, mImageDir, mAudioDir, mVideoDir);
                }

            } else {
                Log.d("backup", "UpLoadDataUtil.....no local datas, no need to upload.....");
                mCallBack.onNoUpLoad();
            }

        }

        @Override
        public void onError(int errorType) {
            Log.d("backup", "UpLoadDataUtil.....mServerCallBack errorType, mBackUpType = " + mBackUpType + ", errorType = " + errorType);
            // 1000 is the code forwarded from a seq 17 error; it ends the check at once without
            // querying local files.
            if (1000 == errorType) {
                mCallBack.onNoUpLoad();
            } else {
                // For any other error, local files are offered for upload only when
                // DlnaApplication.isLoadingByName is set; otherwise nothing is uploaded.
                if (!DlnaApplication.isLoadingByName) {
                    mCallBack.onNoUpLoad();
                } else {
                    ArrayList<FileInfo> list = getUpLoadFileDataList(mBackUpType);
                    if (list != null && list.size() > 0) {

                        Log.d("backup", "UpLoadDataUtil.....local datas size = " + list.size());
                        Log.d("backup", "UpLoadDataUtil.....all to be upload");
                        FileListComparator comparator = new FileListComparator();
                        Collections.sort(list, comparator);
                        // The server gave no directories on this path, so the ones stored under
                        // the backup_*_dir preference keys are used, defaulting to empty strings.
                        mImageDir = SharedPreferenceManager.getInstance().getString("backup_image_dir", "");
                        mAudioDir = SharedPreferenceManager.getInstance().getString("backup_audio_dir", "");
                        mVideoDir = SharedPreferenceManager.getInstance().getString("backup_video_dir", "");

                        // Upload goes ahead if at least one directory is known; replaceUserName
                        // returns paths without "/public/", including empty ones, unchanged.
                        if (TextUtils.isEmpty(mImageDir) && TextUtils.isEmpty(mAudioDir) && TextUtils.isEmpty(mVideoDir)) {
                            mCallBack.onNoUpLoad();
                        } else {
                            mImageDir = replaceUserName(mImageDir);
                            mAudioDir = replaceUserName(mAudioDir);
                            mVideoDir = replaceUserName(mVideoDir);
                            mCallBack.onNeedUpLoad(list, mImageDir, mAudioDir, mVideoDir);
                        }
                    } else {
                        Log.d("backup", "UpLoadDataUtil.....no local datas, no need to upload.....");
                        mCallBack.onNoUpLoad();
                    }
                }
            }

        }
    };

    /**
     * Receives the outcome of the single history download queued in mBackUpHistoryCallBack; it is
     * also called directly with null to force the 1001 error path.
     */
    private DownLoadFileUtil.DownLoadCallback mDownLoadCallBack = new DownLoadFileUtil.DownLoadCallback() {

        @Override
        public void onDownLoadFinish(ArrayList<FileInfo> downloadList) {

            if (downloadList != null && downloadList.size() > 0) {
                // Only the first entry is checked, because exactly one file is queued for
                // download.
                int state = downloadList.get(0).getState();

                // State 6 is treated as a finished download; any other state reports error 1001.
                if (6 == state) {
                    Log.d("backup", "UpLoadDataUtil.....download xml success....start read xml");
                    String filepathname = downloadList.get(0).getFileName();
                    String filename = filepathname.substring(filepathname.lastIndexOf('/') + 1);
                    mRemoteFileList = getReadXmlFile(mDownLoadDir + File.separator + filename);
                    mServerCallBack.onSuccess(mRemoteFileList);

                } else {
                    // download failed
                    mServerCallBack.onError(1001);
                }
            } else {
                mServerCallBack.onError(1001);
            }

        }
    };

    private String mIpString;

    private static final String URLPREFIX = "http://";

    /**
     * Replaces the directory name following "/public/" with the current user name.
     */
    private String replaceUserName(String oldPath) {

        // Example: "/mnt/public/old/Photos" with user name "u1" gives prefix "/mnt/public/" (index
        // 4 plus 8 = 12) and suffix "/Photos" (next '/' at 15), so "/mnt/public/u1/Photos".
        String oldString = oldPath;

        Log.d("backup", "UpLoadDataUtil.....oldPath = " + oldPath + "...");

        if (oldPath != null && oldPath.indexOf("/public/") >= 0) {
            try {

                String prefixString = oldPath.substring(0, oldPath.indexOf("/public/") + 8);
                String suffixString = oldPath.substring(oldPath.indexOf("/",
                        oldPath.indexOf("/public/") + 8));

                String newString = prefixString + DlnaApplication.mUserName + suffixString;
                Log.d("backup", "UpLoadDataUtil.....newPath = " + newString);
                oldString = newString;

            } catch (IndexOutOfBoundsException e) {
                // If no '/' follows the user segment, as in "/mnt/public/old", indexOf yields -1,
                // substring throws, and the path is returned unchanged.
                return oldString;
            }

        }

        return oldString;
    }

    /**
     * Returns null when external storage isn't mounted, the file is missing, or parsing fails;
     * otherwise a list that may be empty. readXML closes the stream.
     */
    public ArrayList<FileInfo> getReadXmlFile(String fileNameAndPath) {

        ArrayList<FileInfo> dataList = null;

        String sDStateString = android.os.Environment.getExternalStorageState();

        Log.d("backup", ".....startReadXmlFile....sDStateString = " + sDStateString);

        if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {

            Log.d("backup", ".....getReadXmlFile....fileNameAndPath = " + fileNameAndPath);

            File file = new File(fileNameAndPath);

            if (file.exists()) {

                try {

                    FileInputStream fstram = new FileInputStream(file);
                    dataList = readXML(fstram);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
        return dataList;

    }

    /**
     * Reads the backup history xml into a list of file infos, or null on a parse error.
     */
    private ArrayList<FileInfo> readXML(InputStream inStream) {

        // Stays null if an exception occurs; the catch below also resets it, so a partial parse is
        // never returned.
        ArrayList<FileInfo> dataList = null;
        FileInfo fileInfo = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();

        try {

            xmlPullParser.setInput(inStream, "UTF-8");

            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {

                    case XmlPullParser.START_DOCUMENT:
                        dataList = new ArrayList<FileInfo>();
                        // One FileInfo collects the fields of the current item and is added and
                        // replaced at each closing item tag.
                        fileInfo = new FileInfo();
                        break;
                    case XmlPullParser.START_TAG:

                        String name = xmlPullParser.getName();

                        // nextText advances to this element's end tag, so the next() at the bottom
                        // of the loop moves past it.
                        if (name.equalsIgnoreCase("_display_name")) {

                            String fileNameString = xmlPullParser.nextText();
                            fileInfo.setFileName(fileNameString);

                        } else if (name.equalsIgnoreCase("media_type")) {

                            // A non-numeric media_type throws NumberFormatException, which the
                            // catch below turns into a null result for the whole file.
                            fileInfo.setFileType(Integer.valueOf(xmlPullParser.nextText()));

                        }

                        break;

                    case XmlPullParser.END_TAG:

                        if (xmlPullParser.getName().equalsIgnoreCase("item")) {

                            dataList.add(fileInfo);
                            fileInfo = new FileInfo();

                        }

                        break;

                    default:
                        break;
                }

                eventType = xmlPullParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
            dataList = null;
        } finally {

            // The stream is closed whether or not parsing succeeded.
            try {

                if (inStream != null) {
                    inStream.close();
                    inStream = null;
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        return dataList;
    }

    /**
     * Handles replies for seq 17 and seq 4; a seq 17 success starts the history download, and a
     * seq 17 error with code 105 triggers a login.
     */
    private M660XmlParser.UICallBackListener mBackUpHistoryCallBack = new M660XmlParser.UICallBackListener() {

        @Override
        public void onSuccessedSeq(int seq, int msgId, int percet) {

            if (seq == 17) {
                // Only a percent value of 100 counts as success; any other value follows the
                // download-failure path and ends with error 1001.
                if (100 == percet) {
                    // These directories are the ones later passed to onNeedUpLoad on the normal
                    // path; mBackUpHistory is the history file's path on the box.
                    mImageDir = M660XmlParser.getInstance(mContext).getImageBackUpDir();
                    mAudioDir = M660XmlParser.getInstance(mContext).getAudioBackUpDir();
                    mVideoDir = M660XmlParser.getInstance(mContext).getVideoBackUpDir();
                    mBackUpHistory = M660XmlParser.getInstance(mContext).getBackupListPath();

                    DownLoadFileUtil downLoadFileUtil = new DownLoadFileUtil();
                    downLoadFileUtil.setCallBack(mDownLoadCallBack);
                    downLoadFileUtil.setDownLoadDirPath(mDownLoadDir);
                    Log.d("backup", "UpLoadDataUtil.....Environment.getExternalStorageDirectory().getPath() = " + Environment.getExternalStorageDirectory().getPath());
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFileName(URLPREFIX + mIpString + mBackUpHistory);
                    ArrayList<FileInfo> downLoadList = new ArrayList<FileInfo>();
                    downLoadList.add(fileInfo);
                    Log.d("backup", "UpLoadDataUtil....info.getFileName() = " + fileInfo.getFileName());

                    downLoadFileUtil.setDownLoadList(downLoadList);
                    downLoadFileUtil.startDownLoad();
                } else {
                    mDownLoadCallBack.onDownLoadFinish(null);
                }
            }
            // Stores the uid both in DlnaApplication and in the "uid" preference, then sends
            // backupFiles again with params mBackUpType, 0 and a fixed dir joined by '#', e.g.
            // type 1 gives "1#0#" plus that dir string.
            if (seq == 4) {
                DlnaApplication.mUid = M660XmlParser.getInstance(mContext).getUid();
                SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);
                int type = 0;
                String dir = "sdjsdjfjdflsdj";
                String params = mBackUpType + "#" + type + "#" + dir;
                String uid = DlnaApplication.getUid();
                // Each command gets a new id by pre-incrementing the shared static commandId; the
                // id is recorded in BackUpUtil.mLastCmdseq.
                ++MagicBoxClientActivityEvent.commandId;
                BackUpUtil.mLastCmdseq = MagicBoxClientActivityEvent.commandId;
                M660XmlParser.getInstance(mContext).backupFiles(BackUpUtil.mLastCmdseq, uid, params, mBackUpHistoryCallBack);
            }
        }

        @Override
        public void onError(int seq, int msgId, int errorType) {

            Log.d("backup", "UpLoadDataUtil command = " + seq + ", cmdseq = " + msgId + " , errorType = "
                    + errorType);
            if (seq == 17) {
                // On code 105, magicLogin is sent with this same listener, so a reply reported
                // with seq 4 stores the uid and sends backupFiles again.
                if (errorType == 105) {

                    String username = DlnaApplication.mUserName;
                    String params = "123456" + "#" + "12111111" + "#";
                    ++MagicBoxClientActivityEvent.commandId;
                    BackUpUtil.mLastCmdseq = MagicBoxClientActivityEvent.commandId;
                    M660XmlParser.getInstance(mContext).magicLogin(BackUpUtil.mLastCmdseq, username, params, mBackUpHistoryCallBack);

                } else {
                    // 1000 is forwarded unchanged so mServerCallBack stops without a local query;
                    // other codes go through the 1001 path.
                    if (errorType == 1000) {
                        mServerCallBack.onError(1000);
                    } else {
                        mDownLoadCallBack.onDownLoadFinish(null);
                    }
                }
            }
            // A failed seq 4 reply ends in the same 1001 path as a failed download.
            if (seq == 4) {
                mDownLoadCallBack.onDownLoadFinish(null);
            }
        }
    };

    /**
     * Any success from checkDiskExist, whatever its percent value, moves on to backupFiles; any
     * error code goes straight to mServerCallBack.onError.
     */
    private M660XmlParser.UICallBackListener mBackUpCheckDiskCallBack = new M660XmlParser.UICallBackListener() {

        @Override
        public void onSuccessedSeq(int seq, int msgId, int percet) {
            Log.d("backup", "UpLoadDataUtil command = " + seq + ", cmdseq = " + msgId + " , state = "
                    + percet);
            int type = 0;
            String dir = "sdjsdjfjdflsdj";
            String params = mBackUpType + "#" + type + "#" + dir;
            String uid = DlnaApplication.getUid();
            ++MagicBoxClientActivityEvent.commandId;
            BackUpUtil.mLastCmdseq = MagicBoxClientActivityEvent.commandId;
            M660XmlParser.getInstance(mContext).backupFiles(BackUpUtil.mLastCmdseq, uid, params, mBackUpHistoryCallBack);
        }

        @Override
        public void onError(int seq, int msgId, int errorType) {
            Log.d("backup", "UpLoadDataUtil.....command = " + seq + ", cmdseq = " + msgId + ", errorType = "
                    + errorType);
            mServerCallBack.onError(errorType);

        }
    };

    /**
     * Selects the media filter in getSelectionByshareData; only values 0 to 6 give a selection,
     * and any other value yields no local files.
     */
    private int mBackUpType;

    /**
     * mContext must be set before getUpLoadFileDataList is called directly, because MediaDataDB
     * calls getContentResolver on it.
     */
    public void setContext(Context context) {
        mContext = context;

    }

    /**
     * Returns right after sending the first command; the result arrives later through mCallBack.
     */
    public void getUpLoadDatas(Context context) {
        this.mContext = context;
        ++MagicBoxClientActivityEvent.commandId;
        BackUpUtil.mLastCmdseq = MagicBoxClientActivityEvent.commandId;
        M660XmlParser.getInstance(mContext).checkDiskExist(BackUpUtil.mLastCmdseq, mBackUpCheckDiskCallBack);

    }

    /**
     * Filled from the parser on a seq 17 success, or from preferences on the error fallback.
     */
    private String mImageDir;
    private String mAudioDir;
    private String mVideoDir;

    /**
     * Returns null rather than an empty list when storage isn't mounted or nothing matches, so
     * callers check both null and size.
     */
    public ArrayList<FileInfo> getUpLoadFileDataList(int backUpType) {

        ArrayList<FileInfo> dataList = null;
        String sDStateString = android.os.Environment.getExternalStorageState();
        Log.d("backup", "UpLoadDataUtil.....getUpLoadFileDataList....sDStateString = " + sDStateString);

        if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {

            // Only the first one or two roots in this list are used by queryData.
            List<String> extPathList = SdCardDirUtil.getAllExterSdcardPath(true, null);
            mMediaDataDB = new MediaDataDB(mContext);
            mLocalFileList = mMediaDataDB.queryData(extPathList, backUpType);

            if (mLocalFileList != null && mLocalFileList.size() > 0) {
                dataList = mLocalFileList;
            }
        }
        return dataList;
    }

    private MediaDataDB mMediaDataDB;

    /**
     * Runs a content-provider query on Contents.URI.LOCAL_FILE_URI and turns the rows into
     * FileInfo objects.
     */
    class MediaDataDB {

        private ContentResolver mResolver;

        private Context mContext;

        private static final String SELECT_DIVIDE = ".thumbnails";
        private static final int MINSIZE = 0;

        public MediaDataDB(Context context) {
            this.mContext = context;
            mResolver = mContext.getContentResolver();
        }

        /**
         * Example for type 1 and one root R: "((media_type = 1) AND (_data like 'R/DCIM/%')AND
         * (_data not like '%.thumbnails%') AND (_size > 0) AND (_display_name not null))".
         */
        public ArrayList<FileInfo> queryData(List<String> extPathList, int type) {

            Uri uri = Contents.URI.LOCAL_FILE_URI;
            String[] projection = new String[] { "date_added", "_data",
                    "_display_name", "media_type", "_size",
                    "mime_type", };

            // only files under DCIM are backed up, except for type 2
            String dirStr = "DCIM";
            String EditDirStr = File.separator + dirStr + File.separator;

            String selectionString = null;
            String selection = getSelectionByshareData(type);
            if (selection != null) {
                // Type 2 uses the bare prefix, with no path, size or name filter.
                if (2 == type) {
                    selectionString = selection;
                } else {
                    // For the other types a null or empty root list returns null; with more than
                    // two roots, only the first two are OR-ed together.
                    if (extPathList == null) {
                        return null;
                    }

                    if (extPathList.size() == 1) {
                        selectionString = selection + "(_data like '" + extPathList.get(0) + EditDirStr
                                + "%')" + "AND (" + "_data" + " not like '%"
                                + SELECT_DIVIDE + "%') AND (" + "_size" + " > " + MINSIZE
                                + ") AND (" + "_display_name" + " not null))";
                    } else if (extPathList.size() > 1) {

                        selectionString = selection + "(_data like '" + extPathList.get(0) + EditDirStr
                                + "%' or " + "_data like '" + extPathList.get(1) + EditDirStr + "%')"
                                + "AND (" + "_data" + " not like '%" + SELECT_DIVIDE
                                + "%') AND (" + "_size" + " > " + MINSIZE + ") AND ("
                                + "_display_name" + " not null))";
                    } else {
                        return null;
                    }

                }
                Log.d("backup", "UpLoadDataUtil....MediaDataDB selection == " + selectionString);
                String[] selectionArgs = null;
                String sortOrder = null;
                Cursor cursor = mResolver.query(uri, projection, selectionString, selectionArgs,
                        sortOrder);

                // A null cursor gives null; otherwise the cursor is closed in finally even if a
                // parse error escapes getFileInfoList.
                if (cursor == null) {
                    return null;
                } else {
                    try {
                        return getFileInfoList(cursor);
                    } finally {
                        cursor.close();
                    }
                }

            } else {
                // A null selection means mBackUpType is outside 0 to 6.
                Log.d("backup", "UpLoadDataUtil.....auto switch is off.....");
                return null;
            }

        }

        /**
         * Every prefix except type 2 ends in an open "AND ", which queryData completes with the
         * path clause and the closing parenthesis; in 0, 4 and 6 the media_type = 2 term sits
         * outside that clause, so such rows match from any location.
         */
        private String getSelectionByshareData(int mShareDataFlag) {
            String selection = null;
            switch (mShareDataFlag) {
                case 0:
                    selection = "(media_type = 2) OR (((media_type = 1) OR (media_type = 3)) AND ";
                    break;
                case 1:
                    selection = "((media_type = 1) AND ";
                    break;
                case 2:
                    selection = "(media_type = 2)";
                    break;
                case 3:
                    selection = "((media_type = 3) AND ";
                    break;
                case 4:
                    selection = "(media_type = 2) OR ((media_type = 1) AND ";
                    break;
                case 5:
                    selection = "(((media_type = 1) OR (media_type = 3)) AND ";
                    break;
                case 6:
                    selection = "(media_type = 2) OR ((media_type = 3) AND ";
                    break;
            }
            return selection;
        }

        /**
         * Reads the columns by their position in the projection: date_added, _data, _display_name,
         * media_type, _size, mime_type.
         */
        private ArrayList<FileInfo> getFileInfoList(Cursor cursor) {

            ArrayList<FileInfo> dataList = new ArrayList<FileInfo>();

            if (cursor != null) {

                // On an empty cursor isAfterLast is already true, so the loop is skipped and an
                // empty list is returned.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    long date_added;
                    // Null numeric columns become 0; other values are parsed from text, so
                    // non-numeric text throws NumberFormatException.
                    if (cursor.getString(0) == null) {
                        date_added = 0;
                    } else {
                        date_added = Long.parseLong(cursor.getString(0));
                    }
                    String _data = cursor.getString(1);
                    String _display_name = cursor.getString(2);
                    int media_type;
                    if (cursor.getString(3) == null) {
                        media_type = 0;
                    } else {
                        media_type = Integer.parseInt(cursor.getString(3));
                    }
                    long _size;

                    if (cursor.getString(4) == null) {
                        _size = 0;
                    } else {
                        _size = Long.parseLong(cursor.getString(4));
                    }

                    String mime_type = cursor.getString(5);

                    FileInfo info = new FileInfo();
                    info.setCreateTime(date_added);
                    info.setFileName(_display_name);
                    info.setFilePath(_data);
                    info.setFilesize(_size);
                    info.setFileType(media_type);
                    info.setFileMimeType(mime_type);
                    // Each local entry starts with state 0.
                    info.setState(0);

                    dataList.add(info);
                    cursor.moveToNext();
                }

            }

            return dataList;
        }
    }

    /**
     * Removes from dataSrc every entry that also occurs in dataDelete; both lists must be sorted.
     */
    public void deleteTheSame(List<FileInfo> dataSrc, List<FileInfo> dataDelete) {

        if (dataSrc != null && dataDelete != null) {

            int deleteCount = 0;
            int sizeDelete = dataDelete.size();
            int i = 0;
            int j = 0;

            // Two-pointer merge. Example: src [(1,a),(1,b),(3,c)] and delete [(1,b),(3,d)]: a<b so
            // i=1; b matches and is removed; (3,c) vs (1,b) moves j to 1; c<d moves i to 2; the
            // loop ends with [(1,a),(3,c)].
            while (i < dataSrc.size() && j < sizeDelete) {

                int srcType = dataSrc.get(i).getFileType();
                int deleteType = dataDelete.get(j).getFileType();
                String srcName = dataSrc.get(i).getFileName();
                String deleteName = dataDelete.get(j).getFileName();

                switch (getComparaResult(srcType, deleteType, srcName, deleteName)) {
                    case -1:
                        i++;
                        break;
                    case 0:
                        Log.d("backup", "UpLoadDataUtil.....compare result = 0, " +
                                "srcType = " + srcType + ", deleteType = " + deleteType + ", srcName = "
                                + srcName + ", deleteName = " + deleteName);
                        // i is not advanced after a removal because the next element shifts into
                        // index i; j also stays, so duplicate local entries matching one remote
                        // entry are all removed.
                        dataSrc.remove(i);
                        deleteCount++;
                        break;
                    case 1:
                        j++;
                        break;
                    default:
                        break;
                }

            }

            Log.d("backup", "UpLoadDataUtil.....after delete, the size is " + dataSrc.size());
            Log.d("backup", "UpLoadDataUtil.....deletecount = " + deleteCount);
        }

    }

    /**
     * Compares by type first, then by name; returns -1, 0 or 1.
     */
    private int getComparaResult(int srcType, int deleteType, String srcName, String deleteName) {
        int result = 0;
        if (srcType > deleteType) {
            result = 1;
        } else if (srcType == deleteType) {
            result = 0;
        } else {
            result = -1;
        }

        if (result == 0) {
            // compareTo may return any magnitude, e.g. "a" vs "c" gives -2; it is folded to -1 or
            // 1 so that it matches the switch cases in deleteTheSame.
            int flag = srcName.compareTo(deleteName);
            if (flag > 0) {
                result = 1;
            } else if (flag < 0) {
                result = -1;
            } else {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Read only when the asynchronous replies arrive, so it must be set before getUpLoadDatas
     * runs.
     */
    public void setBackUpType(int backUpType) {
        this.mBackUpType = backUpType;
    }

    public void setIpString(String ipStr) {
        this.mIpString = ipStr;
    }

    /**
     * Remote path of the history file, taken from getBackupListPath and appended to the download
     * URL.
     */
    private String mBackUpHistory;

    /**
     * Uses the same guards and null results as getReadXmlFile, but returns only the item names.
     */
    public ArrayList<String> getUploadedFileName(String fileNameAndPath) {

        ArrayList<String> fileName = null;
        String sDStateString = android.os.Environment.getExternalStorageState();

        Log.d(TAG, ".....startReadXmlFile....sDStateString = " + sDStateString);

        if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {

            Log.d(TAG, ".....getReadXmlFile....fileNameAndPath = " + fileNameAndPath);

            File file = new File(fileNameAndPath);

            if (file.exists()) {

                Log.i(TAG, "xmlFile.exists()");

                try {

                    FileInputStream fstram = new FileInputStream(file);
                    fileName = readUploadSuccessXML(fstram);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
        return fileName;

    }

    /**
     * Reads the display names of the uploaded items, or null on a parse error.
     */
    private ArrayList<String> readUploadSuccessXML(InputStream inStream) {

        ArrayList<String> fileName = null;
        // Not reset at each closing item tag, so an item without _display_name repeats the last
        // name read, or null if none has been read yet.
        String fileNameString = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();

        try {

            xmlPullParser.setInput(inStream, "UTF-8");

            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {

                    case XmlPullParser.START_DOCUMENT:
                        fileName = new ArrayList<String>();
                        break;
                    case XmlPullParser.START_TAG:

                        if (xmlPullParser.getName().equalsIgnoreCase("_display_name")) {

                            fileNameString = xmlPullParser.nextText();
                        }
                        break;

                    case XmlPullParser.END_TAG:

                        if (xmlPullParser.getName().equalsIgnoreCase("item")) {

                            fileName.add(fileNameString);
                        }
                        break;

                    default:
                        break;
                }

                eventType = xmlPullParser.next();
            }

        } catch (Exception e) {
            // Any exception discards the names read so far.
            e.printStackTrace();
            fileName = null;
        } finally {

            try {

                if (inStream != null) {
                    inStream.close();
                    inStream = null;
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        return fileName;
    }

}
