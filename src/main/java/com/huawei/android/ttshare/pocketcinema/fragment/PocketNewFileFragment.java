/*
 * Lists the files a networked device offers for download, and lets the user play one in an
 * external video viewer or switch to a multi-select mode to download or delete a selection.
 * loadData walks a chain of checks (Wi-Fi, gateway guide, hard disk). Checks that must ask the
 * network start a request, and their callbacks call loadData again until the device can be
 * queried. uiCallBackListener then receives the replies: one fills mMediaInfo and asks for the
 * downloaded list, another merges both lists with the local downloading queue into mDatas. The
 * fragment, ListViewAdapter and PocketDownloadableFragmentContentHelper share one mDatas list, and
 * the helper's mode (0 browsing, 1 selecting) decides how rows are drawn and what a tap does.
 * Device requests go out on background threads, and list and view changes are posted back to the
 * UI thread.
 */
package com.huawei.android.ttshare.pocketcinema.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.magicbox.SdCardDirUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.IDownloadSuccessCallBack;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.SingleMediaScanner;
import com.huawei.android.ttshare.magicbox.transferrecord.model.FileModel;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.transferrecord.ui.download.DownloadHandler;
import com.huawei.android.ttshare.magicbox.util.EncodeConversion;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.player.DragToDMRListener;
import com.huawei.android.ttshare.pocketcinema.CommErrorStringUtil;
import com.huawei.android.ttshare.pocketcinema.PocketCinemaXmlParser;
import com.huawei.android.ttshare.pocketcinema.info.DataBaseInfo;
import com.huawei.android.ttshare.pocketcinema.info.PocketDownloadableInfo;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.PocketCinemaClientActivityEvent;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.FileUtil;
import com.huawei.android.ttshare.util.Utils;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Acts as its own click, item-click and list-touch listener. onCreate installs uiCallBackListener,
 * which every device request in this class passes, so it must run before any load.
 */
public class PocketNewFileFragment extends PocketBaseFragment implements View.OnClickListener, DragToDMRListener.OnAdapterViewTouchListner, AdapterView.OnItemClickListener {
    private static final String TAG = "PocketNewFileFragment";
    /**
     * grid显示模式滑动探测标志
     */
    public static boolean gridDerector = true;
    /**
     * grid上一次第一个投影图片索引
     */
    public static int oldfirst = 0;
    /**
     * grid新的第一个图片投影
     */
    public static int newfirst = 0;
    /**
     * Computed once when the class loads, from the external storage directory with the Download
     * folder appended; static, so every instance shares it.
     */
    public static final String mStoragePath = Environment.getExternalStorageDirectory() + "/Download";
    /**
     * grid正在进行投影图片对应于整个adapter中的索引
     */
    public static List<Integer> lstPosition = new ArrayList<Integer>();
    /**
     * grid正在进行投影的view
     */
    public static List<View> lstView = new ArrayList<View>();
    /**
     * Built with the inherited mDatas, so the helper, the adapter created in onResume and the
     * fragment all read and change the same list object.
     */
    public PocketDownloadableFragmentContentHelper mVideoHelper = new PocketDownloadableFragmentContentHelper(mDatas);
    private TextView textView_bottom;
    private View view;
    private Button mLeftButton, mRightButton;
    /**
     * Delete confirmation dialog; its two buttons are bound to this fragment and handled in
     * onClick as mLeftButton and mRightButton.
     */
    private Dialog dialog;
	public PocketCinemaXmlParser mXmlParser;
	public AlertDialog dialog_delete;
	/**
	 * Keyed by command sequence number; the error path for list requests removes the failed entry
	 * and hides the loading view once the map is empty.
	 */
	private HashMap<Integer, CommandPageInfo> mDataMap = new HashMap<Integer, CommandPageInfo>();

    protected View mMainView;

    protected CustomListView mListView;
    protected ListViewAdapter mListViewAdapter;

    protected RelativeLayout mToolBar;
    private View mToolBarShadow;
    protected ImageView mEditSelectAllButton;
	protected TextView  mSelectAllTextView;
    protected Button mCancelEditBtn;
	protected ImageView mDeleteBtn,mCloudUpLoadBtn,mPushBtn;
	protected TextView  mDeleteTextView,mDownloadTextView;
    protected LinearLayout mEditHandleLayout;

	private TextView mSelectedNum;

	/**
	 * Set by setSelectedNum when the count equals the list size and by setSelectAllOrCancel; the
	 * select-all control in onClick toggles against it.
	 */
	private boolean mIsSelectedAll = false;

    /**
     * Draws each row from the shared list. isNeedToRefresh decides whether thumbnails are
     * requested again, and mPlayUrl together with mPlalyState pick the row drawn as playing.
     */
    public static class ListViewAdapter extends BaseAdapter{
        public static boolean gridDerector = true;
        private String mPlayUrl;
        public boolean isPlaying = false;
        final Context mContext;
        final List<PlayListItemInfo> mDatas;
        final PocketDownloadableFragmentContentHelper mFragmentContentHelper;
		/**
		 * Callers set this false before redraws that change only check marks, and true after new
		 * data arrives.
		 */
		boolean isNeedToRefresh = true;
        /**
         * -1 until setPlayState is called; onItemClick sets 2.
         */
        int mPlalyState = -1;
        int mPlayItemIndex = -1;
        /**
         * Holds the last non-zero position bound in getView.
         */
        int taskposition = 0;

