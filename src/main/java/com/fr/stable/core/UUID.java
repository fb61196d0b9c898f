/*
 * Delegates to java.util.UUID.randomUUID for random identifiers.
 */
package com.fr.stable.core;

public class UUID {

    public static java.util.UUID randomUUID() {
        return java.util.UUID.randomUUID();
    }
}
