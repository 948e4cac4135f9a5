/*
 * Background loop that reports commands pending too long. Every 10 seconds it locks
 * Command.cmdlistLock and scans Command's cmdList. It collects the sequence number of each node
 * older than 30 seconds. After releasing the lock, it calls onError(seq, 0) for each collected
 * number. Timed-out nodes are only reported here; this loop leaves cmdList unchanged.
 */
package com.huawei.android.ttshare.pocketcinema;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TimeoutCheckThread extends Thread{
	
	private final static String TAG="PocketCinemaTimeoutCheckThread";
	private static final int SLEEPTIME = 10000;
	private static final int COMMANDTIMEOUT = 30000;
	private volatile boolean mIsThreadRun;
	private List<Integer> mTimeoutCmdSeq = null;
	private Context mContext;
	private long mCheckStartTime = 0,mCheckEndTime =0;
	
	public TimeoutCheckThread(Context context){
		mContext = context;
		mIsThreadRun = true;
		mTimeoutCmdSeq = new ArrayList<Integer>();
	}
	
	@Override
	public void run(){
		while(mIsThreadRun){
			mCheckStartTime = System.currentTimeMillis();
			// The scan holds the shared lock, but the onError callbacks below run after the lock
			// is released.
			synchronized(Command.cmdlistLock){
				if(null != Command.getInstance(mContext).cmdList){
					Set<Integer> keySet = Command.getInstance(mContext).cmdList.keySet();
					if(null != keySet){
						if(null == mTimeoutCmdSeq){
							mTimeoutCmdSeq = new ArrayList<Integer>();
						}
						for(Integer keyInteger : keySet){
							Command.CommandDataNode cmdDataNode = Command.getInstance(mContext).cmdList.get(keyInteger);
							if(null != cmdDataNode){
								long cmdStayTime = (System.currentTimeMillis() - cmdDataNode.getCreateTime());
								// Age is measured from the node's creation time. A node 31000 ms
								// old is collected, while one exactly 30000 ms old is not.
								if(COMMANDTIMEOUT < cmdStayTime){
									Log.d(TAG, "cmdcreatetime = " + cmdDataNode.getCreateTime() +", cmdseq = " + cmdDataNode.getCommandSeq() +", cmdStayTime = " + cmdStayTime);
									mTimeoutCmdSeq.add(cmdDataNode.getCommandSeq());
								}
							}
						}
					}
				}
			}
			for(Integer timeoutSeq : mTimeoutCmdSeq){
				Log.d(TAG, "cmd timeout, timeout seq = " + timeoutSeq);
				Command.getInstance(mContext).mReceiveDataCallBack.onError(timeoutSeq, 0);
			}
			// Clearing the list means each pass reports only what that pass found.
			mTimeoutCmdSeq.clear();
			mCheckEndTime = System.currentTimeMillis();
			Log.d(TAG, "one check use time = " + (mCheckEndTime - mCheckStartTime));
			try {
				Thread.sleep(SLEEPTIME);
			} catch (InterruptedException e) {
				// An interrupt only cuts the sleep short. The loop then checks mIsThreadRun again.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The loop stops at its next check of the flag, which can be up to one 10-second sleep later.
	 */
	public void stopTimeoutCheckThread(){
		mIsThreadRun = false;
	}

}
