/*
 * Static holder that forwards JSON escaping to WebBridge.escapeJson; the class cannot be
 * instantiated.
 */
package unnamed;

/** The bridge's JSON escaping, for the app's JSON requests. */
public final class CommonUtils {
    private CommonUtils() {
    }

    public static String escapeJson(String text) {
        return WebBridge.escapeJson(text);
    }
}
