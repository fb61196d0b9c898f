package com.fr.plugin;

import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plugins whose extension classes are in force, by id.
 */
public class PluginConfigManager {

    private static final PluginConfigManager INSTANCE = new PluginConfigManager();

    static {
        // The plugins of the old workspace leave before the loader reads the new one.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                INSTANCE.clear();
                INSTANCE.syncPluginConfig();
            }
        });
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

    public static PluginConfigManager getProviderInstance() {
        return INSTANCE;
    }

    /**
     * A plugin with the same id replaces the old one and keeps its place in the order. Instances
     * that ExtraClassManager has already cached stay until syncPluginConfig.
     */
    public synchronized void pushNewPlugin(Plugin plugin) {
        plugins.put(plugin.getId(), plugin);
    }

    public synchronized void removePlugin(Plugin plugin) {
        plugins.remove(plugin.getId());
    }

    /**
     * Makes ExtraClassManager resolve its singles again.
     */
    public void syncPluginConfig() {
        // This lock is not held here. getSingle holds ExtraClassManager's lock while taking this
        // one, so the opposite order must be avoided.
        ExtraClassManager.getInstance().clear();
    }

    synchronized Plugin[] getPlugins() {
        // Returns a copy, so callers iterate it without holding this lock.
        return plugins.values().toArray(new Plugin[plugins.size()]);
    }

    private synchronized void clear() {
        plugins.clear();
    }
}
