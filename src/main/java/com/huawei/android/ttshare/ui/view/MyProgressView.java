/*
 * A title-less dialog with a transparent theme that shows the progress layout. Outside touches do
 * not cancel it, and the show and dismiss calls are guarded so repeating them has no effect.
 */
package com.huawei.android.ttshare.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.huawei.android.ttshare.R;

public class MyProgressView extends Dialog {

	public MyProgressView(Context context) {
		super(context, R.style.transparent_activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		iniView();
	}

	public void showProgress() {
		if (!isShowing()) {
			show();
		}
	}

	public void dismissProgress() {
		if (isShowing()) {
			dismiss();
		}
	}

	private void iniView() {
		setCanceledOnTouchOutside(false);
	}
}
