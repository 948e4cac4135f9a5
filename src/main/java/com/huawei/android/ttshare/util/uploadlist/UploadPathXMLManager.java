/*
 * Turns a list of paths into an XML document and writes it, through the XMLManager base class, to
 * a file named after the logged-in account. A lazily created singleton holds the application
 * context and a SAX handler. saveUploadPathList reads the account name from the "Login"
 * preferences, rebuilds the file name, serializes the paths as filePath elements inside a
 * fileShare root and passes the text to writeXMLFile.
 */
package com.huawei.android.ttshare.util.uploadlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.share.ShareSAXHandler;
import com.huawei.android.ttshare.util.share.XMLManager;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class UploadPathXMLManager extends XMLManager {
    
    private static UploadPathXMLManager instance;
    
    /**
     * Public, static and mutable: each save overwrites it with the current account's name, e.g.
     * account "user1" gives "user1_InCloud.xml".
     */
    public static String UPLOADPATH_XML_NAME = "noLogin_InCloud.xml";

    protected UploadPathXMLManager() {
        mContext = DlnaApplication.getDlnaApplicationContext();
        mSAXHandler = new ShareSAXHandler();
    }

    /**
     * 获取用户信息
     * 
     * @return
     */
    public String getAccountName() {
        SharedPreferences preferences;
        // This default is returned when getSharedPreferences throws NullPointerException or the
        // NAME key is missing.
        String accountName = "noLogin";
        try {
            preferences = mContext.getSharedPreferences("Login", Context.MODE_PRIVATE);
            accountName = preferences.getString("NAME", accountName);
        } catch (NullPointerException e) {
        }
        return accountName;
    }

    public synchronized static UploadPathXMLManager getInstance() {
        // The instance is rebuilt when its stored context is null, so a singleton made before the
        // application context existed is replaced on a later call.
        if (null == instance || null == instance.mContext) {
            instance = new UploadPathXMLManager();
        }
        return instance;
    }

    public void saveUploadPathList(List<String> pathList) {
        // A null list writes nothing; an empty list still writes a fileShare document with no
        // children.
        if (null != pathList) {
            String mFileShareText = convertToXMLString(pathList);
            // Recomputed on every save, so after a change of login the next save goes to the new
            // account's file.
            UPLOADPATH_XML_NAME = getAccountName() + "_InCloud" + ".xml";
            DebugLog.d("IShare.XML", "xml_path======================" + UPLOADPATH_XML_NAME);
            writeXMLFile(UPLOADPATH_XML_NAME, mFileShareText);
        }
    }

    private synchronized String convertToXMLString(List<String> listFavorite) {
        String output = "";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // Declares UTF-8 encoding and standalone="yes" in the XML header.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "fileShare");
            getSerializer(serializer, listFavorite);
            serializer.endTag("", "fileShare");
            serializer.endDocument();
            // On IOException output stays the empty string, and saveUploadPathList still writes
            // that empty text to the file.
            output = writer.toString();
        } catch (IOException e) {
            DebugLog.e("IShare.XML", "IOException when convert SHARE TREE to XML.", e);
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                DebugLog.e("IShare.XML", "IOException when close StringWriter after convert SHARE TREE"
                        + " to XML.", e);
            }
        }
        return output;
    }

    /**
     * 根据item里所有的数据来写XML文档内容
     * 
     * @param serializer
     * @param listFavorite
     */
    private void getSerializer(XmlSerializer serializer, List<String> listFavorite) {
        if (null != listFavorite) {
            for (String path : listFavorite) {
                // Each path has its own try block: an exception for one path is logged and the
                // loop goes on to the next. For example [a, b] yields <fileShare><filePath
                // path="a"/><filePath path="b"/></fileShare>.
                try {
                    serializer.startTag("", "filePath");
                    serializer.attribute("", "path", path);
                    serializer.endTag("", "filePath");
                } catch (IllegalArgumentException e) {
                    DebugLog.e("IShare.XML", "IllegalArgumentException when convert SHARE TREE to serializer.", e);
                } catch (IllegalStateException e) {
                    DebugLog.e("IShare.XML", "IllegalStateException when convert SHARE TREE to serializer.", e);
                } catch (IOException e) {
                    DebugLog.e("IShare.XML", "IOException when convert SHARE TREE to serializer.", e);
                }
            }
        }

    }

}
