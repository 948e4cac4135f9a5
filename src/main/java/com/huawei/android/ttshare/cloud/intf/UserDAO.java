package com.huawei.android.ttshare.cloud.intf;

/**
 * record userInfo DAO interface
 */
public interface UserDAO
{
    /**
     * insert UserInfo to database
     * @param isRemember whether the password is remembered
     */
    boolean insertUserInfo(String name, String password,
            int isRemember);

    /**
     * to check is this user info is exist
     * @param name userName 
     * @return if this UserInfo is exist
     */
    boolean hasUserInfoByName(String name);

    /**
     * update this user information
     */
    boolean updateUserInfo(String name, String psw, int isRemember);

    /**
     * query isRemember password by this user name
     */
    int queryIsRememberByName(String name);

    /**
     * query current user Password
     */
    String queryPassWordByName(String name);

}
