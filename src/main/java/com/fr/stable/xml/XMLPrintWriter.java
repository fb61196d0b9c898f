package com.fr.stable.xml;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.LinkedList;

/**
 * Writes nested tags: startTAG opens one, attr adds to the one just opened, end closes the
 * innermost open tag ("/>" when it got no child).
 */
public class XMLPrintWriter {
    private PrintWriter out;
    private LinkedList<String> openTags = new LinkedList<String>();
    /**
     * True while the last start tag still lacks its '>', so that a child, text or end can finish
     * it.
     */
    private boolean startTagOpen = false;

    public XMLPrintWriter(Writer writer) {
        this.out = new PrintWriter(writer);
    }

    public XMLPrintWriter startTAG(String name) {
        if (startTagOpen) {
            out.print('>');
        }
        // Example: startTAG("a").attr("x", "1").end() writes <a x="1"/>; with a child b, the
        // output is <a><b/></a>.
        out.print('<');
        out.print(name);
        openTags.push(name);
        startTagOpen = true;
        return this;
    }

    /**
     * A null value writes nothing.
     */
    public XMLPrintWriter attr(String name, String value) {
        // Call this only right after startTAG; called later, it would land in the content.
        if (value != null) {
            out.print(' ' + name + "=\"" + escape(value) + '"');
        }
        return this;
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    /**
     * Writes the text (escaped) as the content of the tag just opened.
     */
    public XMLPrintWriter textNode(String text) {
        if (startTagOpen) {
            out.print('>');
            startTagOpen = false;
        }
        out.print(escape(text));
        return this;
    }

    public XMLPrintWriter end() {
        // Calling end with no open tag throws NoSuchElementException.
        String name = openTags.pop();
        out.print(startTagOpen ? "/>" : "</" + name + '>');
        startTagOpen = false;
        return this;
    }

    public void flush() {
        out.flush();
    }

    private static String escape(String value) {
        // & is replaced first so the other entities are not escaped twice. Apostrophes stay, since
        // values are double-quoted.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
