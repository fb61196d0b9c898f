package com.fr.stable.script;

/**
 * A calculator attribute key; two keys of the same name are equal.
 */
public class CalculatorKey {

    private final String name;

    /**
     * Private. createKey gives a new object each time, so compare keys with equals, not ==.
     */
    private CalculatorKey(String name) {
        this.name = name;
    }

    public static CalculatorKey createKey(String name) {
        return new CalculatorKey(name);
    }

    public boolean equals(Object o) {
        // A null name throws NullPointerException here and in hashCode.
        return o instanceof CalculatorKey && name.equals(((CalculatorKey) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
