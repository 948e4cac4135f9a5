/*
 * Wraps a custom Dialog that asks whether the user takes part in analytics. The constructor
 * inflates dialog_analytics_alert and seeds the checkbox from the stored analytics_partake
 * preference, which is true when unset. Both buttons go through one shared click listener to an
 * onBtnClickListener instance. The right button saves the checkbox under analytics_partake and
 * closes the dialog, while the left button and cancel close it without saving. The underlined
 * privacy text opens the html_privacy string as a URL in a viewing activity.
 */
package com.huawei.multiscreen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.mytime.R;

public class AnalyticsAlertDialog {

	private Dialog dialog;
	private CheckBox 	mCheckbox;
	private Button 		mLeftBtn;
	private Button 		mRightBtn;
	private TextView 	mUrlHintTxt;
	
	private View view;
	
	private Context context;
	private onBtnClickListener clickListener;

	/**
	 * initView must run before setListener, because setListener attaches handlers to the buttons
	 * and the dialog that initView creates.
	 */
	public AnalyticsAlertDialog(Context context) {
		this.context = context;
		initView();
		setListener();
	}

	private void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.dialog_analytics_alert, null);

		dialog = new Dialog(context, R.style.ott_process_dialog);
		// A touch outside does not close the dialog; a cancel by other means goes through the
		// OnCancelListener set in setListener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);

		mLeftBtn = (Button) view.findViewById(R.id.analytics_dialog_left_btn);
		mRightBtn = (Button) view.findViewById(R.id.analytics_dialog_right_btn);
		mUrlHintTxt = (TextView) view.findViewById(R.id.analytics_dialog_url_hint);
		//设置文本下划线
		mUrlHintTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//设置文本粗体
		mUrlHintTxt.getPaint().setFakeBoldText(true);
		mCheckbox = (CheckBox) view.findViewById(R.id.analytics_dialog_checkbox);
		
		//添加OnClick事件
		mUrlHintTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it_private = new Intent(Intent.ACTION_VIEW, Uri.parse(
						context.getResources().getString(R.string.html_privacy)));
				context.startActivity(it_private);
			}
		});
		
		mCheckbox.setChecked(SharedPreferenceManager.getInstance().
					getBoolean("analytics_partake", true));
	}

	private void setListener() {
		clickListener = new onBtnClickListener();

		// Both buttons share mClickLintener, which tells them apart by comparing the view
		// reference with the stored fields.
		mLeftBtn.setOnClickListener(mClickLintener);
		mRightBtn.setOnClickListener(mClickLintener);

		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				clickListener.onCancel(dialog);
			}
		});
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * setListener attaches it.
	 */
	private View.OnClickListener mClickLintener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mLeftBtn) {
				clickListener.onLeftClick(dialog, view);
			}
			if (v == mRightBtn) {
				clickListener.onRigntClick(dialog, view);
			}
		}
	};

	/**
	 * Declared as an inner, non-static class so it can read mCheckbox and call the outer
	 * isShowing.
	 */
	public class onBtnClickListener implements OnCancelListener {
		public void onLeftClick(Dialog alertDialog, View layout) {
			if (isShowing()) {
				alertDialog.dismiss();
			}
		}

		public void onRigntClick(Dialog alertDialog, View layout) {
			// The choice is saved before dismissing; the left button skips this step, so only a
			// right-button tap changes the stored value.
			SharedPreferenceManager.getInstance().putBoolean(
							"analytics_partake", 
							mCheckbox.isChecked());
			if (isShowing()) {
				alertDialog.dismiss();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (isShowing()) {
				dialog.dismiss();
			}
		}
	}

	public void show() {
		// Calling show while the dialog is already visible does nothing.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

}
