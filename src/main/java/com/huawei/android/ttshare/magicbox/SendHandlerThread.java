/*
 * Runs on the Looper it is given and turns each Message into one framed command written to an
 * output stream. handleMessage reads commandId, mimeType, uid, username, inData and browserType
 * from the message Bundle, maps msg.what to a command type and calls sendData. splitSendData_new
 * builds a '#'-separated text of sequence, type and type-specific fields, and sendData wraps its
 * UTF-8 bytes in a head byte, a two-byte length and a tail byte. Failures are reported to
 * Command's mReceiveDataCallBack with the sequence number and an error code rather than thrown.
 */
package com.huawei.android.ttshare.magicbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Send Command Handler Class
 */
public class SendHandlerThread extends Handler {
  private final String TAG = "network";
  /**
   * Start and end markers of every frame; see sendData for the full layout.
   */
  private byte head = (byte) 0xff;
  private byte tail = (byte) 0xfe;
  private int cmdSeq = 0;
  private final Context mContext;
  private OutputStream mSendThreadStream;

  public SendHandlerThread(Looper looper, Context context, OutputStream outputstream) {
    super(looper);
    Log.d(TAG, "SendHandlerThread.java.....SendHandlerThread()....enter");
    mContext = context;
    mSendThreadStream = outputstream;
  }

  /**
   * set OutputStream
   */
  public void setSendThreadOutputStream(OutputStream outputstream) {
    Log.d(TAG, "SendHandlerThread.java.....setSendThreadOutputStream()....enter");
    mSendThreadStream = outputstream;
  }

  /**
   * handle Send Command Message
   */

  @SuppressLint("NewApi")
  @Override
  public void handleMessage(Message msg) {
    Log.d(TAG, "SendHandlerThread.java.....handleMessage()....enter");
    int param_commandId;
    int param_mimeType;
    int param_command = -1;
    String param_uid;
    String param_username;
    String param_indata;
    String param_browserType;
    Bundle info = msg.getData();
    // Missing keys fall back to -1 for ints and null for strings; splitSendData_new treats these
    // values as absent for mimeType and inData.
    param_commandId = info.getInt("commandId", -1);
    param_mimeType = info.getInt("mimeType", -1);
    param_uid = info.getString("uid", null);
    param_username = info.getString("username", null);
    param_indata = info.getString("inData", null);
    param_browserType = info.getString("browserType", null);

    // Only the listed what values set a command type; any other leaves it at -1, and the frame
    // then carries just the sequence number and -1.
    switch (msg.what) {
      case 1:
        param_command = 1;
        break;
      case 2:
        param_command = 2;
        break;
      case 3:
        param_command = 3;
        break;
      case 4:
        param_command = 4;
        break;
      case 5:
        param_command = 5;
        break;
      case 10:
        param_command = 10;
        break;
      case 11:
        param_command = 11;
        break;
      case 12:
        param_command = 12;
        break;
      case 13:
        param_command = 13;
        break;
      case 14:
        param_command = 14;
        break;
      case 15:
        param_command = 15;
        break;
      case 17:
        param_command = 17;
        break;
      case 18:
        param_command = 18;
        break;
      case 21:
        param_command = 21;
        break;
      case 25:
        param_command = 25;
        break;
      case 26:
        param_command = 26;
        break;
      default:
        break;
    }

    // The bundle's commandId becomes the frame's sequence number and the key passed to any error
    // callback.
    sendData(param_commandId, param_command, param_uid, param_username, param_indata, param_mimeType, param_browserType);

  }


  private String getMacAdd() {
    WifiManager wifiManager = (WifiManager) mContext
        .getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    return wifiInfo.getMacAddress();
  }

