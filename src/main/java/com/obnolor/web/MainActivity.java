/*
 * Hosts a web page in a full-screen WebView and a native video player (PlayerController) on top of
 * it, and routes TV-remote keys between the page, the player controls and an error overlay.
 * onCreate configures the window, builds the player, the WebView with its JavaScript bridge, a
 * network callback and a loading view, then launches StartupTask in the activity's main-thread
 * coroutine scope. While playing, showControls, hideControls, seekBy, updateProgress and
 * updateNextEpisodeCountdown read and write shared fields and post runnables on uiHandler,
 * removing each runnable before posting it again so only one copy is pending. Every field is
 * public. onDestroy undoes onCreate: it clears handlers, cancels coroutines, unregisters callbacks
 * and listeners, releases the player and destroys the WebView.
 */
package com.obnolor.web;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsSeekBar;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.content.FileProvider;

import com.alravo.sdk.AlraVo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.MainCoroutineDispatcher;

import unnamed.ActionTask;
import unnamed.ActivityBootstrap;
import unnamed.ActivityRequest;
import unnamed.ApiInsetsController30;
import unnamed.ApiInsetsController35;
import unnamed.AppWebChromeClient;
import unnamed.AppWebViewClient;
import unnamed.BackCallback;
import unnamed.ClickAction;
import unnamed.ConnectionBlock;
import unnamed.ConnectivityCheck;
import unnamed.DecorViewWrapper;
import unnamed.DelayedCall;
import unnamed.EpgFetchTask;
import unnamed.ErrorIconView;
import unnamed.IconButtonView;
import unnamed.ImageLoadTask;
import unnamed.InsetsControllerImpl;
import unnamed.LegacyInsetsController;
import unnamed.ListenerRegistry;
import unnamed.LoadingView;
import unnamed.MainActivityTask;
import unnamed.NetworkCallbackImpl;
import unnamed.PlaybackStateListener;
import unnamed.PlayerController;
import unnamed.PlayerQuery;
import unnamed.PlayerSession;
import unnamed.PlayerWrapper;
import unnamed.RunOnUiTask;
import unnamed.ScreenNavigator;
import unnamed.ServiceTask;
import unnamed.SessionHandle;
import unnamed.StartupTask;
import unnamed.SystemBarsHelper;
import unnamed.WebBridge;

public final class MainActivity extends ComponentActivity {
   /**
    * Set when Back dismisses the next-episode countdown; while true updateNextEpisodeCountdown
    * never shows the countdown again, and nothing in this class clears it.
    */
   public boolean countdownDismissed;
   public FrameLayout rootLayout;
   /**
    * When null, dispatchKeyEvent sends keys to the web page even in fullscreen; hideNextEpisode
    * hands focus back to this view.
    */
   public FrameLayout focusTarget;
   /**
    * Set by showControls and cleared by hideControls; it decides whether the centre play button
    * may show, what Back does in fullscreen, and it holds off the countdown while true.
    */
   public boolean controlsVisible;
   public FrameLayout overlayLayout;
   /**
    * Written from other threads, hence volatile; with hasNextEpisode it sets which episode buttons
    * are visible and how episodeFocusIndex maps to them.
    */
   public volatile boolean hasPreviousEpisode;
   public LinearLayout errorLayout;
   public volatile boolean hasNextEpisode;
   public ImageView channelLogo;
   public PlaybackStateListener sessionListener;
   public TextView channelName;
   /**
    * cancelSeek zeroes this and seekCount once a pending seek is applied.
    */
   public int seekStep;
   public TextView epgNowText;
   public int seekCount;
   public TextView epgNextText;
   /**
    * Which control holds the highlight, as read by updateControlStyles: 0 seek bar, 1 rewind, 2
    * episode buttons, 3 next-episode countdown, 4 forward.
    */
   public int focusedControl;
   public ProgressBar epgProgress;
   /**
    * Position within the episode buttons when focusedControl is 2: index 0 is the previous button
    * if there is a previous episode, otherwise the next button.
    */
   public int episodeFocusIndex;
   public TextView epgTimeText;
   /**
    * True from the first seekBy until cancelSeek applies the seek; while true updateProgress
    * leaves the time text and bar showing the preview.
    */
   public boolean seeking;
   public LoadingView loadingView;
   /**
    * The previewed target in milliseconds, always clamped to 0..duration by seekBy.
    */
   public long seekPosition;
   public PlaybackStateListener playerListener;
   public boolean channelsLoaded;
   public boolean overlayShown;
   /**
    * Bounds of the current EPG programme in epoch milliseconds; an end of 0 means no programme is
    * known, which switches updateChannelInfo to the retry rule on epgNextFetchAt.
    */
   public long epgStartMillis;
   public boolean playbackFailed;
   public long epgEndMillis;
   /**
    * With no programme known, updateChannelInfo fetches again only once the clock passes this
    * time.
    */
   public long epgNextFetchAt;
   public FrameLayout errorOverlay;
   /**
    * True while an EpgFetchTask may be running; updateChannelInfo starts no second fetch until it
    * is false again.
    */
   public volatile boolean epgLoading;
   public ErrorIconView errorIcon;
   public TextView errorTitle;
   public TextView errorHint;
   /**
    * True between showError and hideErrorView; while true dispatchKeyEvent handles keys for the
    * error overlay only, and triggerAutoNext does nothing.
    */
   public boolean errorShown;
   /**
    * Both this and the player manager's own fullscreen flag must be true before the countdown can
    * appear.
    */
   public boolean fullscreenMode;
   /**
    * Set before any retry coroutine is launched, so a second key press or callback cannot launch
    * another while one is pending.
    */
   public boolean retryInProgress;
   /**
    * handleSelect retries startup only while this is set.
    */
   public boolean startupFailed;
   public boolean initialized;
   /**
    * reloadPage loads this URL; when it is null the WebView just reloads whatever it shows.
    */
   public String currentUrl;
   /**
    * Non-null only while registered: onCreate resets it to null if registration throws, and
    * onDestroy unregisters it and nulls it.
    */
   public NetworkCallbackImpl networkCallback;
   public FrameLayout topBar;
   public LinearLayout bottomBar;
   public TextView titleText;
   public FrameLayout centerLayout;
   public IconButtonView playButton;
   public LinearLayout seekBarContainer;
   public IconButtonView fullscreenButton;
   public TextView currentTimeText;
   public long lastTapMillis;
   public TextView totalTimeText;
   public SeekBar seekBar;
   public FrameLayout rewindButton;
   public FrameLayout forwardButton;
   public IconButtonView zoomButton;
   /**
    * Either 0 or 4; toggleZoom flips it, passes it to the player and saves it per content key.
    */
   public int zoomMode;
   public TextView prevEpisodeButton;
   public WebView webView;
   public TextView nextEpisodeButton;
   public PlayerController playerManager;
   public TextView nextEpisodeView;
   public WebBridge webBridge;
   public boolean nextEpisodeShowing;
   /**
    * Tasks run on the main dispatcher under a plain Job, so an uncaught exception in one launched
    * task cancels the scope and its other tasks; onDestroy cancels it.
    */
   public final CoroutineScope scope;
   /**
    * Carries the hide, seek and refresh runnables; onDestroy drops every callback on it.
    */
   public final Handler uiHandler;
   public final MainActivityTask overlayHideRunnable;
   public String currentEpgChannelId;
   /**
    * Each entry is a Map read by updateChannelInfo under the keys "name", "logoUrl" and
    * "epgChannelId"; it starts empty.
    */
   public List channelList;
   /**
    * -1 means none; updateChannelInfo prefers selectedChannelIndex and falls back to this.
    */
   public int currentChannelIndex;
   /**
    * -1 means no pending selection; Back in fullscreen clears it before doing anything else.
    */
   public int selectedChannelIndex;
   /**
    * The countdown shows only in the last minute: updateNextEpisodeCountdown requires 1 ms to
    * 60000 ms remaining.
    */
   public final long countdownWindowMillis;
   public final MainActivityTask seekRunnable;
   public final MainActivityTask hideControlsRunnable;
   public final ActivityRequest refreshRunnable;
   public final ActivityRequest epgRunnable;
   public final Handler secondaryHandler;
   /**
    * Same 5000 ms as the literal delay used in scheduleHideControls.
    */
   public final long hideDelayMillis;
   public final ActivityRequest seekCommitRunnable;
   public final Lazy connectivityManagerLazy;
   /**
    * Keys zoom preferences via normalizeContentKey; saveWatchProgress saves nothing while it is
    * empty.
    */
   public volatile String contentId;
   public volatile String episodeId;
   public volatile String contentTitle;
   public volatile String contentType;
   public final Handler progressHandler;
   public final ActivityRequest progressRunnable;
   /**
    * Remembers the last logo requested so updateChannelInfo does not load the same image again on
    * every refresh.
    */
   public String currentLogoUrl;
   public final ActivityRequest overlayRefreshRunnable;
   public final int textColor;
   public final int mutedTextColor;
   /**
    * Two seconds, a short wait for EPG retries.
    */
   public final long epgRetryMillis;
   public final Lazy mediaCacheLazy;
   // Set while a connectivity probe (ActivityBootstrap 2/3) runs.
   public boolean nextRequested;
   // The error shown is the network-loss one, which the network's return hides.
   public boolean canSkipNext;
   // A playback error is shown; the player's recovery hides it.
   public boolean autoPlayEnabled;
   // The page's main frame failed to load since it last started.
   public volatile boolean resumeAllowed;
   public long lastSeekTime;
   // Startup retries so far; getRetryDelay turns it into the wait before the next.
   public int retryAttempt;
   /**
    * Posting this later runs handleSelect, which retries startup only if startup failed and no
    * retry is already running.
    */
   public final Runnable startupRetry = this::handleSelect;

