/*
 * Describes one photo album: its size, bucket id and name, and the path and media id of its first
 * photo. It can be built empty and filled through setters, or filled at once by the five-argument
 * constructor. toString prints every field.
 */
package com.huawei.android.ttshare.ui.vo;

/*
 * 拍照图片的相册
 */
public class OtherAlbumVO
{
    int mSize;// 相册大小

    /**
     * Fields have package access, so classes in this package can read them without the getters.
     */
    String mBucketId;

    String mBucketName; // 相册名称

    String mFirstPhotoPath; // 相册中第一张图的地址

    String mFirstPhotoMediaId; // 相册中第一张图的id

    public int getSize()
    {
        return mSize;
    }

    public void setSize(int mSize)
    {
        this.mSize = mSize;
    }

    public String getBucketId()
    {
        return mBucketId;
    }

    public void setBucketId(String mBucketId)
    {
        this.mBucketId = mBucketId;
    }

    public String getBucketName()
    {
        return mBucketName;
    }

    public void setBucketName(String mBucketName)
    {
        this.mBucketName = mBucketName;
    }

    public String getFirstPhotoPath()
    {
        return mFirstPhotoPath;
    }

    public void setFirstPhotoPath(String mFirstPhotoPath)
    {
        this.mFirstPhotoPath = mFirstPhotoPath;
    }

    public String getFirstPhotoMediaId()
    {
        return mFirstPhotoMediaId;
    }

    public void setFirstPhotoMediaId(String mFirstPhotoMediaId)
    {
        this.mFirstPhotoMediaId = mFirstPhotoMediaId;
    }

    public OtherAlbumVO(int size, String bucketId, String bucketName,
            String firstPhotoPath,
            String firstPhotoMediaId)
    {
        super();
        this.mSize = size;
        this.mBucketId = bucketId;
        this.mBucketName = bucketName;
        this.mFirstPhotoPath = firstPhotoPath;
        this.mFirstPhotoMediaId = firstPhotoMediaId;
    }

    public OtherAlbumVO()
    {
        super();
    }

    @Override
    public String toString()
    {
        // %1$s and %2$s place the key and value by position. String.valueOf turns a null field
        // into the text null, so size 3 with no name gives mSize:3 and mBucketName:null.
        String kvFormat = "%1$s:%2$s";
        String kvSplitor = ",";
        String objStartFlag = "{";

        return objStartFlag
                + String.format(kvFormat, "mSize", String.valueOf(mSize)) + kvSplitor
                + String.format(kvFormat, "mBucketId", String.valueOf(mBucketId)) + kvSplitor
                + String.format(kvFormat, "mBucketName", String.valueOf(mBucketName)) + kvSplitor
                + String.format(kvFormat, "mFirstPhotoPath", String.valueOf(mFirstPhotoPath)) + kvSplitor
                + String.format(kvFormat, "mFirstPhotoMediaId", String.valueOf(mFirstPhotoMediaId)) + "}";
    }
}
