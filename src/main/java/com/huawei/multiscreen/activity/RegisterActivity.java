/*
 * Registers a user name through M660XmlParser and, on success, logs in with it and opens
 * MainHomeActivity. A click on the register button checks the name, starts the register request on
 * a worker thread and shows a loading dialog that cannot be cancelled. mRegisterCommandCallBack
 * handles the reply. Success starts a login answered by mLoginCommandCallBack, an existing name
 * offers a login with it, and other results end in an error dialog. A successful login stores the
 * uid and name in DlnaApplication and SharedPreferenceManager, starts an upload request and moves
 * to MainHomeActivity through goToActivity.
 */
package com.huawei.multiscreen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.ClearLoginSharePerference;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.mytime.R;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The callbacks wrap their UI work in runOnUiThread, which runs it at once on the main thread or
 * queues it from any other thread.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /** LogCat TAG **/
    private static final String TAG = "RegisterActivity";

    private TextView mRegisterBtn;

    private EditText mUserId;

    /**
     * Set when register is clicked; the login callback stores this value, while the login requests
     * reread mUserId.
     */
    private String username = "";

    private ImageView mBackBtn;

    /**
     * Content of the loading dialog, inflated once and reused every time show_login_dialog runs.
     */
    private View loadingContentView;

    private ImageView contentIv;

    private RotateAnimation tmpSa;

    /**
     * Null until the first show_login_dialog call; the register callbacks check for null before
     * dismissing it.
     */
    private AlertDialog mloginDialog;

    /**
     * Read from the "isfromSwitch" extra. When true, an existing name only shows a toast instead
     * of offering to log in.
     */
    private boolean mIsFromSwitchActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        /** google analytics **/
    	GoogleAnalyticsParser.sendTrackerView(this, "UserRegister");
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_activity);

        mRegisterBtn = (TextView) findViewById(R.id.btn_register);

        loadingContentView = View.inflate(RegisterActivity.this,
                R.layout.login_dialog_windows, null);

        contentIv = (ImageView) loadingContentView
                .findViewById(R.id.loading_content);

        tmpSa = (RotateAnimation) AnimationUtils.loadAnimation(
                RegisterActivity.this, R.anim.loading_dialog);

        mUserId = (EditText) findViewById(R.id.btn_userid);
        mBackBtn = (ImageView) findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);

        Intent intent = getIntent();
        // Without extras the flag keeps its default of false.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mIsFromSwitchActivity = bundle.getBoolean("isfromSwitch", false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mRegisterBtn) {

            Log.d(TAG, "btnRegister");

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is hidden before any toast or dialog appears.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            username = mUserId.getText().toString();

            // Length is counted in UTF-8 bytes, not characters. Ten characters from the U+4E00 to
            // U+9FA5 range take 30 bytes and pass, while eleven take 33 and get the too-long
            // toast.
            byte[] name = null;
            try {
                name = username.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // If encoding fails, name stays null and the length of 0 leads to the empty-name
            // toast.
            int Length = 0;
            if (name != null) {
                Length = name.length;
            }

            Log.d(TAG, "register username length=" + Length);

            if (Length==0) {
                DlnaApplication.showToast(R.string.magicbox_register_emptyerror,0);
            }else if(Length>30){
                DlnaApplication.showToast(R.string.magicbox_register_longerror,0);
            }else{
                // The character check runs only after the length is between 1 and 30 bytes.
                if (regString(username)) {
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String indatParam = "1111#" + username
                                    + "#123456#123456#";
                            // Pre-increments the shared static command counter, so each request
                            // carries a new sequence number; the reply comes back to
                            // mRegisterCommandCallBack.
                            M660XmlParser.getInstance(RegisterActivity.this)
                                    .newUserRegister(
                                            ++MagicBoxClientActivityEvent.commandId,
                                            username, indatParam,
                                            mRegisterCommandCallBack);
                        }
                    });
                    thread.start();

                    // Shown right after the thread starts; the callbacks are the only place it is
                    // dismissed.
                    show_login_dialog();
                } else {
                    DlnaApplication.showToast(R.string.magicbox_register_error,0);
                }
            }
            
        } else if (v == mBackBtn) {
            finish();
        }
    }

    private M660XmlParser.UICallBackListener mRegisterCommandCallBack = new M660XmlParser.UICallBackListener() {

        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status) {
            // 3: register command
            if (3 == command) {
                // 100: ok, 110: user already exists, 109: no hard disk
                if (100 == status) {
                    Log.d(TAG, "...........register success");

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });

                    // The login is sent on another new thread with the name reread from mUserId,
                    // and the loading dialog stays up until mLoginCommandCallBack closes it.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String indataparam = "123456#12111111#";
                            M660XmlParser.getInstance(RegisterActivity.this)
                                    .magicLogin(
                                            ++MagicBoxClientActivityEvent.commandId,
                                            mUserId.getText().toString(),
                                            indataparam,
                                            mLoginCommandCallBack);
                        }
                    });
                    thread.start();
                } else if (110 == status) {
                    Log.d(TAG, "user already exists");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mloginDialog != null && mloginDialog.isShowing()) {
                                mloginDialog.dismiss();
                            }
                            // A caller that set isfromSwitch gets only a toast; otherwise the user
                            // may log in with the existing name.
                            if(mIsFromSwitchActivity){
                                DlnaApplication.showToast(R.string.newusers_already_exists, 0);
                            }else{
                                showChooseDialog();
                            }
                        }
                    });
                } else if (109 == status) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mloginDialog != null && mloginDialog.isShowing()) {
                                mloginDialog.dismiss();
                            }
                            Log.d(TAG,
                                    "register receive call, but the CMD_LOGIN_NO_HARDDISK");
                            DlnaApplication.showToast(R.string.noharddisk,0);
                        }
                    });
                } else {
                    // Any other register status is reported like a communication error, with the
                    // status passed as the error type.
                    onError(command, cmdseq, status);
                }
            } else {
                Log.d(TAG,
                        "register receive call, but the cmd is not register......");
            }
        }

        @Override
        public void onError(int command, int cmdseq, final int errorType) {
            Log.d(TAG, "...........register communication error");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mloginDialog != null && mloginDialog.isShowing()) {
                        mloginDialog.dismiss();
                    }
                    showCommErrorDialog(errorType, R.string.register_error);
                }
            });
        }

    };

    /**
     * Clears MainHomeActivity's fragment if it is running. It then starts MainHomeActivity with
     * SINGLE_TOP and CLEAR_TOP, so a running instance is reused and activities above it close, and
     * passes "fromloading". Finally it finishes MagicLoginActivity, the loading dialog and this
     * screen.
     */
    private void goToActivity() {
        initPublicView();
        Intent intent = new Intent();
        // setFlags replaces any existing flags, and addFlags then adds CLEAR_TOP to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(RegisterActivity.this, MainHomeActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("fromloading", true);
        intent.putExtras(extras);

        startActivity(intent);

        // MagicLoginActivity exposes a static instance; it is finished only when one is set.
        if (MagicLoginActivity.instance != null) {
            MagicLoginActivity.instance.finish();
        }
        if (mloginDialog != null && mloginDialog.isShowing()) {
            mloginDialog.dismiss();
        }
        RegisterActivity.this.finish();

    }

    /**
     * Only command 4 with status 100 moves on. Other statuses close the dialog with the error.
     */
    private M660XmlParser.UICallBackListener mLoginCommandCallBack = new M660XmlParser.UICallBackListener() {

        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status) {
            // 4: login command, 100: ok
            if (4 == command) {
                if (100 == status) {
                    // The uid comes from the parser after login. The same values are also written
                    // to SharedPreferenceManager, with the name stored under both "username" and
                    // "lastusername".
                    DlnaApplication.mUid = M660XmlParser.getInstance(
                            RegisterActivity.this).getUid();
                    DlnaApplication.mUserName = username;
                    DlnaApplication.isHasDisk = true;
                    DlnaApplication.isLoadingByName = true;
                    SharedPreferenceManager.getInstance().putString("uid",
                            DlnaApplication.mUid);
                    SharedPreferenceManager.getInstance().putString("username",
                            username);
                    SharedPreferenceManager.getInstance().putBoolean(
                            "loadbyname", true);
                    SharedPreferenceManager.getInstance().putBoolean(
                            "is_has_disk", true);
                    SharedPreferenceManager.getInstance().putString(
                            "lastusername", username);

                    M660XmlParser.getInstance(RegisterActivity.this)
                            .clearBackUpDir();

                    // The upload request passes a null callback, so its reply is not handled here
                    // and navigation does not wait for it.
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String indataParam = "sdfsdf#0#skdjfldjfj#0";
                            M660XmlParser
                                    .getInstance(RegisterActivity.this)
                                    .upLoadItem(
                                            ++MagicBoxClientActivityEvent.commandId,
                                            DlnaApplication.getUid(),
                                            indataParam, null);
                        }
                    });
                    thread.start();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mloginDialog.dismiss();
                            // goToActivity dismisses the dialog again only if it is still showing,
                            // so the earlier dismiss makes that step a no-op.
                            goToActivity();
                        }
                    });
                } else {
                    // Any other status ends the login like an error.
                    onError(command, cmdseq, status);
                }
            } else {
                Log.d(TAG,
                        "register LoginCallback is called, but the command is not LOGIN....");
            }

        }

        @Override
        public void onError(int command, int cmdseq, final int errorType) {
            Log.d(TAG, "...........login error");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mloginDialog.dismiss();
                    showCommErrorDialog(errorType, R.string.login_error);
                }
            });
        }
    };

    /**
     * The message is the text for errorType followed by the notice string. The right button clears
     * the saved login data and still goes home, while the left button or cancelling only closes
     * the dialog.
     */
    private void showCommErrorDialog(int errorType, int errorNoticeId) {
        String noticeContent = CommErrorStringUtil.getCommErrorStrings(
                RegisterActivity.this, errorType) + getResources().getString(errorNoticeId);
        EspeciallyAlertDialog loginErrorDialog = new EspeciallyAlertDialog(
                RegisterActivity.this);
        loginErrorDialog.setDefaultText(R.string.alert_title, noticeContent,
                R.string.magic_know_msg, R.string.enter_app);
        loginErrorDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

            @Override
            public void rigntClick(Dialog dialog, View v) {
                dialog.dismiss();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ClearLoginSharePerference.clearLoginDatas();
                        goToActivity();
                    }
                });

            }

            @Override
            public void leftClick(Dialog dialog, View v) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        loginErrorDialog.show();
    }

    /**
     * The first call builds the dialog, shows it, sets the loading content on its window and
     * starts the rotation. Later calls only show the same dialog again without restarting the
     * animation.
     */
    private void show_login_dialog() {
        if (mloginDialog == null) {
            mloginDialog = new AlertDialog.Builder(RegisterActivity.this)
                    .create();
            mloginDialog.setCancelable(false);
            mloginDialog.show();
            Window window = mloginDialog.getWindow();
            window.setGravity(Gravity.CENTER_VERTICAL);
            window.setContentView(loadingContentView);
            contentIv.startAnimation(tmpSa);
        } else {
            mloginDialog.show();
        }
    }

    /**
     * Clears the fragment of the first MainHomeActivity in the application's activity list; if
     * none is listed, nothing happens.
     */
    private void initPublicView() {
        List<Activity> activitylist = ((DlnaApplication) getApplication())
                .getActivityList();
        for (Activity act : activitylist) {
            if (act instanceof MainHomeActivity) {
                MainHomeActivity activity = ((MainHomeActivity) act);
                activity.clearMagicFragment();
                break;
            }
        }
    }

    /**
     * Because the pattern is anchored with ^ and $, find needs the whole name to match. For
     * example, "user_01" passes, while "user 01" fails on the space.
     */
    private boolean regString(String target) {
        String regEx = "^[\u4e00-\u9fa5a-zA-Z0-9@_-]+$";
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(target);
        boolean rs = mat.find();
        return rs;
    }

    /**
     * The right (user_login) button shows the loading dialog and sends a login with the current
     * name to mLoginCommandCallBack on a new thread. The left button or cancelling only closes the
     * dialog.
     */
    private void showChooseDialog() {
        EspeciallyAlertDialog loginDialog = new EspeciallyAlertDialog(
                RegisterActivity.this);
        loginDialog.setDefaultText(R.string.alert_title,
                R.string.user_already_exists, R.string.cancel,
                R.string.user_login);
        loginDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

            @Override
            public void rigntClick(Dialog dialog, View v) {
                dialog.dismiss();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        show_login_dialog();
                    }
                });

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String indataparam = "123456#12111111#";
                        M660XmlParser.getInstance(RegisterActivity.this)
                                .magicLogin(
                                        ++MagicBoxClientActivityEvent.commandId,
                                        mUserId.getText().toString(),
                                        indataparam, mLoginCommandCallBack);
                    }
                });
                thread.start();
            }

            @Override
            public void leftClick(Dialog dialog, View v) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        loginDialog.show();
    }
}
