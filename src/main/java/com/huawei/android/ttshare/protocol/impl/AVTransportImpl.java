/*
 * Wraps the native DLNA controller calls on the DlnaUniswitch singleton: setting transport URIs,
 * playing, stopping, pausing, seeking, volume and mute, plus transport and position queries. Each
 * method checks its ids and strings, makes the native call (most with instance 0), logs it and
 * turns the return code into a result. Most treat a code of zero or below as success. The
 * resume-capable play variants chain three steps: set a URI, send Play, then poll the transport
 * state up to three times before seeking to the saved position. The only shared state is the
 * lazily created singleton.
 */
package com.huawei.android.ttshare.protocol.impl;

import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAMuteInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.protocol.AVTransport;
import com.huawei.android.ttshare.util.DebugLog;

public class AVTransportImpl implements AVTransport {
    private static final String TAG = "IShare.DLNA.AVTransportImpl";

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AVTransportImpl instance;

    public static AVTransport getInstance() {
        if (instance == null) {
            instance = new AVTransportImpl();
        }

        return instance;
    }


    @Override
    public boolean play(int dev) {
        boolean success = false;
        if (dev >= 0) {
            int rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(dev,0, "1");
            DebugLog.d(TAG, "play:" + rtn);
            success = rtn <= 0;
        }
    
        return success;
    }

    @Override
    public boolean playImage(int deviceId, String uri, String metaData) {
        boolean success = false;
        if ((deviceId >= 0) && !TextUtils.isEmpty(uri) && !TextUtils.isEmpty(metaData)) {
            int rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendSetTransportUri(deviceId, 0, uri, metaData);
            DebugLog.d(TAG, "playImage->DlnaApiDMCSendSetTransportUri:(" + deviceId + "," + uri + "," + metaData + ") result:" + rtn);

            if (rtn <= 0) {
                rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(deviceId,0, "1");
                DebugLog.d(TAG, "playImage->DlnaApiDMCSendPlay:" + rtn);
                success = rtn <= 0;
            }
        }

        return success;
    }

    /**
     * 功能描述：设置私有URI并播放本地文件
     * 1.设置配置项
     * 2.设置URI
     * 3.播放
     * 失败时返回null。
     */
    @Override
    public String playLocalImage(int deviceId, String uri) {
        // Holds the string returned by the private URI call. It stays null for invalid input, an
        // empty native result, or a positive Play code.
        String success = null;
        if ((deviceId >= 0) && !TextUtils.isEmpty(uri)) {
        	//1.设置配置项
        	DlnaUniswitch.getInstance().dlnaApiSetConfig(1, 1048576);
        	// Starts at 1, meaning failure, and is set to 0 only when the private URI call returns
        	// a non-empty string.
        	int rtn=1;
        	//2.设置URI
            success = DlnaUniswitch.getInstance().dlnaApiDmcSetPrivateAVTransportURI(deviceId, 0, uri);
            DebugLog.d(TAG, "playLocalImage->DlnaApiDmcSetPrivateAVTransportURI:(" + deviceId + "," + uri + ") result:" + success);
            if (!TextUtils.isEmpty(success)) rtn=0;
            //3.播放
            if (rtn > 0) {
                success = null;
            } else {
                rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(deviceId, 0, "1");
                DebugLog.d(TAG, "playImage->DlnaApiDMCSendPlay:" + rtn);
                // A positive Play code discards the URI string. Zero or a negative code keeps it
                // as the result.
                if (rtn > 0) {
                    success = null;
                }
            }
        }
        return success;
    }

    @Override
    public boolean play(int deviceId, String uri, String metaData, String localPositionTime, Boolean isAudio) {
        boolean success = false;
        if (deviceId >= 0 && !TextUtils.isEmpty(uri) && !TextUtils.isEmpty(metaData) && !TextUtils.isEmpty(localPositionTime)) {
            int rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendSetTransportUri(deviceId, 0, uri, metaData);
            DebugLog.d(TAG, "play->DlnaApiDMCSendSetTransportUri:(" + deviceId + "," + uri + "," + metaData + "," + localPositionTime + "," + isAudio + ") result:" + rtn);

            if (rtn != 0) {
                return success;
            }

            rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(deviceId, 0, "1");
            DebugLog.d(TAG, "play->DlnaApiDMCSendPlay:" + rtn);
            DebugLog.d(TAG, "localPositionTime:" + localPositionTime);
            if (rtn == 0) {
                // 等待进入PLAYING状态后定位到上次位置，最多尝试3次
                if (!"00:00:00.000".equals(localPositionTime) && !"00:00:00".equals(localPositionTime)) {
                    // Makes at most three attempts. Each attempt where the state query failed, the
                    // state is not PLAYING, or the seek failed sleeps 1000 ms, so the caller can
                    // block for about three seconds.
                    for (int i = 0; i < 3; i++) {
                        DLNATransportInfo playState = this.getTransportInfo(deviceId);
                        DebugLog.d(TAG, "playState:" + playState);
                        // getTransportInfo never returns null for a valid id; on failure it
                        // returns return value 1, which this check rejects.
                        if (playState != null && playState.getReturnValue() == 0 && playState.getTranState() == DLNATransportInfo.DlnaTransportStateEnum.PLAYING) {
                            // Seeks with mode 2 and data type 0, passing the saved position string
                            // as the target.
                            rtn = DlnaUniswitch.getInstance().dlnaApiDmcSeek(deviceId, 0, 2, 0, localPositionTime);
                            DebugLog.d(TAG, "play->DlnaApiDmcSeek:" + rtn);
                            if (rtn == 0) {
                                break;
                            } else {
                                SystemClock.sleep(1000L);
                            }
                        } else {
                            SystemClock.sleep(1000L);
                        }
                    }
                }
                // Set once Play returned 0, even if all three seek attempts failed or never ran.
                success = true;
            }
        }

        return success;
    }

