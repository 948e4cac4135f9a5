/*
 * Builds one database insert per DIDL-Lite container while a SAX parse runs. The parent
 * DocHandler, on meeting a container start tag, calls startElementFromParentHandler and makes this
 * handler the reader's content handler. Child elements then add their attributes and text as
 * name/value pairs, and upnp:class picks the table. At the container's end tag it marks the
 * parent's event, adds the insert to the shared sqls/values lists and gives the reader back to the
 * parent. The reader, parent, device id and both lists must be set through the chained setters
 * first.
 */
package com.huawei.android.ttshare.xml.SaxHandler;

import com.huawei.android.ttshare.db.BrowseResultDao;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one container's attributes and child tags as name/value pairs. When the container ends,
 * it builds one insert into the table its upnp:class maps to (Folder for the folder classes) and
 * returns the reader to the parent.
 */
public class ContainerHandler extends DefaultHandler {
    public static final String STRING_CONTAINER = "container";
    public static final String STRING_UPNP_CLASS = "upnp:class";

    private XMLReader reader;
    private DocHandler parentHandler;
    private List<String[]> tagAttrList;

    private String tagName;
    private int tableType = -1;
    private List<String> sqls;
    private List<String[]> values;
    private int deviceID;

    private StringBuilder temp = new StringBuilder(0);

    /**
     * Called for the container's own start tag, which the parent has already consumed.
     */
    public void startElementFromParentHandler(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // A fresh list and a reset table type per container let one handler serve many containers
        // in a row.
        tagAttrList = new ArrayList<String[]>();
        tableType = -1;
        int len = attributes.getLength();
        for (int i = 0; i < len; i++) {
            tagAttrList.add(new String[] { attributes.getQName(i), attributes.getValue(i) });
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Attributes of every child element go into the same flat list as the container's own.
        tagName = qName;
        int len = attributes.getLength();
        for (int i = 0; i < len; i++) {
            tagAttrList.add(new String[] { attributes.getQName(i), attributes.getValue(i) });
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text between child elements is dropped, since tagName is null outside a child element.
        if (tagName != null) {
            String str = new String(ch, start, length);
            // characters may be called several times for one element; each chunk loses at most one
            // trailing newline before being appended.
            if (str.endsWith("\n")) {
                str = str.substring(0, str.length() - 1);
            }
            temp.append(str);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String tagText = temp.toString();

        // This handler assumes child elements are not themselves containers: the first container
        // end tag closes it.
        if (STRING_CONTAINER.equals(qName)) {
            setAffectedTable();
            addSQL(tagAttrList);

            reader.setContentHandler(parentHandler);
            // Nulling the list means a new container must go through startElementFromParentHandler
            // before any startElement.
            tagAttrList.clear();
            tagAttrList = null;
        } else {
            if (STRING_UPNP_CLASS.equals(qName)) {
                // tableType stays -1 when no upnp:class element appears.
                tableType = BrowseResultDao.getTableType(tagText);
            }
            // Repeated element names each add their own pair, in document order.
            tagAttrList.add(new String[] { qName, tagText });
        }

        tagName = null;
        // A new buffer so the next element's text starts empty.
        temp = new StringBuilder(0);
    }

    private void setAffectedTable() {
        // Only folder-class containers set a flag; others leave the event unchanged.
        if (parentHandler != null && tableType == BrowseResultDao.FOLDER) {
            byte event = parentHandler.getEvent();
            // Folder flag 1, beside the media flags that ItemHandler ORs in.
            event |= 1;
            parentHandler.setEvent(event);
        }
    }

    public void addSQL(List<String[]> tagAttrList) {
        String[][] sqlAndValue = BrowseResultDao.getIntance().createInsertDataSql(tagAttrList, tableType, deviceID);
        // An insert is added only when the DAO returns both the statement and its values and both
        // lists are set, keeping entry i of sqls paired with entry i of values.
        if (sqlAndValue != null && sqls != null && values != null && sqlAndValue.length > 1) {
            sqls.add(sqlAndValue[0][0]);
            values.add(sqlAndValue[1]);
        }
    }

    /**
     * The parent is both where the reader returns and where the event bits are kept.
     */
    public ContainerHandler setParentHandler(DocHandler _parentHandler) {
        parentHandler = _parentHandler;
        return this;
    }

    public ContainerHandler setXMLReader(XMLReader _reader) {
        reader = _reader;
        return this;
    }

    public ContainerHandler setDeviceID(int _deviceID) {
        deviceID = _deviceID;
        return this;
    }

    public ContainerHandler setSQLList(List<String> sqls) {
        this.sqls = sqls;
        return this;
    }

    public ContainerHandler setValueList(List<String[]> values) {
        this.values = values;
        return this;
    }
}
