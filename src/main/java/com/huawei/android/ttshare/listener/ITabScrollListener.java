/*
 * Three callbacks: one without arguments, one given a page, one a position.
 */
package com.huawei.android.ttshare.listener;

public interface ITabScrollListener {
	void leftScrollToBack();
	void pageChange(int page);
	void onItemClick(int position);	
}
