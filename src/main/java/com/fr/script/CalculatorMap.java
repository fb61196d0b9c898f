package com.fr.script;

import java.util.HashMap;

/**
 * The parameter map handed to a calculator.
 */
public class CalculatorMap<K, V> extends HashMap<K, V> {

    /**
     * Raw type, so callers can assign it to any CalculatorMap<K, V> unchecked.
     */
    public static CalculatorMap createEmptyMap() {
        return new CalculatorMap();
    }
}
