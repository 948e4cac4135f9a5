/*
 * Runs the audio player screen. It drives the shared MediaPlayerManager singleton either on the
 * phone or on a remote renderer, and mPlayerDeviceID holds which one, with "-1" meaning the phone.
 * onCreate sets the layout, finds the views, binds listeners and the broadcast receiver, and then
 * setDefaultValues picks a start-up path from the open type and may start playback. Player
 * broadcasts, a handler loop that polls progress every 500 ms, clicks, seeks and flings all end in
 * manager calls and refreshUI. Lyrics come from a sibling .lrc file or a background search, and
 * results return as handler messages. A loading dialog is guarded by a 20-second Timer that can
 * close the screen on timeout.
 */
package com.huawei.android.ttshare.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.lyric.LRCUtil;
import com.huawei.android.ttshare.ui.lyric.SearchLrc;
import com.huawei.android.ttshare.ui.view.TopAlertMessageRL;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;
import com.huawei.android.ttshare.util.StringUtils;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.image.BitmapManager;
import com.huawei.android.ttshare.util.image.FullImageBitmapManager;
import com.huawei.android.ttshare.wifi.WifiStateManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述：多媒体播放程序宿主
 */
public class MediaPlayerActivity extends BaseActivity
{
    /**
     * TAG
     */
    private static final String TAG = "IShare.MediaPlayerActivity";

    /**
     * 常量
     */
    public static final float ANGLE_FLING_CONTROL = 0.618F; // 水平拖动意图的判定比例
    /**
     * Period in milliseconds of the self-rescheduling MSG_UPDATE_PROCESS loop that polls duration
     * and position.
     */
    private static final int REFRESH_PROCESS_SLOT = 500; // 播放进度条刷新时间间隔
    /**
     * Delay before mHideVolumeBarRunner hides the volume bar. Each interaction removes and reposts
     * the runner, so the 5 seconds count from the latest touch or key press.
     */
    private static final long CONTROL_BAR_HIDE_TIME = 5 * 1000; // 控制条隐藏时间
    /**
     * How long the loading dialog may stay up before the Timer posts MSG_LOADING_TIMEOUT.
     */
    private static final long TIMEOUT_DELAY = 20 * 1000;
    /**
     * Besides delaying lyric loading, this 1-second delay is reused to refresh the volume bar
     * after hardware keys and to restart progress polling after a seek is released.
     */
    private static final int CONTROL_LYRIC_SHOW_TIME = 1 * 1000; // 打开歌词面板的延时时间
    /**
     * Longest time the watcher thread in loadLyric joins the download thread before it interrupts
     * it and reports a lyric error.
     */
    private static final int DOWNLOAD_LYRIC_TIME_OUT = 20 * 1000;
    /**
     * Posted from the Timer thread and handled on the main thread; it closes the dialog and may
     * finish the activity.
     */
    private static final int MSG_LOADING_TIMEOUT = -1; // 超时消息，和超时时间关联使用
    private static final int MSG_UPDATE_PROCESS = 1; // 更新进度和播放状态
    private static final int MSG_UPDATE_VOLUME = 2; // 更新音量
    private static final int MSG_SHOW_LYRIC = 3; // 显示歌词（稍微有延时）
    private static final int MSG_HIDDEN_LYRIC = 4; // 隐藏歌词
    private static final int MSG_NO_LYRIC = 5; // 无歌词
    private static final int MSG_LOADING_LYRIC = 6; // 正在搜索歌词
    private static final int MSG_LYRIC_ERROR = 7; // 歌词出错
    /**
     * Fixed upper bound of the volume bar; setVolumeView clamps manager values into 0..100.
     */
    private static final int MAX_VOLUME_VALUE = 100;
    private static final int FLING_MIN_Y_DISTANCE = 120; // 拖动触发最小距离（竖直方向）
    private static final int FLING_MIN_X_DISTANCE = 120; // 拖动触发最小距离（水平方向）
    /**
     * 成员
     */
    protected int mOpenType;
    /**
     * Compared as a string with "-1" throughout; any other value is turned into an integer key
     * into the DMR device map.
     */
    protected String mPlayerDeviceID; // 播放设备，默认为“-1”，表示本地播放
    /**
     * Filled once at start-up and handed back to the manager through setPlaylist on every push,
     * pull or local fallback, so the manager and this screen index the same list.
     */
    protected List<PlayListItemInfo> mPlayList = new ArrayList<PlayListItemInfo>(); // 模型数据引用
    /**
     * Updated by playNext and by state-change broadcasts; correctPlayIndex clamps it before any
     * list access.
     */
    protected int mPlayIndex; // 播放源在播放列表中的位置
    /**
     * True only when this screen must start playback itself; the playing-bar path attaches to
     * playback already running and leaves it false.
     */
    protected boolean mNeedInitPlay; // 是否需要发起新播放
    protected AudioManager mAudioManager;
    /**
     * Set before the device chooser resolves, then reset by the push callbacks on failure. It
     * suppresses lyric and local volume UI while true.
     */
    private boolean mIsPlayingToOtherDevice = false; // 是否正在推送到其他设备
    /**
     * Set in onPause when a call is active; onResume uses it to resume local playback once.
     */
    private boolean mIsTelephoneBreak = false;// 是否被来电中断
    private RelativeLayout mRlTopAlertMessage;
    private TextView mTxtTopbarTitle;
    private ImageView mIvBack;
    private ImageView mIvPlayeMode;
    private ImageView mIvPushPull;
    private ImageView mIvPlayPause;
    private ImageView mIvPlayPrevious;
    private ImageView mIvPlayNext;
    private TextView mTxtCurrentTime;
    private TextView mTxtTotalTime;
    private SeekBar mPositionBar;

    private ImageView mIvVolumeControl;
    private SeekBar mVolumeBar;
    private TextView mTxtTrackName; // 歌曲名
    private TextView mTxtArtistName; // 歌手名
    private ImageView mIvAlbumImage;
    private LyricView mLyricView;
    private TextView mTxtLyricTips;
    private RelativeLayout mRlLyric;
    private RelativeLayout mRlPositionBar;
    private RelativeLayout mRlVolumeBar;
    private ImageView mIvPushingTV;
    private TextView mTextPushingDesc;

    /**
     * A cancelled java.util.Timer cannot schedule again, so showLoadingDialog replaces both the
     * Timer and its task each time.
     */
    private Timer mTimer; // 手机倒计时timer
    private TimerTask mTimerTask; // 手机倒计时timertask
    private Dialog mLoadingDialog; // loading框
    /**
     * True while the user drags the volume bar, so that renderer volume broadcasts do not move the
     * thumb under the finger.
     */
    private boolean mIsChangingVolume;
    /**
     * Time of the last volume message, used to throttle volume messages to at most one per 100 ms;
     * 0 means none sent yet.
     */
    private long mLastVolumeTime; // Last setVolume time.
    /**
     * Set only when the initial remote play starts; the timeout handler reads it to decide whether
     * to finish, and closeLoadingDialog clears it.
     */
    private boolean mIsToFinishAfterTimeOut = false;
    private Resources mResources;
    private int mThumbWidthPx; // 专辑缩略图宽度
    private int mThumbHeightPx; // 专辑缩略图高度

