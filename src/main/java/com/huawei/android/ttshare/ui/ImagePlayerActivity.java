/*
 * Shows a full-screen image viewer that pages through an image playlist taken from
 * MediaPlayerManager. A CustomViewPager holds the pages and a thumbnail Gallery is kept in step
 * with it. The viewer supports pinch zoom and panning, a timed slideshow, pushing the current
 * image to a remote renderer and pulling it back, and share, delete, upload and download actions.
 * Startup runs onCreate and then afterServiceStart (initIntent, initData, initPlayTask), either at
 * once or when the PLAYER_SERVICE_START broadcast arrives. In the magic-box mode, entries start
 * with empty data and are filled in blocks: a pause in scrolling triggers reloadData, which builds
 * a date-range request, and uiCallBackListener copies the answer into mPlayListItemInfos. The
 * pager listener, handlers, timers and parser callbacks all read and update mLastPage,
 * mPlayListItemInfos, photoImageView and isPlayingToOtherDevice, and off-thread work reaches the
 * UI through mHandler or runOnUiThread.
 */
package com.huawei.android.ttshare.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.magicbox.fragment.MagicBaseFragment;
import com.huawei.android.ttshare.magicbox.fragment.MagicPhotoFragment;
import com.huawei.android.ttshare.magicbox.info.CommandPageInfo;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.player.syncplayer.ESyncType;
import com.huawei.android.ttshare.player.syncplayer.StateChangedListener;
import com.huawei.android.ttshare.player.syncplayer.StateChangedObject;
import com.huawei.android.ttshare.player.syncplayer.SyncFaildMessage;
import com.huawei.android.ttshare.player.syncplayer.SyncFailedListener;
import com.huawei.android.ttshare.player.syncplayer.SyncWorkerManager;
import com.huawei.android.ttshare.ui.adapter.GalleryAdapter;
import com.huawei.android.ttshare.ui.adapter.UponFragmentAdapter;
import com.huawei.android.ttshare.ui.animation.PlayToOtherDeviceAnimation;
import com.huawei.android.ttshare.ui.animation.PullBackToLocalAnimation;
import com.huawei.android.ttshare.ui.fragment.LocalBaseFragment;
import com.huawei.android.ttshare.ui.view.CustomViewPager;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.TopAlertMessageRL;
import com.huawei.android.ttshare.ui.view.UploadAlertDialog;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.FileInfo;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.Utils;
import com.huawei.android.ttshare.util.magicbox.util.DownLoadFileUtil;
import com.huawei.android.ttshare.util.magicbox.util.UpLoadDataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that implements the popup dismiss listener, which re-opens the push animation lock, and
 * the click listener for the header and footer buttons. onClick tells the buttons apart by
 * comparing the clicked view with the stored view fields.
 */
@SuppressLint("ValidFragment")
public class ImagePlayerActivity extends BaseActivity implements PopupWindow.OnDismissListener, View.OnClickListener {
    private static final String TAG = "IShare.ImagePlayersActivity";
    /**
     * Prefixed to the device IP and the parser's backup-list path in mBackUpHistoryCallBack to
     * form the URL from which the backup list is downloaded.
     */
    private static final String URLPREFIX = "http://";

    /* <公共变量====================================================> */

    public static final int DATASET_UPDATE_MSG = 1998;
    /**
     * Request code for the share chooser started with startActivityForResult; onActivityResult
     * compares against it before rewriting the window flags.
     */
    private static final int SHARE_TO_OTHERS_REQUEST_CODE = 257;

    /**
     * Local directory that receives the downloaded backup-list file; mDownLoadCallBack reads the
     * file back from here. The value is taken once, when the activity object is constructed.
     */
    private String mDownLoadDir = Environment.getExternalStorageDirectory().getPath();
    /**
     * Paths handed to UploadManager. uploadFile rebuilds this as a one-element list holding the
     * current entry's path before every non-skipped upload, and mUpLoadCommandCallBack reuses the
     * same list once the backup directory is known.
     */
    ArrayList<String> localPaths;
    /**
     * File names already present remotely, parsed from the downloaded backup list. getFileExist
     * compares the current entry's file name against them. The list stays empty until that
     * download has completed.
     */
    ArrayList<String> mRemoteFileList = new ArrayList<String>();
    /**
     * Parser callback built in initView only for the magic-box mode and null in every other mode.
     * It receives block loads, login results and delete results, and the re-login prompt is given
     * this same listener.
     */
    private M660XmlParser.UICallBackListener uiCallBackListener;
    /**
     * Entry chosen for upload or download. doUpLoadOrDownLoad sets it from the current page, and
     * uploadFile, getFileExist and mDownLoadCallBack read it later, partly on other threads.
     */
    PlayListItemInfo mPlayListItemInfo = null;
    /**
     * Built lazily and reused by showLoadingDialog; hideLoadingDialog and onDestroy dismiss it.
     */
    private AlertDialog mLoadingDialog;

    /**
     * 当前显示的图片
     */
    protected PlayListItemInfo currentImageItemInfo;
    /**
     * One-item playlist built by initFromOpenMode for an image opened from another app; the same
     * list is registered with MediaPlayerManager under device "-1".
     */
    private List<PlayListItemInfo> mExplorerPlayList;

    /**
     * 当前页
     */
    protected int mLastPage = 0;

    /**
     * 是否防治抖动
     */
    private boolean defer_time = true;

    /**
     * 防止抖动的延迟时间
     */
    private int defer_sleep_time = 2000;

    /**
     * 界面跳转相关参数====================================================>
     */
    private Boolean mIsNeedPush = false;
    /**
     * Set from the long-press push intent when sliding was enabled; initPlayTask then starts the
     * slideshow once the playlist is loaded.
     */
    private Boolean mIsNeedSlide = false;

    /**
     * 推送或幻灯片逻辑特殊判断====================================================>
     */

    // 判断推送是否是来自Camera
    private Boolean mIsFromCamera = false;

    // 是否已到最后一张
    private Boolean mIsLastItem = false;

    // 是否正在推送到其他设备
    private boolean isPlayingToOtherDevice = false;

    /**
     * 图片推送参数相关
     */
    private int mOtherDeviceID_Magic;

    /* <界面预加载变量 ==============================================> */

    /**
     * 预加载阈值
     */
    private int preloadPageThreshold;

    /**
     * 预加载阈值-默认
     */
    private static final int PRELOAD_PAGE_DEFAULT_THRESHOLD = 1;

    /**
     * 预加载阈值-远程
     */
    private static final int PRELOAD_PAGE_REMOTE_THRESHOLD = 0;

    /**
     * 预加载阈值-本地
     */
    private static final int PRELOAD_PAGE_LOCAL_THRESHOLD = 0;

    /**
     * 页边距
     */
    private static final int PAGE_MARGIN = 0;

    /**
     * 加载等待超时
     */
    private static final int LOAD_WAIT_TIME = 3000;

    /* <界面UI ==============================================> */

    /* <分享、上传、下载> */
    // 删除
    private static final int DELETE_SHOW_DIALOG = 0;
    /**
     * The three DELETE_SHOW_* codes drive mDeleteHandler in sequence: show the progress dialog,
     * delete on a worker thread, then update the list and dismiss the dialog on the main thread.
     */
    private static final int DELETE_SHOW_DELETE_FILE = 1;
    private static final int DELETE_SHOW_DISMISS = 2;
    public AlertDialog dialog_upload;// 上传
    /**
     * show_delete_dialog also uses this field for the busy dialog shown while a remote image
     * downloads for sharing; mShareFile dismisses it on both outcomes of that download.
     */
    public AlertDialog dialog_delete;// 删除
    // 下载进度
    private ProgressBar down_progressBar;
    /**
     * Download progress views looked up by setProgressbar and updated by mDownloadHandler and
     * resetDownloadProgressBar. They stay null until setProgressbar has run.
     */
    private TextView percent_textView;
    private TextView filename_textView;// 下载
    private TextView which_textView;// 下载
    private FrameLayout progressbar_layout;
    /**
     * Album-art URI of the remote image being shared; mShareFile takes the file name from its end
     * to find the downloaded copy.
     */
    private String path;

    // 上传取消框
    public AlertDialog uploadDialog;

    /* <图片基本控制UI> */
    // 头部控件
    private RelativeLayout mHeaderLayout;
    /**
     * Header text that shows either "page/total" or the remote device name; only
     * updateIndexTextView writes it.
     */
    private TextView mCurrentIndex;
    private ImageView mBackButton;
    /**
     * Made visible only while pushing to a remote device, so the user can switch renderers; hidden
     * again in local mode.
     */
    private ImageView mChooseDeviceButton;

    // 底部控件
    private LinearLayout mFooterLayout;
    private ImageView mFooterGallery;
    /**
     * Its icon switches between the push and pull drawables to reflect isPlayingToOtherDevice;
     * several paths set the icon directly.
     */
    protected ImageView mFooterPush;
    protected RelativeLayout mFooterShare;
    protected ImageView mFooterSlide;
    protected RelativeLayout mFooterDelete;
    /**
     * In the magic-box mode initView swaps this icon and its label to download. Clicks are handled
     * on mFooterUpLoadLayout, not on this view.
     */
    protected ImageView mFooterUpLoad;
    protected RelativeLayout mFooterUpLoadLayout;// 上传
    /**
     * Working playlist behind the pager, the Gallery and every index lookup, copied from
     * MediaPlayerManager in initData. In the magic-box mode, entries may hold empty data until a
     * block load fills them in. Deletes remove the entry here and in MediaPlayerManager at the
     * same index. Set to null in onDestroy.
     */
    private List<PlayListItemInfo> mPlayListItemInfos;
    /**
     * 底部工具栏title
     */
    private RelativeLayout mFooterContentLayout;

    /**
     * Gallery相关
     */
    private Gallery gallery;

    /**
     * viewPager 相关
     */
    private CustomViewPager viewPager;
    /**
     * Fragment adapter for the pager; its fragments list is read by page index to check whether
     * the visible page was built without an image URL.
     */
    private UponFragmentAdapter adapter;
    private FragmentManager fragmentMgr;
    /**
     * Thumbnail adapter over the same list as the pager. In the magic-box mode its oldfirst and
     * newfirst fields hold the last two selected positions, from which the scroll direction is
     * derived.
     */
    private GalleryAdapter mGalleryAdapter;

    /* <推送> */
    // 推送时封面位移动画-推送
    private ImageView coverImageView;
    /**
     * Moves the cover image away before the device picker opens for pushing; its end listener
     * opens the picker.
     */
    private PlayToOtherDeviceAnimation upAnimation;
    /**
     * Moves the cover image back when pulling; its end listener stops the remote session or
     * redirects it to another device.
     */
    private PullBackToLocalAnimation downAnimation;

    // 推送锁
    private boolean isAnimationEnabled = true;

    /* <滑动条> */
    // 加载进度布局
    private LinearLayout mProgressDialogLayout;
    // 显示顶部错误信息框控件
    private TopAlertMessageRL mTopAlertMessageRL;
    // 滑动动画UI
    private Animation slideOutUpAnimation;
    private Animation slideOutDownAnimation;
    private Animation slideInUpAnimation;
    private Animation slideInDownAnimation;

    /* <幻灯片相关> */
    /**
     * 幻灯片切换间隔
     */
    private static final int SLIDE_INTERVAL_VALUES = 5000;

    /**
     * 幻灯片定时器
     */
    private Timer mSlideTimer;
    /**
     * A new TimerTask and Timer are created every time the slideshow starts or resumes, because a
     * cancelled java.util.Timer cannot schedule again.
     */
    private TimerTask mSlideTimerTask;

    /**
     * 最大缩放倍数
     */
    private static final int MAX_ZOOM = 4;

    /**
     * 幻灯片播放时保持屏幕常亮
     */
    PowerManager.WakeLock wakeLock;

    /**
     * 是否正在自动播放幻灯片
     */
    private boolean isAutoSlideOn = false;
    /**
     * 图片总数
     */
    private int databaseRecordSize = 1;

    /**
     * 上次播放的设备ID
     */
    private String mOtherDeviceID = String.valueOf(-1);
    /**
     * Mode string from the intent extra "extra", compared with MagicBaseFragment.ISMAGICBOX,
     * LocalBaseFragment.ISMYPHONEFLAG and "isfromtranslate" to choose the footer actions. It may
     * be null.
     */
    String which = "";
    private EspeciallyAlertDialog mReChooseUserDialog;
    private EspeciallyAlertDialog mReloginDialog;
    /**
     * Browse type sent with every photo-block request; replaced by the intent extra
     * "currentPhotoType" when that extra is present and non-empty.
     */
    private String currentPhotoType = Contents.BROSWERTYPE_DAY;
    /**
     * Date groups with per-group item counts, taken from MagicPhotoFragment.instance. reloadData
     * walks them to turn absolute item numbers into per-group [title:begin:end] ranges.
     */
    private List<FloderDataInfo> mfolderinfo = new ArrayList<FloderDataInfo>();

    /**
     * Maps each block-request sequence number to the 1-based item range it asked for, so the
     * parser callback, which may arrive on another thread, knows where to place the results. It is
     * a synchronized map for that reason, and entries are removed once their answer or error has
     * been handled.
     */
    private Map<Integer, CommandPageInfo> mDataMap = Collections
            .synchronizedMap(new HashMap<Integer, CommandPageInfo>());

    /**
     * Scratch list that holds the parser's latest result set while onSuccessedSeq copies it into
     * the playlist.
     */
    private List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();
    /**
     * Set after a magic-box delete succeeds; finish() returns it to the caller so the caller can
     * reload its list.
     */
    private boolean isRefresh = false;
    /**
     * The single progress fragment reused by showDialog and dismissDialog during deletes.
     */
    DialogFragment dialogFragment;
    /**
     * Paging direction recorded by onPageSelected: true when the new page index is not lower than
     * the previous one. mDataGetRunnable uses it to choose which side of the current item to scan.
     */
    private boolean gridDerector = true;

    /* <公共UI/相关常量/======================================================================================> */

    /**
     * 手势判定值
     */
    private static final int FLING_MIN_X_DISTANCE = 120;
    private static final int FLING_MIN_Y_DISTANCE = 120;
    private static final int FLING_THRESHOLD_VELOCITY = 120;

    /**
     * 当前屏幕长宽
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    /**
     * 图片显示参数
     */
    private static final int NUM_CONTROLLER_AUTO_HIDE = 5 * 1000;
    private static final int ANIMATION_DURATION = 400;
    private static final int CONTROLBAR_ANIMATION_DURATION = 250;

    private static final int GALLERY_IMAGE_MARGIN = 3;
    private static final int GALLERY_IMAGE_ALPHA = 1;

    // 幻灯片播放和全屏切换时AUTO_HIDE
    public static final int DISMISS_CONTROLLER_MSG = 1994;
    /**
     * What-codes handled by mHandler. The page-sensitive ones carry a page index in arg1, and
     * mHandler ignores a message whose page is no longer current.
     */
    public static final int DISMISS_WAITING_MSG_NOCASE = 1995;
    public static final int DISMISS_WAITING_MSG = 1996;
    public static final int STOP_SLIDING = 1997;
    public static final int PUSH_LAST_PAGE = 1990;
    /**
     * Upload status codes handled by mUpdateHandler to show the queued or failed toast.
     */
    private static final int MESSAGE_ADD_UPLOADLIST = 555555;
    private static final int MESSAGE_UPLOAD_ERROR = 666666;
    private static final int NEXT_PAGE_MSG = 1999;
    public static final int START_SLIDING_IF_ALREADY_START_MSG = 2000;

    /**
     * Callback type for nextImageLoaderCallBack; bindEvent's implementation raises the pager's
     * offscreen limit to one page.
     */
    public interface UIUpdateCallBackListener {
        public void onNextImageSeq();
    }

    public UIUpdateCallBackListener nextImageLoaderCallBack = null;

    /* <开始/暂停/销毁/资源控制/系统事件/======================================================================================> */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the window and views, then either runs the playlist setup at once or starts the
        // player service and waits for PLAYER_SERVICE_START. mImagePlayerReceiver turns that
        // broadcast into afterServiceStart.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏，隐藏标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imageplayers_layout_main);
        // Static screen size read from the default display; zoom and pan code uses the measured
        // sizes of the image view instead.
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

        // --初始化图片View------------------------------------------------------>
        initView();
        // --绑定底部按钮事件------------------------------------------------------>
        bindEvent();

        // --服务已启动则直接初始化，否则等待服务启动广播------------------------------------------------------>
        if (MediaPlayerManager.getInstance().isPlayerServiceStarted()) {
            DebugLog.i(TAG, "onCreate---服务已启动,直接执行后续操作~");
            afterServiceStart();
        } else {
            DebugLog.i(TAG, "onCreate---服务未启动,等待服务启动后续操作~");
            // The loading dialog also arms a 3000 ms timeout; hideLoadingDialog cancels it when
            // the service-start broadcast arrives.
            showLoadingDialog();
            MediaPlayerManager.getInstance().init(getApplicationContext());
        }

        initAnimation();

