/*
 * Turns replies from a networked device into parsed state and routes each reply back to the
 * request that caused it. Request methods register mDataCallBack with the Command singleton and
 * send a numeric command code. When a reply arrives, onSuccessed decodes a 12-byte header holding
 * the sequence number, command word and status. It cuts out the XML payload and hands it to the
 * reader chosen by command word. The readers fill public fields and lists on the shared instance;
 * the matching pending command is then removed from Command.cmdList under Command.cmdlistLock, and
 * its UI callback hears success or error.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.info.AudioDataInfo;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.magicbox.info.ImageDataInfo;
import com.huawei.android.ttshare.magicbox.info.VideoDataInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * getInstance hands out one lazily created instance, so every request method and the shared reply
 * callback act on one set of fields. Parsing writes those fields without locking; only the
 * pending-command list is guarded.
 */
public class M660XmlParser {
    private final static String TAG = "M660XmlParser";

    private static M660XmlParser mInstance;

    private static final String MEDIA_COUNT = "count";

    private static final String MEDIA_TYPE = "media_type";

    private static final String _DATA = "_data";

    private static final String _DURATION = "duration";

    private static final String AUDIO_ALBUM = "album";

    private static final String AUDIO_ARTIST = "artist";

    private static final String IMAGE_ORIENTATION = "orientation";

    private static final String THUMBNAIL_PATH = "thumb";

    /**
     * Reused by every item-list reply: readXMLToDataBaseInfo clears it and refills it in place, so
     * a reference from getlistinfo sees the latest reply.
     */
    public List<DataBaseInfo> mListInfo = new ArrayList<DataBaseInfo>();

    /**
     * Holds user names from the last user-list reply. readXMLToUserList swaps in a new list object
     * at document start, so read it through getUserList rather than an old reference.
     */
    public List<String> mUserList = new ArrayList<String>();

    private static final String DATE_NAME = "date";

    private static final String DATE_MONTH_NAME = "month";

    private static final String DATE_YEAR_NAME = "year";

    public static boolean TIME_OUT = false;

    private static final String IMAGE_DIR = "image_upload";

    /**
     * The backup directories come from the last reply to command 17 or 18. They are null until
     * such a reply arrives, and again after clearBackUpDir or a failed parse.
     */
    public String mImagedir = null;

    private static final String AUDIO_DIR = "audio_upload";

    public String mAudiodir = null;

    private static final String VIDEO_DIR = "video_upload";

    public String mVideodir = null;

    private static final String BACKUPHISTORY = "backup_history";

    private static final String USERNAME = "username";

    private static final String UID = "uid";

    private static final String NODE_ITEM = "item";

    /**
     * Filled by the same reply as the backup directories, from the backup_history tag.
     * clearBackUpDir leaves it as is, and storePaths does not persist it.
     */
    public String mBackuplistpath = null;

    public static String uploadPath = null;

    /**
     * Taken from the login reply, command 4. Unlike the other reply fields it is not reset before
     * parsing, so a reply without a uid tag keeps the previous value.
     */
    public String mUid = null;

    private static final String HARDDISKSTATUS = "harddisk_status";

    /**
     * Text of the harddisk_status tag from the command 1 reply, reset to null at the start of each
     * such reply.
     */
    public String mHardDiskStatus = null;

    /**
     * Set only by the first getInstance call and used for every Command.getInstance lookup in this
     * class.
     */
    public static Context mContext;

