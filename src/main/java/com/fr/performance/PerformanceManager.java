/*
 * Hands out one shared PerformanceInfoFactory, created once when the class loads, to every caller.
 */
package com.fr.performance;

import com.fr.performance.info.PerformanceInfoFactory;

public class PerformanceManager {

    private static final PerformanceInfoFactory INFO_FACTORY = new PerformanceInfoFactory();

    public static PerformanceInfoFactory getInfoFactory() {
        return INFO_FACTORY;
    }
}
