/*
 * Function0 that performs one MainActivity action chosen by kind, so one class can serve as
 * several lazy values and callbacks. Kinds 1 and 2 return objects: the connectivity service and a
 * media cache built on the app's shared OkHttpClient. The other kinds act and return Unit. Kinds 3
 * to 5 post their work to the UI thread, while kind 0 runs on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.obnolor.web.MainActivity;
import com.obnolor.web.ObnoLorApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;

/**
 * MainActivity's actions by kind: 0 finish leaving the VOD player, 1 the connectivity manager,
 * 2 the image cache, 3 playback ended, 4 playback failed, 5 leave the player.
 */
public final class ActionTask implements Function0<Object> {
    private final int kind;
    private final MainActivity activity;

    public ActionTask(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                // focusTarget is detached only when set; clearing the field afterwards makes a
                // repeated call do nothing.
                View focusTarget = activity.focusTarget;
                if (focusTarget != null) {
                    activity.getRootLayout().removeView(focusTarget);
                }
                activity.focusTarget = null;
                // Resuming the WebView and giving it focus lets key events reach the page again.
                activity.getWebView().onResume();
                activity.getWebView().requestFocus();
                new MainActivityTask(12, activity).run();
                return Unit.INSTANCE;
            case 1:
                return activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            case 2:
                ObnoLorApplication app = (ObnoLorApplication) activity.getApplication();
                // getValue on the lazy client creates it on first use and shares it after that.
                return MediaCache.factory.create(activity, (OkHttpClient) app.httpClientLazy.getValue());
            case 3:
                activity.runOnUiThread(new MainActivityTask(2, activity));
                return Unit.INSTANCE;
            case 4:
                // A stalled or failed stream: the overlay names the cause, and the player's
                // recovery (MainActivityTask 10) hides it again.
                activity.runOnUiThread(() -> {
                    // Both flags are set inside the same UI-thread task, before the error overlay
                    // appears.
                    activity.playbackFailed = true;
                    activity.autoPlayEnabled = true;
                    activity.showError(ConnectivityCheck.isConnected() ? "server" : "internet");
                });
                return Unit.INSTANCE;
            default:
                // Kind 5, and any kind not listed, leaves the player's fullscreen.
                activity.runOnUiThread(() -> activity.getPlayerManager().exitFullscreen());
                return Unit.INSTANCE;
        }
    }
}
