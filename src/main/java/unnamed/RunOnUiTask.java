/*
 * Keeps at most one toast visible: each run cancels the toast left by the previous run before
 * showing a new one.
 */
package unnamed;

import android.widget.Toast;

import com.obnolor.web.MainActivity;

/** Shows the status text resId as a short toast; 0 clears the one shown. */
public final class RunOnUiTask implements Runnable {
    /**
     * Static, so it is shared by every instance and a new task can cancel an older task's toast.
     */
    private static Toast shown;
    private final MainActivity activity;
    private final int resId;

    public RunOnUiTask(MainActivity activity, int resId, int variant) {
        this.activity = activity;
        this.resId = resId;
    }

    @Override
    public void run() {
        if (shown != null) {
            shown.cancel();
            shown = null;
        }
        if (resId != 0) {
            shown = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
            shown.show();
        }
    }
}