    /**
     * Finishes a command whose reply arrived. Under Command.cmdlistLock it looks cmdseq up in
     * cmdList and removes it, so a second reply with the same sequence finds nothing and fires no
     * callback. The callback is fetched inside the lock but invoked after release, so listener
     * code never runs while the lock is held. cmdCode here is the command word from the reply
     * header, not the code stored with the command.
     */
    private void deleteSuccessCommand(int cmdseq, int cmdCode, int status) {
        Log.d(TAG, "cd deleteSuccessCommand, cmdId = " + cmdseq + " , cmdCode = " + cmdCode + " , status = " + status);
        boolean needUseCallback = false;
        UICallBackListener uiCallBack = null;
        synchronized (Command.cmdlistLock) {
            if (Command.getInstance(mContext).cmdList != null) {
                int size = Command.getInstance(mContext).cmdList.size();
                Log.d(TAG, "cmdList.size() = " + size);
                // A null or empty list means nothing is pending, so no callback fires.
                if (size > 0) {
                    Command.CommandDataNode cmdDataNode = Command.getInstance(mContext).cmdList.get(Integer.valueOf(cmdseq));
                    if (null == cmdDataNode) {
                        Log.d(TAG, "can not find this cmd from cmdlist............");
                        needUseCallback = false;
                    } else {
                        Command.getInstance(mContext).cmdList.remove(Integer.valueOf(cmdseq));
                        uiCallBack = cmdDataNode.getUiCallBack();
                        if (null == uiCallBack) {
                            Log.d(TAG, "uiCallBack is null.......");
                            needUseCallback = false;
                        } else {
                            Log.d(TAG, "uiCallBack = " + uiCallBack);
                            needUseCallback = true;
                        }
                    }
                }
            }
        }

        // Example: status 109 goes to onSuccessedSeq, while status 101 goes to onError with 101 as
        // the error value.
        if (needUseCallback) {
            // these status codes count as success
            if (100 == status || 109 == status
                    || 110 == status || 112 == status) {
                uiCallBack.onSuccessedSeq(cmdCode, cmdseq, status);
            } else {
                uiCallBack.onError(cmdCode, cmdseq, status);
            }
        }
    }

    /**
     * Finishes a command that failed before any reply was parsed; it is reached from
     * mDataCallBack.onError. The lookup and removal match deleteSuccessCommand, but the command
     * code comes from the stored CommandDataNode and errorType is passed through unchanged.
     */
    private void deleteFailCommand(int cmdseq, int errorType) {
        Log.d(TAG, "cd deleteFailCommand, cmdId = " + cmdseq + " , errorType = " + errorType);
        boolean needUseCallback = false;

        UICallBackListener uiCallBack = null;
        int cmdCode = 0;
        synchronized (Command.cmdlistLock) {
            if (Command.getInstance(mContext).cmdList != null) {
                int size = Command.getInstance(mContext).cmdList.size();
                Log.d(TAG, "cmdList.size() = " + size);
                if (size > 0) {
                    Command.CommandDataNode cmdDataNode = Command.getInstance(mContext).cmdList.get(Integer.valueOf(cmdseq));
                    if (null == cmdDataNode) {
                        needUseCallback = false;
                    } else {
                        Command.getInstance(mContext).cmdList.remove(Integer.valueOf(cmdseq));
                        uiCallBack = cmdDataNode.getUiCallBack();
                        cmdCode = cmdDataNode.getCommandCode();
                        if (null == uiCallBack) {
                            needUseCallback = false;
                        } else {
                            needUseCallback = true;
                        }
                    }
                }
            }
        }

        if (needUseCallback) {
            uiCallBack.onError(cmdCode, cmdseq, errorType);
        }
    }

    /**
     * Cancels a pending command under the same lock and reports error 1000 to its callback. A
     * reply arriving later for that sequence finds no entry, so its callback never fires a second
     * time.
     */
    public void removeCancelCommand(int cmdseq) {
        Log.d(TAG, "cd removeCancelCommand, cmdseq = " + cmdseq);
        boolean needUseCallback = false;

        UICallBackListener uiCallBack = null;
        int cmdCode = 0;
        synchronized (Command.cmdlistLock) {
            if (Command.getInstance(mContext).cmdList != null) {
                int size = Command.getInstance(mContext).cmdList.size();
                Log.d(TAG, "cmdList.size() = " + size);
                if (size > 0) {
                    Command.CommandDataNode cmdDataNode = Command.getInstance(mContext).cmdList.get(Integer.valueOf(cmdseq));
                    if (null == cmdDataNode) {
                        needUseCallback = false;
                    } else {
                        Command.getInstance(mContext).cmdList.remove(Integer.valueOf(cmdseq));
                        uiCallBack = cmdDataNode.getUiCallBack();
                        cmdCode = cmdDataNode.getCommandCode();
                        if (null == uiCallBack) {
                            needUseCallback = false;
                        } else {
                            needUseCallback = true;
                        }
                    }
                }
            }
        }

        if (needUseCallback) {
            // 1000: command cancelled
            uiCallBack.onError(cmdCode, cmdseq, 1000);
        }

    }

    /**
     * Returns the live list, not a copy; the next item-list reply clears and refills it.
     */
    public List<DataBaseInfo> getlistinfo() {
        return mListInfo;
    }

