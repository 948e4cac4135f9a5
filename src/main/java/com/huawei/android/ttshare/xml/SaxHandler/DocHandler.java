/*
 * Acts as the root SAX content handler for a DIDL-Lite result: when a container or item element
 * starts, it switches the reader to a dedicated child handler and replays that start tag to it.
 * Both child handlers are wired at construction to the same reader, device ID, this parent and the
 * same two lists, so SQL strings and their value arrays accumulate in document order. The event
 * byte is shared state that child handlers read and rewrite.
 */
package com.huawei.android.ttshare.xml.SaxHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DocHandler extends DefaultHandler {
    private XMLReader reader;
    private ContainerHandler containerHandler;
    private ItemHandler itemHandler;
    /**
     * Shared with both child handlers; ItemHandler adds to this and to values together, so entry i
     * here pairs with entry i there.
     */
    private List<String> sqls = new ArrayList<String>(50);
    private List<String[]> values = new ArrayList<String[]>(50);
    /**
     * Bit set of affected tables, starting at zero; ItemHandler ORs in one bit per item.
     */
    private byte event;

    public DocHandler(XMLReader _reader, int _deviceID) {
        reader = _reader;

        containerHandler = new ContainerHandler();
        containerHandler.setXMLReader(_reader).setDeviceID(_deviceID).setParentHandler(this).setSQLList(sqls)
                .setValueList(values);

        itemHandler = new ItemHandler();
        itemHandler.setXMLReader(_reader).setDeviceID(_deviceID).setParentHandler(this).setSQLList(sqls)
                .setValueList(values);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName != null && reader != null && containerHandler != null && qName.trim().equals("container")) {
            // After the swap, later events inside this element reach the child directly, but this
            // start tag does not, hence the explicit replay call.
            reader.setContentHandler(containerHandler);
            containerHandler.startElementFromParentHandler(uri, localName, qName, attributes);
        }

        if (qName != null && reader != null && itemHandler != null && qName.trim().equals("item")) {
            reader.setContentHandler(itemHandler);
            itemHandler.startElementFromParentHandler(uri, localName, qName, attributes);
        }

        if (qName != null && attributes != null && qName.trim().equals("DIDL-Lite")) {
            for (int i = 0; i < attributes.getLength(); i++) {
                String attrName = attributes.getQName(i);
                String attrValue = attributes.getValue(i);
                @SuppressWarnings("unused")
                String[] attr = new String[] { attrName, attrValue };
            }
        }
    }

    public List<String> getSQLs() {
        return sqls;
    }

    public List<String[]> getValues() {
        return values;
    }

    /**
     * @return the event
     */
    public byte getEvent() {
        return event;
    }

    /**
     * @param _event
     *            the event to set
     */
    public void setEvent(byte _event) {
        event = _event;
    }
}
