/*
 * Writing counterpart of XMLReadable: emits the object as tags through an XMLPrintWriter.
 */
package com.fr.stable.xml;

public interface XMLWriter {
    void writeXML(XMLPrintWriter writer);
}
