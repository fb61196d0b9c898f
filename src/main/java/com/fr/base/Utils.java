package com.fr.base;

import com.fr.stable.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

public class Utils {

    public static String objectToString(Object obj) {
        return obj == null ? StringUtils.EMPTY : obj.toString();
    }

    /**
     * A Number as it is; else its text as an Integer or Long when whole, else as a BigDecimal.
     * Text that is no number gives null when returnNull, else 0.
     */
    public static Number objectToNumber(Object obj, boolean returnNull) {
        if (obj instanceof Number) {
            return (Number) obj;
        }
        // null becomes an empty string, which no parse accepts, so it ends as null or 0.
        String text = objectToString(obj).trim();
        try {
            long value = Long.parseLong(text);
            // True only when the value fits an int; "3000000000" becomes a Long.
            if (value == (int) value) {
                return Integer.valueOf((int) value);
            }
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            // not a whole number: tried as a decimal below
        }
        try {
            // Decimals and exponents land here: "1.5" and "1e3" both give a BigDecimal.
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return returnNull ? null : Integer.valueOf(0);
        }
    }

    /**
     * Copies all of in to out; neither is closed.
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Flushes so a buffered out holds everything before the caller uses it.
        out.flush();
    }
}
