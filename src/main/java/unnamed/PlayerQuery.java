/*
 * Answers one question about controller.activePlayer, read afresh at each invoke so it follows
 * player swaps; with no active player it returns idle, false, or 0 ms.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * A question to the active player: 0 its playback state (1, idle, when there is none), 1 whether
 * the controls overlay stays up (paused or ended), 2 its position, 3 its duration.
 */
public final class PlayerQuery implements Function0<Object> {
    private final PlayerController controller;
    private final int kind;

    public PlayerQuery(PlayerController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        ListenerRegistry player = controller.activePlayer;
        switch (kind) {
            case 0:
                return player == null ? 1 : player.getPlaybackState();
            case 1:
                // Paused means not ended, not playing and not buffering, so it gives true;
                // buffering alone gives false.
                return player != null && (player.isEnded() || !player.isPlaying() && !player.isBuffering());
            case 2:
                return player == null ? 0L : player.getCurrentPosition();
            // Kind 3 and every other unlisted value return the duration.
            default:
                return player == null ? 0L : player.getDuration();
        }
    }
}
