/*
 * Builds and drives the settings page shown inside MainHomeActivity: it inflates the layout, binds
 * its switches and rows, and stores each choice in shared preferences. The constructor inflates
 * the view, wires the widgets, registers a broadcast receiver and posts a delayed message that
 * loads the display picture; the owner calls initSwitchStatus to sync switches with stored values
 * and onDestroy to unregister the receiver. Upload actions go to BackupService as integer
 * commands, and its broadcasts come back through BackUpMsgReceiver to relabel buttons, show toasts
 * or reset switches. The upload-now row either asks to start or cancel a backup, or first runs
 * gateway discovery and a disk check behind a non-cancelable wait dialog. The update row runs an
 * update check whose results arrive on mUpdateCheckHandler and drive MultiDialog, with a static
 * flag in Constance shared with the dismiss callback.
 */
package com.huawei.multiscreen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.listener.OnOpenShareListener;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.magicbox.BackupService;
import com.huawei.android.ttshare.util.magicbox.util.BackUpUtil;
import com.huawei.gateway.feedback.FeedbackActivity;
import com.huawei.gateway.update.UpdateUI;
import com.huawei.gateway.update.control.BaseUpdateController;
import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.gateway.update.util.Util;
import com.huawei.gateway.update.view.MultiDialog;
import com.huawei.multiscreen.MultiScreenApplication;
import com.huawei.multiscreen.bean.Constance;
import com.huawei.multiscreen.util.DebugLog;
import com.huawei.multiscreen.util.ThumbnailUtil;
import com.huawei.multiscreen.view.AnalyticsAlertDialog;
import com.huawei.multiscreen.view.PhoChoseLeadPop;
import com.huawei.multiscreen.view.SlidingSwitch;
import com.huawei.mytime.R;
import com.huawei.remote.client.util.PreferenceHelper;

import java.io.File;

/**
 * Not a View itself: it owns an inflated layout that the activity fetches with getcontentView,
 * receives MultiDialog button and dismiss callbacks through IDialogCallback, and gets share on/off
 * notices through OnOpenShareListener after the constructor registers it with ListenerManager.
 */
public class SettingTab implements DialogCreater.GateWayDialog.IDialogCallback,OnOpenShareListener
{   
    private final String TAG = "SettingTab";
    private final boolean IS_SUPPORT_CLOUD_CONTROL_LAYOUT = false;
    private PreferenceHelper preferenceHelper;
    private View contentView; 
    private MainHomeActivity mActivity;
    /**
     * Key in the default shared preferences for the remote control switch; read by the static
     * getFloatingViewStatus so other code can query it without an instance.
     */
    private static final String FLOATING_VIEW_STATUS = "floating_view_status";
    
    private SlidingSwitch openShareBtn;
    private SlidingSwitch fluxDownLoadBtn;
    private SlidingSwitch cameraUploadBtn;
    private SlidingSwitch cameraPushBtn;
    private SlidingSwitch autoBackupBtn;
    private SlidingSwitch backupPhoBtn;
    private SlidingSwitch reControlBtn;
    private SlidingSwitch reVibrativeBtn;
    private SlidingSwitch uploadvideobtn;
    private SlidingSwitch uploadmusicbtn;
    private SlidingSwitch uploadphotobtn;
    private ImageButton addPhoIb; 
    
    private RelativeLayout default_pho_rl;
    private RelativeLayout add_pho_rl;
    private RelativeLayout aboutRl;
    private RelativeLayout updateRl;
    private RelativeLayout analyticsRl;  
    private RelativeLayout flushDownloadRL;
    private RelativeLayout cameraUpLoadRl;
    private TextView cameraUploadTip;
    private RelativeLayout rluploadnowbtn;    
    private RelativeLayout rlprivate;
    private RelativeLayout rlsuggest;
    private RelativeLayout rlAllSetting;
    private RelativeLayout rlUploadSetting;

    private TextView mTvSettingTitle;
    private RelativeLayout rlOpenUploadSetting;
    private TextView mTvSettingAutoNotic;
    private TextView mTvSettingAutoLab;
    
