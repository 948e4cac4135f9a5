/*
 * Copies bytes from the input stream into Command's shared mDataReceiveList, polling every 20 ms
 * until stopped. Each poll reads the count that available() reports and stores a copy, trimmed to
 * the count actually read, under Command.receiveDataLock. Framing is left to DataParseThread,
 * which takes chunks from the front of the same list under the same lock. A null stream ends the
 * thread at once.
 */
package com.huawei.android.ttshare.pocketcinema;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * ReceiveThread is a thread to receive PC data. This thread is run all the
 * time, if it receives data, it will store the datas into mDataReceiveList.
 */
public class ReceiveThread extends Thread {

    /**
     * TAG
     */
    private final String TAG = "PocketCinemaReceiveThread";

    /**
     * mContext
     */
    private Context mContext;

    /**
     * mReceThreadStream
     */
    private InputStream mReceThreadStream;

    /**
     * isReceThreadExit
     */
    private volatile boolean isReceThreadExit = true;

    /**
     * ReceiveThread method
     *
     * @param context
     *            Context
     * @param iStream
     *            InputStream
     */
    public ReceiveThread(Context context, InputStream iStream) {
        Log.d(TAG, "ReceiveThread.java.....ReceiveThread()....enter");
        mContext = context;
        mReceThreadStream = iStream;
    }

    /**
     * setReceThreadInputStream method to set InputStream
     *
     * @param inputStream
     *            InputStream
     */
    public void setReceThreadInputStream(InputStream inputStream) {
        Log.d(TAG, "ReceiveThread.java.....setReceThreadInputStream()....enter");
        // Takes effect on the next poll if the thread is still running.
        mReceThreadStream = inputStream;
    }

    /**
     * run method
     */
    public void run() {
        Log.d(TAG, "ReceiveThread.java..........startReceiveData()........enter");

        int len = 0;
        byte[] buf = null;
        // The flag starts true and stopRecevThread sets it false. It is volatile so this loop sees
        // the change, and the loop exits after at most one more poll.
        while (isReceThreadExit) {
            // if receive data, write it to mDataReceiveList
            if (mReceThreadStream != null) {
                try {
                    // Checking available() first keeps the loop from blocking on an empty stream,
                    // so the stop flag is rechecked after each 20 ms sleep.
                    if (mReceThreadStream.available() > 0) {
                        len = mReceThreadStream.available();
                        buf = new byte[len];
                        len = mReceThreadStream.read(buf, 0, len);
                        Log.d(TAG,
                            "ReceiveThread.java..........startReceiveData()........now recev data len = "
                                + len);
                        synchronized (Command.receiveDataLock) {
                            Log.d(TAG,
                                "synchronized (Command.receiveDataLock)......");
                            if (null == Command.getInstance(mContext).mDataReceiveList) {
                                Command.getInstance(mContext).mDataReceiveList = new ArrayList<byte[]>();
                            }
                            // read may return fewer bytes than available() reported, so the stored
                            // copy is trimmed to the count read.
                            Command.getInstance(mContext).mDataReceiveList.add(Arrays.copyOf(buf, len));
                        }
                        Log.d(TAG, "mDataReceiveList.size = "
                            + Command.getInstance(mContext).mDataReceiveList.size());
                    }

                } catch (IOException ex) {
                    // An IOException is logged and the loop keeps polling.
                    ex.printStackTrace();
                    Log.d(TAG,
                        "ReceiveThread.java..........startReceiveData()........receiveData IOException "
                            + ex.toString());
                }
            } else {
                Log.d(TAG, "mReceThreadStream == null..........");
                // A null stream ends the thread. setReceThreadInputStream has no effect once run
                // has returned.
                return;
            }

            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * stopRecevThread method to stop ReceiveThread
     */
    public void stopRecevThread() {
        isReceThreadExit = false;
    }

}
