package com.fr.plugin;

import java.io.InputStream;

/**
 * Licence check of plugins.
 */
public class PluginManagerHelper {

    /**
     * No licence file: nothing to check. A licence file is always refused, since there is no key
     * here to verify one.
     */
    public static void checkLic(Plugin plugin, InputStream lic) throws Exception {
        if (lic == null) {
            return;
        }
        try {
            throw new Exception("No key to verify the licence of " + plugin.getId());
        } finally {
            // The stream is closed even though the exception always propagates, so callers need
            // not close it.
            lic.close();
        }
    }
}
