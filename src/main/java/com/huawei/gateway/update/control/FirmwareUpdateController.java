package com.huawei.gateway.update.control;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

/**
 * 固件版本控制管理
 */
public class FirmwareUpdateController extends BaseUpdateController {
    /**
     * the tag
     */
    private static final String TAG = "FirmwareUpdateController";

    /**
     * the delay for obtaining update state
     */
    private static final int GET_UPDATE_STATE_DELAY = 1000;

    /**
     * 下载开始
     */
    public static final int UPDATE_VERSION_DOWNLOAD = 5;

    /**
     * 下载/升级完成
     */
    public static final int UPDATE_VERSION_SUCCESS = 6;

    /**
     * 下载/升级失败
     */
    public static final int UPDATE_VERSION_FAILED = 7;

    /**
     * 正在下载/升级
     */
    public static final int UPDATE_VERSION_UPDATE = 8;

    /**
     * has new version
     */
    public static final int CHECK_HAS_NEW_VERSION = 1;

    /**
     * no new version
     */
    public static final int CHECK_HAS_NO_VERSION = 2;

    /**
     * unkown result
     */
    public static final int UPDATE_CHECK_OTHER_RESULT = 3;

    /**
     * check new version failed
     */
    public static final int CHECK_VERSION_FAILED = 4;

    /**
     * has new version
     */
    public static final int UPDATE_CHECK_HAS_NEW_VERSION = 10;

    /**
     * has no new version
     */
    public static final int UPDATE_CHECK_HAS_NO_VERSION = 11;

    /**
     * check version failed
     */
    public static final int UPDATE_CHECK_VERSION_FAILED = 12;

    /**
     * 更新检查网络异常
     */
    public static final int CHECK_UPDATE_NETWORK_ERROR = 9;

    /**
     * 检查次数
     */
    private static final int mCheckCount = 100;

    /**
     * 升级进度的检查次数
     */
    private static final int mUpdateCount = 1000;

    /**
     * 固件版本升级表
     */
    private static final String UPDATE_FIRMWARE_TABLE = "firmware_update";

    /**
     * the control flag
     */
    private boolean mIsforce = false;

    /**
     * 是否处于版本升级模式
     */
    private boolean isInUpdateMode = false;

    /**
     * 固件版本控制管理构造方法
     */
    protected FirmwareUpdateController(Context context, Handler handler) {
        // super() builds the PreUtil and loads the last check time before this class's field
        // initializers run, such as isInUpdateMode = false. The constructor is protected, so code
        // outside this package gets an instance through BaseUpdateController.getUpdateController
        // with FIRMWARE_TAG.
        super(context, handler);
    }

    /**
     * 获取表名
     * 
     * @return String
     */
    protected String getTableName() {
        // This runs from the base constructor before this object is initialized, so it returns
        // only a constant. The name is what the base constructor passes to PreUtil to load and
        // save this controller's last check time, kept apart from the app controller's name.
        return UPDATE_FIRMWARE_TABLE;
    }

    /**
     * 检查版本
     * 
     * @param isSlience true为静默检查，false否
     * @param messageData 消息存储数据
     */
    @Override
    public void checkNewVersion(final boolean isSlience, final HashMap<String, String> messageData) {
    }

    /**
     * 升级新版本
     */
    @Override
    public void updateNewVersion() {

    }

    /**
     * 终止版本检查
     */
    @Override
    public void abort() {

    }

    /**
     * 通过加载的方式来获取版本检查结果 
     */
    protected void startObtainCheckState() {

    }

    /**
     * 处理版本检查结果
     *
     * @param controlID 控制id
     * @param preResult 预检查结果
     * @param result 检查结果
     * @param isSlience 是否静默检查
     */
    private void processCheckResultSuccess(final int controlID, final int preResult, final Object result,
            final boolean isSlience) 
    {

    }

    /**
     * 获取版本检查结果
     */
    public void getCheckResult() {

    }

}
