/*
 * Static helpers that stop the decor view fitting the system windows, so content lays out behind
 * the system bars; both entries make the same call.
 */
package unnamed;

import android.view.Window;

import androidx.core.view.WindowCompat;

/** WindowCompat.setDecorFitsSystemWindows(window, false) for API 35 and for API 30-34. */
public final class SystemBarsHelper {
    private SystemBarsHelper() {
    }

    public static void configureApi35(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }

    public static void configureApi30(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }
}
