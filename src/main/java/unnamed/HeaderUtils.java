package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Kotlin's mapOf(pairs) for response headers. */
public final class HeaderUtils {
    private HeaderUtils() {
    }

    public static Map<String, String> mapOf(Header... headers) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Header header : headers) {
            map.put(header.name, header.value);
        }
        return map;
    }
}
