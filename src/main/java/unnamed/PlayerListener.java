package unnamed;

import androidx.media3.common.Player;

/** A listener of the app's players; they hand on media3's player events. */
public interface PlayerListener extends Player.Listener {
}
