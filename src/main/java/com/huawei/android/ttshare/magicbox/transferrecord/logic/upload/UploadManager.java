/*
 * Singleton controller that turns lists of local files into upload groups and forwards per-record
 * and bulk operations to its UploadManagerModel. Public uploadFiles derives a network path for
 * each file. The private overload drops oversize files, stores the remaining local/net path pairs
 * under a random group id in mRequestItemMap, and calls upload(). upload() takes the group out of
 * the map, passes it to the model and notifies observers with 4102. Model changes with opCode 1
 * are re-broadcast as 4096. addBackupRecord reads the user's upload rows from a content provider,
 * then updates or inserts one fileType 3 record and publishes it through the static mRecord.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.upload;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.magicbox.transferrecord.data.RouterDisk;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif.ControllerBase;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif.ModelBaseObserver;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine.UploadRecord;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine.UploadRequestItem;
import com.huawei.android.ttshare.magicbox.transferrecord.ui.download.DownloadHandler;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;

public final class UploadManager extends ControllerBase implements ModelBaseObserver
{
    private static UploadManager mInstance;

    public UploadManagerModel mModel = null;

    public static UploadRecord mRecord = null;

    public ArrayList<UploadRecord> uploadDeleteList = new ArrayList<UploadRecord>();

    private SparseArray<UploadRequestItem> mRequestItemMap = new SparseArray<UploadRequestItem>();

    /**
     * Created on the first call; the constructor builds and initialises the model.
     */
    public static UploadManager getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new UploadManager();
        }
        return mInstance;
    }

    private UploadManager()
    {
        this.mModel = new UploadManagerModel(this);
        this.mModel.init();
    }

    @Override
    public void onApplicationStartup()
    {
        super.onApplicationStartup();
    }

    public void onLogout()
    {
        // Pending groups are dropped first, then running uploads are stopped and the model's data
        // cleared.
        mRequestItemMap.clear();
        this.mModel.breakAllUploading();
        this.mModel.clearAllData();
    }

    public void onLogin()
    {
        mRequestItemMap.clear();
        this.mModel.initAllData();
    }

    public void onWifiAvailable()
    {
        this.mModel.batchTasksUpload();
    }

    /*
     * 调用该接口表明上传数据已经准备完毕
     */
    public void onUploadDataReady()
    {
        // Batch upload starts only when a network is available; otherwise everything is paused so
        // the tasks wait.
        if (DlnaApplication.getInstance().isNetWorkAvailable())
        {
            this.mModel.batchTasksUpload();
        }
        else
        {
            this.pauseAll();
        }
    }

    public void onWifiUnavailable()
    {
        this.mModel.breakAllUploading();
    }

    /*
     * 得到所有上传记录
     */
    public ArrayList<UploadRecord> getAllRecords()
    {
        return this.mModel.getAllRecords();
    }

    public ArrayList<UploadRecord> getLastRecordsOfMutiCompleted()
    {
        return this.mModel.getLastRecordsOfMutiCompleted();
    }

    public boolean isWaitingForAppendUploadList()
    {
        // True while at least one group is registered in the map and has not yet been taken by
        // upload().
        return (mRequestItemMap.size() > 0);
    }

    public void uploadFiles(ArrayList<String> localPaths, String netdir,
            boolean uploadInWaitingOfWifi, int fileType)
    {
        if (null == localPaths || null == netdir || 0 == localPaths.size())
        {
            // Invalid input simply returns unless Java assertions are enabled.
            assert false;
            return;
        }
        String dir = netdir;
        if (!dir.endsWith("/"))
        {
            dir = dir + "/";
        }

        ArrayList<String> netPaths = new ArrayList<String>();
        for (String path : localPaths)
        {
            // The network path is the directory plus the text after the last '/'. For example,
            // netdir "/share" and "/sdcard/a.jpg" give "/share/a.jpg". A path with no '/' keeps
            // its whole name, because lastIndexOf returns -1.
            int lastSlashIndex = path.lastIndexOf("/");
            String thisNetPath = dir + path.substring(lastSlashIndex + 1);
            netPaths.add(thisNetPath);
        }
        this.uploadFiles(localPaths, netPaths, uploadInWaitingOfWifi, fileType);
    }

    /*
     * 功能描述:取消群组的状态
     */
    public void cancelGroup(int groupId)
    {
        // Removing an id that is not pending has no effect.
        this.mRequestItemMap.remove(groupId);
    }

    public void skipFilesAndUploadOthersInGroup(ArrayList<String> fileList,
            int groupId, int fileType)
    {
        UploadRequestItem requestItem = this.mRequestItemMap.get(groupId);
        if (null != requestItem)
        {
            int listCount = fileList.size();
            for (int i = 0; i < listCount; i++)
            {
                // Files are matched by network path. A name not in the group gives index -1, so
                // remove throws. The catch then reports 4101 and returns without uploading, and
                // entries removed before that point stay removed.
                int index = requestItem.netPaths.indexOf(fileList.get(i));
                try
                {
                    requestItem.localPaths.remove(index);
                    requestItem.netPaths.remove(index);
                }
                catch (IndexOutOfBoundsException e)
                {
                    assert false;
                    this.notify(4101, requestItem, groupId, 0);
                    return;
                }

            }

            // The remaining files are uploaded under the same group id.
            this.upload(groupId, fileType);

        }
    }

    public void uploadGroup(int groupId, int fileType)
    {
        this.upload(groupId, fileType);
    }

    public void pauseOne(UploadRecord record)
    {
        this.mModel.pauseOne(record);
    }

    public void cancelOne(UploadRecord record)
    {
        this.mModel.cancelOne(record);
    }

    public void clearOneCompleted(UploadRecord record)
    {
        this.mModel.clearOneCompleted(record);
    }

    public void resumeOne(UploadRecord record)
    {
        this.mModel.resumeOne(record);
    }

    public void restartOneFailed(UploadRecord record)
    {
        this.mModel.restartOneFailed(record);
    }

    public void pauseAll()
    {
        this.mModel.pauseAll();
    }

    public void cancelAll()
    {
        this.mModel.cancelAll();
    }

    public void resumeAll()
    {
        this.mModel.resumeAll();
    }

    public int queryUncompletedTaskCount()
    {
        return this.mModel.queryUncompletedTaskCount();
    }

    @Override
    public void onModelDataChanged(int opCode, Object ext)
    {
        switch (opCode)
        {
            // Only opCode 1 is forwarded; other codes are ignored.
            case 1:
                this.notify(4096, ext, 0, 0);
                break;
            default:
                break;
        }
    }

    private void uploadFiles(ArrayList<String> localPaths,
            ArrayList<String> netPaths, boolean uploadInWaitingOfWifi,
            int fileType)
    {
        if (null == localPaths || null == netPaths || 0 == localPaths.size()
                || localPaths.size() != netPaths.size())
        {
            assert false;
            return;
        }

        // filterSizeExceed shrinks both lists in place, so the caller's lists change too; if every
        // file is dropped, no group is registered.
        filterSizeExceed(localPaths, netPaths);

        if (0 == localPaths.size())
        {
            return;
        }

        SecureRandom sr = new SecureRandom();
        // The id is any random int, possibly negative; an id equal to a pending group would
        // replace that group in the map.
        int groupId = sr.nextInt();

        mRequestItemMap.put(
                groupId,
                new UploadRequestItem(localPaths, netPaths,
                        uploadInWaitingOfWifi));
        this.upload(groupId, fileType);
    }

    private void upload(int groupId, int fileType)
    {
        UploadRequestItem requestItem = this.mRequestItemMap.get(groupId);

        if (null != requestItem)
        {
            // The group is removed before the model call, so each id is uploaded once; a later
            // call with the same id takes the else branch.
            mRequestItemMap.remove(groupId);

            // A group emptied by skipped files is neither uploaded nor announced with 4102.
            if (requestItem.localPaths.size() > 0
                    && requestItem.netPaths.size() > 0)
            {
                this.mModel.uploadFiles(requestItem, groupId, fileType);
                this.notify(4102, requestItem, groupId, 0);
            }
        }
        else
        {
            assert false;
        }
    }

    /*
     * 这里判断是都存在正在上传的文件（正在上传的（上传）等待的）
     */
    public boolean isExistUploading()
    {
        boolean isExistUploading = false;
        ArrayList<UploadRecord> list = UploadManager.getInstance()
                .getAllRecords();
        // Returns at the first record with status 1 or 2, and false for an empty list.
        for (UploadRecord uploadRecord : list)
        {
            if (uploadRecord.status == 1
                    || uploadRecord.status == 2)
            {
                return true;
            }
        }
        return isExistUploading;
    }

    /*
     * 这里判断是否存在已完成的文件
     */
    public boolean isExistComplated()
    {
        boolean isExistUploading = false;
        ArrayList<UploadRecord> list = UploadManager.getInstance()
                .getAllRecords();
        for (UploadRecord uploadRecord : list)
        {
            // Returns true at the first record with status 5.
            if (uploadRecord.status == 5)
            {
                return true;
            }
        }
        return isExistUploading;
    }

    /*
     * 这里判断是否存在未完成的文件
     */
    public boolean isExistUncomplated()
    {
        boolean isExistUploading = false;
        ArrayList<UploadRecord> list = UploadManager.getInstance()
                .getAllRecords();
        for (UploadRecord uploadRecord : list)
        {
            // Any status other than 5 counts, so an empty list yields false.
            if (uploadRecord.status != 5)
            {
                return true;
            }

        }
        return isExistUploading;
    }

    /*
     * 过滤掉达到上传大小上限的文件
     */
    private void filterSizeExceed(ArrayList<String> localPaths,
            ArrayList<String> netPaths)
    {
        File file;
        long fileSize;
        ArrayList<String> filePath = new ArrayList<String>();

        for (Iterator<String> it = localPaths.iterator(); it.hasNext();)
        {
            String path = it.next();
            file = new File(path);
            fileSize = file.length();
            // Files of length uploadFileMaxSize or more are dropped. File.length returns 0 for a
            // missing file, so missing files pass this check.
            if (fileSize >= FusionField.uploadFileMaxSize)
            {
                filePath.add(path);
                // The index is taken before it.remove(). Earlier duplicates of the path were
                // already removed, so indexOf finds the iterator's current element, and netPaths
                // loses the same position, keeping the two lists paired.
                int index = localPaths.indexOf(path);
                netPaths.remove(index);
                it.remove();
            }
        }
        // If any file was dropped, a single message 8888 goes out through a new DownloadHandler.
        if (null != filePath && filePath.size() > 0)
        {
            DownloadHandler handler = new DownloadHandler();
            handler.sendEmptyMessage(8888);
        }
    }

    public void addBackupRecord()
    {
        ArrayList<UploadRecord> recordList = new ArrayList<UploadRecord>();

        ContentResolver resolver = DlnaApplication.getInstance()
                .getContentResolver();
        String order = "uploadTime DESC";
        String[] whereArgs = { FusionField.UID };
        // Rows for the current FusionField.UID, newest uploadTime first.
        Cursor cursor = resolver.query(
                RouterDisk.UpLoadDBItem.CONTENT_URI,
                null,
                "userName =? ", whereArgs, order);

        if (cursor.moveToFirst())
        {
            do
            {
                UploadRecord record = UploadManagerModel.buildOneRecordBaseCursor(cursor);
                if (!recordList.contains(record))
                {
                    recordList.add(record);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        UploadRecord record = null;
        boolean flag = false;
        if (recordList.size() > 0)
        {
            // The newest record with fileType 3 is chosen as the backup record.
            for (Iterator<UploadRecord> it = recordList.iterator(); it.hasNext();)
            {
                UploadRecord model = it.next();
                if (model.fileType == 3)
                {
                    record = model;
                    flag = true;
                    break;
                }
            }
        }

        if (flag)
        {
            // 已有备份记录,则更新
            record.uploadTime = Util.getSystemTime();
            record.uploadDate = Util.getSystemDate();
            record.fileSize = (long) 1;
            record.status = 1;
            record.uploadLength = (long) 0;
            ContentValues cvalue = UploadManagerModel.buildOneDataBaseRecordValue(record);
            String where = "_id =? AND userName =? ";
            resolver.update(RouterDisk.UpLoadDBItem.CONTENT_URI,
                    cvalue, where, new String[] { String.valueOf(record.id), FusionField.UID });
        }
        else
        {
            // 没有备份记录,则先新建
            record = new UploadRecord();
            // A new backup record uses the localised backup name as both its network and local
            // path.
            record.netPath = DlnaApplication.getsContext().getString(R.string.backup_translate_uiname);

            record.localPath = record.netPath;
            record.uploadTime = Util.getSystemTime();
            record.uploadDate = Util.getSystemDate();
            record.fileSize = (long) 1;
            record.status = 1;
            record.uploadLength = (long) 0;
            record.fileType = 3;
            ContentValues cvalue = UploadManagerModel.buildOneDataBaseRecordValue(record);
            Uri contentUri = resolver.insert(RouterDisk.UpLoadDBItem.CONTENT_URI, cvalue);
            // The id is the last segment of the inserted row's URI; a path ending in "/5" gives 5.
            record.id = Integer.parseInt(contentUri.getPath().substring(contentUri.getPath().lastIndexOf("/") + 1));
            recordList.add(record);
        }
        // mRecord is static and shared. The model receives the full list, including a newly
        // inserted record.
        mRecord = record;
        mModel.updateRecordsInModelData(recordList);
    }
}
