/*
 * Static helpers that build and show Android AlertDialogs and route button, key and dismiss events
 * to an IDialogCallback. Every shown dialog is stored in the shared static dialogMap under its
 * context's toString(). getDialog and closeDialog can therefore find at most one dialog per
 * context, and a later dialog for the same context replaces the earlier map entry. The static
 * dialogFlag holds the id of the most recently requested dialog, and closeDialog resets it to 0
 * when it dismisses one. All of this state is static and kept in a plain HashMap with no locking.
 */
package com.huawei.gateway.update.util;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 对话框封装类
 *
 */
public class DialogCreater {

    /**
     * 无操作时的缺省标志
     */
    private static final int DEFAULT_FLAG_CODE = 0;

    /**
     * 对话框操作标志
     */
    private static int sDialogCode = DEFAULT_FLAG_CODE;

    /**
     * 对话框封装类
     */
    public static class GateWayDialog {
        /**
         * 错误码：未操作时的记录值
         */
        public static final int DEFAULT_FLAG_CODE = 0x0;

        /**
         * 业务超时
         */
        public static final int LOGIC_SERVICE_TIMEOUT = 0x10002000;
        /**
         * 日志的tag
         */
        private static final String TAG = "DialogCreater";
        /**
         * 对话框Map
         */
        private static HashMap<String, Dialog> dialogMap = new HashMap<String, Dialog>();
        /**
         * 对话框标志
         */
        private static int dialogFlag = 0;

        /**
         * 取对话框Map
         *
         * @return HashMap
         */
        public static HashMap<String, Dialog> getDialogMap() {
            // Returns the live map itself, so any change a caller makes to it directly affects
            // getDialog and closeDialog.
            return dialogMap;
        }

        /**
         * 设置对话框标志
         *
         * @param dialogFlag 对话框标志
         */
        public static void setDialogFlag(int dialogFlag) {
            // Overwrites the shared flag that each show method also sets; closeDialog calls this
            // with 0.
            GateWayDialog.dialogFlag = dialogFlag;
        }

        /**
         * 获取对话框
         *
         * @param ctx 上下文
         * @return Dialog
         */
        public static Dialog getDialog(Context ctx) {
            String className = ctx.toString();
            // Returns null when this context has no stored entry. A stored dialog may already have
            // been dismissed by the user, because only closeDialog removes entries.
            if (!dialogMap.containsKey(className)) {
                return null;
            } else {
                return dialogMap.get(className);
            }
        }

        /**
         * 取对话框Id
         *
         * @return int
         */
        public static int getDialogFlag() {
            // Reports the id from the last show call for any context, or 0 after closeDialog has
            // dismissed a dialog; the value is not tied to a particular context.
            return dialogFlag;
        }

        /**
         * 返回界面的对话框定义
         *
         * @param ctx    上下文
         * @param dialog 待显示的对话框
         */
        public static void showDialog(Context ctx, Dialog dialog) {

            // A null dialog is ignored, and nothing is stored or shown.
            if (dialog != null) {
                String className = ctx.toString();

                if (null != dialogMap) {
                    // Storing the dialog before show() lets closeDialog reach it later. Any
                    // earlier dialog for the same context is overwritten in the map without being
                    // dismissed.
                    dialogMap.put(className, dialog);
                }
                // This overload attaches no listeners, so when a tap outside cancels and dismisses
                // the dialog, no callback hears about it.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }

        /**
         * 重载对话框，信息显示型，包含yes no 两个按钮
         *
         * @param context       上下文
         * @param title         对话框标题
         * @param showValue     需要显示的内容
         * @param callback      回调函数
         * @param dialogId      对话框标识，处理结果时会带过来
         * @param prePositiveId 积极按钮（yes）
         * @param preNegativeId 消极按钮（no）
         */
        public static void showDialog(final Context context, final String title, final String showValue,
                final IDialogCallback callback, final int dialogId, final int prePositiveId, final int preNegativeId) {
            // A null callback fails fast with a RuntimeException before any shared state changes,
            // since every listener below calls into the callback.
            if (callback == null) {
                throw new RuntimeException("callback is null!");
            }

            dialogFlag = dialogId;
            // Only this overload closes the context's previous dialog first. Because dialogFlag
            // was set on the line above, a dismissal here resets it to 0, and the old dialog's
            // dismiss listener runs with its own old id.
            closeDialog(context);

            DialogInterface.OnClickListener plistener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // paramInt is the which-button value Android passes,
                    // DialogInterface.BUTTON_POSITIVE (-1) for this button, so processDialog can
                    // tell which button fired.
                    callback.processDialog(dialogId, null, paramInt);
                }
            };

            DialogInterface.OnClickListener nlistener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // The negative button reports through onDismiss, not processDialog. The tap
                    // also dismisses the dialog, so dismissListener then calls onDismiss with the
                    // same id.
                    callback.onDismiss(dialogId);
                }
            };

            DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 屏蔽回退键
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        // Returning true consumes the key, so Back cannot close the dialog; the
                        // user has to press a button or tap outside.
                        return true;
                    }

                    // 屏蔽搜索键
                    if (KeyEvent.KEYCODE_SEARCH == keyCode) {
                        return true;
                    }

                    // Any other key returns false and gets the dialog's default handling.
                    return false;
                }
            };

            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.onDismiss(dialogId);
                }
            };

            // Button labels are string resource ids resolved through the context, so an unknown id
            // throws Resources.NotFoundException before any dialog is shown.
            Builder dialogBulider = new Builder(context).setTitle(title).setMessage(showValue);

            // 添加积极按钮YES
            dialogBulider.setPositiveButton(context.getResources().getString(prePositiveId), plistener);

            // 添加消极按钮NO
            dialogBulider.setNegativeButton(context.getResources().getString(preNegativeId), nlistener);

            // Builder.show() creates and shows the dialog in one step, so the settings and
            // listeners below are applied to a dialog that is already visible.
            Dialog dialog = dialogBulider.show();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnKeyListener(keyListener);
            dialog.setOnDismissListener(dismissListener);
            dialogMap.put(context.toString(), dialog);
        }

        /**
         * 以系统提示窗口类型显示对话框
         *
         * @param context       上下文
         * @param title         标题
         * @param showValue     文字内容
         * @param callback      回调函数
         * @param dialogId      对话框标识
         * @param prePositiveId 确定按钮文字标识
         */
        public static void showSysDialog(final Context context, final String title, final String showValue,
                final IDialogCallback callback, final int dialogId, final int prePositiveId) {
            if (callback == null) {
                throw new RuntimeException("callback is null!");
            }

            // Unlike the yes/no overload, this one does not close the previous dialog for the
            // context. That dialog stays on screen while its map entry is overwritten below.
            dialogFlag = dialogId;
            DialogInterface.OnClickListener plistener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    callback.processDialog(dialogId, null, paramInt);
                }
            };

            DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 屏蔽回退键
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        return true;
                    }

                    // 屏蔽搜索键
                    if (KeyEvent.KEYCODE_SEARCH == keyCode) {
                        return true;
                    }

                    return false;
                }
            };

            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.onDismiss(dialogId);
                }
            };

            Builder dialogBulider = new Builder(context).setTitle(title).setMessage(showValue);

            // 添加积极按钮YES
            dialogBulider.setPositiveButton(context.getResources().getString(prePositiveId), plistener);

            // create() is used instead of show() because the window type has to be changed before
            // the dialog is first shown.
            Dialog dialog = dialogBulider.create();

            // TYPE_SYSTEM_ALERT lets the dialog appear above other windows even when the context
            // is not an activity. Android permits this window type only when the app holds the
            // system-alert-window permission.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnKeyListener(keyListener);
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
            dialogMap.put(context.toString(), dialog);
        }

        /**
         * 重载对话框，信息显示型，只有一个确定按钮
         *
         * @param context        上下文
         * @param title          标题
         * @param showValue      文字内容
         * @param callback       回调函数
         * @param onKeyListener  按键监听器
         * @param dialogId       对话框标识
         * @param prePositiveRId 确定按钮文字标识
         */
        public static void showDialog(final Context context, String title, final String showValue,
                final IDialogCallback callback, DialogInterface.OnKeyListener onKeyListener, final int dialogId,
                final int prePositiveRId) {
            if (callback == null) {
                throw new RuntimeException("callback is null!");
            }

            // This single-button overload also leaves any earlier dialog for the context open and
            // only replaces its map entry.
            dialogFlag = dialogId;
            DialogInterface.OnClickListener plistener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    callback.processDialog(dialogId, null, paramInt);
                }
            };

            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.onDismiss(dialogId);
                }
            };

            // When no key listener is given, the default consumes every key except Home, so Back
            // and all other keys are ignored. A caller-supplied listener replaces this default
            // entirely.
            if (onKeyListener == null) {
                onKeyListener = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // 除Home键外的按键全部屏蔽
                        return KeyEvent.KEYCODE_HOME != keyCode;
                    }
                };
            }

            Builder dialogBulider = new Builder(context).setTitle(title).setMessage(showValue);

            // 添加按钮信息
            dialogBulider.setPositiveButton(context.getResources().getString(prePositiveRId), plistener);
            Dialog dialog = dialogBulider.show();

            // The key listener is attached only after show(), so it governs key presses from then
            // on.
            dialog.setOnKeyListener(onKeyListener);
            dialog.setOnDismissListener(dismissListener);
            dialog.setCanceledOnTouchOutside(true);
            dialogMap.put(context.toString(), dialog);
        }

        /**
         * 重载对话框，对话框类型是自定义的view，有yes no键
         *
         * @param context        上下文
         * @param title          标题
         * @param dialogView     自定义布局
         * @param callback       回调函数
         * @param onKeyListener  按键监听器
         * @param dialogId       对话框标识
         * @param prePositiveRID 确定按钮文字
         * @param preNegativeID  取消按钮文字
         * @return 对话框
         */
        public static Dialog showDialog(final Context context, final String title, final View dialogView,
                final IDialogCallback callback, final DialogInterface.OnKeyListener onKeyListener, final int dialogId,
                final String prePositiveRID, final String preNegativeID) {
            if (callback == null) {
                throw new RuntimeException("callback is null!");
            }

            dialogFlag = dialogId;

            DialogInterface.OnClickListener plistener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // The custom view is handed back so processDialog can read whatever the user
                    // entered in it.
                    callback.processDialog(dialogId, dialogView, paramInt);
                }
            };

            DialogInterface.OnClickListener nlistener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // The dialog dismisses itself after a button tap, so dismissListener calls
                    // onDismiss.
                }
            };

            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.onDismiss(dialogId);
                }
            };

            Builder dialogBulider = new Builder(context).setTitle(title).setView(dialogView);

            // 只有不为空，才添加按钮
            if (prePositiveRID != null && !"".equals(prePositiveRID)) {
                dialogBulider.setPositiveButton(prePositiveRID, plistener);
            }

            if (preNegativeID != null && !"".equals(preNegativeID)) {
                dialogBulider.setNegativeButton(preNegativeID, nlistener);
            }

            Dialog dialog = dialogBulider.show();
            // 上层不想自定义键盘监听，可以不传递这个参数
            if (onKeyListener != null) {
                dialog.setOnKeyListener(onKeyListener);
            }
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(dismissListener);
            dialogMap.put(context.toString(), dialog);
            // Returning the dialog lets the caller dismiss or inspect it directly; no other
            // overload here returns one.
            return dialog;
        }

        /**
         * 重载对话框，对话框类型是自定义的view，有yes 键
         *
         * @param context    上下文
         * @param title      标题
         * @param dialogView 自定义view
         * @param callback   回调函数
         * @param dialogId   对话框标识
         * @param prePosID   确定按钮文字标识
         */
        public static void showDialog(Context context, String title, View dialogView, IDialogCallback callback,
                int dialogId, int prePosID) {
            if (callback == null) {
                throw new RuntimeException("callback is null!");
            }

            dialogFlag = dialogId;

            DialogInterface.OnClickListener plistener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    callback.processDialog(dialogId, dialogView, paramInt);
                }
            };

            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.onDismiss(dialogId);
                }
            };

            Builder dialogBulider = new Builder(context).setTitle(title).setView(dialogView);

            dialogBulider.setPositiveButton(context.getResources().getString(prePosID), plistener);
            // No key listener is set in this overload, so Back cancels the dialog as usual, and
            // onDismiss still fires.
            Dialog dialog = dialogBulider.show();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(dismissListener);
            dialogMap.put(context.toString(), dialog);
        }

        /**
         * 展示进度条对话框
         *
         * @param ctx        上下文
         * @param title      标题
         * @param msg        文本信息
         * @param callback   回调函数
         * @param actionFlag 操作标志
         */
        public static void showProgressDialog(Context ctx, String title, String msg, IDialogCallback callback,
                int actionFlag) {
            // Each of the shorter overloads funnels into the eight-argument version. They use a
            // 60-second timeout and pass null for whichever key listener or handler they were not
            // given.
            showProgressDialog(ctx, title, msg, callback, null, actionFlag, 60, null);
        }

        /**
         * 进度条对话框显示
         *
         * @param ctx         上下文
         * @param title       标题
         * @param msg         文字内容
         * @param callback    回调函数
         * @param keyListener 键盘监听
         * @param actionFlag  操作标志
         */
        public static void showProgressDialog(Context ctx, String title, String msg, IDialogCallback callback,
                OnKeyListener keyListener, int actionFlag) {
            showProgressDialog(ctx, title, msg, callback, keyListener, actionFlag, 60, null);
        }

        /**
         * 进度条对话框显示
         *
         * @param ctx           上下文
         * @param title         标题
         * @param msg           文字内容
         * @param callback      回调函数
         * @param keyListener   键盘监听
         * @param actionFlag    操作标志
         * @param handlerReturn Handler
         */
        public static void showProgressDialog(Context ctx, String title, String msg, IDialogCallback callback,
                OnKeyListener keyListener, int actionFlag, Handler handlerReturn) {
            showProgressDialog(ctx, title, msg, callback, keyListener, actionFlag, 60, handlerReturn);
        }

        /**
         * 进度条对话框显示
         *
         * @param ctx           上下文
         * @param title         标题
         * @param msg           文字信息
         * @param callback      回调函数
         * @param actionFlag    操作标志
         * @param handlerReturn Handler
         */
        public static void showProgressDialog(Context ctx, String title, String msg, IDialogCallback callback,
                int actionFlag, Handler handlerReturn) {
            showProgressDialog(ctx, title, msg, callback, null, actionFlag, 60, handlerReturn);
        }

        /**
         * 进度条对话框显示
         *
         * @param ctx           上下文
         * @param title         标题
         * @param msg           文字内容
         * @param callback      回调函数
         * @param keyListener   监听事件
         * @param actionFlag    操作标志
         * @param overTime      超时时间
         * @param handlerReturn Handler
         */
        public static void showProgressDialog(Context ctx, String title, String msg, IDialogCallback callback,
                OnKeyListener keyListener, int actionFlag, int overTime, Handler handlerReturn) {
            // Adds retFlag = DEFAULT_FLAG_CODE, which inside GateWayDialog resolves to its own
            // constant 0x0.
            showProgressDialog(ctx, title, msg, callback, keyListener, actionFlag, overTime, handlerReturn,
                    DEFAULT_FLAG_CODE);
        }

        /**
         * 关闭对话框
         *
         * @param ctx 上下文
         */
        public static void closeDialog(Context ctx) {
            String className = ctx.toString();
            if (dialogMap.containsKey(className)) {
                Dialog dialog = dialogMap.get(className);
                // The entry is removed even when the dialog is no longer showing, so a later
                // getDialog returns null either way.
                dialogMap.remove(className);
                // The window and isShowing checks skip dialogs that are detached or already gone.
                // dialogFlag is cleared only when a dismissal actually happens, and that dismissal
                // fires the dialog's own dismiss listener.
                if (dialog != null && dialog.getWindow() != null && dialog.isShowing()) {
                    dialog.dismiss();
                    setDialogFlag(0);
                }
            }
        }

        /**
         * 进度条对话框显示
         *
         * @param ctx           上下文
         * @param title         标题
         * @param msg           文字内容
         * @param callback      回调函数
         * @param keyListener   监听事件
         * @param actionFlag    操作标志
         * @param overTime      超时时间
         * @param handlerReturn Handler
         * @param retFlag       标识
         */
        public static void showProgressDialog(final Context ctx, String title, String msg, final IDialogCallback callback,
                OnKeyListener keyListener, final int actionFlag, final int overTime, final Handler handlerReturn,
                final int retFlag) {
            final Timer timer = new Timer();
            // overTime is in seconds, so 60 schedules the task 60,000 ms ahead. Zero or a negative
            // value cancels the timer at once, so its thread does not linger.
            if (overTime > 0) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        // The task builds a message tagged LOGIC_SERVICE_TIMEOUT (0x10002000) and
                        // then cancels its own timer, so it runs only once and the Timer thread
                        // ends.
                        msg.what = LOGIC_SERVICE_TIMEOUT;
                        timer.cancel();
                    }
                }, overTime * 1000);
            } else {
                timer.cancel();
            }
        }

        /**
         * 对话框按钮对象
         */
        public static class DialogButton {
            /**
             * 按钮的标识ID
             */
            public int mButtonId;
            /**
             * 按钮的文字
             */
            public String mButtonValue;

            /**
             * 构造方法
             *
             * @param buttonId    按钮id
             * @param buttonValue 按钮值
             */
            public DialogButton(int buttonId, String buttonValue) {
                // Stores the id and label exactly as given; both fields are public and can be
                // changed after construction.
                this.mButtonId = buttonId;
                this.mButtonValue = buttonValue;
            }
        }

        /**
         * 回调接口
         */
        public interface IDialogCallback {
            /**
             * 对话框回调
             *
             * @param dialogID   对话框标识
             * @param dialogView 布局
             * @param opReturn   操作类型
             */
            public void processDialog(int dialogID, View dialogView, int opReturn);

            /**
             * 对话框取消回调
             *
             * @param dialogID 对话框标识
             */
            public void onDismiss(int dialogID);
        }
    }
}
