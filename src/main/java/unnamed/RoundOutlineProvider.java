/*
 * Outlines a view as a rounded rectangle over its full current width and height.
 */
package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Rounds a view's corners by 10 dp. */
public final class RoundOutlineProvider extends ViewOutlineProvider {
    private final float density;

    public RoundOutlineProvider(float density) {
        this.density = density;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // At density 2.0 the corner radius is 20 px.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 10.0f * density);
    }
}
