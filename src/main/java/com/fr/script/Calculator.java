package com.fr.script;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves variables through the name spaces pushed into it and holds attributes for them.
 */
public class Calculator implements CalculatorProvider {

    private List<NameSpace> nameSpaces = new ArrayList<NameSpace>();
    private Map<Object, Object> attributes = new HashMap<Object, Object>();

    /**
     * Private; instances come from createCalculator.
     */
    private Calculator() {
    }

    public static Calculator createCalculator() {
        return new Calculator();
    }

    public void pushNameSpace(NameSpace nameSpace) {
        nameSpaces.add(nameSpace);
    }

    /**
     * CalculatorKey compares by name, so two keys with the same name reach the same attribute.
     */
    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    /**
     * Asks the name spaces in the order they were pushed; the first non-null value wins.
     *
     * @return the value, null when no name space knows the name
     */
    public Object resolveVariable(Object name) {
        // A name space that answers null counts as not knowing the name, so a null value never
        // hides the name spaces after it.
        for (int i = 0; i < nameSpaces.size(); i++) {
            Object value = nameSpaces.get(i).getVariable(name, this);
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
