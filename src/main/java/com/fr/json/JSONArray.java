package com.fr.json;

/**
 * A JSON array, as org.json has it.
 */
public class JSONArray extends org.json.JSONArray {
}
