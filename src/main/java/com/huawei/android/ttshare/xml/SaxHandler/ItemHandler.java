/*
 * Collects one DIDL-Lite item into a list of name/value pairs and turns it into one insert
 * statement. The parent hands over the reader and calls startElementFromParentHandler with the
 * item's own start tag, and every nested element then reaches startElement, characters and
 * endElement here. Resource and album-art elements are buffered as Res records, the class element
 * fixes the table type, and other elements are stored directly. At the item's end tag a
 * media-specific selector picks which buffered records to keep, the parent's event bits are
 * updated, the SQL is added to the shared lists and the reader is returned to the parent.
 */
package com.huawei.android.ttshare.xml.SaxHandler;

import com.huawei.android.ttshare.db.BrowseResultDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ItemHandler extends DefaultHandler {
    public static final String STRING_HTTP_127_0_0_1 = "http://127.0.0.1";
    public static final String STRING_DLNA_ORG_JPEG_TN = "DLNA.ORG_PN=JPEG_TN;";
    public static final String STRING_DLNA_ORG_PNG_TN = "DLNA.ORG_PN=PNG_TN;";
    public static final String STRING_DLNA_PROFILEID = "dlna:profileID";
    public static final String STRING_JPEG_TN = "JPEG_TN";
    public static final String STRING_PNG_TN = "PNG_TN";
    public static final String STRING_PROTOCOLINFO = "protocolInfo";
    public static final String STRING_RESOLUTION = "resolution";
    public static final String STRING_COLON = ":";
    public static final String STRING_MULTIPLE = "x";
    public static final String STRING_AUDIO = "audio";
    public static final String STRING_VIDEO = "video";

    public static final String STRING_RES = "res";
    public static final String STRING_UPNP_ALBUMARTURI = "upnp:albumArtURI";
    public static final String STRING_ITEM = "item";
    public static final String TAG = "IShare.XML";
    public static final String STRING_UPNP_CLASS = "upnp:class";

    private XMLReader reader;
    private DocHandler parentHandler;
    private List<String[]> tagAttrList;

    private String tagName;
    /**
     * Set from the upnp:class text; stays -1 if the item has none, which skips every media
     * selector and table bit.
     */
    private int tableType = -1;
    private List<String> sqls;
    private List<String[]> values;
    private int deviceID;

    private int curTag = -1;
    /**
     * Element categories: 0 for item, 1 for buffered resource elements, 2 for the class element;
     * names not in the map count as -1.
     */
    private Map<String, Integer> map;
    private List<Res> resList = null;
    /**
     * Record for the most recent res or albumArtURI start tag, completed with its text in
     * endElement.
     */
    private Res res = null;
    private StringBuilder temp = new StringBuilder(0);

    public ItemHandler() {
        map = new HashMap<String, Integer>();
        map.put(STRING_ITEM, 0);
        map.put(STRING_RES, 1);
        map.put(STRING_UPNP_ALBUMARTURI, 1);
        map.put(STRING_UPNP_CLASS, 2);
    }

    public void startElementFromParentHandler(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // Must run before any nested event reaches this handler; it recreates the per-item lists,
        // which the previous item's end tag set to null.
        tagAttrList = new ArrayList<String[]>();
        resList = new ArrayList<Res>();
        tableType = -1;
        int len = attributes.getLength();
        for (int i = 0; i < len; i++) {
            tagAttrList.add(new String[] { attributes.getQName(i), attributes.getValue(i) });
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        tagName = qName;
        int len = 0;
        try {
            // An unknown name makes map.get return null and the unboxing throw, which is how it
            // lands on -1.
            curTag = map.get(qName).intValue();
        } catch (Exception e) {
            curTag = -1;
        }
        len = attributes.getLength();
        switch (curTag) {
        // res and albumArtURI elements are held back with their attributes so the selectors can
        // choose among alternatives at the item end.
        case 1:
            res = new Res();
            res.tagName = qName;
            for (int i = 0; i < len; i++) {
                res.attributes.put(attributes.getQName(i), attributes.getValue(i));
            }
            break;
        default:
            // Attributes of all other elements, including upnp:class, go straight into the pair
            // list without their element name.
            for (int i = 0; i < len; i++) {
                tagAttrList.add(new String[] { attributes.getQName(i), attributes.getValue(i) });
            }
            break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (tagName != null) {
            // SAX may deliver text in several calls; one trailing newline is dropped per chunk and
            // the pieces are concatenated until the next end tag.
            String str = new String(ch, start, length);
            if (str.endsWith("\n")) {
                str = str.substring(0, str.length() - 1);
            }
            temp.append(str);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            curTag = map.get(qName).intValue();
        } catch (Exception e) {
            curTag = -1;
        }
        String tagText = temp.toString();

        switch (curTag) {
        // Closing item tag: table type 4 is handled as image, 2 as video, 3 as audio; other types
        // keep no buffered resources.
        case 0:
            switch (tableType) {
            case 4:
                dealItemImage();
                break;
            case 2:
                dealItemVideo();
                break;
            case 3:
                dealItemAudio();
                break;
            default:
                break;
            }
            setAffectedTable();
            addSQL(tagAttrList);

            // Hands later events back to DocHandler; the lists are then nulled, so the next item
            // must go through startElementFromParentHandler again.
            reader.setContentHandler(parentHandler);
            tagAttrList.clear();
            tagAttrList = null;
            resList.clear();
            resList = null;
            break;
        case 1:
            // Resources whose text starts with the loopback URL are dropped here, so none of the
            // selectors see them.
            if (!tagText.startsWith(STRING_HTTP_127_0_0_1)) {
                res.tagText = tagText;
                resList.add(res);
            }
            break;
        case 2:
            tableType = BrowseResultDao.getTableType(tagText);
            tagAttrList.add(new String[] { qName, tagText });
            break;
        default:
            tagAttrList.add(new String[] { qName, tagText });
            break;
        }

        tagName = null;
        curTag = -1;
        temp = new StringBuilder(0);
    }

    /**
     * Among buffered records with a protocolInfo attribute, the first whose profile marks a JPEG
     * or PNG thumbnail becomes albumArtURI and the rest compete on pixel count. Resolution is read
     * as width x height, e.g. 640x480 gives 307200, which a later 1280x720 at 921600 replaces. A
     * first candidate without resolution is kept at count 0 until any parsable one appears; later
     * unparsable ones are ignored. The winner is stored under its own tag name with all its
     * attributes.
     */
    private void dealItemImage() {
        boolean foundThumb = false;
        Res max = null;
        long curmax = 0;
        for (Res res : resList) {
            String protocolInfo = res.attributes.get(STRING_PROTOCOLINFO);
            if (protocolInfo != null) {
                if (!foundThumb && (protocolInfo.contains(STRING_DLNA_ORG_JPEG_TN) || protocolInfo.contains(STRING_DLNA_ORG_PNG_TN))) {
                    tagAttrList.add(new String[] { STRING_UPNP_ALBUMARTURI, res.tagText });
                    foundThumb = true;
                    continue;
                } else {
                    if (max == null) {
                        String resolution = res.attributes.get(STRING_RESOLUTION);
                        if (resolution == null) {
                            max = res;
                            continue;
                        } else {
                            // A resolution that fails to split or parse leaves max unset, so the
                            // next record can become the first candidate instead.
                            try {
                                String[] data = resolution.split(STRING_MULTIPLE);
                                curmax = Integer.valueOf(data[0]) * Integer.valueOf(data[1]);
                                max = res;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        String s1 = res.attributes.get(STRING_RESOLUTION);
                        try {
                            String[] data = s1.split(STRING_MULTIPLE);
                            int curres = Integer.valueOf(data[0]) * Integer.valueOf(data[1]);
                            if (curres > curmax) {
                                curmax = curres;
                                max = res;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        if (max != null) {
            tagAttrList.add(new String[] { max.tagName, max.tagText });
            Set<Entry<String, String>> entry = max.attributes.entrySet();
            Iterator<Entry<String, String>> iter = entry.iterator();
            while (iter.hasNext()) {
                Entry<String, String> temp = iter.next();
                tagAttrList.add(new String[] { temp.getKey(), temp.getValue() });
            }
        }
        return;
    }

    /**
     * Keeps the first res whose MIME type starts with video, with all its attributes, and the
     * first thumbnail, taken either from a res whose protocolInfo has a JPEG_TN or PNG_TN profile
     * or from an albumArtURI whose dlna:profileID names one. The loop stops as soon as both are
     * found.
     */
    private void dealItemVideo() {
        boolean foundFist = false;
        boolean foundThumb = false;

        for (Res res : resList) {
            if (STRING_RES.equals(res.tagName)) { // res
                String protocolInfo = res.attributes.get(STRING_PROTOCOLINFO);
                if (protocolInfo == null) {
                    continue;
                }

                // protocolInfo is colon-separated with the MIME type third, e.g.
                // http-get:*:video/mp4:* yields video/mp4.
                if (!foundFist && protocolInfo.split(STRING_COLON)[2].startsWith(STRING_VIDEO)) {
                    tagAttrList.add(new String[] { STRING_RES, res.tagText });
                    for (Entry<String, String> entry : res.attributes.entrySet()) {
                        tagAttrList.add(new String[] { entry.getKey(), entry.getValue() });
                    }
                    foundFist = true;
                    if (foundThumb) {
                        break;
                    } else {
                        continue;
                    }
                }

                if (!foundThumb && (protocolInfo.contains(STRING_DLNA_ORG_JPEG_TN) || protocolInfo.contains(STRING_DLNA_ORG_PNG_TN))) {
                    tagAttrList.add(new String[] { STRING_UPNP_ALBUMARTURI, res.tagText });
                    foundThumb = true;
                    if (foundFist) {
                        break;
                    } else {
                        continue;
                    }
                }
            } else if (STRING_UPNP_ALBUMARTURI.equals(res.tagName)) {
                String protocolinfo = res.attributes.get(STRING_DLNA_PROFILEID);
                if (protocolinfo == null) {
                    continue;
                }
                if (!foundThumb && (STRING_JPEG_TN.equals(protocolinfo) || STRING_PNG_TN.equals(protocolinfo))) {
                    tagAttrList.add(new String[] { STRING_UPNP_ALBUMARTURI, res.tagText });
                    foundThumb = true;
                    if (foundFist) {
                        break;
                    } else {
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Works like the video selector but matches audio MIME types, and takes a thumbnail only from
     * an albumArtURI record, never from a res profile.
     */
    private void dealItemAudio() {
        boolean foundFist = false;
        boolean foundThumb = false;

        for (Res res : resList) {
            if (STRING_RES.equals(res.tagName)) { // res
                String protocolInfo = res.attributes.get(STRING_PROTOCOLINFO);
                if (protocolInfo == null) {
                    continue;
                }

                if (!foundFist && protocolInfo.split(STRING_COLON)[2].startsWith(STRING_AUDIO)) {
                    tagAttrList.add(new String[] { res.tagName, res.tagText });
                    for (Entry<String, String> entry : res.attributes.entrySet()) {
                        tagAttrList.add(new String[] { entry.getKey(), entry.getValue() });
                    }
                    foundFist = true;
                    if (foundThumb) {
                        break;
                    } else {
                        continue;
                    }
                }
            } else if (STRING_UPNP_ALBUMARTURI.equals(res.tagName)) {
                String protocolinfo = res.attributes.get(STRING_DLNA_PROFILEID);
                if (protocolinfo == null) {
                    continue;
                }
                if (!foundThumb && (STRING_JPEG_TN.equals(protocolinfo) || STRING_PNG_TN.equals(protocolinfo))) {
                    tagAttrList.add(new String[] { STRING_UPNP_ALBUMARTURI, res.tagText });
                    foundThumb = true;
                    if (foundFist) {
                        break;
                    } else {
                        continue;
                    }
                }
            }
        }
    }

    /**
     * One buffered res or albumArtURI element: its name, its text and its attributes by qualified
     * name.
     */
    private class Res {
        private String tagName;
        private String tagText;
        private Map<String, String> attributes = new HashMap<String, String>();
    }

    /**
     * ORs a bit into the parent's event byte for the item's table type: 8 for type 3, 2 for type
     * 4, 4 for type 2; other types leave it unchanged. Bits accumulate across items, so the final
     * byte covers every table any item touched.
     */
    private void setAffectedTable() {
        if (parentHandler != null) {
            byte event = parentHandler.getEvent();
            switch (tableType) {
            case 3:
                event |= 8;
                break;
            case 4:
                event |= 2;
                break;
            case 2:
                event |= 4;
                break;
            default:
                break;
            }
            parentHandler.setEvent(event);
        }
    }

    /**
     * The DAO result is read as two rows, the first holding the SQL in its first cell and the
     * second the bind values; a null or shorter result, or unset lists, adds nothing, which keeps
     * both lists the same length.
     */
    public void addSQL(List<String[]> tagAttrList) {
        String[][] sqlAndValue = BrowseResultDao.getIntance().createInsertDataSql(tagAttrList, tableType, deviceID);
        if (sqlAndValue != null && sqls != null && values != null && sqlAndValue.length > 1) {
            String sql = sqlAndValue[0][0];
            String[] value = sqlAndValue[1];
            sqls.add(sql);
            values.add(value);
        }
    }

    /**
     * Setters return this so DocHandler can chain them; reader, parent and both lists must be set
     * before parsing reaches an item end tag.
     */
    public ItemHandler setParentHandler(DocHandler _parentHandler) {
        parentHandler = _parentHandler;
        return this;
    }

    public ItemHandler setXMLReader(XMLReader _reader) {
        reader = _reader;
        return this;
    }

    public ItemHandler setDeviceID(int _deviceID) {
        deviceID = _deviceID;
        return this;
    }

    public ItemHandler setSQLList(List<String> sqls) {
        this.sqls = sqls;
        return this;
    }

    public ItemHandler setValueList(List<String[]> values) {
        this.values = values;
        return this;
    }
}
