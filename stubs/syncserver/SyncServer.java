package syncserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the sync server (GET /api/web/sync/{deviceKey}, answered with the sync payload
 * SyncManager parses) and for the image host its catalogue points at. Every answer is computed
 * from the catalogue file (stubs/syncserver/catalogue.json), read again on each request: 401 for a
 * device key it does not list, 422 for one marked wrong_credentials, else server_info for that
 * account, the catalogue's sections with image paths made absolute, and EPG times placed around
 * now from their hour offsets. Any path the catalogue names is served as a generated image.
 */
public final class SyncServer {
    private static final String[] SECTIONS = {"live_categories", "vod_categories", "series_categories",
            "channels", "vod", "series", "featured"};
    private static final DateTimeFormatter EPG_TIME =
            DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC);

    private final File catalogue;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    /** Binds 127.0.0.1 on the given port (0 picks a free one) and starts serving. */
    public SyncServer(File catalogue, int port) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            JsonObject cat = JsonParser.parseString(
                    new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, "text/plain", new byte[0]);
            } else if (path.startsWith("/api/web/sync/")) {
                sync(exchange, cat, path.substring("/api/web/sync/".length()));
            } else if (namedPaths(cat, new HashSet<>()).contains(path)) {
                send(exchange, 200, path.matches(".*\\.jpe?g$") ? "image/jpeg" : "image/png", image(path));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        }
    }

    private void sync(HttpExchange exchange, JsonObject cat, String deviceKey) throws IOException {
        JsonObject account = null;
        for (JsonElement a : cat.getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("device_key").getAsString().equals(deviceKey)) account = a.getAsJsonObject();
        }
        if (account == null) {
            send(exchange, 401, "application/json", "{\"error\":\"unknown device\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (account.has("wrong_credentials") && account.get("wrong_credentials").getAsBoolean()) {
            send(exchange, 422, "application/json", "{\"error\":\"wrong credentials\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject out = new JsonObject();
        JsonObject info = new JsonObject();
        info.addProperty("url", "http://127.0.0.1");
        info.addProperty("port", String.valueOf(server.getAddress().getPort()));
        info.add("username", account.get("username"));
        info.add("password", account.get("password"));
        out.add("server_info", info);
        for (String section : SECTIONS) {
            if (cat.has(section)) out.add(section, absolute(cat.get(section)));
        }
        JsonArray epg = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : cat.has("epg") ? cat.getAsJsonArray("epg") : new JsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("channel_id", entry.get("channel_id"));
            item.add("title", entry.get("title"));
            if (entry.has("description")) item.add("description", entry.get("description"));
            item.addProperty("start", epgTime(now, entry.get("start_hours").getAsDouble()));
            item.addProperty("stop", epgTime(now, entry.get("stop_hours").getAsDouble()));
            epg.add(item);
        }
        out.add("epg", epg);
        send(exchange, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String epgTime(long now, double hours) {
        return EPG_TIME.format(Instant.ofEpochMilli(now + (long) (hours * 3_600_000))) + " +0000";
    }

    /** A copy in which every text starting with "/" (an image path) names this host. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) copy.add(absolute(item));
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(entry -> copy.add(entry.getKey(), absolute(entry.getValue())));
            return copy;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(baseUrl() + e.getAsString());
        }
        return e;
    }

    private static Set<String> namedPaths(JsonElement e, Set<String> into) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) namedPaths(item, into);
        } else if (e.isJsonObject()) {
            for (var entry : e.getAsJsonObject().entrySet()) namedPaths(entry.getValue(), into);
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("/")) {
            into.add(e.getAsString());
        }
        return into;
    }

    /** A 48×48 picture whose pixels follow from the path, so each image has its own bytes. */
    private static byte[] image(String path) throws IOException {
        BufferedImage picture = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(path.hashCode());
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) picture.setRGB(x, y, random.nextInt(0x1000000));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(picture, path.matches(".*\\.jpe?g$") ? "jpeg" : "png", bytes);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
