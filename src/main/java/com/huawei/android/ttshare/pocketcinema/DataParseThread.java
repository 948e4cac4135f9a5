package com.huawei.android.ttshare.pocketcinema;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handle data parsing. The received PC side data is split into
 * packets by the head sign (0xff) and the tail sign (0xfe). If a packet was
 * not received completely this time, the received part is kept as residual
 * data and completed with the next received PC side data. Each complete packet
 * is checked against its length field and then delivered to the receive
 * callback.
 */
public class DataParseThread extends Thread {
    /**
     * DataParseThread TAG
     */
    public static final String TAG = "PocketCinemaDataParseThread";
    /**
     * mIsThreadRun
     */
    private volatile boolean mIsThreadRun = false;

    /**
     * mNetDataList
     */
    private List<byte[]> mNetDataList;
    private byte[] tempdatas = null;
    private byte[] remainData = null;
    // number of bytes scanned since the head sign
    private int scandatabytenum = 0;
    private Context mContext;

    /**
     * remainData starts empty, which parseData reads as "no partial packet pending". The scan then
     * begins by looking for a head sign.
     */
    public DataParseThread(Context context) {
        mIsThreadRun = true;
        mContext = context;
        mNetDataList = new ArrayList<byte[]>();
        // sign residual data init
        remainData = new byte[0];
    }

    /**
     * handle data parsing
     */
    @Override
    public void run() {
        // Each pass takes at most one received chunk, drains every packet parsed so far, then
        // sleeps. At most one chunk is consumed per 20 ms cycle.
        while (mIsThreadRun) {
            // read received PC Data from list , then delete from list
            byte[] tmpBytes = null;
            // Judge if mDataReceiveList is null
            if (Command.getInstance(mContext).mDataReceiveList == null) {
                // Create a received data list
                Command.getInstance(mContext).mDataReceiveList = new ArrayList<byte[]>();
            }

            // Chunks are taken under the same lock that ReceiveThread holds when it appends, so
            // take and remove happen together.
            synchronized (Command.receiveDataLock) {
                // Judge the received length from PC Data list
                if (Command.getInstance(mContext).mDataReceiveList.size() > 0) {
                    Log.d(TAG, "mDataReceiveList.size() = "
                        + Command.getInstance(mContext).mDataReceiveList.size());
                    // take the first received PC Data
                    tmpBytes = Command.getInstance(mContext).mDataReceiveList.get(0);
                    Command.getInstance(mContext).mDataReceiveList.remove(0);
                    Log.d(TAG, "tmpBytes.size = " + tmpBytes.length);
                }
            }

            // parseData and mNetDataList are used only from this thread, so the packet queue
            // itself needs no lock.
            if (tmpBytes != null) {
                // parse all received PC Data
                parseData(tmpBytes);
            }
            // check received data until the list is empty
            while (0 < mNetDataList.size()) {
                Log.d(TAG, ".............");
                byte[] bytes = mNetDataList.get(0);
                Log.d(TAG, "start check datas, bytes.size = " + bytes.length);
                // Judge whether the packet length matches its length field
                if (checkBytes(bytes)) {
                    // The callback gets a copy, not the array held in mNetDataList.
                    byte[] datas = new byte[bytes.length];
                    // use bytes to buffer datas
                    datas = bytes.clone();
                    // delete this command from the bytes
                    mNetDataList.remove(0);
                    // deliver datas to the receive callback
                    Command.getInstance(mContext).mReceiveDataCallBack.onSuccessed(datas);
                } else {
                    // delete this command from the bytes
                    mNetDataList.remove(0);
                }
            }
            // sleep 20 ms
            try {
                // This is a polling interval. An empty receive list costs one check every 20 ms.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt does not end the thread; only stopDataParseThread does.
                e.printStackTrace();
            }
        }
    }

    /**
     * Judge whether the packet length matches its length field
     *
     * @param datas
     *            Data from PC side
     * @return boolean
     */
    private boolean checkBytes(byte[] datas) {
        // Layout assumed here and in PocketCinemaXmlParser: [0] head 0xff, [1..4] big-endian
        // length, [5..8] cmdseq, [9] cmdword, [10..11] status, payload, then the 0xfe tail as the
        // last byte.
        int i = 0;
        int aid = 0;
        boolean flg = false;
        int dataslength = datas.length;
        // head sign, length, cmdseq, cmdword, status and tail sign take 13 bytes
        if (dataslength < 13) {
            Log.d(TAG, "datas too short, datas.length = " + dataslength);
            return false;
        }
        // judge whether the data received contains head sign(0xff) and tail
        // sign (0xfe)
        if (datas[0] == -1 && datas[dataslength - 1] == -2) {
            // A missing head or tail sign only changes the log; acceptance depends on the length
            // check alone.
            Log.d(TAG, " the datas contains prefix and suffix.");
        }
        // Convert the 4 bytes data to length data
        for (i = 0; i < 4; i++) {
            Log.d(TAG, "DataParse.java.......checkBytes()....pInData = " + (datas[i + 1] & 0xFF));
            // The bytes are read big-endian. For example, 00 00 00 07 gives 7.
            aid = aid | (datas[i + 1] & 0xFF) << ((4 - i - 1) * 8);
        }

        Log.d(TAG, "retDataLen = " + aid + ", datas.length = " + datas.length);
        // judge whether the data length equals to the command lenth
        if (aid + 6 == datas.length) {
            Log.d(TAG, "checkbytes success.......");
            flg = true;
        }

        return flg;
    }

