/*
 * Acts as one shared front for media playback. It starts and binds PlayerService, then forwards
 * playback, playlist, volume and mode calls to it, and it also has helpers that launch the image,
 * music or native video player activities. init must run before the rest, because it stores the
 * application context that pushToDMR uses and starts the service. bindService completes
 * asynchronously, so every forwarding method checks mPlayerService and returns a default with an
 * error log until onServiceConnected sets it. A deprecated local model of two playlists, each with
 * its own cursor, is filled by setPlayList and setMusicList and read by runPlayer and the older
 * pushToDMR variants.
 */
package com.huawei.android.ttshare.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.SurfaceView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.player.playerService.PlayerService;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public final class MediaPlayerManager {
    private static final String TAG = "MeidaPlayerManager";

    /**
     * Values of mCurrentPlayType. 0 selects musicList and currentMusicIndex; 1 selects playList
     * and currentPlayingIndex. Every legacy launcher branches on this to pick its current item.
     */
    @Deprecated
    private static int PLAYTYPE_MUSIC = 0;

    @Deprecated
    private static int PLAYTYPE_OTHER = 1;

    @Deprecated
    public int playMode = 0;

    @Deprecated
    @SuppressWarnings("unused")
    public enum AudioPlayeMode {
        Orderly,
        RepeatPlaylist,
        Shuffle,
        RepeatSingleSong,
    };

    @Deprecated
    public static AudioPlayeMode mAudioPlayeMode = AudioPlayeMode.Orderly;

    @Deprecated
    public static boolean isAudioActivityUp = false;

    /**
     * Intent extra key that pushToDMR(int) sets to true on the player intent it launches.
     */
    @Deprecated
    public static final String VIDEOPUSHTYPE = "VideoPushType";

    /**
     * getIntentByItemInfo clears this whenever it targets the video or image player. An audio item
     * leaves it unchanged.
     */
    @Deprecated
    public static boolean mNeedAutoPush = false;

    public static final String PUSH_DMR_ID = "PushDmrId";

    /**
     * Legacy list for non-audio items, indexed by currentPlayingIndex. getPlayList returns this
     * same object, so a caller that changes the returned list changes the one used here.
     */
    @Deprecated
    private List<PlayListItemInfo> playList = new ArrayList<PlayListItemInfo>();

    /**
     * Legacy list for audio items, indexed by currentMusicIndex and also returned by reference
     * from getMusicList.
     */
    @Deprecated
    private List<PlayListItemInfo> musicList = new ArrayList<PlayListItemInfo>();

    /**
     * Cursor into playList. setCurrentPlayingIndex keeps it non-negative but does not bound it
     * above, so every reader checks it against the list size.
     */
    @Deprecated
    private int currentPlayingIndex = 0;

    @Deprecated
    private int currentMusicIndex = 0;

    // Which of the two legacy lists (music or other media) is currently active
    @Deprecated
    private int mCurrentPlayType = PLAYTYPE_OTHER;

    /**
     * Negative values are clamped to 0, so -3 stores 0. Values past the end are stored as given,
     * and getCurrentPlayingItem then returns null.
     */
    @Deprecated
    public void setCurrentPlayingIndex(int index) {
        if (index >= 0)
            currentPlayingIndex = index;
        else
            currentPlayingIndex = 0;
    }

    /**
     * Same clamping as setCurrentPlayingIndex, applied to the music cursor.
     */
    @Deprecated
    public void setCurrentMusicIndex(int index) {
        if (index >= 0)
            currentMusicIndex = index;
        else
            currentMusicIndex = 0;
    }

    @Deprecated
    public int getCurrentMusicIndex() {
        return currentMusicIndex;
    }

    /**
     * Creates the shared instance lazily. Because the method is static synchronized, concurrent
     * first calls still build only one instance. The instance cannot reach the service until init
     * has run on it.
     */
    public static synchronized MediaPlayerManager getInstance() {
        if (gMediaPlayerManager == null)
            gMediaPlayerManager = new MediaPlayerManager();

        return gMediaPlayerManager;
    }

    /**
     * Stores the application context rather than the caller's, so the long-lived instance does not
     * keep a caller's Activity. A repeat call only refreshes the context once mPlayerService is
     * set, because startPlayerService skips its work then.
     */
    public synchronized void init(Context context) {
        this.mContext = context.getApplicationContext();
        startPlayerService();
    }

    /**
     * Keeps one separate instance per media type string, apart from the one from getInstance().
     * Any other string returns null, and a null string throws NullPointerException. These
     * instances have their own lists and cursors, and they never pass through init unless a caller
     * runs it on them.
     */
    @Deprecated
    public static synchronized MediaPlayerManager getInstance(String mediaType) {
        MediaPlayerManager retObj = null;
        if (mediaType.equals("video")) {
            if (sVideoPlayerManager == null)
                sVideoPlayerManager = new MediaPlayerManager();
            retObj = sVideoPlayerManager;
        } else if (mediaType.equals("audio")) {
            if (sMusicPlayerManager == null)
                sMusicPlayerManager = new MediaPlayerManager();
            retObj = sMusicPlayerManager;
        } else if (mediaType.equals("image")) {
            if (sImagePlayerManager == null)
                sImagePlayerManager = new MediaPlayerManager();
            retObj = sImagePlayerManager;
        }
        return retObj;
    }

    /**
     * Only drops the static reference. The old instance keeps its binding and lists, and the next
     * getInstance() builds a fresh instance that needs init again.
     */
    @Deprecated
    public static void destroyInstance() {
        gMediaPlayerManager = null;
    }

    /**
     * Routes the whole list by the media type of its first item. If that item is audio, every item
     * goes to musicList; otherwise every item goes to playList, and the active type switches to
     * match. An out-of-range touchIndex falls back to 0: with size 3, touchIndex 5 starts at item
     * 0. Null or empty input returns without touching either list or the active type.
     */
    @Deprecated
    public void setPlayList(List<PlayListItemInfo> itemnodeinfolist, int touchIndex) {
        DebugLog.d("IShare.Media","setPlayList-----"+itemnodeinfolist+","+touchIndex);
        if (null == itemnodeinfolist || itemnodeinfolist.size() <= 0) {
            return;
        }
        // The first item's media type must be non-null here, or equals throws.
        if (itemnodeinfolist.get(0).getItemMediaType().equals("audio")) {
            mCurrentPlayType = PLAYTYPE_MUSIC;
            // clear followed by addAll copies the element references, so later adds or removes on
            // the caller's list do not affect musicList.
            musicList.clear();
            musicList.addAll(itemnodeinfolist);
            if (touchIndex >= 0 && touchIndex < itemnodeinfolist.size()) {
                setCurrentMusicIndex(touchIndex);
            } else {
                setCurrentMusicIndex(0);
            }
        } else {
            mCurrentPlayType = PLAYTYPE_OTHER;
            playList.clear();
            playList.addAll(itemnodeinfolist);
            if (touchIndex >= 0 && touchIndex < itemnodeinfolist.size()) {
                setCurrentPlayingIndex(touchIndex);
            } else {
                setCurrentPlayingIndex(0);
            }
        }
    }

    /**
     * Unlike setPlayList, this accepts an empty list. musicList is emptied, music becomes the
     * active type and the cursor is 0, so getCurrentMusicItem then returns null. Only null input
     * leaves the state untouched.
     */
    @Deprecated
    public void setMusicList(List<PlayListItemInfo> itemnodeinfolist, int touchIndex) {
        DebugLog.d("IShare.Media","setMusicList-----"+itemnodeinfolist+","+touchIndex);
        if (null == itemnodeinfolist) {
            return;
        }
        mCurrentPlayType = PLAYTYPE_MUSIC;
        musicList.clear();
        musicList.addAll(itemnodeinfolist);
        if (touchIndex >= 0 && touchIndex < itemnodeinfolist.size()) {
            setCurrentMusicIndex(touchIndex);
        } else {
            setCurrentMusicIndex(0);
        }
    }

    /**
     * Launches the player activity for the current item of the active list and tags the intent
     * with fromModule. It starts from the Activity held in GlobalVariables and sets no task flag.
     * Nothing happens when the active list has no current item.
     */
    @Deprecated
    public void runPlayer(int flag) {
        PlayListItemInfo currItemInfo;
        if (mCurrentPlayType == PLAYTYPE_MUSIC) {
            currItemInfo = getCurrentMusicItem();
        } else {
            currItemInfo = getCurrentPlayingItem();
        }
        if (currItemInfo != null) {
            Intent intent = getIntentByItemInfo(currItemInfo);
            intent.putExtra("fromModule", flag);
            GlobalVariables.getgNowActivity().startActivity(intent);
        }
    }

    /**
     * Selects the item the same way as runPlayer(int), but starts the player in a new task with
     * sliding on. needToUpdatePlayList is passed through as IS_UPDATE_PLAYLIST_ENABLED.
     */
    @Deprecated
    public void runPlayer(boolean needToUpdatePlayList) {
        PlayListItemInfo currItemInfo;
        if (mCurrentPlayType == PLAYTYPE_MUSIC) {
            currItemInfo = getCurrentMusicItem();
        } else {
            currItemInfo = getCurrentPlayingItem();
        }
        if (currItemInfo != null) {
            Intent intent = getIntentByItemInfo(currItemInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("IS_SLIDING_ENABLED", true);

            if (needToUpdatePlayList) {
                intent.putExtra("IS_UPDATE_PLAYLIST_ENABLED",
                        true);
            } else {
                intent.putExtra("IS_UPDATE_PLAYLIST_ENABLED",
                        false);
            }
            GlobalVariables.getgNowActivity().startActivity(intent);
        }
    }

    /**
     * Launches clazz directly, without the legacy lists, after recording deviceId as the last
     * pushed renderer. It uses mContext, so init must have run first. FLAG_ACTIVITY_NEW_TASK is
     * required because mContext is the application context, not an Activity.
     */
    public void pushToDMR(int deviceId, int playIndex,
            boolean isSlidingEnabled, boolean isFromCamera, Class<?> clazz) {
        GlobalVariables.setLastPushDMR(deviceId);
        Intent intent = new Intent();
        intent.setClass(mContext, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The device id goes out as a String under CHOICED_DEVICE_ID, the key the players read.
        intent.putExtra("CHOICED_DEVICE_ID",
                String.valueOf(deviceId));
        intent.putExtra("PLAY_INDEX", playIndex);
        intent.putExtra("IS_SLIDING_ENABLED",
                isSlidingEnabled);
        intent.putExtra("IS_FROM_CAMERA", isFromCamera);
        mContext.startActivity(intent);
    }

    /**
     * Sends the same extras as the five-argument form, plus extra under the key "extra".
     */
    public void pushToDMR(int deviceId, int playIndex,
            boolean isSlidingEnabled, boolean isFromCamera, Class<?> clazz,
            String extra) {
        GlobalVariables.setLastPushDMR(deviceId);

        Intent intent = new Intent();
        intent.setClass(mContext, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CHOICED_DEVICE_ID",
                String.valueOf(deviceId));
        intent.putExtra("PLAY_INDEX", playIndex);
        intent.putExtra("IS_SLIDING_ENABLED",
                isSlidingEnabled);
        intent.putExtra("IS_FROM_CAMERA", isFromCamera);
        intent.putExtra("extra", extra);

        mContext.startActivity(intent);
    }

    /**
     * Sends the same extras as the six-argument form, plus Type under currentPhotoType.
     */
    public void pushToDMR(int deviceId, int playIndex,
            boolean isSlidingEnabled, boolean isFromCamera, Class<?> clazz,
            String extra, List<FloderDataInfo> mfolderinfo, String Type) {
        GlobalVariables.setLastPushDMR(deviceId);

        Intent intent = new Intent();
        intent.setClass(mContext, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CHOICED_DEVICE_ID",
                String.valueOf(deviceId));
        intent.putExtra("PLAY_INDEX", playIndex);
        intent.putExtra("IS_SLIDING_ENABLED",
                isSlidingEnabled);
        intent.putExtra("IS_FROM_CAMERA", isFromCamera);
        intent.putExtra("extra", extra);
        intent.putExtra("currentPhotoType", Type);
        mContext.startActivity(intent);
    }

    /**
     * Legacy push that picks the current item of the active list and launches its player through
     * getIntentByItemInfo. The intent carries the device id, VIDEOPUSHTYPE set to true and sliding
     * on. The last pushed renderer is recorded only when there is a current item.
     */
    @Deprecated
    public void pushToDMR(int deviceId) {
        PlayListItemInfo currItemInfo;
        if (mCurrentPlayType == PLAYTYPE_MUSIC) {
            currItemInfo = getCurrentMusicItem();
        } else {
            currItemInfo = getCurrentPlayingItem();
        }
        if (currItemInfo != null) {
            GlobalVariables.setLastPushDMR(deviceId);
            Intent intent = getIntentByItemInfo(currItemInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CHOICED_DEVICE_ID", String.valueOf(deviceId));
            intent.putExtra(VIDEOPUSHTYPE, true);
            intent.putExtra("IS_SLIDING_ENABLED", true);
            GlobalVariables.getgNowActivity().startActivity(intent);
        }
    }

    /**
     * Same selection and launch as pushToDMR(int), but with sliding off and no VIDEOPUSHTYPE
     * extra.
     */
    @Deprecated
    public void pushToDMRWithoutSliding(int deviceId) {
        PlayListItemInfo currItemInfo;
        if (mCurrentPlayType == PLAYTYPE_MUSIC) {
            currItemInfo = getCurrentMusicItem();
        } else {
            currItemInfo = getCurrentPlayingItem();
        }
        if (currItemInfo != null) {
            GlobalVariables.setLastPushDMR(deviceId);
            Intent intent = getIntentByItemInfo(currItemInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CHOICED_DEVICE_ID", String.valueOf(deviceId));
            intent.putExtra("IS_SLIDING_ENABLED", false);
            GlobalVariables.getgNowActivity().startActivity(intent);
        }
    }

    /**
     * Same selection as pushToDMR(int), with sliding off and IS_FROM_CAMERA set to true.
     */
    @Deprecated
    public void pushToDMRFromCamera(int deviceId) {
        PlayListItemInfo currItemInfo;
        if (mCurrentPlayType == PLAYTYPE_MUSIC) {
            currItemInfo = getCurrentMusicItem();
        } else {
            currItemInfo = getCurrentPlayingItem();
        }
        if (currItemInfo != null) {
            GlobalVariables.setLastPushDMR(deviceId);
            Intent intent = getIntentByItemInfo(currItemInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CHOICED_DEVICE_ID", String.valueOf(deviceId));
            intent.putExtra("IS_SLIDING_ENABLED",
                    false);
            intent.putExtra("IS_FROM_CAMERA", true);
            GlobalVariables.getgNowActivity().startActivity(intent);
        }
    }

    /**
     * Builds the same intent as pushToDMRFromCamera: sliding off and IS_FROM_CAMERA true.
     */
    @Deprecated
    public void pushToDMRWithoutPlaylistUpdate(int deviceId) {
        PlayListItemInfo currItemInfo;
        if (mCurrentPlayType == PLAYTYPE_MUSIC) {
            currItemInfo = getCurrentMusicItem();
        } else {
            currItemInfo = getCurrentPlayingItem();
        }
        if (currItemInfo != null) {
            GlobalVariables.setLastPushDMR(deviceId);
            Intent intent = getIntentByItemInfo(currItemInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CHOICED_DEVICE_ID", String.valueOf(deviceId));
            intent.putExtra("IS_SLIDING_ENABLED",
                    false);
            intent.putExtra("IS_FROM_CAMERA", true);
            GlobalVariables.getgNowActivity().startActivity(intent);
        }
    }

    /**
     * Maps the item's media type to a player activity. "video" stops the player service through
     * DLNAServiceManager and targets NativePlayerActivity, "audio" targets MusicPlayerActivity,
     * and "image" targets ImagePlayerActivity. Only these three strings set a target class. A null
     * media type throws on equals.
     */
    @Deprecated
    private Intent getIntentByItemInfo(PlayListItemInfo currItemInfo) {
        Intent intent = new Intent();
        Context context = DlnaApplication.getDlnaApplicationContext();
        String mediaType = currItemInfo.getItemMediaType();

        if (mediaType.equals("video")) {
            mNeedAutoPush = false;
            DLNAServiceManager.stopPlayerService();
            intent.setClass(context, NativePlayerActivity.class);
        } else if (mediaType.equals("audio")) {
            intent.setClass(context, MusicPlayerActivity.class);
        } else if (mediaType.equals("image")) {
            mNeedAutoPush = false;
            intent.setClass(context, ImagePlayerActivity.class);
        }
        return intent;
    }

    @Deprecated
    public List<PlayListItemInfo> getPlayList() {
        return playList;
    }

    @Deprecated
    public List<PlayListItemInfo> getMusicList() {
        return musicList;
    }

    /**
     * Bounds-checked read that returns null instead of throwing: index 3 on a list of size 3 gives
     * null. The cursor does not move.
     */
    @Deprecated
    public PlayListItemInfo getItemInfoByIndex(int index) {
        PlayListItemInfo result = null;
        if (playList != null && playList.size() > 0) {
            if (index >= 0 && index < playList.size()) {
                result = playList.get(index);
            }
        }
        return result;
    }

    @Deprecated
    public PlayListItemInfo getMusicInfoByIndex(int index) {
        PlayListItemInfo result = null;
        if (musicList != null && musicList.size() > 0) {
            if (index >= 0 && index < musicList.size()) {
                result = musicList.get(index);
            }
        }
        return result;
    }

    /**
     * Returns null when the list is empty or the cursor has gone past its end, for example after
     * the current item was removed as the last one.
     */
    @Deprecated
    public PlayListItemInfo getCurrentPlayingItem() {
        PlayListItemInfo result = null;
        if (playList != null && playList.size() > 0 && currentPlayingIndex >= 0) {
            if (currentPlayingIndex < playList.size()) {
                result = playList.get(currentPlayingIndex);
            }
        }
        return result;
    }

    @Deprecated
    public PlayListItemInfo getCurrentMusicItem() {
        PlayListItemInfo result = null;
        if (musicList != null && musicList.size() > 0 && currentMusicIndex >= 0) {
            if (currentMusicIndex < musicList.size()) {
                result = musicList.get(currentMusicIndex);
            }
        }
        return result;
    }

    /**
     * Advances the cursor and returns the new item, but only when a next item exists. With size 3,
     * index 1 becomes 2 and item 2 is returned; at index 2 it returns null and the cursor stays at
     * 2, so there is no wrap-around.
     */
    @Deprecated
    public PlayListItemInfo getNextPlayingItem() {
        PlayListItemInfo result = null;
        if (playList != null && playList.size() > 0 && currentPlayingIndex >= 0) {
            if (currentPlayingIndex < playList.size() - 1) {
                currentPlayingIndex++;
                result = playList.get(currentPlayingIndex);
            }
        }
        return result;
    }

    /**
     * Music counterpart of getNextPlayingItem, moving currentMusicIndex over musicList with the
     * same end-of-list rule.
     */
    @Deprecated
    public PlayListItemInfo getNextMusicItem() {
        PlayListItemInfo result = null;
        if (musicList != null && musicList.size() > 0 && currentMusicIndex >= 0) {
            if (currentMusicIndex < musicList.size() - 1) {
                currentMusicIndex++;
                result = musicList.get(currentMusicIndex);
            }
        }
        return result;
    }

    /**
     * Peek variant with the same bounds as getNextPlayingItem. It reads index + 1 without moving
     * the cursor.
     */
    @Deprecated
    public PlayListItemInfo getNextPlayingItemWithoutChange() {
        PlayListItemInfo result = null;
        if (playList != null && playList.size() > 0 && currentPlayingIndex >= 0) {
            if (currentPlayingIndex < playList.size() - 1) {
                result = playList.get(currentPlayingIndex + 1);
            }
        }
        return result;
    }

    @Deprecated
    public PlayListItemInfo getNextMusicItemWithoutChange() {
        PlayListItemInfo result = null;
        if (musicList != null && musicList.size() > 0 && currentMusicIndex >= 0) {
            if (currentMusicIndex < musicList.size() - 1) {
                result = musicList.get(currentMusicIndex + 1);
            }
        }
        return result;
    }

    /**
     * Steps the cursor back by one only when it is inside the list and above 0. At index 0, or
     * when the cursor is past the end, it returns null and leaves the cursor as it is.
     */
    @Deprecated
    public PlayListItemInfo getPrevPlayingItem() {
        PlayListItemInfo result = null;
        if (playList != null && playList.size() > 0 && currentPlayingIndex >= 0) {
            if (currentPlayingIndex < playList.size()) {
                if (currentPlayingIndex > 0) {
                    currentPlayingIndex--;
                    result = playList.get(currentPlayingIndex);
                }
            }
        }
        return result;
    }

    /**
     * Music counterpart of getPrevPlayingItem. With musicList of size 2 and cursor 1, the cursor
     * becomes 0 and item 0 is returned.
     */
    @Deprecated
    public PlayListItemInfo getPrevMusicItem() {
        PlayListItemInfo result = null;
        if (musicList != null && musicList.size() > 0 && currentMusicIndex >= 0) {
            if (currentMusicIndex < musicList.size()) {
                if (currentMusicIndex > 0) {
                    currentMusicIndex--;
                    result = musicList.get(currentMusicIndex);
                }
            }
        }
        return result;
    }

    /**
     * Peek variant of getPrevPlayingItem that returns the item at index - 1 without moving the
     * cursor.
     */
    @Deprecated
    public PlayListItemInfo getPrevPlayingItemWithoutChange() {
        PlayListItemInfo result = null;
        if (playList != null && playList.size() > 0 && currentPlayingIndex >= 0) {
            if (currentPlayingIndex < playList.size()) {
                if (currentPlayingIndex > 0) {
                    result = playList.get(currentPlayingIndex - 1);
                }
            }
        }
        return result;
    }

    @Deprecated
    public PlayListItemInfo getPrevMusicItemWithoutChange() {
        PlayListItemInfo result = null;
        if (musicList != null && musicList.size() > 0 && currentMusicIndex >= 0) {
            if (currentMusicIndex < musicList.size()) {
                if (currentMusicIndex > 0) {
                    result = musicList.get(currentMusicIndex - 1);
                }
            }
        }
        return result;
    }

    /**
     * Removes the current item by value with List.remove(Object), which deletes the first element
     * equal to it; with duplicate items, an earlier equal entry is the one removed. The cursor is
     * not adjusted, so it then points at the item that followed, or equals the size if the last
     * item went. A cursor at or past the end returns true without removing anything.
     */
    @Deprecated
    public Boolean removeCurrentMediaFromPlayList() {
        boolean ret = true;
        if (currentPlayingIndex >= playList.size()) {
            // Cannot removed
        } else {
            PlayListItemInfo result = playList.get(currentPlayingIndex);
            ret = playList.remove(result);
        }
        return ret;
    }

    /**
     * Same rules as removeCurrentMediaFromPlayList, applied to musicList and currentMusicIndex.
     */
    @Deprecated
    public Boolean removeCurrentMusicFromPlayList() {
        boolean ret = true;
        if (currentMusicIndex >= musicList.size()) {
            // Cannot removed
        } else {
            PlayListItemInfo result = musicList.get(currentMusicIndex);
            ret = musicList.remove(result);
        }
        return ret;
    }

    /**
     * Empties both legacy lists and resets both cursors to 0. mCurrentPlayType is left as it was.
     */
    @Deprecated
    public void resetValues() {
        currentPlayingIndex = 0;
        currentMusicIndex = 0;
        if (playList != null)
            playList.clear();
        if (musicList != null)
            musicList.clear();
    }

    /**
     * Private, so instances come only from the two getInstance methods.
     */
    private MediaPlayerManager() {

    }

    /**
     * Both starts and binds the service. A started service keeps running independently of this
     * binding, and BIND_AUTO_CREATE creates it if needed. It reads mContext, so it works only
     * after init has stored a context.
     */
    private void startPlayerService() {
        if (mPlayerService == null) {
            Intent intent = new Intent(mContext, PlayerService.class);
            mContext.startService(intent);
            mContext.bindService(intent, mServiceConnection,
                    Context.BIND_AUTO_CREATE);
            DebugLog.d(TAG, "Start player service");
        }
    }

    /**
     * Broadcasts the PLAYER_SERVICE_START action once a service reference is available, so
     * receivers know that calls through this class can now reach the service.
     */
    private void notifyPlayerSericeStart() {
        Intent intent = new Intent();
        intent.setAction("PLAYER_SERVICE_START");
        mContext.sendBroadcast(intent);
    }

    /**
     * Receives the binder asynchronously after bindService. Until onServiceConnected runs, every
     * forwarding method takes its null branch.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DebugLog.i(TAG,
                    "MediaplayerManager onServiceDisconnected, service may died");
            // Clearing the reference first lets the restart pass startPlayerService's null check.
            // It also turns later forwarding calls into logged no-ops until the service
            // reconnects.
            mPlayerService = null;

            // The restart runs on a new thread, which calls startService and bindService again
            // with this same connection object.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DebugLog.i(TAG, "MediaplayerManager retart service now ");
                    startPlayerService();
                }
            }).start();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.i(TAG, "MediaplayerManager onServiceConnected");
            // The cast expects PlayerService.LocalBinder, so the bound service must live in this
            // process. Any other binder type throws ClassCastException here.
            mPlayerService = ((PlayerService.LocalBinder) service)
                    .getPlayerService();
            // The broadcast goes out only when the binder actually yielded a service.
            if (mPlayerService != null) {
                notifyPlayerSericeStart();
            }
        }
    };

    /**
     * Shared instance behind getInstance(). Only destroyInstance resets it.
     */
    private static MediaPlayerManager gMediaPlayerManager = null;

    @Deprecated
    private static MediaPlayerManager sImagePlayerManager = null;

    @Deprecated
    private static MediaPlayerManager sMusicPlayerManager = null;

    @Deprecated
    private static MediaPlayerManager sVideoPlayerManager = null;
    /**
     * Set only in onServiceConnected and cleared by onServiceDisconnected or clear(). Every
     * forwarding method checks this field for null.
     */
    private PlayerService mPlayerService = null;
    /**
     * Application context stored by init. It stays null until then, so pushToDMR and
     * startPlayerService depend on init having run.
     */
    private Context mContext = null;

    //public methods for DLNA
    public boolean isPlayerServiceStarted() {
        // True only between onServiceConnected and the next disconnect or clear(). Callers can
        // test it to tell an unbound service from a real result.
        return mPlayerService != null;
    }

    /**
     * The forwarding methods from here on share one pattern. When the service is not bound, they
     * log an error and return a default (here -1) without queuing the request, so a call made
     * before binding completes is lost.
     */
    public int updatePlayList(List<PlayListItemInfo> playList) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.updatePlayList(playList);
        }
        return ret;
    }

    /**
     * Device-scoped overload. deviceId goes to the service unchanged, and the unbound default is
     * again -1.
     */
    public int updatePlayList(String deviceId, List<PlayListItemInfo> playList) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.updatePlayList(deviceId, playList);
        }
        return ret;
    }

    /**
     * Appends rather than replaces, as decided by the service. It returns -1 while unbound.
     */
    public int addPlaylistToTail(String deviceId, List<PlayListItemInfo> playList) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.addPlaylistToTail(deviceId, playList);
        }
        return ret;
    }

    public int addPlaylistToTail(List<PlayListItemInfo> playList) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.addPlaylistToTail(playList);
        }
        return ret;
    }

    /**
     * Returns -1 while unbound. Otherwise the service's own result is passed back as is.
     */
    public int deletePlaylist(List<PlayListItemInfo> playList) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.deletePlaylist(playList);
        }
        return ret;
    }

    public int deletePlaylist(String deviceId, List<PlayListItemInfo> playList) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.deletePlaylist(deviceId, playList);
        }
        return ret;
    }

    public int getBufferPercent() {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getBufferPercent();
        }
        return ret;
    }

    public int getBufferPercent(int mediaType) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getBufferPercent(mediaType);
        }
        return ret;
    }

    /**
     * The -1 returned while unbound is also a value no valid list index can take.
     */
    public int getCurrentPlayingIndex(int mediaType, String deviceId) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getCurrentPlayingIndex(mediaType, deviceId);
        }
        return ret;
    }

    public int getCurrentPlayingIndex() {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getCurrentPlayingIndex();
        }
        return ret;
    }

    public int getDuration(int mediaType, String deviceId) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getDuration(mediaType, deviceId);
        }
        return ret;
    }

    public int getDuration() {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getDuration();
        }
        return ret;
    }

    /**
     * Returns null rather than an empty list while unbound, so callers must check for null before
     * iterating.
     */
    public List<PlayingInfo> getPlayingInfo() {
        List<PlayingInfo> ret = null;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getPlayingInfo();
        }
        return ret;
    }

    public PlayingInfo getPlayingInfo(String deviceId) {
        PlayingInfo ret = null;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getPlayingInfo(deviceId);
        }
        return ret;
    }

    /**
     * Returns false while unbound, which looks the same as a player that is not playing.
     */
    public boolean isPlaying() {
        boolean ret = false;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.isPlaying();
        }
        return ret;
    }

    public int getPlayingPosition() {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getPlayingPosition();
        }
        return ret;
    }

    public int getPlayingPosition(int protocol, String deviceId) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getPlayingPosition(protocol, deviceId);
        }
        return ret;
    }

    /**
     * Returns null while unbound. Otherwise the list comes straight from the service, not from the
     * legacy playList field.
     */
    public List<PlayListItemInfo> getPlaylist() {
        List<PlayListItemInfo> ret = null;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getPlaylist();
        }
        return ret;
    }

    public List<PlayListItemInfo> getPlaylist(String deviceId, int mediaType) {
        List<PlayListItemInfo> ret = null;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getPlaylist(deviceId, mediaType);
        }
        return ret;
    }

    public PlayListItemInfo getPlayListItemByIndex(int index) {
        PlayListItemInfo ret = null;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getPlayListItemByIndex(index);
        }
        return ret;
    }

    public PlayListItemInfo getPlayListItemByIndex(int type, String deviceId, int index) {
        PlayListItemInfo ret = null;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getPlayListItemByIndex(type, deviceId, index);
        }
        return ret;
    }

    /**
     * A void method, so a call while unbound is dropped with only the log entry to show it.
     */
    public void removePlayListItemByIndex(int type, String deviceId, int index) {
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            mPlayerService.removePlayListItemByIndex(type, deviceId, index);
        }
    }

    public int getPlayState(int mediaType, String deviceId) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getPlayState(mediaType, deviceId);
        }
        return ret;
    }

    /**
     * Unlike getPlayState(mediaType, deviceId), which returns -1, this overload returns 0 while
     * unbound.
     */
    public int getPlayState() {
        int ret = 0;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getPlayState();
        }
        return ret;
    }

    public int getVolume() {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getVolume();
        }
        return ret;
    }

    public int getVolume(int mediaType, String deviceId) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getVolume(mediaType, deviceId);
        }
        return ret;
    }

    public int pause() {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.pause();
        }
        return ret;
    }

    public int pause(int type, String deviceId) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.pause(type, deviceId);
        }
        return ret;
    }

    /**
     * Both ints go straight to the service's two-int play, which defines their meaning.
     */
    public int play(int position, int position2) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.play(position, position2);
        }
        return ret;
    }

    /**
     * Device-scoped play. startIndex, startPos, mediaType and deviceId all pass through unchanged.
     */
    public int play(int startIndex, int startPos, int mediaType,
            String deviceId) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.play(startIndex, startPos, mediaType, deviceId);
        }
        return ret;
    }

    public int play(int startIndex) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.play(startIndex);
        }
        return ret;
    }

    public int play(int startIndex, int mediaType, String deviceId) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.play(startIndex, mediaType, deviceId);
        }
        return ret;
    }

    public int playNext(int mediaType, String deviceId) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.playNext(mediaType, deviceId);
        }
        return ret;
    }

    public int playNext() {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.playNext();
        }
        return ret;
    }

    public int playPre(int mediaType, String deviceId) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.playPre(mediaType, deviceId);
        }
        return ret;
    }

    public int playPre() {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.playPre();
        }
        return ret;
    }

    public int resume() {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.resume();
        }
        return ret;
    }

    public int resume(int mediaType, String deviceId) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.resume(mediaType, deviceId);
        }
        return ret;
    }

    /**
     * Forwards a resync request to the service and returns -1 while unbound.
     */
    public int reSyncWithDMR() {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.reSyncWithDMR();
        }
        return ret;
    }

    /**
     * time, mediaType and deviceId pass to the service unchanged. It returns -1 while unbound.
     */
    public int seekTo(int time, int mediaType, String deviceId) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.seekTo(time, mediaType, deviceId);
        }
        return ret;
    }

    public int seekTo(int time) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.seekTo(time);
        }
        return ret;
    }

    /**
     * Sends the whole list and start index to the service in one call. This is separate from the
     * legacy setPlayList, which only fills local lists.
     */
    public int setPlaylist(int remotePlayProtocol, String deviceId, int startIndex,
            List<PlayListItemInfo> playLists) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.setPlaylist(remotePlayProtocol, deviceId, startIndex,
                    playLists);
        }
        return ret;
    }

    public int setPlaylistItem(int protocol, String deviceId, int startPosition,
            PlayListItemInfo playListItem) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.setPlaylistItem(protocol, deviceId, startPosition,
                    playListItem);
        }
        return ret;
    }

    /**
     * The listener is handed to the service only while bound and is not stored in this class, so a
     * call made while unbound has no later effect.
     */
    public void setNextSuffeIndexCallBackListener(MusicPlayerActivity.NextSuffeIndexCallBackListener mNextSuffeIndexCallBackListener) {
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            mPlayerService.setNextSuffeIndexCallBackListener(mNextSuffeIndexCallBackListener);
        }
    }

    /**
     * Like the listener setter, the surface is not kept here. A call made while unbound never
     * reaches the service.
     */
    public void setSurface(SurfaceView surfaceView) {
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            mPlayerService.setSurface(surfaceView);
        }
    }

    public int setVolume(int volume) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.setVolume(volume);
        }
        return ret;
    }

    public int setVolume(int volume, int type, String deviceId) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.setVolume(volume, type, deviceId);
        }
        return ret;
    }

    /**
     * clear is passed through to the service, which decides what it removes.
     */
    public int stop(int mediaType, boolean clear, String deviceId) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.stop(mediaType, clear, deviceId);
        }
        return ret;
    }

    public int stop(boolean clear) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.stop(clear);
        }
        return ret;
    }

    /**
     * type and id select the player in the service, as in the other device-scoped overloads.
     */
    public void setAutoNext(boolean autoNext, int type, String id) {
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            mPlayerService.setAutoNext(autoNext, type, id);
        }
    }

    public void setPlayMode(int mode, int type, String id) {
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            mPlayerService.setPlayMode(mode, type, id);
        }
    }

    public void setAutoNext(boolean autoNext) {
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            mPlayerService.setAutoNext(autoNext);
        }
    }

    public void setPlayMode(int mode) {
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            mPlayerService.setPlayMode(mode);
        }
    }

    public void setSlidingInterval(int secods) {
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            mPlayerService.setSlidingInterval(secods);
        }
    }

    public int getSlidingInterval() {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getSlidingInterval();
        }
        return ret;
    }

    public int getPlayMode() {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getPlayMode();
        }
        return ret;
    }

    public int getPlayMode(int type, String id) {
        int ret = -1;
        if (mPlayerService == null) {
            DebugLog.e(TAG, "Playerservice is null");
        } else {
            ret = mPlayerService.getPlayMode(type, id);
        }
        return ret;
    }

     /**
      * Drops the service reference without unbinding or stopping the service, so every forwarding
      * method then takes its null branch. The connection callbacks are not triggered by this, so
      * the field stays null until a new connection is delivered, for example after init binds
      * again.
      */
     public void clear() {
        if (mPlayerService != null) {
            mPlayerService = null;
        }
    }
}
