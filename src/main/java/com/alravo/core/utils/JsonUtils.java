package com.alravo.core.utils;

import java.util.ArrayList;

import unnamed.JsonCodec;
import unnamed.JsonNode;
import unnamed.JsonNodeReader;
import unnamed.PeerMessage;
import unnamed.TypeHolder;

public abstract class JsonUtils {

    /**
     * Decodes each node as clz. A null node adds a null entry, so the result keeps the input's
     * size and order.
     */
    public static ArrayList parseList(PeerMessage source, Class clz) {
        final ArrayList result = new ArrayList<>();

        for (JsonNode node : (ArrayList<JsonNode>) source.items) {
            JsonCodec codec = gson;
            TypeHolder type = new TypeHolder<>(clz);

            Object value;
            if (node == null) {
                value = null;
            } else {
                // Uses a fresh reader per node, starting with 32-slot stack and path arrays.
                JsonNodeReader reader = new JsonNodeReader(JsonNodeReader.SENTINEL);
                reader.stack = new Object[32];
                reader.stackSize = 0;
                reader.pathNames = new String[32];
                reader.pathIndices = new int[32];
                reader.pushNode(node);
                value = codec.readValue(reader, type);
            }

            result.add(value);
        }

        return result;
    }

    /**
     * Any decode failure returns null instead of throwing, so callers must check for null.
     */
    public static Object fromJson(String json, Class clz) {
        JsonCodec codec = gson;
        try {
            return codec.decode(clz, json);
        } catch (Exception e) {
            return null;
        }

    }

    public static final JsonCodec gson = new JsonCodec();
}
