/*
 * Serves fixed server settings from one shared instance: the servlet mapping ReportServer, the
 * UTF-8 charset, and the time an idle session lives.
 */
package com.fr.base;

/**
 * The server settings.
 */
public class ConfigManager implements ConfigProvider {
    private static final ConfigManager INSTANCE = new ConfigManager();
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes.
     */
    private static final long SESSION_DEAD_TIME = 30 * 60 * 1000L;

    private ConfigManager() {
    }

    public static ConfigManager getProviderInstance() {
        return INSTANCE;
    }

    public String getServletMapping() {
        return "ReportServer";
    }

    public String getServerCharset() {
        return "UTF-8";
    }

    public long getSessionDeadTime() {
        return SESSION_DEAD_TIME;
    }
}
