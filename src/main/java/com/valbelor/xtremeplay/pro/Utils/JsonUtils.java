package com.valbelor.xtremeplay.pro.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Never null: a missing key gives "" and a JSON null gives "null".
     */
    public static String getString(JSONObject json, String key) {
        return json.optString(key);
    }

    /**
     * Reads numbers sent as strings too, e.g. "42"; a missing or non-numeric value gives 0.
     */
    public static int getInt(JSONObject json, String key) {
        return json.optInt(key);
    }

    /**
     * The array under key, or null when it is missing or not an array.
     */
    public static JSONArray getArray(JSONObject json, String key) {
        return json.optJSONArray(key);
    }
}