    /**
     * Returns the list object current at call time; a later user-list reply replaces it with a new
     * one.
     */
    public List<String> getUserList() {
        return mUserList;
    }

    public String getImageBackUpDir() {
        return mImagedir;
    }

    /**
     * Clears only the in-memory directories; mBackuplistpath and the values saved by storePaths
     * stay.
     */
    public void clearBackUpDir() {
        mImagedir = null;
        mAudiodir = null;
        mVideodir = null;
    }

    public String getAudioBackUpDir() {
        return mAudiodir;
    }

    public String getVideoBackUpDir() {
        return mVideodir;
    }

    public String getBackupListPath() {
        return mBackuplistpath;
    }

    public String getUid() {
        return mUid;
    }

    public String getHardDiskStatus() {
        return mHardDiskStatus;
    }

    /**
     * Lazily creates the single instance. The Context is stored only on the first call and later
     * arguments are ignored. The method is synchronized so two concurrent first calls cannot build
     * two instances.
     */
    public static synchronized M660XmlParser getInstance(Context c) {
        if (mInstance == null) {
            mContext = c;
            mInstance = new M660XmlParser();
        }
        return mInstance;
    }

    /**
     * Parses a hard-disk status reply. Every harddisk_status element overwrites the field, so with
     * several the last wins. On a parse error the field keeps whatever was read before the error,
     * or null.
     */
    public void readXMLToHarddiskStatus(InputStream inStream) {
        mHardDiskStatus = null;
        XmlPullParser parser = Xml.newPullParser();
        String nodeName = null;
        Log.d(TAG, "readXMLToHarddiskStatus........................");
        try {
            // The payload is decoded as UTF-8 regardless of any declaration in the XML.
            parser.setInput(inStream, "UTF-8");
            int event = parser.getEventType(); // 产生第一个事件
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        nodeName = parser.getName();
                        if (nodeName.equalsIgnoreCase(HARDDISKSTATUS)) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the following next() moves past this element.
                            mHardDiskStatus = parser.nextText();
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next(); // 进入下一个元素并触发相应事件
            }
            // The stream is closed here on success and nulled so the finally block does not close
            // it again. On an exception, the finally block closes it instead.
            inStream.close();
            inStream = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Parses the login reply and stores the text of the last uid element in mUid. Exceptions are
     * printed and swallowed, so callers see no failure beyond an unchanged or partial mUid.
     */
    public void readXMLToUid(InputStream inStream, int cdmWord) {

        XmlPullParser parser = Xml.newPullParser();
        String nodeName = null;
        Log.d(TAG, "readXMLToUid........................");
        try {
            parser.setInput(inStream, "UTF-8");
            int event = parser.getEventType(); // 产生第一个事件
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        nodeName = parser.getName();
                        if (nodeName.equalsIgnoreCase(UID)) {
                            mUid = parser.nextText();
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next(); // 进入下一个元素并触发相应事件
            }
            inStream.close();
            inStream = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses the user-list reply, adding the text of each username element in document order;
     * duplicates are kept.
     */
    public void readXMLToUserList(InputStream inStream, int cdmWord) {
        mUserList.clear();
        XmlPullParser parser = Xml.newPullParser();
        String nodeName = null;
        Log.d(TAG, "readXMLToUserList........................");
        try {
            parser.setInput(inStream, "UTF-8");
            int event = parser.getEventType(); // 产生第一个事件
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        nodeName = parser.getName();
                        if (nodeName.equalsIgnoreCase(USERNAME)) {
                            String un = new String();
                            un = parser.nextText();
                            mUserList.add(un);
                        }
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        // The parser's first event after setInput is START_DOCUMENT, so this runs
                        // before any name is added and replaces the list that was cleared above
                        // with a fresh ArrayList.
                        mUserList = new ArrayList<String>();
                        break;
                    default:
                        break;
                }
                event = parser.next(); // 进入下一个元素并触发相应事件
            }
            Log.d(TAG, "mUserList.size() = " + mUserList.size());
            inStream.close();
            inStream = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses an item-list reply into mListInfo, adding one entry per closing item tag. cdmWord
     * picks the entry type: 13 image, 14 audio, 15 video, and 10, 11, 12 for image, audio and
     * video folders. Field values live in locals outside the loop and are not reset between items,
     * so an item lacking a thumb tag inherits the previous item's thumbnail. Any exception, such
     * as a non-numeric count, ends parsing, and the entries already added stay in the list.
     */
    public void readXMLToDataBaseInfo(InputStream inStream, int cdmWord) {
        mListInfo.clear();
        String imagePath = null;
        String image_thumbnal_Path = null;
        String date = null;
        int imageCount = 0;

        String image_name = null;
        int audio_duration = 0;
        String audio_artist = null;
        String audio_album = null;
        int image_orientation = 0;

        XmlPullParser parser = Xml.newPullParser();
        String nodeName = null;
        try {
            parser.setInput(inStream, "UTF-8");
            int event = parser.getEventType(); // 产生第一个事件
            int insertFlag = 0;
            DataBaseInfo temp = null;
            ImageDataInfo Idi = null;
            AudioDataInfo Adi = null;
            VideoDataInfo Vdi = null;
            FloderDataInfo ImageFdi = null;
            FloderDataInfo VideoFdi = null;
            FloderDataInfo AudioFdi = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        nodeName = parser.getName();

                        if (nodeName.equalsIgnoreCase(_DATA)) {
                            imagePath = new String();
                            imagePath = parser.nextText();
                            // Audio names keep their extension and others drop it: "/m/a.mp3"
                            // gives "a.mp3" for 14, while "/p/b.jpg" gives "b" otherwise. A
                            // non-audio path with no dot makes lastIndexOf return -1, so substring
                            // throws and the whole parse stops.
                            if (cdmWord == 14) {
                                image_name = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                            } else {
                                image_name = imagePath.substring(imagePath.lastIndexOf("/") + 1,
                                        imagePath.lastIndexOf("."));
                            }
                        } else if (nodeName.equalsIgnoreCase(THUMBNAIL_PATH)) {
                            image_thumbnal_Path = new String();
                            image_thumbnal_Path = parser.nextText();
                        } else if (nodeName.equalsIgnoreCase(DATE_NAME)) {
                            // The date, month and year tags all write this one variable, so the
                            // last one before the item's end tag becomes the item's date or folder
                            // name.
                            date = new String();
                            date = parser.nextText();
                        }
                        else if (nodeName.equalsIgnoreCase(DATE_MONTH_NAME)) {
                            date = new String();
                            date = parser.nextText();
                        }
                        // media count
                        else if (nodeName.equalsIgnoreCase(MEDIA_COUNT)) {
                            // The count feeds folder entries. new Integer throws
                            // NumberFormatException on empty or non-numeric text, which aborts the
                            // parse.
                            imageCount = new Integer(parser.nextText());
                        }
                        else if (nodeName.equalsIgnoreCase(DATE_YEAR_NAME)) {
                            date = new String();
                            date = parser.nextText();
                        }
                        // music duration
                        else if (nodeName.equalsIgnoreCase(_DURATION)) {
                            String duration = parser.nextText();
                            // An empty duration is skipped, so the previous item's duration stays.
                            if (duration != null && !("".equals(duration))) {
                                audio_duration = new Integer(duration);
                            }
                        }
                        // music artist
                        else if (nodeName.equalsIgnoreCase(AUDIO_ARTIST)) {
                            audio_artist = parser.nextText();
                        }
                        // music album
                        else if (nodeName.equalsIgnoreCase(AUDIO_ALBUM)) {
                            audio_album = parser.nextText();
                        }
                        // image orientation
                        else if (nodeName.equalsIgnoreCase(IMAGE_ORIENTATION)) {
                            String value = parser.nextText();
                            // Only 90, 180 and 270 are kept; anything else, including 0 or an
                            // empty tag, yields 0.
                            image_orientation = 0;
                            if (value != null
                                    && (value.equalsIgnoreCase("90") || value.equalsIgnoreCase("180") || value
                                            .equalsIgnoreCase("270"))) {
                                image_orientation = new Integer(value);

                            }
                        } else if (nodeName.equalsIgnoreCase(MEDIA_TYPE)) {
                            new Integer(parser.nextText()).intValue();
                        }
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        mListInfo.clear();
                        break;
                    case XmlPullParser.END_TAG:
                        // Each closing item tag turns the values collected so far into one entry.
                        if (parser.getName().equalsIgnoreCase(NODE_ITEM)) {
                            temp = null;
                            if (insertFlag == 0) {
                                // A cdmWord outside 10 to 15 leaves temp null, and the null is
                                // still added. The reply callback calls this method only with 10
                                // to 15.
                                switch (cdmWord) {
                                    case 13:
                                        Idi = new ImageDataInfo(image_name, image_thumbnal_Path, imagePath, date);
                                        Idi.setOrientation(image_orientation);
                                        temp = Idi;
                                        break;
                                    case 14:
                                        Log.d(TAG, "COMMAND_AUDIO --> 22 " + cdmWord);
                                        Adi = new AudioDataInfo(image_name, image_thumbnal_Path, imagePath,
                                                audio_artist, audio_album, audio_duration, date);
                                        temp = Adi;
                                        break;
                                    case 15:
                                        Vdi = new VideoDataInfo(image_name, image_thumbnal_Path, imagePath,
                                                audio_duration, date);
                                        temp = Vdi;
                                        break;
                                    case 10:
                                        // The last argument marks the folder kind and matches the
                                        // media type sent by the date-info requests: 1 image, 2
                                        // audio, 3 video.
                                        ImageFdi = new FloderDataInfo(date, image_thumbnal_Path, imageCount, 1);
                                        temp = ImageFdi;
                                        break;
                                    case 12:
                                        VideoFdi = new FloderDataInfo(date, image_thumbnal_Path, imageCount, 3);
                                        temp = VideoFdi;
                                        break;
                                    case 11:
                                        AudioFdi = new FloderDataInfo(date, image_thumbnal_Path, imageCount, 2);
                                        temp = AudioFdi;
                                        break;
                                }

                            }

                            mListInfo.add(temp);
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next(); // 进入下一个元素并触发相应事件
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed only here, whether parsing ended normally or by exception.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Parses replies to the backup and upload commands. All four fields are reset first, so stale
     * paths never survive a new reply. Any exception resets them again, so on failure all four are
     * null rather than half-filled. storePaths runs even after a failure, in which case nothing is
     * written.
     */
    public void readXMLToBackUpDirs(InputStream inStream) {
        mImagedir = null;
        mAudiodir = null;
        mVideodir = null;
        mBackuplistpath = null;
        Log.d(TAG, "readXMLToBackUpDirs....................................");
        XmlPullParser parser = Xml.newPullParser();
        String nodeName = null;
        try {
            parser.setInput(inStream, "UTF-8");
            int event = parser.getEventType(); // 产生第一个事件
            while (event != XmlPullParser.END_DOCUMENT) {
                Log.d(TAG, "readXMLToBackUpDirs....................................");
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        Log.d(TAG, "readXMLToBackUpDirs..................START_DOCUMENT..................");
                        break;
                    case XmlPullParser.START_TAG:
                        Log.d(TAG, "readXMLToBackUpDirs..................START_TAG..................");
                        nodeName = parser.getName();
                        if (nodeName.equalsIgnoreCase(IMAGE_DIR)) {
                            mImagedir = parser.nextText();
                            Log.d(TAG, "......mImagedir = " + mImagedir);
                        } else if (nodeName.equalsIgnoreCase(AUDIO_DIR)) {
                            mAudiodir = parser.nextText();
                            Log.d(TAG, "......mAudiodir = " + mAudiodir);
                        } else if (nodeName.equalsIgnoreCase(VIDEO_DIR)) {
                            mVideodir = parser.nextText();
                            Log.d(TAG, "......mVideodir = " + mVideodir);
                        } else if (nodeName.equalsIgnoreCase(BACKUPHISTORY)) {
                            mBackuplistpath = parser.nextText();
                            Log.d(TAG, "......mBackuplistpath = " + mBackuplistpath);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase(NODE_ITEM)) {
                            Log.d(TAG, "readXMLToBackUpDirs..........................end..........");
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next(); // 进入下一个元素并触发相应事件
            }
            inStream.close();
            inStream = null;
        } catch (Exception e) {
            mImagedir = null;
            mAudiodir = null;
            mVideodir = null;
            mBackuplistpath = null;
            Log.d(TAG, "......readtobackuperror................");
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        storePaths(mImagedir, mAudiodir, mVideodir);
    }

    /**
     * Saves each directory under its preference key only if it is non-null and non-empty, so a
     * reply without that directory leaves the earlier saved value in place.
     */
    private void storePaths(String imagedir, String audiodir, String videodir) {
        if ((null != imagedir) && (!"".equalsIgnoreCase(imagedir))) {
            SharedPreferenceManager.getInstance().putString("backup_image_dir", imagedir);
        }

        if ((null != audiodir) && (!"".equalsIgnoreCase(audiodir))) {
            SharedPreferenceManager.getInstance().putString("backup_audio_dir", audiodir);

        }

        if ((null != videodir) && (!"".equalsIgnoreCase(videodir))) {
            SharedPreferenceManager.getInstance().putString("backup_video_dir", videodir);

        }
    }

    /**
     * Receives a command's final outcome, always outside Command.cmdlistLock.
     */
    public static interface UICallBackListener {
        /**
         * Callers in this class pass the command code first and the sequence number second,
         * whatever the parameter names say.
         */
        public void onSuccessedSeq(int oper, int cmdCode, int status);

        /**
         * errorType is the reply status for rejected replies, the error type from Command for
         * failures, or 1000 for a cancellation.
         */
        public void onError(int oper, int cmdCode, int errorType);
    }

    /**
     * Each request method first installs mDataCallBack as Command's receive callback, then sends
     * one command code, with cmdId as the sequence that later finds mUiCallback. The date-info
     * requests use codes 10, 12 and 11 with media type 1, 3 or 2 plus a time string. Their replies
     * become folder entries in mListInfo.
     */
    public void getPhotosDateInfo(int cmdId, String UID, String username, String time, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 10, UID, username, null,
                1, time, mUiCallback);
    }

    public void getVideosDateInfo(int cmdId, String UID, String username, String time, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 12, UID, username, null,
                3, time, mUiCallback);
    }

    public void getAudiosDateInfo(int cmdId, String UID, String username, String time, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 11, UID, username, null,
                2, time, mUiCallback);
    }

    /**
     * Sends code 13 with the user field built as username, "#", currentDate, so "u" and "x" give
     * "u#x". The reply fills mListInfo with image entries.
     */
    public void getPhotosInfo(int cmdId, String UID, String username, String currentDate, String date,
            UICallBackListener mUiCallback) {
        StringBuffer strb = new StringBuffer(username);
        strb.append("#" + currentDate);
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 13, UID, strb.toString(), date,
                -1, mUiCallback);
    }

    /**
     * Code 14 yields audio entries, whose names keep the file extension.
     */
    public void getAudiosInfo(int cmdId, String UID, String username, String date, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 14, UID, username, date,
                2, mUiCallback);
    }

    /**
     * Code 15 yields video entries, which take the duration tag.
     */
    public void getVideosInfo(int cmdId, String UID, String username, String date, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 15, UID, username, date,
                3, mUiCallback);
    }

    /**
     * Code 21 is not among the words the reply handler parses, so its reply reaches only
     * deleteSuccessCommand and the status decides success.
     */
    public void deleteItem(int cmdId, String UID, String path, String type, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 21, UID, path, type, -1, mUiCallback);
    }

    /**
     * The reply to code 18, like backupFiles' code 17, goes to readXMLToBackUpDirs, which resets
     * and refills the backup directories.
     */
    public void upLoadItem(int cmdId, String UID, String path, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 18, UID, null, path, -1, mUiCallback);

    }

