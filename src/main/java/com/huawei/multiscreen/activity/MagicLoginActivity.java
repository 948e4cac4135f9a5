/*
 * Runs the login screen shown after the app starts. It finds a device IP on the local network and
 * asks that device whether a disk is present and what state it is in. Depending on the answers it
 * logs in again as the last stored user, lists users to pick from, offers a password-guarded disk
 * format, or goes on to MainHomeActivity. Each M660XmlParser request is sent from a new background
 * thread and answers through one of three UICallBackListener fields, and view changes are pushed
 * back with runOnUiThread or a Handler. Fields such as mHardDiskStatus, mRetryTime, mLastUserName
 * and username carry state between these callbacks, and a successful login stores uid and user
 * name both in DlnaApplication statics and in SharedPreferenceManager.
 */
package com.huawei.multiscreen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.CheckUserLegalityByATP;
import com.huawei.android.ttshare.magicbox.ClearLoginSharePerference;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.magicbox.util.Base64SHA;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.mytime.R;

import java.util.List;

/**
 * Clicks on the register and show-list layouts come to this class's own onClick. The static
 * instance field points at the newest screen once its views are bound.
 */
public class MagicLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MagicLoginActivity";

    /**
     * Delay in milliseconds, 10 000 or ten seconds, before the disk is checked again while it
     * keeps reporting state 124.
     */
    private final static int CHECKINTERVAL = 10 * 1000;

    /**
     * The what code posted to mCheckUserHandler to run checkHarddiskComm again. Its value 1000 is
     * also the lookup error code, but that one goes to mFindHandler, so the two never meet in one
     * switch.
     */
    private final static int SENDCHECKDISK = 1000;

    /**
     * A singleton obtained in initDatas. Its stored IP is cleared there before getGateWayIp starts
     * a new lookup.
     */
    private DeviceFinderByATP mDeviceFinderATP;

    private RelativeLayout mCreateBtn;
    private RelativeLayout mShowList;
    private RelativeLayout mMiddleTitle;

    /**
     * Set from the finder when the lookup reports success.
     */
    private String mIpString = null;
    private RelativeLayout mMiddleLayout;
    private TextView mShowListText;
    /**
     * Raw disk state text read from the parser after each disk check. When it is null and a disk
     * is present, the state switch is skipped and auto-login is tried directly.
     */
    private String mHardDiskStatus;

    private ProgressBar mLoadingPb;

    private TextView mLoadingText;

    private ListView mUserListView;

    private ListAdapter mListAdapter;

    /**
     * Assigned from each status-100 user-list reply. Item clicks look up the chosen name in it by
     * list position.
     */
    private List<String> mUserList = null;

    /**
     * The name picked from the list. It is written on the UI thread before the login thread
     * starts, and mLoginCommandCallBack reads it again when the reply arrives.
     */
    private String username = null;
    /**
     * A non-cancelable progress dialog shown while a login picked from the list is pending.
     * dismiss_login_dialog closes it on failure or after leaving for the home screen.
     */
    private AlertDialog mloginDialog;
    
    /**
     * Static handle to the most recently created login screen, assigned at the end of initViews.
     */
    public static MagicLoginActivity instance = null;

    /**
     * Re-checks left for disk state 124. It is decremented before the test, so starting from 3 the
     * check reruns at values 2, 1 and 0. The fourth 124 reply takes it to -1 and opens the format
     * dialog instead.
     */
    private int mRetryTime = 3;

    /**
     * A new checker is created for each format password attempt, and it reports to
     * mCheckUserHandler.
     */
    private CheckUserLegalityByATP mCheckUserByATP;

    /**
     * The last logged-in name, which tryAutoLogin reads from preferences. On status 100 the
     * auto-login reply stores it as the current user.
     */
    private String mLastUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marks the privacy policy as read in the application-wide static before any other setup
        // runs.
        DlnaApplication.isReadPrivacyPolicy = true;
        // Reports a screen view named Login.
        GoogleAnalyticsParser.sendTrackerView(this, "Login");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // Views are bound before the lookup starts because the lookup and disk handlers later
        // write to mLoadingText and the list views.
        initViews();
        initDatas();
        getGateWayIp();
    }

    private void initDatas() {
        mDeviceFinderATP = DeviceFinderByATP.getInstance();
        mDeviceFinderATP.clearDeviceIp();
    }

    private void initViews() {
        mCreateBtn = (RelativeLayout) findViewById(R.id.botton);
        mCreateBtn.setOnClickListener(this);

        // The user-list callback later passes names to this adapter through setList and asks
        // handler to refresh the view.
        mUserListView = (ListView) findViewById(R.id.username_list);
        mListAdapter = new ListAdapter(this);
        mUserListView.setAdapter(mListAdapter);
        mUserListView.setOnItemClickListener(mItemclickListerner);

        mMiddleLayout = (RelativeLayout) findViewById(R.id.middle_layout);

        mShowList = (RelativeLayout) findViewById(R.id.botton_show_list);
        mShowListText = (TextView) findViewById(R.id.btn_show_list);
        mShowList.setOnClickListener(this);

        mMiddleTitle = (RelativeLayout) findViewById(R.id.middle_title);

        mLoadingPb = (ProgressBar) findViewById(R.id.magic_loading_pb);
        mLoadingText = (TextView) findViewById(R.id.magic_loadin_tx);
        
        // The static handle is published only after all views have been found.
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The clicked view is compared by identity against the two registered layouts, so any
        // other view is ignored.
        if (v == mCreateBtn) {
            Intent intent = new Intent();
            intent.setClass(getBaseContext(), RegisterActivity.class);
            startActivity(intent);
        } else if (v == mShowList) {
            // Hides or shows the list and its title together. The button text is swapped in both
            // branches, so it names the next action.
            if (mMiddleLayout.getVisibility() == View.VISIBLE) {
                mMiddleTitle.setVisibility(View.GONE);
                mMiddleLayout.setVisibility(View.GONE);
                mShowListText.setText(R.string.show_user_list);
            } else {
                mMiddleTitle.setVisibility(View.VISIBLE);
                mMiddleLayout.setVisibility(View.VISIBLE);
                mShowListText.setText(R.string.hide_user_list);
            }
        }
    }

    /**
     * Any message refreshes the list. The user-list callback posts here instead of calling
     * notifyDataSetChanged itself, so the refresh runs on the thread that created this handler.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * With no network, the stored login data is cleared and the home screen opens at once.
     * Otherwise the finder is given mFindHandler and the phone's own address before it starts, and
     * its result arrives in that handler.
     */
    private void getGateWayIp() {

        if (NetworkIpUtil.checkNetworkStatus(this)) {
            mDeviceFinderATP.setFindIpHandler(mFindHandler);
            mDeviceFinderATP.setRequestUrl(NetworkIpUtil.getIPAddress(this));
            mDeviceFinderATP.startFinderDeviceIp();
        } else {
            ClearLoginSharePerference.clearLoginDatas();
            goHomeActivity();
        }
    }

    private Handler mFindHandler = new Handler() {
        // Takes the finder's result as a what code: 1002 moves on to the disk check, 1001 offers
        // to enter without the device, 1000 clears the stored login and opens home, and 1003 shows
        // the WLAN guide. Other codes are ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1002:
                Log.d(TAG, "MSG_FINDIP_SUCC");
                Log.d(TAG, "mDeviceFinderATP.getDeviceIp() = " + mDeviceFinderATP.getDeviceIp());
                mIpString = mDeviceFinderATP.getDeviceIp(); // 获取到门禁的IP

                // 发送硬盘检测命令，根据硬盘状态提示操作
                mLoadingText.setText(R.string.magic_loading_checkharddisk);
                checkHarddiskComm();
                break;
            case 1001:
                Log.d(TAG, "MSG_FINDIP_EMPTY");
                showInitGateWayDialog();
                break;
            case 1000:
                Log.d(TAG, "MSG_FINDIP_ERROR");
                ClearLoginSharePerference.clearLoginDatas();
                goHomeActivity();
                break;
            case 1003:
                // 提示设置WiFi
                showSetWLANGuideDialog();
                break;
            default:
                break;
            }
        };
    };

    // Handler for user management(format harddisk)
    private Handler mCheckUserHandler = new Handler() {
        // Serves both the format password check and the delayed disk re-check. 1007 reopens the
        // format dialog, 1008 does the same after a wrong-password toast, 1009 starts the format,
        // and SENDCHECKDISK runs the disk check again.
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 1007:
                dismissPb();
                showHardDiskFormatDlg();
                break;

            case 1008:
                DlnaApplication.showToast(R.string.format_password_error, Toast.LENGTH_SHORT);
                dismissPb();
                showHardDiskFormatDlg();
                break;

            case 1009:
                Log.d(TAG, "input ok...");
                /* 密码检测成功，发送格式化命令 */
                mLoadingText.setText(R.string.formatting_harddisk);
                sendFormatCommand();
                break;

            case SENDCHECKDISK:
                checkHarddiskComm();
                break;

            default:
                break;
            }
        }

    };

    /**
     * The format request goes out with a fresh command id. Its outcome comes back to
     * mCommandCallBack under case 26.
     */
    private void sendFormatCommand() {
        new Thread(new Runnable() {
            public void run() {
                // Pre-incrementing the shared static commandId gives each request a new sequence
                // number before it is sent.
                M660XmlParser.getInstance(MagicLoginActivity.this).hardDiskFormate(++MagicBoxClientActivityEvent.commandId,
                        mCommandCallBack);
            }
        }).start();
    }

    /**
     * One reply handler for the disk check (command 1), the format (26) and auto-login (4). View
     * changes made here go through runOnUiThread, and the delayed re-check goes through
     * mCheckUserHandler.
     */
    private M660XmlParser.UICallBackListener mCommandCallBack = new M660XmlParser.UICallBackListener() {
        public void onSuccessedSeq(int command, int cmdseq, int status) {
            switch (command) {
            case 1:
                mHardDiskStatus = M660XmlParser.getInstance(MagicLoginActivity.this).getHardDiskStatus();
                // A null state only adds a toast here; the flow below still continues.
                if (mHardDiskStatus == null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            DlnaApplication.showToast(R.string.new_server_version, Toast.LENGTH_LONG);
                        }
                    });

                }

                // Only statuses 100 and 109 change isHasDisk. Any other status keeps the value
                // left from an earlier run, and that value picks the branch below.
                if (status == 100) {
                    DlnaApplication.isHasDisk = true;
                    SharedPreferenceManager.getInstance().putBoolean("is_has_disk", true);
                } else if (status == 109) {
                    DlnaApplication.isHasDisk = false;
                    SharedPreferenceManager.getInstance().putBoolean("is_has_disk", false);
                }

                if (DlnaApplication.isHasDisk) {
                    Log.d(TAG, "Loading check disk , there is disk...........");

                    if (mHardDiskStatus == null) {
                        tryAutoLogin();
                    } else {
                        // Example: the text "124" parses to 124 and enters the retry branch, "122"
                        // goes to auto-login, and any other number opens the format dialog.
                        int harddiskstatus = Integer.parseInt(mHardDiskStatus);
                        switch (harddiskstatus) {
                        case 124: // 稍后重新检测硬盘，次数用完后提示格式化
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Blanking lastusername means a later tryAutoLogin finds an
                                    // empty name and shows the login views instead of logging in.
                                    SharedPreferenceManager.getInstance().putString("lastusername", "");
                                    mLoadingText.setText(R.string.formatting_harddisk);
                                }
                            });
                            mRetryTime--;
                            if (mRetryTime >= 0) {
                                // Removing pending messages before posting again keeps at most one
                                // delayed re-check queued on this handler.
                                mCheckUserHandler.removeMessages(SENDCHECKDISK);
                                mCheckUserHandler.sendEmptyMessageDelayed(SENDCHECKDISK, CHECKINTERVAL);
                            } else {
                                // The retries are used up, so the progress views give way to the
                                // format dialog.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        SharedPreferenceManager.getInstance().putString("lastusername", "");
                                        dismissPb();
                                        showHardDiskFormatDlg();

                                    }
                                });
                            }
                            break;

                        case 122:
                            tryAutoLogin();
                            break;

                        default: // 其他情况不再详细区分
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    SharedPreferenceManager.getInstance().putString("lastusername", "");
                                    dismissPb();
                                    showHardDiskFormatDlg();
                                }
                            });
                            break;
                        }
                    }
                } else {
                    // No disk: after a 200 ms pause the stored login is cleared and the home
                    // screen opens.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {

                                e.printStackTrace();

                            }
                            Log.d(TAG, "Loading check disk , there is no disk...........");
                            ClearLoginSharePerference.clearLoginDatas();
                            goHomeActivity();
                        }
                    });
                }
                break;

            case 26:
                // On status 100 the disk-check text comes back and auto-login follows. Any other
                // status reopens the format dialog so the user can retry or skip.
                if (100 == status) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            DlnaApplication.showToast(R.string.format_disk_succeed, Toast.LENGTH_LONG);
                            mLoadingText.setText(R.string.magic_loading_checkharddisk);
                        }
                    });

                    tryAutoLogin();
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dismissPb();
                            DlnaApplication.showToast(R.string.format_disk_fail, Toast.LENGTH_LONG);
                            showHardDiskFormatDlg();
                        }
                    });

                }

                break;

            case 4:

                // Status 100 stores the uid and mLastUserName in the application statics and
                // preferences, clears the backup directory, and sends upLoadItem from a new thread
                // with no callback, then opens home. Any other status falls back to the login
                // views.
                if (100 == status) {
                    DlnaApplication.mUid = M660XmlParser.getInstance(MagicLoginActivity.this).getUid();
                    SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);
                    DlnaApplication.mUserName = mLastUserName;
                    SharedPreferenceManager.getInstance().putString("username", mLastUserName);
                    /*
                     * 清理备份目录
                     */
                    M660XmlParser.getInstance(MagicLoginActivity.this).clearBackUpDir();
                    /*
                     * 上报给门禁
                     */
                    new Thread(new Runnable() {
                        public void run() {
                            String indataParam = "sdfsdf#0#skdjfldjfj#0";
                            M660XmlParser.getInstance(MagicLoginActivity.this).upLoadItem(
                                    ++MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(), indataParam, null);
                        }
                    }).start();
                    
                    // Writing lastusername again keeps this name for the next auto-login.
                    // loadbyname and isLoadingByName mark the session as a login by name.
                    SharedPreferenceManager.getInstance().putString("lastusername", mLastUserName);
                    SharedPreferenceManager.getInstance().putBoolean("loadbyname", true);
                    DlnaApplication.isLoadingByName = true;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            goHomeActivity();
                        }
                    });
                } else {// 免密登录失败
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showLoginViews();
                        }
                    });
                }

                break;

            default:
                break;
            }
        }

        // A failed auto-login (4) shows the login views. A failed format (26) reopens the format
        // dialog. A failed disk check (1) clears the stored login and opens home. Other commands
        // are only logged.
        public void onError(int command, int cmdseq, int errorType) {
            Log.d(TAG, ".....command = " + command + ", cmdseq = " + cmdseq + ", errorType = " + errorType);
            switch (command) {
            // 登录失败，显示登录界面
            case 4:
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoginViews();
                    }
                });
                break;

            case 26:

                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissPb();
                        DlnaApplication.showToast(R.string.format_disk_fail, Toast.LENGTH_LONG);
                        showHardDiskFormatDlg();
                    }
                });

                break;

            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ClearLoginSharePerference.clearLoginDatas();
                        goHomeActivity();
                    }
                });
                break;
            default:
                break;
            }
        }
    };

    /**
     * SINGLE_TOP with CLEAR_TOP reuses a MainHomeActivity already on the back stack and removes
     * the screens above it. The fromloading extra is set to true, and finish removes this screen.
     */
    private void goHomeActivity() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainHomeActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("fromloading", true);
        intent.putExtras(extras);
        startActivity(intent);
        finish();
    }

    /**
     * Reads the last name with an empty default, so a missing key and a blanked one both lead to
     * the login views. Otherwise, a UI-thread step updates the text and starts a thread that sends
     * the login for that name, and the answer arrives in mCommandCallBack as command 4.
     */
    private void tryAutoLogin() {
        mLastUserName = SharedPreferenceManager.getInstance().getString("lastusername", "");
        if (!mLastUserName.equals("")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mLoadingText.setText(R.string.magic_loading_checkharddisk);
                    new Thread(new Runnable() {
                        public void run() {
                            String indataparam = "123456#12111111#";
                            M660XmlParser.getInstance(MagicLoginActivity.this).magicLogin(
                                    ++MagicBoxClientActivityEvent.commandId, mLastUserName, indataparam, mCommandCallBack);
                        }
                    }).start();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    showLoginViews();
                }
            });
        }
    }

    /**
     * Reply to the user-name request. On status 100, a list with at least one name goes to the
     * adapter and handler refreshes the view, while an empty or null list leaves the screen as it
     * was. Any other status, or an error, shows the retry dialog.
     */
    private M660XmlParser.UICallBackListener mUserListCommandCallBack = new M660XmlParser.UICallBackListener() {

        @Override
        public void onError(int command, int cmdseq, final int errorType) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showGetUserErrorDialog(errorType, 0);
                }
            });
        }

        @Override
        public void onSuccessedSeq(int command, int cmdseq, final int status) {
            if (100 == status) {
                /* 成功后执行操作 */

                mUserList = M660XmlParser.getInstance(MagicLoginActivity.this).getUserList();
                if (mUserList != null && mUserList.size() > 0) {
                    mListAdapter.setList(mUserList);
                    handler.sendEmptyMessage(0);
                }
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showGetUserErrorDialog(-1, status);
                    }
                });
            }
        }
    };

    /**
     * Reply to a login picked from the list. Status 100 stores the session the same way
     * auto-login does and opens the home screen; any other status shows the login error.
     */
    private M660XmlParser.UICallBackListener mLoginCommandCallBack = new M660XmlParser.UICallBackListener() {

        // The non-cancelable progress dialog is closed first, so it does not stay up under the
        // error dialog.
        @Override
        public void onError(int command, int cmdseq, final int errorType) {
            runOnUiThread(new Runnable() {
                public void run() {
                    dismiss_login_dialog();
                    showLoginErrorDialog(errorType);
                }
            });
        }

        @Override
        public void onSuccessedSeq(int command, int cmdseq, final int status) {
            if (100 == status) {
                /* 成功后执行操作 */
                DlnaApplication.mUid = M660XmlParser.getInstance(MagicLoginActivity.this).getUid();
                SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);
                // username is the name set by the list click that started this login.
                DlnaApplication.mUserName = username;
                SharedPreferenceManager.getInstance().putString("username", username);
                SharedPreferenceManager.getInstance().putString("lastusername", username);
                SharedPreferenceManager.getInstance().putBoolean("loadbyname", true);
                DlnaApplication.isLoadingByName = true;
                /*
                 * 清理备份目录
                 */
                M660XmlParser.getInstance(MagicLoginActivity.this).clearBackUpDir();
                /*
                 * 上报给门禁
                 */
                new Thread(new Runnable() {
                    public void run() {
                        String indataParam = "sdfsdf#0#skdjfldjfj#0";
                        M660XmlParser.getInstance(MagicLoginActivity.this).upLoadItem(
                                ++MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(), indataParam, null);
                    }
                }).start();

                // goToActivity opens home the same way goHomeActivity does, and also closes the
                // progress dialog after finishing.
                runOnUiThread(new Runnable() {
                    public void run() {
                        goToActivity();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismiss_login_dialog();
                        // The reply status goes through the same message lookup that error types
                        // use.
                        showLoginErrorDialog(status);
                    }
                });
            }
        }
    };

    /**
     * Replaces the progress views with the register and show-list buttons, then asks for the user
     * list. It runs when there is no stored name to log in with or when auto-login fails.
     */
    private void showLoginViews() {
        mLoadingPb.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
        mShowList.setVisibility(View.VISIBLE);
        mCreateBtn.setVisibility(View.VISIBLE);

        getAllUsers();
    }

    private AdapterView.OnItemClickListener mItemclickListerner = new AdapterView.OnItemClickListener() {
        // With no network, only the WiFi dialog appears. Otherwise the progress dialog opens
        // before the request so it covers the whole wait, and the reply goes to
        // mLoginCommandCallBack rather than mCommandCallBack.
        public void onItemClick(AdapterView<?> groupView, View view, int position, long id) {
            if (!NetworkIpUtil.checkNetworkStatus(MagicLoginActivity.this)) {
                showWiFIDialog();
            } else {
                show_login_dialog();
                username = mUserList.get(position); // 按缺省密码免密登录
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String indataparam = "123456#12111111#";
                        M660XmlParser.getInstance(MagicLoginActivity.this).magicLogin(++MagicBoxClientActivityEvent.commandId,
                                username, indataparam, mLoginCommandCallBack);
                    }
                }).start();
            }
        }

    };

    /**
     * After finishing, back also ends the whole process with System.exit(0) instead of only
     * leaving this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        System.exit(0);
    }

    /**
     * Sends the disk check from a background thread with a new command id, and the reply reaches
     * mCommandCallBack as command 1. It runs once the IP is found and again for each SENDCHECKDISK
     * message.
     */
    private void checkHarddiskComm() {
        new Thread(new Runnable() {
            public void run() {
                M660XmlParser.getInstance(MagicLoginActivity.this).checkDiskExist(++MagicBoxClientActivityEvent.commandId,
                        mCommandCallBack);
            }
        }).start();
    }

    /**
     * Hides the spinner and its text together. showPb below is its reverse.
     */
    private void dismissPb() {
        mLoadingPb.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }

    private void showPb() {
        mLoadingPb.setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for all user names from a background thread, with mUserListCommandCallBack as the
     * receiver.
     */
    private void getAllUsers() {
        new Thread(new Runnable() {
            public void run() {
                M660XmlParser.getInstance(MagicLoginActivity.this).getAllUserName(++MagicBoxClientActivityEvent.commandId,
                        mUserListCommandCallBack);
            }
        }).start();
    }

    // 获取网关Ip超时提示
    private void showInitGateWayDialog() {
        // The left button clears the stored login and enters the app without the device. The right
        // button, or cancelling, closes this screen.
        EspeciallyAlertDialog initGateDialog = new EspeciallyAlertDialog(this);
        initGateDialog.setDefaultText(R.string.alert_title, R.string.find_fail_initgateway, R.string.enter_app,
                R.string.magic_know_msg);
        initGateDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {
            public void leftClick(Dialog dialog, View v) {
                dialog.dismiss();
                Log.d(TAG, "enter in no disk mold...........");
                ClearLoginSharePerference.clearLoginDatas();
                goHomeActivity();
            }

            public void rigntClick(Dialog dialog, View v) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        initGateDialog.show();
    }

    /*
     * 设置WiFi网络超时提示，引导用户进入登录
     */
    private void showSetWLANGuideDialog() {
        // Offers the same choices as the gateway dialog, but with the WLAN hint text.
        EspeciallyAlertDialog initGateDialog = new EspeciallyAlertDialog(this);
        initGateDialog.setDefaultText(R.string.alert_title, R.string.set_wlan_to_enable_mytime, R.string.enter_app,
                R.string.magic_know_msg);
        initGateDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {
            public void leftClick(Dialog dialog, View v) {
                dialog.dismiss();
                ClearLoginSharePerference.clearLoginDatas();
                goHomeActivity();
            }

            public void rigntClick(Dialog dialog, View v) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        initGateDialog.show();
    }

    /**
     * The right button opens the system Wi-Fi settings through the android.settings.WIFI_SETTINGS
     * action. The left button and cancelling only close the dialog, so the user list stays usable.
     */
    private void showWiFIDialog() {
        EspeciallyAlertDialog wifiSettingDialog = new EspeciallyAlertDialog(this);
        wifiSettingDialog.setDefaultText(R.string.alert_title, R.string.wifi_off_msg, R.string.igonor_notice,
                R.string.wifi_setting);
        wifiSettingDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {
            public void leftClick(Dialog dialog, View v) {
                dialog.dismiss();
            }

            public void rigntClick(Dialog dialog, View v) {
                dialog.dismiss();
                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                startActivity(intent);

            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        wifiSettingDialog.show();
    }

    // 登录错误提示
    private void showLoginErrorDialog(int errorType) {
        // The message is the text that CommErrorStringUtil maps from errorType, followed by the
        // error_to_enter string.
        String noticeContent = CommErrorStringUtil.getCommErrorStrings(this, errorType)
                + getResources().getString(R.string.error_to_enter);
        EspeciallyAlertDialog loginErrorDialog = new EspeciallyAlertDialog(this);
        loginErrorDialog.setDefaultText(R.string.alert_title, noticeContent, R.string.cancel, R.string.enter_app);
        loginErrorDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

            public void leftClick(Dialog dialog, View v) {
                dialog.dismiss();
            }

            // Entering anyway clears the stored login data and opens home through goToActivity.
            public void rigntClick(Dialog dialog, View v) {
                dialog.dismiss();
                ClearLoginSharePerference.clearLoginDatas();
                runOnUiThread(new Runnable() {
                    public void run() {
                        goToActivity();
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        loginErrorDialog.show();
    }

    // 获取用户错误提示
    private void showGetUserErrorDialog(int errorType, int status) {
        // The right button sends the user-name request again with a new command id to the same
        // callback, so another failure brings this dialog back.
        String noticeContent = getResources().getString(R.string.get_all_user_error);
        EspeciallyAlertDialog checkErrorDialog = new EspeciallyAlertDialog(this);
        checkErrorDialog.setDefaultText(R.string.alert_title, noticeContent, R.string.magic_know_msg, R.string.try_find_again);
        checkErrorDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {
            public void leftClick(Dialog dialog, View v) {
                dialog.dismiss();
            }

            public void rigntClick(Dialog dialog, View v) {
                dialog.dismiss();
                new Thread(new Runnable() {
                    public void run() {
                        M660XmlParser.getInstance(MagicLoginActivity.this).getAllUserName(++MagicBoxClientActivityEvent.commandId,
                                mUserListCommandCallBack);
                    }
                }).start();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        checkErrorDialog.show();
    }

    private void show_login_dialog() {
        // The window size, gravity and content are set after show(), because AlertDialog builds
        // its own content when it is first shown and would replace an earlier setContentView.
        mloginDialog = new AlertDialog.Builder(this).create();
        mloginDialog.setCancelable(false);
        mloginDialog.show();
        Window window = mloginDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.loading_progressbar);
    }

    private void dismiss_login_dialog() {
        // Does nothing when no login dialog was created or it is already hidden.
        if (mloginDialog != null && mloginDialog.isShowing()) {
            mloginDialog.dismiss();
        }
    }

    private void goToActivity() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainHomeActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("fromloading", true);
        intent.putExtras(extras);
        startActivity(intent);
        finish();
        dismiss_login_dialog();
    }

    // 格式化硬盘对话框
    private void showHardDiskFormatDlg() {
        // Builds the format prompt from formatharddiskdlg. The left button skips formatting,
        // clears the login data and opens home. The right button checks the typed password as user
        // admin through CheckUserLegalityByATP, whose answer arrives in mCheckUserHandler.
        View view = LayoutInflater.from(this).inflate(R.layout.formatharddiskdlg, null);
        final EditText pwdEdit = (EditText) view.findViewById(R.id.format_password_input);
        final Dialog dialog = new Dialog(this, R.style.ott_process_dialog);
        // Touches outside are ignored, but back still cancels the dialog, and the cancel listener
        // then finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
            }
        });
        dialog.setContentView(view);
        Button leftbtn = (Button) view.findViewById(R.id.format_dialog_enter_btn);
        Button rightbtn = (Button) view.findViewById(R.id.format_dialog_format_btn);
        leftbtn.setText(R.string.format_dialog_not);
        rightbtn.setText(R.string.format_dialog_sure);

        leftbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                mLoadingText.setText(R.string.magic_loading_checkharddisk);
                showPb();
                ClearLoginSharePerference.clearLoginDatas();
                goHomeActivity();
            }
        });
        rightbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String pwdInput = pwdEdit.getText().toString();
                Log.d(TAG, "pwdInput received");

                mLoadingText.setText(R.string.format_checking_user);
                showPb();

                boolean checkresult = checkUserInput(pwdInput);
                // An empty entry only shows a toast and hides the spinner; the dialog stays open
                // for another try.
                if (!checkresult) {
                    DlnaApplication.showToast(R.string.format_input_password, Toast.LENGTH_SHORT);
                    dismissPb();
                } else {
                    dialog.dismiss();
                    // The typed text goes through Base64SHA.encryptSha256, and only that result is
                    // given to the checker.
                    String password = Base64SHA.encryptSha256(pwdInput);
                    mCheckUserByATP = new CheckUserLegalityByATP(mCheckUserHandler, "admin", password);
                    // The request address is the phone's own address from NetworkIpUtil, the same
                    // value used for the device lookup.
                    mCheckUserByATP.setRequestUrl(NetworkIpUtil.getIPAddress(MagicLoginActivity.this));
                    mCheckUserByATP.startCheckUser();
                }
            }
        });
        dialog.show();
    }

    /**
     * Accepts any text of length one or more, including text made only of spaces.
     */
    private boolean checkUserInput(String pwdinput) {
        return pwdinput != null && !TextUtils.isEmpty(pwdinput);
    }

}
