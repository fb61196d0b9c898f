/*
 * Holds the current workspace in a static field and hands out the logger. A new workspace is
 * stored before the env-changed listeners fire, so a listener that calls getCurrentEnv sees the
 * new one.
 */
package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;

public class FRContext {
    /**
     * Null until setCurrentEnv is first called.
     */
    private static Env currentEnv;

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    /**
     * Sets the workspace, then tells every env-changed listener.
     */
    public static void setCurrentEnv(Env env) {
        currentEnv = env;
        GeneralContext.fireEnvChangedListener();
    }
}
