package unnamed;

import okhttp3.Request;

/** OkHttp's Request.Builder. */
public class RequestBuilder extends Request.Builder {
}
