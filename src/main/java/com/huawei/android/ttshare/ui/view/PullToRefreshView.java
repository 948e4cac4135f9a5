package com.huawei.android.ttshare.ui.view;

/**
 * Pull-to-refresh contract of the scroll views: the listener is told when the user released a pull
 * far enough to ask for new data.
 */
public class PullToRefreshView {

	public interface PullToRefreshListener {
		void onRefresh();
	}
}
