/*
 * Receives ModelBase changes as opCode 1, with the newly stored value as ext.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif;

/**
 * 数据模型变化的观察者
 */
public interface ModelBaseObserver {
    void onModelDataChanged(int opCode, Object ext);
}
