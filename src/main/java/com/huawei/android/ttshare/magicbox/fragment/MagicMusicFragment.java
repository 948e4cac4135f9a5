/*
 * Shows the audio files held on a remote media box as a paged list, with tap-to-play, a
 * multi-select edit mode, and batch delete, download and push actions. A folder listing reply
 * fills mDatas with blank entries. Each time scrolling stops, mDataGetRunnable asks M660XmlParser
 * for a 1-based range around the first visible row and records it in mDataMap under the command
 * sequence, so uiCallBackListener can write the reply into the right slots. Deletion sends one
 * file per request, and each reply triggers the next until deleteNextMusicFile removes the deleted
 * rows on the UI thread. ListViewAdapter draws the same shared mDatas list and colours the row
 * whose data path matches the playing url, which the player observer callbacks keep current.
 */
package com.huawei.android.ttshare.magicbox.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.huawei.android.ttshare.magicbox.info.AudioDataInfo;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.player.DragToDMRListener;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.Utils;
import com.huawei.android.ttshare.util.notification.NotificationMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagicMusicFragment extends MagicBaseFragment implements View.OnClickListener,
        MagicBaseFragment.PlayingItemChangedObserver<Integer>, DragToDMRListener.OnAdapterViewTouchListner,
        AdapterView.OnItemClickListener {

    private static final String TAG = "MagicMusicFragment";

    /**
     * Number of rows getFirstListData asks for when the list holds at least this many entries; a
     * shorter list is requested in full.
     */
    private static final int PAGE_ADD = 15;

    protected Button mEditSelectAllButton;
    private Button mCancelEditBtn;

    private RelativeLayout mCloudUpLoadBtnLayout;
    private ImageView mCloudUpLoadBtn;
    private RelativeLayout mShareToOtherBtn;
    protected RelativeLayout mDeleteBtn;
    private ImageView mPushBtn;

    protected CustomListView mListView;
    private TextView mSelectedNum;
    /**
     * Set to true in onCreateView on API levels below 12, and written by setEditButtonSate; when
     * that method receives false while the toolbar is visible, edit mode is left.
     */
    private boolean mEditButtonEnable;

    /**
     * Built around the base mDatas list, so getDataSize and getCurrentDataSize report the size of
     * the list the adapter draws; its mode (0 normal, 1 multi-select) decides how taps and rows
     * behave.
     */
    public MagicMusicFragmentContentHelper mMusicHelper = new MagicMusicFragmentContentHelper(mDatas);
    protected ListViewAdapter mListViewAdapter;

    private RelativeLayout mToolBar;
    LinearLayout mEditHandleLayout;

    private View mToolBarShadow;
    private View mMainView;

    /**
     * Tracks whether the select-all button currently reads as its cancel label; onClick toggles
     * the selection from this flag.
     */
    private boolean mIsSelectedAll = false;
    private RelativeLayout mPlayListRl;
    private RelativeLayout mPlayList;

    private FrameLayout progressbar_layout;
    private ProgressBar down_progressBar;
    private TextView percent_textView;
    private TextView filename_textView;
    private TextView which_textView;

    private float DIFF_DOWN;
    /**
     * Footer geometry filled by setToolBarPro; -1 means it has not been measured yet.
     */
    private int mTabBarHeihgt = -1;
    private int mTabBarY1 = -1;
    private int mTabBarY2 = -1;
    private float curY;
    private float preY;
    private float distance;
    private boolean isFirstMove = true;
    /**
     * Header height taken from HomeActivity; it becomes the footer's bottom margin on API 12 and
     * above and is added to mTabBarY2.
     */
    private int MARTGIN_BOTTOM;
    /**
     * True while a batch delete chain is running; deleteNextMusicFile ignores delete replies while
     * it is false, and setBtnEnable clears it once the summary is shown.
     */
    private boolean isShowToast = false;
    /**
     * Position in mSelectedItemInfos of the file whose delete request is in flight; the success
     * handler records it in deleteSuccessIndex.
     */
    private int deleteIndex = 0;

    private EspeciallyAlertDialog mReloginDialog;
    private EspeciallyAlertDialog mReChooseUserDialog;
    /**
     * Bottom-aligned footer parameters reused on API 12 and above, where onCreateView also gives
     * them the header-height bottom margin.
     */
    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    private TextView textView_bottom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_music_layout, container, false);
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

        // The cloud button is made fully opaque only when the application flag isHasDisk is set;
        // otherwise it keeps the alpha from the layout.
        if (DlnaApplication.isHasDisk) {
            mCloudUpLoadBtn.setAlpha(1f);
        }

        mShareToOtherBtn = (RelativeLayout) mMainView.findViewById(R.id.edit_share_rl);
        mDeleteBtn = (RelativeLayout) mMainView.findViewById(R.id.edit_delete_rl);
        mPushBtn = (ImageView) mMainView.findViewById(R.id.edit_push);

        mCloudUpLoadBtnLayout.setOnClickListener(this);
        mShareToOtherBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mPushBtn.setOnClickListener(this);

        mPlayListRl = (RelativeLayout) mMainView.findViewById(R.id.fragment_footer_layout);
        mPlayList = (RelativeLayout) mMainView.findViewById(R.id.footer_layout);

        // The hosting activity must be a HomeActivity or this cast throws ClassCastException; the
        // header height is needed before the footer parameters below are built.
        MARTGIN_BOTTOM = ((HomeActivity) getActivity()).getHeaderViewHeight();
        setToolBarPro();

        this.params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Below API 12 the footer gets fresh bottom-aligned parameters without a margin and edit
        // actions are enabled; otherwise the shared params also carry the header-height bottom
        // margin.
        if (Build.VERSION.SDK_INT < 12) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            mPlayListRl.setLayoutParams(params);
            mEditButtonEnable = true;
        } else {
            this.params.bottomMargin = MARTGIN_BOTTOM;
            mPlayListRl.setLayoutParams(this.params);
        }

        // Registered here and unregistered in onDestroy, so play changes reach
        // onPlayingItemChanged and onPlayingItemStateChanged for the whole time the fragment
        // lives.
        registerPlayingItemChangedObserver(this);
        return mMainView;
    }

    /**
     * Measures the footer with both specs 0 (unspecified) so its measured height is known before
     * layout; top and bottom come from its current layout position, with the bottom pushed down by
     * the header height.
     */
    private void setToolBarPro() {
        if (mPlayListRl != null) {
            mPlayListRl.measure(0, 0);
            mTabBarY1 = mPlayListRl.getTop();
            mTabBarY2 = mPlayListRl.getBottom() + MARTGIN_BOTTOM;
            mTabBarHeihgt = mPlayListRl.getMeasuredHeight();
        }
    }

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void handleTabBarHideOrShow(MotionEvent event, float downY, int headerHeight) {
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Normal mode: a tap starts playback unless the adapter already marks playback as started,
        // a flag onResume resets. The row must exist and carry a non-empty data path, because the
        // blank entries from the folder listing are not playable until their page arrives.
        if (mMusicHelper.getCurrentModel() == 0) {
            if (mListViewAdapter.isPlaying) {
                // if is playing,do nothing
            } else {
                if (!Utils.hasNetwork(getActivity().getBaseContext())) {
                    DlnaApplication.showToast(com.huawei.android.ttshare.R.string.alert_message, Toast.LENGTH_SHORT);
                } else if (mDatas.size() > position && mDatas.get(position).getItemNode() != null && !TextUtils.isEmpty(mDatas.get(position).getItemNode().getData())) {
                    // itemClick from the base class starts playback and updates mPlayState and
                    // mPlayingUrl, which are then handed to the adapter so row colours follow the
                    // playing item.
                    itemClick(adapterView, view, position, id, null, null);
                    mListViewAdapter.setPlayState(mPlayState);
                    mListViewAdapter.setPlayUrl(mPlayingUrl);
                    mListViewAdapter.isPlaying = true;
                    setItemAudioPlayFlag(adapterView, view);
                } else {
                    DlnaApplication.showToast(com.huawei.android.ttshare.R.string.audioPlayer_ErrorFile, Toast.LENGTH_SHORT);
                }
            }
        } else if (mMusicHelper.getCurrentModel() == 1) {
            PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder itemHolder = (ViewItemHolder) view.getTag();
            if (item.getChecked() == false) {
                if (mDatas.size() <= position || mDatas.get(position).getItemNode() == null || TextUtils.isEmpty(mDatas.get(position).getItemNode().getData())) {
                    return;
                }
                item.setChecked(true);
                mSelectedFiles.add(item.getItemNode().getData());
                mSelectedItemInfos.add(item);
                // mCheckBox is the checked image and mCheckBox2 the unchecked one; exactly one of
                // them is visible at a time.
                itemHolder.mCheckBox.setVisibility(View.VISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.INVISIBLE);
            } else {
                item.setChecked(false);
                mSelectedFiles.remove(item.getItemNode().getData());
                mSelectedItemInfos.remove(item);
                itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.VISIBLE);
            }
            setSelectedNum(mSelectedFiles.size());
            // The listener field must be set while multi-select mode is active; it receives the
            // new selected count after each toggle.
            onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
        }
    }

    /**
     * Writes the count as "( n )" and switches the select-all button to its cancel label only when
     * n equals the full mDatas size, which includes rows whose data is still empty; with 12 rows,
     * selecting all 12 flips the label and mIsSelectedAll, while 11 keeps the select-all label.
     */
    public void setSelectedNum(int size) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("( ");
        buffer.append(size);
        buffer.append(" )");
        mSelectedNum.setText(buffer.toString());
        if (size == mDatas.size()) {
            mIsSelectedAll = true;
            mEditSelectAllButton.setText(getResources().getString(R.string.cancle_select_all));
        } else {
            mIsSelectedAll = false;
            mEditSelectAllButton.setText(getResources().getString(R.string.select_all));
        }
    }

    // set playing flag and change color
    private void setItemAudioPlayFlag(AdapterView<?> adapterView, View view) {
        // Walks only the row views currently attached to the list: the tapped row is recoloured as
        // playing and every other row is reset; rows scrolled off screen are recoloured later by
        // ListViewAdapter.refreshItemView.
        int PlayingThemeColor = Color.parseColor("#27bec6");
        int NormalThemeColor = Color.parseColor("#d8000000");
        int authorNormalColor = Color.parseColor("#a5000000");
        for (int j = 0; j < adapterView.getChildCount(); j++) {
            View mView = adapterView.getChildAt(j);
            if (mView != null && mView == view) {
                // change play icon
                if (mPlayState != 2) {
                    // The tapped row's play flag and its container are hidden unless mPlayState is
                    // 2.
                    mView.findViewById(R.id.play_flag_layout).setVisibility(View.GONE);
                    mView.findViewById(R.id.fileplay_audio_list).setVisibility(View.GONE);
                }
                ((TextView) mView.findViewById(R.id.filelist_fileName_video_list)).setTextColor(PlayingThemeColor);

            } else if (mView != null) {
                // change play icon if needed.
                mView.findViewById(R.id.play_flag_layout).setVisibility(View.GONE);
                mView.findViewById(R.id.fileplay_audio_list).setVisibility(View.GONE);
                ((TextView) mView.findViewById(R.id.filelist_fileName_video_list)).setTextColor(NormalThemeColor);
                ((TextView) mView.findViewById(R.id.filelist_fileName_author)).setTextColor(authorNormalColor);

            }
        }
    }

    @Override
    public void onAdapterViewTouch(View v, MotionEvent event) {
        // do nothing
    }

    /**
     * Only entries with a non-null data path take part, so rows not yet loaded are never checked
     * or counted; with 30 rows of which 20 are loaded, select-all shows "( 20 )".
     */
    private void setSelectAllOrCancel(boolean isSelectAll) {
        List<PlayListItemInfo> datas = new ArrayList<PlayListItemInfo>();
        for (PlayListItemInfo dlnaListItemInfo : mDatas) {
            if (dlnaListItemInfo.getItemNode().getData() != null) {
                datas.add(dlnaListItemInfo);
            }
        }
        if (isSelectAll) {
            setAllItemState(datas, true);
            mEditSelectAllButton.setText(getResources().getString(R.string.cancle_select_all));
            mSelectedNum.setText("( " + datas.size() +  " )");

            // The item selection is rebuilt from the filtered rows rather than appended to, so
            // pressing select-all twice does not duplicate items.
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(datas);
        } else {
            setAllItemState(datas, false);
            mEditSelectAllButton.setText(getResources().getString(R.string.select_all));
            mSelectedNum.setText("( 0 )");

            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }
        // change all item state
        mIsSelectedAll = isSelectAll;
        // This redraw changes only check images, so album art is not reloaded; the scroll listener
        // turns the flag back on.
        mListViewAdapter.isNeedToRefresh = false;
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public int getSelectorFileNumber() {
        return mSelectedFiles.size();
    }

    @Override
    public void onSlectButtonClick() {
        // Enters multi-select mode: clears any earlier selection, switches the helper to mode 1,
        // and shows the edit bar pinned to the bottom at 55 dp while the play-list footer is
        // hidden.
        textView_bottom.setVisibility(View.VISIBLE);
        setSelectAllOrCancel(false);
        mMusicHelper.setCurrentMode(1);
        mCloudUpLoadBtnLayout.setVisibility(View.VISIBLE);
        // In this mode the cloud button acts as download, so its icon changes; onClick hands the
        // selection to DownloadManager from it.
        mCloudUpLoadBtn.setImageResource(R.drawable.my_phone_icon_download);
        mDeleteBtn.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(
				getActivity(), 55.0F));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mEditHandleLayout.setLayoutParams(params);
        mEditHandleLayout.setVisibility(View.VISIBLE);
        mPlayListRl.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Branches by identity of the clicked view; cancelEditMode and pushEditMode reach the
        // cancel and push branches through performClick.
        if (v == mEditSelectAllButton) {
            setSelectAllOrCancel(!mIsSelectedAll);
        } else if (v == mCancelEditBtn) {
            // Leaving edit mode: back to mode 0, edit bars hidden, listener told, then every check
            // cleared through setSelectAllOrCancel.
            textView_bottom.setVisibility(View.GONE);
            mMusicHelper.setCurrentMode(0);
            mEditHandleLayout.setVisibility(View.GONE);
            mToolBar.setVisibility(View.GONE);
            mToolBarShadow.setVisibility(View.GONE);
            if (onCancelMultipleChoiceClickListenr != null) {
                onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
            }
            setSelectAllOrCancel(false);

        } else if (v == mDeleteBtn) {
            // Delete needs network, a non-empty selection and a data path on every selected item;
            // one blank item rejects the whole batch with an error toast.
            if (!Utils.hasNetwork(getActivity().getBaseContext())) {
                DlnaApplication.showToast(com.huawei.android.ttshare.R.string.alert_message, Toast.LENGTH_SHORT);
                return;
			} else if (checkSelectedItemInfos()) {
				DlnaApplication.showToast(R.string.del_error_file, Toast.LENGTH_SHORT);
                return;
            } else if (mSelectedItemInfos.size() > 0) {
                final EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(getActivity());
                deleteDialog.setDefaultText(R.string.alert_title, R.string.comfirm_delete, R.string.cancel, R.string.delete);
                deleteDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

                    @Override
                    public void leftClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void rigntClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        // The chain starts with item 0 on a background thread, and each later item
                        // is requested by deleteNextMusicFile after the previous reply;
                        // deleteIndex, the progress dialog and isShowToast are set before that
                        // first request, and the delete button stays disabled until setBtnEnable.
                        deleteIndex = 0;
                        show_delete_dialog();
                        isShowToast = true;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                String fileData = mSelectedItemInfos.get(deleteIndex).getItemNode().getData();
                                m660deleteFile(fileData);
                            }
                        }).start();

                        // set button can't click
                        mDeleteBtn.setEnabled(false);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                deleteDialog.show();

            } else {
				DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
                return;
            }
        } else if (v == mCloudUpLoadBtnLayout) {
            if (!Utils.hasNetwork(getActivity().getBaseContext())) {
                DlnaApplication.showToast(com.huawei.android.ttshare.R.string.alert_message, Toast.LENGTH_SHORT);
                return;
            } else if (mSelectedItemInfos.size() > 0) {
                // Hands the selected items to DownloadManager; edit mode is left, and the toast
                // names the SD download folder, only when it reports that downloads started.
                boolean started = DownloadManager.getInstance().startInitDownloads(mSelectedItemInfos, 5);
                if (started) {
                    cancelEditMode();

                    DlnaApplication.showToast(
                            String.format(getResources().getString(R.string.add_load_list_message),
                                    "/" + FusionField.DOWNLOAD_PATH_SD), Toast.LENGTH_SHORT);
                }
            } else {
				DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
                return;
            }

        } else if (v == mPushBtn) {
            // Pushes the whole selection as audio to a renderer through the base class, anchored
            // on the main view.
            if (mSelectedItemInfos.size() > 0) {
                pushMultiMediaToDMR(mSelectedItemInfos, mMainView, "audio", null, null);
            } else {
				DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
                return;
            }
        }

    }

    /**
     * Returns true as soon as one selected item has an empty or null data path; an empty selection
     * returns false.
     */
    private boolean checkSelectedItemInfos() {
        if (mSelectedItemInfos.size() > 0) {
            for (int i = 0; i < mSelectedItemInfos.size(); i++) {
                if (TextUtils.isEmpty(mSelectedItemInfos.get(i).getItemNode().getData())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up the overlay views that mDownloadHandler and resetDownloadProgressBar write to and
     * brings the overlay to the front; those handlers need these fields set first.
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
     * Bound to the looper of the thread that builds the fragment; msg.what chooses the action: -1
     * resets as failed, 0 hides the overlay with a capacity toast, 1 and 7 reset as complete, 2
     * sends message 10 to HomeActivity after 3000 ms, and 11 updates progress.
     */
    private final Handler mDownloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -1:
                resetDownloadProgressBar(false);
                break;
            case 0:
                progressbar_layout.setVisibility(View.GONE);
                DlnaApplication.showToast(R.string.download_huawei_off_capacity, Toast.LENGTH_LONG);
                break;
            case 1:
            case 7:
                // Completion schedules follow-up message 2 and drops any queued message 1 before
                // resetting the overlay, so one completion is reported once.
                mDownloadHandler.sendEmptyMessage(2);
                mDownloadHandler.removeMessages(1, null);
                resetDownloadProgressBar(true);
                break;
            case 2:
                ((HomeActivity) getActivity()).mHandler.sendEmptyMessageDelayed(10, 3000);
                break;
            case 11:
                Bundle data = msg.getData();
                // arg2 0 starts a new file: the percentage resets and the text shows the file
                // name, middle-ellipsized, and "item/filecount", for example "3/10".
                if (msg.arg2 == 0) {
                    percent_textView.setText("0%");

                    filename_textView.setText(data.getString("fileName"));
                    filename_textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    which_textView.setText(data.getInt("item") + "/" + data.getInt("filecount"));
                } else if (msg.arg2 == 1) {
                    // arg2 1 carries the percentage in arg1; values 0 to 99 and exactly 100 are
                    // shown, and anything outside that range is ignored.
                    if (msg.arg1 < 100 && msg.arg1 >= 0) {
                        down_progressBar.setProgress(msg.arg1);
                        percent_textView.setText(msg.arg1 + "%");
                    }
                    if (msg.arg1 == 100) {
                        down_progressBar.setProgress(100);
                        percent_textView.setText("100%");
                    }
                }
                // Queued progress messages are dropped after one is handled, so a backlog does not
                // replay old percentages.
                mDownloadHandler.removeMessages(11, null);

                break;
            default:
                break;
            }
        }
    };

    /**
     * Clears the overlay, shows a success toast ending with mStoragePath or a failure toast,
     * re-enables the download button, and leaves edit mode without redrawing the list.
     */
    private void resetDownloadProgressBar(boolean isComplete) {
        down_progressBar.setProgress(0);
        percent_textView.setText("0%");

        filename_textView.setText("");
        which_textView.setText("");
        if (isComplete) {
            DlnaApplication.showToast(
                    getResources().getString(R.string.download_huawei_completed)
                            + getResources().getString(R.string.storge_path) + mStoragePath, Toast.LENGTH_SHORT);
        } else {
            DlnaApplication.showToast(R.string.download_huawei_filed, Toast.LENGTH_SHORT);
        }
        progressbar_layout.setVisibility(View.GONE);
        mCloudUpLoadBtnLayout.setEnabled(true);
        notifiedUIChange(false, false);
    }

    public AlertDialog dialog_delete;

    private void show_delete_dialog() {
        // A non-cancelable progress dialog for the delete chain, dismissed by setBtnEnable; the
        // layout is set on the window after show() because AlertDialog installs its own content
        // the first time it is shown.
        dialog_delete = new AlertDialog.Builder(getActivity()).create();
        dialog_delete.setCancelable(false);
        dialog_delete.show();
        Window window = dialog_delete.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(com.huawei.android.ttshare.R.layout.progressbar);
    }

    //delete item
    private void m660deleteFile(String fileurl) {
        String filePath = fileurl.substring(fileurl.indexOf("/", 10));
        filePath = CommErrorStringUtil.deletePathConvert(filePath);
        String param = "[" + filePath + "]";
        M660XmlParser.getInstance(getActivity()).deleteItem(++MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(),
                MagicBoxClientActivityEvent.getmSelectedUserName(false), param, uiCallBackListener);

    }

    private void galleryStopSroll() {
        // Removing before posting merges several calls into one pending run of mDataGetRunnable on
        // mHandler.
        mHandler.removeCallbacks(mDataGetRunnable);
        mHandler.postDelayed(mDataGetRunnable, 0L);
    }

    private void deleteNextMusicFile(boolean isFileDeleted) {
        // Called after each delete reply: while the chain runs and items remain, a success
        // advances deleteIndex and requests the next file, while a failure or the last item ends
        // the chain. With 3 selected files where the second fails with a non send-next error, the
        // third is never sent and the summary reports 1 success and 2 failures.
        Log.d(TAG, "deleteSuccessIndex.size()=" + deleteSuccessIndex.size() + ",deleteIndex=" + deleteIndex);
        if (isShowToast) {
            if (mSelectedItemInfos == null || mSelectedItemInfos.size() <= 0) {
                return;
            }
            if (isFileDeleted && mSelectedItemInfos != null && deleteIndex < mSelectedItemInfos.size() - 1) {
                deleteIndex++;
                final String fileData = mSelectedItemInfos.get(deleteIndex).getItemNode().getData();
                m660deleteFile(fileData);
            } else {
                // Finishing touches mDatas, caches and views, so it runs on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                successsFile = deleteSuccessIndex.size();
                failedFile = mSelectedItemInfos.size() - deleteSuccessIndex.size();

                //delete success file
                int[] sort = new int[deleteSuccessIndex.size()];
                // sort collects the mDatas positions of deleted items before any removal, while
                // they still match the cached row positions in lstPosition.
                int sortCount = 0;
                for (int i = 0; i < mSelectedItemInfos.size(); i++) {
                    if (deleteSuccessIndex.contains(i)) {
                        sort[sortCount++] = mDatas.indexOf(mSelectedItemInfos.get(i));
                        AsyncLoadImageCache.getInstance(getActivity()).deleteCacheFiles(mSelectedItemInfos.get(i).getItemNode().getData());
                    }
                }
                // Cached positions are shifted before the items leave mDatas;
                // sortAndChangeListPosition explains why the order is highest first.
                sortAndChangeListPosition(sort);
                for (int i = 0; i < mSelectedItemInfos.size(); i++) {
                    if (deleteSuccessIndex.contains(i)) {
                        // Removed by object rather than by position, so one removal cannot shift
                        // the target of the next.
                        mDatas.remove(mSelectedItemInfos.get(i));
                    }
                }

                // clear
                deleteIndex = 0;
                mSelectedItemInfos.clear();
                deleteSuccessIndex.clear();
                // The single folder record's count drops by the number of files actually deleted.
                deleteFolderInfoCount(successsFile);
                // check if need to change ui.
                setBtnEnable();
                loadingView(false);
                // The refresh leaves edit mode, which clears the remaining check state, and
                // redraws with album art reload.
                notifiedUIChange(true, true);
                    }
                });
            }
        }

    }

    /**
     * Acts only when exactly one folder record is held: a count above deleteCount is reduced,
     * otherwise the folder is removed; count 10 with 3 deleted leaves 7, count 3 with 3 deleted
     * removes it.
     */
    private void deleteFolderInfoCount(final int deleteCount) {
        if (mDirinfo.size() == 1 && (FloderDataInfo) mDirinfo.get(0) != null) {
            FloderDataInfo folder = (FloderDataInfo) mDirinfo.get(0);
            Log.d(TAG, "MagicMusicFragment,begin,  Count=" + folder.getmCount() + ",deleteCount=" + deleteCount);
            if (folder.getmCount() > deleteCount) {
                folder.setmCount(folder.getmCount() - deleteCount);
            } else {
                mDirinfo.remove(folder);
            }
        }
    }

    @Override
    public void loadingView(final boolean status) {
        // Posts to the UI thread so reply handlers on other threads can call it. true shows the
        // spinner and hides list and empty view; false hides the spinner and shows the list when
        // mDatas has rows, or the empty view when it has none.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (status) {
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


    private void setBtnEnable() {
        // Last step of a delete chain, on the UI thread: re-enables delete, dismisses the progress
        // dialog, hides the list when nothing is left, shows success and failure counts, then
        // resets the counters and isShowToast so later delete replies are ignored.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mDeleteBtn.setEnabled(true);
                if (dialog_delete != null && dialog_delete.isShowing()) {
                    dialog_delete.dismiss();
                }
                if (mDatas.isEmpty()) {
                    mListView.setVisibility(View.INVISIBLE);
                } else {
                    if (mListView.getVisibility() != View.VISIBLE) {
                        mListView.setVisibility(View.VISIBLE);
                    }
                }
                Toast.makeText(getActivity(),
                        String.format(getResources().getString(R.string.delete_file_info, successsFile, failedFile)),
                        Toast.LENGTH_SHORT).show();
                failedFile = 0;
                successsFile = 0;
                isShowToast = false;
            }
        });
    }


    @Override
    protected void notifiedUIChange(final boolean needToRefresh, final boolean dataSetChanged) {
        // Posted to mHandler so callers on other threads can use it; both branches leave edit
        // mode, only needToRefresh redraws, and dataSetChanged then decides whether getView
        // reloads album art.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (needToRefresh) {
                    cancelEditMode();
                    mListViewAdapter.isNeedToRefresh = dataSetChanged;
                    mListViewAdapter.notifyDataSetChanged();
                } else {
                    cancelEditMode();
                }
            }
        });
    }

    protected void notifiedUIChange(final int startPosition, final int endPosition) {
        // Refreshes rows startPosition..endPosition inclusive through the views cached in the
        // parallel lists lstPosition and lstView, stopping at the first position with no cached
        // view; rows whose icon tag is not true get title, artist and an async thumbnail sized by
        // the helper's thumb dimensions.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelEditMode();
                for (int i = startPosition; i <= endPosition; i++) {
                    int cacheIndex = lstPosition.indexOf(i);
                    View item = cacheIndex >= 0 ? lstView.get(cacheIndex) : null;
                    if (item == null) {
                        break;
                    }
                    ViewItemHolder item2 = (ViewItemHolder) item.getTag();
                    ImageView view = (ImageView) item.findViewById(R.id.imgdetail);
                    boolean isRefreshing = false;
                    // The tag is the Boolean set to false when getView inflates the row; a view
                    // without it would fail this unboxing.
                    isRefreshing = (Boolean) item2.mImageIcon.getTag();
                    if (isRefreshing != true) {
                        if (i < mDatas.size()) {
                            String url = mDatas.get(i).getItemNode().getAlbumArtUri();
                            String filePath = mDatas.get(i).getItemNode().getData();
                            Log.d(TAG, "COMMAND_AUDIO --- > " + url + " :::: " + mDatas.get(i).getItemNode().getTitle());
                            if (mDatas.get(i).getItemNode() instanceof AudioDataInfo) {
                                AudioDataInfo vv = (AudioDataInfo) mDatas.get(i).getItemNode();
                                item2.mAuthor.setText(vv.getmArtist());
                                item2.mText.setText(mDatas.get(i).getItemNode().getTitle());
                            }
                            // Thumbnails are queued only for entries that already have a data
                            // path.
                            if (filePath != null) {
                                AsyncLoadImageCache.getInstance(getActivity()).addAsyncLoadImage(item2.mImageIcon, url,
                                        filePath, mMusicHelper.mThumbWidthPx, mMusicHelper.mThumbHeightPx);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void cancelEditMode() {
        // Goes through performClick so the cancel branch of onClick runs in full, including
        // clearing the selection.
        mCancelEditBtn.performClick();
    }

    @Override
    public void pushEditMode() {
        mPushBtn.performClick();
    }

    @Override
    public void onResume() {
        // Hides the footer, builds the adapter once around the shared mDatas list and attaches it,
        // and resets the playing and art-refresh flags; the scroll listener set here is removed in
        // onPause, so paging requests start only while resumed.
        if (mPlayListRl != null) {
            mPlayListRl.setVisibility(View.GONE);
        }
        if (mListViewAdapter == null) {
            mListViewAdapter = new ListViewAdapter(getActivity(), mMusicHelper, mDatas);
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

    @Override
    public void loadData() {
        super.loadData();
        // Without a device address only the empty state is shown. Otherwise mXmlParser is set
        // here, as getFirstListData and the paging runnable need it, the listing request goes out
        // on a new thread, and the spinner stays until a reply handler calls loadingView(false).
        String ip = DeviceFinderByATP.getInstance().getDeviceIp();
        if (ip == null || ip.equals("")) {
            loadingView(false);
        } else {
            mXmlParser = M660XmlParser.getInstance(getActivity());
            new Thread() {
                public void run() {
                    mXmlParser.getAudiosDateInfo(++MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(),
                            MagicBoxClientActivityEvent.getmSelectedUserName(false), Contents.BROSWERTYPE_DAY,
                            uiCallBackListener);
                }
            }.start();

            loadingView(true);
        }

    }

    //获取第一页数据
    public void getFirstListData() {
        // Requests rows 1 to min(PAGE_ADD, size) in the 1-based "start#end" form: 40 rows give
        // "1#15", 8 rows give "1#8", and an empty list sends nothing. mXmlParser must already be
        // set by loadData.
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
            Log.d(TAG, "inData :::::--> 1" + inData);
        }
        if (inData != null && startIndex != -1 && endIndex != -1) {
            Log.d(TAG, "inData :::::--> 2" + inData);
            int cmdSeq = ++MagicBoxClientActivityEvent.commandId;
            // The range is stored under the sequence before the request goes out, so even a
            // fast reply finds it.
            mDataMap.put(cmdSeq, new CommandPageInfo(startIndex, endIndex));
            mXmlParser.getAudiosInfo(cmdSeq, DlnaApplication.getUid(),
                    MagicBoxClientActivityEvent.getmSelectedUserName(false), inData, uiCallBackListener);
        }
    }

    public void setEditButtonSate(boolean b) {
        mEditButtonEnable = b;
        // Disabling leaves edit mode through the cancel button when the toolbar is visible.
        if (!b) {
            if (mToolBar.getVisibility() == View.VISIBLE) {
                mCancelEditBtn.performClick();
            }
        }

    }

    /**
     * Draws rows from the list it is given, which the fragment shares with its helper, so changes
     * made by reply handlers appear after notifyDataSetChanged. Every item node must be an
     * AudioDataInfo, since getView casts it to read the artist. Play url, play state and
     * isNeedToRefresh are set by the fragment and decide row colours and whether album art is
     * reloaded.
     */
    public static class ListViewAdapter extends BaseAdapter {
        private static final int HEIGHT_THUMB = 130;
        private static final int WIDTH_THUMB = 130;
        public static boolean gridDerector = true;
        String mPlayUrl;
        boolean isPlaying = false;
        boolean isNeedToRefresh = true;
        /**
         * Latest play state from the player observer; -1 until the first state arrives.
         */
        int mPlalyState = -1;
        int mPlayItemIndex = -1;

        final Bitmap defaultIcon;
        final Context mContext;
        final List<PlayListItemInfo> mDatas;
        final MagicMusicFragmentContentHelper mFragmentContentHelper;

        public ListViewAdapter(Context context, MagicMusicFragmentContentHelper FragmentContentHelper,
                List<PlayListItemInfo> dataList) {
            mContext = context;
            mDatas = dataList;
            mFragmentContentHelper = FragmentContentHelper;

            // The default icon bitmap is read once and reused for every new row.
            defaultIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_icon_music)).getBitmap();
        }

        @Override
        public int getCount() {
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

        int taskposition = 0;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewItemHolder item;
            PlayListItemInfo listinfo = mDatas.get(position);
            if (convertView == null) {
                item = new ViewItemHolder();
                convertView = View.inflate(mContext, com.huawei.android.ttshare.R.layout.mediacontent_video_list, null);

                item.mImageIcon = (ImageView) convertView.findViewById(R.id.file_audio_list);
                item.mImageIcon.setImageBitmap(defaultIcon);
                item.mImageIcon.setTag(false);
                item.mCheckBox = (ImageView) convertView.findViewById(R.id.fileshare_video_list);
                item.mCheckBox2 = (ImageView) convertView.findViewById(R.id.fileshare_video_list2);

                item.mFileVideo = (ImageView) convertView.findViewById(R.id.share_is_video_list);
                item.mFileShare = (ImageView) convertView.findViewById(R.id.share_hand_video_list);
                item.mText = (TextView) convertView.findViewById(R.id.filelist_fileName_video_list);
                item.mAuthor = (TextView) convertView.findViewById(R.id.filelist_fileName_author);
                item.mAudioPlayFlag = (ImageView) convertView.findViewById(R.id.fileplay_audio_list);
                item.belowLine = (ImageView) convertView.findViewById(R.id.devider_below);
                convertView.setTag(item);
                item.position = position;
                if (item.mAuthor.getVisibility() != View.VISIBLE) {
                    item.mAuthor.setVisibility(View.VISIBLE);
                }
                if (item.mImageIcon.getVisibility() == View.GONE) {
                    item.mImageIcon.setVisibility(View.GONE);
                }

                item.mText.setText(listinfo.getItemNode().getTitle());
                String author = ((AudioDataInfo) listinfo.getItemNode()).getmArtist();
                if (author == null) {
                    // A missing artist is shown as the literal text "<unknown>".
                    item.mAuthor.setText("<unknown>");
                } else {
                    item.mAuthor.setText(author);
                }
                // From API 19 both check images get the same right margin from resources.
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    params.setMargins(0, 0,
                            mContext.getResources().getDimensionPixelSize(R.dimen.fileshare_list_item_margin_right), 0);
                    item.mCheckBox.setLayoutParams(params);
                    item.mCheckBox2.setLayoutParams(params);
                }

            } else {
                item = (ViewItemHolder) convertView.getTag();
                ImageView view = (ImageView) convertView.findViewById(R.id.imgdetail);
                boolean isRefreshing = false;
                isRefreshing = (Boolean) item.mImageIcon.getTag();
                if (isRefreshing != true) {
                    item.mText.setText(listinfo.getItemNode().getTitle());
                    String author = ((AudioDataInfo) listinfo.getItemNode()).getmArtist();
                    if (author == null) {
                        item.mAuthor.setText("<unknown>");
                    } else {
                        item.mAuthor.setText(author);
                    }
                    String url = mDatas.get(position).getItemNode().getAlbumArtUri();
                    String filePath = mDatas.get(position).getItemNode().getData();
                }
            }
            // set item background
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.list_item_bg_02);
            } else {
                convertView.setBackgroundResource(R.drawable.list_item_bg_01);
            }
            // set bottom line visible if last one.
            if (position == mDatas.size() - 1) {
                item.belowLine.setVisibility(View.VISIBLE);
            } else {
                item.belowLine.setVisibility(View.GONE);
            }
            String url = listinfo.getItemNode().getAlbumArtUri();
            // Album art is reloaded only when the fragment allows it and the item has an art url;
            // select-all redraws turn this off.
            if (isNeedToRefresh && !TextUtils.isEmpty(url)) {
                ImageLoad.getInstance(mContext).refreshImageUI(item.mImageIcon, url);
            }
            // taskposition keeps the last non-zero position drawn.
            if (position != 0) {
                taskposition = position;
            }
            item.position = position;
            // Any failure while applying play and selection state is logged and the row is still
            // returned.
            try {
                refreshItemView(item, listinfo);
            } catch (Throwable e) {
                DebugLog.w(TAG, e);
            }
            return convertView;
        }

        private void refreshItemView(final ViewItemHolder holder, final PlayListItemInfo info) throws Throwable {
            // Compares the row's data path with mPlayUrl: a match gets the playing colour and, for
            // states 0 and 1, a hidden play flag; a different path, or an empty path or url, gets
            // normal colours and a hidden flag. The mode switch then sets the flag container and
            // check images.
            String name = info.getItemNode().getData();

            if (!TextUtils.isEmpty(name) && (!TextUtils.isEmpty(mPlayUrl)) && (name.equals(mPlayUrl))) {
                String audioColor = "#27bec6";
                int PlayingThemeColor = Color.parseColor(audioColor);
                String authorNormalText = "#a5000000";
                int authorNormalColor = Color.parseColor(authorNormalText);

                holder.mText.setTextColor(PlayingThemeColor);
                holder.mAuthor.setTextColor(authorNormalColor);

                // The combined test reduces to a play state of 0 or 1.
                if ((mPlalyState != 2) && (mPlalyState != 3) && ((mPlalyState == 1) || (mPlalyState == 0))) {
                    ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
                    holder.mAudioPlayFlag.setVisibility(View.GONE);
                }
            } else if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(mPlayUrl)) && (!name.equals(mPlayUrl))) {
                ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
                holder.mAudioPlayFlag.setVisibility(View.GONE);
                int NormalThemeColor = Color.parseColor("#d8000000");
                int authorNormalColor = Color.parseColor("#a5000000");
                holder.mAuthor.setTextColor(authorNormalColor);

                holder.mText.setTextColor(NormalThemeColor);
            } else if ((TextUtils.isEmpty(name)) || (TextUtils.isEmpty(mPlayUrl)) || (mPlalyState == -1)) {
                ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
                holder.mAudioPlayFlag.setVisibility(View.GONE);
                int NormalThemeColor = Color.parseColor("#d8000000");
                int authorNormalColor = Color.parseColor("#a5000000");
                holder.mAuthor.setTextColor(authorNormalColor);

                holder.mText.setTextColor(NormalThemeColor);
            }

            // Mode 0 mirrors the flag's visibility on its container and shows the unchecked image;
            // mode 1 hides the flag, shows the container, and shows the image matching the item's
            // checked state, with null counted as unchecked.
            switch (mFragmentContentHelper.getCurrentModel()) {
            case 0:// normal mode
                if (holder.mAudioPlayFlag.getVisibility() == View.VISIBLE) {
                    ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.VISIBLE);
                } else if (holder.mAudioPlayFlag.getVisibility() == View.GONE) {
                    ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
                }

                holder.mCheckBox.setVisibility(View.INVISIBLE);
                holder.mCheckBox2.setVisibility(View.VISIBLE);
                break;
            case 1:// multi-select mode
                if (holder.mAudioPlayFlag.getVisibility() == View.VISIBLE) {
                    holder.mAudioPlayFlag.setVisibility(View.GONE);
                }

                ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.VISIBLE);
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox2.setVisibility(View.INVISIBLE);

                if ((info.getChecked() == null) || (!info.getChecked())) {
                    holder.mCheckBox.setVisibility(View.INVISIBLE);
                    holder.mCheckBox2.setVisibility(View.VISIBLE);
                } else {
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                    holder.mCheckBox2.setVisibility(View.INVISIBLE);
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
     * onScroll keeps the previous and current first visible positions whenever they change, so
     * their difference tells the last scroll direction; when scrolling goes idle, the direction
     * and first row are saved and mDataGetRunnable is scheduled. Any state change re-enables album
     * art reload.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Downward (true) when the first visible row did not move back, for example
                // oldfirst 10 and newfirst 14.
                gridDerector = (newfirst - oldfirst >= 0) ? true : false;
                mFirstItem = view.getFirstVisiblePosition();
                galleryStopSroll();
                break;
            default:
                break;
            }
            mListViewAdapter.isNeedToRefresh = true;
        }

        @Override
        public void onScroll(final AbsListView absListView, final int firstVisibleItem,
                final int visibleItemCount, final int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            if (newfirst != firstVisibleItem) {
                oldfirst = newfirst;
                newfirst = firstVisibleItem;
            }
            mFirstItem = firstVisibleItem;
        }
    };

    //用于加载后续数据
    private Runnable mDataGetRunnable = new Runnable() {
        @Override
        public void run() {
            // Scans a window around mFirstItem for the first entry whose data path is still empty
            // and sends one 1-based inclusive range for it, at most one request per run; an empty
            // mDatas makes the window end at -1, so nothing is scanned.
            int currentIndex = mFirstItem;
            int checkStartIndex;
            int checkEndIndex;
            Log.d(TAG, "galleryStopSroll,currentItem=" + currentIndex + "," + "gridDerector=" + gridDerector);

            if (gridDerector == true) {
                // up to down,download data
                checkStartIndex = currentIndex - 8;
                // Downward looks 8 rows back and 16 ahead; the request starts one after the window
                // start (1-based), spans 51 positions, and is pulled back to end at the list size.
                // mFirstItem 20 with 100 rows scans 12..36 and sends "13#63"; with 40 rows it
                // sends "1#40".
                checkEndIndex = currentIndex + 16;
                int beginIndex = 0;
                int endIndex = 0;
                checkStartIndex = checkStartIndex > 0 ? checkStartIndex : 0;
                checkEndIndex = checkEndIndex >= mDatas.size() - 1 ? mDatas.size() - 1 : checkEndIndex;
                for (int i = checkStartIndex; i <= checkEndIndex; i++) {
                    PlayListItemInfo info = mDatas.get(i);
                    if (info != null && info.getItemNode() != null && TextUtils.isEmpty(info.getItemNode().getData())) {
                        beginIndex = checkStartIndex + 1;
                        endIndex = beginIndex + 50;
                        if (endIndex > mDatas.size()) {
                            endIndex = mDatas.size();
                            beginIndex = endIndex - 50;
                            beginIndex = beginIndex > 0 ? beginIndex : 1;
                        }

                        String inData = String.valueOf(beginIndex) + "#"
                                + String.valueOf(endIndex);
                        int cmdSeq = ++MagicBoxClientActivityEvent.commandId;
                        // The range is stored under the sequence before the request goes out, so even a
                        // fast reply finds it.
                        mDataMap.put(cmdSeq, new CommandPageInfo(beginIndex, endIndex));
                        mXmlParser.getAudiosInfo(cmdSeq, DlnaApplication.getUid(),
                                MagicBoxClientActivityEvent.getmSelectedUserName(false), inData, uiCallBackListener);
                        Log.d(TAG, "galleryStopSroll,mXmlParser getAudiosInfo :::::--> " + inData);
                        // Only the first empty entry triggers a request; the range sent covers the
                        // entries after it.
                        break;
                    }
                }
            } else {
                // down to up,update data
                checkStartIndex = currentIndex - 15;
                // Upward looks 15 rows back and 10 ahead and asks for 51 positions ending one past
                // the window end. mFirstItem 60 with 100 rows scans 45..70 and sends "21#71";
                // mFirstItem 10 scans 0..20, the start falls below 1, so it sends "1#51", capped
                // at the list size when that is smaller.
                checkEndIndex = currentIndex + 10;
                checkStartIndex = checkStartIndex > 0 ? checkStartIndex : 0;
                checkEndIndex = checkEndIndex >= mDatas.size() - 1 ? mDatas.size() - 1 : checkEndIndex;
                for (int i = checkStartIndex; i <= checkEndIndex; i++) {
                    PlayListItemInfo info = mDatas.get(i);
                    if (info != null && info.getItemNode() != null && TextUtils.isEmpty(info.getItemNode().getData())) {
                    	int beginIndex = 0;
                        int endIndex = 0;
                        endIndex = checkEndIndex + 1 ;
                        beginIndex = endIndex - 50;
                        if(beginIndex<=0){
                        	beginIndex=1;
                        	endIndex=beginIndex+50;
                        	endIndex = endIndex >= mDatas.size() ? mDatas.size() : endIndex;
                        }
                        String inData = String.valueOf(beginIndex) + "#" + String.valueOf(endIndex);
                        int cmdSeq = ++MagicBoxClientActivityEvent.commandId;
                        // The range is stored under the sequence before the request goes out, so even a
                        // fast reply finds it.
                        mDataMap.put(cmdSeq, new CommandPageInfo(beginIndex, endIndex));
                        mXmlParser.getAudiosInfo(cmdSeq, DlnaApplication.getUid(),
                                MagicBoxClientActivityEvent.getmSelectedUserName(false), inData, uiCallBackListener);
                        Log.d(TAG, "galleryStopSroll,mXmlParser getAudiosInfo :::::--> " + inData);
                        break;
                    }
                }

            }
        }
    };

    /**
     * The 1-based inclusive range sent with one page request, kept in mDataMap under its command
     * sequence until the reply or error handler removes it.
     */
    class CommandPageInfo {
        private int mBeginIndex = 0;
        private int mEndIndex = 0;

        public CommandPageInfo(int beginIndex, int endIndex) {
            mBeginIndex = beginIndex;
            mEndIndex = endIndex;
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
     * Resolved once when the class loads; appended to the download-complete toast.
     */
    public static final String mStoragePath = Environment.getExternalStorageDirectory() + "/Download";

    /**
     * Parallel static lists: lstView.get(k) is the cached row view for list position
     * lstPosition.get(k). Being static, they are shared by all instances and cleared when the
     * folder listing total changes.
     */
    public static List<Integer> lstPosition = new ArrayList<Integer>();

    public static List<View> lstView = new ArrayList<View>();

    /**
     * Scroll direction shared by the scroll listener and mDataGetRunnable; true means downward.
     */
    public static boolean gridDerector = true;

    /**
     * Previous and current first visible positions seen by onScroll.
     */
    public static int oldfirst = 0;

    public static int newfirst = 0;

    public M660XmlParser mXmlParser;

    public Thread findDeviceThread;

    /**
     * Summary counts for the finished delete chain, shown by setBtnEnable and then reset.
     */
    private int successsFile = 0;
    private int failedFile = 0;
    /**
     * Positions in mSelectedItemInfos whose delete succeeded.
     */
    private List<Integer> deleteSuccessIndex = new ArrayList<Integer>();

    /**
     * Pending page requests by command sequence; the page reply needs the stored range to know
     * which mDatas slots its items belong to.
     */
    private HashMap<Integer, CommandPageInfo> mDataMap = new HashMap<Integer, CommandPageInfo>();

    public int currentDirItem = 0;
    /**
     * Folder records from the latest listing reply; deleteFolderInfoCount adjusts their count
     * after deletes.
     */
    public List<DataBaseInfo> mDirinfo = new ArrayList<DataBaseInfo>();
    /**
     * Items from the latest page reply, cleared and refilled each time.
     */
    public List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();
    /**
     * First visible row when scrolling last stopped, read by mDataGetRunnable.
     */
    private int mFirstItem = 0;
    int mFirstVisibleItem = 0;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content helper and uiCallBackListener are set before super.onCreate; requests from
        // loadData, getFirstListData, the paging runnable and the delete chain all report through
        // this listener.
        setFragmentContentHelper(mMusicHelper);
        uiCallBackListener = new M660XmlParser.UICallBackListener() {

            @Override
            public void onError(int command, int cmdseq, int error) {
                // Each raw error is classified by CommErrorStringUtil, handled per command, then
                // per error type with toasts or dialogs on the UI thread.
                Log.d(TAG, "MagicMusicFragment--------command=" + command + ",cmdseq=" + cmdseq + ",errorType="
                        + error);
                CommErrorStringUtil.getCommErrorWhat(command, cmdseq, error, new CommErrorStringUtil.UICallBackErrorListener() {

                    @Override
                    public void onError(final int command, int cmdseq, int error, final int errorType) {
                        switch (command) {
                        case 11:
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingView(false);
                                }
                            });
                            break;
                        case 14:
                            // A failed page request forgets its range; its entries stay empty, so
                            // a later idle scroll over them requests them again.
                            if (mDataMap.containsKey(cmdseq)) {
                                mDataMap.remove(cmdseq);
                            }
                            break;
                        case 21:
                            // A delete failure continues the chain only when the error type is
                            // send-next; any other type ends it with the summary.
                            boolean errorFlag = errorType == CommErrorStringUtil.ERROR_TYPE_SEND_NEXT ? true : false;
                            deleteNextMusicFile(errorFlag);
                            break;
                        default:
                            break;
                        }
                        if (errorType == CommErrorStringUtil.ERROR_TYPE_UNKNOWN_ENSEND_NEXT) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.error_noknown, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        if (errorType == CommErrorStringUtil.ERROR_TYPE_UNLOGIN) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    CommErrorStringUtil.showReLogin(getActivity(), uiCallBackListener);
                                }
                            });
                        }
                        if (errorType == CommErrorStringUtil.ERROR_TYPE_UNREGISTER) {
                            getActivity().runOnUiThread(new Runnable() {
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
            public void onSuccessedSeq(int command, int cmdseq, int result) {
                switch (command) {
                case 4:
                    // Login success: the parser's uid is stored in the application and in
                    // preferences, the backup directory list is cleared, and an upload call with a
                    // fixed parameter string goes out on a new thread.
                    DlnaApplication application = (DlnaApplication) getActivity().getApplication();
                    DlnaApplication.mUid = M660XmlParser.getInstance(getActivity()).getUid();
                    SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);

                    M660XmlParser.getInstance(getActivity()).clearBackUpDir();
                    new Thread(new Runnable() {
                        public void run() {
                            String indataParam = "sdfsdf#0#skdjfldjfj#0";
                            M660XmlParser.getInstance(getActivity()).upLoadItem(++MagicBoxClientActivityEvent.commandId,
                                    DlnaApplication.getUid(), indataParam, null);
                        }
                    }).start();
                    break;
                case 11:
                    if (mDirinfo == null) {
                        mDirinfo = new ArrayList<DataBaseInfo>();
                    } else {
                        mDirinfo.clear();
                    }
                    // reset uploaded music count
                    SharedPreferenceManager.getInstance().putInt("upload_music_number", 0);

                    // The row total is the sum of counts of folders of type 2; a folder of any
                    // other type resets it to 0 and stops, and records that are not folders are
                    // skipped. Type 2 folders with counts 5 and 7 give 12.
                    int mediaFolderIndexlen = 0;
                    mDirinfo.addAll(mXmlParser.getlistinfo());
                    if (mDirinfo != null && mDirinfo.size() > 0) {
                        for (int i = 0; i < mDirinfo.size(); i++) {
                            DataBaseInfo floderinfo = mDirinfo.get(i);
                            if (floderinfo instanceof FloderDataInfo) {
                                if (((FloderDataInfo) floderinfo).getmFloderType() == 2) {
                                    mediaFolderIndexlen = mediaFolderIndexlen + ((FloderDataInfo) floderinfo).getmCount();
                                    
                                }else{
                                	mediaFolderIndexlen = 0;
                                	break;
                            	}
                                
                            }
                        }
                    }
                    Log.d(TAG, "MagicMusicFragment,dirFileCount=" + mediaFolderIndexlen + ",mDatas.size()="
                            + mDatas.size() + ",mDirinfo.size()=" + mDirinfo.size());
                    // Only a changed total rebuilds the list: paging state and static caches are
                    // reset, and mDatas is filled with blank AudioDataInfo entries, which the
                    // paging runnable treats as not loaded while their data path is empty; then
                    // the first window is requested through galleryStopSroll. An unchanged total
                    // keeps the current rows.
                    if (mediaFolderIndexlen != mDatas.size()) {
                        mDataMap.clear();
                        mMediaInfo.clear();
                        lstPosition.clear();
                        lstView.clear();
                        oldfirst = newfirst = mFirstItem = 0;
                        gridDerector = true;
                        mDatas.clear();
                        if (mediaFolderIndexlen > 0) {
                            for (int j = 0; j < mediaFolderIndexlen; j++) {
                            	DataBaseInfo mediainfo=new AudioDataInfo();
                            	mDatas.add(DLNAInfoUtil.convert(mediainfo));
                            }
                            galleryStopSroll();
                        }else{
                        	mDatas.clear();
                        }
                        loadingView(false);
                        notifiedUIChange(true, true);
                    } else {
                        loadingView(false);
                    }
                    break;
                case 14:
                    if (mMediaInfo == null) {
                        mMediaInfo = new ArrayList<DataBaseInfo>();
                    }
                    mMediaInfo.clear();
                    mMediaInfo.addAll(mXmlParser.getlistinfo());
                    Log.d(TAG, "COMMAND_AUDIO :::::--> 11 " + mMediaInfo.size());
                    // The stored range gives 1-based slots that are converted to 0-based. Items
                    // are written only when the range lies inside mDatas and the reply holds
                    // exactly endIndex - beginIndex + 1 items: a "13#63" request fills slots
                    // 12..62 only if 51 items arrive.
                    CommandPageInfo dataInfo = mDataMap.get(cmdseq);
                    if (dataInfo != null && mMediaInfo != null && mMediaInfo.size() > 0) {
                        int beginIndex = dataInfo.getmBeginIndex();
                        int endIndex = dataInfo.getmEndIndex();
                        int beginDataIndex = beginIndex - 1;
                        int endDataIndex = endIndex - 1;
                        int infoIndex = 0;
                        Log.d(TAG, "COMMAND_AUDIO :::::--> 22 " + beginDataIndex + " :: " + endDataIndex);
                        if (beginDataIndex >= 0 && endDataIndex >= 0 && beginDataIndex < mDatas.size()
                                && endDataIndex < mDatas.size() && beginDataIndex <= endDataIndex) {
                            if (endIndex - beginIndex + 1 == mMediaInfo.size()) {
                                for (int indexTemp = beginDataIndex; indexTemp <= endDataIndex; indexTemp++) {
                                    PlayListItemInfo temp = mDatas.get(indexTemp);
                                    // A null slot gets a converted item, and an existing entry is
                                    // replaced only when its node has no title, so rows already
                                    // loaded are not overwritten.
                                    if (temp == null) {
                                        if (mMediaInfo.size() > infoIndex) {
                                            mDatas.set(indexTemp, DLNAInfoUtil.convert(mMediaInfo.get(infoIndex)));
                                            Log.d(TAG, "COMMAND_AUDIO " + mDatas.get(indexTemp).getItemNode().getData() + " ::: "
                                                    + infoIndex + " mDatas :::::--> "
                                                    + mDatas.get(indexTemp).getItemNode().
                                                    getAlbumArtUri());
                                        }

                                    } else {
                                        if (temp.getItemNode().getTitle() == null && mMediaInfo.size() > infoIndex) {
                                        	temp.setItemNode(mMediaInfo.get(infoIndex));
                                            Log.d(TAG, "COMMAND_AUDIO " + mDatas.get(indexTemp).getItemNode().getData() + " ::: "
                                                    + infoIndex + " mDatas :::::--> " + temp.getItemNode().getAlbumArtUri());
                                        }
                                    }
                                    infoIndex++;
                                }
                            }
                        }
                        // The entry is removed only when a range was found and the reply had
                        // items; the list is redrawn with art reload either way.
                        mDataMap.remove(cmdseq);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mListViewAdapter.isNeedToRefresh = true;
                            mListViewAdapter.notifyDataSetChanged();
                        }
                    });
                    break;

                case 21:
                    // Delete success: the current position is recorded before the chain moves on,
                    // because deleteNextMusicFile may advance deleteIndex.
                    deleteSuccessIndex.add(deleteIndex);
                    deleteNextMusicFile(true);
                    break;
                default:
                    break;
                }
            }
        };
        super.onCreate(savedInstanceState);
    }

    /**
     * Holds the mode and reports counts for the shared mDatas list; onItemClick and
     * ListViewAdapter read its mode. The page-loading methods below load nothing, since rows
     * arrive through the fragment's parser replies.
     */
    public static  class MagicMusicFragmentContentHelper extends MagicMediaFragmentContentHelper {
        public int mDeviceFlag = -1;
        int mCurrentMode = 0;

        private String mQueryDir = null;
        final List<PlayListItemInfo> mDatas;
        public MagicMusicFragmentContentHelper(List<PlayListItemInfo> dataList) {
            mDatas = dataList;
        }

        public void setCurrentMode(int currentMode) {
            mCurrentMode = currentMode;
        }

        @Override
        public int getCurrentModel() {
            return mCurrentMode;
        }
        
    	/**
    	 * Returns 1 whatever mDeviceFlag holds.
    	 */
    	@Override
    	public int getDeviceFlag()
    	{
    		return 1;
    	}

        @Override
        public int getMediaSortType() {
            return mSortType;
        }

        @Override
        public String getMediaType() {
            return "audio";
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.localmediaactivity_photo);
        }

        @Override
        public String getMediaFileCountTitle() {
            // Formats the title followed by the row count, for example "T( 12 )" for title T with
            // 12 rows.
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
        public void refreshView(List<PlayListItemInfo> result) {
        }

        @Override
        public void onPostExecute(List<PlayListItemInfo> result) {

        }

        @Override
        public void clear() {
            if (mBitmapManager != null) {
                mBitmapManager.clear();
            }
            if (mImageDownloadManager != null) {
            }
        }

        @Override
        public String getStoreDir() {
            return mQueryDir;
        }

        public void setStoreDir(String storeDir) {
            mQueryDir = storeDir;
        }

        @Override
        public int getLoadDatasPage() {
            return 0;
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
        public List<PlayListItemInfo> loadItemListWithStartAndLimit(int index, int dataCount) {
            return null;
        }
        
        @Override
        public List<PlayListItemInfo> loadItemListByDate(int page) {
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
    }

    @Override
    public void onPlayingItemChanged(String action, Integer extraInfo) {

    	// For audio play changes, the new item is looked up by index extraInfo in the player's
    	// playlist for the audio push device; a valid index updates mPlayingUrl and redraws so
    	// refreshItemView colours the matching row. The music notification is updated either way,
    	// with its last flag true only while mPlayState is 1.
    	DebugLog.i(TAG, " onPlayingItemChanged ");
        if ("PLAY_ITEM_CHANGE_LOCAL_AUDIO".equals(action) || "PLAY_ITEM_CHANGE_REMOTE_AUDIO".equals(action)) {
            List<PlayListItemInfo> list = MediaPlayerManager.getInstance().getPlaylist(getPushDeviceId("audio"), 2);
            if (list != null && list.size() > extraInfo && extraInfo >= 0 && mListViewAdapter != null) {
                mPlayingUrl = list.get(extraInfo).getItemNode().getData();
                mListViewAdapter.setPlayUrl(mPlayingUrl);
                mListViewAdapter.notifyDataSetChanged();
                DebugLog.i(TAG, " onPlayingItemChanged : mPlayingUrl " + mPlayingUrl);
            }
        	if(mPlayState == 1) {
                NotificationMgr.getInstance(getActivity()).updateMusicNotification(true, getPushDeviceId("audio"), true);
        	} else {
                NotificationMgr.getInstance(getActivity()).updateMusicNotification(true, getPushDeviceId("audio"), false);
        	}
        }
        

    }

    @Override
    public void onPlayingItemStateChanged(String action, Integer extraInfo) {
    	// Stores the new state and redraws when the adapter exists; the notification shows playing
    	// only for states 2 or 3 while MediaPlayerManager reports non-empty playing info.
    	DebugLog.i(TAG, " onPlayingItemStateChanged : extraInfo " + extraInfo);
        if ("PLAY_STATE_CHANGE_LOCAL_AUDIO".equals(action) || "PLAY_STATE_CHANGE_REMOTE_AUDIO".equals(action)) {
            if (mListViewAdapter != null) {
                mPlayState = extraInfo;
                mListViewAdapter.setPlayState(extraInfo);
                mListViewAdapter.notifyDataSetChanged();
            }
            boolean bPlaying = false;
            //判断是否在播放中
            if ((mPlayState == 2)
                    || (mPlayState == 3)) {
                if (MediaPlayerManager.getInstance().getPlayingInfo() != null && !MediaPlayerManager.getInstance().getPlayingInfo().isEmpty()) {
                    bPlaying = true;
                }
            }
            NotificationMgr.getInstance(getActivity()).updateMusicNotification(bPlaying, getPushDeviceId("audio"), false);
        }

    }

    @Override
    public void onPlayerPreempted(String action) {
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer registered in onCreateView.
        unRegisterPlayingItemChangedObserver();
        super.onDestroy();
    }

    //交换listposition
    public void changeListPosition(int index) {
        // Updates cached row positions after the row at index goes away: if index itself is
        // cached, its entry leaves both parallel lists; if no cached position at or after index
        // exists, nothing changes; then every cached position above index moves down by one.
        // lstPosition [2, 5, 9] with index 5 becomes [2, 8]. mDatas must still hold the row, since
        // its size bounds the scan.
        int mediaCount = 0;
        if (null != mDatas)
            mediaCount = mDatas.size();
        int indexList;
        for (indexList = index; indexList < mediaCount; indexList++) {
            if (lstPosition.indexOf(indexList) >= 0)
                break;
        }
        int index1;
        if (indexList == index) {
            index1 = lstPosition.indexOf(index);
            lstPosition.remove(index1);
            lstView.remove(index1);
        } else if (indexList == mediaCount) {
            return;
        }
        for (int i = index + 1; i < mediaCount; i++) {
            index1 = lstPosition.indexOf(i);
            if (index1 >= 0) {
                lstPosition.set(index1, i - 1);
            }
        }
    }

    //排序
    public void sortAndChangeListPosition(int[] score) {
        // Bubble-sorts the positions into descending order, then updates the cache for each.
        // Highest first matters because each call shifts only positions above its index: for 3 and
        // 7, handling 7 first leaves 3 untouched, while handling 3 first would move the row at 7
        // to 6 before its own call.
        for (int i = 0; i < score.length - 1; i++) {
            for (int j = 0; j < score.length - i - 1; j++) {
                if (score[j] < score[j + 1]) {
                    int temp = score[j];
                    score[j] = score[j + 1];
                    score[j + 1] = temp;
                }
            }
        }
        //遍历序号
        for (int i = 0; i < score.length; i++) {
            changeListPosition(score[i]);
        }
    }

    @Override
    public void onPause() {
        // Detaching the scroll listener stops paging requests while paused; onResume attaches it
        // again.
        mListView.setOnScrollListener(null);
        super.onPause();
    }

}
