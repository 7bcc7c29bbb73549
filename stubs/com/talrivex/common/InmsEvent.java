// Stand-in for the maker's common alarm-model library (com.talrivex.common), not served by any
// registry: one event record, a JDOM element with attribute sType (alarm|traffic|config) and its
// content, e.g. <event sType="alarm"><alarm>...</alarm></event>. Given an element without sType
// (such as NMAlarm.toElement()), the record wraps it and takes its name as sType.
package com.talrivex.common;

import org.jdom.Element;

public class InmsEvent {

    private final Element eleRecord;

    public InmsEvent(Element ele) {
        if (ele.getAttribute("sType") != null) {
            eleRecord = ele;
        } else {
            eleRecord = new Element("event");
            eleRecord.setAttribute("sType", ele.getName());
            eleRecord.addContent(ele.getParent() == null ? ele : (Element) ele.clone());
        }
    }

    public Element getEleRecord() {
        return eleRecord;
    }
}
