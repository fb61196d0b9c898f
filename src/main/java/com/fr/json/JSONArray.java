package com.fr.json;

public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
        super();
    }

    @Override
    public JSONArray put(Object value) {
        super.put(value);
        return this;
    }
}
