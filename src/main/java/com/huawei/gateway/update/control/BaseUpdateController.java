/*
 * Decides whether a version check may run and hands out the concrete controller for a type code.
 * Each instance loads the last check time from a PreUtil store named by the subclass's
 * getTableName(). enableCheckVersion compares that time with now, and record() stamps and saves a
 * new time after a check. Checking, upgrading and aborting are left to the subclasses.
 */
package com.huawei.gateway.update.control;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.huawei.gateway.update.util.PreUtil;

import java.util.HashMap;

/** 
 * 版本控制管理基类
 */ 
public abstract class BaseUpdateController
{
    /**
     * 类标识
     */ 
    private static final String TAG = "UpdateController";

    /**
     * 固件
     */ 
    public static final int FIRMWARE_TAG = 1;

    /**
     * 应用程序
     */ 
    public static final int APP_TAG = 2;

    /**
     * 最近一次检查版本的时间记录
     */ 
    private static final String UPDATE_LAST_TIME = "last_time";

    /**
     * 上次检查版本的时间
     */ 
    private long mLastTime = -1;

    /**
     * 缓存工具类
     */ 
    private PreUtil mUtil = null;

    /**
     * 上下文
     */ 
    protected Context mContext = null;

    /**
     * 升级管理Handler
     */ 
    protected Handler mUpdateHandler = null;

    /**
     * Null构造方法
     */ 
    protected BaseUpdateController()
    {

    }

    /**
     * 
     * 构造方法
     * 
     * @param context 上下文
     * @param handler 升级管理Handler
     */ 
    protected BaseUpdateController(Context context, Handler handler)
    {
        this.mContext = context;
        mUpdateHandler = handler;
        // getTableName() runs here inside the superclass constructor, before any subclass field
        // initializers. An override may therefore only return a constant, as the firmware
        // controller does with "firmware_update".
        mUtil = new PreUtil(context, this.getTableName());
        if (mUtil.containsKey(UPDATE_LAST_TIME))
        {
            mLastTime = mUtil.getLong(UPDATE_LAST_TIME);
        }
        else
        {
            // -1 marks that no check has been recorded; enableCheckVersion allows a check for any
            // value that is not above zero.
            mLastTime = -1;
        }
    }

    /**
     * 获取BaseUpdateController
     * 
     * @param context 上下文
     * @param type 版本管理类型
     * @param handler 升级管理Handler
     * @return BaseUpdateController
     */ 
    public static BaseUpdateController getUpdateController(Context context, int type, Handler handler)
    {
        // Any type other than FIRMWARE_TAG (1) or APP_TAG (2) falls through the switch and yields
        // null, so callers must check the result for null.
        BaseUpdateController ret = null;
        switch (type)
        {
            case FIRMWARE_TAG:
                ret = new FirmwareUpdateController(context, handler);
                break;
            case APP_TAG:
                ret = new AppUpdateController(context, handler);
                break;
        }

        return ret;
    }

    /**
     * 获取表名
     * 
     * @return String
     */ 
    protected abstract String getTableName();

    /**
     * 检查版本
     * 
     * @param isSlience true为静默检查，false否
     * @param messageData 消息存储数据
     */ 
    public abstract void checkNewVersion(final boolean isSlience, final HashMap<String, String> messageData);

    /**
     * 升级版本
     */ 
    public abstract void updateNewVersion();

    /**
     * 停止检查版本
     */ 
    public abstract void abort();

    /**
     * 记录上次检查版本的时间
     */ 
    public void record()
    {
        // mUtil is null only after the no-argument constructor; in that case nothing is recorded
        // and mLastTime keeps its value.
        if (null != mUtil)
        {
            Log.d(TAG, "<<===record===>> lasttime = " + mLastTime + " <begin>");
            mLastTime = System.currentTimeMillis();
            // Saving under the same key the constructor reads lets a controller built later
            // restore this time.
            mUtil.saveLong(UPDATE_LAST_TIME, mLastTime);
            Log.d(TAG, "<<===record===>> lasttime = " + mLastTime + " <end>");
        }
    }

    /**
     * 应用是否能检查版本
     * 
     * @return boolean
     */ 
    public boolean enableCheckVersion()
    {
        boolean ret = true;
        // Example: with mLastTime = 1,000 and now = 43,201,000, the gap is exactly 43,200,000 ms
        // (12 h), so the check is refused; one millisecond later it is allowed. A clock moved
        // backwards gives a negative gap, which also refuses the check.
        if (0 < mLastTime)
        {
            long curTime = System.currentTimeMillis();
            // 两次检查间隔至少12小时
            if ((curTime - mLastTime) <= 43200000L)
            {
                ret = false;
            }
        }
        return ret;
    }

}
