package com.fr.general;

import java.util.ArrayList;
import java.util.List;

/**
 * An array value of a formula.
 */
public class FArray {

    private List<Object> list = new ArrayList<Object>();

    public FArray() {
    }

    public void add(Object obj) {
        list.add(obj);
    }

    public int length() {
        return list.size();
    }

    /**
     * Zero-based; an index outside 0 to length()-1 throws IndexOutOfBoundsException.
     */
    public Object elementAt(int index) {
        return list.get(index);
    }

    /**
     * @return the elements, e.g. {@code [a, b]}
     */
    public String toString() {
        return list.toString();
    }
}
