package unnamed;

import okhttp3.Request;

/** An OkHttp request built from the app's RequestBuilder, for RealHttpCall. */
public final class HttpRequest {
    public final Request request;

    public HttpRequest(Request.Builder builder) {
        this.request = builder.build();
    }
}
