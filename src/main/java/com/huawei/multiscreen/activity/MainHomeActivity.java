/*
 * Runs the app's home screen: a sliding container whose left side is a navigation list (navView)
 * and whose right side shows one of the views in rightMainViews, picked by the integer currentTab.
 * Navigation clicks either switch currentTab and slide the content in, or first run a device
 * discovery, disk check and login flow. That flow passes through DeviceFinderByATP, M660XmlParser
 * command callbacks and three Handlers that bring results back to the UI thread. Login state lives
 * in static DlnaApplication fields mirrored to SharedPreferenceManager. onCreate builds the tabs,
 * the first onResume adds their views to the container, and onKeyDown routes BACK to the current
 * tab or exits on a second press.
 */
package com.huawei.multiscreen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.AppBackEndService;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.magicbox.CheckUserLegalityByATP;
import com.huawei.android.ttshare.magicbox.ClearLoginSharePerference;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.magicbox.fragment.MagicBaseFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.TransferRecordActivity;
import com.huawei.android.ttshare.magicbox.util.Base64SHA;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.FileInfo;
import com.huawei.android.ttshare.util.magicbox.BackupService;
import com.huawei.android.ttshare.util.magicbox.util.BackUpUtil;
import com.huawei.android.ttshare.util.magicbox.util.DownLoadFileUtil;
import com.huawei.android.ttshare.util.magicbox.util.FileListComparator;
import com.huawei.android.ttshare.util.magicbox.util.UpLoadDataUtil;
import com.huawei.gateway.update.UpdateUI;
import com.huawei.gateway.update.control.BaseUpdateController;
import com.huawei.multiscreen.MultiScreenApplication;
import com.huawei.multiscreen.bean.Constance;
import com.huawei.multiscreen.util.DebugLog;
import com.huawei.multiscreen.view.SlidingContainer;
import com.huawei.multiscreen.view.SlidingView;
import com.huawei.mytime.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * getContainView, hidePushTVHelpOrDropMenuLayout and setDisindependence are not defined here and
 * come from HomeActivity or above; getContainView supplies the view used for tab 0.
 */
public class MainHomeActivity extends HomeActivity{
	public static final String TAG = "MainHomeActivity";
	public static final String DISPLAY_PIC = "display_pic";
	public static final String DEFAULT_PIC = "default_pic";
	private static final String URLPREFIX = "http://";
	/**
	 * Milliseconds, used twice: as the window in which a second BACK press closes the app, and as
	 * the delay of the process-kill thread in closeApp.
	 */
	protected static final int EXIT_TIMEOUT = 3000;
	/** iShare view */
	private View iShareMainView;
	/** System setting view */
	private View settingView;
	/** Remote view */
	private View remoteMainView;
	/**
	 * Content view of PocketCinemaTab, stored at index 4 of rightMainViews by addRightView.
	 */
	private View wangPanView;
	/** Backboard wallpaper view */
	private View blackBoard;
	/** Magic BOX view */
	private View magicBoxMainView;
	/**
	 * Progress dialog created by showWaitDialog and closed by dismissWaitDialog.
	 */
	private ProgressDialog mWaitExitDialog;
	private TextView mIShareTitleTv;
	/** Magic QING Tab */
	private MagicBoxTab mMagicBoxTab;
	/** Remote Tab */
	private RemoteClientTab remoteClient;
	/** Menu setting Tab */
	protected SettingTab mSettingActivity;
	/** Pocket Cinema Tab */
	protected PocketCinemaTab mWangPanActivity;
	/** Sliding container */
	protected SlidingContainer panelView;
	/** For iShare, the next for navigation bar */
	protected View navView;
	/** Right view */
	protected View[] rightMainViews;
	/** iShare */
	private RelativeLayout ishareLayout;
	/** Magic box */
	private RelativeLayout magicboxLayout;
	/** Network disk */
	private RelativeLayout wangpanLayout;
	/**
	 * Navigation row that opens TransferRecordActivity instead of switching the right-hand
	 * content.
	 */
	private RelativeLayout transferrecordLayout;
	/**
	 * Navigation label showing the logged-in user name; onResume sets the no-login text unless
	 * both isHasDisk and isLoadingByName are true.
	 */
	private TextView mUsername;
	private ImageView mUserNameIcon;
	/** Remote finger */
	private RelativeLayout remoteClientLayout;
	/**
	 * Index into rightMainViews of the shown content: 0 iShare, 1 Magic box, 2 Remote, 3 System
	 * setting, 4 Pocket cinema. The value -1 means nothing has been chosen yet, and
	 * setDefualtItemSelected then picks 0 or 1 from isHasDisk.
	 */
	protected int currentTab = -1;
	PackageInfo packageInfo = null;
	/**
	 * Time of the last BACK press that showed the exit hint; a second press within EXIT_TIMEOUT of
	 * it closes the app.
	 */
	protected long exitTime = 0;
	/**
	 * Thumbnail of the picture path stored under DISPLAY_PIC, built in init and again after a
	 * picture result in onActivityResult; it stays null while no path is stored.
	 */
	private Bitmap displayPic = null;
	private View loadingContentView;
	private View loginlistContentView;
	private ListView mUserListView;
	private RelativeLayout mRegisterBtn;
	/**
	 * Adapter of the user list dialog, recreated on each getloginlist call and filled by
	 * mUserListCommandCallBack through setList.
	 */
	private ListAdapter mListAdapter;
	/**
	 * Name picked in the user list; the command 4 case of mCommandCallBack stores it as the
	 * current and last user when the reply status is 100.
	 */
	private String mLoginUserName;
	/** About iShare Layout switch logo icon */
	private ImageView logoIcon;
	private ImageView magicBoxIcon;
	/** About the My phone tab tips */
	private ImageView mMyPhoneIcon;
	private String picPath;
	/**
	 * Makes onSlidingEnd skip the reload the first time tab 4 is slid into view; later slides call
	 * reLoadData.
	 */
	Boolean isFirstPocketCinemaLoad = true;
	/** Remote control tab tips */
	private ImageView mRemoteControlIcon;
	/** Network disk tips */
	private ImageView mWangPanIcon;
	private ImageView mSettingBtn;
	private CheckUserLegalityByATP mCheckUserByATP;
	/**
	 * Rotation started on contentIv each time show_login_dialog shows the loading dialog.
	 */
	private RotateAnimation tmpSa;
	private RelativeLayout usernameLayout;
	private ImageView contentIv;
	/**
	 * Guards the one-time view assembly in onResume, which runs only after onCreate has built
	 * every tab.
	 */
	private boolean isFirstAddViews = true;
	/**
	 * Restored from the saved state in onCreate; when true, the first onResume shows the
	 * navigation side.
	 */
	private boolean isLeftShow = true;
	/**
	 * Whether the activity is currently resumed
	 */
	private static boolean hasResume = false;
	/**new version of update**/
	private static boolean haveUpdate = false;
	
	private int transferrecordCurrentTab;
	private int lastAction;
	
	/**
	 * Last navigation row that setNavIndicator marked selected; onTouchListener clears and
	 * restores its selection.
	 */
	private View mLastLayout;
	/**
	 * User names from the last getAllUserName reply; the list click handler reads it by row
	 * position.
	 */
	private List<String> mUserList;
	/**
	 * Name read from the lastusername preference by tryAutoLogin; autoLoginCallBack stores it as
	 * the current user on success.
	 */
	private String mLastUserName;
	/**
	 * Disk status string from the disk check reply, parsed to an int to choose between auto-login,
	 * retry and the format dialog.
	 */
	private String mHardDiskStatus;
	private UpdateUI updateUI;
	private BaseUpdateController mAppUpdateController;

	/**
	 * Whether the activity is currently resumed
	 */
	public static boolean isHasResume() {
		// The flag is static, so the answer reflects whichever instance last passed onResume or
		// onPause.
		return hasResume;
	}
	
	/**
	 * Returns the navigation row for tab 1, which is null until initViews has run.
	 */
	@Override
	public RelativeLayout getMagicBoxLayout(){
		return magicboxLayout;
	}
	
	public RelativeLayout getPocketCinemaLayout(){
		return wangpanLayout;
	}
	
	/**
	 * Order matters: setDisindependence runs before super.onCreate, and the layout must be set
	 * before init looks up views. init must finish before initAppUpdate and the services start.
	 * BackupService is started here with backup_key 0; reStartBackUpOnce uses 3.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The analytics view Home is sent first, before super.onCreate.
		GoogleAnalyticsParser.sendTrackerView(this, "Home");
		setDisindependence();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		/** Initialize display parameters */
		setScreenProperty();
		// Only isLeftShow is read from the bundle here; currentTab is restored later in
		// onRestoreInstanceState.
		if(null != savedInstanceState){
			isLeftShow = savedInstanceState.getBoolean("isLeftShow");
		}
		init(savedInstanceState);
		initAppUpdate();
		
