/*
 * Checked exception carrying only a message, thrown by index building.
 */
package com.fr.general.data.index;

public class IndexException extends Exception {

    public IndexException(String message) {
        super(message);
    }
}
