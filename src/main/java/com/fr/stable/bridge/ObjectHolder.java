/*
 * Untyped box; get casts the held object to the requested class, throwing ClassCastException on a
 * mismatch.
 */
package com.fr.stable.bridge;

public class ObjectHolder {
    private Object object;

    public ObjectHolder(Object object) {
        this.object = object;
    }

    public <T> T get(Class<T> clazz) {
        return clazz.cast(object);
    }
}