    private ImageView backIv;
    private ImageView defaultIconIv;
    private ImageView addNewIconIv;   
    private ImageButton smallAddIcon;
    private LinearLayout blackBoardLl;
    private PhoChoseLeadPop choseLeadPop;
    /**
     * In-memory copy of the "share_on_off" preference; getOpenShareStatus loads it, the share
     * switch and onOpen/onClose change it, and setOpenShareStatus writes it back.
     */
    private boolean isOpenShare = false;
    private boolean is3GDownload = false;
    /**
     * Static, so disableHandleWifiDis on any instance changes it for every SettingTab in the
     * process.
     */
    private static boolean enableHandleWifiDis = true;
    /**
     * Key in the default shared preferences holding the file path of the user's chosen picture; an
     * empty string means none has been chosen.
     */
    public static final String DISPLAY_PIC = "display_pic";
    private ClickListener clickListener;
    /**
     * Written on the worker thread in setDefaultIvIcon and read on the UI thread inside the
     * runOnUiThread block that follows, and by getAddBitmap.
     */
    private Bitmap mAddBitmap;
    private BackUpMsgReceiver mBackUpReceiver = null;
    /**
     * One listener shared by all eleven switches, dispatched on view id; changed is the switch's
     * new state, but several branches ignore it and flip the stored preference instead.
     */
    private SlidingSwitch.OnChangedListener mSwitchChangeListener = new SlidingSwitch.OnChangedListener() {
        @Override
        public void OnChanged(View view, boolean changed) {
            switch (view.getId()) {

            // Each upload switch inverts its stored "wifi_upload_*" flag rather than using
            // changed, so the preference and the switch stay in step even if they had drifted;
            // then command 4 is sent to BackupService, as for the other two upload switches.
            case R.id.sb_upload_photo:
                if (SharedPreferenceManager.getInstance().getBoolean("wifi_upload_photo", false)) {
                    SharedPreferenceManager.getInstance().putBoolean("wifi_upload_photo", false);
                    uploadphotobtn.setIsOn(false);
                } else {
                    SharedPreferenceManager.getInstance().putBoolean("wifi_upload_photo", true);
                    uploadphotobtn.setIsOn(true);
                }
                backUpOrCancelAtOnce(4);
                break;

            case R.id.sb_upload_music:
                if (SharedPreferenceManager.getInstance().getBoolean("wifi_upload_music", false)) {
                    SharedPreferenceManager.getInstance().putBoolean("wifi_upload_music", false);
                    uploadmusicbtn.setIsOn(false);
                } else {
                    SharedPreferenceManager.getInstance().putBoolean("wifi_upload_music", true);
                    uploadmusicbtn.setIsOn(true);
                }
                backUpOrCancelAtOnce(4);
                break;

            case R.id.sb_upload_video:
                if (SharedPreferenceManager.getInstance().getBoolean("wifi_upload_video", false)) {
                    SharedPreferenceManager.getInstance().putBoolean("wifi_upload_video", false);
                    uploadvideobtn.setIsOn(false);
                } else {
                    SharedPreferenceManager.getInstance().putBoolean("wifi_upload_video", true);
                    uploadvideobtn.setIsOn(true);
                }
                backUpOrCancelAtOnce(4);
                break;

            case R.id.sb_auto_backup:
            case R.id.sb_backup_pho:
                break;

            // Sharing state goes through setOpenShareStatus, which tells the DLNA engine and
            // persists "share_on_off".
            case R.id.sb_open_share:
                if (changed) {
                    isOpenShare = true;                    
                    setOpenShareStatus();
                } else {
                    isOpenShare = false;                    
                    setOpenShareStatus();
                }
                break;
            // Flips the in-memory flag instead of reading changed and mirrors it on the switch;
            // nothing is written to preferences here.
            case R.id.sb_3g_download:                
                is3GDownload = !is3GDownload;
                if (is3GDownload) {
                    fluxDownLoadBtn.setIsOn(true);
                    setSwitcher(true);
                } else {
                    DebugLog.i(TAG, "download only wifi..........");
                    fluxDownLoadBtn.setIsOn(false);
                    setSwitcher(false);
                }
                break;
            // Both switches write the vibrate setting; the remote control switch also keeps its own
            // state in floating_view_status, which setReControlBtnStatus shows.
            case R.id.sb_re_control:
                setFloatingViewStatus(changed);
            case R.id.sb_vibrative:
                if (preferenceHelper == null) {
                    preferenceHelper = new PreferenceHelper((Application) DlnaApplication.getsContext());
                }
                if (changed) {
                    preferenceHelper.setVibrateEnabled(true);
                } else {
                    preferenceHelper.setVibrateEnabled(false);
                }
                break;

            case R.id.sb_camera_upload:
                break;
            // The switch shows on when "camera_push_off" is stored as true, so a tap from true
            // writes false and turns the switch off, and from false writes true and turns it on.
            case R.id.sb_camera_push:
                if (SharedPreferenceManager.getInstance().getBoolean("camera_push_off", false)) {
                    SharedPreferenceManager.getInstance().putBoolean("camera_push_off", false);
                    cameraPushBtn.setIsOn(false);
                } else {
                    SharedPreferenceManager.getInstance().putBoolean("camera_push_off", true);
                    cameraPushBtn.setIsOn(true);
                }
                break;
                
            default:
                break;
            }
        }
    };

    /**
     * The inflation in setContentView must come before init, which looks up every widget in
     * contentView; mHandler already exists because field initializers run before this body, so the
     * message posted here calls setDefaultIvIcon about one second later.
     */
    public SettingTab(MainHomeActivity activity) {
        mActivity = activity;
        setContentView();
        init();
        mHandler.sendEmptyMessageDelayed(0, 1000L);
        ListenerManager.getInstance().addOnOpenShareListener(this);
    }

    /**
     * init
     */
    private void init() {
        // The null check keeps a second init call from registering another receiver; onDestroy
        // unregisters it and resets the field.
        if (mBackUpReceiver == null) {
            mBackUpReceiver = new BackUpMsgReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.multiscreen.RECEIVER");
            mActivity.registerReceiver(mBackUpReceiver, intentFilter);
        }
        
        initWigdet();
        // The field initializer "= null" below runs before the constructor body, so this
        // assignment is not overwritten.
        mAppUpdateController = BaseUpdateController.getUpdateController(mActivity.getApplicationContext(), 2, null);
        changeDialog = new MultiDialog(mActivity);    
    }

