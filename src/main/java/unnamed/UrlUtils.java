package unnamed;

import java.net.URI;

/** Whether two URLs name the same host. */
public final class UrlUtils {
    private UrlUtils() {
    }

    public static boolean sameHost(String first, String second) {
        return URI.create(first).getHost().equalsIgnoreCase(URI.create(second).getHost());
    }
}
