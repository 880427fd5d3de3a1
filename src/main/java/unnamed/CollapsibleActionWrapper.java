/*
 * Wraps a view that implements CollapsibleActionView in a FrameLayout and forwards expand and
 * collapse calls to it.
 */
package unnamed;

import android.view.CollapsibleActionView;
import android.view.View;
import android.widget.FrameLayout;

public final class CollapsibleActionWrapper extends FrameLayout implements CollapsibleActionView {
	public final CollapsibleActionView actionView;

	public CollapsibleActionWrapper(View actionView) {
		super(actionView.getContext());
		// The cast throws ClassCastException if the view does not implement CollapsibleActionView.
		this.actionView = (CollapsibleActionView) actionView;
		addView(actionView);
	}

	@Override
	public void onActionViewExpanded() {
		actionView.onActionViewExpanded();
	}

	@Override
	public void onActionViewCollapsed() {
		actionView.onActionViewCollapsed();
	}
}
