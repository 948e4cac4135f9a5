/*
 * Turns requests carried in a message Bundle into framed UTF-8 text and writes them to an output
 * stream, on the Looper the handler was built with. handleMessage reads the command id, payload,
 * type and device id, maps msg.what to a command, and passes them to sendData. sendData builds the
 * text through splitSendData_new, wraps it in a head byte, a 4-byte length and a tail byte, and
 * writes it. Each failure goes to Command's mReceiveDataCallBack.onError with the sequence number
 * and a code for that failure.
 */
package com.huawei.android.ttshare.pocketcinema;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class SendHandlerThread extends Handler
{

	private final String TAG = "PocketCinemaSendHandlerThread";
	private final Context mContext;
	private OutputStream mSendThreadStream;
	/**
	 * Frame markers: head is the first byte and tail the last byte of every frame written.
	 */
	private byte head = -1;
	private byte tail = -2;

	public SendHandlerThread(Looper looper, Context context,
			OutputStream outputStream)
	{
		super(looper);
		Log.d(TAG, "SendHandlerThread.java.....SendHandlerThread()....enter");
		mContext = context;
		mSendThreadStream = outputStream;
	}

	/**
	 * Later writes go to the new stream; a frame already being written keeps using the old one.
	 */
	public void setSendThreadOutputStream(OutputStream outputStream)
	{
		Log.d(TAG,
				"SendHandlerThread.java.....setSendThreadOutputStream()....enter");
		mSendThreadStream = outputStream;
	}

	@SuppressLint("NewApi")
	@Override
	public void handleMessage(Message msg)
	{
		Log.d(TAG, "SendHandlerThread.java.....handleMessage()....enter");
		Bundle info = msg.getData();
		int param_commandId = info.getInt("commandId", -1);
		String param_indata = info.getString("inData", null);
		int param_type = info.getInt("type", -1);
		String deviceid = info.getString("imei", null);
		int param_command = -1;

		// Only what values 0 to 3 become commands. Any other value leaves the command at -1, which
		// splitSendData_new handles like command 0, giving just "seq|-1|deviceid".
		switch (msg.what)
		{
		case 0:
			param_command = 0;
			break;
		case 1:
			param_command = 1;
			break;
		case 2:
			param_command = 2;
			break;
		case 3:
			param_command = 3;
			break;
		default:
			break;
		}

		sendData(param_commandId, param_command, deviceid,
				param_indata, param_type);

	}

	/**
	 * Frame layout is head, 4 length bytes, payload, tail. For payload "5|0|imei" (8 bytes) the
	 * frame is 14 bytes long, and bytes 1 to 4 are 0, 0, 0, 8. Returns true only after the write
	 * completes.
	 */
	private boolean sendData(int seq, int cmd, String deviceid, String inData, int type)
	{
		String sendData = splitSendData_new(seq, cmd,deviceid, inData, type);
		Log.d(TAG, "---> sendData = " + sendData);
		if (null == sendData)
		{
			Command.getInstance(mContext).mReceiveDataCallBack.onError(seq, 3);
			return false;
		} else
		{
			byte[] tempBuf, sendBuf;
			int i = 0;
			int cmdLen =0;

			try
			{
				tempBuf = sendData.getBytes("UTF-8");
				cmdLen = tempBuf.length;
				sendBuf = new byte[tempBuf.length + 4 + 2];

				sendBuf[0] = head;
				for (i = 0; i < 4; i++)
				{
					// The shifts are 24, 16, 8 and 0 bits, so the length is written most
					// significant byte first.
					sendBuf[i + 1] = (byte) (cmdLen >> ((3 - i) * 8));
				}
				for (i = 0; i < tempBuf.length; i++)
				{
					sendBuf[i + 4 + 1] = tempBuf[i];
				}
				
				sendBuf[tempBuf.length + 4 + 1] = tail;
				mSendThreadStream.write(sendBuf);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.d(TAG,"SendHandlerThread.java........UnsupportedEncodingException");
				Command.getInstance(mContext).mReceiveDataCallBack.onError(seq,4);
				return false;
			}catch (IOException e)
			{
				e.printStackTrace();
				Command.getInstance(mContext).mReceiveDataCallBack.onError(seq, 5);
				return false;
			}
			Log.d(TAG, "SendHandlerThread.java.....produceCmdStr()....leave");
			return true;
		}
	}
	
	/**
	 * Builds "seq|cmd|deviceid", using the literal "imei" when deviceid is null. For example, seq
	 * 7, cmd 3, type 2, inData "abc" and no device id give "7|3|imei|2|abc".
	 */
	private String splitSendData_new(int seq, int cmd,String deviceid, String inData, int type)
	{
		StringBuffer tempBuff = new StringBuffer();
		tempBuff.append(Integer.toString(seq) + "|");
		tempBuff.append(Integer.toString(cmd) + "|");
		if(null != deviceid)
		{
			tempBuff.append(deviceid);
		}else
		{
			tempBuff.append("imei");
		}
		
		switch(cmd){
		case 1:
		case 2:
			if(-1 != type)
			{
				tempBuff.append("|" + Integer.toString(type) + "|");
			}
			break;
		case 3:
			if(-1 != type)
			{
				tempBuff.append("|" + Integer.toString(type) + "|");
			}
			// Command 3 needs a payload. A null inData returns null, which sendData reports
			// through onError without writing anything.
			if(null == inData){
				return null;
			}else{
				tempBuff.append(inData);
			}
			break;
		case 0:
		default:
			break;
		}
		return tempBuff.toString();
	}

}
