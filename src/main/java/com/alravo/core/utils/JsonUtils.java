/*
 * Converts JSON to objects through one shared Gson instance.
 */
package com.alravo.core.utils;

import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public abstract class JsonUtils {

    /**
     * Each element is decoded with clz, and null elements become null entries, so the result keeps
     * the size and order of source. Parse errors here are not caught.
     */
    public static ArrayList parseList(JsonArray source, Class clz) {
        final ArrayList result = new ArrayList<>();

        for (JsonElement node : source) {
            Gson codec = gson;

            Object value;
            if (node == null) {
                value = null;
            } else {
                value = codec.fromJson(node, clz);
            }

            result.add(value);
        }

        return result;
    }

    /**
     * Returns null on any exception, as well as when Gson yields null for empty input.
     */
    public static Object fromJson(String json, Class clz) {
        Gson codec = gson;
        try {
            return codec.fromJson(json, clz);
        } catch (Exception e) {
            return null;
        }

    }

    public static final Gson gson = new Gson();
}
