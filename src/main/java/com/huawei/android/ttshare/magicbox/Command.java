/*
 * Keeps one TCP command link to a device and routes requests over it. getInstance builds the
 * single instance, whose constructor connects the socket and, only if that succeeds, starts the
 * send handler thread, data-parse thread, receive thread and timeout-check thread. sendCommand
 * records each request in cmdList, keyed by sequence number under cmdlistLock, then checks the
 * network and the socket (reconnecting if needed), restarts any missing worker thread and posts a
 * Message to the send handler. Failures go to mReceiveDataCallBack.onError, with status 1 for no
 * network and 2 for a socket that cannot be used. onDestroy tears everything down in order and
 * clears the singleton, so the next getInstance reconnects from scratch.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.ttshare.db.SharedPreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Command
{
	// 通讯层的日志tag
    private static final String TAG = "network";
    /**
     * Set by getInstance and reset to null by onDestroy, so a later getInstance constructs a new
     * instance and opens a new connection.
     */
    private static Command mInstance = null;

    private InetSocketAddress mAsIPAndPort;// 保存AS的IP和端口
    
    /**
     * Overwritten on every getInstance call, even when the instance already exists; worker threads
     * receive whatever value it holds when they are created.
     */
    public static Context mContext;
    private String mServerIp = null;
    /**
     * Becomes null when closeSocket closes it successfully or when a connect attempt throws
     * IOException; checkSocketConnected treats null as a request to connect again.
     */
    public Socket mSocket = null;

    /**
     * Taken from mSocket after a confirmed connect. The send handler and receive thread get these
     * references when they are built, so after a reconnect the send handler must be given the new
     * output stream explicitly.
     */
    private OutputStream mOutputStream=null;
    private InputStream mInputStream=null;
    
    public HandlerThread mSendHandlerThread = null;
    public SendHandlerThread mSendHandler = null;
    public ReceiveThread mReceiveThread = null;
    public DataParseThread mDataParseThread = null;
    public TimeoutCheckThread mTimeoutCheckThread = null;
    
    /**
     * Applied to each individual connect attempt, so three attempts can take up to about 90
     * seconds in total.
     */
    private int timeout = 30000; // 连接超时时间（毫秒）
    public int command;
   
    /**
     * sendCommand calls onError on this without a null check, so it must be set through the setter
     * before any request can fail its network or socket check.
     */
    public ReceiveDataCallBack mReceiveDataCallBack;
    
    public void setmReceiveDataCallBack(ReceiveDataCallBack mReceiveDataCallBack)
	{
		this.mReceiveDataCallBack = mReceiveDataCallBack;
	}
    public ReceiveDataCallBack getmReceiveDataCallBack() {
		return mReceiveDataCallBack;
	}
    
    /**
     * 
     * @file: Command.java
     * @note: 存放收到消息的列表锁
     */
    public static byte[] cmdlistLock = new byte[0]; 
    
    /**
     * 
     * @file: Command.java
     * @note: 检查超时的列表锁
     */
    public static byte[] cmdTimeoutLock = new byte[0]; 
    
    /**
     * 
     * @file: Command.java
     * @note: 接收的数据的队列锁
     */
    public static byte[] receiveDataLock = new byte[0]; 
    
    /**
     * 
     * @file: Command.java
     * @note: 存放cmdseq列表，对于同一个cmdseq的返回消息，为了简化操作，默认为同一个命令
     */
    public Map<Integer, CommandDataNode> cmdList=null;
    
    // 接收的数据的队列
    public List<byte[]> mDataReceiveList=null;
    /**
     * In the code shown only onError is invoked, with the request's sequence number and status 1
     * (no network) or 2 (socket unusable).
     */
    public interface ReceiveDataCallBack {
        void  onSuccessed(byte[] b);
        void  onError(int commandseq,int status);
    }
    
    /**
     * The connection must exist before any worker starts, because the send and receive threads are
     * handed the streams obtained during connect. If connect fails, no thread starts and cmdList
     * stays null; sendCommand later creates the map lazily and retries the connection through
     * checkSocketConnected.
     */
    private Command()
    {
        Log.d(TAG, "Command.java........Command()....enter");

        // 建立Socket连接到WS860S
        if (!createSocketAndConnectServer())
        {
            Log.d(TAG, "Command.java........Command()....create socket or connect to WS860S failed");
        }
        else
        {
            // createSocketAndConnectServer can return true after three attempts that leave the
            // socket unconnected, so the connection is tested again before threads are started.
            if (mSocket.isConnected())
            {
                Log.d(TAG, "Command.java........Command()....socket connect");
                if (mSendHandlerThread == null)
                {
                    Log.d(TAG, "Command.java........Command()....socket connect , mSendHandlerThread == null");
                    initSendThread();
                }
                else
                {
                    // 将mSendHandler的mOutputStream设置为新的
                    mSendHandler.setSendThreadOutputStream(mOutputStream);
                }
                initDataParseThread();
                if (mReceiveThread == null)
                {
                    Log.d(TAG, "Command.java........Command()....socket connect , mReceiveThread == null");
                    initReceiveThread();
                }
                else
                {
                    if (!mReceiveThread.isAlive())
                    {
                        mReceiveThread = null;
                        initReceiveThread();
                    }
                }
                initTimeOutCheckThread();
            }
            // Created only on the successful-connect path; sendCommand creates it on demand
            // otherwise.
            cmdList = new HashMap<Integer, CommandDataNode>();
        }
    }

   
    /**
     * One outstanding request: its command code, its sequence number, the UI listener to notify
     * and the creation time in milliseconds that sendCommand stamps from System.currentTimeMillis.
     */
    class CommandDataNode{
    	private int commandseq;
    	private int commandcode;
    	private M660XmlParser.UICallBackListener uiCallBack;
    	private long createTime;
    	public void setCommandSeq(int commandseq){
    		this.commandseq = commandseq;
    	}
    	public int getCommandSeq(){
    		return this.commandseq;
    	}
    	
    	public void setCommandCode(int commandcode){
    		this.commandcode = commandcode;
    	}
    	public int getCommandCode(){
    		return this.commandcode;
    	}
    	
    	public void setUiCallBack(
				M660XmlParser.UICallBackListener uiCallBack) {
    		this.uiCallBack = uiCallBack;
		}
    	public M660XmlParser.UICallBackListener getUiCallBack() {
			return uiCallBack;
		}
    	
    	public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}
    	public long getCreateTime() {
			return createTime;
		}
    }
    
    /**
     * 启动dataparse线程
     */
    private void initDataParseThread()
    {
        // Starts the thread only when none is held; onDestroy clears the field after the thread
        // has died, so a later call can start a fresh one.
        Log.d(TAG, "Command.java........initDataParseThread()....enter");
        if (mDataParseThread == null)
        {
        	mDataParseThread=new DataParseThread(mContext);
        	mDataParseThread.start();
        }
    }
    
    /**
     * 
     * @note   开启超时检查线程
     */
    private void initTimeOutCheckThread(){
    	// Same start-once pattern as the parse thread: repeated calls from sendCommand do nothing
    	// while a checker is held.
    	Log.d(TAG, "Command.java........initDataParseThread()....enter");
        if (mTimeoutCheckThread == null)
        {
        	mTimeoutCheckThread=new TimeoutCheckThread(mContext);
        	mTimeoutCheckThread.start();
        }
    }
    
    /**
     * Synchronized on the class so that concurrent first calls create only one instance; the
     * constructor's blocking connect runs on the calling thread.
     */
    public synchronized static Command getInstance(Context context)
    {
        mContext = context;
        if (mInstance == null)
        {
            mInstance = new Command();
        }
        return mInstance;
    }
    
    
    /**
     * Never creates an instance: returns null before the first getInstance or after onDestroy.
     */
    public static Command getInstanceForNetwork()
    {
    	return mInstance;
    }
    

    public boolean checkNetworkStatus()
    {
        return NetworkIpUtil.checkNetworkStatus(mContext);
    }
    
    /**
     * 
     * @return 创建socket并连接服务端
     */
    public boolean createSocketAndConnectServer()
    {
        // The IP comes first from DeviceFinderByATP, then from the "ipaddress" preference; a
        // preference value is written back to the finder. If both are empty it returns false
        // without creating a socket. Any exception during connect closes everything and returns
        // false at once; only a connect that returns normally but leaves the socket unconnected
        // uses up one of the three attempts.
        Log.d(TAG, "Command.java........createSocketAndConnectServer()....enter");
        boolean status = true;

        boolean isConnect = false;
        int num = 0;

        // 用于保存AS的IP
        mServerIp = null;
        // 用于保存AS的IP和端口号
        mAsIPAndPort = null;

        // 从全局保存的IP地址中去获取IP地址，如果没有保存则从SharedPreference中获取IP。
        mServerIp = DeviceFinderByATP.getInstance().getDeviceIp();
        Log.d(TAG, "DeviceFinderByATP.getInstance().getDeviceIp() = "+DeviceFinderByATP.getInstance().getDeviceIp() );
        Log.d(TAG, "mServerIp = "+mServerIp);

        if (TextUtils.isEmpty(this.mServerIp))
        {
            this.mServerIp = SharedPreferenceManager.getInstance().getString(
                    "ipaddress", "");
            // 如果AS的IP仍为空，直接返回
            if (TextUtils.isEmpty(mServerIp))
            {
                Log.d(TAG,
                        "Command.java.............createSocketAndConnectServer()........AS IP is null, not find WS860S");
                return false;
            }

            DeviceFinderByATP.getInstance().setDeviceIp(mServerIp);
        }
        	
    	  
        Log.d(TAG,
                "Command.java.............createSocketAndConnectServer()........WS860S IP is: "
                        + this.mServerIp);

        // The port is Contents.TCP_SERVERPORT (9001) unless the setting magicbox.tcp.port names
        // another. A web port given with the address ("host:port") is not the command link's.
        int portIndex = mServerIp.indexOf(':');
        // Only the text before the first colon is kept, so a stored "nas:8080" connects to host
        // "nas". The test is portIndex > 0, so a string that begins with a colon is used whole.
        mAsIPAndPort = new InetSocketAddress(portIndex > 0 ? mServerIp.substring(0, portIndex) : mServerIp,
                Integer.getInteger("magicbox.tcp.port", Contents.TCP_SERVERPORT));
        mSocket = new Socket();
        // 创建Socket，最多尝试3次
        while (!isConnect && num < 3)
        {
            try
            {
                mSocket.connect(this.mAsIPAndPort, this.timeout);
                Log.d(TAG,
                        "Command.java........createSocketAndConnectServer()........the socket status:"
                                + mSocket.isConnected());
            }
            catch (IllegalArgumentException e1)
            {
                Log.d(TAG,
                        "Command.java........createSocketAndConnectServer()........IllegalArgumentException "
                                + e1.toString());
                e1.printStackTrace();
                closeSocket();
                return false;
            }
            catch (IOException e)
            {
                Log.d(TAG,
                        "Command.java........createSocketAndConnectServer()........IOException "
                                + e.toString());
                e.printStackTrace();
                closeSocket();
                // closeSocket nulls mSocket only when close succeeds; this assignment makes sure
                // it is null even if close threw.
                mSocket = null;
                return false;
            }
            catch (Exception e)
            {
                Log.d(TAG,
                        "Command.java........createSocketAndConnectServer()........IOException "
                                + e.toString());
                e.printStackTrace();
                closeSocket();
                return false;
            }
            // Streams are fetched only after a confirmed connection; failing to get either one
            // closes the socket and reports failure.
            if (mSocket.isConnected())
            {
                isConnect = true;

                try
                {
                    mInputStream = mSocket.getInputStream();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    closeSocket();
                    return false;
                }
                try
                {
                    mOutputStream = mSocket.getOutputStream();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    closeSocket();
                    return false;
                }
            }
            else
            {
                Log.d(TAG,
                        "Command.java........createSocketAndConnectServer().....connect WS860S failed, num = "
                                + num);
                num++;
            }
        }

        // status is never set to false inside the loop, so reaching this line always returns true,
        // including after three unconnected attempts.
        return status;
    }

    /**
     * @return
     * @Description: 检查socket连接状态
     */
    public boolean checkSocketConnected()
    {
        // A null socket leads straight to a new connect. Otherwise one urgent byte is sent as a
        // probe, and an IOException triggers closeSocket followed by a reconnect. closeSocket also
        // stops the receive thread and nulls it, which is why sendCommand then rebuilds that
        // thread with the new input stream.
        Log.d(TAG, "Command.java.............checkSocketConnected()........enter");
        boolean isConnect = true;
        if (mSocket == null)
        {
            if (!createSocketAndConnectServer())
            {
                Log.d(TAG,
                        "Command.java.............checkSocketConnected()........create socket or connect to server failed");
                isConnect = false;
            }
            else
            {
                isConnect = true;
            }
        }
        else
        {
            // 判断socket是否可用
            try
            {
                Log.d(TAG,
                        "Command.java.............checkSocketConnected()........send beat packages to server");
                mSocket.sendUrgentData(0xFD);
                isConnect = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();

                Log.d(TAG,
                        "Command.java.............checkSocketConnected()........send beat packages to server failed");

                closeSocket();
                if (!createSocketAndConnectServer())
                {
                    Log.d(TAG,
                            "Command.java.............checkSocketConnected()........create socket or connect to server failed");
                    isConnect = false;
                }
                else
                {
                    isConnect = true;
                }
            }
        }

        return isConnect;
    }

    /**
     * 初始化发送数据线程
     */
    private void initSendThread()
    {
        Log.d(TAG, "Command.java........initSendThread()....enter");

        // getLooper blocks until the thread has prepared its looper, so start must run before the
        // handler is built; the handler receives the current output stream.
        mSendHandlerThread = new HandlerThread("SendHandlerThread");

        try
        {
            mSendHandlerThread.start();
        }
        catch (Exception e)
        {
            Log.d(TAG, "Command.java........initSendThread()....send thread run exception");
            return;
        }
        mSendHandler = new SendHandlerThread(mSendHandlerThread.getLooper(), mContext, mOutputStream);
    }

    // 开启接收数据线程
    private void initReceiveThread()
    {
        Log.d(TAG, "Command.java........initReceiveThread()....enter");
        // Only creates a thread when the field is null; callers null out a finished thread first,
        // because a Java Thread cannot be started twice.
        if (mReceiveThread == null)
        {
            Log.d(TAG, "Command.java........initReceiveThread()....mReceiveThread == null, new");
            mReceiveThread = new ReceiveThread(mContext, mInputStream);
            mReceiveThread.start();
        }
    }

    public void sendCommand(int commandseq, int command, String uid, String username,
            String indata, int mimetype,M660XmlParser.UICallBackListener callback)
    {
    	// Same as the full overload, with an empty browse type.
    	sendCommand(commandseq, command, uid, username, indata, mimetype,"",callback);
    	
    }
    /**
     * @note 发送消息
     * @param commandseq
     * @param command
     * @param uid
     * @param username
     * @param indata
     * @param mimetype
     * @param browsertype
     * @param callback  与该命令关联的UI回调
     */
    public void sendCommand(int commandseq, int command, String uid, String username,
            String indata, int mimetype,String browsertype,M660XmlParser.UICallBackListener callback)
    {
    	// The request is stored before the network and socket checks, so a request that fails here
    	// stays in cmdList after onError has been called. Reusing a sequence number replaces the
    	// earlier node, because HashMap.put overwrites the value for an equal key.
    	Log.d(TAG, "Command.java........sendCommand()....enter, commandseq = " + commandseq);
    	// 将请求封装成节点
        synchronized(cmdlistLock){
        	if(cmdList==null){
        		cmdList = new HashMap<Integer, CommandDataNode>();
        	}
            CommandDataNode tempCmdData = new CommandDataNode();
            tempCmdData.setCommandCode(command);
            tempCmdData.setCommandSeq(commandseq);
            tempCmdData.setCreateTime(System.currentTimeMillis());
            tempCmdData.setUiCallBack(callback);
            cmdList.put(commandseq, tempCmdData);
        }
        // 做网络状态的检测，如果处于没有联网，则直接返回，同时也不将消息封装成消息了
        if (!checkNetworkStatus())
        {
            Log.d(TAG, "Command.java........sendCommand()....the network is not connect");
            mReceiveDataCallBack.onError(commandseq,1);
        }
        else
        {
            // 检验socket的连接状态，查看是否可用
            if (!checkSocketConnected())
            {
                Log.d(TAG, "the network is error");
                mReceiveDataCallBack.onError(commandseq, 2);
            }
            else
            {
                // 确保各工作线程已启动
                if (mSendHandlerThread == null)
                {
                    initSendThread();
                }
                else
                {
                    // A reconnect in checkSocketConnected may have replaced the output stream, so
                    // an existing send handler is pointed at the current one before anything is
                    // posted.
                    mSendHandler.setSendThreadOutputStream(mOutputStream);
                }

                initDataParseThread();

                if (mReceiveThread == null)
                {
                    initReceiveThread();
                }
                else if (!mReceiveThread.isAlive())
                {
                    // A receive thread that has finished, for example after its stream closed, is
                    // dropped and rebuilt on the current input stream.
                    mReceiveThread = null;
                    initReceiveThread();
                }
                initTimeOutCheckThread();

                // The message is posted only after every worker is running, so the reply path is
                // in place when the request goes out.
                sendCmdMsgToSendThread(commandseq, command, uid, username, indata, mimetype,browsertype);
            }
        }
    }

    /**
     * @param commandseq
     * @param command
     * @param uid
     * @param username
     * @param indata
     * @param mimetype
     * @param browsertype
     * @Description: 丢消息给发送网络数据线程
     */
    private void sendCmdMsgToSendThread(int commandseq, int command, String uid,
            String username, String indata, int mimetype,String browsertype)
    {
        // 将数据添加至线程里去处理
        Message msg = Message.obtain(mSendHandler);
        // Message.obtain(mSendHandler) sets the target handler; the command code goes into what,
        // and the remaining arguments go into a Bundle under the Contents MSG_STRING_* keys, which
        // the handler reads on its looper thread.
        msg.what = command;
        Bundle bundle = new Bundle();
        bundle.putInt(Contents.MSG_STRING_COMMAND_ID, commandseq);
        bundle.putString(Contents.MSG_STRING_COMMAND_UID, uid);
        bundle.putString(Contents.MSG_STRING_USERNAME, username);
        bundle.putString(Contents.MSG_STRING_INPUT, indata);
        bundle.putInt(Contents.MSG_STRING_MIMETYPE, mimetype);
        bundle.putString(Contents.MSG_STRING_BROWSERTYPE, browsertype);
        msg.setData(bundle);
        mSendHandler.sendMessage(msg);
    }

    /**
     * 结束退出
     */
    public void onDestroy()
    {
        Log.d(TAG, "Command.java........onDestroy()........ enter");

        // Closing the socket first also stops and waits for the receive thread, so nothing keeps
        // reading from the streams while the other workers shut down.
        closeSocket();

        
        if(mSendHandler!=null){
        	mSendHandler.getLooper().quit();
        	mSendHandler=null;
        }


        if (mDataParseThread != null)
        {
        	mDataParseThread.stopDataParseThread();
            // Polls every 100 ms until the thread exits; an interrupted sleep is only printed, so
            // the wait goes on until the thread is no longer alive.
            while(mDataParseThread.isAlive()){
            	try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            mDataParseThread = null;
        }
        
        if(mTimeoutCheckThread!=null){
        	mTimeoutCheckThread.stopTimeoutCheckThread();
        	while(mTimeoutCheckThread.isAlive()){
            	try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
        	mTimeoutCheckThread = null;
        }
        
        // Cleared under the same lock sendCommand uses, so a concurrent sendCommand either
        // finishes its insert first or finds null and creates a new map.
        synchronized (cmdlistLock){
        	if(cmdList!=null){
        		cmdList.clear();
        	}
        	cmdList = null;
        }

        Log.d(TAG, "Command.java........mOnDestroy()........socket is closed success");

        mInstance = null;
    }

    /**
     * @Description: 关闭socket
     */
    public void closeSocket()
    {
        // The receive thread is stopped and waited for before its input stream is closed. Each
        // field below is nulled only when its close succeeds, so a failed close leaves that
        // reference in place.
        if (mReceiveThread != null)
        {
            mReceiveThread.stopRecevThread();

            while(mReceiveThread.isAlive()){
            	try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            mReceiveThread = null;
        }
        
        
        Log.d(TAG, "Command.java........closeSocket()........ enter");
        if (mInputStream != null)
        {
            try
            {
                mInputStream.close();
                mInputStream = null;
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }
        if (mOutputStream != null)
        {
            try
            {
                mOutputStream.close();
                mOutputStream = null;
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }
        if (mSocket != null)
        {
            try
            {
                mSocket.close();
                mSocket = null;
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }

        Log.d(TAG, "Command.java........closeSocket()........ leave");
    }

    public Socket getSocket()
    {
        return mSocket;
    }

    public OutputStream getOutputStream()
    {
        return mOutputStream;
    }

    public InputStream getInputStream()
    {
        return mInputStream;
    }
}
