/*
 * Indeterminate mode makes the wheel spin continuously with no progress value to update.
 */
package unnamed;

import android.content.Context;
import android.widget.ProgressBar;

/** The buffering spinner over the player: the platform's indeterminate progress wheel. */
public final class LoadingView extends ProgressBar {
    public LoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
