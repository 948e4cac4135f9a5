package com.huawei.android.ttshare.xml;

import java.util.List;

/**
 * What XmlSAXParser collected from one DIDL-Lite document: the insert statements, their bind
 * values (entry i of one belongs to entry i of the other) and the bit set of the tables they touch
 * (DLNAConst.*_TABLE_CHANGE_EVENT).
 */
public class ParseResult {
    private List<String> sqls;
    private List<String[]> values;
    private byte event;

    public ParseResult(List<String> _sqls, List<String[]> _values, byte _event) {
        sqls = _sqls;
        values = _values;
        event = _event;
    }

    public List<String> getSqls() {
        return sqls;
    }

    public List<String[]> getValues() {
        return values;
    }

    public byte getEvent() {
        return event;
    }
}
