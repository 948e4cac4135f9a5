/*
 * Splash screen whose onCreate sets the layout and posts a SUCCESS message to its own handler. The
 * handler reads the "secretallow" flag from SharedPreferenceManager and opens HomeActivity when it
 * is set, or otherwise HelpGuideActivity tagged as launched from loading. setContentView,
 * gotoHomeActivity and gotoHelpActivity are hooks a subclass can override. The class also holds a
 * worker thread that polls two flags before starting the DLNA service. Two dialog listeners set
 * those flags, and init sends the message directly without starting that thread.
 */
package com.huawei.android.ttshare.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.AppBackEndService;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.util.ConstantValues;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.wifi.WifiStateManager;

/**
 * 
 * DOC描述:进入界面的logo
 */
@SuppressLint("HandlerLeak")
public class LoadingActivity extends BaseActivity {
	private static final String TAG = "IShare.Loading";
	/**
	 * Message code that makes mHandler route the user onward.
	 */
	protected static final int SUCCESS = 1;
	private static final long TIME_MIN_LOADING = 0;
	
	private SharedPreferenceManager mSharedPreferenceManager;
	private WifiStateManager mWifiStateManager;
	/**
	 * Along with sharestatesetted, this is polled by LoadingInitThread, which waits until both are
	 * true; the dialog listeners set them.
	 */
	private boolean wifiState = false;
	private boolean sharestatesetted = false;
	private Thread mInitThread = null;
	private boolean mIsUserAreadySetting = false;
	private boolean mIsLoadingReady = false;
	private boolean mIsNoteWifi = false;
	
	/**
	 * Poll interval in milliseconds for the worker thread's wait loop; the retry constant below is
	 * a delay in milliseconds before the second DLNA start.
	 */
	private static final int CPU_FREE = 200;
	private static final long TIME_DLNA_FAIL_RETRY = 3000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requesting no title must come before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		DebugLog.i(TAG, "onCreate-----");
		// Calls the overridable hook, so a subclass can swap in another layout.
		setContentView();
		
