/*
 * Lists the device's local images, audio or video and acts on the user's selection: sharing,
 * unsharing, deleting, pushing to a network renderer and opening a player activity. Selection
 * state is kept in mSelectedFiles (paths) and mSelectedItemInfos (items); the share, unshare and
 * delete paths read these and then clear them. registerObervers creates one broadcast receiver
 * that routes deletion and playback broadcasts to observers that subclasses supply, and the
 * unregister methods expect that receiver to be registered. The nested LocalFragmentContentHelper
 * loads items from the media store by media type, SharedComparator orders lists by share state and
 * then add date, and DeleteFilesThread runs deletion off the calling thread before refreshing the
 * player's playlist.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.listener.ShareOperationListener;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.android.ttshare.ui.popup.DMRListPopupWindow;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.FileInfo;
import com.huawei.android.ttshare.util.FileUpLoadUtil;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;
import com.huawei.android.ttshare.util.image.BitmapManager;
import com.huawei.android.ttshare.util.image.ImageBitmapManager;
import com.huawei.android.ttshare.util.share.IFilePathCollection;
import com.huawei.android.ttshare.util.share.ShareFileManagerEx;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LocalBaseFragment extends BaseFragment implements ShareOperationListener {
	/**
	 * Extra value passed to the image player when images are pushed or opened from this local
	 * list.
	 */
	public static String ISMYPHONEFLAG = "myphone";
	private static final String TAG = "LocalBaseFragment";
	/**
	 * Extra key and action of the broadcast that sendDeleteDataBroadcast sends and
	 * ItemChangedBroadcastReveiver reads back.
	 */
	protected static final String DELETE_DATAS_KEY = "delete_datas_key";
	protected static final String DELETE_ITEM_ACTION = "delete_item_action";
	/**
	 * In this code, registerObervers creates receiver and filter together on its first call, and
	 * each register method adds its actions to that same filter.
	 */
	protected BroadcastReceiver receiver;
	protected IntentFilter filter;
	protected FileUpLoadUtil upLoadUtil;

	protected List<PlayListItemInfo> mDatas = new ArrayList<PlayListItemInfo>();
	/**
	 * Paths of the checked items, filled by setAllItemState. Because it is a set, checking an item
	 * twice keeps one entry. shareFiles, cancelSharedFiles and checkHas3gaAudioFile read it.
	 */
	protected HashSet<String> mSelectedFiles = new HashSet<String>();
	/**
	 * updateList reads element 0 of this list, so it must hold at least one item whenever
	 * updateList runs.
	 */
	protected List<PlayListItemInfo> mSelectedItemInfos = new ArrayList<PlayListItemInfo>();
	/**
	 * Paths this fragment has shared. shareFiles and cancelSharedFiles update it, and
	 * SharedComparator also adds every path whose share state is 1.
	 */
	protected HashSet<String> sharedFilePathSet = new HashSet<String>();
	protected HashSet<String> cloudFilePathSet = new HashSet<String>();
	/**
	 * Filled only by SharedComparator when compare receives two items with the same path.
	 */
	protected HashSet<String> sameFilePathSet = new HashSet<String>();
	/**
	 * Set to null in onDestroy, so share, unshare, delete and sort calls must not run after that.
	 */
	protected ShareFileManagerEx mFileCollection = new ShareFileManagerEx();
	protected boolean mSelectedFilePlaying;
	private DataDeleteObserver<String[]> mDataDeleteObserver;
	/**
	 * Written by itemClick for audio and video only, with a player state of -101 stored as 2.
	 */
	protected int mPlayState = 0;
	protected String mIpString = null;
	protected String mImageDir = null;
	protected String mAudioDir = null;
	protected String mVideoDir = null;

	private PlayingItemChangedObserver<Integer> mPlayingItemChangedObserver;
	/**
	 * Path of the item last opened through itemClick.
	 */
	protected String mPlayingUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate and removed in onDestroy. In between, share start and
		// finish events are forwarded to the content helper.
		ListenerManager.getInstance().addShareOperationListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The listener is removed first so no share callback reaches the helper after the
		// selection sets are cleared and mFileCollection is dropped.
		ListenerManager.getInstance().removeShareOperationListener(this);
		mSelectedFiles.clear();
		mSelectedItemInfos.clear();
		cloudFilePathSet.clear();
		sameFilePathSet.clear();
		mFileCollection = null;
		super.onDestroy();
	}

	/**
	 * A null renderer map does nothing, and an empty map shows a toast. Otherwise a popup lists
	 * the renderers, and choosing one pushes index 0 of the player manager's current playlist to
	 * that device with the player activity for mediaType. This method sets no playlist itself, and
	 * an unknown mediaType or a null device pushes nothing.
	 */
	public void showDMRPopupWindow(View container, final String mediaType) {
		Map<Integer, Device> deviceList = DeviceManager.getInstance().getDeviceDMRMap();
		if (null != deviceList) {
			if (0 == deviceList.size()) {
				Toast.makeText(DlnaApplication.getDlnaApplicationContext(), R.string.common_no_renderer_exist, Toast.LENGTH_SHORT).show();
				DebugLog.d(TAG, "NO DMR IN LAN,SHOW ERROR TOAST~2");

			} else {
				DebugLog.d(TAG, "HAS DMR IN LAN,SHOW DMR WINDOW~");
				List<Device> devices = new ArrayList<Device>();
				// The map's values are copied into a list because the popup is built from a List
				// of devices.
				devices.addAll(deviceList.values());
				DMRListPopupWindow dmrListPopup = new DMRListPopupWindow(getActivity(), devices);
				dmrListPopup.setDMRListPopupWidowListener(new DMRListPopupWindow.DMRListPopupWidowListener() {

					@Override
					public void onSelected(Device device) {
						if (device != null) {
							if ("image".equals(mediaType)) {
								MediaPlayerManager.getInstance().pushToDMR(device.getDeviceID(), 0, true, false, ImagePlayerActivity.class);
							} else if ("audio".equals(mediaType)) {
								MediaPlayerManager.getInstance().pushToDMR(device.getDeviceID(), 0, true, false, MusicPlayerActivity.class);
							} else if ("video".equals(mediaType)) {
								MediaPlayerManager.getInstance().pushToDMR(device.getDeviceID(), 0, true, false, NativePlayerActivity.class);
							}
						}
					}
				});
				dmrListPopup.showAtLocation(container, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * Copies datas so that later changes to the caller's list cannot alter the playlist captured
	 * by the callback. Returns true once pushToOtherDevice has been called for a non-empty list.
	 * The device choice and the push itself happen in the callback, so true does not mean a push
	 * took place.
	 */
	protected boolean pushMultiMediaToDMR(List<PlayListItemInfo> datas, View container, final String mediaType) {
		boolean choseDMR = false;
		final List<PlayListItemInfo> selectedInfoList = new ArrayList<PlayListItemInfo>();
		selectedInfoList.addAll(datas);
		final PlayListItemInfo firstItem = selectedInfoList.isEmpty() ? null : selectedInfoList.get(0);
		// The null check also stops a list whose first element is null.
		if (selectedInfoList.size() > 0 && null != firstItem) {
			final int currentIndex = 0;
			MediaPlayerManagerUtils.pushToOtherDevice(getActivity(), false, new MediaPlayerManagerUtils.PushCallBack() {

				@Override
				public void onSelectedDevice(Device device) {
					int mDeviceId = device.getDeviceID();
					mDeviceId = device.getDeviceID();
					// The playlist is set for the chosen device before pushToDMR so the push
					// starts at index 0 of the selected items. Image pushes pass true and
					// ISMYPHONEFLAG, while audio and video pass false.
					MediaPlayerManager.getInstance().setPlaylist(1, String.valueOf(mDeviceId), currentIndex, selectedInfoList);
					if ("image".equals(mediaType)) {
						MediaPlayerManager.getInstance().pushToDMR(mDeviceId, 0, true, false, ImagePlayerActivity.class, ISMYPHONEFLAG);
					} else if ("audio".equals(mediaType)) {
						MediaPlayerManager.getInstance().pushToDMR(mDeviceId, 0, false, false, MusicPlayerActivity.class);
					} else if ("video".equals(mediaType)) {
						MediaPlayerManager.getInstance().pushToDMR(mDeviceId, 0, false, false, NativePlayerActivity.class);
					}
					// Subclass hook, with false as the refresh flag after a push.
					notifiedUIChange(false);
				}

				@Override
				public void onDMRInvalid() {
					DlnaApplication.showToast(R.string.common_no_renderer_exist, Toast.LENGTH_SHORT);
				}

				@Override
				public void onSelectInvalidDevice(Device device) {
					DlnaApplication.showToast(R.string.common_selected_dmr_down, Toast.LENGTH_SHORT);
				}
			});
			choseDMR = true;
		}
		return choseDMR;
	}

	/**
	 * The new ArrayList is replaced at once by datas, so the player manager receives the caller's
	 * own list. Device id "-1" is the same value getPushDeviceId returns when no item of the type
	 * is playing.
	 */
	protected static void playMediaItem(int index, List<PlayListItemInfo> datas) {
		List<PlayListItemInfo> playList = new ArrayList<PlayListItemInfo>();
		playList = datas;
		DebugLog.d(TAG, "playMediaItem*index/playList.size=====" + index + "/" + playList.size());
		MediaPlayerManager.getInstance().setPlaylist(1, "-1", index, playList);// 设置播放列表模式
	}

	/**
	 * Runs only for audio. Because a HashSet has no order, the single element checked is an
	 * arbitrary selected path, not the first one picked.
	 */
	private void checkHas3gaAudioFile() {
		if(fragmentContentHelper == null){
			return;
		}
		boolean hasSelect3ga = false;
		if (fragmentContentHelper.getMediaType().equals("audio")) {
			// Only the first selected file is checked
			for (String filepath : mSelectedFiles) {
				File file = new File(filepath);
				// Matches names ending in ".3ga" in any letter case. For example, "rec.3GA"
				// matches but "rec.3ga.mp3" does not. shareFiles skips such files, so the toast
				// only warns.
				if (file.getName().matches("^.*?\\.(?i)(3ga)(?-i)$")) {
					hasSelect3ga = true;
				}
				break;
			}
			if (hasSelect3ga) {
				DlnaApplication.showToast(R.string.share_muisic_cannot_share_3ga, Toast.LENGTH_LONG);
			}
		}

	}

	/**
	 * The steps run in a fixed order: uncheck the items, warn about 3ga, share, clear the
	 * selection, re-sort when mSortType is 1, then show a toast. The selection must be cleared
	 * only after shareFiles because shareFiles reads mSelectedFiles. The cast requires the helper
	 * to be a LocalFragmentContentHelper.
	 */
	protected void doShareFiles(List<PlayListItemInfo> datas) {

		for (PlayListItemInfo item : datas) {
			item.setChecked(false);
		}

		checkHas3gaAudioFile();
		shareFiles();
		mSelectedFiles.clear();
		mSelectedItemInfos.clear();

		if (((LocalFragmentContentHelper) fragmentContentHelper).mSortType == 1) {
			// Sorting with SharedComparator also refills sameFilePathSet and sharedFilePathSet as
			// a side effect.
			Collections.sort(datas, new SharedComparator(
					mFileCollection, sameFilePathSet, sharedFilePathSet));
		}
		// The toast goes through runOnUiThread so it is shown on the UI thread whichever thread
		// called doShareFiles. Its text depends on the "share_on_off" preference, which defaults
		// to true.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isOpenShare = PreferenceManager.getDefaultSharedPreferences(
						DlnaApplication.getDlnaApplicationContext()).getBoolean(
						"share_on_off", true);
				if (!isOpenShare) {
					DlnaApplication.showToast(R.string.share_switch_off_to_share, Toast.LENGTH_SHORT);
				} else {
					DlnaApplication.showToast(R.string.share_switch_on_to_share, Toast.LENGTH_LONG);
				}
			}
		});
	}

	private void shareFiles() {
		// All additions sit between one startTransaction and endTransaction pair. A 3ga file is
		// neither added nor recorded in sharedFilePathSet.
		mFileCollection.startTransaction();
		for (String filepath : mSelectedFiles) {
			File file = new File(filepath);

			if (file.getName().matches("^.*?\\.(?i)(3ga)(?-i)$")) {
				continue;
			}
			mFileCollection.addPath(filepath);
			sharedFilePathSet.add(filepath);
		}
		mFileCollection.endTransaction();
	}

	/**
	 * Mirrors doShareFiles without the 3ga check or the toast. Again, the selection is cleared
	 * only after cancelSharedFiles has read it.
	 */
	protected void doUnSharedFiles(List<PlayListItemInfo> datas) {

		for (PlayListItemInfo item : datas) {
			item.setChecked(false);
		}

		cancelSharedFiles();
		mSelectedFiles.clear();
		mSelectedItemInfos.clear();

		if (((LocalFragmentContentHelper) fragmentContentHelper).mSortType == 1) {
			Collections.sort(datas, new SharedComparator(
					mFileCollection, sameFilePathSet, sharedFilePathSet));
		}

	}

	private void cancelSharedFiles() {
		// Each selected path is removed from the collection and from sharedFilePathSet inside one
		// transaction.
		mFileCollection.startTransaction();
		for (String filepath : mSelectedFiles) {
			mFileCollection.removePath(filepath);
			sharedFilePathSet.remove(filepath);
		}
		mFileCollection.endTransaction();
	}

	/**
	 * Keeps the checked flag and mSelectedFiles in step, keyed by each item's data path.
	 */
	protected void setAllItemState(List<PlayListItemInfo> datas, boolean selectedstate) {
		for (PlayListItemInfo dlnaListItemInfo : datas) {
			dlnaListItemInfo.setChecked(selectedstate);
			if (selectedstate) {
				mSelectedFiles.add(dlnaListItemInfo.getItemNode().getData());
			} else {
				mSelectedFiles.remove(dlnaListItemInfo.getItemNode().getData());
			}
		}
	}

	/**
	 * Deletes each item's file unless its path equals the path of the first or last PlayingInfo. A
	 * share record is removed only when the file delete succeeded and the path's share state is 1.
	 * Skipped entries leave their array slots empty. For example, with items a, b, c where b is
	 * playing, filePath becomes [a, null, c] and ids becomes [idA, 0, idC]. Store rows are then
	 * removed for those arrays, and thumbnails for non-audio types.
	 */
	protected void deleteFiles(List<PlayListItemInfo> deleteDatas, int fileType) {
		String[] filePath = new String[deleteDatas.size()];
		int[] ids = new int[deleteDatas.size()];
		List<PlayingInfo> playInfos = MediaPlayerManager.getInstance().getPlayingInfo();
		for (int i = 0; i < deleteDatas.size(); i++) {
			/*** 如果删除的是正在播放的媒体文件 ，不执行删除操作 **/

			// 获取删除的items的path并存入数组
			PlayListItemInfo item = deleteDatas.get(i);
			String path = item.getItemNode().getData();
			DebugLog.i(TAG, "the path is : " + path);
			if (!TextUtils.isEmpty(path)) {
				// 只删除当前未播放的媒体文件
				if (playInfos == null || playInfos.isEmpty()) {
					// Path and id are recorded before the file delete, so the store row is removed
					// even when File.delete returns false.
					ids[i] = item.getId();
					filePath[i] = path;
					File deleteFile = new File(path);
					boolean del = deleteFile.delete();
					if (del) {
						if (1 == mFileCollection.getState(path)) {
							try {
								// A failure while removing the share record is logged, and the
								// loop continues with the next item.
								mFileCollection.deleteShareFile(path);
							} catch (Exception ex) {
								DebugLog.w(TAG, ex);
							}
						}
					}
				} else if (!path.equals(playInfos.get(0).getPlayListItemInfo().getItemNode().getData())
						&& !path.equals(playInfos.get(playInfos.size() - 1).getPlayListItemInfo().getItemNode().getData())) {
					ids[i] = item.getId();
					filePath[i] = path;
					File deleteFile = new File(path);
					boolean del = deleteFile.delete();
					if (del) {
						if (1 == mFileCollection.getState(path)) {
							try {
								mFileCollection.deleteShareFile(path);
							} catch (Exception ex) {
								DebugLog.w(TAG, ex);
							}
						}
					}
				}
			}

		}

		// The media-store rows go for the same fileType, including slots left null or 0 for
		// playing items.
		DLNAProvider.deleteMediaFiles(getActivity(), filePath, fileType);
		if (fragmentContentHelper != null
				&& !fragmentContentHelper.getMediaType().equals("audio")) {
			// Thumbnail paths are looked up by id, their files are deleted, and then
			// deleteMediaThumbnails removes the thumbnail rows. Audio skips all three steps.
			String[] thumbanilFilePath = DLNAProvider.getMediaFilesThumbnailPath(getActivity(), ids, fileType);
			for (int i = 0; i < thumbanilFilePath.length; i++) {
				if (!TextUtils.isEmpty(thumbanilFilePath[i])) {
					File deleteFile = new File(thumbanilFilePath[i]);
					if (deleteFile != null && deleteFile.exists()) {
						deleteFile.delete();
					}
				}
			}
			DLNAProvider.deleteMediaThumbnails(getActivity(), ids, fileType);

		}

	}

	/**
	 * Empty hook that subclasses override. needToRefresh is true after a delete and false after a
	 * push.
	 */
	protected void notifiedUIChange(boolean needToRefresh) {

	}

	protected void cancelEditMode() {

	}

	/**
	 * The paths are collected at once on the calling thread, but the broadcast is sent from a
	 * runnable posted to mHandler.
	 */
	protected void sendDeleteDataBroadcast(List<PlayListItemInfo> datas) {
		final String[] urlDatas = new String[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			urlDatas[i] = datas.get(i).getItemNode().getData();
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(DELETE_ITEM_ACTION);
				intent.putExtra(DELETE_DATAS_KEY, urlDatas);
				getActivity().sendBroadcast(intent);
			}
		});

	}

	/**
	 * Receives the array of deleted paths from a DELETE_ITEM_ACTION broadcast.
	 */
	interface DataDeleteObserver<T> {
		void onDelete(T t);
	}

	/**
	 * Receives the action string as notifiedFrom, plus the broadcast's integer extra for item and
	 * state changes.
	 */
	interface PlayingItemChangedObserver<T> {
		void onPlayingItemChanged(String notifiedFrom, T t);

		void onPlayingItemStateChanged(String notifiedFrom, T t);

		void onPlayerPreempted(String notifiedFrom);
	}

	// 广播接收
	class ItemChangedBroadcastReveiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Routing depends on the action. A delete needs a non-null path array. Item and state
			// changes need a BROADCAST_EXTRA_INFO value other than -1, the default when it is
			// absent. Preemption actions carry no extra. Any action is dropped when its observer
			// is null.
			String action = intent.getAction();
			String[] datas = intent.getStringArrayExtra(DELETE_DATAS_KEY);
			int extraInfo = intent.getIntExtra("BROADCAST_EXTRA_INFO", -1);
			if (DELETE_ITEM_ACTION.equals(action)) {
				if (mDataDeleteObserver != null && datas != null) {
					mDataDeleteObserver.onDelete(datas);
				}
			} else if ("PLAY_ITEM_CHANGE_LOCAL_AUDIO".equals(action) || "PLAY_ITEM_CHANGE_REMOTE_AUDIO".equals(action)
					|| "PLAY_ITEM_CHANGE_REMOTE_VIDEO".equals(action) || "PLAY_ITEM_CHANGE_LOCAL_VIDEO".equals(action)
					|| "PLAY_ITEM_CHANGE_REMOTE_IMAGE".equals(action)) {
				if (mPlayingItemChangedObserver != null && extraInfo != -1) {
					mPlayingItemChangedObserver.onPlayingItemChanged(action, extraInfo);
				}
			} else if ("PLAY_STATE_CHANGE_LOCAL_AUDIO".equals(action) || "PLAY_STATE_CHANGE_REMOTE_AUDIO".equals(action)
					|| "PLAY_STATE_CHANGE_LOCAL_VIDEO".equals(action) || "PLAY_STATE_CHANGE_REMOTE_VIDEO".equals(action)
					|| "PLAY_STATE_CHANGE_REMOTE_IMAGE".equals(action)) {
				if (mPlayingItemChangedObserver != null && extraInfo != -1) {
					mPlayingItemChangedObserver.onPlayingItemStateChanged(action, extraInfo);
				}
			} else if ("AUDIO_DMR_PREEMPTED".equals(action) || "VIDEO_DMR_PREEMPTED".equals(action) || "IMAGE_DMR_PREEMPTED".equals(action)) {
				if (mPlayingItemChangedObserver != null) {
					mPlayingItemChangedObserver.onPlayerPreempted(action);
				}
			}
		}

	}

	/**
	 * Turns off the activity's transition animation around startActivity and then restores the
	 * previous setting. The host must be a BaseActivity.
	 */
	protected void startToActivity(Intent intent) {
		boolean hasAnimation = ((BaseActivity) getActivity()).getActivityAnimationEnabled();
		((BaseActivity) getActivity()).setActivityAnimationEnabled(false);
		getActivity().startActivity(intent);
		((BaseActivity) getActivity()).setActivityAnimationEnabled(hasAnimation);
	}

	/**
	 * Only sets the observer and adds the action. Registration with the activity happens in
	 * registerPlayingItemChangedObserver, so calling this method alone registers nothing.
	 */
	protected void registerDeleteDataObserver(DataDeleteObserver<String[]> observer) {
		mDataDeleteObserver = observer;
		filter.addAction(DELETE_ITEM_ACTION);
	}

	/**
	 * registerReceiver runs after every action has been added, so the filter holds all fifteen
	 * actions, including the delete action added earlier.
	 */
	protected void registerPlayingItemChangedObserver(PlayingItemChangedObserver<Integer> observer) {
		mPlayingItemChangedObserver = observer;
		// audio playing
		filter.addAction("PLAY_ITEM_CHANGE_LOCAL_AUDIO");
		filter.addAction("PLAY_ITEM_CHANGE_REMOTE_AUDIO");
		filter.addAction("PLAY_STATE_CHANGE_LOCAL_AUDIO");
		filter.addAction("PLAY_STATE_CHANGE_REMOTE_AUDIO");
		filter.addAction("AUDIO_DMR_PREEMPTED");
		// video playing
		filter.addAction("PLAY_ITEM_CHANGE_LOCAL_VIDEO");
		filter.addAction("PLAY_ITEM_CHANGE_REMOTE_VIDEO");
		filter.addAction("PLAY_STATE_CHANGE_LOCAL_VIDEO");
		filter.addAction("PLAY_STATE_CHANGE_REMOTE_VIDEO");
		filter.addAction("VIDEO_DMR_PREEMPTED");
		// image playing
		filter.addAction("PLAY_ITEM_CHANGE_REMOTE_IMAGE");
		filter.addAction("PLAY_STATE_CHANGE_REMOTE_IMAGE");
		filter.addAction("IMAGE_DMR_PREEMPTED");
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * The receiver and filter are created only when receiver is null. Deletion is registered
	 * before playback because only the playback step calls registerReceiver with the finished
	 * filter.
	 */
	protected void registerObervers(DataDeleteObserver<String[]> dataDeleteobserver, PlayingItemChangedObserver<Integer> playingItemChangedobserver) {
		if (null == receiver) {
			receiver = new ItemChangedBroadcastReveiver();
			filter = new IntentFilter();
			filter.addCategory(Intent.CATEGORY_DEFAULT);
		}
		registerDeleteDataObserver(dataDeleteobserver);
		registerPlayingItemChangedObserver(playingItemChangedobserver);
	}

	/**
	 * This is the only unregister method that checks for null. The other two call
	 * unregisterReceiver on the same receiver, which Android rejects with IllegalArgumentException
	 * if it is not currently registered.
	 */
	protected void unRegisterObservers() {
		if (null != receiver) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	protected void unRegisterDeleteDataObserver() {
		getActivity().unregisterReceiver(receiver);
	}

	protected void unRegisterPlayingItemChangedObserver() {
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Both share callbacks are forwarded to the helper and require it to be a
	 * LocalFragmentContentHelper.
	 */
	@Override
	public void ShareOperationFinished() {
		((LocalFragmentContentHelper) fragmentContentHelper).ShareOperationFinished();
	}

	@Override
	public void ShareOperationStarted() {
		((LocalFragmentContentHelper) fragmentContentHelper).ShareOperationStarted();
	}

	/**
	 * Subclasses supply getMediaType, which must return "image", "audio" or "video"; any other
	 * value makes every loader return an empty list. Each loader queries DLNAProvider for that
	 * type and converts the records with DLNAInfoUtil.convert. The constructor calls getMediaType,
	 * so a subclass override runs before the subclass's own fields are set and must not depend on
	 * them.
	 */
	public abstract static class LocalFragmentContentHelper implements FragmentContentHelper<List<PlayListItemInfo>>, ShareOperationListener {

		public static final String THUMBNAILS_LOCAL_PREFIX = "LOCAL_";
		public BitmapManager mBitmapManager;
		/**
		 * Field initializers run before the constructor body, so mContext is ready when the
		 * constructor reads display metrics.
		 */
		final Context mContext = DlnaApplication.getsContext();
		final int mThumbHeightPx;
		final int mThumbWidthPx;
		/**
		 * Value 1 makes doShareFiles and doUnSharedFiles re-sort the list with SharedComparator.
		 * The initial 0 leaves the order unchanged.
		 */
		int mSortType = 0;
		ImageDownloadManager mImageDownloadManager;

		@Override
		public int getLoadDatasPage() {
			int currentPage = 0;
			return currentPage;
		}

		private static final int ICON_SIZE = 72;

		/**
		 * ICON_SIZE is converted from dp to pixels and truncated. For example, a density of 2.0
		 * gives 144 px for both width and height.
		 */
		public LocalFragmentContentHelper() {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE, dm);
			mThumbHeightPx = (int) defaultSize;
			mThumbWidthPx = (int) defaultSize;
			// Images use ImageBitmapManager, and audio and video use the plain BitmapManager.
			if (getMediaType().equals("image")) {
				mBitmapManager = new ImageBitmapManager(mContext);
			} else {
				mBitmapManager = new BitmapManager(mContext);
			}

		}

		@Override
		public List<PlayListItemInfo> loadItemList() {
			List<PlayListItemInfo> result = new ArrayList<PlayListItemInfo>();
			if (getMediaType().equals("image")) {
				List<DLNAImageInfo> infoList = DLNAProvider.getAllImagesFromMediaStore(mContext);
				for (DLNAImageInfo itemInfo : infoList) {
					PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
					result.add(item);
				}
			} else if (getMediaType().equals("audio")) {
				List<DLNAAudioInfo> infoList = DLNAProvider.getAllAudioFromMediaStore(mContext);
				for (DLNAAudioInfo itemInfo : infoList) {
					PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
					result.add(item);
				}
			} else if (getMediaType().equals("video")) {
				List<DLNAVideoInfo> infoList = DLNAProvider.getAllVideoFromMediaStore(mContext);
				for (DLNAVideoInfo itemInfo : infoList) {
					PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
					result.add(item);
				}
			}
			return result;
		}

		@Override
		public List<PlayListItemInfo> loadItemListByPage(int pageCursor) {
			List<PlayListItemInfo> result = new ArrayList<PlayListItemInfo>();
			if (getMediaType().equals("image")) {
				int pageCount = 100;
				int begin = pageCursor * pageCount;
				List<DLNAImageInfo> infoList = DLNAProvider.getAllImagesFromMediaStoreWithPagination(mContext, begin);

				for (DLNAImageInfo itemInfo : infoList) {
					PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
					result.add(item);
				}

			} else if (getMediaType().equals("audio")) {
				int pageCount = 100;
				int begin = pageCursor * pageCount;
				List<DLNAAudioInfo> infoList = DLNAProvider.getAllAudioFromMediaStoreWithPagination(mContext, begin);
				for (DLNAAudioInfo itemInfo : infoList) {
					PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
					result.add(item);
				}

			} else if (getMediaType().equals("video")) {
				int pageCount = 100;
				int begin = pageCursor * pageCount;
				List<DLNAVideoInfo> infoList = DLNAProvider.getAllVideoFromMediaStoreWithPagination(mContext, begin);
				for (DLNAVideoInfo itemInfo : infoList) {
					PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
					result.add(item);
				}

			}
			return result;
		}

		@Override
		public List<PlayListItemInfo> loadItemListToPage(int end) {
			// A negative end runs no iteration and returns an empty list. Each page is a separate
			// query, so end n costs n + 1 queries.
			List<PlayListItemInfo> result = new ArrayList<PlayListItemInfo>();
			if (getMediaType().equals("image")) {
				int pageCount = 100;
				// Every page from 0 through end is concatenated, as the remote lists do: end 2
				// fetches offsets 0, 100 and 200.
				List<DLNAImageInfo> infoList = new ArrayList<DLNAImageInfo>();
				for (int i = 0; i <= end; i++) {
					infoList.addAll(DLNAProvider.getAllImagesFromMediaStoreWithPagination(mContext, i * pageCount));
				}
				for (DLNAImageInfo itemInfo : infoList) {
					PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
					result.add(item);
				}

			} else if (getMediaType().equals("audio")) {
				int pageCount = 100;
				List<DLNAAudioInfo> infoList = new ArrayList<DLNAAudioInfo>();
				for (int i = 0; i <= end; i++) {
					infoList.addAll(DLNAProvider.getAllAudioFromMediaStoreWithPagination(mContext, i * pageCount));
				}
				for (DLNAAudioInfo itemInfo : infoList) {
					PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
					result.add(item);
				}

			} else if (getMediaType().equals("video")) {
				int pageCount = 100;
				List<DLNAVideoInfo> infoList = new ArrayList<DLNAVideoInfo>();
				for (int i = 0; i <= end; i++) {
					infoList.addAll(DLNAProvider.getAllVideoFromMediaStoreWithPagination(mContext, i * pageCount));
				}
				for (DLNAVideoInfo itemInfo : infoList) {
					PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
					result.add(item);
				}

			}
			return result;
		}

		@Override
		public List<PlayListItemInfo> loadItemListWithStartAndLimit(int start, int limit) {
			if (getMediaType().equals("image")) {
				
			} else if (getMediaType().equals("audio")) {


			} else if (getMediaType().equals("video")) {


			}
			return null;
		}

		@Override
		public List<PlayListItemInfo> loadItemListByDate(int dateType) {
			List<PlayListItemInfo> result = new ArrayList<PlayListItemInfo>();
			if (getMediaType().equals("image")) {
				List<DLNAImageInfo> infoList = DLNAProvider.getAllImagesFromMediaStoreByDate(mContext, dateType, null);
				for (DLNAImageInfo itemInfo : infoList) {
					PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
					result.add(item);
				}
			} else if (getMediaType().equals("audio")) {
				List<DLNAAudioInfo> infoList = DLNAProvider.getAllAudioFromMediaStoreByDate(mContext, dateType);
				for (DLNAAudioInfo itemInfo : infoList) {
					PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
					result.add(item);
				}
			} else if (getMediaType().equals("video")) {
				List<DLNAVideoInfo> infoList = DLNAProvider.getAllVideoFromMediaStoreByDate(mContext, dateType);
				for (DLNAVideoInfo itemInfo : infoList) {
					PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
					result.add(item);
				}
			}

			return result;

		}

		/**
		 * Sizes of the three sections from the last call to loadItemListByDate(), so callers can
		 * split the joined list. For example, 4, 2 and 10 place the sections at indices 0–3, 4–5
		 * and 6–15.
		 */
		int datasTodayCount, datasYesterdayCount, datasAgoCount;

		@Override
		public List<PlayListItemInfo> loadItemListByDate() {
			List<PlayListItemInfo> todayDatas = loadItemListByDate(1);
			List<PlayListItemInfo> yesterdayDatas = loadItemListByDate(2);
			List<PlayListItemInfo> agoDatas = loadItemListByDate(3);
			// If any section is null, the method throws instead of returning a partial list that
			// would not match the counts.
			if (null == todayDatas || null == yesterdayDatas || null == agoDatas) {
				throw new NullPointerException(" there is a nullPoint .");
			}

			datasTodayCount = todayDatas.size();
			datasYesterdayCount = yesterdayDatas.size();
			datasAgoCount = agoDatas.size();
			List<PlayListItemInfo> result = new ArrayList<PlayListItemInfo>(datasTodayCount + datasYesterdayCount + datasAgoCount);
			result.addAll(todayDatas);
			result.addAll(yesterdayDatas);
			result.addAll(agoDatas);
			return result;
		}

		/**
		 * A null dir falls back to loadItemList. Images and audio are filtered by the provider.
		 * Video loads every video and keeps those whose path contains dir as a substring, so
		 * "/DCIM" also keeps "/sdcard/DCIM2/a.mp4".
		 */
		@Override
		public List<PlayListItemInfo> loadItemListByStoreDir(String dir) {
			List<PlayListItemInfo> result;
			if (null == dir) {
				result = loadItemList();
			} else {
				result = new ArrayList<PlayListItemInfo>();
				if (getMediaType().equals("image")) {
					List<DLNAImageInfo> infoList = DLNAProvider.getAllImagesFromMediaStoreByDir(mContext, dir);
					for (DLNAImageInfo itemInfo : infoList) {
						PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
						result.add(item);
					}
				} else if (getMediaType().equals("audio")) {
					List<DLNAAudioInfo> infoList = DLNAProvider.getAudiosFromMediaStoreByDir(mContext, dir);
					for (DLNAAudioInfo itemInfo : infoList) {
						PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
						result.add(item);
					}
				} else if (getMediaType().equals("video")) {
					List<DLNAVideoInfo> infoList = DLNAProvider.getAllVideoFromMediaStore(mContext);
					// Only videos whose path holds dir, as the image and audio queries match it.
					for (DLNAVideoInfo itemInfo : infoList) {
						if (itemInfo.getData() != null && itemInfo.getData().contains(dir)) {
							PlayListItemInfo item = DLNAInfoUtil.convert(itemInfo);
							result.add(item);
						}
					}
				}
			}
			return result;
		}

		/**
		 * The first bmp passed becomes the manager's default bitmap, and later ones are ignored.
		 * The thumbnail is then loaded by id and path at the size set in the constructor.
		 */
		public void setIconBitmap(PlayListItemInfo item, ImageView icon, Resources resources, Bitmap bmp) {
			if (mBitmapManager.getDefultBitmap() == null) {
				mBitmapManager.setDefaultBitmap(bmp);
			}

			mBitmapManager.loadBitmap(item.getId(), item.getItemNode().getData(), icon, mThumbWidthPx, mThumbHeightPx);
		}

		/**
		 * Items with metadata load from their album-art URI. Items without it load from the file
		 * path, as setIconBitmap does.
		 */
		private void setAudioSpecialIcon(Context context, PlayListItemInfo item,
				ImageView icon, Bitmap bmp) {
			if (item.getItemNode().getMetaData() == null) {
				mBitmapManager.loadBitmap(item.getId(), item.getItemNode().getData(), icon, mThumbWidthPx, mThumbHeightPx);
			} else {
				mBitmapManager.loadBitmap(item.getId(), item.getItemNode().getAlbumArtUri(),
						icon, mThumbWidthPx, mThumbHeightPx);
			}
		}

	}

	/**
	 * Orders items by share state, higher first, and then by add date, newest first. For example,
	 * states 1 and 0 return 0 - 1 = -1, putting lhs first. With equal states, dates "200" and
	 * "100" return 100 - 200 = -100, again putting lhs first. Add dates must parse as int, or
	 * compare throws NumberFormatException.
	 */
	public static class SharedComparator implements Comparator<PlayListItemInfo> {
		private IFilePathCollection mFilePathCollection;
		private HashSet<String> mSameFilePathSet;
		private HashSet<String> mSharedFilePathSet;

		public SharedComparator(IFilePathCollection filePathCollection, HashSet<String> sameFIlePathSet,
								HashSet<String> sharedFilePathSet) {
			mFilePathCollection = filePathCollection;
			mSameFilePathSet = sameFIlePathSet;
			mSharedFilePathSet = sharedFilePathSet;
		}

		@Override
		public int compare(PlayListItemInfo lhs, PlayListItemInfo rhs) {
			String filepathOne = lhs.getItemNode().getData();
			String filepathTwo = rhs.getItemNode().getData();
			int shareTypeOne = mFilePathCollection.getState(filepathOne);
			int shareTypeTwo = mFilePathCollection.getState(filepathTwo);
			// Equal paths occur when a sort compares an item with itself or with a duplicate. Each
			// compare also records shared paths into the sets passed in, which are the fragment's
			// own fields.
			if (filepathOne.equals(filepathTwo)) {
				mSameFilePathSet.add(filepathOne);
			}
			if (shareTypeOne == 1) {
				mSharedFilePathSet.add(filepathOne);
			}
			if (shareTypeTwo == 1) {
				mSharedFilePathSet.add(filepathTwo);
			}
			if (shareTypeOne == shareTypeTwo) {
				int addDateOne = Integer.parseInt(lhs.getItemNode().getAddDate());
				int addDateTwo = Integer.parseInt(rhs.getItemNode().getAddDate());
				return addDateTwo - addDateOne;
			} else {
				return shareTypeTwo - shareTypeOne;
			}
		}

	}

	/**
	 * Deletes the selected items off the calling thread. If any selected item is the first or last
	 * PlayingInfo, the whole batch is refused. Toasts are posted through the fragment's mHandler.
	 */
	public static class DeleteFilesThread extends Thread {
		LocalBaseFragment fragment;
		List<PlayListItemInfo> selectedItems;
		String selectedItemMediaType = null;
		int selectedItemPlayBackTpye = 0;
		int fileType;

		public DeleteFilesThread(LocalBaseFragment fragment, List<PlayListItemInfo> selectedItems, int fileType) {
			this.fragment = fragment;
			this.selectedItems = selectedItems;
			this.fileType = fileType;
		}

		@Override
		public void run() {
			super.run();
			// A single playing item cancels the whole deletion, and a toast reports why.
			if (isContainPlayingItem()) {

				fragment.mHandler.post(new Runnable() {
					@Override
					public void run() {
						DlnaApplication.showToast(R.string.selected_file_is_playing, Toast.LENGTH_SHORT);
					}
				});
			} else {
				if (selectedItems.size() > 0) {
					// Messages 0 and 1 go to the fragment's handler before and after the files are
					// deleted and unchecked.
					fragment.mHandler.sendEmptyMessage(0);
					fragment.deleteFiles(selectedItems, fileType);
					fragment.setAllItemState(selectedItems, false);
					fragment.mHandler.sendEmptyMessage(1);
					// updateList reads the fragment's mSelectedItemInfos, not selectedItems, so
					// that list must also be non-empty here.
					fragment.updateList();
					fragment.sendDeleteDataBroadcast(selectedItems);
					fragment.notifiedUIChange(true);
				
				} else {
					fragment.mHandler.post(new Runnable() {

						@Override
						public void run() {
							DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
						}
					});

				}
			}
		}

		/**
		 * Uses the same first-or-last PlayingInfo path test as deleteFiles and stops at the first
		 * match.
		 */
		private boolean isContainPlayingItem() {
			boolean containPlayingItem = false;
			List<PlayingInfo> playInfos = MediaPlayerManager.getInstance().getPlayingInfo();
			for (int i = 0; i < selectedItems.size(); i++) {
				PlayListItemInfo item = selectedItems.get(i);

				String path = item.getItemNode().getData();
				DebugLog.i(TAG, "the path is : " + path);
				if (!TextUtils.isEmpty(path)) {
					if (playInfos != null && !playInfos.isEmpty()) {
						if (path.equals(playInfos.get(0).getPlayListItemInfo().getItemNode().getData())
								|| path.equals(playInfos.get(playInfos.size() - 1).getPlayListItemInfo().getItemNode().getData())) {
							containPlayingItem = true;
							break;
						}
					}
				}

			}
			return containPlayingItem;
		}

	}

	/**
	 * Returns the device id of the last PlayingInfo whose item type equals mediaType, or "-1" when
	 * none matches or the list is null.
	 */
	public String getPushDeviceId(String mediaType) {
		String pushDeviceId = "-1";
		List<PlayingInfo> playingInfoList = MediaPlayerManager.getInstance().getPlayingInfo();

		if (playingInfoList != null) {
			for (int i = 0; i < playingInfoList.size(); i++) {
				PlayingInfo playingInfo = playingInfoList.get(i);
				String playingItemType = playingInfo.getPlayListItemInfo().getItemMediaType();
				if (mediaType.equals(playingItemType)) {
					pushDeviceId = playingInfo.getDeviceId();
				}
			}

		}
		return pushDeviceId;

	}

	/**
	 * Null items are skipped. If several entries match, the last one wins, the same rule
	 * getPushDeviceId uses.
	 */
	protected PlayListItemInfo getCurrentPlayListItem(String mediaType) {
		PlayListItemInfo currentPlayListItemInfo = null;
		List<PlayingInfo> infos = MediaPlayerManager.getInstance().getPlayingInfo();
		if (null != infos) {
			for (PlayingInfo info : infos) {
				if (null != info.getPlayListItemInfo()) {
					if (mediaType.equals(info.getPlayListItemInfo().getItemMediaType())) {
						currentPlayListItemInfo = info.getPlayListItemInfo();
					}
				}
			}
		}

		return currentPlayListItemInfo;

	}

	/**
	 * Takes the media type from the first selected item. It removes each selected item from that
	 * device's playlist unless the item is the first or last playing entry, then sends the
	 * shortened list back. contains and remove rely on PlayListItemInfo.equals.
	 */
	public void updateList() {
		String tempType = mSelectedItemInfos.get(0).getItemMediaType();
		int playBackType = getplayBackType(tempType);
		String pushDeviceId = getPushDeviceId(tempType);
		List<PlayListItemInfo> infos = MediaPlayerManager.getInstance().getPlaylist(pushDeviceId, playBackType);
		List<PlayListItemInfo> dataList = new ArrayList<PlayListItemInfo>();
		if (infos != null) {

			dataList.addAll(infos);
		}

		List<PlayingInfo> playInfos = MediaPlayerManager.getInstance().getPlayingInfo();
		for (int i = 0; i < mSelectedItemInfos.size(); i++) {

			PlayListItemInfo item = mSelectedItemInfos.get(i);
			String path = item.getItemNode().getData();
			if (playInfos == null || playInfos.isEmpty()) {
				if (dataList.contains(item)) {
					dataList.remove(item);
				}
			} else if (!path.equals(playInfos.get(0).getPlayListItemInfo().getItemNode().getData())
					&& !path.equals(playInfos.get(playInfos.size() - 1).getPlayListItemInfo().getItemNode().getData())) {
				if (dataList.contains(item)) {
					dataList.remove(item);
				}
			}

		}

		MediaPlayerManager.getInstance().updatePlayList(pushDeviceId, dataList);
	}

	/**
	 * Maps image, audio and video to 1, 2 and 3, and anything else to 0. convertToFileInfo uses
	 * the same codes.
	 */
	public int getplayBackType(String mediaType) {
		int playBackType = 0;
		if ("image".equals(mediaType)) {
			playBackType = 1;
		} else if ("audio".equals(mediaType)) {
			playBackType = 2;
		} else if ("video".equals(mediaType)) {
			playBackType = 3;
		}
		return playBackType;
	}

	/**
	 * Copies mDatas and sets it as the playlist for the device now playing this type ("-1" if
	 * none), starting at position. It then opens the player with no transition. position must be a
	 * valid index into mDatas.
	 */
	protected void itemClick(AdapterView<?> parent, View view, int position, long id) {
		List<PlayListItemInfo> playList = new ArrayList<PlayListItemInfo>();
		playList.addAll(mDatas);
		DebugLog.d(TAG, "playMediaItem*index/playList.size=====" + position + "/" + playList.size());
		String mediaType = fragmentContentHelper.getMediaType();
		String mDeviceId = getPushDeviceId(mediaType);
		PlayListItemInfo currentPlayListItemInfo = getCurrentPlayListItem(mediaType);
		Intent intent = getIntentFromMediaType(mediaType);
		mPlayingUrl = playList.get(position).getItemNode().getData();
		// Images have no play state, so mPlayState keeps its earlier value for them.
		if (!"image".equals(mediaType)) {
			int playState = MediaPlayerManager.getInstance().getPlayState(getplayBackType(mediaType), mDeviceId);
			if (playState == -101) {
				playState = 2;
			}
			mPlayState = playState;
		}
		// IS_FROM_PLAYING is added only when the clicked path equals the item already playing for
		// this type.
		if (null != currentPlayListItemInfo) {
			String playingUrl = currentPlayListItemInfo.getItemNode().getData();
			if (mPlayingUrl.equals(playingUrl)) {
				intent.putExtra("IS_FROM_PLAYING", true);
			}

		}

		MediaPlayerManager.getInstance().setPlaylist(1, mDeviceId, position, playList);// 设置播放列表模式
		intent.putExtra("PLAY_INDEX", position);
		intent.putExtra("CHOICED_DEVICE_ID", mDeviceId);

		startToActivity(intent);

	}

	/**
	 * The player is chosen from fragmentContentHelper.getMediaType(), not from the mediaType
	 * argument. The method returns null for any other type.
	 */
	protected Intent getIntentFromMediaType(String mediaType) {
		Intent intent = null;
		String meidaType = fragmentContentHelper.getMediaType();
		if (meidaType == "image") {
			intent = new Intent(getActivity(), ImagePlayerActivity.class);
			intent.putExtra("extra", ISMYPHONEFLAG);
		} else if (meidaType == "video") {
			intent = new Intent(getActivity(), NativePlayerActivity.class);
		} else if (meidaType == "audio") {
			intent = new Intent(getActivity(), MusicPlayerActivity.class);
		}
		return intent;

	}

	/**
	 * Moves the currently playing audio item to index 0 and returns 0, or returns -1 if nothing is
	 * moved. For example, with d playing in [a, b, c, d, e], the list becomes [d, a, b, c, e].
	 */
	protected int setPlayingItemFirstPosition(List<PlayListItemInfo> datas) {
		int position = -1;
		PlayListItemInfo info = getCurrentPlayListItem("audio");
		if (null != info) {
			String currentPlayingString = info.getItemNode().getData();
			for (int i = 0; i < datas.size(); i++) {
				PlayListItemInfo itemInfo = datas.get(i);
				if (currentPlayingString.equals(itemInfo.getItemNode().getData())) {
					datas.remove(i);
					position = 0;
					datas.add(0, itemInfo);
					break;
				}
			}
		}
		return position;

	}

	/**
	 * 函数说明 :将媒体文件的路径、文件名、文件类型转换成Util所能识别的对象类型
	 */
	public List<FileInfo> convertToFileInfo(List<PlayListItemInfo> mSelectedItemInfos) {
		List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
		PlayListItemInfo mInfo = new PlayListItemInfo();
		if (mSelectedItemInfos != null) {
			for (int i = 0; i < mSelectedItemInfos.size(); i++) {
				FileInfo mFileInfo = new FileInfo();
				mInfo = mSelectedItemInfos.get(i);
				String mFilePath = mInfo.getItemNode().getData();
				// Keeps the text after the last '/'. For example, "/sdcard/Music/song.mp3" gives
				// "song.mp3". A path with no slash gives lastIndexOf -1, so the whole path is
				// kept.
				String fileName = mFilePath.substring(mFilePath.lastIndexOf("/") + 1, mFilePath.length());
				String MediaType = mInfo.getItemMediaType();
				// The type code is 1, 2 or 3 for image, audio or video, and 0 otherwise.
				int mFileType = 0;
				if (MediaType.equals("image")) {
					mFileType = 1;
				} else if (MediaType.equals("audio")) {
					mFileType = 2;
				} else if (MediaType.equals("video")) {
					mFileType = 3;
				}

				mFileInfo.setFileType(mFileType);
				mFileInfo.setFilePath(mFilePath);
				mFileInfo.setFileName(fileName);
				fileInfoList
				.add(mFileInfo);
			}

		}
		return fileInfoList;
	}

	/**
	 * 函数说明 : 选择备份的文件后调用此函数进行备份
	 */
	public void upLoad(String mIP, List<PlayListItemInfo> mSelectedItemInfos,
					   String mImageDir, String mAudioDir, String mVideoDir, DoBackUpCallback mBackUpCallBack) {

		// Each call creates a new FileUpLoadUtil and replaces the previous one. The target URL is
		// built from mIP, port 80 and a fixed script path.
		List<FileInfo> fileInfoList = convertToFileInfo(mSelectedItemInfos);
		upLoadUtil = new FileUpLoadUtil();
		upLoadUtil.setUpLoadList(fileInfoList);
		upLoadUtil.setImageUpLoadDir(mImageDir);
		upLoadUtil.setAudioUpLoadDir(mAudioDir);
		upLoadUtil.setVideoUpLoadDir(mVideoDir);
		String urlStr = "http://" + mIP + ":80/mnt/.lighttpd/accept.php";
		upLoadUtil.setUrlStr(urlStr);
		upLoadUtil.setCallBack(mBackUpCallBack);
		upLoadUtil.startUpLoad();
	}
	/**
	 * @return 当前的触发文件列表
	 */
	public List<FileInfo> getFileInfoList() {
		// upLoad must have run first, or upLoadUtil is still null.
		return upLoadUtil.getUpLoadList();
	}
}
