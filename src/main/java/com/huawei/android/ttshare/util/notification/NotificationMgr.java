/*
 * Shows an ongoing status-bar notification for the audio track playing on a given device, but only
 * while the app is in the background. A single instance bound to the application context builds a
 * custom view with title, artist, cover art and previous, play/pause and next buttons. Each button
 * sends a broadcast carrying the device id. The last cover bitmap is kept in a field so it can be
 * recycled when replaced or when the notification is cancelled.
 */
package com.huawei.android.ttshare.util.notification;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.RemoteViews;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.magicbox.info.AudioDataInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.util.DebugLog;

/**
 * 音乐通知栏
 * */

public class NotificationMgr {
	private static final String LOG_TAG = "IShare.notification";
	/**
	 * One id is used for notify and cancel, so each update replaces the previous music
	 * notification instead of stacking a new one.
	 */
	public static final int NOTIFICATION_MUSIC = 1987;
	private static NotificationMgr instance = null;
	private Context mContext = null;
	/**
	 * The cover currently shown. It is owned here and recycled when a different bitmap replaces it
	 * or when the notification is cancelled.
	 */
	private Bitmap mMusicThumb = null;
	private String mDeviceId;
    private ActivityManager am;

	/**
	 * Only the application context is kept, so the singleton does not hold on to whichever
	 * Activity first asked for it.
	 */
	public static synchronized NotificationMgr getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationMgr(context.getApplicationContext());
		}
		return instance;
	}

	private NotificationMgr(Context context) {
		mContext = context;
	       am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);  
	}

	/**
	 * 更新通知栏
	 * 
	 **/
	public void updateMusicNotification(boolean isPlaying, String deviceId,
			boolean isPausing) {
		String TAG = "IShare.updateMusicNotification";
		DebugLog.w(TAG, "isPlaying-----deviceId---"
				+ isPlaying + deviceId);
		mDeviceId = deviceId;

		// 应用是否切换到后台，true：前台 false：后台
		if (DlnaApplication.isTopActivity()) {
			return;
		}

		// Playback that is missing, has no item node, or whose media type is not exactly "audio"
		// removes any existing notification instead of posting one.
		PlayingInfo playingInfo = MediaPlayerManager.getInstance()
				.getPlayingInfo(deviceId);
		// 当前播放的不是音频时取消通知
		if (playingInfo == null
				|| playingInfo.getPlayListItemInfo() == null
				|| playingInfo.getPlayListItemInfo().getItemNode() == null
				|| !playingInfo.getPlayListItemInfo().getItemMediaType()
						.equals("audio")) {
			cancelMusicNotification();
			return;
		}

		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		// FLAG_ONGOING_EVENT keeps the notification from being cleared by the user while playback
		// continues.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		Intent intent = new Intent(mContext, MusicPlayerActivity.class);
		intent.putExtra("IS_FROM_PLAYING", true);

		notification.contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);

		RemoteViews mRemoteView = new RemoteViews(mContext.getPackageName(),
				R.layout.notificationbar_music);

		String title = null;
		String artist = null;
		Bitmap musicThumbBitmap = null;
		// Only DLNAAudioInfo items get embedded cover art. An AudioDataInfo item always falls back
		// to the app icon.
		if (playingInfo.getPlayListItemInfo().getItemNode() instanceof AudioDataInfo) {
			AudioDataInfo audiodatainfo = (AudioDataInfo) playingInfo
					.getPlayListItemInfo().getItemNode();

			title = audiodatainfo.getTitle();
			artist = audiodatainfo.getmArtist();
		} else {
			DLNAAudioInfo audioinfo = (DLNAAudioInfo) playingInfo
					.getPlayListItemInfo().getItemNode();

			title = audioinfo.getTitle();
			artist = audioinfo.getArtist();
			musicThumbBitmap = getThumbnail(audioinfo);
		}

		if (musicThumbBitmap != null) {
			mRemoteView.setImageViewBitmap(R.id.icon, musicThumbBitmap);
			// The old bitmap is recycled only if it is a different object, so re-showing the same
			// cover does not destroy the image being set.
			if (mMusicThumb != null && !mMusicThumb.isRecycled()
					&& mMusicThumb != musicThumbBitmap) {
				mMusicThumb.recycle();
			}
			mMusicThumb = musicThumbBitmap;
		} else {
			mRemoteView.setImageViewResource(R.id.icon, R.drawable.icon);
		}

		mRemoteView.setImageViewResource(R.id.pre_fg, R.drawable.btn_playback_pre);
		mRemoteView.setImageViewResource(R.id.next_fg, R.drawable.btn_playback_next);
		// A paused state always shows the play icon. Otherwise the icon is pause while playing and
		// play when stopped.
		if (isPausing) {
			mRemoteView.setImageViewResource(R.id.play_fg, R.drawable.btn_playback_play);
		} else {
			mRemoteView.setImageViewResource(R.id.play_fg,
					isPlaying ? R.drawable.btn_playback_pause : R.drawable.btn_playback_play);
		}
		mRemoteView.setTextViewText(R.id.notification_music_name, title);
		mRemoteView.setTextViewText(R.id.notification_music_artist, artist);

		PendingIntent pendingIntent = null;
		Intent temp_intent_pre = new Intent("com.huawei.notification.pre.song");
		temp_intent_pre.putExtra("BROADCAST_EXTRA_INFO_DEVICEID",
				deviceId);
		// All three buttons use request code 0, but their intents have different actions, so they
		// stay separate PendingIntents. FLAG_CANCEL_CURRENT makes each one carry the current
		// device id, because extras are not compared when the system matches existing
		// PendingIntents.
		pendingIntent = PendingIntent.getBroadcast(mContext, 0, temp_intent_pre,
				PendingIntent.FLAG_CANCEL_CURRENT);
		mRemoteView.setOnClickPendingIntent(R.id.pre_fg, pendingIntent);
		Intent temp_intent_next = null;
		// The middle button's action follows the icon chosen above: pause while playing, play
		// otherwise.
		if (isPausing) {
			temp_intent_next = new Intent("com.huawei.notification.play");
		} else {
			temp_intent_next = isPlaying ? new Intent(
					"com.huawei.notification.pause") : new Intent(
					"com.huawei.notification.play");
		}

		temp_intent_next.putExtra("BROADCAST_EXTRA_INFO_DEVICEID",
				deviceId);
		pendingIntent = PendingIntent.getBroadcast(mContext, 0, temp_intent_next,
				PendingIntent.FLAG_CANCEL_CURRENT);
		mRemoteView.setOnClickPendingIntent(R.id.play_fg, pendingIntent);
		Intent temp_intent_pp = new Intent("com.huawei.notification.next.song");
		
		temp_intent_pp.putExtra("BROADCAST_EXTRA_INFO_DEVICEID", new String(deviceId));
		pendingIntent = PendingIntent.getBroadcast(mContext, 0, temp_intent_pp,
				PendingIntent.FLAG_CANCEL_CURRENT);
		mRemoteView.setOnClickPendingIntent(R.id.next_fg, pendingIntent);
		DebugLog.w(TAG, "mDeviceId---" + mDeviceId);

		notification.contentView = mRemoteView;
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_MUSIC, notification);
	}

	public void cancelMusicNotification() {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_MUSIC);
		// The bitmap is recycled but the field keeps the reference. Later updates test isRecycled
		// before touching it again.
		if (mMusicThumb != null && !mMusicThumb.isRecycled()) {
			mMusicThumb.recycle();
		}
	}

	@TargetApi(10)
	private Bitmap getThumbnail(DLNAAudioInfo audioinfo) {
		if (audioinfo == null) {
			return null;
		}

		MediaMetadataRetriever mmr = null;
		Bitmap bitmap = null;
		try {
			mmr = new MediaMetadataRetriever();
			mmr.setDataSource(audioinfo.getData());

			byte[] b_bitmap = mmr.getEmbeddedPicture();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// inDensity tags the decoded bitmap with the global density value so it is scaled from
			// that density when drawn.
			opt.inPurgeable = true;
			opt.inDensity = GlobalVariables.DENSITY_DPI;
			if (b_bitmap != null) {
				bitmap = BitmapFactory.decodeByteArray(b_bitmap, 0,
						b_bitmap.length, opt);
			}
		} catch (Exception e) {
			DebugLog.w(LOG_TAG, e);
		} finally {
			// The retriever is released on every path, and a failing release is logged so it
			// cannot replace the bitmap result.
			if (mmr != null) {
				try {
					mmr.release();
				} catch (Exception e) {
					DebugLog.w(LOG_TAG, e);
				}
			}
		}

		return bitmap;
	}

}
