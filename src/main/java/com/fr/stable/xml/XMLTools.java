package com.fr.stable.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;

public class XMLTools {

    /**
     * Parses the stream (and closes it) and reads its root element into r.
     */
    public static void readInputStreamXML(XMLReadable r, InputStream in) throws Exception {
        try {
            // The default factory is not namespace-aware, so tag names are read as written, prefix
            // included.
            readElement(r, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        } finally {
            in.close();
        }
    }

    /**
     * r.readXML once on the element (attribute call), then once for each direct child element.
     */
    static void readElement(XMLReadable r, Element element) {
        r.readXML(new XMLableReader(element, true));
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Text, comments and whitespace between elements are skipped. Only direct children are
            // passed; deeper ones need readXMLObject.
            if (child instanceof Element) {
                r.readXML(new XMLableReader((Element) child, false));
            }
        }
    }
}
