/*
 * Video entry typed VIDEO. The five-argument form builds both URLs, stores the duration through
 * DataBaseInfo and then sets the date label. The three-string form builds URLs only. The remaining
 * forms set only a title, which is null for the no-argument one.
 */
package com.huawei.android.ttshare.magicbox.info;

public class VideoDataInfo extends DataBaseInfo {
    
    public VideoDataInfo(String name) {
        super(name, DataInfoType.VIDEO);
    }

    public VideoDataInfo() {
        this(null);
    }
    
    public VideoDataInfo(String name, String thumail_url, String image_url) {
        super(name, DataInfoType.VIDEO, thumail_url, image_url);
    }
    
    public VideoDataInfo(String name, String thumail_url, String image_url,
            int _duration, String dateName) {
        super(name, DataInfoType.VIDEO, thumail_url, image_url, _duration);
        mDateName = dateName;
    }

}
