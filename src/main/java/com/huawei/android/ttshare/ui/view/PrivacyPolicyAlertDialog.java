/*
 * Wraps a Dialog built from an inflated layout that holds two buttons, a tappable check row and a
 * header text whose links can be clicked. The constructor inflates and finds the views first, then
 * wires the listeners that need them. Button taps and dialog cancel are all forwarded to one
 * OnBtnClickListener, which must be given through setBtnListener before the dialog is shown,
 * because the handlers call it directly. The check state lives in isChecked and is kept in step
 * with the indicator drawable.
 */
package com.huawei.android.ttshare.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.ttshare.R;

public class PrivacyPolicyAlertDialog {
    private Context context;
    private Dialog dialog;
    private View view;
    // 控件
    private Button mLeftBtn;
    private Button mRightBtn;
    // 按钮监听
    private OnBtnClickListener clickListener;
    private LinearLayout mCheckLayout = null;
    private ImageView mCheckBtn = null;
    /**
     * Starts false and changes together with the check drawable, so getCheckStatus reports what
     * the user sees.
     */
    private Boolean isChecked = false;

    public PrivacyPolicyAlertDialog(Context context) {
        this.context = context;
        initView();
        // Must come after initView, because it uses mLeftBtn, mRightBtn and dialog, which initView
        // assigns.
        setListener();
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_privacypolicy_alert, null);
        dialog = new Dialog(context, R.style.ott_process_dialog);
        // Only outside touches are ignored; the back key can still cancel the dialog, which
        // reaches onCancel below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        mCheckLayout = (LinearLayout) view.findViewById(R.id.no_notic_layout);
        mCheckBtn = (ImageView) view.findViewById(R.id.no_notic_checkbox);
        // The listener sits on the whole row, so a tap anywhere in it toggles the box, not only a
        // tap on the image.
        mCheckLayout.setOnClickListener(mCheckBoxListener);
        mLeftBtn = (Button) view.findViewById(R.id.leftBtn);
        mRightBtn = (Button) view.findViewById(R.id.rigntBtn);
        TextView tv = (TextView) view.findViewById(R.id.alert_header_txt);
        // 使文本中的链接可点击
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置勾选状态
     */
    public void setCheckStatus(boolean flag) {
        // Sets the flag and the drawable together so they never disagree.
        if (!flag) {
            isChecked = false;
            mCheckBtn.setBackgroundResource(R.drawable.transferrecord_item_uncheckd);
        } else {
            isChecked = true;
            mCheckBtn.setBackgroundResource(R.drawable.transferrecord_item_checkd);
        }
    }

    public boolean getCheckStatus() {
        return isChecked;
    }

    private void setListener() {
        mLeftBtn.setOnClickListener(mClickLintener);
        mRightBtn.setOnClickListener(mClickLintener);
        // A cancel, such as from the back key, is passed on to clickListener.onCancel with the
        // same DialogInterface.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clickListener.onCancel(dialog);
            }
        });
    }

    /**
     * 对提示框中按钮的设置
     *
     * @param clickListener
     */
    public void setBtnListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private View.OnClickListener mCheckBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Flips the state: if it is checked, it becomes unchecked with the unchecked drawable,
            // and the reverse.
            if (isChecked) {
                isChecked = false;
                mCheckBtn.setBackgroundResource(R.drawable.transferrecord_item_uncheckd);
            } else {
                isChecked = true;
                mCheckBtn.setBackgroundResource(R.drawable.transferrecord_item_checkd);
            }
        }
    };

    private View.OnClickListener mClickLintener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Matches the clicked view by identity; the inflated root view is passed so the caller
            // can read other widgets in the layout.
            if (v == mLeftBtn) {
                clickListener.onLeftClick(dialog, view);
            }
            if (v == mRightBtn) {
                clickListener.onRigntClick(dialog, view);
            }
        }
    };

    /**
     * 按钮点击回调
     *
     *
     */
    public static class OnBtnClickListener implements DialogInterface.OnCancelListener {

        /**
         * 左键
         *
         * @param dialog
         * @param view
         */
        public void onLeftClick(Dialog dialog, View view) {

        }

        /**
         * 右键
         *
         * @param dialog
         * @param view
         */
        public void onRigntClick(Dialog dialog, View view) {

        }

        /**
         * Each callback here is empty, so a subclass overrides only the ones it needs.
         */
        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    /**
     * 关闭对话框
     */
    public void close() {
        // The isShowing check makes repeated close calls do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 显示对话框
     */
    public void show() {
        // Likewise, show does nothing when the dialog is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 判断是否显示
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }
}
