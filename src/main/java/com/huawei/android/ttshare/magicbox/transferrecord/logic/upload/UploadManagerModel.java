/*
 * Keeps the current user's list of upload records in step with the upload table of the RouterDisk
 * content provider, and drives the upload tasks for those records. Commands such as pause, resume,
 * cancel and upload change each record's status, which is stored as status plus 10 for edit
 * records, and then start or cancel tasks through the inner Background class. Background maps each
 * record to a TaskHandle from a TaskQueue. Task callbacks arrive on the main looper through
 * ProgressHandler, update the list and the database, and post messages to UploadFragment's
 * handler. Single-row writes run on DownloadManager's shared executor, while bulk status changes
 * run on the calling thread. init must run first, since it creates the data slots that every other
 * method reads.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.upload;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.ConnectionTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.UploadFileTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskHandle;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskQueue;
import com.huawei.android.ttshare.magicbox.transferrecord.data.RouterDisk.UpLoadDBItem;
import com.huawei.android.ttshare.magicbox.transferrecord.data.RouterDiskProvider;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.UploadFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif.ModelBase;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif.ModelBaseObserver;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine.UploadRecord;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine.UploadRequestItem;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class UploadManagerModel extends ModelBase {
    
    private static final String TAG = "UploadManagerModel";
    
    /**
     * Used both as the TaskQueue size and as the limit on active records in batchTasksUpload.
     * startAllInWait and restartOneFailed add tasks without checking it.
     */
    private static final int MAX_TASK_COUNT = 3;
    
    /**
     * Keys of the three data slots: the full record list, the records of the last group that
     * processGroupOnUploadCompleted found finished, and a record slot that this class only ever
     * sets to null.
     */
    protected static final int TAG_ID_RECORDS = 1;
    
    protected static final int TAG_ID_RECORDS_OF_LAST_GROUP_COMPLETED = 2;
    
    protected static final int TAG_ID_RECORD_OF_LAST_COMPLETED = 3;
    
    /**
     * Chooses the status offset used by the bulk SQL updates and deletes. With true, stored values
     * are status plus 10, so only rows written in edit mode match. New records built in
     * AsyncUpload copy this flag.
     */
    private boolean isEdit = true;

    private Background mBackground = new Background();
    
    private RecordComparator mRecordComparator = new RecordComparator ();

    public UploadManagerModel(ModelBaseObserver observer) {
        super(observer);
    }

    @Override
    public boolean init() {
        // The slots are created here with addData and are later changed only through setDataVal,
        // so clearAllData can reset them any number of times.
        addData(TAG_ID_RECORDS, new ArrayList<UploadRecord>());
        addData(TAG_ID_RECORDS_OF_LAST_GROUP_COMPLETED, new ArrayList<UploadRecord>());
        addData(TAG_ID_RECORD_OF_LAST_COMPLETED, null);
        
        clearAllData();
        
        return true;
    }
    
    protected void clearAllData() {
        setDataVal(TAG_ID_RECORDS, new ArrayList<UploadRecord>());
        setDataVal(TAG_ID_RECORDS_OF_LAST_GROUP_COMPLETED, new ArrayList<UploadRecord>());
        setDataVal(TAG_ID_RECORD_OF_LAST_COMPLETED, null);
    }
    
    protected void initAllData() {
        // AsyncInitAllData reads the database off the main thread and publishes the list in
        // onPostExecute. Until then, getAllRecords returns the empty list set by clearAllData.
        new AsyncInitAllData().execute();
    }
    
    protected void startAllInWait() {
        // Every in-progress (1) or waiting (2) record goes straight to Background.addOneTask,
        // without the MAX_TASK_COUNT check of batchTasksUpload. A record that already holds a
        // handle takes the assert branch there and gets no second task.
        ArrayList<UploadRecord> curRecords = getAllRecords();
        for (UploadRecord rec : curRecords) {
            if (rec.status == 2 
                || rec.status == 1) {
                mBackground.addOneTask(rec, new ProgressHandler(rec));
            }
        }
    }
    
    protected void breakAllUploading() {
        // cancelAllTask cancels every handle and empties the map before any status changes.
        mBackground.cancelAllTask();
        
        ArrayList<UploadRecord> curRecords = getAllRecords();
        for (UploadRecord rec : curRecords) {
            // Only in-progress records (1) fall back to waiting (2); paused, failed and completed
            // records keep their status.
            if (rec.status == 1) {
                rec.status = 2; 
            }
        }
        
        updateRecordsInModelData(curRecords);
        
        // sync database
        ContentResolver cr = DlnaApplication.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        // The same demotion is applied to the user's stored rows. With isEdit true, itemStatus 11
        // becomes 12; otherwise 1 becomes 2.
        values.put("itemStatus", (isEdit() ? 10 : 0) + 2);
        String where = "itemStatus =? AND userName =? ";
        cr.update(UpLoadDBItem.CONTENT_URI, values, where, new String[] {String.valueOf((isEdit() ? 10 : 0) + 1), FusionField.UID});
    }
    
    protected ArrayList<UploadRecord> getAllRecords() {
        // Casts the TAG_ID_RECORDS slot back to the list type that updateRecordsInModelData and
        // clearAllData store there.
        return (ArrayList<UploadRecord>) getDataVal(TAG_ID_RECORDS);
    }
    
    protected ArrayList<UploadRecord> getLastRecordsOfMutiCompleted() {
        // Returns the list that processGroupOnUploadCompleted last stored for a group with no
        // waiting or in-progress member.
        return (ArrayList<UploadRecord>) getDataVal(TAG_ID_RECORDS_OF_LAST_GROUP_COMPLETED);
    }
    
    protected void uploadFiles(UploadRequestItem item, int groupId, int fileType) {
        if (item != null) {
            // AsyncUpload pairs localPaths[i] with netPaths[i], so both lists must exist and have
            // the same size. A null item is ignored, and a mismatch only reaches an assert.
            if (item.localPaths != null && item.netPaths != null && item.localPaths.size() == item.netPaths.size()) {
                new AsyncUpload(item,groupId,fileType).execute();
            } else {
                assert (false);
            }
        }
    }

    protected void pauseOne(UploadRecord record) {
        
        // Only in-progress or waiting records can be paused. After the status becomes 3,
        // processGroupOnUploadCompleted may record the group as finished and, if other work is
        // still active while no mapped task is, start more through batchTasksUpload.
        if (record != null && (record.status == 1 || record.status == 2)) {
            // change status
            record.status = 3;
            
            // cancel upload task
            mBackground.cancelOneTask(record);
            
            // update in db
            updateOneRecordInDatabase(record);
            
            // update data
            processGroupOnUploadCompleted(record);
            updateRecordsInModelData(getAllRecords());
            
        } else {
            assert (false);
        }
    }
    
    protected void cancelOne(UploadRecord record) {
        // Paused records (3) can be cancelled too. The record leaves the list before
        // processGroupOnUploadCompleted runs, so it no longer counts toward its group, and its row
        // is deleted on the shared executor.
        if (record != null && (record.status == 1 
            || record.status == 2
            || record.status == 3)) {
            // remove from list
            ArrayList<UploadRecord> curRecords = getAllRecords();
            curRecords.remove(record);
            
            // change status
            record.status = 0;
            
            // cancel task
            mBackground.cancelOneTask(record);
            
            // update db
            deleteOneRecordInDatabase(record);
            
            // update data
            processGroupOnUploadCompleted(record);
            updateRecordsInModelData(curRecords);
        } else {
            assert (false);
        }
    }
    
    protected void clearOneCompleted(UploadRecord record) {
        // Only completed (5) or failed (4) records can be cleared. The record is dropped from the
        // list and its row deleted, with no task call made.
        if (record != null && (record.status == 5 || record.status == 4)) {
            // remove from list
            ArrayList<UploadRecord> curRecords = getAllRecords();
            curRecords.remove(record);
            
            // delete from db
            deleteOneRecordInDatabase(record);
            
            // update data
            updateRecordsInModelData(curRecords);
        } else {
            assert (false);
        }
    }

    protected void resumeOne(UploadRecord record) {
        // The status becomes 2 before batchTasksUpload runs, so the record can take a free slot.
        // If three tasks are already active, it stays waiting until a later batch.
        if (record != null && record.status == 3) {
            // change the status
            record.status = 2;
            
            // start waited to do uploading
            batchTasksUpload();
            
            // update db
            updateOneRecordInDatabase(record);
            
            // update data
            updateRecordsInModelData(getAllRecords());
        } else {
            assert (false);
        }
    }
    
    public void restartOneFailed(UploadRecord record) {
        // Failed records restart by going straight to addOneTask, so unlike resumeOne this path
        // does not check MAX_TASK_COUNT. With no network, addOneTask returns at once and the
        // record stays waiting (2).
        if (record != null && record.status == 4) {
            // change the status
            record.status = 2;
            
            // start upload
            mBackground.addOneTask(record, new ProgressHandler(record));
            
            // update db
            updateOneRecordInDatabase(record);
            
            // update data
            updateRecordsInModelData(getAllRecords());
        } else {
            assert (false);
        }

    }
    
    protected void pauseAll() {
        // changed stays false when nothing was waiting or in progress, and then the database and
        // the published list are left alone.
        boolean changed = false;
        
        ArrayList<UploadRecord> curRecords = getAllRecords();
        for (UploadRecord rec : curRecords) {
            if (rec.status == 2 || rec.status == 1) {
                rec.status = 3;
                
                // cancel task
                mBackground.cancelOneTask(rec);
                
                changed = true;
            }
        }
        
        if (changed) {
            // sync database
            ContentResolver cr = DlnaApplication.getInstance().getContentResolver();
            ContentValues values = new ContentValues();
            // Stored rows in state 1 or 2 for this user become 3, offset by 10 in edit mode; for
            // example, 12 becomes 13.
            values.put("itemStatus", (isEdit() ? 10 : 0) + 3);
            String where = "( itemStatus =? OR itemStatus =? ) AND userName =? ";
            cr.update(UpLoadDBItem.CONTENT_URI, values, where, new String[] {String.valueOf((isEdit() ? 10 : 0) + 1), 
                    String.valueOf((isEdit() ? 10 : 0) + 2), FusionField.UID});
            
            // update data
            updateRecordsInModelData(curRecords);
        }
    }
    
    /**
     * breakAllUploading runs first, so every task is cancelled and no record is left in progress
     * before records are removed. An empty list returns without touching the database.
     */
    protected void cancelAll() {
        // pause all uploading
        breakAllUploading();
        
        // remove all not completed
        ArrayList<UploadRecord> curRecords = getAllRecords();
        if (curRecords.size() == 0) {
            return;
        }

        boolean changed = false;
        for (Iterator<UploadRecord> iter = curRecords.iterator(); iter.hasNext();) {
            UploadRecord rec = iter.next();
            // Every record except a completed one (5) is removed, so waiting, paused and failed
            // uploads are all dropped.
            if (rec.status != 5) {
                iter.remove();
                
                changed = true;
            }
        }
        
        if (changed) {
            ContentResolver cr = DlnaApplication.getInstance().getContentResolver();
            // The delete matches stored states 1 to 4 with the current offset. In edit mode that
            // means 11 to 14, so rows written in the other mode remain.
            String where = "( itemStatus = ? OR itemStatus =  ? OR itemStatus = ? OR itemStatus = ? ) AND userName =? ";
            String[] selections = new String[5];
            selections[0] = String.valueOf((isEdit() ? 10 : 0) + 1);
            selections[1] = String.valueOf((isEdit() ? 10 : 0) + 2);
            selections[2] = String.valueOf((isEdit() ? 10 : 0) + 3);
            selections[3] = String.valueOf((isEdit() ? 10 : 0) + 4);
            selections[4] = FusionField.UID;
            cr.delete(UpLoadDBItem.CONTENT_URI, where, selections);
            
            // update data
            updateRecordsInModelData(curRecords);
        }
    }
    
    protected void resumeAll() {
        boolean changed = false;
        
        ArrayList<UploadRecord> curRecords = getAllRecords();
        for (UploadRecord rec : curRecords) {
            // Paused, failed and in-progress records all become waiting. This in-memory change
            // happens before batchTasksUpload, so these records can take free slots.
            if (rec.status == 3 || rec.status == 4 || rec.status == 1) {
                rec.status = 2;
                
                changed = true;
            }
        }
        
        batchTasksUpload();
        
        if (changed) {
            // sync database
            ContentResolver cr = DlnaApplication.getInstance().getContentResolver();
            ContentValues values = new ContentValues();
            // Stored rows are matched on status 3 only; for example, 13 becomes 12 in edit mode.
            values.put("itemStatus", (isEdit() ? 10 : 0) + 2);
            String where = "itemStatus =? AND userName =? ";
            cr.update(UpLoadDBItem.CONTENT_URI, values, where, new String[] {String.valueOf((isEdit() ? 10 : 0) + 3), FusionField.UID});
            
            // update data
            updateRecordsInModelData(curRecords);
        }
    }

    /**
     * Reached from ProgressHandler on the main looper for task message 1. A record no longer in
     * the list, such as one removed by cancelOne, is ignored.
     */
    private void onUploadProgress(UploadRecord record, long uploadSize) {

        if (record != null && (record.status == 2 
            || record.status == 1
            || record.status == 4)) { // because progress is async so maybe failed will turn doing
            ArrayList<UploadRecord> curRecords = getAllRecords();
            if (curRecords.contains(record)) {
                // A repeated report with the same length while the record is already in progress
                // is skipped, so neither a database write nor a fragment message is sent. For
                // example, two reports of 4096 bytes produce one update.
                if (!(record.status == 1 && record.uploadLength == uploadSize)) { // record's upload lenth has been changed
                    // change status
                    record.status = 1;
                    record.uploadLength = uploadSize;
                    
                    // update db
                    updateOneRecordInDatabase(record);
                    
                    // notify
                    Handler mHandler = UploadFragment.getInstance().getmHandler();
                    // UploadFragment receives message 1 with the record as obj. A null handler
                    // means there is nothing to notify.
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(1, record));
                    }                    
                }
            }
        } else {
            assert (false);
        }
    }
    
    /**
     * Counts only waiting and in-progress records; paused, failed and completed ones are left out.
     */
    protected int queryUncompletedTaskCount() {
        int result = 0;
        
        ArrayList<UploadRecord> curRecords = getAllRecords();
        for (Iterator<UploadRecord> iter = curRecords.iterator(); iter.hasNext(); ) {
            UploadRecord rec = iter.next();
            if (rec.status == 2 || rec.status == 1) {
                result ++;
            }
        }
        
        return result;
    }
    
    private void onUploadSuccess(UploadRecord record) {

        // Success is accepted only from status 1, which onUploadProgress sets on the first
        // progress report.
        if (record != null && record.status == 1) {
            ArrayList<UploadRecord> curRecords = getAllRecords();
            if (curRecords.contains(record)) {
                // change status
                record.status = 5;
                // Setting uploadLength to fileSize makes the in-memory record and its stored row
                // show the whole file as sent.
                record.uploadLength = record.fileSize;

                // update db
                updateOneRecordInDatabase(record);
                
                // clear task
                mBackground.clearOneTask(record);
                
                // update data
                updateRecordsInModelData(curRecords);
                
                // notify
                Handler mHandler = UploadFragment.getInstance().getmHandler();
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(2, record));
                }
                
                // Runs last, so the record already counts as completed when its group is checked
                // and its freed slot can be refilled.
                processGroupOnUploadCompleted(record);
            }
        } else {
            assert (false);
        }
    }
    
    private void onUploadPartSuccess(UploadRecord record, long uploadSize) {
        if (record != null && record.status == 1) {
            ArrayList<UploadRecord> curRecords = getAllRecords();
            
            if (curRecords.contains(record)) { 
                // update part success length in db
                ContentResolver cr = DlnaApplication.getInstance().getContentResolver();
                // The whole row is rewritten from the record, with only data1 replaced by the
                // reported size. The in-memory partSuccessLength keeps its old value, and this
                // write runs on the calling thread rather than the executor.
                ContentValues value = buildOneDataBaseRecordValue(record);
                value.put("data1", uploadSize);
                String where = "_id =? AND userName =? ";
                cr.update(UpLoadDBItem.CONTENT_URI, value, where, new String[] {String.valueOf(record.id), FusionField.UID});
                
                // data no need update             
            }
        } else {
            assert (false);
        }
    }
    
    private void onUploadFail(UploadRecord record) {
        if (record == null) {
            assert (false);
        } else {
            ArrayList<UploadRecord> curRecords = getAllRecords();
            // Unlike the success path, any status is accepted here as long as the record is still
            // in the list. The task mapping is removed before the status changes to 4.
            if (curRecords.contains(record)) {
                // clear task
                mBackground.clearOneTask(record);
                
                // update status
                record.status = 4;
                
                // update db
                updateOneRecordInDatabase(record);
                
                // update data
                updateRecordsInModelData(curRecords);
                
                // notify
                Handler mHandler = UploadFragment.getInstance().getmHandler();
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(4, record));
                }
                
                processGroupOnUploadCompleted(record);
            }
        }
    }
    
    private void onUploadSpaceMax(UploadRecord record) {
        // Handles task message 6 by stopping every task, not only this record's. All waiting and
        // in-progress records become failed (4) in memory and in the database, and the fragment
        // gets the same message 4 it gets for a single failure.
        mBackground.cancelAllTask();
        
        ArrayList<UploadRecord> curRecords = getAllRecords();
        for (UploadRecord rec : curRecords) {
            if (rec.status == 1 || rec.status == 2) {
                rec.status = 4; // maybe should add a new status
            }           
        } 
        updateRecordsInModelData(curRecords);
        
        Handler mHandler = UploadFragment.getInstance().getmHandler();
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(4, record)); // maybe should add a new msg
        }
        
        ContentResolver cr = DlnaApplication.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("itemStatus", (isEdit() ? 10 : 0) + 4);
        String where = "( itemStatus =? OR itemStatus =? ) AND userName= ? ";
        cr.update(UpLoadDBItem.CONTENT_URI, values, where, new String[] {String.valueOf((isEdit() ? 10 : 0) + 1),
                String.valueOf((isEdit() ? 10 : 0) + 2), FusionField.UID});
    }
    
    /**
     * Collects the completed and failed records of this record's group when none of them is still
     * in progress or waiting. The scan stops at the first active record of this group.
     */
    private void processGroupOnUploadCompleted(UploadRecord record) {
        boolean allCompleted = true; // in same group
        boolean allGroupCompleted = true; // all group completed
        
        ArrayList<UploadRecord> curRecords = getAllRecords();
        ArrayList<UploadRecord> recordsInThisGroup = new ArrayList<UploadRecord>();
        for (UploadRecord rec : curRecords) {
            if (rec.groupId == record.groupId) {
                // Completed and failed members are collected. Paused members (3) neither block the
                // group nor join its result.
                if (rec.status == 5 || rec.status == 4) {
                    recordsInThisGroup.add(rec);
                } else if (rec.status == 2 || rec.status == 1) {
                    allCompleted = false;
                    break;
                }
            } else {
                // Active records of other groups only clear allGroupCompleted, and the loop goes
                // on to the remaining records.
                if (rec.status == 2 || rec.status == 1) {
                    allGroupCompleted = false;
                    continue;
                }
            }
        }
        
        // For example, if group 7 has one completed and one failed record and nothing active,
        // those two are stored. A single waiting member in the group leaves the slot unchanged.
        if (allCompleted) {
            setDataVal(TAG_ID_RECORDS_OF_LAST_GROUP_COMPLETED, recordsInThisGroup);
        }
        
        // Refills slots when something is still waiting or in progress but no mapped task is
        // active. isAllTasksCompleted is evaluated only when the first part holds, and when it
        // returns true it also replaces the TaskQueue.
        if ((!allCompleted || !allGroupCompleted) && mBackground.isAllTasksCompleted()) {
            batchTasksUpload();
        }
    }

    public void updateRecordsInModelData(ArrayList<UploadRecord> records) {
        // Sorts in place with RecordComparator before storing. An exception from the comparator,
        // such as a NumberFormatException from an uploadDate suffix, is printed and the list is
        // still stored. Null or empty lists skip the sort but are stored as well.
        if (records != null && records.size() > 0) {
            try {
                Collections.sort(records, mRecordComparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        setDataVal(TAG_ID_RECORDS, records);
    }
    
    public static ContentValues buildOneDataBaseRecordValue(UploadRecord record) {
        ContentValues cv = null;
        if (record == null) {
            assert (false);
        } else {
            // Paths are split at the last '/'. A netPath of "/photos/a.jpg" gives uploadPath
            // "/photos/" and saveName "a.jpg", and a path without '/' gives an empty directory and
            // the whole string as the name.
            String localName = record.localPath.substring(record.localPath.lastIndexOf("/") + 1);
            String netName = record.netPath.substring(record.netPath.lastIndexOf("/") + 1);
            String netDir = record.netPath.substring(0, record.netPath.lastIndexOf("/") + 1);

            cv = new ContentValues();
            cv.put("itemName", localName);
            cv.put("userName", FusionField.UID);
            cv.put("uploadPath", netDir);
            cv.put("filePath", record.localPath);
            cv.put("itemSize", record.fileSize);
            // The stored status uses the record's own edit flag, so a paused edit record (3) is
            // written as 13, while bulk queries use the model's isEdit.
            cv.put("itemStatus", (record.isEdit ? 10 : 0)+ record.status);
            cv.put("uploadTime", record.uploadTime);
            cv.put("uploadDate", record.uploadDate);
            cv.put("fileType", record.fileType);
            cv.put("saveName", netName);
            cv.put("uploadLength", record.uploadLength);
            cv.put("rootfs", "/Netdisk/");
            cv.put("data1", record.partSuccessLength);
        }
        
        return cv;
    }
    
    /**
     * Both writes are posted to DownloadManager's shared pool and return at once. The runnables
     * read the record's fields when they run, not when they are posted.
     */
    public void updateOneRecordInDatabase(UploadRecord record) {
        DownloadManager.mThreadPoolExecutor.execute(new UpdateOneRecordInDatabaseRunnable(record));
    }
    
    public void deleteOneRecordInDatabase(UploadRecord record) {
        DownloadManager.mThreadPoolExecutor.execute(new DeleteOneRecordInDatabaseRunnable(record));
    }
    
    public static UploadRecord buildOneRecordBaseCursor(Cursor cursor) {
        UploadRecord rec = null;
        if (cursor == null) {
            assert (false);
        } else {
            // Reverses buildOneDataBaseRecordValue. For example, itemStatus 14 gives status 4 with
            // isEdit true, and uploadPath "/photos/" plus saveName "a.jpg" gives netPath
            // "/photos/a.jpg".
            int status = cursor.getInt(cursor.getColumnIndex("itemStatus"));
            String netName = cursor.getString(cursor.getColumnIndex("saveName"));
            String netDir = cursor.getString(cursor.getColumnIndex("uploadPath"));
            
            rec = new UploadRecord();
            rec.id = cursor.getInt(cursor.getColumnIndex("_id"));
            rec.groupId = cursor.getInt(cursor.getColumnIndex("groupId"));
            rec.userName = cursor.getString(cursor.getColumnIndex("userName"));
            // stored status carries an offset of 10 for edit records
            rec.status = status % 10;
            // retryTimes is not stored, so it starts at 0 on every load.
            rec.retryTimes = 0;
            rec.fileSize = cursor.getLong(cursor.getColumnIndex("itemSize"));
            rec.uploadLength = cursor.getLong(cursor.getColumnIndex("uploadLength"));
            rec.partSuccessLength = cursor.getInt(cursor.getColumnIndex("data1"));
            rec.isEdit = status / 10 ==1 ? true : false;
            
            rec.localPath = cursor.getString(cursor.getColumnIndex("filePath"));
            rec.netPath = netDir + netName;
            rec.uploadTime = cursor.getString(cursor.getColumnIndex("uploadTime"));
            rec.uploadDate = cursor.getString(cursor.getColumnIndex("uploadDate"));
            rec.fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
        }
        
        return rec;
    }
    
    public void updateRecordsDatabase(List<UploadRecord> recsNew, List<UploadRecord> recsOld) {
        // Inserts recsNew and rewrites recsOld inside one provider transaction on the shared pool.
        // New records get their id only when that runnable runs.
        DownloadManager.mThreadPoolExecutor.execute(new UpdateRecordsDatabaseRunnable(recsNew, recsOld));
    }

    /**
     * update records list in database
     * maybe update the status and filesize
     * @param recsOld
     */
    private void updateUploadRecordsInDatabase(List<UploadRecord> recsOld) {
        ContentResolver cr = DlnaApplication.getInstance().getContentResolver();
        // Each row is matched by id and current user and fully rewritten, so every entry of
        // recsOld needs the id of an existing row.
        for (UploadRecord record : recsOld) {
            ContentValues value = buildOneDataBaseRecordValue(record);
            String where = "_id =? AND userName =? ";
            cr.update(UpLoadDBItem.CONTENT_URI, value, where, new String[] {String.valueOf(record.id), FusionField.UID});
        }
    }

    /**
     * insert records list in database
     * @param recsNew
     */
    private void insertUploadRecordsInDatabase(List<UploadRecord> recsNew) {
        ContentResolver cr = DlnaApplication.getInstance().getContentResolver();
        
        for (UploadRecord record : recsNew) {
            ContentValues value = buildOneDataBaseRecordValue(record);
            Uri uri = cr.insert(UpLoadDBItem.CONTENT_URI, value);
            
            // update id in record
            record.id = Integer.parseInt(uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1));
        }
    }
    
    
    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }     
    
    /**
     * Walks the sorted list, so in-progress records come first and waiting ones next, and adds
     * tasks until getCurTaskCount reaches MAX_TASK_COUNT. Records of fileType 3 are skipped.
     * Records that already have a handle are counted, but addOneTask gives them no second task.
     */
    public void batchTasksUpload() {
        ArrayList<UploadRecord> records = getAllRecords();
        Collections.sort(records, mRecordComparator);
        // The lock covers the count-and-add loop, not the sort before it. For example, with two
        // in-progress records mapped, the first waiting record is added, the count becomes 3 and
        // the next pass breaks. With no network nothing is added and the loop runs to the end.
        synchronized (this) {   
            for (UploadRecord rec : records) {
                if (mBackground.getCurTaskCount() >= MAX_TASK_COUNT) {
                    break;
                } else {
                    if ((rec.status == 2 ||  rec.status == 1) && rec.fileType != 3) {
                        mBackground.addOneTask(rec, new ProgressHandler(rec));
                    }
                }
            }
        }
    }
    
    private class RecordComparator implements Comparator<UploadRecord> {

        @Override
        public int compare(UploadRecord lhs, UploadRecord rhs) {
            int leftVal = lhs.status;
            int rightVal = rhs.status;
            
            // Records with the same status, or any mix of paused (3) and failed (4), are ordered
            // within their class. In-progress records go by higher progress first; paused, failed
            // and completed records go by uploadDate suffix, larger first; waiting records compare
            // equal.
            int ret = 0;
            if (leftVal == rightVal || (leftVal == 3 || leftVal == 4)
                    && (rightVal == 3 || rightVal == 4)) {
                if (leftVal == 1) {
                    int lhsProgress = Util.getProgress(lhs.uploadLength, lhs.fileSize);
                    int rhsProgress = Util.getProgress(rhs.uploadLength, rhs.fileSize);
                    
                    ret = lhsProgress <rhsProgress ? 1 : (lhsProgress == rhsProgress) ? 0 : -1;
                } else if (leftVal == 5 || leftVal == 3
                                || leftVal == 4) {
                    // The part after the last '/' is parsed as a long. Comparing "x/12" with "x/9"
                    // compares 12 with 9, so the first record sorts earlier.
                    long lhsDate = Long.valueOf(lhs.uploadDate.substring(lhs.uploadDate.lastIndexOf("/") + 1, lhs.uploadDate.length()));
                    long rhsDate = Long.valueOf(rhs.uploadDate.substring(rhs.uploadDate.lastIndexOf("/") + 1, rhs.uploadDate.length()));

                    ret = lhsDate < rhsDate ?  1 : (lhsDate == rhsDate) ? 0 : -1;
                }
            } else {
                int lhsVal = leftVal;
                int rhsVal = rightVal;

                // Raising 3 to 4 ranks a paused record with a failed one; a 3 and a 4 are ordered
                // by date above and never reach here.
                if (leftVal == 3) {
                    lhsVal++;
                }
                
                if (rightVal == 3) {
                    rhsVal++;
                }
                
                // Across classes, the order is ascending status after the bump: 1, then 2, then 3
                // and 4 together, then 5. For example, waiting (2) against completed (5) returns
                // -1.
                ret = lhsVal < rhsVal ? -1 : (lhsVal == rhsVal) ? 0 : 1;
            }
            
            return ret;
        }
        
    }
    
    /**
     * Holds one TaskHandle per record, keyed by the record itself, so lookups rely on
     * UploadRecord's equals and hashCode. getCurTaskCount and isAllTasksCompleted inspect this map
     * and judge activity by each record's status, not by the task.
     */
    private class Background {
        private HashMap<UploadRecord, TaskHandle> mTaskHandleMap;
        private TaskQueue mQueue;
        
        Background() {
            mTaskHandleMap = new HashMap<UploadRecord, TaskHandle>();
            mQueue = new TaskQueue(MAX_TASK_COUNT);
        }
        
        void addOneTask(UploadRecord record, Handler progressHandler) {
            // Without network the call does nothing: the record keeps its status and gets no
            // handle, so a later batchTasksUpload can try again.
            if (!isNetworkAvailable()) {
                return;
            }
            
            if (mTaskHandleMap.get(record) != null) {
                assert (false);
            } else {
                UploadFileTask task = new UploadFileTask(record.localPath, progressHandler, record.netPath , record.isEdit);
                task.setPriority(7);
                TaskHandle taskHandler = mQueue.addTask(task);
                
                mTaskHandleMap.put(record, taskHandler);
            }
        }
        
        void cancelOneTask(UploadRecord record) {
            TaskHandle taskHandler = mTaskHandleMap.get(record);
            if (taskHandler != null) {
                try {
                    // The mapping is dropped only when cancel reports success. A failed cancel
                    // keeps the handle, and addOneTask will then refuse a new task for this
                    // record.
                    if (taskHandler.cancel()) {
                        mTaskHandleMap.remove(record);
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        
        void cancelAllTask() {
            // Each handle is cancelled whatever the result, and the map is cleared after the loop,
            // since removing keys inside the key-set iteration would throw
            // ConcurrentModificationException.
            for (UploadRecord record : mTaskHandleMap.keySet()) {
                try {
                    TaskHandle thl = mTaskHandleMap.get(record);
                    thl.cancel();
                } catch (Exception e) {
                    Log.i(TAG, "UploadTask is Null " + e.getMessage());
                }
            }
            
            mTaskHandleMap.clear();
        }
        
        void clearOneTask(UploadRecord record) {
            TaskHandle thl = mTaskHandleMap.get(record);
            if (thl != null) {
                thl.cancel();
            }
            
            // Unlike cancelOneTask, the mapping is removed even when there is no handle. This
            // method is called once a task has ended in success or failure.
            mTaskHandleMap.remove(record);
        }
        
        private boolean isNetworkAvailable() {
            return DlnaApplication.getInstance().isNetWorkAvailable();
        }
        
        boolean isAllTasksCompleted() {
            boolean result = true;
            for (UploadRecord rec : mTaskHandleMap.keySet()) {
                if (rec.status == 2 || rec.status == 1) {
                    result = false;
                    break;
                }
            }   
            // When no mapped record is waiting or in progress, including when the map is empty,
            // the queue is replaced by a new TaskQueue of the same size as a side effect.
            if (result) {
                mQueue = null;
                mQueue = new TaskQueue(MAX_TASK_COUNT);
            }
            return result;
        }
            
        /**
         * Paused or failed records still in the map are not counted, so they do not take up one of
         * the MAX_TASK_COUNT slots.
         */
        int getCurTaskCount() {
            int count = 0;
            for (UploadRecord rec :mTaskHandleMap.keySet()) {
                if (rec.status == 2 || rec.status == 1) {
                    count ++;
                }
            }
            return count;
        }
        
    }
    
    private class ProgressHandler extends Handler {
        
        UploadRecord mRecord;
        
        ProgressHandler(UploadRecord record) {
            // Bound to the main looper, so every callback below runs on the main thread, the same
            // thread that runs the AsyncTask onPostExecute methods.
            super(Looper.getMainLooper());
            
            mRecord = record;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // Task messages: 1 (progress) and 3 (partial success) carry a size in arg1, which is
            // widened to long; 2 is success; 4 and 5 are both handled as failure; 6 goes to
            // onUploadSpaceMax.
            switch (msg.what) {
                case 1:
                    onUploadProgress(mRecord, msg.arg1);
                    break;
                case 2:
                    onUploadSuccess(mRecord);
                    break;
                case 3:
                    onUploadPartSuccess(mRecord, msg.arg1);
                    break;
                case 4:
                case 5:
                    onUploadFail(mRecord);
                    break;
                case 6:
                    onUploadSpaceMax(mRecord);
                    break;
                default:
                    assert (false);
                    break;
            }
        }       
    }
    
    private class DeleteOneRecordInDatabaseRunnable implements Runnable {

        private UploadRecord record;
        
        private DeleteOneRecordInDatabaseRunnable(UploadRecord record) {
            this.record = record;
        }

        @Override
        public void run() {
            ContentResolver cr = DlnaApplication.getInstance().getContentResolver();
            String where = "_id =? AND userName =? ";
            cr.delete(UpLoadDBItem.CONTENT_URI, where, new String[] {String.valueOf(record.id), FusionField.UID});
        }
        
    }
    
    private class UpdateOneRecordInDatabaseRunnable implements Runnable {

        private UploadRecord record;
        
        private UpdateOneRecordInDatabaseRunnable(UploadRecord record) {
            this.record = record;
        }

        @Override
        public void run() {
            ContentResolver cr = DlnaApplication.getInstance().getContentResolver();
            // The values are built when the runnable runs, so any change made to the record after
            // posting and before running is included.
            ContentValues value = buildOneDataBaseRecordValue(record);
            String where = "_id =? AND userName =? ";
            cr.update(UpLoadDBItem.CONTENT_URI, value, where, new String[] {String.valueOf(record.id), FusionField.UID});
        }
        
    }
    
    private class UpdateRecordsDatabaseRunnable implements Runnable {
        private List<UploadRecord> recsNew;
        private List<UploadRecord> recsOld;
        
        private UpdateRecordsDatabaseRunnable(List<UploadRecord> recsNew, List<UploadRecord> recsOld) {
            this.recsNew = recsNew;
            this.recsOld = recsOld;
        }

        @Override
        public void run() {
            try {
                // If either step throws, setTransactionSuccessful is skipped, endTransaction still
                // runs in finally, and the outer catch only logs the exception.
                RouterDiskProvider.beginTransaction();
                try {
                    // insert new
                    insertUploadRecordsInDatabase(recsNew);
                    // update old
                    updateUploadRecordsInDatabase(recsOld);
                    
                    RouterDiskProvider.setTransactionSuccessful();
                } finally {
                    RouterDiskProvider.endTransaction();
                }
                
            } catch (Exception e) {
                Log.e("update manager model", "updateRecordsDatabase():" + e.toString());
            }
        }
        
    }
    
    private class AsyncInitAllData  extends AsyncTask<Void, Void, ArrayList<UploadRecord>>{

        @Override
        protected ArrayList<UploadRecord> doInBackground(Void... params) {
            // change the status of doing or failed to waited
            ContentResolver cr = DlnaApplication.getInstance().getContentResolver();
            ContentValues values = new ContentValues();
            // Before reading, rows in state 1 or 4 are reset to waiting for the current mode; for
            // example, 11 and 14 become 12 when isEdit is true.
            values.put("itemStatus", (isEdit() ? 10 : 0) + 2);
            String where = "( itemStatus =? OR itemStatus =? ) AND userName =? ";
            cr.update(UpLoadDBItem.CONTENT_URI, values, where, 
                    new String[] {String.valueOf((isEdit() ? 10 : 0) + 1), String.valueOf((isEdit() ? 10 : 0) + 4), FusionField.UID});
            // read from db
            ArrayList<UploadRecord> curRecords = new ArrayList<UploadRecord>();
            // Rows come newest first by uploadTime, but onPostExecute re-sorts them with
            // RecordComparator through updateRecordsInModelData.
            Cursor cursor = cr.query(UpLoadDBItem.CONTENT_URI, null, "userName =? ", 
                    new String[] {FusionField.UID}, "uploadTime DESC");
            if (cursor.moveToFirst()) {
                do {
                    UploadRecord record = buildOneRecordBaseCursor(cursor);
                    if (record != null) {
                        // fileType 3 records are set to completed in memory. Every fileType 3 row
                        // of any user is set to the plain value 5 with no edit offset, and the
                        // upload_backup_uploading_num counter is reset to 0.
                        if (record.fileType == 3) {
                            SharedPreferenceManager.getInstance().putInt("upload_backup_uploading_num", 0);
                            ContentValues cv = new ContentValues();
                            record.status = 5;
                            cv.put("itemStatus", 5);
                            String where1 = "(fileType = 3)";
                            cr.update(UpLoadDBItem.CONTENT_URI, cv, where1, null);
                        }                     
                        curRecords.add(record);
                    }
                } while (cursor.moveToNext());
            }          
            cursor.close();  
            return curRecords;
        }
        
        @Override
        protected void onPostExecute(ArrayList<UploadRecord> result) {
            super.onPostExecute(result);
            // Runs on the main thread. It publishes the sorted list, lets UploadManager react
            // through onUploadDataReady, and then sends message 0 to the fragment.
            updateRecordsInModelData(result);
            
            // update last recored of completed state
            UploadManager.getInstance().onUploadDataReady();
            
            // notify
            Handler mHandler = UploadFragment.getInstance().getmHandler();
            if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(0, null));
            }
        }        
    }
    
    /**
     * Builds records for one upload request off the main thread, merges them with the current list
     * and the database rows, and starts uploads in onPostExecute. mReplaced carries the records
     * that this request supersedes from the background step to onPostExecute.
     */
    private class AsyncUpload extends AsyncTask<Void, Void, ArrayList<UploadRecord>> {
        
        UploadRequestItem mItem;
        
        int mGroupId;
        
        int fileType;
        
        List<UploadRecord> mReplaced = new ArrayList<UploadRecord>();
        
        AsyncUpload(UploadRequestItem item, int groupId, int Type) {
            mItem = item;
            mGroupId = groupId;
            fileType = Type;
        }
        
        @Override
        protected ArrayList<UploadRecord> doInBackground(Void... params) {
            // build new
            ArrayList<UploadRecord> records = new ArrayList<UploadRecord>();
            List<UploadRecord> recsNew = new ArrayList<UploadRecord>();
            List<UploadRecord> recsOld = new ArrayList<UploadRecord>();
            
            for (int i = 0; i < mItem.localPaths.size(); i++) {
                String local = mItem.localPaths.get(i);
                String net = mItem.netPaths.get(i);
                
                if (local != null && net != null) {
                    UploadRecord rec = new UploadRecord();
                    rec.localPath = local;
                    rec.netPath = net;
                    rec.uploadTime = Util.getSystemTime();
                    rec.uploadDate = Util.getSystemDate();
                    rec.groupId = mGroupId;
                    rec.status = 2;
                    File f = new File(local);
                    // File.length returns 0 for a missing file, so such a record starts with size
                    // 0.
                    rec.fileSize = f.length();
                    rec.uploadLength = 0;
                    rec.fileType = fileType;
                    rec.isEdit = isEdit();
                    
                    // Matching uses UploadRecord's equals against the model list. An active match
                    // (1 or 2) keeps its task and only moves to the new group. Any other match is
                    // replaced by the fresh waiting record, which takes over its id so the stored
                    // row is rewritten instead of duplicated.
                    if (!getAllRecords().contains(rec)) {
                        recsNew.add(rec);
                    } else {
                        UploadRecord rec1 = new UploadRecord();
                        rec1 = getAllRecords().get(getAllRecords().indexOf(rec));
                        if (rec1.status == 1 || rec1.status == 2) {
                            rec1.groupId = rec.groupId;       
                            recsOld.add(rec1);                     
                        } else {  
                            rec.id = rec1.id;
                            mReplaced.add(rec1);
                            recsOld.add(rec);
                            records.add(rec);
                        }
                    }
                } else {
                    assert (false);
                }
            }
                        
            // update db
            updateRecordsDatabase(recsNew, recsOld);
            
            // Fresh records go first. Active matches are not added here; the query below adds any
            // stored row that is not already present by equals.
            records.addAll(recsNew);
            
            ContentResolver cr = DlnaApplication.getInstance().getContentResolver();
            
            Cursor cursor = null;
            cursor = cr.query(UpLoadDBItem.CONTENT_URI, null, "userName =? ",
                                new String[] {FusionField.UID}, "uploadTime DESC");
            if (cursor.moveToFirst()) {
                do {
                    UploadRecord record = buildOneRecordBaseCursor(cursor);
                    // Stored rows of the current user that are not yet present are appended, so
                    // the result also covers the user's rows as read at this point.
                    if (!records.contains(record)) {
                        records.add(record);
                    }
                } while (cursor.moveToNext());
            }
            
            cursor.close();

            return records;
        }   
        
        @Override
        protected void onPostExecute(ArrayList<UploadRecord> result) {
            super.onPostExecute(result);
            
            // start uploading
            ArrayList<UploadRecord> curRecords = getAllRecords();            
            // Superseded records leave the model list first, so the contains check below lets in
            // the fresh record that took over their id.
            for (UploadRecord old : mReplaced) {
                curRecords.remove(old);
            }
            for (UploadRecord rec : result) {
                if (!curRecords.contains(rec)) {
                    curRecords.add(rec);
                }
            }
            
            // Uploads start when the request does not require Wi-Fi or the device is on Wi-Fi.
            // Otherwise the records stay waiting for a later resume or batch.
            if (!mItem.onlyWifi || ConnectionTask.isWifi(DlnaApplication.getInstance())) {
                batchTasksUpload();
            }
            
            mItem = null;
            
            // The list is sorted and stored after batchTasksUpload, which has already sorted it
            // and read it in place.
            updateRecordsInModelData(curRecords);
        }
    }
}
