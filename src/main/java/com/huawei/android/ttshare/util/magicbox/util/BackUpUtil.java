/*
 * Runs a one-key backup of phone media files to a discovered box over HTTP, moving from readiness
 * checks to file collection to upload. canBackUp checks the backup switches, login, Wi-Fi and
 * device discovery in that order, and caches the file type and device address for later steps.
 * startDoBackUp collects files on a background thread and gets the result through getDataCallback,
 * which hands any files to startUpLoad and FileUpLoadUtil. mState and canStartUpLoad are shared by
 * these paths so stopDOBackUP can cancel whichever stage is running, and setDoneCallBack and
 * canBackUp must run before startDoBackUp.
 */
package com.huawei.android.ttshare.util.magicbox.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.ui.fragment.DoBackUpCallback;
import com.huawei.android.ttshare.util.FileInfo;
import com.huawei.android.ttshare.util.FileUpLoadUtil;

import java.util.List;

/**
 * 
 * 类说明：一键备份功能是被外部调用的接口类，实现回调 备份逻辑
 */
public class BackUpUtil
{

    private static final String TAG = "BackUpUtil";

    /**
     * Set by setDoneCallBack and used for data collection, the toast text and the broadcast.
     */
    private Context mContext;

    /**
     * Device address cached by isDeviceFind; startDoBackUp passes it to the collector and
     * startUpLoad builds the upload URL from it.
     */
    private String mIpStrings;

    /** 上传线程使用的地址固定后缀; the port (80 when none) comes with the device address */
    private static final String UPLOADURLSURFFIX = "/mnt/.lighttpd/accept.php";

    /** 上传线程使用的地址固定前缀 */
    private static final String URLPREFIX = "http://";

    /**
     * Created on the first getInstance call, so every caller shares all the state below.
     */
    private static BackUpUtil instance;

    private DoBackUpCallback mBackUpCallBack;//备份结束回调 后台监听备份结束

    private FileUpLoadUtil upLoadUtil;//上传线程管理类

    /** 获取数据的命令序号 */
    public static int mLastCmdseq = -1;

    /** 表明当前状态是否可以上传,如果在获取数据过程中取消了获取数据的命令,那么该值设为false */
    private boolean canStartUpLoad = true;

    /**
     * Name given to the background thread that collects the file list.
     */
    private static final String THREADNAME = "getDataThread";

    /** 0 表示没有操作 1表示正在获取数据列表 2表示开始上传数据 */
    private int mState = 0;

    /**
     * Type code set by isAutoSwitchOpen: 0 all, 1 image, 2 audio, 3 video, 4 image and audio, 5
     * image and video, 6 audio and video.
     */
    private int mBackUpFileType;

    private BackUpUtil()
    {
    }

    public static BackUpUtil getInstance()
    {
        if (instance == null)
        {
            Log.d("backup", TAG + ".....instance == null");
            instance = new BackUpUtil();
        }
        return instance;
    }

    /**
     * Returns 1 when backup can start, otherwise the code of the first failed check: 6 all
     * switches off (fileType 4 only), 2 not logged in, 3 Wi-Fi unavailable, 4 no device. For
     * example, fileType 4 with every switch off returns 6 before login is checked.
     */
    public int canBackUp(Context context, int fileType)
    {
        //检测用户是否设置了备份类型且所有备份开关都未打开
        if (4 == fileType)
        {
            if (!isAutoSwitchOpen())
            {
                Log.d("backup", TAG + ".....auto switch is all off");
                return 6;
            }
        }
        else
        {
            // Any other fileType backs up every type.
            mBackUpFileType = 0;
        }
        boolean userIsLogin = isUserLogin();
        if (!userIsLogin)
        {
            Log.d("backup", TAG + ".....user do not login...");
            return 2;//返回错误状态码 由调用方自行处理（如跳转到登录页面）
        }
        boolean wifiIsOn = isWifiOn(context);
        if (!wifiIsOn)
        {
            Log.d("backup", TAG + ".....check BackUp...wifi_off...");
            return 3;//返回错误状态码 由调用方自行处理（如提示需要连接wifi）
        }
        // Besides the check, this refreshes mIpStrings, which the later upload steps read.
        boolean deviceIsFind = isDeviceFind();
        if (!deviceIsFind)
        {
            Log.d("backup", TAG + ".....check BackUp...no discover...");
            return 4;//未发现设备
        }

        Log.d("backup", TAG + ".....can backup...");
        return 1;
    }

    /**
     * 判断备份设置中是否至少有一项备份开关是打开的 （图片 或 音乐 或视频）
     * 
     */
    public boolean isAutoSwitchNotAllOff()
    {
        // Reads the same three preference keys as isAutoSwitchOpen, each defaulting to false, but
        // leaves mBackUpFileType unchanged.
        boolean imageSwitch = SharedPreferenceManager.getInstance().getBoolean(
                "wifi_upload_photo", false);
        boolean audioSwitch = SharedPreferenceManager.getInstance().getBoolean(
                "wifi_upload_music", false);
        boolean videoSwitch = SharedPreferenceManager.getInstance().getBoolean(
                "wifi_upload_video", false);
        return (imageSwitch || audioSwitch || videoSwitch);
    }

