/*
 * Exposes the config provider by delegating each call to ConfigManager.
 */
package com.fr.general;

import com.fr.base.ConfigManager;
import com.fr.base.ConfigProvider;

public class ManagerFactory {

    public static ConfigProvider getConfigProvider() {
        return ConfigManager.getProviderInstance();
    }
}
