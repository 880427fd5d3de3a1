/*
 * Immutable holder that passes one decor View to the insets controllers.
 */
package unnamed;

import android.view.View;

/** The decor view an insets controller works on. */
public final class DecorViewWrapper {
    public final View view;

    public DecorViewWrapper(View view) {
        this.view = view;
    }
}
