/*
 * Percent-encodes each path segment after a split index given by the caller. The prefix is kept
 * unchanged and the segments are joined again with "/".
 */
package com.huawei.android.ttshare.magicbox.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 将数据转成utf-8编码 
 *
 */
public class EncodeConversion {

	private static final String TAG = "EncodeConversion" ;

	public static String convertToUTF8(String urlStr, int jRequestPathend){
        String jPathName = null ;
        String jEncodePathName = null ;
        String jResultStr = null ; 
        
        jPathName = urlStr.substring(0, jRequestPathend) ;
        jEncodePathName = urlStr.substring(jRequestPathend + 1, urlStr.length()) ;
        Log.d(TAG, "urlPrefix = " + jPathName + "urlEncode = " + jEncodePathName) ;
                        
        String[] jEncodePathNameArray = jEncodePathName.split("/") ;
        try {
            jResultStr = jPathName ;
            for(String name : jEncodePathNameArray){
                jResultStr += "/" ;
                jResultStr += URLEncoder.encode(name, "UTF-8") ;
            }
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace() ;
            return null ;
        }
        Log.d(TAG, "after requestUrl ==== " + jResultStr) ;
        // URLEncoder writes spaces as "+", so they become "%20". A literal plus was already
        // encoded as "%2B" and is untouched.
        jResultStr = jResultStr.replace("+", "%20") ;
        return jResultStr ;
    }

}
