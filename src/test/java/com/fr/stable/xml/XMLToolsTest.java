/*
 * Round-trips XML through XMLPrintWriter and XMLTools.readInputStreamXML. The test writes a small
 * tree with attributes that need escaping, checks the exact text produced, then reads that text
 * back with a recording reader. The reader's log shows the order of attribute and child callbacks,
 * and how readXMLObject passes one child's subtree to a nested reader.
 */
package com.fr.stable.xml;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;

public class XMLToolsTest {

    /** Logs each readXML call; reads each child "c" into a nested one through readXMLObject. */
    static class Rec implements XMLReadable {
        StringBuilder log = new StringBuilder();

        public void readXML(XMLableReader r) {
            // One readXML call gets both the attribute event for the current element and one event
            // per child. Absent attributes fall back to the defaults "-" and false.
            if (r.isAttr()) {
                log.append("attr ").append(r.getTagName()).append(' ').append(r.getAttrAsString("a", "-"))
                        .append(' ').append(r.getAttrAsBoolean("b", false)).append(';');
            }
            if (r.isChildNode()) {
                log.append("child ").append(r.getTagName()).append('=').append(r.getElementValue()).append(';');
                if ("c".equals(r.getTagName())) {
                    Rec inner = new Rec();
                    // Only "c" is handed to a nested reader, so d is logged inside brackets while
                    // e is logged only at the outer level.
                    r.readXMLObject(inner);
                    log.append('[').append(inner.log).append(']');
                }
            }
        }
    }

    private static String read(String xml) throws Exception {
        Rec rec = new Rec();
        XMLTools.readInputStreamXML(rec, new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return rec.log.toString();
    }

    @Test
    public void writeThenRead() throws Exception {
        StringWriter out = new StringWriter();
        XMLPrintWriter w = new XMLPrintWriter(out);
        w.startTAG("r").attr("a", "x&<y>\"q\"").attr("b", true);
        w.startTAG("c").attr("a", "1").startTAG("d").end().end();
        w.startTAG("e").end().end().flush();
        assertEquals("<r a=\"x&amp;&lt;y&gt;&quot;q&quot;\" b=\"true\"><c a=\"1\"><d/></c><e/></r>", out.toString());
        // The attribute values come back unescaped, and c's element value is empty. The nested
        // reader sees c's own attributes first and then its child d.
        assertEquals("attr r x&<y>\"q\" true;child c=;[attr c 1 false;child d=;]child e=;", read(out.toString()));
        // Whitespace between tags adds no child event and the &amp; entity in e's text is decoded.
        // The root still gets an attribute event, which shows the defaults.
        assertEquals("attr r - false;child e=t&;", read("<r> <e>t&amp;</e> </r>"));
    }
}
