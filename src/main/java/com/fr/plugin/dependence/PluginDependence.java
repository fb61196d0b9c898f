package com.fr.plugin.dependence;

import com.fr.general.FRLogger;
import com.fr.plugin.Plugin;
import com.fr.plugin.PluginLoader;

import java.util.List;

/**
 * The plugins a plugin needs.
 */
public class PluginDependence {

    private Plugin plugin;
    private List<String> ids;

    public PluginDependence(Plugin plugin, List<String> ids) {
        this.plugin = plugin;
        // The list is kept as given, not copied; Plugin passes its own list.
        this.ids = ids;
    }

    /**
     * Logs each needed plugin that the loader does not have.
     */
    public void checkDependExist() {
        // This only logs: nothing is thrown and nothing is returned.
        for (String id : ids) {
            if (PluginLoader.getLoader().findPlugin(id) == null) {
                FRLogger.getLogger().error("Plugin " + plugin.getId() + " needs plugin " + id + ", which is not installed");
            }
        }
    }
}
