/*
 * Polls an input stream on its own thread and passes each chunk of bytes to the shared Command
 * instance. Each pass reads whatever available() reports, stores a copy of exactly the bytes read
 * in Command.mDataReceiveList under Command.receiveDataLock, then sleeps 100 ms. The loop runs
 * until stopRecevThread clears the flag, or it returns at once when the stream is null.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class ReceiveThread extends Thread {
  private final String TAG = "network";
  private Context mContext;
  private InputStream mReceThreadStream;
  /**
   * True means keep running; once stopRecevThread sets it false, the loop ends after its current
   * pass, about 100 ms later at most.
   */
  private volatile boolean isReceThreadExit = true;

  public ReceiveThread(Context context, InputStream inputstream) {
    Log.d(TAG, "ReceiveThread.java.....ReceiveThread()....enter");
    mContext = context;
    mReceThreadStream = inputstream;
  }

  /**
   * set Receive Thread Input Stream
   */
  public void setReceThreadInputStream(InputStream inputstream) {
    Log.d(TAG, "ReceiveThread.java.....setReceThreadInputStream()....enter");
    // The loop picks up the new stream on a later pass; a null stream makes run return.
    mReceThreadStream = inputstream;
  }

  /**
   * start Receive Data from InputStream
   */
  @Override
  public void run() {
    Log.d(TAG, "ReceiveThread.java..........startReceiveData()........enter");
    while (isReceThreadExit) {
      if (null != mReceThreadStream) {
        try {
          // Checking available() first keeps read from blocking, so the loop keeps returning to
          // the stop flag; chunk boundaries follow whatever bytes have arrived, not message
          // boundaries.
          if (mReceThreadStream.available() > 0) {
            int realLen = mReceThreadStream.available();
            byte[] buf = new byte[realLen];
            int readLen = mReceThreadStream.read(buf, 0, realLen);
            Log.d(TAG, "ReceiveThread.java..........startReceiveData()........now recev data len = " + readLen);
            synchronized (Command.receiveDataLock) {
              Log.d(TAG, "synchronized (Command.receiveDataLock)......");
              if (null == Command.getInstance(mContext).mDataReceiveList) {
                Command.getInstance(mContext).mDataReceiveList = new ArrayList<byte[]>();
              }
              if (readLen > 0) {
                // Copying only readLen bytes trims the buffer when read returned fewer bytes than
                // available() reported.
                Command.getInstance(mContext).mDataReceiveList.add(Arrays.copyOf(buf, readLen));
              }
            }
            Log.d(TAG, "mDataReceiveList.size = " + Command.getInstance(mContext).mDataReceiveList.size());
          }
        } catch (IOException e) {
          e.printStackTrace();
          Log.d(TAG, "ReceiveThread.java..........startReceiveData()........receiveData IOException " + e.toString());
        }

        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }else{
        Log.d(TAG, "mReceThreadStream == null..........");
        return;
      }
    }
  }

  public void stopRecevThread() {
    isReceThreadExit = false;
  }
}