  /**
   * close the output stream
   */
  private void closeApk() {
    Log.d(TAG, "SendHandlerThread.java.....closeApk()....leave");
    if (mSendThreadStream != null) {
      try {
        mSendThreadStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Produce and send command
   * 
   * @return result of this send data
   */

  private boolean sendData(int seq, int type, String uid, String username, String indata, int nMimeType,
      String strBrowserType) {
    boolean bRet = true;
    String sendStr = "";
    sendStr = splitSendData_new(seq, type, uid, username, indata, nMimeType, strBrowserType);
    Log.d(TAG, "---> sendData = " + sendStr);
    // A null string means a field required for that type was missing; error code 3 goes to the
    // callback and nothing is written.
    if (null == sendStr) {
      bRet = false;
      Command.getInstance(mContext).mReceiveDataCallBack.onError(seq, 3);
    } else {
      try {
        // frame: head, 2-byte big-endian length, payload, tail
        byte[] byteInput = sendStr.getBytes("UTF-8");
        int len = byteInput.length;
        // The buffer is the payload plus 4 bytes. Example: payload '7#5#abc#' is 8 bytes, giving
        // ff 00 08, then those 8 bytes, then fe, 12 bytes in all.
        byte[] byteRet = new byte[3 + byteInput.length + 1];
        byteRet[0] = head;
        for (int i = 0; i < 2; i++) {
          // i=0 stores len>>8 and i=1 stores len; each byte cast keeps the low 8 bits, so only the
          // low 16 bits of the length are sent.
          byteRet[i + 1] = (byte) (len >> (8 * (1 - i)));
        }
        for (int j = 0; j < byteInput.length; j++) {
          byteRet[j + 3] = byteInput[j];
        }
        byteRet[byteInput.length + 3] = tail;
        // The whole frame goes out in a single write call on the handler's thread.
        mSendThreadStream.write(byteRet);  
      }catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        bRet = false;
        Log.d(TAG, "SendHandlerThread.java........UnsupportedEncodingException");
        // Codes 4 and 5 tell an encoding failure apart from a write failure; both return false,
        // and handleMessage ignores the return value.
        Command.getInstance(mContext).mReceiveDataCallBack.onError(seq, 4);
        return bRet;
      } catch (IOException e) {
        e.printStackTrace();
        bRet = false;
        Command.getInstance(mContext).mReceiveDataCallBack.onError(seq, 5);
        return bRet;
      }
      Log.d(TAG, "SendHandlerThread.java.....produceCmdStr()....leave");
    }
    return bRet;
  }

  private String splitSendData_new(int seq, int type, String uid, String username, String indata, int nMimeType,
      String strBrowserType) {
    String sendStr = null;

    // Every command starts with 'seq#type#', and the switch then adds the fields for that type.
    StringBuffer buff = new StringBuffer();
    buff.append(Integer.toString(seq) + "#");
    buff.append(Integer.toString(type) + "#");
    // For types 3, 4, 13, 14, 15, 17, 18, 21 and 25 a null inData returns null; the other types
    // never read inData.
    switch (type) {
      case 3:
        if (indata != null) {
          buff.append(indata);
        } else {
          return sendStr;
        }
        break;
      case 4:
        // A null username is written as the text 'null', because string concatenation accepts
        // null.
        buff.append(username + "#");
        if (indata != null) {
          buff.append(indata);
        } else {
          return sendStr;
        }
        break;
      case 5:
        buff.append(uid + "#");
        break;
      case 10:
      case 11:
      case 12:
        buff.append(uid + "#");
        buff.append(username + "#");
        if (nMimeType != -1) {
          // Example for type 10 with seq 7, uid u1, username bob, mimeType 2 and browserType x:
          // '7#10#u1#bob#2#x'; with mimeType -1 the text ends after 'bob#'.
          buff.append(Integer.toString(nMimeType) + "#" + strBrowserType);
        }
        break;
      case 13:
      case 14:
      case 15:
      case 21:
        buff.append(uid + "#");
        buff.append(username + "#");
        if (nMimeType != -1) {
          buff.append(Integer.toString(nMimeType) + "#");
        }
        if (indata != null) {
          buff.append(indata);
        } else {
          return sendStr;
        }
        break;
      case 17:
        buff.append(uid + "#");
        if (nMimeType != -1) {
          buff.append(Integer.toString(nMimeType) + "#");
        }
        if (indata != null) {
          buff.append(indata);
        } else {
          return sendStr;
        }
        break;
      case 18:
        buff.append(uid + "#");
        if (nMimeType != -1) {
          buff.append(Integer.toString(nMimeType) + "#");
        }
        if (indata != null) {
          buff.append(indata);
        } else {
          return sendStr;
        }
        break;
      case 25:
        buff.append(uid + "#");
        if (indata != null) {
          // Type 25 puts inData before username, the reverse of the order used by types 4 and 13
          // to 15.
          buff.append(indata + "#");
          buff.append(username);
        } else {
          return sendStr;
        }
        break;
      default:
        break;
    }
    sendStr = buff.toString();

    return sendStr;
  }
}
