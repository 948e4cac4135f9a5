package com.huawei.android.ttshare.pocketcinema.info;

import android.util.Log;

import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;

import java.io.Serializable;

public class DataBaseInfo extends DLNAMediaInfo implements Serializable {
    /**
     * TAG
     */
    public static final String TAG = "PocketCinemaDateBase";
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    /**
     * Title
     */
    protected String mTitle = null;
    
    /**
     * Type
     */
    protected int mFileType = DataInfoType.UNKNOWN;
    /**
     * Thumail Image url
     */
    protected String mThumailImageUrl = null;
    /**
     * Image url
     */
    protected String mImageUrl = null;
    
    /**
     * Boxed Boolean, so setChecked can store null and getChecked returns whatever was stored.
     */
    private Boolean checked = false;
    
    /**
     * Local copy of the size that getfileSize reads. setfileSize is the only method that writes
     * it, and it also writes the parent's size.
     */
    private long   mSize = 0;

    /**
     * Stays 0 unless the five-argument constructor or setmDuration sets it.
     */
    protected  int mDuration = 0;
    /**
     * Date name
     */
    protected String mDateName = "";
    
    /**
     * Values for mFileType; PocketDownloadableInfo always passes VIDEO.
     */
    public static final class DataInfoType {
        public static final int UNKNOWN = 0;
        public static final int VIDEO = 3;
    }

    /**
     * Data Base info
     */
    public DataBaseInfo() {

    }

    /**
     * Data Base info
     * 
     * @param name
     *            Name
     * @param type
     *            Type
     */
    public DataBaseInfo(String name, int type) {
        // Only name and type are set; both URLs stay null, so getData and getAlbumArtUri return
        // null.
        this.mTitle = name;
        this.mFileType = type;
    }