        DebugLog.i(TAG, "onCreate end----");
        // mSyncWorkerManager is created here, after the rest of setup; playOnDMR and onDestroy are
        // the methods that use it.
        initPushSync();
    }

    /**
     * 初始化Player服务关联流程~
     */
    private void afterServiceStart() {
        // --根据不同模式执行不同初始化工作------------------------------------------------------>
        initIntent();
        // initIntent has to run first: it fixes mOtherDeviceID, mLastPage and
        // currentImageItemInfo. initData uses them to fetch the playlist and pick the local or
        // remote footer, and initPlayTask then starts a push or a slideshow from mLastPage.
        initData();
        initPlayTask();
    }

    /**
     * Carries out what the entry intent asked for: a push of mLastPage to mOtherDeviceID, a
     * slideshow with the start toast, or both, in that order.
     */
    private void initPlayTask() {
        if (mIsNeedPush) {
            processPlayToOtherDevice(mOtherDeviceID, mLastPage);
        }
        if (mIsNeedSlide) {
            startSlide(SLIDE_INTERVAL_VALUES, true);
        }
    }

    /**
     * init all animation
     */
    private void initAnimation() {
        // The control-bar animations translate by fractions of the parent height: slide-in runs
        // from -1.0 (above) or 1.0 (below) to 0, slide-out from 0 to -1.0 (up) or 2.0 (down).
        // Their listeners set the bars' visibility, so the shown or hidden state of the bars
        // follows these animations.
        slideInDownAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slideInDownAnimation.setDuration(CONTROLBAR_ANIMATION_DURATION);
        slideInDownAnimation.setInterpolator(new DecelerateInterpolator());
        slideInDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHeaderLayout.setVisibility(View.VISIBLE);
            }
        });

        slideInUpAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slideInUpAnimation.setDuration(CONTROLBAR_ANIMATION_DURATION);
        slideInUpAnimation.setInterpolator(new DecelerateInterpolator());
        slideInUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The footer becomes visible and interactive as soon as sliding in starts, so it
                // accepts taps during the animation.
                mFooterLayout.setVisibility(View.VISIBLE);
                mFooterLayout.setClickable(true);
                mFooterContentLayout.setClickable(true);
                mFooterLayout.setEnabled(true);
                mFooterContentLayout.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        slideOutUpAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, -1.0f);
        slideOutUpAnimation.setDuration(CONTROLBAR_ANIMATION_DURATION);
        slideOutUpAnimation.setInterpolator(new AccelerateInterpolator());
        slideOutUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding takes effect only at the end of the slide-out, and the footer is disabled
                // and made non-clickable so it ignores taps while hidden.
                mHeaderLayout.setVisibility(View.GONE);
                mFooterLayout.setVisibility(View.GONE);
                mFooterLayout.setClickable(false);
                mFooterContentLayout.setClickable(false);
                mFooterLayout.setEnabled(false);
                mFooterContentLayout.setEnabled(false);
            }
        });

        slideOutDownAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 2.0f);
        slideOutDownAnimation.setDuration(CONTROLBAR_ANIMATION_DURATION);
        slideOutDownAnimation.setInterpolator(new AccelerateInterpolator());
        slideOutDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reaches the same end state as slideOutUpAnimation; hideControlBar uses this
                // animation for the footer and its content row.
                mHeaderLayout.setVisibility(View.GONE);
                mFooterLayout.setVisibility(View.GONE);
                mFooterLayout.setEnabled(false);
                mFooterContentLayout.setEnabled(false);
                mFooterLayout.setClickable(false);
                mFooterContentLayout.setClickable(false);
            }
        });

        // Push animation: when it ends, the cover is hidden and a device picker opens. Choosing a
        // device pushes mLastPage to it, while a dead or missing renderer shows a banner at the
        // top.
        upAnimation = new PlayToOtherDeviceAnimation();
        upAnimation.setDuration(ANIMATION_DURATION);
        upAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (coverImageView != null) {
                    coverImageView.setVisibility(View.GONE);
                }
                MediaPlayerManagerUtils.pushToOtherDevice(ImagePlayerActivity.this, true,
                        new MediaPlayerManagerUtils.PushCallBack() {

                    @Override
                    public void onSelectedDevice(Device device) {
                        mOtherDeviceID = String.valueOf(device.getDeviceID());
                        processPlayToOtherDevice(mOtherDeviceID, mLastPage);
                    }

                    @Override
                    public void onSelectInvalidDevice(Device device) {
                        showTipsOnTop(R.string.common_selected_dmr_down);
                    }

                    @Override
                    public void onDMRInvalid() {
                        showTipsOnTop(R.string.common_no_renderer_exist);
                    }
                });
                // The lock is released as soon as the picker opens, whatever the user later
                // chooses.
                isAnimationEnabled = true;
            }
        });

        // Pull animation: when it ends while still pushing, a picker lets the user return to local
        // playback or move the session to another renderer.
        downAnimation = new PullBackToLocalAnimation();
        downAnimation.setDuration(ANIMATION_DURATION);
        downAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        downAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (coverImageView != null) {
                    coverImageView.setVisibility(View.GONE);
                }
                if (isPlayingToOtherDevice) {
                    MediaPlayerManagerUtils.stopPushToOtherDevice(ImagePlayerActivity.this, true,
                            new MediaPlayerManagerUtils.PullCallBack() {
                                @Override
                                public void onStopToDevice(Device device) {
                                    if (device != null) {
                                        String deviceId = String.valueOf(device.getDeviceID());
                                        // A device whose UDN is "-1" ends the remote session with
                                        // a stop command and resets the icon; any other device
                                        // receives the current page instead.
                                        if ("-1".equals(device.getUDN())) {
                                            stopBeam(true);
                                            mFooterPush.setImageResource(R.drawable.common_push);
                                        } else {
                                            processPlayToOtherDevice(deviceId, mLastPage);
                                        }
                                    } else {
                                        // No device chosen: remote mode ends locally without a
                                        // stop command to the renderer.
                                        stopBeam(false);
                                        mFooterPush.setImageResource(R.drawable.common_push);
                                    }
                                }
                            });
                    // The lock is released only inside the isPlayingToOtherDevice branch;
                    // otherwise it stays closed until onDismiss, a broadcast or stopBeam opens it.
                    isAnimationEnabled = true;
                }
            }
        });
    }

    /**
     * Pushes a URL to a renderer on a background AsyncTask, remembering the device ID for it; a
     * null device does nothing. The metadata slot is passed as null, so playOnDMR sends the URL as
     * a local image.
     */
    public void processPlayToOtherDevice_Magic(Device dmr, String url) {
        if (dmr != null) {
            mOtherDeviceID_Magic = dmr.getDeviceID();
            PlayToOtherDeviceAsyncTask asyncTask = new PlayToOtherDeviceAsyncTask();
            asyncTask.execute(new String[] { url, null });
        }
    }

    /**
     * @param dmrDeviceID
     * @param url : local/web url
     * @param metadata 为空时按本地图片推送
     * @return 是否推送成功
     */
    public boolean playOnDMR(int dmrDeviceID, String url, String metadata) {
        // Points the sync worker at the device on every call but starts the worker only once,
        // tracked by isSyncWorkerSyn. A null URL returns false without touching the worker.
        boolean result = false;
        if (url == null) {
            result = false;
            return result;
        } else {
            mSyncWorkerManager.setDevice(dmrDeviceID);
            if (!isSyncWorkerSyn) {
                mSyncWorkerManager.start();
                isSyncWorkerSyn = true;
            }
            // Null metadata sends the URL through playLocalImage; otherwise the URL and metadata
            // go through playImage.
            if (metadata == null) {
                result = mSyncWorkerManager.playLocalImage(url);
            } else {
                result = mSyncWorkerManager.playImage(url, metadata);
            }
        }
        return result;
    }

    /**
     * Runs playOnDMR off the UI thread; only a true result sets isPlayingToOtherDevice, so a
     * failed push leaves the state unchanged.
     */
    private class PlayToOtherDeviceAsyncTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String url = params[0];
            String metadata = params[1];
            return playOnDMR(mOtherDeviceID_Magic, url, metadata);
        }

        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            if (isSuccessful) {
                isPlayingToOtherDevice = true;
            }
        }
    }

    /**
     * Created in initPushSync; onDestroy detaches its listeners and calls closePlayImage.
     */
    private SyncWorkerManager mSyncWorkerManager; // 推送操作中转类
    /**
     * True once mSyncWorkerManager.start() has been called, so playOnDMR starts the worker only
     * once.
     */
    private boolean isSyncWorkerSyn = false;
    /**
     * Both listeners registered with the sync worker have empty bodies, so failure and state
     * events are received but change nothing.
     */
    private SyncFailedListener mSyncFailedListener = new SyncFailedListener() {
        @Override
        public void OnFaild(ESyncType eSyncType, SyncFaildMessage value) {
        }
    };
    private StateChangedListener mStateChangedListener = new StateChangedListener() {
        @Override
        public void OnStateChanged(ESyncType eSyncType, StateChangedObject stateChangeObject) {
        }
    };

    /**
     * Has to run before playOnDMR is used, since playOnDMR calls the worker without a null check.
     */
    private void initPushSync() {
        mSyncWorkerManager = new SyncWorkerManager();
        mSyncWorkerManager.setFaildListener(mSyncFailedListener);
        mSyncWorkerManager.setStateChangedListener(mStateChangedListener);
    }

    /**
     * Wires the button clicks, the Gallery behavior, the preload limit and the broadcast receiver.
     * It runs in onCreate before the playlist exists, so the listeners read shared fields only
     * when they fire.
     */
    private void bindEvent() {
        // 底部按钮点击事件处理
        mBackButton.setOnClickListener(this);
        mChooseDeviceButton.setOnClickListener(this);
        mFooterShare.setOnClickListener(this);
        mFooterGallery.setOnClickListener(this);
        mFooterSlide.setOnClickListener(this);
        mFooterPush.setOnClickListener(this);
        mFooterUpLoadLayout.setOnClickListener(this);
        // 设置缩略图Gallery缺省属性
        gallery.setSpacing(DensityUtils.dip2px(getApplicationContext(), GALLERY_IMAGE_MARGIN));
        gallery.setGravity(Gravity.CENTER);
        gallery.setUnselectedAlpha(GALLERY_IMAGE_ALPHA);
        // 记录缩略图是否正在滑动
        gallery.setOnTouchListener(mGalleryTouchListener);
        // 注册点击事件为跳转图片浏览
        gallery.setOnItemClickListener(mGalleryOnItemClickListener);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Magic-box only: records the previous and current selection to get the scroll
                // direction, passes the direction to both adapters, then schedules a debounced
                // block-load check.
                if (mIsMagicImage) {
                    if (mGalleryAdapter.newfirst != position) {
                        mGalleryAdapter.oldfirst = mGalleryAdapter.newfirst;
                        mGalleryAdapter.newfirst = position;
                    }
                    // The direction is true when moving forward or staying put; for example
                    // oldfirst 10 and newfirst 7 give 7 - 10 = -3, so false.
                    mGalleryAdapter.gridDerector = mGalleryAdapter.newfirst - mGalleryAdapter.oldfirst >= 0 ? true
                            : false;
                    UponFragmentAdapter.gridDerector = mGalleryAdapter.gridDerector;
                    galleryStopSroll();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The one-page preload limit is set here only outside the magic-box mode; in that mode,
        // nextImageLoaderCallBack raises it when called.
        if (!(MagicBaseFragment.ISMAGICBOX.equals(which))) {
            viewPager.setOffscreenPageLimit(PRELOAD_PAGE_DEFAULT_THRESHOLD);
        }
        nextImageLoaderCallBack = new UIUpdateCallBackListener() {
            @Override
            public void onNextImageSeq() {
                // Sets the offscreen limit to one page only when it is not one already, so the
                // neighbouring page gets built and loaded.
                if (viewPager.getOffscreenPageLimit() != 1) {
                    viewPager.setOffscreenPageLimit(PRELOAD_PAGE_DEFAULT_THRESHOLD);// 加载下一张图
                }
            }
        };

        // Plays an attention animation on the push button, but only if the layout left the button
        // visible.
        if (mFooterPush.getVisibility() == View.VISIBLE) {
            mFooterPush.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.imageplayer_first_push_anim));
        }

        // Actions for remote image playback events and for service start; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("IMAGE_DMR_PREEMPTED");
        filter.addAction("PLAY_COMPLETE_REMOTE_IMAGE");
        filter.addAction("PLAY_ERROR_REMOTE_IMAGE");
        filter.addAction("PLAY_ITEM_CHANGE_REMOTE_IMAGE");
        filter.addAction("PLAY_STATE_CHANGE_REMOTE_IMAGE");
        filter.addAction("PLAYER_SERVICE_START");
        registerReceiver(mImagePlayerReceiver, filter);
    }

    /**
     * Debounces block loading: each call cancels the pending check and schedules a new one 500 ms
     * later, so only a pause in Gallery selection or paging sends a request.
     */
    private void galleryStopSroll() {
        mHandler.removeCallbacks(mDataGetRunnable);
        mHandler.postDelayed(mDataGetRunnable, 500);
    }

    /**
     * 检查当前位置附近是否有未加载的图片，有则按方向请求一段数据
     */
    private Runnable mDataGetRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // The scan window around the selected thumbnail is asymmetric and clamped to the
                // list: going forward it covers 4 items back and 7 ahead, going backward 7 back
                // and 4 ahead.
                int currentItem = gallery.getSelectedItemPosition();
                Log.d(TAG, "currentItem=" + currentItem + ",mLastPage=" + mLastPage + ",gridDerector="
                        + mGalleryAdapter.gridDerector);
                if (gridDerector) {
                    int currentItem_1 = currentItem - 4;
                    int currentItem_2 = currentItem + 7;
                    if (currentItem_1 <= 0) {
                        currentItem_1 = 0;
                    }
                    // Clamp to the last valid index; with an empty list this gives -1, so the loop
                    // does not run.
                    if (currentItem_2 >= mPlayListItemInfos.size() - 1) {
                        currentItem_2 = mPlayListItemInfos.size() - 1;
                    }
                    for (int i = currentItem_1; i <= currentItem_2; i++) {
                        PlayListItemInfo info = mPlayListItemInfos.get(i);
                        // Entries without a node are skipped. The first entry whose data is still
                        // empty triggers a single block request and ends the scan.
                        if (info == null || info.getItemNode() == null) {
                            continue;
                        }
                        if (TextUtils.isEmpty(info.getItemNode().getData())) {
                            // The block starts at the window start, converted to a 1-based item
                            // number, and spans up to 120 more items. Example: item 50 in a
                            // 500-item list gives the window 46..57, so items 47 to 167 are
                            // requested. With 100 items and item 95 selected, the end caps at 100
                            // and the start, 100 - 120 = -20, is raised to 1.
                            int beginItem = currentItem_1 + 1;
                            int endItem = beginItem + 120;
                            if (endItem > mPlayListItemInfos.size()) {
                                endItem = mPlayListItemInfos.size();
                                beginItem = endItem - 120;
                                if (beginItem <= 0) {
                                    beginItem = 1;
                                }
                            }
                            reloadData(mfolderinfo, beginItem, endItem);
                            break;
                        }
                    }
                } else {
                    int currentItem_1 = currentItem - 7;
                    int currentItem_2 = currentItem + 4;
                    if (currentItem_1 <= 0) {
                        currentItem_1 = 0;
                    }
                    if (currentItem_2 >= mPlayListItemInfos.size() - 1) {
                        currentItem_2 = mPlayListItemInfos.size() - 1;
                    }
                    for (int i = currentItem_1; i <= currentItem_2; i++) {
                        PlayListItemInfo info = mPlayListItemInfos.get(i);
                        if (info == null || info.getItemNode() == null) {
                            continue;
                        }
                        if (TextUtils.isEmpty(info.getItemNode().getData())) {
                            // Backward: the block ends at the window end as a 1-based number and
                            // reaches 120 items back. Example: item 200 of 500 gives the window
                            // 193..204, so items 85 to 205 are requested, with the lower number
                            // passed first. Near the start, a lower bound at 0 or below becomes 1
                            // and the upper bound becomes 121, capped at the list size.
                            int beginItem = currentItem_2 + 1;
                            int endItem = beginItem - 120;
                            if (endItem <= 0) {
                                endItem = 1;
                                beginItem = endItem + 120;
                                if (beginItem >= mPlayListItemInfos.size()) {
                                    beginItem = mPlayListItemInfos.size();
                                }
                            }
                            reloadData(mfolderinfo, endItem, beginItem);
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "error : " + e.getMessage());
            }
        }
    };

    /**
     * 按日期分组拼接请求参数，格式为[日期:起始:结束]，并请求该段图片数据
     */
    public void reloadData(List<FloderDataInfo> fdi, int firstItem, int lastItem) {
        // Turns a 1-based inclusive item range over the concatenated date groups into request text
        // of [title:begin:end] entries with group-local indexes, stores the range under a new
        // sequence number and sends the request. Example with groups A(5), B(10), C(8) and the
        // range 3..17: A gives [A:3:5], B lies wholly inside and gives [B:1:10], and C ends the
        // range at 17 - 15 = 2, giving [C:1:2].
        int count = 0;
        boolean firstFlag = false;
        int firstIndex = 0;
        int countSum = 0;
        String middleDate = "";
        String lastDate = "";
        String firstDate = "";
        int beginNum = 1;
        int endNum = 1;
        int defaultBeginNum = 1;
        int defaultEndNum = 1;
        // param is one buffer shared by every request; it is cleared here and read by getloadData
        // right after, so requests are built one at a time on the calling thread.
        param.setLength(0);
        for (int i = 0; i < fdi.size(); i++) {
            FloderDataInfo currentInfo = fdi.get(i);
            // count is the number of items before this group, so firstItem - count is the 1-based
            // position inside the group.
            count = countSum;
            countSum += currentInfo.getmCount();
            if (firstItem <= countSum && !firstFlag) {
                firstDate = currentInfo.getTitle();
                middleDate = "";
                lastDate = "";
                firstIndex = i;
                // The range ends inside its first group, so one entry covers it: a group of 20
                // with 0 items before it and the range 3..9 gives [title:3:9].
                if (lastItem <= countSum) {
                    // 本分组内就结束了
                    middleDate = currentInfo.getTitle();
                    beginNum = firstItem - count;
                    endNum = lastItem - count;
                    param.append("[" + firstDate + ":" + beginNum + ":" + endNum + "]");
                    break; // 本函数结束
                } else {
                    // 本分组没有选完，还有后续的
                    beginNum = firstItem - count;
                    endNum = currentInfo.getmCount();
                    param.append("[" + firstDate + ":" + beginNum + ":" + endNum + "]");
                    // 已经找到首个日期了
                    firstFlag = true;
                    continue;
                }
            } else if (lastItem <= countSum) {
                // 该分组结束
                lastDate = currentInfo.getTitle();
                int lastIndex = i;
                // Groups wholly between the first and the last are requested in full, from 1 to
                // their own count.
                if ((lastIndex - 1) > firstIndex) {
                    // 第一个和最后一个之间有若干个完整的分组
                    for (int k = firstIndex + 1; k < lastIndex; k++) {
                        FloderDataInfo info = fdi.get(k);
                        int infoCount = info.getmCount();
                        param.append("[" + info.getTitle() + ":" + defaultBeginNum + ":" + infoCount + "]");
                    }
                    endNum = lastItem - count;
                    param.append("[" + lastDate + ":" + defaultBeginNum + ":" + endNum + "]");
                    break;
                } else if ((lastIndex - 1) == firstIndex) {
                    // 只有第一个和最后一个，中间没有完整的
                    endNum = lastItem - count;
                    param.append("[" + lastDate + ":" + defaultBeginNum + ":" + endNum + "]");
                    break;
                } else {
                    break;
                }
            } else {
                // else 继续循环
                continue;
            }
        }// end for
        // The shared command counter is incremented to give this request its own sequence number,
        // which the parser callback uses to look up the stored range.
        mCommandId = ++MagicBoxClientActivityEvent.commandId;
        CommandPageInfo info = new CommandPageInfo(firstItem, lastItem);
        mDataMap.put(mCommandId, info);
        getloadData();
    }

    int mCommandId = 0;

    /**
     * Sends the photo-info request only when a device IP is known; otherwise nothing is sent and
     * the mDataMap entry stays in place.
     */
    private void getloadData() {
        String ip = DeviceFinderByATP.getInstance().getDeviceIp();
        if (null != ip && !ip.equals("")) {
            mXmlParser = M660XmlParser.getInstance(getBaseContext());
            Log.d(TAG, "param.toString()=" + param.toString());
            mXmlParser.getPhotosInfo(mCommandId, DlnaApplication.getUid(),
                    MagicBoxClientActivityEvent.getmSelectedUserName(true), currentPhotoType, param.toString(),
                    uiCallBackListener);
        }
    }

    /**
     * Request text shared by reloadData, which builds it, and getloadData, which sends it.
     */
    StringBuffer param = new StringBuffer("");
    /**
     * Parser instance assigned in getloadData; uiCallBackListener reads the latest result list
     * through this field.
     */
    private M660XmlParser mXmlParser;

    /**
     * 从长按推送进入时初始化
     */
    private void initFromLongPressPush(Intent data) {
        // Takes the device ID, page and slide flag from the intent and always marks a push as
        // needed; initPlayTask performs it later.
        mOtherDeviceID = data.getStringExtra("CHOICED_DEVICE_ID");
        mLastPage = data.getIntExtra("PLAY_INDEX", 0);
        DebugLog.e(TAG, "长按推送跳转图片播放器,初始化playitem:deviceID==" + mOtherDeviceID);
        // Playlist type 1 is the type passed by every image-playlist call in this class.
        currentImageItemInfo = MediaPlayerManager.getInstance().getPlayListItemByIndex(1,
                mOtherDeviceID, mLastPage);
        mIsNeedPush = true;
        if (data.getBooleanExtra("IS_SLIDING_ENABLED", false)) {
            mIsNeedSlide = true;
        }
    }

    /**
     * <从主界面播放按钮进入图片预览/========================================================>
     */
    private void initFromPlayingButton() {
        DebugLog.d(TAG, "由正在播放按钮进入图片播放器~");
        // Walks every playing session and keeps the last one whose item is an image; its device
        // and item become current. If none matches, mOtherDeviceID keeps the value initIntent set
        // and only the playing index is looked up.
        PlayingInfo info = null;
        List<PlayingInfo> mPlayingInfos = MediaPlayerManager.getInstance().getPlayingInfo();
        if (mPlayingInfos != null) {
            for (PlayingInfo playingInfo : mPlayingInfos) {
                if (playingInfo.getPlayListItemInfo() != null
                        && "image".equals(playingInfo.getPlayListItemInfo().getItemMediaType())) {
                    info = playingInfo;
                    mOtherDeviceID = info.getDeviceId();
                }
            }
        }
        if (info != null) {
            currentImageItemInfo = info.getPlayListItemInfo();
        }
        mLastPage = MediaPlayerManager.getInstance().getCurrentPlayingIndex(1, mOtherDeviceID);
    }

    /**
     * 默认初始化方法
     */
    private void initIntent() {
        // --获取打开方式------------------------------------------------------>
        int mOpenType = MediaPlayerManagerUtils.getOpenType(getIntent());
        // --获取最后播放设备ID-----------------------------------------------------------------------------------------<
        mOtherDeviceID = MediaPlayerManagerUtils.getPlayingDevice("image");
        // Open type 2 resumes the image already playing; types 1 and 5 take the page from the
        // intent and look the item up in the playlist of mOtherDeviceID.
        if (mOpenType == 2) {
            initFromPlayingButton();
        } else if (mOpenType == 3) {// 从push长按进入
            initFromLongPressPush(getIntent());
        } else if (mOpenType == 4) {// 从其他应用打开
            initFromOpenMode(getIntent());
        } else if (mOpenType == 1 || mOpenType == 5) {
            // An entry from the camera replaces the device ID with the one passed in the intent.
            if (getIntent().getBooleanExtra("IS_FROM_CAMERA", false)) {
                mOtherDeviceID = getIntent().getStringExtra("CHOICED_DEVICE_ID");
            }
            if (!mOtherDeviceID.equals(String.valueOf(-1))) {
            }
            // 设置当前播放页面为用户点击页面
            mLastPage = getIntent().getIntExtra("PLAY_INDEX", 0);
            currentImageItemInfo = MediaPlayerManager.getInstance().getPlayListItemByIndex(1,
                    mOtherDeviceID, mLastPage);
        }

        // Any device ID other than "-1" means a remote session is active, so the footer shows
        // pull; for open type 1 the current page is also pushed again in initPlayTask.
        if (mOtherDeviceID.equals(String.valueOf(-1))) {
            isPlayingToOtherDevice = false;
        } else {
            isPlayingToOtherDevice = true;
            mFooterPush.setImageResource(R.drawable.common_pull);
            if (mOpenType == 1) {
                mIsNeedPush = true;
            }
        }

        // Without a playable item the activity closes. finish() only queues the close, so
        // afterServiceStart still goes on to run initData and initPlayTask.
        if (currentImageItemInfo == null || currentImageItemInfo.getItemNode() == null
                || currentImageItemInfo.getItemNode().getData() == null) {
            showToast(R.string.audioPlayer_ErrorFile, Toast.LENGTH_SHORT);
            DebugLog.w(TAG, "current AudioItemInfo is null,finish-----");
            finish();
        }
    }

    /**
     * --初始化播放列表数据------------------------------------------------------>
     */
    private void initData() {
        // Copies the device's image playlist into a new list; a null or empty playlist leaves it
        // empty. Block loads and deletes then edit this copy and mirror the change into
        // MediaPlayerManager.
        mPlayListItemInfos = new ArrayList<PlayListItemInfo>();
        List<PlayListItemInfo> playlist = MediaPlayerManager.getInstance().getPlaylist(mOtherDeviceID, 1);
        if (playlist != null && playlist.size() > 0) {
            mPlayListItemInfos.addAll(playlist);
        }
        // The share footer is shown only for local images; both branches set the preload threshold
        // to 0.
        if (Util.isLocalPlay(currentImageItemInfo)) {
            preloadPageThreshold = PRELOAD_PAGE_LOCAL_THRESHOLD;
            mFooterShare.setVisibility(View.VISIBLE);
        } else {
            preloadPageThreshold = PRELOAD_PAGE_REMOTE_THRESHOLD;
            mFooterShare.setVisibility(View.GONE);
        }
        // --初始化手势路由------------------------------------------------------>
        fragmentMgr = getSupportFragmentManager();
        adapter = new UponFragmentAdapter(fragmentMgr, this);
        // The gesture detector and the double-tap listener are handed to the pager, which feeds
        // them touch events: single taps toggle the bars, scrolls stop the slideshow and
        // two-finger moves zoom.
        mGestureDetector = new GestureDetector(getApplicationContext(), new MyGestureListener());
        doubleTapListener = new DoubleTapGestureListener();
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(PAGE_MARGIN);
        viewPager.setWillNotDraw(true);
        // The pager and the Gallery both start on mLastPage; the Gallery adapter also receives the
        // magic-box flag.
        viewPager.setCurrentItem(mLastPage);
        viewPager.setmGestureDetector(mGestureDetector);
        viewPager.setDoubleTapListener(doubleTapListener);
        viewPager.setDrawingCacheBackgroundColor(getResources().getColor(R.color.bgblack));
        viewPager.setTouchListen(new ImageTouchListen());
        viewPager.setVisibility(View.VISIBLE);
        mGalleryAdapter = new GalleryAdapter(mPlayListItemInfos, getApplicationContext(), mIsMagicImage);
        gallery.setAdapter(mGalleryAdapter);
        mGalleryAdapter.setCurrentIndex(mLastPage);
        gallery.setSelection(mLastPage);

        // --初始化当前播放对象------------------------------------------------------>
        if (mPlayListItemInfos != null) {
            // Total shown as the denominator in the "page/total" header.
            databaseRecordSize = mPlayListItemInfos.size();
        } else {
            databaseRecordSize = 1;
        }
        // Sets the header text and looks up the current page's ImageView; the lookup finds nothing
        // until the pager has built its children.
        updateIndexTextViewAndCurrentViewObjs();
    }

    /**
     * Looks up the views and reads the mode from the intent. In the magic-box mode it also picks
     * the public or per-user folder groups and builds uiCallBackListener, which handles block
     * loads, login results and delete results from the parser.
     */
    private void initView() {

        // 图片预览容器窗口
        viewPager = (CustomViewPager) findViewById(R.id.imagePlayer_viewPager);
        // 推送时封面
        coverImageView = (ImageView) findViewById(R.id.imageplayer_coverView);
        // 头部
        mHeaderLayout = (RelativeLayout) findViewById(R.id.imagePlayer_header_rl);
        mCurrentIndex = (TextView) findViewById(R.id.imagePlayer_fileIndex);
        mBackButton = (ImageView) findViewById(R.id.imagePlayer_back);
        mChooseDeviceButton = (ImageView) findViewById(R.id.imagePlayer_choose_icon);
        // 底部
        mFooterLayout = (LinearLayout) findViewById(R.id.imageplayer_footer_toolbar_ll);
        mFooterContentLayout = (RelativeLayout) findViewById(R.id.imageplayer_footer_content_rl);
        mFooterContentLayout.setVisibility(View.GONE);

        mFooterGallery = (ImageView) findViewById(R.id.imageplayer_footer_toolbar_gallery);
        mFooterPush = (ImageView) findViewById(R.id.imageplayer_footer_toolbar_push);

        mFooterShare = (RelativeLayout) findViewById(R.id.edit_share_rl);
        mFooterSlide = (ImageView) findViewById(R.id.imageplayer_footer_toolbar_slide);
        mFooterDelete = (RelativeLayout) findViewById(R.id.edit_delete_rl);
        mFooterDelete.setOnClickListener(this);
        mFooterUpLoad = (ImageView) findViewById(R.id.imageplayer_footer_toolbar_cloud);//下载
        mFooterUpLoadLayout = (RelativeLayout) findViewById(R.id.edit_cloud_rl);//上传
        TextView mFooterUpLoadText = (TextView) findViewById(R.id.edit_cloud_text);
        // The upload icon is made fully opaque when DlnaApplication reports a disk.
        if (DlnaApplication.isHasDisk) {
            mFooterUpLoad.setAlpha(1);
        }
        gallery = (Gallery) findViewById(R.id.gallery);

        mProgressDialogLayout = (LinearLayout) findViewById(R.id.common_LinearLayout_progress_dialog);
        mTopAlertMessageRL = (TopAlertMessageRL) findViewById(R.id.top_alert_rl);

        Intent intent = getIntent();
        if (!TextUtils.isEmpty(intent.getStringExtra("currentPhotoType"))) {
            currentPhotoType = intent.getStringExtra("currentPhotoType");
        }
        which = intent.getStringExtra("extra");
        // Entries marked "isfromtranslate" hide the footer, and showControlBar never brings it
        // back in that mode.
        if ("isfromtranslate".equals(which)) {
            mFooterLayout.setVisibility(View.GONE);
        }

        if (which != null && which.equals(MagicBaseFragment.ISMAGICBOX)) {

            mFooterUpLoad.setImageResource(R.drawable.my_phone_icon_download1);
            mFooterUpLoadText.setText(R.string.multiple_download);
            mIsMagicImage = true;
            // The group list comes from MagicPhotoFragment's static instance, public or per-user
            // according to its mDisPlayPublic flag.
            if (MagicPhotoFragment.instance.mDisPlayPublic) {
                mfolderinfo = MagicPhotoFragment.instance.mfolderinfo;
            } else {
                mfolderinfo = MagicPhotoFragment.instance.mfolderinfoUser;
            }

            uiCallBackListener = new M660XmlParser.UICallBackListener() {

                @Override
                public void onSuccessedSeq(int command, int cmdseq, int state) {

                    // Command 13: the parser's latest list is copied and, if its size matches the
                    // stored range, written into the still-empty slots of that range.
                    if (command == 13) {

                        if (mPlayListItemInfos != null) {
                            if (mMediaInfo == null) {
                                mMediaInfo = new ArrayList<DataBaseInfo>();
                            }
                            mMediaInfo.clear();
                            mMediaInfo.addAll(mXmlParser.getlistinfo());
                            if (mMediaInfo != null && mMediaInfo.size() > 0) {
                                CommandPageInfo info = mDataMap.get(cmdseq);
                                if (info != null) {
                                    int beginLoad = info.getmBeginIndex();
                                    int endLoad = info.getmEndIndex();

                                    // The stored range has to be 1-based, within the list, and
                                    // sized exactly like the result: the range 47..167 needs 121
                                    // results, which go to indexes 46..166. If the check fails the
                                    // data is dropped, but the request is still removed from
                                    // mDataMap.
                                    if (beginLoad > 0 && endLoad > 0 && beginLoad <= mPlayListItemInfos.size()
                                            && endLoad <= mPlayListItemInfos.size()) {

                                        if (endLoad - beginLoad + 1 == mMediaInfo.size()) {
                                            beginLoad = beginLoad - 1;
                                            endLoad = endLoad - 1;
                                            int j = 0;
                                            // The list is locked while entries are replaced from
                                            // the callback thread. Only empty slots are
                                            // overwritten, and j advances for every position, so
                                            // result j always lands at index begin + j.
                                            synchronized (mPlayListItemInfos) {
                                                for (int i = beginLoad; i <= endLoad; i++) {
                                                    PlayListItemInfo pItem = mPlayListItemInfos.get(i);
                                                    if (pItem != null && pItem.getItemNode() != null) {
                                                        if (TextUtils.isEmpty(pItem.getItemNode().getData())) {
                                                            mPlayListItemInfos.set(i, DLNAInfoUtil.convert(mMediaInfo
                                                                    .get(j)));
                                                            // Each loaded item is also stored in
                                                            // MediaPlayerManager's playlist under
                                                            // GlobalVariables.getLastPushDMR(), at the same
                                                            // index.
                                                            MediaPlayerManager.getInstance().setPlaylistItem(
                                                                    1,
                                                                    String.valueOf(GlobalVariables.getLastPushDMR()),
                                                                    i, DLNAInfoUtil.convert(mMediaInfo.get(j)));
                                                        }
                                                    }
                                                    j++;
                                                }
                                            }
                                        }
                                    }
                                    mDataMap.remove(cmdseq);
                                }
                            }
                            // Refreshes on the main thread: the thumbnails always redraw, but the
                            // pager is rebuilt only when the visible page's fragment was created
                            // with an empty URL.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    mGalleryAdapter.notifyDataSetChanged();

                                    UponFragmentAdapter.ImageFragment ff = (UponFragmentAdapter.ImageFragment) adapter.fragments
                                            .get(mLastPage);
                                    if (ff != null && ff.itemImageUrlisEmpty) {
                                        // 重新初始化item并刷新
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } else if (command == 4) {
                        // Command 4: stores the new uid in DlnaApplication and shared preferences,
                        // clears the backup directory, then sends an upload request on a
                        // background thread with no callback.
                        DlnaApplication application = (DlnaApplication) getApplication();
                        DlnaApplication.mUid = M660XmlParser.getInstance(getThis()).getUid();
                        SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);
                        M660XmlParser.getInstance(getThis()).clearBackUpDir();
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                String indataParam = "sdfsdf#0#skdjfldjfj#0";
                                M660XmlParser.getInstance(getThis()).upLoadItem(
                                        ++MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(),
                                        indataParam, null);
                            }
                        }).start();
                    } else if (command == 21) {
                        //删除图片回调
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        // Delete success: removes the current entry locally and from
                        // MediaPlayerManager, pulls mLastPage back if it pointed past the end, and
                        // finishes when nothing is left. Example: with 5 items on page 4, removal
                        // leaves 4 items, so mLastPage becomes 3.
                        if (mLastPage < mPlayListItemInfos.size()) {
                            isRefresh = true;
                            mPlayListItemInfos.remove(mPlayListItemInfos.get(mLastPage));
                            MediaPlayerManager.getInstance().removePlayListItemByIndex(1,
                                    mOtherDeviceID, mLastPage);
                            if (mPlayListItemInfos.size() > 0) {
                                mLastPage = mPlayListItemInfos.size() - 1 >= mLastPage ? mLastPage : mPlayListItemInfos
                                        .size() - 1;
                            } else {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });

                            }
                            databaseRecordSize = mPlayListItemInfos.size();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissDialog();
                                    viewPager.dataChangeObserver();
                                    adapter.notifyDataSetChanged();
                                    updateIndexTextView();
                                    DlnaApplication.showToast(R.string.delete_success, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                            }
                        });
                    }
                }

                @Override
                public void onError(int command, int cmdseq, int errorType) {
                    /**
                     * 错误回调
                     */
                    CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType,
                            new CommErrorStringUtil.UICallBackErrorListener() {

                                @Override
                                public void onError(int command, int cmdseq, int errorType, int errInfo) {
                                    // A failed block load only drops its mDataMap entry; the slots
                                    // stay empty, so a later pause in scrolling requests the block
                                    // again.
                                    if (command == 13
                                            && mDataMap.containsKey(cmdseq)) {
                                        mDataMap.remove(cmdseq);
                                    }
                                    if (command == 21) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissDialog();
                                                DlnaApplication.showToast(R.string.delete_photos_message_failer,
                                                        Toast.LENGTH_SHORT);
                                            }
                                        });

                                    }
                                    if (errInfo == CommErrorStringUtil.ERROR_TYPE_UNKNOWN_ENSEND_NEXT) {
                                        showToast(R.string.error_noknown, Toast.LENGTH_SHORT);
                                    }
                                    // A not-logged-in error opens a re-login prompt on the UI
                                    // thread and passes this same listener, so the login result
                                    // comes back to onSuccessedSeq.
                                    if (errInfo == CommErrorStringUtil.ERROR_TYPE_UNLOGIN) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                CommErrorStringUtil.showReLogin(ImagePlayerActivity.this,
                                                        uiCallBackListener);
                                            }
                                        });
                                    }
                                    if (errInfo == CommErrorStringUtil.ERROR_TYPE_UNREGISTER) {
                                        showToast(R.string.error_unregister, Toast.LENGTH_SHORT);
                                    }

                                }

                            });

                    Log.d(TAG, "ImagePlayerActivity------command=" + command + ",cmdseq=" + cmdseq + ",errorType="
                            + errorType);
                }
            };
        }
    }

    /* <公共方法================================================================> */

    /**
     * 是否为魔盒图片
     */
    private boolean mIsMagicImage = false;

    public Handler getHandler() {
        return mHandler;
    }

    public String getDeviceId_2() {
        return mOtherDeviceID;
    }

    /* <传感器、系统事件================================================> */

    @Override
    public void onDismiss() {
        // 恢复推送动画锁
        DebugLog.w(TAG, "isAnimationEnabled true");
        // Re-opens the push/pull lock whenever the popup closes, so the next button press can
        // animate.
        isAnimationEnabled = true;
    }

    /**
     * Reads a Boolean timeout flag stored as a tag on the current ImageView; a missing view or tag
     * counts as not timed out.
     */
    private boolean isCurrentImageTaskTimeout() {
        boolean result = false;
        View currentImageView = photoImageView;
        if (currentImageView != null) {
            if (currentImageView.getTag(R.string.imageplayer_isTimeout_tag_key) != null) {
                result = (boolean) (Boolean) (currentImageView.getTag(R.string.imageplayer_isTimeout_tag_key));
            }
        } else {
            DebugLog.w(TAG, "Can not find imageView controls");
        }
        return result;
    }

    /* <键盘事件================================================> */

    /**
     * 处理用户点击Back按键
     */
    @Override
    public boolean onKeyUp(int keycode, KeyEvent keyevent) {
        // Back key: freezes the header text and leaves remote mode without sending a stop command
        // to the renderer.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            mNeedChange = false;
            stopBeam(false);
        }
        return super.onKeyUp(keycode, keyevent);
    }

    public void showTipsOnTop(int stringResId) {
        // A banner that has not been measured yet is measured first; a resource ID of -1 shows
        // nothing.
        if (mTopAlertMessageRL.getHeight() == 0) {
            mTopAlertMessageRL.measure(0, 0);
        }
        if (stringResId != -1) {
            DebugLog.i(TAG, "显示顶部错误信息==>" + getResources().getString(stringResId));
            mTopAlertMessageRL.setAlertText(stringResId);
            mTopAlertMessageRL.show();
        }
    }

    private void dismissPopWindow() {
        if (getHoldPopupWindow().isShowing()) {
            getHoldPopupWindow().dismiss();
        }
    }

    /* <生命周期=============================================> */

    @Override
    protected void onResume() {
        GoogleAnalyticsParser.sendTrackerView(ImagePlayerActivity.this, "ImagePlayer");
        // Each resume re-attaches the page listener and restarts the 5-second auto-hide of the
        // control bars.
        viewPager.setOnPageChangeListener(onpageChangeListener);
        mHandler.removeMessages(DISMISS_CONTROLLER_MSG);
        mHandler.sendEmptyMessageDelayed(DISMISS_CONTROLLER_MSG, NUM_CONTROLLER_AUTO_HIDE);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending image loads are cancelled whenever the activity pauses.
        ImageLoad.getInstance(getThis()).cancelAllTask();
    }

    @Override
    public void finish() {
        // Every finish path returns result code 200 with isRefresh, telling the caller whether a
        // magic-box delete changed the list.
        Intent intent = new Intent();
        intent.putExtra("isRefresh", isRefresh);
        setResult(200, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // 最后播放的DMRid
        GlobalVariables.setLastPushDMR(Integer.parseInt(mOtherDeviceID));
        // --注销Receiver------------------------------------------------------>
        unregisterReceiver(mImagePlayerReceiver);
        // --清空缓存------------------------------------------------------>
        if (adapter != null) {
            // Clears the adapter cache, drops the list references, cancels the load-timeout and
            // slideshow timers and releases the wake lock before super.onDestroy.
            adapter.clearCache();
        }
        // 清空控件资源以免内存泄露
        mPlayListItemInfos = null;
        currentImageItemInfo = null;
        mExplorerPlayList = null;
        // 清空适配器
        if (mGalleryAdapter != null) {
            mGalleryAdapter.clear();
        }
        // 隐藏菊花
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }

        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timer.cancel();
        }
        if (mSlideTimerTask != null && mSlideTimer != null) {
            mSlideTimerTask.cancel();
            mSlideTimer.cancel();
        }
        releaseWakeLock();
        DebugLog.d(TAG, "releaseResource-remove listener");

        super.onDestroy();
        // The worker's listeners are detached before closePlayImage, so no sync event reaches this
        // activity afterwards.
        if (mSyncWorkerManager != null) {
            mSyncWorkerManager.setFaildListener(null);
            mSyncWorkerManager.setStateChangedListener(null);
            mSyncWorkerManager.closePlayImage();
        }
    }

    /**
     * 用以接收远程控制播放的信息更新
     */
    private BroadcastReceiver mImagePlayerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            // Handles remote-image broadcasts on the main thread; a null intent is ignored, and
            // each branch resets the push icon, the lock and the slideshow as its event needs.
            if (i == null) {
                return;
            }
            String action = i.getAction();
            DebugLog.i(TAG, "mImagePlayerReceiver===>" + action);
            // Player service ready: completes the startup that onCreate deferred.
            if (action.equals("PLAYER_SERVICE_START")) {
                DebugLog.d(TAG, "PlayerService 启动完成~");
                hideLoadingDialog();
                afterServiceStart();
            } else if (action.equals("IMAGE_DMR_PREEMPTED")) {
                DebugLog.i(TAG, "接收到广播:DMR抢占");
                isPlayingToOtherDevice = false;
                mFooterPush.setImageResource(R.drawable.common_push);
                isAnimationEnabled = true;
                stopSlide();
                showTipsOnTop(R.string.common_sync_dmr_steal);
                updateIndexTextView();
            } else if (action.equals("PLAY_COMPLETE_REMOTE_IMAGE")) {
                stopSlide();
                DebugLog.i(TAG, "接收到广播:列表播放完毕");
            } else if (action.equals("PLAY_ERROR_REMOTE_IMAGE")) {
                hideLoadingDialog();
                enableSwipe();
                dismissPopWindow();
                // Error codes: -1 closes the viewer; 0 confirms the push; -2 is only logged; -55
                // only shows a banner; every other code, including -50 after a stop for that
                // device, ends remote mode with a stop command and a banner.
                int mErrorCode = i.getExtras().getInt("BROADCAST_EXTRA_INFO");
                DebugLog.i(TAG, "接收到错误码:" + mErrorCode);
                String mDeviceId = i.getExtras().getString("BROADCAST_EXTRA_INFO_DEVICEID");
                int mErrorResId = MediaPlayerManagerUtils.getErrorMessageRes(mErrorCode, 1, false);
                if (mErrorCode == -1) {
                    DebugLog.d(TAG, "DMS设备下线~");
                    stopSlide();
                    showToast(mErrorResId, Toast.LENGTH_SHORT);
                    // 统一界面退出
                    GlobalVariables.setmCurrentDeviceDown(true);
                    finish();
                } else if (mErrorCode == 0) {
                    isPlayingToOtherDevice = true;
                    mFooterPush.setImageResource(R.drawable.common_pull);
                    // After a confirmed push during a slideshow, the pager is set to mLastPage
                    // again.
                    if (isAutoSlideOn) {
                        viewPager.setCurrentItem(mLastPage);
                        DebugLog.i(TAG, "推送成功");
                    }
                } else if (mErrorCode == -2) {
                    DebugLog.d(TAG, "DMR设备下线~");
                } else {
                    if (mErrorCode == -50) {
                        MediaPlayerManager.getInstance().stop(1, true, mDeviceId);
                    } else if (mErrorCode == -55) {
                        showTipsOnTop(mErrorResId);
                        return;
                    }
                    isPlayingToOtherDevice = false;
                    mFooterPush.setImageResource(R.drawable.common_push);
                    isAnimationEnabled = true;
                    stopBeam(true);
                    stopSlide();
                    if (mErrorCode != -1) {
                        showTipsOnTop(mErrorResId);
                    }
                    updateIndexTextView();
                }

            } else if (action.equals("PLAY_ITEM_CHANGE_REMOTE_IMAGE")) {
                DebugLog.i(TAG, "接收到广播:播放对象改变");
            } else if (action.equals("PLAY_STATE_CHANGE_REMOTE_IMAGE")) {
                DebugLog.i(TAG, "接收到广播:播放状态改变");
            }
        }
    };

    /* <界面滑动变量 =============================================> */
    /**
     * 是否正在切页
     */
    boolean isSettling = false;

    /**
     * 界面切换监听:实时监测界面切换，控制界面状态 mLastPage用来记录上次播放的页面
     */
    CustomViewPager.OnPageChangeListener onpageChangeListener = new CustomViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int pageScrollState) {
            // Every scroll state change resets the zoom, so a newly shown page never keeps the
            // previous page's matrix.
            DebugLog.i(TAG, " the pageScrollState : " + pageScrollState);
            // 滑动状态变化时复位缩放状态
            resetZoomState();
            switch (pageScrollState) {
                // On idle, a toast says the first or last image is reached, but only when no
                // settling happened since the last idle, as with a drag that could not move
                // further; a one-item list shows no toast.
                case ViewPager.SCROLL_STATE_IDLE:
                    int lastIndex = 0;
                    if (mPlayListItemInfos != null) {
                        lastIndex = mPlayListItemInfos.size() - 1;
                    }
                    if (lastIndex != 0) { // 有不止一个列表项的情况
                        if (mLastPage == 0 && !isSettling) {
                            showToast(R.string.photo_the_first, Toast.LENGTH_SHORT);
                        }
                        if (mLastPage == lastIndex && !isSettling) {
                            showToast(R.string.photo_the_last, Toast.LENGTH_SHORT);
                        }
                    }
                    isSettling = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isSettling = true;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pageIndex) {
            // Ignores indexes beyond the list and a reselection of the current page, which only
            // logs.
            if (pageIndex <= mPlayListItemInfos.size() - 1 && pageIndex != mLastPage) {
                DebugLog.i(TAG, "the lastpage/page selected is : " + mLastPage + "/" + pageIndex);

                /** 设置当前显示的图片*/
                currentImageItemInfo = mPlayListItemInfos.get(pageIndex);
                Log.d(TAG, "currentImageItemInfo url = " + currentImageItemInfo.getItemNode().getData());

                // While pushing, each page change schedules a push of that page after 150 ms and
                // cancels the pending one, so fast swipes push only the page where they stop.
                if (isPlayingToOtherDevice) {
                    mHandler.removeMessages(PUSH_LAST_PAGE);
                    Message msg = new Message();
                    msg.what = PUSH_LAST_PAGE;
                    msg.arg1 = pageIndex;
                    // 延迟150ms推送------------------>
                    mHandler.sendMessageDelayed(msg, 150);
                }

                if (pageIndex - mLastPage >= 0) {
                    gridDerector = true;
                } else {
                    gridDerector = false;
                }
                mLastPage = pageIndex;
                gallery.setSelection(mLastPage);
                mGalleryAdapter.setCurrentIndex(mLastPage);

                updateIndexTextViewAndCurrentViewObjs();
                // In the magic-box mode, paging triggers the same debounced block check as Gallery
                // selection.
                if (MagicBaseFragment.ISMAGICBOX.equals(which)) {
                    galleryStopSroll();
                }

                /**
                 * 判断是否本地播放
                 */
                if (!Util.isLocalPlay(currentImageItemInfo)) {
                    // 等待图片加载成功开始定时
                    if (!isCurrentImageLoaded()) {
                        // A remote image not loaded yet: swiping is blocked and the loading dialog
                        // opens, whose 3000 ms timer unlocks this page; a running slideshow pauses
                        // until START_SLIDING_IF_ALREADY_START_MSG resumes it. A page already
                        // flagged as timed out is unlocked at once, the slideshow stops and a
                        // timeout toast is shown.
                        DebugLog.w(TAG, "Swipe disabled to wait for content loading");
                        disableSwipe();
                        showLoadingDialog();
                        if (isAutoSlideOn) {
                            pauseSlide();
                        }
                        if (isCurrentImageTaskTimeout()) {
                            enableSwipe();
                            hideLoadingDialog();
                            stopSlide();
                            showToast(R.string.common_loading_timeout, Toast.LENGTH_SHORT);
                        }
                    } else {
                        enableSwipe();
                        hideLoadingDialog();
                    }
                }

            } else {
                DebugLog.e(TAG, "onPageSelected get a unknown page index!!!" + (pageIndex == mLastPage));
            }
        }
    };

    /* <界面交互监听================================================================> */

    /**
     * 缩放状态
     */
    private ZoomState mState = new ZoomState();
    /**
     * ImageView of the page at mLastPage, refreshed by setCurrentImageView. Zoom, pan, push and
     * delete checks all act on it, and it is null until the pager has built its pages.
     */
    private ImageView photoImageView;

    /**
     * 双指缩放监听
     */
    private DoubleTapGestureListener doubleTapListener;

    /**
     * 重写触摸事件各监听器
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * 单击切换控制栏显示
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap shows both bars only when both are hidden; otherwise it hides them.
            if (mHeaderLayout.getVisibility() == View.GONE && mFooterLayout.getVisibility() == View.GONE) {
                showControlBar();
            } else {
                hideControlBar();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Reports the touch as unhandled while the viewer waits for an image to load.
            return !isOnWaiting;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            /**
             * 缩放状态下不需要滑动切页
             */
            if (viewPager.isZoomEnable()) {
                // A zoomed image pans instead of paging; otherwise any scroll first stops the
                // slideshow and is then handled normally.
                return false;
            } else {
                stopSlide();
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        }
    }

    /**
     * 双指缩放处理
     */
    public class DoubleTapGestureListener implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Handles two-finger events sent by the pager: more than two pointers are ignored, and
            // the distance between the first two pointers drives the zoom.
            if (event.getPointerCount() > 2) {
                return false;
            }
            float gap0Dx = event.getX(event.getPointerId(0));
            float gap0Dy = event.getY(event.getPointerId(0));
            float gap1Dx = event.getX(event.getPointerId(1));
            float gap1Dy = event.getY(event.getPointerId(1));
            float gap = getGap(gap0Dx, gap1Dx, gap0Dy, gap1Dy);

            switch (event.getAction()) {
                // A second finger down stores the starting gap. Each move zooms by gap / previous
                // gap, so 300 px growing to 330 px gives 1.1, and then stores the new gap.
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    mGap = gap;
                    break;
                // On release, the image snaps back to the base fit unless the pager is in zoom
                // mode.
                case MotionEvent.ACTION_UP:
                    if (!viewPager.isZoomEnable()) {
                        resetZoomState();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    DebugLog.i(TAG, "onDoubleTap:" + event.toString());
                    boolean result = actionMove(gap / mGap);
                    mGap = gap;
                    return result;
                default:
                    break;
            }

            return true;
        }

        public boolean actionMove(Float zoom) {
            // Pinching stops the slideshow, and adjustZoom limits the factor before it is applied.
            stopSlide();
            mState.setZoom(zoom);
            adjustZoom();

            // The matrix is rebuilt only when zooming in or when the image is already enlarged;
            // otherwise the pan is cleared and true is returned without changing the image.
            if (mState.getZoom() > 1.0f || getCurrentScale() > getBaseScale()) {
                photoImageView.setScaleType(ImageView.ScaleType.MATRIX);
                Matrix matrix = new Matrix();
                matrix.reset();
                if (mState.getSavedMatrix() == null) {
                    mState.setSavedMatrix(getBaseMatrix());
                }
                // Scales the last saved matrix around the view centre, adds the accumulated pan
                // and clears it, then saves the result. Factors therefore compound: 1.1 twice
                // gives about 1.21 of the starting scale.
                matrix.set(mState.getSavedMatrix());
                // 以控件中心为基准点缩放
                matrix.postScale(mState.getZoom(), mState.getZoom(), photoImageView.getMeasuredWidth() / 2,
                        photoImageView.getMeasuredHeight() / 2);
                DebugLog.d(TAG, "PanX:" + mState.getPanX() + ",PanY:" + mState.getPanY());
                matrix.postTranslate(mState.getPanX(), mState.getPanY());

                mState.setPanX(0);
                mState.setPanY(0);
                // 保存matrix参数
                mState.getSavedMatrix().set(matrix);

                photoImageView.setImageMatrix(matrix);
                photoImageView.invalidate();
                // updateZoomState turns on the pager's zoom mode while the scale exceeds the fit
                // scale, which sends single-finger moves to panning.
                updateZoomState();
            } else {
                mState.setPanX(0);
                mState.setPanY(0);
                return true;
            }
            return viewPager.isZoomEnable();
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        private float mGap;

        /**
         * Euclidean distance between two points; (0,0) and (30,40) give 50.
         */
        private float getGap(float gap0Dx, float gap1Dx, float gap0Dy, float gap1Dy) {
            return (float) Math.sqrt((gap0Dx - gap1Dx) * (gap0Dx - gap1Dx) + (gap0Dy - gap1Dy) * (gap0Dy - gap1Dy));
        }

        public void adjustZoom() {

            // Clamps the next factor so the resulting absolute scale stays at most MAX_ZOOM and
            // above the fit scale. Current 3.5 with factor 1.2 would give 4.2, so the factor
            // becomes 4 / 3.5, about 1.14. A result at or below the fit scale becomes baseScale /
            // currentScale, which returns the image exactly to fit.
            float baseScale = getBaseScale();
            float currentScale = getCurrentScale();

            if (mState.getZoom() * currentScale > MAX_ZOOM) {
                mState.setZoom(MAX_ZOOM / currentScale);
            }

            if (mState.getZoom() * currentScale <= baseScale) {
                mState.setZoom(baseScale / currentScale);
            }
        }
    }

    /**
     * 加载等待时禁止滑动
     */
    private boolean isOnWaiting = false;
    private GestureDetector mGestureDetector;
    /**
     * Sets isGalleryMoving on MOVE and clears it on DOWN and UP; returning false leaves every
     * event to the Gallery.
     */
    View.OnTouchListener mGalleryTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    isGalleryMoving = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    isGalleryMoving = true;
                    break;
                default:
                    break;
            }
            // 返回false以便继续处理触摸事件
            return false;
        }
    };
    private boolean isGalleryMoving = false;

    /**
     * A tapped thumbnail moves the pager there without animation, but only while the footer strip
     * is visible, the position differs from the current one and exists in the adapter, and the
     * strip is not marked moving.
     */
    AdapterView.OnItemClickListener mGalleryOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mFooterContentLayout.getVisibility() == View.VISIBLE && (position != viewPager.getCurrentItem())) {// 点击非当前页时跳转
                if ((position < viewPager.getAdapter().getCount()) && !isGalleryMoving) {
                    viewPager.setCurrentItem(position, false);
                }
            }
        }
    };


    /* <手势交互动作逻辑================================================================> */
    /**
     * 缩放时的真实坐标矩阵复位
     */
    public void resetZoomState() {
        // Returns the image to fit: no pan, factor 1, the base matrix saved and FIT_CENTER set. It
        // runs on every scroll state change, on double-tap release and when a drag bounces at the
        // list ends.
        mState.setPanX(0);
        mState.setPanY(0);
        mState.setZoom(1f);
        // 基准matrix
        mState.setSavedMatrix(getBaseMatrix());
        // 设置Matrix
        if (photoImageView != null) {
            photoImageView.setImageMatrix(getBaseMatrix());
            photoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoImageView.invalidate();
        }
    }

    private Matrix getBaseMatrix() {
        // Scales the drawable by the fit scale and centres it. Example: a 1080x1920 view and a
        // 2000x1000 image give scale min(0.54, 1.92) = 0.54, a drawn size of 1080x540 and a
        // translation of (0, 690). Without a drawable the identity matrix is returned.
        Matrix baseMatrix = new Matrix();
        if (photoImageView != null && photoImageView.getDrawable() != null) {
            float scale = getBaseScale();
            baseMatrix.reset();
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate(
                    (photoImageView.getMeasuredWidth() - photoImageView.getDrawable().getIntrinsicWidth()
                            * Float.valueOf(scale)) / 2f,
                    (photoImageView.getMeasuredHeight() - photoImageView.getDrawable().getIntrinsicHeight() * scale) / 2f);

        }
        DebugLog.i(TAG, "getBaseMatrix:" + baseMatrix.toString());
        return baseMatrix;
    }

    private void startSlide(final int slideInterval, boolean mNeedShowTips) {
        // Starts only if no slideshow is running: the first tick comes after slideInterval, then
        // one every 5000 ms, and each tick posts NEXT_PAGE_MSG unless a load is pending or the
        // last item was reached. The wake lock is requested on every call.
        if (!isAutoSlideOn) {
            isAutoSlideOn = true;
            mFooterSlide.setImageResource(R.drawable.imageplayer_footer_pause_slide);
            if (mNeedShowTips) {
                showToast(R.string.imageplayer_startslideShow, Toast.LENGTH_LONG);
            }
            mSlideTimer = new Timer();
            mSlideTimerTask = new TimerTask() {
                @Override
                public void run() {
                    boolean isWaiting = isOnWaiting;
                    if (!isWaiting && !mIsLastItem) {
                        mHandler.sendEmptyMessage(NEXT_PAGE_MSG);
                    }
                }
            };
            mSlideTimer.schedule(mSlideTimerTask, slideInterval, SLIDE_INTERVAL_VALUES);
        }
        acquireWakeLock();
    }

    /**
     * 不修改幻灯片标识，直接重新启动定时器
     *
     * @param slideInterval 切换间隔
     */
    private void startSlideWithoutSetFlag(final int slideInterval) {
        // Resumes a paused slideshow with a fresh timer and leaves isAutoSlideOn as it is; unlike
        // startSlide, its ticks do not check mIsLastItem, and its period equals slideInterval.
        mSlideTimer = new Timer();
        mSlideTimerTask = new TimerTask() {
            @Override
            public void run() {
                boolean isWaiting = isOnWaiting;
                if (!isWaiting) {
                    mHandler.sendEmptyMessage(NEXT_PAGE_MSG);
                }
            }
        };
        mSlideTimer.schedule(mSlideTimerTask, slideInterval, slideInterval);
        acquireWakeLock();
    }

    /**
     * 停止幻灯片
     */
    private void stopSlide() {
        // Only a running slideshow gets the play icon back, shows the stop toast and has its timer
        // cancelled; the wake lock is released in either case, so callers do not need to check the
        // state first.
        if (isAutoSlideOn) {
            isAutoSlideOn = false;
            mFooterSlide.setImageResource(R.drawable.imageplayer_footer_play_slide);
            showToast(R.string.imageplayer_stopslideShow, Toast.LENGTH_SHORT);
            if (mSlideTimerTask != null && mSlideTimer != null) {
                mSlideTimerTask.cancel();
                mSlideTimer.cancel();
                mSlideTimer.purge();
            }
        }
        releaseWakeLock();
    }

    private void pauseSlide() {
        // Cancels the timer but keeps isAutoSlideOn set, so a later
        // START_SLIDING_IF_ALREADY_START_MSG for the same page can resume it.
        if (isAutoSlideOn) {
            if (mSlideTimerTask != null && mSlideTimer != null) {
                mSlideTimerTask.cancel();
                mSlideTimer.cancel();
                mSlideTimer.purge();
            }
        }
        releaseWakeLock();
    }

    private void updateZoomState() {
        // Zoom mode is on only while the current scale exceeds the fit scale: a fit of 0.54 and a
        // current scale of 0.6 turn it on.
        if (photoImageView != null && photoImageView.getDrawable() != null) {
            float scale = getBaseScale();
            float currentScale = getCurrentScale();
            if (currentScale <= scale || photoImageView.getDrawable() == null) {
                viewPager.setZoomEnable(false);
            } else {
                viewPager.setZoomEnable(true);
            }
        }
    }

    private float getBaseScale() {
        // Fit-inside scale, the smaller of the width and height ratios of view to image; 1.0 when
        // there is no view or drawable.
        float scale = 1.0f;
        if (photoImageView != null && photoImageView.getDrawable() != null) {
            float viewWidth = photoImageView.getMeasuredWidth();
            float viewHeight = photoImageView.getMeasuredHeight();
            float w = photoImageView.getDrawable().getIntrinsicWidth();
            float h = photoImageView.getDrawable().getIntrinsicHeight();
            scale = Math.min(viewWidth / w, viewHeight / h);
        }
        return scale;
    }

    private float getCurrentScale() {
        // Scale read from the live image matrix through Util.getScale; 1.0 when there is no view.
        float currentScale = 1.0f;
        if (photoImageView != null) {
            currentScale = Util.getScale(photoImageView.getImageMatrix());
        }
        return currentScale;
    }

    private RectF getImageRectF() {
        // On-screen bounds of the drawn image: left and top from the matrix translation, right and
        // bottom adding the intrinsic size times the scale. A translation of (-200, 100), scale
        // 1.5 and a 1000x800 image give (-200, 100, 1300, 1300). Without a drawable the rect stays
        // empty.
        RectF rect = new RectF();

        if (photoImageView != null && photoImageView.getDrawable() != null) {
            Matrix m = photoImageView.getImageMatrix();
            rect.left = Util.getX(m);
            rect.top = Util.getY(m);
            rect.right = photoImageView.getDrawable().getIntrinsicWidth() * Util.getScale(m) + rect.left;
            rect.bottom = photoImageView.getDrawable().getIntrinsicHeight() * Util.getScale(m) + rect.top;
        }
        return rect;
    }

    /**
     * 从其他应用打开图片时初始化
     */
    private void initFromOpenMode(Intent data) {
        String uriStr = data.getDataString();
        String filePath = Uri.decode(uriStr);
        if (filePath.startsWith("file://")) {
            filePath = filePath.substring(7);
        } else if (filePath.startsWith("content://")) {
            ContentResolver cr = getContentResolver();
            Cursor c = cr.query(Uri.parse(uriStr), new String[] { "_id", "_data" }, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    filePath = c.getString(1);
                }
                c.close();
            }
        }
        DebugLog.d(TAG, "filePath : " + filePath);
        List<PlayListItemInfo> infolist = new ArrayList<PlayListItemInfo>();
        List<DLNAImageInfo> dlnaImageInfos = DLNAProvider.getImageFromMediaStoreByDataPath(this, filePath);
        // No media-store record for that path: an error toast is shown, swiping is disabled and
        // the activity finishes.
        if (dlnaImageInfos.size() == 0) {
            Toast.makeText(this, R.string.pic_error_toast, Toast.LENGTH_SHORT).show();
            if (viewPager != null) {
                viewPager.setSwipEnabled(false);
            }
            finish();
        } else {
            // Builds a one-item playlist and registers it for device "-1" at index 0, so initData
            // finds it under that ID.
            currentImageItemInfo = DLNAInfoUtil.convert(dlnaImageInfos.get(0));
            infolist.add(currentImageItemInfo);
            mExplorerPlayList = infolist;
            MediaPlayerManager.getInstance().setPlaylist(1, "-1", 0, mExplorerPlayList);
            mOtherDeviceID = "-1";
        }
    }

    /* <默认播放模式================================================================> */

    public class ZoomState {
        /**
         * Pan accumulated since the last pinch step; actionMove adds it to the matrix and clears
         * it.
         */
        private float mPanX;

        private float mPanY;

        /**
         * Factor for the next actionMove, relative to the saved matrix rather than an absolute
         * scale.
         */
        private float mZoom;

        /**
         * Matrix that the next pinch step starts from; resetZoomState puts the base matrix back
         * here.
         */
        private Matrix savedMatrix;

        public Matrix getSavedMatrix() {
            return savedMatrix;
        }

        public void setSavedMatrix(Matrix savedMatrix) {
            this.savedMatrix = savedMatrix;
        }

        /**
         * @return Returns the pan X.
         */
        public float getPanX() {
            return mPanX;
        }

        /**
         * @return Returns the pan Y.
         */
        public float getPanY() {
            return mPanY;
        }

        /**
         * @return Returns the zoom.
         */
        public float getZoom() {
            return mZoom;
        }

        /**
         * @param panX X pan value to set
         */
        public void setPanX(float panX) {
            if (panX != mPanX) {
                mPanX = panX;
            }
        }

        /**
         * @param panY Y pan value to set
         */
        public void setPanY(float panY) {
            if (panY != mPanY) {
                mPanY = panY;
            }
        }

        /**
         * @param zoom zoom value to set
         */
        public void setZoom(float zoom) {
            if (zoom != mZoom) {
                mZoom = zoom;
            }
        }
    }

    /**
     * CustomViewPager底层触摸事件分发，处理放大状态下的拖动
     */
    private class ImageTouchListen implements CustomViewPager.TouchListen {
        /**
         * Last pointer position, set on DOWN and advanced on every MOVE, so each move is applied
         * as a delta.
         */
        float lastX;
        float lastY;

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result = true;
            RectF rect1 = getImageRectF();
            DebugLog.d(TAG, "图片边界1：" + rect1);
            // Pan and edge handling run only for a single finger while zoomed; otherwise false
            // lets the pager handle the event.
            if (!viewPager.isZoomEnable() || event.getPointerCount() != 1) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    move(event);
                    break;
                case MotionEvent.ACTION_UP:
                    checkRevert(event);
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                default:
                    break;
            }

            RectF rect = getImageRectF();
            DebugLog.d(TAG, "图片边界2：" + rect);

            Rect r = new Rect();
            photoImageView.getGlobalVisibleRect(r);
            // Zoom mode can be off here only after checkRevert has just changed the page. If the
            // image view's visible rect is then not at the origin with full size, zoom is reset
            // and the event is reported as handled.
            if (!viewPager.isZoomEnable()
                    && (r.left != 0 || r.top != 0 || r.right != photoImageView.getMeasuredWidth() || r.bottom != photoImageView.getBottom())) {
                DebugLog.e(TAG, "！！！！Rect出错" + r);
                viewPager.setZoomEnable(false);
                resetZoomState();
                result = true;
                return result;
            }

            return false;
        }

        private void move(MotionEvent event) {
            DebugLog.d(TAG, "onScroll.distanceX:" + (event.getX() - lastX) + " distanceY:" + (event.getY() - lastY));
            DebugLog.d(TAG, "onScroll.PanX:" + mState.getPanX() + " PanY:" + mState.getPanY());
            // The delta is previous minus current, so a finger moving right gives a negative
            // distance and the matrix translates right.
            float distanceX = lastX - event.getX();
            float distanceY = lastY - event.getY();
            lastX = event.getX();
            lastY = event.getY();
            // 距离过大不是连续过程，需要过滤掉
            if ((Math.abs(distanceX) > 100 || Math.abs(distanceY) > 100)
                    && (Math.abs(mState.getPanX()) < 0.1 || Math.abs(mState.getPanY()) < 0.1)) {
                distanceX = 0;
                distanceY = 0;
                DebugLog.d(TAG, "onScroll.reset");
            }

            Matrix m = photoImageView.getImageMatrix();
            // 坐标变换越界情况处理
            RectF rect = getImageRectF();
            // Vertical moves that would pull an edge inward are blocked: moving up stops once the
            // bottom is inside the view, moving down stops once the top is inside. Horizontal
            // moves are not limited here; checkRevert settles them on release.
            if (distanceY > 0) {
                if (rect.top < 0 && rect.bottom <= photoImageView.getMeasuredHeight()) {
                    distanceY = 0;
                }
            } else {
                if (rect.bottom >= photoImageView.getMeasuredHeight() && rect.top > 0) {
                    distanceY = 0;
                }
            }

            // The pan is also accumulated in mState, and actionMove applies it on the next pinch
            // step.
            m.postTranslate(-distanceX, -distanceY);
            mState.setPanX(mState.getPanX() - distanceX);
            mState.setPanY(mState.getPanY() - distanceY);

            photoImageView.setImageMatrix(m);
            DebugLog.d(TAG, "setImageMatrix:" + m.toString());
            DebugLog.d(TAG, "BaseScale:" + getBaseScale());
            photoImageView.invalidate();
            return;
        }

        private boolean checkPageChanged(MotionEvent event) {
            boolean result = true;
            // On release, decides whether the image was dragged far enough to change page: a right
            // edge left of the view's middle means next, a left edge right of the middle means
            // previous. In a 1080-wide view a right edge at 500 pages forward. At the list ends
            // the zoom is reset instead, and false means neither edge crossed the middle.
            RectF rect = getImageRectF();
            if (rect.right < photoImageView.getMeasuredWidth() / 2) {
                // 下一页
                DebugLog.d(TAG, "checkPageChanged:下一页");
                int currentItem = mLastPage;

                if (mPlayListItemInfos != null && currentItem == mPlayListItemInfos.size() - 1) {
                    // On the last page, mIsLastItem is set, which also stops startSlide's ticks
                    // from advancing, and the image snaps back to fit.
                    mIsLastItem = true;
                    resetZoomState();
                } else {
                    viewPager.setCurrentItem(currentItem + 1, true);
                    DebugLog.d(TAG, "checkPageChanged:下一页切页===>" + (currentItem + 1));
                    viewPager.setZoomEnable(false);
                }
            } else if (rect.left > photoImageView.getMeasuredWidth() / 2) {
                // 上一页
                DebugLog.d(TAG, "checkPageChanged:上一页");
                int currentItem = mLastPage;
                if (mPlayListItemInfos != null && currentItem != 0) {
                    viewPager.setCurrentItem(currentItem - 1, true);
                    DebugLog.d(TAG, "checkPageChanged:上一页切页===>" + (currentItem - 1));
                    viewPager.setZoomEnable(false);
                } else if (currentItem == 0) {
                    // 到顶了，复位
                    resetZoomState();
                }

            } else {
                result = false;
            }
            return result;
        }

        private void checkRevert(MotionEvent event) {
            // 判断是否要切页
            if (!checkPageChanged(event)) {

                // 边界检测
                Matrix m = photoImageView.getImageMatrix();
                // 坐标变换越界情况处理
                RectF rect = getImageRectF();
                // In portrait views (taller than wide) only a horizontal gap is closed: a left
                // edge between 0 and half the width moves to 0, and a right edge between half and
                // the full width moves to the edge; a left edge at 200 shifts by -200.
                if (photoImageView.getMeasuredHeight() > photoImageView.getMeasuredWidth()) {
                    // 竖屏
                    if (rect.left > 0 && rect.left < photoImageView.getMeasuredWidth() / 2) {
                        m.postTranslate(-rect.left, 0);
                        mState.setPanX(mState.getPanX() - rect.left);
                    } else if (rect.right > (photoImageView.getMeasuredWidth() / 2)
                            && rect.right < photoImageView.getMeasuredWidth()) {
                        float dist = photoImageView.getMeasuredWidth() - rect.right;
                        m.postTranslate(dist, 0);
                        mState.setPanX(mState.getPanX() + dist);
                    }

                } else if ((rect.left < 0 && rect.right < photoImageView.getMeasuredWidth())
                        || (rect.right > photoImageView.getMeasuredWidth() && rect.left > 0)) {
                    // 左右超出需要进行位移对齐边界
                    if (Math.abs(-rect.left) > Math.abs(photoImageView.getMeasuredWidth() - rect.right)) {
                        // Otherwise, when one side hangs off screen and the other leaves a gap,
                        // the image shifts by the smaller of the two distances, which is the gap:
                        // left -300 and right 900 in a 1080 view shift by +180.
                        DebugLog.d(TAG, "左偏移量：" + (photoImageView.getMeasuredWidth() - rect.right));
                        m.postTranslate(photoImageView.getMeasuredWidth() - rect.right, 0);
                        mState.setPanX(mState.getPanX() + photoImageView.getMeasuredWidth() - rect.right);
                    } else {
                        DebugLog.d(TAG, "右偏移量：" + -rect.left);
                        m.postTranslate(-rect.left, 0);
                        mState.setPanX(mState.getPanX() - rect.left);
                    }

                }

                if ((rect.top < 0 && rect.bottom < photoImageView.getMeasuredHeight())
                        || (rect.bottom > photoImageView.getMeasuredHeight() && rect.top > 0)) {
                    // The same gap-closing rule is applied vertically in every orientation.
                    if (Math.abs(-rect.top) > Math.abs(photoImageView.getMeasuredHeight() - rect.bottom)) {
                        DebugLog.d(TAG, "上偏移量：" + (photoImageView.getMeasuredHeight() - rect.bottom));
                        m.postTranslate(0, photoImageView.getMeasuredHeight() - rect.bottom);
                        mState.setPanY(mState.getPanY() + photoImageView.getMeasuredHeight() - rect.bottom);
                    } else {
                        DebugLog.d(TAG, "下偏移量：" + -rect.top);
                        m.postTranslate(0, -rect.top);
                        mState.setPanY(mState.getPanY() - rect.top);
                    }

                }

                // The matrix from getImageMatrix is edited in place and set back so the view
                // redraws with it.
                photoImageView.setImageMatrix(m);
            }
        }
    }

    /* <大图预览================================================================> */

    protected void updateIndexTextViewAndCurrentViewObjs() {
        updateIndexTextView();
        setCurrentImageView();
    }

    /**
     * Cleared by the Back key and the back button; after that, updateIndexTextView leaves the
     * header unchanged.
     */
    private boolean mNeedChange = true;

    private void updateIndexTextView() {
        // Remote mode shows the renderer's friendly name, or a fallback string if the device is
        // unknown, and shows the device button. Local mode shows "page/total", so mLastPage 4 of
        // 12 gives "5/12", and hides the button. A total of 0 leaves the text unchanged.
        if (mNeedChange) {
            if (isPlayingToOtherDevice) {
                Device device = DeviceManager.getInstance().getDeviceDMRMap().get(Integer.parseInt(mOtherDeviceID));
                String mOtherDeviceName = getResources().getString(R.string.get_error_device_name);
                if (device != null) {
                    mOtherDeviceName = device.getFriendlyName();
                }

                mCurrentIndex.setText(getResources().getString(R.string.audioplayer_filename, mOtherDeviceName));
                if (mChooseDeviceButton.getVisibility() != View.VISIBLE) {
                    mChooseDeviceButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (databaseRecordSize != 0) {
                    int page = mLastPage + 1;
                    if (page == 0) {
                        page = 1;
                    }
                    String temp = page + "/" + databaseRecordSize;
                    mCurrentIndex.setText(temp);
                    if (mChooseDeviceButton.getVisibility() == View.VISIBLE) {
                        mChooseDeviceButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

        }
    }

    private void setCurrentImageView() {
        // Finds the pager child whose ImageView has a position tag equal to mLastPage. If no built
        // page matches, the previous photoImageView is kept.
        int currentIndex = mLastPage;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View imageView = viewPager.getChildAt(i).findViewById(R.id.imageView);
            int index = (int) (Integer) imageView.getTag(R.string.imageplayer_position_tag_key);
            if (index == currentIndex) {
                photoImageView = (ImageView) imageView;
                break;
            }
        }
    }

    private boolean isCurrentImageLoaded() {
        // Reads the loaded flag from the current view's tag; a missing view or tag counts as not
        // loaded.
        boolean result = false;
        View currentImageView = photoImageView;
        if (currentImageView != null) {
            if (currentImageView.getTag(R.string.imageplayer_isLoaded_tag_key) != null) {
                result = (boolean) (Boolean) (currentImageView.getTag(R.string.imageplayer_isLoaded_tag_key));
            }
        } else {
            DebugLog.w(TAG, "Can not find imageView controls");
        }
        return result;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_CONTROLLER_MSG:
                    // auto hide control bar
                    hideControlBar();
                    break;
                case STOP_SLIDING:
                    // STOP_SLIDING shows its message, a resource ID in arg2, only if it concerns
                    // the page still shown, but always stops the slideshow.
                    if (msg.arg1 == mLastPage) {
                        showToast(msg.arg2, Toast.LENGTH_SHORT);
                    }
                    stopSlide();
                    break;
                case DISMISS_WAITING_MSG_NOCASE:
                    enableSwipe();
                    hideLoadingDialog();
                    break;
                case PUSH_LAST_PAGE:
                    // 推送进度跟随切页
                    processPlayToOtherDevice(mOtherDeviceID, msg.arg1);
                    break;
                case DISMISS_WAITING_MSG:
                    // The load timeout or completion for a page takes effect only if that page is
                    // still current, so a timer from an earlier page does not unlock the current
                    // one.
                    if (mLastPage == msg.arg1) {
                        enableSwipe();
                        hideLoadingDialog();
                    }
                    break;
                case START_SLIDING_IF_ALREADY_START_MSG:
                    // Resumes a paused slideshow only for the page that has just finished loading.
                    if (isAutoSlideOn) {
                        if (mLastPage == msg.arg1) {
                            startSlideWithoutSetFlag(SLIDE_INTERVAL_VALUES);
                        }
                    }
                    break;
                case NEXT_PAGE_MSG:
                    // Timer tick: moves one page forward with animation, or at the last index
                    // marks the end and stops the slideshow; ignored once the activity is
                    // finishing.
                    if (!isFinishing()) {
                        int currentIndex = mLastPage;
                        DebugLog.i(TAG, "Sliding page starts from ===>" + currentIndex);
                        if (mPlayListItemInfos != null && currentIndex == mPlayListItemInfos.size() - 1) { /* 滑动到幻灯片最后一张 */
                            mIsLastItem = true;
                            /* 停止幻灯片，不触发循环机制 */
                            stopSlide();
                        } else {
                            DebugLog.i(TAG, "Sliding page to ===>" + (currentIndex + 1));
                            viewPager.setCurrentItem(currentIndex + 1, true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showControlBar() {
        // Animates each bar in only if it is hidden, refreshes the push or pull icon, and restarts
        // the 5-second auto-hide.
        if (mHeaderLayout.getVisibility() == View.GONE) {
            mHeaderLayout.startAnimation(slideInDownAnimation);
        }
        if (!("isfromtranslate".equals(which))) {
            if (mFooterLayout.getVisibility() == View.GONE) {
                if (isPlayingToOtherDevice) {
                    mFooterPush.setImageResource(R.drawable.common_pull);
                } else {
                    mFooterPush.setImageResource(R.drawable.common_push);
                }
                mFooterLayout.startAnimation(slideInUpAnimation);
                mFooterContentLayout.startAnimation(slideInUpAnimation);

            }
        }
        mHandler.removeMessages(DISMISS_CONTROLLER_MSG);
        mHandler.sendEmptyMessageDelayed(DISMISS_CONTROLLER_MSG, NUM_CONTROLLER_AUTO_HIDE);
    }

    private void hideControlBar() {
        if (mHeaderLayout.getVisibility() == View.VISIBLE) {
            mHeaderLayout.startAnimation(slideOutUpAnimation);
        }
        if (mFooterLayout.getVisibility() == View.VISIBLE) {
            mFooterLayout.startAnimation(slideOutDownAnimation);
            mFooterContentLayout.startAnimation(slideOutDownAnimation);
        }
    }

    public void processPlayToOtherDevice(String mDeviceId, int playIndex) {
        // Looks the device ID up in the renderer map. An unknown ID ends an active remote mode
        // locally. A known one hands the whole playlist to MediaPlayerManager starting at
        // playIndex, plays it with a 5-second interval and auto-advance off, and updates the
        // header.
        mOtherDeviceID = mDeviceId;
        Map<Integer, Device> deviceDMRMap = DeviceManager.getInstance().getDeviceDMRMap();
        if (deviceDMRMap.get(Integer.parseInt(mOtherDeviceID)) == null) {// 目标设备不存在
            if (isPlayingToOtherDevice) {
                stopBeam(false);
                mFooterPush.setImageResource(R.drawable.common_push);
            }
        } else {
            isPlayingToOtherDevice = true;
            mFooterPush.setImageResource(R.drawable.common_pull);
            DebugLog.d(TAG, "开始推送" + playIndex + "到设备==" + mOtherDeviceID);
            MediaPlayerManager.getInstance().setPlaylist(1, mOtherDeviceID, playIndex,
                    mPlayListItemInfos);
            MediaPlayerManager.getInstance().play(playIndex);
            MediaPlayerManager.getInstance().setSlidingInterval(5);
            MediaPlayerManager.getInstance().setAutoNext(false);
            updateIndexTextView();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        DebugLog.i(TAG, "onWindowFocusChanged begin");
        // The push and pull animations take the laid-out pager size as their centre point, and the
        // current ImageView is looked up again once the window has focus.
        int width = viewPager.getWidth();
        int height = viewPager.getHeight();
        upAnimation.setVelocity(520);
        upAnimation.setCenterPoint(width, height);
        downAnimation.setCenterPoint(width, height);
        updateIndexTextViewAndCurrentViewObjs();
        DebugLog.i(TAG, "onWindowFocusChanged end");
    }

    /**
     * 中断远程同步控制
     */
    private void stopBeam(boolean stopSync) {
        // Leaves remote mode: clears the flag, opens the animation lock, updates the header and
        // stops any slideshow; only with stopSync is a stop command sent to the renderer.
        DebugLog.i(TAG, "图片:从" + mOtherDeviceID + "拉回");
        isPlayingToOtherDevice = false;
        isAnimationEnabled = true;
        updateIndexTextView();
        // 结束幻灯片播放
        stopSlide();
        if (stopSync) {
            MediaPlayerManager.getInstance().stop(1, false, mOtherDeviceID);
        }
    }

    private void show_delete_dialog() {
        // Cancelable busy dialog shown while a remote image downloads for sharing; mShareFile
        // dismisses it.
        dialog_delete = new AlertDialog.Builder(this).create();
        dialog_delete.setCancelable(true);
        dialog_delete.show();
        Window window = dialog_delete.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.share_progressbar);
        TextView tv = (TextView) window.findViewById(R.id.pro_bar_text);
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.share_media_busy);
    }

    @Override
    public void onClick(View v) {
        // The back button acts only when enabled and while the header is visible.
        if (v == mBackButton) {
            if (mBackButton.isEnabled() && mHeaderLayout.getVisibility() == View.VISIBLE) {
                mNeedChange = false;
                stopBeam(false);
                onBackPressed();
            }
        } else if (v == mChooseDeviceButton) {
            // 重新选择设备
            if (mChooseDeviceButton.isEnabled() && mFooterLayout.getVisibility() == View.VISIBLE) {
                // Device switch: picking a different device first stops the current one with a
                // stop command, then pushes mLastPage to the new one; picking the same device does
                // nothing.
                MediaPlayerManagerUtils.pushToOtherDevice(this, false, true, new MediaPlayerManagerUtils.PushCallBack() {

                    @Override
                    public void onSelectedDevice(Device device) {
                        // 选择相同设备则不需要处理
                        if (!mOtherDeviceID.equals(String.valueOf(device.getDeviceID()))) {
                            stopBeam(true);
                            mOtherDeviceID = String.valueOf(device.getDeviceID());
                            processPlayToOtherDevice(mOtherDeviceID, mLastPage);
                        }

                    }

                    @Override
                    public void onSelectInvalidDevice(Device device) {
                        showTipsOnTop(R.string.common_selected_dmr_down);
                    }

                    @Override
                    public void onDMRInvalid() {
                        showTipsOnTop(R.string.common_no_renderer_exist);
                    }
                });
            }
        } else if (v == mFooterShare) {
            /**
             * 图片分享
             */
            if (mFooterShare.isEnabled() && mFooterLayout.getVisibility() == View.VISIBLE) {
                // 停止幻灯片
                stopSlide();
                // Local files with a non-zero id are shared directly by file URI; any other image
                // is downloaded first, and mShareFile shares the saved copy.
                if (Util.isLocalPlay(currentImageItemInfo) && currentImageItemInfo.getItemNode().getId() != 0) {
                    Uri uri = Uri.fromFile(new File(currentImageItemInfo.getItemNode().getData()));
                    // defer_time blocks repeated share intents for defer_sleep_time (2000 ms), and
                    // a background thread re-arms it afterwards.
                    if (true == defer_time) {
                        defer_time = false;
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(
                                Intent.EXTRA_SUBJECT,
                                getResources().getString(R.string.share_button));
                        startActivityForResult(Intent.createChooser(intent, getTitle()),
                                SHARE_TO_OTHERS_REQUEST_CODE);
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(defer_sleep_time);
                                    defer_time = true;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                } else {
                    if (!Utils.hasNetwork(this)) {
                        DlnaApplication.showToast(R.string.alert_message,
                                Toast.LENGTH_SHORT);
                    } else {
                        // Remote image: its album-art URI is downloaded into
                        // MagicPhotoFragment.mStoragePath, and the result arrives in mShareFile.
                        path = currentImageItemInfo.getItemNode().getAlbumArtUri();
                        downLoadIcon(Uri.parse(currentImageItemInfo.getItemNode().getAlbumArtUri())
                                        .toString(),
                                MagicPhotoFragment.mStoragePath, mShareFile);
                        show_delete_dialog();
                    }
                }
            }
        } else if (v == mFooterPush) {
            // the first page's view is looked for before the pager has built it: look again
            setCurrentImageView();
            // The push button works only while the header is visible; isAnimationEnabled lets one
            // animation run at a time, so a press during an animation is ignored.
            if (mFooterPush.isEnabled() && mHeaderLayout.getVisibility() == View.VISIBLE) {
                if (isPlayingToOtherDevice) {
                    // 拉回本机
                    DebugLog.i(TAG, "start pull ---");
                    if (isAnimationEnabled && photoImageView != null) {
                        isAnimationEnabled = false;
                        // The cover view takes the current bitmap and animates it; a null drawable
                        // shows an error banner and opens the lock again.
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) photoImageView.getDrawable();
                        if (bitmapDrawable == null) {
                            showTipsOnTop(R.string.common_media_can_not_push);
                            isAnimationEnabled = true;
                        } else {
                            coverImageView.setImageBitmap(bitmapDrawable.getBitmap());
                            coverImageView.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams layout = coverImageView.getLayoutParams();
                            if (layout instanceof AbsoluteLayout.LayoutParams) {
                                AbsoluteLayout.LayoutParams xyLayout = (AbsoluteLayout.LayoutParams) layout;
                                xyLayout.height = photoImageView.getHeight();
                                xyLayout.x = photoImageView.getLeft();
                                // For the pull, the cover starts at y -400 above the image's left
                                // edge; for the push it starts over the current image.
                                xyLayout.y = -400;
                                coverImageView.setLayoutParams(xyLayout);
                            }
                            coverImageView.startAnimation(downAnimation);
                        }
                    }
                } else {
                    // 推送本机图片
                    DebugLog.i(TAG, "start push ---");
                    if (isAnimationEnabled && photoImageView != null) {
                        isAnimationEnabled = false;
                        DebugLog.w(TAG, "isAnimationEnabled disabled");
                        if (isPlayingToOtherDevice) {
                            showTipsOnTop(R.string.common_alreadyplaytootherdevice);
                            isAnimationEnabled = true;
                        } else {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) photoImageView.getDrawable();
                            if (bitmapDrawable == null) {
                                showTipsOnTop(R.string.common_media_can_not_push);
                                isAnimationEnabled = true;
                            } else {
                                coverImageView.setImageBitmap(bitmapDrawable.getBitmap());
                                coverImageView.setVisibility(View.VISIBLE);
                                ViewGroup.LayoutParams layout = coverImageView.getLayoutParams();
                                if (layout instanceof AbsoluteLayout.LayoutParams) {
                                    AbsoluteLayout.LayoutParams xyLayout = (AbsoluteLayout.LayoutParams) layout;
                                    xyLayout.x = photoImageView.getLeft();
                                    xyLayout.y = photoImageView.getTop();
                                    xyLayout.height = photoImageView.getHeight();
                                    coverImageView.setLayoutParams(xyLayout);
                                }
                                coverImageView.startAnimation(upAnimation);
                            }
                        }
                    }
                }
            }
        } else if (v == mFooterSlide) {
            // 幻灯片模式
            if (mFooterSlide.isEnabled() && mHeaderLayout.getVisibility() == View.VISIBLE) {
                Log.d("slideImageView.setOnClickListener()", "短按幻灯片播放按钮");
                if (!isAutoSlideOn) {
                    // 远程图片未加载完成时不能开始幻灯片
                    if (!Util.isLocalPlay(currentImageItemInfo) && !isCurrentImageLoaded()) {
                        showToast(R.string.imageplayer_loadingcannotbeam, Toast.LENGTH_SHORT);

                    } else {
                        mIsLastItem = false;
                        startSlide(SLIDE_INTERVAL_VALUES, true);
                    }
                } else {
                    // stop to slide
                    stopSlide();
                }
            }
        } else if (v == mFooterUpLoadLayout) {
            // Upload or download needs network and the logged-in flag, then a device IP. An
            // unknown IP starts a DeviceFinderByATP search, and mFindHandler continues once it
            // finishes.
            if (!(NetworkIpUtil.checkNetworkStatus(this))) {
                DlnaApplication.showToast(R.string.wifi_isoff, Toast.LENGTH_SHORT);
                return;
            } else if (!(DlnaApplication.isLoadingByName)) {
                DlnaApplication.showToast(R.string.nologin_or_logout, Toast.LENGTH_SHORT);
                return;
            }
            if (which != null) {
                if (null != mPlayListItemInfos && mPlayListItemInfos.size() > 0) {
                    mIpString = DeviceFinderByATP.getInstance().getDeviceIp();
                    if (null == mIpString || mIpString.equals("")) {
                        Log.d(TAG, "ip is null, need get again");
                        DeviceFinderByATP.getInstance().setFindIpHandler(mFindHandler);
                        DeviceFinderByATP.getInstance().setRequestUrl(NetworkIpUtil.getIPAddress(this));
                        DeviceFinderByATP.getInstance().startFinderDeviceIp();
                    } else {
                        doUpLoadOrDownLoad();
                    }
                } else {
                    DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
                }
            }
        } else if (v == mFooterDelete) {
            // 幻灯片或推送时不能删除，图片未显示时也不能删除
            if (!isAutoSlideOn && !isPlayingToOtherDevice && photoImageView != null
                    && photoImageView.getDrawable() != null) {
                if (checkSelectedItemInfos()) {
                    DlnaApplication.showToast(R.string.del_error_file, Toast.LENGTH_SHORT);
                } else {
                    // Magic-box delete needs network and a disk, asks for confirmation, then sends
                    // the remote delete on a worker thread; the result arrives in
                    // uiCallBackListener's delete branch.
                    if (MagicBaseFragment.ISMAGICBOX.equals(which)) {
                        if (!(NetworkIpUtil.checkNetworkStatus(this))) {
                            DlnaApplication.showToast(R.string.note_wifi_off_tips,
                                    Toast.LENGTH_SHORT);
                            return;
                        }
                        if (!DlnaApplication.isHasDisk) {
                            DlnaApplication.showToast(R.string.noharddisk, Toast.LENGTH_SHORT);
                        } else {
                            final EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(this);
                            deleteDialog.setDefaultText(R.string.alert_title,
                                    R.string.comfirm_delete, R.string.cancel, R.string.delete);
                            deleteDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

                                @Override
                                public void rigntClick(Dialog dialog, View v) {
                                    dialog.dismiss();
                                    showDialog();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String url = mPlayListItemInfos.get(mLastPage).getItemNode().getData();
                                            m660deleteFile(url);
                                        }
                                    }).start();
                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void leftClick(Dialog dialog, View v) {
                                    dialog.dismiss();
                                }
                            });
                            deleteDialog.show();

                        }
                    } else {
                        final EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(this);
                        deleteDialog.setDefaultText(R.string.alert_title,
                                R.string.comfirm_delete, R.string.cancel, R.string.delete);
                        deleteDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

                            @Override
                            public void rigntClick(Dialog dialog, View v) {
                                // Local delete runs through mDeleteHandler's three-step sequence.
                                mDeleteHandler.sendEmptyMessage(DELETE_SHOW_DIALOG);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void leftClick(Dialog dialog, View v) {
                                dialog.dismiss();
                            }
                        });
                        deleteDialog.show();
                    }
                }
            } else {
                showToast(R.string.delete_photos_message, Toast.LENGTH_SHORT);
            }
        }
    }

    private boolean checkSelectedItemInfos() {
        // True when the current entry cannot be deleted: the index is out of range, there is no
        // node, or the data is empty.
        return (mLastPage >= mPlayListItemInfos.size()) || mPlayListItemInfos.get(mLastPage).getItemNode() == null
                || TextUtils.isEmpty(mPlayListItemInfos.get(mLastPage).getItemNode().getData());
    }

    private void m660deleteFile(String fileurl) {

        String filePath = fileurl.substring(fileurl.indexOf("/", 10));
        /** 转换为M660格式*/
        filePath = CommErrorStringUtil.deletePathConvert(filePath);
        String param = "[" + filePath + "]";
        M660XmlParser.getInstance(this).deleteItem(
                ++MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(),
                MagicBoxClientActivityEvent.getmSelectedUserName(true), param, uiCallBackListener);

    }

    /**
     * 删除
     */
    private Handler mDeleteHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {

            // Step 1 shows the progress fragment and queues step 2, which deletes on a worker
            // thread and queues step 3 back on the main thread; step 3 updates the list unless
            // deleteFiles set mDeleteSkipped.
            switch (msg.what) {
                case DELETE_SHOW_DIALOG:
                    showDialog();
                    mDeleteHandler.sendEmptyMessage(DELETE_SHOW_DELETE_FILE);
                    break;
                case DELETE_SHOW_DELETE_FILE:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            deleteFiles(mPlayListItemInfos.get(mLastPage), 3);
                            mDeleteHandler.sendEmptyMessage(DELETE_SHOW_DISMISS);
                        }
                    }).start();
                    break;
                case DELETE_SHOW_DISMISS:
                    if (mDeleteSkipped) {
                        dismissDialog();
                        DlnaApplication.showToast(R.string.delete_photos_message_failer, Toast.LENGTH_SHORT);
                        break;
                    }

                    // Same list bookkeeping as the remote delete: remove at mLastPage here and in
                    // MediaPlayerManager, clamp mLastPage to the new last index, and finish when
                    // the list is empty.
                    mPlayListItemInfos.remove(mPlayListItemInfos.get(mLastPage));
                    MediaPlayerManager.getInstance().removePlayListItemByIndex(1,
                            mOtherDeviceID, mLastPage);
                    if (mPlayListItemInfos.size() > 0) {
                        mLastPage = mPlayListItemInfos.size() - 1 >= mLastPage ? mLastPage : mPlayListItemInfos
                                .size() - 1;
                    } else {
                        finish();
                    }
                    databaseRecordSize = mPlayListItemInfos.size();
                    dismissDialog();
                    viewPager.dataChangeObserver();
                    adapter.notifyDataSetChanged();
                    updateIndexTextView();
                    DlnaApplication.showToast(R.string.delete_success, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Frameless progress panel showing the deleting text, used by showDialog.
     */
    static class MyDialogFragment extends DialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Panel);
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View progress = LayoutInflater.from(getActivity()).inflate(R.layout.progressbar, null);
            TextView t = (TextView) progress.findViewById(R.id.pro_bar_text);
            t.setText(R.string.deleteing_file);
            return progress;
        }
    }

    protected void showDialog() {
        // Removes any fragment tagged "dialog", then shows the single reused instance with a
        // back-stack entry.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        if (dialogFragment == null) {
            dialogFragment = new MyDialogFragment();
        }
        dialogFragment.show(ft, "dialog");
        dialogFragment.setShowsDialog(true);
    }

    protected synchronized void dismissDialog() {
        // Dismisses only while the fragment is still flagged as showing, so repeated calls from
        // the success and error paths dismiss it once.
        if (dialogFragment != null) {
            if (dialogFragment.getShowsDialog()) {
                dialogFragment.setShowsDialog(false);
                dialogFragment.dismiss();
            }
        }
    }

    /**
     * Written by the delete worker thread and read on the main thread in step 3, hence volatile.
     */
    private volatile boolean mDeleteSkipped = false;

    protected void deleteFiles(PlayListItemInfo item, int fileType) {
        // Skips a file whose path matches the first or last currently playing item and sets
        // mDeleteSkipped. Otherwise it deletes the file, its media-store record, its thumbnail
        // files and its thumbnail records.
        mDeleteSkipped = false;
        String[] filePath = new String[1];
        int[] ids = new int[1];
        List<PlayingInfo> playInfos = MediaPlayerManager.getInstance().getPlayingInfo();
        String path = item.getItemNode().getData();
        DebugLog.i(TAG, "the path is : " + path);
        if (!TextUtils.isEmpty(path)) {
            if (playInfos != null && !playInfos.isEmpty()) {
                if (path.equals(playInfos.get(0).getPlayListItemInfo().getItemNode().getData())
                        || path.equals(playInfos.get(playInfos.size() - 1).getPlayListItemInfo().getItemNode().getData())) {
                    mDeleteSkipped = true;
                    return;
                }
            }
            ids[0] = item.getId();
            filePath[0] = path;
            File deleteFile = new File(path);
            deleteFile.delete();
        }
        // 删除数据库记录及缩略图
        DLNAProvider.deleteMediaFiles(this, filePath, fileType);
        // Thumbnail paths are looked up by id before the thumbnail records are deleted, because
        // the lookup needs those records.
        String[] thumbnailPaths = DLNAProvider.getMediaFilesThumbnailPath(this, ids, fileType);
        for (int i = 0; i < thumbnailPaths.length; i++) {
            if (!TextUtils.isEmpty(thumbnailPaths[i])) {
                File deleteFile = new File(thumbnailPaths[i]);
                if (deleteFile != null && deleteFile.exists()) {
                    deleteFile.delete();
                }
            }
        }
        DLNAProvider.deleteMediaThumbnails(this, ids, fileType);
    }

    private Handler mFindHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Result of the IP search started from onClick: 1000 and 1001 show the not-found
            // toast, and 1002 reads the found IP and continues with the upload or download.
            switch (msg.what) {
                case 1000:
                    Log.d(TAG, "MSG_FINDIP_ERROR");
                    DlnaApplication.showToast(R.string.magic_find_ip_error,
                            Toast.LENGTH_SHORT);
                    break;
                case 1001:
                    Log.d(TAG, "MSG_FINDIP_EMPTY");
                    DlnaApplication.showToast(R.string.magic_find_ip_error,
                            Toast.LENGTH_SHORT);
                    break;
                case 1002:
                    Log.d(TAG, "MSG_FINDIP_SUCC");
                    mIpString = DeviceFinderByATP.getInstance().getDeviceIp();
                    doUpLoadOrDownLoad();
                    break;
                default:
                    break;
            }
        }

    };

    private void doUpLoadOrDownLoad() {
        // Acts on the entry at mLastPage according to which: the phone mode asks the device for
        // its backup list before uploading, and the magic-box mode queues a download and says
        // where files go. which is non-null here because onClick checks it.
        mPlayListItemInfo = mPlayListItemInfos.get(mLastPage);
        if (which.equals(LocalBaseFragment.ISMYPHONEFLAG)) {
            /*
             * 上传功能
             */
            if (mIpString != null) {
                showUploadDialog();
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        DlnaApplication.mUid = M660XmlParser.getInstance(ImagePlayerActivity.this)
                                .getUid();
                        SharedPreferenceManager.getInstance().putString("uid",
                                DlnaApplication.mUid);
                        int publicOrPrivateDir = 0;
                        // The backup-list request is built as "1#0#" plus the directory value and
                        // sent with a fresh command number; mBackUpHistoryCallBack handles the
                        // reply.
                        String backupDir = "sdjsdjfjdflsdj";
                        String inputparams = "1" + "#" + publicOrPrivateDir + "#" + backupDir;
                        String uid = DlnaApplication.getUid();
                        M660XmlParser.getInstance(ImagePlayerActivity.this).backupFiles(
                                ++MagicBoxClientActivityEvent.commandId, uid,
                                inputparams, mBackUpHistoryCallBack);
                    }
                }).start();
            } else {
                DlnaApplication.showToast(R.string.note_no_device,
                        Toast.LENGTH_SHORT);
            }

        }
        if (which.equals(MagicBaseFragment.ISMAGICBOX)) {
            DownloadManager.getInstance().startInitDownload(mPlayListItemInfo, 6);
            DlnaApplication.showToast(
                    String.format(
                            getResources().getString(R.string.add_load_list_message),
                            "/" + FusionField.DOWNLOAD_PATH_SD),
                    Toast.LENGTH_SHORT);
        }

    }

    private void show_upload_dialog() {
        dialog_upload = new AlertDialog.Builder(this).create();
        dialog_upload.setCancelable(false);
        dialog_upload.show();
        Window window = dialog_upload.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.progressbar);
        TextView tv = (TextView) window.findViewById(R.id.pro_bar_text);
        tv.setText(R.string.uploading_huawei);
    }

    private void setProgressbar() {
        // Has to run before mDownloadHandler or resetDownloadProgressBar touch the progress views,
        // which are null until then.
        progressbar_layout = (FrameLayout) findViewById(R.id.uploadfile_progressbar_view);
        down_progressBar = (ProgressBar) findViewById(R.id.uploadfile_progressbar_view_progressbar);
        percent_textView = (TextView) findViewById(R.id.uploadfile_progressbar_view_text_percent);
        filename_textView = (TextView) findViewById(R.id.uploadfile_progressbar_view_text_filename);
        which_textView = (TextView) findViewById(R.id.uploadfile_progressbar_view_text_which);
        progressbar_layout.bringToFront();
        progressbar_layout.setVisibility(View.VISIBLE);
    }

    // 监听下载handler
    private final Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Download progress: -1 resets as failed and hides the panel; 1 and 7 reset as
            // succeeded; 11 with arg2 0 starts a file, taking its name and item/count from the
            // bundle, and with arg2 1 shows arg1 as a percentage from 0 to 100. Queued messages of
            // the same code are removed after handling.
            switch (msg.what) {
                case -1:
                    resetDownloadProgressBar(false);
                    progressbar_layout.setVisibility(View.GONE);
                    break;
                case 1:
                case 7:
                    mDownloadHandler.removeMessages(1, null);
                    resetDownloadProgressBar(true);
                    break;
                case 11:
                    Bundle bundle = msg.getData();
                    if (msg.arg2 == 0) {
                        percent_textView.setText("0%");
                        filename_textView.setText(bundle.getString("fileName"));
                        filename_textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        which_textView.setText(bundle.getInt("item") + "/"
                                + bundle.getInt("filecount"));
                    } else if (msg.arg2 == 1) {
                        if (msg.arg1 < 100 && msg.arg1 >= 0) {
                            down_progressBar.setProgress(msg.arg1);
                            percent_textView.setText(msg.arg1 + "%");
                        }
                        if (msg.arg1 == 100) {
                            down_progressBar.setProgress(100);
                            percent_textView.setText("100%");
                        }
                    }
                    mDownloadHandler.removeMessages(11, null);
                    break;
                default:
                    break;
            }
        }
    };

    private void resetDownloadProgressBar(boolean issucc) {
        // Clears the progress views, shows either success with the storage path or failure, hides
        // the panel and re-enables the button.
        down_progressBar.setProgress(0);
        percent_textView.setText("0%");
        filename_textView.setText("");
        which_textView.setText("");
        if (issucc) {
            DlnaApplication
                    .showToast(
                            getResources().getString(R.string.download_huawei_completed)
                                    + getResources().getString(R.string.storge_path) + MagicPhotoFragment.mStoragePath,
                            Toast.LENGTH_SHORT);
        } else {
            DlnaApplication.showToast(R.string.download_huawei_filed,
                    Toast.LENGTH_SHORT);
        }
        progressbar_layout.setVisibility(View.GONE);
        mFooterUpLoad.setEnabled(true);
    }

    private void disableSwipe() {
        DebugLog.w(TAG, "Disable swipe");
        // isOnWaiting also suppresses slideshow ticks and makes the gesture detector report
        // touches as unhandled.
        isOnWaiting = true;
        if (viewPager != null) {
            viewPager.setSwipEnabled(false);
        }
    }

    private void enableSwipe() {
        isOnWaiting = false;
        if (viewPager != null) {
            viewPager.setSwipEnabled(true);
        }
    }

    private Timer timer;
    private TimerTask timerTask;

    private void showLoadingDialog() {
        // Restarts the 3000 ms load timeout for the current page: the old timer is cancelled and a
        // new one posts DISMISS_WAITING_MSG with that page, which mHandler ignores if the page has
        // changed. The dialog is built once and shown only if it is not already showing.
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timer.cancel();
        }
        timer = new Timer("preparedTimeOut");
        final int waitingPage = mLastPage;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendMessage(mHandler.obtainMessage(DISMISS_WAITING_MSG, waitingPage, 0));
            }
        };
        mHandler.removeMessages(DISMISS_WAITING_MSG);
        timer.schedule(timerTask, LOAD_WAIT_TIME);
        if (mLoadingDialog == null) {
            mLoadingDialog = new AlertDialog.Builder(this).create();
            mLoadingDialog.setCancelable(false);
            DebugLog.d(TAG, "mLoadingDialog");
        }
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            DebugLog.d(TAG, "mLoadingDialog  showing");
            mLoadingDialog.show();
            Window window = mLoadingDialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER_VERTICAL);
            window.setContentView(R.layout.progressbar);
            TextView tv = (TextView) window.findViewById(R.id.pro_bar_text);
            tv.setText(R.string.loading);
        }
    }

    private void hideLoadingDialog() {
        try {
            // Cancels the timeout and dismisses the dialog. Dismissing and re-enabling swipe
            // happen only when the progress layout exists, and runtime exceptions here are
            // swallowed.
            if (timer != null && timerTask != null) {
                timerTask.cancel();
                timer.cancel();
            }
            if (mProgressDialogLayout != null) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                mProgressDialogLayout.setVisibility(View.GONE);
                enableSwipe();
            }
        } catch (RuntimeException e) {
            // ignore the exception
        }
    }

    private M660XmlParser.UICallBackListener mUpLoadCommandCallBack = new M660XmlParser.UICallBackListener() {

        @Override
        public void onSuccessedSeq(int command, int cmdseq, int state) {

            // Answer to the upload-directory request sent by uploadFile: state 100 fetches the
            // directory and queues localPaths for upload, any other state reports an error. Both
            // outcomes go through mUpdateHandler, so the toasts run on the main thread.
            if (100 == state) {
                mImageDir = M660XmlParser.getInstance(getApplicationContext()).getImageBackUpDir();
                UploadManager.getInstance().uploadFiles(localPaths, mImageDir, true, 6);
                mUpdateHandler.sendEmptyMessage(MESSAGE_ADD_UPLOADLIST);
            } else {
                mUpdateHandler.sendEmptyMessage(MESSAGE_UPLOAD_ERROR);
            }
        }

        @Override
        public void onError(int command, int cmdseq, int errorType) {
            CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType,
                    new CommErrorStringUtil.UICallBackErrorListener() {
                        @Override
                        public void onError(int command, int cmdseq, int errorType, int errInfo) {
                            if (errInfo == CommErrorStringUtil.ERROR_TYPE_UNKNOWN_ENSEND_NEXT) {
                                showToast(R.string.error_noknown,
                                        Toast.LENGTH_SHORT);
                            }
                            if (errInfo == CommErrorStringUtil.ERROR_TYPE_UNREGISTER) {
                                showToast(R.string.error_unregister,
                                        Toast.LENGTH_SHORT);
                            }
                        }

                    });

        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ADD_UPLOADLIST:
                    DlnaApplication.showToast(R.string.add_upload_list_message, Toast.LENGTH_SHORT);
                    break;
                case MESSAGE_UPLOAD_ERROR:
                    DlnaApplication.showToast(R.string.upload_error, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    public void uploadFile(boolean isskip) {
        // isskip true only closes the dialog, as chosen in the overwrite prompt. false uploads the
        // current entry, first asking the device for the backup directory when it is unknown.
        if (uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        if (!isskip) {
            localPaths = new ArrayList<String>();
            String filePath = mPlayListItemInfo.getItemNode().getData();
            localPaths.add(filePath);
            mImageDir = M660XmlParser.getInstance(getApplicationContext()).getImageBackUpDir();
            if (mImageDir == null || "".equals(mImageDir) || StringUtil.isEmpty(mImageDir)) {
                // 备份目录未知时先请求上传目录
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String indataParam = "sdfsdf#0#skdjfldjfj#" + 1;
                        M660XmlParser.getInstance(getApplicationContext()).upLoadItem(
                                ++MagicBoxClientActivityEvent.commandId,
                                DlnaApplication.getUid(), indataParam,
                                mUpLoadCommandCallBack);
                    }
                }).start();
            } else {
                UploadManager.getInstance().uploadFiles(localPaths, mImageDir, true, 6);
                mUpdateHandler.sendEmptyMessage(MESSAGE_ADD_UPLOADLIST);
            }
        }
    }

    private final Handler mShareFile = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Download result for sharing: 522 dismisses the busy dialog and shares the saved
            // copy, found at the storage path plus the file name from the end of path, guarded by
            // defer_time; 521 dismisses the dialog and shows a failure toast.
            switch (msg.what) {
                case 522:
                    dialog_delete.dismiss();
                    String IconName = path.substring(path.lastIndexOf(47));
                    Uri uri;

                    uri = Uri.fromFile(new File(MagicPhotoFragment.mStoragePath + IconName));

                    if (true == defer_time) {
                        defer_time = false;
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(
                                Intent.EXTRA_SUBJECT,
                                ImagePlayerActivity.this.getResources().getString(
                                        R.string.share_button));
                        startActivityForResult(Intent.createChooser(intent, getTitle()),
                                SHARE_TO_OTHERS_REQUEST_CODE);
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(defer_sleep_time);
                                    defer_time = true;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                    break;
                case 521:
                    /**
                     * 分享失败的处理
                     */
                    dialog_delete.dismiss();
                    Toast.makeText(ImagePlayerActivity.this, "分享失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After the share chooser returns, the window flags are rewritten with
        // FLAG_FORCE_NOT_FULLSCREEN as the mask.
        if (requestCode == SHARE_TO_OTHERS_REQUEST_CODE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    // 上传取消框
    public void showUploadDialog() {
        // Non-cancelable upload dialog; uploadFile or mDownLoadCallBack closes it, the latter
        // before the overwrite prompt.
        uploadDialog = new AlertDialog.Builder(ImagePlayerActivity.this).create();
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        Window window = uploadDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.upload_progressbar);
    }

    // 判断上传magic名录中是否已经存在这个图片
    public boolean getFileExist(PlayListItemInfo mPlayListItemInfo2) {
        // Compares the entry's file name, the part after its last '/', with each remote name, so
        // /sdcard/DCIM/a.jpg matches a.jpg. A null entry or an empty remote list gives false.
        boolean isExist = false;
        if (mPlayListItemInfo2 == null) {
            return isExist;
        }
        if (mRemoteFileList.size() != 0) {
            String path = mPlayListItemInfo2.getItemNode().getData();
            String name = path.substring(path.lastIndexOf('/') + 1);
            for (String str : mRemoteFileList) {
                if (str.equals(name)) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * 上传功能询问备份图片目录 回调
     */
    M660XmlParser.UICallBackListener mBackUpHistoryCallBack = new M660XmlParser.UICallBackListener() {
        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status) {
            if (command == 17) {
                if (100 == status) {
                    String mBackUpHistory = M660XmlParser.getInstance(ImagePlayerActivity.this)
                            .getBackupListPath();

                    DownLoadFileUtil downLoadFile = new DownLoadFileUtil();
                    downLoadFile.setCallBack(mDownLoadCallBack);
                    downLoadFile.setDownLoadDirPath(mDownLoadDir);
                    Log.d(TAG, ".....Environment.getExternalStorageDirectory().getPath() = "
                            + Environment.getExternalStorageDirectory().getPath());
                    FileInfo info = new FileInfo();
                    info.setFileName(URLPREFIX + mIpString + mBackUpHistory);
                    ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
                    filelist.add(info);
                    Log.d(TAG, "....info.getFileName() = " + info.getFileName());
                    downLoadFile.setDownLoadList(filelist);
                    downLoadFile.startDownLoad();
                } else {
                    mDownLoadCallBack.onDownLoadFinish(null);
                }
            } else if (command == 4) {
                // 登录成功
                DlnaApplication.mUid = M660XmlParser.getInstance(ImagePlayerActivity.this).getUid();
                SharedPreferenceManager.getInstance().putString("uid",
                        DlnaApplication.mUid);
                int publicOrPrivateDir = 0;
                String backupDir = "sdjsdjfjdflsdj";
                String inputparams = "1" + "#" + publicOrPrivateDir + "#" + backupDir;
                String uid = DlnaApplication.getUid();
                M660XmlParser.getInstance(ImagePlayerActivity.this).backupFiles(
                        ++MagicBoxClientActivityEvent.commandId, uid, inputparams,
                        mBackUpHistoryCallBack);

            }
        }

        @Override
        public void onError(int command, int cmdseq, int errorType) {
            Log.d(TAG, " command = " + command + ", cmdseq = " + cmdseq + " , errorType = "
                    + errorType);
            if (command == 17) {
                // 未登录时先登录
                if (errorType == 105) {
                    String username = DlnaApplication.mUserName;
                    String indataparam = "123456#12111111#";
                    M660XmlParser.getInstance(ImagePlayerActivity.this).magicLogin(
                            ++MagicBoxClientActivityEvent.commandId, username,
                            indataparam, mBackUpHistoryCallBack);
                } else {
                    mDownLoadCallBack.onDownLoadFinish(null);
                }
            } else if (command == 4) {
                mDownLoadCallBack.onDownLoadFinish(null);
            }
        }
    };
    DownLoadFileUtil.DownLoadCallback mDownLoadCallBack = new DownLoadFileUtil.DownLoadCallback() {

        @Override
        public void onDownLoadFinish(ArrayList<FileInfo> mFileInfoList) {
            // A missing or empty result uploads without checking for duplicates. For state 6, the
            // saved list is read from mDownLoadDir plus a separator plus the URL's last segment.
            // If the current entry already exists remotely, the upload dialog closes and a prompt
            // offers uploadFile(true) or uploadFile(false); every other outcome calls
            // uploadFile(false).
            if (mFileInfoList == null || mFileInfoList.size() <= 0) {
                uploadFile(false);
                return;
            }

            int downloadState = mFileInfoList.get(0).getState();
            Log.i(TAG, "downloadState=" + downloadState);
            if (6 == downloadState) {
                Log.d(TAG, ".....download xml success....start read xml");
                String filepathname = mFileInfoList.get(0).getFileName();
                String filename = filepathname.substring(filepathname.lastIndexOf('/') + 1);
                UpLoadDataUtil upLoadData = new UpLoadDataUtil();
                mRemoteFileList = upLoadData.getUploadedFileName(mDownLoadDir + File.separator
                        + filename);

                if (mRemoteFileList != null) {
                    Log.i(TAG, "mRemoteFileList.size()=" + mRemoteFileList.size());
                    if (mRemoteFileList.size() > 0) {
                        if (getFileExist(mPlayListItemInfo)) {
                            // 弹出选择框之前，关闭上传动画
                            if (uploadDialog.isShowing()) {
                                uploadDialog.dismiss();
                            }

                            // The prompt is built with runOnUiThread because this callback may
                            // arrive on the download thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UploadAlertDialog uploadDialog = new UploadAlertDialog(
                                            ImagePlayerActivity.this);
                                    uploadDialog.setContentText(1);
                                    uploadDialog
                                            .setBtnListener(new UploadAlertDialog.OnBtnClickListener() {

                                                @Override
                                                public void rigntClick(Dialog dialog, View v) {
                                                    uploadFile(true);
                                                    if (dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }

                                                }

                                                @Override
                                                public void onCancel(DialogInterface dialog) {

                                                }

                                                @Override
                                                public void leftClick(Dialog dialog, View v) {
                                                    uploadFile(false);
                                                    if (dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                }

                                            });
                                    uploadDialog.show();
                                }
                            });

                        } else {
                            uploadFile(false);
                        }
                    } else {
                        uploadFile(false);
                    }
                } else {
                    uploadFile(false);
                }
            } else {
                uploadFile(false);
                return;
            }
        }
    };

    private void acquireWakeLock() {
        // Keeps the screen bright during a slideshow; a lock is created and acquired only when
        // none is held.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass()
                    .getCanonicalName());
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // Releases the lock and forgets it, so the next acquireWakeLock creates a new one.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
