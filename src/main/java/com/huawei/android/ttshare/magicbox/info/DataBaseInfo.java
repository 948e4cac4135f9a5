package com.huawei.android.ttshare.magicbox.info;

import android.util.Log;

import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;

import java.io.Serializable;

public class DataBaseInfo extends DLNAMediaInfo implements Serializable{

    private static final long serialVersionUID = 1L;
    protected String mTitle = null;
    /**
     * Stays UNKNOWN only with the no-argument constructor; every other constructor sets it from
     * its type argument.
     */
    protected int mFileType = DataInfoType.UNKNOWN;
    protected String mThumailImageUrl = null;
    protected String mImageUrl = null;
    /**
     * Selection flag, false until setChecked stores another value.
     */
    private Boolean checked = false;
    protected int mDuration = 0;
    protected String mDateName = "";

    /**
     * Integer codes kept in mFileType. FloderDataInfo always uses FOLDER, and the media subclasses
     * use PHOTO, AUDIO or VIDEO.
     */
    public static final class DataInfoType {
        public static final int UNKNOWN = 0;
        public static final int PHOTO = 1;
        public static final int AUDIO = 2;
        public static final int VIDEO = 3;
        public static final int FOLDER = 4;
    }

    /**
     * Leaves every field at its default: null title, UNKNOWN type, null URLs.
     */
    public DataBaseInfo() {
        
    }

    /**
     * Sets only title and type. No device lookup runs and both URLs stay null, so getData and
     * getAlbumArtUri return null.
     */
    public DataBaseInfo(String name, int type) {
        mTitle = name;
        mFileType = type;
    }

    public static final String TAG = "magicbox_dev";
    
    public DataBaseInfo(String name, int type, String thumail_url, String image_url) {
        Log.d(TAG, "DataBaseInfo.java........DataBaseInfo(String name,int type,String thumail_url,String image_url)..enter");
        // The IP is read once here, so the URLs keep whatever device address was current when the
        // object was built.
        String serverIp = DeviceFinderByATP.getInstance().getDeviceIp();
        // Fall back to the box's default address when no device was found
        if(serverIp == null || serverIp.equals("") ){
            serverIp = System.getProperty("magicbox.default.ip", "192.168.3.253");
        }
        

        mTitle = name;
        mFileType = type;

        // The emptiness test keeps a URL made of only scheme and host from being stored.
        if (image_url != null && !"".equalsIgnoreCase(image_url)) {

            String image_url_new = image_url;
            if (image_url_new.startsWith("/storage/emulated/0")) {
                // String.replace swaps every occurrence of the prefix, not only the leading one
                // that startsWith checked.
                image_url_new = image_url_new.replace("/storage/emulated/0", "/mnt/sdcard");
            }

            // Logs the path as passed in, before the prefix rewrite.
            Log.d(TAG,"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url = " + image_url);
            // No separator is inserted between IP and path, so the path must begin with a slash.
            mImageUrl = "http://" + serverIp + image_url_new;
            Log.d(TAG,"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mImageUrl = " + mImageUrl);
        }

        // The thumbnail gets the same check, rewrite and prefix, independently of whether an image
        // path was given.
        if (thumail_url != null && !"".equalsIgnoreCase(thumail_url)) {

            String thumail_url_new = thumail_url;
            if (thumail_url_new.startsWith("/storage/emulated/0")) {
                thumail_url_new = thumail_url_new.replace("/storage/emulated/0", "/mnt/sdcard");
            }

            Log.d(TAG,"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) thumail_url = " + thumail_url);
            mThumailImageUrl = "http://" + serverIp + thumail_url_new;
            Log.d(TAG,"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mThumailImageUrl = " + mThumailImageUrl);
        }
    }
    
