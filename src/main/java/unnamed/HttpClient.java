package unnamed;

import okhttp3.OkHttpClient;

/** The app's OkHttp client. */
public class HttpClient extends OkHttpClient {
    public HttpClient(OkHttpClient.Builder builder) {
        super(builder);
    }

    public HttpClient(HttpClientBuilder builder) {
        super(builder.builder);
    }
}
