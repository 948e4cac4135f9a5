/*
 * Base Activity with shared helpers for subclasses. It provides one lazily created progress dialog
 * that can be shown and closed repeatedly, Wi-Fi and mobile checks read from a NetworkManage bit
 * mask, and a helper that starts another activity by class.
 */
package com.huawei.multiscreen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.huawei.multiscreen.manage.NetworkManage;
import com.huawei.mytime.R;

/**
 *  自定义基类Activity
 *
 */
public class BaseActivity extends Activity
{
    private ProgressDialog loadingDialog;

    /**
     * 获取上下文
     * @return
     */
    protected Context getThis()
    {
        return this;
    }

    /**
     * 打开进度对话框
     */
    protected void showProcessDialog()
    {
        // The dialog is built once and reused, so repeated show calls never stack several dialogs.
        if (null == loadingDialog)
        {
            loadingDialog = new ProgressDialog(getThis(), R.style.process_dialog);
        }

        if (!loadingDialog.isShowing())
        {
            loadingDialog.show();
        }

    }

    /**
     * 关闭进度对话框
     */
    protected void closeProcessDialog()
    {
        if (null != loadingDialog && true == loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }    

    /**
     * 判断是否是wifi连接
     * @return
     */
    protected boolean isWifiMode()
    {
        // Only the bit with value 1 is tested, so a state such as 3 counts as both Wi-Fi and
        // mobile.
        if ((NetworkManage.getNetworkState(getThis()) & 1) == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * 判断是否是手机网络连接
     * @return
     */
    protected boolean isMobileNetMode()
    {
        // Tests the bit with value 2; a state of 1 gives false here but true in isWifiMode.
        if ((NetworkManage.getNetworkState(getThis()) & 2) == 2)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    /**
     * 页面跳转
     * @param dstClass
     */
    protected void openActivity(Class<?> dstClass)
    {
        Intent intent = new Intent();
        intent.setClass(getThis(), dstClass);
        startActivity(intent);
    }
        
}
