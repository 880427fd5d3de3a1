package unnamed;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;

/** The app's JSON request helpers: a UTF-8 body of a type, and the bridge's JSON escaping. */
public final class CommonUtils {
    private CommonUtils() {
    }

    public static HttpRequestBody createBody(String content, MediaType type) {
        return new HttpRequestBody(content.getBytes(StandardCharsets.UTF_8), type);
    }

    public static String escapeJson(String text) {
        return WebBridge.escapeJson(text);
    }
}
