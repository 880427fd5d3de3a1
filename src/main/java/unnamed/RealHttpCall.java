package unnamed;

import java.io.IOException;

import okhttp3.OkHttpClient;

/** OkHttp's call of one request on a client; execute() answers the app's Response. */
public final class RealHttpCall {
    private final OkHttpClient client;
    private final HttpRequest request;

    public RealHttpCall(OkHttpClient client, HttpRequest request, boolean forWebSocket) {
        this.client = client;
        this.request = request;
    }

    public Response execute() throws IOException {
        return new Response(client.newCall(request.request).execute());
    }
}
