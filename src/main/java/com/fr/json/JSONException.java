package com.fr.json;

/**
 * Unchecked, like org.json's, which it extends.
 */
public class JSONException extends org.json.JSONException {

    /**
     * Only a message can be given; no cause is attached.
     */
    public JSONException(String message) {
        super(message);
    }
}
