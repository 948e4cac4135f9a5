package com.huawei.gateway.update.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.huawei.gateway.update.util.DialogCreater;

/**
 * One dialog at a time for a screen: a progress dialog that the back key may cancel, or a message
 * dialog with one button. Showing one closes the one before. Results go to the IDialogCallback
 * under the dialog id given.
 */
public class MultiDialog {
    private Context mContext;

    private Dialog mDialog;

    public MultiDialog(Context context) {
        mContext = context;
    }

    /**
     * Shows a progress dialog that the back key cancels; its dismissal is reported by
     * callback.onDismiss(dialogId).
     *
     * @param handler the handler that receives the results of the work being waited for
     */
    public void showCanBackProgressDialog(String title, String msg,
            final DialogCreater.GateWayDialog.IDialogCallback callback, final int dialogId, Handler handler) {
        close();
        ProgressDialog dialog = new ProgressDialog(mContext);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onDismiss(dialogId);
                }
            }
        });
        DialogCreater.GateWayDialog.setDialogFlag(dialogId);
        mDialog = dialog;
        dialog.show();
    }

    /**
     * Shows a message dialog with one button (text resource prePositiveRId); the button is
     * reported by callback.processDialog(dialogId, null, button).
     */
    public void showDialog(String title, String msg, DialogCreater.GateWayDialog.IDialogCallback callback,
            DialogInterface.OnKeyListener onKeyListener, int dialogId, int prePositiveRId) {
        close();
        DialogCreater.GateWayDialog.showDialog(mContext, title, msg, callback, onKeyListener, dialogId,
                prePositiveRId);
        mDialog = DialogCreater.GateWayDialog.getDialog(mContext);
    }

    /**
     * Closes the dialog shown last, if it still shows.
     */
    public void close() {
        Dialog dialog = mDialog;
        mDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
