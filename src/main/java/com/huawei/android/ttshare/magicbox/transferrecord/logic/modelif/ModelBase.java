/*
 * Base for data models that hold values by integer id in a map guarded by the instance's lock.
 * addData stores without telling anyone. setDataVal stores and then, outside the lock, tells the
 * observer, if there is one. The observer receives OP_DATA_CHANGED and the new value, but not the
 * id.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif;

import java.util.HashMap;

/**
 * 数据模型基类：按编号保存数据，数据改变时通知观察者（opCode 1）
 */
public abstract class ModelBase {

    public static final int OP_DATA_CHANGED = 1;

    private final HashMap<Integer, Object> mData = new HashMap<Integer, Object>();

    private ModelBaseObserver mObserver;

    public ModelBase(ModelBaseObserver observer) {
        mObserver = observer;
    }

    public abstract boolean init();

    /**
     * Stores without notifying the observer; a value already held for that id is replaced.
     */
    protected synchronized void addData(int id, Object val) {
        mData.put(id, val);
    }

    protected void setDataVal(int id, Object val) {
        synchronized (this) {
            mData.put(id, val);
        }
        if (mObserver != null) {
            mObserver.onModelDataChanged(OP_DATA_CHANGED, val);
        }
    }

    protected synchronized Object getDataVal(int id) {
        return mData.get(id);
    }
}
