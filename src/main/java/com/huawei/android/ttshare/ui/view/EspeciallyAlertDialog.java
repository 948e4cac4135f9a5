/*
 * Alert dialog built on a plain Dialog, showing a title, a message, and two buttons separated by a
 * line image. Clicks on either button and cancellation are forwarded to one OnBtnClickListener
 * together with the Dialog and its root view. The dialog never dismisses itself on a click; the
 * listener calls close when it wants. setBtnListener must be called before show, because every
 * click and cancel goes straight to the listener. The text setters overwrite the title, message
 * and labels together, except setTheSize, which changes only the message.
 */
package com.huawei.android.ttshare.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.util.DebugLog;

public class EspeciallyAlertDialog {

	private Context context;
	private View view;
	private Dialog dialog;
	private TextView alertTitle;
	private TextView alertTv;
	private Button mLeftBtn;
	private ImageView mLine;
	private Button mRightBtn;
	private OnBtnClickListener clickListener;

	private String mDefaultLeftBtnText;
	private String mDefaultRightBtnText;
	private String mDefaultDialogTitle;

	public EspeciallyAlertDialog(Context context) {
		this.context = context;
		initView();
		setListener();
		// The default title and the yes and no labels are loaded after the views exist. They are
		// applied only by setContentText, so until then the views show the layout's text.
		Resources resources = context.getResources();
		mDefaultDialogTitle = resources.getString(R.string.alert_dialog_title);
		mDefaultLeftBtnText = resources.getString(R.string.common_dialog_btn_text_yes);
		mDefaultRightBtnText = resources.getString(R.string.common_dialog_btn_text_no);
	}
	
	private void initView() {

		view = LayoutInflater.from(context).inflate(R.layout.dialog_especially_alert, null);
		dialog = new Dialog(context, R.style.ott_process_dialog);
		// Outside taps are ignored. A back-key cancel still reaches the listener through the
		// cancel handler set below.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		
		alertTitle = (TextView) view.findViewById(R.id.alert_title);
		alertTv = (TextView) view.findViewById(R.id.alert_tv);
		mLeftBtn = (Button) view.findViewById(R.id.leftBtn);
		mLine = (ImageView) view.findViewById(R.id.line);
		mRightBtn = (Button) view.findViewById(R.id.rigntBtn);
	}

	View.OnClickListener mClickLintener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view is compared by identity with each button, so only these two produce
			// callbacks.
			if (v == mLeftBtn) {
				DebugLog.d("TAG", "click left btn");
				clickListener.leftClick(dialog, view);
			}
			if (v == mRightBtn) {
				DebugLog.d("TAG", "click right btn");
				clickListener.rigntClick(dialog, view);
			}
			
		}
	};
	
	private void setListener() {
		mLeftBtn.setOnClickListener(mClickLintener);
		mRightBtn.setOnClickListener(mClickLintener);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				clickListener.onCancel(dialog);
			}
		});
	}

	/**
	 * 设置默认的标题和按钮字符串,传入资源ID
	 * 
	 * @param titleSourcesId
	 * @param contentSourcesId
	 * @param leftBtnSourcesId
	 * @param rightBtnSourcesId
	 */
	public void setDefaultText(int titleSourcesId, int contentSourcesId, int leftBtnSourcesId,
			int rightBtnSourcesId) {
		// Fills the title, message and both labels from resource IDs. The next overload takes the
		// message as plain text instead.
		alertTitle.setText(context.getResources().getString(titleSourcesId));
		alertTv.setText(context.getResources().getString(contentSourcesId));
		mLeftBtn.setText(context.getResources().getString(leftBtnSourcesId));
		mRightBtn.setText(context.getResources().getString(rightBtnSourcesId));
	}

	public void setDefaultText(int titleSourcesId, String content, int leftBtnSourcesId,
			int rightBtnSourcesId) {
		alertTitle.setText(context.getResources().getString(titleSourcesId));
		alertTv.setText(content);
		mLeftBtn.setText(context.getResources().getString(leftBtnSourcesId));
		mRightBtn.setText(context.getResources().getString(rightBtnSourcesId));
	}

	/**
	 * Removes the left button and divider and gives the right button a single-button background.
	 * Its clicks still arrive as rigntClick.
	 */
	public void setOnlyOneButton() {
		mLeftBtn.setVisibility(View.GONE);
		mLine.setVisibility(View.GONE);
		mRightBtn.setBackgroundResource(R.drawable.especially_btn_press_one);
	}

	/**
	 * set the alert content
	 * 
	 * @param text
	 */
	public void setContentText(String text) {
		// Resets the title to the default as well as the labels. Any custom title or labels set
		// before are lost.
		alertTitle.setText(mDefaultDialogTitle);
		alertTv.setText(text);
		mLeftBtn.setText(mDefaultLeftBtnText);
		mRightBtn.setText(mDefaultRightBtnText);
	}

	/**
	 * 绑定按钮事件
	 * 
	 * @param cliclListener
	 */
	public void setBtnListener(OnBtnClickListener cliclListener) {
		this.clickListener = cliclListener;
	}

	public void close() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
	public String getContentText(){
		// Returns an empty string rather than null when the message view holds no text.
		return (alertTv.getText() == null ? "" :alertTv.getText().toString());
	}
	public void setTheSize(String size){
		// Only the message changes here: size is inserted into the alert_dialog_text format
		// string, and the title and labels stay as they were.
		alertTv.setText(String.format(context.getResources().getString(R.string.alert_dialog_text), size));
	}

	/**
	 * 
	 * 按钮控制类
	 * 
	 */
	public static class OnBtnClickListener implements DialogInterface.OnCancelListener {
		/**
		 * No-op defaults, so a subclass overrides only the callbacks it needs. An unhandled click
		 * leaves the dialog open.
		 */
		public void leftClick(Dialog dialog, View view) {
		}

		public void rigntClick(Dialog dialog, View view) {
		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}
	}
}
