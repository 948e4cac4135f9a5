/*
 * Base for controllers that broadcast events to registered Handlers. Listeners are kept in a
 * LinkedList without duplicates. For each non-null listener, notify builds a Message carrying the
 * same what, arg1, arg2 and obj and sends it, so each listener's thread handles its own copy.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif;

import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 类描述： 命令对象基类
 */

public abstract class ControllerBase {

	private LinkedList<Handler> mHandlerListeners = new LinkedList<Handler>();

	/**
	 * 系统启动时所需要的操作
	 */
	public void onApplicationStartup() {

	}

	public final void registerListener(Handler l) {
		if(mHandlerListeners == null) return;
		// contains compares with equals, so registering the same Handler twice keeps a single
		// entry.
		if (mHandlerListeners.contains(l))
			return;
		mHandlerListeners.add(l);
	}

	public final void unregisterListener(Handler l) {
		if(mHandlerListeners == null) return;
		if (!mHandlerListeners.contains(l))
			return;
		mHandlerListeners.remove(l);
	}

	protected final void notify(int what, Object obj, int arg1, int arg2) {
		if(mHandlerListeners == null) return;
		Iterator<Handler> iterator = mHandlerListeners.iterator();
		while (iterator.hasNext()) {
			Handler listener = iterator.next();
			if (listener != null) {
				// A fresh Message is obtained per listener because a single Message can be queued
				// on only one handler.
				Message msg = listener.obtainMessage(what, arg1, arg2, obj);
				listener.sendMessage(msg);
			}
		}
	}
}
