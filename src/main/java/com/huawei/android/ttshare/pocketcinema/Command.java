/*
 * Keeps one TCP connection to the device whose address DeviceFinderByATP reports, plus the threads
 * that use it: a Looper-based send handler writing to the output stream, a receive thread given
 * the input stream, a data-parse thread and a timeout-check thread. sendCommand records each
 * request in cmdList by sequence number, checks network and socket (reconnecting if needed),
 * restarts missing threads with the current streams, then posts the request to the send handler.
 * getInstanceForNetwork returns null until getInstance(Context) has run. onDestroy tears
 * everything down and clears the singleton, so the next getInstance reconnects.
 */
package com.huawei.android.ttshare.pocketcinema;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Command {

    private static final String TAG = "pocketcinemanetwork";

    /**
     * Handed to each worker thread when it is created and used for the network check.
     */
    public static Context mContext;

    private static Command mInstance = null;

    public HandlerThread mSendHandlerThread = null;

    public SendHandlerThread mSendHandler = null;

    public ReceiveThread mReceiveThread = null;

    public DataParseThread mDataParseThread = null;

    public TimeoutCheckThread mTimeoutCheckThread = null;

    private String mServerIp = null;

    private InetSocketAddress mAsIPAndPort;

    public Socket mSocket = null;

    private OutputStream mOutputStream = null;

    private InputStream mInputStream = null;

    /**
     * Connect timeout in milliseconds, used by each Socket.connect attempt.
     */
    private int timeout = 5000;

    /* 命令列表 */
    public Map<Integer, CommandDataNode> cmdList = null;

    public List<byte[]> mDataReceiveList = null;

    public ReceiveDataCallBack mReceiveDataCallBack;

    /**
     * Zero-length arrays used only as monitor objects; being static, they are shared by every
     * Command instance, and sendCommand and onDestroy touch cmdList only while holding
     * cmdlistLock.
     */
    public static byte[] cmdlistLock = new byte[0];

    public static byte[] cmdTimeoutLock = new byte[0];

    public static byte[] receiveDataLock = new byte[0];

    public int command;

    public void setmReceiveDataCallBack(ReceiveDataCallBack mReceiveDataCallBack) {
        this.mReceiveDataCallBack = mReceiveDataCallBack;
    }

    public ReceiveDataCallBack getmReceiveDataCallBack() {
        return mReceiveDataCallBack;
    }

    /**
     * A connection failure is only logged: the instance is still created, but without threads and
     * with cmdList left null, so the first sendCommand builds the list and tries to connect again.
     */
    private Command() {

        Log.d(TAG, "Command.java........Command()....enter");

        if (false == this.createSocketAndConnectServer()) {
            Log.d(TAG, "Command.java........Command()....create socket or connect to WS860S failed");
        } else {
            if (mSocket.isConnected()) {
                Log.d(TAG, "Command.java........Command()....socket connect");
                if (null == mSendHandlerThread) {
                    Log.d(TAG, "Command.java........Command()....socket connect , mSendHandlerThread == null");
                    initSendThread();
                } else {
                    mSendHandler.setSendThreadOutputStream(mOutputStream);
                }

                // 初始化数据解析线程
                initDataParseThread();

                // 初始化接收线程
                if (null == mReceiveThread) {
                    Log.d(TAG, "Command.java........Command()....socket connect , mReceiveThread == null");
                    initReceiveThread();
                } else {
                    if (!mReceiveThread.isAlive()) {
                        mReceiveThread = null;
                        initReceiveThread();
                    }
                }

                // 初始化超时检查线程
                initTimeOutCheckThread();

            }

            cmdList = new HashMap<Integer, CommandDataNode>();

        }

    }

    /**
     * A parse thread is created and started only if none is recorded, so repeated calls from
     * sendCommand reuse the running one.
     */
    private void initDataParseThread() {
        Log.d(TAG, "Command.java........initDataParseThread()....enter");
        if (null == mDataParseThread) {
            mDataParseThread = new DataParseThread(mContext);
            mDataParseThread.start();
        }
    }

    private void initTimeOutCheckThread() {
        Log.d(TAG, "Command.java........initDataParseThread()....enter");
        if (null == mTimeoutCheckThread) {
            mTimeoutCheckThread = new TimeoutCheckThread(mContext);
            mTimeoutCheckThread.start();
        }
    }

    /**
     * 获取Command单例
     * 
     * @return Command实例
     */
    public static synchronized Command getInstance(Context ctx) {
        // The context is replaced on every call, before the null check, even when the existing
        // instance is returned.
        mContext = ctx;
        if (null == mInstance) {
            mInstance = new Command();
        }
        return mInstance;

    }

    /**
     * Creates and connects nothing; it returns null before the first getInstance and again after
     * onDestroy.
     */
    public static Command getInstanceForNetwork() {
        return mInstance;
    }

    public boolean checkNetworkStatus() {
        boolean networkStatus = NetworkIpUtil.checkNetworkStatus(mContext);
        return networkStatus;
    }

    /**
     * Reads the device address afresh, connects with the 5000 ms timeout and caches both socket
     * streams. An empty address returns false without creating a socket, and any exception while
     * connecting closes the socket and returns false.
     */
    public boolean createSocketAndConnectServer() {
        Log.d(TAG, "Command.java........createSocketAndConnectServer()....enter");

        boolean ret = false;
        mServerIp = null;
        mAsIPAndPort = null;
        mServerIp = DeviceFinderByATP.getInstance().getDeviceIp();

        Log.d(TAG, "DeviceFinderByATP.getInstance().getDeviceIp() = "
                + DeviceFinderByATP.getInstance().getDeviceIp());

        if (!TextUtils.isEmpty(mServerIp)) {

            Log.d(TAG, "Command.java.............createSocketAndConnectServer()........WS860S IP is: " + mServerIp);
            // Port 9003 unless the setting pocketcinema.tcp.port names another; a web port given
            // with the address ("host:port") is not the command link's.
            int portIndex = mServerIp.indexOf(':');
            mAsIPAndPort = new InetSocketAddress(portIndex > 0 ? mServerIp.substring(0, portIndex) : mServerIp,
                    Integer.getInteger("pocketcinema.tcp.port", 9003));
            mSocket = new Socket();
            int num = 0;
            // At most three attempts; an attempt that throws leaves the method at once, so only a
            // connect call that returns without connecting moves on to the next try.
            while ((!ret) && (num < 3)) {
                try {
                    mSocket.connect(mAsIPAndPort, timeout);
                    Log.d(TAG, "Command.java........createSocketAndConnectServer()........the socket status:"
                            + mSocket.isConnected());
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "Command.java........createSocketAndConnectServer()........IllegalArgumentException "
                            + e.toString());
                    e.printStackTrace();
                    closeSocket();
                    return ret;
                } catch (IOException e) {
                    Log.d(TAG, "Command.java........createSocketAndConnectServer()........IOException " + e.toString());
                    e.printStackTrace();
                    closeSocket();
                    // Nulled even if closeSocket's own close attempt failed, so
                    // checkSocketConnected next builds a new socket instead of probing this one.
                    mSocket = null;
                    return ret;
                } catch (Exception es) {
                    Log.d(TAG, "Command.java........createSocketAndConnectServer()........IOException " + es.toString());
                    es.printStackTrace();
                    closeSocket();
                    return ret;
                }

                // The streams are kept in fields so the send handler and receive thread can be
                // given them; failure to get either stream closes the socket and returns false.
                if (mSocket.isConnected()) {
                    ret = true;
                    try {
                        mInputStream = mSocket.getInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                        closeSocket();
                        return false;
                    }
                    try {
                        mOutputStream = mSocket.getOutputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                        closeSocket();
                        return false;
                    }

                    break;
                } else {
                    Log.d(TAG, "Command.java........createSocketAndConnectServer()"
                            + ".....connect WS860S failed, num = " + num);
                    num++;
                }
            }

            return true;

        } else {

            Log.d(TAG, "Command.java.............createSocketAndConnectServer()"
                    + "........AS IP is null, not find WS860S");

        }

        return ret;
    }

    /**
     * With no socket it connects from scratch; otherwise it sends one byte of urgent data as a
     * probe, and if that write throws it closes everything, including the receive thread, and
     * reconnects. Returns true when the probe succeeded or the reconnect reported success.
     */
    public boolean checkSocketConnected() {

        boolean ret = false;

        Log.d(TAG, "Command.java.............checkSocketConnected()........enter");

        if (null == mSocket) {

            if (!createSocketAndConnectServer()) {
                Log.d(TAG, "Command.java.............checkSocketConnected()"
                        + "........create socket or connect to server failed");
            } else {
                ret = true;
            }

        } else {
            try {

                Log.d(TAG, "Command.java.............checkSocketConnected()"
                        + "........send beat packages to server");
                mSocket.sendUrgentData(0xFD);

                ret = true;

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "Command.java.............checkSocketConnected()"
                        + "........send beat packages to server failed");

                closeSocket();

                if (!createSocketAndConnectServer()) {
                    Log.d(TAG, "Command.java.............checkSocketConnected()"
                            + "........create socket or connect to server failed");
                } else {
                    ret = true;
                }
            }

        }

        return ret;
    }

    /**
     * HandlerThread.getLooper blocks until the started thread has prepared its Looper, so the
     * handler is bound only after start; if start throws, mSendHandler keeps its previous value.
     */
    private void initSendThread() {
        Log.d(TAG, "Command.java........initSendThread()....enter");
        mSendHandlerThread = new HandlerThread("SendHandlerThread");
        try {
            mSendHandlerThread.start();
        } catch (Exception e) {
            Log.d(TAG, "Command.java........initSendThread()....send thread run exception");
            return;
        }
        mSendHandler = new SendHandlerThread(mSendHandlerThread.getLooper(), mContext, mOutputStream);
    }

    /**
     * Gives the new thread the current input stream; callers null a dead thread first, so its
     * replacement reads from the latest connection.
     */
    private void initReceiveThread() {
        Log.d(TAG, "Command.java........initReceiveThread()....enter");
        if (null == mReceiveThread) {
            Log.d(TAG, "Command.java........initReceiveThread()....mReceiveThread == null, new");
            mReceiveThread = new ReceiveThread(mContext, mInputStream);
            mReceiveThread.start();
        }
    }

    /**
     * 发送命令
     * 
     * @param commandSeq
     *            命令序列号
     * @param command
     *            命令码
     * @param inData
     *            XML数据
     * @param type
     *            MIME类型
     */
    public void sendCommand(int commandSeq, int command, String deviceId, String inData, int type,
            PocketCinemaXmlParser.UICallBackListener callback) {

        Log.d(TAG, "Command.java........sendCommand()....enter, commandseq = " + commandSeq);

        // The request is recorded under cmdlistLock, keyed by sequence number, before any network
        // or socket check; a reused sequence number replaces the earlier entry.
        synchronized (cmdlistLock) {
            // 将获得的命令添加到命令列表中
            if (null == cmdList) {
                cmdList = new HashMap<Integer, CommandDataNode>();
            }

            CommandDataNode tempCmdData = null;
            tempCmdData = new CommandDataNode();
            tempCmdData.setCommandCode(command);
            tempCmdData.setCommandSeq(commandSeq);
            tempCmdData.setCreateTime(System.currentTimeMillis());
            tempCmdData.setUiCallBack(callback);
            cmdList.put(commandSeq, tempCmdData);
        }

        // Event code 1 here and 2 below are the codes getCommErrorStrings maps to the no-network
        // and no-socket strings; mReceiveDataCallBack must already be set or these paths throw
        // NullPointerException.
        if(!checkNetworkStatus()){
            Log.d(TAG, "Command.java........sendCommand()....the network is not connect");
            mReceiveDataCallBack.onError(commandSeq, 1);
            return ;
        }

        if (this.checkSocketConnected()) {

            // A reconnect inside checkSocketConnected replaces mOutputStream, so an existing
            // handler is pointed at the new stream rather than rebuilt.
            if (null == mSendHandlerThread) {
                initSendThread();
            } else {
                // 设置sendthread中的OutputStream为新创建的OutputStream
                mSendHandler.setSendThreadOutputStream(mOutputStream);
            }

            // 初始化数据解析线程
            initDataParseThread();

            // closeSocket nulls mReceiveThread, so after a reconnect this starts a fresh thread on
            // the new input stream; a thread that has died on its own is replaced as well.
            if (null == mReceiveThread) {
                initReceiveThread();
            } else {
                if (!mReceiveThread.isAlive()) {
                    mReceiveThread = null;
                    initReceiveThread();
                }
            }

            initTimeOutCheckThread();

            // Posted only after the threads have been set up, so the message goes to the send
            // handler bound to the current stream.
            sendCmdMsgToSendThread(commandSeq, command, deviceId, inData, type);

        } else {
            Log.d(TAG, "the network is error");
            mReceiveDataCallBack.onError(commandSeq, 2);
        }

    }

    /**
     * Message.what carries the command code; the Bundle carries the sequence number as commandId,
     * the device id as imei, the XML text as inData and the MIME type as type.
     */
    private void sendCmdMsgToSendThread(int commandSeq, int command, String deviceId, String inData, int type) {
        Message msg = Message.obtain(mSendHandler);

        msg.what = command;
        Bundle bData = new Bundle();
        bData.putInt("commandId", commandSeq);
        bData.putString("imei", deviceId);
        bData.putString("inData", inData);
        bData.putInt("type", type);
        msg.setData(bData);
        mSendHandler.sendMessage(msg);
    }

    /**
     * closeSocket first stops the receive thread and releases the streams; then the send Looper is
     * quit, and the parse and timeout threads are told to stop and waited on until isAlive turns
     * false. cmdList is emptied and nulled under its lock, and clearing mInstance makes the next
     * getInstance build and connect a new Command.
     */
    public void onDestroy() {
        Log.d(TAG, "Command.java........onDestroy()........ enter");
        closeSocket();
        if (null != mSendHandler) {
            mSendHandler.getLooper().quit();
            mSendHandler = null;
        }

        if (null != mDataParseThread) {
            mDataParseThread.stopDataParseThread();
            // 等待数据解析线程结束
            while (true) {
                if (mDataParseThread.isAlive()) {
                } else {
                    break;
                }
            }
            mDataParseThread = null;
        }

        if (null != mTimeoutCheckThread) {
            mTimeoutCheckThread.stopTimeoutCheckThread();
            // 等待超时检查线程结束
            while (true) {
                if (mTimeoutCheckThread.isAlive()) {
                } else {
                    break;
                }
            }
            mTimeoutCheckThread = null;
        }
        synchronized (cmdlistLock) {
            if (null != cmdList) {
                cmdList.clear();
            }
            cmdList = null;
        }
        Log.d(TAG, "Command.java........mOnDestroy()........socket is closed success");
        mInstance = null;
    }

    /**
     * The receive thread is told to stop and polled every 10 ms until it has exited, before its
     * input stream is closed. Each stream and the socket is nulled only when its close succeeds,
     * so after an IOException the field still holds the old object.
     */
    public void closeSocket() {

        if (null != mReceiveThread) {
            mReceiveThread.stopRecevThread();
            while (true) {
                if (!mReceiveThread.isAlive()) {
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            mReceiveThread = null;
        }

        Log.d(TAG, "Command.java........closeSocket()........ enter");

        if (null != mInputStream) {
            try {
                mInputStream.close();
                mInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != mOutputStream) {
            try {
                mOutputStream.close();
                mOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != mSocket) {

            try {
                mSocket.close();
                mSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "Command.java........closeSocket()........ leave");

    }

    /**
     * Per-request record kept in cmdList: command code, sequence number, creation time from
     * System.currentTimeMillis, and the UI callback to notify; sendCommand fills every field
     * except deviceid.
     */
    class CommandDataNode {
        private int commandcode;

        private int commandseq;

        private long createTime;

        private String deviceid;

        private PocketCinemaXmlParser.UICallBackListener uiCallBack;

        public void setCommandSeq(int cmdSeq) {
            this.commandseq = cmdSeq;
        }

        public int getCommandSeq() {
            return this.commandseq;
        }

        public void setCommandCode(int cmdCode) {
            this.commandcode = cmdCode;
        }

        public int getCommandCode() {
            return this.commandcode;
        }

        public void setUiCallBack(PocketCinemaXmlParser.UICallBackListener uiCallBack) {
            this.uiCallBack = uiCallBack;
        }

        public PocketCinemaXmlParser.UICallBackListener getUiCallBack() {
            return this.uiCallBack;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getCreateTime() {
            return this.createTime;
        }

        public void setDeviceid(String deviceid) {
            this.deviceid = deviceid;
        }

        public String getDeviceid() {
            return this.deviceid;
        }
    }

    /**
     * Failure reports carry the command sequence number and an event code; sendCommand itself
     * reports codes 1 and 2.
     */
    public interface ReceiveDataCallBack {
        public void onSuccessed(byte[] data);

        public void onError(int commandSeq, int eventCode);
    }

    /**
     * These accessors return the live fields, which are null before a successful connect and after
     * closeSocket has closed them.
     */
    public Socket getSocket() {
        return mSocket;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

}
