/*
 * Checked exception with no message or fields of its own.
 */
package com.fr.general.data;

public class TableDataException extends Exception {
}