		/** start up service */
		startService(new Intent(MainHomeActivity.this.getApplicationContext(), AppBackEndService.class));
		Intent startIntent =  new Intent(this, BackupService.class);
		startIntent.putExtra("backup_key", 0);
		startService(startIntent);
		// isInitActivity set here allows the one-time IP check in onSlidingEnd for tab 2.
		GlobalVariables.IN_HOME = true;
		isInitActivity = true;
	}

	/**
	 * A check runs only when the controller and UI helper exist, enableCheckVersion allows it and
	 * Constance.update_not is set; record() is called right after the check is started.
	 */
	private void initAppUpdate() {
		updateUI = UpdateUI.getUpdateUI(this, mHandler);
		mAppUpdateController = BaseUpdateController.getUpdateController(getApplicationContext(), 2, null);
		if (mAppUpdateController != null && mAppUpdateController.enableCheckVersion() && updateUI != null && Constance.update_not) {
			updateUI.doUpdateCheck(false);
			mAppUpdateController.record();
		}
		
	}
	
	
	/**
	 * Initialization
	 */
	private void init(Bundle savedInstanceState) {		
		// The container gets its listeners before onResume adds any views, and dragging stays
		// refused until setDragFlag sets isCanDrag.
		panelView = (SlidingContainer) findViewById(R.id.rl_main);
		panelView.setOnSlidingListener(onSlidingListener);
		panelView.setOnDragListener(mOnDragListener);		
		panelView.setInSycn(false);
		// navView is inflated without a parent and joins the screen only when onResume passes it
		// to panelView.addViews.
		navView = View.inflate(this, R.layout.home, null);
		// Login and disk state are loaded from preferences only while the static isInited is
		// false; after that, later instances reuse the in-memory values, which the login callbacks
		// keep in step with the preferences.
		if (!DlnaApplication.isInited){
			DlnaApplication.isInited = true;
			DlnaApplication.isHasDisk = SharedPreferenceManager.getInstance().getBoolean("is_has_disk", false);
			DlnaApplication.mUserName = SharedPreferenceManager.getInstance().getString("username", "");
			DlnaApplication.mUid = SharedPreferenceManager.getInstance().getString("uid", "");
			DlnaApplication.isLoadingByName = SharedPreferenceManager.getInstance().getBoolean("loadbyname", false);
		}
		// initViews must run before the user name check below, which writes to mUsername,
		// mUserNameIcon and magicBoxIcon.
		initViews();
		/** init Magic box tab */
		mMagicBoxTab = new MagicBoxTab(this);
		mMagicBoxTab.onCreate();
		/** init Remote tab */
		remoteClient = new RemoteClientTab(this);
		remoteClient.onCreate();
		// The stored background picture is held as a bitmap; the setting tab selects it by that.
		picPath = android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString(DISPLAY_PIC, "");
		// An empty stored path leaves displayPic null.
		if (!picPath.equals("")) {
			displayPic = com.huawei.multiscreen.util.ThumbnailUtil.getInstance().createThumnail(picPath);
		}
		/** init setting tab */
		mSettingActivity = new SettingTab(this);
		// The setting tab's view is taken here at once, while the other tabs' views are fetched in
		// the first onResume.
		settingView = mSettingActivity.getcontentView();
		/** init Pocket Cinema Tab */
		mWangPanActivity = new PocketCinemaTab(this);
		mWangPanActivity.onCreate();
		DlnaApplication application = (DlnaApplication)getApplication();
		String userName = DlnaApplication.mUserName;
		// A stored non-empty user name marks the row as logged in now; onResume then rechecks
		// isHasDisk and isLoadingByName and may reset it.
		if(null != userName && !TextUtils.isEmpty(userName)){
			mUsername.setText(userName);
			mUserNameIcon.setVisibility(View.VISIBLE);
			magicBoxIcon.setImageResource(R.drawable.icon_mirror_focused);
		}
	}
	
	/**
	 * Shows the navigation view
	 */
	private void reset(){
		panelView.showLeftView();
	}
	
	/**
	 * Returned by mOnDragListener; false until one second after the first onResume, so the
	 * container can't be dragged in that time.
	 */
	private boolean isCanDrag = false;
	private void setDragFlag(){
		// The Handler is created on the UI thread, so the Runnable also runs there; it is posted
		// only from the first onResume.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isCanDrag = true;
			}
		}, 1000);
	}
	
	/**
	 * updateSettingIcon runs on every resume and may send a backup command when all auto switches
	 * are off and a user is logged in.
	 */
	@Override
	protected void onResume() {
		/** Initialization updateSettingIcon controls */
		updateSettingIcon();
		// Runs once: the tab views are fetched, stored in rightMainViews, given click listeners
		// and handed with navView to panelView. setDefualtItemSelected must follow addViews
		// because it switches the container's content.
		if (isFirstAddViews) {
			magicBoxMainView = mMagicBoxTab.getContainView();
			iShareMainView = getContainView();
			remoteMainView = remoteClient.getContentView();
			wangPanView = mWangPanActivity.getContainView();
			addRightView();
			bindEvents();
			panelView.addViews(navView, rightMainViews);
			setDefualtItemSelected();
			isFirstAddViews = false;
			if(isLeftShow){
				reset();
			}
			setDragFlag();
		}	
		// The box tab is resumed before super.onResume, while the remote tab is resumed after it
		// and only when it is showing.
		mMagicBoxTab.onResume();
		super.onResume();
		maybeNeedShowRemoteClient();

		// Both isHasDisk and isLoadingByName must be true for the name to show; otherwise the
		// no-login text appears even if a name is stored, and magicBoxIcon is left as it is.
		if (DlnaApplication.isHasDisk && DlnaApplication.isLoadingByName) {
			mUsername.setText(DlnaApplication.mUserName);
			mUserNameIcon.setVisibility(View.VISIBLE);
			magicBoxIcon.setImageResource(R.drawable.icon_mirror_focused);
		} else {
			mUsername.setText(R.string.username_no_login);
			mUserNameIcon.setVisibility(View.GONE);
		}
		hasResume = true;
		// Each setHaveUpdate(true) yields at most one update dialog, because the flag is cleared
		// right after showing it.
		if(updateUI != null && haveUpdate){
			updateUI.showDialog(false);
			setHaveUpdate(false);
		}
	}
	
	/**
	 * The index in rightMainViews equals the currentTab value that selects the view. Index 5 holds
	 * the blank board inflated in initViews, and no currentTab value set in this class selects it.
	 */
	protected void addRightView(){
		rightMainViews = new View[6];
		rightMainViews[5] = blackBoard;
		/** iShare */
		rightMainViews[0] = iShareMainView;
		/** Magic QING */
		rightMainViews[1] = magicBoxMainView;
		/** Remote */
		rightMainViews[2] = remoteMainView;
		/** System setting */
		rightMainViews[3] = settingView;
		/** Pocket cinema */
		rightMainViews[4] = wangPanView;	
	}
	
	/**
	 * Saves the container's actual left/right state rather than the isLeftShow field, together
	 * with currentTab; onCreate reads the first and onRestoreInstanceState the second.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isLeftShow", panelView.getIsLeftShow());
		outState.putInt("currentTab", currentTab);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		// Runs before onResume, so setDefualtItemSelected sees the restored tab and only switches
		// content; getInt gives 0 when the key is missing.
		currentTab = savedInstanceState.getInt("currentTab");
		panelView.setCurrentTab(currentTab);
		GlobalVariables.IS_CHANGE_LANGUAGE = false;
		System.out.println(" -------  >>  GlobalVariables.IS_CHANGE_LANGUAGE " + GlobalVariables.IS_CHANGE_LANGUAGE);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void setScreenProperty(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constance.SCREEN_WIDTH = dm.widthPixels;
		Constance.SCREEN_HEIGHT = dm.heightPixels;
		Constance.DENSITY_DPI = dm.densityDpi;
		Constance.DENSITY = dm.density;
	}
	
	/**
	 * Initialize the controls
	 */
	private void initViews(){
		/** Magic BOX */
		magicboxLayout = (RelativeLayout) navView.findViewById(R.id.rl_magicbox);
		// The box row is always made visible, as is the pocket cinema row below.
		magicboxLayout.setVisibility(View.VISIBLE);
		magicBoxIcon = (ImageView) navView.findViewById(R.id.iv_icon_magicbox);
		// The box icon is highlighted when a disk was seen before, using the value init loaded
		// from preferences.
		if (DlnaApplication.isHasDisk) {
			magicBoxIcon.setImageResource(R.drawable.icon_mirror_focused);
		}
		ishareLayout = (RelativeLayout) navView.findViewById(R.id.rl_ishare);
		remoteClientLayout = (RelativeLayout) navView.findViewById(R.id.rl_remoteclient);
		wangpanLayout = (RelativeLayout) navView.findViewById(R.id.rl_wangpan);
		wangpanLayout.setVisibility(View.VISIBLE);
		transferrecordLayout = (RelativeLayout) navView.findViewById(R.id.rl_transferrecord);
		usernameLayout = (RelativeLayout) navView.findViewById(R.id.username_layout);
		mWangPanIcon = (ImageView) navView.findViewById(R.id.iv_icon_wangpan);
		logoIcon = (ImageView) navView.findViewById(R.id.iv_logo_icon);
		mMyPhoneIcon = (ImageView) navView.findViewById(R.id.iv_icon_ishare);
		mRemoteControlIcon = (ImageView) navView.findViewById(R.id.iv_icon_remoteclient);
		// blackBoard is not shown here; addRightView places it at index 5 of the container's
		// views.
		blackBoard = View.inflate(this, R.layout.black_board, null);
		mIShareTitleTv = (TextView) navView.findViewById(R.id.tv_desc_ishare);
		mUsername = (TextView) navView.findViewById(R.id.iv_username);
		mUserNameIcon = (ImageView) navView.findViewById(R.id.user_name_icon);
		mSettingBtn = (ImageView)navView.findViewById(R.id.iv_setting);
		mSettingBtn.setOnClickListener(onClickListener);
		
		//new dialog
		loadingContentView = View.inflate(this, R.layout.login_dialog_windows, null);
		// loadingContentView is inflated once and reused by every show_login_dialog call, which
		// makes it the dialog window's content.
		contentIv = (ImageView) loadingContentView.findViewById(R.id.loading_content);		
		
		/**
		 * Loads rotate animation
		 */
		tmpSa = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.loading_dialog);
		
	}
	
	/**
	 * Restores the normal settings icon; mDownLoadCallBack uses it when no local file is left to
	 * upload.
	 */
	protected void dismissSettingRed(){
		mSettingBtn.setImageResource(R.drawable.icon_setting);
	}
	
	/**
	 * Switches to the highlighted settings icon; mDownLoadCallBack uses it when local files remain
	 * after comparison or the remote list is empty.
	 */
	protected void showSettingRed(){
		mSettingBtn.setImageResource(R.drawable.icon_setting_auto);
	}
	
	/**
	 * Unlike resetViewOfMagic, this also calls setFragmentUserId(true) on the box tab.
	 */
	protected void clearMagicFragment(){
		if(mMagicBoxTab != null){
			mMagicBoxTab.resetViewPublic();
			mMagicBoxTab.setFragmentUserId(true);
		}
	}
	
	/**
	 * Resets only the box tab's views; both login success paths call it before entering the tab.
	 */
	private void resetViewOfMagic(){
		if(mMagicBoxTab != null){
			mMagicBoxTab.resetViewPublic();
		}
	}
	
	/**
	 * With a restored tab, only the content is switched and no navigation row is marked selected.
	 * Otherwise tab 1 is chosen when isHasDisk is true (item position 0), else tab 0 (item
	 * position 1).
	 */
	protected void setDefualtItemSelected(){
		if (currentTab != -1) {
			panelView.changeContentView(currentTab);
		} else {
			if (DlnaApplication.isHasDisk) {
				currentTab = 1;
				panelView.setCurrentTabItemPosition(0);
				panelView.setCurrentTab(currentTab);
				panelView.changeContentView(currentTab);
				setNavIndicator(magicboxLayout);
			} else {
				currentTab = 0;
				panelView.setCurrentTabItemPosition(1);
				panelView.setCurrentTab(currentTab);
				panelView.changeContentView(currentTab);
				setNavIndicator(ishareLayout);
			}
		}
	}
	
	/**
	 * Binding event
	 */
	private void bindEvents(){
		// The navigation rows, logo and content views share onClickListener, which switches on the
		// view id; the settings button was already bound in initViews.
		magicboxLayout.setOnClickListener(onClickListener);
		ishareLayout.setOnClickListener(onClickListener);
		remoteClientLayout.setOnClickListener(onClickListener);
		logoIcon.setOnClickListener(onClickListener);
		usernameLayout.setOnClickListener(onClickListener);
		transferrecordLayout.setOnClickListener(onClickListener);
		wangpanLayout.setOnClickListener(onClickListener);
		magicBoxMainView.setOnClickListener(onClickListener);
		iShareMainView.setOnClickListener(onClickListener);
		remoteMainView.setOnClickListener(onClickListener);
	}
	
	/**
	 * Always reports the event as handled after showing the navigation side.
	 */
	protected boolean backHome(){
		panelView.showLeftView();
		return true;
	}
	
	/**
	 * Updates system setting tips
	 */
	protected void updateSettingIcon(){
		// When some auto switch is on, the normal icon is set. Otherwise, for a logged-in user, a
		// backup command is sent whose reply reaches the backup case of mCommandCallBack, which
		// downloads the remote list; mDownLoadCallBack then picks the icon.
		boolean autoSwitchIsNotAllOff = BackUpUtil.getInstance().isAutoSwitchNotAllOff();
		if(autoSwitchIsNotAllOff){
			mSettingBtn.setImageResource(R.drawable.icon_setting);
		}else{
			if(DlnaApplication.isLoadingByName){
				Log.d("aaa", "DlnaApplication.isLoadingByName.......");
				// The uid is refreshed from the parser and saved before the worker thread starts
				// and reads it.
				DlnaApplication.mUid = M660XmlParser.getInstance(this).getUid();
				SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						int publicOrPrivateDir = 0;
						
						String backupDir = "sdjsdjfjdflsdj";
						String inputparams = "0#" + publicOrPrivateDir + "#" + backupDir;
						String uid = DlnaApplication.getUid();
						// commandId is a shared static counter; each call site increments it
						// before use, giving each request a new sequence number.
						M660XmlParser.getInstance(MainHomeActivity.this).backupFiles(++MagicBoxClientActivityEvent.commandId, uid, inputparams, mCommandCallBack);
						
					}
				}).start();
				
			}
		}
	}
	
	/**
	 * Set the following navigation bar selected icon
	 */
	protected void setNavIndicator(View v) {
		// Clears selection on the four content rows, then selects v and records it in mLastLayout
		// only for tabs 0, 1, 2 and 4; for tab 3 (the settings button) nothing is marked selected.
		wangpanLayout.setSelected(false);
		magicboxLayout.setSelected(false);
		ishareLayout.setSelected(false);
		remoteClientLayout.setSelected(false);
		if ((currentTab == 0) || (currentTab == 2) || (currentTab == 4) || (currentTab == 1)) {
			v.setSelected(true);
			mLastLayout = v;
		}
	}
	
	/**
	 * Sets the click the navigation bar button when the state of the
	 */
	protected void setClickBtnStatus(View v){
		setNavIndicator(v);
		// The container is given the tab and its current page: tabs 0, 1 and 4 read the page from
		// their own ViewPager, while tabs 2 and 3 use position 0.
		if (currentTab == 0) {
			panelView.setCurrentTab(currentTab);
			panelView.setCurrentTabItemPosition(((ViewPager) iShareMainView.findViewById(R.id.pager)).getCurrentItem());
		} else if (currentTab == 1) {
			panelView.setCurrentTab(currentTab);
			panelView.setCurrentTabItemPosition(((ViewPager) magicBoxMainView.findViewById(R.id.pager_magicbox)).getCurrentItem());
		} else if (currentTab == 4) {
			panelView.setCurrentTab(currentTab);
			panelView.setCurrentTabItemPosition(((ViewPager)wangPanView.findViewById(R.id.pager_pocketcinema)).getCurrentItem());
		} else {
			panelView.setCurrentTab(currentTab);
			panelView.setCurrentTabItemPosition(0);
		}
	}
	
	
	/**
	 * Magic box touch objects OnClickListener
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		// Rows guarded by login or guide state show the loading dialog and defer the tab switch to
		// a handler or callback reply.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/**
			 * Magic Box
			 */
			case R.id.rl_magicbox:
				// Without a login, discovery starts; mFindHandler then checks the disk,
				// tryAutoLogin or the user list logs in, and the login callbacks finally enter the
				// tab.
				if(!DlnaApplication.isLoadingByName){
					show_login_dialog();
					getGateWayIp();
				}else{
					GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "MagicBoxTab");
					enterMagicRightView(v);
				}

				break;
			/**
			 * iShare
			 */
			case R.id.rl_ishare:
				GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "MyPhoneTab");
				// A tap on the row that is already selected only slides the content in, without
				// switching or resetting the tab.
				if (v.isSelected()) {
					panelView.showRightView();
				} else {
					currentTab = 0;
					panelView.changeContentView(currentTab);
					setClickBtnStatus(v);
					panelView.showRightView();
				}
				break;
			/**
			 * Remote
			 */
			case R.id.rl_remoteclient:
				// Without the guide flag, discovery runs with mCheckGuideHandler, which reads
				// isCheckedGuide again when the reply arrives to choose between the tab and the
				// Wi-Fi dialog.
				if(!DlnaApplication.isCheckedGuide){
					show_login_dialog();
					getGateWayGuideState();
				}else{
					GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "RemoteTab");
					enterRemoteRightView(v);
				}
				break;
			/**
			 * Network disk
			 */
			case R.id.rl_wangpan:
				GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "PocketCinemaTab");
				if (v.isSelected()) {
					panelView.showRightView();
				} else {
					currentTab = 4;
					panelView.changeContentView(currentTab);
					setClickBtnStatus(v);
					Log.d(TAG, "test wanpan showRightView");
					panelView.showRightView();
				}
				break;
			// Transfer records open as a separate activity; currentTab and the row selection stay
			// unchanged.
			case R.id.rl_transferrecord:
				GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "TransferRecordTab");
				Intent intent = new Intent(MainHomeActivity.this, TransferRecordActivity.class);
				startActivity(intent);
				break;
			case R.id.iv_setting:
				if (!v.isSelected()) {
					GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "SettingsTab");
					currentTab = 3;
					panelView.changeContentView(currentTab);
					setClickBtnStatus(v);
					panelView.showRightView();
				}
				break;
			/** Logo and user name: log in or switch account */
			case R.id.iv_logo_icon:
			case R.id.username_layout:
				// Logo and name both need a network first. A user who isn't logged in starts
				// discovery with USERNAME_CLICK_FLAG set, so failures show toasts instead of
				// dialogs; a logged-in user goes to SwitchAccountActivity.
				if(!NetworkIpUtil.checkNetworkStatus(MainHomeActivity.this)){
					DlnaApplication.showToast(R.string.wifi_isoff, Toast.LENGTH_SHORT);
				}else{
					if(!DlnaApplication.isLoadingByName){
						USERNAME_CLICK_FLAG = true;
						show_login_dialog();
						getGateWayIp();
					}else{
						GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "SwitchAccount");
						Intent mIntent = new Intent(MainHomeActivity.this, SwitchAccountActivity.class);
						startActivity(mIntent);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Enter magic tab
	 */
	private void enterMagicRightView(View v){	
		// The name row is updated before the checks below, so it shows the user even when entry is
		// then refused.
		mUsername.setText(DlnaApplication.mUserName);
		mUserNameIcon.setVisibility(View.VISIBLE);
		magicBoxIcon.setImageResource(R.drawable.icon_mirror_focused);
		String ip = getMagicBoxDeviceIp();
		// An empty IP from the finder means no device was found; the navigation side stays shown
		// with a toast.
		if(TextUtils.isEmpty(ip)){
			panelView.showLeftView();
			DlnaApplication.showToast(R.string.nodiscover, Toast.LENGTH_SHORT);
		}else{
			if(!DlnaApplication.isLoadingByName){
				panelView.showLeftView();
				DlnaApplication.showToast(R.string.nologin_or_logout, Toast.LENGTH_SHORT);
			}else{
				// instantiateItem on the pager's adapter returns the fragment of the current page,
				// cast to MagicBaseFragment; a page of another type would throw ClassCastException
				// here.
				int tmpCurrentItem = ((ViewPager) magicBoxMainView.findViewById(R.id.pager_magicbox)).getCurrentItem();
				MagicBaseFragment framgent = (MagicBaseFragment) ((ViewPager) magicBoxMainView.findViewById(R.id.pager_magicbox)).getAdapter().instantiateItem(((ViewPager) magicBoxMainView.findViewById(R.id.pager_magicbox)), tmpCurrentItem);
				// Reload unless the fragment is already loading
				if(framgent.mFragmentContentHelper != null && framgent.mFragmentContentHelper.getCurrentModel() != 1){
					framgent.loadData();
				}
				if (v.isSelected()) {
					panelView.showRightView();
				}else{
					currentTab = 1;
					panelView.changeContentView(currentTab);
					setClickBtnStatus(v);
					panelView.showRightView();
				}
			}
		}	
	}
	
	/**
	 * Also called by mCheckGuideHandler with remoteClientLayout once the guide check passes.
	 */
	private void enterRemoteRightView(View v){
		if (v.isSelected()) {
			panelView.showRightView();
		}else{
			currentTab = 2;
			panelView.changeContentView(currentTab);
			setClickBtnStatus(v);
			panelView.showRightView();
		}
	}
	
	/**
	 * Message code on mCheckUserHandler that reruns checkHarddiskComm; the status 124 retry sends
	 * it delayed.
	 */
	private static final int SENDCHECKDISK = 1000;
	/**
	 * Receives discovery results from DeviceFinderByATP (codes 1000 to 1003, named in the logs)
	 * and the user list messages from mUserListCommandCallBack; it is created on the UI thread, so
	 * handleMessage runs there.
	 */
	private Handler mFindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1002:
				Log.d(TAG, "MSG_FINDIP_SUCC");
				Log.d(TAG, "mDeviceFinderATP.getDeviceIp() = " + DeviceFinderByATP.getInstance().getDeviceIp());
				// On success, the IP is cached and the disk check starts on a worker thread while
				// the loading dialog stays up.
				mIpString = DeviceFinderByATP.getInstance().getDeviceIp();
				checkHarddiskComm();
				break;
			case 1003:
				Log.d(TAG, "MSG_NEED_GUIDE");
				dismiss_login_dialog();
				// USERNAME_CLICK_FLAG picks a toast for logo or name clicks and a dialog for the
				// box row.
				if (USERNAME_CLICK_FLAG) {
					DlnaApplication.showToast(R.string.set_wlan_to_enable_mytime, Toast.LENGTH_SHORT);
				} else {
					showInitGateWayDialog();
				}
				break;
			case 1000:
				Log.d(TAG, "MSG_FINDIP_ERROR");
				dismiss_login_dialog();
				if (USERNAME_CLICK_FLAG) {
					DlnaApplication.showToast(R.string.find_fail_notic, Toast.LENGTH_SHORT);
				} else {
					showChooseDialog();
				}
				
				break;
			case 1001:
				Log.d(TAG, "MSG_FINDIP_EMPTY");
				dismiss_login_dialog();
				if (USERNAME_CLICK_FLAG) {
					DlnaApplication.showToast(R.string.set_wlan_to_enable_mytime, Toast.LENGTH_SHORT);
				} else {
					showInitGateWayDialog();
				}
				
				break;
			case MSG_GETUSER_SUCC:
				// handleMessage already runs on the UI thread, so runOnUiThread executes these
				// Runnables immediately instead of posting them.
				MainHomeActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						show_loginlist_dialog();
						
					}
				});
				
				
				break;
			case MSG_GETUSER_ERROR:
				MainHomeActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DlnaApplication.showToast(R.string.find_fail_notic, Toast.LENGTH_SHORT);
					}
				});

				break;
			default:
				break;
			}
			// Cleared after every message, including the user list ones, so a later box row click
			// shows dialogs again.
			USERNAME_CLICK_FLAG = false;
		}
	};
	
	/**
	 * Check gate way status
	 */
	private Handler mCheckGuideHandler = new Handler(){
		// Any message counts as the end of discovery: msg.what is ignored and the outcome is read
		// from DlnaApplication.isCheckedGuide.
		@Override
		public void handleMessage(Message msg) {
			if(DlnaApplication.isCheckedGuide){
				MainHomeActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismiss_login_dialog();
						enterRemoteRightView(remoteClientLayout);
					}
				});
			}else{
				MainHomeActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismiss_login_dialog();
						showWifiSettingDialog();
					}
				});
			}
		}
	};
	
	/**
	 * Obtain Magic box device IP
	 */
	private String getMagicBoxDeviceIp()
	{
		// Returns the IP cached by the finder singleton; callers treat null and empty alike
		// through TextUtils.isEmpty.
		return DeviceFinderByATP.getInstance().getDeviceIp();
	}
	
	/**
	 * User list message codes on mFindHandler, kept apart from the discovery codes 1000 to 1003.
	 */
	private final int MSG_GETUSER_SUCC = 100;
	private final int MSG_GETUSER_ERROR = 101;
	/**
	 * True while a discovery started from the logo or user name is pending; failures then show
	 * toasts instead of dialogs.
	 */
	private boolean USERNAME_CLICK_FLAG = false;
	/**
	 * Get gate way
	 */
	private void getGateWayIp(){
		// The finder is a singleton shared with getGateWayGuideState, so its handler and this
		// device's IP are set before each start to route the reply to mFindHandler.
		if(NetworkIpUtil.checkNetworkStatus(this)){
			Log.d(TAG, "check disk...................................................");
			DeviceFinderByATP.getInstance().setFindIpHandler(mFindHandler);
			DeviceFinderByATP.getInstance().setRequestUrl(NetworkIpUtil.getIPAddress(this));
			DeviceFinderByATP.getInstance().startFinderDeviceIp();	
		}else{
			Log.d(TAG, "WiFi is not connect.....................");
			// Without network, a name click only toasts and clears the flag, while a box row click
			// replaces the loading dialog with the Wi-Fi dialog.
			if (USERNAME_CLICK_FLAG) {
				DlnaApplication.showToast(R.string.wifi_off_msg, Toast.LENGTH_SHORT);
				USERNAME_CLICK_FLAG = false;
			} else {
				dismiss_login_dialog();
				showWiFIDialog();
			}
		}
	}
	
	/**
	 * Same finder setup as getGateWayIp but with mCheckGuideHandler, so the reply decides between
	 * the remote tab and the Wi-Fi dialog.
	 */
	private void getGateWayGuideState(){
		if(NetworkIpUtil.checkNetworkStatus(this)){
			Log.d(TAG, "check guide");
			DeviceFinderByATP.getInstance().setFindIpHandler(mCheckGuideHandler);
			DeviceFinderByATP.getInstance().setRequestUrl(NetworkIpUtil.getIPAddress(this));
			DeviceFinderByATP.getInstance().startFinderDeviceIp();
		}else{
			Log.d(TAG, "WiFi is not connect.....................");
			dismiss_login_dialog();
			showWiFIDialog();
		}
	}
	/**
	 * Shown when discovery starts without network: the left button dismisses, the right one opens
	 * the system Wi-Fi settings.
	 */
	private void showWiFIDialog() {
		EspeciallyAlertDialog wifiSettingDialog = new EspeciallyAlertDialog(this);
		wifiSettingDialog.setDefaultText(R.string.alert_title, R.string.wifi_off_msg, R.string.igonor_notice, R.string.wifi_setting);
		wifiSettingDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {
				
			@Override
			public void leftClick(Dialog dialog, View view) {
				dialog.dismiss();
			}
				
			@Override
			public void rigntClick(Dialog dialog, View view) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				MainHomeActivity.this.startActivity(intent);
			}
				
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		wifiSettingDialog.show();
	}
	
	/**
	 * Show WIFI setting page
	 */
	private void showWifiSettingDialog(){
		// Same buttons as showWiFIDialog, with the message asking to set up WLAN; used after a
		// failed guide check and through showInitGateWayDialog.
		EspeciallyAlertDialog wifiSettingDialog = new EspeciallyAlertDialog(this);
		wifiSettingDialog.setDefaultText(R.string.alert_title, R.string.set_wlan_to_enable_mytime, R.string.igonor_notice, R.string.wifi_setting);
		wifiSettingDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {
			
			@Override
			public void leftClick(Dialog dialog, View view) {
				dialog.dismiss();
			}
			
			@Override
			public void rigntClick(Dialog dialog, View view) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				MainHomeActivity.this.startActivity(intent);
			}
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		wifiSettingDialog.show();
	}
	
	/**
	 * Sends the disk check on a new thread; its reply reaches the command 1 case of
	 * mCommandCallBack, and status 124 schedules it again through mCheckUserHandler.
	 */
	private void checkHarddiskComm(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				M660XmlParser.getInstance(MainHomeActivity.this).checkDiskExist(++MagicBoxClientActivityEvent.commandId, mCommandCallBack);
			}
		}).start();
	}
	
	/**
	 * Handles magic box command results
	 */
	private M660XmlParser.UICallBackListener mCommandCallBack = new M660XmlParser.UICallBackListener() {

		// Shared by the disk check, format, backup and list-login commands and switched on the
		// command number; UI work inside is wrapped in runOnUiThread.
		@Override
		public void onSuccessedSeq(int command, int commandseq, int resultFromServer) {
			switch (command) {
			//	login
			case 4:
				// Only status 100 is acted on; another status leaves the user list dialog as it
				// is.
				if (100 == resultFromServer) {
					// Login state is written both to the static DlnaApplication fields and to
					// preferences, which init reads back while isInited is false.
					DlnaApplication.mUid = M660XmlParser.getInstance(MainHomeActivity.this).getUid();
					SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);
					DlnaApplication.mUserName = mLoginUserName;
					SharedPreferenceManager.getInstance().putString("username", mLoginUserName);
					SharedPreferenceManager.getInstance().putString("lastusername", mLoginUserName);
					SharedPreferenceManager.getInstance().putBoolean("loadbyname", true);
					DlnaApplication.isLoadingByName = true;
					MainHomeActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// On the UI thread: close the list, refresh and reset the box tab,
							// enter it, then ask BackupService for one backup run.
							dismiss_loginlist_dialog();
							magicBoxIcon.setImageResource(R.drawable.icon_mirror_focused);
							mMagicBoxTab.refreshCurrentTabData();
							resetViewOfMagic();
							enterMagicRightView(magicboxLayout);
							reStartBackUpOnce();
						}
					});

				}
				break;
			// Check whether a hard disk exists
			case 1:
				if (100 == resultFromServer) {
					// A 100 reply records the disk as present, in memory and preferences, before
					// the status string picks the next step.
					mHardDiskStatus = M660XmlParser.getInstance(MainHomeActivity.this).getHardDiskStatus();
					DlnaApplication.isHasDisk = true;
					SharedPreferenceManager.getInstance().putBoolean("is_has_disk", true);
					if (mHardDiskStatus != null) {
						int harddiskstatus = Integer.parseInt(mHardDiskStatus);
						switch (harddiskstatus) {
						// Status 122 goes on to auto-login, 124 schedules a recheck, and any other
						// value, including the default placed before 124, clears lastusername and
						// offers formatting.
						case 122:
							tryAutoLogin();
							break;
						default:
							MainHomeActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									SharedPreferenceManager.getInstance().putString("lastusername", "");
									dismiss_login_dialog();
									showHardDiskFormatDlg();
								}
							});
							break;
						case 124:
							MainHomeActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									SharedPreferenceManager.getInstance().putString("lastusername", "");
								}
							});
							// Retries use up mRetryTime; once it drops below zero, the format
							// dialog is shown instead of another recheck.
							mRetryTime--;
							if (mRetryTime >= 0) {
								// removeMessages first keeps at most one recheck pending.
								mCheckUserHandler.removeMessages(SENDCHECKDISK);
								mCheckUserHandler.sendEmptyMessageDelayed(SENDCHECKDISK, CHECKINTERVAL);
							} else {
								MainHomeActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										SharedPreferenceManager.getInstance().putString("lastusername", "");
										dismiss_login_dialog();
										showHardDiskFormatDlg();
									}
								});
							}
							break;
						}
					} else {
						// A null status shows the new_server_version toast and still goes on to
						// auto-login.
						MainHomeActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								DlnaApplication.showToast(R.string.new_server_version, Toast.LENGTH_LONG);
							}
						});
						tryAutoLogin();
					}
				} else if (109 == resultFromServer) {
					// Status 109 records the disk as absent, in memory and preferences, and ends
					// the flow with a toast.
					DlnaApplication.isHasDisk = false;
					SharedPreferenceManager.getInstance().putBoolean("is_has_disk", false);
					MainHomeActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dismiss_login_dialog();
							DlnaApplication.showToast(R.string.noharddisk, Toast.LENGTH_SHORT);
						}
					});
				} else {
					// Any other status ends the check like a communication error.
					onError(command, commandseq, resultFromServer);
				}
				break;
			// Format the hard disk
			case 26:
				// After a successful format, login continues the same way as after a good disk
				// check.
				if (100 == resultFromServer) {
					MainHomeActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DlnaApplication.showToast(R.string.format_disk_succeed, Toast.LENGTH_LONG);
						}
					});
					tryAutoLogin();
					
				} else {
					MainHomeActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DlnaApplication.showToast(R.string.format_disk_fail, Toast.LENGTH_LONG);
							dismiss_login_dialog();
							showHardDiskFormatDlg();
						}
					});
					
				}
				break;
			// Backup files
			case 17:
				if (100 == resultFromServer) {
					// The backup list path from the reply is joined to URLPREFIX and the device
					// IP; the file is queued alone for download into the external storage root,
					// and mDownLoadCallBack handles the result.
					String mBackUpHistory = M660XmlParser.getInstance(MainHomeActivity.this).getBackupListPath();
					DownLoadFileUtil downLoadFile = new DownLoadFileUtil();
					downLoadFile.setCallBack(mDownLoadCallBack);
					downLoadFile.setDownLoadDirPath(Environment.getExternalStorageDirectory().toString());
					FileInfo info = new FileInfo();
					mIpString = DeviceFinderByATP.getInstance().getDeviceIp();
					// Without a known IP the download is skipped, and the settings icon stays as
					// it is.
					if(mIpString != null && !StringUtil.isEmpty(mIpString)){
						info.setFileName(URLPREFIX + mIpString  + mBackUpHistory);
						ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
						filelist.add(info);
						Log.d("aaa", "....info.getFileName() = " + info.getFileName());
						downLoadFile.setDownLoadList(filelist);
						downLoadFile.startDownLoad();
					}
				}
				break;
			default:
				break;
			}

		}

		@Override
		public void onError(int command, int commandseq, int errorType) {
			// Also reached from the command 1 case for replies other than 100 and 109. Command 1
			// closes the loading dialog with an unknown-error toast, 4 closes the user list, and
			// 26 offers formatting again.
			Log.d(TAG, "check disk communication error......errorType = " + errorType);
			switch (command) {
			case 1:
				MainHomeActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismiss_login_dialog();
						DlnaApplication.showToast(R.string.error_noknown, Toast.LENGTH_SHORT);
					}
				});
				break;
			case 4:
				dismiss_loginlist_dialog();
				DlnaApplication.showToast(R.string.error_noknown, Toast.LENGTH_SHORT);
				break;
			case 26:
				MainHomeActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DlnaApplication.showToast(R.string.format_disk_fail, Toast.LENGTH_LONG);
						dismiss_login_dialog();
						showHardDiskFormatDlg();
					}
				});
				
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Picks the settings icon from the downloaded backup list: highlighted when local upload
	 * candidates remain after removing those already remote, or when the remote list is empty;
	 * normal when nothing local is waiting.
	 */
	DownLoadFileUtil.DownLoadCallback mDownLoadCallBack = new DownLoadFileUtil.DownLoadCallback() {

		@Override
		public void onDownLoadFinish(ArrayList<FileInfo> mFileInfoList) {

			// Only the first entry is read, matching the single file queued in the backup case of
			// mCommandCallBack.
			if(mFileInfoList != null && mFileInfoList.size() > 0){
				int downloadState = mFileInfoList.get(0).getState();
				Log.d("aaa", "downloadState = " + downloadState);
				// 6: download succeeded
				if(6 == downloadState){
					Log.d("aaa", ".....download xml success....start read xml");
					String filepathname = mFileInfoList.get(0).getFileName();
					String filename = filepathname.substring(filepathname.lastIndexOf('/') + 1);
					UpLoadDataUtil uploadDataUtil = new UpLoadDataUtil();
					uploadDataUtil.setContext(MainHomeActivity.this);
					ArrayList<FileInfo> remoteFileList = uploadDataUtil.getReadXmlFile(Environment.getExternalStorageDirectory().toString() + File.separator + filename);
					ArrayList<FileInfo> resultList = uploadDataUtil.getUpLoadFileDataList(0);
					if(resultList != null && resultList.size() > 0){
						Log.d("aaa", "MainHomeActivity.....local datas size = " + resultList.size());
						if (remoteFileList != null && remoteFileList.size() > 0) {
							Log.d("aaa", "MainHomeActivity.....remote data is not null, size = " + remoteFileList.size());
							// Remote entries with a null name are removed first, so the comparator
							// and deleteTheSame only see named entries.
							for (Iterator<FileInfo> iterator = remoteFileList.iterator(); iterator.hasNext();) {
								if(iterator.next().getFileName() == null){
									iterator.remove();
								}
							}
							Log.d("aaa", "MainHomeActivity.....before remove data, the remote data size is " + remoteFileList.size());
						FileListComparator comparator = new FileListComparator();
						// Both lists are sorted with one comparator before deleteTheSame runs; the
						// size of resultList after that call decides the icon.
						Collections.sort(resultList, comparator);
						Collections.sort(remoteFileList, comparator);
						uploadDataUtil.deleteTheSame(resultList, remoteFileList);
						
						Log.d("aaa", "MainHomeActivity.....after delete, size = " + resultList.size());
						if(resultList != null && resultList.size() > 0){
							MainHomeActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									showSettingRed();
								}
							});
							}else{
								MainHomeActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										dismissSettingRed();
									}
								});
								}
						} else {
							MainHomeActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									showSettingRed();
								}
							});
						}
					}else{
						//local is null
						MainHomeActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dismissSettingRed();
							}
						});
					}
				}
			}else{
				Log.d("aaa", "mFileInfoList is null");
			}
		
		}
	};
	
	/**
	 * Runs the format on a worker thread once the admin password was accepted; the reply reaches
	 * the command 26 case of mCommandCallBack.
	 */
	private void sendFormatCommand(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				M660XmlParser.getInstance(MainHomeActivity.this).hardDiskFormate(++MagicBoxClientActivityEvent.commandId, mCommandCallBack);
			}
		}).start();
	}
	
	/**
	 * Asks to format the disk. The left button dismisses and clears stored login data. The right
	 * one needs a non-empty password, passes it through Base64SHA.encryptSha256 and checks it as
	 * user admin with CheckUserLegalityByATP before formatting.
	 */
	private void showHardDiskFormatDlg(){
		View view = LayoutInflater.from(this).inflate(R.layout.formatharddiskdlg, null);
		final EditText pwdEdit = (EditText)view.findViewById(R.id.format_password_input);
		Dialog dialog = new Dialog(this, R.style.ott_process_dialog);
		// Touches outside don't close the dialog; BACK does, through the cancel listener.
		dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
        dialog.setContentView(view);
        Button leftbtn=(Button)view.findViewById(R.id.format_dialog_enter_btn);
        Button rightbtn = (Button)view.findViewById(R.id.format_dialog_format_btn);
        leftbtn.setText(R.string.igonor_notice);
        rightbtn.setText(R.string.format_dialog_sure);
        leftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(dialog != null){
					dialog.dismiss();
				}
                ClearLoginSharePerference.clearLoginDatas();
            	
            }
        });
        rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String pwdInput = pwdEdit.getText().toString();
                Log.d(TAG, "format password entered");
                boolean checkresult = checkUserInput(pwdInput);
                if(!checkresult){
                	DlnaApplication.showToast(R.string.format_input_password, Toast.LENGTH_SHORT);
                }else{
                	dialog.dismiss();
                	String password = Base64SHA.encryptSha256(pwdInput);
                	show_login_dialog();
                	// The check reports to mCheckUserHandler: 1009 starts the format, 1008 shows a
                	// wrong-password toast and reopens this dialog, and 1007 just reopens it.
                	mCheckUserByATP = new CheckUserLegalityByATP(mCheckUserHandler, "admin", password);
    				mCheckUserByATP.setRequestUrl(NetworkIpUtil.getIPAddress(MainHomeActivity.this));
    				mCheckUserByATP.startCheckUser();
                }
            }
        });
        dialog.show();
	}
	
	/**
	 * True for any non-null, non-empty input; the password itself is judged by
	 * CheckUserLegalityByATP.
	 */
	private boolean checkUserInput(String pwdinput){
		boolean result = false;
		if(pwdinput != null && !TextUtils.isEmpty(pwdinput)){
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Delay in milliseconds before each disk recheck, i.e. 10 seconds.
	 */
	private static final int CHECKINTERVAL = 10000;
	/**
	 * Rechecks left for status 124: starting at 3, the first three such replies each schedule a
	 * recheck (counter 2, 1, 0), and the fourth (counter -1) shows the format dialog; nothing here
	 * resets it.
	 */
	private int mRetryTime = 3;
	/**
	 * Handles both the delayed disk recheck and the password check results; it is created on the
	 * UI thread, so dialogs are shown here directly.
	 */
	private Handler mCheckUserHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SENDCHECKDISK:
				checkHarddiskComm();
				break;
			
			// Password accepted
			case 1009:
				Log.d(TAG, "input ok...");
				sendFormatCommand();
				break;
			// Wrong password
			case 1008:
				DlnaApplication.showToast(R.string.format_password_error, Toast.LENGTH_SHORT);
				dismiss_login_dialog();
				showHardDiskFormatDlg();
				break;
			case 1007:
				dismiss_login_dialog();
				showHardDiskFormatDlg();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * On success, mLastUserName becomes the current user and is saved to preferences, and the
	 * magic box tab is entered. On an error or another status the app falls back to the user list.
	 */
	private M660XmlParser.UICallBackListener autoLoginCallBack = new M660XmlParser.UICallBackListener() {
		
		@Override
		public void onSuccessedSeq(int command, int cmdseq, int status) {
			if (100 == status) {
				DlnaApplication.mUid = M660XmlParser.getInstance(MainHomeActivity.this).getUid();				
				SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);				
				DlnaApplication.mUserName = mLastUserName;
				SharedPreferenceManager.getInstance().putString("username", mLastUserName);
				SharedPreferenceManager.getInstance().putString("lastusername", mLastUserName);
				SharedPreferenceManager.getInstance().putBoolean("loadbyname", true);
				DlnaApplication.isLoadingByName = true;
				// Clear the local backup directory
				M660XmlParser.getInstance(MainHomeActivity.this).clearBackUpDir();
				// The upload request runs on its own thread with a null callback, so its result
				// isn't handled here.
				new Thread(
						new Runnable() {
							@Override
							public void run() {
								String indataParam = "sdfsdf#0#skdjfldjfj#0";
								M660XmlParser.getInstance(MainHomeActivity.this).upLoadItem(++MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(), indataParam, null);
							}
						}
					).start();
				// Same UI steps as the list login in mCommandCallBack, except that the loading
				// dialog is closed instead of the list dialog.
				MainHomeActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismiss_login_dialog();
						magicBoxIcon.setImageResource(R.drawable.icon_mirror_focused);
						mMagicBoxTab.refreshCurrentTabData();
						resetViewOfMagic();
						enterMagicRightView(magicboxLayout);
						reStartBackUpOnce();
					}
				});

			} else {
				// Any other status falls back to the user list like an error.
				onError(command, cmdseq, status);
			}
		}

		@Override
		public void onError(int command, int cmdseq, int errorType) {

			// The inner Runnable dismisses again and then calls getloginlist, which fetches the
			// users and shows the list dialog when they arrive.
			MainHomeActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismiss_login_dialog();
					MainHomeActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismiss_login_dialog();
							getloginlist();

						}
					});

				}
			});
		}
	};
	
	/**
	 * Clears the previous row's selection on press and restores it on cancel; it falls through to
	 * default and returns true, consuming every event it receives.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.rl_magicbox:
			case R.id.rl_ishare:
			case R.id.rl_remoteclient:
			case R.id.rl_wangpan:
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mLastLayout.setSelected(false);
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					mLastLayout.setSelected(true);
				}
			default:
				break;
			}
		return true;
		}
	};
	
	/**
	 * An empty lastusername goes straight to the user list; otherwise magicLogin runs for that
	 * name on a worker thread and autoLoginCallBack handles the reply.
	 */
	private void tryAutoLogin() {
		mLastUserName = SharedPreferenceManager.getInstance().getString("lastusername", "");
		if (!mLastUserName.equals("")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String indataparam = "123456#12111111#";
							M660XmlParser.getInstance(MainHomeActivity.this).magicLogin(++MagicBoxClientActivityEvent.commandId,
									mLastUserName, indataparam,
									autoLoginCallBack);
						}
					}).start();
				}
			});

		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismiss_login_dialog();
					getloginlist();

				}
			});
		}
	}
	
	/**
	 * Rebuilds the list view and adapter on each call, then requests all user names on a worker
	 * thread; the dialog appears only when mUserListCommandCallBack posts MSG_GETUSER_SUCC to
	 * mFindHandler.
	 */
	private void getloginlist() {
		
		loginlistContentView = View.inflate(this, R.layout.login_list_window,
				null);
		mUserListView = (ListView) loginlistContentView
				.findViewById(R.id.username_list);
		mRegisterBtn = (RelativeLayout) loginlistContentView
				.findViewById(R.id.home_register_btn);
		mListAdapter = new ListAdapter(this);
		mUserListView.setAdapter(mListAdapter);

		mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The position indexes mUserList, the same list handed to the adapter by setList.
				mLoginUserName = mUserList.get(position);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String indataparam = "123456#12111111#";
						// Unlike auto-login, list login reports to mCommandCallBack, whose command
						// 4 case stores mLoginUserName.
						M660XmlParser.getInstance(MainHomeActivity.this).magicLogin(++MagicBoxClientActivityEvent.commandId, mLoginUserName, indataparam, mCommandCallBack);
						
					}
				}).start();
			}
		});

		mRegisterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Registration opens as a separate activity; the list dialog is closed first.
				dismiss_loginlist_dialog();
				show_register_dialog();
			}
		});

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				M660XmlParser.getInstance(MainHomeActivity.this).getAllUserName(++MagicBoxClientActivityEvent.commandId, mUserListCommandCallBack);
				
			}
		}).start();
	}
	
	/**
	 * Turns the user list reply into messages on mFindHandler: 100 posts MSG_GETUSER_SUCC, and any
	 * other status or error posts MSG_GETUSER_ERROR, which shows a toast there.
	 */
	private M660XmlParser.UICallBackListener mUserListCommandCallBack = new M660XmlParser.UICallBackListener() {
		
		@Override
		public void onSuccessedSeq(int command, int cmdseq, int status) {
			if (100 == status) {
				Log.d(TAG, "get all user data success.......");
				mUserList = M660XmlParser.getInstance(getBaseContext()).getUserList();
				// A null or empty list still posts MSG_GETUSER_SUCC, so the dialog opens without
				// setList being called.
				if (mUserList != null && mUserList.size() > 0) {
					mListAdapter.setList(mUserList);
					mFindHandler.sendEmptyMessage(MSG_GETUSER_SUCC);
				} else {
					Log.d(TAG, "Login no users...............");
					mFindHandler.sendEmptyMessage(MSG_GETUSER_SUCC);
				}
			} else {
				
				MainHomeActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.d(TAG, "login, communication error, show dialog");
						mFindHandler.sendEmptyMessage(MSG_GETUSER_ERROR);
					}
				});
			}
		}
		
		@Override
		public void onError(int command, int cmdseq, int errorType) {
			MainHomeActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mFindHandler.sendEmptyMessage(MSG_GETUSER_ERROR);
					
				}
			});
		}

		
	};
	
	/**
	 * One loading dialog shared by every flow; it is created on first use and reused afterwards.
	 */
	private AlertDialog mloginDialog;
	
	private void show_login_dialog() {

		if (mloginDialog == null) {
			mloginDialog = new AlertDialog.Builder(this).create();
		}
		// Not cancelable, so only dismiss_login_dialog closes it; each flow that opens it must
		// reach a dismiss.
		mloginDialog.setCancelable(false);
		// setContentView follows show() because an AlertDialog installs its own content when first
		// shown, which would replace a view set earlier.
		mloginDialog.show();
		Window window = mloginDialog.getWindow();
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.setContentView(loadingContentView);
		contentIv.startAnimation(tmpSa);
	
	}
	
	/**
	 * Dialog holding loginlistContentView; it is cancelable, so BACK closes it.
	 */
	private AlertDialog mloginlistDialog;
	
	private void dismiss_login_dialog() {

		if (mloginDialog != null) {
			mloginDialog.dismiss();
		}
	
	}
	
	private void show_loginlist_dialog() {

		if (mloginlistDialog == null) {
			mloginlistDialog = new AlertDialog.Builder(this).create();
		}
		mloginlistDialog.setCancelable(true);
		mloginlistDialog.show();
		Window window = mloginlistDialog.getWindow();
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.setContentView(loginlistContentView);
		// Refreshes the rows from the list last passed to setList.
		mListAdapter.notifyDataSetChanged();
	
	}
	
	private void dismiss_loginlist_dialog() {

		// Cancels only while showing, whereas dismiss_login_dialog calls dismiss whenever the
		// dialog exists.
		if (mloginlistDialog != null && mloginlistDialog.isShowing()) {
			mloginlistDialog.cancel();
		}
	
	}
	
	private void show_register_dialog(){
		Intent mIntent = new Intent(this, RegisterActivity.class);
		startActivity(mIntent);
	}
	
	/**
	 * Choose WIFI and retries the dialog
	 */
	private void showChooseDialog(){
		// Shown when discovery fails for a box row click: the left button dismisses, the right one
		// opens the Wi-Fi settings.
		EspeciallyAlertDialog reTryFindDialog = new EspeciallyAlertDialog(this);
		reTryFindDialog.setDefaultText(R.string.alert_title, R.string.find_fail_notic, R.string.btn_cancel, R.string.wifi_setting);
		reTryFindDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {
			
			@Override
			public void leftClick(Dialog dialog, View view) {
				dialog.dismiss();
			}
			
			@Override
			public void rigntClick(Dialog dialog, View view) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				MainHomeActivity.this.startActivity(intent);
			}
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		reTryFindDialog.show();
	}
	
	/**
	 * Access to setting initialization Wi-Fi network
	 */
	private void showInitGateWayDialog(){
		// Delegates to showWifiSettingDialog for the need-guide and empty discovery results.
		showWifiSettingDialog();
	}
	
	
	
	/**
	 * Thumbnail used by the setting tab; null while no picture path is stored.
	 */
	public Bitmap getDisplayPic() {
		return displayPic;
	}

	public SlidingContainer getPanelView(){
		return panelView;
	}
	
	public int getCurrentTab(){
		return currentTab;
	}

	/**
	 * Only onSlidingEnd acts. For tab 2 it sets the remote tab active while the content side
	 * shows; when the content side becomes visible it reloads tab 1 or 4, or resets the switches
	 * of tab 3.
	 */
	private SlidingView.OnSlidingListener onSlidingListener = new SlidingView.OnSlidingListener() {
		
		@Override
		public void onSliding() {
		}
		
		@Override
		public void onSlidingStart(boolean isLeftShow) {
		}
		
		@Override
		public void onSlidingEnd(boolean isLeftShow, int currentTab) {
			DebugLog.e(TAG, "onSlidingEnd,currentTab=" + currentTab);
			if (currentTab == 2) { 
				if(isLeftShow){
					remoteClient.setActived(false);
				}else{
					remoteClient.setActived(true);
				}
				// The first slide end on tab 2 only sets slidSelectedCount. The next one, with
				// isInitActivity still true, runs the IP check once and clears isInitActivity, so
				// the check runs at most once per onCreate.
				if(slidSelectedCount && isInitActivity){
					CheckMagicBoxDeviceIp();
					isInitActivity = false;
				}
				slidSelectedCount = true;
			}
		    if(!isLeftShow && currentTab == 1){
				mMagicBoxTab.reLoadData();
			}
		    if(!isLeftShow && currentTab == 4){
		    	// The first slide onto tab 4 only clears the flag; each later one calls
		    	// reLoadData.
		    	if(isFirstPocketCinemaLoad){
		    		isFirstPocketCinemaLoad = false;
		    	}else{
		    		mWangPanActivity.reLoadData();
		    	}
				
			}
		    if(!isLeftShow && currentTab == 3){
		    	DebugLog.i(TAG, "onReset initSwitchStatus");
		    	mSettingActivity.initSwitchStatus();
		    }
		}
	};
	
	/**
	 * Becomes true after the first slide end on tab 2; CheckMagicBoxDeviceIp clears it when no IP
	 * is known.
	 */
	private boolean slidSelectedCount = false;
	/**
	 * Set at the end of onCreate and cleared once the tab 2 IP check in onSlidingEnd has run.
	 */
	private boolean isInitActivity = false;
	
	private void CheckMagicBoxDeviceIp(){
		String ip = getMagicBoxDeviceIp();
		if(TextUtils.isEmpty(ip)){
			slidSelectedCount = false;
		}
	}
	
	/**
	 * Lets the container ask whether dragging is allowed; it returns isCanDrag, which is false for
	 * the first second after the first resume.
	 */
	private SlidingView.onDragListener mOnDragListener = new SlidingView.onDragListener() {
		@Override
		public boolean isCanDrag() {
			return isCanDrag;
		}
	};

	/**
	 * Clears the static resume flag; of the tabs, only the remote tab gets pause, and, in onStop,
	 * stop calls, and only while it is the current tab.
	 */
	@Override
	protected void onPause() {
		hasResume = false;
		switch (currentTab) {
		case 2:
			remoteClient.onPause();
			break;

		default:
			break;
		}
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		switch (currentTab) {
		case 2:
			remoteClient.onStop();
			break;
		default:
			break;
		}
		super.onStop();
	}
	
	/**
	 * Tears down the remote and setting tabs, removes the box and pocket cinema tabs from
	 * ListenerManager's DLNA state listeners and closes the update UI before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		remoteClient.onDestroy();
		mSettingActivity.onDestroy();
		ListenerManager.getInstance().removeDLNAServiceStateListener(mMagicBoxTab);
		ListenerManager.getInstance().removeDLNAServiceStateListener(mWangPanActivity);
		if(updateUI != null){
			updateUI.close();
		}
		super.onDestroy();
	}
	
	@Override
	public void menuClick(){
		panelView.showLeftView();
	}
	
	/**
	 * Records the pager page in the container before passing the current tab and the page to the
	 * superclass.
	 */
	@Override
	public void onPageSelected(int position) {
		panelView.setCurrentTabItemPosition(position);
		super.setSelectedTab(currentTab);
		super.onPageSelected(position);
	}
	
	/**
	 * FLAG_ACTIVITY_SINGLE_TOP reuses this activity when it is already on top instead of stacking
	 * a new one.
	 */
	@Override
	public void startToActivity() {
		startActivity(new Intent(this,MainHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	/**
	 * Only BACK is handled here. The superclass overlay is tried first, then the setting popup on
	 * the navigation side, then the current tab: on the content side BACK goes to the tab or
	 * slides to navigation, and on the navigation side two presses within EXIT_TIMEOUT close the
	 * app. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When the superclass hides an overlay, BACK is consumed and the method returns true.
			if(!hidePushTVHelpOrDropMenuLayout()){
				if(panelView.getIsLeftShow() && mSettingActivity.getPopwindow().isShowing()){
					mSettingActivity.getPopwindow().dismiss();
					return true;
				}
				switch (currentTab) {
				case 1: 
				case 0:
					if(panelView.getIsLeftShow() && mSettingActivity.getPopwindow().isShowing()){
						mSettingActivity.getPopwindow().dismiss();
						return true;
					}else if(!panelView.getIsLeftShow()){
						boolean result = false;
						if (currentTab == 1) {
							result =  mMagicBoxTab.onKeyDown(keyCode, event);
						}
						else {
							result = super.onKeyDown(keyCode, event);
						}
						if (!result) {
							panelView.showLeftView();
							// updateSettingIcon runs each time BACK leaves a tab for the
							// navigation side, refreshing the settings icon.
							updateSettingIcon();
						}
					}else if(panelView.getIsLeftShow()){
						// Example: a press at 10000 ms with exitTime 0 shows the hint and sets
						// exitTime to 10000; a press at 12000 is within 3000 ms and closes the
						// app, while one at 14000 shows the hint again.
						if(System.currentTimeMillis() - exitTime > EXIT_TIMEOUT){
							exitTime = System.currentTimeMillis();
							MultiScreenApplication.showToast(R.string.exit_hint, Toast.LENGTH_SHORT);
						}else{
							closeApp();
						}
					}
					break;

				case 2:
					// For tab 2, BACK on the content side goes to the remote tab, and the method
					// returns true whatever the tab returned.
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if(panelView.getIsLeftShow()){
							
							if(System.currentTimeMillis() - exitTime > EXIT_TIMEOUT){
								exitTime = System.currentTimeMillis();
								MultiScreenApplication.showToast(R.string.exit_hint, Toast.LENGTH_SHORT);
							}else{
								closeApp();
							}			
							
							return true;
						}
						break;

					default:
						break;
					}
					remoteClient.onKeyDown(keyCode, event);
					break;
				case 3:
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if(!panelView.getIsLeftShow() && mSettingActivity.getPopwindow().isShowing()){
							mSettingActivity.getPopwindow().dismiss();
							return true;
						}else if(!panelView.getIsLeftShow()){
							boolean result = mSettingActivity.onKeyDown(keyCode, event);
							if (!result) {
								panelView.showLeftView();
								updateSettingIcon();
							}
						}else if(panelView.getIsLeftShow()){
							if(System.currentTimeMillis() - exitTime > EXIT_TIMEOUT){
								exitTime = System.currentTimeMillis();
								MultiScreenApplication.showToast(R.string.exit_hint, Toast.LENGTH_SHORT);
							}else{
								closeApp();
							}			
							
							return true;
						}
			
						break;
					default:
						return super.onKeyDown(keyCode, event);
					}
					break;
				case 4:
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if(!panelView.getIsLeftShow() && mSettingActivity.getPopwindow().isShowing()){
							mSettingActivity.getPopwindow().dismiss();
							return true;
						}else if(!panelView.getIsLeftShow()){
							boolean result = false;
							if (currentTab == 4) {
								result = mWangPanActivity.onKeyDown(keyCode, event);
							}else{
								result = super.onKeyDown(keyCode, event);
							}
							if (!result) {
								panelView.showLeftView();
								updateSettingIcon();
							}
						}else if(panelView.getIsLeftShow()){
							if(System.currentTimeMillis() - exitTime > EXIT_TIMEOUT){
								exitTime = System.currentTimeMillis();
								MultiScreenApplication.showToast(R.string.exit_hint, Toast.LENGTH_SHORT);
							}else{
								closeApp();
							}			
							
							return true;
						}
			
						break;
					default:
						return super.onKeyDown(keyCode, event);
					}
					break;
				default:
					return super.onKeyDown(keyCode, event);
				}	
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}	
		return true;
	}
	
	/**
	 * Shows the exit confirmation dialog
	 */
	private void showExitDialog(){
		// Confirming closes the app through closeApp; the cancel button only dismisses.
		Dialog mDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.common_dialog_title_text_eixt)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(R.string.home_exit_content_msg)
		.setPositiveButton(R.string.common_dialog_btn_text_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeApp();
			}
		})
		.setNegativeButton(R.string.common_dialog_btn_text_cancel, null)
		.create();
		mDialog.show();
	}
	
	/**
	 * Show wait dialog
	 */
	private void showWaitDialog(){
		// Indeterminate, non-cancelable progress dialog; dismissWaitDialog closes it.
		mWaitExitDialog = ProgressDialog.show(this, getResources().getString(R.string.common_dialog_title_text_tip), getResources().getString(R.string.localfileshare_saveingXML), true);
		mWaitExitDialog.setCancelable(false);
		mWaitExitDialog.show();
	}
	
	/**
	 * Dismiss wait dialog
	 */
	private void dismissWaitDialog(){
		if(mWaitExitDialog != null && mWaitExitDialog.isShowing()){
			mWaitExitDialog.dismiss();
		}
	}
	
	
	/**
	 * Both buttons and cancel end in closeApp; the buttons differ only in their labels.
	 */
	public void closeAppNotice(){
		EspeciallyAlertDialog closeServiceDialog = new EspeciallyAlertDialog(this);
		closeServiceDialog.setDefaultText(R.string.alert_title, R.string.close_backup_notice, R.string.keep_backup, R.string.close_backup);
		closeServiceDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {
					
			@Override
			public void leftClick(Dialog dialog, View view) {
				dialog.dismiss();//keep
				closeApp();
			}
					
			@Override
			public void rigntClick(Dialog dialog, View view) {
				dialog.dismiss();
				//close
				closeApp();
			}
					
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				closeApp();
			}
		});
		closeServiceDialog.show();
	}
	
	/**
	 * Starts a thread that kills the process after EXIT_TIMEOUT, finishes the activity, then calls
	 * System.exit(0).
	 */
	public void closeApp(){
		new Thread("ExitThread"){
			@Override
			public void run()
			{
				SystemClock.sleep(EXIT_TIMEOUT);
				DebugLog.d(TAG, "closeing, kill process-----");
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}.start();
		finish();
		System.exit(0);
	}

	/**
	 * On tab 2 every menu item counts as handled with no action; other tabs defer to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean superResult;
		switch (currentTab) {
		case 2:
			superResult = true;
			break;
		default:
			superResult = super.onOptionsItemSelected(item);
			break;
		}
		return superResult;
	}	
	
	
	/**
	 * Results are routed by currentTab, not by request code: only tabs 2 and 3 see them, and only
	 * while current; super always runs last.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult");
		switch (currentTab) {
		case 2:
			remoteClient.onActivityResult(requestCode, resultCode, data);
			break;
		// The setting tab's picture: 0 from the camera (Util.startCamera), 1 from PhoDisplayActivity.
		case 3:
			// A camera result takes the path from Util.currentPhoPath and a picker result from the
			// file_data extra; the path is saved with DEFAULT_PIC false, then the thumbnail is
			// rebuilt and the setting tab's icon updated.
			if (resultCode == RESULT_OK && (requestCode == Constance.REQUSETCODE_FOR_CAMERA || (requestCode == Constance.REQUESTCODE_FOR_PATH && data != null))) {
				picPath = requestCode == Constance.REQUSETCODE_FOR_CAMERA ? com.huawei.multiscreen.util.Util.currentPhoPath : data.getStringExtra("file_data");
				android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putString(DISPLAY_PIC, picPath).putBoolean(DEFAULT_PIC, false).commit();
				displayPic = com.huawei.multiscreen.util.ThumbnailUtil.getInstance().createThumnail(picPath);
				mSettingActivity.setDefaultIvIcon();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The remote tab is resumed only when it is current and its content side is visible.
	 */
	private void maybeNeedShowRemoteClient() {
		if (!panelView.getIsLeftShow() && currentTab == 2) {
			remoteClient.onResume();
		}
		
	}
	
	/**
	 * SINGLE_TOP with CLEAR_TOP brings an existing MagicLoginActivity forward and removes the
	 * activities above it; this one then finishes.
	 */
	@Override
	public void gotoMainLoginActivity(){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MagicLoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Resets the name row and box icon, calls ClearLoginSharePerference.clearLoginDatas and, if
	 * the box tab is current, switches the content to tab 0 without sliding.
	 */
	@Override
	public void gotoMyPhoneTab(){
		RelativeLayout layout = getMagicBoxLayout();
		if(layout != null){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					magicBoxIcon.setImageResource(R.drawable.icon_mirror);
				}
			});
		}
		mUsername.setText(R.string.username_no_login);
		mUserNameIcon.setVisibility(View.GONE);
		ClearLoginSharePerference.clearLoginDatas();
		if(currentTab == 1){
			currentTab = 0;
			panelView.changeContentView(currentTab);
			setClickBtnStatus(ishareLayout);
		}		
	}
	
	/**
	 * Same flags as gotoMainLoginActivity, but targets MainLoadingActivity.
	 */
	@Override
	public void gotoMainLoadingActivity(){
		Log.d(TAG, ".....gotoMainLoadingActivity.......");
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MainLoadingActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**new version of update**/
	public static void setHaveUpdate(boolean haveUpdate) {
		// Static, so it can be set without an instance; the next onResume shows the update dialog
		// and clears it.
		MainHomeActivity.haveUpdate = haveUpdate;
	}
	
	/**
	 * Starts BackupService with backup_key 3; both login success paths call it, while onCreate
	 * starts the service with 0.
	 */
	@Override
	public void reStartBackUpOnce(){
		Intent startIntent =  new Intent(getThis(), BackupService.class);
		startIntent.putExtra("backup_key", 3);
		startService(startIntent);
	}

	/**
	 * Shows the current static user name and the focused box icon, as in the logged-in case of
	 * onResume.
	 */
	@Override
	public void showUserName() {
		mUsername.setText(DlnaApplication.mUserName);
		mUserNameIcon.setVisibility(View.VISIBLE);
		magicBoxIcon.setImageResource(R.drawable.icon_mirror_focused);		
	}
}
