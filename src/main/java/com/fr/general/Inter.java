package com.fr.general;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Texts from locale.properties beside this class; an unknown key gives the key itself.
 */
public class Inter {
    private static final Properties TEXTS = new Properties();

    static {
        InputStream in = Inter.class.getResourceAsStream("locale.properties");
        try {
            TEXTS.load(in);
            in.close();
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    public static String getLocText(String key) {
        return TEXTS.getProperty(key, key);
    }
}
