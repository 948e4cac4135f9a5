/*
 * Base fragment for pocket-cinema item lists. It holds the shown items, the selected items and a
 * set of selected file paths. It offers a progress dialog that a Timer dismisses after 30 seconds
 * by posting DISMISS_DIALOG to mHandler. The nested abstract content helper sizes thumbnails and
 * loads item icons through a BitmapManager. getFileModels converts list items into FileModel
 * records. Most lifecycle and edit-mode methods here are empty hooks for subclasses.
 */
package com.huawei.android.ttshare.pocketcinema.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.model.FileModel;
import com.huawei.android.ttshare.pocketcinema.PocketCinemaXmlParser;
import com.huawei.android.ttshare.ui.fragment.FragmentContentHelper;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;
import com.huawei.android.ttshare.util.image.BitmapManager;
import com.huawei.android.ttshare.util.image.ImageBitmapManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A long item click starts multiple-choice mode through the registered listener, but only while
 * the content helper reports model 0.
 */
public class PocketBaseFragment extends Fragment implements
		AdapterView.OnItemLongClickListener {
	private static final String TAG = "PocketBaseFragment";

	/**
	 * Callbacks for entering multiple-choice mode, leaving it, and reporting how many items are
	 * chosen.
	 */
	public interface onCancelMultipleChoiceClickListener {
		public void onMultipleChoiceClick();

		public void onCancelMultipleChoiceClick();

		public void onMultipleChoiceNumClick(int number);
	}

	protected onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr;

	protected BroadcastReceiver receiver;

	protected IntentFilter filter;

	public PocketCinemaXmlParser.UICallBackListener uiCallBackListener;

	public static String ISMAGICBOX = "magicbox";

	public PocketCinemaXmlParser.UICallBackListener getUiCallBackListener() {
		return uiCallBackListener;
	}

	DialogFragment dialogFragment;

	public FragmentContentHelper<List<PlayListItemInfo>> mFragmentContentHelper;

	public List<PlayListItemInfo> mDatas = new ArrayList<PlayListItemInfo>();
	protected List<PlayListItemInfo> mSelectedItemInfos = new ArrayList<PlayListItemInfo>();
	/**
	 * Keyed by each item's data path, so two items with the same path share one entry.
	 */
	protected HashSet<String> mSelectedFiles = new HashSet<String>();
	protected String mPlayingUrl;
	protected boolean mSelectedFilePlaying;
	protected int mPlayState = 0;
	private AlertDialog selectedUserDialog;
	public boolean isFindD = false;

	public void setOnCancelMultipleChoiceClickListenr(
			onCancelMultipleChoiceClickListener cancelMultipleChoiceClickListener) {
		onCancelMultipleChoiceClickListenr = cancelMultipleChoiceClickListener;
	}

	public void setFragmentContentHelper(
			FragmentContentHelper<List<PlayListItemInfo>> fragmentContentHelper) {
		mFragmentContentHelper = fragmentContentHelper;
	}

	public boolean getIsFindD() {
		return isFindD;
	}

	public void setIsFindD(boolean isFindD) {
		this.isFindD = isFindD;
	}

	public void loadData() {

	}

	Timer mTimer;
	/**
	 * Built with no Looper argument, so it is bound to the Looper of the thread that constructs
	 * the fragment. The Timer thread posts DISMISS_DIALOG here, so the dialog is dismissed on that
	 * thread and not on the Timer's own thread.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG:
				showDialog();
				break;
			case DISMISS_DIALOG:
				dismisDialog();
				break;
			default:
				break;
			}
		}
	};
	static public final int SHOW_DIALOG = 0;
	static public final int DISMISS_DIALOG = 1;

	/**
	 * A cancelled Timer cannot schedule again, so each call cancels the old one and creates a new
	 * one. That also drops any earlier pending dismissal. Each call builds a new dialog and
	 * overwrites the reference to the previous one.
	 */
	private void showDialog() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		int a = 30 * 1000;
		// Dismiss the progress dialog automatically after 30 seconds
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(DISMISS_DIALOG);
			}
		}, a);
		selectedUserDialog = new AlertDialog.Builder(getActivity()).create();
		selectedUserDialog.setCancelable(false);
		selectedUserDialog.show();
		// The window is resized and given its content after show().
		Window window = selectedUserDialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.setContentView(R.layout.changedataprogressbar);
	}

	/**
	 * Can be called more than once or before any dialog exists. It cancels the timer and dismisses
	 * only a dialog that is still showing.
	 */
	public void dismisDialog() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (selectedUserDialog != null && selectedUserDialog.isShowing()) {
			selectedUserDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Thumbnails are 72 dp converted to pixels. At density 2.0 that gives 144 by 144 px. The
	 * mContext field initializer runs before the constructor body, so mContext is already set when
	 * the bitmap manager is created.
	 */
	public abstract static class PocketBaseFragmentContentHelper implements
			FragmentContentHelper<List<PlayListItemInfo>> {
		private static final int ICON_SIZE = 72;
		ImageDownloadManager mImageDownloadManager;
		public BitmapManager mBitmapManager;
		int mSortType = 0;
		final int mThumbWidthPx;
		final int mThumbHeightPx;

		public PocketBaseFragmentContentHelper() {
			final Context context = DlnaApplication.getsContext();

			final Resources resources = context.getResources();

			final DisplayMetrics dm = resources.getDisplayMetrics();

			final float defaultSize = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE, dm);

			mThumbHeightPx = (int) defaultSize;
			mThumbWidthPx = (int) defaultSize;

			// Image lists get an ImageBitmapManager; all other media types get a plain
			// BitmapManager.
			if (getMediaType().equals("image")) {
				mBitmapManager = new ImageBitmapManager(mContext);
			} else {
				mBitmapManager = new BitmapManager(mContext);
			}

		}

		final Context mContext = DlnaApplication.getsContext();

		@Override
		public List<PlayListItemInfo> loadItemList() {
			ArrayList<PlayListItemInfo> ret = new ArrayList<PlayListItemInfo>();
			if (getMediaType().equals("image")) {
			} else if (getMediaType().equals("audio")) {
			} else if (getMediaType().equals("video")) {

			}
			return ret;
		}

		public void setIconBitmap(PlayListItemInfo dlnaMediaInfo,
				ImageView imageViewIcon, Resources res, Bitmap defaultIcon) {
			setRemoteDeviceIcon(dlnaMediaInfo, imageViewIcon, res, defaultIcon);
		}

		/**
		 * Album art is used when present. Without it, images load from their data path and other
		 * media get defaultIcon. When no manager exists, an ImageBitmapManager is created with
		 * defaultIcon as its default bitmap.
		 */
		private void setRemoteDeviceIcon(PlayListItemInfo dlnaMediaInfo,
				ImageView imageViewIcon, Resources res, Bitmap defaultIcon) {
			if (mBitmapManager == null) {
				mBitmapManager = new ImageBitmapManager(mContext);
				mBitmapManager.setDefaultBitmap(defaultIcon);
			}
			if (TextUtils.isEmpty(dlnaMediaInfo.getItemNode().getAlbumArtUri())) {
				if (getMediaType().equals("image")) {
					mBitmapManager.loadBitmap(dlnaMediaInfo.getId(),
							dlnaMediaInfo.getItemNode().getData(),
							imageViewIcon, mThumbWidthPx, mThumbHeightPx);
				} else {
					imageViewIcon.setImageBitmap(defaultIcon);
				}
			} else {
				mBitmapManager.loadBitmap(dlnaMediaInfo.getId(),
						dlnaMediaInfo.getItemNode().getAlbumArtUri(),
						imageViewIcon, mThumbWidthPx, mThumbHeightPx);
			}
		}

	}

	protected void notifiedUIChange(boolean isRotate, boolean needUpdate) {
	}

	public void cancelEditMode() {

	}

	public void pushEditMode() {
	}

	public void onSlectButtonClick() {

	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (mFragmentContentHelper.getCurrentModel() == 0) {
			onCancelMultipleChoiceClickListenr.onMultipleChoiceClick();
		}
		// Returning false leaves the long click unconsumed.
		return false;
	}

	/**
	 * Sets each item's checked flag and keeps mSelectedFiles in step, adding or removing the
	 * item's data path.
	 */
	protected void setAllItemState(List<PlayListItemInfo> listDLNAMediaInfos,
			boolean isSelected) {
		for (PlayListItemInfo dlnaListItemInfo : listDLNAMediaInfos) {
			dlnaListItemInfo.setChecked(isSelected);
			if (isSelected == true)
				mSelectedFiles.add(dlnaListItemInfo.getItemNode().getData());
			else
				mSelectedFiles.remove(dlnaListItemInfo.getItemNode().getData());
		}
	}

	public int getSelectorFileNumber() {
		return 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "---------> onStop");
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Returns null for null or empty input. Items that are null, or have no item node, are
	 * skipped.
	 */
	public ArrayList<FileModel> getFileModels(List<PlayListItemInfo> data) {
		ArrayList<FileModel> result = null;
		if (data == null || data.size() == 0) {
			return result;
		}

		result = new ArrayList<FileModel>();

		FileModel fileModel = null;
		for (PlayListItemInfo item : data) {
			fileModel = new FileModel();
			if (item != null) {
				DLNAMediaInfo itemNode = item.getItemNode();
				if (itemNode != null) {
					
					fileModel._id = 1;

					fileModel.filePath = itemNode.getData();
					
					// Splits the path at its last slash. For example, "/sdcard/a.mp4" gives the
					// name "a.mp4" and the parent "/sdcard".
					int index = itemNode.getData().lastIndexOf('/');
					
					fileModel.fileName = itemNode.getData().substring(index+1);
					fileModel.fileParent = itemNode.getData().substring(0,index);
					// Size and MD5 are not taken from the item; they stay at 0 and "".
					fileModel.fileSize = 0;
					fileModel.fileMD5 = "";
					fileModel.createTime = itemNode.getCreatedDate();
					fileModel.systemType = 1;
					fileModel.isDirectory = false;
					fileModel.modifyTime = itemNode.getModifyDate();
					
					fileModel.fileType = 20;
					fileModel.isGetedInfo = false;
					fileModel.fileCount = 1;
					fileModel.dirCount = 1;
					fileModel.isThumbDownloaded = false;
					result.add(fileModel);
				}
			}
		}

		return result;
	}
}
