package com.fr.base;

/**
 * The settings a servlet reads; ConfigManager serves fixed values.
 */
public interface ConfigProvider {

    String getServletMapping();

    String getServerCharset();

    /**
     * @return how long an idle session lives, in ms
     */
    long getSessionDeadTime();
}
