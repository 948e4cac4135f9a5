/*
 * startDocument replaces the list, so one handler can parse many files in turn. Each parse leaves
 * the previous list object unchanged, and getPathList returns the list from the latest parse.
 */
package com.huawei.android.ttshare.util.share;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a path list file: the path attribute of every filePath element inside fileShare, in
 * document order.
 */
public class ShareSAXHandler extends DefaultHandler {
    private List<String> pathList = new ArrayList<String>();

    @Override
    public void startDocument() throws SAXException {
        pathList = new ArrayList<String>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // A namespace-aware parser reports localName; others may leave it empty and give only
        // qName.
        String name = (localName != null && localName.length() > 0) ? localName : qName;
        // The element is matched by name alone, whatever its parent.
        if ("filePath".equals(name)) {
            String path = attributes.getValue("path");
            // filePath elements with a missing or empty path attribute are skipped.
            if (path != null && path.length() > 0) {
                pathList.add(path);
            }
        }
    }

    public List<String> getPathList() {
        return pathList;
    }
}
