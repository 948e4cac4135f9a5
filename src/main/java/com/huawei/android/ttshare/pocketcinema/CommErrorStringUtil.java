/*
 * Turns numeric communication error codes into user-facing text and sorts them into four handling
 * categories. getCommErrorStrings picks a localized string for transport codes 0 to 6 and a
 * formatted command-failure string for 101 to 112. getCommErrorWhat maps an incoming code to one
 * of the ERROR_TYPE constants and reports it, together with the command code and sequence number,
 * to the supplied UICallBackErrorListener.
 */
package com.huawei.android.ttshare.pocketcinema;

import android.content.Context;
import android.util.Log;

import com.huawei.android.ttshare.R;

public class CommErrorStringUtil {
    // 表示命令下发时重新发送
    public static int ERROR_TYPE_SEND_NEXT = 0;

    // 表示命令下发时继续发送后面的命令
    public static int ERROR_TYPE_UNKNOWN_ENSEND_NEXT = 1;

    // 表示WS860的服务已经注销或停止
    public static int ERROR_TYPE_UNREGISTER = 2;

    // 表示WS860尚未登录
    public static int ERROR_TYPE_UNLOGIN = 3;

    /**
     * Codes 0 to 6 each have their own resource; for 101 to 112 the code is inserted into the
     * cmd_execute_error format, so 105 yields that text with 105 filled in. Anything else, such as
     * 7 or 120, falls back to the untranslated text "error type is :" followed by the code.
     */
    public static String getCommErrorStrings(Context ctx, int errorType) {
        String errorString;

        switch (errorType) {
            case 0:
                errorString = ctx.getString(R.string.comm_timeout);
                break;
            case 1:
                errorString = ctx.getString(R.string.comm_net_no_connect);
                break;
            case 2:
                errorString = ctx.getString(R.string.comm_socket_no_connect);
                break;
            case 3:
                errorString = ctx.getString(R.string.comm_senddata_null);
                break;
            case 4:
                errorString = ctx.getString(R.string.comm_senddata_encode_error);
                break;
            case 5:
                errorString = ctx.getString(R.string.comm_senddata_write_error);
                break;
            case 6:
                errorString = ctx.getString(R.string.comm_dataparse_encode_error);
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
                errorString = String.format(ctx.getString(R.string.cmd_execute_error), errorType);
                break;
            default:
                errorString = "error type is :" + errorType;
                break;
        }
        return errorString;
    }

    /**
     * uiCallBack must be non-null whenever errorWhat is one of the listed codes, since it is
     * called without a check.
     */
    public static void getCommErrorWhat(int command, int cmdseq, int errorWhat, UICallBackErrorListener uiCallBack) {
        Log.d("jdoe", "getCommErrorWhat=========command=" + command + ",cmdseq=" + cmdseq + ",errorType="
                + errorWhat);
        // Codes not listed, such as 102, 109 or 7, fall into default and produce no callback at
        // all, so the listener hears nothing for them.
        switch (errorWhat) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 101:
            case 108:
            case 112:
                // 运行命令超时时，在无网络状态时，数据传输错误时，命令执行错误时,重新发送命令
                uiCallBack.onError(command, cmdseq, errorWhat, ERROR_TYPE_SEND_NEXT);
                break;
            case 105:
                // WS860尚未登录时
                uiCallBack.onError(command, cmdseq, errorWhat, ERROR_TYPE_UNLOGIN);
                break;
            case 106:
            case 107:
                // WS860的服务已经注销或停止时
                uiCallBack.onError(command, cmdseq, errorWhat, ERROR_TYPE_UNREGISTER);
                break;
            case 120:
                // 未定义的错误,继续发送后面的命令
                uiCallBack.onError(command, cmdseq, errorWhat, ERROR_TYPE_UNKNOWN_ENSEND_NEXT);
                break;
            default:
                break;
        }
    }

    public interface UICallBackErrorListener {
        public void onError(int command, int cmdSeq, int eventCode, int errorType);
    }
}
