/*
 * Handles back presses that arrive through the OnBackPressedDispatcher. While the player is
 * fullscreen, it only leaves fullscreen. Otherwise it sends an Escape key to the WebView, so the
 * page handles back itself. The callback is enabled from construction.
 */
package unnamed;

import android.view.KeyEvent;

import androidx.activity.OnBackPressedCallback;

import com.obnolor.web.MainActivity;

/** Back outside key events (e.g. gestures): closes the player when it shows, else sends Escape to the page. */
public final class BackCallback extends OnBackPressedCallback {
    private final MainActivity activity;

    public BackCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.getPlayerManager().fullscreen) {
            activity.getPlayerManager().exitFullscreen();
            return;
        }
        // A down event followed by an up event is sent, as a real key press would produce.
        activity.getWebView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
        activity.getWebView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE));
    }
}
