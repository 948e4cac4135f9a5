/*
 * Parses a DIDL-Lite result string with SAX and returns the SQL inserts and affected-table bits
 * gathered by DocHandler and its child handlers, or null when the input is empty or parsing fails.
 * A new reader is built per call, external entity loading is switched off, and DocHandler is
 * installed as the first content handler so it can pass elements on to its children.
 */
package com.huawei.android.ttshare.xml;

import android.text.TextUtils;

import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.xml.SaxHandler.DocHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class XmlSAXParser {
    /**
     * <p>
     * Title: XmlSAXParser
     * </p>
     * <p>
     * Description: bulled class for sax parse
     * </p>
     *
     */
    private XmlSAXParser() {
    }

    private static final String TAG = "IShare.XML";

    public static ParseResult parseXML(String content, int deviceID) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // getBytes uses the platform default charset; the parser then reads the encoding from the
        // bytes themselves.
        ByteArrayInputStream sbs = new ByteArrayInputStream(content.getBytes());
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            if (parser == null) {
                return null;
            }
            XMLReader xmlreader = parser.getXMLReader();
            if (xmlreader == null) {
                return null;
            }
            // external entities are never needed for the parsed content
            try {
                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                DebugLog.w(TAG, "", e);
            }
            DocHandler handler = new DocHandler(xmlreader, deviceID);
            xmlreader.setContentHandler(handler);
            InputSource is = new InputSource(sbs);
            xmlreader.parse(is);
            // Built only after parse returns normally; any exception skips it and the method
            // returns null, discarding partial results.
            return new ParseResult(handler.getSQLs(), handler.getValues(), handler.getEvent());
        } catch (Exception e) {
            DebugLog.e(TAG, "XmlSAXParser.parseXml", e);
        } finally {
            try {
                sbs.close();
            } catch (IOException e) {
                DebugLog.w(TAG, "", e);
            }
        }
        return null;
    }
}
