package com.huawei.android.ttshare.cloud.intf;

import com.huawei.android.ttshare.info.ShareNoticeInfo;

import java.util.ArrayList;

public interface MyFriendsDAO
{
    /**
     * whether this friend already exists
     */
    boolean hasFriendName(String friendName);

    /**
     * query friends info count
     */
    int getFriendInfoCount();

    /**
     * insert my friends info to database
     */
    boolean insertFriendsInfo(String friendName, String friendNameid, String friendSecurity);

    /**
     * query all shared friend name
     */
    ArrayList<ShareNoticeInfo> queryAllShareName();

    /**
     * delete all friends info from database
     */
    void deleteFriendInfo();

    /**
     * delete friend info from database by name
     */
    void deleteFriendInfoByFriendName(String sharedName);

}
