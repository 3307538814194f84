/*
 * Reads one boolean, int or string field out of JSON text.
 */
package com.telnerel.framelibrary.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从 JSON 字符串中取单个字段，取不到时返回默认值
 */
public class JSONUtils {

    public static boolean getBoolean(String json, String key, boolean defaultValue) {
        try {
            // A missing key, a value that cannot be read as that type, or text that does not parse
            // all throw JSONException and give defaultValue.
            return object(json).getBoolean(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static int getInt(String json, String key, int defaultValue) {
        try {
            return object(json).getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static String getString(String json, String key, String defaultValue) {
        try {
            return object(json).getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    private static JSONObject object(String json) throws JSONException {
        // A null json becomes "", which does not parse as an object, so null input also gives the
        // default.
        return new JSONObject(json == null ? "" : json);
    }
}
