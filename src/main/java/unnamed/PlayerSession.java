/*
 * Implementors take a media3 Player through setPlayer and free their own resources in release.
 */
package unnamed;

import androidx.media3.common.Player;

/** A session attached to the live player; let go of the player and released at teardown. */
public interface PlayerSession {
    void setPlayer(Player player);

    void release();
}