    /**
     * Data Base info
     * 
     * @param name
     *            Name
     * @param type
     *            Type
     */
    public DataBaseInfo(String name, int type, String thumail_url, String image_url) {
        Log.d(TAG, "DataBaseInfo.java........DataBaseInfo(String name,int type,String thumail_url,String image_url)..enter");
        // The IP is read once, when the object is built, so the stored URLs do not follow later
        // changes to the device IP.
        String serverIp = DeviceFinderByATP.getInstance().getDeviceIp();
        
        if (serverIp == null || serverIp.equals(""))
        {
            serverIp = System.getProperty("magicbox.default.ip", "192.168.3.253");
        } 
        this.mTitle = name;
        this.mFileType = type;
        String image_url_new;
        // A null or empty image_url leaves mImageUrl null.
        if (image_url != null && !"".equalsIgnoreCase(image_url)) {
            image_url_new = image_url;
            
            if (image_url_new.startsWith("/storage/emulated/0"))
            {
                // replace swaps every occurrence, not just the prefix;
                // "/storage/emulated/0/Movies/a.jpg" becomes "/mnt/sdcard/Movies/a.jpg".
                image_url_new = image_url_new.replace("/storage/emulated/0", "/mnt/sdcard");
            }	
            
            Log.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url = " + image_url);
            this.mImageUrl = "http://" + serverIp + image_url_new;
            Log.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mImageUrl = " + mImageUrl);
        }
        String thumail_url_new;
        // Same rules as the image path: null or empty leaves mThumailImageUrl null, otherwise the
        // path is rewritten and prefixed.
        if (thumail_url != null && !"".equalsIgnoreCase(thumail_url)) {
        	thumail_url_new = thumail_url;
        	
            if (thumail_url_new.startsWith("/storage/emulated/0"))
            {
            	thumail_url_new = thumail_url_new.replace("/storage/emulated/0", "/mnt/sdcard");
            } 
            Log.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) thumail_url = " + thumail_url);
            this.mThumailImageUrl = "http://" + serverIp + thumail_url_new;
            Log.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mThumailImageUrl = " + mThumailImageUrl);
        }
    }
    /**
     * Same URL building as the four-argument constructor, and also stores the duration.
     */
    public DataBaseInfo(String name, int type, String thumail_url, String image_url,int _duration) {
        Log.d(TAG, "DataBaseInfo.java........DataBaseInfo(String name,int type,String thumail_url,String image_url)..enter");
        String serverIp = DeviceFinderByATP.getInstance().getDeviceIp();

        if (serverIp == null || serverIp.equals(""))
        {
            serverIp = System.getProperty("magicbox.default.ip", "192.168.3.253");
        } 
        this.mTitle = name;
        this.mFileType = type;
        String image_url_new;
        if (image_url != null && !"".equalsIgnoreCase(image_url)) {
        	image_url_new = image_url;
        	
            if (image_url_new.startsWith("/storage/emulated/0"))
            {
                image_url_new = image_url_new.replace("/storage/emulated/0", "/mnt/sdcard");
            }	
            
            Log.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url = " + image_url);
            this.mImageUrl = "http://" + serverIp + image_url_new;
            Log.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mImageUrl = " + mImageUrl);
        }
        String thumail_url_new;
        if (thumail_url != null && !"".equalsIgnoreCase(thumail_url)) {
        	thumail_url_new = thumail_url;
        	
            if (thumail_url_new.startsWith("/storage/emulated/0"))
            {
            	thumail_url_new = thumail_url_new.replace("/storage/emulated/0", "/mnt/sdcard");
            }	
            Log.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) thumail_url = " + thumail_url);
            this.mThumailImageUrl = "http://" + serverIp + thumail_url_new;
            Log.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mThumailImageUrl = " + mThumailImageUrl);
        }
        // Duration is assigned last and is independent of the URL handling above.
        mDuration = _duration;
    }
    

    /**
     * Data Base info
     * 
     * @param name
     *            Name
     * @param type
     *            Type
     */
    public DataBaseInfo(String name, String thumail_url, int type) {
        // Builds only the thumbnail URL; mImageUrl stays null, so getData returns null for objects
        // made here.
        String serverIp = DeviceFinderByATP.getInstance().getDeviceIp();
        if (serverIp == null || serverIp.equals(""))
        {
            serverIp = System.getProperty("magicbox.default.ip", "192.168.3.253");
        }
        this.mTitle = name;
        this.mFileType = type;

        String thumail_url_new;
        Log.d(TAG, "DataBaseInfo.java........DataBaseInfo(String name,String thumail_url,int type)..enter");
        if (thumail_url != null && !"".equalsIgnoreCase(thumail_url)) {
        	thumail_url_new = thumail_url;
        	
            if (thumail_url_new.startsWith("/storage/emulated/0"))
            {
                thumail_url_new = thumail_url_new.replace("/storage/emulated/0", "/mnt/sdcard");
            }	
            
            Log.d(TAG, "DataBaseInfo.java...XXXX 11" + thumail_url);
            this.mThumailImageUrl = "http://" + serverIp + thumail_url_new;
            Log.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,String thumail_url,int type)...."
                    + "leave " + mThumailImageUrl);
        }
    }

    /**
     * The image URL serves as the item's data; null when no image path was given.
     */
    @Override
    public String getData() {
        return getImageUrl();
    }
    public int getmDuration(){
    	
    	return mDuration;
    }
    
    public String getmDateName(){
    	return mDateName;
    }
    public void setmDateName(String mDateName){
    	this.mDateName = mDateName;
    }   	
    public void setmDuration(int mDuration)
    {
    	this.mDuration = mDuration;
    }

    /**
     * Album art is the thumbnail URL, which may be null.
     */
    @Override
    public String getAlbumArtUri() {
        return getThumailImageUrl();
    }

    /**
     * Set image url
     * 
     * @param image_url
     *            image_url
     */
    public void setImageUrl(String image_url) {
        this.mImageUrl = image_url;
    }

    /**
     * get Image url
     * 
     * @return Image url
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Set title
     * 
     * @param name
     *            titile
     */
    @Override
    public void setTitle(String name) {
        this.mTitle = name;
    }

    /**
     * Get mTitle
     * 
     * @return mTitle
     */
    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * Set type
     * 
     * @param type
     *            type
     */
    public void setFileType(int type) {
        this.mFileType = type;
    }

    /**
     * Get type
     * 
     * @return type
     */
    public int getFileType() {
        return mFileType;
    }

    /**
     * Set Thumail Image url
     * 
     * @param image_url
     *            Thumail Image url
     */
    public void setThumailImageUrl(String image_url) {
        this.mThumailImageUrl = image_url;
    }

    /**
     * Get Thumail Image url
     * 
     * @return Thumail Image url
     */
    public String getThumailImageUrl() {
        return mThumailImageUrl;
    }
    
    
    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
    
    public Boolean getChecked() {
        return checked;
    }   
    
    public long getfileSize(){
    	return mSize;
    }
    
    /**
     * super.setFileSize is called explicitly, so the call reaches DLNAMediaInfo even when a
     * subclass overrides setFileSize to route back here, and no recursion occurs.
     */
    public void setfileSize(long mSize){
    	super.setFileSize(mSize);
    	this.mSize = mSize;
    }

}
