/*
 * A focusable popup menu with a delete entry and a share entry, inflated and configured in the
 * constructor. The share label shows share or cancel-share depending on the flag passed in. A
 * caller hands one click listener to setOptClickListener, which attaches it to both entries and
 * then shows the popup near the top of the parent view, placed lower in portrait than in
 * landscape. dismissInfoPop hides it again.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DensityUtils;

/**
 * 媒体信息窗口
 *
 */
public class MediaInfoPopupWindow extends PopupWindow {

	private Context context;
	private View infoView;
	/**
	 * Public, and both rows get the same listener, so a shared handler has to tell them apart from
	 * the view it receives.
	 */
	public RelativeLayout deleteRL;
	public RelativeLayout shareRL;
	private boolean isShare;
	private TextView shareText;

	private static final String TAG = "MediaInfoPopupWindow";
	private View.OnClickListener mOnClickListener = null;
	private View parentView;

	/**
	 * 自定义弹出框类
	 *
	 * @param context 上下文
	 * @param parent 父视图
	 * @param isShare 是否已分享
	 */
	public MediaInfoPopupWindow(Context context, View parent, boolean
			isShare) {
		super();
		this.context = context;
		this.isShare = isShare;
		this.parentView = parent;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		infoView = inflater.inflate(R.layout.media_info_popupwindow, null);
		deleteRL = (RelativeLayout) infoView.findViewById(R.id.mediaInfo_delete_lay);
		shareRL = (RelativeLayout) infoView.findViewById(R.id.mediaInfo_share_lay);
		shareText = (TextView)infoView.findViewById(R.id.mediaInfo_share_text);
		   // Chosen once, at inflation: cancel-share when isShare is true, share otherwise.
		   shareText.setText(isShare?R.string.imageplayer_share_cancel:R.string.imageplayer_share);
		//设置PopupWindow的视图内容
		this.setContentView(infoView);
		//设置PopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置PopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.PopupAnimation);
		//设置PopupWindow弹出窗体可获得焦点
		this.setFocusable(true);
		//设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());
		//弹框出来时 点击其他地方, 弹框自动消失
		this.setOutsideTouchable(true);
	}

	private void bindEvents() {
		//删除
		deleteRL.setOnClickListener(mOnClickListener);
		// Both rows share the one listener; passing null to setOptClickListener clears clicks on
		// both.
		shareRL.setOnClickListener(mOnClickListener);
	}

	public void dismissInfoPop() {
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * 显示弹出窗口
	 */
	private void showInfoPop() {

		int screenOrientation = context.getResources().getConfiguration().orientation;
		// Showing is skipped while already visible, so calling setOptClickListener again only
		// rebinds the listener.
		if (!isShowing()) {

			// Only the y offset differs: 100 dp below the parent's top in landscape and 221 dp in
			// portrait, converted to pixels for the device density.
			if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏时

				DebugLog.i(TAG, "媒体信息菜单横屏显示");
				// 设置PopupWindow显示在父视图顶部居中
				showAtLocation(parentView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dip2px(context, 100));

			} else {// 竖屏时

				DebugLog.i(TAG, "媒体信息菜单竖屏显示");
				// 设置PopupWindow显示在父视图顶部居中
				showAtLocation(parentView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dip2px(context, 221));
			}

			// 点击外部区域时弹框消失
			MediaInfoPopupWindow.this.setOutsideTouchable(true);
		}

	}

	/**
	 * Binds before showing, so both entries respond as soon as the popup appears; this is the only
	 * path that shows the window.
	 */
	public void setOptClickListener(OnClickListener onClick) {
		mOnClickListener = onClick;
		this.bindEvents();
		this.showInfoPop();
	}

}
