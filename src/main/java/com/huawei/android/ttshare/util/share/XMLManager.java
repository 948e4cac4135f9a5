/*
 * Reads and writes path-list XML files for the managers that extend it. Subclasses set mContext
 * and mSAXHandler; getXMLFile turns a name into a file. readXML parses with the shared handler and
 * returns its list, and writeXMLFile replaces a file's whole content. Both methods lock the same
 * manager, so its reads and writes never overlap.
 */
package com.huawei.android.ttshare.util.share;

import android.content.Context;

import com.huawei.android.ttshare.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Base of the path list XML files (share list, favourites, upload list). A name that is not an
 * absolute path lives in the application's files folder.
 */
public abstract class XMLManager {
    protected static final String TAG = "IShare.XML";

    protected Context mContext;

    protected ShareSAXHandler mSAXHandler;

    protected File getXMLFile(String fileName) {
        File file = new File(fileName);
        // Example: "ShareFile.xml" resolves to files/ShareFile.xml under the application's data
        // folder. Without a context, a relative name stays relative to the process's working
        // directory.
        if (!file.isAbsolute() && mContext != null) {
            file = new File(mContext.getFilesDir(), fileName);
        }
        return file;
    }

    /**
     * @return the paths of the file, or null when there is no such file or it can't be read
     */
    public synchronized List<String> readXML(String fileName) {
        File file = getXMLFile(fileName);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            parser.parse(in, mSAXHandler);
            // Returns the handler's own list. The next parse assigns a new list rather than
            // clearing this one, so earlier results stay intact.
            return mSAXHandler.getPathList();
        } catch (Exception e) {
            // Parse errors also give null, so callers cannot tell a broken file from a missing
            // one.
            DebugLog.e(TAG, "readXML " + fileName, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLog.w(TAG, "", e);
                }
            }
        }
    }

    protected synchronized boolean writeXMLFile(String fileName, String text) {
        File file = getXMLFile(fileName);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The mkdirs result is not checked; a folder that cannot be made surfaces as the
            // IOException below.
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            // Opening truncates any existing file, so the new text replaces the old content
            // entirely.
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            DebugLog.e(TAG, "writeXMLFile " + fileName, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    DebugLog.w(TAG, "", e);
                }
            }
        }
    }
}