    /**
     * 判断备份设置中是否至少有一项备份开关是打开的 （图片 或 音乐 或视频）,并据此设置备份类型
     * 
     */
    private boolean isAutoSwitchOpen()
    {
        boolean imageSwitch = SharedPreferenceManager.getInstance().getBoolean(
                "wifi_upload_photo", false);
        boolean audioSwitch = SharedPreferenceManager.getInstance().getBoolean(
                "wifi_upload_music", false);
        boolean videoSwitch = SharedPreferenceManager.getInstance().getBoolean(
                "wifi_upload_video", false);
        // True when at least one switch is on, so canBackUp returns 6 only when all three are off.
        boolean isAutoAllOff = imageSwitch || audioSwitch || videoSwitch;
        // Maps the three switches to a type code; for example photo on, music off and video on
        // gives 5. With all three off no branch assigns, so the old value stays, but canBackUp
        // stops with 6 in that case.
        if (imageSwitch)
        {
            if (audioSwitch)
            {
                if (videoSwitch)
                {//开启了所有的开关
                    mBackUpFileType = 0;// 备份所有文件
                }
                else
                {
                    mBackUpFileType = 4;// 备份image和audio
                }
            }
            else
            {
                if (videoSwitch)
                {
                    mBackUpFileType = 5;// 备份image和video
                }
                else
                {
                    mBackUpFileType = 1;// 备份图片
                }
            }
        }
        else
        {
            if (audioSwitch)
            {
                if (videoSwitch)
                {
                    mBackUpFileType = 6;// 备份audio和video
                }
                else
                {
                    mBackUpFileType = 2;// 备份audio
                }
            }
            else
            {
                if (videoSwitch)
                {
                    mBackUpFileType = 3;// 备份video
                }
            }
        }
        return isAutoAllOff;
    }

    /**
     * 功能描述: 可用于判断是否成功找到机顶盒ip
     * 
     * @return 魔盒设备是否存活
     * */
    public boolean isDeviceFind()
    {
        mIpStrings = getMagicBoxDeviceIp();
        return !TextUtils.isEmpty(mIpStrings);
    }

    /**
     * 返回已发现的机顶盒IP地址
     */
    public String getMagicBoxDeviceIp()
    {

        // A null or empty address from DeviceFinderByATP means no device has been found.
        return DeviceFinderByATP.getInstance().getDeviceIp();
    }

