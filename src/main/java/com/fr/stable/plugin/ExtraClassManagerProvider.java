package com.fr.stable.plugin;

/**
 * Gives the object a plugin provides for an extension point.
 */
public interface ExtraClassManagerProvider {

    /**
     * ReportServlet.init registers ExtraClassManager in StableFactory under "ExtraClassManager".
     */
    Object getSingle(String point);

    Object getSingle(String point, Class defaultClass);
}
