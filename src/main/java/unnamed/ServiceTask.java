/*
 * Runs one player action picked by kind against a PlayerController, reading activePlayer once when
 * run starts. Cases that touch the player skip it when none is active, while kind 2 and the
 * default go to the controller unconditionally; every kind not listed, not just 23, takes the
 * default.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * A player task by kind: 0 stop the active player, 2 retry a stalled stream, 4 resume, 5 pause,
 * 6 shut the HTTP client down, 9 restart a stream that fell idle, 23 play url live.
 */
public final class ServiceTask implements Runnable {
    private final PlayerController controller;
    private final int kind;
    private final String url;

    public ServiceTask(PlayerController controller, int kind) {
        this(controller, kind, null);
    }

    public ServiceTask(PlayerController controller, int kind, String url) {
        this.controller = controller;
        this.kind = kind;
        this.url = url;
    }

    @Override
    public void run() {
        ListenerRegistry player = controller.activePlayer;
        switch (kind) {
            case 0:
                if (player != null) {
                    player.stop();
                }
                return;
            case 2:
                controller.resumePlayback();
                return;
            case 4:
                // Resuming also needs controller.url; without one, nothing happens.
                if (player != null && controller.url != null) {
                    player.resume();
                }
                return;
            case 5:
                if (player != null) {
                    player.pause();
                }
                return;
            case 6:
                OkHttpClient client = controller.httpClient;
                // shutdown stops the dispatcher's executor from taking new tasks, evictAll closes
                // idle pooled connections, and a failing cache close is swallowed so teardown
                // finishes.
                client.dispatcher().executorService().shutdown();
                client.connectionPool().evictAll();
                try {
                    if (client.cache() != null) {
                        client.cache().close();
                    }
                } catch (Exception ignored) {
                }
                return;
            case 9:
                // State 1 is media3's STATE_IDLE, so only an idle player with a url restarts;
                // playing or buffering streams are left alone.
                if (controller.url != null && player != null && player.getPlaybackState() == 1) {
                    controller.resumePlayback();
                }
                return;
            default:
                controller.setMode(PlaybackMode.LIVE);
                controller.resumePlayback();
        }
    }
}