    @Override
    public String play(int deviceId, String uri, String localPositionTime, Boolean isAudio) {
    	String success = null;
    	// Stays 1, meaning failure, unless the private URI string is non-empty.
    	int rtn = 1;
        if (deviceId >= 0 && !TextUtils.isEmpty(uri) && !TextUtils.isEmpty(localPositionTime)) {
            success = DlnaUniswitch.getInstance().dlnaApiDmcSetPrivateAVTransportURI(deviceId, 0, uri);
            DebugLog.d(TAG, "play->DlnaApiDmcSetPrivateAVTransportURI:(" + deviceId + "," + uri + ") result:" + success);

            if (!TextUtils.isEmpty(success)) rtn=0;
            if (rtn > 0) {
                success = null;
            } else {
                rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(deviceId, 0, "1");
                DebugLog.d(TAG, "play->DlnaApiDMCSendPlay:" + rtn);
                if (rtn == 0) {
                    DebugLog.d(TAG, "localPositionTime:" + localPositionTime);
                    // 等待进入PLAYING状态后定位到上次位置，最多尝试3次
                    if (!"00:00:00.000".equals(localPositionTime) && !"00:00:00".equals(localPositionTime)) {
                        for (int i = 0; i < 3; i++) {
                            DLNATransportInfo playState = this.getTransportInfo(deviceId);
                            DebugLog.d(TAG, "playState:" + playState);
                            if (playState != null && playState.getReturnValue() == 0 && playState.getTranState() == DLNATransportInfo.DlnaTransportStateEnum.PLAYING) {
                                rtn = DlnaUniswitch.getInstance().dlnaApiDmcSeek(deviceId, 0, 2, 0, localPositionTime);
                                DebugLog.d(TAG, "play->DlnaApiDmcSeek:" + rtn);
                                if (rtn == 0) {
                                    break;
                                } else {
                                    SystemClock.sleep(1000L);
                                }
                            } else {
                                SystemClock.sleep(1000L);
                            }
                        }
                    }
                } else {
                    success = null;
                }
            }
        }
        return success;
    }

    @Override
    public boolean setNextUri(int deviceId, String nextUri, String nextMetadata) {
        boolean success = false;
        if ((deviceId >= 0) && !TextUtils.isEmpty(nextUri) && !TextUtils.isEmpty(nextMetadata)) {
            int rtn = DlnaUniswitch.getInstance().dlnaApiDmcSetNextAVTransportURI(deviceId, 0, nextUri, nextMetadata);
            DebugLog.d(TAG, "setNextUri->DlnaApiDmcSetNextAVTransportURI:(" + deviceId + "," + nextUri + "," + nextMetadata + ") result:" + rtn);
            success = rtn <= 0;
        }

        return success;
    }

    @Override
    public boolean setLocalNextUri(int deviceId, String filePath) {
        boolean success = false;
        if ((deviceId >= 0) && !TextUtils.isEmpty(filePath)) {
            int rtn = DlnaUniswitch.getInstance().dlnaApiDmcSetNextLocalFileTransferURI(deviceId, 0, filePath);
            DebugLog.d(TAG, "setLocalNextUri->DlnaApiDmcSetNextLocalFileTransferURI:(" + deviceId + "," + filePath + ") result:" + rtn);
            success = rtn <= 0;
        }

        return success;
    }

    @Override
    public boolean stop(int deviceId) {
        boolean success = false;
        if (deviceId >= 0) {
            int instanceId = 0;
            int rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendStop(deviceId, instanceId);
            DebugLog.d(TAG, "stop->DlnaApiDMCSendStop:" + rtn);
            success = rtn <= 0;
        }

        return success;
    }

