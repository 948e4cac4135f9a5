/*
 * Folder entry, always typed FOLDER. It carries either per-kind counts of images, videos and
 * audio, or a single total count plus a folder type code. The constructor chosen decides which
 * base constructor builds URLs. The name-and-count forms build none. The thumbnail-and-count forms
 * build only a thumbnail URL. The six-argument and three-string forms build both.
 */
package com.huawei.android.ttshare.magicbox.info;

public class FloderDataInfo extends DataBaseInfo {
    protected int mImageNum = 0;
    protected int mAudioNum = 0;
    protected int mVideoNum = 0;
    /**
     * Total kept on its own; it is never computed from the three per-kind counts.
     */
    protected int mCount = 0;
    /**
     * -1 unless the four-argument count constructor or setmFloderType sets it.
     */
    protected int mFloderType = -1;
    public static final String TAG = "FloderDataInfo";
    
    private static final long serialVersionUID = 1L;

    public FloderDataInfo(String name) {
        super(name, DataInfoType.FOLDER);
    }
    
    /**
     * No URLs are built, so getData and getAlbumArtUri return null.
     */
    public FloderDataInfo(String name, int image_num, int video_num, int audio_num) {
        super(name, DataInfoType.FOLDER);
        mImageNum = image_num;
        mVideoNum = video_num;
        mAudioNum = audio_num;
    }
    
    public FloderDataInfo(String name, int image_num, int video_num, int audio_num,
            String thumail_url, String image_url) {
        super(name, DataInfoType.FOLDER, thumail_url, image_url);
        mImageNum = image_num;
        mVideoNum = video_num;
        mAudioNum = audio_num;
    }
    
    /**
     * Uses the thumbnail-only base constructor, so getData returns null for folders made this way.
     */
    public FloderDataInfo(String name, String thumail_url, int count) {
        super(name, thumail_url, DataInfoType.FOLDER);
        mCount = count;
    }
    
    public FloderDataInfo(String name, String thumail_url, int count, int type) {
        super(name, thumail_url, DataInfoType.FOLDER);
        mCount = count;
        mFloderType = type;
    }
    
    public FloderDataInfo(String name, String thumail_url, String image_url) {
        super(name, DataInfoType.FOLDER, thumail_url, image_url);
    }
    
    public int getmImageNum() {
        return mImageNum;
    }
    
    public int getmAudioNum() {
        return mAudioNum;
    }
    
    public int getmVideoNum() {
        return mVideoNum;
    }
    
    public int getmCount() {
        return mCount;
    }
    
    public void setmFloderType(int type) {
        mFloderType = type;
    }
    
    public int getmFloderType() {
        return mFloderType;
    }
    
    public void setmImageNum(int image_num) {
        mImageNum = image_num;
    }
    
    public void setmVideoNum(int video_num) {
        mVideoNum = video_num;
    }
    
    public void setmAudioNum( int audio_num) {
        mAudioNum = audio_num;
    }
    
    public void setmCount(int count) {
        mCount = count;
    }
}
