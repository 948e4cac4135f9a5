/*
 * Shows a list of videos held on a remote box and lets the user play, select, delete, push or
 * download them. loadData asks the box for the video folders, and the command 12 reply turns their
 * file counts into placeholder rows in mDatas. mDataGetRunnable then finds a placeholder near the
 * first visible row and requests a page. Its range is stored in mDataMap under the command
 * sequence, and the command 15 reply fills those rows in. In selection mode (helper mode 1), rows
 * collect into mSelectedFiles and mSelectedItemInfos; a delete sends one request per file and
 * chains the next from each command 21 reply. mDatas, the helper and the adapter share one list,
 * and the static scroll and position fields are shared by every instance.
 */
package com.huawei.android.ttshare.magicbox.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.AsyncLoadImageCache;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.magicbox.info.VideoDataInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.util.EncodeConversion;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.player.DragToDMRListener;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.CustomGridView;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MagicVideoFragment extends MagicBaseFragment implements View.OnClickListener,
        DragToDMRListener.OnAdapterViewTouchListner, AdapterView.OnItemClickListener {
    /**
     * True when the last scroll settled at or past where it began (newfirst >= oldfirst);
     * mDataGetRunnable uses it to choose the forward or the backward look-up window. It is static,
     * so every instance reads and writes the same value.
     */
    public static boolean gridDerector = true;
    /**
     * Previous first visible position, updated by onScroll only when the first visible row
     * changes, so newfirst minus oldfirst gives the direction of the last real movement; a rebuild
     * in the command 12 reply sets it back to 0.
     */
    public static int oldfirst = 0;
    /**
     * Current first visible position as last seen by onScroll; it is compared with oldfirst when
     * scrolling goes idle.
     */
    public static int newfirst = 0;
    public Thread findDeviceThread;
    private static final String TAG = "MagicVideoFragment";

    protected View mMainView;

    protected CustomListView mListView;

    protected CustomGridView mGridView;

    protected RelativeLayout mToolBar;

    private View mToolBarShadow;

    protected Button mEditSelectAllButton;

    protected Button mCancelEditBtn;

    LinearLayout mEditHandleLayout;

    protected RelativeLayout mCloudUpLoadBtnLayout;

    protected ImageView mCloudUpLoadBtn;

    protected RelativeLayout mDeleteBtn;

    protected ImageView mPushBtn;

    private RelativeLayout mShareToOtherBtn;

    private boolean mEditButtonEnable;

    protected ListViewAdapter mListViewAdapter;

    private TextView mSelectedNum;

    private EspeciallyAlertDialog mReChooseUserDialog;

    private EspeciallyAlertDialog mReloginDialog;

    private FrameLayout progressbar_layout;

    /**
     * Built during field setup from the base class list mDatas, so the helper, the adapter created
     * in onResume and this fragment all read the same list object and its size.
     */
    public MagicVideoFragmentContentHelper mVideoHelper = new MagicVideoFragmentContentHelper(mDatas);

    private ProgressBar down_progressBar;

    private TextView percent_textView;

    private TextView filename_textView;

    private TextView textView_bottom;

    private TextView which_textView;

    /**
     * Upper bound on the first page that getFirstListData requests; lists shorter than this are
     * requested whole.
     */
    private static final int PAGE_ADD = 10;

    /**
     * Anchor row for paging, set by onScroll and on idle, and read by mDataGetRunnable to centre
     * its look-up window.
     */
    private int mFirstItem = 0;

    /**
     * Only used to build the text of the download-finished toast.
     */
    public static final String mStoragePath = Environment.getExternalStorageDirectory() + "/Download";
    
    /**
     * Set in loadData; getFirstListData and mDataGetRunnable send their page requests through it,
     * so they depend on loadData having run first.
     */
    public M660XmlParser mXmlParser;

    /**
     * True while a batch delete is in progress; deleteNextVideoFile does nothing unless it is set,
     * and setBtnEnable clears it when the batch ends, so late delete replies are ignored.
     */
    private boolean isShowToast = false;

    public AlertDialog dialog_delete;

    /**
     * Index into mSelectedItemInfos of the file whose delete request is currently pending; it
     * starts at 0 and only moves forward.
     */
    private int deleteIndex = 0;

    private int successsFile = 0;

    private int failedFile = 0;

    /**
     * Indexes into mSelectedItemInfos whose delete reply reported success; at the end of the batch
     * they pick the rows to remove from mDatas.
     */
    private List<Integer> deleteSuccessIndex = new ArrayList<Integer>();

    int mFirstVisibleItem = 0;

    /**
     * Turning the edit button off while the toolbar is visible leaves edit mode through a
     * simulated cancel click, so the listener is told the same way as for a real tap.
     */
    public void setEditButtonSate(boolean enable) {
        mEditButtonEnable = enable;
        if (!mEditButtonEnable && mToolBar.getVisibility() == View.VISIBLE) {
            mCancelEditBtn.performClick();
        }
    }

    /**
     * Row positions that are tracked, kept index for index with lstView; changeListPosition
     * removes and shifts entries in both lists together so the pairs stay aligned.
     */
    public static List<Integer> lstPosition = new ArrayList<Integer>();

    public static List<View> lstView = new ArrayList<View>();

    /**
     * Clears the progress widgets bound by setProgressbar, shows a success toast with the storage
     * path or a failure toast, hides the overlay, enables the download button again and leaves
     * edit mode through notifiedUIChange(false, false). The widgets must have been bound before
     * this runs.
     */
    private void resetDownloadProgressBar(boolean isSenderFile) {
        down_progressBar.setProgress(0);
        percent_textView.setText("0%");
        filename_textView.setText("");
        which_textView.setText("");
        if (isSenderFile == true) {
            DlnaApplication.showToast(getResources().getString(R.string.download_huawei_completed) + getResources()
                    .getString(R.string.storge_path) + mStoragePath, Toast.LENGTH_SHORT);
        } else {
            DlnaApplication.showToast(R.string.download_huawei_filed, Toast.LENGTH_SHORT);
        }
        progressbar_layout.setVisibility(View.GONE);
        mCloudUpLoadBtnLayout.setEnabled(true);
        notifiedUIChange(false, false);
    }

    /**
     * Maps a command sequence number to the 1-based inclusive row range it asked for; an entry is
     * written before the request is sent and removed on the command 15 reply, or on its error.
     */
    private HashMap<Integer, CommandPageInfo> mDataMap = new HashMap<Integer, MagicVideoFragment.CommandPageInfo>();

    /**
     * In mode 0 a tap plays the row's video; in mode 1 it toggles that row's selection. Any other
     * mode does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mVideoHelper.getCurrentModel() == 0) {
            // Taps are ignored while isPlaying is set; it becomes true once a play attempt is made
            // and only returns to false in onResume, so only one launch happens per visit to the
            // list.
            if (mListViewAdapter.isPlaying) {

            } else if (mDatas.size() > position && mDatas.get(position).getItemNode() != null
                    && !TextUtils.isEmpty(mDatas.get(position).getItemNode().getData())) {
            	String mUrl = mDatas.get(position).getItemNode().getData();
            	if (mUrl != null) {
    				// Only URLs containing "/sd" are passed to EncodeConversion, starting at that
    				// index; other URLs go to the player unchanged.
    				int sd_index = mUrl.indexOf("/sd");
    				if (-1 != sd_index) {
    					mUrl = EncodeConversion.convertToUTF8(mUrl, sd_index);
    				}
    			}
            	String mTitle = mDatas.get(position).getItemNode().getName();
            	// The cast needs the row's node to be a VideoDataInfo, otherwise it throws
            	// ClassCastException before anything is launched.
            	int mMediaDuration = ((VideoDataInfo)mDatas.get(position).getItemNode()).getmDuration();
            	if (mUrl != null && !"".equals(mUrl)) {
            		Uri uri = Uri.parse(mUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setDataAndType(uri, "video/*");
					intent.putExtra("FILE_TITLE", mTitle);
					intent.putExtra("FILE_MEDIA_DURATION", mMediaDuration);
					Log.d(TAG, "mUrl="+mUrl+",mTitle="+mTitle+",mMediaDuration="+mMediaDuration);
					startActivity(intent);
            	} else {
            		DlnaApplication.showToast(R.string.audioPlayer_ErrorFile, Toast.LENGTH_SHORT);
            	}
                // The adapter stores the URL and play state 2, so refreshItemView highlights the
                // matching row on later redraws, and the flag set here blocks further play taps.
                mListViewAdapter.setPlayState(2);
                mListViewAdapter.setPlayUrl(mUrl);
                mListViewAdapter.isPlaying = true;
                setItemVideoPlayFlag(parent, view);
            } else {
                DlnaApplication.showToast(R.string.audioPlayer_ErrorFile, Toast.LENGTH_SHORT);
            }
        } else if (mVideoHelper.getCurrentModel() == 1) {
            // Selection mode: a row with no data path cannot be selected, and the early return
            // leaves the selection lists and the counters untouched.
            PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder itemHolder = (ViewItemHolder) view.getTag();
            if (!item.getChecked()) {
                if (mDatas.size() > position && mDatas.get(position).getItemNode() != null
                        && !TextUtils.isEmpty(mDatas.get(position).getItemNode().getData())) {
                    item.setChecked(true);
                    // mSelectedFiles keeps path strings and mSelectedItemInfos keeps the items,
                    // added and removed together; removing by path takes out the first equal
                    // string.
                    mSelectedFiles.add(item.getItemNode().getData());
                    mSelectedItemInfos.add(item);
                    itemHolder.mCheckBox.setVisibility(View.VISIBLE);
                    itemHolder.mCheckBox2.setVisibility(View.INVISIBLE);
                } else {
                    return;
                }
            } else {
                item.setChecked(false);
                mSelectedFiles.remove(item.getItemNode().getData());
                mSelectedItemInfos.remove(item);
                itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.VISIBLE);
            }
            // Refreshes the "( n )" label and passes the new count to the multiple-choice
            // listener.
            setSelectedNum(mSelectedFiles.size());
            onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
        }
    }

    /**
     * Walks only the rows currently attached to parent: the tapped row gets the highlight colour
     * on its name, and every other row gets its play flag hidden and the normal name and author
     * colours. The tapped row also loses its play flag unless the base class mPlayState is 2.
     */
    private void setItemVideoPlayFlag(AdapterView<?> parent, View view) {
        int pressColor = 0;
        int color = 0;
        int authorColor = 0;
        pressColor = Color.parseColor("#27bec6");
        color = Color.parseColor("#d8000000");
        authorColor = Color.parseColor("#a5000000");
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != null && child == view) {
                if (mPlayState != 2) {
                    child.findViewById(R.id.play_flag_layout).setVisibility(View.GONE);
                    child.findViewById(R.id.fileplay_audio_list).setVisibility(View.GONE);
                }
                TextView text = (TextView) child.findViewById(R.id.filelist_fileName_video_list);
                text.setTextColor(pressColor);

            } else if (child != null) {
                child.findViewById(R.id.play_flag_layout).setVisibility(View.GONE);
                child.findViewById(R.id.fileplay_audio_list).setVisibility(View.GONE);
                TextView text = (TextView) child.findViewById(R.id.filelist_fileName_video_list);
                text.setTextColor(color);
                TextView text2 = (TextView) child.findViewById(R.id.filelist_fileName_author);
                text2.setTextColor(authorColor);
            }
        }
    }

    /**
     * Writes the count as "( n )"; when n equals the full size of mDatas, select-all switches to
     * its cancel text and mIsSelectedAll becomes true. For example, 5 rows with 5 selected gives
     * "( 5 )" and the cancel text. Because onItemClick skips rows without data, placeholder rows
     * keep the count below the size.
     */
    public void setSelectedNum(int num) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("( ");
        buffer.append(num);
        buffer.append(" )");
        mSelectedNum.setText(buffer.toString());
        if (num == mDatas.size()) {
            mIsSelectedAll = true;
            mEditSelectAllButton.setText(getResources().getString(R.string.cancle_select_all));
        } else {
            mIsSelectedAll = false;
            mEditSelectAllButton.setText(getResources().getString(R.string.select_all));
        }
    }

    @Override
    public void onAdapterViewTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            break;
        default:
            break;
        }

    }

    @Override
    public int getSelectorFileNumber() {
        return mSelectedFiles.size();
    }

    @Override
    public void onSlectButtonClick() {
        textView_bottom.setVisibility(View.VISIBLE);
        setSelectAllOrCancel(false);
        HomeActivity activity = (HomeActivity) getActivity();
        activity.setMordel(1);
        mVideoHelper.setCurrentMode(1);
        mSelectedNum.setText("( 0 )");
        mCloudUpLoadBtnLayout.setVisibility(View.VISIBLE);
        mCloudUpLoadBtn.setImageResource(R.drawable.my_phone_icon_download);
        setBottomIvVisiable();

        // Full width and 55 dp tall, converted to pixels for the screen, centred horizontally and
        // aligned to the parent's bottom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(getActivity(), 55.0f));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mEditHandleLayout.setLayoutParams(params);
        mEditHandleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == mEditSelectAllButton) {
            // Toggles between selecting every row that has data and clearing the selection, based
            // on the current mIsSelectedAll.
            setSelectAllOrCancel(mIsSelectedAll ? false : true);
        } else if (v == mCancelEditBtn) {
            // Leaving edit mode hides the bottom spacer shown by onSlectButtonClick, resets the
            // modes and the selection in cancelEdit, and then tells the listener if one is set.
            textView_bottom.setVisibility(View.GONE);
            cancelEdit();
            if (onCancelMultipleChoiceClickListenr != null) {
                onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
            }
        } else if (v == mDeleteBtn) {
            // The whole delete is refused when any selected row has an empty data path, because
            // deleteFile derives the remote path from that string.
            if (checkSelectedItemInfos()) {
                DlnaApplication.showToast(R.string.del_error_file, Toast.LENGTH_SHORT);
                return;
            }
            if (mSelectedItemInfos.size() > 0) {
                EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(getActivity());
                deleteDialog.setDefaultText(R.string.alert_title, R.string.comfirm_delete, R.string.cancel,
                        R.string.delete);
                deleteDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

                    @Override
                    public void leftClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }

                    @Override
                    public void rigntClick(Dialog dialog, View v) {
                        // Starts the batch: the index goes back to 0, a modal progress dialog
                        // appears, and isShowToast is set so the replies get handled. Only the
                        // first delete is sent here, on a new thread; the rest are chained from
                        // the callback through deleteNextVideoFile. The delete button stays
                        // disabled until setBtnEnable.
                        dialog.dismiss();
                        deleteIndex = 0;
                        show_delete_dialog();
                        isShowToast = true;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                String fileData = mSelectedItemInfos.get(deleteIndex).getItemNode().getData();
                                deleteFile(fileData);
                            }
                        }).start();
                        mDeleteBtn.setEnabled(false);
                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();

                    }
                });
                deleteDialog.show();
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        } else if (v == mPushBtn) {
            if (mSelectedItemInfos.size() > 0) {
                // Sends the selected items to a renderer as "video" media, using mMainView as the
                // anchor view.
                pushMultiMediaToDMR(mSelectedItemInfos, mMainView, "video", null, null);
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        } else if (v == mCloudUpLoadBtnLayout) {
            // Downloading needs a network connection; without one it shows a toast and stops
            // before touching the selection.
            if (!Utils.hasNetwork(getActivity().getBaseContext())) {
                DlnaApplication.showToast(R.string.alert_message, Toast.LENGTH_SHORT);
                return;
            }
			if (mSelectedItemInfos.size() > 0) {
				// The selection is handed to DownloadManager with the value 4; edit mode is left
				// and the toast with the download folder shown only when the call returns true.
				boolean isOnPreload = DownloadManager.getInstance().startInitDownloads(
						mSelectedItemInfos, 4);
				if (isOnPreload) {
					cancelEditMode();
					DlnaApplication.showToast(
							String.format(getResources().getString(R.string.add_load_list_message), "/" + FusionField.DOWNLOAD_PATH_SD),
							Toast.LENGTH_SHORT);
				}
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Returns true as soon as any selected row has an empty data path; with no selection it
     * returns false.
     */
    private boolean checkSelectedItemInfos() {
        boolean isBug = false;
        if (mSelectedItemInfos.size() > 0) {
            for (int i = 0; i < mSelectedItemInfos.size(); i++) {
                if (TextUtils.isEmpty(mSelectedItemInfos.get(i).getItemNode().getData())) {
                    isBug = true;
                    break;
                }
            }
        }
        return isBug;
    }

    /**
     * Binds the download progress widgets from mMainView and shows the overlay above its siblings;
     * resetDownloadProgressBar and mDownloadHandler use these fields.
     */
    private void setProgressbar() {
        progressbar_layout = (FrameLayout) mMainView.findViewById(R.id.uploadfile_progressbar_view);
        down_progressBar = (ProgressBar) mMainView.findViewById(R.id.uploadfile_progressbar_view_progressbar);
        percent_textView = (TextView) mMainView.findViewById(R.id.uploadfile_progressbar_view_text_percent);
        filename_textView = (TextView) mMainView.findViewById(R.id.uploadfile_progressbar_view_text_filename);
        which_textView = (TextView) mMainView.findViewById(R.id.uploadfile_progressbar_view_text_which);
        progressbar_layout.bringToFront();
        progressbar_layout.setVisibility(View.VISIBLE);
    }

    /**
     * The content is set after show() because AlertDialog installs its own layout into the window
     * while it is being shown, which would replace content set earlier. The dialog cannot be
     * cancelled, so only setBtnEnable dismisses it.
     */
    private void show_delete_dialog() {
        dialog_delete = new AlertDialog.Builder(getActivity()).create();
        dialog_delete.setCancelable(false);
        dialog_delete.show();
        Window window = dialog_delete.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.progressbar);
    }

    private void deleteFile(String fileurl) {
        String filePath = fileurl.substring(fileurl.indexOf("/", 10));
        filePath = CommErrorStringUtil.deletePathConvert(filePath);
        // The converted path goes in square brackets; each call takes the next shared command id,
        // and the result comes back through uiCallBackListener as command 21.
        String param = "[" + filePath + "]";
        M660XmlParser.getInstance(getActivity())
                .deleteItem(++MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(),
                        MagicBoxClientActivityEvent.getmSelectedUserName(false), param,
                        uiCallBackListener);
    }

    /**
     * Shows the delete action in selection mode; it is protected so subclasses can show other
     * actions.
     */
    protected void setBottomIvVisiable() {
        mDeleteBtn.setVisibility(View.VISIBLE);
    }

    private boolean mIsSelectedAll = false;

    /**
     * Only rows with non-null data take part. Selecting marks them checked and makes them the
     * whole of mSelectedItemInfos; clearing unchecks them and empties both selection lists.
     * isNeedToRefresh is set to false so the redraw keeps the thumbnails already shown.
     */
    private void setSelectAllOrCancel(boolean isSelectedAll) {
        List<PlayListItemInfo> datas = new ArrayList<PlayListItemInfo>();
        for (PlayListItemInfo dlnaListItemInfo : mDatas) {
            if (dlnaListItemInfo.getItemNode().getData() != null) {
                datas.add(dlnaListItemInfo);
            }
        }
        if (isSelectedAll) {
            setAllItemState(datas, true);
            mEditSelectAllButton.setText(getResources().getString(R.string.cancle_select_all));
            mSelectedNum.setText("( " + datas.size() + " )");
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(datas);
        } else {
            setAllItemState(datas, false);
            mEditSelectAllButton.setText(getResources().getString(R.string.select_all));
            mSelectedNum.setText("( 0 )");
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }
        mIsSelectedAll = isSelectedAll;
        mListViewAdapter.isNeedToRefresh = false;
        mListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the activity and the helper to mode 0, hides the edit bar, the toolbar and its
     * shadow, and clears every selection.
     */
    public void cancelEdit() {
        HomeActivity activity = (HomeActivity) getActivity();
        activity.setMordel(0);
        mVideoHelper.setCurrentMode(0);
        mEditHandleLayout.setVisibility(View.GONE);
        mToolBar.setVisibility(View.GONE);
        mToolBarShadow.setVisibility(View.GONE);
        setSelectAllOrCancel(false);
    }

    /**
     * Download progress messages, handled on the looper of the thread that creates the fragment.
     * -1 resets with failure; 1 and 7 queue message 2, drop pending 1s and reset with success; 2
     * asks HomeActivity for message 9 after 3000 ms; 11 updates progress; 0 hides the overlay with
     * a capacity toast.
     */
    private final Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -1:
                resetDownloadProgressBar(false);
                break;
            case 7:
            case 1:
                mDownloadHandler.sendEmptyMessage(2);
                mDownloadHandler.removeMessages(1, null);
                resetDownloadProgressBar(true);
                break;
            case 2:
                ((HomeActivity)getActivity()).mHandler.sendEmptyMessageDelayed(9, 3000);
                break; 
            case 11:
                Bundle bundle = msg.getData(); //获取传过来的包
                // With arg2 0 a new file begins: it shows the name, shortened in the middle, and
                // "item/filecount" from the bundle. With arg2 1, arg1 is a percentage, where 0 to
                // 99 and exactly 100 are shown and any other value is ignored.
                if (msg.arg2 == 0) {
                    percent_textView.setText("0%");
                    filename_textView.setText(bundle.getString("fileName"));
                    filename_textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    which_textView.setText(bundle.getInt("item") + "/"
                            + bundle.getInt("filecount"));
                } else if (msg.arg2 == 1) {
                    if (msg.arg1 < 100 && msg.arg1 >= 0) {
                        down_progressBar.setProgress(msg.arg1);
                        percent_textView.setText(msg.arg1 + "%");
                    }
                    if (msg.arg1 == 100) {
                        down_progressBar.setProgress(100);
                        percent_textView.setText("100%");
                    }
                }
                // Drops any queued progress messages once one has been handled, so a backlog is
                // not replayed after the newest value.
                mDownloadHandler.removeMessages(11, null);
                break;
            case 0:
                progressbar_layout.setVisibility(View.GONE);
                DlnaApplication.showToast(R.string.download_huawei_off_capacity, Toast.LENGTH_LONG);
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper and the callback are installed before super.onCreate runs, so they are
        // already in place during the base class setup.
        setFragmentContentHelper(mVideoHelper);
        uiCallBackListener = new M660XmlParser.UICallBackListener() {
            public void onError(final int command, final int cmdseq, 
            		final int errortype) {
                Log.d(TAG, "MagicVideoFragment------" + "command=" + command + ",cmdseq=" + cmdseq + ",errorType="
                        + errortype);
                // Raw errors are first classified by CommErrorStringUtil, which calls back here
                // with the command, the sequence and a classified error type.
                CommErrorStringUtil.getCommErrorWhat(command, 
                		cmdseq, errortype, new CommErrorStringUtil.UICallBackErrorListener() {
					@Override
					public void onError(int command, 
							int cmdseq, int flag,
							int errorType) {
						switch (command) {
						// A failed delete moves on to the next file only for the send-next error
						// type; otherwise the batch finishes early. The failed index never enters
						// deleteSuccessIndex, so it is counted as failed.
						case 21:
							boolean isSendNext = errorType == CommErrorStringUtil.ERROR_TYPE_SEND_NEXT;
							deleteNextVideoFile(isSendNext);
							break;
                        case 15:
                            // A failed page request removes its stored range, so the map does not
                            // keep sequences that will never get a reply.
                            if (mDataMap.containsKey(cmdseq)) {
                                mDataMap.remove(cmdseq);
                            }
                            break;
                        case 12:
                        	getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                	loadingView(false);
                                }
                            });
                        	break;
						default:
							break;
						}
						// The remaining reactions depend only on the error type, whatever the
						// command, and each runs on the UI thread because it shows a toast or a
						// dialog.
						if (errorType == CommErrorStringUtil.ERROR_TYPE_UNKNOWN_ENSEND_NEXT) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.error_noknown, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        if (errorType == CommErrorStringUtil.ERROR_TYPE_UNLOGIN) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommErrorStringUtil.showReLogin(getActivity(), uiCallBackListener);
                                }
                            });
                        }
                        if (errorType == CommErrorStringUtil.ERROR_TYPE_UNREGISTER) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommErrorStringUtil.showReChooseUserDialog(getActivity(), mReChooseUserDialog,
                                            new CommErrorStringUtil.ReDirectListener() {
                                                @Override
                                                public void reDirectToLoginActivity() {
                                                    ((HomeActivity) getActivity()).gotoMainLoginActivity();
                                                }
                                            });
                                }
                            });
                        }
					}
				});
            }

            @Override
            public void onSuccessedSeq(final int command, final int cmdseq, int status) {
                switch (command) {
                // Page reply: the parser's current list is copied into mMediaInfo and the stored
                // range for cmdseq is looked up. It is applied only when the 0-based range lies
                // inside mDatas and the reply holds exactly end-start+1 items. For example, a
                // request of "11#60" fills indices 10 to 59 and needs 50 entries.
                case 15:
                    if (mMediaInfo == null) {
                        mMediaInfo = new ArrayList<DataBaseInfo>();
                    }
                    mMediaInfo.clear();
                    mMediaInfo.addAll(mXmlParser.getlistinfo());
                    Log.d(TAG, "COMMAND_VIDEO :::::--> 11 " + mDirinfo.size());
                    CommandPageInfo indexInfo = mDataMap.get(cmdseq);
                    if (indexInfo != null && mMediaInfo != null && mMediaInfo.size() > 0) {
                        int startIndex = indexInfo.getmBeginIndex();
                        int endIndex = indexInfo.getmEndIndex();
                        int mDataStartIndex = startIndex - 1;
                        int mDataEndIndex = endIndex - 1;
                        Log.d(TAG, "COMMAND_VIDEO :::::--> 22 " + mDataStartIndex + " :: " + mDataEndIndex);
                        if (mDataStartIndex >= 0 && mDataEndIndex >= 0 && mDataStartIndex < mDatas.size()
                                && mDataEndIndex < mDatas.size() && mDataStartIndex <= mDataEndIndex
                                && (endIndex - startIndex + 1) == mMediaInfo.size()) {
                            int j = 0;
                            // i walks the rows while j walks the reply in step. A null row is
                            // replaced by a converted item, a row whose node has no title gets the
                            // reply's node, and rows that are already filled are left alone.
                            for (int i = mDataStartIndex; i <= mDataEndIndex; i++) {
                                PlayListItemInfo info = mDatas.get(i);
                                if (info == null) {
                                    if (mMediaInfo.size() > j) {
                                        mDatas.set(i, DLNAInfoUtil.convert(mMediaInfo.get(j)));
                                        Log.d(TAG, "COMMAND_VIDEO "
                                                + mDatas.get(i).getItemNode().getData() + " ::: " + j
                                                + " mDatas :::::--> "
                                                + mDatas.get(i).getItemNode().getAlbumArtUri());
                                    }
                                } else if (info.getItemNode().getTitle() == null && mMediaInfo.size() > j) {
                                    info.setItemNode(mMediaInfo.get(j));
                                    Log.d(TAG, "COMMAND_VIDEO "
                                            + info.getItemNode().getTitle() + " :: " + info.getItemNode().getData()
                                            + " ::: " + j
                                            + " mDatas :::::--> " + info.getItemNode().getAlbumArtUri());
                                }
                                j++;
                            }
                        }
                        // The range entry is removed only inside this branch, so a reply with no
                        // matching entry or an empty list leaves the map unchanged.
                        mDataMap.remove(cmdseq);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isNeedToRefresh is true here, so getView reloads thumbnails for the
                            // rows that just received their data.
                            mListViewAdapter.isNeedToRefresh = true;
                            mListViewAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                // Folder reply: the stored upload count is reset to 0 and the file counts of the
                // folder entries are added up. Entries that are not FloderDataInfo are skipped,
                // and any folder whose type is not 3 drops the total to 0 and ends the loop. For
                // example, two type 3 folders holding 4 and 6 give 10.
                case 12:
                    if (mDirinfo == null) {
                        mDirinfo = new ArrayList<DataBaseInfo>();
                    }
                    mDirinfo.clear();
                    SharedPreferenceManager.getInstance().putInt("upload_video_number", 0);
                    mDirinfo.addAll(mXmlParser.getlistinfo());
                    int dirFileCount = 0;
                    if (mDirinfo != null && mDirinfo.size() > 0) {
                        for (int i = 0; i < mDirinfo.size(); i++) {
                            DataBaseInfo dataBaseInfo = mDirinfo.get(i);
                            if (dataBaseInfo instanceof FloderDataInfo) {
                                if (((FloderDataInfo) dataBaseInfo)
                                        .getmFloderType() != 3) {
                                    dirFileCount = 0;
                                    break;
                                }
                                dirFileCount += ((FloderDataInfo) dataBaseInfo).getmCount();
                            }
                        }
                    }
                    Log.d(TAG, "MagicVideoFragment,dirFileCount=" + dirFileCount + ",mDatas.size()="
                            + mDatas.size() + ",mDirinfo.size()=" + mDirinfo.size());
                    final int fileCount = dirFileCount;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is rebuilt only when the total differs from the current row
                            // count. The paging state and the shared scroll fields are reset, and
                            // one empty VideoDataInfo placeholder is added per file before a page
                            // fetch is scheduled. When the counts match, the existing rows stay
                            // and only the loading view is hidden.
                            if (fileCount != mDatas.size()) {
                                mDataMap.clear();
                                mMediaInfo.clear();
                                lstPosition.clear();
                                lstView.clear();
                                oldfirst = 0;
                                newfirst = 0;
                                mFirstItem = 0;
                                gridDerector = true;
                                mDatas.clear();
                                if (fileCount > 0) {
                                    for (int k = 0; k < fileCount; k++) {
                                        DataBaseInfo info = new VideoDataInfo();
                                        mDatas.add(DLNAInfoUtil.convert(info));
                                    }
                                    galleryStopSroll();
                                } else {
                                    mDatas.clear();
                                }
                                loadingView(false);
                                notifiedUIChange(true, true);
                            } else {
                                loadingView(false);
                            }
                        }
                    });
                    break;
                case 21:
                    // A successful delete records its index before moving on, so the final pass
                    // can tell successes from failures.
                    deleteSuccessIndex.add(deleteIndex);
                    deleteNextVideoFile(true);
                    break;
                case 4:
                    // Stores the parser's uid both in DlnaApplication and in shared preferences,
                    // clears the parser's backup folder, then sends a fixed upload request on a
                    // new thread without a callback.
                    DlnaApplication application = (DlnaApplication) getActivity().getApplication();
                    DlnaApplication.mUid = M660XmlParser.getInstance(getActivity()).getUid();
                    SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);
                    M660XmlParser.getInstance(getActivity()).clearBackUpDir();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String indataParam = "sdfsdf#0#skdjfldjfj#0";
                            M660XmlParser.getInstance(getActivity())
                                    .upLoadItem(++MagicBoxClientActivityEvent.commandId,
                                            DlnaApplication.getUid(), indataParam, null);
                        }
                    }).start();
                    break;
                }
            }
        };
        super.onCreate(savedInstanceState);
    }
    
    /**
     * A 1-based inclusive row range of one page request, kept in mDataMap until its reply or error
     * arrives.
     */
    class CommandPageInfo {
        private int mBeginIndex = 0;

        private int mEndIndex = 0;

        public CommandPageInfo(int beginIndex, int endIndex) {
            this.mBeginIndex = beginIndex;
            this.mEndIndex = endIndex;
        }

        public int getmBeginIndex() {
            return mBeginIndex;
        }

        public void setmBeginIndex(int mBeginIndex) {
            this.mBeginIndex = mBeginIndex;
        }

        public int getmEndIndex() {
            return mEndIndex;
        }

        public void setmEndIndex(int mEndIndex) {
            this.mEndIndex = mEndIndex;
        }
    }

    /**
     * Runs only during a batch delete. While sendnext holds and items remain, it advances
     * deleteIndex and sends the next delete from the calling thread; otherwise it finishes on the
     * UI thread. For example, with 3 selected where the second fails with send-next: indices 0 and
     * 2 succeed, the batch ends at index 2, and the toast reports 2 deleted and 1 failed.
     */
    private void deleteNextVideoFile(boolean sendnext) {
        Log.d(TAG, "deleteSuccessIndex.size()=" + deleteSuccessIndex.size() + ",deleteIndex=" + deleteIndex);
        if (isShowToast) {
            if (mSelectedItemInfos != null && mSelectedItemInfos.size() > 0) {
                if (sendnext && mSelectedItemInfos != null
                        && deleteIndex < mSelectedItemInfos.size() - 1) {
                    deleteIndex++;
                    String fileData = mSelectedItemInfos.get(deleteIndex).getItemNode().getData();
                    deleteFile(fileData);
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                    successsFile = deleteSuccessIndex.size();
                    failedFile = mSelectedItemInfos.size() - deleteSuccessIndex.size();
                    // Row positions of the deleted items are taken before any removal from mDatas,
                    // since each removal shifts the later indexOf results; entries for failed
                    // items stay -1.
                    int[] sort = new int[mSelectedItemInfos.size()];
                    Arrays.fill(sort, -1);
                    for (int i = 0; i < mSelectedItemInfos.size(); i++) {
                        if (deleteSuccessIndex.contains(i)) {
                            sort[i] = mDatas.indexOf(mSelectedItemInfos.get(i));
                            // Removes the cached thumbnail files for each deleted item, keyed by
                            // its data path.
                            AsyncLoadImageCache.getInstance(getActivity()).deleteCacheFiles(
                                    mSelectedItemInfos.get(i).getItemNode().getData());
                        }
                    }
                    // Adjusts the tracked positions while mDatas still has its old size, because
                    // changeListPosition scans up to that size.
                    sortAndChangeListPosition(sort);
                    for (int i = 0; i < mSelectedItemInfos.size(); i++) {
                        if (deleteSuccessIndex.contains(i)) {
                            mDatas.remove(mSelectedItemInfos.get(i));
                        }
                    }
                    deleteIndex = 0;
                    mSelectedItemInfos.clear();
                    deleteSuccessIndex.clear();
                    deleteFolderInfoCount(successsFile);
                    setBtnEnable();
                    loadingView(false);
                    notifiedUIChange(true, true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only acts when exactly one folder entry exists: its count drops by the number deleted, or
     * the entry is removed when the count would reach 0 or less. For example, a count of 10 minus
     * 3 leaves 7, and a count of 3 minus 3 removes it. The cast throws if that entry is not a
     * FloderDataInfo.
     */
    private void deleteFolderInfoCount(int deleteCount) {
        if (mDirinfo.size() == 1 && (FloderDataInfo) mDirinfo.get(0) != null) {
            FloderDataInfo folderInfo = (FloderDataInfo) mDirinfo.get(0);
            Log.d(TAG, "MagicVideoFragment,begin,  Count=" + folderInfo.getmCount() + ",deleteCount="
                    + deleteCount);
            if (folderInfo.getmCount() > deleteCount) {
                folderInfo.setmCount(folderInfo.getmCount() - deleteCount);
            } else {
                mDirinfo.remove(folderInfo);
            }
        }
    }

    /**
     * Ends the batch on the UI thread: it enables delete again, dismisses the progress dialog if
     * it is showing, toasts the success and failure counts, then zeroes them and clears
     * isShowToast.
     */
    private void setBtnEnable() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDeleteBtn.setEnabled(true);
                if (dialog_delete != null && dialog_delete.isShowing()) {
                    dialog_delete.dismiss();
                }

                Toast.makeText(
                        getActivity(),
                        String.format(getResources().getString(R.string.delete_file_info, successsFile,
                                failedFile)),
                                Toast.LENGTH_SHORT).show();
                failedFile = 0;
                successsFile = 0;
                isShowToast = false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds the toolbar, the edit bar and the action buttons; this
        // fragment itself listens for taps, item clicks, long clicks and touches on the list.
        mMainView = inflater.inflate(R.layout.fragment_video_layout, container, false);
        mListView = (CustomListView) mMainView.findViewById(R.id.fragment_list);
        textView_bottom = (TextView) mMainView.findViewById(R.id.list_bottom_space);
        mListView.setOnAdapterViewTouchListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mToolBar = (RelativeLayout) mMainView.findViewById(R.id.toolbar_layout);
        mToolBarShadow = mMainView.findViewById(R.id.toobar_shadow);
        mEditSelectAllButton = (Button) mMainView.findViewById(R.id.topbar_select_all);
        mEditSelectAllButton.setOnClickListener(this);
        mEditSelectAllButton.setVisibility(View.INVISIBLE);
        mCancelEditBtn = (Button) mMainView.findViewById(R.id.toolbar_cancel);
        mCancelEditBtn.setOnClickListener(this);
        mSelectedNum = (TextView) mMainView.findViewById(R.id.toolbar_content_media_num);
        mEditHandleLayout = (LinearLayout) mMainView.findViewById(R.id.edit_handle_layout);
        mCloudUpLoadBtn = (ImageView) mMainView.findViewById(R.id.edit_cloud);
        mCloudUpLoadBtnLayout = (RelativeLayout) mMainView.findViewById(R.id.edit_cloud_rl);
        // The download button is drawn fully opaque when the application reports a disk.
        if (DlnaApplication.isHasDisk) {
            mCloudUpLoadBtn.setAlpha(1.0f);
        }
        mShareToOtherBtn = (RelativeLayout) mMainView.findViewById(R.id.edit_share_rl);
        mDeleteBtn = (RelativeLayout) mMainView.findViewById(R.id.edit_delete_rl);
        mPushBtn = (ImageView) mMainView.findViewById(R.id.edit_push);
        mShareToOtherBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mPushBtn.setOnClickListener(this);
        mCloudUpLoadBtnLayout.setOnClickListener(this);
        mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        // On API levels below 12 the edit button starts enabled.
        if (Build.VERSION.SDK_INT < 12) {
            mEditButtonEnable = true;
        }
        return mMainView;
    }

    /**
     * Added in onResume and removed in onPause. Every scroll state change sets isNeedToRefresh
     * back to true, and going idle records the direction and anchor and then schedules a page
     * fetch.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Direction is forward when the first visible row did not go back between the last
                // two changes, e.g. oldfirst 10 and newfirst 30 gives true.
                gridDerector = newfirst - oldfirst >= 0 ? true : false;
                mFirstItem = view.getFirstVisiblePosition();
                galleryStopSroll();
                break;
            default:
                break;
            }
            mListViewAdapter.isNeedToRefresh = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            // oldfirst moves only when the first visible row actually changes, so repeated calls
            // at one position do not wipe out the direction.
            if (newfirst != firstVisibleItem) {
                oldfirst = newfirst;
                newfirst = firstVisibleItem;
            }
            mFirstItem = firstVisibleItem;
        }
    };

    @Override
    public void onResume() {
        // The adapter is created once and reattached only if the list lost it. isPlaying is reset
        // so taps play again after returning from a player, and isNeedToRefresh is reset so the
        // first redraw keeps the current images.
        if (mListViewAdapter == null) {
            mListViewAdapter = new ListViewAdapter(getActivity(), mVideoHelper, mDatas);
        }
        if (mListView.getAdapter() != mListViewAdapter) {
            mListView.setAdapter(mListViewAdapter);
        }
        if (mListViewAdapter != null) {
            mListViewAdapter.isPlaying = false;
            mListViewAdapter.isNeedToRefresh = false;
        }
        mListView.setOnScrollListener(scrollListener);
        super.onResume();
    }

    public int currentDirItem = 0;

    /**
     * Folder entries from the last folder reply; deleteFolderInfoCount adjusts them after deletes.
     */
    public List<DataBaseInfo> mDirinfo = new ArrayList<DataBaseInfo>();

    /**
     * Items from the last page reply, reused for every page and cleared when the list is rebuilt.
     */
    public List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();

    @Override
    public void loadData() {
        super.loadData();
        
        String ip = DeviceFinderByATP.getInstance().getDeviceIp();
        if (ip == null || ip.equals("")) {
            loadingView(false);
            return;
        }
        mXmlParser = M660XmlParser.getInstance(getActivity());
        new Thread() {
            @Override
            public void run() {
                mXmlParser.getVideosDateInfo(++MagicBoxClientActivityEvent.commandId,
                        DlnaApplication.getUid(), MagicBoxClientActivityEvent.getmSelectedUserName(false),
                        Contents.BROSWERTYPE_DAY, uiCallBackListener);
            }
        }.start();
        loadingView(true);
    }

    @Override
    public void loadingView(final boolean listEmpty) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (listEmpty) {
                    mMainView.findViewById(R.id.loading_list).setVisibility(View.VISIBLE);
                    mMainView.findViewById(R.id.empty).setVisibility(View.GONE);
                    if (mListView.getVisibility() != View.GONE) {
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    mMainView.findViewById(R.id.loading_list).setVisibility(View.GONE);
                    if (mDatas.size() > 0) {
                        mMainView.findViewById(R.id.empty).setVisibility(View.GONE);
                        if (mListView.getVisibility() != View.VISIBLE) {
                            mListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mMainView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        if (mListView.getVisibility() != View.GONE) {
                            mListView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests the first page as "1#n" with n = min(PAGE_ADD, size), e.g. 4 rows give "1#4" and 25
     * rows give "1#10". With no rows nothing is sent. mXmlParser must already be set by loadData.
     */
    public void getFirstListData() {
        String inData = null;
        int startIndex = -1;
        int endIndex = -1;
        if (mDatas != null && mDatas.size() > 0) {
            startIndex = 1;
            if (PAGE_ADD > mDatas.size()) {
                endIndex = mDatas.size();
            } else {
                endIndex = PAGE_ADD;
            }
            inData = String.valueOf(startIndex) + "#" + String.valueOf(endIndex);
        }
        if (inData != null && startIndex != -1 && endIndex != -1) {
            int cmdSeq = ++MagicBoxClientActivityEvent.commandId;
            // The range is stored under the sequence before the request goes out, so even a
            // fast reply finds it.
            mDataMap.put(cmdSeq, new CommandPageInfo(startIndex, endIndex));
            mXmlParser.getVideosInfo(cmdSeq,
                    DlnaApplication.getUid(), MagicBoxClientActivityEvent.getmSelectedUserName(false),
                    inData, uiCallBackListener);
        }
    }

    private int mTouchSlop = -1;

    /**
     * Removing the pending run before posting with no delay collapses repeated calls into one
     * fetch on mHandler.
     */
    private void galleryStopSroll() {
        mHandler.removeCallbacks(mDataGetRunnable);
        mHandler.postDelayed(mDataGetRunnable, 0);
    }

    int mLastDeviceId = -1;

    /**
     * Looks at a window around mFirstItem and sends at most one page request, covering the first
     * placeholder it finds: a row whose node is present but whose data is empty. With an empty
     * mDatas the window end becomes -1 and nothing is sent.
     */
    private Runnable mDataGetRunnable = new Runnable() {
        @Override
        public void run() {
            int mPageAdd = 50;
            int currentIndex = mFirstItem;
            Log.d(TAG, "galleryStopSroll,currentItem=" + currentIndex + ",gridDerector="
                    + gridDerector);
            if (gridDerector) {
                // Forward window from 8 rows before the anchor to 16 after, clamped to the list
                // bounds.
                int checkStartIndex = currentIndex - 8;
                int checkEndIndex = currentIndex + 16;
                if (checkStartIndex <= 0) {
                    checkStartIndex = 0;
                }
                if (checkEndIndex >= (mDatas.size() - 1)) {
                    checkEndIndex = mDatas.size() - 1;
                }
                for (int i = checkStartIndex; i <= checkEndIndex; i++) {
                    PlayListItemInfo info = mDatas.get(i);
                    if (info != null && info.getItemNode() != null
                            && TextUtils.isEmpty(info.getItemNode().getData())) {
                        // The request starts at the window start in 1-based terms and spans
                        // mPageAdd more; if that runs past the end it is shifted back. For
                        // example, size 100 and anchor 90 give window 82 to 99, start 83 and end
                        // 133, which become "50#100".
                        int startItem = checkStartIndex + 1;
                        int endItem = startItem + mPageAdd;
                        if (endItem > mDatas.size()) {
                            endItem = mDatas.size();
                            startItem = endItem - mPageAdd;
                            startItem = startItem > 0 ? startItem : 1;
                        }
                        String inData = String.valueOf(startItem) + "#" + String.valueOf(endItem);
                        int cmdSeq = ++MagicBoxClientActivityEvent.commandId;
                        // The range is stored under the sequence before the request goes out, so even a
                        // fast reply finds it.
                        mDataMap.put(cmdSeq, new CommandPageInfo(startItem,
                                endItem));
                        mXmlParser.getVideosInfo(cmdSeq,
                                DlnaApplication.getUid(), MagicBoxClientActivityEvent.getmSelectedUserName(false),
                                inData, uiCallBackListener);
                        Log.d(TAG, "mXmlParser getAudiosInfo :::::--> " + inData);
                        break;
                    }
                }
            } else {
                // Backward window from 15 rows before the anchor to 10 after (mPageAdd / 5),
                // clamped to the list bounds.
                int checkStartIndex = currentIndex - 15;
                int checkEndIndex = currentIndex + mPageAdd / 5;
                if (checkStartIndex <= 0) {
                    checkStartIndex = 0;
                }
                if (checkEndIndex >= (mDatas.size() - 1)) {
                    checkEndIndex = mDatas.size() - 1;
                }
                for (int i = checkStartIndex; i <= checkEndIndex; i++) {
                    PlayListItemInfo info = mDatas.get(i);
                    if (info != null && info.getItemNode() != null
                            && TextUtils.isEmpty(info.getItemNode().getData())) {
                        // The request ends at the window end in 1-based terms and reaches mPageAdd
                        // back; a start at or below 0 becomes 1, with the end moved to 51 and
                        // capped at the size. For example, anchor 20 gives window 5 to 30, end 31
                        // and start -19, which become "1#51" when there are at least 51 rows.
                        int endItem = checkEndIndex + 1;
                        int startItem = endItem - mPageAdd;
                        if (startItem <= 0) {
                            startItem = 1;
                            endItem = startItem + mPageAdd;
                            if (endItem >= mDatas.size()) {
                                endItem = mDatas.size();
                            }
                        }
                        String inData = String.valueOf(startItem) + "#" + String.valueOf(endItem);
                        int cmdSeq = ++MagicBoxClientActivityEvent.commandId;
                        // The range is stored under the sequence before the request goes out, so even a
                        // fast reply finds it.
                        mDataMap.put(cmdSeq, new CommandPageInfo(startItem,
                                endItem));
                        mXmlParser.getVideosInfo(cmdSeq,
                                DlnaApplication.getUid(), MagicBoxClientActivityEvent.getmSelectedUserName(false),
                                inData, uiCallBackListener);
                        Log.d(TAG, "mXmlParser getAudiosInfo :::::--> " + inData + ",mDatas.size="
                                + mDatas.size());
                        break;
                    }
                }
            }
        }
    };

    /**
     * Holds the list mode read by the fragment and the adapter (0 for normal, 1 for selection) and
     * answers the base class's queries from the shared list. Its loader methods return null
     * because rows arrive through the fragment's callbacks instead.
     */
    public static class MagicVideoFragmentContentHelper extends
            MagicBaseFragment.MagicMediaFragmentContentHelper {
        public int mDeviceFlag = -1;

        int mCurrentMode = 0;

        public void setCurrentMode(int mode) {
            mCurrentMode = mode;
        }

        @Override
        public int getCurrentModel() {
            return mCurrentMode;
        }

        public MagicVideoFragmentContentHelper(List<PlayListItemInfo> datas) {
            mDatas = datas;
        }

        final List<PlayListItemInfo> mDatas;

        @Override
        public void refreshView(List<PlayListItemInfo> list) {

        }

        private String mQueryDir = null;

        @Override
        public int getDeviceFlag() {
            // Always returns 1, whatever mDeviceFlag holds.
            return 1;
        }

        @Override
        public int getMediaSortType() {
            return mSortType;
        }

        @Override
        public String getMediaType() {
            return "video";
        }

        @Override
        public List<PlayListItemInfo> loadItemListWithStartAndLimit(int start, int limit) {
            return null;
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.localmediaactivity_photo);
        }

        @Override
        public String getMediaFileCountTitle() {
            // The title followed by the row count, e.g. title + "( 12 )".
            StringBuffer buffer = new StringBuffer();
            buffer.append(getTitle());
            buffer.append("( ");
            buffer.append(getDataSize());
            buffer.append(" )");
            return buffer.toString();
        }

        @Override
        public int getDataSize() {
            return mDatas.size();
        }

        @Override
        public int getCurrentDataSize() {
            return mDatas.size();
        }

        @Override
        public List<PlayListItemInfo> loadItemListByPage(int page) {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListToPage(int page) {
            return null;
        }

        @Override
        public void onPostExecute(List<PlayListItemInfo> result) {

        }

        /**
         * Releases the base class bitmap manager when one exists.
         */
        @Override
        public void clear() {
            if (mBitmapManager != null) {
                mBitmapManager.clear();
            }
            if (mImageDownloadManager != null) {

            }
        }

        @Override
        public int getLoadDatasPage() {
            return 0;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate(int date) {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate() {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByStoreDir(String storeDir) {
            return null;
        }

        @Override
        public String getStoreDir() {
            return mQueryDir;
        }

        public void setStoreDir(String queryDir) {
            mQueryDir = queryDir;
        }
    }

    /**
     * Rows over the shared list. isNeedToRefresh decides whether getView resets and reloads
     * thumbnails, isPlaying blocks play taps, and mPlayUrl with mPlalyState decides which row is
     * highlighted.
     */
    public static class ListViewAdapter extends BaseAdapter {
        public static boolean gridDerector = true;

        private String mPlayUrl;

        public boolean isPlaying = false;

        final List<PlayListItemInfo> mDatas;

        final Context mContext;

        final MagicVideoFragmentContentHelper mFragmentContentHelper;

        boolean isNeedToRefresh = true;

        Bitmap defaultIcon;

        /**
         * The context must be a FragmentActivity because of the cast. The default movie bitmap is
         * decoded once and reused for every row.
         */
        public ListViewAdapter(Context context, MagicVideoFragmentContentHelper fragmentContentHelper,
                List<PlayListItemInfo> datas) {
            mContext = context;
            mDatas = datas;
            mFragmentContentHelper = fragmentContentHelper;
            DisplayMetrics dm = new DisplayMetrics();
            ((FragmentActivity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            defaultIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_movie))
                    .getBitmap();
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {

            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        int mPlalyState = -1;

        int mPlayItemIndex = -1;

        int taskposition = 0;

        /**
         * New rows inflate the layout and store a holder in the tag; recycled rows reuse that
         * holder. Both paths set the title, plus the formatted duration for non-DLNA VideoDataInfo
         * nodes.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PlayListItemInfo item = mDatas.get(position);
            final ViewItemHolder itemHolder;
            if (convertView == null) {
                itemHolder = new ViewItemHolder();
                convertView = View.inflate(mContext, R.layout.mediacontent_video_list, null);
                itemHolder.mImageIcon = (ImageView) convertView.findViewById(R.id.file_video_list);
                itemHolder.mImageIcon.setImageBitmap(defaultIcon);
                itemHolder.mCheckBox = (ImageView) convertView.findViewById(R.id.fileshare_video_list);
                itemHolder.mCheckBox2 = (ImageView) convertView.findViewById(R.id.fileshare_video_list2);
                itemHolder.mFileVideo = (ImageView) convertView.findViewById(R.id.share_is_video_list);
                itemHolder.mFileShare = (ImageView) convertView.findViewById(R.id.share_hand_video_list);
                itemHolder.mText = (TextView) convertView.findViewById(R.id.filelist_fileName_video_list);
                itemHolder.mAuthor = (TextView) convertView.findViewById(R.id.filelist_fileName_author);
                itemHolder.mAudioPlayFlag = (ImageView) convertView.findViewById(R.id.fileplay_audio_list);
                itemHolder.belowLine = (ImageView) convertView.findViewById(R.id.devider_below);
                itemHolder.mUploadBG = (ImageView) convertView.findViewById(R.id.upload_border);
                convertView.setTag(itemHolder);
                if (itemHolder.mImageIcon.getVisibility() == View.GONE) {
                    itemHolder.mImageIcon.setVisibility(View.VISIBLE);
                }
                itemHolder.position = position;
                itemHolder.mText.setText(item.getItemNode().getTitle());
                if (!item.getItemNode().isDlna()) {
                    if (itemHolder.mAuthor.getVisibility() != View.VISIBLE) {
                        itemHolder.mAuthor.setVisibility(View.VISIBLE);
                    }
                    String duration = "";
                    if (item.getItemNode() instanceof VideoDataInfo) {
                    	VideoDataInfo itemNode = ((VideoDataInfo) item.getItemNode());
                        duration = Utils.formatTime(((VideoDataInfo) item.getItemNode()).getmDuration());
                    }
                    itemHolder.mAuthor.setText(duration);
                } else {
                    itemHolder.mAuthor.setVisibility(View.GONE);
                }
                // From KitKat on, both check box images get a right margin from the dimension
                // resource.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, mContext.getResources()
                            .getDimensionPixelSize(R.dimen.fileshare_list_item_margin_right), 0);
                    itemHolder.mCheckBox.setLayoutParams(params);
                    itemHolder.mCheckBox2.setLayoutParams(params);
                }
            } else {
                itemHolder = (ViewItemHolder) convertView.getTag();
                itemHolder.mText.setText(item.getItemNode().getTitle());
                if (!item.getItemNode().isDlna()) {
                    if (itemHolder.mAuthor.getVisibility() != View.VISIBLE) {
                        itemHolder.mAuthor.setVisibility(View.VISIBLE);
                    }
                    String duration = "";
                    if (item.getItemNode() instanceof VideoDataInfo) {
                    	VideoDataInfo itemNode = ((VideoDataInfo) item.getItemNode());
                        duration = Utils.formatTime(((VideoDataInfo) item.getItemNode()).getmDuration());
                    }
                    itemHolder.mAuthor.setText(duration);
                } else {
                    itemHolder.mAuthor.setVisibility(View.GONE);
                }
            }
            // Even and odd rows alternate backgrounds, and only the last row shows the bottom
            // divider.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.list_item_bg_01);
            } else {
                convertView.setBackgroundResource(R.drawable.list_item_bg_02);
            }
            // ----------显示分割线----------
            if (position == mDatas.size() - 1) {
                itemHolder.belowLine.setVisibility(View.VISIBLE);
            } else {
                itemHolder.belowLine.setVisibility(View.GONE);
            }
            final String url = mDatas.get(position).getItemNode().getAlbumArtUri();
            // Only when refreshing is the icon reset and a load started, keyed by the album art
            // URL stored in the image tag. A row without a URL keeps the default icon and a null
            // tag.
            if (isNeedToRefresh) {
                itemHolder.mImageIcon.setImageBitmap(defaultIcon);
                if (!TextUtils.isEmpty(url)) {
                	itemHolder.mImageIcon.setTag(url);
                    ImageLoad.getInstance(mContext).refreshImageUI(itemHolder.mImageIcon,
                            url);
                } else {
                	itemHolder.mImageIcon.setTag(null);
                }
            }
            if (position != 0) {
                taskposition = position;
            }
            itemHolder.position = position;
            // Errors in the row styling are caught and logged, so one bad row does not stop the
            // list from drawing.
            try {
                refreshItemView(itemHolder, item);
            } catch (Throwable e) {
                DebugLog.w(TAG, e);
            }
            return convertView;
        }

        /**
         * The row holding the played URL gets the highlight colour, and its play flag is hidden
         * when the state is 0 or 1. Other rows, or any row when there is no URL, get the normal
         * colours and a hidden flag. The mode switch then sets the check boxes.
         */
        private void refreshItemView(final ViewItemHolder holder, PlayListItemInfo item) throws Throwable {
            String filePath = item.getItemNode().getData();
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && filePath.equals(mPlayUrl)) {
                int color = Color.parseColor("#27bec6");
                int authorColor = Color.parseColor("#a5000000");
                holder.mText.setTextColor(color);
                holder.mAuthor.setTextColor(authorColor);
                if (mPlalyState == 1 || mPlalyState == 0) {
                	((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
                    holder.mAudioPlayFlag.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl)
                    && !filePath.equals(mPlayUrl)) {
            	((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
                holder.mAudioPlayFlag.setVisibility(View.GONE);
                int color = Color.parseColor("#d8000000");
                int authorColor = Color.parseColor("#a5000000");
                holder.mAuthor.setTextColor(authorColor);
                holder.mText.setTextColor(color);
            } else if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mPlayUrl) || mPlalyState == -1) {
            	((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
                holder.mAudioPlayFlag.setVisibility(View.GONE);
                int color = Color.parseColor("#d8000000");
                int authorColor = Color.parseColor("#a5000000");
                holder.mAuthor.setTextColor(authorColor);
                holder.mText.setTextColor(color);
            }
            switch (mFragmentContentHelper.getCurrentModel()) {
            case 0:
                // Mode 0: the flag's container follows the flag's own visibility, and only the
                // unchecked box image shows.
                if (holder.mAudioPlayFlag.getVisibility() == View.VISIBLE) {
                	((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.VISIBLE);
                } else if (holder.mAudioPlayFlag.getVisibility() == View.GONE) {
                	((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
                }
                holder.mCheckBox.setVisibility(View.INVISIBLE);
                holder.mCheckBox2.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Mode 1: the flag is hidden but its container shows, and the checked or unchecked
                // image follows the item; a null checked value counts as unchecked.
                if (holder.mAudioPlayFlag.getVisibility() == View.VISIBLE) {
                    holder.mAudioPlayFlag.setVisibility(View.GONE);
                }
                ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.VISIBLE);
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox2.setVisibility(View.INVISIBLE);
                if (item.getChecked() != null && item.getChecked()) {
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                    holder.mCheckBox2.setVisibility(View.INVISIBLE);
                } else {
                    holder.mCheckBox.setVisibility(View.INVISIBLE);
                    holder.mCheckBox2.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
            }
        }

        public void setPlayState(int state) {
            mPlalyState = state;
        }

        public void setPlayUrl(String url) {
            mPlayUrl = url;
        }

        public void setPlayIndex(int index) {
            mPlayItemIndex = index;
        }
    }

    /**
     * Removes the tracked entry for a deleted row and moves every later tracked position down by
     * one. When the row is not tracked, shifting starts from the next tracked position, and it
     * returns if there is none. For example, [3,5,7] with row 5 deleted becomes [3,6]; with row 4
     * deleted, 5 becomes 4 and 7 becomes 6.
     */
    public void changeListPosition(int position) {
        int size = 0;
        if (mDatas != null) {
            size = mDatas.size();
        }
        int i = position;
        
        while (i < size && lstPosition.indexOf(i) < 0) {
            i++;
        }
        int indexOf = -1;
        if (i == position) {
            indexOf = lstPosition.indexOf(position);
            lstPosition.remove(indexOf);
            lstView.remove(indexOf);
        } else if (i == size) {
            return;
        }
        // Positions are visited in rising order, so each shifted value j-1 is below any position
        // still to be visited and is never shifted twice.
        for (int j = (i == position) ? i + 1 : i; j < size; j++) {
            indexOf = lstPosition.indexOf(j);
            if (indexOf >= 0) {
                lstPosition.set(indexOf, j - 1);
            }
        }
    }

    /**
     * @param score:需要调整的数组
     */
    public void sortAndChangeListPosition(int[] score) {
        int temp = 0;
        // 外层循环控制需要排序的总躺数
        for (int i = 0; i < score.length - 1; i++) {
            // 内层循环用于比较相邻元素，并且决定是否进行交换
            for (int j = 0; j < score.length - i - 1; j++) {
                if (score[j] < score[j + 1]) {
                    temp = score[j];
                    score[j] = score[j + 1];
                    score[j + 1] = temp;
                }
            }
        }
        for (int i = 0; i < score.length; i++) {
            if (score[i] >= 0) {
                changeListPosition(score[i]);
            }
        }
    }

    /**
     * Posted on mHandler. Edit mode is always left first: the cancel click sets isNeedToRefresh to
     * false and redraws. The caller's flag is applied only afterwards, so when refreshing it wins
     * and a second redraw uses it.
     */
    @Override
    protected void notifiedUIChange(final boolean needRefreshData, final boolean isNeedToRefresh) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (needRefreshData) {
                    cancelEditMode();
                    mListViewAdapter.isNeedToRefresh = isNeedToRefresh;
                    mListViewAdapter.notifyDataSetChanged();
                } else {
                    cancelEditMode();

                }
            }
        });
    }

    /**
     * For each position in the range it takes the tracked row view; it stops at the first null
     * view. Rows whose icon tag is the Boolean false get the title and duration, and a thumbnail
     * load through AsyncLoadImageCache at the helper's thumbnail size when the row has data.
     */
    protected void notifiedUIChange(final int startPosition, final int endPosition) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelEditMode();
                for (int i = startPosition; i <= endPosition; i++) {
                    View convertView = lstView.get(lstPosition.indexOf(i));
                    if (convertView == null) {
                        break;
                    }
                    final ViewItemHolder itemHolder = (ViewItemHolder) convertView.getTag();
                    ImageView view = (ImageView) convertView.findViewById(R.id.imgdetail);
                    if (!(Boolean) itemHolder.mImageIcon.getTag() && i < mDatas.size()) {
                        final String url = mDatas.get(i).getItemNode().getAlbumArtUri();
						String data = mDatas.get(i).getItemNode().getData();
						Log.d(TAG, "COMMAND_VIDEO --- > " + url+" :::: "+mDatas.get(i).getItemNode().getTitle());
						itemHolder.mText.setText(
								mDatas.get(i).getItemNode().getTitle());
						String duration = "";
	                    if (mDatas.get(i).getItemNode() instanceof VideoDataInfo) {
	                    	VideoDataInfo itemNode = ((VideoDataInfo) mDatas.get(i).getItemNode());
	                        duration = Utils.formatTime(((VideoDataInfo) mDatas.get(i).getItemNode()).getmDuration());
	                    }
	                    itemHolder.mAuthor.setText(duration);
						if (data != null) {
							AsyncLoadImageCache.getInstance(getActivity())
									.addAsyncLoadImage(
											itemHolder.mImageIcon,
											url,
											data,
											mVideoHelper.mThumbWidthPx,
											mVideoHelper.mThumbHeightPx);
						}
                    }
                }
            }
        });
    }

    @Override
    public void cancelEditMode() {
        mCancelEditBtn.performClick();
    }

    @Override
    public void pushEditMode() {
        mPushBtn.performClick();
    }

    @Override
    public void onPause() {
        mListView.setOnScrollListener(null);
        super.onPause();
    }

}
