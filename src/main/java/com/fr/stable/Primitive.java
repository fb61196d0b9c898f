/*
 * Fixed formula error values, compared by identity since equals is not overridden. The private
 * constructor allows no others, and toString gives the displayed error text.
 */
package com.fr.stable;

/**
 * The error values of a formula.
 */
public final class Primitive {

    public static final Primitive ERROR_NAME = new Primitive("#NAME?");
    public static final Primitive ERROR_VALUE = new Primitive("#VALUE!");

    private final String text;

    private Primitive(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
