/*
 * Runs as a coroutine body that never suspends. create copies the captured bridge, url, callback
 * id and checksum into a fresh instance, and invoke starts it. invokeSuspend does all the work on
 * the calling thread: it clears the updates folder, downloads with a blocking OkHttp call, and
 * streams the body to disk while throttling progress callbacks. It then hashes the file if a
 * checksum was given and posts an InstallRunnable to the UI thread. Every outcome reaches the page
 * through bridge.evaluateJsCallback as a JSON object with a phase field.
 */
package unnamed;

import android.text.TextUtils;

import com.obnolor.web.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app update download (WebBridge.downloadAndInstallApkAsync): streams url into
 * getExternalFilesDir/updates/obnolor-update.apk reporting progress, checks its SHA-256 when one is
 * given, then hands the file to the installer (InstallRunnable kind 5); errors go to the callback.
 */
public final class ApkDownloadTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $callbackId;
    public final String $sha256;
    public final String $url;
    public final WebBridge this$0;

    /**
     * The arity 2 passed to super matches Function2, and the continuation is resumed when this
     * body returns.
     */
    public ApkDownloadTask(WebBridge bridge, String url, String callbackId, String sha256, Continuation continuation) {
        super(2, continuation);
        this.this$0 = bridge;
        this.$url = url;
        this.$callbackId = callbackId;
        this.$sha256 = sha256;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        String callbackId = this.$callbackId;
        String sha256 = this.$sha256;
        return new ApkDownloadTask(this.this$0, this.$url, callbackId, sha256, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each run gets a new instance bound to the given continuation, so no state carries over
        // between invocations.
        return ((ApkDownloadTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String body;
        String sha256 = this.$sha256;
        kotlin.Unit kotlinUnit = Unit.INSTANCE;
        String callbackId = this.$callbackId;
        WebBridge bridge = this.this$0;
        MainActivity mainActivity = bridge.activity;
        // Rethrows if the coroutine was resumed with a failure; a normal start passes Unit and
        // continues.
        ResultKt.throwOnFailure(obj);
        try {
            File updatesDir = new File(mainActivity.getExternalFilesDir(null), "updates");
            if (!updatesDir.exists()) {
                updatesDir.mkdirs();
            }
            // Everything already in updates is deleted first, so a partial APK from an earlier
            // attempt never sits beside the new one.
            File[] oldFiles = updatesDir.listFiles();
            if (oldFiles != null) {
                for (File oldFile : oldFiles) {
                    oldFile.delete();
                }
            }
            File apkFile = new File(updatesDir, "obnolor-update.apk");
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            // Every request from this client carries HttpConstants.USER_AGENT, replacing any
            // User-Agent already on the request.
            httpClientBuilder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("User-Agent", HttpConstants.USER_AGENT).build()));
            TimeUnit timeUnit = TimeUnit.SECONDS;
            // Connect and per-read waits are in seconds, while the 15-minute call timeout caps the
            // whole exchange, including streaming the body.
            httpClientBuilder.connectTimeout(15L, timeUnit);
            httpClientBuilder.readTimeout(60L, timeUnit);
            httpClientBuilder.callTimeout(15L, TimeUnit.MINUTES);
            OkHttpClient httpClient = httpClientBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(this.$url);
            requestBuilder.method("GET", null);
            // execute blocks the current thread, so this body has to run on a background
            // dispatcher and not on the UI thread.
            Response response = httpClient.newCall(requestBuilder.build()).execute();
            ResponseBody body2 = response.body();
            // Non-2xx statuses end the task with an error phase carrying the numeric code, for
            // example HTTP 404, and no file is written.
            if (!response.isSuccessful()) {
                response.close();
                bridge.evaluateJsCallback(callbackId, "{\"phase\":\"error\",\"message\":\"HTTP " + response.code() + "\"}");
                return kotlinUnit;
            }
            // contentLength is -1 when the server sends no length; the fraction then stays 0 while
            // bytes keeps counting.
            long contentLength = body2.contentLength();
            InputStream inputStream = body2.source().inputStream();
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(apkFile);
                try {
                    byte[] buffer = new byte[8192];
                    long downloaded = 0;
                    // Because lastReport starts at 0, the first chunk always produces a report.
                    long lastReport = 0;
                    while (true) {
                        int count = inputStream.read(buffer);
                        if (count == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, count);
                        downloaded += count;
                        long now = System.currentTimeMillis();
                        // report progress at most every 200 ms
                        if (now - lastReport >= 200) {
                            // Example: 3000000 of 12000000 bytes gives fraction 0.25, bytes
                            // 3000000 and total 12000000.
                            float fraction = contentLength > 0 ? ((float) downloaded) / ((float) contentLength) : 0.0f;
                            StringBuilder progress = new StringBuilder("{\"phase\":\"progress\",\"fraction\":");
                            progress.append(fraction);
                            progress.append(",\"bytes\":");
                            progress.append(downloaded);
                            progress.append(",\"total\":");
                            progress.append(contentLength);
                            progress.append("}");
                            bridge.evaluateJsCallback(callbackId, progress.toString());
                            lastReport = now;
                        }
                    }
                } catch (Throwable writeError) {
                    // The stream is closed with the error attached, then the error is rethrown to
                    // the outer catch, which reports it.
                    CloseableKt.closeFinally(fileOutputStream, writeError);
                    throw writeError;
                }
                fileOutputStream.close();
            } catch (Throwable readError) {
                CloseableKt.closeFinally(inputStream, readError);
                throw readError;
            }
            inputStream.close();
            // the checksum is only verified when one was supplied
            if (!TextUtils.isEmpty(sha256)) {
                // The file is read back from disk, so the hash covers exactly the bytes that were
                // written.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                FileInputStream fileInputStream = new FileInputStream(apkFile);
                try {
                    byte[] buffer = new byte[8192];
                    while (true) {
                        int count = fileInputStream.read(buffer);
                        if (count == -1) {
                            break;
                        }
                        messageDigest.update(buffer, 0, count);
                    }
                } catch (Throwable digestError) {
                    CloseableKt.closeFinally(fileInputStream, digestError);
                    throw digestError;
                }
                fileInputStream.close();
                byte[] digest = messageDigest.digest();
                StringBuilder hex = new StringBuilder("");
                int length = digest.length;
                int joined = 0;
                for (int index = 0; index < length; index++) {
                    byte b = digest[index];
                    if (++joined > 1) {
                        hex.append((CharSequence) "");
                    }
                    // Each byte becomes two lowercase hex digits, giving 64 characters for
                    // SHA-256; equalsIgnoreCase then accepts an expected hash in either case.
                    hex.append((CharSequence) String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
                }
                hex.append((CharSequence) "");
                if (!hex.toString().equalsIgnoreCase(sha256)) {
                    // A file that fails the check is deleted so it cannot be installed later.
                    apkFile.delete();
                    bridge.evaluateJsCallback(callbackId, "{\"phase\":\"error\",\"message\":\"SHA-256 não confere\"}");
                    return kotlinUnit;
                }
            }
            // The install step is queued on the UI thread, and this body returns without waiting
            // for its result.
            mainActivity.runOnUiThread(new InstallRunnable(bridge, apkFile, callbackId, 5));
            return kotlinUnit;
        } catch (Exception error) {
            // A message-less exception falls back to fixed text, and the text is JSON-escaped
            // before embedding. Only Exception is caught, so an Error propagates to the coroutine.
            String message = error.getMessage();
            if (message == null) {
                body = "Erro de rede";
            } else {
                body = message;
            }
            bridge.evaluateJsCallback(callbackId, "{\"phase\":\"error\",\"message\":\"" + WebBridge.escapeJson(body) + "\"}");
            return kotlinUnit;
        }
    }
}
