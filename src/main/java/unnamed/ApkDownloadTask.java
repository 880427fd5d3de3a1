package unnamed;

import com.obnolor.web.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.ResponseBody;
import kotlin.io.CloseableKt;
import android.text.TextUtils;
import kotlin.Unit;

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

    public ApkDownloadTask(WebBridge web, String str, String str2, String str3, Continuation continuation) {
        super(2, continuation);
        this.this$0 = web;
        this.$url = str;
        this.$callbackId = str2;
        this.$sha256 = str3;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        String str = this.$callbackId;
        String str2 = this.$sha256;
        return new ApkDownloadTask(this.this$0, this.$url, str, str2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ApkDownloadTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String body;
        String str = this.$sha256;
        kotlin.Unit kotlinUnit = Unit.INSTANCE;
        String str2 = this.$callbackId;
        WebBridge bridge = this.this$0;
        MainActivity mainActivity = bridge.activity;
        ResultKt.throwOnFailure(obj);
        try {
            File file = new File(mainActivity.getExternalFilesDir(null), "updates");
            if (!file.exists()) {
                file.mkdirs();
            }
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File file2 : listFiles) {
                    file2.delete();
                }
            }
            File file3 = new File(file, "obnolor-update.apk");
            HttpClientBuilder httpClientBuilder = new HttpClientBuilder();
            httpClientBuilder.setUserAgent(HttpConstants.USER_AGENT);
            TimeUnit timeUnit = TimeUnit.SECONDS;
            httpClientBuilder.setConnectTimeout(15L, timeUnit);
            httpClientBuilder.setReadTimeout(60L, timeUnit);
            httpClientBuilder.setCallTimeout(15L, TimeUnit.MINUTES);
            HttpClient httpClient = new HttpClient(httpClientBuilder);
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.url(this.$url);
            requestBuilder.method("GET", null);
            Response response = new RealHttpCall(httpClient, new HttpRequest(requestBuilder), false).execute();
            ResponseBody body2 = response.body;
            if (!response.isSuccessful) {
                response.close();
                bridge.evaluateJsCallback(str2, "{\"phase\":\"error\",\"message\":\"HTTP " + response.code + "\"}");
                return kotlinUnit;
            }
            long contentLength = body2.contentLength();
            InputStream inputStream = body2.source().inputStream();
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file3);
                try {
                    byte[] bArr = new byte[8192];
                    long j = 0;
                    long j2 = 0;
                    while (true) {
                        int read = inputStream.read(bArr);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(bArr, 0, read);
                        j += read;
                        long currentTimeMillis = System.currentTimeMillis();
                        // report progress at most every 200 ms
                        if (currentTimeMillis - j2 >= 200) {
                            float f = contentLength > 0 ? ((float) j) / ((float) contentLength) : 0.0f;
                            StringBuilder sb = new StringBuilder("{\"phase\":\"progress\",\"fraction\":");
                            sb.append(f);
                            sb.append(",\"bytes\":");
                            sb.append(j);
                            sb.append(",\"total\":");
                            sb.append(contentLength);
                            sb.append("}");
                            bridge.evaluateJsCallback(str2, sb.toString());
                            j2 = currentTimeMillis;
                        }
                    }
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(fileOutputStream, th2);
                    throw th2;
                }
                fileOutputStream.close();
            } catch (Throwable th3) {
                CloseableKt.closeFinally(inputStream, th3);
                throw th3;
            }
            inputStream.close();
            // the checksum is only verified when one was supplied
            if (!TextUtils.isEmpty(str)) {
                MessageDigest instance = MessageDigest.getInstance("SHA-256");
                FileInputStream fileInputStream = new FileInputStream(file3);
                try {
                    byte[] bArr2 = new byte[8192];
                    while (true) {
                        int read2 = fileInputStream.read(bArr2);
                        if (read2 == -1) {
                            break;
                        }
                        instance.update(bArr2, 0, read2);
                    }
                } catch (Throwable th) {
                    CloseableKt.closeFinally(fileInputStream, th);
                    throw th;
                }
                fileInputStream.close();
                byte[] digest = instance.digest();
                StringBuilder sb2 = new StringBuilder("");
                int length = digest.length;
                int i2 = 0;
                for (int index = 0; index < length; index++) {
                    byte b = digest[index];
                    if (++i2 > 1) {
                        sb2.append((CharSequence) "");
                    }
                    sb2.append((CharSequence) String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
                }
                sb2.append((CharSequence) "");
                if (!sb2.toString().equalsIgnoreCase(str)) {
                    file3.delete();
                    bridge.evaluateJsCallback(str2, "{\"phase\":\"error\",\"message\":\"SHA-256 não confere\"}");
                    return kotlinUnit;
                }
            }
            mainActivity.runOnUiThread(new InstallRunnable(bridge, file3, str2, 5));
            return kotlinUnit;
        } catch (Exception e2) {
            e2.getMessage();
            String message = e2.getMessage();
            if (message == null) {
                body = "Erro de rede";
            } else {
                body = message;
            }
            bridge.evaluateJsCallback(str2, "{\"phase\":\"error\",\"message\":\"" + WebBridge.escapeJson(body) + "\"}");
            return kotlinUnit;
        }
    }
}
