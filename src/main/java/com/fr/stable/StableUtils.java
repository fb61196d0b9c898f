package com.fr.stable;

public class StableUtils {

    /**
     * Joins the parts with '/', never doubling a '/' at a joint.
     */
    public static String pathJoin(String... paths) {
        // Examples: ("plugins", "demo") gives "plugins/demo", and ("a/", "/b") gives "a/b". An
        // empty first part adds no slash.
        StringBuilder sb = new StringBuilder();
        for (String path : paths) {
            if (sb.length() > 0) {
                boolean slashEnd = sb.charAt(sb.length() - 1) == '/';
                if (slashEnd && path.startsWith("/")) {
                    path = path.substring(1);
                } else if (!slashEnd && !path.startsWith("/")) {
                    sb.append('/');
                }
            }
            sb.append(path);
        }
        return sb.toString();
    }

    /**
     * The system property fr.install.home; "." (meaning none) when unset.
     */
    public static String getInstallHome() {
        return System.getProperty("fr.install.home", ".");
    }
}
