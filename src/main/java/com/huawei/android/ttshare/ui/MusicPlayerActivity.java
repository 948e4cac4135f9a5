/*
 * Runs the audio player screen. It works out which track to show from the launching intent, starts
 * or pushes playback through the shared MediaPlayerManager singleton, and keeps the buttons,
 * progress bar, volume bar, album art and lyrics in step with the player's broadcasts. Playback
 * targets either the local player (device id "-1") or a remote renderer; isPlayingToOtherDevice
 * and mOtherDeviceID together choose the device that getCurrentDeviceId hands to manager calls.
 * Startup waits for the player service: onCreate either goes ahead at once or shows the loading
 * dialog until the PLAYER_SERVICE_START broadcast calls afterServiceStart. Broadcasts, timers and
 * lyric worker threads report to mHandler, and sources flagged MagicBaseFragment.ISMAGICBOX also
 * page in missing playlist data through M660XmlParser requests tracked in mDataMap.
 */
package com.huawei.android.ttshare.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.fragment.MagicBaseFragment;
import com.huawei.android.ttshare.magicbox.info.AudioDataInfo;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.lyric.LRCUtil;
import com.huawei.android.ttshare.ui.lyric.SearchLrc;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.MarqueeTextView;
import com.huawei.android.ttshare.ui.view.TopAlertMessageRL;
import com.huawei.android.ttshare.ui.view.VerticalSeekBar;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.image.BitmapManager;
import com.huawei.android.ttshare.util.image.FullImageBitmapManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音乐播放页面
 */
public class MusicPlayerActivity extends BaseActivity {

    private static final String TAG = "IShare.Music.MusicPlayerActivity";

    /**
     * Milliseconds before the loading dialog's timer posts HANDLER_LOADINGTIMEOUT. A remote
     * renderer has twenty seconds to report a state or item change before the timeout handling
     * runs.
     */
    public static final long TIMEOUT_DELAY = 20000;

    /**
     * All the what-codes in this block (0, 1, 2, the 20x lyric codes and the 199x receiver codes)
     * share mHandler, so each value must stay distinct or one switch case would take another's
     * messages.
     */
    private static final int UPDATE_PROGERSS = 1;

    private static final int HANDLER_LOADINGTIMEOUT = 0;

    private static final int MSG_VISIBLE_LYRIC = 201;

    private static final int MSG_HIDDEN_LYRIC = 202;

    private static final int MSG_NO_LYRIC = 203;

    private static final int MSG_AUTO_HIDDEN_LYRIC = 204;

    private static final int MSG_LOADING_LYRIC = 205;

    private static final int MSG_LYRIC_ERROR = 206;

    private static final int FLING_MIN_DISTANCE = 120;

    private static final int FLING_MIN_Y_DISTANCE = 200;

    private static final int FLING_MIN_X_DISTANCE = 120;

    private static final int FLING_THRESHOLD_VELOCITY = 120;

    /**
     * Seek bar scale. Positions map onto it linearly, so on a 240000 ms track a progress of 250
     * stands for 60000 ms and a full bar of 1000 for the whole track.
     */
    private static final int PROGRESS_MAX = 1000;

    /**
     * Gap in milliseconds between progress refreshes while UPDATE_PROGERSS keeps posting itself
     * again.
     */
    private static final int REFURBISH_SLOT = 500;

    /**
     * The volume bar hides this many milliseconds after its last use; every new interaction
     * removes and re-posts mHideVolumeBarRunner, which restarts the countdown.
     */
    private static final int CONTROL_BAR_HIDE_TIME = 5000;

    /**
     * Delay before mShowLyricRunner fires after delayShowLyric. Calls that come within the delay
     * remove the pending runner, so they end in a single showLyric.
     */
    private static final int CONTROL_LYRIC_SHOW_TIME = 500;

    /**
     * Longest time in milliseconds the lyric watchdog thread waits in join for the online search
     * thread before it interrupts it and posts MSG_LYRIC_ERROR.
     */
    private static final int DOWNLOAD_LYRIC_TIME_OUT = 20000;

    private static final int MSG_UPDATE_VOLUME = 2;

    /**
     * Codes for broadcasts that the receiver hands to mHandler as messages instead of handling
     * inline.
     */
    private static final int RECEIVER_MSG_BUFFER_UPDATE = 1989;

    private static final int RECEIVER_MSG_DMR_VOLUME_UPDATE = 1996;

    private static final int RECEIVER_MSG_DMR_PREEMPTED = 1995;

    /**
     * Target renderer id as a decimal string, with "-1" for the local player. onPause and the
     * renderer lookups pass it to Integer.parseInt, so it has to hold an integer string whenever
     * those run.
     */
    private String mOtherDeviceID = "-1";

    private String mOtherDeviceName;

    private TextView mTopbarTitle;

    private ImageView mBeamToButton;

    private ImageView mIvBackMusic;

    private ImageView mIvTopbarChooseDevice;

    private ImageView mAudioPlayeModeButton;

    private Button mPlayOrPauseButton;

    private Button mPreButton;

    private Button mNextButton;

    private TextView currentTime;

    private TextView mTotalTime;

    private MarqueeTextView mTrackName;

    private MarqueeTextView mArtistName;

    private RelativeLayout mBackgroundImage;

    private ImageView mCurrentAlbumImage;

    private LyricView mLyricView;

    private TextView mLyricTipsView;

    private RelativeLayout mRelativeLayoutLyric;

    private SeekBar seekBar;

    private AudioManager mAudioManager;

    /**
     * One-item playlist built when a file is opened from outside the app; the same list is handed
     * to the local player.
     */
    private List<PlayListItemInfo> mExplorerPlayList;

    /**
     * Track shown on screen. resetUIData replaces it on every item or device change, and most UI
     * methods use its item node without a null check, so it must be set before any of them runs.
     */
    private PlayListItemInfo currentAudioItemInfo;

    /**
     * Playlist index taken from the launching intent; initPlayTask passes it to the first
     * resetUIData.
     */
    private int mSelectedIndex = 0;

    private boolean mIsFromPlaying = false;

    /**
     * True while playback runs on mOtherDeviceID instead of the local player; getCurrentDeviceId
     * reads it to route every manager call.
     */
    private Boolean isPlayingToOtherDevice = false;

    private GestureDetector mGestureDetector;

    private Dialog mLoadingDialog;

    /**
     * Picks what the loading timeout does: finish the activity when true, otherwise just close the
     * dialog. closeLoadingDialog puts it back to false.
     */
    private Boolean isToFinishAfterTimeOut = false;

    /**
     * Timer and task behind the loading timeout. Each showLoadingDialog cancels the old pair
     * before it schedules a new one.
     */
    private Timer timer;

    private TimerTask timerTask;

    private Resources mResources;

    /**
     * One Toast kept for play-mode tips, so repeated taps change its text instead of queueing a
     * new toast for each tap.
     */
    private Toast uppertoast = null;

    /**
     * Items parsed from the last list reply for command 14; the callback clears and refills it for
     * each reply.
     */
    public List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();

    /**
     * True once lyrics are on screen. MSG_NO_LYRIC is ignored while it is set, so a late no-lyric
     * message cannot cover lyrics that are showing.
     */
    private boolean isPlayingLyric = false;

    /**
     * Set only for a list click aimed at a renderer. initPlayTask then stops the local player and
     * plays from position 0 on mOtherDeviceID.
     */
    private boolean isNeedPush = false;

    /**
     * Set by a list click or an external open. initPlayTask starts local playback from 0 when no
     * push is also requested.
     */
    private boolean isNeedPlay = false;

    /**
     * Set when the screen was opened with a data URI; pressing back then stops the local player.
     */
    private boolean isFromOpenMode = false;

    private int mThumbWidthPx;

    private int mThumbHeightPx;

    private MarqueeTextView mBeamPlayInfo;

    private ImageView mBeamPlayTV;

    private TopAlertMessageRL mTopAlertMessageRL;

    private ImageView mVolumeButton;

    private VerticalSeekBar mVolumeBar;

    private ViewGroup volumeBarLayout;

    /**
     * Time in milliseconds of the last volume message sent during a drag; keeps updates to at most
     * one per 100 ms.
     */
    private long mLastVolumeTime;

    /**
     * Last volume chosen by the user or reported by the renderer.
     */
    private int desiredVolume;

    /**
     * True while the user drags the volume bar, so renderer volume reports do not move the thumb
     * under the finger.
     */
    private boolean isChangingVolume;

