/*
 * handle runs on the HttpServer's thread and dispatches on method and path. logouts and
 * machineKeys are concurrent collections, so the tests can read them from their own thread while
 * handle writes them. verify can only succeed for a device key after a register call with an
 * accepted Bearer token has stored that key's machine key; until then it returns false. The APK
 * bytes are built once in the constructor, so the SHA-256 in the update answer matches the bytes
 * /app/update.apk serves. A missing X-Device-Key header is recorded as the text "null".
 */
package apiserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the app's API host (the system property api.base_url names it) on 127.0.0.1:
 * POST /api/web/logout records the device key and Android id it is sent; POST
 * /api/web/device/register is a plain sign-in: it accepts the session tokens it was given and
 * refuses the rest (401), and keeps the machine key of each accepted device key, which verify()
 * checks the page's signed requests against (HMAC-SHA256 of "METHOD:uri:body:ts");
 * GET /api/web/app/update names the latest version, its APK URL and SHA-256; GET /app/update.apk
 * serves that APK, a zip built at start. Every other path is 404.
 */
public final class ApiServer {
    public final List<String> logouts = new CopyOnWriteArrayList<>();
    public final byte[] apk;
    private final Set<String> sessionTokens;
    private final int versionCode;
    private final String versionName;
    private final Map<String, String> machineKeys = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Binds 127.0.0.1 on port (0 picks a free one) and starts serving. */
    public ApiServer(int port, Set<String> sessionTokens, int versionCode, String versionName) throws IOException {
        this.sessionTokens = sessionTokens;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apk = buildApk(versionName);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Whether token is the HMAC-SHA256 of "METHOD:uri:body:ts" under the machine key registered for deviceKey. */
    public boolean verify(String method, String uri, String body, String ts, String token, String deviceKey) throws Exception {
        String key = machineKeys.get(deviceKey);
        if (key == null) {
            return false;
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] expected = mac.doFinal((method + ":" + uri + ":" + body + ":" + ts).getBytes(StandardCharsets.UTF_8));
        return hex(expected).equals(token);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String deviceKey = String.valueOf(exchange.getRequestHeaders().getFirst("X-Device-Key"));
            if (method.equals("POST") && path.equals("/api/web/logout")) {
                JsonObject body = JsonParser.parseString(read(exchange)).getAsJsonObject();
                logouts.add(deviceKey + "/" + body.get("device_key").getAsString() + "/" + body.get("android_id").getAsString());
                send(exchange, 200, "application/json", "{\"ok\":true}".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && path.equals("/api/web/device/register")) {
                String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
                JsonObject body = JsonParser.parseString(read(exchange)).getAsJsonObject();
                if (!auth.startsWith("Bearer ") || !sessionTokens.contains(auth.substring(7))) {
                    send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                machineKeys.put(deviceKey, body.get("machine_key").getAsString());
                send(exchange, 200, "application/json", "{\"ok\":true}".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.equals("/api/web/app/update")) {
                String json = "{\"version_code\":" + versionCode + ",\"version_name\":\"" + versionName
                        + "\",\"url\":\"" + baseUrl() + "/app/update.apk\",\"sha256\":\"" + hex(sha256(apk)) + "\"}";
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.equals("/app/update.apk")) {
                send(exchange, 200, "application/vnd.android.package-archive", apk);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        }
    }

    /** A zip holding a manifest entry and filler, large enough to arrive in several chunks. */
    private static byte[] buildApk(String versionName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest versionName=\"" + versionName + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] filler = new byte[64 * 1024];
            for (int i = 0; i < filler.length; i++) {
                filler[i] = (byte) (i * 31);
            }
            zip.write(filler);
        }
        return bytes.toByteArray();
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
