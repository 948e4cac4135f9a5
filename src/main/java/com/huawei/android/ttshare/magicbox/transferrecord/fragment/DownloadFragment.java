/*
 * Shows the shared download list from DownloadManager in a ListView, keeps its running and
 * finished counts current, and lets the user select rows and delete them. Row data lives in
 * DownloadManager.list, and the current selection lives in downloadDeleteList plus the static
 * FusionCode.downloadSelectNum, so every path that changes the selection updates all three
 * together. Progress arrives as messages on mHandler, and handleMessage redraws only the matching
 * visible row while the list is not scrolling. Deleting removes the rows from the list at once. A
 * CancelTaskRunnable thread then clears database records and tasks, optionally deletes files, and
 * posts 3008 back so the counts are recomputed.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.fragment;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.FileHelper;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.transferrecord.ui.download.DownloadAdapter;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * One onClick handles the bottom-bar views and the dialog buttons, onItemClick handles row taps,
 * and handleMessage handles this fragment's own Handler; the framework and that Handler call all
 * of them on the main thread.
 */
public class DownloadFragment extends BaseFragment implements View.OnClickListener,
        Handler.Callback, AdapterView.OnItemClickListener
{
    private static final String TAG = "DownloadFragment";

    private DownloadManager downloadManager;
    private DownloadAdapter adapter;
    private ListView listView;
    private Context mContext;
    private Handler mHandler;
    private TextView tvDownloadInfo;
    private RelativeLayout rl_download_content;
    private RelativeLayout cancel_rl;
    private RelativeLayout delete_rl_child;
    private RelativeLayout all_check_rl;
    private RelativeLayout bottom_rl_parent;
    private RelativeLayout bottom_rl_child;

    private RelativeLayout delete_rl_parent;
    private RelativeLayout empty_rl;
    /**
     * True while the bottom bar shows the selection controls; loadViews reads it so that a reload
     * keeps that mode.
     */
    private boolean isDelete = false;
    /**
     * Both counts are reset and rebuilt from scratch by getDownloadNum on each call, then shown in
     * tvDownloadInfo.
     */
    private int totalNum;
    private int runningNum;
    protected View mMainView;
    /**
     * Set both by getInstance and by onCreate, so it ends up pointing at the last instance that
     * either path created.
     */
    private static DownloadFragment instance;
    
    /**
     * The confirmation dialog and its content view are rebuilt on each press of delete_rl_child;
     * onClick matches the dialog's buttons by identity.
     */
    private Dialog dialog;
    private View view;
    private Button mLeftButton;
    private Button mRightButton;
    private ImageView mCheckBox;
    /**
     * The choice made in the dialog's box; when it is true, the deletion thread also removes the
     * saved files and the media entries.
     */
    private Boolean isChecked = false;
    /**
     * @return the mHandler
     */
    
    public Handler getmHandler()
    {
        return mHandler;
    }

    /**
     * @param mHandler the mHandler to set
     */
    
    public void setmHandler(Handler mHandler)
    {
        this.mHandler = mHandler;
    }

    /**
     * Creates a fragment lazily only when none is recorded; onCreate later replaces the reference
     * with whichever instance actually went through creation.
     */
    public static DownloadFragment getInstance()
    {
        if (null == instance)
        {
            instance = new DownloadFragment();
        }
        return instance;
    }

    /** {@inheritDoc} */
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()-------->");
        instance = this;
        // DownloadManager is a shared singleton, so its list and selection outlive this fragment;
        // onDestroy resets the selection for that reason.
        downloadManager = DownloadManager.getInstance();
        mContext = DlnaApplication.getDlnaApplicationContext();
        // The Handler is built on the main thread with this fragment as its callback, so messages
        // from download code and from CancelTaskRunnable land in handleMessage on the UI thread.
        mHandler = new Handler(this);
        // Per-row updates in handleMessage are allowed from the start, until a scroll turns them
        // off.
        FusionField.downloadIsLoadImage=true;
    }

    /**
     * Turns per-row progress drawing in handleMessage off while the list is dragged or flung, and
     * back on when it stops. The full refresh on idle redraws the rows whose updates were skipped
     * in the meantime.
     */
    AbsListView.OnScrollListener scrollListner = new AbsListView.OnScrollListener()
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            switch (scrollState)
            {
            // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 是当屏幕停止滚动时
                    FusionField.downloadIsLoadImage =  true;
                    updateDownloadUI();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 时用户在手指滚动
                    FusionField.downloadIsLoadImage =  false;
                    break;
                
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 是当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时
                    FusionField.downloadIsLoadImage =  false;
                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {

        }
    };

    /** {@inheritDoc} */
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView()-------->");
        // Views are looked up once here; loadViews and the click handlers use these fields without
        // null checks, so they must not run before this.
        mMainView = inflater.inflate(R.layout.fragment_download_layout,
                container,
                false);
        listView = (ListView) mMainView.findViewById(R.id.lv_download_content);
        listView.setOnScrollListener(scrollListner);
        listView.setOnItemClickListener(this);
        tvDownloadInfo = (TextView) mMainView.findViewById(R.id.tv_download_info);
        rl_download_content = (RelativeLayout) mMainView.findViewById(R.id.rl_download_content);
        cancel_rl = (RelativeLayout) mMainView.findViewById(R.id.cancel_rl);
        delete_rl_child = (RelativeLayout) mMainView.findViewById(R.id.rl_delete_child);
        all_check_rl = (RelativeLayout) mMainView.findViewById(R.id.all_checked_rl);
        bottom_rl_parent = (RelativeLayout) mMainView.findViewById(R.id.bottom_rl_parent);
        empty_rl = (RelativeLayout) mMainView.findViewById(R.id.empty);
        bottom_rl_child = (RelativeLayout) mMainView.findViewById(R.id.bottom_rl_child);
        delete_rl_parent = (RelativeLayout) mMainView.findViewById(R.id.rl_delete_parent);
        // All four bottom-bar views share onClick, which tells them apart by comparing references.
        cancel_rl.setOnClickListener(this);
        delete_rl_child.setOnClickListener(this);
        all_check_rl.setOnClickListener(this);
        delete_rl_parent.setOnClickListener(this);
        return mMainView;
    }

    /**
     * 处理底部栏（取消、删除、全选）及删除确认对话框中的点击事件
     * 
     * @param v
     */
    
    @Override
    public void onClick(View v)
    {
        // Leaves selection mode: the bottom bars swap back, every item is unchecked, and the
        // selection list and count are reset together so they cannot disagree. Then 3001 is sent
        // to the activity's handler.
        if (v == cancel_rl)
        {
            isDelete = false;
            bottom_rl_parent.setVisibility(LinearLayout.VISIBLE);
            bottom_rl_child.setVisibility(LinearLayout.GONE);
            if (null != adapter)
            {
                adapter.notifyDataSetChanged(false);
            }
            downloadManager.downloadDeleteList.clear();
            ArrayList<DownloadItem> list = downloadManager.list;
            if (null != list)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    DownloadItem item = list.get(i);
                    item.setIsChecked(false);
                }
            }
            FusionCode.downloadSelectNum=0;
            // The cast assumes the host activity is a TransferRecordActivity.
            TransferRecordActivity activity = (TransferRecordActivity)getActivity();
            activity.getmHandler().sendEmptyMessage(3001);
        }
        else if (v == delete_rl_child)
        {
            // With nothing selected, only a toast appears. Otherwise a fresh dialog is inflated,
            // and its buttons and box are routed back into this same onClick.
            if(FusionCode.downloadSelectNum==0)
            {
                Toast.makeText(getActivity(), R.string.no_selected_file, 1).show();
            }
            else
            {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.transferrecord_download_dialog, null);
            // each new dialog shows its "also delete files" box unticked
            isChecked = false;
            dialog = new Dialog(getActivity(),R.style.ott_process_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view);
            if (!dialog.isShowing())
            {
                dialog.show();
            }
            mLeftButton = (Button)view.findViewById(R.id.transferrecord_dialog_cancel_bt);
            mRightButton = (Button)view.findViewById(R.id.transferrecord_dialog_delete_bt);
            mCheckBox = (ImageView)view.findViewById(R.id.transferrecord_dialog_delete_checkbox);
            // The dialog's buttons are kept in fields so the later branches can match v against
            // them.
            mLeftButton.setOnClickListener(this);
            mRightButton.setOnClickListener(this);
            mCheckBox.setOnClickListener(this);
            }
        }
        else if (v == all_check_rl)
        {
            // 获取当前list值,并循环遍历,全部设置为false
            if (getIsAllSelect())
            {
                // Every row was already selected, so this press deselects every row and empties
                // the selection.
                ArrayList<DownloadItem> list = downloadManager.list;
                downloadManager.downloadDeleteList.clear();
                if (list != null)
                {
                    for (int i = 0; i < list.size(); i++)
                    {
                        DownloadItem item = list.get(i);
                        item.setIsChecked(false);
                    }
                }
                FusionCode.downloadSelectNum=0;
            }
            else
            {
                // The delete list is cleared before the adds, so no item is listed twice. Example:
                // 5 rows with 2 selected are not all selected, so this branch clears, adds all 5
                // and sets the count to 5; a second press then sees 5 of 5 and clears everything.
                ArrayList<DownloadItem> list = downloadManager.list;
                downloadManager.downloadDeleteList.clear();
                int selectNum = 0;
                if (null != list)
                {
                    for (int i = 0; i < list.size(); i++)
                    {
                        DownloadItem item = list.get(i);
                        item.setIsChecked(true);
                        selectNum++;
                        downloadManager.downloadDeleteList.add(item);
                    }
                }
                FusionCode.downloadSelectNum=selectNum;
            }
            // Redraws the checkboxes, then sends 3001 to the activity's handler as the cancel
            // branch does.
            updateDownloadUI();
            TransferRecordActivity activity = (TransferRecordActivity)getActivity();
            activity.getmHandler().sendEmptyMessage(3001);
        }
        else if (v ==mLeftButton)
        {
            // Closing the dialog keeps the current selection and isDelete, so the user stays in
            // selection mode.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
        }
        else if (v ==mRightButton)
        {
            
            // Rows leave the shared list at once so the UI stops showing them, before any database
            // or file work has run.
            downloadManager.list.removeAll(downloadManager.downloadDeleteList);
            updateDownloadUI();
            TransferRecordActivity activity = (TransferRecordActivity)getActivity();
            activity.getmHandler().sendEmptyMessage(3003);
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            ArrayList<DownloadItem> deleteList = downloadManager.downloadDeleteList;
            // The selection is copied because downloadDeleteList is cleared a few lines below,
            // while the background thread may still be walking its list.
            ArrayList<DownloadItem> cancelList = new ArrayList<DownloadItem>();
            for (int i = 0; i < deleteList.size(); i++)
            {
                cancelList.add(deleteList.get(i));
            }
            // isChecked is passed by value, so later toggles of the box do not affect this run.
            CancelTaskRunnable runnable = new CancelTaskRunnable(cancelList, isChecked,mContext);
            Thread myThread = new Thread(runnable);
            myThread.setPriority(Thread.MAX_PRIORITY);
            myThread.start();
            downloadManager.downloadDeleteList.clear();
            FusionCode.downloadSelectNum=0;
            ArrayList<DownloadItem> list = downloadManager.list;
            // Shows the empty view if the deletion emptied the list; otherwise keeps the content
            // and the bottom bar visible.
            if (list != null)
            {
                if (list.size() == 0)
                {
                    // 0 and 8 are the values of View.VISIBLE and View.GONE.
                    empty_rl.setVisibility(0);
                    bottom_rl_parent.setVisibility(LinearLayout.GONE);
                    bottom_rl_child.setVisibility(LinearLayout.GONE);
                    tvDownloadInfo.setVisibility(LinearLayout.GONE);
                    listView.setVisibility(LinearLayout.GONE);
                }
                else
                {
                    empty_rl.setVisibility(8);
                    bottom_rl_parent.setVisibility(LinearLayout.VISIBLE);
                    tvDownloadInfo.setVisibility(LinearLayout.VISIBLE);
                    listView.setVisibility(LinearLayout.VISIBLE);
                }
            }
        }
        else if (v ==mCheckBox)
        {
            // Toggles the flag and swaps the box image to match; the value is read only when the
            // delete button is pressed.
            if (isChecked)
            {
                isChecked = false;
                mCheckBox.setBackgroundResource(R.drawable.transferrecord_item_uncheckd);
            }
            else
            {
                isChecked = true;
                mCheckBox.setBackgroundResource(R.drawable.transferrecord_item_checkd);
            }
        }
        else if (v == delete_rl_parent)
        {
            // Entering selection mode swaps the bottom bars and refreshes the adapter through its
            // boolean overload with true.
            isDelete = true;
            bottom_rl_parent.setVisibility(LinearLayout.GONE);
            bottom_rl_child.setVisibility(LinearLayout.VISIBLE);
            if (null != adapter)
            {
                adapter.notifyDataSetChanged(true);
            }
        }
    }

    /** {@inheritDoc} */
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated()-------->");
    }

    /**
     * Does nothing until loadData has created the adapter; the scroll, click, message and async
     * paths all call it.
     */
    public void updateDownloadUI()
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /** {@inheritDoc} */
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Data is loaded on every resume, so returning to the screen re-checks whether the list is
        // empty.
        this.loadData();
        Log.d(TAG, "onResume()-------->");
    }

    /** {@inheritDoc} */
    
    @Override
    public void onPause()
    {
        super.onPause();
        Log.d(TAG, "onPause()-------->");
    }

    /** {@inheritDoc} */
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy()-------->");
        // The selection lives in the shared DownloadManager and in a static count, so it is reset
        // here; otherwise the next fragment would start with items still checked.
        downloadManager.downloadDeleteList.clear();
        ArrayList<DownloadItem> list = downloadManager.list;
        if (null != list)
        {
            for (int i = 0; i < list.size(); i++)
            {
                DownloadItem item = list.get(i);
                item.setIsChecked(false);
            }
        }
        FusionCode.downloadSelectNum=0;
        // Once the handler is gone, a CancelTaskRunnable that is still running skips its final
        // 3008 message.
        setmHandler(null);
    }

    /**
     * Called after the background load. It reveals the content and the counts only when loading
     * produced rows; otherwise the empty view set by loadData stays.
     */
    public void setAdapter()
    {
        if (downloadManager.list.size() != 0)
        {
            loadViews(false);
            updateDownloadUI();
            
            getDownloadNum();
        }
    }

    /**
     * Counts statuses 1 and 2 as running and status 5 as finished, and ignores every other status.
     * Example: statuses 1, 2, 5, 3 give running 2 and finished 1.
     */
    public void getDownloadNum()
    {
        if (null != downloadManager)
        {
            ArrayList<DownloadItem> list = downloadManager.list;
            runningNum = 0;
            totalNum = 0;
            for (int i = 0; i < list.size(); i++)
            {
                DownloadItem item = list.get(i);

                if (item.status == 1 ||
                        item.status == 2)
                { // 下载中记录数
                    runningNum = runningNum + 1;
                }
                else if (item.status == 5)
                {// 下载完成记录数
                    totalNum = totalNum + 1;
                }
            }
            // getResources needs the fragment attached, and this method is also reached from
            // handler messages and from the async task, which may arrive after detach.
            if(this.isAdded())
            {
            tvDownloadInfo.setText(String.format(getResources().getString(R.string.download_info),
                    runningNum,
                    totalNum));
            }
        }
    }

    /**
     * Decides by size alone: 4 rows with 4 selected gives true and 4 rows with 3 selected gives
     * false; two empty lists also give true.
     */
    public boolean getIsAllSelect()
    {
        boolean allSelect = false;

        if (downloadManager != null)
        {
            ArrayList<DownloadItem> allDatas = downloadManager.list;
            ArrayList<DownloadItem> selectDatas = downloadManager.downloadDeleteList;

            if (allDatas != null && selectDatas != null)
            {
                if (allDatas.size() == selectDatas.size())
                {
                    allSelect = true;
                }
            }
        }

        return allSelect;
    }

    /**
     * 删除下载保存的文件
     *
     * @param list
     */
    public void deleteFiles(ArrayList<DownloadItem> list)
    {
        // Null entries are skipped, and each remaining item's savePath goes to
        // FileHelper.deleteFile.
        if (null != list)
        {
            for (int i = 0; i < list.size(); i++)
            {
                DownloadItem item = list.get(i);
                if (null != item)
                {
                    FileHelper.deleteFile(item.savePath);
                }
            }
        }
    }

    /**
     * 取消下载
     * 
     * @param list
     */
    public void cancelTasks(ArrayList<DownloadItem> list)
    {

        // Only items whose status is 1, 2 or 3 are handed to cancelTask; items in any other
        // status, including 5, are left alone.
        if (null != list)
        {
            for (int i = 0; i < list.size(); i++)
            {
                DownloadItem item = list.get(i);
                if (item.getStatus() == 1 ||
                        item.getStatus() == 2 ||
                        item.getStatus() == 3)
                {
                    DownloadManager.getInstance().cancelTask(item);
                }
            }
        }
    }

    /**
     * 删除下载数据库记录
     * 
     * @param list
     */
    public void deleteDownloadDB(ArrayList<DownloadItem> list)
    {
        // Every item's record is removed whatever its status; CancelTaskRunnable calls this first,
        // before any task is cancelled.
        if (null != list)
        {
            for (int i = 0; i < list.size(); i++)
            {
                DownloadItem item = list.get(i);
                DownloadManager.getInstance().deleteItemInDB(item);
            }
        }
    }

    /**
     * 删除媒体库数据库
     * 
     * @param list
     * @param context
     */
    public void deleteMediaDB(ArrayList<DownloadItem> list, Context context)
    {

        // Only items with status 5 are used. File type 6 paths are gathered as images and type 4
        // paths as audio, and other types are ignored. Each group is deleted from DLNAProvider;
        // then its MediaStore IDs are looked up, the thumbnail files on disk are deleted, and the
        // thumbnail rows are removed.
        if (null != list)
        {
            ArrayList<String> imagePathList = new ArrayList<String>();
            ArrayList<String> audioPathList = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++)
            {
                DownloadItem item = list.get(i);
                if (null == item)
                {
                    continue;
                }
                if (item.status != 5)
                {
                    continue;
                }
                switch (item.getFileType())
                {
                    case 6:
                        imagePathList.add(item.savePath);
                        break;
                    case 4:
                        audioPathList.add(item.savePath);
                        break;
                    default:
                        break;
                }
            }
            // The lists are copied into arrays for the provider calls, and an empty group skips
            // all of its provider calls.
            String[] imagePaths = new String[imagePathList.size()];
            for (int i = 0; i < imagePathList.size(); i++)
            {
                imagePaths[i] = imagePathList.get(i);
            }
            String[] audioPaths = new String[audioPathList.size()];
            for (int i = 0; i < audioPathList.size(); i++)
            {
                audioPaths[i] = audioPathList.get(i);
            }
            if (imagePaths.length > 0)
            {
                DLNAProvider.deleteMediaFiles(context,
                        imagePaths,
                        3);
            }
            if (audioPaths.length > 0)
            {
                DLNAProvider.deleteMediaFiles(context,
                        audioPaths,
                        2);
            }
            if (imagePaths.length > 0)
            {
                // Thumbnail cleanup needs MediaStore IDs, which are found by matching each saved
                // path; a path with no MediaStore row adds no ID, and no IDs means no thumbnail
                // work.
                int[] IDs =queryThumbnailsID(context, imagePaths, 6);
                if (IDs.length > 0)
                {
                    String[] thumbsPath = DLNAProvider.getMediaFilesThumbnailPath(context, IDs, 3);
                    for(int j =0;j<thumbsPath.length;j++)
                    {
                        // Empty paths and missing files are skipped, and the thumbnail rows are
                        // removed afterwards either way.
                        if(!TextUtils.isEmpty(thumbsPath[j]))
                        {
                            File thumbFile = new File(thumbsPath[j]);
                            if(null!=thumbFile && thumbFile.exists())
                            {
                                thumbFile.delete();
                            }
                        }
                    }
                    DLNAProvider.deleteMediaThumbnails(context, IDs, 3);
                }

            }
            if (audioPaths.length > 0)
            {
                int[] IDs = queryThumbnailsID(context, audioPaths, 4);
                if (IDs.length > 0)
                {
                    String[] thumbsPath = DLNAProvider.getMediaFilesThumbnailPath(context, IDs, 2);
                    for(int j =0;j<thumbsPath.length;j++)
                    {
                        if(!TextUtils.isEmpty(thumbsPath[j]))
                        {
                            File thumbFile = new File(thumbsPath[j]);
                            if(null!=thumbFile && thumbFile.exists())
                            {
                                thumbFile.delete();
                            }
                        }
                    }
                    DLNAProvider.deleteMediaThumbnails(context, IDs, 2);
                }

            }
        }
    }

    /**
     * Builds one placeholder per path and binds the paths as selection arguments. Example: 3 paths
     * give the where clause "_data IN(?,?,?)". Both callers pass only non-empty arrays.
     */
    public int[] queryThumbnailsID(Context context, String[] paths, int type)
    {

        Cursor cursor = null;
        StringBuffer condition = new StringBuffer();
        ArrayList<Integer> IDList = new ArrayList<Integer>();
        // 路径通过参数绑定传入，避免拼接到 SQL 中
        for (int i = 0; i < paths.length; i++)
        {
            if (i == 0)
            {
                condition.append("(");
            }
            condition.append("?");
            if (i != (paths.length - 1))
            {
                condition.append(",");
            }
            else
            {
                condition.append(")");
            }
        }
        String where = "";
        Uri uri = null;
        // Type 6 queries MediaStore.Images and type 4 queries MediaStore.Video, with the same
        // where clause for both.
        switch (type)
        {
            case 6:
                where = "_data IN" +condition.toString();
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case 4:
                where = "_data IN" +condition.toString();
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                break;
        }
        String[] projection = new String[]
            {
                "_id"
            };
        // Any exception is printed and the IDs gathered so far are returned, possibly none; the
        // cursor is closed in every case.
        try
        {
            cursor = context.getContentResolver().query(uri, projection, where, paths, null);
            if (null != cursor)
            {
                while (cursor.moveToNext())
                {
                    IDList.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        // The IDs are unboxed into an int array for the DLNAProvider calls.
        int[] result = new int[IDList.size()];
        for (int i = 0; i < IDList.size(); i++)
        {
            result[i] = IDList.get(i).intValue();
        }
        return result;
    }

    /** {@inheritDoc} */
    
    @Override
    public boolean handleMessage(Message msg)
    {
        // obj is used only when it is a DownloadItem; messages such as 3008 from
        // CancelTaskRunnable carry none and only trigger the recount.
        DownloadItem item = null;
        if (msg.obj instanceof DownloadItem)
        {
            item = (DownloadItem) msg.obj;
        }
        // Every code other than 1 recounts and refreshes the whole list; code 1 skips this and
        // only touches the matching row below.
        if (msg.what != 1)
        {
            getDownloadNum();
            updateDownloadUI();
        }
        if (null != item)
        {
            String item_path = item.filePath;
            // Rows are matched by filePath against each visible view's ViewHolder tag. This is
            // skipped while scrolling, because the idle callback refreshes everything afterwards.
            if (null!=listView && FusionField.downloadIsLoadImage)
            {
                for (int i = 0; i < listView.getChildCount(); i++)
                {
                    View view = listView.getChildAt(i);
                    if (view != null)
                    {
                        DownloadAdapter.ViewHolder viewHolder = (DownloadAdapter.ViewHolder) view.getTag();
                        if (!TextUtils.isEmpty(item_path) &&
                                item_path.equals(viewHolder.filePath))
                        {
                            TextView mFileInfo = (TextView) view.findViewById(R.id.file_info);
                            ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_all);
                            TextView progress_text = (TextView) view.findViewById(R.id.progress_text);
                            ImageView mStatus = (ImageView) view.findViewById(R.id.status_iv);
                            ImageView mCheckBox = (ImageView) view.findViewById(R.id.checkbox_image);                            
                            // In selection mode, the row's checkbox is shown and drawn from
                            // item.isChecked.
                            if(bottom_rl_child.getVisibility() == View.VISIBLE)
                            {
                                mCheckBox.setVisibility(View.VISIBLE);
                                if(item.isChecked)
                                {
                                    mCheckBox.setBackgroundResource(R.drawable.transferrecord_item_checkd);
                                }
                                else
                                {
                                    mCheckBox.setBackgroundResource(R.drawable.transferrecord_item_uncheckd);
                                }
                            }
                            // msg.what picks the row's look. 5 hides the progress and shows the
                            // file size. 1 shows bytes and percent. 0, 505, 520, 1014, 1016, 3 and
                            // any other value show red failure text, with the bar set to the
                            // item's progress.
                            switch (msg.what)
                            {
                                case 5:// 下载完成
                                {
                                    progress.setVisibility(View.GONE);
                                    progress_text.setVisibility(View.GONE);
                                    mStatus.setVisibility(View.GONE);
                                    mFileInfo.setTextColor(mFileInfo.getResources().getColor(R.color.photo_other_album_count_num_color));
                                    mFileInfo.setText(Util.humanReadableFilesize(item.fileSize));
                                }
                                    break;
                                case 0:
                                case 505:
                                case 520:
                                case 1014:
                                case 1016:// 下载失败
                                {                              
                                    
                                    progress_text.setVisibility(View.GONE);
                                    mStatus.setVisibility(View.VISIBLE);
                                    mFileInfo.setTextColor(Color.RED);
                                    mFileInfo.setText(R.string.download_fail);
                                    mStatus.setBackgroundResource(R.drawable.ic_download_down);
                                    progress.setVisibility(View.VISIBLE);
                                    progress.setProgress(Util.getProgress(item.downLen,
                                            item.fileSize));
                                }
                                    break;
                                case 1:// 下载中
                                {
                                    progress.setVisibility(View.VISIBLE);
                                    progress_text.setVisibility(View.VISIBLE);
                                    mStatus.setVisibility(View.GONE);
                                    int progress_str;
                                    mFileInfo.setTextColor(mFileInfo.getResources().getColor(R.color.photo_other_album_count_num_color));
                                    mFileInfo.setText("已传"+Util.humanReadableFilesize(item.downLen)+"/共"+Util.humanReadableFilesize(item.fileSize));
              
                                    // The percent is clamped. A 0 from getProgress with some bytes
                                    // received becomes 1, so the bar visibly moves, and 100
                                    // becomes 99, so full progress is drawn only by the what==5
                                    // branch. Example: downLen 0 shows 0%, while getProgress
                                    // returning 100 shows 99%.
                                    if(Util.getProgress(item.downLen, item.fileSize)==0)
                                    {
                                        if(item.downLen == 0)
                                        {
                                            progress_str = 0;
                                        }
                                        else
                                        {
                                            progress_str = 1;
                                        }
                                    }
                                    else
                                    {
                                        progress_str = Util.getProgress(item.downLen,
                                                item.fileSize);
                                    }
                                    if(progress_str == 100)
                                    {
                                        progress_str = 99;
                                    }
                                    progress_text.setText(progress_str+"%");
                                    progress.setProgress(progress_str);
                                }
                                    break;
                                case 3:
                                {
                                    progress.setVisibility(View.VISIBLE);
                                    progress_text.setVisibility(View.GONE);
                                    mStatus.setVisibility(View.VISIBLE);
                                    mStatus.setBackgroundResource(R.drawable.ic_download_down);
                                    mFileInfo.setTextColor(Color.RED);
                                    mFileInfo.setText(R.string.download_fail);
                                    progress.setProgress(Util.getProgress(item.downLen,
                                            item.fileSize));
                                }
                                    break;
                                default://定义为下载失败
                                {                           
                                    progress_text.setVisibility(View.GONE);
                                    mStatus.setVisibility(View.VISIBLE);
                                    mFileInfo.setTextColor(Color.RED);
                                    mFileInfo.setText(R.string.download_fail);
                                    mStatus.setBackgroundResource(R.drawable.ic_download_down);
                                    progress.setVisibility(View.VISIBLE);
                                    progress.setProgress(Util.getProgress(item.downLen,
                                            item.fileSize));
                                }
                                    break;
                            }
                        }
                    }

                }
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /** {@inheritDoc} */
    
    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        // The adapter's rows are cast to DownloadItem.
        DownloadItem model = (DownloadItem) adapter.getItem(position);
        Log.d(TAG, "model.savePath = "+model.savePath);
        int status = model.status;
        int fileType = model.getFileType();
        Log.d(TAG, "model.getFileType() = "+model.getFileType());
        // Only status 5 items whose saved file still exists are opened through onitemclick; any
        // other case shows a toast instead.
        if (status == 5)
        {
            String filepath = model.savePath;
            String fileName = model.saveName;
            File file = new File(filepath);
            if (file.exists())
            {
                onitemclick(filepath,fileType,fileName);
            }
            else
            {
                DlnaApplication.showToast(R.string.src_file_not_exit, 0);
            }
        }
        else
        {
            DlnaApplication.showToast(R.string.tr_download_cannot_view, 0);
        }
    }

    /**
     * @param isEmpty 下载列表是否为空
     */
    private void loadViews(boolean isEmpty)
    {
        // When the list is not empty, the bottom bar follows isDelete, so a resume during
        // selection mode keeps the selection controls.
        if (isEmpty)
        {
            empty_rl.setVisibility(View.VISIBLE);
            rl_download_content.setVisibility(View.GONE);
            bottom_rl_parent.setVisibility(LinearLayout.GONE);
            bottom_rl_child.setVisibility(LinearLayout.GONE);
        }
        else
        {
            empty_rl.setVisibility(View.GONE);
            rl_download_content.setVisibility(View.VISIBLE);
            if (isDelete)
            {
                bottom_rl_parent.setVisibility(LinearLayout.GONE);
                bottom_rl_child.setVisibility(LinearLayout.VISIBLE);
            }
            else
            {
                bottom_rl_parent.setVisibility(LinearLayout.VISIBLE);
                bottom_rl_child.setVisibility(LinearLayout.GONE);
            }

        }
    }

    private void loadData()
    {
        // The adapter is created once and bound to the shared DownloadManager.list, so later edits
        // to that list show up after a notifyDataSetChanged.
        if(adapter==null)
        {
            adapter = new DownloadAdapter(getActivity(),downloadManager.list);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // An empty list starts a background initDownload, and the empty view stays until
        // MyAsyncTask.onPostExecute calls setAdapter.
        if(downloadManager.list.size() == 0)
        {
            loadViews(true);
            MyAsyncTask mytask = new MyAsyncTask();
            mytask.execute();
        }
        else
        {
            loadViews(false);
            getDownloadNum();
        }
    }

    /**
     * 采用异步操作，不阻塞主线程：在后台初始化并调度下载任务，完成后刷新界面。
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void>
    {
        // 在doInBackground表示的异步操作完成后，会自动回调此方法。
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            setAdapter();
            
        }

        // 在调用execute函数后， 会在新的线程中调用此方法，执行异步操作
        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs off the main thread in a fixed order: init, then sort, then schedule. The
            // fragment's views are touched only in onPostExecute, on the main thread.
            downloadManager.initDownload();
            DownloadManager.getInstance().sortDownloadList();
            downloadManager.scheduleTasks();
            return null;
        }

    }

    /**
     * 取消下载相关任务,包括文件，记录和下载任务.
     * <p>
     * 如果参数isChecked为true,则删除保存文件，媒体库数据库记录和下载数据库数据
     * <p>
     * 如果参数isChecked为false,则只删除下载数据库记录并取消下载任务.
     * 
     */
    class CancelTaskRunnable implements Runnable
    {

        /**
         * A private copy of the selection, so clearing downloadDeleteList on the main thread does
         * not affect this run.
         */
        private ArrayList<DownloadItem> cancelTaskList;
        /**
         * Shadows the fragment's field with the value captured when the delete button was pressed.
         */
        private boolean isChecked;
        private Context context;

        /**
         * <p>
         * 带参数的构造函数
         * </p>
         * 
         * 
         * @param list 要删除的任务集合
         * @param flag 是否删除本地文件
         * @param context mediacontext
         */
        public CancelTaskRunnable(ArrayList<DownloadItem> list, boolean flag, Context context)
        {
            super();
            cancelTaskList = list;
            isChecked = flag;
            this.context = context;
        }

        @Override
        public void run()
        {
            // Order: database records, then task cancellation, then files and media entries when
            // requested; last, 3008 asks the fragment to recount. This runs on its own thread, so
            // mHandler is its only route back to the UI.
            if (null != cancelTaskList)
            {
                // 删除下载数据库记录
                DownloadFragment.this.deleteDownloadDB(cancelTaskList);
                // 取消任务
                DownloadFragment.this.cancelTasks(cancelTaskList);
                if (isChecked)
                {
                    // 文件
                    DownloadFragment.this.deleteFiles(cancelTaskList);
                    // 媒体库数据库
                    DownloadFragment.this.deleteMediaDB(cancelTaskList, context);
                }

                // mHandler is null after onDestroy, so a thread that outlives the fragment posts
                // nothing.
                if (null != mHandler)
                {
                    mHandler.sendEmptyMessage(3008);
                }
            }
        }

    }

}
