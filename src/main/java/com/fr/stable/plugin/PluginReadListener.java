package com.fr.stable.plugin;

public interface PluginReadListener {

    /**
     * NORMAL: the plugins of the workspace were read; LAZY: the wait-for-read ones were.
     */
    enum Status {
        NORMAL, LAZY
    }

    /**
     * The status tells which group of plugins has been read.
     */
    void success(Status status);
}
