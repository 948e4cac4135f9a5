/*
 * Every 10 seconds, scans Command.cmdList under Command.cmdlistLock and reports each command older
 * than 30 seconds through mReceiveDataCallBack.onError with code 0. Sequence numbers are collected
 * while the lock is held and the callbacks run after it is released, so the lock is not held while
 * callback code runs. Entries are not removed here, so a command that stays in the list is
 * reported again on each later scan.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TimeoutCheckThread extends Thread {

  private Context mContext;

  private static final String TAG = "TimeoutCheckThread";

  /**
   * Volatile so that a call to stopTimeoutCheckThread from another thread is seen; the loop stops
   * after its current sleep, up to 10 seconds later.
   */
  private volatile boolean mIsThreadRun;

  private static final int SLEEPTIME = 10 * 1000;

  /**
   * A command counts as timed out only after more than 30 seconds in the list; with the 10-second
   * interval, the report comes roughly 30 to 40 seconds after creation.
   */
  private static final int COMMANDTIMEOUT = 30 * 1000;

  private List<Integer> mTimeoutCmdSeq = null;

  private long mCheckStartTime = 0;

  private long mCheckEndTime = 0;

  public TimeoutCheckThread(Context context) {
    mContext = context;
    mIsThreadRun = true;
    mTimeoutCmdSeq = new ArrayList<Integer>();
  }

  @Override
  public void run() {
    while (mIsThreadRun) {
      mCheckStartTime = System.currentTimeMillis();
      synchronized (Command.cmdlistLock) {
        if (null != Command.getInstance(mContext).cmdList) {
          Set<Integer> cmdSeqSet = Command.getInstance(mContext).cmdList.keySet();
          if (null != cmdSeqSet) {
            if (null == mTimeoutCmdSeq) {
              mTimeoutCmdSeq = new ArrayList<Integer>();
            }
            for (Integer cmdSeq : cmdSeqSet) {
              Command.CommandDataNode node = Command.getInstance(mContext).cmdList.get(cmdSeq);
              if (null != node) {
                long cmdStayTime = System.currentTimeMillis() - node.getCreateTime();
                // Example: a command created at t and checked at t+35000 ms has cmdStayTime 35000,
                // which is over 30000, so its sequence number is queued.
                if (COMMANDTIMEOUT < cmdStayTime) {
                  Log.d(TAG, "cmdcreatetime = " + node.getCreateTime() + ", cmdseq = "
                      + node.getCommandSeq() + ", cmdStayTime = " + cmdStayTime);
                  mTimeoutCmdSeq.add(node.getCommandSeq());
                }
              }
            }
          }
        }
      }
      for (Integer cmdSeq : mTimeoutCmdSeq) {
        Log.d(TAG, "cmd timeout, timeout seq = " + cmdSeq);
        Command.getInstance(mContext).mReceiveDataCallBack.onError(cmdSeq, 0);
      }
      // Cleared after reporting so the next pass starts with an empty list.
      mTimeoutCmdSeq.clear();
      mCheckEndTime = System.currentTimeMillis();
      Log.d(TAG, "one check use time = " + (mCheckEndTime - mCheckStartTime));
      try {
        Thread.sleep(SLEEPTIME);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  public void stopTimeoutCheckThread() {
    mIsThreadRun = false;
  }

}
