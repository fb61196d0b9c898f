package com.fr.stable.xml;

import org.w3c.dom.Element;

/**
 * The reader's view of one element: either the element being read itself (isAttr) or one of its
 * child elements (isChildNode).
 */
public class XMLableReader {
    private Element element;
    private boolean attr;
    private String xmlVersion;

    XMLableReader(Element element, boolean attr) {
        this.element = element;
        this.attr = attr;
    }

    public boolean isAttr() {
        return attr;
    }

    public boolean isChildNode() {
        return !attr;
    }

    public String getTagName() {
        return element.getTagName();
    }

    /**
     * @return the text of the current element
     */
    public String getElementValue() {
        // getTextContent includes the text of nested elements and is not trimmed.
        return element.getTextContent();
    }

    public String getAttrAsString(String name, String def) {
        // hasAttribute is checked first, since getAttribute gives an empty string for a missing
        // attribute.
        return element.hasAttribute(name) ? element.getAttribute(name) : def;
    }

    public boolean getAttrAsBoolean(String name, boolean def) {
        // Boolean.valueOf is true for "true" in any case and false for any other text.
        return element.hasAttribute(name) ? Boolean.valueOf(element.getAttribute(name)).booleanValue() : def;
    }

    public void setXmlVersionByString(String version) {
        this.xmlVersion = version;
    }

    /**
     * Reads the current element into obj: its attribute call, then one call per child element.
     */
    public void readXMLObject(XMLReadable obj) {
        XMLTools.readElement(obj, element);
    }
}
