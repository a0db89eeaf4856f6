/*
 * Accessors over org.json replies. All of them use opt methods, so a missing or mistyped field
 * gives a default (-1, an empty string or null) instead of a JSONException.
 */
package com.mellevia.sdk.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the server reply envelope {"code": 200, "msg": "...", "data": ...}.
 */
public class JsonUtil {

    public static int getStatusCode(JSONObject json) {
        // optInt also turns the string "200" into 200. -1 marks a reply with no usable code, the
        // same value BaseH5.getErrorJson builds for failures.
        return json.optInt("code", -1);
    }

    public static String getServerMsg(JSONObject json) {
        return json.optString("msg");
    }

    public static JSONObject getJsonData(JSONObject json) {
        return json.optJSONObject("data");
    }

    public static JSONArray getJsonArray(JSONObject json) {
        // Reads the same data key as getJsonData; use this one when data is an array. Each returns
        // null for the other shape.
        return json.optJSONArray("data");
    }

    /**
     * Every key of the object with its value as a String. A null object gives an empty map.
     */
    public static Map<String, String> getMapFromJson(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested objects and arrays become their JSON text.
            map.put(key, json.optString(key));
        }
        return map;
    }

    /**
     * data is the inner object from getJsonData. A null data throws NullPointerException here.
     */
    public static String getUserName(JSONObject data) {
        return data.optString("username");
    }

    public static String getUserid(JSONObject data) {
        return data.optString("uid");
    }
}
