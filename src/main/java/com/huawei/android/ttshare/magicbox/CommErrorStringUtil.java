/*
 * Turns numeric error codes from commands into display strings, or into a handling category passed
 * to a UICallBackErrorListener. It also holds UI helpers used on such errors.
 * showReChooseUserDialog reuses an open re-login prompt through the static sReChooseUserDialog,
 * which each button or cancel clears. showWifiLostDialog switches the home screen to the phone tab
 * whichever way the user closes it. showReLogin repeats the login on a new thread, and
 * deletePathConvert escapes characters in a path.
 */
package com.huawei.android.ttshare.magicbox;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;

import java.util.List;

public class CommErrorStringUtil {
    private static final String TAG = "CommErrorStringUtil";

    /**
     * Holds the re-choose-user dialog while it is open. Every button and cancel sets it back to
     * null, so the next call after closing builds a new dialog.
     */
    private static EspeciallyAlertDialog sReChooseUserDialog;

    /**
     * The four values from here on are the errorState categories that getCommErrorWhat passes to
     * onError. They are separate from the raw errorType codes that the switches read.
     */
    public static int ERROR_TYPE_SEND_NEXT = 0;

    public static int ERROR_TYPE_UNKNOWN_ENSEND_NEXT = 1;

    public static int ERROR_TYPE_UNREGISTER = 2;

    public static int ERROR_TYPE_UNLOGIN = 3;

    /**
     * Codes 0 to 6 map to fixed strings, and 101 to 112 share one format string with the code
     * inserted, so 105 gives cmd_execute_error formatted with 105. Any other code, such as 120 or
     * -1, gives the untranslated text "error type is :120".
     */
    public static String getCommErrorStrings(Context context, int errorType) {
        String errorString = "";
        switch (errorType) {
            case 0:
                errorString = context
                        .getString(R.string.comm_timeout);
                break;
            case 1:
                errorString = context
                        .getString(R.string.comm_net_no_connect);
                break;
            case 2:
                errorString = context
                        .getString(R.string.comm_socket_no_connect);
                break;
            case 3:
                errorString = context
                        .getString(R.string.comm_senddata_null);
                break;
            case 4:
                errorString = context
                        .getString(R.string.comm_senddata_encode_error);
                break;
            case 5:
                errorString = context
                        .getString(R.string.comm_senddata_write_error);
                break;
            case 6:
                errorString = context
                        .getString(R.string.comm_dataparse_encode_error);
                break;
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
                errorString = String
                        .format(
                                context.getString(R.string.cmd_execute_error),
                                errorType);
                break;
            default:
                errorString = "error type is :" + errorType;
                break;
        }
        return errorString;
    }

