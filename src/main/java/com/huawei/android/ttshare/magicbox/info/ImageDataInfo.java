/*
 * Photo entry typed PHOTO. The four-argument form builds both URLs through DataBaseInfo and stores
 * the date label. The others set only a title.
 */
package com.huawei.android.ttshare.magicbox.info;

public class ImageDataInfo extends DataBaseInfo {
    
    public ImageDataInfo(String name) {
        super(name, DataInfoType.PHOTO);
    }
    
    public ImageDataInfo(String name, String thumail_url, String image_url,
            String dateName) {
        super(name, DataInfoType.PHOTO, thumail_url, image_url);
        mDateName = dateName;
    }

    public ImageDataInfo() {
        // Gives an empty title, whereas the no-argument audio and video forms leave it null.
        super("", DataInfoType.PHOTO);
    }
    
}
