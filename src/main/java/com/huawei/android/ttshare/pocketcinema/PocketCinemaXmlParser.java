/*
 * Sends pocket cinema commands through the Command singleton and handles the replies, which arrive
 * as framed byte packets. Each request method registers mDataCallBack as the receive callback and
 * passes the caller's listener to sendCommand. When a packet arrives, the callback decodes the
 * sequence number, command word and status from the header. For command words 1 and 2 it also
 * parses the XML body into mListInfo. It then settles the pending command by sequence number: the
 * command is removed from Command's cmdList under cmdlistLock, and its listener is notified
 * outside the lock. One shared instance holds the parsed list and a parse-failure flag, which the
 * callback reads right after parsing.
 */
package com.huawei.android.ttshare.pocketcinema;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.huawei.android.ttshare.pocketcinema.info.DataBaseInfo;
import com.huawei.android.ttshare.pocketcinema.info.PocketDownloadableInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * This class is to parse XML for cinema module, and use the Command
 */
public class PocketCinemaXmlParser {
    /**
     * PocketCinemaXmlParser TAG
     */
    private static final String TAG = "PocketCinemaXmlParser";

    /**
     * NODE_ITEM
     */
    private static String NODE_ITEM = "item";

    /**
     * mContext
     */
    public static Context mContext;

    /**
     * TIME_OUT
     */
    public static boolean TIME_OUT = false;

    public static String uploadPath = null;

    private static PocketCinemaXmlParser mInstance = null;

    /**
     * Callers of the request methods implement this. The listener given to sendCommand is later
     * fetched from the pending command node and gets at most one of these calls, because the node
     * is removed when it is matched.
     */
    public interface UICallBackListener {

        /**
         * handle Successed
         *
         * @param status
         *            status returned by the PC side
         */
        void onSuccessedSeq(int commandCode, int sequenceId, int errorType);

        /**
         * handle send command fail or error status
         *
         * @param errorType
         *            error type or status
         */
        void onError(int commandCode, int sequenceId, int errorType);
    }

    // Store all data
    public List<DataBaseInfo> mListInfo = new ArrayList<DataBaseInfo>();

    public List<String> mUserList = new ArrayList<String>();

    public String mUid = null;

    /**
     * Set by readXMLToDataBaseInfo when parsing throws, and reset at the start of each parse. The
     * receive callback reads it right after that call to choose between the failure path and the
     * success path.
     */
    private boolean mParseFailed = false;

    /**
     * This method is to get list info.
     *
     *
     * @return List<DataBaseInfo>
     */
    public List<DataBaseInfo> getlistinfo() {
        // Returns the live list rather than a copy, so its contents change whenever the next reply
        // with command word 1 or 2 is parsed.
        return mListInfo;
    }

    /**
     * This method is to return one instance of PocketCinemaXmlParser
     *
     * @param context
     *            Context
     * @return PocketCinemaXmlParser
     */
    public static synchronized PocketCinemaXmlParser getInstance(Context context) {
        // The context is captured only on the first call. Contexts passed later are ignored, and
        // every Command lookup in this class uses the first one.
        if (null == mInstance) {
            mContext = context;
            mInstance = new PocketCinemaXmlParser();
        }

        return mInstance;
    }

    /**
     * delete the successful command
     *
     * @param cmdseq
     *            received PC side cmdseq
     */
    private void deleteSuccessCommand(int cmdseq, int cmdCode, int status) {
        Command.CommandDataNode cmdDataNode;
        boolean findCmd = false;
        UICallBackListener uiCallBack = null;
        Log.d(TAG, "cd deleteSuccessCommand, cmdId = " + cmdseq + " , cmdCode = " + cmdCode
            + " , status = " + status);
        // delete the command from list
        synchronized (Command.cmdlistLock) {
            // Lookup and removal happen together under cmdlistLock, so a reply and a failure for
            // the same sequence number cannot both find the node. The listener is called only
            // after the lock is released.
            if (Command.getInstance(mContext).cmdList != null) {
                int size = Command.getInstance(mContext).cmdList.size();
                Log.d(TAG, "cmdList.size() = " + size);
                // With an empty list the lookup is skipped and findCmd stays false, so no listener
                // is called.
                if (size > 0) {
                    // find actual command node by using the cmdseq from PC side
                    // data
                    cmdDataNode = Command.getInstance(mContext).cmdList.get(cmdseq);
                    if (null != cmdDataNode) {
                        Command.getInstance(mContext).cmdList.remove(Integer.valueOf(cmdseq));
                        uiCallBack = cmdDataNode.getUiCallBack();
                        if (null == uiCallBack) {
                            findCmd = false;
                            Log.d(TAG, "uiCallBack is null.......");
                        } else {
                            findCmd = true;
                            Log.d(TAG, "uiCallBack = " + uiCallBack);
                        }
                    } else {
                        findCmd = false;
                        Log.d(TAG, "can not find this cmd from cmdlist............");
                    }
                }
            }
        }

        if (findCmd) {
            // Statuses 200, 401, 402 and 403 all count as success and are passed on as the last
            // argument of onSuccessedSeq, so listeners must inspect it. Any other status, for
            // example 500, goes to onError.
            if (200 == status
                || 403 == status
                || 402 == status
                || 401 == status) {
                Log.d(TAG, "uiCallBack.onSuccessedSeq cmdseq:" + cmdseq);
                uiCallBack.onSuccessedSeq(cmdCode, cmdseq, status);
            } else {
                uiCallBack.onError(cmdCode, cmdseq, status);
            }
        }
    }

