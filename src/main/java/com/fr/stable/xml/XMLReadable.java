package com.fr.stable.xml;

/**
 * Check reader.isAttr() or isChildNode() first, since both calls come through readXML.
 */
public interface XMLReadable {

    /**
     * Called once for the element itself (reader.isAttr()) and once for each child element
     * (reader.isChildNode()).
     */
    void readXML(XMLableReader reader);
}
