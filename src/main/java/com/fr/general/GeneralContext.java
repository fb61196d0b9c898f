/*
 * Keeps process-wide listener registries for environment changes, registration status and plugin
 * reads, and calls each registry's listeners in order of addition. Copy-on-write lists let
 * listeners be added while a fire loop runs; the loop keeps iterating the snapshot it started
 * with.
 */
package com.fr.general;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.RegStatusChangedListener;
import com.fr.stable.plugin.PluginReadListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GeneralContext {
    /**
     * There is no removal method, and a listener added twice is called twice.
     */
    private static final List<EnvChangedListener> ENV_LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();
    private static final List<EnvChangedListener> LAST_ENV_LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();
    private static final List<RegStatusChangedListener> REG_LISTENERS = new CopyOnWriteArrayList<RegStatusChangedListener>();
    private static final List<PluginReadListener> PLUGIN_READ_LISTENERS = new CopyOnWriteArrayList<PluginReadListener>();

    public static void addEnvChangedListener(EnvChangedListener listener) {
        ENV_LISTENERS.add(listener);
    }

    /**
     * These listeners run after all those added by addEnvChangedListener.
     */
    public static void addEnvChangedListenerToLast(EnvChangedListener listener) {
        LAST_ENV_LISTENERS.add(listener);
    }

    public static void addRegStatusChangedListener(RegStatusChangedListener listener) {
        REG_LISTENERS.add(listener);
    }

    public static void addPluginReadListener(PluginReadListener listener) {
        PLUGIN_READ_LISTENERS.add(listener);
    }

    /**
     * Each listener gets the same status; an exception from one propagates and skips those after
     * it.
     */
    public static void firePluginReadListener(PluginReadListener.Status status) {
        for (PluginReadListener listener : PLUGIN_READ_LISTENERS) {
            listener.success(status);
        }
    }

    /**
     * The first-registered group fully finishes before the last group starts.
     */
    public static void fireEnvChangedListener() {
        for (EnvChangedListener listener : ENV_LISTENERS) {
            listener.envChanged();
        }
        for (EnvChangedListener listener : LAST_ENV_LISTENERS) {
            listener.envChanged();
        }
    }

    /**
     * Reads FRContext on every call, so it reflects the env current at that moment.
     */
    public static Env getEnvProvider() {
        return FRContext.getCurrentEnv();
    }
}
