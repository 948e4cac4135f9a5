/*
 * Holds one snapshot of an over-the-air upgrade: the state code in updateState, plus the target
 * version, the image size and the download figures. The state codes run from 16 to 22. Each query
 * method compares updateState against exactly one of them, so callers can read the state through
 * these predicates instead of comparing raw numbers.
 */
package com.huawei.gateway.update.bean;

/**
 * 下载状态实体类
 */
public class HOTAStatusBean extends Bean {
    /**
     * HOTA升级状态:未进行版本检查
     */
    public static final int HOTA_STATE_INIT = 16;

    /**
     * HOTA升级状态:版本检查完成,无新版本
     */
    public static final int HOTA_STATE_NO_NEW_VERSION = 17;

    /**
     * HOTA升级状态:版本检查完成,有新版本
     */
    public static final int HOTA_STATE_HAS_NEW_VERSION = 18;

    /**
     * HOTA升级状态:正在升级
     */
    public static final int HOTA_STATE_UPDATING = 19;

    /**
     * HOTA升级状态:升级失败
     */
    public static final int HOTA_STATE_UPDATED_FAIL = 20;

    /**
     * HOTA升级状态:升级成功
     */
    public static final int HOTA_STATE_UPDATED_FINISH = 21;
    
    /**
     * HOTA升级状态:升级用的服务发生错误
     */
    public static final int SERVICE_ERROR = 22;

    /**
     * 升级状态
     */
    public int updateState;

    /**
     * 下载的镜像大小
     */
    public int downloadSize;

    /**
     * 下载状态
     */
    public int downloadProcess;

    /**
     * 需要升级的版本号
     */
    public String version;

    /**
     * 需要下载的镜像的大小
     */
    public int imageSize;

    /**
     * 是否可以进行下次检查版本
     *
     * @return boolean
     */
    public boolean isCheckOver() {
        // True for every value except HOTA_STATE_INIT (16). A freshly built bean whose updateState
        // is still the int default 0 therefore already counts as checked; only an explicit 16
        // reads as not yet checked.
        return this.updateState != HOTA_STATE_INIT;
    }

    /**
     * 是否有新版本
     *
     * @return boolean
     */
    public boolean hasNewVersion() {
        return this.updateState == HOTA_STATE_HAS_NEW_VERSION;
    }

    /**
     * 是否没有新版本
     *
     * @return boolean
     */
    public boolean noNewVersion() {
        return this.updateState == HOTA_STATE_NO_NEW_VERSION;
    }

    /**
     * 是否正在升级
     *
     * @return boolean
     */
    public boolean isUpdating() {
        return this.updateState == HOTA_STATE_UPDATING;
    }

    /**
     * 是否升级完成
     *
     * @return boolean
     */
    public boolean isUpdateSuccess() {
        return this.updateState == HOTA_STATE_UPDATED_FINISH;
    }

    /**
     * 是否升级失败
     *
     * @return boolean
     */
    public boolean isUpdateFailed() {
        return this.updateState == HOTA_STATE_UPDATED_FAIL;
    }
    
    /**
     * 是否升级用的服务发生错误
     *
     * @return boolean
     */
    public boolean isServiceError() {
        // SERVICE_ERROR (22) is separate from HOTA_STATE_UPDATED_FAIL (20), so isUpdateFailed
        // returns false for a service error, and a caller must test both to catch every failure.
        return this.updateState == SERVICE_ERROR;
    }
}
