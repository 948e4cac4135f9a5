/*
 * Runs as a bound Android service that owns five media players (local audio and video; remote
 * audio, image and video) plus a bare playlist for local pictures, and sends playback commands to
 * them. Most commands come in two forms: one picks a player from a media type (1 image, 2 audio, 3
 * video) and a device id, where "-1" means this device, and records that player as the last used;
 * the other acts on whichever player was recorded last. Player events come back through the
 * listener interfaces this class implements and are re-sent as broadcasts named after the
 * reporting player and event type.
 */
package com.huawei.android.ttshare.player.playerService;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceView;

import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.player.playerService.basePlayer.BasePlayer;
import com.huawei.android.ttshare.player.playerService.basePlayer.PlayList;
import com.huawei.android.ttshare.player.playerService.listener.IDMRPreemptedListener;
import com.huawei.android.ttshare.player.playerService.listener.IDMRVolumeUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayBufferUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayCompleteListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayErrorListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayItemChangeListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayStateChangeListener;
import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerService extends Service implements IPlayStateChangeListener, IPlayErrorListener,
        IPlayItemChangeListener, IPlayCompleteListener, IPlayBufferUpdateListener, IDMRPreemptedListener,
        IDMRVolumeUpdateListener {

    private static final String TAG = "IShare.Player.PlayerService";

    // all type of player listeners
    private static final Integer LISTENER_TYPE_PLAY_ERROR = 1;
    /**
     * These Integer codes are the keys of every per-player broadcast-name table below.
     * getBroadcastName rejects any code greater than LISTENER_TYPE_PLAY_STATE_CHANGE, so a new
     * event type needs a value no higher than that constant, or the bound there must change with
     * it.
     */
    private static final Integer LISTENER_TYPE_PLAY_COMPLETE = 2;
    private static final Integer LISTENER_TYPE_DMRVOLUME_UPDATE = 3;
    private static final Integer LISTENER_TYPE_DMR_PREEMPTED = 4;
    private static final Integer LISTENER_TYPE_PLAYITEM_CHANGE = 5;
    private static final Integer LISTENER_TYPE_BUFFER_UPDATE = 6;
    private static final Integer LISTENER_TYPE_PLAY_STATE_CHANGE = 7;

    // local audio player
    private BasePlayer mLocalAudioPlayer;
    // local video player
    private BasePlayer mLocalVideoPlayer;
    // remote audio player
    private BasePlayer mRemoteAudioPlayer;
    // remote video player
    private BasePlayer mRemoteVideoPlayer;

    // remote image player
    private BasePlayer mRemoteImagePlayer;

    // player Factory
    private PlayerFactory mPlayerFactory;

    /**
     * Local pictures get no player object, only this list. getBasePlayer returns null for media
     * type 1 with a local device, and several methods then fall back to this list instead of
     * returning -101.
     */
    private PlayList mLocalPicturePlayList = new PlayList();

    // @formatter:off
private HashMap<Integer, String> mLocalAudioListenerHashMap = new HashMap<Integer, String>() {
	{
		// Local players report errors, completion, item changes, buffering and state changes.
		// There is no DMR volume or preemption entry, so a lookup of those two types for a local
		// player returns null.
		put(LISTENER_TYPE_PLAY_ERROR, "PLAY_ERROR_LOCAL_AUDIO");
		put(LISTENER_TYPE_PLAY_COMPLETE, "PLAY_COMPLETE_LOCAL_AUDIO");
		put(LISTENER_TYPE_PLAYITEM_CHANGE, "PLAY_ITEM_CHANGE_LOCAL_AUDIO");
		put(LISTENER_TYPE_BUFFER_UPDATE, "PLAY_BUFFER_UPDATE_LOCAL_AUDIO");
		put(LISTENER_TYPE_PLAY_STATE_CHANGE, "PLAY_STATE_CHANGE_LOCAL_AUDIO");
	}
};
// @formatter:on
// @formatter:off
private HashMap<Integer, String> mLocalVideoListenerHashMap = new HashMap<Integer, String>() {
	{
		// Each string here differs from its audio-table counterpart, and that difference is what
		// lets a receiver tell which local player sent a broadcast.
		put(LISTENER_TYPE_PLAY_ERROR, "PLAY_ERROR_LOCAL_VIDEO");
		put(LISTENER_TYPE_PLAY_COMPLETE, "PLAY_COMPLETE_LOCAL_VIDEO");
		put(LISTENER_TYPE_PLAYITEM_CHANGE, "PLAY_ITEM_CHANGE_LOCAL_VIDEO");
		put(LISTENER_TYPE_BUFFER_UPDATE, "PLAY_BUFFER_UPDATE_LOCAL_VIDEO");
		put(LISTENER_TYPE_PLAY_STATE_CHANGE, "PLAY_STATE_CHANGE_LOCAL_VIDEO");
	}
};
// @formatter:on

    // @formatter:off
private HashMap<Integer, String> mRemoteAudioListenerHashMap = new HashMap<Integer, String>() {
	{
		// Remote audio adds the DMR volume and preemption events but has no buffer-update entry,
		// so getBroadcastName returns null for buffer updates from this player.
		put(LISTENER_TYPE_PLAY_ERROR, "PLAY_ERROR_REMOTE_AUDIO");
		put(LISTENER_TYPE_PLAY_COMPLETE, "PLAY_COMPLETE_REMOTE_AUDIO");
		put(LISTENER_TYPE_DMRVOLUME_UPDATE, "AUDIO_DMR_VOLUME_UPDATE");
		put(LISTENER_TYPE_DMR_PREEMPTED, "AUDIO_DMR_PREEMPTED");
		put(LISTENER_TYPE_PLAYITEM_CHANGE, "PLAY_ITEM_CHANGE_REMOTE_AUDIO");
		put(LISTENER_TYPE_PLAY_STATE_CHANGE,
				"PLAY_STATE_CHANGE_REMOTE_AUDIO");

	}
};
// @formatter:on
// @formatter:off
private HashMap<Integer, String> mRemoteVideoListenerHashMap = new HashMap<Integer, String>() {
	{
		// Remote video has the same event set as remote audio, with video-specific action names.
		put(LISTENER_TYPE_PLAY_ERROR, "PLAY_ERROR_REMOTE_VIDEO");
		put(LISTENER_TYPE_PLAY_COMPLETE, "PLAY_COMPLETE_REMOTE_VIDEO");
		put(LISTENER_TYPE_DMRVOLUME_UPDATE, "VIDEO_DMR_VOLUME_UPDATE");
		put(LISTENER_TYPE_DMR_PREEMPTED, "VIDEO_DMR_PREEMPTED");
		put(LISTENER_TYPE_PLAYITEM_CHANGE, "PLAY_ITEM_CHANGE_REMOTE_VIDEO");
		put(LISTENER_TYPE_PLAY_STATE_CHANGE,
				"PLAY_STATE_CHANGE_REMOTE_VIDEO");

	}
};
// @formatter:on
// @formatter:off
private HashMap<Integer, String> mRemoteImageListenerHashMap = new HashMap<Integer, String>() {
	{
		// Remote image has no DMR volume entry and no buffer-update entry; preemption is its only
		// DMR event.
		put(LISTENER_TYPE_PLAY_ERROR, "PLAY_ERROR_REMOTE_IMAGE");
		put(LISTENER_TYPE_PLAY_COMPLETE, "PLAY_COMPLETE_REMOTE_IMAGE");
		put(LISTENER_TYPE_DMR_PREEMPTED, "IMAGE_DMR_PREEMPTED");
		put(LISTENER_TYPE_PLAYITEM_CHANGE, "PLAY_ITEM_CHANGE_REMOTE_IMAGE");
		put(LISTENER_TYPE_PLAY_STATE_CHANGE,
				"PLAY_STATE_CHANGE_REMOTE_IMAGE");
	}
};
// @formatter:on

    private HashMap<BasePlayer, HashMap> mBroadcastHashMap = new HashMap<BasePlayer, HashMap>();

    // last use player including local and remote player
    // only one player will be use last
    private BasePlayer mLastUsePlayer = null;
    /**
     * The last local and last remote players are tracked apart from mLastUsePlayer. reSyncWithDMR
     * uses the remote one, so it still reaches the last remote player after a local command has
     * made a local player the last used.
     */
    private BasePlayer mLastUseLocalPlayer = null;
    private BasePlayer mLastUseRemotePlayer = null;
    private boolean mIsPlayingLocal;
    private int mCurrentPlayMediaType;
    private String mCurrentPlayingDeviceId;
    private int mCurrentRemotePlayProtocol;

    /**
     * Kept so that onDestroy can unregister the same receiver instance that
     * createMusicNotificationListener registered.
     */
    private NotificationMusicReceiver mNotificationReceiver;

    // saved remote playing info
    private List<remotePlayInfo> mRemotePlayInfoList = new ArrayList<remotePlayInfo>();

    /**
     * Order matters here. The factory must exist before createPlayer, and createPlayer must run
     * before createBroadcastHashMap, because the broadcast table uses the player objects as its
     * keys. Built the other way round, all five tables would be stored under a null key, each one
     * replacing the one before it.
     */
    @Override
    public void onCreate() {
        DebugLog.i(TAG, "onCreate");
        super.onCreate();
        mPlayerFactory = new PlayerFactory(getApplicationContext());
        createPlayer();
        createBroadcastHashMap();
        createMusicNotificationListener();
    }

    /**
     * Registers for the four notification actions. NotificationMusicReceiver decides between local
     * and remote from the device-id extra of each Intent and only ever drives the two audio
     * players.
     */
    private void createMusicNotificationListener() {
        mNotificationReceiver = new NotificationMusicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.notification.next.song");
        filter.addAction("com.huawei.notification.pre.song");
        filter.addAction("com.huawei.notification.play");
        filter.addAction("com.huawei.notification.pause");
        registerReceiver(mNotificationReceiver, filter);
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so this relies on onCreate having registered it exactly once.
     */
    private void unregistMusicNotificationListener() {
        unregisterReceiver(mNotificationReceiver);
        mNotificationReceiver = null;
    }

    /**
     * Runs last in onDestroy, after the players that key this table have been destroyed and set to
     * null.
     */
    private void destroyBroadcastHashMap() {
        mBroadcastHashMap.clear();
        mBroadcastHashMap = null;
    }

    /**
     * Players are released first, then the notification receiver, then the broadcast table.
     */
    @Override
    public void onDestroy() {
        DebugLog.i(TAG, "onDestroy");
        super.onDestroy();
        destroyPlayer();
        unregistMusicNotificationListener();
        destroyBroadcastHashMap();
    }

    private void createPlayer() {
        // media types: 1 image, 2 audio, 3 video
        DebugLog.d(TAG, "createPlayer");
        // The first argument picks local (true) or remote (false). No local image player is
        // created; local pictures are held in mLocalPicturePlayList.
        mLocalAudioPlayer = mPlayerFactory.createPlayer(true, 2);
        mLocalVideoPlayer = mPlayerFactory.createPlayer(true, 3);
        mRemoteAudioPlayer = mPlayerFactory.createPlayer(false, 2);
        mRemoteImagePlayer = mPlayerFactory.createPlayer(false, 1);
        mRemoteVideoPlayer = mPlayerFactory.createPlayer(false, 3);
    }

    private void destroyPlayer() {
        DebugLog.d(TAG, "destroyPlayer");
        // Each field is set to null after destroy, so a second call skips it. After this,
        // getBasePlayer returns null for every type, and most type-and-device methods answer -101.
        if (null != mLocalAudioPlayer) {
            mLocalAudioPlayer.destroy();
            mLocalAudioPlayer = null;
        }

        if (null != mLocalVideoPlayer) {
            mLocalVideoPlayer.destroy();
            mLocalVideoPlayer = null;
        }

        if (null != mRemoteAudioPlayer) {
            mRemoteAudioPlayer.destroy();
            mRemoteAudioPlayer = null;
        }

        if (null != mRemoteImagePlayer) {
            mRemoteImagePlayer.destroy();
            mRemoteImagePlayer = null;
        }

        if (null != mRemoteVideoPlayer) {
            mRemoteVideoPlayer.destroy();
            mRemoteVideoPlayer = null;
        }
    }

    private void addRemotePlayInfo(String deviceId, PlayListItemInfo itemInfo, BasePlayer player) {
        if ((null != deviceId) && (null != itemInfo) && (null != player)) {
            // replace any existing entry for the same device
            for (int index = 0; index < mRemotePlayInfoList.size(); ++index) {
                remotePlayInfo info = mRemotePlayInfoList.get(index);
                if (info.getDeviceId().equals(deviceId)) {
                    mRemotePlayInfoList.remove(index);
                    break;
                }
            }
            remotePlayInfo tmpInfo = new remotePlayInfo();
            tmpInfo.setDeviceId(deviceId);
            tmpInfo.setItemInfo(itemInfo);
            tmpInfo.setPlayer(player);
            mRemotePlayInfoList.add(tmpInfo);
        }
    }

    private remotePlayInfo getLastRemotePlayInfo() {
        remotePlayInfo lastInfo = null;
        if (null != mRemotePlayInfoList && mRemotePlayInfoList.size() > 0) {
            lastInfo = mRemotePlayInfoList.get(mRemotePlayInfoList.size() - 1);
        }
        return lastInfo;
    }

    private void savePreviousRemotePlayInfo() {
        if (mLastUseRemotePlayer != mRemoteImagePlayer) {
            addRemotePlayInfo(mLastUseRemotePlayer.getPlayingDeviceId(),
                    mLastUseRemotePlayer.getLastPlayItem(), mLastUseRemotePlayer);
        }
    }

    /**
     * Turns media-type strings into the ints used everywhere else. Any other string, null
     * included, gives -1, and getBasePlayer finds no player for -1.
     */
    private int getIntMediaTypeFromString(String mediaType) {
        int intMediaType = -1;
        if ("image".equals(mediaType)) {
            intMediaType = 1;
        } else if ("audio".equals(mediaType)) {
            intMediaType = 2;
        } else if ("video".equals(mediaType)) {
            intMediaType = 3;
        }
        return intMediaType;
    }

    /**
     * Every type-and-device command passes through here, so even a read-only query such as
     * getVolume(type, device) changes which player the no-argument methods act on. Example:
     * getVolume(2, "-1") sets mLastUsePlayer and mLastUseLocalPlayer to mLocalAudioPlayer and
     * leaves mLastUseRemotePlayer unchanged. deviceId must be non-null, because equals is called
     * on it.
     */
    private void saveCurrentPlayerInfo(int mediaType, int protocol, String deviceId) {
        mIsPlayingLocal = deviceId.equals("-1");
        mCurrentPlayMediaType = mediaType;
        mCurrentPlayingDeviceId = deviceId;
        mCurrentRemotePlayProtocol = protocol;
        // For a local image (type 1 with "-1") or an unknown type this stores null. The
        // no-argument methods read that null as a cue to use mLocalPicturePlayList or to return
        // -101, and the local or remote slot is overwritten with null too.
        mLastUsePlayer = getBasePlayer(mCurrentPlayMediaType, mIsPlayingLocal);
        if (mIsPlayingLocal) {
            mLastUseLocalPlayer = mLastUsePlayer;
        } else {
            mLastUseRemotePlayer = mLastUsePlayer;
        }
    }

    /**
     * Type 1 only has a remote player, so (1, true) yields null. Any type outside 1 to 3 also
     * yields null.
     */
    private BasePlayer getBasePlayer(int mediaType, boolean isLocal) {
        BasePlayer player = null;
        if (mediaType == 1) {
            if (!isLocal) {
                player = mRemoteImagePlayer;
            }
        } else if (mediaType == 2) {
            player = isLocal ? mLocalAudioPlayer : mRemoteAudioPlayer;
        } else if (mediaType == 3) {
            player = isLocal ? mLocalVideoPlayer : mRemoteVideoPlayer;
        }
        return player;
    }

    /**
     * Any id other than "-1" counts as remote. The id does not choose among remote devices,
     * because there is one remote player per media type. An empty id is therefore remote, and a
     * null id throws NullPointerException at equals.
     */
    private BasePlayer getBasePlayer(int mediaType, String deviceId) {
        boolean isLocal = deviceId.equals("-1");
        BasePlayer player = getBasePlayer(mediaType, isLocal);
        return player;
    }

    /**
     * A null player counts as not playing, so fields that are null before onCreate or after
     * onDestroy are handled. States 1, 2, 3 and 5 count as playing. This test is used for remote
     * players, for the playing-info queries and before local audio is stopped.
     */
    private boolean isPlaying(BasePlayer player) {
        boolean playing = false;
        if (null != player) {
            int playState = player.getPlayState();
            if ((playState == 2)
                    || (playState == 1)
                    || (playState == 3)
                    || (playState == 5)) {
                playing = true;
            }
        }
        return playing;
    }

    /**
     * Same test as isPlaying without state 1. isPlaying() applies this narrower test to the two
     * local players only, so a local player in state 1 does not by itself make the service report
     * that it is playing.
     */
    private boolean isLocalPlaying(BasePlayer player) {
        boolean playing = false;
        if (null != player) {
            int playState = player.getPlayState();
            if ((playState == 2)
                    || (playState == 3)
                    || (playState == 5)) {
                playing = true;
            }
        }
        return playing;
    }

    /**
     * Audio wins. When both local players pass isPlaying, only the audio player's info is
     * returned; when neither does, the result is null.
     */
    private PlayingInfo getLocalPlayingInfo() {
        PlayingInfo info = null;
        if (isPlaying(mLocalAudioPlayer)) {
            info = mLocalAudioPlayer.getPlayingInfo();
        } else if (isPlaying(mLocalVideoPlayer)) {
            info = mLocalVideoPlayer.getPlayingInfo();
        }
        return info;
    }

    /**
     * Looks only at the last remote player used, not at all three remote players, so a remote
     * player that played earlier but was not the last one is never reported.
     */
    private PlayingInfo getRemotelPlayingInfo() {
        PlayingInfo info = null;
        if (isPlaying(mLastUseRemotePlayer)) {
            info = mLastUseRemotePlayer.getPlayingInfo();
        }
        return info;
    }

    /**
     * The keys are the player objects themselves, so lookups in getBroadcastName succeed only for
     * these same instances. A player created later would have no table.
     */
    private void createBroadcastHashMap() {

        mBroadcastHashMap.put(mLocalAudioPlayer, mLocalAudioListenerHashMap);
        mBroadcastHashMap.put(mLocalVideoPlayer, mLocalVideoListenerHashMap);
        mBroadcastHashMap.put(mRemoteAudioPlayer, mRemoteAudioListenerHashMap);
        mBroadcastHashMap.put(mRemoteImagePlayer, mRemoteImageListenerHashMap);
        mBroadcastHashMap.put(mRemoteVideoPlayer, mRemoteVideoListenerHashMap);
    }

    /**
     * Returns null when the code is out of range, the player is null or unknown, or its table has
     * no entry for the type. Example: (mRemoteAudioPlayer, LISTENER_TYPE_BUFFER_UPDATE) passes the
     * bound check (6 ≤ 7) but finds no entry, so it yields null. listenerType is unboxed in the
     * comparison, so a null code would throw NullPointerException.
     */
    private String getBroadcastName(BasePlayer player, Integer listenerType) {
        String broadcastName = null;
        if ((listenerType <= LISTENER_TYPE_PLAY_STATE_CHANGE) && (null != player)) {
            HashMap<Integer, String> listenerMap = mBroadcastHashMap.get(player);
            if (null != listenerMap) {
                broadcastName = listenerMap.get(listenerType);
            }
        } else {
            DebugLog.e(TAG, "getBroadcastName invalid para");
        }
        return broadcastName;
    }

    private BasePlayer getLocalPlayerByRemotePlayer(BasePlayer remotePlayer) {
        if (remotePlayer == mRemoteAudioPlayer) {
            return mLocalAudioPlayer;
        } else if (remotePlayer == mRemoteVideoPlayer) {
            return mLocalVideoPlayer;
        }
        return null;
    }

    private boolean isLocalPlayer(BasePlayer player) {
        return (player == mLocalAudioPlayer) || (player == mLocalVideoPlayer);
    }

    /**
     * Decides whether an event broadcast carries the device-id extra. Remote image counts as
     * remote here.
     */
    private boolean isRemotePlayer(BasePlayer player) {
        return (player == mRemoteAudioPlayer) || (player == mRemoteImagePlayer)
                || (player == mRemoteVideoPlayer);
    }

    private void switchToLocalPlay(BasePlayer remotePlayer) {
        if (null != remotePlayer) {
            if ((remotePlayer == mRemoteAudioPlayer) || (remotePlayer == mRemoteVideoPlayer)) {
                int playingPositon = remotePlayer.getPlayPosition();
                DebugLog.i(TAG, "Remote play to:" + playingPositon + " switch to localplay");
                if (playingPositon < 0) {
                    playingPositon = 0;
                }
                remotePlayer.stop(false);
                BasePlayer localPlayer = getLocalPlayerByRemotePlayer(remotePlayer);
                if (!isPlaying(localPlayer)) {
                    setPlaylist(0, "-1",
                            remotePlayer.getCurrentPlayingIndex(), remotePlayer.getPlayList());

                    play(playingPositon);
                }
            }
        }

    }

    /**
     * Before local video plays, local audio is stopped with stop(false) so the two local players
     * do not play at the same time. The check is by identity, so starting remote video leaves
     * local audio running.
     */
    private void stopLocalAudioPlayWhenPlayLocalVideo(BasePlayer player) {
        if (player == mLocalVideoPlayer) {
            if (isPlaying(mLocalAudioPlayer)) {
                mLocalAudioPlayer.stop(false);
            }
        }
    }

    /**
     * Registers this service for all seven callback types. This is how player events reach the
     * on... methods and become broadcasts. setPlaylist and setPlaylistItem call it each time they
     * load content into a player.
     */
    private void setPlayerListener(BasePlayer player) {
        if (null != player) {
            player.setPlayBufferUpdateListener(this);
            player.setPlayCompleteListener(this);
            player.setPlayErrorListener(this);
            player.setPlayItemChangeListener(this);
            player.setPlayStateChangeListener(this);
            player.setDMRPreemptedListener(this);
            player.setDMRVolumeUpdateListener(this);
        }
    }

    /**
     * Lets a client in the same process get this service object directly once it has bound.
     */
    public class LocalBinder extends Binder {
        public PlayerService getPlayerService() {
            return PlayerService.this;
        }
    }

    // return: 0 sucess, negative value or positive
    public int updatePlayList(List<PlayListItemInfo> newPlayList) {
        // -100 marks a null or empty list. Otherwise the result is whatever the last used player,
        // or the picture list, returns.
        int result = -100;
        if ((newPlayList == null) || (newPlayList.size() == 0)) {
            DebugLog.e(TAG, "Invalid playList" + newPlayList);
        } else {
            List<PlayListItemInfo> resultPlayList = new ArrayList<PlayListItemInfo>();
            resultPlayList.addAll(newPlayList);
            // With no last used player recorded (nothing used yet, or a local image or an unknown
            // type recorded last), the new list goes to mLocalPicturePlayList.
            if (null != mLastUsePlayer) {
                result = mLastUsePlayer.updatePlayList(newPlayList);
            } else {// SHARE_MEDIA_LIST_IMAGE
                result = mLocalPicturePlayList.updatePlayList(newPlayList);
            }
        }
        return result;
    }

    // return: 0 sucess, negative value or positive
    public int updatePlayList(String deviceId, List<PlayListItemInfo> newPlayList) {
        // -100 for a null or empty device id or list. -101 when the type resolves to no player and
        // is not a local image.
        int result = -100;
        if ((deviceId == null) || (deviceId.length() == 0)) {
            DebugLog.e(TAG, "Invalid param deviceid:" + deviceId);
        } else {
            if ((newPlayList == null) || (newPlayList.size() == 0)) {
                DebugLog.e(TAG, "Invalid playList" + newPlayList);
            } else {
                List<PlayListItemInfo> resultPlayList = new ArrayList<PlayListItemInfo>();
                resultPlayList.addAll(newPlayList);
                // step1:Get media type and device id
                PlayListItemInfo itemInfo = newPlayList.get(0);
                // The whole list is routed by the first item's media type, so a list is expected
                // to hold one type only. Example: a first item of "video" with device "-1" picks
                // mLocalVideoPlayer. A first item of "image" with "-1" gets a null player and
                // updates mLocalPicturePlayList.
                int mediaType = getIntMediaTypeFromString(itemInfo.getItemMediaType());
                BasePlayer player = getBasePlayer(mediaType, deviceId);
                if (null != player) {
                    // Passing the stored protocol back in leaves mCurrentRemotePlayProtocol
                    // unchanged. Among these calls, only setPlaylist writes a new protocol.
                    saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                    result = player.updatePlayList(newPlayList);
                } else {
                    if (mediaType == 1) {
                        result = mLocalPicturePlayList.updatePlayList(newPlayList);
                    } else {
                        // Reached for an unrecognised media type string (type -1), which has
                        // neither a player nor a picture-list fallback.
                        result = -101;
                    }
                }
            }
        }
        return result;
    }

    // return: 0 sucess, negative value or positive
    public int addPlaylistToTail(String deviceId, List<PlayListItemInfo> playList) {
        // Uses the same routing as updatePlayList(deviceId, list). The first item's type and the
        // device id choose the player, and local images fall back to the picture list.
        int result = -100;
        if ((deviceId == null) || (deviceId.length() == 0)) {
            DebugLog.e(TAG, "Invalid param deviceid:" + deviceId);
        } else {
            if ((playList == null) || (playList.size() == 0)) {
                DebugLog.e(TAG, "Invalid playList" + playList);
            } else {
                // step1:Get media type and device id
                PlayListItemInfo itemInfo = playList.get(0);
                int mediaType = getIntMediaTypeFromString(itemInfo.getItemMediaType());
                BasePlayer player = getBasePlayer(mediaType, deviceId);
                if (null != player) {
                    saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                    result = player.addPlaylistToTail(playList);
                } else {
                    if (mediaType == 1) {
                        result = mLocalPicturePlayList.addPlaylistToTail(playList);
                    } else {
                        result = -101;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Appends through the last used player, or to the picture list when none is recorded. The last
     * used player itself is not changed.
     */
    public int addPlaylistToTail(List<PlayListItemInfo> playList) {
        int result = -100;
        if ((playList == null) || (playList.size() == 0)) {
            DebugLog.e(TAG, "Invalid playList" + playList);
        } else {
            if (null != mLastUsePlayer) {
                result = mLastUsePlayer.addPlaylistToTail(playList);
            } else {
                result = mLocalPicturePlayList.addPlaylistToTail(playList);
            }
        }
        return result;
    }

    // return: 0 sucess, negative value or positive
    public int deletePlaylist(List<PlayListItemInfo> playList) {
        // Unlike the update and append calls, there is no picture-list fallback here: without a
        // last used player the result is -101.
        int result = -100;
        if ((playList == null) || (playList.size() == 0)) {
            DebugLog.e(TAG, "Invalid playList" + playList);
        } else {
            if (null != mLastUsePlayer) {
                result = mLastUsePlayer.deletePlaylist(playList);
            } else {
                result = -101;
            }
        }
        return result;
    }

    /**
     * Routed by the first item's type. Local images get -101 here, because they have no player and
     * this method has no picture-list fallback.
     */
    public int deletePlaylist(String deviceId, List<PlayListItemInfo> playList) {
        int result = -100;
        if ((deviceId == null) || (deviceId.length() == 0)) {
            DebugLog.e(TAG, "Invalid param deviceid:" + deviceId);
        } else {
            if ((playList == null) || (playList.size() == 0)) {
                DebugLog.e(TAG, "Invalid playList" + playList);
            } else {
                // step1:Get media type and device id
                PlayListItemInfo itemInfo = playList.get(0);
                int mediaType = getIntMediaTypeFromString(itemInfo.getItemMediaType());
                BasePlayer player = getBasePlayer(mediaType, deviceId);
                if (null != player) {
                    saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                    result = player.deletePlaylist(playList);
                } else {
                    result = -101;
                }
            }
        }
        return result;
    }

    /**
     * Always reads a local player, since the device is fixed to "-1". Media type 1 finds no
     * player, so 0 is returned and the last used player is left as it was. Types 2 and 3 make that
     * local player the last used.
     */
    public int getBufferPercent(int mediaType) {
        BasePlayer player = getBasePlayer(mediaType, true);
        int bufferPercent = 0;
        if (player != null) {
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, "-1");
            bufferPercent = player.getBufferPercent();
        }
        return bufferPercent;
    }

    /**
     * Only local players report buffering here. When the last used player is remote, or none is
     * recorded, -101 is returned instead of a percentage.
     */
    public int getBufferPercent() {
        int bufferPercent = 0;
        if ((mLastUsePlayer == mLocalAudioPlayer) || (mLastUsePlayer == mLocalVideoPlayer)) {
            bufferPercent = mLastUsePlayer.getBufferPercent();
        } else {
            bufferPercent = -101;
        }
        return bufferPercent;
    }

    // index of the currently playing item
    public int getCurrentPlayingIndex(int mediaType, String deviceId) {
        // A null player (a local image or an unknown type) falls back to the picture list's index
        // rather than an error code. -100 is returned only for a null or empty device id.
        int currentPlayingIndex = -100;
        if ((deviceId == null) || (deviceId.length() == 0)) {
            DebugLog.e(TAG, "Invalid param deviceid:" + deviceId);
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (null != player) {
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                currentPlayingIndex = player.getCurrentPlayingIndex();
            } else {
                currentPlayingIndex = mLocalPicturePlayList.getCurrentPlayingIndex();
            }
        }
        return currentPlayingIndex;
    }

    /**
     * With no last used player, the picture list's index is returned.
     */
    public int getCurrentPlayingIndex() {
        int currentPlayLingIndex;
        if (null != mLastUsePlayer) {
            currentPlayLingIndex = mLastUsePlayer.getCurrentPlayingIndex();
        } else {
            currentPlayLingIndex = mLocalPicturePlayList.getCurrentPlayingIndex();
        }

        return currentPlayLingIndex;
    }

    /**
     * Only null is rejected here, so an empty device id is treated as remote and reads the remote
     * player for that type.
     */
    public int getDuration(int mediaType, String deviceId) {
        int result = -100;
        if (deviceId == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            // Image players report no duration, so remote image (or no player of the type) gives -101.
            if (player != null && player != mRemoteImagePlayer) {
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                result = player.getDuration();
            } else {
                result = -101;
            }
        }

        return result;
    }

    /**
     * Returns -101 when no player is recorded or the remote image player is the last used. A local
     * image also ends here, because it leaves mLastUsePlayer null.
     */
    public int getDuration() {
        int result = -100;
        if ((null != mLastUsePlayer) && (mLastUsePlayer != mRemoteImagePlayer)) {
            result = mLastUsePlayer.getDuration();
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * Holds at most two entries, local first and then remote. An empty list means no checked
     * player passes isPlaying.
     */
    public List<PlayingInfo> getPlayingInfo() {
        List<PlayingInfo> playingInfos = new ArrayList<PlayingInfo>();
        PlayingInfo playingInfo = getLocalPlayingInfo();
        if (null != playingInfo) {
            playingInfos.add(playingInfo);
        }
        playingInfo = getRemotelPlayingInfo();
        if (null != playingInfo) {
            playingInfos.add(playingInfo);
        }
        return playingInfos;
    }

    /**
     * Any id other than "-1" is answered from the last remote player used. The id itself is never
     * compared with that player's device.
     */
    public PlayingInfo getPlayingInfo(String deviceId) {
        PlayingInfo info = null;
        if ((deviceId == null) || (deviceId.length() == 0)) {
            DebugLog.e(TAG, "Invalid param deviceid:" + deviceId);
        } else {
            if (deviceId.equals("-1")) {

                info = getLocalPlayingInfo();

            } else {
                info = getRemotelPlayingInfo();
            }
        }
        return info;
    }

    /**
     * Checks the local players with the narrower isLocalPlaying test and the three remote players
     * with isPlaying, and returns at the first match. Unlike the query methods, it looks at every
     * player, not just the last used one.
     */
    public boolean isPlaying() {
        boolean isLocalPlaying = isLocalPlaying(mLocalAudioPlayer);
        if (isLocalPlaying) {
            return true;
        }
        isLocalPlaying = isLocalPlaying(mLocalVideoPlayer);
        if (isLocalPlaying) {
            return true;
        }
        boolean isRemotePlayer = isPlaying(mRemoteAudioPlayer);
        if (isRemotePlayer) {
            return true;
        }
        isRemotePlayer = isPlaying(mRemoteVideoPlayer);
        if (isRemotePlayer) {
            return true;
        }
        isRemotePlayer = isPlaying(mRemoteImagePlayer);
        if (isRemotePlayer) {
            return true;
        }
        return false;
    }

    /**
     * -101 covers both cases with no position: no recorded player, and the remote image player.
     */
    public int getPlayingPosition() {
        int result = -100;
        if ((null != mLastUsePlayer) && (mLastUsePlayer != mRemoteImagePlayer)) {
            result = mLastUsePlayer.getPlayPosition();
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * Reads the position and also makes the addressed player the last used. An empty device id
     * counts as remote here.
     */
    public int getPlayingPosition(int mediaType, String deviceId) {
        int result = -100;

        if (deviceId == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (player != null && player != mRemoteImagePlayer) {
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                result = player.getPlayPosition();
            } else {
                result = -101;
            }

        }
        return result;
    }

    /**
     * With no last used player, the picture list is returned. So after setPlaylist with local
     * images, this yields those pictures.
     */
    public List<PlayListItemInfo> getPlaylist() {
        List<PlayListItemInfo> result = null;

        if (null != mLastUsePlayer) {
            result = mLastUsePlayer.getPlayList();
        } else {
            result = mLocalPicturePlayList.getPlayList();
        }
        return result;
    }

    /**
     * The device id comes before the media type here, unlike the other type-and-device methods. A
     * null player falls back to the picture list for any type, unknown ones included.
     */
    public List<PlayListItemInfo> getPlaylist(String deviceId, int mediaType) {
        List<PlayListItemInfo> result = null;

        if (deviceId == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (null != player) {
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                result = player.getPlayList();
            } else {
                result = mLocalPicturePlayList.getPlayList();
            }

        }
        return result;
    }

    /**
     * Index bounds are checked, if at all, by the player or the picture list.
     */
    public PlayListItemInfo getPlayListItemByIndex(int index) {
        PlayListItemInfo itemInfo = null;
        if (null != mLastUsePlayer) {
            itemInfo = mLastUsePlayer.getPlayListItemByIndex(index);
        } else {
            itemInfo = mLocalPicturePlayList.getPlayListItemByIndex(index);
        }

        return itemInfo;
    }

    /**
     * There is no null check on deviceId. getBasePlayer calls equals on it, so callers must pass a
     * non-null id.
     */
    public PlayListItemInfo getPlayListItemByIndex(int mediaType, String deviceId, int index) {
        PlayListItemInfo itemInfo = null;
        BasePlayer player = getBasePlayer(mediaType, deviceId);
        if (null != player) {
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
            itemInfo = player.getPlayListItemByIndex(index);
        } else {
            itemInfo = mLocalPicturePlayList.getPlayListItemByIndex(index);
        }
        return itemInfo;
    }

    /**
     * Looks the item up by index and then deletes it by value, wrapped in a one-element list for
     * the player API. The last used player is not changed, and deviceId must be non-null.
     */
    public void removePlayListItemByIndex(int mediaType, String deviceId, int index) {
        BasePlayer player = getBasePlayer(mediaType, deviceId);
        if (player != null) {
            List<PlayListItemInfo> listInfo = new ArrayList<PlayListItemInfo>();
            listInfo.add(player.getPlayListItemByIndex(index));
            player.deletePlaylist(listInfo);
        } else {
            mLocalPicturePlayList.deletePlayItem(mLocalPicturePlayList.getPlayListItemByIndex(index));
        }
    }

    /**
     * -100 for a null id. -101 when the type has no player or resolves to the remote image player.
     */
    public int getPlayState(int mediaType, String deviceId) {
        int result = -100;
        if (deviceId == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (player != null && player != mRemoteImagePlayer) {
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                result = player.getPlayState();
            } else {
                result = -101;
            }
        }
        return result;
    }

    /**
     * Unlike getVolume or getDuration, this accepts the remote image player as the last used one.
     */
    public int getPlayState() {
        int result = -100;
        if (null != mLastUsePlayer) {
            result = mLastUsePlayer.getPlayState();
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * The remote image player has no volume, so it gets -101, the same as when no player is
     * recorded.
     */
    public int getVolume() {
        int result = -100;
        if ((null != mLastUsePlayer) && (mLastUsePlayer != mRemoteImagePlayer)) {
            result = mLastUsePlayer.getVolume();
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * Only a null id is rejected; an empty id reads the remote player for the type and makes it
     * the last used.
     */
    public int getVolume(int mediaType, String deviceId) {
        int result = -100;
        if (deviceId == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (player != null && player != mRemoteImagePlayer) {
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                result = player.getVolume();
            } else {
                result = -101;
            }
        }
        return result;
    }

    /**
     * Pause is allowed on the remote image player, unlike volume, duration or position.
     */
    public int pause(int mediaType, String deviceId) {
        int result;
        if (deviceId == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
            result = -100;
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (player != null) {
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                result = player.pause();
            } else {
                result = -101;
            }
        }
        return result;
    }

    /**
     * Pauses whichever player was recorded last, remote image included.
     */
    public int pause() {
        int result = -100;
        if (null != mLastUsePlayer) {
            result = mLastUsePlayer.pause();
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * The arguments arrive as (index, startPosition), but BasePlayer.play takes (startPosition,
     * index), hence the swapped order in the call below.
     */
    public int play(int index, int startPosition) {
        int result = -100;
        if (null != mLastUsePlayer) {

            stopLocalAudioPlayWhenPlayLocalVideo(mLastUsePlayer);
            result = mLastUsePlayer.play(startPosition, index);

        } else {
            result = -101;
        }
        return result;
    }

    /**
     * Local audio is stopped before the chosen player becomes the last used, so starting local
     * video here first silences local audio.
     */
    public int play(int index, int startPosition, int mediaType, String deviceId) {
        int result;
        if (deviceId == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
            result = -100;
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);

            if (player != null) {
                stopLocalAudioPlayWhenPlayLocalVideo(player);
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                result = player.play(startPosition, index);
            } else {
                result = -101;
            }
        }
        return result;
    }

    /**
     * Restarts the last used player at startPosition without choosing an item. Local audio is
     * stopped first when that player is local video.
     */
    public int play(int startPosition) {
        int result = -100;
        if (null != mLastUsePlayer) {
            stopLocalAudioPlayWhenPlayLocalVideo(mLastUsePlayer);
            result = mLastUsePlayer.play(startPosition);
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * Picks the player the same way as the four-argument play, but without an item index. The two
     * overloads differ only in how many ints they take.
     */
    public int play(int startPosition, int mediaType, String deviceId) {
        int result;
        if (deviceId == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
            result = -100;
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (player != null) {
                stopLocalAudioPlayWhenPlayLocalVideo(player);
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                result = player.play(startPosition);
            } else {
                result = -101;
            }
        }
        return result;
    }

    /**
     * Advances whichever player was recorded last. With none recorded the result is -101.
     */
    public int playNext() {
        int result = -100;
        if (null != mLastUsePlayer) {
            result = mLastUsePlayer.playNext();
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * Unlike most type-and-device methods, this does not call saveCurrentPlayerInfo, so skipping
     * tracks leaves the last used player as it was.
     */
    public int playNext(int mediaType, String deviceId) {
        int result;
        if (deviceId == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
            result = -100;
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (player != null) {
                result = player.playNext();
            } else {
                result = -101;
            }
        }
        return result;
    }

    /**
     * Steps back on whichever player was recorded last. With none recorded the result is -101.
     */
    public int playPre() {
        int result = -100;
        if (null != mLastUsePlayer) {
            result = mLastUsePlayer.playPre();
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * Also leaves the last used player unchanged, for the same reason as playNext(type, device).
     */
    public int playPre(int mediaType, String deviceId) {
        int result;
        if (deviceId == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
            result = -100;
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (player != null) {
                result = player.playPre();
            } else {
                result = -101;
            }
        }
        return result;
    }

    /**
     * Accepts any type with a player, remote image included, and makes that player the last used.
     */
    public int resume(int mediaType, String deviceId) {
        int result;
        if (deviceId == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
            result = -100;
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (player != null) {
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                result = player.resume();
            } else {
                result = -101;
            }
        }
        return result;
    }

    /**
     * Remote image is excluded here, although resume(type, device) accepts it.
     */
    public int resume() {
        int result = -100;
        if ((null != mLastUsePlayer) && (mLastUsePlayer != mRemoteImagePlayer)) {
            result = mLastUsePlayer.resume();
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * Uses the last remote player, not mLastUsePlayer, so it works even after a local command has
     * changed the last used player. Remote image, or no remote player used yet, gives -101.
     */
    public int reSyncWithDMR() {
        int result = -100;
        if ((null != mLastUseRemotePlayer) && (mLastUseRemotePlayer != mRemoteImagePlayer)) {
            result = mLastUseRemotePlayer.reSyncWithDMR();
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * A seek on remote image is allowed through this form, but the one-argument seekTo refuses it
     * with -101.
     */
    public int seekTo(int position, int mediaType, String deviceId) {
        int result;
        if (deviceId == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
            result = -100;
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (player != null) {
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                result = player.seekTo(position);
            } else {
                result = -101;
            }
        }
        return result;
    }

    public int seekTo(int position) {
        int result = -100;
        if ((null != mLastUsePlayer) && (mLastUsePlayer != mRemoteImagePlayer)) {
            result = mLastUsePlayer.seekTo(position);
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * Loads a list and a start index into the player chosen by the first item's type and the
     * device, attaches this service as that player's listener, and records the player as last
     * used. The result is 0 when accepted and -100 for bad input or a rejected protocol.
     */
    public int setPlaylist(int remotePlayProtocol, String deviceId, int startIndex,
            List<PlayListItemInfo> playList) {
        int result = -100;

        if ((playList == null) || (playList.size() == 0)) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
        } else if (deviceId == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
        } else {
            // Local play skips the protocol check. Example: remote play with protocol 3 fails the
            // range test, logs "Invalid push protocol" and returns -100, while protocol 0 with
            // "-1" is accepted.
            boolean isLocal = deviceId.equals("-1");
            // remote play accepts only protocols 1 and 2
            if (isLocal
                    || (((remotePlayProtocol <= 2)
                            && (remotePlayProtocol >= 1)))) {
                // step1:Get media type and device id
                List<PlayListItemInfo> resultPlayList = new ArrayList<PlayListItemInfo>();
                // The copy is shallow. Later adds or removes on the caller's list do not reach the
                // player, but the item objects are shared.
                resultPlayList.addAll(playList);
                PlayListItemInfo itemInfo = resultPlayList.get(0);
                if ("image".equals(itemInfo.getItemMediaType())) {
                    if (!isLocal) {
                        // Remote players also get the target device id and protocol; the local
                        // branches set neither.
                        mRemoteImagePlayer.setPlayList(resultPlayList, startIndex);
                        mRemoteImagePlayer.setPlayingDeviceId(deviceId);
                        mRemoteImagePlayer.setRemotePlayUseProtocol(remotePlayProtocol);

                        setPlayerListener(mRemoteImagePlayer);

                    } else {

                        // Local pictures get no listener, because no player exists to report
                        // events for them.
                        mLocalPicturePlayList.setPlayList(resultPlayList, startIndex);
                    }
                } else if ("video".equals(itemInfo.getItemMediaType())) {
                    if (!isLocal) {
                        mRemoteVideoPlayer.setPlayList(resultPlayList, startIndex);
                        mRemoteVideoPlayer.setPlayingDeviceId(deviceId);
                        mRemoteVideoPlayer.setRemotePlayUseProtocol(remotePlayProtocol);

                        setPlayerListener(mRemoteVideoPlayer);

                    } else {
                        mLocalVideoPlayer.setPlayList(resultPlayList, startIndex);
                        setPlayerListener(mLocalVideoPlayer);
                    }
                } else if ("audio".equals(itemInfo.getItemMediaType())) {
                    if (!isLocal) {
                        mRemoteAudioPlayer.setPlayList(resultPlayList, startIndex);
                        mRemoteAudioPlayer.setPlayingDeviceId(deviceId);
                        mRemoteAudioPlayer.setRemotePlayUseProtocol(remotePlayProtocol);

                        setPlayerListener(mRemoteAudioPlayer);
                    } else {
                        mLocalAudioPlayer.setPlayList(resultPlayList, startIndex);
                        setPlayerListener(mLocalAudioPlayer);
                    }
                }

                // Runs even when the type string is not image, video or audio. In that case no
                // player is loaded, media type -1 is recorded, the last used player becomes null,
                // and the result is still 0.
                saveCurrentPlayerInfo(
                        getIntMediaTypeFromString(itemInfo.getItemMediaType()),
                        remotePlayProtocol, deviceId);

                result = 0;
            } else {
                DebugLog.e(TAG, "Invalid push protocol");
            }
        }
        return result;
    }

    /**
     * Loads a single item instead of a whole list and applies the same null and protocol checks as
     * setPlaylist. It never calls saveCurrentPlayerInfo, so the last used player is unchanged.
     */
    public int setPlaylistItem(int remotePlayProtocol, String deviceId, int startIndex,
            PlayListItemInfo playItem) {
        int result = -100;

        if (playItem == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
        } else if (deviceId == null) {
            DebugLog.e(TAG, "Playlist is null or size is zero");
        } else {
            boolean isLocal = deviceId.equals("-1");
            if (isLocal
                    || (((remotePlayProtocol <= 2)
                            && (remotePlayProtocol >= 1)))) {

                if ("image".equals(playItem.getItemMediaType())) {
                    if (!isLocal) {
                        mRemoteImagePlayer.setPlayListItem(playItem, startIndex);
                        mRemoteImagePlayer.setPlayingDeviceId(deviceId);
                        mRemoteImagePlayer.setRemotePlayUseProtocol(remotePlayProtocol);

                        setPlayerListener(mRemoteImagePlayer);
                    } else {

                        mLocalPicturePlayList.setPlayListItem(playItem, startIndex);
                    }
                } else if ("audio".equals(playItem.getItemMediaType())) {
                    if (!isLocal) {
                        mRemoteAudioPlayer.setPlayListItem(playItem, startIndex);
                        mRemoteAudioPlayer.setPlayingDeviceId(deviceId);
                        mRemoteAudioPlayer.setRemotePlayUseProtocol(remotePlayProtocol);

                        setPlayerListener(mRemoteAudioPlayer);
                    } else {
                        mLocalAudioPlayer.setPlayListItem(playItem, startIndex);
                        setPlayerListener(mLocalAudioPlayer);
                    }

                }
                result = 0;
            } else {
                DebugLog.e(TAG, "Invalid push protocol");
            }
        }
        return result;
    }

    /**
     * Takes effect only when a last used player is recorded; otherwise the listener is not stored
     * anywhere.
     */
    public void setNextSuffeIndexCallBackListener(
            MusicPlayerActivity.NextSuffeIndexCallBackListener nextSuffeIndexCallBackListener) {
        if (null != mLastUsePlayer) {
            mLastUsePlayer.setNextSuffeIndexCallBackListener(nextSuffeIndexCallBackListener);
        }
    }

    /**
     * Always targets the local video player, whichever player was used last.
     */
    public void setSurface(SurfaceView surface) {
        mLocalVideoPlayer.setSurface(surface);
    }

    /**
     * There is no range check on volume here, unlike setVolume(volume, type, device), which
     * rejects a negative volume with -100.
     */
    public int setVolume(int volume) {
        int result = -100;
        if (null != mLastUsePlayer) {
            result = mLastUsePlayer.setVolume(volume);
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * A negative volume, or a null or empty id, is rejected with -100 before any player is looked
     * up.
     */
    public int setVolume(int volume, int mediaType, String deviceId) {
        int result = -100;
        if ((volume < 0) || (deviceId == null) || (deviceId.length() == 0)) {
            DebugLog.e(TAG, "Invalid param volume" + volume + "deviceid:" + deviceId);
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            // Remote image has no volume and gives -101, as does a type with no player.
            if (player != null && player != mRemoteImagePlayer) {
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                result = player.setVolume(volume);
            } else {
                result = -101;
            }
        }
        return result;
    }

    /**
     * stopSyncOnly is passed straight to the player's stop. The addressed player becomes the last
     * used even though it is being stopped.
     */
    public int stop(int mediaType, boolean stopSyncOnly, String deviceId) {
        int result;
        if ((deviceId == null) || (deviceId.length() == 0)) {
            DebugLog.e(TAG, "Invalid param deviceid:" + deviceId);
            result = -100;
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (player != null) {
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                result = player.stop(stopSyncOnly);
            } else {
                result = -101;
            }
        }
        return result;
    }

    /**
     * Stops whichever player was recorded last. With none recorded the result is -101.
     */
    public int stop(boolean stopSyncOnly) {
        int result = -100;
        if (null != mLastUsePlayer) {
            result = mLastUsePlayer.stop(stopSyncOnly);
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * Does nothing for an invalid id or a type with no player. No result is returned, so callers
     * cannot tell whether it took effect.
     */
    public void setAutoNext(boolean autoNext, int mediaType, String deviceId) {
        if ((deviceId == null) || (deviceId.length() == 0)) {
            DebugLog.e(TAG, "Invalid param deviceid:" + deviceId);
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (null != player) {
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                player.setAutoNext(autoNext);
            }
        }
    }

    /**
     * Pairs each audio or video player with its counterpart on the other side, local with remote.
     * Remote image and null give null.
     */
    private BasePlayer getSameTypePlay(BasePlayer player) {
        BasePlayer sameTypePlayer = null;
        if (null != player) {
            if (player == mLocalAudioPlayer) {
                sameTypePlayer = mRemoteAudioPlayer;
            } else if (player == mRemoteAudioPlayer) {
                sameTypePlayer = mLocalAudioPlayer;

            } else if (player == mLocalVideoPlayer) {
                sameTypePlayer = mRemoteVideoPlayer;

            } else if (player == mRemoteVideoPlayer) {
                sameTypePlayer = mLocalVideoPlayer;
            }
        }
        return sameTypePlayer;
    }
    
    /**
     * For audio, the mode is copied to the counterpart player as well, so local and remote audio
     * keep the same mode. Example: (mode, 2, "-1") sets both mLocalAudioPlayer and
     * mRemoteAudioPlayer. A null player gives a null counterpart, so nothing further happens.
     */
    public void setPlayMode(int mode,int mediaType, String deviceId) {
        if ((deviceId == null) || (deviceId.length() == 0)) {
            DebugLog.e(TAG, "Invalid param deviceid:" + deviceId);
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (null != player) {
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                player.setPlayMode(mode);
            }
            if(mediaType == 2){
                BasePlayer releatedPlayer = getSameTypePlay(player);
                if(null != releatedPlayer){
                    DebugLog.d(TAG, "Set local/remote same playmode");
                    releatedPlayer.setPlayMode(mode);
                }
            }
        }
    }

    // 设置是否自动播下一首
    public void setAutoNext(boolean autoNext) {
        // Does nothing when no last used player is recorded.
        if (null != mLastUsePlayer) {
            mLastUsePlayer.setAutoNext(autoNext);
        }
    }

    /**
     * The audio play mode is mirrored between the local and remote audio players; video modes are
     * not mirrored here.
     */
    public void setPlayMode(int mode) {
        if (null != mLastUsePlayer) {
            mLastUsePlayer.setPlayMode(mode);
        }
        if(mLastUsePlayer == mLocalAudioPlayer){
            DebugLog.d(TAG, "Set remote same playmode");
            mRemoteAudioPlayer.setPlayMode(mode);
        }else if(mLastUsePlayer == mRemoteAudioPlayer){
            DebugLog.d(TAG, "Set locale same playmode");
            mLocalAudioPlayer.setPlayMode(mode);
        }
    }
    
    

    // 获取播放模式
    public int getPlayMode() {
        // -1 means that no last used player is recorded.
        int result = -1;
        if (null != mLastUsePlayer) {
            result = mLastUsePlayer.getPlayMode();
        }
        return result;
    }

    /**
     * Returns -1 for an invalid id or a type with no player; otherwise it makes that player the
     * last used.
     */
    public int getPlayMode(int mediaType, String deviceId) {
        int result = -1;
        if ((deviceId == null) || (deviceId.length() == 0)) {
            DebugLog.e(TAG, "Invalid param deviceid:" + deviceId);
        } else {
            BasePlayer player = getBasePlayer(mediaType, deviceId);
            if (null != player) {
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceId);
                result = player.getPlayMode();
            }
        }
        return result;
    }

    /**
     * Only the remote image player has a sliding interval, so local pictures are not affected.
     */
    public void setSlidingInterval(int interval) {
        mRemoteImagePlayer.setSlidingInterval(interval);
    }

    public int getSlidingInterval() {
        return mRemoteImagePlayer.getSlidingInterval();
    }

    /**
     * The player is cast to BasePlayer, so only BasePlayer instances may call back here. The
     * device-id extra is added only for remote players.
     */
    @Override
    public void onPlayError(int extra, int errCode, IMediaplayer player) {
        DebugLog.d(TAG, player + "onPlayError:" + errCode + " " + extra
                + "////getBroadcastName((BasePlayer)player=="
                + getBroadcastName((BasePlayer)player, LISTENER_TYPE_PLAY_ERROR));
        // The action name is computed again after the log line. getBroadcastName only reads the
        // table, so both calls give the same name.
        Intent intent = new Intent(getBroadcastName((BasePlayer) player, LISTENER_TYPE_PLAY_ERROR));
        intent.putExtra("BROADCAST_EXTRA_INFO", errCode);
        intent.putExtra("BROADCAST_EXTRA_INFO_EXTRA", extra);
        if (isRemotePlayer((BasePlayer)player)) {
            intent.putExtra("BROADCAST_EXTRA_INFO_DEVICEID",
                    player.getPlayingDeviceId());
        }
        sendBroadcast(intent);
    }

    /**
     * DMR volume updates always carry the device id. Only the remote audio and video tables map
     * this event type.
     */
    @Override
    public void onDMRVolumeUpdate(IMediaplayer player, int volume) {
        DebugLog.d(TAG, player + "onDMRVolumeUpdate:" + volume);
        Intent intent = new Intent(getBroadcastName((BasePlayer) player,
                LISTENER_TYPE_DMRVOLUME_UPDATE));
        intent.putExtra("BROADCAST_EXTRA_INFO", volume);
        intent.putExtra("BROADCAST_EXTRA_INFO_DEVICEID",
                player.getPlayingDeviceId());
        sendBroadcast(intent);
    }

    /**
     * Preemption always carries the device id. All three remote tables map this type, and the
     * local tables do not.
     */
    @Override
    public void onDMRPreempted(IMediaplayer player) {
        DebugLog.d(TAG, player + "onDMRPreempted:");
        Intent intent = new Intent(getBroadcastName((BasePlayer) player,
                LISTENER_TYPE_DMR_PREEMPTED));
        intent.putExtra("BROADCAST_EXTRA_INFO_DEVICEID",
                player.getPlayingDeviceId());
        sendBroadcast(intent);
    }

    /**
     * The extra holds playListComplete as a boolean, whereas the other events put an int in
     * BROADCAST_EXTRA_INFO.
     */
    @Override
    public void onPlayComplete(boolean playListComplete, IMediaplayer player) {
        DebugLog.d(TAG, player + "onPlayComplete:" + playListComplete);
        Intent intent = new Intent(getBroadcastName((BasePlayer) player,
                LISTENER_TYPE_PLAY_COMPLETE));
        intent.putExtra("BROADCAST_EXTRA_INFO", playListComplete);
        if (isRemotePlayer((BasePlayer)player)) {
            intent.putExtra("BROADCAST_EXTRA_INFO_DEVICEID",
                    player.getPlayingDeviceId());
        }

        sendBroadcast(intent);
    }

    /**
     * The extra is the new item index. Remote players add their device id so that receivers can
     * match it against a device.
     */
    @Override
    public void onPlayItemChange(int playItemIndex, IMediaplayer player) {
        DebugLog.d(TAG, player + "onPlayItemChange:" + playItemIndex);
        Intent intent = new Intent(getBroadcastName((BasePlayer) player,
                LISTENER_TYPE_PLAYITEM_CHANGE));
        intent.putExtra("BROADCAST_EXTRA_INFO", playItemIndex);
        if (isRemotePlayer((BasePlayer)player)) {
            intent.putExtra("BROADCAST_EXTRA_INFO_DEVICEID",
                    player.getPlayingDeviceId());
        }
        sendBroadcast(intent);
    }

    /**
     * The extra is the player's new state code, in the same form getPlayState returns.
     */
    @Override
    public void onPlayStateChange(int state, IMediaplayer player) {
        DebugLog.d(TAG, player + "onPlayStateChange:" + state);
        Intent intent = new Intent(getBroadcastName((BasePlayer) player,
                LISTENER_TYPE_PLAY_STATE_CHANGE));
        intent.putExtra("BROADCAST_EXTRA_INFO", state);
        if (isRemotePlayer((BasePlayer)player)) {
            intent.putExtra("BROADCAST_EXTRA_INFO_DEVICEID",
                    player.getPlayingDeviceId());
        }
        sendBroadcast(intent);
    }

    /**
     * Buffer updates never carry a device id. Only the local tables map this type, so remote
     * players get a null action name.
     */
    @Override
    public void onPlayBufferUpdate(int percent, IMediaplayer player) {
        DebugLog.d(TAG, player + "onPlayBufferUpdate:" + percent);
        Intent intent = new Intent(getBroadcastName((BasePlayer) player, LISTENER_TYPE_BUFFER_UPDATE));
        intent.putExtra("BROADCAST_EXTRA_INFO", percent);
        sendBroadcast(intent);
    }

    private final class remotePlayInfo {
        private String deviceId;
        private PlayListItemInfo itemInfo;
        private BasePlayer player;

        public remotePlayInfo() {
        }

        /**
         * @return the deviceId
         */
        public String getDeviceId() {
            return deviceId;
        }

        /**
         * @param deviceId the deviceId to set
         */
        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        /**
         * @return the itemInfo
         */
        public PlayListItemInfo getItemInfo() {
            return itemInfo;
        }

        /**
         * @param itemInfo the itemInfo to set
         */
        public void setItemInfo(PlayListItemInfo itemInfo) {
            this.itemInfo = itemInfo;
        }

        /**
         * @return the player
         */
        public BasePlayer getPlayer() {
            return player;
        }

        /**
         * @param player the player to set
         */
        public void setPlayer(BasePlayer player) {
            this.player = player;
        }

    }
    
    /**
     * Acts only on the audio players. A device-id extra of "-1" selects local; anything else,
     * including a missing extra (since "-1".equals(null) is false), selects remote. It bypasses
     * the last used player and does not change it.
     */
    private class NotificationMusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isLocal = "-1".equals(intent.getStringExtra("BROADCAST_EXTRA_INFO_DEVICEID"));
            if ("com.huawei.notification.next.song".equals(action)) {
                if(isLocal){
                    DebugLog.i(TAG, "Play local next music");
                    mLocalAudioPlayer.playNext();
                }else{
                    DebugLog.i(TAG, "Play remote next music");
                    mRemoteAudioPlayer.playNext();
                }
            } else if ("com.huawei.notification.pre.song".equals(action)) {
                if(isLocal){
                    DebugLog.i(TAG, "Play local next music");
                    mLocalAudioPlayer.playPre();
                }else{
                    DebugLog.i(TAG, "Play remote next music");
                    mRemoteAudioPlayer.playPre();
                }
            } else if ("com.huawei.notification.play".equals(action)) {
                if(isLocal){
                    DebugLog.i(TAG, "Resume local music");
                    mLocalAudioPlayer.resume();
                }else{
                    DebugLog.i(TAG, "Resume remote music");
                    mRemoteAudioPlayer.resume();
                }
            } else if ("com.huawei.notification.pause".equals(action)) {
                if(isLocal){
                    DebugLog.i(TAG, "Puase local music");
                    mLocalAudioPlayer.pause();
                }else{
                    DebugLog.i(TAG, "Puase remote music");
                    mRemoteAudioPlayer.pause();
                }
            }
        }
    }

    private final LocalBinder mBinder = new LocalBinder();

    /**
     * Each LocalBinder returns the enclosing service, so a client reaches this same instance
     * whichever binder it receives.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
