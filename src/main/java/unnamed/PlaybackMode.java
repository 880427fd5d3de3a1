/*
 * ServiceTask's live-play case sets LIVE on the controller before resuming playback.
 */
package unnamed;

/** Which player is active: the live wrapper or the VOD holder. */
public enum PlaybackMode {
    LIVE,
    VOD
}
