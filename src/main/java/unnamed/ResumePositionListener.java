/*
 * One-shot listener: on the first ready state with an active player it detaches itself, clears
 * progressTask if that still points to it, then seeks.
 */
package unnamed;

/** Seeks the VOD player to the stored position once it is ready, then removes itself. */
public final class ResumePositionListener implements PlayerListener {
    private final PlayerController controller;
    private final long position;

    public ResumePositionListener(PlayerController controller, long position) {
        this.controller = controller;
        this.position = position;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        ListenerRegistry player = controller.activePlayer;
        if (state == 3 && player != null) {
            // Removing first makes the seek happen once, even if the seek leads to a later ready
            // state.
            player.removeListener(this);
            if (controller.progressTask == this) {
                controller.progressTask = null;
            }
            player.seekTo(position);
        }
    }
}
