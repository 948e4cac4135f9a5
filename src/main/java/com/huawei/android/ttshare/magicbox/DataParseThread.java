/*
 * Pulls raw byte chunks from the shared receive list of Command, cuts them into frames that start
 * with 0xFF and end with 0xFE, checks each frame's length field and hands good frames to Command's
 * receive callback. run takes at most one chunk per pass under Command.receiveDataLock and passes
 * it to parseData, which fills mNetDataList with whole frames. It then drains that list through
 * checkBytes. remainData and scandatabytenum keep a frame split across chunks between passes, so
 * chunks must be parsed in arrival order on this one thread.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DataParseThread extends Thread {
	
	public static final String TAG = "DataParseThread";
	/**
	 * Volatile so that a stopDataParseThread call from another thread is seen by the run loop.
	 */
	private volatile boolean mIsThreadRun = false;
	private Context mContext;
	/**
	 * Whole frames cut by parseData, waiting for run to check and deliver them.
	 */
	private List<byte[]> mNetDataList;
	private byte[] tempdatas = null;
	/**
	 * Bytes of a frame whose start was seen but whose end byte has not arrived yet; a zero length
	 * means no frame is in progress.
	 */
	private byte[] remainData = null;
	/**
	 * Number of bytes scanned since the start byte of the current frame.
	 */
	private int scandatabytenum = 0; 

	public DataParseThread(Context context){
		mIsThreadRun = true;
		this.mContext = context;
		mNetDataList = new ArrayList<byte[]>();
		remainData = new byte[0];
	}
	
	@Override
	public void run(){
		// Each pass handles at most one received chunk, then sleeps 100 ms, so a backlog is worked
		// off at one chunk per pass.
		while(mIsThreadRun){
			
			if(null == Command.getInstance(mContext).mDataReceiveList){
				Command.getInstance(mContext).mDataReceiveList = new ArrayList<byte[]>();
			}
			byte[] tmpBytes = null;
            // The lock is held only while taking the head chunk, so the producer filling the list
            // is not blocked while the chunk is parsed.
            synchronized(Command.receiveDataLock)
            {
                if (Command.getInstance(mContext).mDataReceiveList.size() > 0)
                {
                    Log.d(TAG,	"mDataReceiveList.size() = " 
                			+ Command.getInstance(mContext).mDataReceiveList.size());
    				tmpBytes = Command.getInstance(mContext).mDataReceiveList.get(0);
                    Command.getInstance(mContext).mDataReceiveList.remove(0);
    				Log.d(TAG, "tmpBytes.size = " + tmpBytes.length);
                }
            }
            
            if(tmpBytes != null){
				parseData(tmpBytes);
			}
			
			// 逐个取出列表头部的数据包，直到列表为空
			for(int m = 0; m < mNetDataList.size(); ){
				Log.d(TAG,".............");
				// m never advances; both branches remove the head, so the loop ends once the list
				// is empty.
				byte[] bytes = mNetDataList.get(0);	
				Log.d(TAG, "start check datas, bytes.size = " + bytes.length);
				// Only frames whose length field matches reach the callback; the rest are dropped
				// without notice.
				if(checkBytes(bytes)){
			    	byte[]  tempbytes = new byte[bytes.length];
					tempbytes = bytes.clone();
					mNetDataList.remove(0);
					// 正确数据，发送返回消息
			    	Command.getInstance(mContext).mReceiveDataCallBack.onSuccessed(tempbytes);
				}else{
					mNetDataList.remove(0);	
				}
			}
			
			try{
				sleep(100);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * @param datas 数据包
	 * @return false: 错误；true: 正确数据
	 */
	private boolean checkBytes(byte[] datas) {

		int retDataLen = 0;

		// Six bytes is the minimum: start byte, four length bytes and end byte.
		if (null == datas || datas.length < 6) {
			Log.d(TAG, "checkBytes: datas too short");
			return false;
		}

		int dataslength = datas.length;
		// 校验数据长度
		if ((datas[0] == -1) && (datas[dataslength-1] == -2)) {
			Log.d(TAG, " the datas contains prefix and suffix.");
		} 
		
		// Reads bytes 1 to 4 as a big-endian length, e.g. 00 00 00 07 gives 7.
		for (int j = 0; j < 4; j++) {
			Log.d(TAG, "DataParse.java.......checkBytes()....pInData = " 
					+ (datas[j + 1] & 0xFF));
			retDataLen |= (datas[j + 1] & 0xFF) << (4 - j - 1) * 8;
		}
		
		Log.d(TAG, "retDataLen = " + retDataLen + ", datas.length = " + datas.length);
		
		// The total is 1 start byte + 4 length bytes + payload + 1 end byte, so a length of 7
		// needs a 13-byte frame.
		if ((6 + retDataLen) == datas.length) {
			Log.d(TAG, "checkbytes success.......");
			return true;
		}else{
			return false;
		}
	}

	
	
	// 解析数据包，拆分成独立的数据包存放在集合中
	private void parseData(byte[] pInData) {

		// A frame starts at 0xFF (-1) and ends at 0xFE (-2). The end byte counts only after more
		// than eleven bytes since the start, so a 0xFE in the header (length, sequence, command,
		// status) is not taken as the end and the shortest frame cut is 13 bytes. scandatabytenum
		// carries this count across calls. Bytes after a cut frame are parsed by a recursive call,
		// one level per frame in the chunk.
		int inDataLen = pInData.length;
		
		Log.d(TAG, "DataParse.java.......parseData()....inDataLen = " + inDataLen);
		
		if(inDataLen != 0){
			for(int i = 0; i < inDataLen; i++){
				// A frame is already open, so each byte is only tested as a possible end byte.
				if(remainData.length != 0){			
					if(scandatabytenum > 11 && -2 == pInData[i]){
						//截获消息尾包
						int remainlength = remainData.length;
						tempdatas = new byte[remainlength];
						tempdatas = remainData.clone();				
						// Joins the saved partial frame with pInData[0..i], giving the completed
						// frame.
						remainData = new byte[remainlength+i+1];
						int j = 0;
						for(; j < remainlength; j++){			
							remainData[j] = tempdatas[j];
						}						
						for(int k = 0; j < remainData.length; j++, k++){					
							remainData[j] = pInData[k];
						}			
						if(null == mNetDataList){
							mNetDataList = new ArrayList<byte[]>();
						}		
						mNetDataList.add(remainData);			
						remainData = new byte[0];
												
						if(i + 1 != inDataLen){
							int k = 0;
							int remainLength = inDataLen - i - 1;			
							tempdatas = new byte[remainLength];
							
							for(int l = i + 1; k< remainLength; k++, l++){
								tempdatas[k] = pInData[l];
							}		
							parseData((byte[]) tempdatas.clone());
						
						}						
						return;
					}else{
						scandatabytenum++;
					}
					
				}else{
					// Outside a frame, bytes before a 0xFF start byte are skipped.
					if(-1 == pInData[i]){
						//截获消息头包													
						scandatabytenum = 0;
						int j = i;
						for(; j < inDataLen; j++){
							if(scandatabytenum > 11){
								if(-2 == pInData[j]){
									//截获消息尾包
									break;
								}
							}
							scandatabytenum++;
						}						
						// No end byte in this chunk, so the bytes from the start byte on are kept
						// as the partial frame and the count carries over. Example: in a 20-byte
						// chunk with 0xFF at 2 and 0xFE at 16, the count is 14 at index 16, so the
						// cut is bytes 2 to 16 (15 bytes) and bytes 17 to 19 are parsed again.
						if(j == inDataLen){
							int length = j - i;
							remainData = new byte[length];
							for(int m = 0; m < length; m++, i++){					
								remainData[m] = pInData[i];
							}						
							return;
						}
						
						scandatabytenum = 0;
						int length = j - i + 1;
						remainData = new byte[length];
						for(int m = 0; m < length; m++, i++){					
							remainData[m] = pInData[i];
						}
						
						if(null == mNetDataList){
							mNetDataList = new ArrayList<byte[]>();
						}						
						mNetDataList.add(remainData);					
						remainData = new byte[0];					
						if(j + 1 != inDataLen){
							int m = 0;
							int remainLength = inDataLen - j - 1;
							tempdatas = new byte[remainLength];
							for(int k = j + 1; m< remainLength; m++, k++){
								tempdatas[m] = pInData[k];
							}
							parseData((byte[]) tempdatas.clone());
						}
						
						return;
					}
				}
				
			}
			
			// No frame is open, so a chunk without any start byte is dropped whole.
			if(remainData.length == 0){
				return;
			}
			// 未截获消息尾包，将整段数据追加到缓存中
			int remainlength = remainData.length;
			tempdatas = new byte[remainlength];
			tempdatas = remainData.clone();
			// scandatabytenum is left as counted, so the more-than-eleven rule spans the joined
			// chunks.
			remainData = new byte[remainlength + inDataLen];
			int p = 0;
			for(; p < remainlength; p++){
				remainData[p] = tempdatas[p];
			}
			for(int q = 0; p < remainData.length; p++, q++){
				remainData[p] = pInData[q];
			}
		}
		
	}
	
	/**
	 * The loop ends after its current pass, including that pass's sleep.
	 */
	public void stopDataParseThread(){
		mIsThreadRun = false;
	}
}
