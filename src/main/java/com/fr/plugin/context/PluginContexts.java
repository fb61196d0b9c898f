/*
 * Static factory for plugin contexts; each call returns a new PluginContextImpl.
 */
package com.fr.plugin.context;

/**
 * Creates plugin contexts.
 */
public final class PluginContexts {

    private PluginContexts() {
    }

    public static PluginContext createContext() {
        return new PluginContextImpl();
    }
}
