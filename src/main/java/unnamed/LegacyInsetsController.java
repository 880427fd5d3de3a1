/*
 * Adds no behaviour of its own: the constructor builds the same compat controller as
 * InsetsControllerImpl.
 */
package unnamed;

import android.view.Window;

/** An insets controller for one range of API levels (see InsetsControllerImpl). */
public final class LegacyInsetsController extends InsetsControllerImpl {
    public LegacyInsetsController(Window window, DecorViewWrapper decor, int variant) {
        super(window, decor);
    }
}
