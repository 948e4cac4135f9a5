/*
 * Saves the share tree as a flat path list: walks ShareFileManagerEx.gShareFileList, collects one
 * path per shared entry, serializes the paths to XML and writes them through XMLManager. Reading
 * back goes through the inherited readXML with a ShareSAXHandler, which expects the same
 * fileShare/filePath/path layout written here.
 */
package com.huawei.android.ttshare.util.share;

import android.util.Xml;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareDir;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareFile;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.util.DebugLog;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Keeps the share list (ShareFileManagerEx.gShareFileList) in an XML file, so that sharing comes
 * back when the DLNA service starts again.
 */
public class ShareXMLManager extends XMLManager {
    private static ShareXMLManager instance;

    // 共享列表XML文件
    public static final String SHAREFILE_XML_NAME = "ShareFile.xml";

    protected ShareXMLManager() {
        this.mContext = DlnaApplication.getDlnaApplicationContext();
        this.mSAXHandler = new ShareSAXHandler();
    }

    public static synchronized ShareXMLManager getInstance() {
        // Built again when the previous instance got no application context, so a later call can
        // pick one up.
        if (instance == null || instance.mContext == null) {
            instance = new ShareXMLManager();
        }
        return instance;
    }

    /**
     * 将共享列表保存到XML文件: every fully shared folder and every shared file of a partly shared
     * folder.
     */
    public void saveShareFileListToXml() {
        List<String> paths = new ArrayList<String>();
        collectPaths(ShareFileManagerEx.gShareFileList, paths);
        // A serializer failure yields "", which still overwrites the file, leaving it empty.
        writeXMLFile(SHAREFILE_XML_NAME, convertToXMLString(paths));
    }

    private void collectPaths(DlnaDmsShareDir dir, List<String> paths) {
        for (DlnaDmsShareFile file : dir.getMapShareFiles().values()) {
            if (file.getPath() == null) {
                continue;
            }
            // A partly shared folder is descended into, and a fully shared folder or a file is
            // stored by its own path. Example: folder /a partly shared with /a/x and /a/y shared
            // gives two entries, while folder /b fully shared gives just /b. Entries with a null
            // path are skipped.
            if (file.isDirectory() && file.getAllOrPartFlag() != DlnaDmsShareDir.ALL_SHARE_FLAG) {
                collectPaths((DlnaDmsShareDir) file, paths);
            } else {
                paths.add(file.getPath());
            }
        }
    }

    private synchronized String convertToXMLString(List<String> paths) {
        String output = "";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // Writes an XML declaration with encoding UTF-8 and standalone="yes", matching the
            // bytes writeXMLFile produces.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "fileShare");
            for (String path : paths) {
                serializer.startTag("", "filePath");
                serializer.attribute("", "path", path);
                serializer.endTag("", "filePath");
            }
            serializer.endTag("", "fileShare");
            serializer.endDocument();
            output = writer.toString();
        } catch (IOException e) {
            DebugLog.e(TAG, "IOException when convert SHARE TREE to XML.", e);
        }
        return output;
    }
}
