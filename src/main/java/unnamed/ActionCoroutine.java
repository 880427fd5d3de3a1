/*
 * Runs one of two small coroutine bodies chosen by kind: kind 0 puts a bitmap into an ImageView of
 * a MainActivity, and any other kind sends a logout POST to the server. The three captured objects
 * mean different things per kind: activity, view and bitmap for kind 0, and device key, Android id
 * and WebBridge for the other. The coroutine runtime calls invoke with a scope and a continuation.
 * invoke builds a fresh copy through create and runs invokeSuspend on it, which does all the work
 * without suspending.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obnolor.web.MainActivity;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class ActionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the branch in create, invoke and invokeSuspend. 0 picks the image case, and every
     * other value picks the logout case.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ActionCoroutine(Object first, Object second, Object third, Continuation continuation, int kind) {
        // Arity 2 matches Function2: the lambda takes a scope and a continuation.
        super(2, continuation);
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies the captured values into a new instance bound to the given continuation. The
        // scope argument obj is not used.
        switch (this.kind) {
            case 0:
                return new ActionCoroutine((MainActivity) this.first, (ImageView) this.second, (Bitmap) this.third, continuation, 0);
            default:
                return new ActionCoroutine((String) this.first, (String) this.second, (WebBridge) this.third, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ((ActionCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ActionCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                kotlin.Unit kotlinUnit = Unit.INSTANCE;
                // Rethrows when the resume value carries a failure, so the view is not updated
                // after a failed resume.
                ResultKt.throwOnFailure(obj);
                Activity activity = (MainActivity) this.first;
                // A finishing or destroyed activity is left alone, so the view of a closed screen
                // is not touched.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    ((ImageView) this.second).setImageBitmap((Bitmap) this.third);
                }
                return kotlinUnit;
            default:
                kotlin.Unit kotlinUnit2 = Unit.INSTANCE;
                String deviceKey = (String) this.first;
                WebBridge webBridge = (WebBridge) this.third;
                ResultKt.throwOnFailure(obj);
                try {
                    // The JSON is built by hand. Both values pass through CommonUtils.escapeJson
                    // before they are placed between quotes, and the result is encoded as UTF-8
                    // bytes.
                    RequestBody body = RequestBody.create(("{\"device_key\":\"" + CommonUtils.escapeJson(deviceKey) + "\",\"android_id\":\"" + CommonUtils.escapeJson((String) this.second) + "\"}").getBytes(StandardCharsets.UTF_8), MediaType.get("application/json"));
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(ApiHost.url("/api/web/logout"));
                    // The device key is sent twice, once in this header and once in the body.
                    requestBuilder.header("X-Device-Key", deviceKey);
                    requestBuilder.method("POST", body);
                    Request request = requestBuilder.build();
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    clientBuilder.dns(HttpConstants.DEFAULT);
                    clientBuilder.interceptors().add(new ClientInterceptor(webBridge.activity));
                    // The timeouts cap the call at 3 seconds to connect and 5 seconds each to read
                    // and write.
                    clientBuilder.connectTimeout(3L, TimeUnit.SECONDS);
                    clientBuilder.readTimeout(5L, TimeUnit.SECONDS);
                    clientBuilder.writeTimeout(5L, TimeUnit.SECONDS);
                    // execute blocks the running thread until a response arrives. The response is
                    // closed at once because its body is never read.
                    clientBuilder.build().newCall(request).execute().close();
                } catch (Exception e) {
                }
                // Returns Unit whether or not the request succeeded, because any exception from
                // building or sending it is caught and dropped.
                return kotlinUnit2;
        }
    }
}
