package com.fr.json;

/**
 * An object that writes its own JSON text; org.json serialises such objects with it.
 */
public interface JSONString extends org.json.JSONString {
    /**
     * The text is inserted as it is, so it must be valid JSON.
     */
    String toJSONString();
}