    /**
     * delete Failed command
     *
     * @param cmdseq
     *            cmdseq
     * @param errorType
     *            error type
     */
    private void deleteFailCommand(int cmdseq, int errorType) {
        Command.CommandDataNode cmdDataNode = null;
        UICallBackListener uiCallBack = null;
        int cmdCode = 0;
        boolean findCmd = false;
        Log.d(TAG, "cd deleteFailCommand, cmdId = " + cmdseq + " , errorType = " + errorType);
        // Unlike the success path, the command code comes from the stored node, since only the
        // sequence number and error type are passed in. An unknown sequence number reports
        // nothing.
        synchronized (Command.cmdlistLock) {
            if (Command.getInstance(mContext).cmdList != null) {
                int size = Command.getInstance(mContext).cmdList.size();
                Log.d(TAG, "cmdList.size() = " + size);
                if (size > 0) {
                    // find actual command node by using the cmdId
                    cmdDataNode = Command.getInstance(mContext).cmdList.get(cmdseq);
                    if (null == cmdDataNode) {
                        findCmd = false;
                    } else {
                        Command.getInstance(mContext).cmdList.remove(Integer.valueOf(cmdseq));
                        uiCallBack = cmdDataNode.getUiCallBack();
                        cmdCode = cmdDataNode.getCommandCode();
                        if (null == uiCallBack) {
                            findCmd = false;
                        } else {
                            findCmd = true;
                        }
                    }
                }
            }
        }

        if (findCmd) {
            uiCallBack.onError(cmdCode, cmdseq, errorType);
        }
    }

