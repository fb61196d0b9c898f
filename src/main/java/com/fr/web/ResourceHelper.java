package com.fr.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of the JS resources served to the browser.
 */
public class ResourceHelper {

    /**
     * A concurrent map, so clearing needs no lock against threads reading it.
     */
    private static final Map<String, String> JS_CACHE = new ConcurrentHashMap<String, String>();

    public static void clearAllJsCache() {
        JS_CACHE.clear();
    }
}
