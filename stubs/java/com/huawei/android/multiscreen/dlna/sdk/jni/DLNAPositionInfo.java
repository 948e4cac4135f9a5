/*
 * Stand-in (stubs/) for the DLNA SDK's position info result (com.huawei.android.multiscreen.dlna.sdk.jni,
 * the maker's native UPnP stack, not available). It holds the answer of a GetPositionInfo action:
 * return code (0 = ok), track number, TrackDuration, TrackMetaData, TrackURI and RelTime
 * ("H:MM:SS" strings).
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

public class DLNAPositionInfo {

    private int returnValue;

    private int track;

    private String trackDur;

    private String trackMetaData;

    private String trackURI;

    private String relTime;

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public String getTrackDur() {
        return trackDur;
    }

    public void setTrackDur(String trackDur) {
        this.trackDur = trackDur;
    }

    public String getTrackMetaData() {
        return trackMetaData;
    }

    public void setTrackMetaData(String trackMetaData) {
        this.trackMetaData = trackMetaData;
    }

    public String getTrackURI() {
        return trackURI;
    }

    public void setTrackURI(String trackURI) {
        this.trackURI = trackURI;
    }

    public String getRelTime() {
        return relTime;
    }

    public void setRelTime(String relTime) {
        this.relTime = relTime;
    }

    @Override
    public String toString() {
        return "DLNAPositionInfo[" + returnValue + "," + relTime + "/" + trackDur + "," + trackURI + "]";
    }
}
