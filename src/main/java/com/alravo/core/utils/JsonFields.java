/*
 * Null-tolerant readers over Gson objects: member turns a null object, a missing key and a JSON
 * null into null, and each getter checks the element's kind before converting, falling back to
 * null, 0, false or a new empty array.
 */
package com.alravo.core.utils;

import java.util.Map;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads typed members of a JSON object: a missing or JSON-null member gives null, 0 or false, and
 * an object or array member read as a string gives null.
 */
public final class JsonFields {
    private JsonFields() {
    }

    private static JsonElement member(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? null : element;
    }

    public static JsonObject getObject(JsonObject object, String key) {
        JsonElement element = member(object, key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /** An absent or non-array member reads as an empty array: every caller iterates the result. */
    public static JsonArray getArray(JsonObject object, String key) {
        JsonElement element = member(object, key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    public static String getString(JsonObject object, String key) {
        JsonElement element = member(object, key);
        // A number or boolean primitive comes back as its text, so 5 reads as "5".
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    public static int getInt(JsonObject object, String key) {
        JsonElement element = member(object, key);
        // A primitive that is not numeric, such as the string "abc" or true, makes Gson's
        // conversion throw NumberFormatException; getLong behaves the same.
        return element != null && element.isJsonPrimitive() ? element.getAsInt() : 0;
    }

    public static long getLong(JsonObject object, String key) {
        JsonElement element = member(object, key);
        return element != null && element.isJsonPrimitive() ? element.getAsLong() : 0L;
    }

    public static boolean getBoolean(JsonObject object, String key) {
        JsonElement element = member(object, key);
        // A non-boolean primitive is parsed from its text, so the string "true" reads as true and
        // the number 1 as false.
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    public static String toJson(Object value) {
        return JsonUtils.gson.toJson(value);
    }

    public static String toJsonString(Map<?, ?> value) {
        return toJson(value);
    }
}
