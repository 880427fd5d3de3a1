/*
 * fail always throws JsonParseException, its text the message followed directly by the value.
 */
package unnamed;

import com.google.gson.JsonParseException;

/** Gson's type-mismatch error. */
public final class JsonErrors {
    private JsonErrors() {
    }

    public static void fail(Object value, String message) {
        throw new JsonParseException(message + value);
    }
}
