package com.huawei.gateway.update;

import java.io.Serializable;

public class ElementFile implements Serializable {
    public static final String    SPATH           = "spath";
    public static final String    OPERATION       = "operation";
    /**
     * feature name:packageName.
     */
    public static final String    PACKAGE_NAME    = "packageName";
    /**
     * feature name:size.
     */
    public static final String    SIZE            = "size";
    /**
     * feature name:versionCode.
     */
    public static final String    VERSION_CODE    = "versionCode";
    /**
     * feature name:versionName.
     */
    public static final String    VERSION_NAME    = "versionName";
    /**
     * feature name:destination path.
     */
    public static final String    DPATH           = "dpath";
    /**
     * feature name:MD5.
     */
    public static final String    MD5             = "md5";
    private String                size;
    private String                spath;
    /**
     * operation type.
     */
    private String                operation;
    private String                packageName;
    private String                versionCode;
    private String                versionName;
    private String                dpath;
    private String                md5;
    /**
     * serialVersionUID.
     */
    private static final long    serialVersionUID = 1L;

    public ElementFile(String spath) {
        this.spath = spath;
    }

    /**
     * Get spath.
     * 
     * @return spath
     */
    public String getSpath() {
        return spath;
    }

    /**
     * Set spath.
     * 
     * @param spath
     *            spath
     */
    public void setSpath(String spath) {
        this.spath = spath;
    }

    /**
     * Get operation.
     * 
     * @return operation
     */
    public String getOperation() {
        return operation;
    }

    /**
     * Set operation.
     * 
     * @param operation
     *            operation
     */
    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * Get packageName.
     * 
     * @return packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Set packageName.
     * 
     * @param packageName
     *            packageName
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Get versionName.
     * 
     * @return versionName
     */
    public String getVersionName() {
        return versionName;
    }

    /**
     * Set versionName.
     * 
     * @param versionName
     *            versionName
     */
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Get versionCode.
     * 
     * @return versionCode
     */
    public String getVersionCode() {
        return versionCode;
    }

    /**
     * Set versionCode.
     * 
     * @param versionCode
     *            versionCode
     */
    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Get dpath.
     * 
     * @return dpath
     */
    public String getDpath() {
        return dpath;
    }

    /**
     * Set dpath.
     * 
     * @param dpath
     *            dpath
     */
    public void setDpath(String dpath) {
        this.dpath = dpath;
    }

    /**
     * Get md5.
     * 
     * @return md5
     */
    public String getMD5() {
        return md5;
    }

    /**
     * Set md5.
     * 
     * @param md5
     *            md5
     */
    public void setMD5(String md5) {
        this.md5 = md5;
    }

    /**
     * Get size.
     * 
     * @return size
     */
    public String getSize() {
        return size;
    }

    /**
     * Set size.
     * 
     * @param size
     *            size
     */
    public void setSize(String size) {
        this.size = size;
    }
}
