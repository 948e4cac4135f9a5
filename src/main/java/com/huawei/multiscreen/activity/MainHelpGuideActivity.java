/*
 * Help guide whose back key simply closes the screen. When the guide finishes, it goes on to the
 * login screen only if it was opened directly.
 */
package com.huawei.multiscreen.activity;

import android.content.Intent;
import android.view.KeyEvent;

import com.huawei.android.ttshare.ui.HelpGuideActivity;

/**
 * 帮助页面
 * 
 */
public class MainHelpGuideActivity extends HelpGuideActivity
{
    private static final String LOGTAG = "MultiScreen";

    public static final String KEY_FIRST_TIME_ENTER = "first_time_enter";

    public static final String KEY_STARTUP_FROM = "startup_from";
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed here, returning true, so the parent never handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
    
    @Override
    protected void goToActivity() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MagicLoginActivity.class);//跳转到登陆界面
		// The value 2 matches what MainLoadingActivity puts under Record_from_which_activity. Any
		// other value only finishes the guide, which returns to whatever opened it.
		if(fromWhichActivity == 2)//说明是直接打开帮助的。
		{
			startActivity(intent);
		}		
		finish();
	}
}