        public ListViewAdapter(Context context, PocketDownloadableFragmentContentHelper fragmentContentHelper, List<PlayListItemInfo> datas) {
            mContext = context;
            mDatas = datas;
            mFragmentContentHelper = fragmentContentHelper;
            // The placeholder bitmap is decoded once per adapter and set on every newly inflated
            // row before any thumbnail load.
            defaultIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_movie)).getBitmap();
        }

        public int getCount() {
            // A null list counts as zero rows.
            return mDatas == null ? 0 : mDatas.size();
        }

        public Object getItem(int position) {
            return mDatas.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0, so ids carry no identity.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewItemHolder itemHolder = null;
            PlayListItemInfo item = null;
            // A position past the end gets a blank PocketDownloadableInfo item, so the rest of
            // getView can run without indexing out of range.
            if (position > mDatas.size()-1) {
            	Log.e("PocketNewFileFragment", "getView position invalid !");
            	item = DLNAInfoUtil.convert(new PocketDownloadableInfo("", "", "", 0, "", 0));
            } else {
            	item = mDatas.get(position);
            }
            
            // Background stripe and bottom divider are set for the bound position, on new and
            // recycled row views alike.
            if (convertView == null) {
                itemHolder = new ViewItemHolder();
                // Rows inflate with a null parent; the holder caches every child view, so recycled
                // rows skip findViewById.
                convertView = View.inflate(mContext, R.layout.pocketcontent_newfile_list, null);
                itemHolder.mImageIcon = (ImageView) convertView.findViewById(R.id.file_video_list);
                itemHolder.mImageIcon.setImageBitmap(defaultIcon);
                itemHolder.mImageIcon.setTag(false);
                itemHolder.mCheckBox = (ImageView) convertView.findViewById(R.id.fileshare_video_list);
				itemHolder.mCheckBox2 = (ImageView) convertView.findViewById(R.id.fileshare_video_list2);
                itemHolder.mFileVideo = (ImageView) convertView.findViewById(R.id.share_is_video_list);
                itemHolder.mFileShare = (ImageView) convertView.findViewById(R.id.share_hand_video_list);
                itemHolder.mText = (TextView) convertView.findViewById(R.id.filelist_fileName_video_list);
                itemHolder.mAuthor = (TextView) convertView.findViewById(R.id.filelist_fileName_author);
                itemHolder.textFileInfo =  (TextView) convertView.findViewById(R.id.file_download_status);
                itemHolder.mAudioPlayFlag = (ImageView) convertView.findViewById(R.id.fileplay_audio_list);
				itemHolder.belowLine = (ImageView)convertView.findViewById(R.id.devider_below);
				itemHolder.mUploadBG = (ImageView)convertView.findViewById(R.id.upload_border);
                convertView.setTag(itemHolder);
                
                if (itemHolder.mImageIcon.getVisibility() == View.GONE) {
                    itemHolder.mImageIcon.setVisibility(View.VISIBLE);
                }
                // 先设置tag，然后再判断背景颜色
                itemHolder.position = position;
                // Example: position 4 gets list_item_bg_01 and position 5 gets list_item_bg_02.
                if (position % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.list_item_bg_01);
				} else {
					convertView.setBackgroundResource(R.drawable.list_item_bg_02);
				}
				
				// Only the last row shows the divider; with 6 items that is position 5.
				if (position == mDatas.size() - 1) {
					itemHolder.belowLine.setVisibility(View.VISIBLE);
				} else {
					itemHolder.belowLine.setVisibility(View.GONE);
				}
				
				itemHolder.mText.setText(item.getItemNode().getTitle());
                // Size and status lines appear only for nodes that are not DLNA nodes. Status 3
                // shows the downloaded label, 2 the downloading label, and any other value clears
                // the text.
                if (!item.getItemNode().isDlna()) {
                    if (itemHolder.mAuthor.getVisibility() != View.VISIBLE) {
                        itemHolder.mAuthor.setVisibility(View.VISIBLE);
                    }
                    if (itemHolder.textFileInfo.getVisibility() != View.VISIBLE) {
                        itemHolder.textFileInfo.setVisibility(View.VISIBLE);
                    }
					String size = "";
					if (item.getItemNode() instanceof PocketDownloadableInfo){
						// Only PocketDownloadableInfo nodes have a size; the byte count is
						// formatted by FileUtil, and other nodes show an empty size.
						size = FileUtil.getFileSize(((PocketDownloadableInfo)item.getItemNode()).getFileSize());
					}
                    itemHolder.mAuthor.setText(size);
					if (item.getItemNode() instanceof PocketDownloadableInfo){
						PocketDownloadableInfo vv = (PocketDownloadableInfo)item.getItemNode();
						if (vv.getItemDownloadStatus() == 3) {
							itemHolder.textFileInfo.setText(R.string.pocket_status_downloaded);
						} else  if (vv.getItemDownloadStatus() == 2) {
							itemHolder.textFileInfo.setText(R.string.pocket_status_downloading);
						} else {
							itemHolder.textFileInfo.setText("");
						}
					}
				} else {
                    // A DLNA node on a new row hides the size line.
                    itemHolder.mAuthor.setVisibility(View.GONE);
                }
            } else {
                // A recycled row may have shown another position, so stripe, divider, title, size
                // and status are all set again here.
                itemHolder = (ViewItemHolder) convertView.getTag();
				if (position % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.list_item_bg_01);
				} else {
					convertView.setBackgroundResource(R.drawable.list_item_bg_02);
				}
				itemHolder.belowLine.setVisibility(position == mDatas.size() - 1 ? View.VISIBLE : View.GONE);
				itemHolder.mText.setText(item.getItemNode().getTitle());
				
				if (!item.getItemNode().isDlna()) {
					if (itemHolder.mAuthor.getVisibility() != View.VISIBLE) {
						itemHolder.mAuthor.setVisibility(View.VISIBLE);
					}
					if (itemHolder.textFileInfo.getVisibility() != View.VISIBLE) {
						itemHolder.textFileInfo.setVisibility(View.VISIBLE);
					}
					String size = "";
					if (item.getItemNode() instanceof PocketDownloadableInfo){
						size = FileUtil.getFileSize(((PocketDownloadableInfo)item.getItemNode()).getFileSize());
					}
					itemHolder.mAuthor.setText(size);
					if (item.getItemNode() instanceof PocketDownloadableInfo){
						PocketDownloadableInfo vv = (PocketDownloadableInfo)item.getItemNode();
						if (vv.getItemDownloadStatus() == 3) {
							itemHolder.textFileInfo.setText(R.string.pocket_status_downloaded);
						} else  if (vv.getItemDownloadStatus() == 2) {
							itemHolder.textFileInfo.setText(R.string.pocket_status_downloading);
						} else {
							itemHolder.textFileInfo.setText("");
						}
					}
				}
            }
            
            String url = item.getItemNode().getAlbumArtUri();
            // The icon's tag is set to the URL before the load request. When isNeedToRefresh is
            // false or the URL is empty, the icon keeps whatever bitmap it already shows.
            if (isNeedToRefresh && !TextUtils.isEmpty(url)) {
                itemHolder.mImageIcon.setTag(url);
                ImageLoad.getInstance(mContext).refreshImageUI(itemHolder.mImageIcon, url);
            }
            if (position != 0) {
                taskposition = position;
            }
			itemHolder.position = position;
            // A styling error is only logged; the row is still returned.
            try {
                refreshItemView(itemHolder, item);
            } catch (Throwable e) {
                DebugLog.w(TAG, e);
            }
            return convertView;
        }

        /**
         * First colors the row by comparing its data path with mPlayUrl, then sets the check
         * images and play flag from the helper's mode. Example: in mode 1 a checked item shows
         * mCheckBox and hides mCheckBox2, and an unchecked one the reverse.
         */
        private void refreshItemView(ViewItemHolder holder, PlayListItemInfo item) throws Throwable {
            String filePath = item.getItemNode().getData();
            // 如果当前播放项的filePath不为空，并不当前选中项的filePath相等
            int color;
            int authorColor;
            // The row being played gets the highlight colors. Play states 0 and 1 hide the flag
            // and its parent, and states 2 and 3 leave them as they are.
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && filePath.equals(mPlayUrl)) {
                color = Color.parseColor("#27bec6");
                authorColor = Color.parseColor("#a5000000");
                holder.mText.setTextColor(color);
                holder.mAuthor.setTextColor(authorColor);

                if (mPlalyState == 2) {

                } else if (mPlalyState == 3) {

                } else if (mPlalyState == 1 || mPlalyState == 0) {
                    // 监听播放暂停事件
                    ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
                    holder.mAudioPlayFlag.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && !filePath.equals(mPlayUrl)) {
                ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
                // Something else is playing: this row's flag is hidden and it gets the default
                // colors.
                holder.mAudioPlayFlag.setVisibility(View.GONE);

                color = Color.parseColor("#d8000000");
                authorColor = Color.parseColor("#a5000000");
                holder.mAuthor.setTextColor(authorColor);
                holder.mText.setTextColor(color);
            } else if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mPlayUrl) || mPlalyState == -1) {
                ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
                // No play URL, no path or no play state: same default styling.
                holder.mAudioPlayFlag.setVisibility(View.GONE);
                color = Color.parseColor("#d8000000");
                authorColor = Color.parseColor("#a5000000");
                holder.mAuthor.setTextColor(authorColor);
                holder.mText.setTextColor(color);
            }

            switch (mFragmentContentHelper.getCurrentModel()) {
            // Browsing mode: the flag's parent follows the flag's own visibility, and mCheckBox2
            // is shown while mCheckBox is hidden.
            case 0:

                if (holder.mAudioPlayFlag.getVisibility() == View.VISIBLE) {
                    ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.VISIBLE);
                } else if (holder.mAudioPlayFlag.getVisibility() == View.GONE) {
                    ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
                }
				holder.mCheckBox.setVisibility(View.INVISIBLE);
                holder.mCheckBox2.setVisibility(View.VISIBLE);

                break;
            // Selection mode: the flag is hidden but its parent is shown, and a null checked value
            // counts as unchecked.
            case 1:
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
            }
        }

        Bitmap defaultIcon;

        /**
         * These values only take effect at the next redraw, through refreshItemView.
         */
        public void setPlayState(int playState) {
            mPlalyState = playState;
        }

        public void setPlayUrl(String playUrl) {
            mPlayUrl = playUrl;
        }

        public void setPlayIndex(int playItemIndex) {
            mPlayItemIndex = playItemIndex;
        }
    }

    /**
     * Supplies the base content-helper contract for this list. It loads nothing itself, and
     * content arrives only through the fragment's device replies. mCurrentMode is the single mode
     * switch read by the adapter and fragment: 0 while browsing, 1 while selecting.
     */
    public static class PocketDownloadableFragmentContentHelper extends PocketBaseFragmentContentHelper {

        public int mDeviceFlag = -1;
        int mCurrentMode = 0;

        public void setCurrentMode(int mode) {
            mCurrentMode = mode;
        }

        @Override
        public int getCurrentModel() {
            return mCurrentMode;
        }

        @Override
        public int getDeviceFlag() {
            // Always 1.
            return 1;
        }

        /**
         * Returns null, as do the other load methods below, so callers must cope with a null list.
         */
        @Override
        public List<PlayListItemInfo> loadItemListByPage(int page) {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListToPage(int page) {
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
        public List<PlayListItemInfo> loadItemListWithStartAndLimit(int start, int limit) {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate(int type) {
            return null;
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
        public String getTitle() {
            // The title comes from the localmediaactivity_photo string resource.
            return mContext.getString(R.string.localmediaactivity_photo);
        }

        @Override
        public String getMediaFileCountTitle() {
            // Example: with 5 items and title T the result is "T( 5 )".
            StringBuffer buffer = new StringBuffer();
            buffer.append(getTitle());
            buffer.append("( ");
            buffer.append(getDataSize());
            buffer.append(" )");
            return buffer.toString();
        }

        @Override
        public int getDataSize() {
            // Both this and getCurrentDataSize report the full shared list size.
            return mDatas.size();
        }

        @Override
        public int getCurrentDataSize() {
            return mDatas.size();
        }

        @Override
        public void refreshView(List<PlayListItemInfo> list) {

        }

        @Override
        public void onPostExecute(List<PlayListItemInfo> result) {
        }

        /**
         * Clears the inherited bitmap manager when one exists.
         */
        @Override
        public void clear() {
            if (mBitmapManager != null) {
                mBitmapManager.clear();
            }
            if (mImageDownloadManager != null) {
            }
        }

        final List<PlayListItemInfo> mDatas;
        /**
         * Returned by getStoreDir; null until setStoreDir is called.
         */
        private String mQueryDir = null;

        public PocketDownloadableFragmentContentHelper(List<PlayListItemInfo> datas) {
            mDatas = datas;
        }

        @Override
        public String getStoreDir() {
            return mQueryDir;
        }

        public void setStoreDir(String queryDir) {
            mQueryDir = queryDir;
        }

        @Override
        public int getLoadDatasPage() {
            // Always page 0.
            return 0;
        }
    }

    /**
     * Lets onResume start loadData only once. Later loads come from the check callbacks and other
     * explicit calls.
     */
    private boolean isReady = true;

    /**
     * Only disabling acts: if the edit toolbar is showing, a simulated cancel click leaves
     * selection mode.
     */
    public void setEditButtonSate(boolean enable) {
        if (!enable) {
            if (mToolBar.getVisibility() == View.VISIBLE) {
                mCancelEditBtn.performClick();
            }
        }
    }

    /**
     * In mode 0 the tapped file opens in an external viewer, and no further play starts until
     * onResume clears isPlaying. In mode 1 the tap toggles the row's selection.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mVideoHelper.getCurrentModel() == 0) {
            if (!mListViewAdapter.isPlaying) {
            	// Rejects positions past the list end and items without a data path before
            	// anything else is read.
            	if (mDatas.size() <= position || mDatas.get(position).getItemNode() == null || TextUtils.isEmpty(mDatas.get(position).getItemNode().getData())) {
            		DlnaApplication.showToast(R.string.audioPlayer_ErrorFile, Toast.LENGTH_SHORT);
            		return;
            	}
                String mUrl = mDatas.get(position).getItemNode().getData();
				if (mUrl != null) {
					// A path containing /sd is re-encoded by EncodeConversion from that index; for
					// example, /sd found at index 20 passes 20.
					int sd_index = mUrl.indexOf("/sd");
					if (-1 != sd_index) {
						mUrl = EncodeConversion.convertToUTF8(mUrl, sd_index);
					}
				}
                
                String mTitle = mDatas.get(position).getItemNode().getName();
                // The node is cast to PocketDownloadableInfo to read its duration, which is passed
                // to the viewer along with the title.
                int mMediaDuration =((PocketDownloadableInfo) mDatas.get(position).getItemNode()).getmDuration();
                if (mUrl != null && !"".equals(mUrl)){
					Uri uri = Uri.parse(mUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setDataAndType(uri,"video/*");
                    intent.putExtra("FILE_TITLE", mTitle);
                    intent.putExtra("FILE_MEDIA_DURATION", mMediaDuration);
                    Log.d(TAG, "mUrl=" + mUrl + ",mTitle=" + mTitle + ",mMediaDuration=" + mMediaDuration);
                    startActivity(intent);
                } else {
                    DlnaApplication.showToast(R.string.audioPlayer_ErrorFile, Toast.LENGTH_SHORT);
                }

                // Play state 2 and the URL are recorded so later redraws keep this row
                // highlighted.
                mListViewAdapter.setPlayState(2);
                mListViewAdapter.setPlayUrl(mUrl);
                mListViewAdapter.isPlaying = true;
                setItemVideoPlayFlag(parent, view);
            }
        } else if (mVideoHelper.getCurrentModel() == 1) {
            // Flips the check images directly on the tapped view, without waiting for a redraw.
            PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder itemHolder = (ViewItemHolder) view.getTag();
            // Items without a data path cannot be selected.
            if (!item.getChecked()) {
            	if (mDatas.size() <= position || mDatas.get(position).getItemNode() == null || TextUtils.isEmpty(mDatas.get(position).getItemNode().getData())) {
            		return;
            	}
                item.setChecked(true);
                mSelectedFiles.add(item.getItemNode().getData());
                mSelectedItemInfos.add(item);
                itemHolder.mCheckBox.setVisibility(View.VISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.INVISIBLE);
            } else {
                item.setChecked(false);
                // Deselecting removes both the path and the item, and the counter and listener get
                // the new mSelectedFiles size.
                mSelectedFiles.remove(item.getItemNode().getData());
                mSelectedItemInfos.remove(item);
                itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.VISIBLE);
            }
            setSelectedNum(mSelectedFiles.size());
            onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
        }
    }

    /**
     * Walks only the rows currently attached to the list. The tapped row gets the highlight title
     * color; the others get default colors and hidden play flags. Rows attached later get their
     * style from refreshItemView.
     */
    private void setItemVideoPlayFlag(AdapterView<?> parent, View itemView) {
        int pressColor;
        int color;
        pressColor = Color.parseColor("#27bec6");
        color = Color.parseColor("#d8000000");
        View child;
        for (int i = 0; i < parent.getChildCount(); i++) {
            child = parent.getChildAt(i);
            if (child != null && child == itemView) {
                // mPlayState is not declared in this class and is separate from the adapter's
                // mPlalyState.
                if (mPlayState != 2) {
                    child.findViewById(R.id.play_flag_layout).setVisibility(View.GONE);
                    child.findViewById(R.id.fileplay_audio_list).setVisibility(View.GONE);
                }
                ((TextView) child.findViewById(R.id.filelist_fileName_video_list)).setTextColor(pressColor);
            } else if (child != null) {
                child.findViewById(R.id.play_flag_layout).setVisibility(View.GONE);
                child.findViewById(R.id.fileplay_audio_list).setVisibility(View.GONE);
                ((TextView) child.findViewById(R.id.filelist_fileName_video_list)).setTextColor(color);
                ((TextView) child.findViewById(R.id.filelist_fileName_author)).setTextColor(Color.parseColor("#a5000000"));
            }
        }
    }
  
	/**
	 * Writes the count as "( n )" and recomputes mIsSelectedAll. With 4 items, num 4 gives "( 4 )"
	 * and true, and num 3 gives false.
	 */
	public void setSelectedNum(int num) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("( ");
		buffer.append(num);
		buffer.append(" )");
		mSelectedNum.setText(buffer.toString());
		if (num == mDatas.size()){
			mIsSelectedAll = true;
		} else {
			mIsSelectedAll = false;
		}
	}

    /**
     * Set in loadData's final branch; the downloaded-list reply reads the downloading queue from
     * it.
     */
    private DownloadManager mDownloadManager= null;
    /**
     * Both branches only break, so touches have no effect here.
     */
    @Override
    public void onAdapterViewTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            break;
        default:
            break;
        }
    }

    @Override
    public int getSelectorFileNumber() {
        return mSelectedFiles.size();
    }

    /**
     * Enters selection mode. It clears any selection, switches the activity and helper to mode 1,
     * shows the download and delete controls and the bottom spacer, and pins the edit bar to the
     * bottom with a 55 dp height.
     */
    @Override
    public void onSlectButtonClick() {
        textView_bottom.setVisibility(View.VISIBLE);
        // 默认不是全选模式
        setSelectAllOrCancel(false);
        ((HomeActivity) getActivity()).setMordel(1);
        mVideoHelper.setCurrentMode(1);
        mSelectedNum.setText("( "+0+" )");

        mCloudUpLoadBtn.setVisibility(View.VISIBLE);
		mCloudUpLoadBtn.setImageResource(R.drawable.my_phone_icon_download);
        setBottomIvVisiable();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getActivity(), 55));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mEditHandleLayout.setLayoutParams(params);
        mEditHandleLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // Select-all toggles against mIsSelectedAll, so a second tap clears the selection.
        if (v == mEditSelectAllButton || v == mSelectAllTextView) {
            setSelectAllOrCancel(!mIsSelectedAll);
        } else if (v == mCancelEditBtn) {
            // cancelEditMode and setEditButtonSate reach this branch through performClick. Hiding
            // the bottom spacer and calling cancelEdit happen before the listener is told.
            textView_bottom.setVisibility(View.GONE);
            cancelEdit();

            if (onCancelMultipleChoiceClickListenr != null) {
                onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
            }
		} else if (v == mDeleteBtn || v == mDeleteTextView) {
			// Delete is refused while any selected item lacks a data path.
			if (checkSelectedItemInfos()) {
				DlnaApplication.showToast(R.string.del_error_file,
						Toast.LENGTH_SHORT);
				return;
			}
			if (mSelectedItemInfos.size() > 0) {
				// The confirm dialog's buttons get this listener after the dialog is shown, and
				// their taps land in the mLeftButton and mRightButton branches below.
				view = LayoutInflater.from(this.getActivity()).inflate(
						R.layout.transferrecord_upload_dialog, null);
				dialog = new Dialog(PocketNewFileFragment.this.getActivity(),
						R.style.ott_process_dialog);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setContentView(view);
				if (!dialog.isShowing()) {
					dialog.show();
				}
				mLeftButton = (Button) view
						.findViewById(R.id.transferrecord_dialog_cancel_bt);
				mRightButton = (Button) view
						.findViewById(R.id.transferrecord_dialog_delete_bt);
				mLeftButton.setOnClickListener(this);
				mRightButton.setOnClickListener(this);
			} else {
				DlnaApplication.showToast(R.string.no_selected_file,
						Toast.LENGTH_SHORT);
			}
		} else if (v == mCloudUpLoadBtn || v == mDownloadTextView) {
			Log.i(TAG, "---download.");
			// Download requires a network. The selection becomes FileModels queued with the path
			// from getDownloadSavePath. downloadexec then marks them as downloading before
			// selection mode ends.
			if (!Utils.hasNetwork(this.getActivity().getBaseContext())) {
				DlnaApplication.showToast(R.string.alert_message,
						Toast.LENGTH_SHORT);
				return;
			}
			if (mSelectedItemInfos.size() > 0) {
				ArrayList<FileModel> fileModels =getFileModels(mSelectedItemInfos);
				// The shared download handler is created on first use, and each download tap
				// replaces its success callback.
				if (FusionField.handler == null){
					FusionField.handler =new DownloadHandler();
				}
				FusionField.handler.setSuccessCallback(new PocketCinemaSuccessCallback());
				DownloadManager.getInstance().startInitDownloads(FusionField.handler,
						fileModels, true,getDownloadSavePath());
				downloadexec();
				cancelEditMode();
				DlnaApplication.showToast(String.format(getResources()
										.getString(R.string.add_load_list_message),"/"+ getDownloadSavePath()),Toast.LENGTH_SHORT);
			} else {
				DlnaApplication.showToast(R.string.no_selected_file,
						Toast.LENGTH_SHORT);
			}
        } else if (v == mLeftButton) {
            dialog.dismiss();
        } else if (v == mRightButton) {
            // deleteSelectFile runs on a new thread because it sleeps between requests. The delete
            // button stays disabled until setBtnEnable runs on the reply for mDeleteCmdSeq.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteSelectFile();
                }
            }).start();
			mDeleteBtn.setEnabled(false);
        }
		
    }
	/**
	 * True when at least one selected item has an empty data path; an empty selection gives false.
	 */
	private boolean checkSelectedItemInfos() {
		boolean result = false;
		if (mSelectedItemInfos.size() > 0) {
			for (int i = 0; i < mSelectedItemInfos.size(); i++) {
				if (TextUtils.isEmpty(mSelectedItemInfos.get(i).getItemNode()
						.getData())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}  
    /**
     * Overridable hook that shows the delete control in selection mode.
     */
    protected void setBottomIvVisiable() {
        mDeleteBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Only items with a non-null data path take part. Selecting all marks them checked, shows
     * their count and copies them into mSelectedItemInfos. Clearing unchecks them and empties both
     * selection lists. Thumbnail refresh is switched off so the redraw only changes check marks.
     */
    private void setSelectAllOrCancel(boolean isSelectedAll) {
        List<PlayListItemInfo> datas = new ArrayList<PlayListItemInfo>();
        for (PlayListItemInfo dlnaListItemInfo : mDatas) {
        	if(dlnaListItemInfo.getItemNode().getData() != null) {
        		datas.add(dlnaListItemInfo);
        	}
        }
        if (isSelectedAll) {
			setAllItemState(datas, true);
			mSelectedNum.setText("( " + datas.size() + " )");
            Log.d(TAG, "select All  selectfile size:" + mSelectedFiles.size());
            if (onCancelMultipleChoiceClickListenr != null) {
                onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(datas.size());
            }
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(datas);
        } else {
			setAllItemState(datas, false);
			mSelectedNum.setText("( 0 )");
            if (onCancelMultipleChoiceClickListenr != null) {
                onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(0);
            }
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }
        mIsSelectedAll = isSelectedAll;
        mListViewAdapter.isNeedToRefresh = false;
       mListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the activity and helper to mode 0 and hides the edit bars. The selection is cleared
     * last, so the redraw uses mode 0 and shows no checks.
     */
    public void cancelEdit() {
        ((HomeActivity) getActivity()).setMordel(0);
        mVideoHelper.setCurrentMode(0);
        mEditHandleLayout.setVisibility(View.GONE);
        mToolBar.setVisibility(View.GONE);
        mToolBarShadow.setVisibility(View.GONE);
        setSelectAllOrCancel(false);
    }

    /**
     * Sent with every device request; onResume replaces it with the TelephonyManager device id.
     */
    private String mImei = "deviceId";
    public List<DataBaseInfo> mDownloadedinfo = new ArrayList<DataBaseInfo>();
    public List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();
    /**
     * Filled on the reply thread and copied into mDatas on the UI thread.
     */
    private List<PlayListItemInfo> tempList = new ArrayList<PlayListItemInfo>();
    public int currentDirItem = 0;

    /**
     * uiCallBackListener is assigned before super.onCreate runs and before any request can pass
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFragmentContentHelper(mVideoHelper);
        uiCallBackListener = new PocketCinemaXmlParser.UICallBackListener() {
		@Override	
        public void onError(final int command, final int cmdseq, int errorType) {
			Log.d(TAG, "PocketNewFileFragment------command=" + command + ",cmdseq=" + cmdseq + ",errorType=" + errorType);
			// Error replies go through CommErrorStringUtil, which calls back with the command,
			// sequence and error info.
			CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType, new CommErrorStringUtil.UICallBackErrorListener() {
				@Override
				public void onError(int command, int cmdseq, int errorType,
						int errorInfo) {
					switch (command) {
					// A failed delete re-enables the delete button only when it answers the latest
					// delete request.
					case 3:
						if (cmdseq == mDeleteCmdSeq) {
							setBtnEnable();
						}
						break;
					// A failed list request drops its sequence from mDataMap, and the loading view
					// is hidden once no entries remain.
					case 1:
					case 2:
						if (mDataMap.containsKey(cmdseq)) {
							mDataMap.remove(cmdseq);
						}
						if (mDataMap == null || mDataMap.isEmpty()) {
							loadingView(false);
						}
						break;
					default:
						break;
					}
				}
			});
        }

        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status) {
            switch (command) {
            // Copies the parser's items into mMediaInfo, then asks for the downloaded list from a
            // background thread, followed by a 50 ms pause and getTestOnly with the next command
            // id.
            case 1:
				if (mMediaInfo == null) {
					mMediaInfo = new ArrayList<DataBaseInfo>();
				}
				mMediaInfo.clear();
				mMediaInfo.addAll(mXmlParser.getlistinfo());
                Log.d(TAG, "COMMAND_VIDEO :::::--> 11 " + mMediaInfo.size());
                new Thread() {
                    @Override
					public void run() {
						mXmlParser.getDownloadedDateInfo(
								++PocketCinemaClientActivityEvent.commandId,
								mImei, uiCallBackListener);
                        try {
                            Log.d("PocketNewFileFragment", "delay");
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
						
                        mXmlParser.getTestOnly(++PocketCinemaClientActivityEvent.commandId,
								mImei, uiCallBackListener);

                    }
                }.start();
                break;
            // Merges the lists. Each mMediaInfo item whose path is in the downloading queue is
            // marked 2, and every downloaded item is marked 3 and appended after all media items.
            // Example: 3 media items, one downloading, plus 2 downloaded give 5 rows with statuses
            // 0/2/0 then 3, 3 (unmatched media items keep their own status).
            case 2:
                Log.d(TAG, "get downloaded list");
                if (mDownloadedinfo == null) {
                	mDownloadedinfo = new ArrayList<DataBaseInfo>();
                }
                mDownloadedinfo.clear();
                mDownloadedinfo.addAll(mXmlParser.getlistinfo());
                tempList.clear();
				// mDownloadManager is set in loadData's final branch, the only path that sends the
				// list requests.
				List<DownloadItem> downloadingList = mDownloadManager.getPocketCinemaDownloadingData();
				for (int i=0; i<mMediaInfo.size(); i++) {
					for (int j=0; j<downloadingList.size(); j++) {
						if (mMediaInfo.get(i).getData() != null && mMediaInfo.get(i).getData().equals(downloadingList.get(j).filePath)) {
							Log.d(TAG, "downloading filepath:" + downloadingList.get(j).filePath);
							mMediaInfo.get(i).setItemDownloadStatus(2);
						}
					}
					tempList.add(DLNAInfoUtil.convert(mMediaInfo.get(i)));
				}
				for (int i=0; i<mDownloadedinfo.size(); i++) {
					mDownloadedinfo.get(i).setItemDownloadStatus(3);
					tempList.add(DLNAInfoUtil.convert(mDownloadedinfo.get(i)));
				}
                // mDatas is replaced only on the UI thread. Selection mode ends and thumbnails are
                // allowed to reload for the new rows.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    	mDatas.clear();
                        if (tempList.size() > 0) {
                            mDatas.addAll(tempList);
                        }
                        cancelEditMode();
                        mListViewAdapter.isNeedToRefresh = true;
                        mListViewAdapter.notifyDataSetChanged();
                        loadingView(false);
                    }
                });

                break;
            // A delete success is applied only for the current delete sequence.
            case 3:
                if (cmdseq == mDeleteCmdSeq) {
                    execSuccess();
                }
                break;
            default:
                break;
            }
        }
        };
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views and makes this fragment the listener for the list and edit controls. The
     * adapter is attached later, in onResume.
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater
				.inflate(R.layout.fragment_pocketdownloadable_layout,
						container, false);

		mListView = (CustomListView) mMainView.findViewById(R.id.fragment_list);
		// 底层投影图片空隙
		textView_bottom = (TextView) mMainView
				.findViewById(R.id.list_bottom_space);
		mListView.setOnAdapterViewTouchListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		mToolBar = (RelativeLayout) mMainView
				.findViewById(R.id.toolbar_layout);
		mToolBarShadow = mMainView
				.findViewById(R.id.toobar_shadow);

		mEditSelectAllButton = (ImageView) mMainView
				.findViewById(R.id.edit_select_all);
		mEditSelectAllButton.setOnClickListener(this);
		mEditSelectAllButton.setVisibility(View.VISIBLE);
		mCancelEditBtn = (Button) mMainView
				.findViewById(R.id.toolbar_cancel);
		mCancelEditBtn.setOnClickListener(this);
		mSelectedNum = (TextView) mMainView
				.findViewById(R.id.toolbar_content_media_num);

		mEditHandleLayout = (LinearLayout) mMainView
				.findViewById(R.id.edit_handle_layout);
		mCloudUpLoadBtn = (ImageView) mMainView
				.findViewById(R.id.edit_cloud);
		mDeleteBtn = (ImageView) mMainView
				.findViewById(R.id.edit_delete);
		mPushBtn = (ImageView) mMainView
				.findViewById(R.id.edit_push);
		mDeleteTextView = (TextView) mMainView
				.findViewById(R.id.edit_delete_text);
		mDownloadTextView = (TextView) mMainView
				.findViewById(R.id.edit_cloud_text);
		mSelectAllTextView = (TextView) mMainView
				.findViewById(R.id.edit_select_text);

		mDeleteTextView.setOnClickListener(this);
		mDownloadTextView.setOnClickListener(this);
		mSelectAllTextView.setOnClickListener(this);

		mDeleteBtn.setOnClickListener(this);
		mPushBtn.setOnClickListener(this);
		mCloudUpLoadBtn.setOnClickListener(this);

		return mMainView;

	}

    /**
     * Refreshes mImei and loads data only on the first resume with an empty list. It creates the
     * adapter once, clears isPlaying so a new play is allowed, and reattaches the scroll listener
     * removed in onPause.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "PocketDownloadableFragment onResume");
        TelephonyManager tm = (TelephonyManager) super.getActivity().getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        mImei = tm.getDeviceId();
        Log.d(TAG, "mImei:" + mImei);
		if (mDatas != null && mDatas.size() <= 0 && isReady) {
			loadData();
			isReady = false;
		}
        if (mListViewAdapter == null) {
            mListViewAdapter = new ListViewAdapter(getActivity(), mVideoHelper, mDatas);
            mListView.setAdapter(mListViewAdapter);
        }
        if (mListViewAdapter != null) {
            mListViewAdapter.isPlaying = false;
            mListViewAdapter.isNeedToRefresh = false;
        }
        mListView.setOnScrollListener(scrollListener);

        super.onResume();
    }
    /**
     * Each failing check ends with an empty list, a hidden loading view and a toast. A check that
     * must ask the network starts the request and returns, and its callback calls loadData again.
     * With guide and disk both known, the downloadable list is requested on a background thread.
     */
    @Override
    public void loadData() {
    	
		Log.d(TAG, "PocketDownloadableFragment loadData");
        super.loadData();
        loadingView(true);
		// Re-checked on each call, so losing Wi-Fi between retries also stops the chain.
		Boolean wifiIsOn = NetworkIpUtil.checkNetworkStatus(getActivity());
		if (!wifiIsOn) {			
			DlnaApplication.showToast(R.string.wifi_isoff, Toast.LENGTH_SHORT);
			mDatas.clear();
			loadingView(false);
		} else if (!DlnaApplication.isCheckedGuide) {
			getGateWayGuideState();
		} else if (!DlnaApplication.isHasDisk) {
			Log.d("check", "checkdisk.................");
			String ip = DeviceFinderByATP.getInstance().getDeviceIp();
			if (ip != null && !ip.equals("")) {	
				checkHarddisk();
			} else {
				mDatas.clear();
				loadingView(false);
				DlnaApplication.showToast(R.string.find_fail_notic, Toast.LENGTH_SHORT);							
			}
		} else {
			// All checks passed; a device IP is still required before querying.
			mDownloadManager =DownloadManager.getInstance();
			String ip = DeviceFinderByATP.getInstance().getDeviceIp();
			if (ip != null && !ip.equals("")) {
				mXmlParser = PocketCinemaXmlParser.getInstance(getActivity());
			    new Thread() {
			        @Override
					public void run() {
					
					mXmlParser.getNewDownloadableDateInfo(
							++PocketCinemaClientActivityEvent.commandId,
							mImei, uiCallBackListener);
                    try {
                        Log.d("PocketNewFileFragment", "delay");
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mXmlParser.getTestOnly(++PocketCinemaClientActivityEvent.commandId,
                            mImei, uiCallBackListener);

                }
                }.start();
            } else {
				mDatas.clear();
				loadingView(false);
				DlnaApplication.showToast(R.string.find_fail_notic, Toast.LENGTH_SHORT);
            }
           
        }
    }

	/**
	 * Receives the device finder's result from getGateWayGuideState. If the guide is checked and a
	 * device IP is known, it reruns loadData; otherwise it shows the matching toast and hides the
	 * loading view.
	 */
	private Handler mCheckGuideHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (DlnaApplication.isCheckedGuide) {
				String ip = DeviceFinderByATP.getInstance().getDeviceIp();
				if (ip != null && !ip.equals("")) {
					loadData();
				} else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							DlnaApplication.showToast(R.string.find_fail_notic,
									Toast.LENGTH_SHORT);
							loadingView(false);
						}
					});
				}
			} else {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						DlnaApplication.showToast(R.string.set_wlan_to_enable_mytime,
								Toast.LENGTH_SHORT);
						loadingView(false);
					}
				});
			}
		}
	};
	/**
	 * The disk query runs on a new thread and takes its sequence from
	 * MagicBoxClientActivityEvent's counter, not the pocket cinema counter.
	 */
	private void checkHarddisk() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				M660XmlParser.getInstance(getActivity()).checkDiskExist(
						++MagicBoxClientActivityEvent.commandId,
						mCheckHardDiskCallBack);
			}
		});
		thread.start();
	}

	/**
	 * Status 100 records the disk in DlnaApplication and shared preferences, then reruns loadData,
	 * which now reaches its request branch. Status 109 records no disk and empties the list. Any
	 * other status shows an unknown-error toast.
	 */
	private M660XmlParser.UICallBackListener mCheckHardDiskCallBack = new M660XmlParser.UICallBackListener() {

		@Override
		public void onSuccessedSeq(int command, int cmdseq, int status) {
			switch (command) {
			case 1:
				if (status == 100) {
					getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							DlnaApplication.isHasDisk = true;
							SharedPreferenceManager.getInstance().putBoolean("is_has_disk", true);
							PocketNewFileFragment.this.loadData();
							Log.d("check","checkdisk.................DlnaApplication.isHasDisk = true");
						}
					});
				} else if (status == 109) {
					getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							DlnaApplication.isHasDisk = false;
							SharedPreferenceManager.getInstance().putBoolean("is_has_disk", false);
							DlnaApplication.showToast(R.string.noharddisk, Toast.LENGTH_SHORT);
							mDatas.clear();
							loadingView(false);
							Log.d("check","checkdisk.................DlnaApplication.isHasDisk = fase");
						}
					});
				} else {
					getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							DlnaApplication.showToast(R.string.error_noknown, Toast.LENGTH_SHORT);
							mDatas.clear();
							loadingView(false);
							Log.d("check","checkdisk.................other, status = " + status);
						}
					});
				}
				break;
			default:
				break;
			}
		}

		// A communication failure on command 1 empties the list and shows an unknown-error toast.
		@Override
		public void onError(int command, int cmdseq, int errorType) {
			Log.d(TAG, "check disk communication error......errorType = " + errorType);
			switch (command) {
			case 1:				
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						DlnaApplication.showToast(R.string.error_noknown, Toast.LENGTH_SHORT);
						mDatas.clear();
						loadingView(false);
					}
				});
				break;
			default:
				break;
			}
		}
	};
    
    /**
     * With the network on, hands mCheckGuideHandler and the phone's own IP to the device finder
     * and starts it; mCheckGuideHandler receives the outcome.
     */
    private void getGateWayGuideState() {
        Boolean wifiIsOn = NetworkIpUtil.checkNetworkStatus(super.getActivity());
        if (wifiIsOn) {
            Log.d(PocketNewFileFragment.TAG, "check guide");
				DeviceFinderByATP.getInstance().setFindIpHandler(mCheckGuideHandler);
				DeviceFinderByATP.getInstance().setRequestUrl(NetworkIpUtil.getIPAddress(super.getActivity()));
				DeviceFinderByATP.getInstance().startFinderDeviceIp();				
		} else {
			Log.d(TAG, "WiFi is not connect.....................");
			DlnaApplication.showToast(R.string.wifi_isoff, Toast.LENGTH_SHORT);
			mDatas.clear();
			loadingView(false);
		}
    }
    
    /**
     * onScroll keeps the last two distinct first-visible positions, and at idle gridDerector
     * becomes true when the newer is not less than the older. Example: scrolling from 4 to 7
     * stores oldfirst 4 and newfirst 7, giving true.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
            case SCROLL_STATE_FLING:
                break;
            case SCROLL_STATE_IDLE:
                // 滑动停止时记录滑动方向
                gridDerector = newfirst - oldfirst >= 0;
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (newfirst != firstVisibleItem) {
                oldfirst = newfirst;
                newfirst = firstVisibleItem;
            }
        }
    };
    
    /**
     * true shows the spinner and hides both the list and the empty view. false hides the spinner
     * and shows the list or the empty view depending on mDatas size. Runs on the UI thread and
     * does nothing once the fragment has no activity.
     */
    private void loadingView(final boolean listEmpty) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listEmpty) {
                    	mMainView.findViewById(R.id.loading_list).setVisibility(View.VISIBLE);
                    	mMainView.findViewById(R.id.empty).setVisibility(View.GONE);
                        //对于动态修改listview内容的一种优化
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
    }

	/**
	 * Always ends selection mode. Only when needToRefresh is set does it also redraw, with
	 * dataSetChanged deciding whether thumbnails reload.
	 */
	@Override
	protected void notifiedUIChange(final boolean needToRefresh,
			final boolean dataSetChanged) {
		mHandler.post(new Runnable(){
    		@Override
			public void run() {
    			if(needToRefresh){
					cancelEditMode();
    				mListViewAdapter.isNeedToRefresh = dataSetChanged;
    				mListViewAdapter.notifyDataSetChanged();
    			}
    			else{
					cancelEditMode();
    			}
    		}
    		});
	}

	/**
	 * Routed through the cancel button's branch in onClick, so both exits share one teardown.
	 */
	@Override
	public void cancelEditMode() {
		mCancelEditBtn.performClick();
	}

	/**
	 * Simulates a tap on the push button, whose click listener is this fragment.
	 */
	@Override
	public void pushEditMode() {
		mPushBtn.performClick();
	}

    @Override
    public void onPause() {
        // Detached here and reattached in onResume.
        mListView.setOnScrollListener(null);
        super.onPause();
    }

	/**
	 * Builds a PocketDownloadableInfo from the finished download and fills mImei and mXmlParser
	 * from FusionField.mContext when not yet set, since this may run before onResume or loadData.
	 * It then reports the item to the device.
	 */
	public  void pocketCinemaDownloadFinish(DownloadItem item) {
		Log.d(TAG, "PocketSuccessCallback, download finish, filepath:" + item.filePath);
		PocketDownloadableInfo itemInfo = new PocketDownloadableInfo();
		String serverFilePath;
		//只取pocketcinema中的部分
		int index = item.filePath.indexOf("/mnt/sda/sda1");
		if (index < 0) {
			Log.d(TAG, "get index error");
			index = 0;
		}
		// Keeps the path from the first /mnt/sda/sda1 onward; for example, x/mnt/sda/sda1/a.mp4
		// becomes /mnt/sda/sda1/a.mp4. Without a match, index 0 keeps the whole path.
		serverFilePath = item.filePath.substring(index);
		itemInfo.setImageUrl(serverFilePath);
		itemInfo.setFileSize(item.fileSize);
		if ("deviceId".equals(mImei)) {
			TelephonyManager tm = (TelephonyManager) FusionField.mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			mImei = tm.getDeviceId();
			Log.d(TAG, "notifyfinish, mImei:" + mImei);
		}
		if (mXmlParser == null) {
			mXmlParser = PocketCinemaXmlParser.getInstance(FusionField.mContext);
		}
		notifyDownloadFinish(itemInfo);
	}
	/**
	 * Sends the prepared XML as a download-finished report, pauses 50 ms, then sends getTestOnly
	 * with the next command id.
	 */
	public class NotifyDownloadThread extends Thread{
		String xmlparm = null;

		public NotifyDownloadThread(String parm) {
			xmlparm = parm;
		}
		@Override
		public void run() {
			mXmlParser.reportDownloadFinish(
					++PocketCinemaClientActivityEvent.commandId, mImei,
					xmlparm, uiCallBackListener);
			try {
				Log.d(TAG, "delay");
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mXmlParser.getTestOnly(
					++PocketCinemaClientActivityEvent.commandId, mImei,
					uiCallBackListener);
		}
	}

	/**
	 * The single-item XML (type 1) is built on the calling thread; only the sending runs on the
	 * new thread.
	 */
	public void notifyDownloadFinish(PocketDownloadableInfo item) {
		String param = produceXmlString(1, item);
		Log.d(TAG, "notifyDownloadFinish,XML parm:" + param);
		NotifyDownloadThread thread = new NotifyDownloadThread(param);
		thread.start();
	}

	/**
	 * Called from the confirm thread; the XML lists every selected item.
	 */
	public void deleteSelectFile() {
		String param = produceXmlString(3, null);
		Log.d(TAG, "deletFile,XML parm:" + param);
		// The sequence is stored before the request is sent, so a reply on another thread can
		// already compare against it.
		mDeleteCmdSeq = ++PocketCinemaClientActivityEvent.commandId;
		mXmlParser.deleteItem(mDeleteCmdSeq,
				mImei, param, uiCallBackListener);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mXmlParser.getTestOnly(++PocketCinemaClientActivityEvent.commandId,
				mImei, uiCallBackListener);
		// Local removal waits for the device's reply to the delete (uiCallBackListener, command 3).
	}

	/**
	 * Sequence number of the last delete request; its reply runs execSuccess.
	 */
	private volatile int mDeleteCmdSeq = -1;

	/**
	 * Posted to mHandler. It removes each selected path from mMediaInfo and each selected item
	 * from mDatas, clears the selection, re-enables the delete button and redraws with selection
	 * mode ended.
	 */
	public void execSuccess() {
		Log.d(TAG, "delete success ");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
		for (int i = 0; i < mSelectedItemInfos.size(); i++) {
			for (int j = 0; j < mMediaInfo.size(); j++) {
				if (mSelectedItemInfos.get(i).getItemNode().getData().equals(mMediaInfo.get(j).getData())) {
					mMediaInfo.remove(j);
				}
			}
		}

        mDatas.removeAll(mSelectedItemInfos);
        mSelectedItemInfos.clear();

		setBtnEnable();
		loadingView(false);
		notifiedUIChange(true, true);
			}
		});
	}


	/**
	 * Handles finished downloads. It passes the saved file to the media scanner through its own
	 * Handler, marks matching rows as downloaded (3), sorts the list and redraws.
	 */
	private class PocketCinemaSuccessCallback implements IDownloadSuccessCallBack {

		private static final String FILE_PATH = "scanner_file_path";

		private static final int FILE_SCANNER = 101;

		/**
		 * Uses the no-argument Handler constructor, so messages run on the looper of the thread
		 * that creates this callback, which is onClick's UI thread.
		 */
		private Handler h = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case FILE_SCANNER:
					Bundle bundle = msg.getData();
					if (bundle != null) {
						String file_path = bundle.getString(FILE_PATH);
						// A non-null, non-empty path starts a SingleMediaScanner for that file.
						if (file_path != null && !StringUtil.isEmpty(file_path)) {
							new SingleMediaScanner(file_path);
						}
					}
					break;

				default:
					break;
				}
			}

		};

		@Override
		public void execute(DownloadItem item) {
			Log.d(TAG, "Callback dowanload finish item:" + item.filePath);
			String filePath = item.savePath;
			Message message = h.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString(FILE_PATH, filePath);
			message.setData(bundle);
			message.what = FILE_SCANNER;
			h.sendMessage(message);

			//修改下载状态
			for(int i=0;i<mDatas.size();i++) {
				// Rows are matched by the device-side filePath, not by the savePath sent to the
				// scanner.
				if(item.filePath != null && item.filePath.equals(mDatas.get(i).getItemNode().getData())) {
					PlayListItemInfo tmpItem = mDatas.get(i);
					tmpItem.getItemNode().setItemDownloadStatus(3);
				}
			}
			// 按下载状态排序
			Collections.sort(mDatas, new DownloadListComparator());
			// Redraws with thumbnails reloaded and selection mode ended.
			notifiedUIChange(true, true);
		}
	}


	
	/**
	 * Orders items by download status, lowest first. Example: statuses 3, 0, 2 sort to 0, 2, 3, so
	 * downloaded items move last. Collections.sort is stable, so equal statuses keep their order.
	 */
	public class DownloadListComparator implements Comparator<PlayListItemInfo> {

		public int compare(PlayListItemInfo lhs, PlayListItemInfo rhs) {
			return compare((int)lhs.getItemNode().getItemDownloadStatus(), (int)rhs.getItemNode().getItemDownloadStatus());
		}
		
		public  int compare(Integer o1, Integer o2) {
			// Equality uses intValue, so two Integer objects holding the same number compare as
			// equal rather than by reference.
			return (o1<o2 ? -1 : (o1.intValue()==o2.intValue() ? 0 : 1));
		}
	}


	/**
	 * Marks each selected node as downloading (2) and puts it into every list item with the same
	 * data path. It then clears the selection and, if the list is not empty, ends selection mode
	 * and redraws on the UI thread.
	 */
	public void downloadexec() {
		Log.d(TAG, "set Item Download flag");


		for (int i = 0; i < mSelectedItemInfos.size(); i++) {


			PlayListItemInfo item = mSelectedItemInfos.get(i);
			item.getItemNode().setItemDownloadStatus(2);

			//用选中项替换列表中路径相同的项
			for (int j = 0; j < mDatas.size(); j++) {

				// Items with a null path on either side never match.
				if (mDatas.get(j).getItemNode().getData() != null && mSelectedItemInfos.get(i).getItemNode().getData() != null
						&& mDatas.get(j).getItemNode().getData().equals(mSelectedItemInfos.get(i).getItemNode().getData())) {
					mDatas.get(j).setItemNode(item.getItemNode());
				}
			}

		}


		// Only the item list is cleared here; mSelectedFiles is reset later by the cancel path.
		mSelectedItemInfos.clear();

		setBtnEnable();
		loadingView(false);

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mDatas.size() > 0) {
					cancelEditMode();
					mListViewAdapter.isNeedToRefresh = true;
					mListViewAdapter.notifyDataSetChanged();
				}
			}
		});

	}


	/**
	 * Re-enables delete and closes dialog_delete if showing, always on the UI thread, because
	 * callers include reply threads.
	 */
	private void setBtnEnable() {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mDeleteBtn.setEnabled(true);
				if (dialog_delete != null && dialog_delete.isShowing()) {
					dialog_delete.dismiss();
				}


			}
		});
	}


	/**
	 * Serializes a UTF-8 document of item elements, each with path, size and date. Type 1 with a
	 * non-null item writes that item's data path and size; any other call writes one item per
	 * selected item, using the server save path and file size. On an exception, the text written
	 * so far is returned.
	 */
	private String produceXmlString(int type, PocketDownloadableInfo item) {
		StringWriter stringWriter = new StringWriter();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			XmlSerializer xmlSerializer = factory.newSerializer();

			xmlSerializer.setOutput(stringWriter);

			// <?xml version="1.0" encoding="utf-8"?>
			xmlSerializer.startDocument("utf-8", true);
			if (item != null && type == 1) {
				xmlSerializer.startTag(null, "item");

				xmlSerializer.startTag(null, "path");
				xmlSerializer.text(item.getData());
				xmlSerializer.endTag(null, "path");

				xmlSerializer.startTag(null, "size");
				xmlSerializer.text(String.valueOf(item.getfilesize()));
				xmlSerializer.endTag(null, "size");

				// Month, day, hour and minute only, taken from the time after changeTimeZone has
				// shifted it.
				SimpleDateFormat ymdFormatter = new SimpleDateFormat(
						"MM/dd HH:mm");
				Date curDate = new Date();
				curDate = changeTimeZone(curDate, TimeZone
						.getTimeZone("Asia/Shanghai"), TimeZone
						.getTimeZone("GMT"));
				String dateStr = ymdFormatter.format(curDate);
				String datetag = "date";
				xmlSerializer.startTag(null, datetag);
				xmlSerializer.text(dateStr);
				xmlSerializer.endTag(null, datetag);

				xmlSerializer.endTag(null, "item");
			} else {
				for (PlayListItemInfo selectItem : mSelectedItemInfos) {
					xmlSerializer.startTag(null, "item");

					xmlSerializer.startTag(null, "path");
					xmlSerializer.text(selectItem.getItemNode().getServerSavePath());
					xmlSerializer.endTag(null, "path");

					xmlSerializer.startTag(null, "size");
					xmlSerializer.text(String.valueOf(selectItem.getItemNode().getFileSize()));
					xmlSerializer.endTag(null, "size");

					SimpleDateFormat ymdFormatter = new SimpleDateFormat(
							"MM/dd HH:mm");
					Date curDate = new Date();
					curDate = changeTimeZone(curDate, TimeZone
							.getTimeZone("Asia/Shanghai"), TimeZone
							.getTimeZone("GMT"));
					String dateStr = ymdFormatter.format(curDate);
					String datetag = "date";
					xmlSerializer.startTag(null, datetag);
					xmlSerializer.text(dateStr);
					xmlSerializer.endTag(null, datetag);

					xmlSerializer.endTag(null, "item");
				}
			}
			xmlSerializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	/**
	 * With one external storage path the first is used, with two the second. Any other count, or a
	 * null list, returns the empty string created at the start.
	 */
	public String getDownloadSavePath() {
		String path = new String();
		List<String> list=SdCardDirUtil.getAllExterSdcardPath();
		if(list != null) {
			if(list.size() == 1) {
				path = list.get(0)+"/PocketCinema/download";
			}
			if(list.size() == 2) {
				path = list.get(1)+"/PocketCinema/download";
			}
		}
		Log.d(TAG, "set download path:"+path);
		return path;

	}

	/**
	 * Subtracts the raw-offset difference between the zones. From Asia/Shanghai (+8 h) to GMT the
	 * difference is 28,800,000 ms, so the instant moves back 8 hours. Daylight time is ignored
	 * because only raw offsets are used. A null date returns null.
	 */
	public Date changeTimeZone(Date date, TimeZone oldZone, TimeZone newZone) {
		Date dateTmp = null;
		if (date != null) {
			int timeOffset = oldZone.getRawOffset() - newZone.getRawOffset();
			dateTmp = new Date(date.getTime() - timeOffset);
		}
		return dateTmp;
	}
	
	
	/**
	 * Begin and end index pair stored per command sequence in mDataMap.
	 */
	class CommandPageInfo {
    	private int mBeginIndex = 0;
    	private int mEndIndex = 0;
    	public CommandPageInfo(int begin, int end) {
    		mBeginIndex = begin;
    		mEndIndex = end;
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


}