    /**
     * init UI Widgets
     */
    private void initWigdet() {
        // Every id looked up here must exist in the home_setting layout; a missing one leaves a
        // null field and the setOnChangedListener or setOnClickListener calls below throw.
        openShareBtn = (SlidingSwitch) contentView.findViewById(R.id.sb_open_share);
        fluxDownLoadBtn = (SlidingSwitch) contentView.findViewById(R.id.sb_3g_download);       
        flushDownloadRL = (RelativeLayout) contentView.findViewById(R.id.rl_wifi_download);
        cameraUpLoadRl = (RelativeLayout) contentView.findViewById(R.id.rl_camera_upload);
        cameraUploadTip = (TextView) contentView.findViewById(R.id.tv_camera_upload_tip);
        cameraUploadBtn = (SlidingSwitch) contentView.findViewById(R.id.sb_camera_upload);
        cameraPushBtn = (SlidingSwitch) contentView.findViewById(R.id.sb_camera_push);
        autoBackupBtn = (SlidingSwitch) contentView.findViewById(R.id.sb_auto_backup);
        backupPhoBtn = (SlidingSwitch) contentView.findViewById(R.id.sb_backup_pho);
        reControlBtn = (SlidingSwitch) contentView.findViewById(R.id.sb_re_control);
        reVibrativeBtn = (SlidingSwitch) contentView.findViewById(R.id.sb_vibrative);
        default_pho_rl = (RelativeLayout) contentView.findViewById(R.id.rl_default);
        add_pho_rl = (RelativeLayout) contentView.findViewById(R.id.rl_add_pho);
        addPhoIb = (ImageButton) contentView.findViewById(R.id.ib_add_pho);
        analyticsRl = (RelativeLayout) contentView.findViewById(R.id.rl_analytics);
        aboutRl = (RelativeLayout) contentView.findViewById(R.id.rl_about);
        updateRl = (RelativeLayout) contentView.findViewById(R.id.rl_update);
        defaultIconIv = (ImageView) contentView.findViewById(R.id.iv_default_pho);
        addNewIconIv = (ImageView) contentView.findViewById(R.id.iv_add_pho);
        smallAddIcon = (ImageButton) contentView.findViewById(R.id.iv_add_pho_small);
        blackBoardLl = (LinearLayout) contentView.findViewById(R.id.ll_blackboard);

        backIv = (ImageView) contentView.findViewById(R.id.tips_more);      

        //backup
        uploadvideobtn = (SlidingSwitch) contentView.findViewById(R.id.sb_upload_video);
        uploadmusicbtn = (SlidingSwitch) contentView.findViewById(R.id.sb_upload_music);
        uploadphotobtn = (SlidingSwitch) contentView.findViewById(R.id.sb_upload_photo);
        rluploadnowbtn = (RelativeLayout) contentView.findViewById(R.id.rl_upload_now);
               
        // Every switch gets the same listener; the branch taken depends on the view id.
        openShareBtn.setOnChangedListener(mSwitchChangeListener);
        fluxDownLoadBtn.setOnChangedListener(mSwitchChangeListener);
        cameraUploadBtn.setOnChangedListener(mSwitchChangeListener);
        cameraPushBtn.setOnChangedListener(mSwitchChangeListener);
        autoBackupBtn.setOnChangedListener(mSwitchChangeListener);
        backupPhoBtn.setOnChangedListener(mSwitchChangeListener);
        reControlBtn.setOnChangedListener(mSwitchChangeListener);
        reVibrativeBtn.setOnChangedListener(mSwitchChangeListener);
        uploadvideobtn.setOnChangedListener(mSwitchChangeListener);
        uploadmusicbtn.setOnChangedListener(mSwitchChangeListener);
        uploadphotobtn.setOnChangedListener(mSwitchChangeListener);
        
        clickListener = new ClickListener();
        //backup                
        rluploadnowbtn.setOnClickListener(clickListener);

        rlprivate = (RelativeLayout) contentView.findViewById(R.id.rl_private);
        rlsuggest = (RelativeLayout) contentView.findViewById(R.id.rl_suggest);
        rlprivate.setOnClickListener(clickListener);
        rlsuggest.setOnClickListener(clickListener);

        rlAllSetting = (RelativeLayout)contentView.findViewById(R.id.rl_all_setting);
        rlUploadSetting = (RelativeLayout)contentView.findViewById(R.id.rl_upload_setting);
        mTvSettingTitle = (TextView)contentView.findViewById(R.id.tv_setting_title);
        rlOpenUploadSetting = (RelativeLayout)contentView.findViewById(R.id.rl_open_auto_upload_setting);
        rlOpenUploadSetting.setOnClickListener(clickListener);
        mTvSettingAutoNotic = (TextView)contentView.findViewById(R.id.tv_open_auto_upload_setting_tips);
        mTvSettingAutoLab = (TextView)contentView.findViewById(R.id.tv_open_auto_upload_setting);
        // Sets the auto upload label once at startup; it is refreshed again when the upload
        // sub-page closes and when the receiver gets code 7.
        changeAutoUpLoadLabText();
        defaultIconIv.setOnClickListener(clickListener);
        addPhoIb.setOnClickListener(clickListener);
        analyticsRl.setOnClickListener(clickListener);
        aboutRl.setOnClickListener(clickListener);
        updateRl.setOnClickListener(clickListener);
        backIv.setOnClickListener(clickListener);
        smallAddIcon.setOnClickListener(clickListener);
        contentView.findViewById(R.id.header_view)
            .setOnClickListener(clickListener);
        
        // Touches on the blackboard area only close the picture popup; the listener returns false
        // so the touch is still handled normally.
        blackBoardLl.setOnTouchListener(touchListener);

        ((RelativeLayout.LayoutParams) ((RelativeLayout) reControlBtn.getParent()).getLayoutParams()).topMargin = DensityUtils.dip2px(mActivity, 75.0F);

        ((RelativeLayout) autoBackupBtn.getParent()).setVisibility(View.GONE);
        TextView mBackupTip = (TextView) contentView.findViewById(R.id.tv_backup_tip);
        mBackupTip.setVisibility(View.GONE);

        flushDownloadRL.setVisibility(View.GONE); 
        cameraUpLoadRl.setVisibility(View.GONE);
        cameraUploadTip.setVisibility(View.GONE);

        View cloudControllayout = contentView.findViewById(R.id.rl_backup);
        cloudControllayout.setVisibility(View.GONE);
        TextView mBackupTip1 = (TextView) contentView.findViewById(R.id.tv_backup_tip);
        mBackupTip1.setVisibility(View.GONE);

        View remoteControlLayout = contentView.findViewById(R.id.rl_remote_control);
        ((RelativeLayout.LayoutParams) remoteControlLayout.getLayoutParams()).topMargin = DensityUtils.dip2px(mActivity, 75.0F);

        // The loading view and rotate animation are built once here and reused each time
        // show_wait_dialog opens the wait dialog.
        loadingContentView = View.inflate(mActivity, R.layout.login_dialog_windows, null);
        contentIv = (ImageView) loadingContentView.findViewById(R.id.loading_content);
        tmpSa = (RotateAnimation) AnimationUtils.loadAnimation(mActivity, R.anim.loading_dialog);
    }

    /**
     * When BackUpUtil reports at least one auto upload switch on, the notice text is hidden and
     * the label uses the normal title color; when all are off, the notice shows and the label
     * takes the auto_upload_title color.
     */
    private void changeAutoUpLoadLabText() {
        boolean autoSwitchIsNotAllOff = BackUpUtil.getInstance().isAutoSwitchNotAllOff();
        if (autoSwitchIsNotAllOff) {
            mTvSettingAutoNotic.setVisibility(View.GONE);
            mTvSettingAutoLab.setTextColor(mActivity.getResources().getColor(R.color.setting_tilte_text_color));
        } else {
            mTvSettingAutoNotic.setVisibility(View.VISIBLE);
            mTvSettingAutoLab.setTextColor(mActivity.getResources().getColor(R.color.auto_upload_title));
        }
    }
    
