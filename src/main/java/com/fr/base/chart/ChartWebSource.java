package com.fr.base.chart;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The charts shown in each session, keyed by session ID.
 */
public class ChartWebSource {

    /**
     * Each call locks the map; iterating over it would still need the map's own lock.
     */
    private static final Map<String, Map<String, Object>> CHART_MAP =
            Collections.synchronizedMap(new HashMap<String, Map<String, Object>>());

    /**
     * Drops the charts of that session.
     */
    public static void clear(String sessionID) {
        // An unknown session ID changes nothing.
        CHART_MAP.remove(sessionID);
    }
}
