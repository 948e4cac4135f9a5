/*
 * Startup screen built on LoadingActivity. On creation it wipes stored login data, clears the
 * device IP held by the shared DeviceFinderByATP instance, and marks the application as
 * initialised. It then routes either to the login screen or, through the help guide, to login
 * later. Both routes finish this screen so it cannot be returned to.
 */
package com.huawei.multiscreen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.magicbox.ClearLoginSharePerference;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.ui.LoadingActivity;
import com.huawei.mytime.R;

/**
 *  启动页
 * 
 */
public class MainLoadingActivity extends LoadingActivity
{    
    private static final String TAG = "MainLoadingActivity";

	private ProgressBar mLoadingPb;

	private boolean mGotoHome = false;

	private TextView mLoadingText;

	private DeviceFinderByATP mDeviceFinderATP;

	private String mLastUserName;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Clearing here means every cold start begins without a remembered login or device
        // address.
        ClearLoginSharePerference.clearLoginDatas();

		mDeviceFinderATP = DeviceFinderByATP.getInstance();
		mDeviceFinderATP.clearDeviceIp();
        DlnaApplication.isInited = true;
        
    }
    
    @Override
	protected void setContentView() {
		setContentView(R.layout.loading);
		mLoadingPb = (ProgressBar) findViewById(R.id.magic_loading_pb);

		mLoadingText = (TextView) findViewById(R.id.magic_loadin_tx);
		mLoadingText.setText(R.string.magic_loading_findip);
	}
    
    @Override
    protected void gotoHomeActivity()
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // SINGLE_TOP together with CLEAR_TOP reuses an existing login screen in the task and
        // removes the activities above it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MagicLoginActivity.class);//跳转到登陆界面
        startActivity(intent);      
        finish();// 结束Loadingactivity
    }
    
    @Override
	protected void gotoHelpActivity() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The value 2 tells MainHelpGuideActivity to continue to login when it finishes.
		intent.putExtra("Record_from_which_activity", 2);
		intent.setClass(this, MainHelpGuideActivity.class);
		startActivity(intent);
		finish();// 结束Loadingactivity
	}
	
	 @Override
	protected void onResume() {
		super.onResume();
	}

	 @Override
		protected void onPause()
		{
			super.onPause();
		}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	finish();
    	// After finishing, the whole process is terminated with System.exit(0), not just this
    	// activity.
    	System.exit(0);
    }
}
