/*
 * Base entity carrying only a public int id, which is 0 until set.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.model;

/**
 * 数据实体基类，id为数据库记录的_id
 */
public class Module {
    public int id;
}
