/*
 * One shared holder of listeners tied to specific plugins. The list is guarded by the instance
 * lock, and clearSpecificPluginListener drops every listener at once.
 */
package com.fr.stable.plugin.event;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * Holds the listeners tied to specific plugins.
 */
public class PluginChangeTransponder {

    private static final PluginChangeTransponder INSTANCE = new PluginChangeTransponder();

    private final List<EventListener> specificListeners = new ArrayList<EventListener>();

    public static PluginChangeTransponder getInstance() {
        return INSTANCE;
    }

    public synchronized void clearSpecificPluginListener() {
        specificListeners.clear();
    }
}
