/*
 * Runs the full-screen video player, which plays either on a local surface or on a remote renderer
 * through the shared MediaPlayerManager singleton. Nothing starts until the privacy policy is
 * accepted; initCreate then builds the UI and playlist, and initResume starts progress syncing.
 * Two fields carry the state that every path shares: mDeviceId, where "-1" means local, and the
 * mFlags bit set. Broadcasts from the player service drive the UI updates and end device switches.
 * A background thread posts progress ticks to mHandler, and all view work is done on that handler.
 * Playback waits until the player service has started, either already or through the
 * PLAYER_SERVICE_START broadcast.
 */
package com.huawei.android.ttshare.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.info.VideoDataInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.view.PrivacyPolicyAlertDialog;
import com.huawei.android.ttshare.ui.view.TopAlertMessageRL;
import com.huawei.android.ttshare.ui.view.VideoSurface;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.FlingDetector;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;
import com.huawei.android.ttshare.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen controller for one video session; local or remote playback is chosen per session and can
 * change at runtime through push/pull.
 */
public class NativePlayerActivity extends BaseActivity {

    public static final String TAG = "IShare.Player.NativePlayerActivity";

    /**
     * Message codes that mHandler dispatches; each one is posted with sendEmptyMessage(Delayed)
     * and cancelled with removeMessages.
     */
    private static final int MSG_SYNC_PROGRESS = 1;

    private static final int MSG_LOADING_TIMEOUT = 2;

    private static final int MSG_HIDE_CONTROLLER = 3;

    private static final int MSG_HIDE_VOLUMEBAR = 4;

    private static final int MSG_ENABLE_UPDATE_VOLUME = 5;

    private static final int MSG_SHOW_LOADING_DELAYED = 6;

    /**
     * Delay in ms before the control bar hides; it is re-armed after clicks, seeks, volume drags
     * and the end of the fade-in.
     */
    private static final int NUM_CONTROLLER_AUTO_HIDE = 5000;

    /**
     * Delay in ms before the volume popup closes after it is shown or after a volume change.
     */
    private static final int NUM_VOLUMEBAR_AUTO_HIDE = 2500;

    /**
     * After 10 s of loading, MSG_LOADING_TIMEOUT only makes the dialog cancelable; it does not
     * dismiss it.
     */
    private static final int NUM_LOADING_TIMEOUT = 10 * 1000;

    /**
     * Minimum gap in ms between volume pushes to a remote renderer while the slider is dragged.
     */
    private static final int NUM_SYNC_VOLUME_DURATION = 100;

    /**
     * The FLAG_* values are distinct single bits of mFlags, set with OR, cleared with AND-NOT and
     * tested with AND; for example, setting 0x4 and 0x100 gives 0x104.
     */
    private static final int FLAG_PROGRESS_SEEKING = 0x1;

    /**
     * While this bit is set, mSyncProgressRunner keeps looping; clearing it in onPause or
     * onDestroy ends the loop after its current sleep.
     */
    private static final int FLAG_ENABLE_SYNC_PROGRESS = 0x20;

    /**
     * Set while the volume slider is dragged and for 2 s after release; during that time
     * VIDEO_DMR_VOLUME_UPDATE broadcasts do not overwrite the slider.
     */
    private static final int FLAG_VOLUME_SEEKING = 0x40;

    /**
     * Set while switching between local and remote playback, so a second switch cannot start; it
     * is cleared by an error broadcast with extra 0 or by a forced processPlayToLocaleDevice.
     */
    private static final int FLAG_SWITCHING_MODE = 0x4;

    /**
     * Set when play or pause is sent to a remote renderer, so the next remote state-change
     * broadcast dismisses the loading dialog.
     */
    private static final int FLAG_SWITCHING_PLAY_STATE = 0x8;

    /**
     * Set by playNext/playPrevious and cleared when the new item reports it is playing; progress
     * sync pauses while it is set.
     */
    private static final int FLAG_SWITCHING_ITEM = 0x10;

    /**
     * Set by the progress tick when less than 500 ms remain; while set, the play button and the
     * push button do nothing.
     */
    private static final int FLAG_AT_LAST = 0x400;

    /**
     * Set for the length of a fade animation on the control bar; showController and showVolumeBar
     * ignore requests meanwhile.
     */
    private static final int FLAG_ANIMATION_PLAYING = 0x80;

    /**
     * Tracks whether the control bar is logically shown; the sync thread posts progress ticks only
     * while this bit is set.
     */
    private static final int FLAG_CONTROLLER_SHOWED = 0x100;

    /**
     * Set while moving playback from one remote renderer to another; cleared when handRemoteError
     * sees extra 0 carrying the new device id.
     */
    private static final int FLAG_SWITCHING_DEVICE = 0x200;

    /**
     * Set in onPause and cleared in initResume, so resume logic can tell a return from background
     * apart from a first start.
     */
    private static final int FLAG_ACTIVITY_PAUSE = 0x800;

    /**
     * Set while the video surface is gone; with it set, the service-start broadcast neither
     * attaches the surface nor starts playback.
     */
    private static final int FLAG_SURFACE_DESTROYED = 0x1000;

    private VideoSurface mSurfaceView;

    private ImageButton mBtnDevices;

    private ImageButton mBtnPlay;

    private LinearLayout mVideoContainer;

    protected ImageButton mBtnPush;

    private TextView mTxvTitle;

    private TextView mTxvPushInfo;

    private SeekBar mSkbProgress;

    private TextView mTxvProgress;

    protected ImageButton mBtnVolume;

    private TextView mTxvTotal;

    private RelativeLayout mLayPushInfo;

    private RelativeLayout mLayController;

    private AlertDialog mLoadingDialog;

    private MediaPlayerManager mMedia;

    /**
     * The app's own SeekBar type, hosted in the volume popup rather than the main layout.
     */
    private com.huawei.android.ttshare.ui.view.SeekBar mSkbVolume;

    private PopupWindow mPopVolumePanel;

    /**
     * "-1" selects local playback, as isLocalePlay shows; any other value is a renderer id, and a
     * null is replaced with "-1" on the next isLocalePlay call.
     */
    private String mDeviceId;

    /**
     * Playlist index taken from the PLAY_INDEX extra; -1 when the extra is absent.
     */
    protected int requesIndex;

    /**
     * Read by the sync thread and written on the main thread; every flag change is a
     * read-modify-write of this single int.
     */
    private int mFlags = 0;

    private Animation mAnimIn;

    private Animation mAnimOut;

    private FlingDetector mFlingDetector;

    private VideoBroadCastReciver mBroadCastReciver;

    private IntentFilter mBroadCastFilter;

    private int mOpenType = 0;

    /**
     * Playlist built by initFromOpenMode from a file or content URI; it is cleared in onDestroy.
     */
    private List mExploreList;

    /**
     * Records whether playback was running at onPause; initResume resumes only when this is true,
     * then resets it.
     */
    private boolean mIsPlayBeforeSleep;

    private TopAlertMessageRL mAlert;

    /**
     * Sleep time of the sync loop in ms, which gives at most five progress ticks a second.
     */
    private int mSyncProgressInterval = 200;

    /**
     * Volume stream in effect before initResume switched to STREAM_MUSIC; onPause restores it.
     */
    private int mOriginalVolumeStream;

    /**
     * Time of the last volume sent to the player; the remote drag throttle compares against it.
     */
    private long mPreSyncVolumeTime = System.currentTimeMillis();

