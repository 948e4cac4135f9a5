/*
 * Audio entry typed AUDIO. The constructors pass name and paths to DataBaseInfo, which turns the
 * paths into HTTP URLs on the found device. The seven-argument form also stores artist, album,
 * duration and date label.
 */
package com.huawei.android.ttshare.magicbox.info;

public class AudioDataInfo extends DataBaseInfo {
    public String mArtist;
    public String mAlbum;
    
    public String getmArtist() {
        return mArtist;
    }
    
    public String getmAlbum() {
        return mAlbum;
    }

    public AudioDataInfo() {
        // Leaves the title null and builds no URLs.
        this(null);
    }
    
    public AudioDataInfo(String name) {
        super(name, DataInfoType.AUDIO);
    }
    
    public AudioDataInfo(String name, String thumail_url, String image_url) {
        super(name, DataInfoType.AUDIO, thumail_url, image_url);
    }
    
    public AudioDataInfo(String name, String thumail_url, String image_url,
            String artist, String album, int duration, String dateName) {
        // Chains through the three-argument form, so the device lookup and URL building finish
        // before the audio fields are set.
        this(name, thumail_url, image_url);
        
        mArtist = artist;
        mAlbum = album;
        
        mDuration = duration;
        
        mDateName = dateName;
    }
}
