/*
 * Declares control of a DLNA renderer's transport and rendering state, with each call addressed by
 * an integer device handle. It covers setting the current and next URIs, playing, pausing,
 * stopping and seeking, querying transport, position, mute and volume through the SDK's JNI info
 * types, and setting mute and volume.
 */
package com.huawei.android.ttshare.protocol;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAMuteInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;

public interface AVTransport {
    /**
     * set AVTransport 'TransportURI' param
     * @param dev_handle
     * @param instanceId
     * @param uri
     * @param metaData_result
     */
    public boolean setTransportUri(int dev_handle, int instanceId, String uri, String metaData_result);

    public  boolean playImage(int dev_handle, String url, String didlTemplate);

    public  boolean play(int dev_handle, String url, String metaData, String playspeed, Boolean isSync) ;
    
    public DLNATransportInfo getTransportInfo(int device_handler);
    public DLNAMuteInfo getMuteInfo(int i, int id, int channel);
    public DLNAPositionInfo getPositionInfo(int device_handler);
    /**
     * This overload returns a String rather than a boolean, and takes metadata before the URI.
     */
    public String play(int device_handler, String metaData, String uri, Boolean isSync);
    /**
     * Takes only the handle, with no URI or metadata.
     */
    public boolean play(int device_handler);
    public boolean pause(int device_handler);
    public boolean setLocalNextUri(int device_handler ,String uri);

    public  boolean setNextUri(int dev_handle, String url, String didlTemplate);

   /**
    * Has the same parameters and return type as getPositionInfo.
    */
   public DLNAPositionInfo DlnaApiDmcGetPositionInfo(int device_handler);

    public DLNAVolumeInfo getVolumeInfo(int i, int id, int channel);

    public boolean setMute(int device_handler, int id,int channel, boolean muteStatus);

    public boolean setVolume(int device_handler, int id,int channel, int i);

    boolean stop(int i);

    public boolean seek(int device_handler, int id,String string);

    /**
     * Takes a file path instead of a URL and returns a String.
     */
    String playLocalImage(int deviceId, String filePath);
}
