/*
 * Shows the application's About screen with a back button that closes it and a version line. The
 * version name is read from the package manager for this app's own package and inserted into the
 * about_app_version format string.
 */
package com.huawei.multiscreen.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.mytime.R;

/**
 * About页面
 * 
 */
public class AboutActivity extends com.huawei.android.ttshare.base.BaseActivity
{
    private static final String TAG = "AboutActivity";

    private TextView mTxtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set and the back button wired before super.onCreate runs, so the views
        // already exist when the base class initialises.
        setContentView(R.layout.about_layout);

        ImageButton button = (ImageButton) findViewById(R.id.btn_back);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        super.onCreate(savedInstanceState);
        mTxtVersion = (TextView) findViewById(R.id.about_tv_version);

        mTxtVersion.setText(String.format(getResources().getString(R.string.about_app_version),
                getVersionName()));
    }

    /**
     * 获取应用版本名称
     * 
     * @return 返回应用版本名称
     */
    private String getVersionName()
    {
        PackageInfo packInfo = null;
        PackageManager p = getPackageManager();
        String versionNameString = "";
        try
        {
            // If the package cannot be found, the warning is logged and the method returns the
            // initial empty string, so the version line still formats.
            packInfo = p.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionNameString = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            DebugLog.w(TAG, "", e);
        }

        return versionNameString;
    }
}
