/*
 * Builds or dismantles the on-screen controls around the video player of a MainActivity, or syncs
 * play state with the visibility of those controls, depending on mode and show. In mode 0 with
 * show set, it pauses the web view, stretches the player container to full size, inserts a
 * key-catching layer beneath it, and then builds either a VOD control set (when the channel list
 * is empty) or a live-channel info overlay, storing every view it creates in MainActivity fields.
 * In mode 0 without show, it cancels pending callbacks, saves watch progress, removes the views it
 * added and nulls those fields, then either stops the player or gives control back to the web
 * view. Teardown decides what to remove from fullscreenMode and the stored fields, so it depends
 * on the build having set them. Mode 1 refreshes play state and then schedules hiding or shows the
 * controls.
 */
package unnamed;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obnolor.web.MainActivity;
import com.obnolor.web.R;

import java.util.Collections;

/**
 * Runnable that does one of two jobs chosen by mode: 0 builds or tears down the player overlay
 * on a MainActivity, 1 syncs play state with control visibility. The target is the MainActivity.
 */
public final class VodPlayerOverlayTask implements Runnable {
    /**
     * Selects the branch in run: 0 builds or tears down the overlay, 1 syncs controls; any other
     * value makes run do nothing.
     */
    public final int mode;
    /**
     * Cast to MainActivity in both branches of run, so any other type fails with
     * ClassCastException when the task runs.
     */
    public final Object target;
    /**
     * In mode 0, true builds the overlay and false tears it down; in mode 1 it is compared with
     * controlsVisible to choose between scheduling a hide and showing the controls.
     */
    public final boolean show;

