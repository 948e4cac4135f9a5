package com.huawei.gateway.update.control;

import android.content.Context;
import android.os.Handler;

import com.huawei.gateway.update.UpdateManager;

import java.util.HashMap;

/**
 * 应用程序版本控制管理: the app's own update, through UpdateManager, whose messages go to the
 * handler given at construction.
 */
public class AppUpdateController extends BaseUpdateController {
    /**
     * 应用程序版本升级表
     */
    private static final String UPDATE_APP_TABLE = "app_update";

    /**
     * the manager that checks and downloads
     */
    private UpdateManager mUpdateManager = null;

    /**
     * 应用程序版本控制管理构造方法
     */
    protected AppUpdateController(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * 获取表名
     *
     * @return String
     */
    protected String getTableName() {
        // Called from the base constructor, so only a constant.
        return UPDATE_APP_TABLE;
    }

    private UpdateManager getUpdateManager() {
        if (mUpdateManager == null) {
            mUpdateManager = new UpdateManager(mContext, mUpdateHandler);
        }
        return mUpdateManager;
    }

    /**
     * 检查版本: asks the update server; the answer reaches the handler.
     *
     * @param isSlience true为静默检查，false否
     * @param messageData 消息存储数据
     */
    @Override
    public void checkNewVersion(final boolean isSlience, final HashMap<String, String> messageData) {
        getUpdateManager().checkApk();
    }

    /**
     * 升级新版本: downloads the package found by the last check.
     */
    @Override
    public void updateNewVersion() {
        getUpdateManager().canDownload();
        getUpdateManager().downloadApk();
    }

    /**
     * 终止: stops a running download.
     */
    @Override
    public void abort() {
        if (mUpdateManager != null) {
            mUpdateManager.cancleDownload();
        }
    }
}
