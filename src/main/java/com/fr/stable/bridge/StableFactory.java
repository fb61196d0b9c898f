package com.fr.stable.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects registered under a name, so that lower layers can reach implementations they do not
 * depend on.
 */
public class StableFactory {
    private static final Map<String, Object> MARKED = new ConcurrentHashMap<String, Object>();

    public static void registerMarkedObject(String name, Object obj) {
        // ConcurrentHashMap rejects null, so a null name or object throws. A second registration
        // under the same name replaces the first.
        MARKED.put(name, obj);
    }

    /**
     * @return the object registered under name, null when none
     */
    public static <T> T getMarkedObject(String name, Class<T> clazz) {
        // A stored object of another type throws ClassCastException.
        return clazz.cast(MARKED.get(name));
    }
}