    /** parse the XML stream into mListInfo */
    public void readXMLToDataBaseInfo(InputStream input, int cmdCode) {
        // The list is cleared up front, so after a failed parse it holds only the items read
        // before the error.
        mListInfo.clear();
        mParseFailed = false;
        DataBaseInfo curDataBaseInfo = null;
        int itemIndex = 0;
        String path = null;
        String strDate = null;
        String strName = null;
        long fileSize = 0;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(input, "UTF-8");
            int eventType = parser.getEventType();
            // full document
            while (XmlPullParser.END_DOCUMENT != eventType) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        mListInfo.clear();
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();

                        // Values from path, date and size are kept in locals across items, so an
                        // item missing one of these tags reuses the previous item's value.
                        if (tag.equalsIgnoreCase("path")) {
                            String tmp = new String();
                            path = parser.nextText();
                            // The name is the text after the last slash, so "/movies/a.mp4" gives
                            // "a.mp4". With no slash, lastIndexOf returns -1 and the whole path is
                            // kept.
                            strName = path.substring(path.lastIndexOf("/") + 1);
                        } else if (tag.equalsIgnoreCase("date")) {
                            String tmp = new String();
                            strDate = parser.nextText();
                        } else if (tag.equalsIgnoreCase("size")) {
                            // A non-numeric size throws NumberFormatException, which the catch
                            // below turns into mParseFailed.
                            fileSize = new Long(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // An entry is appended only when an item element closes, using whatever
                        // the tags inside it set.
                        if (parser.getName().equalsIgnoreCase(NODE_ITEM)) {
                            if (0 == itemIndex) {
                                if (cmdCode == 1
                                    || cmdCode == 2) {
                                    Log.d(TAG, "new dataInfo fileName:" + strName);
                                    curDataBaseInfo = new PocketDownloadableInfo(strName, null,
                                        path, 0, strDate, fileSize);
                                }
                            }
                            mListInfo.add(curDataBaseInfo);
                        }
                        break;
                    default:
                        break;
                }
                // move to next position
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including XML syntax errors and IO errors, marks the parse as failed.
            mParseFailed = true;
        } finally {
            // The stream is closed on both success and failure, so callers do not close it
            // themselves.
            if (null != input) {
                try {
                    input.close();
                    input = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This method is to send the get new downloadable list command
     *
     * @param deviceId
     *            Device id
     */
    public void getNewDownloadableDateInfo(int cmd, String deviceId, UICallBackListener uiCallback) {
        // Each request method registers mDataCallBack before sending, so the reply is routed to
        // this parser. The handle and the last argument of sendCommand differ per method. The
        // caller's listener travels with the command and is called when its reply or failure is
        // matched.
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        int handle = 1;
        Command.getInstance(mContext).sendCommand(cmd, handle, deviceId, null, -1, uiCallback);
    }

    /**
     * This method is to get Testonly list.
     *
     * @param deviceId
     *            Device id
     */
    public void getTestOnly(int cmd, String deviceId, UICallBackListener uiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        int handle = 0;
        Command.getInstance(mContext).sendCommand(cmd, handle, deviceId, null, -1, uiCallback);
    }

    /**
     * This method is to send the get downloaded list command
     *
     * @param deviceId
     *            Device id
     */
    public void getDownloadedDateInfo(int cmd, String deviceId, UICallBackListener uiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        int handle = 2;
        Command.getInstance(mContext).sendCommand(cmd, handle, deviceId, null, -1, uiCallback);
    }

    /**
     * This method is to send the delete command
     *
     * @param deviceId
     *            Device id
     * @param path
     *            Command content
     */
    public void deleteItem(int cmd, String deviceId, String path, UICallBackListener uiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        int handle = 3;
        // Uses the same handle as reportDownloadFinish. Only the passed path and the last argument
        // differ, 3 here and 1 there.
        Command.getInstance(mContext).sendCommand(cmd, handle, deviceId, path, 3, uiCallback);
    }

    public void reportDownloadFinish(int cmd, String deviceId, String path,
        UICallBackListener uiCallback) {
        Command.getInstance(mContext).setmReceiveDataCallBack(mDataCallBack);
        int handle = 3;
        Command.getInstance(mContext).sendCommand(cmd, handle, deviceId, path, 1, uiCallback);
    }

    /**
     * handle receiving data from net.
     */
    public final Command.ReceiveDataCallBack mDataCallBack = new Command.ReceiveDataCallBack() {

        @Override
        public void onSuccessed(byte[] datas) {
            // Packet layout: a head byte, a 4-byte length at 1..4, a 4-byte big-endian sequence
            // number at 5..8, a command word at 9, a 2-byte status at 10..11, the XML body, and a
            // tail byte. DataParseThread delivers only packets of at least 13 bytes whose length
            // field plus 6 equals the array length.
            Log.d(TAG, "PocketCinemaXmlParser.java.......onSuccessed()....enter");
            try {
                // Decoded only for logging. The string is discarded.
                String datasStr = new String(datas, 0, datas.length, "utf-8");
                Log.d(TAG, "datasStr = " + datasStr);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            int i = 0;
            int j = 0;
            int cmdSeq = 0;
            int cmdWord = 0;
            int status = 0;

            // Get cmdSeq value
            for (i = 5, j = 0; i < 9; i++, j++) {
                // Each byte is masked with 0xFF before shifting so that bytes of 0x80 and above do
                // not sign-extend into the upper bits. For example, bytes 00 00 01 02 give 258.
                cmdSeq = cmdSeq | (datas[i] & 0xFF) << ((4 - j - 1) * 8);
            }

            // Get cmdWord value
            for (i = 9, j = 0; i < 10; i++, j++) {
                // A single byte, shifted by zero.
                cmdWord = cmdWord | datas[i] << ((1 - j - 1) * 8);
            }

            // Get status value
            for (i = 10, j = 0; i < 12; i++, j++) {
                // A two-byte big-endian value. For example, bytes 00 C8 give 200.
                status = status
                    | (datas[i] & 0xFF)
                    << ((2 - j - 1) * 8);
            }

            Log.d(TAG, "PocketCinemaXmlParser.java.......onSuccessed()....cmdSeq = " + cmdSeq
                + ", cmdWord = " + cmdWord + ", status = " + status);
            InputStream instream = null;
            int start = 12;
            int dataLen;
            // The body is everything between the 12-byte header and the tail byte, so its length
            // is the array length minus 13. A 20-byte packet carries 7 XML bytes at indexes 12
            // through 18.
            dataLen = datas.length - 6
                - 4 - 1
                - 2;
            byte[] xmldatas = new byte[dataLen];

            for (j = 0; j < dataLen; j++) {
                xmldatas[j] = datas[start];
                start++;
            }

            // Only command words 1 and 2 carry an XML list to parse. Any other word goes straight
            // to success handling and leaves mListInfo untouched.
            switch (cmdWord) {
                case 1:
                case 2:
                    instream = new ByteArrayInputStream(xmldatas);
                    PocketCinemaXmlParser.this.readXMLToDataBaseInfo(instream, cmdWord);
                    // On a parse failure, the pending command is failed with the packet's status
                    // as the error type, and the success path is skipped.
                    if (mParseFailed) {
                        PocketCinemaXmlParser.this.deleteFailCommand(cmdSeq, status);
                        return;
                    }
                    break;
                default:
                    break;
            }
            PocketCinemaXmlParser.this.deleteSuccessCommand(cmdSeq, cmdWord, status);
        }

        @Override
        public void onError(int cmdId, int type) {
            // Failures reported by Command carry only a sequence number and a type, so they go
            // through the same lookup as parse failures.
            PocketCinemaXmlParser.this.deleteFailCommand(cmdId, type);
        }
    };
}
