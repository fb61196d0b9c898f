/*
 * Null-tolerant equality check.
 */
package com.fr.general;

public class ComparatorUtils {

    public static boolean equals(Object a, Object b) {
        // Two nulls are equal; null against non-null is not.
        return a == null ? b == null : a.equals(b);
    }
}
