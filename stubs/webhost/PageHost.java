package webhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the app's web host, which serves the web app under /app/ (the page the WebView
 * loads; its URL is the system property page.url). Serves a small page at /app/ and
 * /app/index.html on 127.0.0.1; the page shows an image from the image host it is given.
 * Every other path is 404.
 */
public final class PageHost {
    private final HttpServer server;
    private final String imageUrl;

    /** Binds 127.0.0.1 on port (0 picks a free one) and starts serving. */
    public PageHost(int port, String imageUrl) throws IOException {
        this.imageUrl = imageUrl;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String pageUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status;
        if (path.equals("/app/") || path.equals("/app/index.html")) {
            status = 200;
            body = ("<!doctype html><html><head><meta charset=\"utf-8\"><title>ObnoLor</title></head>"
                    + "<body><h1>ObnoLor</h1><img src=\"" + imageUrl + "\">"
                    + "<script>document.title = Android.getDeviceKey() ? 'ready' : 'new device';</script>"
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