		// Assigned before init so the handler can read it when the message arrives.
		mSharedPreferenceManager = SharedPreferenceManager.getInstance();
		init();
	}
	//显示Activity内容,提供重写方法
	protected void setContentView(){
		setContentView(R.layout.loading_view);
	}
	//开启HomeActivity，提供重写方法
	protected void gotoHomeActivity(){
		Intent intent = new Intent(getThis(), HomeActivity.class);
		startActivity(intent);
	}
	//开启HelpActivity，提供重写方法
	protected void gotoHelpActivity(){
		Intent intent = new Intent(getThis(), HelpGuideActivity.class);
		// Tagging the intent with LOADING_ACTIVITY makes the back key in the guide mark it as seen
		// and go home.
		intent.putExtra(HelpGuideActivity.RECORD_WHERE_FROM,HelpGuideActivity.LOADING_ACTIVITY);
		startActivity(intent);
	}

	private void init() {
				// The handler was built on the main thread, so this message is handled on the main
				// looper after onCreate returns.
				mHandler.sendEmptyMessage(SUCCESS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.i(TAG, "onResume-----");
	}

	@Override
	protected void onPause() {
		DebugLog.i(TAG, "onPause-----");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.i(TAG, "onDestroy-----");
	}

	@Override
	protected void showFinishActivityAnimation() {
	}
	
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, "loading activity handlemessage.....................");
			switch (msg.what) {
			case SUCCESS:
				Log.d(TAG,"message success.........................");
				Log.d(TAG, "mIsResuming = true..............");
				// A missing key reads as false, so a first launch, or a guide left without ticking
				// the box, leads to the guide again. Neither branch finishes this activity.
				if (!mSharedPreferenceManager.getBoolean("secretallow", false)) 
				{
					Log.d(TAG, "gotoHelpActivity..............");
					mIsLoadingReady = true;
					gotoHelpActivity();
				}
				else 
				{
					Log.d(TAG, "gotoHomeActivity..............");
					mIsLoadingReady = true;
					gotoHomeActivity();
				}
				break;

			default:
				Log.d(TAG,"message default.........................");
				break;
			}
		}
	};
	public class LoadingInitThread extends Thread {

		@Override
		public void run() {
			DebugLog.d(TAG, "LoadingInitThread begin-----");
			// Sleeps 200 ms per pass until both flags are true.
			while ((!wifiState || !sharestatesetted)) {

				SystemClock.sleep(CPU_FREE);
			}
			DebugLog.d(TAG, "check isWifiConnected-----");
			if(mWifiStateManager.isWifiConnected()){
					// Routing is posted before the DLNA start, so the UI moves on while this
					// thread keeps working.
					mHandler.sendEmptyMessageDelayed(SUCCESS, 0);
					DebugLog.i(TAG, "DLNAServiceManager.startDLNAService for first time-----");
					int ret =DLNAServiceManager.startDLNAService(true);

					DebugLog.i(TAG, "DLNAServiceManager.startDLNAService first end-----$"+ret);
					
					// A non-zero return is treated as failure, and the start is retried once after
					// 3000 ms.
					if(ret!=0){

						SystemClock.sleep(TIME_DLNA_FAIL_RETRY);
						DebugLog.i(TAG, "DLNAServiceManager.startDLNAService for second time-----");
						DLNAServiceManager.startDLNAService(true);
						DebugLog.i(TAG, "DLNAServiceManager.startDLNAService second end-----$"+ret);
					}
					
					String lastWifiName = mWifiStateManager.getConnectedWifiNameByBSSID();
					// A null or empty network name is stored as "".
					if (!TextUtils.isEmpty(lastWifiName)){
						mWifiStateManager.setLastConnectedWifiName(lastWifiName);
					}else{
						mWifiStateManager.setLastConnectedWifiName("");
					}
				}
				else{
					mHandler.sendEmptyMessageDelayed(SUCCESS, 0);
						
				}

		}
	}

	private final EspeciallyAlertDialog.OnBtnClickListener mDialogSettingClickListener = new EspeciallyAlertDialog.OnBtnClickListener() {

		@Override
		public void leftClick(Dialog dialog, View view) {
			
			dialog.dismiss();
			mIsUserAreadySetting = true;
			Intent intent = null; 
			// SDK levels above 10 open the general settings screen, and older ones the wireless
			// settings.
			if (ConstantValues.SDK_NUMBER > 10) {
				intent = new Intent(Settings.ACTION_SETTINGS);
			} else {
				intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			}
			startActivity(intent);
		}

		@Override
		public void rigntClick(Dialog dialog, View view) {
			dialog.dismiss();
			mIsUserAreadySetting = true;
			// Setting both flags releases the worker thread's wait without any sharing choice
			// being recorded.
			wifiState = true;
			sharestatesetted = true;
		}
		@Override
		public void onCancel(DialogInterface dialog)
		{
			// Cancelling closes this screen and stops AppBackEndService.
			mIsUserAreadySetting = false;
			finish();
			Intent intent = new Intent(getApplicationContext(), AppBackEndService.class);
			stopService(intent);
		}
	};

	private final EspeciallyAlertDialog.OnBtnClickListener mDialogShareClickListener = new EspeciallyAlertDialog.OnBtnClickListener() {

		@Override
		public void leftClick(Dialog dialog, View view) {
			dialog.dismiss();
			// Turns sharing on, both in preferences and through DlnaUniswitch, records the current
			// network's name as the shared one, and then marks the share state as set.
			SharedPreferenceManager.getInstance().putBoolean("share_on_off", true);
			DlnaUniswitch.getInstance().dlnaApiDmsEnableShare(true);
			
			String wifiBSSID = mWifiStateManager.getConnectedWifiNameByBSSID();
			mWifiStateManager.setSharedConnectedWifiName(wifiBSSID);
			sharestatesetted = true;

		}

		@Override
		public void rigntClick(Dialog dialog, View view) {
			dialog.dismiss();
			dialogCancel();
		}
		
		@Override
		public void onCancel(DialogInterface dialog)
		{
			dialogCancel();
		}
		// Used by both the right button and cancel: it turns sharing off but still marks the share
		// state as set, so the worker thread is not left waiting.
		private void dialogCancel(){
			SharedPreferenceManager.getInstance().putBoolean("share_on_off", false);
			DlnaUniswitch.getInstance().dlnaApiDmsEnableShare(false);
			sharestatesetted = true;
		}
	};
}