    /**
     * initSwitchStatus
     */
    public void initSwitchStatus() {
        setOpenShareBtnStatus();
        setCameraPushBtnStatus();
        setRemoteVibrative();

        setUploadvideoBtnStatus();
        setUploadphotoBtnStatus();
        setUploadmusicBtnStatus();
        autoBackupBtn.setIsOn(false);
        backupPhoBtn.setIsOn(false);
        setReControlBtnStatus();
    }
    
    /**
     * setOpenShareBtnStatus
     */
    private void setOpenShareBtnStatus() {
        // Reloads isOpenShare from preferences and re-applies it to the DLNA engine before the
        // switch is set.
        getOpenShareStatus();
        if (isOpenShare) {
            openShareBtn.setIsOn(true);
        } else {
            openShareBtn.setIsOn(false);
        }
    }

    /**
     * set3GDownBtnStatus
     */
    private void set3GDownBtnStatus() {
        get3GDownloadStatus();
        if (is3GDownload) {
            fluxDownLoadBtn.setIsOn(true);
            setSwitcher(true);
        } else {
            fluxDownLoadBtn.setIsOn(false);
            setSwitcher(false);
        }
    }

    /**
     * setSwitcher
     * 
     * @param is3GDownLoad
     */
    private void setSwitcher(boolean is3GDownLoad) {       
       
    }
    private void setCameraUploadBtnStatus() {
    }
    private void setCameraPushBtnStatus() {
        if (SharedPreferenceManager.getInstance().getBoolean("camera_push_off", false)) {
            cameraPushBtn.setIsOn(true);
        } else {
            cameraPushBtn.setIsOn(false);
        }
    }
    private void setUploadvideoBtnStatus() {
        if (SharedPreferenceManager.getInstance().getBoolean("wifi_upload_video", false)) {
            uploadvideobtn.setIsOn(true);
        } else {
            uploadvideobtn.setIsOn(false);
        }
    }
    private void setUploadmusicBtnStatus() {
        if (SharedPreferenceManager.getInstance().getBoolean("wifi_upload_music", false)) {
            uploadmusicbtn.setIsOn(true);
        } else {
            uploadmusicbtn.setIsOn(false);
        }
    }
    private void setUploadphotoBtnStatus() {
        if (SharedPreferenceManager.getInstance().getBoolean("wifi_upload_photo", false)) {
            uploadphotobtn.setIsOn(true);
        } else {
            uploadphotobtn.setIsOn(false);
        }
    }
    private void setRemoteVibrative() {
        // The helper is created lazily here or in the vibrate branch of the switch listener,
        // whichever runs first, and is then reused.
        if (preferenceHelper == null) {
            preferenceHelper = new PreferenceHelper((Application) DlnaApplication.getsContext());
        }
        if (preferenceHelper.isVibrateEnabled()) {
            reVibrativeBtn.setIsOn(true);
        } else {
            reVibrativeBtn.setIsOn(false);
        }
    }

    /**
     * setReControlBtnStatus
     */
    private void setReControlBtnStatus() {
        if (getFloatingViewStatus()) {
            reControlBtn.setIsOn(true);
        } else {
            reControlBtn.setIsOn(false);
        }
    }

