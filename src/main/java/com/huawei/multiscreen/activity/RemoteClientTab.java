/*
 * Hosts the remote-client screen as a tab of MainHomeActivity, passing the activity and true to
 * RemoteClientActivityEvent; back presses on tab 2 open the panel's left view.
 */
package com.huawei.multiscreen.activity;

import android.app.Activity;
import android.content.Intent;

import com.huawei.multiscreen.util.DebugLog;
import com.huawei.remote.client.activity.RemoteClientActivityEvent;

public class RemoteClientTab extends RemoteClientActivityEvent
{
    private final static String TAG = "RemoteClientTab ";

    private MainHomeActivity mActivity;

    public RemoteClientTab(Activity activity)  
    {  
        super(activity, true);  
        // The cast requires the host to be a MainHomeActivity; any other Activity throws
        // ClassCastException here.
        mActivity = (MainHomeActivity)activity;
    }
    
    @Override
    public void doBack()  
    {  
        // Back acts only while tab index 2 is current; on other tabs it does nothing.
        if (mActivity.getCurrentTab() == 2) {
            mActivity.getPanelView().showLeftView();
        }
    }
    
    @Override  
    public void onResume()
    {  
        DebugLog.d(TAG, "----- onResume ----");  
        super.onResume();
    }
    
    @Override  
    protected void onDestroy()
    {  
        super.onDestroy();
    }
    
    /**
     * Empty, so a destroyApp call leaves this tab's state untouched.
     */
    @Override  
    public void destroyApp()  
    {
    }
    
    @Override  
    public void onPause()
    {      
        super.onPause();
    }  
  
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
    {  
        super.onActivityResult(requestCode, resultCode, data);
    }  
}