    /**
     * parse the obtained PC side data
     *
     * @param pInData
     *            the data read
     */
    private void parseData(byte[] pInData) {
        int i = 0;
        int j = 0;
        int m = 0;
        int n = 0;
        int p = 0;
        int q = 0;
        int inDataLen = pInData.length;
        Log.d(TAG, "DataParse.java.......parseData()....inDataLen = " + inDataLen);
        // Each complete packet found is queued and the rest of the chunk is parsed recursively, so
        // the depth grows by one per packet in a chunk.
        if (inDataLen != 0) {
            for (i = 0; i < inDataLen; i++) {
                // Judge whether last data had residual data
                if (remainData.length == 0) {
                    // While no partial packet is pending, bytes before a head sign are skipped.
                    if (-1 == pInData[i]) {// head sign found
                        scandatabytenum = 0;
                        for (j = i; j < inDataLen; j++) {
                            // scandatabytenum equals j - i here. A 0xfe within the first 11 bytes
                            // after the head (length, cmdseq, cmdword, status) is not taken as the
                            // tail, so the shortest packet split off is 13 bytes.
                            if ((scandatabytenum > 11)
                                && (-2 == pInData[j])) {
                                // the packet ends here
                                scandatabytenum = 0;
                                int tempLength = j - i + 1;
                                remainData = new byte[tempLength];

                                // Put the data to the temporary residual data
                                for (m = 0; m < tempLength; m++) {
                                    // i moves past the packet while copying, but everything after
                                    // the tail is handed to the recursive call, not to this loop.
                                    remainData[m] = pInData[i];
                                    i++;
                                }

                                if (mNetDataList == null) {
                                    mNetDataList = new ArrayList<byte[]>();
                                }

                                // put the parsed message to a message queue
                                mNetDataList.add(remainData);
                                remainData = new byte[0];
                                // and then divide the messages behind the tail sign
                                if (j + 1 != inDataLen) {
                                    int remainLength = inDataLen - j - 1;
                                    tempdatas = new byte[remainLength];

                                    // Put the data to the temporary residual
                                    // data
                                    for (n = 0, j = j + 1; n < remainLength; n++, j++) {
                                        tempdatas[n] = pInData[j];
                                    }
                                    // recursive call
                                    parseData((byte[]) tempdatas.clone());
                                }
                                // Returning here leaves the outer loop; the recursive call has
                                // already dealt with the remaining bytes.
                                return;
                            }
                            scandatabytenum++;
                        }
                        // did not read a complete data
                        if (j == inDataLen) {
                            // A head was found but no tail, so everything from the head to the end
                            // becomes the residual data. scandatabytenum keeps its count for the
                            // next chunk.
                            int tempLength = j - i;
                            // Do a residual sign here
                            remainData = new byte[tempLength];

                            // Put the data to the temporary residual data
                            for (m = 0; m < tempLength; m++, i++) {
                                remainData[m] = pInData[i];
                            }
                            return;
                        }
                    }
                } else {// There is still data appears in last data
                    // scandatabytenum > 11 for avoid false statistical
                    if (scandatabytenum > 11
                        && -2 == pInData[i]) {
                        int remainlength = remainData.length;
                        tempdatas = new byte[remainlength];
                        tempdatas = (byte[]) remainData.clone();
                        // The packet is the residual data plus bytes 0..i of this chunk. With 8
                        // residual bytes and a tail at i = 4, that gives 13 bytes.
                        int newremainlength = (remainlength + i + 1);
                        remainData = new byte[newremainlength];
                        for (m = 0; m < remainlength; m++) {
                            remainData[m] = tempdatas[m];
                        }
                        for (m = remainlength, n = 0; m < newremainlength; m++, n++) {
                            remainData[m] = pInData[n];
                        }
                        if (mNetDataList == null) {
                            mNetDataList = new ArrayList<byte[]>();
                        }

                        mNetDataList.add(remainData);
                        remainData = new byte[0];
                        if (i + 1 != inDataLen) {
                            int remainLength = inDataLen - i - 1;
                            tempdatas = new byte[remainLength];

                            // Put the data to the temporary residual data
                            for (n = 0, j = i + 1; n < remainLength; n++, j++) {
                                tempdatas[n] = pInData[j];
                            }
                            // recursive call
                            parseData((byte[]) tempdatas.clone());
                        }
                        return;
                    }
                    scandatabytenum++;
                }
            }
            // a chunk without head sign and no pending packet is dropped
            if (remainData.length == 0) {
                return;
            }
            // need new message
            int remainlength = remainData.length;

            tempdatas = new byte[remainlength];
            tempdatas = (byte[]) remainData.clone();

            // This is reached only when no tail completed a packet; i equals inDataLen here, so
            // the whole chunk is appended to the residual data.
            int newRemainlength = remainlength + i;

            remainData = new byte[newRemainlength];
            for (p = 0; p < remainlength; p++) {
                remainData[p] = tempdatas[p];
            }

            for (p = remainlength, q = 0; p < newRemainlength; p++, q++) {
                remainData[p] = pInData[q];
            }
        }
    }

    /**
     * The loop ends after the current pass. The residual data and the queued packets are not
     * cleared.
     */
    public void stopDataParseThread() {
        mIsThreadRun = false;
    }
}
