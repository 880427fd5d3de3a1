/*
 * A Runnable that performs one of many UI actions on a MainActivity, chosen by the action code
 * given at construction: codes 0 to 15 each have a case, and any other code takes the default
 * branch. Most branches return early when the activity is finishing or destroyed. Several branches
 * read and set flags on the activity, such as errorShown, nextRequested, canSkipNext, initialized
 * and autoPlayEnabled, and these flags gate later runs of other codes. Codes 3 and 8 launch
 * ActivityBootstrap coroutines in the activity's scope, and several codes call JavaScript in the
 * WebView.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obnolor.web.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MainActivityTask implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityTask(int action, MainActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Cases 1 and 7 use this flag to decide whether the parent may be cast to ViewGroup.
        boolean parentIsGroup = true;
        MainActivity activity = this.activity;
        int action = this.action;
        switch (action) {
            case 0:
                activity.hideOverlay();
                return;
            case 1:
                // Removes the player's container view from its parent, if it has one.
                View videoView = activity.getPlayerManager().container;
                if (videoView != null) {
                    ViewParent parent = videoView.getParent();
                    // parentIsGroup starts true and only turns false here, so the parent is cast only when it
                    // is a ViewGroup. A view with no parent is left as it is.
                    if (!(parent instanceof ViewGroup)) {
                        parentIsGroup = false;
                    }
                    ViewGroup group = parentIsGroup ? (ViewGroup) parent : null;
                    if (group != null) {
                        group.removeView(videoView);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The script checks that the page defines _onPlaybackEnded before calling it, so a
                // page without the function raises no error.
                activity.getWebView().evaluateJavascript("window._onPlaybackEnded&&window._onPlaybackEnded()", null);
                return;
            case 3:
                if (activity.errorShown || activity.nextRequested || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // nextRequested is set before the launch, so later runs of this case or case 8 do
                // nothing until something clears the flag.
                activity.nextRequested = true;
                BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityBootstrap(activity, null, 2));
                return;
            case 4:
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.refreshUi();
                return;
            case 5:
                // canSkipNext works as a one-shot: the error view is hidden only when the flag is
                // set, and clearing the flag makes a repeat run do nothing.
                if (activity.canSkipNext) {
                    activity.canSkipNext = false;
                    activity.hideErrorView();
                    return;
                }
                return;
            case 6:
                // Skips when an error is already showing, so the internet error is not stacked on
                // another error. Setting canSkipNext lets case 5 hide it later.
                if (activity.errorShown || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.canSkipNext = true;
                activity.showError("internet");
                return;
            case 7:
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // initialized is what case 10 later checks before it undoes this step.
                activity.initialized = true;
                View view = activity.loadingView;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    view.bringToFront();
                    ViewParent parent = view.getParent();
                    if (!(parent instanceof ViewGroup)) {
                        parentIsGroup = false;
                    }
                    ViewGroup group = parentIsGroup ? (ViewGroup) parent : null;
                    if (group != null) {
                        group.invalidate();
                    }
                }
                Handler handler = activity.secondaryHandler;
                ActivityRequest activityRequest = activity.seekCommitRunnable;
                // Removing the runnable before posting it leaves exactly one pending copy on
                // secondaryHandler, however often this case runs.
                handler.removeCallbacks(activityRequest);
                handler.post(activityRequest);
                return;
            case 8:
                if (activity.errorShown || activity.nextRequested || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // Works like case 3 but also sets canSkipNext and launches ActivityBootstrap with
                // a different mode value.
                activity.canSkipNext = true;
                activity.nextRequested = true;
                BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityBootstrap(activity, null, 3));
                return;
            case 9:
                activity.cancelSeek();
                return;
            case 10:
                // Acts only when initialized or autoPlayEnabled is set. It clears both flags,
                // cancels any pending seekCommitRunnable and hides the error view if autoplay was
                // on.
                if (activity.initialized || activity.autoPlayEnabled) {
                    activity.initialized = false;
                    activity.secondaryHandler.removeCallbacks(activity.seekCommitRunnable);
                    if (activity.autoPlayEnabled) {
                        activity.autoPlayEnabled = false;
                        activity.hideErrorView();
                    }
                    PlayerController playerManager = activity.getPlayerManager();
                    // The player is queried on the main thread through PlayerQuery, and the
                    // loading view is hidden unless the result is 2. view is the local declared in
                    // case 7, since every case of the switch shares one scope, and it is assigned
                    // here before use.
                    if (((Number) playerManager.runOnMainThread(1, new PlayerQuery(playerManager, 0))).intValue() != 2 && (view = activity.loadingView) != null) {
                        view.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                return;
            case 11:
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // Cases 11 and 12 run the same script, and each call is guarded so that functions
                // the page does not define are skipped.
                activity.getWebView().evaluateJavascript("window._onExitFullscreen&&window._onExitFullscreen();window._checkSyncAge&&window._checkSyncAge();", null);
                return;
            case 12:
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.getWebView().evaluateJavascript("window._onExitFullscreen&&window._onExitFullscreen();window._checkSyncAge&&window._checkSyncAge();", null);
                return;
            case 13:
                activity.hideControls();
                return;
            case 14:
                // currentChannelIndex is inserted as a number literal, and _onZap is called only
                // if the page defines it as a function.
                activity.getWebView().evaluateJavascript("if(typeof _onZap==='function')_onZap(" + activity.currentChannelIndex + ")", null);
                return;
            case 15:
                activity.getWebView().evaluateJavascript("window._checkSyncAge && window._checkSyncAge()", null);
                return;
            default:
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // Throttles reloads. For example, with lastTapMillis at 10000 and epgRetryMillis
                // at 5000, a run at 12000 does nothing and a run at 15000 may reload.
                if (elapsedRealtime - activity.lastTapMillis >= activity.epgRetryMillis) {
                    // With resumeAllowed the page always reloads. Otherwise it reloads only when
                    // an error is shown and canSkipNext is false, and lastTapMillis moves forward
                    // only when a reload actually happens.
                    if (activity.resumeAllowed) {
                        activity.lastTapMillis = elapsedRealtime;
                        activity.reloadPage();
                        return;
                    } else if (activity.canSkipNext && activity.errorShown) {
                        return;
                    } else {
                        if (activity.errorShown) {
                            activity.lastTapMillis = elapsedRealtime;
                            activity.reloadPage();
                            return;
                        }
                        return;
                    }
                }
                return;
        }
    }
}
