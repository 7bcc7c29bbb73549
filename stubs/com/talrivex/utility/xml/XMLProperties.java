// Stand-in for the maker's utility library (com.talrivex.utility.xml), not served by any registry:
// an XML file read and written by slash paths such as "/Agent/agentname". Paths start below the
// root element, whatever its name: config.xml's root holds <Agent>, <Database>, <encrypt>,
// <Nameserv> (compare ConfigCheck: rootElm.getChild("Agent")). At each step the first child of
// that name is taken. Parsing and writing are handed to JDOM (org.jdom, b10).
package com.talrivex.utility.xml;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLProperties {

    private final String file;
    private final String encoding;
    private Document doc;

    /** Reads file in the given encoding; a missing or malformed file throws IOException. */
    public XMLProperties(String file, String encoding) throws IOException {
        this.file = file;
        this.encoding = encoding;
        reload();
    }

    /** Re-reads the file, replacing what was read before. */
    public synchronized void reload() throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(file), encoding)) {
            doc = new SAXBuilder().build(in);
        } catch (JDOMException e) {
            throw new IOException("cannot parse " + file + ": " + e.getMessage(), e);
        }
    }

    /** Trimmed text of the element at path, or null when the element is absent. */
    public synchronized String getProperty(String path) {
        Element e = find(path, false);
        return e == null ? null : e.getTextTrim();
    }

    /**
     * Sets the text of the element at path, creating missing elements, and writes the file back
     * in its encoding. A failed write throws UncheckedIOException (the value stays set).
     */
    public synchronized void setProperty(String path, String value) {
        find(path, true).setText(value);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), encoding)) {
            new XMLOutputter(Format.getRawFormat().setEncoding(encoding)).output(doc, out);
        } catch (IOException ex) {
            throw new UncheckedIOException("cannot write " + file, ex);
        }
    }

    private Element find(String path, boolean create) {
        Element e = doc.getRootElement();
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            Element child = e.getChild(name);
            if (child == null) {
                if (!create) {
                    return null;
                }
                child = new Element(name);
                e.addContent(child);
            }
            e = child;
        }
        return e;
    }
}
