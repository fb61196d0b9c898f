/*
 * Extends org.json's JSONObject so that put returns this subtype for chaining. It also turns
 * org.json's exception from getString into this package's unchecked JSONException with the same
 * message.
 */
package com.fr.json;

public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
        super();
    }

    public JSONObject(String json) {
        super(json);
    }

    public static JSONObject create() {
        return new JSONObject();
    }

    @Override
    public JSONObject put(String key, Object value) {
        super.put(key, value);
        // Returning this keeps a chain typed as this class, so create().put(...).put(...) works as
        // NodeValue uses it.
        return this;
    }

    @Override
    public JSONObject put(String key, boolean value) {
        super.put(key, value);
        return this;
    }

    /**
     * @throws JSONException when the key is missing or its value is no string
     */
    @Override
    public String getString(String key) {
        try {
            return super.getString(key);
        } catch (org.json.JSONException e) {
            // Only the message is carried over; the original exception is not attached as the
            // cause.
            throw new JSONException(e.getMessage());
        }
    }
}
