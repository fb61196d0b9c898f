package com.fr.file;

import com.fr.general.FRLogger;
import com.fr.stable.fun.ClusterServerProcessor;

/**
 * Without a plugin, the main node logs the overflow.
 */
public class DefaultClusterServerProcessor implements ClusterServerProcessor {

    public void markHostMemoryOverflow() {
        // Only logs an error; nothing else is recorded or reported.
        FRLogger.getLogger().error("Host memory overflow, recorded by main service " + ClusterConfigManager.getMainServiceName());
    }
}
