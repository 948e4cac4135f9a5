package com.huawei.android.ttshare.cloud.intf;

import java.util.ArrayList;

public interface UpLoadDAO
{
    /**
     * to check whether this upLoad cloud info is exist
     */
    boolean hasUpLoadInfoByName(String folderName, String name); 
    
    String queryFolderNameByNameAndPath(String folderName, String name);
    
    /**
     * query all upLoad to cloud image
     */
    ArrayList<String> queryAllImageInCloud(String userName);
    
    boolean insertUpLoad(String folderName, String title, String name);
    
    void deleteUpLoadInfoByName(String title, String folderName);
}