    /**
     * setDefaultIvIcon
     */
    public void setDefaultIvIcon() {
        // "default_pic" defaults to true, so with nothing stored the default picture counts as
        // selected; the chosen picture path defaults to an empty string.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        final String picPath = preferences.getString(DISPLAY_PIC, "");
        final boolean isDefault = preferences.getBoolean("default_pic", true);
        setSmallAddIconVisible();
        // A non-empty path whose file no longer exists changes nothing but the small icon's
        // visibility; a stored path with "default_pic" true loads the image but leaves the frames
        // as they are.
        if (!picPath.equals("")) {
            File file = new File(picPath);
            if (file.exists()) {
                // The thumbnail is decoded off the UI thread; the image view and frames are
                // touched only inside runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity's cached picture is reused when present, so a new thumbnail
                        // is decoded only when the activity has none.
                        if (mActivity.getDisplayPic() == null) {
                            mAddBitmap = ThumbnailUtil.getInstance().createThumnail(picPath);
                        } else {
                            mAddBitmap = mActivity.getDisplayPic();
                        }

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addPhoIb.setImageBitmap(mAddBitmap);                                
                                if (!isDefault) {
                                    setSelectedPhotoBG(false);
                                }
                                
                            }
                        });
                    }
                }).start();                
            }
        } else {
            //设置默认图片选中
            if (isDefault) {
                setSelectedPhotoBG(true);
            }
        }
    }    

    /**
     * setSelectedPhotoBG
     * @param isDefault
     */
    public void setSelectedPhotoBG(boolean isDefault) {
        if (isDefault) {
            default_pho_rl.setBackgroundResource(R.drawable.ic_change_bg_frame_def);
            add_pho_rl.setBackgroundResource(R.drawable.ic_change_bg_frame_add);
        } else {
            default_pho_rl.setBackgroundResource(R.drawable.ic_change_bg_frame_add);
            add_pho_rl.setBackgroundResource(R.drawable.ic_change_bg_frame_def);
        }
    }

    private View loadingContentView;
    private AlertDialog mloginDialog;
    private ImageView contentIv;
    private RotateAnimation tmpSa;
    
    /**
     * setSmallAddIconVisible
     */
    private void setSmallAddIconVisible() {
    	// The small add icon shows exactly when a picture path is stored; ClickListener uses this
    	// visibility to decide whether tapping the large add button opens the picture popup.
    	String dispalyPath = PreferenceManager.getDefaultSharedPreferences(mActivity).getString(DISPLAY_PIC, "");
        if (dispalyPath != null && !dispalyPath.equals("")) {            
            smallAddIcon.setVisibility(View.VISIBLE);
        } else {
            smallAddIcon.setVisibility(View.GONE);
        }
    }   

    /**
     * setContentView
     */
    public void setContentView() {
        contentView = View.inflate(mActivity, R.layout.home_setting, null);
    }

    /**
     * getcontentView
     * 
     * @return
     */
    public View getcontentView() {
        if (contentView == null) {
            setContentView();
        }
        return contentView;
    }

    /**
     * getDefaultIconIv
     * 
     * @return
     */
    public ImageView getDefaultIconIv() {
        return defaultIconIv;
    }

    /**
     * getAddPhoIb
     * 
     * @return
     */
    public ImageView getAddPhoIb() {
        return addPhoIb;
    }  
    
    /**
       * getSmallAddIcon
       * @return
     */
    public ImageView getSmallAddIcon() {
        return smallAddIcon;
    }

    /**
     * getAddBitmap
     * @return
     */
    public Bitmap getAddBitmap() {
        return mAddBitmap;
    }

    /**
      * getPopwindow
      * @return
     */
    public PhoChoseLeadPop getPopwindow() {
        // Creates the popup on first use; ClickListener creates it the same way, so whichever runs
        // first supplies the one instance used afterwards.
        if (choseLeadPop == null) {
            choseLeadPop = new PhoChoseLeadPop(View.inflate(mActivity, R.layout.pho_choose_pop_lay, null), mActivity);
        }
        return choseLeadPop;
    }

    /**
     * The share file list is reloaded from XML before sharing is switched, then the choice is
     * saved with commit, which writes synchronously.
     */
    private void setOpenShareStatus() {
        DebugLog.d("setOpenshareStatus --- ", "  isopenshared" + isOpenShare);
        DLNAServiceManager.readShareFileFromXML();
        DlnaUniswitch.getInstance().dlnaApiDmsEnableShare(isOpenShare);
        SharedPreferences defaultPre = PreferenceManager.getDefaultSharedPreferences(MultiScreenApplication.getContext());
        defaultPre.edit().putBoolean("share_on_off", isOpenShare).commit();
    }// End setOpenShareStatus

    /**
     * getOpenShareStatus
     */
    private void getOpenShareStatus() {
        isOpenShare = PreferenceManager.getDefaultSharedPreferences(MultiScreenApplication.getContext()).getBoolean("share_on_off", false);
        DebugLog.i(TAG, "isOpenShare---" + isOpenShare);
        DlnaUniswitch.getInstance().dlnaApiDmsEnableShare(isOpenShare);
    }// End getOpenShareStatus

    /**
     * get3GDownloadStatus
     */
    private void get3GDownloadStatus() {
        PreferenceManager.getDefaultSharedPreferences(MultiScreenApplication.getContext());
    }


    /**
     * getFloatingViewStatus
     * 
     * @return
     */
    public static boolean getFloatingViewStatus() {
        // Static and read straight from preferences, so it works without a SettingTab instance;
        // returns false until the remote control switch is first changed.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MultiScreenApplication.getContext());
        boolean status = preferences.getBoolean(FLOATING_VIEW_STATUS, false);
        return status;
    }

    /**
     * setFloatingViewStatus
     * 
     * @param status
     */
    public void setFloatingViewStatus(boolean status) {
        // Uses commit, so the value is on disk when this returns and getFloatingViewStatus sees it
        // at once.
        PreferenceManager.getDefaultSharedPreferences(MultiScreenApplication.getContext()).edit().putBoolean(FLOATING_VIEW_STATUS, status).commit();

    }
    /**
     * The dialog is created once and reused; it is not cancelable, so it closes only when a find
     * or disk-check result calls dissmiss_wait_dialog.
     */
    private void show_wait_dialog(){
        
        if (mloginDialog == null) {
            mloginDialog = new AlertDialog.Builder(mActivity).create();
        }
        mloginDialog.setCancelable(false);
        mloginDialog.show();
        
        // The window content is set after show() because AlertDialog installs its own layout when
        // first shown; setting it afterwards replaces that with the spinning loading view.
        Window window = mloginDialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(loadingContentView);  
        contentIv.startAnimation(tmpSa);        
    }
    /**
     * Safe to call before any wait dialog was shown: with no dialog it does nothing.
     */
    private void dissmiss_wait_dialog() {
        if (mloginDialog != null) {
            mloginDialog.dismiss();
        }
    }

    /**
     * Gateway discovery reports its result as a message to mFindHandler, so the handler must be
     * set before the finder starts.
     */
    private void getGateWayIp() {
        DeviceFinderByATP.getInstance().setFindIpHandler(mFindHandler);
        DeviceFinderByATP.getInstance().setRequestUrl(NetworkIpUtil.getIPAddress(mActivity));
        DeviceFinderByATP.getInstance().startFinderDeviceIp();
    }

    private void checkHarddiskComm() {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // The disk check runs on its own thread; the shared commandId is bumped first so
                // the request carries a new sequence number, and the result comes back through
                // mCheckHardDiskCallBack.
                M660XmlParser.getInstance(mActivity).checkDiskExist(++MagicBoxClientActivityEvent.commandId, mCheckHardDiskCallBack);
            }
        }).start();
    }
    
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
            case R.id.ll_blackboard:
                DebugLog.d(TAG, "blackBoard-->>");
                if (choseLeadPop != null && choseLeadPop.isShowing()) {
                    choseLeadPop.dismiss();
                }
                break;

            default:
                break;
            }
            return false;
        }
    };
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d("SwitchButton", "handleMessage !!");
            setDefaultIvIcon();
            super.handleMessage(msg);
        }
    };

    /**
     * Result of gateway discovery: the log tags name each code; failure codes close the wait
     * dialog and show a toast, while the success code keeps the dialog up and goes on to the disk
     * check.
     */
    private Handler mFindHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
            case 1003:
                Log.d(TAG, "MSG_NEED_GUIDE");
                dissmiss_wait_dialog();
                DlnaApplication.showToast(R.string.find_fail_initgateway, Toast.LENGTH_SHORT);
                break;
            case 1000:
                Log.d(TAG, "MSG_FINDIP_ERROR");
                dissmiss_wait_dialog();
                DlnaApplication.showToast(R.string.find_fail_notic, Toast.LENGTH_SHORT);
                break;

            case 1001:
                Log.d(TAG, "MSG_FINDIP_EMPTY");
                dissmiss_wait_dialog();
                DlnaApplication.showToast(R.string.find_fail_initgateway, Toast.LENGTH_SHORT);
                break;

            case 1002:
                Log.d(TAG, "MSG_FINDIP_SUCC");                
                checkHarddiskComm();
                break;
           default:                
                break;
            }

        };
    };

    /**
     * Each branch of case 1 posts to the UI thread so the dialog and toast are handled on the main
     * thread whatever thread reports the result.
     */
    private M660XmlParser.UICallBackListener mCheckHardDiskCallBack = new M660XmlParser.UICallBackListener() {
        public void onSuccessedSeq(int what, int seq, final int errorType) {
            switch (what) {
            case 1:
                // An errorType of 100 records a disk as present in both the static flag and the
                // "is_has_disk" preference and shows the nologin_or_logout toast; 109 records no
                // disk; any other value only shows the unknown error toast.
                if (errorType == 100) {
                    DlnaApplication.isHasDisk = true;
                    SharedPreferenceManager.getInstance().putBoolean("is_has_disk", true);
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            dissmiss_wait_dialog();
                            DlnaApplication.showToast(R.string.nologin_or_logout, Toast.LENGTH_SHORT);
                        }
                    });
                } else if (errorType == 109) {
                    DlnaApplication.isHasDisk = false;
                    SharedPreferenceManager.getInstance().putBoolean("is_has_disk", false);
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            dissmiss_wait_dialog();
                            DlnaApplication.showToast(R.string.noharddisk, Toast.LENGTH_SHORT);
                        }
                    });
                } else{
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dissmiss_wait_dialog();
                            DlnaApplication.showToast(R.string.error_noknown, Toast.LENGTH_SHORT);
                        }
                    });
                }
                break;
             default:
                
                break;
                
            }
        }
        @Override
        public void onError(int what, int seq, int errorType) {
            Log.d(TAG, "check disk communication error......errorType = " + errorType);            
            switch (what) {
            case 1:
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        dissmiss_wait_dialog();
                        DlnaApplication.showToast(R.string.error_noknown, Toast.LENGTH_SHORT);
                    }
                });
                break;
            }            
                        
        }
    };

    /**
     * Handles taps on every clickable row and icon of the page; most branches also send a tracker
     * view before acting.
     */
    class ClickListener implements View.OnClickListener {
        @SuppressLint("ShowToast")
		@Override
        public void onClick(View v) {            
            switch (v.getId()) {
            // While the upload sub-page is open the main settings block is GONE, so this returns
            // to the main page and refreshes the auto upload label; otherwise it opens the
            // activity's left panel. onKeyDown gives the back key the same first step.
            case R.id.tips_more:  
                if(View.GONE == rlAllSetting.getVisibility()){
                    rlAllSetting.setVisibility(View.VISIBLE);
                    rlUploadSetting.setVisibility(View.GONE);
                    mTvSettingTitle.setText(R.string.menu_settings);
                    changeAutoUpLoadLabText();
                }else{
                    mActivity.getPanelView().showLeftView();
                }              
                break;

            // The default picture is selected and "default_pic" keeps the choice.
            case R.id.iv_default_pho:
                PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("default_pic", true).commit();
                setSelectedPhotoBG(true);
                setSmallAddIconVisible();               
                Toast.makeText(mActivity, R.string.change_sucess_user, Toast.LENGTH_SHORT).show();
                break;

            // Selecting the added picture clears "default_pic"; the popup to pick a new picture
            // opens only when the small icon is hidden, which after setSmallAddIconVisible means
            // no picture path is stored yet.
            case R.id.ib_add_pho:
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
                preferences.edit().putBoolean("default_pic", false).commit();
                setSmallAddIconVisible();

                // The success toast and frame change appear only when the activity already holds a
                // display picture to show.
                if (mActivity.getDisplayPic() != null) {
                    Toast.makeText(mActivity, R.string.change_sucess_user, Toast.LENGTH_SHORT).show();
                    setSelectedPhotoBG(false);
                }
                if (smallAddIcon.getVisibility() != View.VISIBLE) {
                    if (choseLeadPop == null) {                      
                        choseLeadPop = new PhoChoseLeadPop(View.inflate(mActivity, R.layout.pho_choose_pop_lay, null), mActivity);
                    }
                    if (!choseLeadPop.isShowing()) {
                        choseLeadPop.showAtLocation(blackBoardLl, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;

            case R.id.iv_add_pho_small:  
                if (smallAddIcon.getVisibility() == View.VISIBLE) {
                if (choseLeadPop == null) {
                      choseLeadPop = new PhoChoseLeadPop(View.inflate(mActivity, R.layout.pho_choose_pop_lay, null), mActivity);
                }
                if (!choseLeadPop.isShowing()) {
                    choseLeadPop.showAtLocation(blackBoardLl, Gravity.BOTTOM, 0, 0);
                }
               }
                break;

            // With no network a toast is shown; when DlnaApplication.isLoadingByName is set a
            // start or cancel dialog is chosen from "once_cancel_backup"; otherwise the gateway is
            // found and its disk checked first, behind the wait dialog.
            case R.id.rl_upload_now:
                GoogleAnalyticsParser.sendTrackerView(mActivity, "Settings-UploadNow");
                if (!NetworkIpUtil.checkNetworkStatus(mActivity)) {
                    DlnaApplication.showToast(R.string.wifi_isoff, Toast.LENGTH_SHORT);
                } else if (DlnaApplication.isLoadingByName) {
                    int value = getOnceBackUpValue();
                    // A stored value of 0, also the default when none is saved, asks to start a
                    // backup (command 1); any other value asks to cancel (command 2).
                    if (value == 0) {
                        alertBackUpEnsureDialog();
                    } else {
                        alertBackUpCancelDialog();
                    }

                } else {
                    show_wait_dialog();
                    getGateWayIp();
                }

                break;
            case R.id.rl_open_auto_upload_setting:
                GoogleAnalyticsParser.sendTrackerView(mActivity, "Settings-UploadAuto");
                rlAllSetting.setVisibility(View.GONE);
                rlUploadSetting.setVisibility(View.VISIBLE);
                mTvSettingTitle.setText(R.string.open_auto_upload_setting);
                break;
            case R.id.rl_update:
                GoogleAnalyticsParser.sendTrackerView(mActivity, "Settings-Update");
                Log.d(TAG, " R.id.rl_update:");
                // The shared flag is reset to 0 before the progress dialog opens;
                // mUpdateCheckHandler and onDismiss read it to decide which follow-up dialog, if
                // any, to show.
                Constance.dialog_update_remind_update_check_error_version = 0;
                // The progress dialog is shown before the network check, so with no network it is
                // followed by the NET_CONNECT_ERROR dialog that processDialog closes.
                changeDialog.showCanBackProgressDialog(null, mActivity.getResources().getString(R.string.update_check_dialog_message), SettingTab.this, DIALOG_UPDATE_REMIND_UPDATE_CHECKING, mUpdateCheckHandler);
                // updateUI is stored in the field so mUpdateCheckHandler can show its dialog when
                // the check result arrives.
                updateUI = UpdateUI.getUpdateUI(mActivity, mUpdateCheckHandler);

                if (Util.isNetworkAvailable(mActivity)) {
                    if (updateUI != null) {
                        updateUI.doUpdateCheck(true);
                        mAppUpdateController.record();
                    }

                } else {
                    changeDialog.showDialog(mActivity.getString(R.string.dialog_warning_title), mActivity.getString(R.string.check_net_not_available), SettingTab.this, null, NET_CONNECT_ERROR, R.string.btn_ok);
                }
                break;

            case R.id.rl_private:
                GoogleAnalyticsParser.sendTrackerView(mActivity, "Settings-Private");
                // Opens the privacy page address held in a string resource with whatever app
                // handles ACTION_VIEW for it.
                Intent it_private = new Intent(Intent.ACTION_VIEW, Uri.parse(mActivity.getResources().getString(R.string.html_privacy)));
                mActivity.startActivity(it_private);

                break;
            case R.id.rl_suggest:
                GoogleAnalyticsParser.sendTrackerView(mActivity, "Settings-Feedback");
                Intent it = new Intent(mActivity, FeedbackActivity.class);
                mActivity.startActivity(it);
                break;
            case R.id.rl_analytics:
                GoogleAnalyticsParser.sendTrackerView(mActivity, "Settings-Analytics");
                AnalyticsAlertDialog dialog = new AnalyticsAlertDialog(mActivity);                
                dialog.show();
                break;
            case R.id.rl_about:
                GoogleAnalyticsParser.sendTrackerView(mActivity, "Settings-About");
                Intent intent = new Intent(mActivity, AboutActivity.class);
                mActivity.startActivity(intent);
                break;
            default:
                break;
            }
        }
    }

    class SwitchViewClickListener implements View.OnClickListener {
        int viewID = 0;

        public SwitchViewClickListener(int viewID) {
            this.viewID = viewID;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Clears the static flag, so the change is seen through every instance in the process.
     */
    public void disableHandleWifiDis() {
        enableHandleWifiDis = false;
    }

    public int getOnceBackUpValue() {
        // Returns 0 when no value has been stored, which the upload-now branch treats as asking to
        // start a backup.
        int value = SharedPreferenceManager.getInstance().getInt("once_cancel_backup", 0);

        return value;
    }

    /**
     * Only the left button acts, sending command 2 to BackupService; the right button and
     * cancelling just close the dialog.
     */
    public void alertBackUpCancelDialog() {
        EspeciallyAlertDialog cancelDialog = new EspeciallyAlertDialog(mActivity);
        cancelDialog.setDefaultText(R.string.alert_title, R.string.cancel_backup_notice, R.string.ensurebackup, R.string.cancelbackup);
        cancelDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

            @Override
            public void rigntClick(Dialog dialog, View view) {
                dialog.dismiss();

            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

            }

            @Override
            public void leftClick(Dialog dialog, View view) {
                dialog.dismiss();
                backUpOrCancelAtOnce(2);
            }
        });
        cancelDialog.show();
    }

    /**
     * Same layout as the cancel dialog but with the start notice; the left button sends command 1,
     * anything else just closes.
     */
    public void alertBackUpEnsureDialog() {
        EspeciallyAlertDialog ensureDialog = new EspeciallyAlertDialog(mActivity);
        ensureDialog.setDefaultText(R.string.alert_title, R.string.backupnotice, R.string.ensurebackup, R.string.cancelbackup);
        ensureDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

            @Override
            public void rigntClick(Dialog dialog, View view) {
                dialog.dismiss();

            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void leftClick(Dialog dialog, View view) {
                dialog.dismiss();
                backUpOrCancelAtOnce(1);
            }
        });
        ensureDialog.show();
    }

    /**
     * Each call starts BackupService with the command in the "backup_key" extra; this class sends
     * 1 and 2 from the dialogs and 4 from the upload switches, and results return as broadcasts to
     * BackUpMsgReceiver.
     */
    private void backUpOrCancelAtOnce(int command) {
        Intent startIntent = new Intent(mActivity, BackupService.class);
        startIntent.putExtra("backup_key", command);
        mActivity.startService(startIntent);
    }

    /**
     * Changes only the switches' look; the "wifi_upload_*" preferences are not written here.
     */
    private void setBackupSwitchOff() {
        uploadphotobtn.setIsOn(false);
        uploadmusicbtn.setIsOn(false);
        uploadvideobtn.setIsOn(false);
    }
    /**
     * Must be called by the owner before the activity goes away, since the receiver was registered
     * on that activity in init; clearing the field makes a second call do nothing.
     */
    public void onDestroy() {
        if (mBackUpReceiver != null) {
            mActivity.unregisterReceiver(mBackUpReceiver);
            mBackUpReceiver = null;
        }
    }

    @Override
    public void onOpen() {
        isOpenShare = true;        
        openShareBtn.setIsOn(true);
    }

    @Override
    public void onClose() {
        isOpenShare = false;        
        openShareBtn.setIsOn(false);
    }

    /**
     * Listens for the action registered in init; the "backup_broadcast" extra picks the reaction,
     * and a missing extra reads as 0, which resets the upload-now label.
     */
    public class BackUpMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int backupBtnValue = intent.getIntExtra("backup_broadcast", 0);
            switch (backupBtnValue) {
            // -2 shows the settings red mark only when every auto upload switch is off; -1 removes
            // it.
            case -2:
                boolean autoSwitchIsNotAllOff = BackUpUtil.getInstance().isAutoSwitchNotAllOff();
                if (mActivity != null && (!autoSwitchIsNotAllOff)) {
                    mActivity.showSettingRed();
                }
                break;
          
            case 2:
                Toast.makeText(context, R.string.needlogin, Toast.LENGTH_SHORT).show();
                break;
                
            case 5:
                Toast.makeText(context, R.string.noharddisk, Toast.LENGTH_SHORT).show();
                break;
            
            case 3:
                Toast.makeText(context, R.string.wifioff, Toast.LENGTH_SHORT).show();
                break;
            
            case 4:
                Toast.makeText(context, R.string.nodiscover, Toast.LENGTH_SHORT).show();
                break;
            
            // 7 refreshes the auto upload label, turns the three upload switches off and asks the
            // activity to update its settings icon.
            case 7:               
                changeAutoUpLoadLabText();
                setBackupSwitchOff();   
                if (mActivity != null) {
                    mActivity.updateSettingIcon();
                }
                break;

            // 0 and 1 relabel the upload-now row; its first child must be a TextView or the cast
            // throws.
            case 0:
                ((TextView)rluploadnowbtn.getChildAt(0)).setText(R.string.upload_now);
                break;
             
            case 1:
                ((TextView)rluploadnowbtn.getChildAt(0)).setText(R.string.backupcancel);               
                break;
                
            case -1: 
                mActivity.dismissSettingRed();
                break;

            default:
                break;
            }
        }
    }
    private BaseUpdateController mAppUpdateController = null;   
    private UpdateUI updateUI;    
    /**
     * Receives update check results from UpdateUI; apart from the first and last codes, the
     * dialogs and toasts are shown only while the shared Constance flag is still 0, as set by the
     * update click.
     */
    private Handler mUpdateCheckHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // This code hands over to UpdateUI's own dialog; it relies on updateUI having been set
            // by the update click.
            case 268435480:
                updateUI.showDialog(true);
                break;

            // This code closes the progress dialog and shows the no-new-version toast.
            case 268435478:
                if (Constance.dialog_update_remind_update_check_error_version == 0) {
                    if (changeDialog != null) {
                        changeDialog.close();
                    }

                    DlnaApplication.showToast(R.string.update_no_new_version, Toast.LENGTH_SHORT);
                }
                break;
            // These three codes share one failure dialog, whose
            // DIALOG_UPDATE_REMIND_UPDATE_CHECK_ERROR id makes processDialog close it on a button
            // press.
            case 268435476:
            case 268435481:
            case 268435488:
                if (Constance.dialog_update_remind_update_check_error_version == 0) {
                    Log.d(TAG, "mUpdateCheckHandler........................");
                    changeDialog.showDialog(mActivity.getString(R.string.update_check_failed), mActivity.getString(R.string.update_failure_tips, mActivity.getString(R.string.update_service_error)), SettingTab.this, null, DIALOG_UPDATE_REMIND_UPDATE_CHECK_ERROR, R.string.btn_ok);
                }
                break;

            // This code only closes the progress dialog, with no message.
            case 268435479:
                changeDialog.close();
                break;

            default:
                break;
            }
        }

    };
    public static final int DIALOG_NEW_VERSION = 2001;

    public static final int DIALOG_DOWNLOADING = 2002;

    public static final int DIALOG_UPDATE = 2003;

    public static final int DIALOG_UPDATE_ERROR = 2005; // 更新失败

    private static final int DIALOG_UPDATE_REMIND_UPDATE_CHECKING = 228; // 检查版本
    private static final int DIALOG_UPDATE_REMIND_UPDATE_NOUPDATE = 229;

    private static final int NET_CONNECT_ERROR = 241;

    private static final int DIALOG_UPDATE_REMIND_UPDATE_CHECK_ERROR = 240; 

    private MultiDialog changeDialog;

    /**
     * All three dialogs this class opens with buttons just close on any button; buttonId is not
     * checked.
     */
    @Override
    public void processDialog(int dialogId, View contentView, int buttonId) {
        switch (dialogId) {
        
        case NET_CONNECT_ERROR:
            changeDialog.close();
            break;
            
        case DIALOG_UPDATE_REMIND_UPDATE_CHECK_ERROR:
            changeDialog.close();
            break;
            
        case DIALOG_UPDATE_REMIND_UPDATE_NOUPDATE:
            changeDialog.close();
            break;
            
        default:
            break;        
        }
    }

    @Override
    public void onDismiss(int dialogId) {
        switch (dialogId) {
        
        case DIALOG_UPDATE_REMIND_UPDATE_CHECKING:
            if (Constance.dialog_update_remind_update_check_error_version != 2 && Constance.dialog_update_remind_update_check_error_version != 0) {
                Constance.dialog_update_remind_update_check_error_version = 1;
                changeDialog.showDialog(mActivity.getString(R.string.dialog_warning_title), mActivity.getString(R.string.check_net_not_available), SettingTab.this, null, DIALOG_UPDATE_REMIND_UPDATE_NOUPDATE, R.string.btn_ok);
            }
            break;
        
        default:
            break;
        }
    }
    
	/**
	 * Returns true only when the back key closed the upload sub-page; in every other case it
	 * returns false so the caller can handle the key itself.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (View.GONE == rlAllSetting.getVisibility()) {
				rlAllSetting.setVisibility(View.VISIBLE);
				rlUploadSetting.setVisibility(View.GONE);
				mTvSettingTitle.setText(R.string.menu_settings);
				changeAutoUpLoadLabText();
				ret = true;
			}
		}
		return ret;
	}
}
