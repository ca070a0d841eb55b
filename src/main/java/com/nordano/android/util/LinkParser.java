package com.nordano.android.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Converts JSON text to maps and lists of strings and back. A null text gives null.
 */
public final class LinkParser {

    private LinkParser() {
    }

    /**
     * The result follows the JSON: an array gives an ArrayList of String maps, anything else a
     * String map.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parse(String json) {
        JsonElement element = new Gson().fromJson(json, JsonElement.class);
        if (element == null) return null;

        if (element.isJsonArray()) {
            return (T) parseMapList(json);
        }
        return (T) toMap(json);
    }

    public static HashMap<String, String> toMap(String json) {
        return new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    public static ArrayList<HashMap<String, String>> parseMapList(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<HashMap<String, String>>>() {
        }.getType());
    }

    public static List<String> parseList(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * A map or a list of strings as JSON text.
     */
    public static String toJson(Object value) {
        return new Gson().toJson(value);
    }

    public static String encode(HashMap<String, String> map) {
        return toJson(map);
    }

    public static HashMap<String, String> decode(String json) {
        return toMap(json);
    }
}