    /**
     * Same URL building as the four-argument constructor, followed by storing the duration.
     */
    public DataBaseInfo(String name, int type, String thumail_url, String image_url,int _duration) {
        
        Log.d(TAG, "DataBaseInfo.java........DataBaseInfo(String name,int type,String thumail_url,String image_url)..enter");
        String serverIp = DeviceFinderByATP.getInstance().getDeviceIp();
        if(serverIp == null || serverIp.equals("") ){
            serverIp = System.getProperty("magicbox.default.ip", "192.168.3.253");
        }
        

        mTitle = name;
        mFileType = type;

        if (image_url != null && !"".equalsIgnoreCase(image_url)) {

            String image_url_new = image_url;
            if (image_url_new.startsWith("/storage/emulated/0")) {
                image_url_new = image_url_new.replace("/storage/emulated/0", "/mnt/sdcard");
            }

            Log.d(TAG,"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url = " + image_url);
            mImageUrl = "http://" + serverIp + image_url_new;
            Log.d(TAG,"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mImageUrl = " + mImageUrl);
        }

        if (thumail_url != null && !"".equalsIgnoreCase(thumail_url)) {

            String thumail_url_new = thumail_url;
            if (thumail_url_new.startsWith("/storage/emulated/0")) {
                thumail_url_new = thumail_url_new.replace("/storage/emulated/0", "/mnt/sdcard");
            }

            Log.d(TAG,"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) thumail_url = " + thumail_url);
            mThumailImageUrl = "http://" + serverIp + thumail_url_new;
            Log.d(TAG,"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mThumailImageUrl = " + mThumailImageUrl);
        }

        // Stored as given; zero or negative values are not rejected.
        mDuration = _duration;
    }
    
    /**
     * Builds only the thumbnail URL; the image URL stays null, so getData returns null for items
     * made this way. Here the type comes last, unlike in the other constructors.
     */
    public DataBaseInfo(String name, String thumail_url, int type) {
         String serverIp = DeviceFinderByATP.getInstance().getDeviceIp();
         if(serverIp == null || serverIp.equals("") ){
             serverIp = System.getProperty("magicbox.default.ip", "192.168.3.253");
         }
        mTitle = name;
        mFileType = type;
        Log.d(TAG,
                "DataBaseInfo.java........DataBaseInfo(String name,String thumail_url,int type)..enter");

        if (thumail_url != null && !"".equalsIgnoreCase(thumail_url)) {
            
            String thumail_url_new = thumail_url;
            if (thumail_url_new.startsWith("/storage/emulated/0")) {
                thumail_url_new = thumail_url_new.replace("/storage/emulated/0", "/mnt/sdcard");
            }
            
            Log.d(TAG, "DataBaseInfo.java...XXXX 11" + thumail_url);
            mThumailImageUrl = "http://" + serverIp + thumail_url_new;
            Log.d(TAG,
                    "DataBaseInfo.java...DataBaseInfo(String name,String thumail_url,int type)....leave " + mThumailImageUrl);
        }
    }

    /**
     * DLNA consumers read the full image URL here; it is null when no image path was given to the
     * constructor.
     */
    @Override
    public String getData() {
        return getImageUrl();
    }
    
    public int getmDuration() {
        return mDuration;
    }
    
    public String getmDateName() {
        return mDateName;
    }
    
    public void setmDateName(String dateName) {
        mDateName = dateName;
    }
    
    public void setmDuration(int mDuration) {
        this.mDuration = mDuration;
    }
    
    /**
     * Album art is served from the thumbnail URL.
     */
    @Override
    public String getAlbumArtUri() {
        return getThumailImageUrl();
    }

    /**
     * Stores the value as given, with no IP prefix or path rewrite, unlike the constructors.
     */
    public void setImageUrl(String image_url) {
        mImageUrl = image_url;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
    
    @Override
    public void setTitle(String name) {
        mTitle = name;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setFileType(int type) {
        mFileType = type;
    }

    public int getFileType() {
        return mFileType;
    }
    
    /**
     * Like setImageUrl, stores the raw value without adding the http prefix.
     */
    public void setThumailImageUrl(String image_url) {
        mThumailImageUrl = image_url;
    }

    public String getThumailImageUrl() {
        return mThumailImageUrl;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
    
    public Boolean getChecked() {
        return checked;
    }
}
