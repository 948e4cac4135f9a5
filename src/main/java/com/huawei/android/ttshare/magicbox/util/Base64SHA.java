package com.huawei.android.ttshare.magicbox.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes the admin password the way the gateway's user_login expects it: SHA-256 of the UTF-8
 * bytes, Base64 encoded.
 */
public class Base64SHA
{
    public static String encryptSha256(String input)
    {
        if (input == null)
        {
            return null;
        }
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(input.getBytes("UTF-8"));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