    /**
     * Position saved when local playback is stopped in onPause; play() starts from it once, then
     * resets it to 0.
     */
    private int mStartPosition = 0;

    /**
     * True once the policy is accepted; onResume, onPause and onDestroy skip their work while
     * false, because the views and mMedia exist only after initCreate.
     */
    private boolean isVideoReadPrivacyPolicy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Stops the screen from dimming or locking while this activity is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_native_player_layout);
        boolean isSecretAllow = SharedPreferenceManager.getInstance()
                .getBoolean("secretallow", false);
        boolean isShowAllow = SharedPreferenceManager.getInstance().getBoolean("video_show_allow",
                false);
        // Any one of the runtime flag, "secretallow" or a saved "video_show_allow" is enough to
        // skip the policy dialog.
        if (DlnaApplication.isReadPrivacyPolicy || isSecretAllow || isShowAllow) {
            isVideoReadPrivacyPolicy = true;
            initCreate();
        } else {
            showPrivacyPolicyDialog();
        }
    }

    /**
     * Shows the policy dialog with its checkbox preset from "video_show_allow". Declining or
     * cancelling finishes the activity. Accepting stores the checkbox so later opens skip the
     * dialog, then initializes the player.
     */
    public void showPrivacyPolicyDialog() {
        boolean isShowAllow = SharedPreferenceManager.getInstance().getBoolean("video_show_allow",
                false);

        final PrivacyPolicyAlertDialog ppAlertDialog = new PrivacyPolicyAlertDialog(
                NativePlayerActivity.this);
        ppAlertDialog.setCheckStatus(isShowAllow);

        ppAlertDialog.setBtnListener(new PrivacyPolicyAlertDialog.OnBtnClickListener() {
            @Override
            public void onLeftClick(Dialog dialog, View v) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onRigntClick(Dialog dialog, View v) {
                dialog.dismiss();
                isVideoReadPrivacyPolicy = true;
                boolean flag = ppAlertDialog.getCheckStatus();
                SharedPreferenceManager.getInstance().putBoolean("video_show_allow", flag);
                initCreate();
                // initResume is called directly because onResume already ran while
                // isVideoReadPrivacyPolicy was still false.
                initResume();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        ppAlertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.v(TAG, "onResume");
        if (isVideoReadPrivacyPolicy) {
            initResume();
        }
    }

    /**
     * initUI must run before initAnimation, which attaches the fade-in to mLayController. The
     * receiver is registered before the service check, so a PLAYER_SERVICE_START that arrives
     * after the check still reaches initPlay.
     */
    private void initCreate() {
        initUI();
        initAnimation();
        initBroadcastReciver();
        mMedia = MediaPlayerManager.getInstance();
        mMedia.init(getApplicationContext());
        // If the service is already up, the playlist is set now. Otherwise a loading dialog stays
        // up until the PLAYER_SERVICE_START broadcast calls initPlay.
        if (mMedia.isPlayerServiceStarted()) {
            initPlay();
        } else {
            showLoadingDialog(true);
        }
    }

    /**
     * Prepares the session on each resume: it routes hardware volume keys to the music stream,
     * shows the control bar with auto-hide, resumes playback that onPause paused, and starts a new
     * sync thread.
     */
    private void initResume() {
        GoogleAnalyticsParser.sendTrackerView(NativePlayerActivity.this, "NativePlayer");
        mOriginalVolumeStream = getVolumeControlStream();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        mLayController.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, NUM_CONTROLLER_AUTO_HIDE);
        // Resumes only after a real pause with the surface still alive. If the surface was
        // destroyed, surfaceCreated starts playback once it returns.
        if (mIsPlayBeforeSleep
                && (mFlags & FLAG_ACTIVITY_PAUSE) == FLAG_ACTIVITY_PAUSE
                && (mFlags & FLAG_SURFACE_DESTROYED) != FLAG_SURFACE_DESTROYED) {
            if (mIsPlayBeforeSleep) {
                play();
            }
        }
        mIsPlayBeforeSleep = false;
        mFlags = mFlags & ~FLAG_ACTIVITY_PAUSE;
        // The bit must be set before the thread starts, or its loop condition fails at once and
        // the thread exits.
        mFlags = mFlags | FLAG_ENABLE_SYNC_PROGRESS;
        new Thread(mSyncProgressRunner).start();
    }

    private void initUI() {
        setContentView(R.layout.activity_native_player_layout);
        mSurfaceView = (VideoSurface) findViewById(R.id.video_surface);
        mFlingDetector = new FlingDetector(this, mFlingListener);
        mBtnDevices = (ImageButton) findViewById(R.id.videoplayer_showDevices);
        mBtnPlay = (ImageButton) findViewById(R.id.videoplayer_imageview_play);
        mTxvTitle = (TextView) findViewById(R.id.videoplayer_textview_filename);
        mVideoContainer = (LinearLayout) findViewById(R.id.videoplayer_container);
        mTxvTotal = (TextView) findViewById(R.id.videoplayer_textview_total_time);
        mTxvPushInfo = (TextView) findViewById(R.id.videoplayer_textview_video_text);
        mSkbProgress = (SeekBar) findViewById(R.id.videoplayer_seekbar_progress_bar);
        mTxvProgress = (TextView) findViewById(R.id.videoplayer_textview_current_time);
        mBtnVolume = (ImageButton) findViewById(R.id.videoplayer_imageview_control_volume);
        mBtnPush = (ImageButton) findViewById(R.id.videoplayer_imageview_play_to_other_device);
        mLayPushInfo = (RelativeLayout) findViewById(R.id.videoplayer_other_devices_container);
        mLayController = (RelativeLayout) findViewById(R.id.videoplayer_relativelayout_control_bar);
        // One listener on the surface, the control bar and the container, so a tap or fling
        // anywhere reaches the FlingDetector.
        mSurfaceView.setOnTouchListener(mGuesterTouchListener);
        mLayController.setOnTouchListener(mGuesterTouchListener);
        mVideoContainer.setOnTouchListener(mGuesterTouchListener);
        mSkbProgress.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        // The surface callback attaches the player to the surface once it exists and detaches it
        // when the surface is destroyed.
        mSurfaceView.getHolder().addCallback(mSurfaceCallback);
        initVolumePanel();
    }

    private void initVolumePanel() {
        View panel = View.inflate(this, R.layout.activity_native_player_volume_layout, null);
        View close = panel.findViewById(R.id.videoplayer_verticalseekbar_volume_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.v(TAG, "hide volume panel button clicked");
                showVolumeBar(false);
            }
        });
        mSkbVolume = (com.huawei.android.ttshare.ui.view.SeekBar) panel
                .findViewById(R.id.videoplayer_verticalseekbar_volume);
        mSkbVolume.setOnSeekBarChangeListener(mOnVolumeChangedListener);
        // The popup keeps focusable false, so key events stay with the activity; onKeyDown then
        // closes the popup on back. Touches outside the popup are still delivered to it.
        mPopVolumePanel = new PopupWindow(panel,
                getResources().getDimensionPixelSize(R.dimen.video_player_volume_panel_width),
                getResources().getDimensionPixelSize(R.dimen.video_player_volume_panel_height),
                true);
        mPopVolumePanel.setTouchable(true);
        mPopVolumePanel.setFocusable(false);
        mPopVolumePanel.setOutsideTouchable(true);
    }

    /**
     * The fade-in makes the bar visible when it starts and arms auto-hide when it ends; the
     * fade-out hides the bar only when it ends. Both set FLAG_ANIMATION_PLAYING for their length.
     */
    private void initAnimation() {
        mAnimIn = AnimationUtils.loadAnimation(this, R.anim.videoplayer_alpha_in);
        mAnimIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mLayController.setVisibility(View.VISIBLE);
                mFlags = mFlags | FLAG_ANIMATION_PLAYING;
                mFlags = mFlags | FLAG_CONTROLLER_SHOWED;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFlags = mFlags & ~FLAG_ANIMATION_PLAYING;
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, NUM_CONTROLLER_AUTO_HIDE);
            }
        });

        mAnimOut = AnimationUtils.loadAnimation(this, R.anim.videoplayer_alpha_out);
        mAnimOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mFlags = mFlags | FLAG_ANIMATION_PLAYING;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLayController.setVisibility(View.INVISIBLE);
                mFlags = mFlags & ~FLAG_ANIMATION_PLAYING;
                mFlags = mFlags & ~FLAG_CONTROLLER_SHOWED;
            }
        });
        mLayController.setAnimation(mAnimIn);
    }

    /**
     * Listens for the player service's status actions; onDestroy unregisters the receiver.
     */
    private void initBroadcastReciver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("PLAY_BUFFER_UPDATE_LOCAL_VIDEO");
        filter.addAction("PLAY_COMPLETE_LOCAL_VIDEO");
        filter.addAction("PLAY_COMPLETE_REMOTE_VIDEO");
        filter.addAction("PLAY_ERROR_LOCAL_VIDEO");
        filter.addAction("PLAY_ERROR_REMOTE_VIDEO");
        filter.addAction("PLAY_ITEM_CHANGE_LOCAL_VIDEO");
        filter.addAction("PLAY_ITEM_CHANGE_REMOTE_VIDEO");
        filter.addAction("PLAY_STATE_CHANGE_LOCAL_VIDEO");
        filter.addAction("PLAY_STATE_CHANGE_REMOTE_VIDEO");
        filter.addAction("VIDEO_DMR_PREEMPTED");
        filter.addAction("VIDEO_DMR_VOLUME_UPDATE");
        filter.addAction("PLAYER_SERVICE_START");
        mBroadCastFilter = filter;

        mBroadCastReciver = new VideoBroadCastReciver();
        registerReceiver(mBroadCastReciver, mBroadCastFilter);
    }

    /**
     * Chooses the playlist source from the launching intent. An http data URI becomes a one-item
     * local playlist, another data URI goes through initFromOpenMode, IS_FROM_PLAYING adopts the
     * device already playing, and otherwise the PLAY_INDEX and CHOICED_DEVICE_ID extras choose the
     * item and device.
     */
    private void initPlay() {
        mIsPlayBeforeSleep = false;
        Intent intent = getIntent();
        if (checkNetworkData(intent)) {
            mDeviceId = "-1";
            String filePath = Uri.decode(intent.getDataString());
            String fileTitle = intent.getStringExtra("FILE_TITLE");
            // The duration extra defaults to 0 when the caller supplies none.
            int fileMediaDuration = intent.getIntExtra("FILE_MEDIA_DURATION", 0);
            VideoDataInfo videoInfo = new VideoDataInfo();
            videoInfo.setName(fileTitle);
            videoInfo.setImageUrl(filePath);
            videoInfo.setmDuration(fileMediaDuration);
            videoInfo.setMimeType("video");
            PlayListItemInfo info = new PlayListItemInfo();
            info.setItemName(fileTitle);
            info.setItemMediaType("video");
            info.setContainer(false);
            info.setItemNode(videoInfo);
            List<PlayListItemInfo> playList = new ArrayList<PlayListItemInfo>();
            playList.add(info);
            // Installs the one-item list for the local id "-1" with item 0 selected, which is the
            // index updateVideoTitle reads next.
            MediaPlayerManager.getInstance().setPlaylist(1, "-1", 0, playList);
            updateVideoTitle(0);
            updatePlayState();
        } else {
            if (intent.getDataString() != null) {
                mDeviceId = "-1";
                initFromOpenMode(intent);
                updateVideoTitle();
            } else if (intent.getBooleanExtra("IS_FROM_PLAYING", false)) {
                DebugLog.v(TAG, "##### isPlaying  mode");
                mDeviceId = MediaPlayerManagerUtils.getPlayingDevice("video");
                // A playing-device value of "-2" is treated the same as local playback.
                if (mDeviceId.equals("-2")) {
                    mDeviceId = "-1";
                }
                updatePushName();
                updateVideoTitle();
            } else {
                requesIndex = intent.getIntExtra("PLAY_INDEX", -1);
                mDeviceId = intent.getStringExtra("CHOICED_DEVICE_ID");
                // A device id other than "-1" starts pushing the requested index to that renderer
                // right away, from position 0.
                if (!isLocalePlay()) {
                    processPlayToOtherDevice(requesIndex);
                }
                updateVideoTitle(requesIndex);
            }
            DebugLog.v(TAG, "requesIndex: " + requesIndex + " ,mDeviceId "
                    + mDeviceId);
            updatePlayState();
        }
    }

    private boolean checkNetworkData(Intent intent) {
        String uriStr = intent.getDataString();
        String filePath = Uri.decode(uriStr);
        return !TextUtils.isEmpty(filePath) && filePath.startsWith("http");
    }

    /**
     * Turns a file or content URI into a filesystem path, then builds a one-item playlist. It uses
     * the MediaStore entry for that path if one exists; otherwise it uses a bare non-DLNA item
     * that holds only the path.
     */
    private void initFromOpenMode(Intent intent) {
        String uriStr = intent.getDataString();
        String filePath = Uri.decode(uriStr);
        if (filePath.startsWith("file://")) {
            filePath = filePath.substring(7);
        } else if (filePath.startsWith("content://")) {
            ContentResolver cr = getContentResolver();
            Cursor c = cr.query(Uri.parse(uriStr), new String[] {
                    MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA
            }, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    filePath = c.getString(1);
                }
                c.close();
            }
        }
        DebugLog.v(TAG, "filePath-----$" + filePath);
        List<PlayListItemInfo> infolist = new ArrayList<PlayListItemInfo>();
        List<DLNAVideoInfo> audioList = DLNAProvider.getVideoFromMediaStoreByDataPath(this,
                filePath);
        if (audioList != null && audioList.size() > 0) {
            PlayListItemInfo currentAudioItemInfo = DLNAInfoUtil.convert(audioList.get(0));
            infolist.add(currentAudioItemInfo);
        } else {
            DLNAVideoInfo info = new DLNAVideoInfo();
            info.setDlna(false);
            info.setData(filePath);
            infolist.add(DLNAInfoUtil.convert(info));
        }
        mExploreList = infolist;
        mMedia.setPlaylist(1, "-1", 0, infolist);
    }

    @Override
    protected void onPause() {
        DebugLog.v(TAG, "onPause");
        if (isVideoReadPrivacyPolicy) {
            // Ends the sync loop. The thread may still finish its current 200 ms sleep before it
            // exits.
            mFlags = mFlags & ~FLAG_ENABLE_SYNC_PROGRESS;
            mFlags = mFlags | FLAG_ACTIVITY_PAUSE;
            mIsPlayBeforeSleep = isPlaying();
            // Local playback is paused, its position is saved in mStartPosition, and it is then
            // stopped; remote playback keeps running on the renderer while the activity is in the
            // background.
            if (isLocalePlay() && isPlaying()) {
                mIsPlayBeforeSleep = isPlaying();
                pause();
                mStartPosition = mMedia.getPlayingPosition(3, mDeviceId);
                mMedia.stop(3, false, "-1");
            }
            setVolumeControlStream(mOriginalVolumeStream);
        }
        super.onPause();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
    }

    @Override
    protected void onDestroy() {
        DebugLog.v(TAG, "onDestroy");
        // Cleanup runs only if initCreate ran, since the receiver, surface callback and mMedia
        // exist only after it.
        if (isVideoReadPrivacyPolicy) {
            showVolumeBar(false);
            showLoadingDialog(false);
            mFlags = mFlags & ~FLAG_ENABLE_SYNC_PROGRESS;

            // Only local playback is stopped; a remote renderer keeps playing after this screen
            // closes.
            if (isLocalePlay()) {
                mMedia.stop(3, false, "-1");
            }
            unregisterReceiver(mBroadCastReciver);
            mSurfaceView.getHolder().removeCallback(mSurfaceCallback);
            mMedia.setSurface(null);
            if (mExploreList != null) {
                mExploreList.clear();
                mExploreList = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        DebugLog.v(TAG, "finish");
        super.finish();
    }

    protected void getData() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.v(TAG, "onKeyDown: keyCode: " + keyCode);
        // Volume keys re-read the player volume into the popup slider on both key down and key up.
        // The event still goes to super, so the system volume change happens too.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mSkbVolume.setProgress(mMedia.getVolume(3, mDeviceId));
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mSkbVolume.setProgress(mMedia.getVolume(3, mDeviceId));
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                mSkbVolume.setProgress(0);
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back closes an open volume popup and consumes the event; with no popup, back
                // goes to super.
                if (mPopVolumePanel.isShowing()) {
                    mPopVolumePanel.dismiss();
                    mBtnVolume.setImageResource(R.drawable.media_control_button_volume);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        DebugLog.v(TAG, "onKeyUp: keyCode: " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mSkbVolume.setProgress(mMedia.getVolume(3, mDeviceId));
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mSkbVolume.setProgress(mMedia.getVolume(3, mDeviceId));
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                mSkbVolume.setProgress(0);
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void updateVideoTitle() {
        final int index = mMedia.getCurrentPlayingIndex(3, mDeviceId);
        updateVideoTitle(index);
    }

    /**
     * Leaves the title unchanged when index is -1, the playlist is null, or index is past the end.
     */
    private void updateVideoTitle(int index) {
        DebugLog.v(TAG, "updateVideoTitle");
        final List<PlayListItemInfo> list = mMedia.getPlaylist(mDeviceId, 3);
        if (index != -1 && list != null && index < list.size()) {
            String title = list.get(index).getItemName();
            mTxvTitle.setText(title);
        }
    }

    /**
     * For remote playback, looks the renderer up in the DMR map keyed by the numeric device id and
     * shows its friendly name through an HTML-formatted string resource. An unknown device clears
     * the text.
     */
    private void updatePushName() {
        DebugLog.v(TAG, "updatePushName");
        if (!isLocalePlay()) {
            final Device device = (Device) DeviceManager.getInstance().getDeviceDMRMap()
                    .get(Integer.valueOf(mDeviceId));
            if (device == null) {
                mTxvPushInfo.setText("");
            } else {
                if (!mLayPushInfo.isShown()) {
                    mTxvPushInfo.setVisibility(View.VISIBLE);
                    mLayPushInfo.setVisibility(View.VISIBLE);
                }
                String DeviceName = device.getFriendlyName();
                String beamPlayInfo = getResources().getString(R.string.videoplayer_filename,
                        DeviceName);
                Spanned sp = Html.fromHtml(beamPlayInfo);
                mTxvPushInfo.setText(sp);
            }
        }
    }

    /**
     * State 0, 5 or -1 starts a fresh play from mStartPosition; state 1 resumes; any other state,
     * including 2 (which isPlaying treats as playing), does nothing. For remote playback a loading
     * dialog covers the round trip.
     */
    private void play() {
        final int state = mMedia.getPlayState(3, mDeviceId);
        if (state == 0 || state == 5 || state == -1) {
            if (!isLocalePlay()) {
                mFlags |= FLAG_SWITCHING_PLAY_STATE;
                showLoadingDialog(true);
            }
            DebugLog.v(TAG, "call media play");
            mMedia.play(mStartPosition, 3, mDeviceId);
            // Example: if onPause saved 42000, this play starts at 42000, and later plays start at
            // 0 until the next save.
            mStartPosition = 0;
        } else if (state == 1) {
            if (!isLocalePlay()) {
                mFlags |= FLAG_SWITCHING_PLAY_STATE;
                showLoadingDialog(true);
            }
            DebugLog.v(TAG, "call media resume");
            mMedia.resume(3, mDeviceId);
        }
    }

    /**
     * Does nothing unless the state is 2, so calling it when already paused sends nothing.
     */
    private void pause() {
        if (isPlaying()) {
            if (!isLocalePlay()) {
                mFlags |= FLAG_SWITCHING_PLAY_STATE;
                showLoadingDialog(true);
            }
            mMedia.pause(3, mDeviceId);
        }
    }

    /**
     * Requests made during a fade animation are dropped. Every other request first cancels any
     * pending auto-hide.
     */
    private void showController(boolean show) {
        if ((mFlags & FLAG_ANIMATION_PLAYING) != FLAG_ANIMATION_PLAYING) {
            mHandler.removeMessages(MSG_HIDE_CONTROLLER);
            if (show) {
                if (!mLayController.isShown()) {
                    // Posts one progress tick at once, so the bar shows current times before the
                    // sync thread's next pass.
                    mHandler.sendEmptyMessage(MSG_SYNC_PROGRESS);
                    mLayController.startAnimation(mAnimIn);
                } else {
                    // When the bar is already visible, this only restarts the 5 s auto-hide
                    // countdown.
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, NUM_CONTROLLER_AUTO_HIDE);
                }
            }
            if (mLayController.isShown()) {
                mLayController.startAnimation(mAnimOut);
                showVolumeBar(false);
            }
        }
    }

    /**
     * Advances when a valid item is not the last. Example: with 5 items at index 4 it only shows a
     * toast; at index 2 it sets FLAG_SWITCHING_ITEM, shows loading and calls playNext. A null
     * playlist still advances, and index -1 does nothing.
     */
    private void playNext() {
        DebugLog.v(TAG, "playNext");
        final int index = mMedia.getCurrentPlayingIndex(3, mDeviceId);
        final List<PlayListItemInfo> list = mMedia.getPlaylist(mDeviceId, 3);
        if ((index != -1) && ((list == null) || (index < list.size()))) {
            if (((list != null) && (index == list.size() - 1))) {
                showToast(R.string.common_the_last_video, Toast.LENGTH_SHORT);
            } else {
                mFlags |= FLAG_SWITCHING_ITEM;
                showLoadingDialog(true);
                mMedia.playNext();
            }
        }
    }

    /**
     * The mirror of playNext: index 0 shows the first-video toast, and any later valid index steps
     * back with the loading dialog shown.
     */
    private void playPrevious() {
        DebugLog.v(TAG, "playPrevious");
        final int index = mMedia.getCurrentPlayingIndex(3, mDeviceId);
        final List<PlayListItemInfo> list = mMedia.getPlaylist(mDeviceId, 3);
        if (index >= 0 && (list == null || index < list.size())) {
            if (index == 0) {
                showToast(R.string.common_the_first_video, Toast.LENGTH_SHORT);
            } else {
                mFlags |= FLAG_SWITCHING_ITEM;
                showLoadingDialog(true);
                mMedia.playPre();
            }
        }
    }

    /**
     * Opening is skipped when the popup is already showing or a fade is running. Closing restores
     * the unfocused volume icon.
     */
    private void showVolumeBar(boolean show) {
        if (show) {
            if (!mPopVolumePanel.isShowing()
                    && (mFlags & FLAG_ANIMATION_PLAYING) != FLAG_ANIMATION_PLAYING) {
                mHandler.removeMessages(MSG_HIDE_VOLUMEBAR);
                mBtnVolume.setImageResource(R.drawable.media_control_button_volume_focus);
                // The popup drops below the anchor, shifted left by half the button width and down
                // by its height; for an 80 px wide button the x offset is -40.
                int offset = mBtnVolume.getWidth() / 2;
                mPopVolumePanel.showAsDropDown(
                        findViewById(R.id.videoplayer_volume_panel_anchor),
                        -offset,
                        mBtnVolume.getHeight());
                mSkbVolume.setProgress(mMedia.getVolume(3, mDeviceId));
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUMEBAR, NUM_VOLUMEBAR_AUTO_HIDE);
            }
        } else {
            if (mPopVolumePanel.isShowing()) {
                mPopVolumePanel.dismiss();
                mBtnVolume.setImageResource(R.drawable.media_control_button_volume);
            }
        }
    }

    /**
     * Cancels auto-hide first and re-arms it at the end, so any click keeps the bar up for another
     * 5 s; the back branch also re-arms it, after finish.
     */
    public void onButtonClick(View v) {
        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        final int id = v.getId();
        if (id == R.id.videoplayer_imageview_back) {
            finish();
        } else if (id == R.id.videoplayer_imageview_control_volume) {
            if ((mFlags & FLAG_ANIMATION_PLAYING) != FLAG_ANIMATION_PLAYING) {
                if (mPopVolumePanel.isShowing()) {
                    showVolumeBar(false);
                } else {
                    showVolumeBar(true);
                }
            }
        } else if (id == R.id.videoplayer_showDevices) {
            DebugLog.v(TAG, "begin switch device: " + mDeviceId);
            playToOtherDevice(false, true);
        } else if (id == R.id.videoplayer_imageview_play) {
            // Near the end of the video, play/pause is ignored.
            if (isAtLast()) {
                return;
            }
            if (!isPlaying()) {
                play();
            } else {
                pause();
            }
        } else if (id == R.id.videoplayer_imageview_play_to_other_device) {
            if (isAtLast()) {
                return;
            }
            // The push button switches direction: local playback pushes to a renderer, and remote
            // playback pulls back to local.
            if (isLocalePlay()) {
                playToOtherDevice(false, false);
            } else {
                playToLocaleDevice(true, false);
            }
        }
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, NUM_CONTROLLER_AUTO_HIDE);
    }

    /**
     * Shows loading only if nothing cancels it within 500 ms; any showLoadingDialog call removes
     * the pending message, so a brief buffer does not flash the dialog.
     */
    private void showLoadingDialogDelayed() {
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_LOADING_DELAYED, 500);
    }

    /**
     * Creates the dialog on first use. Each show makes it non-cancelable, fades out the control
     * bar and closes the volume popup. The layout and content are set after show() because the
     * dialog's window is configured only then. Each show restarts the 10 s timeout that makes the
     * dialog cancelable.
     */
    private void showLoadingDialog(boolean show) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new AlertDialog.Builder(this).create();
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        DebugLog.v(TAG, "show loading dialog:  " + show);
        mHandler.removeMessages(MSG_SHOW_LOADING_DELAYED);
        if (show) {
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.setCancelable(false);
                if (mLayController.isShown()) {
                    mLayController.startAnimation(mAnimOut);
                    showVolumeBar(false);
                }
                mLoadingDialog.show();
                Window window = mLoadingDialog.getWindow();
                window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setContentView(R.layout.loading_progressbar);
                mHandler.removeMessages(MSG_LOADING_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT, NUM_LOADING_TIMEOUT);
            }
        } else {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * Sets the push/pull icon, the remote-device info and the devices button by mode, and the
     * play/pause icon by whether the state is 2.
     */
    private void updatePlayState() {
        DebugLog.v(TAG, "updatePlayState");
        if (isLocalePlay()) {
            mBtnPush.setImageResource(R.drawable.common_push);
            mTxvPushInfo.setVisibility(View.INVISIBLE);
            mLayPushInfo.setVisibility(View.INVISIBLE);
            mBtnDevices.setVisibility(View.INVISIBLE);
        } else {
            mBtnPush.setImageResource(R.drawable.common_pull);
            mTxvPushInfo.setVisibility(View.VISIBLE);
            mLayPushInfo.setVisibility(View.VISIBLE);
            mBtnDevices.setVisibility(View.VISIBLE);
        }

        if (isPlaying()) {
            mBtnPlay.setImageResource(R.drawable.imageplayer_footer_pause_slide);
        } else {
            mBtnPlay.setImageResource(R.drawable.imageplayer_footer_play_slide);
        }
    }

    /**
     * Refuses while another switch is running. It opens the renderer picker, and a chosen device
     * receives the current item at the current position. The picker reports a missing or dead
     * renderer as a top alert.
     */
    private void playToOtherDevice(boolean isFling, boolean isForceShow) {
        if ((isLocalePlay() && isSwitchingMode()) || isSwitchingDevice()) {
            return;
        }
        DebugLog.v(TAG, "playToOtherDevice");
        MediaPlayerManagerUtils.pushToOtherDevice(this, isFling, isForceShow,
                new MediaPlayerManagerUtils.PushCallBack() {
                    @Override
                    public void onSelectedDevice(Device device) {
                        final int index = mMedia.getCurrentPlayingIndex(3, mDeviceId);
                        final List<PlayListItemInfo> list = mMedia.getPlaylist(mDeviceId, 3);
                        if (index == -1 || (list != null && index >= list.size())) {
                            return;
                        }
                        processPlayToOtherDevice(device, index,
                            mMedia.getPlayingPosition(3, mDeviceId));
                    }

                    @Override
                    public void onDMRInvalid() {
                        showAlert(R.string.common_no_renderer_exist);
                    }

                    @Override
                    public void onSelectInvalidDevice(Device device) {
                        showAlert(R.string.common_selected_dmr_down);
                    }
                });
    }

    /**
     * Used at startup; it targets the renderer whose id is already in mDeviceId and starts the
     * item from position 0.
     */
    private void processPlayToOtherDevice(int index) {
        processPlayToOtherDevice(
                (Device) DeviceManager.getInstance().getDeviceDMRMap().get(Integer.valueOf(mDeviceId)),
                index, 0);
    }

    /**
     * Returns when a switch is in progress, when device is null, or when its UDN equals the
     * current id. FLAG_SWITCHING_MODE is set when leaving local and FLAG_SWITCHING_DEVICE when
     * leaving a renderer; handRemoteError clears them.
     */
    private void processPlayToOtherDevice(Device device, int index, int startPosition) {
        if (isSwitchingMode() || isSwitchingDevice()) {
            return;
        }
        if (device == null || device.getUDN().equals(mDeviceId)) {
            return;
        }
        if (isLocalePlay()) {
            mFlags = mFlags | FLAG_SWITCHING_MODE;
            DebugLog.v(TAG, "processPlayToOtherDevice   +  switch mode");
        } else {
            mFlags = mFlags | FLAG_SWITCHING_DEVICE;
            DebugLog.v(TAG, "processPlayToOtherDevice   +  switch device");
        }

        showLoadingDialog(true);
        // The playlist is read under the old device id, before mDeviceId is reassigned, so the
        // same list moves to the new device.
        final List<PlayListItemInfo> list = mMedia.getPlaylist(mDeviceId, 3);
        updatePushName();
        String stopId = mDeviceId;
        mDeviceId = "" + device.getDeviceID();

        // Stops the previous target, whose id was saved in stopId, before the new device gets the
        // playlist and the play command.
        mMedia.stop(3, false, stopId);

        mMedia.setPlaylist(1, mDeviceId, index, list);

        mMedia.play(index, startPosition, 3, mDeviceId);
    }

    /**
     * Opens the pull dialog. A chosen entry whose UDN is "-1", or no device at all, brings
     * playback back to local; any other device gets the current item at the current remote
     * position.
     */
    private void playToLocaleDevice(boolean canStop, boolean isFling) {
        if (isLocalePlay() || isSwitchingMode() || isSwitchingDevice()) {
            return;
        }
        DebugLog.v(TAG, "playToLocaleDevice");
        MediaPlayerManagerUtils.stopPushToOtherDevice(this, isFling,
            new MediaPlayerManagerUtils.PullCallBack() {
                @Override
                public void onStopToDevice(Device device) {
                    if (device != null) {
                        if ("-1".equals(device.getUDN())) {
                            processPlayToLocaleDevice(canStop, false);
                        } else {
                            int index = mMedia.getCurrentPlayingIndex(3, mDeviceId);
                            List<PlayListItemInfo> list = mMedia.getPlaylist(mDeviceId, 3);
                            if (index == -1 || (list != null && index >= list.size())) {
                                return;
                            }
                            processPlayToOtherDevice(device, index,
                                mMedia.getPlayingPosition(3, mDeviceId));
                        }
                    } else {
                        processPlayToLocaleDevice(canStop, false);
                    }
                }
            });
    }

    /**
     * force=true clears both switching flags and the dialog first, so a lost renderer can always
     * fall back to local. force=false returns if already local or mid-switch. canStop=false leaves
     * the old renderer untouched.
     */
    private void processPlayToLocaleDevice(boolean canStop, boolean force) {
        if (force) {
            mFlags = mFlags & ~FLAG_SWITCHING_MODE;
            mFlags = mFlags & ~FLAG_SWITCHING_DEVICE;
            showLoadingDialog(false);
        } else if (isLocalePlay() || isSwitchingMode() || isSwitchingDevice()) {
            return;
        }
        DebugLog.v(TAG, "processPlayToLocaleDevice");
        mFlags = mFlags | FLAG_SWITCHING_MODE;
        showLoadingDialog(true);
        DebugLog.v(TAG, "processPlayToLocale");
        // Position and index are read from the remote device while mDeviceId still names it; after
        // the reassignment below they would refer to local playback.
        final int startPosition = mMedia.getPlayingPosition(3, mDeviceId);
        final int index = mMedia.getCurrentPlayingIndex(3, mDeviceId);
        final List<PlayListItemInfo> list = mMedia.getPlaylist(mDeviceId, 3);
        // A bad index undoes the mode flag and dialog, so no switch is left half-started.
        if (index == -1 || (list != null && index >= list.size())) {
            mFlags = mFlags & ~FLAG_SWITCHING_MODE;
            showLoadingDialog(false);
            return;
        }

        if (canStop) {
            mMedia.stop(3, false, mDeviceId);
        }

        mDeviceId = "-1";

        mMedia.setPlaylist(1, mDeviceId, index, list);

        mMedia.play(index, startPosition, 3, mDeviceId);
    }

    private boolean isPlaying() {
        return mMedia.getPlayState(3, mDeviceId) == 2;
    }

    @SuppressWarnings("unused")
    private boolean isBuffering() {
        return mMedia.getPlayState(3, mDeviceId) == 3;
    }

    /**
     * Also repairs a null device id to "-1", so callers never see null after this check.
     */
    private boolean isLocalePlay() {
        if (mDeviceId == null) {
            DebugLog.e(TAG, "device id is null.");
            mDeviceId = "-1";
        }
        return "-1".equals(mDeviceId);
    }

    private boolean isSwitchingMode() {
        return (mFlags & FLAG_SWITCHING_MODE) == FLAG_SWITCHING_MODE;
    }

    private boolean isSwitchingDevice() {
        return (mFlags & FLAG_SWITCHING_DEVICE) == FLAG_SWITCHING_DEVICE;
    }

    private boolean isSwitchItem() {
        return (mFlags & FLAG_SWITCHING_ITEM) == FLAG_SWITCHING_ITEM;
    }

    private boolean isSwitchPlayState() {
        return (mFlags & FLAG_SWITCHING_PLAY_STATE) == FLAG_SWITCHING_PLAY_STATE;
    }

    private boolean isAtLast() {
        return (mFlags & FLAG_AT_LAST) == FLAG_AT_LAST;
    }

    /**
     * -1 means no message; the top alert view is looked up on first use and reused after that.
     */
    private void showAlert(int resId) {
        if (resId != -1) {
            if (mAlert == null) {
                mAlert = (TopAlertMessageRL) findViewById(R.id.top_alert_rl);
            }
            mAlert.setAlertText(resId);
            mAlert.show();
        }
    }

    /**
     * Receives the player service broadcasts on the main thread, so it can update views directly.
     */
    private class VideoBroadCastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Bundle bundle = intent.getExtras();
            DebugLog.v(TAG, "action:  " + action);
            printBundle(bundle);

            // Once the service is ready, the playlist is built. If the surface exists, it is
            // attached, and playback starts unless this screen was opened to show a session
            // already playing.
            if ("PLAYER_SERVICE_START".equals(action)) {
                showLoadingDialog(false);
                initPlay();
                if ((mFlags & FLAG_SURFACE_DESTROYED) != FLAG_SURFACE_DESTROYED) {
                    mMedia.setSurface(mSurfaceView);
                    if (!getIntent().getBooleanExtra("IS_FROM_PLAYING", false)) {
                        play();
                    }
                }
            } else if ("PLAY_ERROR_LOCAL_VIDEO".equals(action)) {
                handLocleError(bundle);
            } else if ("PLAY_ERROR_REMOTE_VIDEO".equals(action)) {
                handRemoteError(bundle);
            } else if ("PLAY_STATE_CHANGE_LOCAL_VIDEO".equals(action)) {
                // Local state 2 ends an item switch, refreshes the title and hides loading; 5
                // shows loading after the 500 ms delay; 3, the value isBuffering checks, shows
                // loading at once.
                final int extra = bundle.getInt("BROADCAST_EXTRA_INFO");
                if (extra == 2) {
                    if (isSwitchItem() && isLocalePlay()) {
                        mFlags &= ~FLAG_SWITCHING_ITEM;
                    }
                    updateVideoTitle();
                    showLoadingDialog(false);
                } else if (extra == 5) {
                    showLoadingDialogDelayed();
                } else if (extra == 3) {
                    showLoadingDialog(true);
                }
                updatePlayState();
            } else if ("PLAY_STATE_CHANGE_REMOTE_VIDEO".equals(action)) {
                final int extra = bundle.getInt("BROADCAST_EXTRA_INFO");
                if (extra == 2) {
                    updateVideoTitle();
                }
                updatePlayState();
                // Hides the dialog shown by a remote play or pause command.
                if (isSwitchPlayState()) {
                    showLoadingDialog(false);
                }
            } else if ("PLAY_ITEM_CHANGE_REMOTE_VIDEO".equals(action)
                    || "PLAY_ITEM_CHANGE_LOCAL_VIDEO".equals(action)) {
                // item changes need no handling here
            } else if ("PLAY_COMPLETE_LOCAL_VIDEO".equals(action)) {
                // A true extra on completion closes the player; false leaves the screen open.
                if (bundle.getBoolean("BROADCAST_EXTRA_INFO")) {
                    finish();
                }
            } else if ("PLAY_COMPLETE_REMOTE_VIDEO".equals(action)) {
                if (bundle.getBoolean("BROADCAST_EXTRA_INFO")) {
                    finish();
                }
            } else if ("VIDEO_DMR_PREEMPTED".equals(action)) {
                // When a renderer in use is taken over, playback is forced back to local without
                // stopping that renderer.
                if (!isLocalePlay()) {
                    showAlert(R.string.common_sync_dmr_steal);
                    processPlayToLocaleDevice(false, true);
                }
                showLoadingDialog(false);
            } else if ("VIDEO_DMR_VOLUME_UPDATE".equals(action)) {
                // Ignored while the user drags or within 2 s of release, so the device's echo
                // cannot move the slider under the finger.
                if ((mFlags & FLAG_VOLUME_SEEKING) == FLAG_VOLUME_SEEKING) {
                    return;
                }
                if (!mPopVolumePanel.isShowing()) {
                    showVolumeBar(true);
                }
                mHandler.removeMessages(MSG_HIDE_VOLUMEBAR);

                mSkbVolume.setProgress(mMedia.getVolume(3, mDeviceId));
                DebugLog.v(TAG, "update volume" + mSkbVolume.getProgress());
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUMEBAR, NUM_VOLUMEBAR_AUTO_HIDE);
            }
        }
    }

    /**
     * Every local error broadcast forces the local id. Extra 0 ends a switch to local and hides
     * the push info. -50, -5, -7 and -6 show a toast; -51, -52, -53 and -55 show a top alert; -1
     * shows a toast and closes the player.
     */
    private void handLocleError(Bundle bundle) {
        mDeviceId = "-1";
        int extraInfo = bundle.getInt("BROADCAST_EXTRA_INFO");
        if (extraInfo == 0) {
            if (isSwitchingMode()) {
                mTxvPushInfo.setVisibility(View.INVISIBLE);
                mLayPushInfo.setVisibility(View.INVISIBLE);
                mFlags = mFlags & ~FLAG_SWITCHING_MODE;
                showLoadingDialog(false);
            }
        } else if (extraInfo == -50 || extraInfo == -5 || extraInfo == -7) {
            int resId = MediaPlayerManagerUtils.getErrorMessageRes(extraInfo, 3, true);
            showToast(resId, Toast.LENGTH_SHORT);
        } else if (extraInfo == -6) {
            int resId = MediaPlayerManagerUtils.getErrorMessageRes(extraInfo, 3, true);
            showToast(resId, Toast.LENGTH_SHORT);
        } else if (extraInfo == -51) {
            showAlert(MediaPlayerManagerUtils.getErrorMessageRes(extraInfo, 3, true));
        } else if (extraInfo == -52 || extraInfo == -53 || extraInfo == -55) {
            showAlert(MediaPlayerManagerUtils.getErrorMessageRes(extraInfo, 3, true));
        } else if (extraInfo == -1) {
            final int resId = MediaPlayerManagerUtils.getErrorMessageRes(extraInfo, 3, true);
            showToast(resId, Toast.LENGTH_SHORT);
            finish();
        }
    }

    private void handRemoteError(Bundle bundle) {
        // Outside a device switch, the current device id is taken from the broadcast.
        if (!isSwitchingDevice()) {
            mDeviceId = bundle.getString("BROADCAST_EXTRA_INFO_DEVICEID");
        }
        int extraInfo = bundle.getInt("BROADCAST_EXTRA_INFO");
        // Extra 0 here is the success report after a remote start: it ends whichever switch is
        // pending and refreshes the name, title and icons.
        if (extraInfo == 0) {
            if (isSwitchingMode()) {
                mTxvPushInfo.setVisibility(View.VISIBLE);
                mLayPushInfo.setVisibility(View.VISIBLE);
                mFlags = mFlags & ~FLAG_SWITCHING_MODE;
                showLoadingDialog(false);
            }

            if (isSwitchItem()) {
                mFlags = mFlags & ~FLAG_SWITCHING_ITEM;
                showLoadingDialog(false);
            }

            if (isSwitchingDevice()) {
                DebugLog.v(TAG, "after switch device: " + mDeviceId
                        + " id: " + bundle.getString("BROADCAST_EXTRA_INFO_DEVICEID"));

                // A device switch ends only when the broadcast names the new target; a late report
                // from the old renderer leaves the flag set.
                if (mDeviceId.equals(bundle.getString("BROADCAST_EXTRA_INFO_DEVICEID"))) {
                    mFlags = mFlags & ~FLAG_SWITCHING_DEVICE;

                    showLoadingDialog(false);
                }
            }
            updatePushName();
            updateVideoTitle();
            updatePlayState();
        } else if (extraInfo == -50 || extraInfo == -5 || extraInfo == -7) {
            // -50, -5, -7, -4 and -2 fall back to local with force, without stopping the renderer;
            // -51, -52, -53 and -55 only alert; -1 toasts and closes.
            showAlert(MediaPlayerManagerUtils.getErrorMessageRes(extraInfo, 3, false));
            processPlayToLocaleDevice(false, true);
        } else if (extraInfo == -51) {
            showAlert(MediaPlayerManagerUtils.getErrorMessageRes(extraInfo, 3, false));
        } else if (extraInfo == -52 || extraInfo == -53 || extraInfo == -55) {
            showAlert(MediaPlayerManagerUtils.getErrorMessageRes(extraInfo, 3, false));
        } else if (extraInfo == -4) {
            showAlert(MediaPlayerManagerUtils.getErrorMessageRes(extraInfo, 3, false));
            processPlayToLocaleDevice(false, true);
        } else if (extraInfo == -2) {
            showAlert(MediaPlayerManagerUtils.getErrorMessageRes(extraInfo, 3, false));
            processPlayToLocaleDevice(false, true);
        } else if (extraInfo == -1) {
            final int resId = MediaPlayerManagerUtils.getErrorMessageRes(extraInfo, 3, false);
            showToast(resId, Toast.LENGTH_SHORT);
            finish();
        }
    }

    private void printBundle(Bundle bundle) {
    }

    /**
     * Always returns true, so these views consume every touch and the FlingDetector alone
     * interprets them.
     */
    private View.OnTouchListener mGuesterTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mFlingDetector.detect(v, event);
            return true;
        }
    };

    private FlingDetector.SimpleOnFlingListener mFlingListener = new FlingDetector.SimpleOnFlingListener() {

        // Direction codes come from FlingDetector; only 3 and 4 are handled, and other directions
        // are ignored.
        @Override
        public void onFling(View v, int direction) {
            switch (direction) {
                case 3:
                    playNext();
                    break;
                case 4:
                    playPrevious();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onTap(View v, float x, float y) {
            // A tap toggles the control bar based on its current visibility.
            showController(!mLayController.isShown());
        }
    };

    /**
     * Created on the main thread, so it runs there; the sync thread posts here instead of touching
     * views itself.
     */
    private android.os.Handler mHandler = new android.os.Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SYNC_PROGRESS:
                    final int current = mMedia.getPlayingPosition(3, mDeviceId);
                    final int duration = mMedia.getDuration(3, mDeviceId);
                    final int buffer = mMedia.getBufferPercent(3);
                    DebugLog.v(TAG, "sync progress, current: " + current
                            + " buffer:\u3000" + buffer + " duration: " + duration);
                    // Skips ticks with unusable values, such as a duration of 0 before the player
                    // knows the length, or a position past the duration.
                    if (current > duration || duration <= 0 || current < 0) {
                        break;
                    }
                    // Example: duration 120000 and current 119600 leave 400 ms, which sets
                    // FLAG_AT_LAST; current 119000 leaves 1000 ms and clears it.
                    if (duration - current < 500) {
                        mFlags = mFlags | FLAG_AT_LAST;
                    } else {
                        mFlags = mFlags & ~FLAG_AT_LAST;
                    }
                    // Scales the position to the bar's range; for example, 30000 of 120000 ms on a
                    // bar with max 1000 gives 250.
                    final int progress = (int) (((float) current / duration) * mSkbProgress.getMax());
                    mSkbProgress.setProgress(progress);
                    mSkbProgress.setSecondaryProgress(buffer);
                    mTxvProgress.setText(Utils.formatTime(current));
                    mTxvTotal.setText(Utils.formatTime(duration));
                    break;
                case MSG_LOADING_TIMEOUT:
                    if (mLoadingDialog != null) {
                        // Only after the timeout can the user dismiss a stuck loading dialog.
                        mLoadingDialog.setCancelable(true);
                    }
                    break;
                case MSG_HIDE_CONTROLLER:
                    showController(false);
                    break;
                case MSG_HIDE_VOLUMEBAR:
                    showVolumeBar(false);
                    break;
                case MSG_ENABLE_UPDATE_VOLUME:
                    mFlags = mFlags & ~FLAG_VOLUME_SEEKING;
                    break;
                case MSG_SHOW_LOADING_DELAYED:
                    showLoadingDialog(true);
                    break;
            }
        }
    };

    /**
     * While the user drags, FLAG_PROGRESS_SEEKING stops the sync thread from moving the thumb. On
     * release the seek is sent, and the flag is cleared only after that.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, NUM_CONTROLLER_AUTO_HIDE);
            // Maps the thumb back to milliseconds; for example, 250 of max 1000 on a 120000 ms
            // video seeks to 30000.
            final int position = (int) ((((float) seekBar.getProgress()) / seekBar.getMax()) * mMedia
                    .getDuration(3, mDeviceId));
            mMedia.seekTo(position, 3, mDeviceId);
            mFlags = mFlags & ~FLAG_PROGRESS_SEEKING;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mFlags = mFlags | FLAG_PROGRESS_SEEKING;
            mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    private com.huawei.android.ttshare.ui.view.SeekBar.OnSeekBarChangeListener mOnVolumeChangedListener = new com.huawei.android.ttshare.ui.view.SeekBar.OnSeekBarChangeListener() {

        // On release the final value is always sent, whatever the throttle last did. The
        // volume-echo guard is lifted 2 s later, and the popup auto-hide is re-armed.
        @Override
        public void onStopTrackingTouch(com.huawei.android.ttshare.ui.view.SeekBar seekBar) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, NUM_CONTROLLER_AUTO_HIDE);

            mPreSyncVolumeTime = System.currentTimeMillis();
            mMedia.setVolume(seekBar.getProgress(), 3, mDeviceId);
            mHandler.sendEmptyMessageDelayed(MSG_ENABLE_UPDATE_VOLUME, 2000);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUMEBAR, NUM_VOLUMEBAR_AUTO_HIDE);
        }

        @Override
        public void onStartTrackingTouch(com.huawei.android.ttshare.ui.view.SeekBar seekBar) {
            // Pending hides and guard releases are cancelled, so nothing closes the popup or
            // re-enables echo updates mid-drag.
            mHandler.removeMessages(MSG_HIDE_CONTROLLER);
            mHandler.removeMessages(MSG_HIDE_VOLUMEBAR);
            mHandler.removeMessages(MSG_ENABLE_UPDATE_VOLUME);

            mFlags = mFlags | FLAG_VOLUME_SEEKING;
        }

        @Override
        public void onProgressChanged(com.huawei.android.ttshare.ui.view.SeekBar seekBar,
                int progress, boolean fromUser) {
            // Only user drags send volume; programmatic setProgress calls from key handlers and
            // broadcasts are ignored, which avoids feedback loops.
            if (fromUser) {
                if (isLocalePlay()) {
                    mMedia.setVolume(seekBar.getProgress(), 3, "-1");
                } else {
                    // Remote volume is throttled to one send per 100 ms. Example: with the last
                    // send at t, events at t+40 and t+90 are dropped and t+130 is sent.
                    long current = System.currentTimeMillis();
                    if (current - mPreSyncVolumeTime > NUM_SYNC_VOLUME_DURATION) {
                        mPreSyncVolumeTime = current;
                        mMedia.setVolume(seekBar.getProgress(), 3, mDeviceId);
                    }
                }
            }
        }
    };

    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        // If the service is up, the player is attached to the new surface. Playback starts unless
        // the screen came from an already playing session or the state is 1, which play() would
        // turn into a resume of a user pause.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            DebugLog.v(TAG, "surfaceCreated");
            mFlags = mFlags & ~FLAG_SURFACE_DESTROYED;
            if (mMedia.isPlayerServiceStarted()) {
                mMedia.setSurface(mSurfaceView);
                if (!getIntent().getBooleanExtra("IS_FROM_PLAYING", false)
                        && mMedia.getPlayState(3, mDeviceId) != 1) {
                    play();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            DebugLog.v(TAG, "surfaceChanged");
            // A size change, such as rotation, shows the control bar again with a fresh auto-hide.
            mHandler.removeMessages(MSG_HIDE_CONTROLLER);
            mFlags = mFlags | FLAG_CONTROLLER_SHOWED;
            mLayController.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, NUM_CONTROLLER_AUTO_HIDE);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Local playback is paused and the surface detached, so the player never renders to a
            // dead surface; remote playback continues.
            DebugLog.v(TAG, "surfaceDestroyed");
            mFlags = mFlags | FLAG_SURFACE_DESTROYED;
            if (isLocalePlay()) {
                pause();
            }
            mMedia.setSurface(null);
        }
    };

    /**
     * Runs off the main thread and only posts MSG_SYNC_PROGRESS. It posts only while playing, not
     * switching or seeking, and with the bar shown; otherwise it just sleeps, and the loop ends
     * when FLAG_ENABLE_SYNC_PROGRESS is cleared.
     */
    private Runnable mSyncProgressRunner = new Runnable() {
        @Override
        public void run() {
            while (this != null
                    && (mFlags & FLAG_ENABLE_SYNC_PROGRESS) == FLAG_ENABLE_SYNC_PROGRESS) {
                if (isPlaying() && !isSwitchingMode() && !isSwitchItem()
                        && !isSwitchingDevice()
                        && (mFlags & FLAG_PROGRESS_SEEKING) != FLAG_PROGRESS_SEEKING
                        && (mFlags & FLAG_CONTROLLER_SHOWED) == FLAG_CONTROLLER_SHOWED) {
                    mHandler.sendEmptyMessage(MSG_SYNC_PROGRESS);
                }
                try {
                    Thread.sleep(mSyncProgressInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
