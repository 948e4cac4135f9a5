/*
 * Shared static state and helpers for the cloud sharing, playback and pull-to-refresh screens,
 * with nested classes that group int codes and keys by feature. Most state is public, non-final
 * static fields (flags, the share receiver and reject-push lists, the progress-bar map, the
 * day-boundary times), and callers read and write these directly. Two helpers work in the
 * background: differentiateDate fills Cloud.todayTime and yesterdayTime from a new thread, and
 * refreshUpdatedAtValue builds its label on a new thread and delivers it as a Handler message. The
 * others run on the caller's thread: refreshAfterDel edits the player's list and repositions
 * playback, clearRomOnNoStorageSpace frees space under the class lock, and combineFileParts joins
 * file chunks in list order.
 */
package com.huawei.android.ttshare.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.LinearLayout;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.cloud.impl.MyFriendsDAOImpl;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.popup.OptInPlayerPopupWindow;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CloudUtils {

    /**
     * The WITH_PARAMS_* values 0 through 11 are each used once, so a new code needs a value
     * outside that range to stay distinguishable.
     */
    public static final int WITH_PARAMS_TYPE_IMAGE_SYNC = 0;

    public static final int WITH_PARAMS_TYPE_UPLOAD = 1;

    public static final int WITH_PARAMS_TYPE_MY_SHARE = 2;

    public static final int WITH_PARAMS_TYPE_SHARE = 3;

    public static final int WITH_PARAMS_TYPE_SWTICH = 4;

    public static final int WITH_PARAMS_TYPE_OTHERS_SHARE_TO_ME = 5;

    public static final int WITH_PARAMS_SYNC_IMAGE_TO_PLAYER = 6;

    public static final int WITH_PARAMS_OTHERS = 7;

    public static final int WITH_PARAMS_TYPE_MODIFY_NAME = 8;

    public static final int WITH_PARAMS_SHARE_TO_PLAYER = 9;

    public static final int WITH_PARAMS_SYNC_VIDEO_TO_PLAYER = 10;

    public static final int WITH_PARAMS_TYPE_VIDEO_SYNC = 11;

    /**
     * Starts as true; these flags are plain static fields shared by every caller in the process.
     */
    public static boolean isLogoffed = true;

    public static boolean isEdit = false;

    // 是否处于播放状态
    public static boolean isPlaying = false;

    // 判断是否正在删除的标志
    public static boolean isDeleteing = false;

    private static final String TAG = "CloudUtils";

    // 分享数据模型类型
    public static final int MODEL_TYPE_OTHERS = -1;

    public static final int MODEL_TYPE_LOCAL = 0;

    public static final int MODEL_TYPE_IMAGE_SYNC = 1;

    public static final int MODEL_TYPE_MY_SHARE = 2;

    public static final int MODEL_TYPE_OTHERS_SHARE = 3;

    public static final int MODEL_TYPE_VIDEO_SYNC = 4;

    // 最大空间
    public static final long MAX_SPACE = 30 * 1024 * 1024;

    /**
     * 清除未处理的 分享 推送消息
     * 
     */
    public static void clearFriendSharePush(Context context) {
        DebugLog.i(TAG, "clearFriendSharePush........");
        // A new DAO is built on each call and its deleteFriendInfo is invoked on the caller's
        // thread.
        MyFriendsDAOImpl dao = new MyFriendsDAOImpl(context);
        dao.deleteFriendInfo();
    }

    public static void clearShareReceiver(Context context) {
        // The log line is this method's only effect; no state is changed.
        DebugLog.i(TAG, "clearShareReceiver........");
    }
    
    public static void clearNotification(Context context) {
        NotificationManager mNManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification this app posted with ID 1 and no tag; other notifications
        // stay.
        mNManager.cancel(1);
    }

    /**
     * 清除 分享的发送列表
     * 
     */
    public static void clearList() {
        // The list is public and not final, so the null check covers a caller that has set it to
        // null.
        if (null != Share.currentSharingReceiver) {
            Share.currentSharingReceiver.clear();
        }
    }

    public static class Share {
        public static final int UN_SHARE = 0;
        public static final int SEND_SHARE = 1;
        public static final int SEND_SHARE_OUT_OFF_MEMEORY = 2;
        public static final int LOAD_SHARE_OUT_OFF_MEMEORY = 3;

        public static final String MEDIA_KEY = "medias";

        public static final String MEDIA_IS_SHAREING = "sharing";

        /**
         * A plain ArrayList shared by all callers; clearList empties it.
         */
        public static ArrayList<String> currentSharingReceiver = new ArrayList<String>();
        public static boolean isNoticePushed = false;
        
        /**
         * These int codes are public static but not final, so any caller can change them at run
         * time.
         */
        public static int RESET_SHARE_MEDIA_URL = 1003;
        public static String UPLOAD_URL_START_WITH = "/Photoshare";
        
        public static int SHARE_SUCCESS = 0;
        public static int SHARE_FAILURE = 1;
        public static int SHARE_CREATE_FOLDER = 2;

        public static int ADD_SHARE_SUCCESS = 0;
        public static int DEL_SHARE_SUCCESS = 1;
        
        public static int ADD_SHARE_MYSHARES = 1;
        public static int ADD_SHARE_OTHERS_SHARES = 2;
        
        /**
         * Reset to 0, together with isLoadShareOutOffMeory, by MyBroadcast.clearRejectPush.
         */
        public static int addShareState = 0;
        public static boolean isLoadShareOutOffMeory = false;
    }

    /**
     * An inner class that holds only constants, so callers use them as CloudUtils.Register.X and
     * need no instance.
     */
    public class Register {
        public static final String IS_FROM_REGISTER_KEY = "isFromRegister";

        public static final int USER_EXISTS = 111;

        public static final int ERROR_NETWORK = 222;

        public static final int ERROR_SERVER = 333;
    }

    public class MyShare {
        public static final String CHECK_MARK = "index";
        public static final int DEL_ISHARE_TO_OTHERS_SUCCES = 101;
    }

    public static class Cloud {
        // 照片缩略图url后缀
        public static final String BIG_PATH = "/big_";

        public static int mCurlCode = 0;

        // 同步到本地标识：0:照片 1：文件夹
        public static final int SYNC_DATA_TYPE = 0;

        public static final int SYNC_FOLDER_TYPE = 1;

        // 正在下载的照片或者文件夹的进度条缓存<URL,进度条view>
        public static ConcurrentHashMap<String, LinearLayout> mProgressBars = new ConcurrentHashMap<String, LinearLayout>();

        public static final String DATA_TEXT_TODAY = "textToday";

        public static final String DATA_TEXT_YESTERDAY = "textYesterday";

        public static final String DATA_TEXT_AGO = "textAgo";

        /**
         * Seconds since the epoch, stored as boxed Long; each stays 0 until the thread started by
         * differentiateDate has run.
         */
        public static Long todayTime = (long) 0;

        public static Long yesterdayTime = (long) 0;

        /**
         * Returns the count needed to pad size up to the next multiple of 4: size 10 gives 10 % 4
         * = 2, so 2; size 8 gives 0. For a negative size Java's remainder is negative, so -1 gives
         * 4 - (-1) = 5.
         */
        public static int getNullSize(int size) {
            int nullNum = 0;
            if (size % 4 != 0) {
                nullNum = 4 - (size % 4);
            }
            return nullNum;
        }

        /** 划分时间 */
        public static void differentiateDate() {

            // The work runs on a new thread, so a read of todayTime or yesterdayTime straight
            // after this call can still see the earlier values.
            Thread differentiateDateThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // 设置今天开始时间
                            Calendar cl = Calendar.getInstance();
                            cl.set(Calendar.HOUR_OF_DAY, 0);
                            cl.set(Calendar.MINUTE, 0);
                            cl.set(Calendar.SECOND, 0);
                            // MILLISECOND is not reset, but dividing by 1000 drops it, so the
                            // result is local midnight in whole seconds.
                            todayTime = cl.getTimeInMillis() / 1000;

                            // 设置昨天开始时间
                            Calendar yCl = Calendar.getInstance();
                            // The default lenient Calendar treats hour -24 of today as 00:00 of
                            // the previous day; with minute and second set to 0, yesterdayTime is
                            // todayTime minus 86,400 on a day with no clock change.
                            yCl.set(Calendar.HOUR_OF_DAY, -24);
                            yCl.set(Calendar.MINUTE, 0);
                            yCl.set(Calendar.SECOND, 0);
                            yesterdayTime = yCl.getTimeInMillis() / 1000;
                        }
                    }, "differentiateDateThread");
            differentiateDateThread.start();
        }

        /** 播放本地或网络列表文件中，删除文件同步操作播放列表 @param currentItemInfo */
        public static void refreshAfterDel(Activity mActivity,
                OptInPlayerPopupWindow.OptInPlayerPopupWindowListener mOptInPlayerPopupWindowListener,
                PlayListItemInfo currentItemInfo, int resultCode, String mMediaType) {
            // The result code is set before any list work, so it is set even when the player list
            // is null.
            mActivity.setResult(resultCode);
            List<PlayListItemInfo> tempPlayLists;
            // mMediaType must be non-null. AUDIO selects the music list, and any other type
            // selects the general play list.
            if (mMediaType.equals(ConstantValues.AUDIO)) {
                tempPlayLists = com.huawei.android.ttshare.player.MediaPlayerManager
                        .getInstance().getMusicList();
            } else {
                tempPlayLists = com.huawei.android.ttshare.player.MediaPlayerManager
                        .getInstance().getPlayList();
            }
            if (tempPlayLists != null) {
                // This lock excludes only other code that synchronizes on the same list object.
                synchronized (tempPlayLists) {
                    // 删除入参条目
                    Iterator<PlayListItemInfo> tempIterator = tempPlayLists
                            .iterator();
                    while (tempIterator.hasNext()) {
                        PlayListItemInfo item = tempIterator.next();
                        // An item is matched by its data value, or by its temp URL when that data
                        // is null; only the first match is removed.
                        String urlString = item.getItemNode().getData();
                        if (urlString == null) {
                            if (item.getItemNode().getTempurl() != null
                                    && item.getItemNode()
                                            .getTempurl()
                                            .equals(currentItemInfo
                                                    .getItemNode()
                                                    .getTempurl())) {
                                // The element is removed through the list, not the iterator, so
                                // the loop breaks at once and the iterator is never advanced after
                                // the change.
                                tempPlayLists.remove(item);
                                break;
                            }
                        } else {
                            if (urlString.equals(currentItemInfo.getItemNode()
                                    .getData())) {
                                tempPlayLists.remove(item);
                                break;
                            }
                        }
                    }
                }
                // 根据播放资源类型区分正在播放条目改变处理
                int tmpPlayingIndex;
                PlayListItemInfo currentMusicItem;
                if (mMediaType.equals(ConstantValues.AUDIO)) {
                    // The index and current item are read after the removal, from the same player
                    // manager.
                    tmpPlayingIndex = com.huawei.android.ttshare.player.MediaPlayerManager
                            .getInstance().getCurrentMusicIndex();
                    currentMusicItem = com.huawei.android.ttshare.player.MediaPlayerManager
                            .getInstance().getCurrentMusicItem();
                } else {
                    tmpPlayingIndex = com.huawei.android.ttshare.player.MediaPlayerManager
                            .getInstance().getCurrentPlayingIndex();
                    currentMusicItem = com.huawei.android.ttshare.player.MediaPlayerManager
                            .getInstance().getCurrentPlayingItem();
                }
                // 如果删除后列表为空，修改播放列表并退出播放
                if (tempPlayLists.size() == 0) {
                    mActivity.finish();
                    // 如果是音频播放
                    if (mMediaType.equals(ConstantValues.AUDIO)) {
                        DLNAServiceManager.stopPlayerService();
                    }
                } else {
                    // 下一首播放处理
                    if (tmpPlayingIndex > 0
                            && tempPlayLists.size() == tmpPlayingIndex) {
                        com.huawei.android.ttshare.player.MediaPlayerManager
                                .getInstance().setPlayList(tempPlayLists,
                                        tmpPlayingIndex - 1);
                        if (mOptInPlayerPopupWindowListener != null) {
                            mOptInPlayerPopupWindowListener.playCurrMedia(0);
                        }
                    } else {
                        if (tmpPlayingIndex >= 0) {
                            com.huawei.android.ttshare.player.MediaPlayerManager
                                    .getInstance().setPlayList(tempPlayLists,
                                            tmpPlayingIndex);
                            if (mOptInPlayerPopupWindowListener != null) {
                                mOptInPlayerPopupWindowListener.playCurrMedia(0);
                            }
                        }
                    }
                }
                // 发送删除文件广播，通知其他界面处理
                if (currentMusicItem != null) {
                    // The extra named FILE_PATH holds the item's name, and the broadcast goes out
                    // under the action FILE_DELETE_ACTION.
                    Intent intent = new Intent();
                    intent.putExtra("FILE_PATH", currentMusicItem.getItemNode()
                            .getName());
                    intent.setAction("FILE_DELETE_ACTION");
                    mActivity.sendBroadcast(intent);
                }
            }
        }
    }

    public static class Login {
        public static final String ACCOUNT = "account";

        public static final String PASSWORD = "password";

        public static final String USER_NAME = "name";

        public static final int DO_INT_CLOUD = 400;

        /**
         * 000 is an octal literal whose value is 0.
         */
        public static final int DO_SUCCESS_LATER = 000;

        public static final String FROM_MODEL = "fromModel";

        /* 刷新用户界面 */
        public static final int REFRESH_UI = 401;

        public static final String FRIEND_ACCOUNT = "FriendAccount";

        public static final String FRIEND_NAME = "FriendName";
    }

    public static class Upload {

        public static final int IMAGE_ALL_CANCEL = 1;

        public static final int VIDEO_ALL_CANCEL = 2;

        public static final int ALL_CANCEL = 3;
    }

    public static class PullToRefresh {

        public static final String UPDATED_AT = "updated_at";

        public static final int UPDATE_REFRESH_TIME_MESSAGE = 1001;

        public static final int REFRESH_CAN_NOT_SCROLL = 1;

        public static final int REFRESH_SCROLL = 2;

        public static final int REFRESH_UNSCROLL = 3;

        /**
         * These are millisecond spans: a month is taken as 30 days and a year as 12 such months,
         * or 360 days. The year value, 31,104,000,000, exceeds the int range, which works because
         * ONE_MINUTE is long.
         */
        public static final long ONE_MINUTE = 60 * 1000;

        public static final long ONE_HOUR = 60 * ONE_MINUTE;

        public static final long ONE_DAY = 24 * ONE_HOUR;

        public static final long ONE_MONTH = 30 * ONE_DAY;

        public static final long ONE_YEAR = 12 * ONE_MONTH;

        public static void refreshUpdatedAtValue(final Handler mHandler,
                final Context context, final int mId) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(context);
                    // The key is UPDATED_AT plus the id, for example "updated_at2" for id 2, which
                    // is the same key setRefeshTime writes for type 2; a missing key yields -1.
                    long lastUpdateTime = preferences.getLong(UPDATED_AT + mId,
                            -1);
                    long currentTime = System.currentTimeMillis();
                    long diffTime = currentTime - lastUpdateTime;
                    String updatedAtValue;
                    if (lastUpdateTime == -1) {
                        updatedAtValue = context.getResources().getString(
                                R.string.not_updated_yet);
                    } else if (diffTime < 0) {
                        updatedAtValue = context.getResources().getString(
                                R.string.time_error);
                    } else if (diffTime < ONE_MINUTE) {
                        updatedAtValue = context.getResources().getString(
                                R.string.updated_just_now);
                    } else if (diffTime < ONE_HOUR) {
                        // Each branch divides by its span and truncates. For example, 2.5 hours is
                        // 9,000,000 ms, and 9,000,000 / 3,600,000 = 2, so the label gets "2小时"
                        // formatted into R.string.updated_at.
                        long temp = diffTime / ONE_MINUTE;
                        String updateTime = temp + "分钟";
                        updatedAtValue = String.format(context.getResources()
                                .getString(R.string.updated_at), updateTime);
                    } else if (diffTime < ONE_DAY) {
                        long temp = diffTime / ONE_HOUR;
                        String updateTime = temp + "小时";
                        updatedAtValue = String.format(context.getResources()
                                .getString(R.string.updated_at), updateTime);
                    } else if (diffTime < ONE_MONTH) {
                        long temp = diffTime / ONE_DAY;
                        String updateTime = temp + "天";
                        updatedAtValue = String.format(context.getResources()
                                .getString(R.string.updated_at), updateTime);
                    } else if (diffTime < ONE_YEAR) {
                        long temp = diffTime / ONE_MONTH;
                        String updateTime = temp + "个月";
                        updatedAtValue = String.format(context.getResources()
                                .getString(R.string.updated_at), updateTime);
                    } else {
                        long temp = diffTime / ONE_YEAR;
                        String updateTime = temp + "年";
                        updatedAtValue = String.format(context.getResources()
                                .getString(R.string.updated_at), updateTime);
                    }
                    // The label reaches the Handler's thread as message what 1001 with the string
                    // as obj.
                    Message msg = mHandler.obtainMessage(
                            UPDATE_REFRESH_TIME_MESSAGE, updatedAtValue);
                    mHandler.sendMessage(msg);
                }
            }).start();

        }

        public static void setRefeshTime(Context context, int type) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // commit() writes the preference synchronously before returning; type must match the
            // mId later passed to refreshUpdatedAtValue.
            preferences.edit()
                    .putLong(UPDATED_AT + type, System.currentTimeMillis())
                    .commit();

        }

    }

    public static class MyBroadcast {
        public static boolean isNotificationPushed = false;

        public static final String IS_FROM_RECEIVER = "isFromReceiver";

        /**
         * The codes 0 through 14 in this class are each used once; SHARE_FAILURE here is 3, while
         * Share.SHARE_FAILURE is 1.
         */
        public static final int SHARE_FAILURE = 3;

        public static final int DELETE_SHARE_SUCCESS = 4;

        public static final int SHARE_CHECK_ACCOUNT_FAILURE = 5;

        public static final int MY_ALBUM_COUNT_NUM_CHANGE = 6;

        public static final int FRIEND_SHARE_TO_ME_COUNT_CHANGE = 7;

        public static final int FRIEND_SHARE_TO_ME_PUSH_NOTICE = 8;

        public static final int I_SHARE_TO_OTHERS_CHANGED = 9;

        public static final int USER_IS_LOG_OFF = 10;
        
        public static final int MODIFY_NAME_SUCCESS = 11;
        
        public static final int MODIFY_NAME_FAIL = 12;
        
        public static final int DOWNLOAD_SHARE_IMAGE_SUCCESS = 13;

        public static final int SHARE_IS_NOT_HUAWEI_ACCOUNT = 1;

        public static final int SHARE_CREATE_FOLDER_FAILURE = 2;

        public static final int SHARE_SUCCESS_CALLBACK = 0;
        
        public static final int OUT_OFF_MEMORY = 14;
        
        public static ArrayList<String> rejectPush = new ArrayList<String>();
        
        public static void clearRejectPush() {
            // Empties the reject list and also resets the Share load state and the out-of-memory
            // flag.
            rejectPush.clear();
            Share.addShareState = 0;
            Share.isLoadShareOutOffMeory = false;
        }

    }

    /**
     * 清除空间
     * 
     * @param mContext
     * @param path
     * @return true 空间足够
     */
    public static synchronized boolean clearRomOnNoStorageSpace(
            Context mContext, String path) {
        Log.d(TAG, "clearRomOnNoStorageSpace");
        File file;
        // Any path under /data is measured on the /data root, and any other path on the path
        // itself; a null path throws here.
        if (path.startsWith("/data")) {
            file = new File("/data");
        } else {
            file = new File(path);
        }
        // Because the method holds the class lock and clears isDeleteing before it returns, the
        // flag is found set only if other code has set it; in that case no deletion runs.
        if (!isDeleteing) {
            isDeleteing = true;
            Log.d(TAG, "isDeleteing");
            // Deletion runs only when free space is below 30 MB. For example, with 20 MB free,
            // FileUtil.deleteFile runs and free space is then measured again.
            if (file.getFreeSpace() < MAX_SPACE) {
                FileUtil.deleteFile(path, false);
            }
            isDeleteing = false;
            // Returns true only when free space is strictly greater than MAX_SPACE; exactly 30 MB
            // gives false.
            if (file.getFreeSpace() > MAX_SPACE) {
                return true;
            } else {
                return false;
            }

        } else {
            isDeleteing = false;
            if (file.getFreeSpace() > MAX_SPACE) {
                return true;
            } else {
                return false;
            }
        }

    }
    
    public static void combineFilePartsAndDelete(File dest, List<File> parts) {
        // The parts are deleted only after combining succeeds; if combineFileParts throws, every
        // part remains on disk.
        combineFileParts(dest, parts);
        for (File part : parts) {
            part.delete();
        }
    }
    
    public static void combineFileParts(final File dest, final List<File> parts) {
        try {
            // Mode "rw" does not truncate an existing file, so dest is deleted first to keep old
            // bytes from lingering past the new length.
            dest.delete();
            RandomAccessFile outfile = null;
            try {
                outfile = new RandomAccessFile(dest, "rw");
                byte[] buf = new byte[1024];
                // Parts are appended in list order through a 1024-byte buffer; an empty list
                // leaves dest as an empty file.
                for (File part : parts) {
                    RandomAccessFile infile = new RandomAccessFile(part, "r");
                    try {
                        int readByteCount = infile.read(buf);
                        while (readByteCount != -1) {
                            outfile.write(buf, 0, readByteCount);
                            readByteCount = infile.read(buf);
                        }
                    } finally {
                        infile.close();
                    }
                }
            } finally {
                if (outfile != null) {
                    outfile.close();
                }
            }
        } catch (Exception e) {
            // Any I/O failure is wrapped in an unchecked RuntimeException, and dest may then hold
            // only the parts copied so far.
            throw new RuntimeException(e);
        }
    }

    /**
     * 下载图片的缓存路径
     */
    public static String getBigSyncImagePath(Context mContext) {
        String cachePath = null;
        // With external storage mounted, the path is a "cache" folder at the storage root;
        // otherwise it is the app's internal cache directory.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cachePath = Environment.getExternalStorageDirectory() + "/cache";
            File dir = new File(cachePath);
            if (!dir.exists()) {
                // mkdir creates only the last folder, and the path is returned whether or not
                // creation succeeded.
                dir.mkdir();
                DebugLog.i(TAG, "file.exists:" + dir.mkdir());
            }
        } else {
            cachePath = mContext.getCacheDir().toString();
        }
        return cachePath;
    }

}