    /**
     * Code 20; the reply is reported by status only.
     */
    public void downLoadItem(int cmdId, String UID, String username, String path, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 20, UID, username, path,
                -1, mUiCallback);
    }

    public void backupFiles(int cmdId, String UID, String argu1, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 17, UID, null, argu1, -1, mUiCallback);
    }

    /**
     * Code 1; the reply fills mHardDiskStatus before the callback fires.
     */
    public void checkDiskExist(int cmdId, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 1, null, null, null,
                -1, mUiCallback);
    }

    /**
     * Code 2; the reply replaces mUserList before the callback fires.
     */
    public void getAllUserName(int cmdId, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 2, null, null, null,
                -1, mUiCallback);
    }

    public void newUserRegister(int cmdId, String userName, String password, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 3, null, null, password,
                -1, mUiCallback);
    }

    /**
     * Code 4; the reply sets mUid before the callback fires.
     */
    public void magicLogin(int cmdId, String userName, String password, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 4, null, userName, password,
                -1, mUiCallback);
    }

    /**
     * Code 5; the reply is reported by status only.
     */
    public void magicLogOut(int cmdId, String UID, String password, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 5, UID, null, password,
                -1, mUiCallback);
    }

    /**
     * Code 25; the reply is reported by status only.
     */
    public void magicDeleteUser(int cmdId, String UID, String userName, String password, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 25, UID, userName, password,
                -1, mUiCallback);
    }

    /**
     * Code 26; the reply is reported by status only.
     */
    public void hardDiskFormate(int cmdId, UICallBackListener mUiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        Command.getInstance(mContext).sendCommand(cmdId, 26, null, null, null,
                -1, mUiCallback);
    }

    /**
     * One receive callback serves every command, so replies are told apart only by the sequence
     * number and command word in their header.
     */
    public final Command.ReceiveDataCallBack mDataCallBack = new Command.ReceiveDataCallBack() {

        @Override
        public void onSuccessed(byte[] datas) {
            // Packets shorter than 13 bytes (the expression below sums to 13) are dropped before
            // any pending command is touched, so their UI callback never fires.
            Log.d(TAG, "M660XmlParser.java.......onSuccessed()....enter");
            // 12 header bytes plus 6 + 4 + 1 + 2 trailing bytes
            if (datas == null || datas.length < 12 + 6 + 4 + 1 + 2 - 12) {
                Log.d(TAG, "M660XmlParser.java.......onSuccessed()....packet too short");
                return;
            }
            byte[] xmldatas = null;
            String datasStr = null;
            try {
                // The whole packet, header included, is decoded only for logging.
                datasStr = new String(datas, 0, datas.length, "utf-8");
                Log.d(TAG, "datasStr = " + datasStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // header: bytes 5-8 sequence, byte 9 command word, bytes 10-11 status
            int cmdSeq = 0;
            int cmdWord = 0;
            int status = 0;
            // Read big-endian: bytes 5 to 8 holding 00 00 01 02 give cmdSeq 258.
            for (int i = 5, n = 0; i < 9; i++, n++) {
                cmdSeq |= (datas[i] & 0xff) << (3 - n) * 8;
            }
            // One byte, used without masking, so only values 0 to 127 map to the command words
            // handled below.
            for (int i = 9, n = 0; i < 10; i++, n++) {
                cmdWord |= datas[i] << (0 - n) * 8;
            }
            // Read big-endian: 00 64 gives status 100, a success code.
            for (int i = 10, n = 0; i < 12; i++, n++) {
                status |= (datas[i] & 0xff) << (1 - n) * 8;
            }
            Log.d(TAG, "M660XmlParser.java.......onSuccessed()....cmdSeq = " + cmdSeq + ", cmdWord = " + cmdWord
                    + ", status = " + status);

            int begin = 12;
            // The payload length is the total minus 13, copied from index 12, so a 100-byte packet
            // yields 87 bytes at indices 12 through 98.
            int end = datas.length - 6 - 4 - 1 - 2;
            InputStream instream = null;
            xmldatas = new byte[end];
            for (int i = 0; i < end; i++) {
                xmldatas[i] = datas[begin];
                begin++;
            }

            // Only these command words carry XML. Every other word, such as 21 for delete, skips
            // parsing, and only the status is reported.
            switch (cmdWord) {
                case 1:
                    instream = new ByteArrayInputStream(xmldatas);
                    readXMLToHarddiskStatus(instream);
                    break;
                case 2:
                    instream = new ByteArrayInputStream(xmldatas);
                    readXMLToUserList(instream, cmdWord);
                    break;
                case 4:
                    instream = new ByteArrayInputStream(xmldatas);
                    readXMLToUid(instream, cmdWord);
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    instream = new ByteArrayInputStream(xmldatas);
                    readXMLToDataBaseInfo(instream, cmdWord);
                    break;
                case 17:
                case 18:
                    instream = new ByteArrayInputStream(xmldatas);
                    readXMLToBackUpDirs(instream);
                    break;
                default:
                    break;
            }
            // Runs after parsing, so the UI callback sees the updated fields. It fires even when
            // parsing failed, and the status alone decides the outcome.
            deleteSuccessCommand(cmdSeq, cmdWord, status);
        }

        @Override
        public void onError(int cmdId, int type) {
            // Errors carry the sequence number directly, so the pending command is removed and its
            // callback gets onError with the stored command code.
            deleteFailCommand(cmdId, type);
        }
    };

}
