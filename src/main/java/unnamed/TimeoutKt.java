package unnamed;

import okhttp3.MediaType;

public final class TimeoutKt {
    private TimeoutKt() {
    }

    public static MediaType toMediaType(String text) {
        return MediaType.get(text);
    }
}
