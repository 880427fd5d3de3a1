/*
 * Records connectivity in ConnectivityCheck.connected before anything else, then reacts by kind;
 * any kind but 0 treats the target as a PlayerController. For kind 0 the callback posts itself to
 * the UI thread and run picks the action there, so views are never touched on the callback's
 * thread.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import com.obnolor.web.MainActivity;

/**
 * Network changes. Kind 0 (MainActivity): a lost network shows the internet error; when it
 * returns after a failed start, the start's retry runs; else that error hides and the page
 * reloads (otherwise the throttled reload runs). Kind 1
 * (PlayerController): a returning network retries a stalled stream.
 */
public final class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback implements Runnable {
    private final int kind;
    private final Object target;

    public NetworkCallbackImpl(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAvailable(Network network) {
        ConnectivityCheck.connected = true;
        if (kind == 0) {
            ((MainActivity) target).runOnUiThread(this);
        } else {
            PlayerController controller = (PlayerController) target;
            // Only a stalled stream is retried, with the retry posted to the controller's main
            // handler; a healthy stream ignores the returning network.
            if (controller.stalled) {
                controller.mainHandler.post(new ServiceTask(controller, 2));
            }
        }
    }

    @Override
    public void onLost(Network network) {
        ConnectivityCheck.connected = false;
        if (kind == 0) {
            MainActivity activity = (MainActivity) target;
            activity.runOnUiThread(new MainActivityTask(6, activity));
        }
    }

    @Override
    public void run() {
        MainActivity activity = (MainActivity) target;
        // A failed start is checked first, so its retry runs even when canSkipNext is also set.
        if (activity.startupFailed) {
            activity.handleSelect();
        } else if (activity.canSkipNext) {
            new MainActivityTask(5, activity).run();
            activity.reloadPage();
        } else {
            new MainActivityTask(16, activity).run();
        }
    }
}