    @Override
    public boolean pause(int dev) {
        boolean success = false;
        if (dev >= 0) {
            int rtn = DlnaUniswitch.getInstance().dlnaApiDmcPause(dev, 0);
            DebugLog.d(TAG, "pause->DlnaApiDmcPause:" + rtn);
            success = rtn <= 0;
        }

        return success;
    }

    @Override
    public boolean seek(int dev, int seekMode, String seekTarget) {
        boolean success = false;
        if ((dev >= 0) && (seekMode >= 0) && !TextUtils.isEmpty(seekTarget)) {
            int instanceID = 0;
            int dataType = 0;
            int rtn = DlnaUniswitch.getInstance().dlnaApiDmcSeek(dev, instanceID, seekMode, dataType, seekTarget);
            DebugLog.d(TAG, "seek->DlnaApiDmcSeek:(" + dev + "," + instanceID + "," + seekMode + "," + dataType + "," + seekTarget + ") result:" + rtn);
            success = rtn <= 0;
        }

        return success;
    }

    @Override
    public DLNATransportInfo getTransportInfo(int deviceID) {
        if (deviceID < 0) {
            return null;
        }

        DLNATransportInfo result = null;

        try {
            result = DlnaUniswitch.getInstance().dlnaApiDmcGetTransportInfo(deviceID, 0);
        } catch (Exception e) {
            DebugLog.w(TAG, "", e);
        }

        if (result == null) {
            result = new DLNATransportInfo();
            result.setReturnValue(1);
        }
        return result;
    }

    @Override
    public DLNAPositionInfo getPositionInfo(int deviceID) {
        if (deviceID < 0) {
            return null;
        }
        DLNAPositionInfo result = null;

        try {
            result = DlnaUniswitch.getInstance().dlnaApiDmcGetPositionInfo(deviceID, 0);
            DebugLog.d(TAG, "getPositionInfo->DlnaApiDmcGetPositionInfo:" + result);
        } catch (Exception e) {
            DebugLog.w(TAG, "", e);
        }

        if (result == null) {
            result = new DLNAPositionInfo();
            result.setReturnValue(1);
        }

        return result;
    }

    @Override
    public DLNAPositionInfo DlnaApiDmcGetPositionInfo(int deviceID) {
        if (deviceID < 0) return null;
        return DlnaUniswitch.getInstance().dlnaApiDmcGetPositionInfo(deviceID, 0);
    }

    @Override
    public boolean setTransportUri(int deviceID, int instanceID, String uri, String metadata) {
        boolean success = false;
        if ((deviceID >= 0) && (instanceID >= 0) && !TextUtils.isEmpty(uri) && !TextUtils.isEmpty(metadata)) {
            int rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendSetTransportUri(deviceID, instanceID, uri, metadata);
            DebugLog.d(TAG, "setTransportUri->DlnaApiDMCSendSetTransportUri:(" + deviceID + "," + instanceID + "," + uri + "," + metadata + ") result:" + rtn);
            success = rtn <= 0;
        }

        return success;
    }

    @Override
    public DLNAVolumeInfo getVolumeInfo(int deviceID, int instanceID, int channel) {
        return (deviceID < 0 || instanceID < 0 || channel < 0) ? null : DlnaUniswitch.getInstance().dlnaApiDmcGetVolume(deviceID, instanceID, channel);
    }

    @Override
    public DLNAMuteInfo getMuteInfo(int deviceID, int instanceID, int channel) {
        return (deviceID < 0 || instanceID < 0 || channel < 0) ? null : DlnaUniswitch.getInstance().dlnaApiDmcGetMute(deviceID, instanceID, channel);
    }

    @Override
    public boolean setVolume(int deviceID, int instanceID, int channel, int desiredVolume) {
        boolean success = false;
        if ((deviceID >= 0) && (instanceID >= 0) && (channel >= 0) && desiredVolume >= 0) {
            int rtn = DlnaUniswitch.getInstance().dlnaApiDmcSetVolume(deviceID, instanceID, channel, desiredVolume);
            DebugLog.d(TAG, "setVolume->DlnaApiDmcSetVolume:(" + deviceID + "," + instanceID + "," + channel + "," + desiredVolume + ") result:" + rtn);
            success = rtn <= 0;
        }

        return success;
    }

    @Override
    public boolean setMute(int deviceID, int instanceID, int channel, boolean desiredMute) {
        boolean success = false;
        if ((deviceID >= 0) && (instanceID >= 0) && (channel >= 0)) {
            int rtn = DlnaUniswitch.getInstance().dlnaApiDmcSetMute(deviceID, instanceID, channel, desiredMute);
            DebugLog.d(TAG, "setMute->DlnaApiDmcSetMute:(" + deviceID + "," + instanceID + "," + channel + "," + desiredMute + ") result:" + rtn);
            success = rtn <= 0;
        }

        return success;
    }


}
