/*
 * Hosts one OtherAlbumFragment in the fragment container and passes the back key and the result of
 * request code 3 on to it. It also offers showTipsOnTop so the fragment side can show a message
 * string in the top alert bar.
 */
package com.huawei.android.ttshare.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.ui.fragment.OtherAlbumFragment;
import com.huawei.android.ttshare.ui.view.TopAlertMessageRL;
import com.huawei.android.ttshare.util.DebugLog;

public class OtherAlbumActivity extends FragmentActivity {

    private static final String TAG = "IShare.OtherAlbum.OtherAlbumActivity";
    
    
    private FragmentManager mFragmentManager;

    private FragmentTransaction mTransaction;

    protected Fragment mPhotosFragment;
    // 顶部消息提示
    private TopAlertMessageRL mTopAlertMessageRL;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.i(TAG, "oncreate-----");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_other_album);
        mTopAlertMessageRL = (TopAlertMessageRL) findViewById(R.id.top_alert_rl);
        
        mFragmentManager = getSupportFragmentManager();
        // A fragment already in the container, for example one restored with the saved state, is
        // reused instead of adding a second one.
        mPhotosFragment = mFragmentManager.findFragmentById(R.id.fragmentContainer);
        if (mPhotosFragment == null) {
            mTransaction = mFragmentManager.beginTransaction();
            mPhotosFragment = new OtherAlbumFragment();
            mTransaction.add(R.id.fragmentContainer, mPhotosFragment);
            mTransaction.commit();
        }
        
        
    }

    
    
    // 在顶部显示提示信息
    public void showTipsOnTop(int stringResId) {
        // measure(0, 0) measures the bar with unspecified size, so it has a height before it is
        // shown for the first time.
        if (mTopAlertMessageRL.getHeight() == 0) {
            mTopAlertMessageRL.measure(0, 0);
        }
        // -1 means no message, and the bar stays hidden.
        if (stringResId != -1) {
            DebugLog.i(TAG, "显示顶部错误信息==>" + getResources().getString(stringResId));
            mTopAlertMessageRL.setAlertText(stringResId);
            mTopAlertMessageRL.show();
        }
    }

    
  //重写返回键的方法
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
            // Back is left wholly to the fragment's doBack and returns false; the cast assumes the
            // container holds an OtherAlbumFragment. Other keys use the default handling.
            boolean result = false;  
            //检测按下的键是不是返回键  
            if( keyCode == KeyEvent.KEYCODE_BACK )
            {  
                ((OtherAlbumFragment)mPhotosFragment).doBack();
            }else
            {  
                    //如果不是返回键则按原来的方式处理   
                    result = super.onKeyUp(keyCode, event);  
            }  
            return result;  
    
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    @Override
    protected void onResume() {
        super.onResume();
       
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.i(TAG, "onActivityResult-----");
        // Request code 3 makes the fragment leave edit mode whatever the result code, before the
        // default handling runs.
        if(3 == requestCode) {
            ((OtherAlbumFragment)mPhotosFragment).cancelEditMode();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



	
    
}
