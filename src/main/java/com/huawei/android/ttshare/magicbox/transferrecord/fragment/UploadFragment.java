/*
 * Shows the upload records held by the shared UploadManager in a list, keeps each row's progress
 * and the header counts current, and lets the user select and delete records. onCreate gets the
 * manager and builds a main-thread Handler. onResume registers that Handler with the manager and
 * calls loadData, which shows either a loading panel (and calls the manager's onLogin) or the
 * list. Manager messages trigger a full reload, a count refresh, or an in-place update of the one
 * visible row whose holder id matches the record in msg.obj. Selection lives in three places that
 * the click handlers keep in step: the manager's uploadDeleteList, each record's isChecked flag
 * and the static FusionCode.uploadSelectNum. Deletion drops records from the list at once and
 * finishes cancellation and cleanup on a background thread.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine.UploadRecord;
import com.huawei.android.ttshare.magicbox.transferrecord.ui.upload.UploadAdapter;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;
import com.huawei.android.ttshare.util.magicbox.BackupService;

import java.io.File;
import java.util.ArrayList;

/**
 * getInstance can create a detached fragment lazily, but onCreate overwrites instance with the
 * fragment the framework actually created and onDestroy clears it. Once created, the static
 * reference therefore tracks the live fragment.
 */
public class UploadFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
    private static final String TAG = "UploadFragment";
    private static UploadFragment instance;
    
    private RelativeLayout rl_upload_content, cancel_rl,delete_rl_child,all_check_rl;
    
    private ListView listView;
    private TextView tvUploadInfo;
    /**
     * bottom_rl_parent is the normal-mode bar holding the delete entry. bottom_rl_child is the
     * delete-mode bar holding cancel, delete and select-all. Only one of the two is made visible
     * at a time.
     */
    private RelativeLayout empty_rl, bottom_rl_child,delete_rl_parent,bottom_rl_parent;
    private LinearLayout loadList;
    private Handler mHandler;
    protected View mMainView;
    /**
     * view and dialog hold the delete confirmation built in onClick; mLeftButton and mRightButton
     * are rebound each time it is shown.
     */
    private View view;
    private Dialog dialog;
    private Button mLeftButton;
    private Button mRightButton;
    private UploadManager uploadManager;
    private UploadAdapter adapter;
    /**
     * Filled by getUploadNum from records whose fileType is not 3: runningNum counts status 1 or
     * 2, and totalNum counts status 5.
     */
    private int runningNum,totalNum;    
    /**
     * True while the delete-mode bar is up; loadViews reads it so a reload keeps the same bottom
     * bar.
     */
    private boolean isDelete = false;
    
    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * onDestroy passes null here, so the delete worker's null check stops it posting to a dead
     * fragment.
     */
    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public static UploadFragment getInstance(){
        if(instance == null){
            instance = new UploadFragment();
        }
        return instance;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Replaces any instance made by getInstance, so callers reach the fragment that is
        // actually attached.
        instance = this;
        uploadManager = UploadManager.getInstance();
        // Enables in-place row updates in the handler; the scroll listener turns this off while
        // the list moves.
        FusionField.uploadIsLoadImage = true;
        // The handler must exist before onResume registers it with the manager.
        initHandler();
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        mMainView = inflater.inflate(R.layout.fragment_upload_layout, container, false);
        listView = (ListView) mMainView.findViewById(R.id.lv_upload_content); 
        // The scroll listener pauses row updates during scrolling and refreshes the adapter when
        // scrolling stops.
        listView.setOnScrollListener(scrollListner);
        listView.setOnItemClickListener(this);
        rl_upload_content = (RelativeLayout)mMainView.findViewById(R.id.rl_upload_content);
        tvUploadInfo = (TextView)mMainView.findViewById(R.id.tv_upload_info);
        cancel_rl = (RelativeLayout)mMainView.findViewById(R.id.cancel_rl);
        delete_rl_child = (RelativeLayout)mMainView.findViewById(R.id.delete_rl);
        all_check_rl = (RelativeLayout)mMainView.findViewById(R.id.all_checked_rl);
        bottom_rl_child = (RelativeLayout)mMainView.findViewById(R.id.bottom_rl_child);
        empty_rl = (RelativeLayout)mMainView.findViewById(R.id.empty);
        bottom_rl_parent = (RelativeLayout)mMainView.findViewById(R.id.bottom_rl_parent);
        delete_rl_parent = (RelativeLayout)mMainView.findViewById(R.id.rl_delete_parent);
        loadList = (LinearLayout)mMainView.findViewById(R.id.loading_list);
        // All four targets route to onClick, which tells them apart by comparing the view
        // reference.
        cancel_rl.setOnClickListener(this);
        delete_rl_child.setOnClickListener(this);
        all_check_rl.setOnClickListener(this);
        delete_rl_parent.setOnClickListener(this);
        return mMainView;
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated()-------->");
    }

    
    public void updateUploadUI() {
        // The adapter is only created in loadData, so a message or scroll event arriving earlier
        // must be ignored.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
    
    public void updateAllUploadUI() {
        // loadViews goes through runOnUiThread, which runs at once when already on the main
        // thread, so the panels are set before the adapter is notified here.
        loadViews(false);
        updateUploadUI();
    }

    private void initHandler() {
        if (mHandler == null) {
            // Created without a Looper argument, so it binds to the thread running onCreate, the
            // main thread, where all view changes below are made.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // First pass refreshes the header counts. Code 0 also reloads the panels and
                    // list. Code 7 is the one the delete worker sends. Code 1 falls through to the
                    // row update only.
                    switch (msg.what) {
                    case 0:// full reload
                        updateAllUploadUI();
                        getUploadNum();
                        break;
                    case 2:
                        getUploadNum();
                        break;
                    case 4:
                        getUploadNum();
                        break;
                    case 7:
                        getUploadNum();
                        break;
                    case 8:
                        getUploadNum();
                        break;
                    default:
                        break;
                    }
                    Log.i(TAG, " msg.obj = " + msg.obj);
                    // Second pass runs only when msg.obj is an UploadRecord; any other payload is
                    // logged and skipped.
                    if(msg.obj != null){
                        UploadManagerDataDefine.UploadRecord uploadReocrd = null;
                        if(msg.obj instanceof UploadRecord){
                            uploadReocrd = (UploadRecord) msg.obj;
                        }
                        if(uploadReocrd != null){
                            int uploadReoticd_id = uploadReocrd.id;
                            // Only rows currently on screen are scanned, because ListView recycles
                            // item views. A record that is off screen is drawn from the adapter
                            // when it scrolls into view. Updates are skipped entirely while
                            // scrolling.
                            if(listView != null && FusionField.uploadIsLoadImage == true){
                                for(int i = 0;i< listView.getChildCount();i++){                             
                                    View v = listView.getChildAt(i);
                                    if(v != null){
                                        // Relies on UploadAdapter tagging every row view with its
                                        // ViewHolder, whose id is compared with the record id.
                                        UploadAdapter.ViewHolder vh = (UploadAdapter.ViewHolder)v.getTag();
                                        if(uploadReoticd_id == vh.id){   
                                            TextView mFileInfo = (TextView)v.findViewById(R.id.file_info);
                                            ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.progress_all);
                                            TextView mProgressText = (TextView)v.findViewById(R.id.progress_text);
                                            ImageView mStatus = (ImageView)v.findViewById(R.id.status_iv);
                                            ImageView mCheckBox = (ImageView)v.findViewById(R.id.checkbox_image);
                                            // The checkbox is refreshed only in delete mode, from
                                            // the record's isChecked flag.
                                            if(bottom_rl_child.getVisibility() == View.VISIBLE){
                                                mCheckBox.setVisibility(View.VISIBLE);
                                                if(uploadReocrd.isChecked){
                                                    mCheckBox.setBackgroundResource(R.drawable.transferrecord_item_checkd);
                                                } else {
                                                    mCheckBox.setBackgroundResource(R.drawable.transferrecord_item_uncheckd);
                                                }
                                            }
                                            switch (msg.what) {
                                            case 1:// uploading progress
                                                progressBar.setVisibility(View.VISIBLE);
                                                mStatus.setVisibility(View.GONE);
                                                mProgressText.setVisibility(View.VISIBLE);
                                                mFileInfo.setTextColor(mFileInfo.getResources().getColor(R.color.photo_other_album_count_num_color));
                                                mFileInfo.setText("已传"+Util.humanReadableFilesize(uploadReocrd.uploadLength)+"/共"+Util.humanReadableFilesize(uploadReocrd.fileSize));
                                                int progress;
                                                // If Util.getProgress yields 0 but some bytes are
                                                // sent, the row shows 1 so a started upload never
                                                // reads 0%. For example, uploadLength 0 gives 0, and
                                                // a small nonzero uploadLength that rounds to 0
                                                // gives 1.
                                                if(Util.getProgress(uploadReocrd.uploadLength, uploadReocrd.fileSize)==0){
                                                	progress = uploadReocrd.uploadLength==0 ? 0:1;
                                                }else{
                                                	progress = Util.getProgress(uploadReocrd.uploadLength, uploadReocrd.fileSize);
                                                }
                                                // Capped at 99 while in progress; the success case
                                                // hides the bar and percentage instead of showing
                                                // 100.
                                                if(progress==100){
                                                	progress = 99;
                                                }
                                                mProgressText.setText(progress+"%");
                                                progressBar.setProgress(progress);
                                                break;
                                            case 2:// upload succeeded
                                                Log.i(TAG, " UploadFileTask.MSG_ID_UPLOAD_SUCCESS ");
                                                mProgressText.setVisibility(View.GONE);
                                                mStatus.setVisibility(View.GONE);
                                                progressBar.setVisibility(View.GONE);
                                                mFileInfo.setTextColor(mFileInfo.getResources().getColor(R.color.photo_other_album_count_num_color));
                                                mFileInfo.setText(Util.humanReadableFilesize(uploadReocrd.fileSize));
                                                // Rebinds the whole list after success so the
                                                // adapter's own rendering of the finished record
                                                // takes over.
                                                updateUploadUI();
                                                break;
                                            case 4:// upload failed
                                                progressBar.setVisibility(View.VISIBLE);
                                                mStatus.setVisibility(View.VISIBLE);
                                                mProgressText.setVisibility(View.GONE);
                                                mFileInfo.setTextColor(Color.RED);
                                                mFileInfo.setText(R.string.download_fail);
                                                mStatus.setBackgroundResource(R.drawable.phone_icon_update);
                                                // The failed row keeps its bar at the raw
                                                // Util.getProgress value, without the 1% floor or
                                                // the 99% cap used above.
                                                progressBar.setProgress(Util.getProgress(uploadReocrd.uploadLength, uploadReocrd.fileSize));
                                                updateUploadUI();
                                                break;
                                            // Code 8 renders exactly like code 1: visible bar,
                                            // percentage and transferred/total size text.
                                            case 8:
                                                progressBar.setVisibility(View.VISIBLE);
                                                mStatus.setVisibility(View.GONE);
                                                mProgressText.setVisibility(View.VISIBLE);
                                                mFileInfo.setTextColor(mFileInfo.getResources().getColor(R.color.photo_other_album_count_num_color));
                                                mFileInfo.setText("已传"+Util.humanReadableFilesize(uploadReocrd.uploadLength)+"/共"+Util.humanReadableFilesize(uploadReocrd.fileSize));
                                                if(Util.getProgress(uploadReocrd.uploadLength, uploadReocrd.fileSize)==0){
                                                    progress = uploadReocrd.uploadLength==0 ? 0:1;
                                                }else{
                                                    progress = Util.getProgress(uploadReocrd.uploadLength, uploadReocrd.fileSize);
                                                }
                                                if(progress==100){
                                                    progress = 99;
                                                }
                                                mProgressText.setText(progress+"%");
                                                progressBar.setProgress(progress);
                                                break;
                                            default:
                                                break;
                                            }
                                            
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Registered on every resume but unregistered only in onDestroy, so updates keep arriving
        // while the fragment is paused.
        uploadManager.registerListener(mHandler);
        loadData();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
    }

    @Override
    public void onDestroy() {
        // Tears down selection state shared with the manager and static fields: clears the delete
        // list, unchecks all records, zeroes the count and drops the handler.
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        instance = null;
        uploadManager.unregisterListener(mHandler);
        uploadManager.uploadDeleteList.clear();
        ArrayList<UploadRecord> records = uploadManager.getAllRecords();
        if(records != null){
            for(int i=0;i< records.size();i++){
                UploadRecord uploadRecord = records.get(i);
                uploadRecord.setIsChecked(false);
            }
        }
        FusionCode.uploadSelectNum = 0;
        setmHandler(null);
    }
    
    /**
     * Fling and touch scroll turn off in-place row updates; idle turns them back on and notifies
     * the adapter so rows catch any progress missed meanwhile.
     */
    AbsListView.OnScrollListener scrollListner = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case SCROLL_STATE_FLING:// 滚动时
                FusionField.uploadIsLoadImage = false;
                break;
            case SCROLL_STATE_IDLE:// 停止时
                FusionField.uploadIsLoadImage = true;
                updateUploadUI();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:// 触摸滚动
                FusionField.uploadIsLoadImage = false;
                break;
            default:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Runs on a worker thread over a copy of the selected records. Each record whose status is not
     * 5 is cancelled through the manager. A fileType 3 record additionally sends BackupService a
     * stop intent with backup_key 2 and zeroes both backup counters in preferences. Every record,
     * whatever its status, is then passed to clearOneCompleted. Message 7 is posted at the end so
     * the header counts are recomputed.
     */
    class DeleteRecoredRunnable implements Runnable{
        private ArrayList<UploadRecord> list;
        /**
         * Captured when the runnable is constructed on the main thread, so the fragment must be
         * attached then. The application context stays usable even if the activity goes away while
         * the thread runs.
         */
        private final Context appContext = getActivity().getApplicationContext();
        
        public DeleteRecoredRunnable(ArrayList<UploadRecord> uploadDeleteList) {
            // onClick passes a fresh copy, so clearing uploadDeleteList right after starting the
            // thread does not empty this list.
            this.list = uploadDeleteList;
        }
        
        @Override
        public void run() {
            if(list != null){
                for(int i =0 ; i< list.size() ;i++){
                    UploadRecord mUploadRecord = list.get(i);
                    
                    if(mUploadRecord.status!=5){
                        uploadManager.cancelOne(mUploadRecord);
                        if(mUploadRecord.fileType==3){//如果删除的是自动备份，取消备份服务
                            Log.i(TAG ," ServiceCommand.BACKUP_CANCEL ");
                            Intent stopIntent = new Intent(appContext, BackupService.class);
                            stopIntent.putExtra("backup_key", 2);
                            appContext.startService(stopIntent);
                        }
                    }
                    // Runs for fileType 3 records regardless of status, so the counters are zeroed
                    // even for records already at status 5.
                    if(mUploadRecord.fileType==3){//如果删除的是自动备份，清除所有自动备份的信息
                        Log.i(TAG , " SharedPreferenceManager.UPLOAD_BACKUP_SUCCESS_NUM ");
                        SharedPreferenceManager.getInstance().putInt("upload_backup_success_num", 0);
                        SharedPreferenceManager.getInstance().putInt("upload_backup_uploading_num", 0);
                        
                    }
                    uploadManager.clearOneCompleted(mUploadRecord);  
                }
                // mHandler is null once onDestroy has run, and the final message is then dropped.
                if(mHandler != null){
                    mHandler.sendEmptyMessage(7);
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        if(v == cancel_rl){
            // Leaves delete mode: swaps the bottom bars, unchecks every record, empties the delete
            // list and zeroes the count, then tells the activity to update its title.
            isDelete = false;
            bottom_rl_parent.setVisibility(View.VISIBLE);
            bottom_rl_child.setVisibility(View.GONE);
            if(adapter != null)
                adapter.notifyDataSetChanged(isDelete);
            uploadManager.uploadDeleteList.clear();
            ArrayList<UploadRecord> records = uploadManager.getAllRecords();
            if(records != null){
                for(int i=0;i< records.size();i++){
                    UploadRecord uploadRecord = records.get(i);
                    uploadRecord.setIsChecked(false);
                }
            }         
            FusionCode.uploadSelectNum = 0;
            // The cast assumes the host activity is TransferRecordActivity; any other host throws
            // ClassCastException.
            TransferRecordActivity transferRecordActivity = (TransferRecordActivity) getActivity();
            transferRecordActivity.getmHandler().sendEmptyMessage(3004);//改变title
        }else if(v == delete_rl_child){
           // The selection count, not the delete list, decides whether there is anything to
           // confirm.
           if(FusionCode.uploadSelectNum == 0){
               Toast.makeText(getActivity(), R.string.no_selected_file, Toast.LENGTH_LONG).show();
           } else {
               // A new dialog and new button references are created on every delete click; the
               // buttons are wired to this same onClick.
               view = LayoutInflater.from(getActivity()).inflate(R.layout.transferrecord_upload_dialog, null);
               dialog = new Dialog(getActivity(), R.style.ott_process_dialog);
               dialog.setCanceledOnTouchOutside(false);
               dialog.setContentView(view);
               if (!dialog.isShowing()) {
                   dialog.show();
               }
               mLeftButton = (Button) view.findViewById(R.id.transferrecord_dialog_cancel_bt);
               mRightButton = (Button) view.findViewById(R.id.transferrecord_dialog_delete_bt);
               mLeftButton.setOnClickListener(this);
               mRightButton.setOnClickListener(this);
           }
        }else if(v == all_check_rl){
            // Acts as a toggle. For example, with 3 records and 3 in the delete list, everything
            // is unchecked; otherwise all are checked and added. With no records and an empty list
            // the sizes match, so the clear branch runs.
            if(getIsAllSelect()){
                ArrayList<UploadRecord> records = uploadManager.getAllRecords();
                uploadManager.uploadDeleteList.clear();
                if(records != null){
                    for(int i=0;i< records.size();i++){
                        UploadRecord uploadRecord = records.get(i);
                        uploadRecord.setIsChecked(false);
                    }
                }
                FusionCode.uploadSelectNum = 0;
            } else {
                ArrayList<UploadRecord> records = uploadManager.getAllRecords();
                uploadManager.uploadDeleteList.clear();
                // j ends equal to records.size(), so the count matches the rebuilt delete list.
                int j=0;
                if(records != null){
                    for(int i=0;i< records.size();i++){
                        UploadRecord uploadRecord = records.get(i);
                        uploadRecord.setIsChecked(true);
                        j++;
                        uploadManager.uploadDeleteList.add(uploadRecord);
                    }
                }
                 FusionCode.uploadSelectNum = j;
                
            }
            updateAllUploadUI();
            TransferRecordActivity transferRecordActivity = (TransferRecordActivity) getActivity();
            transferRecordActivity.getmHandler().sendEmptyMessage(3004);//改变title
        }else if(v == mLeftButton){
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }else if(v == mRightButton){
            // Removes the selected records from the manager's list first so the reload shows them
            // gone immediately, before the worker finishes cancelling them.
            uploadManager.getAllRecords().removeAll(uploadManager.uploadDeleteList);
            updateAllUploadUI();
            ArrayList<UploadRecord> uploadDeleteList = uploadManager.uploadDeleteList;
            // Copies the selection because uploadDeleteList is cleared further down while the
            // worker may still be iterating.
            ArrayList<UploadRecord> uploadRecords = new ArrayList<UploadRecord>();
            for(int i =0 ; i < uploadDeleteList.size();i++){
                UploadRecord mUploadRecord = uploadDeleteList.get(i);
                uploadRecords.add(mUploadRecord);
            }
            DeleteRecoredRunnable deleteRecoredRunnable = new DeleteRecoredRunnable(uploadRecords);
            Thread myThread = new Thread(deleteRecoredRunnable);
            myThread.setPriority(Thread.MAX_PRIORITY);
            myThread.start();
            TransferRecordActivity transferRecordActivity = (TransferRecordActivity) getActivity();
            // The activity is told to restore its title; the delete-mode bar itself is left as is
            // until the next reload or cancel.
            transferRecordActivity.getmHandler().sendEmptyMessage(3006);//还原title
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            uploadManager.uploadDeleteList.clear(); 
            FusionCode.uploadSelectNum = 0;
        }else if(v == delete_rl_parent){
            // Enters delete mode: swaps the bottom bars and has the adapter redraw rows for
            // selection.
            isDelete = true;
            bottom_rl_parent.setVisibility(View.GONE);
            bottom_rl_child.setVisibility(View.VISIBLE);
            if(adapter != null)
                adapter.notifyDataSetChanged(isDelete);
        }
        
    }
    
    /**
     * Header text is backup counters from preferences plus this list's manual counts. For example,
     * 2 records at status 1, 1 at status 5, and stored values 3 and 4 give 5 uploading and 5
     * succeeded. Records with any other status are not counted.
     */
    public void getUploadNum(){
		if(uploadManager != null) {
			ArrayList<UploadRecord> uploadRecordList = uploadManager.getAllRecords();
			runningNum = 0;
			totalNum = 0;
			// Assumes getAllRecords returns a non-null list here, unlike other callers that check
			// for null.
			for (int i = 0; i < uploadRecordList.size(); i++) {
				UploadRecord uploadRecord = uploadRecordList.get(i);
				if (uploadRecord.fileType != 3) {//除去自动备份，其他的都算成手动上传
					if (uploadRecord.status == 1|| uploadRecord.status == 2) {
						runningNum++;
					} else if (uploadRecord.status == 5){
						totalNum++;
					}
				}
			}
			int uploadingNum = SharedPreferenceManager.getInstance().getInt("upload_backup_uploading_num",0);
			int successNum = SharedPreferenceManager.getInstance().getInt("upload_backup_success_num",0);
			// Resources are read only while attached, since the handler may fire after the
			// fragment is detached.
			if (isAdded()) {
				int mUploadingNum = uploadingNum + runningNum;
				int mSuccessNum = successNum + totalNum;
				tvUploadInfo.setText(String.format(getResources().getString(R.string.upload_info),
				                mUploadingNum, mSuccessNum));
		    }
		}
	}
    
    /**
     * Compares sizes only, so it is true whenever the two lists have equal length, including when
     * both are empty.
     */
    public boolean getIsAllSelect(){
        boolean getIsAllSelect = false;
        if(uploadManager != null){
            ArrayList<UploadRecord> uploadRecords = uploadManager.getAllRecords();
            ArrayList<UploadRecord> uploadDeleteList = uploadManager.uploadDeleteList;
            if(uploadRecords != null && uploadDeleteList != null){
                 if(uploadRecords.size() == uploadDeleteList.size())
                     getIsAllSelect = true;
                 else 
                     getIsAllSelect = false;
            } else {
                getIsAllSelect = false;
            }
        }
        return getIsAllSelect;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        UploadRecord mUploadRecord = (UploadRecord) adapter.getItem(position);
        if (mUploadRecord != null) {
            Log.d(TAG, "record.localPath = "+mUploadRecord.localPath);
            int mediaType = mUploadRecord.fileType;
            Log.d(TAG, "record.fileType = "+mUploadRecord.fileType);
            if(mediaType != 3){
                String filePath = mUploadRecord.localPath;
                // Name is the text after the last '/' of netPath; with no '/' lastIndexOf gives
                // -1, so the whole netPath is used.
                String fileName = mUploadRecord.netPath.substring(mUploadRecord.netPath.lastIndexOf('/') + 1);
                File f = new File(filePath);
                if (f.exists()) {
                    onitemclick(filePath, mediaType,fileName);
                } else {
                    DlnaApplication.showToast(R.string.src_file_not_exit,Toast.LENGTH_SHORT);
                }
            }
        }
    }
    
    /**
     * listEmpty true shows only the loading panel. Otherwise it shows the empty panel or the list,
     * with the bottom bar chosen by isDelete. It needs an attached activity for runOnUiThread.
     */
    private void loadViews(final boolean listEmpty) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listEmpty) {
					loadList.setVisibility(View.VISIBLE);// 加载，请稍后
					empty_rl.setVisibility(View.GONE);
					bottom_rl_parent.setVisibility(View.GONE);
					bottom_rl_child.setVisibility(View.GONE);
					rl_upload_content.setVisibility(View.GONE);
				} else {
					loadList.setVisibility(View.GONE);
					if (uploadManager.getAllRecords().size() > 0) {
						empty_rl.setVisibility(View.GONE);
						rl_upload_content.setVisibility(View.VISIBLE);
						if (isDelete) {
							bottom_rl_parent.setVisibility(View.GONE);
							bottom_rl_child.setVisibility(View.VISIBLE);
						}else{
							bottom_rl_parent.setVisibility(View.VISIBLE);
							bottom_rl_child.setVisibility(View.GONE);
						}
					} else {
						empty_rl.setVisibility(View.VISIBLE);
						bottom_rl_parent.setVisibility(View.GONE);
						bottom_rl_child.setVisibility(View.GONE);
						rl_upload_content.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * The adapter is created once and reused. If the manager has no records yet, the loading panel
	 * stays until a later message 0 runs updateAllUploadUI. Otherwise the panels and counts are
	 * shown at once.
	 */
	public void loadData() {
		if (adapter == null) {
			adapter = new UploadAdapter(getActivity());
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		if (uploadManager.getAllRecords().size() == 0) {
			loadViews(true);
			// Asks the manager to log in and fetch records; the result arrives later through the
			// registered handler.
			uploadManager.onLogin();
		} else {
			loadViews(false);
			getUploadNum();
		}
	}
}
