package com.huawei.android.ttshare.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.android.ttshare.R;

/**
 * Asked before a backup to the box when some of the selected files are already there: the left
 * button uploads every selected file, the right one skips those already uploaded. Same frame as
 * EspeciallyAlertDialog; the caller closes the dialog.
 */
public class UploadAlertDialog {

	private Context context;
	private View view;
	private Dialog dialog;
	private TextView alertTitle;
	private TextView alertTv;
	private Button mLeftBtn;
	private Button mRightBtn;
	private OnBtnClickListener clickListener;

	public UploadAlertDialog(Context context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.dialog_especially_alert, null);
		dialog = new Dialog(context, R.style.ott_process_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);

		alertTitle = (TextView) view.findViewById(R.id.alert_title);
		alertTv = (TextView) view.findViewById(R.id.alert_tv);
		mLeftBtn = (Button) view.findViewById(R.id.leftBtn);
		mRightBtn = (Button) view.findViewById(R.id.rigntBtn);
		alertTitle.setText(R.string.alert_dialog_title);
		mLeftBtn.setText(R.string.upload_dialog_upload_all);
		mRightBtn.setText(R.string.upload_dialog_skip_uploaded);

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener == null) {
					return;
				}
				if (v == mLeftBtn) {
					clickListener.leftClick(dialog, view);
				} else if (v == mRightBtn) {
					clickListener.rigntClick(dialog, view);
				}
			}
		};
		mLeftBtn.setOnClickListener(click);
		mRightBtn.setOnClickListener(click);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (clickListener != null) {
					clickListener.onCancel(d);
				}
			}
		});
	}

	/**
	 * "total selected, uploaded of them already on the box".
	 */
	public void setContentText(int total, int uploaded) {
		alertTv.setText(context.getResources().getString(R.string.upload_alert_info, String.valueOf(total),
				String.valueOf(uploaded)));
	}

	/**
	 * One file (the image player's), already on the box.
	 */
	public void setContentText(int uploaded) {
		setContentText(uploaded, uploaded);
	}

	public void setBtnListener(OnBtnClickListener listener) {
		this.clickListener = listener;
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void close() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static class OnBtnClickListener implements DialogInterface.OnCancelListener {
		public void leftClick(Dialog dialog, View view) {
		}

		public void rigntClick(Dialog dialog, View view) {
		}

		@Override
		public void onCancel(DialogInterface dialog) {
		}
	}
}
