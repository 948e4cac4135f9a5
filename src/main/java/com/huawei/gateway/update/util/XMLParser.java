package com.huawei.gateway.update.util;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * DOM helpers for the update server's XML files.
 */
public class XMLParser {
    private static final String TAG = "XMLParser";

    /**
     * @param xml the XML text
     * @return its document, or null when it does not parse
     */
    public static Document getDomElement(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Log.e(TAG, "getDomElement: " + e.toString());
            return null;
        }
    }

    /**
     * @return the text of the first element named tag inside item, or "" when there is none
     */
    public static String getValue(Element item, String tag) {
        NodeList list = item.getElementsByTagName(tag);
        if (list.getLength() == 0) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (Node child = list.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        return text.toString().trim();
    }
}