    /**
     * 判断手机的wifi网络是否打开
     */
    private boolean isWifiOn(Context context)
    {

        NetworkInfo mWiFiNetworkInfo;
        if (null != context)
        {
            // getNetworkInfo may return null when the device has no Wi-Fi network, and isAvailable
            // reports whether Wi-Fi connectivity is possible rather than whether it is connected.
            mWiFiNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null)
            {
                return mWiFiNetworkInfo.isAvailable();
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * 判断用户是否已登录
     */
    private boolean isUserLogin()
    {

        // Login state is read from a static flag on DlnaApplication.
        return DlnaApplication.isLoadingByName;
    }

    /**
     * 
     * 功能描述:开始备份数据
     * 
     */
    public void startDoBackUp()
    {

        // mState is set before the thread starts so a stopDOBackUP during collection cancels the
        // data command, and canStartUpLoad is reset to clear any earlier cancel.
        mState = 1;
        canStartUpLoad = true;
        Thread mThread = new Thread(new Runnable()
        {

            public void run()
            {

                Log.d("backup", TAG + ".....startDoBackUp().....");

                //上传文件逻辑从获取文件开始
                UpLoadDataUtil mUpLoadDataUtil = new UpLoadDataUtil();
                mUpLoadDataUtil.setCallBack(getDataCallback);
                // The type and address fields are read when the thread runs, so the values from
                // canBackUp must already be in place.
                mUpLoadDataUtil.setBackUpType(mBackUpFileType);
                mUpLoadDataUtil.setIpString(mIpStrings);
                // The collection result comes back through getDataCallback, either onNeedUpLoad or
                // onNoUpLoad.
                mUpLoadDataUtil.getUpLoadDatas(mContext);

            }
        }, THREADNAME);
        mThread.start();
    }

    /**
     * 
     * 事件描述:获取需要上传的数据后的回调
     */
    private GetDataCallback getDataCallback = new GetDataCallback()
    {

        @Override
        public void onNeedUpLoad(List<FileInfo> fileInfoList, String imageBackUpPath, String audioBackUpPath,
                String videoBackUpPath)
        {

            Log.d("backup", TAG + ".....getDataCallback.....get upload file datas success......");
            Log.d("backup", TAG + ".....there are files need to upload, the size is " + fileInfoList.size());
            int size = fileInfoList.size();
            // If stopDOBackUP ran during collection, the list is dropped, the flag is set back to
            // true for the next run, and the end callback reports zeros.
            if (canStartUpLoad)
            {
                Log.d("backup", TAG + "..........canStartUpLoad......");
                mState = 2;
                // A backup record is added to UploadManager before the upload starts.
                UploadManager.getInstance().addBackupRecord();
                showToastByRunnable(size);
                startUpLoad(fileInfoList, imageBackUpPath, audioBackUpPath, videoBackUpPath);
            }
            else
            {
                Log.d("backup", TAG + "..........canStartUpLoad = false");
                canStartUpLoad = true;
                mState = 0;
                mBackUpCallBack.onEndBackUp(0, 0, 0);
            }
        }

        @Override
        public void onNoUpLoad()
        {

            Log.d("backup", TAG + "....no files to upload.....");
            mState = 0;
            // With nothing to upload the state returns to idle and the end callback gets zero
            // counts; mBackUpCallBack has no null check, so setDoneCallBack must have run.
            mBackUpCallBack.onEndBackUp(0, 0, 0);
        }
    };

    /**
     * 
     * 功能描述:停止一键备份,取消正在执行的获取数据命令或关闭上传线程
     * 
     */
    public void stopDOBackUP()
    {

        Log.d("backup", TAG + "...ENTER stopDOBackUP()");
        // While collecting, the pending command with sequence mLastCmdseq is cancelled and
        // canStartUpLoad blocks the upload; mState is left for the callback to reset.
        if (mState == 1)
        {
            Log.d("backup", TAG + "...back up is in the state of getfiledatas....");
            M660XmlParser.getInstance(mContext).removeCancelCommand(mLastCmdseq);
            canStartUpLoad = false;
            return;
        }
        // While uploading, the upload thread is closed; mState is not reset here, and in state 0
        // nothing happens.
        if (mState == 2)
        {
            Log.d("backup", TAG + "...back up is in the state of uploadfiles....");
            if (upLoadUtil != null)
                upLoadUtil.closeUpLoadThread();
            return;
        }
    }

    /**
     * 
     * 功能描述:开始上传文件
     * 
     */
    public void startUpLoad(List<FileInfo> fileInfoList, String imageBackUpPath, String audioBackUpPath,
            String videoBackUpPath)
    {

        Log.d("backup", TAG + ".....startUpLoad()" + ".....start upload files.....");
        if (null != fileInfoList)
        {
            // A new uploader is made for each run, and it replaces the field so stopDOBackUP acts
            // on the latest one.
            upLoadUtil = new FileUpLoadUtil();
            upLoadUtil.setUpLoadList(fileInfoList);
            upLoadUtil.setImageUpLoadDir(imageBackUpPath);
            upLoadUtil.setAudioUpLoadDir(audioBackUpPath);
            upLoadUtil.setVideoUpLoadDir(videoBackUpPath);
            // The URL is the prefix, the cached device address and the fixed suffix joined with no
            // separator added.
            upLoadUtil.setUrlStr(URLPREFIX + mIpStrings + UPLOADURLSURFFIX);
            upLoadUtil.setCallBack(mBackUpCallBack);
            // The uploader gets a Handler bound to the main thread's looper.
            upLoadUtil.setHandler(new Handler(Looper.getMainLooper()));
            upLoadUtil.startUpLoad();

            Log.d("backup", TAG + ".....sendBackUpCheckBroadCast()...update settings icon");
            if (null != mContext)
            {
                // This broadcast is sent only after the upload has started and only when a context
                // has been set.
                Intent intent2 = new Intent("com.huawei.multiscreen.RECEIVER");
                intent2.putExtra("backup_broadcast", -2);
                mContext.sendBroadcast(intent2);
            }
        }
        else
        {
            // A null list ends the backup at once with zero counts.
            mBackUpCallBack.onEndBackUp(0, 0, 0);
        }
    }

    private void showToastByRunnable(final int number)
    {

        // The data callback runs on the caller's thread, so the toast is posted to the main
        // looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {

                // The file count fills the placeholder in backup_sum_notice; mContext must be set
                // here because this line does not check it for null.
                String uploadmsg = String.format(mContext.getString(R.string.backup_sum_notice), number);
                DlnaApplication.showToast(uploadmsg, Toast.LENGTH_LONG);
            }

        });

    }

    /**
     * 
     * 功能描述:设置回调函数
     * 
     */
    public void setDoneCallBack(DoBackUpCallback mDoBackUpCallBack, Context context)
    {

        // The singleton keeps this context for as long as it exists, and later calls replace both
        // the callback and the context.
        this.mBackUpCallBack = mDoBackUpCallBack;
        mContext = context;
    }

    /**
     * 
     * 类说明:获取数据后的回调函数接口
     */
    public interface GetDataCallback
    {

        /**
         * 
         * 事件描述:need to upload,获取所有需要上传的数据后的回调函数
         * 
         * @param fileInfoList
         * @param imageBackUpPath
         * @param audioBackUpPath
         * @param videoBackUpPath
         */
        void onNeedUpLoad(final List<FileInfo> fileInfoList, final String imageBackUpPath,
                final String audioBackUpPath, final String videoBackUpPath);

        /**
         * 
         * 事件描述:no upload,没有需要上传的数据的回调
         */
        void onNoUpLoad();
    }

}
