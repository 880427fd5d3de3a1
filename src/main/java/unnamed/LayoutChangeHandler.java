package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import io.sentry.android.replay.WindowRecorder;

public final class LayoutChangeHandler implements View.OnLayoutChangeListener {

    public final int kind;
    public final Object target;

    public LayoutChangeHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    PopupControlView controlView = (PopupControlView) target;
                    int margin = controlView.popupMargin;
                    PopupWindow popupWindow = controlView.popupWindow;
                    if ((right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) && popupWindow.isShowing()) {
                        controlView.updatePopupSize();
                        popupWindow.update(view, controlView.getWidth() - popupWindow.getWidth() - margin, -popupWindow.getHeight() - margin, -1, -1);
                    }
                    return;
                }
            case 1:
                {
                    ControlLayoutManager manager = (ControlLayoutManager) target;
                    View rootView = manager.controlView;
                    int width = rootView.getWidth() - rootView.getPaddingLeft() - rootView.getPaddingRight();
                    int height = rootView.getHeight() - rootView.getPaddingBottom() - rootView.getPaddingTop();
                    View listController = manager.centerControls;
                    int listWidth = ControlLayoutManager.measureWidth(listController);
                    int horizontalPadding;
                    if (listController != null) {
                        int paddingLeft = listController.getPaddingLeft();
                        horizontalPadding = listController.getPaddingRight() + paddingLeft;
                    } else {
                        horizontalPadding = 0;
                    }
                    int contentWidth = listWidth - horizontalPadding;
                    int listHeight;
                    if (listController == null) {
                        listHeight = 0;
                    } else {
                        listHeight = listController.getHeight();
                        ViewGroup.LayoutParams layoutParams = listController.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                            listHeight += params.topMargin + params.bottomMargin;
                        }
                    }
                    int verticalPadding;
                    if (listController != null) {
                        int paddingTop = listController.getPaddingTop();
                        verticalPadding = listController.getPaddingBottom() + paddingTop;
                    } else {
                        verticalPadding = 0;
                    }
                    int contentHeight = listHeight - verticalPadding;
                    int headerWidth = ControlLayoutManager.measureWidth(manager.headerView);
                    int titleWidth = Math.max(contentWidth, ControlLayoutManager.measureWidth(manager.footerView) + headerWidth);
                    View bottomBar = manager.bottomBar;
                    int bottomBarHeight;
                    if (bottomBar == null) {
                        bottomBarHeight = 0;
                    } else {
                        bottomBarHeight = bottomBar.getHeight();
                        ViewGroup.LayoutParams layoutParams = bottomBar.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                            bottomBarHeight += params.topMargin + params.bottomMargin;
                        }
                    }
                    boolean minimal;
                    if (width > titleWidth && height > bottomBarHeight * 2 + contentHeight) {
                        minimal = false;
                    } else {
                        minimal = true;
                    }
                    if (manager.minimalMode != minimal) {
                        manager.minimalMode = minimal;
                        view.post(new LayoutTask(manager, 1));
                    }
                    boolean widthChanged = right - left != oldRight - oldLeft;
                    if (!manager.minimalMode && widthChanged) {
                        view.post(new LayoutTask(manager, 2));
                    }
                    return;
                }
            default:
                WindowRecorder.a((WindowRecorder) target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
        }
    }
}
