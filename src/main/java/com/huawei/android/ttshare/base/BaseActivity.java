/*
 * Serves as the common base for the app's activities. On creation it joins the application's
 * activity list, records display metrics in shared globals once and builds a renderer popup.
 * Resume and pause keep a global running flag and current activity, and update the music
 * notification once the app leaves the top. Starts and finishes drop full screen and apply slide
 * transitions at most once per pause cycle, and toast and dialog helpers reuse a single instance
 * each. Wi-Fi callbacks go through a handler that starts a disk check; its reply can trigger an
 * auto-login, which on success saves the user state and restarts backup.
 */
package com.huawei.android.ttshare.base;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.listener.DLNAServiceStateListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.MyTimeRestartBackUp;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.service.MyBroadcastReceiver;
import com.huawei.android.ttshare.ui.LoadingActivity;
import com.huawei.android.ttshare.ui.fragment.DoBackUpCallback;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.popup.DMRListPopupWindow;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DownLoadFile;
import com.huawei.android.ttshare.util.FileInfo;
import com.huawei.android.ttshare.util.FileUpLoadUtil;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;
import com.huawei.android.ttshare.util.magicbox.BackupService;
import com.huawei.android.ttshare.util.notification.NotificationMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends FragmentActivity implements DLNAServiceStateListener,
        MyBroadcastReceiver.CallBackActivity {
    private static final int MSG_WIFI_ISLOST = 0;

    private static final int MSG_WIFI_ISCONNECT = 1;

    /**
     * Used as a delay in milliseconds (3 seconds) before a lost-Wi-Fi message is handled, so that
     * a reconnect inside that window can cancel it.
     */
    private static final int MSG_WIFI_TIMEOUT = 3000;

    private final String TAG = "IShare.BaseActivity";

    /**
     * True between onResume and onPause, so subclasses can tell whether the activity is in the
     * foreground.
     */
    protected boolean mIsResuming = false;

    protected EspeciallyAlertDialog mEspeciallyDialog;

    /**
     * One toast is shared by both showToast overloads, so a new message replaces the visible one
     * instead of queuing behind it.
     */
    private Toast mToast;

    /**
     * Limits transition animations to one per pause cycle. It is set once start, startForResult or
     * finish applies an animation, and reset in onPause.
     */
    private boolean hasPreAnimation = false;

    /**
     * Only the two start methods check this; finish animates regardless.
     */
    private boolean mEnableActivityAnim = true;

    private DMRListPopupWindow mPopupWindow;

    /**
     * Created anew by each upLoad call. getFileInfoList reads it, so it needs an earlier upLoad.
     */
    protected FileUpLoadUtil upLoadUtil;

    protected String mIpString = null;

    protected String mImageDir = null;

    /**
     * Created lazily on the first Wi-Fi message, then reused to show and close the lost-Wi-Fi
     * dialog.
     */
    protected EspeciallyAlertDialog mWifidialog = null;

    /**
     * Holds the hard-disk status text from the last check-disk reply. It is null or text parsed as
     * an integer.
     */
    private String mHardDiskStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((DlnaApplication) getApplication()).addActivity(this);
        setScreenProperty();
        // Each activity owns its own popup, exposed through getHoldPopupWindow.
        mPopupWindow = new DMRListPopupWindow(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        mIsResuming = true;
        // Marks the app as foreground and records this activity in shared globals before the
        // framework resume; onPause clears the flag again.
        GlobalVariables.setAPP_RUNNING_FLAG(true);
        GlobalVariables.setActivity(this);
        super.onResume();
        // 取消所有通知
        NotificationMgr.getInstance(this).cancelMusicNotification();
    }

    @Override
    protected void onPause() {
        mIsResuming = false;
        super.onPause();
        GlobalVariables.setAPP_RUNNING_FLAG(false);
        // Reset so that the next navigation from this activity can animate again.
        hasPreAnimation = false;
        // If DlnaApplication.isTopActivity() is true at pause time, the check is repeated 500 ms
        // later on a Timer thread, and the notification is updated only if it has turned false by
        // then. Otherwise the notification is updated at once on this thread.
        boolean isTopActivity = DlnaApplication.isTopActivity();
        if (isTopActivity) {
            TimerTask task = new TimerTask() {
                public void run() {
                    boolean isStillTopActivity = DlnaApplication.isTopActivity();
                    if (!isStillTopActivity) {
                        updateMusicNotification();
                    }
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 500);
        } else {
            updateMusicNotification();
        }
    }

    /**
     * Reflects the audio playback state in the music notification. It does nothing when there is
     * no playing info or the playing device id is "-2". Play states 1, 2 and 3 count as playing;
     * any other state cancels the music notification. For example, state 1 posts it with the last
     * flag true, and state 2 posts it with false.
     */
    private void updateMusicNotification() {
        List<PlayingInfo> infos = MediaPlayerManager.getInstance().getPlayingInfo();
        if (infos != null && !infos.isEmpty()) {

            String deviceId = MediaPlayerManagerUtils.getPlayingDevice("audio");
            boolean isPlaying = false;
            int playState = 0;
            if (!deviceId.equals("-2")) {
                playState = MediaPlayerManager.getInstance().getPlayState(2, deviceId);
                if ((playState == 2 || playState == 3 || playState == 1)
                        && MediaPlayerManager.getInstance().getPlayingInfo().size() != 0) {
                    isPlaying = true;
                }

                if (isPlaying) {
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Clears every notification this app has shown before posting, so only the
                    // refreshed music notification remains.
                    nm.cancelAll();
                    DebugLog.i(TAG, "updateMusicNotification-----onPause");
                    if (playState == 1) {
                        NotificationMgr.getInstance(this).updateMusicNotification(isPlaying, deviceId, true);
                    } else {
                        NotificationMgr.getInstance(this).updateMusicNotification(isPlaying, deviceId, false);

                    }
                } else {
                    NotificationMgr.getInstance(this).cancelMusicNotification();
                }
            }
        }
    }

    /**
     * 根据路径转FileInfo
     */
    public List<FileInfo> convertToFileInfo(PlayListItemInfo mSelectedItemInfos) {
        // Returns a one-entry list for a non-null item and an empty list for null. The single
        // FileInfo is filled from the item node's data path.
        List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
        FileInfo mFileInfo = new FileInfo();

        // 路径赋值
        if (mSelectedItemInfos != null) {
            String mFilePath = mSelectedItemInfos.getItemNode().getData();
            // Takes the text after the last slash, so "/sdcard/a/b.mp3" gives "b.mp3". A path with
            // no slash gives lastIndexOf -1, plus 1 is 0, so the whole string is kept.
            String fileName = mFilePath.substring(mFilePath.lastIndexOf("/") + 1, mFilePath.length());
            String MediaType = mSelectedItemInfos.getItemMediaType();
            // The media type maps image to 1, audio to 2 and video to 3. Any other type keeps 0.
            int mFileType = 0;

            if (MediaType.equals("image")) {
                mFileType = 1;
            } else if (MediaType.equals("audio")) {
                mFileType = 2;
            } else if (MediaType.equals("video")) {
                mFileType = 3;
            }
            mFileInfo.setFileType(mFileType);
            mFileInfo.setFilePath(mFilePath);
            mFileInfo.setFileName(fileName);
            fileInfoList.add(mFileInfo);
        }
        return fileInfoList;
    }

    /**
     * Uploads one item to the device at deviceIp, with the per-media directories passed through
     * and progress reported to mBackUpCallBack. Each call replaces upLoadUtil, so getFileInfoList
     * afterwards sees only the latest list.
     */
    public void upLoad(String deviceIp, PlayListItemInfo mSelectedItemInfos, String imageDir, String audioDir,
            String videoDir, DoBackUpCallback mBackUpCallBack) {
        List<FileInfo> fileInfoList = convertToFileInfo(mSelectedItemInfos);
        upLoadUtil = new FileUpLoadUtil();
        upLoadUtil.setUpLoadList(fileInfoList);
        upLoadUtil.setImageUpLoadDir(imageDir);
        upLoadUtil.setAudioUpLoadDir(audioDir);
        upLoadUtil.setVideoUpLoadDir(videoDir);
        // The upload endpoint is an HTTP page on port 80 of the given device address.
        upLoadUtil.setUrlStr("http://" + deviceIp + ":80/mnt/.lighttpd/accept.php");
        upLoadUtil.setCallBack(mBackUpCallBack);
        upLoadUtil.startUpLoad();
    }

    public List<FileInfo> getFileInfoList() {
        return upLoadUtil.getUpLoadList();
    }

    /**
     * 根据路径下载文件
     */
    public void downLoadFile(PlayListItemInfo mSelectedItemInfos, String mStoragePath, Handler mDownloadHandler) {
        // Wraps the item's data URL in a one-element list and hands it to DownLoadFile.downFile
        // together with the caller's handler and storage path.
        List<String> urlString;
        urlString = new ArrayList<String>();
        String urlStr = mSelectedItemInfos.getItemNode().getData();
        urlString.add(urlStr);
        if (urlString.size() > 0) {
            DownLoadFile.downFile(mDownloadHandler, urlString, mStoragePath);
        }
    }
    
    /**
     * Uses the same one-URL wrapping as downLoadFile, but takes the URL directly and sends it to
     * DownLoadFile.shareDownFile.
     */
    public void downLoadIcon(String listString, String mStoragePath, Handler mDownloadHandler) {
        List<String> urlString;
        urlString = new ArrayList<String>();
        urlString.add(listString);
        DownLoadFile.shareDownFile(mDownloadHandler, urlString, mStoragePath);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // LoadingActivity stays a DLNA state listener past onStop; every other activity is removed
        // from the listeners here.
        if (!(this instanceof LoadingActivity)) {
            ListenerManager.getInstance().removeDLNAServiceStateListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending Wi-Fi messages, so a delayed lost-Wi-Fi message is not handled after the
        // activity is gone.
        mWifiHandler.removeCallbacksAndMessages(null);
        // Subclass hook, empty here, that runs before the activity leaves the application's list.
        releaseResource();
        ((DlnaApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

    /**
     * 设置是否有切换动画<br>
     * 你必须在startActivity前调用
     */
    public void setActivityAnimationEnabled(boolean enabled) {
        mEnableActivityAnim = enabled;
    }

    public boolean getActivityAnimationEnabled() {
        return mEnableActivityAnim;
    }

    protected Context getThis() {
        return this;
    }

    /**
     * @param duration 显示时长{@link Toast#LENGTH_SHORT} {@link Toast#LENGTH_LONG}
     */
    protected void showToast(int resId, int duration) {
        // Off the main thread, the call is re-posted through runOnUiThread, which calls back into
        // this method on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            showToastOnUiThread(resId, duration);
            return;
        }
        if (mToast != null) {
            mToast.setText(resId);
            mToast.setDuration(duration);
        } else {
            // Show on thread
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            mToast = Toast.makeText(getThis(), resId, duration);
        }
        mToast.show();
    }

    /**
     * Unlike the resource-id overload, this one does not switch threads. Callers off the UI thread
     * should use showToastOnUiThread(String, int).
     */
    protected void showToast(String text, int duration) {
        if (mToast != null) {
            mToast.setText(text);
            mToast.setDuration(duration);
        } else {
            mToast = Toast.makeText(getThis(), text, duration);
        }
        mToast.show();
    }

    /**
     * 强制隐藏Toast，您也可以调用{@link android.widget.Toast#cancel()}
     */
    protected void hiddenToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * Use for thread
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public void showToastOnUiThread(final int resId, final int duration) {
        runOnUiThread(new Runnable() {
            public void run() {
                showToast(resId, duration);
            }
        });
    }

    public void showToastOnUiThread(final String info, final int duration) {
        runOnUiThread(new Runnable() {
            public void run() {
                showToast(info, duration);
            }
        });
    }

    /**
     * Reuses one dialog per activity. Each call replaces its text and button listener before
     * showing it.
     */
    protected void showEspeciallyDialog(int resId, EspeciallyAlertDialog.OnBtnClickListener listener) {
        if (mEspeciallyDialog == null) {
            mEspeciallyDialog = new EspeciallyAlertDialog(getThis());
        }
        mEspeciallyDialog.setContentText(getThis().getString(resId));
        mEspeciallyDialog.setBtnListener(listener);
        mEspeciallyDialog.show();
    }

    protected void hiddenEspeciallyDialog() {
        if (mEspeciallyDialog != null) {
            mEspeciallyDialog.close();
        }
    }

    protected void releaseResource() {
    }

    @Override
    public void finish() {
        maybeCancelFullScreen();
        super.finish();
        // The finish transition ignores setActivityAnimationEnabled and is skipped only if an
        // animation already ran since the last pause.
        if (!hasPreAnimation) {
            showFinishActivityAnimation();
            hasPreAnimation = true;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        maybeCancelFullScreen();
        super.startActivity(intent);
        // overridePendingTransition affects the transition just requested, so it must follow the
        // start call. hasPreAnimation stops a second start or finish before the next onPause from
        // overriding it again.
        if (!hasPreAnimation && mEnableActivityAnim) {
            showStartActivityAnimation();
            hasPreAnimation = true;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        maybeCancelFullScreen();
        super.startActivityForResult(intent, requestCode);
        if (!hasPreAnimation && mEnableActivityAnim) {
            showStartActivityAnimation();
            hasPreAnimation = true;
        }
    }

    protected void showStartActivityAnimation() {
        overridePendingTransition(R.anim.activity_push_left_in, R.anim.activity_push_left_out);
    }

    protected void showFinishActivityAnimation() {
        overridePendingTransition(R.anim.activity_push_right_in, R.anim.activity_push_right_out);
    }

    protected boolean isFullScreen() {
        int flag = getWindow().getAttributes().flags;
        // Tests the FLAG_FULLSCREEN bit of the current window flags.
        return (flag & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    protected void maybeCancelFullScreen() {
        // Only outside landscape, sets FLAG_FORCE_NOT_FULLSCREEN so the status bar comes back
        // before leaving. A landscape full-screen window is left as it is.
        if (isFullScreen()
                && getResources().getConfiguration().orientation
                        != android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    protected void setScreenProperty() {
        // A zero width means the metrics were never taken. The first activity created fills the
        // globals, and later ones skip this, so the values are never refreshed after a rotation.
        if (GlobalVariables.SCREEN_WIDTH == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            GlobalVariables.SCREEN_WIDTH = dm.widthPixels;
            GlobalVariables.SCREEN_HEIGHT = dm.heightPixels;
            GlobalVariables.DENSITY_DPI = dm.densityDpi;
            GlobalVariables.DENSITY = dm.density;
        }
    }

    @Override
    public void onDLNAServiceStarted() {
    }

    @Override
    public void onDLNAServiceStopped() {
        // The DLNA callback may arrive off the main thread; showToast(int, int) moves itself onto
        // the UI thread in that case.
        showToast(R.string.dlna_service_stopped, Toast.LENGTH_SHORT);
    }

    @Override
    public void onDLNAServiceChanging() {
    }

    @Override
    public void doActivity(int responseType, Intent intent) {
    }

    protected void dismissProgress() {
    }

    public DMRListPopupWindow getHoldPopupWindow() {
        return mPopupWindow;
    }

    /**
     * AutoLoginCallBack
     */
    private M660XmlParser.UICallBackListener autoLoginCallBack = new M660XmlParser.UICallBackListener() {

        // Only status 100 acts. It stores the parser's uid in DlnaApplication and under "uid",
        // copies "lastusername" to "username", and sets the disk and load-by-name flags true both
        // in memory and in preferences. Any other status is ignored.
        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status) {
            if (100 == status) {
                DlnaApplication.mUid = M660XmlParser.getInstance(getThis()).getUid();
                SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);
                DlnaApplication.mUserName = SharedPreferenceManager.getInstance().getString(
                        "lastusername", "");
                SharedPreferenceManager.getInstance().putString("username",
                        DlnaApplication.mUserName);
                // 重新登陆成功后,要更改shareprefrene存储的值
                DlnaApplication.isHasDisk = true;
                SharedPreferenceManager.getInstance().putBoolean("is_has_disk",
                        true);
                DlnaApplication.isLoadingByName = true;
                SharedPreferenceManager.getInstance().putBoolean("loadbyname", true);
                // On the UI thread, the first HomeActivity found in the application's list
                // refreshes its user name, and then backup is restarted.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        List<Activity> activitylist = ((DlnaApplication) getApplication()).getActivityList();

                        for (Activity act : activitylist) {
                            if (act instanceof HomeActivity) {
                                final HomeActivity activity = (HomeActivity) act;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        activity.showUserName();
                                    }
                                });
                                // Stops at the first HomeActivity, so at most one is refreshed.
                                break;
                            }
                        }
                        Log.d("backup", "autologin success restart backup ......");
                        MyTimeRestartBackUp.reStartBackUp(getApplication());
                    }
                });

                // The backup directory is cleared on the calling thread right after the UI work is
                // posted, not after it runs.
                M660XmlParser.getInstance(getThis()).clearBackUpDir();

                // The upload request runs on a new thread with a fresh command id: the
                // pre-increment turns a shared id of 7 into 8 and sends 8.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String indataParam = "sdfsdf#0#skdjfldjfj#0";
                        M660XmlParser.getInstance(getThis()).upLoadItem(
                                ++MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(), indataParam,
                                null);

                    }
                }).start();

            }

        }

        // Any auto-login communication error stops backup at once and, on the UI thread, sends the
        // user to the phone tab.
        @Override
        public void onError(int command, int cmdseq, int errorType) {
            cancelBackupAtOnce();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    CommErrorStringUtil.goToPhoneTab(getApplication());
                }
            });
        }
    };

    /**
     * send msg
     */
    public Handler mWifiHandler = new Handler() {

        // The handler is created with the activity, so messages run on the main thread's looper
        // and may touch the dialog directly.
        @Override
        public void handleMessage(Message msg) {
            if (mWifidialog == null) {
                mWifidialog = new EspeciallyAlertDialog(getThis());
            }
            switch (msg.what) {
                case MSG_WIFI_ISLOST:
                    // A lost message acts only when logged in by name. If checkNetworkStatus
                    // returns true by the time this delayed message runs, the disk check is
                    // restarted; otherwise the lost-Wi-Fi dialog is shown.
                    if (DlnaApplication.isLoadingByName) {
                        boolean wifiIsOnLost = NetworkIpUtil.checkNetworkStatus(getThis());
                        if (wifiIsOnLost) {
                            keepConnect();
                        } else {
                            CommErrorStringUtil.showWifiLostDialog(getThis(), mWifidialog, getApplication());
                        }
                    }
                    break;
                case MSG_WIFI_ISCONNECT:
                    // When not logged in by name, a disk check runs on a worker thread, and its
                    // reply may lead to auto-login. Otherwise the lost-Wi-Fi dialog is closed, and
                    // the disk check repeats only if checkNetworkStatus returns true.
                    if (!DlnaApplication.isLoadingByName) {
            			new Thread(new Runnable() {
            				public void run() {
            					M660XmlParser.getInstance(BaseActivity.this).checkDiskExist(
            							++MagicBoxClientActivityEvent.commandId,
            							mCheckDiskCallBack);
            				}
            			}).start();
                    } else {
                        mWifidialog.close();
                        boolean wifiIsOnConnect = NetworkIpUtil.checkNetworkStatus(getThis());
                        if (wifiIsOnConnect) {
                            keepConnect();
                        } else {
                            Log.d(TAG, "wifiIsOnConnect = " + wifiIsOnConnect);
                        }
                    }
                    break;
            }
        }

    };

    /**
     * wifi联网失败，取消备份
     */
    private void cancelBackupAtOnce() {
        // Sends BackupService a start intent with backup_key 2. The error paths of both parser
        // callbacks use it.
        Intent startIntent = new Intent(getThis(), BackupService.class);
        startIntent.putExtra("backup_key", 2);
        startService(startIntent);
    }

    /**
     * 重新触发checkdisk
     */
    private void keepConnect() {
        // The disk check runs off the main thread, and its reply goes to mCheckDiskCallBack with a
        // fresh command id.
        new Thread(new Runnable() {
            public void run() {
                M660XmlParser.getInstance(BaseActivity.this).checkDiskExist(
                        ++MagicBoxClientActivityEvent.commandId,
                        mCheckDiskCallBack);
            }
        }).start();
    }

    /**
     * CheckDiskCallBack
     */
    private M660XmlParser.UICallBackListener mCheckDiskCallBack = new M660XmlParser.UICallBackListener() {

        // Logs the error type, then stops backup and goes to the phone tab, as the auto-login
        // error path does.
        @Override
        public void onError(int command, int cmdseq, int errorType) {
            Log.d(TAG, "check disk communication error......errorType = " + errorType);
            cancelBackupAtOnce();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    CommErrorStringUtil.goToPhoneTab(getApplication());
                }
            });
        }

        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status) {
            // Only command 1 is handled. Status 100 sets isHasDisk true and 109 sets it false,
            // both saved under is_has_disk; other statuses keep the earlier value. For example,
            // status 109 gives false and no login.
            switch (command) {
                case 1:
                    mHardDiskStatus = M660XmlParser.getInstance(BaseActivity.this).getHardDiskStatus();
                    if (status == 100) {
                        DlnaApplication.isHasDisk = true;
                        SharedPreferenceManager.getInstance().putBoolean(
                                "is_has_disk", true);
                    } else if (status == 109) {
                        DlnaApplication.isHasDisk = false;
                        SharedPreferenceManager.getInstance().putBoolean(
                                "is_has_disk", false);
                    }

                    if (DlnaApplication.isHasDisk) {
                        // With a disk flagged, auto-login is sent when the status text is null or
                        // parses to 122. It uses the last saved user name, and autoLoginCallBack
                        // takes the reply.
                        if (mHardDiskStatus == null
                                || 122 == Integer.parseInt(mHardDiskStatus)) {
                            String username = SharedPreferenceManager.getInstance().getString(
                                    "lastusername", "");
                            String indataparam = "123456#12111111#";
                            M660XmlParser.getInstance(getThis()).magicLogin(
                                    ++MagicBoxClientActivityEvent.commandId, username, indataparam,
                                    autoLoginCallBack);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void wifiIsLost() {
        // Both pending Wi-Fi messages are cleared first, so only the latest state is handled. A
        // connect within 3 seconds removes this delayed lost message before it runs.
        mWifiHandler.removeMessages(MSG_WIFI_ISLOST);
        mWifiHandler.removeMessages(MSG_WIFI_ISCONNECT);
        mWifiHandler.sendEmptyMessageDelayed(MSG_WIFI_ISLOST, MSG_WIFI_TIMEOUT);
        Log.d("backup", "wifi lost send msg");
    }

    @Override
    public void wifiIsConnect() {
        // A connect is handled at once and also cancels any lost message still waiting out its
        // delay.
        mWifiHandler.removeMessages(MSG_WIFI_ISLOST);
        mWifiHandler.removeMessages(MSG_WIFI_ISCONNECT);
        mWifiHandler.sendEmptyMessage(MSG_WIFI_ISCONNECT);
        Log.d("backup", "wifi connect send msg");
    }
}