   /**
    * Every handler is bound to the main looper, so every runnable posted on them runs on the UI
    * thread.
    */
   public MainActivity() {
      MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
      CompletableJob job = JobKt.Job(null);
      this.scope = CoroutineScopeKt.CoroutineScope(mainDispatcher.plus(job));
      this.uiHandler = new Handler(Looper.getMainLooper());
      // The runnables are created once and kept in final fields so the same instances can later be
      // passed to removeCallbacks; a new instance would not match a pending one.
      this.overlayHideRunnable = new MainActivityTask(0, this);
      this.currentEpgChannelId = "";
      this.channelList = Collections.emptyList();
      this.currentChannelIndex = -1;
      this.selectedChannelIndex = -1;
      this.countdownWindowMillis = 60000L;
      this.seekRunnable = new MainActivityTask(9, this);
      this.hideControlsRunnable = new MainActivityTask(13, this);
      this.refreshRunnable = new ActivityRequest(4, this);
      this.epgRunnable = new ActivityRequest(3, this);
      this.secondaryHandler = new Handler(Looper.getMainLooper());
      this.hideDelayMillis = 5000L;
      this.seekCommitRunnable = new ActivityRequest(2, this);
      ActionTask connectivityFactory = new ActionTask(1, this);
      // The connectivity manager and the media cache are created on first use and then cached.
      this.connectivityManagerLazy = LazyKt.lazy(connectivityFactory);
      this.contentId = "";
      this.episodeId = "";
      this.contentTitle = "";
      this.contentType = "";
      this.progressHandler = new Handler(Looper.getMainLooper());
      this.progressRunnable = new ActivityRequest(1, this);
      this.currentLogoUrl = "";
      this.overlayRefreshRunnable = new ActivityRequest(0, this);
      // The same colours that showError uses for the title and the hint.
      this.textColor = Color.parseColor("#F0F0F0");
      this.mutedTextColor = Color.parseColor("#8A8A9E");
      this.epgRetryMillis = 2000L;
      ActionTask mediaCacheFactory = new ActionTask(2, this);
      this.mediaCacheLazy = LazyKt.lazy(mediaCacheFactory);
   }

   /**
    * Backs off by attempt count: 0 to 8 give 15 s, 9 to 15 give 30 s, 16 to 25 give 60 s, 26 to 40
    * give 120 s, and 41 or more give 300 s; a negative count also gets 15 s.
    */
   public static long getRetryDelay(int attempt) {
      if (attempt > 40) {
         return 300000L;
      }
      if (attempt > 25) {
         return 120000L;
      }
      if (attempt > 15) {
         return 60000L;
      }
      if (attempt > 8) {
         return 30000L;
      }
      return 15000L;
   }

   // Series keys are cut back to "series:<id>" so every episode shares one entry.
   public static String normalizeContentKey(String key) {
      // Both null and empty give an empty key, which toggleZoom then does not save.
      if (TextUtils.isEmpty(key)) {
         return "";
      }
      if (StringsKt.startsWith(key, "series:", false)) {
         // Searching from index 7 skips the colon inside "series:"; "series:12:5" finds the colon
         // at 9 and becomes "series:12", while "series:12" has no second colon and stays as it is.
         int separator = StringsKt.indexOf(key, ':', 7, false);
         if (separator > 0) {
            key = key.substring(0, separator);
         }
      }
      return key;
   }

   /**
    * Expects fourteen digits, a space and a numeric zone offset such as +0100; a parse failure or
    * a null result gives 0, the same value the EPG fields use for unknown.
    */
   public static final long parseTimestamp(MainActivity activity, String timeStr) {
      try {
         // A new formatter is made on each call, so calls from different threads share no
         // SimpleDateFormat.
         Date date = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(timeStr);
         if (date != null) {
            return date.getTime();
         }
      } catch (Exception e) {
      }
      return 0L;
   }

