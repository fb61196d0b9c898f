package com.fr.stable.fun;

/**
 * Plugin point: what the main node does when a host runs out of memory.
 */
public interface ClusterServerProcessor {

    /**
     * Takes no arguments, so the overflowing host is not passed in.
     */
    void markHostMemoryOverflow();
}
