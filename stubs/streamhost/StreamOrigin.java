package streamhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stands in for the IPTV stream origin (Xtream live HLS and VOD files) on 127.0.0.1, making its
 * media as it serves it (nothing is shipped):
 * /live/NAME.m3u8 is a live HLS playlist, a window of three 2 s segments that slides with the
 * clock (or stays where holdWindow() held it), whose segments /live/NAME/SEQ.aac are packed ADTS
 * audio (AAC frames of zeros);
 * /vod/NAME-SECONDSs.wav is a WAV file (8 kHz mono G.711 mu-law silence) of that length, with
 * byte ranges for seeking, and NAME-pcm-SECONDSs.wav the same in 8-bit PCM; /vod/NAME.mkv is a
 * 20 s Matroska file with two audio tracks (8 kHz 8-bit PCM, Portuguese and English) and a
 * Portuguese subtitle track. While down, every
 * request fails with 503. Requested paths (with any Range header) are recorded.
 */
public final class StreamOrigin {
    private static final int SEGMENT_MS = 2000;
    private static final int WAV_RATE = 8000;

    private final HttpServer server;
    private final long startedAt = System.currentTimeMillis();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile boolean down;
    private volatile long heldSequence = -1;

    /** Binds 127.0.0.1 on port (0 picks a free one) and starts serving. */
    public StreamOrigin(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // A player holds a response open while its buffer is full: each request gets a thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The paths requested so far, in order. */
    public List<String> requests() {
        return requests;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /** Holds the live window where it stands now: each playlist keeps naming the same segments. */
    public void holdWindow() {
        heldSequence = sequence();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(range == null ? path : path + " " + range);
        byte[] body = null;
        String type = null;
        if (down) {
            body = null;
        } else if (path.startsWith("/live/") && path.endsWith(".m3u8")) {
            body = playlist(path.substring(6, path.length() - 5)).getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.apple.mpegurl";
        } else if (path.startsWith("/live/") && path.endsWith(".aac")) {
            body = liveSegment(Long.parseLong(path.replaceAll(".*/(\\d+)\\.aac", "$1")));
            type = "audio/aac";
        } else if (path.startsWith("/vod/") && path.endsWith(".mkv")) {
            body = matroska();
            type = "video/x-matroska";
        } else if (path.startsWith("/vod/") && path.matches(".*-\\d+s\\.wav")) {
            int seconds = Integer.parseInt(path.replaceAll(".*-(\\d+)s\\.wav", "$1"));
            body = wav(seconds, path.contains("-pcm-"));
            type = "audio/wav";
        }
        if (body == null) {
            exchange.sendResponseHeaders(down ? 503 : 404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0;
        int to = body.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            from = Integer.parseInt(ends[0]);
            if (!ends[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(ends[1]));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        exchange.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, from, to - from + 1);
        } catch (IOException e) {
            // The player closed the connection (a seek or a stop).
        }
    }

    private long sequence() {
        return heldSequence >= 0 ? heldSequence : (System.currentTimeMillis() - startedAt) / SEGMENT_MS;
    }

    private String playlist(String name) {
        long sequence = sequence();
        StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n")
                .append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
        for (long i = sequence; i < sequence + 3; i++) {
            text.append("#EXTINF:2.0,\n").append(name).append('/').append(i).append(".aac\n");
        }
        return text.toString();
    }

    /** The bytes of live segment SEQ (the same for every channel). */
    public static byte[] liveSegment(long sequence) {
        return segment(sequence * SEGMENT_MS * 90, SEGMENT_MS * 44100 / 1000 / 1024);
    }

    /**
     * A packed audio segment: the ID3 tag with the segment's start time (90 kHz clock), as HLS has
     * it, then frames ADTS frames (AAC LC, 44.1 kHz, mono) with zeroed payloads.
     */
    private static byte[] segment(long timestamp, int frames) {
        byte[] owner = "com.apple.streaming.transportStreamTimestamp".getBytes(StandardCharsets.US_ASCII);
        int frameSize = owner.length + 1 + 8;
        byte[] id3 = new byte[20 + frameSize];
        System.arraycopy("ID3".getBytes(StandardCharsets.US_ASCII), 0, id3, 0, 3);
        id3[3] = 4;
        id3[9] = (byte) (10 + frameSize);
        System.arraycopy("PRIV".getBytes(StandardCharsets.US_ASCII), 0, id3, 10, 4);
        id3[17] = (byte) frameSize;
        System.arraycopy(owner, 0, id3, 20, owner.length);
        for (int i = 0; i < 8; i++) {
            id3[id3.length - 1 - i] = (byte) (timestamp >> (8 * i));
        }

        byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x40, 0x01, (byte) 0x3F, (byte) 0xFC,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        int length = frame.length;
        frame[3] = (byte) (0x40 | (length >> 11));
        frame[4] = (byte) (length >> 3);
        frame[5] = (byte) (((length & 7) << 5) | 0x1F);
        byte[] out = Arrays.copyOf(id3, id3.length + frames * length);
        for (int i = 0; i < frames; i++) {
            System.arraycopy(frame, 0, out, id3.length + i * length, length);
        }
        return out;
    }

    private static byte[] wav(int seconds, boolean pcm) {
        int data = seconds * WAV_RATE;
        byte[] out = new byte[44 + data];
        Arrays.fill(out, 44, out.length, (byte) (pcm ? 0x80 : 0xFF));
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        int[] at = {0, 8, 12, 36};
        for (int t = 0; t < tags.length; t++) {
            System.arraycopy(tags[t].getBytes(StandardCharsets.US_ASCII), 0, out, at[t], 4);
        }
        putInt(out, 4, 36 + data);
        putInt(out, 16, 16);
        putInt(out, 20, (pcm ? 1 : 7) | (1 << 16)); // PCM or mu-law, one channel
        putInt(out, 24, WAV_RATE);
        putInt(out, 28, WAV_RATE); // bytes per second
        putInt(out, 32, 1 | (8 << 16)); // block align 1, 8 bits a sample
        putInt(out, 40, data);
        return out;
    }

    private static byte[] matroska() {
        byte[] audio = element(0xE1, element(0xB5, doubleBytes(WAV_RATE)), element(0x9F, 1), element(0x6264, 8));
        byte[] tracks = element(0x1654AE6B,
                track(1, 2, 1, "A_PCM/INT/LIT", "por", "Portugues", audio),
                track(2, 2, 0, "A_PCM/INT/LIT", "eng", "English", audio),
                track(3, 0x11, 0, "S_TEXT/UTF8", "por", "Legendas", new byte[0]));
        List<byte[]> cluster = new java.util.ArrayList<>();
        cluster.add(element(0xE7, 0));
        byte[] second = new byte[WAV_RATE];
        Arrays.fill(second, (byte) 0x80);
        for (int s = 0; s < 20; s++) {
            for (int t = 1; t <= 2; t++) {
                cluster.add(element(0xA3, concat(new byte[]{(byte) (0x80 | t), (byte) (s * 1000 >> 8), (byte) (s * 1000), (byte) 0x80}, second)));
            }
        }
        byte[] cue = "Ola".getBytes(StandardCharsets.UTF_8);
        cluster.add(element(0xA0, element(0xA1, concat(new byte[]{(byte) 0x83, 0x03, (byte) 0xE8, 0}, cue)), element(0x9B, 3000)));
        byte[] info = element(0x1549A966, element(0x2AD7B1, 1000000), element(0x4489, doubleBytes(20000)));
        byte[] header = element(0x1A45DFA3, element(0x4286, 1), element(0x42F7, 1), element(0x42F2, 4), element(0x42F3, 8),
                element(0x4282, "matroska".getBytes(StandardCharsets.US_ASCII)), element(0x4287, 4), element(0x4285, 2));
        return concat(header, element(0x18538067, info, tracks, element(0x1F43B675, cluster.toArray(new byte[0][]))));
    }

    private static byte[] track(int number, int type, int isDefault, String codec, String language, String name, byte[] audio) {
        return element(0xAE, element(0xD7, number), element(0x73C5, number), element(0x83, type), element(0x88, isDefault),
                element(0x86, codec.getBytes(StandardCharsets.US_ASCII)), element(0x22B59C, language.getBytes(StandardCharsets.US_ASCII)),
                element(0x536E, name.getBytes(StandardCharsets.UTF_8)), audio);
    }

    /** An EBML element: its id, its size as an 8-byte number, its content. */
    private static byte[] element(int id, byte[]... content) {
        byte[] body = concat(content);
        int idLength = id > 0xFFFFFF ? 4 : id > 0xFFFF ? 3 : id > 0xFF ? 2 : 1;
        byte[] out = new byte[idLength + 8 + body.length];
        for (int i = 0; i < idLength; i++) {
            out[i] = (byte) (id >> (8 * (idLength - 1 - i)));
        }
        out[idLength] = 0x01;
        for (int i = 0; i < 7; i++) {
            out[idLength + 7 - i] = (byte) ((long) body.length >> (8 * i));
        }
        System.arraycopy(body, 0, out, idLength + 8, body.length);
        return out;
    }

    private static byte[] element(int id, int value) {
        return element(id, new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    private static byte[] doubleBytes(double value) {
        return java.nio.ByteBuffer.allocate(8).putDouble(value).array();
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static void putInt(byte[] out, int at, int value) {
        for (int i = 0; i < 4; i++) {
            out[at + i] = (byte) (value >> (8 * i));
        }
    }
}
