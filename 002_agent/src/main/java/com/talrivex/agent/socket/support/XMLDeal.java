package com.talrivex.agent.socket.support;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * XML of the socket protocol. A message is one root element MESSAGE whose attributes carry the
 * fields, e.g. <MESSAGE TYPE="Login" USER_NAME="ems" PASSWORD="1" />; replies add <CONTENT .../>
 * rows as children. Messages are written without an XML declaration.
 */
public class XMLDeal {
    private static final String ROOT = "MESSAGE";

    /** The empty message template. */
    public static String getXML() {
        return "<" + ROOT + " />";
    }

    /** The xml with each map entry set as an attribute of its root (a null value as ""). */
    public static String setAttributeValues(String xml, Map<String, String> map) {
        Element root = getRoot(xml);
        for (Map.Entry<String, String> e : map.entrySet()) {
            root.setAttribute(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return new XMLOutputter(Format.getCompactFormat()).outputString(root);
    }

    /** Parses the xml and returns its root; unparsable text throws IllegalArgumentException. */
    public static Element getRoot(String xml) {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        try {
            return builder.build(new StringReader(xml)).getRootElement();
        } catch (JDOMException | IOException e) {
            throw new IllegalArgumentException("not a protocol message: " + xml, e);
        }
    }
}
