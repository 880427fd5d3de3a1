/*
 * Wraps one WindowInsetsControllerCompat built from the window and the wrapper's view.
 * hideSystemBars hides the status and navigation bars, and enableImmersiveBehavior makes a swipe
 * bring them back only transiently, so both are needed for bars that hide again after a swipe.
 */
package unnamed;

import android.view.Window;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/** androidx's WindowInsetsControllerCompat, which picks the implementation for the API level itself. */
public class InsetsControllerImpl {
    private final WindowInsetsControllerCompat controller;

    public InsetsControllerImpl(Window window, DecorViewWrapper decor) {
        this.controller = new WindowInsetsControllerCompat(window, decor.view);
    }

    public final void hideSystemBars() {
        controller.hide(WindowInsetsCompat.Type.systemBars());
    }

    public final void enableImmersiveBehavior() {
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
