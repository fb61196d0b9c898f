/*
 * Fills a template from the class path: it reads the whole resource into memory, decodes it as
 * UTF-8, and swaps each ${name} for its value from the map.
 */
package com.fr.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateUtils {
    /**
     * Group 1 captures everything between "${" and the first "}"; for example, "${title}" gives
     * title, and "${}" gives an empty name.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

    /**
     * Writes the class-path resource with each ${name} replaced from the map; unknown names stay
     * as they are, a missing resource writes nothing.
     */
    public static void dealWithTemplate(String resource, PrintWriter writer, Map map) throws IOException {
        InputStream in = TemplateUtils.class.getResourceAsStream(resource);
        if (in == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Utils.copyBinaryTo(in, out);
        } finally {
            in.close();
        }
        Matcher matcher = VARIABLE.matcher(new String(out.toByteArray(), "UTF-8"));
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            // With the map {title: "Sales"}, "${title} ${x}" becomes "Sales ${x}". A key mapped to
            // null becomes "" through objectToString.
            String value = map.containsKey(name) ? Utils.objectToString(map.get(name)) : matcher.group();
            // quoteReplacement makes any $ or \ in a value be written literally rather than read
            // as a group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(sb);
        writer.write(sb.toString());
    }
}