    /**
     * True after LRCUtil has parsed a lyric for the current track; reset by onNewMediaPlaying.
     */
    private boolean mIsLyricReady = false;
    /**
     * When true, opening the lyric panel renders straight away through updateLrcByTime instead of
     * scheduling another load.
     */
    private boolean mIsLyricPlaying = false;
    /**
     * Tracks whether the user swiped the lyric panel open, so setMediaInfoView keeps it open
     * across refreshes.
     */
    private boolean mIsLyricShow = false;
    private GestureDetector mGestureDetector;
    /**
     * Created lazily on the first local media-info refresh and cleared in onDestroy.
     */
    private BitmapManager mBitmapManager;
    /**
     * Created as a field on the UI thread, so every message here runs on the main looper;
     * background threads and the Timer reach the views only through it.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADING_TIMEOUT:
                    // Copied first because closeLoadingDialog resets mIsToFinishAfterTimeOut to
                    // false.
                    boolean finishAfterTimeOut = mIsToFinishAfterTimeOut;
                    closeLoadingDialog();
                    if (finishAfterTimeOut) {
                        finish();
                    }
                    break;
                case MSG_UPDATE_PROCESS:
                    setProcessView();
                    // Removing before resending keeps exactly one pending update. The loop runs
                    // from onResume until onPause removes it.
                    mHandler.removeMessages(MSG_UPDATE_PROCESS);
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROCESS, REFRESH_PROCESS_SLOT);
                    break;
                case MSG_UPDATE_VOLUME:
                    // The volume travels as a boxed Integer in msg.obj, and each message starts a
                    // new thread so the manager call stays off the main thread.
                    final int seekVolume = (Integer) msg.obj;
                    new Thread() {
                        public void run() {
                            MediaPlayerManager.getInstance().setVolume(seekVolume, getPlayerType(), mPlayerDeviceID);
                        };
                    }.start();
                    break;
                case MSG_SHOW_LYRIC: // 延时
                    // Lyrics are rendered only for local playback; a delayed show that arrives
                    // after a push is dropped.
                    if (!mIsPlayingToOtherDevice) {
                        updateLrcByTime();
                    }

                    break;
                case MSG_HIDDEN_LYRIC:
                    // The panel is set to GONE before the slide-out animation starts, so the
                    // animation plays on a view that no longer takes layout space.
                    mRlLyric.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getThis(), R.anim.slide_left_out);
                    mRlLyric.startAnimation(animation);
                    break;
                case MSG_NO_LYRIC:
                    if (!mIsPlayingToOtherDevice) {
                        mLyricView.setVisibility(View.GONE);
                        mTxtLyricTips.setVisibility(View.VISIBLE);
                        // The tip tells "no lyric found" apart from "check the network", depending
                        // on whether Wi-Fi is connected at the moment the message is handled.
                        boolean wifiState = WifiStateManager.getInstance().isWifiConnected();
                        if (wifiState) {
                            // "抱歉，暂未搜到歌词~";
                            mTxtLyricTips.setText(getResources().getString(R.string.music_lyric_none));
                        } else {
                            // "请检查网络后再搜索歌词~";
                            mTxtLyricTips.setText(getResources().getString(R.string.music_lyric_network));
                        }

                    }
                    break;
                case MSG_LOADING_LYRIC:
                    if (!mIsPlayingToOtherDevice) {
                        mLyricView.setVisibility(View.GONE);
                        mTxtLyricTips.setVisibility(View.VISIBLE);
                        // "正在搜索歌词~";
                        mTxtLyricTips.setText(getResources().getString(R.string.music_lyric_search_from_network));
                    }
                    break;
                case MSG_LYRIC_ERROR:
                    // The lyric view is hidden even while pushing, but the error tip is shown only
                    // for local playback.
                    mLyricView.setVisibility(View.GONE);
                    if (!mIsPlayingToOtherDevice) {
                        mTxtLyricTips.setVisibility(View.VISIBLE);
                        mTxtLyricTips.setText(getResources().getString(R.string.music_lyric_error));
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Registered in bindEvents and unregistered in onDestroy. It maps player broadcasts onto UI
     * refreshes, dialog closing, local fallback and finishing.
     */
    private final BroadcastReceiver mMediaPlayerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.i(TAG, "onReceive-----" + "$" + action);
            // For local errors, code 0 is treated as a successful state, so the screen refreshes
            // and the dialog closes. A nonzero code is shown only when it maps to a positive
            // message resource.
            if (action.equals("PLAY_ERROR_LOCAL_AUDIO")) {
                int errorCode = intent.getExtras().getInt("BROADCAST_EXTRA_INFO");
                if (errorCode == 0) {
                    refreshUI();
                    closeLoadingDialog();
                } else {
                    int msgId = MediaPlayerManagerUtils.getErrorMessageRes(errorCode, 2, true);
                    if (msgId > 0) {
                        alertMessage(msgId);
                    }
                }
            } else if (action.equals("PLAY_ERROR_REMOTE_AUDIO")) {
                int errorCode = intent.getExtras().getInt("BROADCAST_EXTRA_INFO");
                if (errorCode == 0) {
                    refreshUI();
                    closeLoadingDialog();
                } else {
                    int msgId = MediaPlayerManagerUtils.getErrorMessageRes(errorCode, 2, false);
                    if (msgId > 0) {
                        alertMessage(msgId);
                    }
                    // For these remote codes playback carries on on the phone from the remote
                    // position.
                    if (errorCode == -2
                            || errorCode == -4
                            || errorCode == -5
                            || errorCode == -50
                            || errorCode == -7) {
                        playInLocaleBreakpoint();
                    }
                    // Only these codes close the dialog here; for other nonzero codes the dialog
                    // waits for its own timeout.
                    if (errorCode == -50
                            || errorCode == -52
                            || errorCode == -53) {
                        closeLoadingDialog();
                    }
                    if (errorCode == -1) {
                        // 遇到未知错误就退出吧
                        finish();
                    }
                    // After any nonzero remote error the screen treats itself as local again, so
                    // later polls and UI refreshes target the phone.
                    mIsPlayingToOtherDevice = false;
                    mPlayerDeviceID = "-1";
                }
            } else if (action.equals("PLAY_COMPLETE_LOCAL_AUDIO")
                    || action.equals("PLAY_COMPLETE_REMOTE_AUDIO")) {
                // The extra is a boolean; when it is false a completion broadcast changes nothing.
                boolean hasPlayList = intent.getExtras().getBoolean("BROADCAST_EXTRA_INFO");
                if (hasPlayList) {
                    int repeatType = MediaPlayerManager.getInstance().getPlayMode(getPlayerType(), mPlayerDeviceID);
                    // Sequential mode stops and closes the screen at the end of the track. Other
                    // modes advance with isUser false, so single-loop mode replays the same index.
                    if (repeatType == 0) // 顺序播放
                    {
                        MediaPlayerManager.getInstance().stop(getPlayerType(), false, mPlayerDeviceID);
                        DebugLog.i(TAG, "Playlist completed, finish-----");
                        finish();
                    } else {
                        playNext(true, false);
                    }
                }
            } else if (action.equals("PLAY_ITEM_CHANGE_LOCAL_AUDIO")
                    || action.equals("PLAY_ITEM_CHANGE_REMOTE_AUDIO")) {
                refreshUI();
                onNewMediaPlaying();
                closeLoadingDialog();
            } else if (action.equals("PLAY_STATE_CHANGE_LOCAL_AUDIO")
                    || action.equals("PLAY_STATE_CHANGE_REMOTE_AUDIO")) {
                // The index is re-read from the manager so the UI follows track changes made
                // outside this screen.
                mPlayIndex = MediaPlayerManager.getInstance().getCurrentPlayingIndex(getPlayerType(), mPlayerDeviceID);
                refreshUI();
                closeLoadingDialog();
            } else if (action.equals("AUDIO_DMR_VOLUME_UPDATE")) {
                // Renderer volume updates are shown only while pushing and while the user is not
                // dragging the volume bar. The bar then reappears and its hide timer restarts.
                if (!mPlayerDeviceID.equals("-1") && !mIsChangingVolume) {
                    setVolumeView();
                    mRlVolumeBar.setVisibility(View.VISIBLE);
                    mHandler.removeCallbacks(mHideVolumeBarRunner);
                    mHandler.postDelayed(mHideVolumeBarRunner, CONTROL_BAR_HIDE_TIME);
                }
            } else if (action.equals("AUDIO_DMR_PREEMPTED")) {
                // When the renderer is taken by another controller, playback falls back to the
                // phone at the current position and the device state resets to local.
                alertMessage(R.string.common_sync_dmr_steal);
                playInLocaleBreakpoint();
                mIsPlayingToOtherDevice = false;
                mPlayerDeviceID = "-1";
            }
        }
    };

    /**
     * Hook called first from onCreate. Subclasses may supply another layout, but initViews expects
     * these view ids.
     */
    protected void setContentView()
    {
        setContentView(R.layout.activity_media_player);
    }

    /**
     * Must run after the content view is set and before bindEvents, which attaches listeners to
     * these fields.
     */
    protected void initViews()
    {
        mRlTopAlertMessage = (RelativeLayout) findViewById(R.id.rl_top_alert);
        mTxtTopbarTitle = (TextView) findViewById(R.id.txt_topbar_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvPlayeMode = (ImageView) findViewById(R.id.iv_play_mode);
        mIvPushPull = (ImageView) findViewById(R.id.iv_push_pull);
        mIvPlayPause = (ImageView) findViewById(R.id.iv_play_pause);
        mIvPlayPrevious = (ImageView) findViewById(R.id.iv_play_previous);
        mIvPlayNext = (ImageView) findViewById(R.id.iv_play_next);
        mTxtCurrentTime = (TextView) findViewById(R.id.txt_current_time);
        mTxtTotalTime = (TextView) findViewById(R.id.txt_total_time);
        mTxtTrackName = (TextView) findViewById(R.id.txt_track_name);
        mTxtArtistName = (TextView) findViewById(R.id.txt_artist_name);
        mIvAlbumImage = (ImageView) findViewById(R.id.iv_album_image);
        mLyricView = (LyricView) findViewById(R.id.music_lyric_view);
        mTxtLyricTips = (TextView) findViewById(R.id.txt_lyric_tips);

        mPositionBar = (SeekBar) findViewById(R.id.position_control_bar);
        mIvVolumeControl = (ImageView) findViewById(R.id.iv_volume_control);
        mVolumeBar = (SeekBar) findViewById(R.id.volume_control_bar);
        mRlLyric = (RelativeLayout) findViewById(R.id.rl_lyric);
        mRlPositionBar = (RelativeLayout) findViewById(R.id.rl_position_bar);
        mRlVolumeBar = (RelativeLayout) findViewById(R.id.rl_volume_bar);
        mIvPushingTV = (ImageView) findViewById(R.id.iv_pushing_tv);
        mTextPushingDesc = (TextView) findViewById(R.id.txt_pushing_desc);
    }

    /**
     * requestWindowFeature has to come before the content view is set. Views are found, then
     * listeners and the receiver are registered, and only then does setDefaultValues load data and
     * possibly start playback. That way broadcasts caused by the first play already reach the
     * receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DebugLog.i(TAG, "onCreate-----");

        /**
         * 设置无标题
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /**
         * 设置媒体播放时的音量
         */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Order matters: layout, then view lookups, then event binding.
        this.setContentView();
        this.initViews();

        this.bindEvents();
        /**
         * 先进行UI和事件的绑定，再加载数据
         */
        setDefaultValues();
    }

    protected void bindEvents()
    {
        /**
         * 设置各按钮、seekbar的操作事件
         */
        mIvPushPull.setOnClickListener(mOnClickListener);
        // All buttons share one click listener, and both seek bars share one change listener; each
        // compares the source view to tell the controls apart.
        mIvBack.setOnClickListener(mOnClickListener);
        mIvPlayeMode.setOnClickListener(mOnClickListener);
        mIvPlayPause.setOnClickListener(mOnClickListener);
        mIvPlayPrevious.setOnClickListener(mOnClickListener);
        mIvPlayNext.setOnClickListener(mOnClickListener);
        mIvVolumeControl.setOnClickListener(mOnClickListener);
        mPositionBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mVolumeBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        /**
         * 歌词拖拽触控事件
         */
        mGestureDetector = new GestureDetector(this, new MediaGestureListener());

        /**
         * 注册广播：播放错误，播放完成，播放列表切换，播放状态改变，播放缓冲更新，DMR音量更新，DMR被抢占
         */
        IntentFilter filter = new IntentFilter();
        // Each action is handled in onReceive by name; local and remote variants mostly share a
        // branch.
        filter.addAction("PLAY_ERROR_LOCAL_AUDIO");
        filter.addAction("PLAY_ERROR_REMOTE_AUDIO");
        filter.addAction("PLAY_COMPLETE_LOCAL_AUDIO");
        filter.addAction("PLAY_COMPLETE_REMOTE_AUDIO");
        filter.addAction("PLAY_ITEM_CHANGE_LOCAL_AUDIO");
        filter.addAction("PLAY_ITEM_CHANGE_REMOTE_AUDIO");
        filter.addAction("PLAY_STATE_CHANGE_LOCAL_AUDIO");
        filter.addAction("PLAY_STATE_CHANGE_REMOTE_AUDIO");
        filter.addAction("PLAY_BUFFER_UPDATE_LOCAL_AUDIO");
        filter.addAction("AUDIO_DMR_VOLUME_UPDATE");
        filter.addAction("AUDIO_DMR_PREEMPTED");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mMediaPlayerReceiver, filter);
    }

    protected void setDefaultValues()
    {
        /**
         * 初始化音频管理器
         */
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        /**
         * 初始化专辑缩略图尺寸（得到规定的像素尺寸）
         */
        mResources = getResources();
        // getDimension returns pixels as a float for the current density; the cast truncates, for
        // example 180.75 becomes 180.
        float thumbWidth = mResources.getDimension(R.dimen.audio_player_thumb_width);
        float thumbHeight = mResources.getDimension(R.dimen.audio_player_thumb_height);
        mThumbWidthPx = (int) thumbWidth;
        mThumbHeightPx = (int) thumbHeight;
        DebugLog.d(TAG, "thumb-----" + "$" + mThumbWidthPx + "x" + mThumbHeightPx);

        /**
         * 获取打开方式
         */
        mOpenType = MediaPlayerManagerUtils.getOpenType(getIntent());
        // The open type decides where the device id, play list and index come from.
        DebugLog.d(TAG, "mOpenType-----" + "$" + mOpenType);

        /**
         * 根据不同的打开方式选择相应的初始化方式
         */
        switch (mOpenType) {
            // Open types 1, 3 and 5 all start from the play list path.
            case 1:
            case 3:
            case 5:
                // 从音乐列表页播放
                initFromPlayList();
                break;
            case 2:
                // 从播放下方工具条打开
                initFromPlayingButton();
                break;
            case 4:
                // 从文件管理器打开
                initFromExplorer();
                break;
            default:
                break;
        }

        // Each init path may call finish() on bad input; this guard then skips starting playback.
        if (!isFinishing()) {
            /**
             * 如果是新播放，则发起播放
             */
            if (mNeedInitPlay) {

                // For a remote start the loading dialog is shown with finish-after-timeout set, so
                // the screen closes if no state broadcast arrives within 20 seconds.
                if (!mPlayerDeviceID.equals("-1")) {
                    showLoadingDialog();
                    mIsToFinishAfterTimeOut = true;
                }
                // Starts the item at mPlayIndex on the chosen device.
                MediaPlayerManager.getInstance().play(mPlayIndex, 0, getPlayerType(), mPlayerDeviceID);
            }

            // The push flag is derived from the device id, so a screen opened on a renderer starts
            // in pushing mode.
            if (!mPlayerDeviceID.equals("-1")) {
                // 远程推送
                mIsPlayingToOtherDevice = true;
            }
        }
    }

    /**
     * Cancels any earlier Timer, schedules a fresh 20-second timeout and drops any timeout already
     * queued, so only the latest call can fire. The dialog is built once and reused, and it is
     * shown only while the activity is not finishing.
     */
    protected final void showLoadingDialog()
    {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_LOADING_TIMEOUT);
            }
        };

        mHandler.removeMessages(MSG_LOADING_TIMEOUT);
        mTimer.schedule(mTimerTask, TIMEOUT_DELAY);

        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(getThis(), R.style.common_dialog_noborder);
            mLoadingDialog.setContentView(R.layout.common_layout_progress_dialog_fullscreen);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!isFinishing()) {
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
    }

    /**
     * Clears the finish-on-timeout flag, stops the Timer and dismisses the dialog. If anything
     * throws, the dialog reference is dropped so the next showLoadingDialog builds a new one.
     */
    protected final void closeLoadingDialog()
    {
        try {
            mIsToFinishAfterTimeOut = false;
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception ex) {
            DebugLog.w(TAG, ex);
            mLoadingDialog = null;
        }
    }

    /**
     * The value passed to every manager call that takes a player type; subclasses can override it
     * together with getMediaType.
     */
    protected int getPlayerType()
    {
        return 2;
    }

    /**
     * 遇到网络异常等问题，在本地从断点处继续播放
     */
    private void playInLocaleBreakpoint()
    {
        // 收到异常时，在本地断点续播
        int currentPlayingPosition = MediaPlayerManager.getInstance().getPlayingPosition(getPlayerType(), mPlayerDeviceID);
        // The position is read from the current device first. The list and index are then handed
        // to the manager for "-1", and local playback starts there; callers reset mPlayerDeviceID
        // themselves.
        MediaPlayerManager.getInstance().setPlaylist(1,
                "-1", mPlayIndex, mPlayList);
        MediaPlayerManager.getInstance().play(currentPlayingPosition, getPlayerType(), "-1");
    }

    /**
     * 从manager获取当前播放列表，初始化播放列表
     * @param deviceId
     */
    private void initPlayList(String deviceId)
    {
        // Appends the manager's list for the device; a null result leaves mPlayList empty.
        List<PlayListItemInfo> playList = MediaPlayerManager.getInstance().getPlaylist(deviceId, getPlayerType());
        if (playList != null) {
            mPlayList.addAll(playList);
        }
    }

    /**
     * 功能描述：从音乐列表打开*
     */
    private void initFromPlayList()
    {
        // The device id comes from the intent extra and must parse as an integer to look up the
        // renderer. If no renderer is found, a toast shows and the screen finishes; otherwise the
        // manager's list and the requested index are used and playback will be started.
        DebugLog.i(TAG, "initFromPlayList-----");
        /**
         * 从音乐列表中获取：播放设备（dmr），播放列表索引，播放列表
         */
        mPlayerDeviceID = getIntent().getStringExtra("CHOICED_DEVICE_ID");
        Device dmrDevice = DeviceManager.getInstance().getDeviceDMRMap().get(Integer.parseInt(mPlayerDeviceID));
        if (dmrDevice == null) {
            showToast(R.string.play_error_dlg_msg, 0);
            DebugLog.w(TAG, "dmr wrong!!!finish-----");
            finish();
        } else {
            initPlayList(mPlayerDeviceID);
            mPlayIndex = getIntent().getIntExtra("PLAY_INDEX", 0);
            mNeedInitPlay = true;
        }
    }

    /**
     * 功能描述：从播放工具条打开*
     */
    private void initFromPlayingButton()
    {
        // The device comes from whatever is already playing audio. An id ending in "-2" is
        // rejected; otherwise the screen attaches to the running list and index without starting a
        // new play.
        DebugLog.i(TAG, "initFromPlayingButton-----");
        mPlayerDeviceID = MediaPlayerManagerUtils.getPlayingDevice(getMediaType());
        if (mPlayerDeviceID.endsWith("-2")) {
            showToast(R.string.play_error_dlg_msg, 0);
            DebugLog.w(TAG, "dmr wrong!!!finish-----");
            finish();
        } else {
            initPlayList(mPlayerDeviceID);
            mPlayIndex =
                    MediaPlayerManager.getInstance().getCurrentPlayingIndex(getPlayerType(), mPlayerDeviceID);
            mNeedInitPlay = false;
        }
    }

    /**
     * 功能描述：从文件管理器打开*
     */
    private void initFromExplorer()
    {
        // Always plays locally. The intent data is turned into a file path, and that path is
        // looked up in the media store to build a single-item play list.
        DebugLog.i(TAG, "initFromExplorer-----");
        /**
         * 设置播放设备默认为手机
         */
        mPlayerDeviceID = "-1";

        String dataString = getIntent().getDataString();
        String filePath = dataString;
        filePath = Uri.decode(filePath);

        if (filePath.startsWith("file://")) {
            filePath = filePath.substring("file://".length());
        } else if (filePath.startsWith("content://")) {
            Cursor cur = null;
            try {
                ContentResolver resolver = getContentResolver();
                // The query uses the original undecoded URI string; column index 1 is the DATA
                // column requested here.
                cur =
                        resolver.query(Uri.parse(dataString), new String[] {
                                MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA }, null, null,
                                null);
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    filePath = cur.getString(1);
                }
            } catch (Exception ex) {
                DebugLog.w(TAG, ex);
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        DebugLog.i(TAG, "filePath-----" + "$" + filePath);
        // Only the first media-store match is used; no match shows a toast and finishes the
        // screen.
        List<DLNAAudioInfo> audioList = DLNAProvider.getAudioFromMediaStoreByDataPath(this, filePath);

        if (audioList != null && audioList.size() > 0) {
            PlayListItemInfo myItemInfo = DLNAInfoUtil.convert(audioList.get(0));
            mPlayList.add(myItemInfo);
            mPlayIndex = 0;
            mNeedInitPlay = true;
            // The one-item list is given to the manager for the phone before setDefaultValues
            // calls play on index 0.
            MediaPlayerManager.getInstance().setPlaylist(1,
                    mPlayerDeviceID, mPlayIndex, mPlayList);
        } else {
            DlnaApplication.showToast(R.string.play_error_dlg_msg_3, 0);
            DebugLog.w(TAG, "playlist wrong!!!finish-----");
            finish();
        }
    }

    /**
     * Refreshes every control from the manager. It resumes local playback once if a call
     * interrupted it, then restarts the progress polling loop that onPause stopped.
     */
    @Override
    protected void onResume()
    {
        GoogleAnalyticsParser.sendTrackerView(MediaPlayerActivity.this,
                "MediaPlayer");
        super.onResume();
        DebugLog.i(TAG, "onResume-----");
        // 刷新UI
        refreshUI();

        // 恢复播放
        if (!mIsPlayingToOtherDevice && mIsTelephoneBreak) {
            mIsTelephoneBreak = false;
            MediaPlayerManager.getInstance().resume(2,
                    "-1");
            DebugLog.d(TAG, "TelephoneBreak,resume-----");
        }
        mHandler.sendEmptyMessage(MSG_UPDATE_PROCESS);
    }

    /**
     * Stops progress polling while hidden. If a call is ringing or active, the break is recorded,
     * and local playback is paused (remote playback is left alone).
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        DebugLog.i(TAG, "onPause-----");
        mHandler.removeMessages(MSG_UPDATE_PROCESS);

        // 电话应急处理
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int state = tm.getCallState();
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                mIsTelephoneBreak = true;
                if (!mIsPlayingToOtherDevice) {
                    DebugLog.d(TAG, "来电话了,暂停音乐播放~");
                    MediaPlayerManager.getInstance().pause(2,
                            "-1");

                }
            }
        }
    }

    /**
     * Unregisters the receiver, cancels the loading Timer so no timeout message arrives after
     * destruction, releases album bitmaps and stops the lyric view's thread.
     */
    @Override
    protected void onDestroy()
    {
        DebugLog.i(TAG, "onDestroy-----");

        unregisterReceiver(mMediaPlayerReceiver);

        super.onDestroy();

        // 关闭Loading框的计时
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }

        // 回收资源
        if (mBitmapManager != null) {
            mBitmapManager.clear();
            mBitmapManager = null;
        }

        mLyricView.setThreadNull();
    }

    /**
     * Volume keys show the local volume bar and restart its hide timer. The bar is re-read after 1
     * second so that it reflects the change the system applies through super.onKeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (!mIsPlayingToOtherDevice) {
                mRlVolumeBar.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(mHideVolumeBarRunner);
                mHandler.postDelayed(mHideVolumeBarRunner, CONTROL_BAR_HIDE_TIME);

                // 音量微调需要一点延迟
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVolumeView();
                    }
                }, CONTROL_LYRIC_SHOW_TIME);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * While the volume bar is visible, any touch only hides it and is consumed; otherwise touches
     * go to the fling detector.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mRlVolumeBar.getVisibility() == View.VISIBLE) {
            mHandler.post(mHideVolumeBarRunner);
            return true;
        } else {
            if (mGestureDetector != null) {
                return mGestureDetector.onTouchEvent(event);
            } else {
                return super.onTouchEvent(event);
            }
        }
    }

    /**
     * Passed to MediaPlayerManagerUtils.getPlayingDevice to find the device currently playing this
     * media type.
     */
    protected String getMediaType()
    {
        return "audio";
    }

    protected SeekBar getPositionBar()
    {
        return mPositionBar;
    }

    protected SeekBar getVolumeBar()
    {
        return mVolumeBar;
    }

    protected ImageView getPlayPauseView()
    {
        return mIvPlayPause;
    }

    protected ImageView getPushPullView()
    {
        return mIvPushPull;
    }

    /**
     * 是否有下一首
     */
    protected boolean hasNext(boolean bForward, boolean isUser)
    {
        // Only sequential mode (0) can refuse, at the list ends; every other mode always has a
        // next or previous item. For example, with 3 items at index 2 going forward it returns
        // false, and at index 0 going back it also returns false.
        int listSize = mPlayList.size();
        // 获取播放模式
        int repeatType = MediaPlayerManager.getInstance().getPlayMode(getPlayerType(), mPlayerDeviceID);

        if (repeatType == 0) // 顺序播放
        {
            if (bForward) {
                if (mPlayIndex < listSize - 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (mPlayIndex > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    /**
     * 按播放模式播放下一首（或上一首）
     */
    protected boolean playNext(boolean bForward, boolean isUser)
    {
        // Starts at -1 and is replaced only by the branch that applies to the current mode.
        int newPlayIndex = -1;
        int listSize = mPlayList.size();
        int repeatType = MediaPlayerManager.getInstance().getPlayMode(getPlayerType(), mPlayerDeviceID);

        if (repeatType == 0) { // 顺序播放
            if (bForward) {
                if (mPlayIndex < listSize - 1) {
                    newPlayIndex = mPlayIndex + 1;
                }
            } else {
                if (mPlayIndex > 0) {
                    newPlayIndex = mPlayIndex - 1;
                }
            }
        } else if (repeatType == 2 || (repeatType == 1 && isUser)) { // 列表循环或手动切换
            if (bForward) {
                if (mPlayIndex < listSize - 1) {
                    newPlayIndex = mPlayIndex + 1;
                } else if (mPlayIndex == listSize - 1) {
                    newPlayIndex = 0;
                }
            } else {
                if (mPlayIndex > 0) {
                    newPlayIndex = mPlayIndex - 1;
                } else if (mPlayIndex == 0) {
                    newPlayIndex = listSize - 1;
                }
            }
        } else if (repeatType == 3) {// 随机播放
            // With a single item, random mode replays it, because getRandomIndexExcept could never
            // find a different index.
            if (listSize == 1) {
                newPlayIndex = 0;
            } else {
                newPlayIndex = getRandomIndexExcept(listSize, mPlayIndex);
            }
        } else if (repeatType == 1) {
            newPlayIndex = mPlayIndex; // 单曲循环
        }

        // The index is stored and the progress and lyric state are reset before play is called, so
        // the UI does not show the previous track's progress while the new one starts.
        mPlayIndex = newPlayIndex;
        onNewMediaPlaying();
        MediaPlayerManager.getInstance().play(newPlayIndex, 0, getPlayerType(), mPlayerDeviceID);
        return true;
    }

    /**
     * 获取随机数
     * @param listSize
     * @param exceptIndex
     * @return
     */
    private int getRandomIndexExcept(int listSize, int exceptIndex)
    {
        // Draws uniformly from 0 to listSize-1 and redraws recursively until the result differs
        // from exceptIndex. For example, with size 2 and except 0, draws repeat until 1 comes up.
        int newPlayIndex = (int) (Math.random() * listSize);

        if (newPlayIndex == exceptIndex) {
            newPlayIndex = getRandomIndexExcept(listSize, exceptIndex);
        }

        return newPlayIndex;
    }

    protected void onNewMediaPlaying()
    {
        // force=true writes 0 for both max and progress, so the bar and both time texts reset even
        // though the values are not positive.
        setProcessView(0, 0, true);
        // The new track needs its own lyric, so the next panel open triggers a load.
        mIsLyricReady = false;
        mIsLyricPlaying = false;
    }

    protected void refreshUI()
    {
        DebugLog.i(TAG, "refreshUI-----");
        // Every view is refreshed from the manager's current state; the mode toast is suppressed
        // here and shown only on a mode click.
        setPlayModeView(false);
        setVolumeView();
        setPlayDeviceView();
        setMediaInfoView();
        setProcessView();
        setPlayPauseView();
    }

    /**
     * 功能描述：播放模式显示*
     */
    private void setPlayModeView(boolean bShowToast)
    {
        // Reads the play mode without device arguments. Values other than 1, 2 and 3 are shown as
        // sequential.
        int repeatType = MediaPlayerManager.getInstance().getPlayMode();
        int playModeResource;
        String upperTipText;
        switch (repeatType) {
            case 2:
                // 列表循环
                playModeResource = R.drawable.icon_playmode_repeat_list;
                upperTipText = getResources().getString(R.string.audioPlayer_string_repeatplaylist);
                break;
            case 1:
                // 单曲循环
                playModeResource = R.drawable.icon_playmode_repeat_single;
                upperTipText = getResources().getString(R.string.audioPlayer_string_repeatsinglesong);
                break;
            case 3:
                // 随机播放
                playModeResource = R.drawable.icon_playmode_random;
                upperTipText = getResources().getString(R.string.audioPlayer_string_shuffle);
                break;
            default:
                // 顺序播放
                playModeResource = R.drawable.icon_playmode_orderly;
                upperTipText = getResources().getString(R.string.audioPlayer_string_orderly);
                break;
        }
        mIvPlayeMode.setImageResource(playModeResource);
        // One Toast is reused so repeated mode taps replace its text instead of queuing several
        // toasts; it sits 70 dp below the top edge.
        if (bShowToast) {
            /* 复用同一个toast，保证toast只弹一次 */
            if (upperToast != null) {
                upperToast.setText(upperTipText); /* 把需要显示的内容放到toast框中 */
                upperToast.setDuration(Toast.LENGTH_SHORT);
            } else {
                upperToast = Toast.makeText(getThis(), upperTipText, Toast.LENGTH_SHORT);
            }
            upperToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                    DensityUtils.dip2px(getThis(), 70.0F));
            upperToast.show();
        }
    }

    /**
     * Created on the first mode-change toast and reused afterwards.
     */
    private Toast upperToast;

    /**
     * 功能描述：显示音量调节*
     */
    private void setVolumeView()
    {
        // The bar's max is always 100; the current level comes from the manager for the active
        // device.
        setVolumeView(MAX_VOLUME_VALUE,
                MediaPlayerManager.getInstance().getVolume(getPlayerType(), mPlayerDeviceID));
    }

    private void setVolumeView(int newMax, int newProgress)
    {
        // A non-positive max leaves the previous max. Progress is clamped into 0..max, so with max
        // 100 a value of 130 shows as 100 and -5 shows as 0.
        if (newMax > 0) {
            mVolumeBar.setMax(newMax);
        }
        if (newProgress < 0) {
            mVolumeBar.setProgress(0);
        } else if (newProgress <= mVolumeBar.getMax()) {
            mVolumeBar.setProgress(newProgress);
        } else {
            mVolumeBar.setProgress(mVolumeBar.getMax());
        }
    }

    /**
     * 功能描述：显示播放设备*
     */
    private void setPlayDeviceView()
    {
        // Local playback shows the push button and hides the renderer banner. When pushing, the
        // pull button and banner are shown and the local track details are hidden.
        if (mPlayerDeviceID.equals("-1")) {
            mIvPushPull.setImageResource(R.drawable.music_player_push_btn);
            mIvPushingTV.setVisibility(View.GONE);
            mTextPushingDesc.setVisibility(View.GONE);
        } else {
            mIvPushPull.setImageResource(R.drawable.music_player_pull_btn);
            mIvPushingTV.setVisibility(View.VISIBLE);
            mTextPushingDesc.setVisibility(View.VISIBLE);
            Map<Integer, Device> playableDeviceMap = DeviceManager.getInstance().getDeviceDMRMap();
            // The renderer name is looked up by the integer form of the device id. If the device
            // is not in the map, the description keeps whatever text it had.
            Device device = playableDeviceMap.get(StringUtils.getInt(mPlayerDeviceID));
            String mOtherDeviceName = getResources().getString(R.string.get_error_device_name);
            if (device != null) {
                mOtherDeviceName = device.getFriendlyName();
                mTextPushingDesc.setText(mResources.getString(R.string.audioplayer_filename, mOtherDeviceName));
            }
            mTxtTrackName.setVisibility(View.GONE);
            mTxtArtistName.setVisibility(View.GONE);
            mIvAlbumImage.setVisibility(View.GONE);
        }
    }

    /**
     * 功能描述：显示歌曲详细信息*
     */
    private void setMediaInfoView()
    {
        // The index is clamped before the list lookup.
        correctPlayIndex();
        PlayListItemInfo itemInfo = mPlayList.get(mPlayIndex);

        if (itemInfo != null) {
            setMediaInfoView(itemInfo);
        }
    }

    private void setMediaInfoView(PlayListItemInfo playListItemInfo)
    {

        // Items without a media node leave the views unchanged.
        if (playListItemInfo == null || playListItemInfo.getItemNode() == null) {
            return;
        }
        DLNAMediaInfo audioInfo = playListItemInfo.getItemNode();

        mTxtTopbarTitle.setText(audioInfo.getTitle());

        // Track, artist, album art and possibly the lyric panel appear only for local playback;
        // remote playback hides them all.
        if (mPlayerDeviceID.equals("-1")) {
            if (mIsLyricShow) {
                mTxtTrackName.setVisibility(View.GONE);
                mTxtArtistName.setVisibility(View.GONE);
                mRlLyric.setVisibility(View.VISIBLE);
                // A parsed lyric is rendered at once; otherwise a load is scheduled after 1
                // second.
                if (mIsLyricPlaying) {
                    updateLrcByTime();
                } else {
                    delayLoadLyric();
                }
            } else {
                mTxtTrackName.setVisibility(View.VISIBLE);
                mTxtArtistName.setVisibility(View.VISIBLE);
            }
            mTxtTrackName.setText(audioInfo.getTitle());
            mTxtArtistName.setText(((DLNAAudioInfo) audioInfo).getArtist());
            mIvAlbumImage.setVisibility(View.VISIBLE);
            if (mBitmapManager == null) {
                mBitmapManager = new FullImageBitmapManager(this);
                mBitmapManager.setDefaultResource(R.drawable.music_haibao_bg_default);
                mBitmapManager.setShowThumbFirst(false);
            }
            // Without metadata the art is loaded from the file's data path with media type 1;
            // otherwise it comes from the album art URI with media type 0.
            if (audioInfo.getMetaData() == null) {
                mBitmapManager.setMediaType(1);
                mBitmapManager.loadBitmap(audioInfo.getId(), audioInfo.getData(), mIvAlbumImage, mThumbWidthPx,
                        mThumbHeightPx);
            } else {
                mBitmapManager.setMediaType(0);
                mBitmapManager
                        .loadBitmap(audioInfo.getId(), audioInfo.getAlbumArtUri(), mIvAlbumImage, mThumbWidthPx,
                                mThumbHeightPx);
            }
        } else {
            mTxtTrackName.setVisibility(View.GONE);
            mTxtArtistName.setVisibility(View.GONE);
            mIvAlbumImage.setVisibility(View.GONE);
            mRlLyric.setVisibility(View.GONE);
        }
    }

    /**
     * 功能描述：显示播放进度*
     */
    private void setProcessView()
    {
        // Both values come from the manager for the active device on each 500 ms poll.
        int duration = MediaPlayerManager.getInstance().getDuration(getPlayerType(), mPlayerDeviceID);
        int playPosition = MediaPlayerManager.getInstance().getPlayingPosition(getPlayerType(), mPlayerDeviceID);
        setProcessView(duration, playPosition, false);
    }

    private void setProcessView(int dur, int pos, boolean force)
    {
        // Without force, non-positive values are skipped so a momentary 0 from the manager does
        // not reset the bar. Times are in milliseconds and shown as seconds, so a duration of
        // 215000 shows 215 seconds.
        if (dur > 0 || force) {
            mPositionBar.setMax(dur);
            mTxtTotalTime.setText(Util.makeTimeString(getThis(), dur / 1000));
        }
        if (pos > 0 || force) {
            mPositionBar.setProgress(pos);
            mTxtCurrentTime.setText(Util.makeTimeString(getThis(), pos / 1000));
        }
    }

    /**
     * 功能描述：播放按钮样式*
     */
    private void setPlayPauseView()
    {
        // States 2 and 3 both count as playing and show the pause icon; every other state shows
        // the play icon.
        int playState = MediaPlayerManager.getInstance().getPlayState(getPlayerType(), mPlayerDeviceID);
        boolean isPlaying = (playState == 2 || playState == 3);
        setPlayPauseView(isPlaying);
    }

    private void setPlayPauseView(boolean playing)
    {
        if (playing) {
            mIvPlayPause.setImageResource(R.drawable.music_player_pause_btn);
        } else {
            mIvPlayPause.setImageResource(R.drawable.music_player_play_btn);
        }
    }

    /**
     * 功能描述：顶部提示*
     */
    protected void alertMessage(int resId)
    {
        ((TopAlertMessageRL) mRlTopAlertMessage).setAlertText(resId);
        ((TopAlertMessageRL) mRlTopAlertMessage).show();
    }

    /**
     * 功能描述：tost提示*
     */
    protected void toastMessage(int resId)
    {
        // Shows the message as a toast with duration argument 0.
        showToast(resId, 0);
    }

    /*** 歌词相关 *** start */
    private void delayLoadLyric()
    {
        // The pending load is removed first, so a burst of panel opens or refreshes produces a
        // single load 1 second after the last one.
        mHandler.removeCallbacks(mLoadLyricRunner);
        mHandler.postDelayed(mLoadLyricRunner, CONTROL_LYRIC_SHOW_TIME); // 延时
    }

    /**
     * 功能描述：处理mPlayIndex*
     */
    private void correctPlayIndex()
    {
        // Clamps the index into the list. With 5 items, 7 becomes 4 and -3 becomes 0.
        int listSize = mPlayList.size();
        if (mPlayIndex < 0) {
            DebugLog.i(TAG, "mPlayIndex-----" + "$" + mPlayIndex + "-->0");
            mPlayIndex = 0;
        } else if (mPlayIndex >= listSize) {
            DebugLog.i(TAG, "mPlayIndex-----" + "$" + mPlayIndex + "-->" + (listSize - 1));
            mPlayIndex = listSize - 1;
        }
    }

    private void loadLyric()
    {
        // Cancels any pending delayed load and shows the "searching" tip straight away.
        mHandler.removeCallbacks(mLoadLyricRunner);
        mHandler.sendEmptyMessage(MSG_LOADING_LYRIC);

        correctPlayIndex();
        PlayListItemInfo itemInfo = mPlayList.get(mPlayIndex);
        final String data;
        final String title;
        final String artist;
        if (itemInfo != null) {
            DLNAAudioInfo audioInfo = (DLNAAudioInfo) itemInfo.getItemNode();
            if (audioInfo != null) {
                data = audioInfo.getData();
                // The title falls back to the play list item name when the media title is empty.
                // Missing data, title or artist ends in the "no lyric" tip without a search.
                if (TextUtils.isEmpty(audioInfo.getTitle())) {
                    title = itemInfo.getItemName();
                } else {
                    title = audioInfo.getTitle();
                }
                artist = audioInfo.getArtist();
                if (TextUtils.isEmpty(data) || TextUtils.isEmpty(title) || TextUtils.isEmpty(artist)) {
                    mHandler.sendEmptyMessage(MSG_NO_LYRIC);
                    return;
                }
                final int point = data.lastIndexOf(".");
                if (point > 0) {
                    // The lyric path replaces the extension after the last dot, so
                    // "/sdcard/Music/song.mp3" becomes "/sdcard/Music/song.lrc".
                    final String lrcName = data.substring(0, point + 1) + "lrc";
                    try {
                        mIsLyricReady = false;
                        final LRCUtil lrcParser = LRCUtil.getInstance();
                        // loadLyric runs from mLoadLyricRunner through the handler, so this local
                        // file parse runs on the main thread. A successful parse skips the network
                        // entirely.
                        mIsLyricReady = lrcParser.parserFileToLrc(lrcName);
                        if (mIsLyricReady) {
                            mIsLyricPlaying = true;
                            mHandler.sendEmptyMessage(MSG_SHOW_LYRIC);
                        } else {
                            // The outer thread only supervises. It starts the search thread, waits
                            // up to 20 seconds, and then either interrupts the search and reports
                            // an error, or reports "no lyric" if the search finished without a
                            // parsed lyric.
                            Thread lyricThread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    Thread fetchLyricThread = new Thread(new Runnable() {
                                        public void run() {
                                            boolean wifiState = WifiStateManager.getInstance().isWifiConnected();
                                            // Without Wi-Fi the search still runs when the device
                                            // language is Chinese; in any other language it stops
                                            // at once.
                                            if (!wifiState && !isLocalChinese()) {
                                                mHandler.sendEmptyMessage(MSG_NO_LYRIC);
                                                DebugLog.i(TAG, "The network is no good-------------------------");
                                                return;
                                            }

                                            SearchLrc mSearchLrc = new SearchLrc(title, artist, lrcName);
                                            String mLyric = mSearchLrc.fetchLyric();
                                            if (!TextUtils.isEmpty(mLyric)) {
                                                LRCUtil tempLrcUtil = LRCUtil.getInstance();
                                                mIsLyricReady = tempLrcUtil.paser(mLyric);
                                                if (mIsLyricReady) {
                                                    // After a downloaded lyric parses, the track's data
                                                    // path is recorded and the lyric is positioned at 0
                                                    // before the show message is sent.
                                                    tempLrcUtil.setParserUrl(data);
                                                    tempLrcUtil.setPos(0);
                                                    tempLrcUtil.getLRCByPos(0);
                                                    mIsLyricPlaying = true;

                                                    // Results go back through mHandler because lyric
                                                    // views may be touched only on the main thread.
                                                    mHandler.sendEmptyMessage(MSG_SHOW_LYRIC);
                                                }
                                            } else {
                                                mHandler.sendEmptyMessage(MSG_NO_LYRIC);
                                            }
                                        }

                                    }, "search lyric");

                                    fetchLyricThread.start();
                                    try {
                                        // wait up to 20 s to download lyric
                                        fetchLyricThread.join(DOWNLOAD_LYRIC_TIME_OUT);

                                    } catch (InterruptedException e) {
                                        System.out.println("show lyric normally");
                                    }
                                    if (fetchLyricThread.isAlive()) { // download
                                                                      // lyric
                                                                      // timeout
                                        fetchLyricThread.interrupt();
                                        mHandler.sendEmptyMessage(MSG_LYRIC_ERROR);
                                    } else if (!mIsLyricReady) {
                                        mHandler.sendEmptyMessage(MSG_NO_LYRIC);
                                    }
                                }
                            });
                            lyricThread.start();
                        }
                    } catch (Exception ex) {
                        DebugLog.w(TAG, ex);
                        mHandler.sendEmptyMessage(MSG_LYRIC_ERROR);
                    }
                }
            }
        }

    }

    /**
     * 通过时间更新歌词
     */
    private void updateLrcByTime()
    {
        // Swaps the tip for the lyric view and starts it with the manager singleton; any exception
        // is only logged.
        try {
            mTxtLyricTips.setVisibility(View.GONE);
            mLyricView.setVisibility(View.VISIBLE);
            mLyricView.startOne(0, 0, MediaPlayerManager.getInstance());
        } catch (Exception ex) {
            DebugLog.w(TAG, ex);
        }
    }

    /**
     * Compares the language code of the current configuration locale with "zh", ignoring case.
     */
    private boolean isLocalChinese()
    {
        return ("zh".equalsIgnoreCase(getResources().getConfiguration().locale.getLanguage())) ? true : false;
    }

    /**
     * The push state is checked when the runner fires, because the user may start pushing during
     * the 1-second delay.
     */
    private final Runnable mLoadLyricRunner = new Runnable() {
        public void run() {
            if (!mIsPlayingToOtherDevice) {
                loadLyric();
            }
        }
    };

    /*** 歌词相关 *** end */

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Push/pull toggles on the current push flag. The flag changes before the device dialog
        // resolves, and the callbacks reset it on failure.
        @Override
        public void onClick(View v) {
            if (v == mIvPushPull) {
                if (!mIsPlayingToOtherDevice) {
                    mIsPlayingToOtherDevice = true;
                    doRemotePush(false);

                } else {
                    mIsPlayingToOtherDevice = false;
                    doLocalePull(false);

                }

            } else if (v == mIvBack) {
                onBackPressed();
            } else if (v == mIvPlayeMode) {
                // Modes cycle 0, 1, 2, 3 and back to 0 through modulo 4; for example 3 becomes 4 %
                // 4 = 0.
                int playMode = MediaPlayerManager.getInstance().getPlayMode();
                playMode++;
                MediaPlayerManager.getInstance().setPlayMode(playMode % 4);
                setPlayModeView(true);
            } else if (v == mIvPlayPause) {
                // The dialog covers the command until a state-change broadcast closes it, or until
                // the 20-second timeout.
                showLoadingDialog();
                int playState = MediaPlayerManager.getInstance().getPlayState(getPlayerType(), mPlayerDeviceID);
                boolean isPlaying = (playState == 2 || playState == 3);
                if (isPlaying) {
                    MediaPlayerManager.getInstance().pause(getPlayerType(), mPlayerDeviceID);
                } else {
                    MediaPlayerManager.getInstance().resume(getPlayerType(), mPlayerDeviceID);
                }
            } else if (v == mIvPlayPrevious) {
                // Previous and next ask hasNext first, so only sequential mode at a list end shows
                // the first or last media toast instead of playing.
                if (hasNext(false, true)) {
                    showLoadingDialog();
                    playNext(false, true);
                } else {
                    toastMessage(R.string.common_the_first_media);
                }
            } else if (v == mIvPlayNext) {
                if (hasNext(true, true)) {
                    showLoadingDialog();
                    playNext(true, true);
                } else {
                    toastMessage(R.string.common_the_last_media);
                }
            } else if (v == mIvVolumeControl) {
                // The volume button toggles the bar; showing it refreshes the level and starts the
                // hide timer.
                if (mRlVolumeBar.getVisibility() == View.VISIBLE) {
                    mRlVolumeBar.setVisibility(View.GONE);
                } else {
                    setVolumeView();
                    mRlVolumeBar.setVisibility(View.VISIBLE);
                    mHandler.removeCallbacks(mHideVolumeBarRunner);
                    mHandler.postDelayed(mHideVolumeBarRunner, CONTROL_BAR_HIDE_TIME);
                }

            }
        }
    };

    /**
     * Shared by the position and volume bars. Starting a drag pauses progress polling or the
     * volume bar's hide timer, and releasing it resumes them.
     */
    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // 播放跳转
            if (seekBar == mPositionBar) {
                // Polling restarts 1 second after release so that the seek can take effect before
                // the polled position moves the thumb.
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROCESS, CONTROL_LYRIC_SHOW_TIME);
            }
            // 音量控制
            else if (seekBar == mVolumeBar) {
                // On release, the final volume is sent regardless of the 100 ms throttle, and any
                // queued volume message is dropped first so only this value applies.
                mHandler.postDelayed(mHideVolumeBarRunner, CONTROL_BAR_HIDE_TIME);
                final int seekVolume = (int) mVolumeBar.getProgress();
                mLastVolumeTime = new Date().getTime();
                mHandler.removeMessages(MSG_UPDATE_VOLUME);
                Message msg = mHandler.obtainMessage(MSG_UPDATE_VOLUME, seekVolume);
                mHandler.sendMessage(msg);
                mIsChangingVolume = false;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBar == mPositionBar) {
                // Polling stops during the drag so updates do not move the thumb under the finger.
                mHandler.removeMessages(MSG_UPDATE_PROCESS);
            } else if (seekBar == mVolumeBar) {
                mHandler.removeCallbacks(mHideVolumeBarRunner);
                mIsChangingVolume = true;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // 播放跳转
                if (seekBar == mPositionBar) {
                    // Seeking happens on every user change during the drag, not only on release,
                    // and the time labels update at once.
                    MediaPlayerManager.getInstance().seekTo(progress, getPlayerType(), mPlayerDeviceID);
                    mTxtCurrentTime.setText(Util.makeTimeString(getThis(), progress / 1000));
                    mTxtTotalTime.setText(Util.makeTimeString(getThis(), (int) (mPositionBar.getMax() / 1000)));
                }
                // 音量控制
                else if (seekBar == mVolumeBar) {
                    final int seekVolume = (int) mVolumeBar.getProgress();
                    final long nowTime = new Date().getTime();
                    // Throttles volume messages to one per 100 ms: with the last send at 1000 ms,
                    // a change at 1050 ms is skipped and one at 1120 ms is sent.
                    if (mLastVolumeTime == 0 || (nowTime - mLastVolumeTime) >= 100) {
                        mLastVolumeTime = nowTime;
                        mHandler.removeMessages(MSG_UPDATE_VOLUME);
                        Message msg = mHandler.obtainMessage(MSG_UPDATE_VOLUME, seekVolume);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    };

    /**
     * Posted with a delay and removed whenever the delay restarts, so only the latest schedule
     * hides the bar.
     */
    private final Runnable mHideVolumeBarRunner = new Runnable() {
        @Override
        public void run() {
            mRlVolumeBar.setVisibility(View.GONE);
        }
    };

    /**
     * Given to pushToOtherDevice. A chosen device goes to doRealPush, while no renderer or a
     * renderer that went down resets the push flag and shows an alert.
     */
    private final MediaPlayerManagerUtils.PushCallBack mPushCallBack = new MediaPlayerManagerUtils.PushCallBack() {

        @Override
        public void onSelectedDevice(Device selectedDevice) {
            doRealPush(selectedDevice);
        }

        @Override
        public void onDMRInvalid() {
            mIsPlayingToOtherDevice = false;
            alertMessage(R.string.common_noplayertip);
        }

        @Override
        public void onSelectInvalidDevice(Device selectedDevice) {
            mIsPlayingToOtherDevice = false;
            alertMessage(R.string.common_selected_dmr_down);
        }

    };

    /**
     * The fling flag is passed through unchanged to the device chooser.
     */
    protected void doRemotePush(boolean bFling) {
        MediaPlayerManagerUtils.pushToOtherDevice(this,bFling,mPushCallBack);
    }

    /**
     * Given to stopPushToOtherDevice; the chosen target goes to doRealPull.
     */
    private final MediaPlayerManagerUtils.PullCallBack mPullCallBack = new MediaPlayerManagerUtils.PullCallBack() {

        @Override
        public void onStopToDevice(Device deviceStopTo) {
            doRealPull(deviceStopTo);
        }

    };

    /**
     * Asks the utility to stop pushing; the real pull happens only through the callback.
     */
    protected void doLocalePull(boolean bFling) {
        MediaPlayerManagerUtils.stopPushToOtherDevice(this, bFling, mPullCallBack);
    }

    /**
     * The chosen device is checked again in the DMR map. Then the local position is read, local
     * playback stops, the list and index go to the renderer, and play starts there from that
     * position. mPlayerDeviceID is updated first, so later polls target the renderer.
     */
    protected void doRealPush(Device selectedDevice) {
        Map<Integer, Device> playableDeviceMap = DeviceManager.getInstance().getDeviceDMRMap();
        Device validDevice = playableDeviceMap.get(selectedDevice.getDeviceID());
        if (validDevice != null) {
            showLoadingDialog();
            mPlayerDeviceID = String.valueOf(selectedDevice.getDeviceID());

            MediaPlayerManager mgr = MediaPlayerManager.getInstance();
            int currentPlayingPosition = mgr.getPlayingPosition(getPlayerType(), "-1");
            mgr.stop(getPlayerType(), false, "-1");
            mgr.setPlaylist(1, mPlayerDeviceID, mPlayIndex, mPlayList);
            mgr.play(currentPlayingPosition, getPlayerType(), mPlayerDeviceID);
        } else {
            mIsPlayingToOtherDevice = false;
            alertMessage(R.string.common_noplayertip);
        }
    }

    /**
     * Acts only when the target's UDN is "-1", which is the phone; other targets are ignored. The
     * remote position is read before the remote player stops, then local playback starts there and
     * progress polling is kicked.
     */
    protected void doRealPull(Device deviceStopTo) {
        if (deviceStopTo.getUDN().equals("-1")) {
            mIsPlayingToOtherDevice = false;
            showLoadingDialog();
            MediaPlayerManager mgr = MediaPlayerManager.getInstance();
            int currentPlayingPosition = mgr.getPlayingPosition(getPlayerType(), mPlayerDeviceID);
            mgr.stop(getPlayerType(), false, mPlayerDeviceID);
            mPlayerDeviceID = "-1";
            mgr.setPlaylist(1, "-1", mPlayIndex, mPlayList);
            mgr.play(currentPlayingPosition, getPlayerType(), "-1");
            mHandler.sendEmptyMessage(MSG_UPDATE_PROCESS);
        }
    }

    /**
     * An upward fling starts a push when playing locally; otherwise it alerts that playback is
     * already on another device.
     */
    public void doFlingUp()
    {
        if (!mIsPlayingToOtherDevice) {
            mIsPlayingToOtherDevice = true;
            doRemotePush(false);
        } else {
            alertMessage(R.string.common_alreadyplaytootherdevice);
        }
    }

    /**
     * A downward fling starts a pull back to the phone when pushing; otherwise it alerts that
     * nothing is being pushed.
     */
    public void doFlingDown()
    {
        if (mIsPlayingToOtherDevice) {
            mIsPlayingToOtherDevice = false;
            doLocalePull(false);
        } else {
            alertMessage(R.string.common_notinbeam);
        }
    }

    /**
     * A left fling opens the hidden lyric panel with a slide-in, but only for local playback. It
     * renders a parsed lyric at once or schedules a load.
     */
    public void doFlingLeft()
    {
        if (!mIsPlayingToOtherDevice) {
            if (mRlLyric.getVisibility() == View.GONE) {
                mIsLyricShow = true;
                mTxtTrackName.setVisibility(View.GONE);
                mTxtArtistName.setVisibility(View.GONE);
                mRlLyric.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getThis(), R.anim.slide_right_in);
                mRlLyric.startAnimation(animation);
                if (mIsLyricPlaying) {
                    updateLrcByTime();
                } else {
                    delayLoadLyric();
                }
            }

        }
    }

    /**
     * A right fling closes the panel, cancels any pending lyric load, and hides the panel through
     * MSG_HIDDEN_LYRIC, which plays the slide-out.
     */
    public void doFlingRight()
    {
        if (!mIsPlayingToOtherDevice) {
            if (mRlLyric.getVisibility() == View.VISIBLE) {
                mIsLyricShow = false;
                mHandler.removeCallbacks(mLoadLyricRunner);
                mHandler.sendEmptyMessage(MSG_HIDDEN_LYRIC);
                mTxtTrackName.setVisibility(View.VISIBLE);
                mTxtArtistName.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 功能描述：触控事件*
     */
    class MediaGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * Flings are ignored while the loading dialog shows and are consumed when they start
         * inside the visible volume bar. For example, dx -200 and dy 100 give 200 ≥ 61.8, which is
         * horizontal, and 200 ≥ 120 with a negative dx, so the lyric panel opens. Likewise dx 50
         * and dy -150 give 50 < 92.7, which is vertical, so the upward fling pushes.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (mLoadingDialog != null && mLoadingDialog.isShowing())
                return true;

            if (mRlVolumeBar.getVisibility() == View.VISIBLE) {
                // 1、判断是否在音量控制处触屏
                int[] p = new int[] { 0, 0 };
                // Compares the fling's start point with the bar's on-screen rectangle.
                mRlVolumeBar.getLocationOnScreen(p);
                if (e1.getX() >= p[0] && e1.getX() <= p[0] + mRlVolumeBar.getWidth() && e1.getY() >= p[1]
                        && e1.getY() <= p[1] + mRlVolumeBar.getHeight()) {
                    return true;
                }
            }

            if (e1 == null || e2 == null) {
                return false;
            }
            // 2、判断是否为拖动手势
            float distanceX = e2.getX() - e1.getX();
            float distanceY = e2.getY() - e1.getY();
            float absX = Math.abs(distanceX);
            float absY = Math.abs(distanceY);
            if (absX < ANGLE_FLING_CONTROL * absY) { // 竖直方向拖动
                if (absY >= FLING_MIN_Y_DISTANCE) {
                    if (distanceY > 0) {
                        doFlingDown();
                    } else {
                        doFlingUp();
                    }
                    return true;
                }
            } else { // 水平方向拖动
                if (absX >= FLING_MIN_X_DISTANCE) {
                    if (distanceX > 0) {
                        doFlingRight();
                    } else {
                        doFlingLeft();
                    }
                    return true;
                }
            }
            return false;
        }
    }
}
