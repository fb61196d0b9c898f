/*
 * Maps extension-point names to one cached instance each. The one-argument getSingle checks the
 * cache first. It then asks the configured plugins in their order and instantiates the first class
 * any of them declares for the point. The two-argument form falls back to an instance of the given
 * default class, cached under the class itself. All three methods share the instance lock, and
 * clear empties the cache so later calls resolve afresh.
 */
package com.fr.plugin;

import com.fr.general.FRLogger;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves the extension classes of started plugins, one instance per point (or per default
 * class), kept until PluginConfigManager.syncPluginConfig.
 */
public class ExtraClassManager implements ExtraClassManagerProvider {

    private static final ExtraClassManager INSTANCE = new ExtraClassManager();

    // point name or default class -> its instance
    private final Map<Object, Object> singles = new HashMap<Object, Object>();

    public static ExtraClassManager getInstance() {
        return INSTANCE;
    }

    public synchronized Object getSingle(String point) {
        Object single = singles.get(point);
        if (single != null) {
            return single;
        }
        try {
            for (Plugin plugin : PluginConfigManager.getProviderInstance().getPlugins()) {
                Class clazz = plugin.loadExtraClass(point);
                if (clazz != null) {
                    // Needs an accessible no-argument constructor. Any failure is logged, and the
                    // catch sits outside the loop, so the remaining plugins are not tried and null
                    // is returned.
                    single = clazz.newInstance();
                    singles.put(point, single);
                    return single;
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        // A miss is not cached, so every later call for the same point searches the plugins again.
        return null;
    }

    public synchronized Object getSingle(String point, Class defaultClass) {
        Object single = getSingle(point);
        if (single == null) {
            single = singles.get(defaultClass);
        }
        if (single == null) {
            try {
                single = defaultClass.newInstance();
                singles.put(defaultClass, single);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return single;
    }

    synchronized void clear() {
        singles.clear();
    }
}