   /**
    * Does nothing while an error is on screen or a retry is pending; retryInProgress is set before
    * the launch, so repeated calls before the task runs start only one.
    */
   public static final void triggerAutoNext(MainActivity activity) {
      if (!activity.retryInProgress && !activity.errorShown) {
         activity.retryInProgress = true;
         BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityBootstrap(activity, null, 4));
      }
   }

   /**
    * The unfocused button look; updateControlStyles draws the focused look with a lighter fill and
    * a white stroke.
    */
   public static GradientDrawable createPanelBackground(float density) {
      GradientDrawable drawable = new GradientDrawable();
      drawable.setColor(Color.argb(230, 42, 42, 58));
      drawable.setCornerRadius(6.0F * density);
      return drawable;
   }

   /**
    * Truncates to whole seconds and adds an hour field only when needed: 3725000 ms gives 3725 s
    * and "1:02:05", while 65000 ms gives "1:05".
    */
   public static String formatDuration(long millis) {
      long totalSeconds = millis / 1000L;
      long h = totalSeconds / 3600L;
      long m = totalSeconds % 3600L / 60L;
      long s = totalSeconds % 60L;
      if (h > 0L) {
         return String.format(Locale.US, "%d:%02d:%02d",
               Arrays.copyOf(new Object[]{Long.valueOf(h), Long.valueOf(m), Long.valueOf(s)}, 3));
      }
      return String.format(Locale.US, "%d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(m), Long.valueOf(s)}, 2));
   }

   /**
    * Flips the flag first so that the countdown check at the end sees the controls as hidden.
    */
   public final void hideControls() {
      this.controlsVisible = false;
      View playButton = this.playButton;
      if (playButton != null) {
         playButton.setVisibility(View.GONE);
      }
      View bottomBar = this.bottomBar;
      if (bottomBar != null) {
         bottomBar.setVisibility(View.GONE);
      }
      View seekBarContainer = this.seekBarContainer;
      if (seekBarContainer != null) {
         seekBarContainer.setVisibility(View.GONE);
      }
      PlayerController manager = getPlayerManager();
      // The top bar is hidden only when the player manager's query, run on the main thread with
      // false as default, returns false; otherwise it stays up.
      if (!(Boolean) manager.runOnMainThread(Boolean.FALSE, new PlayerQuery(manager, 1))) {
         View controlsOverlay = this.topBar;
         if (controlsOverlay != null) {
            controlsOverlay.setVisibility(View.GONE);
         }
      }
      MainActivityTask hideControls = this.hideControlsRunnable;
      Handler handler = this.uiHandler;
      // Stops the pending auto-hide and the periodic refresh, which would otherwise redraw or hide
      // controls that are already gone.
      handler.removeCallbacks(hideControls);
      handler.removeCallbacks(this.refreshRunnable);
      ListenerRegistry player = getPlayerManager().activePlayer;
      if (player != null) {
         // With the controls gone the countdown may now be shown at once, without waiting for the
         // next progress update.
         long duration = player.getDuration();
         if (duration > 0L) {
            updateNextEpisodeCountdown(player.getCurrentPosition(), duration);
         }
      }
   }

   /**
    * Takes the overlay out of its parent as well as hiding it; the views are kept, so the next
    * showError only re-texts them and adds them back on top.
    */
   public final void hideErrorView() {
      this.errorShown = false;
      View overlay = this.errorOverlay;
      if (overlay != null) {
         overlay.setVisibility(View.GONE);
         ViewParent parent = overlay.getParent();
         ViewGroup group;
         if (parent instanceof ViewGroup) {
            group = (ViewGroup) parent;
         } else {
            group = null;
         }
         if (group != null) {
            group.removeView(overlay);
         }
      }
   }

   // Controls stay up while paused or ended; otherwise they hide after a delay.
   public final void scheduleHideControls() {
      Handler handler = this.uiHandler;
      MainActivityTask hideControls = this.hideControlsRunnable;
      // Removing before posting keeps one pending hide, and each call restarts the full 5 s wait.
      handler.removeCallbacks(hideControls);
      ListenerRegistry player = getPlayerManager().activePlayer;
      // With no player both checks are false, so the hide is scheduled as if playing.
      boolean paused = player != null && !player.isPlaying() && !player.isBuffering();
      boolean ended = player != null && player.isEnded();
      if (!paused && !ended) {
         handler.postDelayed(hideControls, 5000L);
      }
   }

   public final void handleSelect() {
      // The flag is set before the launch, so pressing select repeatedly starts only one startup
      // retry.
      if (this.startupFailed && !this.retryInProgress) {
         this.retryInProgress = true;
         ActivityBootstrap task = new ActivityBootstrap(this, null, 0);
         BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
      }
   }

   public final void reloadPage() {
      String url = this.currentUrl;
      WebView wv = getWebView();
      if (url != null) {
         wv.loadUrl(url);
         return;
      }
      wv.reload();
   }

   public final void saveWatchProgress() {
      PlayerController manager = getPlayerManager();
      // The state comes from a main-thread query with 1 as default; only states 2 and 3 let the
      // save go ahead.
      int state = ((Number) manager.runOnMainThread(1, new PlayerQuery(manager, 0))).intValue();
      long posMs = getPlayerManager().getPosition();
      long durMs = getPlayerManager().getDuration();
      String url = getPlayerManager().url;
      if (url != null) {
         StringsKt.take(url, 60);
      }
      // Requires a positive duration and position, a non-empty content id and a non-empty stream
      // URL; any failing check returns quietly.
      if (state != 3 && state != 2 || durMs <= 0L || posMs <= 0L || url == null
            || TextUtils.isEmpty(this.contentId) || TextUtils.isEmpty(url)) {
         return;
      }
      WebBridge bridge = this.webBridge;
      if (bridge == null) {
         // webBridge is assigned in onCreate, so calling this earlier throws rather than saving.
         Intrinsics.throwUninitializedPropertyAccessException("webBridge");
         throw null;
      }
      // Passes an empty string for the fourth argument and the title and type fields as they
      // stand.
      bridge.saveProgress(this.contentId, this.contentType, this.contentTitle, "", posMs, durMs);
   }

   public final void seekBy(long deltaMs) {
      ListenerRegistry player = getPlayerManager().activePlayer;
      if (player != null) {
         long duration = player.getDuration();
         // A negative duration is treated as 0, and nothing is seeked while the duration is not
         // positive.
         if (duration < 0L) {
            duration = 0L;
         }
         if (duration > 0L) {
            if (!this.seeking) {
               this.seeking = true;
               // The first key of a burst starts from the live position; later keys build on the
               // previewed value, so playback does not jump per key.
               this.seekPosition = RangesKt.coerceIn(player.getCurrentPosition(), 0L, duration);
            }
            // Example: from 30000 ms in a 100000 ms video, three +10000 presses give 60000, and a
            // further -80000 clamps to 0.
            long target = this.seekPosition = RangesKt.coerceIn(this.seekPosition + deltaMs, 0L, duration);
            TextView currentTime = this.currentTimeText;
            if (currentTime != null) {
               currentTime.setText(formatDuration(target));
            }
            ProgressBar bar = this.seekBar;
            if (bar != null) {
               // The bar runs on a 0..1000 scale: 60000 of 100000 ms sets progress 600.
               bar.setProgress((int) ((float) this.seekPosition / duration * 1000.0F));
            }
            // the actual seek is applied once the keys stop repeating
            Handler handler = this.uiHandler;
            MainActivityTask commit = this.seekRunnable;
            handler.removeCallbacks(commit);
            handler.postDelayed(commit, 400L);
         }
      }
   }

   /**
    * Fills in the channel details before the overlay is first drawn, then starts a refresh one
    * second later, removing any pending one so only one runs.
    */
   public final void showOverlay() {
      View overlay = this.overlayLayout;
      if (overlay != null) {
         overlay.setVisibility(View.VISIBLE);
      }
      this.overlayShown = true;
      updateChannelInfo();
      Handler handler = this.uiHandler;
      ActivityRequest refresh = this.overlayRefreshRunnable;
      handler.removeCallbacks(refresh);
      handler.postDelayed(refresh, 1000L);
   }

   /**
    * Marks the controls visible before hiding the countdown and restyling, because the countdown
    * and the play button both read controlsVisible.
    */
   public final void showControls() {
      View controlsOverlay = this.topBar;
      if (controlsOverlay != null) {
         controlsOverlay.setVisibility(View.VISIBLE);
      }
      View bottomBar = this.bottomBar;
      if (bottomBar != null) {
         bottomBar.setVisibility(View.VISIBLE);
      }
      View seekBarContainer = this.seekBarContainer;
      if (seekBarContainer != null) {
         seekBarContainer.setVisibility(View.VISIBLE);
      }
      this.controlsVisible = true;
      if (this.nextEpisodeShowing) {
         hideNextEpisode();
      }
      // Every show starts with the seek bar highlighted.
      this.focusedControl = 0;
      updateControlStyles();
      updatePlayState();
      updateProgress();
      Handler handler = this.uiHandler;
      ActivityRequest refresh = this.refreshRunnable;
      handler.removeCallbacks(refresh);
      // The refresh is posted to run at once rather than after a delay, and any older copy is
      // removed first.
      handler.post(refresh);
      scheduleHideControls();
   }

   /**
    * Builds the overlay on the first call only; later calls just change the texts. type must not
    * be null: "server" picks the server texts and any other value the internet texts.
    */
   public final void showError(String type) {
      if (this.errorOverlay == null) {
         float dp = getResources().getDisplayMetrics().density;
         FrameLayout overlay = new FrameLayout(this);
         overlay.setBackgroundColor(Color.parseColor("#060610"));
         // A clickable overlay takes the touches itself, so nothing under it responds.
         overlay.setClickable(true);
         LinearLayout col = new LinearLayout(this);
         col.setOrientation(LinearLayout.VERTICAL);
         col.setGravity(Gravity.CENTER);
         int pad = (int) (48.0F * dp);
         col.setPadding(pad, 0, pad, 0);
         ErrorIconView icon = new ErrorIconView(this);
         int iconSize;
         col.addView(icon, new LinearLayout.LayoutParams(iconSize = (int) (96.0F * dp), iconSize));
         TextView title = new TextView(this);
         title.setTextColor(Color.parseColor("#F0F0F0"));
         title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0F);
         Typeface bold = Typeface.DEFAULT_BOLD;
         title.setTypeface(bold);
         title.setGravity(Gravity.CENTER);
         LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
         titleLp.topMargin = (int) (28.0F * dp);
         col.addView(title, titleLp);
         TextView hint = new TextView(this);
         hint.setText(getString(R.string.web_error_hint));
         hint.setTextColor(Color.parseColor("#8A8A9E"));
         hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
         hint.setGravity(Gravity.CENTER);
         LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
         hintLp.topMargin = (int) (10.0F * dp);
         col.addView(hint, hintLp);
         TextView retryBtn = new TextView(this);
         retryBtn.setText(getString(R.string.btn_tentar_novamente));
         retryBtn.setTextColor(-1);
         retryBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
         retryBtn.setTypeface(bold);
         retryBtn.setLetterSpacing(0.05F);
         retryBtn.setGravity(Gravity.CENTER);
         int btnPadH = (int) (32.0F * dp);
         int btnPadV = (int) (14.0F * dp);
         retryBtn.setPadding(btnPadH, btnPadV, btnPadH, btnPadV);
         GradientDrawable btnBg = new GradientDrawable();
         btnBg.setColor(Color.parseColor("#1DB1C1"));
         btnBg.setCornerRadius(6.0F * dp);
         btnBg.setStroke((int) (2.0F * dp), -1);
         retryBtn.setBackground(btnBg);
         retryBtn.setOnClickListener(new ClickAction(1, this));
         LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
         // Reuses the 32 dp horizontal button padding as the gap above the button.
         btnLp.topMargin = btnPadH;
         col.addView(retryBtn, btnLp);
         overlay.addView(col, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
         this.errorOverlay = overlay;
         this.errorIcon = icon;
         this.errorTitle = title;
         this.errorHint = hint;
      }
      TextView title = this.errorTitle;
      if (title != null) {
         title.setText(type.equals("server") ? getString(R.string.web_error_server)
               : getString(R.string.web_error_internet));
      }
      TextView hint = this.errorHint;
      if (hint != null) {
         hint.setText(type.equals("server") ? getString(R.string.web_error_server_hint)
               : getString(R.string.web_error_internet_hint));
      }
      View icon = this.errorIcon;
      if (icon != null) {
         icon.invalidate();
      }
      View err = this.errorOverlay;
      if (err == null) {
         return;
      }
      // The overlay is detached on first use and after hideErrorView, so it is added to the root
      // only then; bringToFront keeps it above the WebView and the player container.
      if (err.getParent() == null) {
         getRootLayout().addView(err, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
      }
      err.bringToFront();
      err.setVisibility(View.VISIBLE);
      this.errorShown = true;
   }

   public final void togglePlayback() {
      ListenerRegistry player = getPlayerManager().activePlayer;
      if (player == null) {
         return;
      }
      // An ended video restarts from the beginning instead of resuming at its end.
      if (player.isEnded()) {
         player.seekTo(0L);
         player.resume();
      } else if (player.isPlaying()) {
         player.pause();
      } else {
         player.resume();
      }
      // Redraws the play icons right away instead of waiting for a player callback.
      updatePlayState();
   }

   // Switches between the two zoom modes and remembers the choice per content.
   public final void toggleZoom() {
      int previousMode = this.zoomMode;
      int icon = 4;
      // Flips between 0 and 4, and the button icon follows: mode 4 shows icon 5 and mode 0 shows
      // icon 4.
      this.zoomMode = previousMode == 0 ? 4 : 0;
      PlayerController manager = getPlayerManager();
      int newMode = this.zoomMode;
      // The new mode is passed to the player manager through its main handler, not applied on this
      // call stack.
      manager.mainHandler.post(new DelayedCall(newMode, 3, manager));
      IconButtonView zoomButton = this.zoomButton;
      if (zoomButton != null) {
         zoomButton.setIcon(this.zoomMode != 0 ? 5 : icon);
      }
      String id = this.contentId;
      int savedMode = this.zoomMode;
      String key = normalizeContentKey(id);
      // Content with no id keeps its zoom only for this playback; nothing is saved.
      if (key.length() != 0) {
         SharedPreferences prefs = getSharedPreferences("vod-zoom", MODE_PRIVATE);
         SharedPreferences.Editor editor = prefs.edit();
         editor.putInt(key, savedMode);
         editor.apply();
      }
      scheduleHideControls();
   }

   /**
    * Shows or refreshes the countdown only when a next episode exists, both fullscreen flags are
    * set, it was not dismissed, the controls are hidden and 1 ms to 60 s remain; in every other
    * case a showing countdown is hidden.
    */
   public final void updateNextEpisodeCountdown(long currentMs, long durationMs) {
      long remaining = durationMs - currentMs;
      if (this.hasNextEpisode && getPlayerManager().fullscreen && this.fullscreenMode && !this.countdownDismissed
            && !this.controlsVisible && 1L <= remaining && remaining <= this.countdownWindowMillis) {
         // Rounds up to whole seconds and clamps to 1..60: 12300 ms left gives (12300 + 999) /
         // 1000 = 13.
         int seconds = (int) RangesKt.coerceIn((remaining + 999L) / 1000L, 1L, 60L);
         TextView countdown = this.nextEpisodeView;
         if (countdown != null) {
            countdown.setText(getString(R.string.next_episode_countdown_fmt, Integer.valueOf(seconds)));
         }
         if (!this.nextEpisodeShowing) {
            View view = this.nextEpisodeView;
            if (view != null) {
               view.setVisibility(View.VISIBLE);
            }
            if (view != null) {
               view.bringToFront();
            }
            this.nextEpisodeShowing = true;
            // The first appearance moves the highlight and the focus to the countdown, so select
            // acts on it.
            this.focusedControl = 3;
            updateControlStyles();
            if (view != null) {
               view.requestFocus();
            }
         }
      } else if (this.nextEpisodeShowing) {
         hideNextEpisode();
      }
   }

   public final void updateChannelInfo() {
      // A pending selection wins over the playing channel; an index outside the list shows the
      // stream title instead of channel data.
      int idx = this.selectedChannelIndex;
      if (idx < 0) {
         idx = this.currentChannelIndex;
      }
      if (idx >= 0 && idx < this.channelList.size()) {
         Map ch = (Map) this.channelList.get(idx);
         TextView nameView = this.channelName;
         if (nameView != null) {
            String name = (String) ch.get("name");
            nameView.setText(name == null ? "" : name);
         }
         String newUrl = (String) ch.get("logoUrl");
         if (newUrl == null) {
            newUrl = "";
         }
         // The logo is reloaded only when its URL changes; an empty URL clears the image.
         if (!newUrl.equals(this.currentLogoUrl)) {
            this.currentLogoUrl = newUrl;
            ImageView logo = this.channelLogo;
            if (newUrl.length() > 0) {
               if (logo != null) {
                  BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ImageLoadTask(this, newUrl, logo, null, 1));
               }
            } else if (logo != null) {
               logo.setImageBitmap(null);
            }
         }
         String epgId = (String) ch.get("epgChannelId");
         if (epgId == null) {
            epgId = "";
         }
         // A channel with no EPG id resets the programme bounds and blanks every EPG text and bar.
         if (epgId.length() == 0) {
            this.currentEpgChannelId = "";
            this.epgStartMillis = 0L;
            this.epgEndMillis = 0L;
            TextView now = this.epgNowText;
            if (now != null) {
               now.setText(" ");
            }
            TextView next = this.epgNextText;
            if (next != null) {
               next.setText(" ");
            }
            ProgressBar bar = this.epgProgress;
            if (bar != null) {
               bar.setProgress(0);
            }
            TextView time = this.epgTimeText;
            if (time != null) {
               time.setText(" ");
            }
         } else {
            long nowMs = System.currentTimeMillis();
            boolean sameChannel = epgId.equals(this.currentEpgChannelId);
            long end = this.epgEndMillis;
            boolean pastProgramEnd = end > 0L && nowMs >= end;
            boolean pastRetryDelay = end == 0L && nowMs >= this.epgNextFetchAt;
            // Fetches when the channel changed, the known programme has ended, or none is known
            // and the retry time has passed, but never while a fetch is already running.
            if ((!sameChannel || pastProgramEnd || pastRetryDelay) && !this.epgLoading) {
               this.epgLoading = true;
               // The id is stored before the fetch, so the next refresh of the same channel does
               // not start another.
               this.currentEpgChannelId = epgId;
               BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EpgFetchTask(this, epgId, null));
               // Returns without drawing progress; the fetch is left to fill it in.
               return;
            }
            long endMs = this.epgEndMillis;
            if (endMs > 0L) {
               long startMs = this.epgStartMillis;
               if (endMs > startMs) {
                  // Progress is the fraction of the programme elapsed, clamped to 0..1 and drawn
                  // on a 0..1000 scale: start 0, end 3600000, now 900000 gives 0.25 and 250.
                  float progress = RangesKt.coerceIn((float) (nowMs - startMs) / (endMs - startMs), 0f, 1f);
                  ProgressBar bar = this.epgProgress;
                  if (bar != null) {
                     bar.setProgress((int) (progress * 1000.0F));
                  }
               }
            }
         }
      } else {
         TextView nameView = this.channelName;
         if (nameView != null) {
            String title = getPlayerManager().streamTitle;
            nameView.setText(title != null ? title : "");
         }
         TextView now = this.epgNowText;
         if (now != null) {
            now.setText(" ");
         }
         TextView next = this.epgNextText;
         if (next != null) {
            next.setText(" ");
         }
         ProgressBar bar = this.epgProgress;
         if (bar != null) {
            bar.setProgress(0);
         }
         TextView time = this.epgTimeText;
         if (time != null) {
            time.setText(" ");
         }
      }
   }

   // Redraws the focus highlight of the player controls.
   public final void updateControlStyles() {
      // Every call builds new drawables, so it can be repeated after any change to the focus
      // fields.
      float dp = getResources().getDisplayMetrics().density;
      View rewind = this.rewindButton;
      if (rewind != null) {
         GradientDrawable rewBg;
         if (this.focusedControl == 1) {
            rewBg = new GradientDrawable();
            rewBg.setColor(Color.parseColor("#3A3A4E"));
            rewBg.setCornerRadius(6.0F * dp);
            rewBg.setStroke((int) (2.0F * dp), -1);
         } else {
            rewBg = createPanelBackground(dp);
         }
         rewind.setBackground(rewBg);
      }
      View forward = this.forwardButton;
      if (forward != null) {
         GradientDrawable fwdBg;
         if (this.focusedControl == 4) {
            fwdBg = new GradientDrawable();
            fwdBg.setColor(Color.parseColor("#3A3A4E"));
            fwdBg.setCornerRadius(6.0F * dp);
            fwdBg.setStroke((int) (2.0F * dp), -1);
         } else {
            fwdBg = createPanelBackground(dp);
         }
         forward.setBackground(fwdBg);
      }
      int dotSize = (int) (8.0F * dp);
      AbsSeekBar bar = this.seekBar;
      if (bar != null) {
         if (this.focusedControl == 0) {
            int ringSize = (int) (18.0F * dp);
            // Centres the white dot inside the larger ring: at density 1 that is (18 - 8) / 2 = 5
            // px on each side.
            int inset = (ringSize - dotSize) / 2;
            GradientDrawable ring = new GradientDrawable();
            // Shape 1 is GradientDrawable.OVAL.
            ring.setShape(1);
            ring.setColor(Color.argb(46, 255, 255, 255));
            ring.setSize(ringSize, ringSize);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(1);
            dot.setColor(-1);
            dot.setSize(dotSize, dotSize);
            LayerDrawable thumb = new LayerDrawable(new GradientDrawable[]{ring, dot});
            thumb.setLayerInset(1, inset, inset, inset, inset);
            bar.setThumb(thumb);
         } else {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(1);
            dot.setColor(-1);
            dot.setSize(dotSize, dotSize);
            bar.setThumb(dot);
         }
         int activeColor = Color.parseColor("#3A3A4E");
         int normalColor = Color.argb(230, 42, 42, 58);
         // With both episodes present, index 0 is previous and 1 is next; with only a next
         // episode, index 0 is next. These buttons are restyled inside the seek-bar check, so they
         // are not touched while seekBar is null.
         boolean prevFocused = this.focusedControl == 2 && this.hasPreviousEpisode && this.episodeFocusIndex == 0;
         boolean nextFocused = this.focusedControl == 2
               && (this.hasPreviousEpisode && this.hasNextEpisode && this.episodeFocusIndex == 1
               || !this.hasPreviousEpisode && this.hasNextEpisode && this.episodeFocusIndex == 0);
         View prev = this.prevEpisodeButton;
         if (prev != null) {
            GradientDrawable prevBg = new GradientDrawable();
            prevBg.setColor(prevFocused ? activeColor : normalColor);
            prevBg.setCornerRadius(4.0F * dp);
            if (prevFocused) {
               prevBg.setStroke((int) (2.0F * dp), -1);
            }
            prev.setBackground(prevBg);
         }
         View next = this.nextEpisodeButton;
         if (next != null) {
            GradientDrawable nextBg = new GradientDrawable();
            nextBg.setColor(!nextFocused ? normalColor : activeColor);
            nextBg.setCornerRadius(4.0F * dp);
            if (nextFocused) {
               nextBg.setStroke((int) (2.0F * dp), -1);
            }
            next.setBackground(nextBg);
         }
      }
   }

   public final void updatePlayState() {
      ListenerRegistry player = getPlayerManager().activePlayer;
      if (player != null) {
         boolean buffering = player.isBuffering();
         boolean ended = player.isEnded();
         boolean playing = player.isPlaying();
         // The centre button appears, if the controls are visible, only when not buffering and
         // either paused or ended: icon 2 when ended, else 0.
         if (!buffering && (!playing || ended)) {
            IconButtonView center = this.playButton;
            if (center != null) {
               center.setIcon(ended ? 2 : 0);
            }
            if (center != null) {
               // 0 is View.VISIBLE and 8 is View.GONE.
               center.setVisibility(this.controlsVisible ? 0 : 8);
            }
         } else {
            View center = this.playButton;
            if (center != null) {
               center.setVisibility(View.GONE);
            }
         }
         IconButtonView playPause = this.fullscreenButton;
         if (playPause != null) {
            // The second button always shows the state: 2 ended, 1 playing, 0 paused.
            playPause.setIcon(ended ? 2 : (playing ? 1 : 0));
         }
      }
   }

   public final void updateProgress() {
      ListenerRegistry player = getPlayerManager().activePlayer;
      if (player != null) {
         long duration = player.getDuration();
         if (duration > 0L) {
            // While a seek preview is active the position text and bar are left as seekBy set
            // them, but the total time and buffered mark still update.
            if (!this.seeking) {
               long position = player.getCurrentPosition();
               TextView currentTime = this.currentTimeText;
               if (currentTime != null) {
                  currentTime.setText(formatDuration(position));
               }
               ProgressBar bar = this.seekBar;
               if (bar != null) {
                  bar.setProgress((int) ((float) position / duration * 1000.0F));
               }
               // Each progress update also runs the countdown check, which is what makes it appear
               // near the end.
               updateNextEpisodeCountdown(position, duration);
            }
            TextView totalTime = this.totalTimeText;
            if (totalTime != null) {
               totalTime.setText(formatDuration(duration));
            }
            ProgressBar bar = this.seekBar;
            if (bar != null) {
               // The buffered position uses the same 0..1000 scale as the main progress.
               bar.setSecondaryProgress((int) ((float) player.getBufferedPosition() / duration * 1000.0F));
            }
         }
      }
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      // Codes used here: 4 Back, 23 D-pad centre, 66 Enter, 111 Escape; action 0 is key down and 1
      // key up.
      int keyCode = event.getKeyCode();
      // volume keys keep their default handling
      if (keyCode != 24 && keyCode != 25 && keyCode != 164) {
         // With the error overlay up: on key down, Back or Escape finish the activity, centre or
         // Enter retry, and every other key is consumed; key-up events are consumed too.
         if (this.errorShown) {
            if (event.getAction() == 0) {
               int errorKeyCode = event.getKeyCode();
               if (errorKeyCode != 4) {
                  if (errorKeyCode == 23 || errorKeyCode == 66) {
                     // The retry chosen follows the failure: startup retry first, then playback
                     // retry, else a page reload.
                     if (this.startupFailed) {
                        handleSelect();
                        return true;
                     }
                     if (this.playbackFailed) {
                        if (!this.retryInProgress) {
                           this.retryInProgress = true;
                           ActivityBootstrap task = new ActivityBootstrap(this, null, 1);
                           BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                        }
                        return true;
                     }
                     reloadPage();
                     return true;
                  }
                  if (errorKeyCode != 111) {
                     return true;
                  }
               }
               finish();
               return true;
            }
         } else {
            // Outside fullscreen, or with no native focus target, keys go to the page; centre and
            // Back are rewritten before that.
            if (!getPlayerManager().fullscreen || this.focusTarget == null) {
               // the web page expects Escape for back and Enter for select
               if (event.getKeyCode() == 4) {
                  KeyEvent escape = new KeyEvent(event.getAction(), 111);
                  return getWebView().dispatchKeyEvent(escape);
               }
               if (event.getKeyCode() == 23) {
                  KeyEvent enter = new KeyEvent(event.getAction(), 66);
                  return getWebView().dispatchKeyEvent(enter);
               }
               return getWebView().dispatchKeyEvent(event);
            }
            // Back in fullscreen undoes one layer per press: the countdown, then shows hidden
            // controls, then hides them and leaves fullscreen; outside fullscreen mode it clears a
            // channel selection, then the overlay, then leaves fullscreen.
            if (event.getKeyCode() == 4 && event.getAction() == 0) {
               if (this.fullscreenMode) {
                  if (this.nextEpisodeShowing) {
                     this.countdownDismissed = true;
                     hideNextEpisode();
                     return true;
                  }
                  if (!this.controlsVisible) {
                     showControls();
                     return true;
                  }
                  hideControls();
                  getPlayerManager().exitFullscreen();
                  return true;
               }
               if (this.selectedChannelIndex >= 0) {
                  this.selectedChannelIndex = -1;
                  updateChannelInfo();
                  return true;
               }
               if (this.overlayShown) {
                  hideOverlay();
                  return true;
               }
               getPlayerManager().exitFullscreen();
               return true;
            }
            // The Back key-up is consumed so only the key-down acts; every other key keeps its
            // default handling.
            if (event.getKeyCode() != 4 || event.getAction() != 1) {
               return super.dispatchKeyEvent(event);
            }
         }
         return true;
      }
      return super.dispatchKeyEvent(event);
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      getOnBackPressedDispatcher().addCallback(this, new BackCallback(this));
      Window window = getWindow();
      int sdk = Build.VERSION.SDK_INT;
      // System-bar layout and the insets controller below are both chosen by API level, each
      // branch using the call that level provides.
      if (sdk >= 35) {
         SystemBarsHelper.configureApi35(window);
      } else if (sdk >= 30) {
         SystemBarsHelper.configureApi30(window);
      } else {
         View decorView = window.getDecorView();
         decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      }
      Window controllerWindow = getWindow();
      View decorView = getWindow().getDecorView();
      DecorViewWrapper decorWrapper = new DecorViewWrapper(decorView);
      int sdkVersion = Build.VERSION.SDK_INT;
      InsetsControllerImpl insetsController;
      if (sdkVersion >= 35) {
         insetsController = new ApiInsetsController35(controllerWindow, decorWrapper, 1);
      } else if (sdkVersion >= 30) {
         insetsController = new ApiInsetsController30(controllerWindow, decorWrapper, 1);
      } else if (sdkVersion >= 26) {
         insetsController = new LegacyInsetsController(controllerWindow, decorWrapper, 0);
      } else {
         insetsController = new ApiInsetsController30(controllerWindow, decorWrapper, 0);
      }
      insetsController.hideSystemBars();
      insetsController.enableImmersiveBehavior();
      // Keeps the display on while the activity is in front; onPause clears the flag and onResume
      // sets it again.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.rootLayout = new FrameLayout(this);
      getRootLayout().setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
      // The player manager is created and its players initialised before the WebView, so the
      // player container exists for the click listener and the loading view.
      this.playerManager = new PlayerController(this);
      getPlayerManager().initPlayers();
      View container = getPlayerManager().container;
      if (container != null) {
         container.setOnClickListener(new ClickAction(0, this));
      }
      getPlayerManager().fullscreenListener = new ConnectionBlock(1, this);
      getPlayerManager().endedCallback = new ActionTask(3, this);
      getPlayerManager().errorCallback = new ActionTask(4, this);
      getPlayerManager().exitCallback = new ActionTask(5, this);
      this.webBridge = new WebBridge(this);
      WebView wv = new WebView(this);
      WebSettings settings = wv.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setDomStorageEnabled(true);
      settings.setMediaPlaybackRequiresUserGesture(false);
      settings.setCacheMode(WebSettings.LOAD_DEFAULT);
      wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      settings.setUseWideViewPort(true);
      settings.setLoadWithOverviewMode(true);
      settings.setSupportZoom(false);
      settings.setBuiltInZoomControls(false);
      settings.setDisplayZoomControls(false);
      wv.setWebViewClient(new AppWebViewClient(this));
      wv.setWebChromeClient(new AppWebChromeClient());
      WebBridge bridge = this.webBridge;
      if (bridge == null) {
         Intrinsics.throwUninitializedPropertyAccessException("webBridge");
         throw null;
      }
      // The bridge is reachable from page scripts as window.Android.
      wv.addJavascriptInterface(bridge, "Android");
      wv.setFocusable(true);
      wv.setFocusableInTouchMode(true);
      wv.requestFocus();
      this.webView = wv;
      getRootLayout().addView(getWebView(), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
      // The WebView is added to the root before the root becomes the content view, so the page
      // fills the window under the player.
      setContentView(getRootLayout());
      if (this.networkCallback == null) {
         // Stored before registering; if anything throws, the field goes back to null so onDestroy
         // does not try to unregister it.
         NetworkCallbackImpl callback = this.networkCallback = new NetworkCallbackImpl(0, this);
         try {
            ConnectivityManager cm = (ConnectivityManager) this.connectivityManagerLazy.getValue();
            if (cm != null) {
               ConnectivityCheck.readFrom(cm);
               cm.registerNetworkCallback(new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), callback);
            }
         } catch (Exception e) {
            this.networkCallback = null;
         }
      }
      int loadingSize = (int) (48.0F * getResources().getDisplayMetrics().density);
      LoadingView loading = new LoadingView(this);
      loading.setVisibility(View.GONE);
      this.loadingView = loading;
      ViewGroup playerContainer = getPlayerManager().container;
      if (playerContainer != null) {
         // A 48 dp spinner centred (gravity 17) in the player container.
         playerContainer.addView(this.loadingView, new FrameLayout.LayoutParams(loadingSize, loadingSize, 17));
      }
      this.playerListener = new PlaybackStateListener(1, this);
      PlayerController manager = getPlayerManager();
      PlaybackStateListener listener = this.playerListener;
      // The listener goes both into the manager's list and onto the current player, so it receives
      // events from the player now playing.
      manager.listeners.add(listener);
      ListenerRegistry player = manager.activePlayer;
      if (player != null) {
         player.addListener(listener);
      }
      StartupTask startup = new StartupTask(this, null);
      // Startup runs last, after every view and callback it may use exists.
      BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, startup);
   }

   @Override
   public final void onDestroy() {
      // Pending runnables are dropped first so that none can run against the player or WebView
      // being released below.
      this.progressHandler.removeCallbacksAndMessages(null);
      this.uiHandler.removeCallbacksAndMessages(null);
      CoroutineScopeKt.cancel(this.scope, null);
      NetworkCallbackImpl callback = this.networkCallback;
      if (callback != null) {
         // Unregistering may throw; the error is ignored so the teardown carries on.
         try {
            ConnectivityManager cm = (ConnectivityManager) this.connectivityManagerLazy.getValue();
            if (cm != null) {
               cm.unregisterNetworkCallback(callback);
            }
         } catch (Exception e) {
         }
      }
      this.networkCallback = null;
      PlaybackStateListener listener = this.playerListener;
      if (listener != null) {
         getPlayerManager().removeListener(listener);
      }
      PlaybackStateListener session = this.sessionListener;
      if (session != null) {
         getPlayerManager().removeListener(session);
      }
      WebBridge bridge = this.webBridge;
      if (bridge == null) {
         Intrinsics.throwUninitializedPropertyAccessException("webBridge");
         throw null;
      }
      // The bridge's own scope is cancelled too, stopping its tasks before the WebView is
      // destroyed.
      CoroutineScopeKt.cancel(bridge.scope, null);
      getWebView().removeJavascriptInterface("Android");
      PlayerController manager = getPlayerManager();
      manager.retryHandler.removeCallbacksAndMessages(null);
      manager.checkHandler.removeCallbacks(manager.connectionCheck);
      NetworkCallbackImpl managerCallback = manager.networkCallback;
      if (managerCallback != null) {
         try {
            manager.connectivityManager.unregisterNetworkCallback(managerCallback);
         } catch (Exception e) {
         }
      }
      manager.networkCallback = null;
      // Clearing the callbacks stops late player events from calling back into this destroyed
      // activity.
      manager.endedCallback = null;
      manager.fullscreenListener = null;
      manager.errorCallback = null;
      manager.exitCallback = null;
      ListenerRegistry player = manager.activePlayer;
      if (player != null) {
         player.removeListener(manager.playerListener);
      }
      PlayerWrapper wrapper = manager.livePlayer;
      if (wrapper != null) {
         // Order matters: detach, unhook the session from the player, release the session, then
         // release the player itself.
         wrapper.detach();
         PlayerSession playerSession = wrapper.session;
         if (playerSession != null) {
            playerSession.setPlayer(null);
         }
         if (playerSession != null) {
            playerSession.release();
         }
         wrapper.player.release();
      }
      SessionHandle handle = manager.sessionHandle;
      if (handle != null) {
         handle.close();
      }
      manager.livePlayer = null;
      manager.sessionHandle = null;
      manager.activePlayer = null;
      manager.container = null;
      Thread thread = new Thread(new ServiceTask(manager, 6));
      // A daemon thread does not keep the process alive if the activity goes away.
      thread.setDaemon(true);
      thread.setName("okhttp-shutdown");
      thread.start();
      getWebView().stopLoading();
      // The WebView is stopped and destroyed only after the JavaScript interface is removed, and
      // before the superclass teardown.
      getWebView().destroy();
      super.onDestroy();
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back in fullscreen leaves fullscreen instead of closing the activity.
      if (keyCode == 4 && getPlayerManager().fullscreen) {
         getPlayerManager().exitFullscreen();
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public final void onPause() {
      PlayerController manager = getPlayerManager();
      // The player work is posted to the manager's main handler rather than run inline.
      manager.mainHandler.post(new ServiceTask(manager, 5));
      getWebView().onPause();
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      Application application = getApplication();
      ObnoLorApplication app;
      if (application instanceof ObnoLorApplication) {
         app = (ObnoLorApplication) application;
      } else {
         app = null;
      }
      // P2P is turned off only when the app's setting has it on; any throwable from the SDK is
      // swallowed so the pause always completes.
      if (app != null && (Boolean) app.getP2pManager().p2pEnabled.read()) {
         try {
            AlraVo instance = AlraVo.Companion.getInstance();
            if (instance != null) {
               instance.disableP2p();
            }
         } catch (Throwable e) {
         }
      }
      super.onPause();
   }

   @Override
   public final void onResume() {
      super.onResume();
      getWebView().onResume();
      PlayerController manager = getPlayerManager();
      manager.mainHandler.post(new ServiceTask(manager, 4));
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      Application application = getApplication();
      ObnoLorApplication app;
      if (application instanceof ObnoLorApplication) {
         app = (ObnoLorApplication) application;
      } else {
         app = null;
      }
      // Mirrors onPause: P2P is turned on again only when the setting has it on.
      if (app != null && (Boolean) app.getP2pManager().p2pEnabled.read()) {
         try {
            AlraVo instance = AlraVo.Companion.getInstance();
            if (instance != null) {
               instance.enableP2p();
            }
         } catch (Throwable e) {
         }
      }
      // Posted on the WebView so it runs after the view has resumed.
      getWebView().post(new MainActivityTask(15, this));
   }

   public final void showStatus(int resId) {
      // Goes through runOnUiThread, so any thread may call it.
      runOnUiThread(new RunOnUiTask(this, resId, 0));
   }

   public final void refreshUi() {
      runOnUiThread(new MainActivityTask(10, this));
   }

   // Applies the position collected by seekBy.
   public final void cancelSeek() {
      // The pending commit is removed first, so it cannot apply the same seek a second time.
      this.uiHandler.removeCallbacks(this.seekRunnable);
      if (this.seeking) {
         long target = this.seekPosition;
         // The flags are cleared before seeking, so a progress update caused by the seek shows the
         // real position again.
         this.seeking = false;
         this.seekStep = 0;
         this.seekCount = 0;
         ListenerRegistry player = getPlayerManager().activePlayer;
         if (player != null) {
            player.seekTo(target);
         }
      }
   }

   public final PlayerController getPlayerManager() {
      PlayerController manager = this.playerManager;
      // Kotlin lateinit check: calling this before onCreate assigns the field throws
      // UninitializedPropertyAccessException; getRootLayout and getWebView follow the same rule.
      if (manager == null) {
         Intrinsics.throwUninitializedPropertyAccessException("playerManager");
         throw null;
      }
      return manager;
   }

   public final FrameLayout getRootLayout() {
      FrameLayout layout = this.rootLayout;
      if (layout == null) {
         Intrinsics.throwUninitializedPropertyAccessException("rootLayout");
         throw null;
      }
      return layout;
   }

   public final WebView getWebView() {
      WebView wv = this.webView;
      if (wv == null) {
         Intrinsics.throwUninitializedPropertyAccessException("webView");
         throw null;
      }
      return wv;
   }

   public final void hideNextEpisode() {
      View countdown = this.nextEpisodeView;
      boolean wasFocused;
      if (countdown != null) {
         // Focus is read before hiding, since a hidden view loses its focus; only a countdown that
         // held focus hands it to focusTarget.
         wasFocused = countdown.hasFocus();
      } else {
         wasFocused = false;
      }
      if (countdown != null) {
         countdown.setVisibility(View.GONE);
      }
      this.nextEpisodeShowing = false;
      // A highlight left on the hidden countdown goes back to the seek bar.
      if (this.focusedControl == 3) {
         this.focusedControl = 0;
         updateControlStyles();
      }
      if (wasFocused) {
         View target = this.focusTarget;
         if (target != null) {
            target.requestFocus();
         }
      }
   }

   public final void hideOverlay() {
      View overlay = this.overlayLayout;
      if (overlay != null) {
         overlay.setVisibility(View.GONE);
      }
      this.overlayShown = false;
      MainActivityTask hideTask = this.overlayHideRunnable;
      Handler handler = this.uiHandler;
      // Removes both the hide and the refresh runnables, so the overlay is not redrawn after it is
      // gone.
      handler.removeCallbacks(hideTask);
      handler.removeCallbacks(this.overlayRefreshRunnable);
   }

   // The page's offline overlay (WebBridge), shown as the error overlay.
   public final ScreenNavigator navigator = new ScreenNavigator(this);

   /** Hands an async bridge answer to the page's global callback function. */
   public final void evaluateJsCallback(String callbackId, String json) {
      // Skipped once the activity is going away, because onDestroy destroys the WebView.
      if (isFinishing() || isDestroyed()) {
         return;
      }
      // Both arguments are placed into the script as code: callbackId "cb1" with json {"ok":true}
      // runs window.cb1({"ok":true}), and nothing happens if no such function exists.
      getWebView().evaluateJavascript("if(typeof window." + callbackId + "==='function')window." + callbackId + "(" + json + ")", null);
   }

   /** Puts the player container back into the root layout at index, after the page took it out. */
   public final void attachPlayerView(int index) {
      runOnUiThread(() -> {
         View container = getPlayerManager().container;
         // Only a container with no parent is added; the index is clamped to the child count, so 5
         // with two children appends at 2.
         if (container != null && container.getParent() == null) {
            getRootLayout().addView(container, Math.min(index, getRootLayout().getChildCount()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
         }
      });
   }

   public final void updateFullscreenControls() {
      if (this.prevEpisodeButton != null) {
         // Visibility follows the episode flags (0 VISIBLE, 8 GONE), then the styles are redrawn
         // because the focus mapping depends on the same flags.
         this.prevEpisodeButton.setVisibility(this.hasPreviousEpisode ? 0 : 8);
      }
      if (this.nextEpisodeButton != null) {
         this.nextEpisodeButton.setVisibility(this.hasNextEpisode ? 0 : 8);
      }
      updateControlStyles();
   }

   public final void updateTitle(String title) {
      if (this.titleText != null) {
         this.titleText.setText(title);
      }
   }

   /** Back to the page's menu once the player stopped. */
   public final void showMenu() {
      // Leaves fullscreen first, then gives focus to the page so its keys work again.
      getPlayerManager().exitFullscreen();
      getWebView().requestFocus();
   }

   /** Opens the package installer on a downloaded update. */
   public final void installApk(File apk) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // The authority is the package name plus ".fileprovider", which must match the FileProvider
      // declared in the manifest.
      intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk), "application/vnd.android.package-archive");
      // The read grant lets the installer open the content URI; a new task is added as well.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
   }

   /** The connectivity probe (ActivityBootstrap 2): the internet error if offline. */
   public final void showOfflineOverlayIfOffline() {
      // Runs the task at once on the calling thread instead of posting it.
      new MainActivityTask(3, this).run();
   }

   /** The same probe marked as a network-loss error (ActivityBootstrap 3). */
   public final void showOfflineOverlayWithProbe() {
      // Also runs synchronously on the calling thread.
      new MainActivityTask(8, this).run();
   }
}
