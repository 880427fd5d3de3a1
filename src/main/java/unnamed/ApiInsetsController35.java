/*
 * Adds no behaviour of its own: the constructor hands window and decor on to InsetsControllerImpl.
 */
package unnamed;

import android.view.Window;

/** An insets controller for one range of API levels (see InsetsControllerImpl). */
public final class ApiInsetsController35 extends InsetsControllerImpl {
    public ApiInsetsController35(Window window, DecorViewWrapper decor, int variant) {
        super(window, decor);
    }
}
