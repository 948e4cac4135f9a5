/*
 * Keeps a process-wide record of what is playing, with one slot for playback on the phone and one
 * for a DLNA renderer. addPlayingItem builds a CurrentPlayingItem and stores it in the slot picked
 * by isLocalPlay, replacing any earlier item there. removePlayingItem clears a slot.
 * getPlayingItem returns the remote item when one is set, and falls back to the local one. The int
 * fields are bit flags: bit 0 and bit 1 encode photo (1), video (2) or music (3), and bit 4 marks
 * remote, so REMOTE_MUSIC is 16 | 2 | 1 = 19.
 */
package com.huawei.android.ttshare.util;

import com.huawei.android.ttshare.ui.vo.MediaPlayVO;

public class CurrentPlayingManager {
	// 本机播放&&dlna播放
	public static int LOCATION_PHONE_LOCAL = 0x1 << 0;
	public static int LOCATION_DLNA_DMR = 0x1 << 1;

	// 本地播放&&视频本地播放&&音频本地播放
	public static int MEDIATYPE_LOCAL_PHOTO = 0x1 << 0;
	/**
	 * LOCAL_MUSIC (3) includes the bit of LOCAL_PHOTO (1), so media types must be compared for
	 * equality rather than masked.
	 */
	public static int MEDIATYPE_REMOTE_PHOTO = 0x1 << 4 | 0x1 << 0;
	public static int MEDIATYPE_LOCAL_VIDEO = 0x1 << 1;
	public static int MEDIATYPE_REMOTE_VIDEO = 0x1 << 4 | 0x1 << 1;
	public static int MEDIATYPE_LOCAL_MUSIC = 0x1 << 1 | 0x1 << 0;
	public static int MEDIATYPE_REMOTE_MUSIC = 0x1 << 4 | 0x1 << 1 | 0x1 << 0;

	private static CurrentPlayingManager instance;
	private static byte[] sLock = new byte[0];

	private CurrentPlayingItem mLocalPlayingItem = null;// 本机播放
	private CurrentPlayingItem mRemotePlayingItem = null;// dlna播放

	private CurrentPlayingManager() {

	}

	/**
	 * Lazily creates the one instance under the class lock; later calls return the same object.
	 */
	public static synchronized CurrentPlayingManager getInstance() {
		if (instance == null) {
			instance = new CurrentPlayingManager();
		}
		return instance;
	}

	public void addPlayingItem(int type, String playingUrl,
			boolean isLocalPlay, String playerDevice,
			MediaPlayVO mediaPlayerVO) {
		CurrentPlayingItem playingItem = new CurrentPlayingItem();
		playingItem.setMediaType(type);
		playingItem.setPlayingUrl(playingUrl);
		// The location flag comes only from isLocalPlay: phone is 1 and DLNA is 2.
		playingItem.setPlayerLocation(isLocalPlay ? LOCATION_PHONE_LOCAL
				: LOCATION_DLNA_DMR);
		playingItem.setPlayerDevice(playerDevice);
		playingItem.setMediaPlayVO(mediaPlayerVO);
		if (isLocalPlay) {
			mLocalPlayingItem = playingItem;
		} else {
			mRemotePlayingItem = playingItem;
		}
	}

	/**
	 * 删除播放条目
	 * 
	 * @param isLocalPlay
	 *            是否播放本地视频或图片，true为播放本地，false为dlna播放
	 */
	public void removePlayingItem(boolean isLocalPlay) {
		if (isLocalPlay) {
			mLocalPlayingItem = null;
		} else {
			mRemotePlayingItem = null;
		}
	}

	public CurrentPlayingItem getPlayingItem() {
		// When both slots are filled, the DLNA item takes precedence over the local one.
		if (mRemotePlayingItem != null) {
			return mRemotePlayingItem;
		} else if (mLocalPlayingItem != null) {
			return mLocalPlayingItem;
		} else {
			return null;
		}
	}

	/**
	 * A mutable holder filled by addPlayingItem through its setters.
	 */
	public static class CurrentPlayingItem {
		private String playingUrl;// 播放地址
		private int playerLocation;// 播放设备位置
		private String playerDevice;// 播放设备名称
		private int mediaType;// 媒体类型
		private MediaPlayVO mediaPlayVO;

		public String getPlayingUrl() {
			return playingUrl;
		}

		public void setPlayingUrl(String playingUrl) {
			this.playingUrl = playingUrl;
		}

		public int getPlayerLocation() {
			return playerLocation;
		}

		public void setPlayerLocation(int playerLocation) {
			this.playerLocation = playerLocation;
		}

		public String getPlayerDevice() {
			return playerDevice;
		}

		public void setPlayerDevice(String playerDevice) {
			this.playerDevice = playerDevice;
		}

		public int getMediaType() {
			return mediaType;
		}

		public void setMediaType(int mediaType) {
			this.mediaType = mediaType;
		}

		public MediaPlayVO getMediaPlayVO() {
			return mediaPlayVO;
		}

		public void setMediaPlayVO(MediaPlayVO mediaPlayVO) {
			this.mediaPlayVO = mediaPlayVO;
		}

	}
}