    /**
     * Only the listed codes call the listener. Codes -1 to 6 and 101, 108 and 112 map to
     * ERROR_TYPE_SEND_NEXT, 105 maps to ERROR_TYPE_UNLOGIN, 106 and 107 map to
     * ERROR_TYPE_UNREGISTER, and 120 maps to ERROR_TYPE_UNKNOWN_ENSEND_NEXT. Codes such as 102 or
     * 109, and any unlisted code, return without a callback.
     */
    public static void getCommErrorWhat(int command, int cmdseq, int errorType,
            UICallBackErrorListener errorListener) {
        Log.d(TAG, "getCommErrorWhat=========command=" + command
                + ",cmdseq=" + cmdseq + ",errorType=" + errorType);
        switch (errorType) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // 通信异常，不提示
                errorListener.onError(command, cmdseq, errorType,
                        ERROR_TYPE_SEND_NEXT);
                break;
            case 101:
            case 108:
            case 112:
                // 执行失败，切换到下一次请求
                errorListener.onError(command, cmdseq, errorType,
                        ERROR_TYPE_SEND_NEXT);
                break;
            case 105:// 尚未登录
                errorListener.onError(command, cmdseq, errorType,
                        ERROR_TYPE_UNLOGIN);
                break;
            case 106:// 非活跃用户
            case 107:// 非注册用户
                errorListener.onError(command, cmdseq, errorType,
                        ERROR_TYPE_UNREGISTER);
                break;
            case 120:// 未知错误
                errorListener.onError(command, cmdseq, errorType,
                        ERROR_TYPE_UNKNOWN_ENSEND_NEXT);
                break;
        }
    }

    public static void showReLogin(final Activity context,
            final M660XmlParser.UICallBackListener uiCallBackListener) {
        // Read on the caller's thread, so the login uses the username current at call time even if
        // it changes before the thread runs.
        final String username = DlnaApplication.mUserName;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 重连认证，传参不加密
                String indataparam = "123456#" + "12111111" + "#";
                // The pre-increment gives this login a fresh command id and advances the shared
                // counter; the result goes to uiCallBackListener.
                M660XmlParser
                        .getInstance(context)
                        .magicLogin(
                                ++MagicBoxClientActivityEvent.commandId,
                                username, indataparam, uiCallBackListener);

            }
        }).start();
    }

    /**
     * errorType is the raw code, and errorState is one of the ERROR_TYPE_ categories above.
     */
    public static interface UICallBackErrorListener {
        void onError(int command, int cmdSeq, int errorType, int errorState);
    }

    /**
     * Called only from the re-choose dialog's right button, after the dialog is dismissed.
     */
    public interface ReDirectListener {
        public void reDirectToLoginActivity();
    }

    /**
     * 重新选择用户对话框
     */
    public static void showReChooseUserDialog(final Activity context,
            EspeciallyAlertDialog mReChooseUserDialog,
            final ReDirectListener reDirectListener) {
        // When the caller has no dialog of its own but a shared one is still showing, that dialog
        // is reused so a second error does not open another prompt.
        if (mReChooseUserDialog == null && sReChooseUserDialog != null
                && sReChooseUserDialog.isShowing()) {
            mReChooseUserDialog = sReChooseUserDialog;
        }
        // A new dialog is recorded in the static field, and its message is formatted with the
        // current user name.
        if (mReChooseUserDialog == null) {
            mReChooseUserDialog = new EspeciallyAlertDialog(context);
            sReChooseUserDialog = mReChooseUserDialog;
            mReChooseUserDialog.setDefaultText(R.string.alert_title,
                    String.format(context
                            .getString(R.string.unregister_error_notice),
                            DlnaApplication.mUserName),
                    R.string.igonor_notice, R.string.goto_relogin_activity);
            mReChooseUserDialog
                    .setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

                        @Override
                        public void leftClick(Dialog dialog, View view) {
                            sReChooseUserDialog = null;
                            dialog.dismiss();
                        }

                        @Override
                        public void rigntClick(Dialog dialog, View view) {
                            sReChooseUserDialog = null;
                            dialog.dismiss();
                            reDirectListener.reDirectToLoginActivity();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            sReChooseUserDialog = null;
                            dialog.dismiss();
                        }
                    });
        }

        // The reused dialog is already visible, so show is called only for one that is not
        // showing.
        if (!mReChooseUserDialog.isShowing()) {
            mReChooseUserDialog.show();
        }
    }

    /**
     * wifi对话框
     * 
     * @param context
     *            context
     * @param mWifiLostDialog
     *            mWifiLostDialog
     */
    public static void showWifiLostDialog(final Context context,
            EspeciallyAlertDialog mWifiLostDialog, final Application app) {
        // Unlike the re-choose dialog, the text and listeners are set again on every call, even
        // for a dialog passed in. Every way of closing it goes to the phone tab, and the right
        // button also opens the system Wi-Fi settings.
        if (mWifiLostDialog == null) {
            mWifiLostDialog = new EspeciallyAlertDialog(context);
        }

        mWifiLostDialog.setDefaultText(R.string.alert_title,
                R.string.wifi_is_off_notice, R.string.igonor_notice,
                R.string.magic_enter_settings);
        mWifiLostDialog
                .setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

                    @Override
                    public void leftClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        goToPhoneTab(app);
                    }

                    @Override
                    public void rigntClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        goToPhoneTab(app);
                        Intent settingsIntent = new Intent(
                                Settings.ACTION_WIFI_SETTINGS);
                        context.startActivity(settingsIntent);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        goToPhoneTab(app);
                    }
                });
        if (!mWifiLostDialog.isShowing()) {
            try {
                // show throws BadTokenException when the context's window is no longer valid; the
                // dialog is then simply not shown.
                mWifiLostDialog.show();
            } catch (WindowManager.BadTokenException e) {
                // 窗口已失效时忽略
            }
        }
    }

    /**
     * Stops at the first HomeActivity in the application's activity list and does nothing if none
     * is found. Posting through runOnUiThread lets this be called from any thread, including the
     * dialog callbacks.
     */
    public static void goToPhoneTab(Application app) {
        List<Activity> activitylist = ((DlnaApplication) app).getActivityList();
        for (Activity act : activitylist) {
            if (act instanceof HomeActivity) {
                final HomeActivity activity = (HomeActivity) act;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        activity.gotoMyPhoneTab();
                    }
                });
                break;
            }
        }
    }

    /**
     * Puts "|" before each "#", "[" and "]", so "a#b[1]" becomes "a|#b|[1|]"; a null path returns
     * null. The inserted "|" is not one of the three characters, so the later replacements do not
     * escape it again.
     */
    public static String deletePathConvert(String sPath) {
        String convertedTmp = null;
        if (sPath == null) {
            return null;
        }
        // "#","[","]"前面加"|"
        convertedTmp = sPath.replaceAll("#", "|#").replaceAll("\\[", "|[")
                .replaceAll("\\]", "|]");

        return convertedTmp;
    }

}