    // 播放器广播接收器
    private BroadcastReceiver mMusicPlayerReceiver = new BroadcastReceiver() {

        // Turns player broadcasts into calls. LOCAL actions pass "-1" as the device id and REMOTE
        // actions pass the device id extra, so the handlers can tell which player reported.
        // Buffer, renderer volume and preemption events go to mHandler as messages.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                DebugLog.e(TAG, "接收到广播事件action==" + action);

                // Actions are compared in order; only actions added to the filter in bindEvents
                // reach this receiver.
                if (action.equals("PLAYER_SERVICE_START")) {
                    DebugLog.d(TAG, "PlayerService 启动完成~");
                    // Closing the dialog first also cancels its timer, so the loading timeout
                    // cannot fire in the middle of setup.
                    closeLoadingDialog();
                    afterServiceStart();
                } else if (action.equals("PLAY_ERROR_LOCAL_AUDIO")) {
                    checkErrorMsg(true, intent.getExtras().getInt("BROADCAST_EXTRA_INFO"),
                            intent.getExtras().getInt("BROADCAST_EXTRA_INFO_EXTRA"), "-1");
                } else if (action.equals("PLAY_ERROR_REMOTE_AUDIO")) {
                    checkErrorMsg(false, intent.getExtras().getInt("BROADCAST_EXTRA_INFO"),
                            intent.getExtras().getInt("BROADCAST_EXTRA_INFO_EXTRA"), intent
                                    .getExtras().getString("BROADCAST_EXTRA_INFO_DEVICEID"));
                } else if (action.equals("PLAY_COMPLETE_LOCAL_AUDIO")) {
                    doPlayComplete(true, intent.getExtras().getBoolean("BROADCAST_EXTRA_INFO"), "-1");
                } else if (action.equals("PLAY_COMPLETE_REMOTE_AUDIO")) {
                    doPlayComplete(false, intent.getExtras().getBoolean("BROADCAST_EXTRA_INFO"), intent
                            .getExtras().getString("BROADCAST_EXTRA_INFO_DEVICEID"));
                } else if (action.equals("PLAY_ITEM_CHANGE_LOCAL_AUDIO")) {
                    doItemChange(true, intent.getExtras().getInt("BROADCAST_EXTRA_INFO"), "-1");
                } else if (action.equals("PLAY_ITEM_CHANGE_REMOTE_AUDIO")) {
                    doItemChange(false, intent.getExtras().getInt("BROADCAST_EXTRA_INFO"), intent
                            .getExtras().getString("BROADCAST_EXTRA_INFO_DEVICEID"));
                } else if (action.equals("PLAY_STATE_CHANGE_LOCAL_AUDIO")) {
                    doStateChange(true, intent.getExtras().getInt("BROADCAST_EXTRA_INFO"), "-1");
                } else if (action.equals("PLAY_STATE_CHANGE_REMOTE_AUDIO")) {
                    doStateChange(false, intent.getExtras().getInt("BROADCAST_EXTRA_INFO"), intent
                            .getExtras().getString("BROADCAST_EXTRA_INFO_DEVICEID"));
                } else if (action.equals("PLAY_BUFFER_UPDATE_LOCAL_AUDIO")) {
                    Message msg = new Message();
                    msg.what = RECEIVER_MSG_BUFFER_UPDATE;
                    // arg1 carries the integer extra.
                    msg.arg1 = intent.getExtras().getInt("BROADCAST_EXTRA_INFO");
                    mHandler.sendMessage(msg);
                } else if (action.equals("AUDIO_DMR_VOLUME_UPDATE")) {
                    Message msg = new Message();
                    msg.what = RECEIVER_MSG_DMR_VOLUME_UPDATE;
                    msg.arg1 = intent.getExtras().getInt("BROADCAST_EXTRA_INFO");
                    // obj carries the reporting device id; the handler case uses only arg1 and
                    // checks the push flag instead.
                    msg.obj = intent.getExtras().getString("BROADCAST_EXTRA_INFO_DEVICEID");
                    mHandler.sendMessage(msg);
                } else if (action.equals("AUDIO_DMR_PREEMPTED")) {
                    Message msg = new Message();
                    msg.what = RECEIVER_MSG_DMR_PREEMPTED;
                    // Only the device id is sent; the handler pulls back from mOtherDeviceID.
                    msg.obj = intent.getExtras().getString("BROADCAST_EXTRA_INFO_DEVICEID");
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.i(TAG, "onCreate-----");

        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be in place before initViews looks up the views.
        setContentView(R.layout.audio_player);
        // Views are bound before bindEvents attaches listeners. bindEvents also registers the
        // receiver before the service is started below, so the PLAYER_SERVICE_START broadcast sent
        // after init can reach it.
        initViews();
        bindEvents();

        // 判断是否由机顶盒进入
        String which = getIntent().getStringExtra("extra");
        // Only the MagicBaseFragment.ISMAGICBOX extra sets mIsMagicImage. That flag switches
        // titles to getTitle and turns on the playlist paging requests.
        if (which != null) {
            if (which.equals(MagicBaseFragment.ISMAGICBOX)) {
                mIsMagicImage = true;
            }
        }

        // When the service already runs, setup happens now. Otherwise the loading dialog, with its
        // 20 s timeout, waits for the PLAYER_SERVICE_START broadcast to call afterServiceStart.
        if (MediaPlayerManager.getInstance().isPlayerServiceStarted()) {
            DebugLog.i(TAG, "onCreate---服务已启动,直接执行后续操作~");
            afterServiceStart();
        } else {
            DebugLog.i(TAG, "onCreate---服务未启动,等待服务启动后续操作~");
            showLoadingDialog();
            MediaPlayerManager.getInstance().init(getApplicationContext());
        }

        DebugLog.i(TAG, "onCreate end----");

        // 机顶盒获取数据
        uiCallBackListener = new M660XmlParser.UICallBackListener() {
            @Override
            public void onSuccessedSeq(int command, int cmdseq, int state) {
                // Command 14 is the only success this listener acts on; every other command falls
                // to the default branch and is ignored.
                switch (command) {
                case 14:
                    if (null == mMediaInfo) {
                        mMediaInfo = new ArrayList<DataBaseInfo>();
                    }
                    // Clearing before copying leaves mMediaInfo holding only this reply's items.
                    mMediaInfo.clear();
                    mMediaInfo.addAll(mXmlParser.getlistinfo());
                    Log.d(TAG, "COMMAND_AUDIO :::::--> 11----- " + mMediaInfo.size());
                    // cmdseq is the command id stored in mDataMap when getListData or
                    // checkNextSuffeIndex sent the request.
                    CommandPageInfo indexInfo = mDataMap.get(cmdseq);
                    if (null != indexInfo && null != mMediaInfo && mMediaInfo.size() > 0) {
                        List<PlayListItemInfo> mDatas = MediaPlayerManager.getInstance().getPlaylist();
                        int startIndex = indexInfo.getmBeginIndex();
                        int endIndex = indexInfo.getmEndIndex();
                        // Page bounds are stored 1-based, so subtracting 1 gives playlist indices.
                        // A page 18#68 becomes indices 17..67 and is applied only if both ends lie
                        // inside the playlist and the reply holds exactly 68 - 18 + 1 = 51 items.
                        int mDataStartIndex = startIndex - 1;
                        int mDataEndIndex = endIndex - 1;
                        Log.d(TAG, "COMMAND_AUDIO :::::--> 22---- " + mDataStartIndex + " :: " + mDataEndIndex);
                        if (mDataStartIndex >= 0 && mDataEndIndex >= 0 && mDataStartIndex < mDatas.size()
                                && mDataEndIndex < mDatas.size() && mDataStartIndex <= mDataEndIndex
                                && (endIndex - startIndex + 1 == mMediaInfo.size())) {
                            // j walks the reply from 0 while i walks the playlist window, so reply
                            // item j fills playlist index mDataStartIndex + j.
                            int j = 0;
                            for (int i = mDataStartIndex; i <= mDataEndIndex; i++) {
                                PlayListItemInfo info = mDatas.get(i);
                                if (info != null && info.getItemNode() != null) {
                                    // Only items still missing their data path are replaced; items
                                    // that were already filled stay as they are.
                                    if (TextUtils.isEmpty(info.getItemNode().getData())) {
                                        // The write goes to the device id from
                                        // GlobalVariables.getLastPushDMR, which onPause stores
                                        // from mOtherDeviceID.
                                        MediaPlayerManager.getInstance().setPlaylistItem(1,
                                                String.valueOf(GlobalVariables.getLastPushDMR()), i,
                                                DLNAInfoUtil.convert(mMediaInfo.get(j)));
                                    }
                                }
                                j++;
                            }
                        }
                        // The entry is removed once a reply is consumed, whether or not the bounds
                        // matched.
                        mDataMap.remove(cmdseq);
                    }
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onError(int command, int cmdseq, int errorType) {
                // The shared utility maps errorType to errorInfo. For command 13 the page entry is
                // removed so a failed request does not stay in mDataMap, and the two known
                // errorInfo values each show their own toast.
                CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType,
                        new CommErrorStringUtil.UICallBackErrorListener() {
                            @Override
                            public void onError(int command, int cmdseq, int errorType, int errorInfo) {
                                if (command == 13) {
                                    if (mDataMap.containsKey(cmdseq)) {
                                        mDataMap.remove(cmdseq);
                                    }
                                }
                                if (errorInfo == CommErrorStringUtil.ERROR_TYPE_UNKNOWN_ENSEND_NEXT) {
                                    showToast(R.string.error_noknown, 0);
                                }
                                if (errorInfo == CommErrorStringUtil.ERROR_TYPE_UNREGISTER) {
                                    showToast(R.string.error_unregister, 0);
                                }
                            }
                        });
                Log.d(TAG, "MusicPlayerActivity------command=" + command + ",cmdseq=" + cmdseq + ",errorType="
                        + errorType);
            }
        };
        // Fetches the parser singleton; requests pass uiCallBackListener explicitly each time.
        mXmlParser = M660XmlParser.getInstance(this);

        // 随机模式回调下一列表
        nextSuffeIndexCallBackListener = new NextSuffeIndexCallBackListener() {
            @Override
            public void onSuccessedSeq(boolean isSuccess, int nextShuffleIndex) {
                // On a successful shuffle-index callback from the manager, a page request may be
                // sent for the items around the coming index.
                if (isSuccess) {
                    checkNextSuffeIndex(nextShuffleIndex);
                }
            }
        };
        // onDestroy sets this back to null so the manager stops calling into a finished activity.
        MediaPlayerManager.getInstance().setNextSuffeIndexCallBackListener(nextSuffeIndexCallBackListener);

    }

    /**
     * Runs once the player service is available: reads the launch state, then starts playback.
     * initCurrentPlayItemInfo and initFromOpenMode call finish() on bad input, and the isFinishing
     * check then keeps initPlayTask from playing or touching a null item.
     */
    private void afterServiceStart() {
        setDefaultValues();

        if (!isFinishing()) {
            initPlayTask();
        }
    }

    private void initPlayTask() {
        // The two flags are independent. A list click aimed at a renderer sets both, so this local
        // branch is skipped and the push branch below runs instead.
        if (isNeedPlay && !isNeedPush) {
            MediaPlayerManager.getInstance().play(0, 2, "-1");
            DebugLog.i(TAG, "初始化进行播放");
        }

        if (isNeedPush) {
            // The local player is stopped before the renderer starts, so the same list does not
            // play in two places.
            MediaPlayerManager.getInstance().stop(2, false, "-1");
            MediaPlayerManager.getInstance().play(0, 2, mOtherDeviceID);
            DebugLog.i(TAG, "长按推送到" + mOtherDeviceID);
        }

        DebugLog.i(TAG, "resetUIData first time=====");
        DebugLog.i(TAG, isPlayingToOtherDevice ? ("远端/" + mOtherDeviceID) : ("本地/-1播放,播放索引==" + mSelectedIndex));

        // currentAudioItemInfo is passed in, so resetUIData skips its index lookup and shows the
        // item resolved from the intent.
        if (isPlayingToOtherDevice) {
            resetUIData(false, mSelectedIndex, currentAudioItemInfo, mOtherDeviceID);
        } else {
            resetUIData(true, mSelectedIndex, currentAudioItemInfo, "-1");
        }

        // One refresh right away; the repeating loop starts when a playing state report or
        // onResume posts UPDATE_PROGERSS.
        freshProgressBar();
    }

    private void initViews() {

        // Every later method assumes these lookups found their views in R.layout.audio_player.
        mTopAlertMessageRL = (TopAlertMessageRL) findViewById(R.id.top_alert_rl);

        mTopbarTitle = (TextView) findViewById(R.id.music_topbar_title);

        mBeamToButton = (ImageView) findViewById(R.id.btn_control_beam);

        mIvBackMusic = (ImageView) findViewById(R.id.iv_back_music);

        mIvTopbarChooseDevice = (ImageView) findViewById(R.id.music_topbar_choose_icon);

        mAudioPlayeModeButton = (ImageView) findViewById(R.id.iv_play_mode);

        mPlayOrPauseButton = (Button) findViewById(R.id.btn_control_play_or_pause);

        mPreButton = (Button) findViewById(R.id.btn_control_pre);

        mNextButton = (Button) findViewById(R.id.btn_control_next);

        currentTime = (TextView) findViewById(R.id.tv_current_time);

        mTotalTime = (TextView) findViewById(R.id.tv_total_time);

        mTrackName = (MarqueeTextView) findViewById(R.id.music_name);

        mArtistName = (MarqueeTextView) findViewById(R.id.music_artist);

        mBackgroundImage = (RelativeLayout) findViewById(R.id.audio_player);

        mCurrentAlbumImage = (ImageView) findViewById(R.id.music_left_image);

        mLyricView = (LyricView) findViewById(R.id.music_lyric);

        mLyricTipsView = (TextView) findViewById(R.id.music_lyric_tips);

        mRelativeLayoutLyric = (RelativeLayout) findViewById(R.id.music_lyric_layout);

        seekBar = (SeekBar) findViewById(R.id.sb_music_progress);

        mVolumeButton = (ImageView) findViewById(R.id.btn_control_volume);

        mVolumeBar = (VerticalSeekBar) findViewById(R.id.volume_control_bar);

        volumeBarLayout = (ViewGroup) findViewById(R.id.rl_audio_volume_bar);

        mBeamPlayTV = (ImageView) findViewById(R.id.tv_music_play_tv);

        mBeamPlayInfo = (MarqueeTextView) findViewById(R.id.tv_music_play_info);

    }

    private void bindEvents() {
        mBeamToButton.setOnClickListener(mBeamButtonListener);

        mIvBackMusic.setOnClickListener(mOnClickListener);

        mIvTopbarChooseDevice.setOnClickListener(mChooseDeviceOnClickListener);

        mAudioPlayeModeButton.setOnClickListener(mAudioPlayeModeButtonListener);

        mPlayOrPauseButton.setOnClickListener(mPlayPauseListener);

        mPreButton.setOnClickListener(mPlayPreListener);

        mNextButton.setOnClickListener(mPlayNextListener);

        seekBar.setOnSeekBarChangeListener(mSeekListener);
        // Takes every touch while the duration is zero or unknown, so the bar cannot be dragged
        // and no seek is worked out against a zero duration.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int mDuration = MediaPlayerManager.getInstance().getDuration(
                        2, getCurrentDeviceId());
                if (mDuration <= 0) {
                    return true;
                }
                return false;
            }
        });

        mVolumeButton.setOnClickListener(mVolumeListener);
        mVolumeBar.setOnSeekBarChangeListener(mVolumeBarListener);

        // onTouchEvent feeds touches to this detector whenever the volume bar is hidden.
        mGestureDetector = new GestureDetector(getApplicationContext(), new MyGestureListener());

        // 设置广播接收器
        IntentFilter filter = new IntentFilter();
        // Each action here is matched in mMusicPlayerReceiver; the receiver stays registered until
        // onDestroy.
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
        filter.addAction("PLAYER_SERVICE_START");
        registerReceiver(mMusicPlayerReceiver, filter);
    }

    private void setDefaultValues() {
        // Sets the 0..1000 scale used by freshProgressBar, the seek listener and
        // processPlayToOtherDevice.
        seekBar.setMax(PROGRESS_MAX);

        // fillAlbumArt and changeUIToRemotePlay read mResources, so it must be set before playback
        // starts and resetUIData runs.
        mResources = getResources();

        // 需要初始化播放实例之后
        initCurrentPlayItemInfo();
    }

    /**
     * 获取媒体详细信息
     */
    private void initCurrentPlayItemInfo() {
        // Picks the launch path. With no data URI it is an in-app launch, either the now-playing
        // entry (IS_FROM_PLAYING) or a list click; with a data URI it is an external open. The
        // in-app paths then show the manager's current play mode without a toast, while open mode
        // sets mode 0 itself.
        DebugLog.i(TAG, "音乐信息初始化开始...");
        Intent intent = getIntent();

        if (intent.getDataString() == null) {

            mIsFromPlaying = intent.getBooleanExtra("IS_FROM_PLAYING", false);

            if (mIsFromPlaying) {
                DebugLog.i(TAG, "由正在播放按钮/已播放音乐item/通知栏 进入音乐播放器");
                initFromPlayingButton();
            } else {
                DebugLog.i(TAG, "由音乐列表点击进入音乐播放器");
                initFromItemClick(intent);
            }

            changePlayMode(MediaPlayerManager.getInstance().getPlayMode(2,
                    getCurrentDeviceId()), false);
        } else {
            DebugLog.i(TAG, "由打开方式进入音乐播放器");
            initFromOpenMode(intent);
        }

        // set button UI
        if (MediaPlayerManager.getInstance().getPlayState(2, getCurrentDeviceId()) == 2) {
            // State 2 is the state the logs call playing; any other state shows the play icon.
            DebugLog.d(TAG, "初始化播放按钮变成暂停图标(playing)");
            setPlayPauseButtonImage(true);
        } else {
            DebugLog.d(TAG, "初始化播放按钮变成播放图标("
                    + MediaPlayerManager.getInstance().getPlayState(2,
                            getCurrentDeviceId()) + ")");
            setPlayPauseButtonImage(false);
        }

        // A missing item, item node or data path ends the screen with an error toast.
        // afterServiceStart then sees isFinishing and skips initPlayTask.
        if (currentAudioItemInfo == null || currentAudioItemInfo.getItemNode() == null
                || currentAudioItemInfo.getItemNode().getData() == null) {
            showToast(R.string.audioPlayer_ErrorFile, 0);
            DebugLog.e(TAG, "current AudioItemInfo is null,finish-----");
            finish();
            return;
        }
    }

    /**
     * 由音乐列表点击进入音乐播放器
     * 
     * @param intent
     */
    private void initFromItemClick(Intent intent) {
        // A list click carries the target device and the playlist index; a device id of "-1" means
        // play locally.
        mOtherDeviceID = intent.getStringExtra("CHOICED_DEVICE_ID");
        mSelectedIndex = intent.getIntExtra("PLAY_INDEX", 0);
        // The item is then read from the playlist the manager holds for that device at that index.
        isPlayingToOtherDevice = !mOtherDeviceID.equals("-1");

        // 根据索引获取当前歌曲
        currentAudioItemInfo = MediaPlayerManager.getInstance().getPlayListItemByIndex(
                2, mOtherDeviceID, mSelectedIndex);

        // Both paths ask for playback; a remote target also sets isNeedPush, which initPlayTask
        // handles first.
        isNeedPlay = true;

        if (isPlayingToOtherDevice) {
            DebugLog.i(TAG, "由列表进入音乐播放器,播放并推送");
            isNeedPush = true;
        } else {
            DebugLog.i(TAG, "由列表进入音乐播放器,本地播放");
        }

    }

    /**
     * 由正在播放按钮进入音乐播放器
     */
    private void initFromPlayingButton() {
        // 如果当前正在播放音乐
        PlayingInfo info = null;

        // 获得多个设备正在播放的
        List<PlayingInfo> mPlayingInfos = MediaPlayerManager.getInstance().getPlayingInfo();
        // Goes through every playing entry with no break, so a later audio entry overwrites an
        // earlier one and the last audio entry decides both the item and the device id.
        if (mPlayingInfos != null) {
            for (PlayingInfo playingInfo : mPlayingInfos) {
                if (playingInfo.getPlayListItemInfo() != null
                        && "audio".equals(playingInfo.getPlayListItemInfo().getItemMediaType())) {
                    info = playingInfo;
                    mOtherDeviceID = info.getDeviceId();
                }
            }
        }

        // With no audio entry, currentAudioItemInfo stays null and initCurrentPlayItemInfo
        // finishes the screen.
        if (info != null) {
            // 有播放
            currentAudioItemInfo = info.getPlayListItemInfo();

        }

        // mOtherDeviceID keeps its "-1" default when nothing matched, which means local playback.
        isPlayingToOtherDevice = !mOtherDeviceID.equals("-1");
    }

    /**
     * 由文件管理打开方式进入音乐播放器
     * 
     * @param intent
     */
    private void initFromOpenMode(Intent intent) {
        // Turns an external URI into a file path, looks it up in the media store and installs it
        // as a one-item local playlist. The flag set here makes back stop the player.
        isFromOpenMode = true;
        String filePath = Uri.decode(intent.getDataString());
        if (filePath.startsWith("file://")) {
            filePath = filePath.substring(7);
        } else if (filePath.startsWith("content://")) {
            ContentResolver cr = getContentResolver();
            // For content URIs the path comes from the _data column, index 1 in the projection.
            // With no rows, filePath keeps the decoded URI string.
            Cursor c = cr.query(Uri.parse(intent.getDataString()), new String[] {
                    "_id", "_data"
            }, null, null, null);
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    filePath = c.getString(1);
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "open mode exception !");
            } finally {
                // The cursor is closed in finally, whether reading worked or threw.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        }

        DebugLog.i(TAG, "filePath-----$" + filePath);
        List<PlayListItemInfo> infolist = new ArrayList<PlayListItemInfo>();

        List<DLNAAudioInfo> audioList = DLNAProvider.getAudioFromMediaStoreByDataPath(getApplicationContext(),
                filePath);
        // Only the first media-store match is used as the track.
        if (audioList != null && audioList.size() > 0) {
            currentAudioItemInfo = DLNAInfoUtil.convert(audioList.get(0));
            infolist.add(currentAudioItemInfo);
            mExplorerPlayList = infolist;
            // The one-item list goes to the local player at index 0.
            MediaPlayerManager.getInstance().setPlaylist(1, "-1", 0, infolist);
            isNeedPlay = true;

            // 默认播放模式：顺序播放
            changePlayMode(0, false);
        } else {
            // start scan
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // When the store has no entry, a media-scan request for the file is broadcast, and the
            // screen closes with an error toast.
            scanIntent.setData(Uri.fromFile(new File(filePath)));
            getApplication().sendBroadcast(scanIntent);

            showToast(R.string.play_error_dlg_msg_3, 0);
            DebugLog.w(TAG, "init from open mode wrong!!!finish-----");
            finish();
            return;
        }
    }

    /**
     * Routes every manager call: mOtherDeviceID while pushing, otherwise "-1". Any old id left in
     * mOtherDeviceID is ignored while the flag is false.
     */
    private String getCurrentDeviceId() {
        return isPlayingToOtherDevice ? mOtherDeviceID : "-1";
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.i(TAG, "onStart-----");
    }

    @Override
    public void onResume() {
        /* add for Google Analytics */
        GoogleAnalyticsParser.sendTrackerView(this, "MusicPlayer");
        super.onResume();
        DebugLog.i(TAG, "onResume-----");

        // Hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // onStop removed any pending UPDATE_PROGERSS, so the refresh loop restarts here when the
        // player is in state 2.
        if (MediaPlayerManager.getInstance().getPlayState(2, getCurrentDeviceId()) == 2) {
            DebugLog.e(TAG, "执行进度刷新");
            mHandler.sendEmptyMessage(UPDATE_PROGERSS);
        }

        DebugLog.i(TAG, "onResume-----end");
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.i(TAG, "onPause-----");

        // Also cancels the loading timer so its timeout task does not run while the screen is
        // hidden.
        closeLoadingDialog();

        // Writes the current target and push flag to shared state. The paging callback reads
        // getLastPushDMR back, and Integer.parseInt needs an integer string here.
        GlobalVariables.setLastPushDMR(Integer.parseInt(mOtherDeviceID));
        Util.IS_PLAYING_TO_OTHER_DEVICE = isPlayingToOtherDevice;

        DebugLog.i(TAG, "onPause-----end");
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.i(TAG, "onStop-----");
        // Stops the 500 ms refresh loop while the screen is not visible; onResume or a playing
        // state report starts it again.
        mHandler.removeMessages(UPDATE_PROGERSS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.i(TAG, "onDestroy-----");
        // Pairs with registerReceiver in bindEvents; no player broadcast reaches this activity
        // after this.
        unregisterReceiver(mMusicPlayerReceiver);
        MediaPlayerManager.getInstance().setNextSuffeIndexCallBackListener(null);

        mLyricView.setThreadNull();

        if (mAudioManager != null)
            mAudioManager = null;

        if (mGestureDetector != null)
            mGestureDetector = null;

        if (mExplorerPlayList != null)
            mExplorerPlayList = null;

        if (mCurrentAlbumImage != null)
            mCurrentAlbumImage = null;

        if (currentAudioItemInfo != null)
            currentAudioItemInfo = null;

        if (mResources != null)
            mResources = null;

        // Cancels a pending loading timeout so its task cannot post to mHandler after the screen
        // is gone.
        if (timer != null) {
            if (timerTask != null) {
                timerTask.cancel();
                timer.cancel();
            }
        }

        // Clears the cached bitmaps; fillAlbumArt would build a new manager if it ran again.
        if (null != mBitmapManager) {
            mBitmapManager.clear();
            mBitmapManager = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        DebugLog.i(TAG, "onNewIntent-----");
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it.
        setIntent(intent);
    }

    @Override
    public boolean onKeyUp(int keycode, KeyEvent event) {
        boolean ret = false;
        // Back in open mode stops the local player before the normal key handling. Volume keys
        // show the volume bar for 5 s, move its thumb to the manager's volume for the current
        // device, and consume the event.
        if (KeyEvent.KEYCODE_BACK == keycode) {
            if (isFromOpenMode) {
                MediaPlayerManager.getInstance().stop(2, false, "-1");
            }
            ret = super.onKeyUp(keycode, event);
        } else if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN || keycode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeBarLayout.setVisibility(View.VISIBLE);

            // Removing before posting restarts the 5 s hide countdown instead of adding a second
            // runner.
            mHandler.removeCallbacks(mHideVolumeBarRunner);
            mHandler.postDelayed(mHideVolumeBarRunner, CONTROL_BAR_HIDE_TIME);

            mVolumeBar.setProgress(MediaPlayerManager.getInstance().getVolume(
                    2, getCurrentDeviceId()));

            ret = true;
        } else {
            ret = super.onKeyUp(keycode, event);
        }

        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch while the volume bar shows only hides it; otherwise the event goes to the
        // gesture detector. Returning true takes every touch that reaches the activity.
        if (volumeBarLayout.getVisibility() == View.VISIBLE) {
            hideVolumeBar();
        } else if (null != mGestureDetector) {
            // Exceptions from the detector are logged and swallowed so one bad event does not
            // crash the screen.
            try {
                mGestureDetector.onTouchEvent(event);
            } catch (NullPointerException ex) {
                DebugLog.e(TAG, ex.toString());
            } catch (IllegalArgumentException ex) {
                DebugLog.e(TAG, ex.toString());
            }
        }
        return true;
    }

    /**
     * Main-thread dispatcher for the loading timer, relayed broadcasts and the lyric threads; UI
     * changes started from background threads arrive here.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Posted by the loading timer once TIMEOUT_DELAY has passed.
            case HANDLER_LOADINGTIMEOUT:
                showToast(R.string.common_loading_timeout, 0);

                DebugLog.d(TAG, "HANDLER_LOADINGTIMEOUT--finish");
                if (isToFinishAfterTimeOut) {
                    finish();
                } else {
                    closeLoadingDialog();
                }
                break;

            // Loop that posts itself again: each run refreshes once and queues the next run 500 ms
            // later. Removing pending copies first merges duplicates from other senders into one
            // pending message.
            case UPDATE_PROGERSS:
                freshProgressBar();

                mHandler.removeMessages(UPDATE_PROGERSS);
                Message message = mHandler.obtainMessage(UPDATE_PROGERSS);
                mHandler.sendMessageDelayed(message, REFURBISH_SLOT);
                break;

            // Hides the lyric panel with a slide-out animation.
            case MSG_HIDDEN_LYRIC:
                if (!isPlayingLyric) {
                    mHandler.removeCallbacks(mShowLyricRunner);
                    isPlayingLyric = false;
                }
                mRelativeLayoutLyric.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_out);
                mRelativeLayoutLyric.startAnimation(animation);
                break;
            case MSG_VISIBLE_LYRIC:
                // Lyrics show only for local playback. Setting isPlayingLyric makes later
                // MSG_NO_LYRIC messages do nothing.
                if (!isPlayingToOtherDevice) {
                    updateLrcByTime();
                    isPlayingLyric = true;
                }
                break;
            case MSG_NO_LYRIC:
                // Shows the no-lyric tip unless lyrics are already up; the text tells a missing
                // lyric apart from having no connected network.
                if (!isPlayingToOtherDevice && !isPlayingLyric) {
                    mLyricView.setVisibility(View.GONE);
                    mLyricTipsView.setVisibility(View.VISIBLE);
                    if (isNetWorkConnect()) {
                        mLyricTipsView.setText(getResources().getString(R.string.music_lyric_none));
                    } else {
                        mLyricTipsView.setText(getResources().getString(R.string.music_lyric_network));
                    }
                }
                break;
            case MSG_AUTO_HIDDEN_LYRIC:
                // Also cancels a pending delayed show so the tip is not replaced right away.
                mHandler.removeCallbacks(mShowLyricRunner);
                isPlayingLyric = false;
                if (!isPlayingToOtherDevice) {
                    mLyricView.setVisibility(View.GONE);
                    mLyricTipsView.setVisibility(View.VISIBLE);
                    mLyricTipsView.setText(getResources().getString(R.string.music_lyric_none));
                }
                break;
            case MSG_LOADING_LYRIC:
                // Tip shown while the online search runs.
                if (!isPlayingToOtherDevice) {
                    mLyricView.setVisibility(View.GONE);
                    mLyricTipsView.setVisibility(View.VISIBLE);
                    mLyricTipsView.setText(getResources().getString(R.string.music_lyric_search_from_network));
                }
                break;
            case MSG_LYRIC_ERROR:
                // Posted when the search takes too long or parsing throws; it also cancels any
                // pending delayed show.
                mHandler.removeCallbacks(mShowLyricRunner);
                isPlayingLyric = false;
                if (!isPlayingToOtherDevice) {
                    mLyricView.setVisibility(View.GONE);
                    mLyricTipsView.setVisibility(View.VISIBLE);
                    mLyricTipsView.setText(getResources().getString(R.string.music_lyric_error));
                }
                break;

            case MSG_UPDATE_VOLUME:
                // obj holds the Integer volume. The setter runs on a new thread so the main thread
                // does not wait for the call. getCurrentDeviceId is read when that thread runs.
                final int seekVolume = (Integer) (msg.obj);
                new Thread() {
                    @Override
                    public void run() {
                        MediaPlayerManager.getInstance().setVolume(seekVolume,
                                2, getCurrentDeviceId());
                    }
                }.start();
                break;

            case RECEIVER_MSG_DMR_VOLUME_UPDATE:
                // A renderer volume report moves the bar only while pushing and while the user is
                // not dragging; a hidden bar is shown and scheduled to hide again.
                if (!isChangingVolume && isPlayingToOtherDevice) {
                    DebugLog.d(TAG, "远端音量改变 == " + msg.arg1);

                    if (volumeBarLayout.getVisibility() == View.INVISIBLE) {
                        volumeBarLayout.setVisibility(View.VISIBLE);
                        mHandler.removeCallbacks(mHideVolumeBarRunner);
                        mHandler.postDelayed(mHideVolumeBarRunner, CONTROL_BAR_HIDE_TIME);
                    }

                    desiredVolume = msg.arg1;
                    mVolumeBar.setProgress(desiredVolume);
                }
                break;

            // Another controller took the renderer, so playback moves to the local player at the
            // renderer's index and position. The push flag is cleared first so resetUIData looks
            // the item up in the local list that was just copied.
            case RECEIVER_MSG_DMR_PREEMPTED:
                DebugLog.d(TAG, "DMR抢占");
                // 远端被抢 更换为本地播放
                isPlayingToOtherDevice = false;
                int index = MediaPlayerManager.getInstance().getCurrentPlayingIndex(
                        2, mOtherDeviceID);
                int mPosition = MediaPlayerManager.getInstance().getPlayingPosition(
                        2, mOtherDeviceID);
                List<PlayListItemInfo> list = MediaPlayerManager.getInstance().getPlaylist(mOtherDeviceID,
                        2);
                MediaPlayerManager.getInstance().setPlaylist(1,
                        "-1", index, list);

                MediaPlayerManager.getInstance().play(mPosition, 2,
                        "-1");

                resetUIData(true, index, null, "-1");
                mHandler.sendEmptyMessage(UPDATE_PROGERSS);

                showErrorTipsOnTop(R.string.common_sync_dmr_steal);
                break;
            default:
                break;
            }
        }
    };

    private View.OnClickListener mChooseDeviceOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Device picker in the top bar, visible while pushing. Choosing the same renderer does
            // nothing; a different one stops the current renderer and pushes there from the
            // current seek position.
            if (v == mIvTopbarChooseDevice) {
                MediaPlayerManagerUtils.pushToOtherDevice(MusicPlayerActivity.this, false, true,
                        new MediaPlayerManagerUtils.PushCallBack() {
                            @Override
                            public void onSelectedDevice(Device device) {
                                if (!mOtherDeviceID.equals(String.valueOf(device.getDeviceID()))) {
                                    // stop last device
                                    MediaPlayerManager.getInstance().stop(2, false,
                                            mOtherDeviceID);

                                    // play at new device
                                    processPlayToOtherDevice(String.valueOf(device.getDeviceID()));
                                }
                            }

                            @Override
                            public void onDMRInvalid() {
                                showErrorTipsOnTop(R.string.common_no_renderer_exist);
                            }

                            @Override
                            public void onSelectInvalidDevice(Device device) {
                                showErrorTipsOnTop(R.string.common_selected_dmr_down);
                            }
                        });
            }
        }
    };

    /**
     * 返回按钮事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mIvBackMusic) {
                onBackPressed();
            }
        };
    };

    private View.OnClickListener mPlayPreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Remote: the loading dialog waits for the renderer's next state or item report, or
            // for the 20 s timeout. Local: a check for playlist items with missing data is queued.
            if (isPlayingToOtherDevice) {
                showLoadingDialog();
            } else {                
                getListData();
            }
            
    
            List<PlayListItemInfo> infos = MediaPlayerManager.getInstance().getPlaylist(
                    getCurrentDeviceId(), 2);
            /* 若播放列表只有一首,则提示已经是第一首 */
            if (infos != null && infos.size() == 1) {
                showToast(R.string.common_the_first_media, 0);
                // The dialog opened above is closed here because playPre is not called.
                closeLoadingDialog();
            } else {                
                MediaPlayerManager.getInstance().playPre();
            }
        }
    };

    private View.OnClickListener mPlayNextListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same flow as previous-track: the dialog waits on remote reports and a local press
            // queues the data check.
            if (isPlayingToOtherDevice) {
                showLoadingDialog();
            } else {                
                getListData();
            }
        
            List<PlayListItemInfo> infos = MediaPlayerManager.getInstance().getPlaylist(
                    getCurrentDeviceId(), 2);
            /* 若播放列表只有一首,则提示已经是最后一首 */
            if (infos != null && infos.size() == 1) {
                showToast(R.string.common_the_last_media, 0);
                // The dialog opened above is closed here because playNext is not called.
                closeLoadingDialog();
            } else {                
                MediaPlayerManager.getInstance().playNext();
            }

        }
    };

    private View.OnClickListener mPlayPauseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Only remote commands show the dialog; doStateChange closes it when the renderer
            // answers.
            if (isPlayingToOtherDevice) {
                showLoadingDialog();
            }

            int mCurrentState = MediaPlayerManager.getInstance().getPlayState(
                    2, getCurrentDeviceId());
            // State 2 (playing) and state 3 (buffering, per doStateChange's logs) pause; any other
            // state resumes. The icon is not changed here, since doStateChange sets it when the
            // player reports.
            if ((mCurrentState == 2)
                    || (mCurrentState == 3)) {
                MediaPlayerManager.getInstance().pause(2, getCurrentDeviceId());
                DebugLog.d(TAG, "点击暂停按钮,当前设备" + getCurrentDeviceId());
            } else {
                MediaPlayerManager.getInstance().resume(2, getCurrentDeviceId());
                DebugLog.d(TAG, "点击播放按钮,当前设备" + getCurrentDeviceId());
            }

        }
    };

    private View.OnClickListener mBeamButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The beam button switches between push and pull: while pushing it opens the pull
            // dialog, otherwise the push picker.
            if (isPlayingToOtherDevice) {
                stopPlayToOtherDevice();
            } else {
                playToOtherDevice(false);
            }
        }

    };

    private View.OnClickListener mAudioPlayeModeButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 获取当前mode-->更换mode-->更改图标
            int mNewMode = (MediaPlayerManager.getInstance().getPlayMode(2,
                    getCurrentDeviceId()) + 1)
                    % 3;

            MediaPlayerManager.getInstance().setPlayMode(mNewMode, 2,
                    getCurrentDeviceId());
            changePlayMode(mNewMode, true);
        }
    };

    private final View.OnClickListener mVolumeListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            // Toggles the volume bar. Opening it syncs the thumb to the current device's volume
            // and starts the 5 s hide countdown.
            if (volumeBarLayout.getVisibility() == View.INVISIBLE) {
                volumeBarLayout.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(mHideVolumeBarRunner);
                mHandler.postDelayed(mHideVolumeBarRunner, CONTROL_BAR_HIDE_TIME);
                mVolumeBar.setProgress(MediaPlayerManager.getInstance().getVolume(
                        2, getCurrentDeviceId()));
            } else {
                volumeBarLayout.setVisibility(View.INVISIBLE);
            }
        }

    };

    /**
     * Sends volume changes through MSG_UPDATE_VOLUME. A drag sends at most one message per 100 ms,
     * and release always sends a final one. For moves at 0, 50 and 120 ms, messages go out at 0
     * and 120 ms, then the release value.
     */
    private final SeekBar.OnSeekBarChangeListener mVolumeBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the auto-hide during the drag; onStopTrackingTouch posts it again.
            mHandler.removeCallbacks(mHideVolumeBarRunner);
            isChangingVolume = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar volumeBar) {
            desiredVolume = volumeBar.getProgress();
            mHandler.postDelayed(mHideVolumeBarRunner, CONTROL_BAR_HIDE_TIME);
            final int objectVolume = volumeBar.getProgress();
            mLastVolumeTime = new Date().getTime();
            // Removing queued volume messages means only the newest value is applied.
            mHandler.removeMessages(MSG_UPDATE_VOLUME);
            Message msg = mHandler.obtainMessage(MSG_UPDATE_VOLUME, objectVolume);
            mHandler.sendMessage(msg);
            isChangingVolume = false;
        }

        @Override
        public void onProgressChanged(SeekBar volumeBar, int progress, boolean fromUser) {
            if (fromUser) {
                desiredVolume = volumeBar.getProgress();
                final int objectVolume = volumeBar.getProgress();
                long nowTime = new Date().getTime();
                // mLastVolumeTime of 0 means nothing has been sent yet, so the first move always
                // goes out.
                if (mLastVolumeTime == 0 || ((nowTime - mLastVolumeTime) >= 100)) {
                    mLastVolumeTime = nowTime;
                    mHandler.removeMessages(MSG_UPDATE_VOLUME);
                    Message msg = mHandler.obtainMessage(MSG_UPDATE_VOLUME, objectVolume);
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    private final Runnable mHideVolumeBarRunner = new Runnable() {
        @Override
        public void run() {
            hideVolumeBar();
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
            // SeekBar的值发生改变
            if (arg2) {
                // During a drag only the labels change. Progress 500 on a 240000 ms track gives
                // (500/1000)*240000/1000 = 120 seconds. With no duration the total label shows
                // zero.
                int mDuration = MediaPlayerManager.getInstance().getDuration(2,
                        getCurrentDeviceId());
                float mPosition = Float.valueOf(String.valueOf(arg1));

                if (mDuration > 0) {
                    mPosition = (mPosition / PROGRESS_MAX) * mDuration / 1000;
                } else {
                    mDuration = 0;
                }
                currentTime.setText(Util.makeTimeString(getApplicationContext(), (long) mPosition));
                mTotalTime.setText(Util.makeTimeString(getApplicationContext(), (long) (mDuration / 1000)));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
            // Pausing the refresh loop stops it from pulling the thumb back while the user drags.
            mHandler.removeMessages(UPDATE_PROGERSS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar mSeekbar) {
            // On release progress becomes milliseconds: 500 on a 240000 ms track seeks to 120000.
            // With duration 0 the raw progress is passed unchanged.
            float position = Float.valueOf(String.valueOf(mSeekbar.getProgress()));
            int mDuration = MediaPlayerManager.getInstance().getDuration(2,
                    getCurrentDeviceId());

            if (mDuration > 0) {
                // 进度转化为毫秒数
                position = (position / PROGRESS_MAX) * mDuration;
            }

            DebugLog.d(TAG, "onStopTrackingTouch()--设置进度" + position);
            MediaPlayerManager.getInstance().seekTo((int) position, 2,
                    getCurrentDeviceId());

            // A remote refresh waits 1 s after the seek; a local one runs at once.
            if (isPlayingToOtherDevice) {
                // 远端播放时延时刷新进度
                mHandler.sendEmptyMessageDelayed(UPDATE_PROGERSS, 1000);
            } else {
                mHandler.sendEmptyMessage(UPDATE_PROGERSS);
            }

        }
    };

    /**
     * 【刷新进度条】<BR>
     */
    private void freshProgressBar() {
        // Reads duration, position and buffer percent from the manager and redraws both labels and
        // both bar layers.
        int mDuration = MediaPlayerManager.getInstance().getDuration(2,
                getCurrentDeviceId());

        float currentPosition = MediaPlayerManager.getInstance().getPlayingPosition(
                2, getCurrentDeviceId());

        float secondaryprogressPosition = MediaPlayerManager.getInstance().getBufferPercent(
                2);

        // Negative positions become 0. A position past the duration, such as any position above a
        // -1 duration, zeroes the labels and both bars.
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        if (currentPosition > mDuration) {
            mTotalTime.setText(Util.makeTimeString(getApplicationContext(), 0));
            currentTime.setText(Util.makeTimeString(getApplicationContext(), 0));
            seekBar.setSecondaryProgress(0);
            seekBar.setProgress(0);
        } else {
            // Duration 240000 ms and position 60000 ms give labels of 240 and 60 seconds and
            // progress 1000*60000/240000 = 250; a 40 percent buffer gives secondary progress 400.
            // With both values 0, the float division gives NaN and the int cast turns it into 0.
            mTotalTime.setText(Util.makeTimeString(getApplicationContext(), mDuration / 1000));
            currentTime.setText(Util.makeTimeString(getApplicationContext(), (long) (currentPosition / 1000)));

            // mDuration单位为ms currentPosition单位为毫秒
            seekBar.setSecondaryProgress((int) (secondaryprogressPosition * PROGRESS_MAX / 100));
            seekBar.setProgress((int) (PROGRESS_MAX * currentPosition / mDuration));

        }

    }

    /**
     * 【延时展示歌词】<BR>
     */
    private void delayShowLyric() {
        // Restarts the 500 ms countdown for local playback; while pushing it does nothing.
        if (!isPlayingToOtherDevice) {
            isPlayingLyric = false;
            mHandler.removeCallbacks(mShowLyricRunner);
            mHandler.postDelayed(mShowLyricRunner, CONTROL_LYRIC_SHOW_TIME);
        }
    }

    private Runnable mShowLyricRunner = new Runnable() {
        @Override
        public void run() {
            // Checks the push flag again when it runs, since playback may have moved to a renderer
            // during the delay.
            if (!isPlayingToOtherDevice) {
                showLyric();
            }
        }
    };

    /**
     * 【隐藏音量条】<BR>
     */
    private void hideVolumeBar() {
        volumeBarLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 【显示加载对话框】<BR>
     */
    private void showLoadingDialog() {
        // Replaces any earlier timer so only the newest 20 s timeout can fire; a cancelled
        // java.util.Timer cannot schedule again, so a new one is built.
        if (timer != null) {
            if (timerTask != null) {
                timerTask.cancel();
                timer.cancel();
            }
        }
        timer = new Timer("preparedTimeOut");
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(HANDLER_LOADINGTIMEOUT);
            }
        };
        // Removes a timeout already posted by an old timer so it cannot close the new dialog
        // early.
        mHandler.removeMessages(HANDLER_LOADINGTIMEOUT);
        timer.schedule(timerTask, TIMEOUT_DELAY);

        if (mLoadingDialog == null) {
            // Built once and kept; it cannot be cancelled, so back does not close it while
            // waiting.
            mLoadingDialog = new AlertDialog.Builder(this).create();
            mLoadingDialog.setCancelable(false);
        }
        // No dialog is shown on a finishing activity. The window gets the progress layout after
        // show, which replaces the empty AlertDialog body.
        if (!isFinishing()) {
            if ((mLoadingDialog != null) && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
                Window window = mLoadingDialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setContentView(R.layout.loading_progressbar);
            }
        }
    }

    /**
     * 机顶盒设置
     */
    /*
     * 定义播放列表数据的保存类
     */
    public M660XmlParser mXmlParser;

    /**
     * 1-based first and last item numbers of one paging request, kept in mDataMap under its
     * command id until the reply or error arrives.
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

    private M660XmlParser.UICallBackListener uiCallBackListener;

    /**
     * Paging direction: true when the current index moved forward or stayed put, found by
     * comparing newfirst, the latest index, with oldfirst, the one before it.
     */
    public boolean gridDerector = true;

    public int oldfirst = 0;

    public int newfirst = 0;

    /**
     * Command id to requested page. The request paths add entries, and the success and command-13
     * error callbacks remove them.
     */
    private HashMap<Integer, CommandPageInfo> mDataMap = new HashMap<Integer, CommandPageInfo>();

    private NextSuffeIndexCallBackListener nextSuffeIndexCallBackListener;

    private Thread FindDeviceThread;

    /**
     * 随机模式回调下一列表
     */
    public interface NextSuffeIndexCallBackListener {
        public void onSuccessedSeq(boolean isSuccess, int nextShuffleIndex);
    };

    /**
     * magicbox获取列表
     * 
     * @param nextShuffleIndex
     */
    private void checkNextSuffeIndex(final int nextShuffleIndex) {
        // For flagged sources in play mode 3, the shuffle mode named in the comments, asks on a
        // worker thread for up to 40 items on each side of the coming index. Index 10 in a
        // 100-item list sends 0#50; index 80 sends 40#99.
        if (mIsMagicImage) {
            int currentMode = MediaPlayerManager.getInstance().getPlayMode(2,
                    getCurrentDeviceId());
            int currentIndex = MediaPlayerManager.getInstance().getCurrentPlayingIndex(
                    2, getCurrentDeviceId());
            // Nothing is requested when the coming index equals the current one.
            if (currentMode == 3 && currentIndex != nextShuffleIndex) {
                FindDeviceThread = new Thread() {
                    public void run() {
                        int listSize = MediaPlayerManager.getInstance().getPlaylist(getCurrentDeviceId(),
                                2).size();
                        // Indices outside the playlist send no request.
                        if (nextShuffleIndex > -1 && nextShuffleIndex < listSize) {
                            int startItem = (nextShuffleIndex - 40) <= 0 ? 0 : (nextShuffleIndex - 40);
                            int i = nextShuffleIndex + 40 >= listSize - 1 ? listSize - 1 : nextShuffleIndex + 40;

                            String inData = String.valueOf(startItem) + "#" + String.valueOf(i);
                            // The command id is incremented before use so each request gets a new
                            // key; the page is stored under that key for the reply callback.
                            mXmlParser.getAudiosInfo(++MagicBoxClientActivityEvent.commandId, DlnaApplication
                                    .getUid(), MagicBoxClientActivityEvent.getmSelectedUserName(false), inData,
                                    uiCallBackListener);
                            mDataMap.put(MagicBoxClientActivityEvent.commandId, new CommandPageInfo(startItem, i));
                            Log.d(TAG, "getNextSuffeList,inData=" + inData);
                        }
                    }

                };
                FindDeviceThread.start();
            }
        }
    }

    /**
     * magicbox预取当前播放项附近的列表数据
     * 
     */
    private void getListData() {
        // 判断是否来自机顶盒
        if (mIsMagicImage) {
            // 获取播放模式
            int currentMode = MediaPlayerManager.getInstance().getPlayMode(2,
                    getCurrentDeviceId());
            // 判断播放模式是否是随机播放
            if (currentMode != 3) {
                // Only flagged sources outside mode 3 prefetch. Removing and posting again with no
                // delay leaves at most one pending run, so quick repeated taps merge.
                mHandler.removeCallbacks(mDataGetRunnable);
                mHandler.postDelayed(mDataGetRunnable, 0);
            }
        }

    }

    /**
     * Looks around the current index for an item still missing its data path. At the first one
     * found it asks for a page of 51 items near it and returns, so one run sends at most one
     * request.
     */
    private Runnable mDataGetRunnable = new Runnable() {
        @Override
        public void run() {
            // 取得数据
            int currentIndex = MediaPlayerManager.getInstance().getCurrentPlayingIndex(
                    2, getCurrentDeviceId());
            List<PlayListItemInfo> playListItemInfos = MediaPlayerManager.getInstance().getPlaylist();
            int currentListSize = playListItemInfos.size();
            // newfirst and oldfirst move only when the index changes, so a second run at the same
            // index keeps the last direction.
            if (newfirst != currentIndex) {
                oldfirst = newfirst;
                newfirst = currentIndex;
            }
            gridDerector = newfirst - oldfirst >= 0;
            Log.d(TAG, "galleryStopSroll,currentItem=" + currentIndex + ",gridDerector=" + gridDerector);
            if (gridDerector) {
                // The forward window is current-3..current+7, kept inside the list. Index 20 in
                // 100 items checks 17..27; a gap asks for 18#68 (window start + 1 to that + 50).
                // Index 95 checks 92..99, and the page moves back to 50#100.
                int checkStartIndex = currentIndex - 3;
                int checkEndIndex = currentIndex + 7;
                if (checkStartIndex <= 0) {
                    checkStartIndex = 0;
                }
                if (checkEndIndex >= (currentListSize - 1)) {
                    checkEndIndex = currentListSize - 1;
                }
                for (int i = checkStartIndex; i <= checkEndIndex; i++) {
                    PlayListItemInfo info = playListItemInfos.get(i);
                    if (info != null && info.getItemNode() != null
                            && TextUtils.isEmpty(info.getItemNode().getData())) {
                        int startItem = checkStartIndex + 1;
                        int endItem = startItem + 50;
                        if (endItem > currentListSize) {
                            endItem = currentListSize;
                            startItem = endItem - 50;
                            if (startItem <= 0) {
                                startItem = 1;
                            }
                        }
                        String inData = String.valueOf(startItem) + "#" + String.valueOf(endItem);
                        mXmlParser.getAudiosInfo(++MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(),
                                MagicBoxClientActivityEvent.getmSelectedUserName(false), inData, uiCallBackListener);

                        Log.d(TAG, "mXmlParser getAudiosInfo :::::--> " + inData);

                        mDataMap.put(MagicBoxClientActivityEvent.commandId, new CommandPageInfo(startItem, endItem));
                        return;
                    }
                }
            } else {
                // The backward window is current-7..current+3, and the page ends at window end +
                // 1. Index 20 checks 13..23; end 24 gives start -26, which becomes 1, giving 1#51.
                int checkStartIndex = currentIndex - 7;
                int checkEndIndex = currentIndex + 3;
                if (checkStartIndex <= 0) {
                    checkStartIndex = 0;
                }
                if (checkEndIndex >= (currentListSize - 1)) {
                    checkEndIndex = currentListSize - 1;
                }
                for (int i = checkStartIndex; i <= checkEndIndex; i++) {
                    PlayListItemInfo info = playListItemInfos.get(i);
                    if (info != null && info.getItemNode() != null
                            && TextUtils.isEmpty(info.getItemNode().getData())) {
                        int endItem = checkEndIndex + 1;
                        int startItem = endItem - 50;
                        if (startItem <= 0) {
                            startItem = 1;
                            endItem = startItem + 50;
                            if (endItem >= currentListSize) {
                                endItem = currentListSize;
                            }
                        }
                        String inData = String.valueOf(startItem) + "#" + String.valueOf(endItem);
                        mXmlParser.getAudiosInfo(++MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(),
                                MagicBoxClientActivityEvent.getmSelectedUserName(false), inData, uiCallBackListener);

                        Log.d(TAG, "mXmlParser getAudiosInfo :::::--> " + inData);
                        mDataMap.put(MagicBoxClientActivityEvent.commandId, new CommandPageInfo(startItem, endItem));
                        return;
                    }
                }
            }
        }
    };

    /**
     * 【关闭加载对话框】<BR>
     */
    private void closeLoadingDialog() {
        // Also clears isToFinishAfterTimeOut and cancels the timer, so a closed dialog leaves no
        // timeout task behind.
        isToFinishAfterTimeOut = false;
        try {
            if (timer != null) {
                if (timerTask != null) {
                    timerTask.cancel();
                    timer.cancel();
                }
            }

            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (RuntimeException e) {
            // If dismiss throws, the dialog reference is dropped and the next showLoadingDialog
            // builds a new one.
            mLoadingDialog = null;
        }

    }

    private BitmapManager mBitmapManager;

    /**
     * Set from the launching intent's extra; chooses title over name and turns on the paging
     * paths.
     */
    private boolean mIsMagicImage = false;

    /**
     * 填充专辑图片
     */
    private void fillAlbumArt() {
        // getDimension returns pixels for the screen density, so the thumbnail size needs no
        // further scaling.
        float thumbWidth = mResources.getDimension(R.dimen.audio_player_thumb_width);
        float thumbHeight = mResources.getDimension(R.dimen.audio_player_thumb_height);
        /* 分辨率适配 */
        mThumbWidthPx = (int) thumbWidth;
        mThumbHeightPx = (int) thumbHeight;

        DebugLog.d(TAG, "thumb-----$" + mThumbWidthPx + "x" + mThumbHeightPx);

        // Built on first use and then reused across tracks; onDestroy clears it.
        if (mBitmapManager == null) {
            mBitmapManager = new FullImageBitmapManager(getApplicationContext());
            mBitmapManager.setDefaultResource(R.drawable.music_normal_background);
            mBitmapManager.setMusicThumeDefault(R.drawable.music_back_normal, R.drawable.music_back);
            mBitmapManager.setShowThumbFirst(false);
        }

        // 不带封面或无法从后台获取到封面情况
        if (currentAudioItemInfo.getItemNode().getMetaData() == null) {
            // Without metadata the art is loaded from the file path into both the background and
            // the album view; otherwise the album art URI fills the album view only.
            mBitmapManager.setMediaType(1);
            mBitmapManager.loadMusicBitmap(currentAudioItemInfo.getId(), currentAudioItemInfo.getItemNode().getData(),
                    mBackgroundImage, mCurrentAlbumImage, mThumbWidthPx, mThumbHeightPx);

        } else {
            mBitmapManager.setMediaType(0);
            mBitmapManager.loadBitmap(currentAudioItemInfo.getId(), currentAudioItemInfo.getItemNode().getAlbumArtUri(),
                    mCurrentAlbumImage, mThumbWidthPx, mThumbHeightPx);
        }
    }

    /**
     * Switches the screen to a new item and target. A null info is looked up by index on the
     * device getCurrentDeviceId returns on entry, not on deviceId, so callers set the flag and id
     * first when they need the new device's list. A negative index is only logged.
     */
    private void resetUIData(boolean isLocal, int index, PlayListItemInfo info, String deviceId) {
        if (index < 0) {
            DebugLog.e(TAG, "刷新" + (isLocal ? "本地" : "远端") + "UI索引错误");
        }

        if (info == null) {
            currentAudioItemInfo = MediaPlayerManager.getInstance().getPlayListItemByIndex(
                    2, getCurrentDeviceId(), index);
        } else {
            currentAudioItemInfo = info;
        }

        // The local branch redraws before clearing the flag. The remote branch sets the flag and
        // id first because changeUIToRemotePlay parses mOtherDeviceID to find the renderer name.
        if (isLocal) {
            changeUIToLocalPlay();
            isPlayingToOtherDevice = false;
        } else {
            isPlayingToOtherDevice = true;
            mOtherDeviceID = deviceId;
            changeUIToRemotePlay();
        }

        volumeBarLayout.setVisibility(View.INVISIBLE);

        // Flagged items show their title, other items their name.
        mTopbarTitle.setText(mIsMagicImage ? currentAudioItemInfo.getItemNode().getTitle()
                : currentAudioItemInfo.getItemNode().getName());

        mTrackName.setText(mIsMagicImage ? currentAudioItemInfo.getItemNode().getTitle() + "　" : currentAudioItemInfo
                .getItemNode().getName() + "　");

        // Runs after changeUIToLocalPlay, so for AudioDataInfo items the "<unknown>" artist set
        // there is replaced with getmArtist here.
        if (currentAudioItemInfo.getItemNode() instanceof DLNAAudioInfo) {
            DLNAAudioInfo audioinfo = (DLNAAudioInfo) currentAudioItemInfo.getItemNode();
            mArtistName.setText(audioinfo.getArtist());
        } else if (currentAudioItemInfo.getItemNode() instanceof AudioDataInfo) {
            AudioDataInfo audioinfo = (AudioDataInfo) currentAudioItemInfo.getItemNode();
            mArtistName.setText(audioinfo.getmArtist());
        }
    }

    /**
     * Brings back the local layout. If the lyric panel is open it hides title and artist and
     * reloads lyrics for the new item.
     */
    private void changeUIToLocalPlay() {
        mBeamPlayTV.setVisibility(View.GONE);
        mBeamPlayInfo.setVisibility(View.INVISIBLE);

        mTrackName.setVisibility(View.VISIBLE);
        mArtistName.setVisibility(View.VISIBLE);
        mCurrentAlbumImage.setVisibility(View.VISIBLE);

        mBeamToButton.setImageResource(R.drawable.music_player_push_btn);

        // 更新歌词
        if (mRelativeLayoutLyric.getVisibility() == View.VISIBLE) {
            isPlayingLyric = false;
            mTrackName.setVisibility(View.GONE);
            mArtistName.setVisibility(View.GONE);
            mLyricView.setVisibility(View.GONE);
            mLyricTipsView.setVisibility(View.VISIBLE);
            mLyricTipsView.setText(getResources().getString(R.string.music_lyric_loading));
            showLyric();
        } else {
            mLyricTipsView.setText(getResources().getString(R.string.music_lyric_loading));
        }

        // 隐藏远端设备
        if (mIvTopbarChooseDevice.getVisibility() == View.VISIBLE) {
            // The device picker is only offered while pushing.
            mIvTopbarChooseDevice.setVisibility(View.INVISIBLE);
        }

        // Album art is reloaded for the new item on every local switch.
        fillAlbumArt();

        mTrackName.setText(mIsMagicImage ? currentAudioItemInfo.getItemNode().getTitle() + "　" : currentAudioItemInfo
                .getItemNode().getName() + "　");

        if (currentAudioItemInfo.getItemNode() instanceof DLNAAudioInfo) {
            DLNAAudioInfo audioinfo = (DLNAAudioInfo) currentAudioItemInfo.getItemNode();
            mArtistName.setText(audioinfo.getArtist());
        } else if (currentAudioItemInfo.getItemNode() instanceof AudioDataInfo) {
            mArtistName.setText("<unknown>");
        }
    }

    /**
     * Shows the pushing layout: the lyric panel closes, the device picker appears, and the banner
     * names the renderer.
     */
    private void changeUIToRemotePlay() {
        mBeamPlayTV.setVisibility(View.GONE);
        mBeamPlayInfo.setVisibility(View.VISIBLE);
        mTrackName.setVisibility(View.VISIBLE);
        mArtistName.setVisibility(View.VISIBLE);
        mCurrentAlbumImage.setVisibility(View.VISIBLE);
        mBeamToButton.setImageResource(R.drawable.music_player_pull_btn);

        // 不显示歌词
        if (mRelativeLayoutLyric.getVisibility() == View.VISIBLE) {
            mRelativeLayoutLyric.setVisibility(View.GONE);
            isPlayingLyric = false;
        }

        // 显示远端设备
        if (mIvTopbarChooseDevice.getVisibility() != View.VISIBLE) {
            mIvTopbarChooseDevice.setVisibility(View.VISIBLE);
        }

        // 显示正在推送到...
        final Device device = DeviceManager.getInstance().getDeviceDMRMap().get(Integer.parseInt(mOtherDeviceID));
        // The renderer name comes from the device map under the parsed id; an unknown device falls
        // back to a generic name string.
        if (device != null) {
            mOtherDeviceName = device.getFriendlyName();
        } else {
            mOtherDeviceName = mResources.getString(R.string.get_error_device_name);
        }
        String mBeamPlayInfoStr = mResources.getString(R.string.audioplayer_filename, mOtherDeviceName);

        mBeamPlayInfo.setText(mBeamPlayInfoStr);

        fillAlbumArt();
    }

    /**
     * 更改图标 显示toast
     * 
     * @Function: changePlayMode
     * @param mode
     * @param isOperateByMan
     *            void
     */
    private void changePlayMode(int mode, Boolean isOperateByMan) {
        // Maps 1, 2 and any other value (treated as 0) to an icon and tip, writes that mode to the
        // current device, and toasts only for user taps. A value such as 3 is therefore stored as
        // 0.
        String tipsText;
        int playModeResource;

        switch (mode) {
        case 1:
            DebugLog.i(TAG, "单曲循环");
            playModeResource = R.drawable.icon_playmode_repeat_single;
            MediaPlayerManager.getInstance().setPlayMode(1,
                    2, getCurrentDeviceId());
            tipsText = getResources().getString(R.string.audioPlayer_string_repeatsinglesong);
            break;
        case 2:
            DebugLog.i(TAG, "列表循环");
            playModeResource = R.drawable.icon_playmode_orderly;
            MediaPlayerManager.getInstance().setPlayMode(2,
                    2, getCurrentDeviceId());
            tipsText = getResources().getString(R.string.audioPlayer_string_repeatplaylist);
            break;
        default:
            DebugLog.i(TAG, "顺序播放");
            playModeResource = R.drawable.icon_playmode_repeat_list;
            MediaPlayerManager.getInstance().setPlayMode(0,
                    2, getCurrentDeviceId());
            tipsText = getResources().getString(R.string.audioPlayer_string_orderly);
            break;
        }

        mAudioPlayeModeButton.setImageResource(playModeResource);
        if (isOperateByMan) {
            if (uppertoast != null) {
                uppertoast.setText(tipsText);
                uppertoast.setDuration(Toast.LENGTH_SHORT);
            } else {
                uppertoast = Toast.makeText(getApplicationContext(), tipsText, Toast.LENGTH_SHORT);
            }
            // Placed 70 dp below the top, turned into pixels for the screen.
            uppertoast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
                    DensityUtils.dip2px(getApplicationContext(), 70));
            uppertoast.show();
        }
    }

    /**
     * 【推送到其他设备】<BR>
     * 
     * @Function: playToOtherDevice
     * @param isFlingUp
     *            void
     */
    private void playToOtherDevice(Boolean isFlingUp) {
        // 启动推送选择框
        MediaPlayerManagerUtils.pushToOtherDevice(this, isFlingUp, new MediaPlayerManagerUtils.PushCallBack() {
            @Override
            public void onSelectedDevice(Device device) {
                // First push: a chosen renderer starts from the current seek position through
                // processPlayToOtherDevice.
                processPlayToOtherDevice(String.valueOf(device.getDeviceID()));
            }

            @Override
            public void onDMRInvalid() {
                showErrorTipsOnTop(R.string.common_no_renderer_exist);
            }

            @Override
            public void onSelectInvalidDevice(Device device) {
                // An offline choice shows the banner directly.
                mTopAlertMessageRL.setAlertText(R.string.common_selected_dmr_down);
                mTopAlertMessageRL.show();
            }
        });
    }

    /**
     * Moves playback to renderer mDeviceId at the seek bar's position. An unknown id leaves the
     * push flag false and shows a failure tip. Otherwise the dialog waits for the renderer while
     * the local player stops and the list is handed over.
     */
    public void processPlayToOtherDevice(String mDeviceId) {
        int mDuration = MediaPlayerManager.getInstance().getDuration(2,
                getCurrentDeviceId());

        // Progress 250 on a 240000 ms track starts at 250*240000/1000 = 60000 ms; the long cast
        // keeps the product from overflowing int on long tracks.
        int startPosition = (int) ((long) seekBar.getProgress() * mDuration / PROGRESS_MAX);

        // 获取dmr设备
        Device dmr = DeviceManager.getInstance().getDeviceDMRMap().get(Integer.parseInt(mDeviceId));

        if (dmr == null) {
            isPlayingToOtherDevice = false;
            showErrorTipsOnTop(R.string.common_PlaytoOtherDevice_Failed);
            return;
        } else {
            showLoadingDialog();
        }

        // The index and playlist below are read from the device in use before this call.
        String lastDeviceId = getCurrentDeviceId();
        mOtherDeviceID = mDeviceId;

        if (!mOtherDeviceID.equals("-1")) {
            mOtherDeviceName = dmr.getFriendlyName();
        }

        int index = MediaPlayerManager.getInstance().getCurrentPlayingIndex(2,
                lastDeviceId);
        List<PlayListItemInfo> mPlayList = MediaPlayerManager.getInstance().getPlaylist(lastDeviceId,
                2);
        if (mPlayList == null) {
            DebugLog.e(TAG, "获得播放列表为空,当前是否推送中:" + isPlayingToOtherDevice);
        }

        DebugLog.i(TAG, "开始推送到机顶盒:" + mOtherDeviceID + "/播放index==" + index + "/当前进度==" + startPosition);

        isPlayingToOtherDevice = true;
        // The refresh loop stops here; the renderer's playing report starts it again through
        // doStateChange.
        mHandler.removeMessages(UPDATE_PROGERSS);

        // 停止本地播放
        MediaPlayerManager.getInstance().stop(2, false, "-1");

        // 推送必须设置播放列表
        MediaPlayerManager.getInstance().setPlaylist(1, mOtherDeviceID, index,
                mPlayList);
        // The renderer gets the playlist and index from the previous device through setPlaylist
        // before this play call.
        MediaPlayerManager.getInstance().play(startPosition, 2, mOtherDeviceID);

        // The push flag and id are already set, so resetUIData looks the item up on the new
        // renderer.
        resetUIData(false, index, null, mOtherDeviceID);
    }

    /**
     * 【停止当前推送】<BR>
     * 
     * @param isNeedStop
     */
    private void stopCurrentPush(boolean isNeedStop) {
        // Pulls playback back to the local player. Index and position are read from the renderer
        // before it stops, its playlist is copied to the local player at that index, and local
        // play resumes at that position. isNeedStop reaches stop inverted.
        isPlayingToOtherDevice = false;

        // 更换播放地址
        int index = MediaPlayerManager.getInstance().getCurrentPlayingIndex(
                2, mOtherDeviceID);
        int mCurrentPosition = MediaPlayerManager.getInstance().getPlayingPosition(
                2, mOtherDeviceID);
        DebugLog.i(TAG, "从设备" + mOtherDeviceID + "拉回===>" + index);

        MediaPlayerManager.getInstance().stop(2, !isNeedStop, mOtherDeviceID);
        MediaPlayerManager.getInstance().setPlaylist(1, "-1",
                index,
                MediaPlayerManager.getInstance().getPlaylist(mOtherDeviceID, 2));

        resetUIData(true, index, null, "-1");

        MediaPlayerManager.getInstance().play(mCurrentPosition, 2,
                "-1");
        mHandler.sendEmptyMessage(UPDATE_PROGERSS);
    }

    /**
     * 【停止远端推送并拉回】<BR>
     */
    private void stopPlayToOtherDevice() {

        // The pull dialog reports a device whose UDN is "-1" for local playback, another device to
        // switch renderers, or null when the renderer is gone.
        MediaPlayerManagerUtils.stopPushToOtherDevice(this, false, new MediaPlayerManagerUtils.PullCallBack() {
            @Override
            public void onStopToDevice(Device device) {
                if (device != null) {
                    if ("-1".equals(device.getUDN())) {
                        stopCurrentPush(true);
                    } else {
                        MediaPlayerManager.getInstance().stop(2, false,
                                mOtherDeviceID);
                        processPlayToOtherDevice(String.valueOf(device.getDeviceID()));
                    }
                } else {
                    // DMR设备下线用户选择本地播放或取消
                    stopCurrentPush(false);
                }
            }
        });
    }

    /**
     * 更改播放按钮图标 切换本地或远端刷新播放按钮样式
     * 
     * @param isPlaying
     *            true 中间按钮为暂停 false 反之
     */
    private void setPlayPauseButtonImage(boolean isPlaying) {
        if (isPlaying) {
            mPlayOrPauseButton.setBackgroundResource(R.drawable.music_player_pause_btn);
        } else {
            mPlayOrPauseButton.setBackgroundResource(R.drawable.music_player_play_btn);
        }
    }

    /**
     * 【歌词展示】<BR>
     * 
     * @Function: showLyric
     */
    private void showLyric() {
        // Looks for a .lrc file next to the audio file: "music/song.mp3" gives "music/song.lrc". A
        // local file shows at once; otherwise a watchdog thread starts a search thread and waits
        // up to 20 s. A path with no dot after its first character skips lyrics.
        String data = "";
        if (currentAudioItemInfo.getItemNode() instanceof DLNAAudioInfo) {
            DLNAAudioInfo audioinfo = (DLNAAudioInfo) currentAudioItemInfo.getItemNode();
            data = audioinfo.getData();
        } else if (currentAudioItemInfo.getItemNode() instanceof AudioDataInfo) {
            AudioDataInfo audioinfo = (AudioDataInfo) currentAudioItemInfo.getItemNode();
            data = audioinfo.getData();
        }

        int lastPointIndex = data.lastIndexOf(".");
        if (lastPointIndex > 0) {
            String lrcName = data.substring(0, lastPointIndex + 1) + "lrc";
            try {
                mHandler.removeCallbacks(mShowLyricRunner);
                isPlayingLyric = false;
                final LRCUtil lrcParser = LRCUtil.getInstance();
                Boolean isLrcReady = lrcParser.parserFileToLrc(lrcName);
                // A ready local file posts MSG_VISIBLE_LYRIC at once.
                if (isLrcReady) {
                    mHandler.sendEmptyMessage(MSG_VISIBLE_LYRIC);
                } else {
                    Thread timeOutThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The inner thread does the search; the outer thread only enforces
                            // DOWNLOAD_LYRIC_TIME_OUT through join.
                            Thread thread = new Thread(new Runnable() {
                                public void run() {
                                    String title = "";
                                    // The search title falls back to the item name when the node
                                    // has no title.
                                    if (!TextUtils.isEmpty(currentAudioItemInfo.getItemNode().getTitle())) {
                                        title = currentAudioItemInfo.getItemNode().getTitle();
                                    } else {
                                        title = currentAudioItemInfo.getItemName();
                                    }
                                    String data = "", tempData = "", artist = "";
                                    LRCUtil tempLrcParser = LRCUtil.getInstance();
                                    if (currentAudioItemInfo.getItemNode() instanceof DLNAAudioInfo) {
                                        DLNAAudioInfo tempAudioInfo = (DLNAAudioInfo) currentAudioItemInfo.getItemNode();
                                        data = tempAudioInfo.getData();
                                        tempData = tempAudioInfo.getData();
                                        artist = tempAudioInfo.getArtist();
                                    } else if (currentAudioItemInfo.getItemNode() instanceof AudioDataInfo) {
                                        AudioDataInfo tempAudioInfo = (AudioDataInfo) currentAudioItemInfo.getItemNode();
                                        data = tempAudioInfo.getData();
                                        tempData = tempAudioInfo.getData();
                                        artist = "<unknown>";
                                    }

                                    /* 目前只支持中文歌词搜索下载 */
                                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(artist)
                                            && isLocalChinese()) {
                                        // Only devices with a Chinese locale search online; with
                                        // no connection the no-lyric tip is posted.
                                        boolean isNetWorkConnected = isNetWorkConnect();
                                        if (!isNetWorkConnected) {
                                            show_No_Lyric();
                                            DebugLog.i(TAG, "The network is no good-------------------------");
                                        } else {
                                            show_Loading_Lyric();

                                            int lastPointIndex = data.lastIndexOf(".");
                                            String lrcName = "";
                                            // The .lrc name is built only when the dot is neither
                                            // first nor last; otherwise SearchLrc gets an empty
                                            // name.
                                            if ((lastPointIndex > 0) && (lastPointIndex < (data.length() - 1))) {
                                                lrcName = data.substring(0, lastPointIndex + 1) + "lrc";
                                            }

                                            SearchLrc search = new SearchLrc(title, artist, lrcName);
                                            String lycText = search.fetchLyric();

                                            if (TextUtils.isEmpty(lycText)) {
                                                show_No_Lyric();
                                                return;
                                            }
                                            // The downloaded text is parsed into the LRCUtil
                                            // singleton, which is then set back to position 0.
                                            Boolean tempIsLrcReady = tempLrcParser.paser(lycText);
                                            if (tempIsLrcReady) {
                                                tempLrcParser.setParserUrl(tempData);
                                                tempLrcParser.setPos(0);
                                                tempLrcParser.getLRCByPos(0);
                                                // Lyrics show only if the screen still holds the
                                                // same file, so a result for a track left during the
                                                // download is not shown.
                                                PlayListItemInfo latestItem = currentAudioItemInfo;
                                                if (latestItem != null
                                                        && data.equals(latestItem.getItemNode().getData())) {
                                                    Message msg = new Message();
                                                    msg.what = MSG_VISIBLE_LYRIC;
                                                    mHandler.sendMessage(msg);
                                                    return;
                                                }
                                            }
                                        }
                                    }

                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Each helper posts its message and then sleeps 1 s on the search
                                // thread.
                                public void show_No_Lyric() {
                                    Message msg = new Message();
                                    msg.what = MSG_NO_LYRIC;
                                    mHandler.sendMessage(msg);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                public void show_Loading_Lyric() {
                                    Message msg = new Message();
                                    msg.what = MSG_LOADING_LYRIC;
                                    mHandler.sendMessage(msg);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }, "search lyric");
                            thread.start();
                            try {
                                thread.join(DOWNLOAD_LYRIC_TIME_OUT);
                            } catch (InterruptedException e) {
                                System.out.println("show lyric normally");
                            }
                            // Still running after 20 s: the search is interrupted and an error tip
                            // posted. Otherwise MSG_NO_LYRIC is posted even after success; it is
                            // queued after MSG_VISIBLE_LYRIC, whose handling set isPlayingLyric,
                            // so that case ignores it.
                            if (thread.isAlive()) {
                                thread.interrupt();
                                Message msg = new Message();
                                msg.what = MSG_LYRIC_ERROR;
                                mHandler.sendMessage(msg);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Message msg = new Message();
                                msg.what = MSG_NO_LYRIC;
                                mHandler.sendMessage(msg);
                                System.out.println("show lyric normally");
                            }
                        }
                    });
                    timeOutThread.start();
                }
            } catch (Exception ex) {
                // An exception while reading the local file waits 1 s on the calling thread, then
                // posts the error tip.
                DebugLog.w(TAG, ex);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_LYRIC_ERROR);
            }
        }
    }

    /**
     * 【刷新歌词】<BR>
     * 
     * @Function: updateLrcByTime
     */
    private void updateLrcByTime() {
        // Replaces the tip with the lyric view and starts it; any failure becomes MSG_LYRIC_ERROR.
        try {
            mLyricTipsView.setVisibility(View.GONE);
            mLyricView.setVisibility(View.VISIBLE);
            mLyricView.startOne(0, 0, MediaPlayerManager.getInstance());
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = MSG_LYRIC_ERROR;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 【网络是否可用】<BR>
     * 
     * @Function: isNetWorkConnect
     * @return boolean
     */
    private boolean isNetWorkConnect() {
        // True when any network reports CONNECTED; a null array counts as offline.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connManager.getAllNetworkInfo();
        if (info != null) {
            for (int j = 0; j < info.length; j++) {
                if (info[j].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 【手机语言是否中文】<BR>
     * 
     * @Function: isLocalChinese
     * @return boolean
     */
    private boolean isLocalChinese() {
        // Compares only the language code, so every zh locale counts whatever its region.
        if ("zh".equalsIgnoreCase(getResources().getConfiguration().locale.getLanguage())) {
            return true;
        }
        return false;
    }

    /**
     * Gives callers that hold this activity the item on screen.
     */
    public PlayListItemInfo getCurrentItem() {
        return currentAudioItemInfo;
    }

    /**
     * 【关闭弹出框】<BR>
     * 
     * @Function: dismissPopWindow
     */
    private void dismissPopWindow() {
        // Closes the base activity's hold popup only when it is showing.
        if (getHoldPopupWindow().isShowing()) {
            getHoldPopupWindow().dismiss();
        }
    }

    /**
     * 【播放完成】<BR>
     * 
     * @param isLocal
     * @param isListComplete
     * @param mDeviceId
     */
    private void doPlayComplete(boolean isLocal, boolean isListComplete, String mDeviceId) {
        // 更改播放按钮的图标
        setPlayPauseButtonImage(false);

        // A finished list closes the player, stopping the renderer first when remote; a finished
        // single item only resets the button icon.
        if (isListComplete) {
            DebugLog.d(TAG, "列表播放完毕");
            if (!isLocal) {
                // 远端
                MediaPlayerManager.getInstance().stop(2, false, mDeviceId);
            }
            finish();
        } else {
            DebugLog.d(TAG, "item播放完毕");
        }

    }

    /**
     * 【状态切换】<BR>
     * 
     * @param isLocal
     * @param state
     */
    private void doStateChange(boolean isLocal, int state, String mDeviceId) {

        // Every state report closes the loading dialog. Then 0 (stopped) and 1 (paused, only if
        // the manager confirms state 1 for that device) show the play icon and stop the loop; 2
        // (playing) shows pause and starts it; 3 (buffering) stops it and reopens the dialog when
        // remote.
        closeLoadingDialog();

        if (state == 0) {

            DebugLog.d(TAG, "停止");

            setPlayPauseButtonImage(false);
            mHandler.removeMessages(UPDATE_PROGERSS);
        } else if (state == 1) {

            DebugLog.d(TAG, "暂停");
            if (MediaPlayerManager
                    .getInstance()
                    .getPlayState(2, mDeviceId) == 1) {
                setPlayPauseButtonImage(false);
                mHandler.removeMessages(UPDATE_PROGERSS);
            } else {
                DebugLog.e(TAG, "暂停播放时获取状态不符");
            }

        } else if (state == 2) {

            DebugLog.d(TAG, "播放");
            setPlayPauseButtonImage(true);
            mHandler.sendEmptyMessage(UPDATE_PROGERSS);
            DebugLog.d(TAG, "开始刷新进度");
        } else if (state == 3) {

            DebugLog.d(TAG, "缓冲");
            if (!isLocal) {
                showLoadingDialog();
            }

            setPlayPauseButtonImage(false);
            mHandler.removeMessages(UPDATE_PROGERSS);
        }
    }

    private void doItemChange(boolean isLocal, int index, String mDeviceId) {

        // The play mode is read from the local player even for remote reports; in mode 1 the
        // dialog closes here.
        int playMode = MediaPlayerManager.getInstance().getPlayMode(2, "-1");

        if (playMode == 1) {
            closeLoadingDialog();
        }

        // 刷新UI
        if (index == -2) {
            // Index -2 and -3 mark the ends of the list and show the last-track and first-track
            // toasts.
            showToast(R.string.common_the_last_media, 0);
            closeLoadingDialog();
        } else if (index == -3) {
            showToast(R.string.common_the_first_media, 0);
            closeLoadingDialog();
        } else {

            /* 播放列表多于一首时刷新UI */
            List<PlayListItemInfo> infos = MediaPlayerManager.getInstance().getPlaylist(
                    mDeviceId, 2);

            // The UI changes only for lists with more than one item; a remote change keeps the
            // loading dialog up until the renderer's next state report.
            if ((infos != null) && (infos.size() > 1)) {
                if (!isLocal) {
                    showLoadingDialog();
                }
                resetUIData(isLocal, index, null, mDeviceId);
            }
        }

    }

    /**
     * 【判断是否出错】<BR>
     * 
     * @param isLocal
     * @param mErrorCode
     * @param mExtraInfo
     */
    private void checkErrorMsg(boolean isLocal, int mErrorCode, int mExtraInfo, String mDeviceId) {

        // Codes -101 to -51 and -3 only show a tip. -50, -7 and -4 also pull a remote session back
        // with false, and -5 and -2 with true (-2 shows no tip). -1 stops local playback and
        // closes; 0 from a remote success stops the local player.
        DebugLog.d(TAG, "checkErrorMsg:isLocal/mErrorCode/mExtraInfo/mDeviceId" + isLocal + "/" + mErrorCode + "/"
                + mExtraInfo + "/" + mDeviceId);
        closeLoadingDialog();
        switch (mErrorCode) {
        case -101:
            showErrorTipsOnTop(MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode,
                    2, isLocal));
            break;
        case -100:
            showErrorTipsOnTop(MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode,
                    2, isLocal));
            break;
        case -55:
            showErrorTipsOnTop(MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode,
                    2, isLocal));
            break;
        case -54:
            showErrorTipsOnTop(MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode,
                    2, isLocal));
            break;
        case -53:
            showErrorTipsOnTop(MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode,
                    2, isLocal));
            break;
        case -52:
            showErrorTipsOnTop(MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode,
                    2, isLocal));
            break;
        case -51:
            showErrorTipsOnTop(MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode,
                    2, isLocal));
            break;
        case -50:
            showErrorTipsOnTop(MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode,
                    2, isLocal));
            if (!isLocal) {
                // 远端
                stopCurrentPush(false);
                DebugLog.e(TAG, "播放/推送失败~执行拉回");
            }
            break;

        case -7:
            DebugLog.e(TAG, "未知播放错误!!!");
            showErrorTipsOnTop(MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode,
                    2, isLocal));
            if (!isLocal) {
                // 远端
                stopCurrentPush(false);
                DebugLog.e(TAG, "未知播放错误~执行拉回");
            }
            break;

        case -5:
            showErrorTipsOnTop(MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode,
                    2, isLocal));
            if (isLocal) {
                DebugLog.e(TAG, "本地错误-播放失败异常停止-5~");
                break;
            }
            DebugLog.e(TAG, "远端错误-播放器已停止-5~执行拉回");

            stopCurrentPush(true);

            break;

        case -4:
            DebugLog.e(TAG, "错误!!!WIFI断开~");
            showErrorTipsOnTop(MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode,
                    2, isLocal));
            if (!isLocal) {
                // 远端
                stopCurrentPush(false);
                DebugLog.d(TAG, "WIFI断开执行拉回~");
            }
            // 非本地媒体无法继续播放
            if (!Util.isLocalPlay(currentAudioItemInfo)) {
                // After Wi-Fi drops, an item that is not local cannot continue, so local playback
                // stops and the screen closes.
                MediaPlayerManager.getInstance().stop(2, false, "-1");
                finish();
            }
            break;

        case -3:
            DebugLog.e(TAG, "错误!!!SDCARD拔出~");
            showErrorTipsOnTop(MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode,
            2, isLocal));
            break;

        case -2:
            DebugLog.e(TAG, isLocal ? "本地错误" : "远端错误-DMR设备下线~");

            stopCurrentPush(true);

            break;

        case -1:
            DebugLog.e(TAG, "DMS设备下线~");
            showToast(MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode, 2, isLocal), 0);

            // DMS下线
            GlobalVariables.setmCurrentDeviceDown(true);
            // The media source going offline is recorded in GlobalVariables before the player
            // stops and the screen closes.
            MediaPlayerManager.getInstance().stop(2, false, "-1");
            finish();
            break;

        case 0:

            if (isLocal) {
                DebugLog.i(TAG, "本地推送/操作成功");
            } else {
                // After a successful remote push the local player is stopped so only the renderer
                // plays.
                MediaPlayerManager.getInstance().stop(2, false, "-1");
                DebugLog.i(TAG, "远端推送/操作成功");
            }

            break;

        default:
            break;
        }

    }

    /**
     * 【显示播放错误信息】<BR>
     * 
     * @param mErrorResId
     */
    private void showErrorTipsOnTop(int mErrorResId) {
        // A banner with no height yet is measured first so it has a size when shown.
        if (mTopAlertMessageRL.getHeight() == 0) {
            mTopAlertMessageRL.measure(0, 0);
        }
        // A resource id of -1 shows nothing.
        if (mErrorResId != -1) {
            DebugLog.i(TAG, "显示顶部错误信息==>" + getResources().getString(mErrorResId));
            mTopAlertMessageRL.setAlertText(mErrorResId);
            mTopAlertMessageRL.show();
        }
    }

    /**
     * Takes every fling; while the loading dialog shows it returns at once.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if ((mLoadingDialog != null) && mLoadingDialog.isShowing()) {
                return true;
            }
            if (volumeBarLayout.getVisibility() == View.VISIBLE) {
                int[] location = {
                        0, 0
                };
                volumeBarLayout.getLocationOnScreen(location);
                if (((e1.getX() > location[0]) && (e1.getX() < (location[0] + volumeBarLayout.getWidth())))
                        && ((e1.getY() > location[1]) && (e1.getY() < (location[1] + volumeBarLayout.getHeight())))) {
                }
            }
            return true;
        }
    }

}
