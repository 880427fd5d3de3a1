package unnamed;

import okhttp3.MediaType;

/** OkHttp's MediaType.get, renamed. */
public final class MediaTypeUtils {
    private MediaTypeUtils() {
    }

    public static MediaType parse(String type) {
        return MediaType.get(type);
    }
}