    /**
     * Fixes mode 0, so running this task builds the overlay on target when show is true and
     * removes it when show is false.
     */
    public VodPlayerOverlayTask(boolean show, MainActivity target) {
        this.mode = 0;
        this.show = show;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                {
                    // Builds or tears down the player overlay
                    boolean show = this.show;
                    MainActivity mainActivity = (MainActivity) this.target;
                    // Fallback values: defaultTitle stands in for a null stream title, and defaultZoom for the zoom
                    // mode when the content key is empty.
                    int defaultZoom = 0;
                    String defaultTitle = "";
                    // Build path. Teardown is the else branch, and it reverses the fields and
                    // views created here.
                    if (show) {
                        // The player container is the view the overlay wraps around.
                        View view = mainActivity.getPlayerManager().container;
                        // When the container is null nothing at all happens: no overlay is built,
                        // no focus is requested and the progress runnable is not rescheduled.
                        if (view != null) {
                            // The web view is paused while the player owns the screen; only the
                            // live teardown path resumes it.
                            mainActivity.getWebView().onPause();
                            // Fresh full-size params with zero margins replace whatever layout the
                            // container had before.
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
                            layoutParams.leftMargin = 0;
                            layoutParams.topMargin = 0;
                            view.setLayoutParams(layoutParams);
                            // Raises the container above its siblings so it draws over the web
                            // view.
                            view.bringToFront();
                            // An empty channel list selects the VOD control set, and a non-empty
                            // one selects the live overlay. Teardown reads this same flag to
                            // choose which views to remove, so it must not change between build
                            // and teardown.
                            mainActivity.fullscreenMode = mainActivity.channelList.isEmpty();
                            // This full-size layer holds key focus for the player and passes key
                            // events to OverlayKeyListener.
                            FrameLayout frameLayout = new FrameLayout(mainActivity);
                            frameLayout.setBackgroundColor(-16777216);
                            frameLayout.setFocusable(true);
                            frameLayout.setFocusableInTouchMode(true);
                            frameLayout.setOnKeyListener(new OverlayKeyListener(mainActivity));
                            mainActivity.focusTarget = frameLayout;
                            // Inserted at the container's current index, so the container shifts
                            // up one slot and the layer sits directly below it. If the container
                            // is not a direct child of the root, indexOfChild returns -1 and
                            // addView appends the layer at the end instead.
                            mainActivity.getRootLayout().addView(mainActivity.focusTarget, mainActivity.getRootLayout().indexOfChild(view), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                            if (mainActivity.fullscreenMode) {
                                // Density converts dp to pixels for every size below. For example,
                                // at density 2.0, 40dp becomes 80 px.
                                float density = mainActivity.getResources().getDisplayMetrics().density;
                                mainActivity.topBar = new FrameLayout(mainActivity);
                                LinearLayout controlsBar = new LinearLayout(mainActivity);
                                controlsBar.setOrientation(LinearLayout.HORIZONTAL);
                                controlsBar.setGravity(Gravity.CENTER_VERTICAL);
                                // buttonSize is used both as the square size of each control and
                                // as the horizontal padding of the bars.
                                int buttonSize = (int) (40.0f * density);
                                int verticalPadding = (int) (28.0f * density);
                                controlsBar.setPadding(buttonSize, verticalPadding, buttonSize, verticalPadding);
                                // A top-to-bottom gradient from black at alpha 204 of 255 down to
                                // transparent shades the row of controls.
                                controlsBar.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                        new int[]{Color.argb(204, 0, 0, 0), 0}));
                                // This horizontal row is stored as bottomBar, but it is added at
                                // the top of topBar further down.
                                mainActivity.bottomBar = controlsBar;
                                // The rewind control is a panel-backed frame that wraps an icon,
                                // and the click is handled on the frame rather than on the icon.
                                FrameLayout rewindFrame = new FrameLayout(mainActivity);
                                rewindFrame.setBackground(MainActivity.createPanelBackground(density));
                                IconButtonView rewindIcon = new IconButtonView(mainActivity);
                                rewindIcon.setIcon(3);
                                rewindIcon.iconColor = mainActivity.textColor;
                                rewindIcon.backgroundColor = 0;
                                rewindFrame.addView(rewindIcon, new FrameLayout.LayoutParams(buttonSize, buttonSize));
                                rewindFrame.setClickable(true);
                                rewindFrame.setOnClickListener(new ClickAction(4, mainActivity));
                                mainActivity.rewindButton = rewindFrame;
                                mainActivity.bottomBar.addView(mainActivity.rewindButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));
                                IconButtonView zoomIcon = new IconButtonView(mainActivity);
                                // The icon follows the zoomMode currently held. It is set again
                                // after the stored zoom for this content is loaded further down.
                                zoomIcon.setIcon(mainActivity.zoomMode == 0 ? 4 : 5);
                                zoomIcon.iconColor = mainActivity.textColor;
                                zoomIcon.backgroundColor = 0;
                                mainActivity.zoomButton = zoomIcon;
                                FrameLayout zoomFrame = new FrameLayout(mainActivity);
                                zoomFrame.setBackground(MainActivity.createPanelBackground(density));
                                zoomFrame.addView(mainActivity.zoomButton, new FrameLayout.LayoutParams(buttonSize, buttonSize));
                                zoomFrame.setClickable(true);
                                zoomFrame.setOnClickListener(new ClickAction(5, mainActivity));
                                // The zoom frame is kept in the forwardButton field, and teardown
                                // nulls that field together with zoomButton.
                                mainActivity.forwardButton = zoomFrame;
                                ViewGroup.MarginLayoutParams zoomParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
                                // The 12dp spacing is reused later as the end margin of the toggle
                                // button in the seek row.
                                int spacing = (int) (12.0f * density);
                                zoomParams.setMarginStart(spacing);
                                mainActivity.bottomBar.addView(mainActivity.forwardButton, zoomParams);
                                View spacer = new View(mainActivity);
                                // The zero-size spacer with weight 1 takes up all free width,
                                // which pushes the title to the end of the row.
                                mainActivity.bottomBar.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1.0f));
                                TextView titleView = new TextView(mainActivity);
                                titleView.setTextColor(mainActivity.textColor);
                                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                                Typeface typeface = Typeface.DEFAULT;
                                titleView.setTypeface(Typeface.create(typeface, Typeface.BOLD));
                                String streamTitle = mainActivity.getPlayerManager().streamTitle;
                                // A null stream title shows defaultTitle instead.
                                titleView.setText(streamTitle != null ? streamTitle : defaultTitle);
                                titleView.setMaxLines(1);
                                // The title is limited to one line and ellipsized at the end, so a
                                // long title cannot wrap and grow the bar.
                                titleView.setEllipsize(TextUtils.TruncateAt.END);
                                mainActivity.titleText = titleView;
                                mainActivity.bottomBar.addView(mainActivity.titleText, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                                mainActivity.topBar.addView(mainActivity.bottomBar, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.TOP));
                                // The center layer holds the large play button. It is added
                                // full-size over the middle of topBar.
                                mainActivity.centerLayout = new FrameLayout(mainActivity);
                                IconButtonView playIcon = new IconButtonView(mainActivity);
                                playIcon.iconColor = mainActivity.textColor;
                                playIcon.backgroundColor = Color.argb(115, 0, 0, 0);
                                // The play button starts hidden and is only created here.
                                playIcon.setVisibility(View.GONE);
                                mainActivity.playButton = playIcon;
                                // At density 2.0 the play button is 192 px square, centered in its
                                // layer.
                                int playSize = (int) (96.0f * density);
                                mainActivity.centerLayout.addView(mainActivity.playButton, new FrameLayout.LayoutParams(playSize, playSize, 17));
                                mainActivity.topBar.addView(mainActivity.centerLayout, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                                // The bottom block holds the seek row and, when there are episode
                                // neighbours, an episode row. A gradient with alpha 230 fades
                                // upward to transparent behind it.
                                LinearLayout seekBarContainer = new LinearLayout(mainActivity);
                                seekBarContainer.setOrientation(LinearLayout.VERTICAL);
                                seekBarContainer.setGravity(Gravity.BOTTOM);
                                seekBarContainer.setPadding(buttonSize, (int) (48.0f * density), buttonSize, (int) (20.0f * density));
                                seekBarContainer.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                                        new int[]{Color.argb(230, 0, 0, 0), 0}));
                                mainActivity.seekBarContainer = seekBarContainer;
                                LinearLayout seekRow = new LinearLayout(mainActivity);
                                seekRow.setOrientation(LinearLayout.HORIZONTAL);
                                seekRow.setGravity(Gravity.CENTER_VERTICAL);
                                // The toggle icon is drawn with its own explicit colors instead of
                                // the theme textColor used by the other icons, and it is stored as
                                // fullscreenButton.
                                IconButtonView toggleIcon = new IconButtonView(mainActivity);
                                toggleIcon.iconColor = -16777216;
                                toggleIcon.backgroundColor = -1;
                                toggleIcon.setOnClickListener(new ClickAction(6, mainActivity));
                                mainActivity.fullscreenButton = toggleIcon;
                                ViewGroup.MarginLayoutParams toggleParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
                                toggleParams.setMarginEnd(spacing);
                                seekRow.addView(toggleIcon, toggleParams);
                                TextView currentTime = new TextView(mainActivity);
                                currentTime.setTextColor(mainActivity.textColor);
                                currentTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                currentTime.setTypeface(Typeface.create(typeface, Typeface.BOLD));
                                // Both time labels start with the time_zero string until playback
                                // updates them.
                                currentTime.setText(mainActivity.getString(R.string.time_zero));
                                mainActivity.currentTimeText = currentTime;
                                ViewGroup.MarginLayoutParams currentTimeParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                int smallGap = (int) (8.0f * density);
                                currentTimeParams.setMarginEnd(smallGap);
                                seekRow.addView(currentTime, currentTimeParams);
                                SeekBar seekBar = new SeekBar(mainActivity);
                                // Progress runs from 0 to 1000, so positions are handled in
                                // thousandths of the duration.
                                seekBar.setMax(1000);
                                seekBar.setProgress(0);
                                seekBar.setSecondaryProgress(0);
                                // The seek bar cannot take focus, so D-pad focus stays on the
                                // key-catching layer and seeking goes through the key listener and
                                // SeekListener.
                                seekBar.setFocusable(false);
                                seekBar.setFocusableInTouchMode(false);
                                seekBar.setSplitTrack(false);
                                seekBar.setOnSeekBarChangeListener(new SeekListener(mainActivity));
                                seekBar.setProgressTintList(ColorStateList.valueOf(-1));
                                seekBar.setSecondaryProgressTintList(ColorStateList.valueOf(Color.argb(77, 255, 255, 255)));
                                seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.argb(38, 255, 255, 255)));
                                // The thumb ring is 18dp and the dot uses the 8dp smallGap. At
                                // density 2.0 the ring is 36 px, the dot is 16 px and the inset is
                                // (36 - 16) / 2 = 10 px, which centers the dot on every side.
                                int thumbSize = (int) (18.0f * density);
                                int thumbInset = (thumbSize - smallGap) / 2;
                                // Thumb: translucent ring with a small white dot in the middle
                                GradientDrawable thumbRing = new GradientDrawable();
                                thumbRing.setShape(1);
                                thumbRing.setColor(Color.argb(46, 255, 255, 255));
                                thumbRing.setSize(thumbSize, thumbSize);
                                GradientDrawable thumbDot = new GradientDrawable();
                                thumbDot.setShape(1);
                                thumbDot.setColor(-1);
                                thumbDot.setSize(smallGap, smallGap);
                                LayerDrawable layerDrawable = new LayerDrawable(new GradientDrawable[]{thumbRing, thumbDot});
                                layerDrawable.setLayerInset(1, thumbInset, thumbInset, thumbInset, thumbInset);
                                seekBar.setThumb(layerDrawable);
                                // Clearing the thumb tint keeps the layered drawable's own colors.
                                seekBar.setThumbTintList(null);
                                // Horizontal padding of half the thumb lets the thumb reach both
                                // ends of the track without being clipped. For example, at density
                                // 2.0 the padding is 18 px on each side.
                                int halfThumb = thumbSize / 2;
                                seekBar.setPadding(halfThumb, 0, halfThumb, 0);
                                seekBar.setMinimumHeight(thumbSize);
                                mainActivity.seekBar = seekBar;
                                // Zero width with weight 1 makes the seek bar fill the space
                                // between the current-time and total-time labels, and -2 is
                                // WRAP_CONTENT for its height.
                                LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                                seekParams.gravity = Gravity.CENTER_VERTICAL;
                                seekParams.setMarginEnd(smallGap);
                                seekRow.addView(seekBar, seekParams);
                                TextView totalTime = new TextView(mainActivity);
                                totalTime.setTextColor(mainActivity.mutedTextColor);
                                totalTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                totalTime.setText(mainActivity.getString(R.string.time_zero));
                                mainActivity.totalTimeText = totalTime;
                                seekRow.addView(totalTime, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                                mainActivity.seekBarContainer.addView(seekRow, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                                // The episode row is built only when at least one neighbouring
                                // episode exists. Each button's field stays unset when that
                                // neighbour is missing.
                                if (mainActivity.hasPreviousEpisode || mainActivity.hasNextEpisode) {
                                    LinearLayout episodeRow = new LinearLayout(mainActivity);
                                    episodeRow.setOrientation(LinearLayout.HORIZONTAL);
                                    episodeRow.setGravity(Gravity.CENTER);
                                    if (mainActivity.hasPreviousEpisode) {
                                        TextView prevButton = new TextView(mainActivity);
                                        prevButton.setText(mainActivity.getString(R.string.btn_anterior));
                                        prevButton.setTextColor(mainActivity.textColor);
                                        prevButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                        prevButton.setTypeface(Typeface.DEFAULT_BOLD);
                                        prevButton.setLetterSpacing(0.05f);
                                        GradientDrawable prevBackground = new GradientDrawable();
                                        prevBackground.setColor(Color.argb(230, 42, 42, 58));
                                        prevBackground.setCornerRadius(4.0f * density);
                                        prevButton.setBackground(prevBackground);
                                        int horizontalPadding = (int) (24.0f * density);
                                        int buttonPadding = (int) (10.0f * density);
                                        prevButton.setPadding(horizontalPadding, buttonPadding, horizontalPadding, buttonPadding);
                                        prevButton.setOnClickListener(new ClickAction(7, mainActivity));
                                        mainActivity.prevEpisodeButton = prevButton;
                                        ViewGroup.MarginLayoutParams prevParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                        // The 16dp gap after the previous button is added only
                                        // when a next button follows it. Otherwise the single
                                        // button has no trailing margin.
                                        prevParams.setMarginEnd(mainActivity.hasNextEpisode ? (int) (16.0f * density) : 0);
                                        episodeRow.addView(prevButton, prevParams);
                                    }
                                    if (mainActivity.hasNextEpisode) {
                                        TextView nextButton = new TextView(mainActivity);
                                        nextButton.setText(mainActivity.getString(R.string.btn_proximo));
                                        nextButton.setTextColor(mainActivity.textColor);
                                        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                                        nextButton.setTypeface(Typeface.DEFAULT_BOLD);
                                        nextButton.setLetterSpacing(0.05f);
                                        GradientDrawable nextBackground = new GradientDrawable();
                                        nextBackground.setColor(Color.argb(230, 42, 42, 58));
                                        nextBackground.setCornerRadius(4.0f * density);
                                        nextButton.setBackground(nextBackground);
                                        int horizontalPadding = (int) (24.0f * density);
                                        int buttonPadding = (int) (10.0f * density);
                                        nextButton.setPadding(horizontalPadding, buttonPadding, horizontalPadding, buttonPadding);
                                        nextButton.setOnClickListener(new ClickAction(8, mainActivity));
                                        mainActivity.nextEpisodeButton = nextButton;
                                        // The next button uses default params, which gives it no
                                        // trailing margin.
                                        episodeRow.addView(nextButton);
                                    }
                                    LinearLayout.LayoutParams episodeRowParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                                    episodeRowParams.topMargin = (int) (10.0f * density);
                                    mainActivity.seekBarContainer.addView(episodeRow, episodeRowParams);
                                }
                                // The seek block is anchored to the bottom of topBar, opposite the
                                // top row.
                                mainActivity.topBar.addView(mainActivity.seekBarContainer, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));
                                // The next-episode button is created hidden but focusable. It is
                                // not placed in topBar; it is attached directly to the root layout
                                // below.
                                TextView nextEpisode = new TextView(mainActivity);
                                nextEpisode.setTextColor(mainActivity.textColor);
                                nextEpisode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                                nextEpisode.setTypeface(Typeface.DEFAULT_BOLD);
                                nextEpisode.setLetterSpacing(0.05f);
                                GradientDrawable gradientDrawable = new GradientDrawable();
                                gradientDrawable.setColor(Color.parseColor("#3A3A4E"));
                                gradientDrawable.setCornerRadius(6.0f * density);
                                gradientDrawable.setStroke((int) (2.0f * density), -1);
                                nextEpisode.setBackground(gradientDrawable);
                                int nextHorizontalPadding = (int) (24.0f * density);
                                int nextVerticalPadding = (int) (14.0f * density);
                                nextEpisode.setPadding(nextHorizontalPadding, nextVerticalPadding, nextHorizontalPadding, nextVerticalPadding);
                                nextEpisode.setVisibility(View.GONE);
                                nextEpisode.setFocusable(true);
                                nextEpisode.setClickable(true);
                                nextEpisode.setOnClickListener(new ClickAction(9, mainActivity));
                                mainActivity.nextEpisodeView = nextEpisode;
                                // topBar starts hidden even though it is fully built.
                                mainActivity.topBar.setVisibility(View.GONE);
                                // The playback listener is registered with the player manager's
                                // list and, when one exists, with the active player too. Teardown
                                // removes it through removeListener and clears sessionListener.
                                mainActivity.sessionListener = new PlaybackStateListener(0, mainActivity);
                                PlayerController playerManager = mainActivity.getPlayerManager();
                                PlaybackStateListener listener = mainActivity.sessionListener;
                                playerManager.listeners.add(listener);
                                ListenerRegistry activePlayer = playerManager.activePlayer;
                                if (activePlayer != null) {
                                    activePlayer.addListener(listener);
                                }
                                // Added without an index, topBar is appended last, so it draws
                                // above the container and the key layer.
                                mainActivity.getRootLayout().addView(mainActivity.topBar, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                                float currentDensity = mainActivity.getResources().getDisplayMetrics().density;
                                View nextEpisodeView = mainActivity.nextEpisodeView;
                                if (nextEpisodeView != null) {
                                    // Move the next-episode button to the bottom-right corner of the root layout
                                    ViewParent parent = nextEpisodeView.getParent();
                                    ViewGroup viewGroup;
                                    if (parent instanceof ViewGroup) {
                                        viewGroup = (ViewGroup) parent;
                                    } else {
                                        viewGroup = null;
                                    }
                                    if (viewGroup != null) {
                                        viewGroup.removeView(nextEpisodeView);
                                    }
                                    ViewGroup rootLayout = mainActivity.getRootLayout();
                                    FrameLayout.LayoutParams nextEpisodeParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                    nextEpisodeParams.gravity = Gravity.END | Gravity.BOTTOM;
                                    // Both margins are 40dp. For example, at density 2.0 the
                                    // button sits 80 px in from the right and bottom edges.
                                    nextEpisodeParams.bottomMargin = nextEpisodeParams.rightMargin = (int) (currentDensity * 40.0f);
                                    rootLayout.addView(nextEpisodeView, nextEpisodeParams);
                                }
                                // Removing before posting leaves at most one pending epgRunnable
                                // in the queue.
                                mainActivity.uiHandler.removeCallbacks(mainActivity.epgRunnable);
                                mainActivity.uiHandler.post(mainActivity.epgRunnable);
                                // The zoom mode is stored per content in the "vod-zoom"
                                // preferences. An empty key falls back to defaultZoom, which is 0, so the
                                // mode is not read from preferences.
                                String zoomKey = MainActivity.normalizeContentKey(mainActivity.contentId);
                                // A stored key that is missing also yields 0 through the getInt
                                // default.
                                mainActivity.zoomMode = zoomKey.length() != 0 ? mainActivity.getSharedPreferences("vod-zoom", Context.MODE_PRIVATE).getInt(zoomKey, 0) : defaultZoom;
                                PlayerController zoomManager = mainActivity.getPlayerManager();
                                int zoomMode = mainActivity.zoomMode;
                                // The loaded zoom mode is handed to the player through a
                                // DelayedCall posted on its main handler, so it takes effect
                                // asynchronously.
                                zoomManager.mainHandler.post(new DelayedCall(zoomMode, 3, zoomManager));
                                IconButtonView zoomButton = mainActivity.zoomButton;
                                if (zoomButton != null) {
                                    // Refreshes the icon chosen earlier so it matches the zoom
                                    // mode just loaded.
                                    zoomButton.setIcon(mainActivity.zoomMode == 0 ? 4 : 5);
                                }
                                // Controls are shown only after every field they use has been
                                // assigned.
                                mainActivity.showControls();
                            } else {
                                // Live path. It builds an info panel instead of playback controls.
                                float density = mainActivity.getResources().getDisplayMetrics().density;
                                FrameLayout overlay = new FrameLayout(mainActivity);
                                // The overlay starts hidden and cannot take focus or clicks, so
                                // key focus stays on the key layer.
                                overlay.setVisibility(View.GONE);
                                overlay.setFocusable(false);
                                overlay.setFocusableInTouchMode(false);
                                overlay.setClickable(false);
                                mainActivity.overlayLayout = overlay;
                                View shade = new View(mainActivity);
                                shade.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                                        new int[]{Color.argb(242, 0, 0, 0), 0}));
                                FrameLayout.LayoutParams shadeParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
                                // The shade's top margin is half the screen height, so it darkens
                                // only the lower half. For example, a 1080 px tall screen gives a
                                // 540 px margin.
                                shadeParams.topMargin = (int) (mainActivity.getResources().getDisplayMetrics().heightPixels * 0.5f);
                                mainActivity.overlayLayout.addView(shade, shadeParams);
                                LinearLayout outerLayout = new LinearLayout(mainActivity);
                                outerLayout.setOrientation(LinearLayout.VERTICAL);
                                int sidePadding = (int) (40.0f * density);
                                outerLayout.setPadding(sidePadding, 0, sidePadding, (int) (32.0f * density));
                                LinearLayout panel = new LinearLayout(mainActivity);
                                panel.setOrientation(LinearLayout.HORIZONTAL);
                                panel.setGravity(Gravity.CENTER_VERTICAL);
                                GradientDrawable panelBackground = new GradientDrawable();
                                panelBackground.setColor(Color.argb(191, 10, 10, 20));
                                panelBackground.setCornerRadius(12.0f * density);
                                panel.setBackground(panelBackground);
                                int panelHorizontal = (int) (20.0f * density);
                                int panelVertical = (int) (16.0f * density);
                                panel.setPadding(panelHorizontal, panelVertical, panelHorizontal, panelVertical);
                                // The rounded info panel is kept in errorLayout, and teardown
                                // nulls it with the rest.
                                mainActivity.errorLayout = panel;
                                ImageView logoView = new ImageView(mainActivity);
                                logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                GradientDrawable logoBackground = new GradientDrawable();
                                logoBackground.setColor(Color.parseColor("#0E0E1A"));
                                float logoRadius = 10.0f * density;
                                logoBackground.setCornerRadius(logoRadius);
                                logoView.setBackground(logoBackground);
                                // Clipping to the outline from RoundOutlineProvider lets the logo
                                // image follow the rounded background.
                                logoView.setClipToOutline(true);
                                logoView.setOutlineProvider(new RoundOutlineProvider(density));
                                mainActivity.channelLogo = logoView;
                                int logoSize = (int) (72.0f * density);
                                ViewGroup.MarginLayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
                                logoParams.setMarginEnd(panelHorizontal);
                                mainActivity.errorLayout.addView(mainActivity.channelLogo, logoParams);
                                LinearLayout infoLayout = new LinearLayout(mainActivity);
                                infoLayout.setOrientation(LinearLayout.VERTICAL);
                                infoLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                                LinearLayout nameRow = new LinearLayout(mainActivity);
                                nameRow.setOrientation(LinearLayout.HORIZONTAL);
                                nameRow.setGravity(Gravity.CENTER_VERTICAL);
                                TextView nameView = new TextView(mainActivity);
                                int textColor = mainActivity.textColor;
                                nameView.setTextColor(textColor);
                                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32.0f);
                                Typeface typeface = Typeface.DEFAULT_BOLD;
                                nameView.setTypeface(typeface);
                                nameView.setMaxLines(1);
                                TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
                                nameView.setEllipsize(truncateAt);
                                // The channel name is capped at 55% of screen width so the badge
                                // next to it stays visible. For example, a 1920 px wide screen
                                // gives 1056 px.
                                nameView.setMaxWidth((int) (nameView.getResources().getDisplayMetrics().widthPixels * 0.55f));
                                mainActivity.channelName = nameView;
                                nameRow.addView(nameView, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                                TextView liveBadge = new TextView(mainActivity);
                                liveBadge.setText(mainActivity.getString(R.string.badge_ao_vivo));
                                liveBadge.setTextColor(textColor);
                                liveBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                                liveBadge.setTypeface(typeface);
                                GradientDrawable badgeBackground = new GradientDrawable();
                                badgeBackground.setColor(Color.argb(31, 240, 240, 240));
                                float badgeRadius = 4.0f * density;
                                badgeBackground.setCornerRadius(badgeRadius);
                                liveBadge.setBackground(badgeBackground);
                                // Badge padding reuses the 10dp logo radius and the 4dp badge
                                // radius, cut to int. At density 2.0 that is 20 px horizontally
                                // and 8 px vertically.
                                int badgeHorizontal = (int) logoRadius;
                                int badgeVertical = (int) badgeRadius;
                                liveBadge.setPadding(badgeHorizontal, badgeVertical, badgeHorizontal, badgeVertical);
                                ViewGroup.MarginLayoutParams badgeParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                // The badge's start margin reuses the panel's 16dp vertical
                                // padding value.
                                badgeParams.setMarginStart(panelVertical);
                                nameRow.addView(liveBadge, badgeParams);
                                infoLayout.addView(nameRow);
                                TextView nowView = new TextView(mainActivity);
                                int mutedTextColor = mainActivity.mutedTextColor;
                                nowView.setTextColor(mutedTextColor);
                                nowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                                nowView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                                nowView.setMaxLines(1);
                                nowView.setMinLines(1);
                                nowView.setEllipsize(truncateAt);
                                // A single space combined with setMinLines keeps each line's
                                // height reserved before EPG data arrives, so the panel does not
                                // jump when text fills in.
                                nowView.setText(" ");
                                mainActivity.epgNowText = nowView;
                                LinearLayout.LayoutParams nowParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                                // The 6dp gap is stored in lineGap and reused as the top margin of
                                // the time line.
                                int lineGap = nowParams.topMargin = (int) (6.0f * density);
                                infoLayout.addView(nowView, nowParams);
                                TextView nextView = new TextView(mainActivity);
                                nextView.setTextColor(mutedTextColor);
                                nextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                                nextView.setMaxLines(2);
                                nextView.setMinLines(2);
                                nextView.setEllipsize(truncateAt);
                                nextView.setText(" ");
                                mainActivity.epgNextText = nextView;
                                LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                                nextParams.topMargin = badgeVertical;
                                infoLayout.addView(nextView, nextParams);
                                ProgressBar progressBar = new ProgressBar(mainActivity, null, android.R.attr.progressBarStyleHorizontal);
                                // Like the seek bar, the EPG progress bar uses a 0 to 1000 scale.
                                progressBar.setMax(1000);
                                progressBar.setProgress(0);
                                progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#1DB1C1")));
                                progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#1A1A2E")));
                                int progressHeight = (int) (3.0f * density);
                                progressBar.setMinimumHeight(progressHeight);
                                mainActivity.epgProgress = progressBar;
                                LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(MATCH_PARENT, progressHeight);
                                // The progress bar's top margin reuses the 10dp badge padding.
                                progressParams.topMargin = badgeHorizontal;
                                infoLayout.addView(progressBar, progressParams);
                                TextView timeView = new TextView(mainActivity);
                                timeView.setTextColor(Color.argb(140, 138, 138, 158));
                                timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                                timeView.setMaxLines(1);
                                timeView.setMinLines(1);
                                timeView.setText(" ");
                                mainActivity.epgTimeText = timeView;
                                LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                                timeParams.topMargin = lineGap;
                                infoLayout.addView(timeView, timeParams);
                                mainActivity.errorLayout.addView(infoLayout);
                                outerLayout.addView(mainActivity.errorLayout);
                                mainActivity.overlayLayout.addView(outerLayout, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));
                                // Channel info is filled in before the overlay is attached to the
                                // root.
                                mainActivity.updateChannelInfo();
                                mainActivity.getRootLayout().addView(mainActivity.overlayLayout, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                            }
                            // Both paths end here with focus on the key layer, so the remote's
                            // keys reach OverlayKeyListener.
                            mainActivity.focusTarget.requestFocus();
                            // The progress runnable is rescheduled to run after 10 seconds, and
                            // removing it first avoids duplicate posts. Teardown cancels it before
                            // saving progress.
                            Handler backgroundHandler = mainActivity.progressHandler;
                            ActivityRequest progressRunnable = mainActivity.progressRunnable;
                            backgroundHandler.removeCallbacks(progressRunnable);
                            backgroundHandler.postDelayed(progressRunnable, 10000L);
                        }
                    } else {
                        // Cancelling the scheduled progress task first keeps it from firing during
                        // teardown, and the current progress is then saved directly.
                        mainActivity.progressHandler.removeCallbacks(mainActivity.progressRunnable);
                        mainActivity.saveWatchProgress();
                        mainActivity.refreshUi();
                        mainActivity.hideNextEpisode();
                        Handler handler = mainActivity.uiHandler;
                        handler.removeCallbacks(mainActivity.epgRunnable);
                        // The next-episode button is removed from whatever parent holds it, but
                        // its field keeps the reference.
                        View nextEpisodeView = mainActivity.nextEpisodeView;
                        if (nextEpisodeView != null) {
                            ViewParent episodeParent = nextEpisodeView.getParent();
                            ViewGroup episodeGroup;
                            if (episodeParent instanceof ViewGroup) {
                                episodeGroup = (ViewGroup) episodeParent;
                            } else {
                                episodeGroup = null;
                            }
                            if (episodeGroup != null) {
                                episodeGroup.removeView(nextEpisodeView);
                            }
                        }
                        mainActivity.countdownDismissed = false;
                        // The flag recorded at build time decides which set of views and callbacks
                        // is torn down here.
                        if (mainActivity.fullscreenMode) {
                            // These three callbacks exist only for the VOD controls, so they are
                            // cancelled before the views they touch are detached and nulled.
                            handler.removeCallbacks(mainActivity.hideControlsRunnable);
                            handler.removeCallbacks(mainActivity.refreshRunnable);
                            handler.removeCallbacks(mainActivity.seekRunnable);
                            // The listener is removed from the player before the field is cleared,
                            // which undoes the registration made during build.
                            PlaybackStateListener listener = mainActivity.sessionListener;
                            if (listener != null) {
                                mainActivity.getPlayerManager().removeListener(listener);
                            }
                            mainActivity.sessionListener = null;
                            FrameLayout topBar = mainActivity.topBar;
                            if (topBar != null) {
                                mainActivity.getRootLayout().removeView(topBar);
                            }
                            mainActivity.topBar = null;
                            mainActivity.bottomBar = null;
                            mainActivity.titleText = null;
                            mainActivity.centerLayout = null;
                            mainActivity.playButton = null;
                            mainActivity.seekBarContainer = null;
                            mainActivity.fullscreenButton = null;
                            mainActivity.rewindButton = null;
                            mainActivity.forwardButton = null;
                            mainActivity.zoomButton = null;
                            PlayerController playerManager = mainActivity.getPlayerManager();
                            // Zoom is reset on the player through its main handler, and the stored
                            // mode goes back to 0.
                            playerManager.mainHandler.post(new DelayedCall(0, 3, playerManager));
                            mainActivity.zoomMode = 0;
                            mainActivity.prevEpisodeButton = null;
                            mainActivity.nextEpisodeButton = null;
                            // All seek and focus bookkeeping returns to zero so a later build
                            // starts clean.
                            mainActivity.seekPosition = 0;
                            mainActivity.seekCount = 0;
                            mainActivity.seekStep = 0;
                            mainActivity.focusedControl = 0;
                            mainActivity.seeking = false;
                            mainActivity.lastSeekTime = 0L;
                            mainActivity.currentTimeText = null;
                            mainActivity.totalTimeText = null;
                            mainActivity.seekBar = null;
                            mainActivity.controlsVisible = false;
                        } else {
                            // Live path: the pending overlay-hide callback is cancelled before the
                            // overlay is detached and its view fields are cleared.
                            handler.removeCallbacks(mainActivity.overlayHideRunnable);
                            FrameLayout overlay = mainActivity.overlayLayout;
                            if (overlay != null) {
                                mainActivity.getRootLayout().removeView(overlay);
                            }
                            mainActivity.hideOverlay();
                            mainActivity.overlayLayout = null;
                            mainActivity.errorLayout = null;
                            mainActivity.channelLogo = null;
                            mainActivity.channelName = null;
                            mainActivity.epgNowText = null;
                            mainActivity.epgNextText = null;
                            mainActivity.epgProgress = null;
                            mainActivity.epgTimeText = null;
                            // The cached logo URL is reset to an empty string rather than null.
                            mainActivity.currentLogoUrl = "";
                        }
                        // The mode is read before the flag is cleared, so the branch below still
                        // follows the build-time mode.
                        boolean wasFullscreen = mainActivity.fullscreenMode;
                        mainActivity.fullscreenMode = false;
                        // VOD path: player state is reset and playback stopped, then ActionTask is
                        // sent through a DispatchRunnable on the player's handler. The key layer
                        // and the paused web view are left as they are on this path.
                        if (wasFullscreen) {
                            PlayerController playerManager = mainActivity.getPlayerManager();
                            ActionTask action = new ActionTask(0, mainActivity);
                            playerManager.resetState();
                            playerManager.stop();
                            playerManager.mainHandler.post(new DispatchRunnable(24, action));
                        } else {
                            // Live path: the key layer is removed and the web view gets back focus
                            // and resumes.
                            FrameLayout focusTarget = mainActivity.focusTarget;
                            if (focusTarget != null) {
                                mainActivity.getRootLayout().removeView(focusTarget);
                            }
                            mainActivity.focusTarget = null;
                            // With the channel list emptied, a later build with no new list sees
                            // isEmpty and picks the VOD controls.
                            mainActivity.channelList = Collections.emptyList();
                            // Both channel indices go to -1, meaning no channel is current or
                            // selected.
                            mainActivity.currentChannelIndex = -1;
                            mainActivity.selectedChannelIndex = -1;
                            mainActivity.showStatus(0);
                            mainActivity.getWebView().onResume();
                            mainActivity.getWebView().requestFocus();
                            // A follow-up MainActivityTask is posted 500 ms after the web view
                            // resumes.
                            handler.postDelayed(new MainActivityTask(11, mainActivity), 500L);
                        }
                    }
                    return;
                }
            // Mode 1 refreshes play state and then reconciles the controls.
            case 1:
                {
                    // Syncs the play state and the controls visibility
                    MainActivity mainActivity = (MainActivity) this.target;
                    boolean show = this.show;
                    // Play state is updated before the visibility checks, in every case.
                    mainActivity.updatePlayState();
                    // The two conditions exclude each other. Show with visible controls schedules
                    // an auto-hide, no show with hidden controls reveals them, and the other two
                    // combinations change nothing more.
                    if (show && mainActivity.controlsVisible) {
                        mainActivity.scheduleHideControls();
                    }
                    if (!show && !mainActivity.controlsVisible) {
                        mainActivity.showControls();
                    }
                    return;
                }
        }
    }

    /**
     * General constructor. The target is a MainActivity.
     */
    public VodPlayerOverlayTask(Object target, boolean show, int mode) {
        this.mode = mode;
        this.target = target;
        this.show = show;
    }
}
