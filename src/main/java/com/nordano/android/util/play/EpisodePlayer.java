/*
 * Wraps a Media3 ExoPlayer that plays one video, either streamed or downloaded, inside a
 * PlayerView found in the Activity passed as context. It also runs the subtitle menu, the subtitle
 * style settings, the episode bottom sheet, and saving of continue-watching progress. The
 * constructor builds the player and attaches the cue, state, error, touch and button listeners.
 * After that, the caller starts playback through setup() for streamed content or
 * loadDownloadedVideo() for downloads. Subtitle cues are drawn into a separate TextView rather
 * than the PlayerView's own subtitle view. Their size, color and font are kept in the "sub_pref"
 * SharedPreferences and applied to both that TextView and the style dialog's preview. release()
 * saves progress for streamed playback before releasing the player, and every public playback
 * method checks isReleased() first.
 */
package com.nordano.android.util.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.core.content.res.ResourcesCompat;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.LinkParser;
import com.nordano.android.util.PlayerSettingsUtil;
import com.nordano.android.util.adapter.ServerTvAdapter;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.animation.ScaleTouchFeedback;
import com.nordano.android.util.animation.BannerAnimations;
import com.nordano.android.util.download.DownloadConfig;
import com.nordano.android.util.download.DownloadTracker;
import com.nordano.android.util.miscellaneous.PaddedSnapHelper;
import com.nordano.android.util.miscellaneous.RunOnceGuard;
import com.nordano.android.util.ui.dialog.ActionDialog;
import com.nordano.android.util.user.ContinueWatching;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import decoration.SpaceItemDecoration;
import app.res.AppResources;

/**
 * Every use of context in this class casts it to Activity, so constructing it with any other
 * Context fails with a ClassCastException at the first findViewById.
 */
public class EpisodePlayer {

    /**
     * Built once in the constructor and never replaced. After release() it stays in place but
     * released, which is why play, pause, isPlaying and isPlaybackReady all check isReleased().
     */
    private final ExoPlayer player;
    /**
     * Assigned in showSubtitleDialog and written by SubtitleAdapter when a row is tapped, so it is
     * only valid after a non-empty subtitle list has been loaded.
     */
    private TextView selectedLabel;
    private final PlayerView playerView;
    private final Context context;
    /**
     * Receives the text of the first cue in each cue group from the onCues listener. Its size,
     * color and typeface come from the saved subtitle style.
     */
    private final TextView subtitleView;
    private final boolean isDownloaded;
    /**
     * String map that drives the whole player. Keys read include referer, video, title, url,
     * poster, type, type_cw, year, vtt, seekTo, cwData, episode_int, episode_number, episode_name,
     * season_int and season_number. Several reads go through requireNonNull or parseInt and throw
     * if the key is missing or malformed.
     */
    private final HashMap<String, String> extras;
    private RunOnceGuard labelGuard;
    /**
     * Built in showSubtitleDialog and shown again by showSubtitleMenu. Both the adapter's row
     * click and showSubtitleStyleDialog dismiss it.
     */
    private Dialog subtitleDialog;
    /**
     * Set by loadVideo. loadSubtitle reads it to rebuild the media item with a subtitle attached.
     */
    private String videoUrl;
    /**
     * settingsLayout is the selected-subtitle panel inside subtitleDialog. labelContainer is the
     * view that the episode banner animates into, and it is assigned only when the episode sheet
     * is set up.
     */
    private LinearLayout settingsLayout, labelContainer;
    /**
     * Ordered list of subtitle entries, each with "label" and "url" keys and English entries
     * first. SubtitleAdapter holds this same list object, so positions in the adapter index
     * straight into it.
     */
    private final ArrayList<HashMap<String, String>> subtitles = new ArrayList<>();

    /**
     * Builds the player, binds it to the PlayerView identified by playerViewId, and wires the cue,
     * state and error listeners plus the close and rotation buttons. The loader ProgressBar is
     * shown while buffering and hidden on ready, ended or error.
     */
    @SuppressLint("ClickableViewAccessibility")
    @OptIn(markerClass = UnstableApi.class)
    public EpisodePlayer(
            Context context,
            boolean isDownloaded,
            HashMap<String, String> extras,
            int playerViewId,
            ProgressBar loader,
            TextView subtitleView
    ) {
        this.context = context;
        this.subtitleView = subtitleView;
        this.isDownloaded = isDownloaded;
        this.extras = extras;

        // Player
        if (isDownloaded) {
            // Downloaded playback uses no custom track selector, so setTextTrackEnabled only acts
            // if getTrackSelector() still returns a DefaultTrackSelector.
            player =
                    new ExoPlayer.Builder(context)
                            .setSeekBackIncrementMs(10_000L)
                            .setSeekForwardIncrementMs(10_000L)
                            .setHandleAudioBecomingNoisy(true)
                            .setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
                            .setMediaSourceFactory(
                                    new DefaultMediaSourceFactory(context)
                                            .setDataSourceFactory(
                                                    DownloadConfig.createCacheDataSourceFactory(
                                                            context
                                                    )
                                            )
                            )
                            .build();
        } else {
            // Streamed playback uses the app's track selector, load control and data source
            // factory. The data source factory gets the "referer" extra, and the player gets a
            // 5000 ms release timeout.
            player =
                    new ExoPlayer.Builder(context)
                            .setSeekBackIncrementMs(10_000L)
                            .setSeekForwardIncrementMs(10_000L)
                            .setHandleAudioBecomingNoisy(true)
                            .setTrackSelector(PlayerSettingsUtil.createTrackSelector(context))
                            .setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
                            .setMediaSourceFactory(
                                    PlayerSettingsUtil.createDataSourceFactory(
                                            context,
                                            extras.get("referer")
                                    )
                            )
                            .setLoadControl(PlayerSettingsUtil.createLoadControl())
                            .setReleaseTimeoutMs(5000L)
                            .build();
            // Only streamed playback gets a labelGuard. With labelGuard null, reportEpisodeLabels
            // does nothing for downloaded content.
            labelGuard = new RunOnceGuard();
        }

        // The PlayerView is looked up in the Activity's content view, so playerViewId must belong
        // to that layout.
        playerView = ((Activity) context).findViewById(playerViewId);
        playerView.setPlayer(player);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // The built-in subtitle view is hidden so cues appear only in the external subtitleView
        // filled by onCues, and are not drawn twice.
        if (playerView.getSubtitleView() != null) playerView
                .getSubtitleView()
                .setVisibility(View.GONE);

        // Pinch gestures go to ScaleListener, which switches between zoom and fit resize modes
        // when the pinch ends.
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(
                context,
                new ScaleListener()
        );

        // onTouchEvent always returns false, so the PlayerView still handles the touch itself, for
        // example to show or hide its controller, after the scale detector has seen it.
        playerView.setOnTouchListener(
                (view, event) -> onTouchEvent(scaleGestureDetector, view, event)
        );

        // Listener
        player.addListener(
                new Player.Listener() {
                    @Override
                    public void onCues(
                            @NonNull CueGroup cues
                    ) {
                        // Only the first cue of the group is shown, and any further simultaneous
                        // cues are dropped. An empty group hides the TextView so the last line
                        // does not linger.
                        List<Cue> cueList = cues.cues;
                        if (!cueList.isEmpty()) {
                            Cue cue = cueList.get(0);
                            subtitleView.setText(cue.text);
                            subtitleView.setVisibility(View.VISIBLE);
                        } else {
                            subtitleView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        // READY and ENDED hide the loader and trigger the one-time episode banner.
                        // Every other state, such as IDLE and BUFFERING, shows the loader.
                        if (
                                playbackState == Player.STATE_READY ||
                                        playbackState == Player.STATE_ENDED
                        ) {
                            loader.setVisibility(View.GONE);
                            reportEpisodeLabels();
                        } else {
                            loader.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPlayerError(
                            @NonNull PlaybackException error
                    ) {
                        loader.setVisibility(View.GONE);

                        // The dialog cannot be cancelled, so the user must choose exit or, for
                        // streamed playback, retry.
                        ActionDialog dialog = new ActionDialog(context);
                        dialog
                                .setMessage(
                                        context.getString(
                                                AppResources.StringIds.playbackErrorMessage
                                        )
                                )
                                .setTitle(
                                        context.getString(
                                                AppResources.StringIds.playbackErrorTitle
                                        )
                                )
                                .setCancelable(false)
                                .setNegativeButton(
                                        context.getString(
                                                AppResources.StringIds.exit
                                        ),
                                        () -> finishActivity(context)
                                );

                        // Retry is offered only for streamed playback. A downloaded item gets only
                        // the exit button.
                        if (!isDownloaded) {
                            dialog.setNeutralButton(
                                    context.getString(
                                            AppResources.StringIds.retry
                                    ),
                                    this::resumePlayback
                            );
                        }

                        dialog.show();
                    }

                    // Releasing before finish() lets release() save continue-watching progress
                    // while the player still reports its position.
                    private void finishActivity(
                            Context context
                    ) {
                        release();
                        if (
                                ! ((Activity) context).isFinishing()
                        ) ((Activity) context).finish();
                    }

                    // prepare() after an error makes the player load the current media item again,
                    // and playWhenReady starts it once it is ready.
                    private void resumePlayback() {
                        player.setPlayWhenReady(true);
                        player.prepare();
                    }
                }
        );

        // Controls
        final View closeButton = playerView.findViewById(
                AppResources.ViewIds.closeButton
        );

        // One-element array so the rotation button's lambda can flip the lock state that
        // toggleOrientation reads and writes.
        final boolean[] rotationLocked = { false };

        AlphaTouchFeedback.attachFeedback(
                closeButton,
                v -> {
                    closeAndFinish(context, v);
                }
        );

        final View rotationButton = playerView.findViewById(
                AppResources.ViewIds.rotateButton
        );

        AlphaTouchFeedback.attachFeedback(
                rotationButton,
                v -> {
                    toggleOrientation(rotationLocked, context, v);
                }
        );

        // Loader popup
        new Handler().postDelayed(() -> showLoadingToast(context), 50000);
    }

    /**
     * Does nothing with zero or one episode, so the episodes button, the next-episode button and
     * labelContainer are only set up for multi-episode seasons. The sheet is hideable with no
     * collapsed state, so it only moves between hidden and expanded.
     */
    private void setupEpisodeSheet(ArrayList<HashMap<String, String>> episodes) {
        if (episodes.size() <= 1) return;
        final Activity activity = (Activity) context;

        labelContainer = activity.findViewById(
                AppResources.ViewIds.episodeLabelContainer
        );

        // Holds the isPlaying() result taken when the sheet expands. That value decides whether
        // play() runs when the sheet hides again.
        final boolean[] isPlaying = { false };

        View episodeSheet = activity.findViewById(
                AppResources.ViewIds.episodeSheet
        );
        View overlay = activity.findViewById(
                AppResources.ViewIds.sheetOverlay
        );

        // The behavior comes from the sheet view's layout params, so episodeSheet must sit inside
        // a CoordinatorLayout with a BottomSheetBehavior attached.
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(
                episodeSheet
        );
        behavior.setHideable(true);
        behavior.setSkipCollapsed(true);
        // The sheet is put into the hidden state before its view is made visible, so it starts out
        // of sight until expandSheet opens it.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        episodeSheet.setVisibility(View.VISIBLE);

        behavior.addBottomSheetCallback(
                new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(
                            @NonNull View bottomSheet, int newState
                    ) {
                        if (
                                newState == BottomSheetBehavior.STATE_EXPANDED
                        ) {
                            // Playback is paused while the sheet covers the player, and the
                            // overlay turns clickable so touches do not reach the views under it.
                            isPlaying[0] = isPlaying();
                            if (isPlaying[0]) pause();
                            overlay.setVisibility(View.VISIBLE);
                            overlay.setClickable(true);
                        } else if (
                                newState == BottomSheetBehavior.STATE_HIDDEN
                        ) {
                            // Playback resumes only if it was playing when the sheet expanded, so
                            // a video the user had paused stays paused.
                            if (isPlaying[0]) play();
                            overlay.setVisibility(View.GONE);
                            overlay.setClickable(false);
                        }
                    }

                    @Override
                    public void onSlide(
                            @NonNull View bottomSheet, float slideOffset
                    ) {
                        // The overlay fades in and out with the drag, using the sheet's slide
                        // offset directly as its alpha.
                        overlay.setAlpha(slideOffset);
                    }
                }
        );

        RecyclerView episodeList = activity.findViewById(
                AppResources.ViewIds.episodeList
        );
        episodeList.setLayoutManager(
                new LinearLayoutManager(
                        context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                )
        );
        // Adds spacing between the horizontal episode cards, with 12 passed to
        // SpaceItemDecoration.
        episodeList.addItemDecoration(new SpaceItemDecoration(context, 12));
        new PaddedSnapHelper().attachToRecyclerView(episodeList);
        // The adapter receives this player, the parsed "cwData" map, the extras and the show's
        // title and url, which it uses for the episode cards and for playNextEpisode.
        ServerTvAdapter adapter = new ServerTvAdapter(
                context,
                this,
                null,
                LinkParser.toMap(extras.get("cwData")),
                extras,
                extras.get("title"),
                extras.get("url")
        );

        episodeList.setAdapter(adapter);
        // The adapter gets the season index and season label before the episode list, and
        // setSeason runs before setEpisodes.
        adapter.setSeason(
                extras.get("season_int"),
                extras.get("season_number")
        );
        adapter.setEpisodes(episodes);

        ((TextView) activity.findViewById(
                AppResources.ViewIds.seasonName
        )).setText(extras.get("season_number"));
        View nextEpisode = activity.findViewById(
                AppResources.ViewIds.nextEpisodeButton
        );

        // The next-episode button is wired and shown only when the episode after episode_int
        // exists in the list. With 5 episodes, episode_int 3 gives 4 < 5 and the button shows,
        // while episode_int 4 gives 5 < 5 and it stays as the layout left it. A missing or
        // non-numeric episode_int throws.
        if (
                Integer.parseInt(Objects.requireNonNull(extras.get("episode_int"))) + 1 <
                        episodes.size()
        ) {
            ScaleTouchFeedback.attachFeedback(
                    nextEpisode,
                    v -> {
                        onNextEpisodeClick(adapter, v);
                    }
            );
            nextEpisode.setVisibility(View.VISIBLE);
        }

        View closeEpisodes = activity.findViewById(
                AppResources.ViewIds.closeEpisodesButton
        );

        // The close button inside the sheet sets it to hidden, and the state callback then resumes
        // playback if needed.
        AlphaTouchFeedback.attachFeedback(
                closeEpisodes,
                v -> {
                    collapseSheet(behavior, v);
                }
        );

        // The episodes button in the player controls opens the sheet and is made visible only
        // here, so single-episode content never shows it.
        AlphaTouchFeedback.attachFeedback(
                playerView.findViewById(AppResources.ViewIds.episodesButton),
                v -> {
                    expandSheet(behavior, v);
                }
        );
        playerView
                .findViewById(AppResources.ViewIds.episodesButton)
                .setVisibility(View.VISIBLE);
    }

    /**
     * Returns at once when no subtitles were parsed, so the subtitle button is neither wired nor
     * made visible. Otherwise it builds subtitleDialog from the subtitle menu layout. It also
     * applies the saved size, color and font to subtitleView, so the style carries over before the
     * user opens any menu.
     */
    private void showSubtitleDialog() {
        if (subtitles.isEmpty()) return;

        SharedPreferences preferences = context.getSharedPreferences(
                "sub_pref",
                Context.MODE_PRIVATE
        );
        context.getSharedPreferences("sub_saver", Context.MODE_PRIVATE);

        // Default size of 16 sp, used when no size has been saved. The one-element array is shared
        // with the style dialog's plus and minus handlers so they all change the same counter.
        final int[] size = { 16 };

        this.subtitleDialog = new Dialog(context);
        subtitleDialog.getWindow().setContentView(AppResources.LayoutIds.subtitleMenu);

        settingsLayout = subtitleDialog.findViewById(AppResources.ViewIds.selectedSubtitleLayout);
        selectedLabel = subtitleDialog.findViewById(AppResources.ViewIds.subtitleLabel);

        // The dialog is 300 dp wide, converted to pixels for the current screen, so a density of
        // 2.0 gives 600 px. Its height wraps its content.
        int widthInPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                300,
                context.getResources().getDisplayMetrics()
        );
        int heightInPx = WindowManager.LayoutParams.WRAP_CONTENT;

        subtitleDialog
                .getWindow()
                .setLayout(widthInPx, heightInPx);
        subtitleDialog
                .getWindow()
                .setBackgroundDrawableResource(
                        android.R.color.transparent
                );

        // Tapping the selected-subtitle panel hides it and turns off text tracks, which is how the
        // user switches subtitles off.
        settingsLayout.setOnClickListener(this::hidePanel);

        // An empty saved size leaves subtitleView at its current size and the counter at 16. A
        // saved value is applied as sp and also loaded into the counter. The value is parsed with
        // Integer.parseInt, so it must be a whole number string like those the size buttons write.
        if (
                Objects.requireNonNull(preferences.getString("size", ""))
                        .isEmpty()
        ) {
        } else {
            subtitleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    (float) Double.parseDouble(Objects.requireNonNull(preferences.getString("size", "")))
            );
            size[0] =
                    Integer.parseInt(Objects.requireNonNull(preferences.getString("size", "")));
        }

        // Only the five color strings written by the color setters are recognised. Any other saved
        // value leaves subtitleView's color unchanged.
        if (
                !Objects.requireNonNull(preferences.getString("color", ""))
                        .isEmpty()
        ) {
                switch (Objects.requireNonNull(preferences.getString("color", ""))) {
                    case "#fafafa":
                        subtitleView.setTextColor(Color.parseColor("#fafafa"));
                        break;
                    case "#00e600":
                        subtitleView.setTextColor(Color.parseColor("#00e600"));
                        break;
                    case "#00ffff":
                        subtitleView.setTextColor(Color.parseColor("#00ffff"));
                        break;
                    case "#ffff00":
                        subtitleView.setTextColor(Color.parseColor("#ffff00"));
                        break;
                    case "#ff00ff":
                        subtitleView.setTextColor(Color.parseColor("#ff00ff"));
                        break;
                }
        }

        // The saved font is one of "default", "bold" or "italic", matching the values the font
        // setters store. An unknown value changes nothing.
        if (
                !Objects.requireNonNull(preferences.getString("font", ""))
                        .isEmpty()
        ) {
            switch (preferences.getString("font", "")) {
                case "default":
                    subtitleView.setTypeface(
                            ResourcesCompat.getFont(
                                    context,
                                    AppResources.FontIds.regular
                            )
                    );
                    break;
                case "bold":
                    subtitleView.setTypeface(
                            ResourcesCompat.getFont(
                                    context,
                                    AppResources.FontIds.bold
                            )
                    );
                    break;
                case "italic":
                    subtitleView.setTypeface(
                            ResourcesCompat.getFont(
                                    context,
                                    AppResources.FontIds.italic
                            )
                    );
                    break;
            }
        }

        // The appearance button opens the style dialog with the same preferences and size counter,
        // so changes there update subtitleView and this dialog's state directly.
        AlphaTouchFeedback.attachFeedback(
                subtitleDialog.findViewById(AppResources.ViewIds.appearanceButton),
                v -> {
                    showSubtitleStyleDialog(preferences, size, v);
                }
        );

        RecyclerView subtitleList = subtitleDialog.findViewById(
                AppResources.ViewIds.subtitleList
        );
        subtitleList.setLayoutManager(
                new LinearLayoutManager(
                        context,
                        LinearLayoutManager.VERTICAL,
                        false
                )
        );
        // The adapter is given the subtitles field itself, not a copy, so its positions match the
        // indexes loadSubtitle uses.
        subtitleList.setAdapter(new SubtitleAdapter(subtitles));
        subtitleDialog.create();
        // The subtitle button in the player controls is wired and shown only once a non-empty list
        // exists.
        TextView subsIcon = playerView.findViewById(AppResources.ViewIds.subtitleButton);
        AlphaTouchFeedback.attachFeedback(
                subsIcon,
                v -> {
                    showSubtitleMenu(v);
                }
        );
        subsIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Lists the subtitle labels in subtitleDialog. Tapping a row loads that subtitle into the
     * player, shows its label in the selected panel and closes the dialog.
     */
    private class SubtitleAdapter
            extends RecyclerView.Adapter<SubtitleAdapter.SubtitleHolder> {

        ArrayList<HashMap<String, String>> items;

        public SubtitleAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public SubtitleHolder onCreateViewHolder(
                @NonNull ViewGroup parent,
                int viewType
        ) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(
                            AppResources.LayoutIds.subtitleItem,
                            parent,
                            false
                    );
            return new SubtitleHolder(view);
        }

        @Override
        public void onBindViewHolder(
                SubtitleHolder holder,
                int position
        ) {
            View itemView = holder.itemView;
            TextView subsLang = itemView.findViewById(AppResources.ViewIds.subtitleLabel);
            // Each row shows the "label" value, which loadSubtitles derives from the file name
            // without its extension.
            subsLang.setText(
                    items.get(position).get("label")
            );

            View labelContainer = itemView.findViewById(
                    AppResources.ViewIds.subtitleItem
            );
            // The listener reads the holder's current position when clicked, not the bind-time
            // position, so it stays correct if rows move.
            labelContainer.setOnClickListener(
                    v -> {
                        this.onItemClick(holder, v);
                    }
            );
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private void onItemClick(
                SubtitleHolder holder,
                View view
        ) {
            // The index from getBindingAdapterPosition() selects into the outer subtitles list, which is the same list as
            // items.
            loadSubtitle(holder.getBindingAdapterPosition());
            // After the load, the chosen label goes into the selected panel and the panel is made
            // visible, so the user can tap it later to turn subtitles off.
            selectedLabel.setText(items.get(holder.getBindingAdapterPosition()).get("label"));
            settingsLayout.setVisibility(View.VISIBLE);
            if (subtitleDialog.isShowing()) subtitleDialog.dismiss();
            Toast
                    .makeText(context, AppResources.StringIds.subtitleSelected, Toast.LENGTH_SHORT)
                    .show();
        }

        public class SubtitleHolder
                extends RecyclerView.ViewHolder {

            public SubtitleHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * playNextEpisode lives in ServerTvAdapter. The clicked view is not used.
     */
    private static void onNextEpisodeClick(ServerTvAdapter adapter, View view) {
        adapter.playNextEpisode();
    }

    /**
     * Hiding the sheet makes the bottom sheet callback resume playback if it was playing before
     * the sheet opened.
     */
    private static void collapseSheet(BottomSheetBehavior<View> behavior, View view) {
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Expanding the sheet makes the bottom sheet callback pause playback and show the overlay.
     */
    private static void expandSheet(BottomSheetBehavior<View> behavior, View view) {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Disabling the text track type stops cues without removing the subtitle configuration from
     * the media item. The next loadSubtitle turns the track type back on.
     */
    private void hidePanel(View view) {
        view.setVisibility(View.GONE);
        setTextTrackEnabled(false);
    }


    private void showSubtitleMenu(View view) {
        subtitleDialog.show();
    }

    /**
     * No upper limit is applied. Each tap raises the counter by 1 sp, applies it to the preview
     * and to subtitleView, saves it as a whole-number string and updates the size label.
     */
    private void increaseSubtitleSize(int[] size, TextView textPreview, SharedPreferences preferences, TextView txtSizeValue, View view) {
        size[0] += 1;
        textPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, size[0]);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size[0]);
        preferences.edit().putString("size", String.valueOf(size[0])).apply();
        txtSizeValue.setText(String.valueOf(size[0]));
    }

    private void decreaseSubtitleSize(int[] size, TextView textPreview, SharedPreferences preferences, TextView txtSizeValue, View view) {
        // The size never falls below 1 sp: at 2 a tap gives 1, and at 1 it stays at 1.
        if (size[0] < 2) {
            size[0] = 1;
        } else {
            size[0] -= 1;
        }

        textPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, size[0]);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size[0]);
        preferences.edit().putString("size", String.valueOf(size[0])).apply();
        txtSizeValue.setText(String.valueOf(size[0]));

    }

    /**
     * Each color setter tints the preview swatch with a MULTIPLY filter, recolors the preview text
     * and subtitleView, and saves the hex string. That string matches a case in the restore
     * switches in showSubtitleDialog and showSubtitleStyleDialog.
     */
    private void setColorWhite(ImageView colorButton, TextView label, SharedPreferences preferences, View view) {
        colorButton.setColorFilter(0xFFFAFAFA, PorterDuff.Mode.MULTIPLY);
        label.setTextColor(Color.parseColor("#fafafa"));
        subtitleView.setTextColor(Color.parseColor("#fafafa"));
        preferences.edit().putString("color", "#fafafa").apply();
    }

    private void setColorYellow(ImageView colorButton, TextView label, SharedPreferences preferences, View view) {
        colorButton.setColorFilter(0xffffff00, PorterDuff.Mode.MULTIPLY);
        label.setTextColor(Color.parseColor("#ffff00"));
        subtitleView.setTextColor(Color.parseColor("#ffff00"));
        preferences.edit().putString("color", "#ffff00").apply();
    }

    private void setColorGreen(ImageView colorButton, TextView label, SharedPreferences preferences, View view) {
        colorButton.setColorFilter(0xFF00e600, PorterDuff.Mode.MULTIPLY);
        label.setTextColor(Color.parseColor("#00e600"));
        subtitleView.setTextColor(Color.parseColor("#00e600"));
        preferences.edit().putString("color", "#00e600").apply();
    }

    private void setColorCyan(ImageView colorButton, TextView label, SharedPreferences preferences, View view) {
        colorButton.setColorFilter(0xFF00ffff, PorterDuff.Mode.MULTIPLY);
        label.setTextColor(Color.parseColor("#00ffff"));
        subtitleView.setTextColor(Color.parseColor("#00ffff"));
        preferences.edit().putString("color", "#00ffff").apply();
    }

    private void setColorMagenta(ImageView colorButton, TextView label, SharedPreferences preferences, View view) {
        colorButton.setColorFilter(0xFFff00FF, PorterDuff.Mode.MULTIPLY);
        label.setTextColor(Color.parseColor("#ff00ff"));
        subtitleView.setTextColor(Color.parseColor("#ff00ff"));
        preferences.edit().putString("color", "#ff00ff").apply();
    }

    /**
     * Each font setter applies the typeface to the preview and subtitleView, clears all three
     * button highlights, then marks the chosen button with a translucent white foreground. The
     * stored key matches the font switches used when restoring.
     */
    private void setFontDefault(TextView label, TextView defaultBtn, TextView boldBtn, TextView italicBtn, SharedPreferences preferences, View view) {
        label.setTypeface(ResourcesCompat.getFont(context, AppResources.FontIds.regular));
        subtitleView.setTypeface(ResourcesCompat.getFont(context, AppResources.FontIds.regular));
        clearFontHighlights(defaultBtn, boldBtn, italicBtn);
        defaultBtn.setForeground(new ColorDrawable(Color.parseColor("#26ffffff")));
        preferences.edit().putString("font", "default").apply();
    }

    private void setFontBold(TextView label, TextView defaultBtn, TextView boldBtn, TextView italicBtn, SharedPreferences preferences, View view) {
        label.setTypeface(ResourcesCompat.getFont(context, AppResources.FontIds.bold));
        subtitleView.setTypeface(ResourcesCompat.getFont(context, AppResources.FontIds.bold));
        clearFontHighlights(defaultBtn, boldBtn, italicBtn);
        boldBtn.setForeground(new ColorDrawable(Color.parseColor("#26ffffff")));
        preferences.edit().putString("font", "bold").apply();
    }

    private void setFontItalic(TextView label, TextView defaultBtn, TextView boldBtn, TextView italicBtn, SharedPreferences preferences, View view) {
        label.setTypeface(ResourcesCompat.getFont(context, AppResources.FontIds.italic));
        subtitleView.setTypeface(ResourcesCompat.getFont(context, AppResources.FontIds.italic));
        clearFontHighlights(defaultBtn, boldBtn, italicBtn);
        italicBtn.setForeground(new ColorDrawable(Color.parseColor("#26ffffff")));
        preferences.edit().putString("font", "italic").apply();
    }

    /**
     * Builds a new style dialog on each call and sets its controls from the saved preferences. It
     * then closes the subtitle list dialog and shows this one, so only one of the two is open at a
     * time.
     */
    private void showSubtitleStyleDialog(SharedPreferences preferences, int[] size, View view) {
        Dialog subtitleMenu = new Dialog(context);
        subtitleMenu.getWindow().setContentView(AppResources.LayoutIds.subtitleStyleMenu);
        subtitleMenu
                .getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //textPreview
        TextView textPreview = subtitleMenu.findViewById(AppResources.ViewIds.subtitlePreview);
        ImageView btnMinus = subtitleMenu.findViewById(AppResources.ViewIds.sizeMinusButton);
        ImageView btnPlus = subtitleMenu.findViewById(AppResources.ViewIds.sizePlusButton);
        TextView txtSizeValue = subtitleMenu.findViewById(AppResources.ViewIds.sizeValue);

        //color
        ImageView colorButton = subtitleMenu.findViewById(AppResources.ViewIds.colorPreview);
        View btnColorWhite = subtitleMenu.findViewById(AppResources.ViewIds.whiteColorButton);
        View btnColorYellow = subtitleMenu.findViewById(AppResources.ViewIds.yellowColorButton);
        View btnColorGreen = subtitleMenu.findViewById(AppResources.ViewIds.greenColorButton);
        View btnColorCyan = subtitleMenu.findViewById(AppResources.ViewIds.cyanColorButton);
        View btnColorMagenta = subtitleMenu.findViewById(AppResources.ViewIds.magentaColorButton);

        //font
        TextView btnFontDefault = subtitleMenu.findViewById(AppResources.ViewIds.fontDefaultButton);
        TextView btnFontBold = subtitleMenu.findViewById(AppResources.ViewIds.fontBoldButton);
        TextView btnFontItalic = subtitleMenu.findViewById(AppResources.ViewIds.fontItalicButton);

        //size
        if (
                !Objects.requireNonNull(preferences.getString("size", ""))
                        .isEmpty()
        ) {
            textPreview.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    (float) Double.parseDouble(preferences.getString("size", Objects.requireNonNull("")))
            );
            txtSizeValue.setText(preferences.getString("size", ""));
        }

        if (
                !Objects.requireNonNull(preferences.getString("color", ""))
                        .isEmpty()
        ) {
                switch (Objects.requireNonNull(preferences.getString("color", ""))) {
                    case "#fafafa":
                        colorButton.setColorFilter(0xFfFAFAFA, PorterDuff.Mode.MULTIPLY);
                        textPreview.setTextColor(Color.parseColor("#fafafa"));
                        break;
                    case "#00e600":
                        colorButton.setColorFilter(0xFf00E600, PorterDuff.Mode.MULTIPLY);
                        textPreview.setTextColor(Color.parseColor("#00e600"));
                        break;
                    case "#00ffff":
                        colorButton.setColorFilter(0xFF00FFFF, PorterDuff.Mode.MULTIPLY);
                        textPreview.setTextColor(Color.parseColor("#00ffff"));
                        break;
                    case "#ffff00":
                        colorButton.setColorFilter(0xFFFFFF00, PorterDuff.Mode.MULTIPLY);
                        textPreview.setTextColor(Color.parseColor("#ffff00"));
                        break;
                    case "#ff00ff":
                        colorButton.setColorFilter(0xFFFF00FF, PorterDuff.Mode.MULTIPLY);
                        textPreview.setTextColor(Color.parseColor("#ff00ff"));
                        break;
                }
        }

        if (
                !Objects.requireNonNull(preferences.getString("font", ""))
                        .isEmpty()
        ) {
            // Highlights are cleared first so exactly one font button is marked for the saved
            // font.
            clearFontHighlights(btnFontDefault, btnFontBold, btnFontItalic);

                switch (preferences.getString("font", "")) {
                    case "default":
                        textPreview.setTypeface(
                                ResourcesCompat.getFont(
                                        context,
                                        AppResources.FontIds.regular
                                )
                        );
                        btnFontDefault.setForeground(
                                new ColorDrawable(
                                        Color.parseColor("#26FfFfFf")
                                )
                        );
                        break;
                    case "bold":
                        textPreview.setTypeface(
                                ResourcesCompat.getFont(
                                        context,
                                        AppResources.FontIds.bold
                                )
                        );
                        btnFontBold.setForeground(
                                new ColorDrawable(
                                        Color.parseColor("#26FfFfFf")
                                )
                        );
                        break;
                    case "italic":
                        textPreview.setTypeface(
                                ResourcesCompat.getFont(
                                        context,
                                        AppResources.FontIds.italic
                                )
                        );
                        btnFontItalic.setForeground(
                                new ColorDrawable(
                                        Color.parseColor("#26FfFfFf")
                                )
                        );
                        break;
                }
        }

        // The minus and plus buttons change the shared size array, so a size chosen here is also
        // what showSubtitleDialog holds for later edits.
        AlphaTouchFeedback.attachFeedback(
                btnMinus,
                v -> {
                    decreaseSubtitleSize(size, textPreview, preferences, txtSizeValue, v);
                }
        );

        AlphaTouchFeedback.attachFeedback(
                btnPlus,
                v -> {
                    increaseSubtitleSize(size, textPreview, preferences, txtSizeValue, v);
                }
        );

        btnColorWhite.setOnClickListener(v -> {
            setColorWhite(colorButton, textPreview, preferences, v);
        });
        btnColorYellow.setOnClickListener(v -> {
            setColorYellow(colorButton, textPreview, preferences, v);
        });
        btnColorGreen.setOnClickListener(v -> {
            setColorGreen(colorButton, textPreview, preferences, v);
        });
        btnColorCyan.setOnClickListener(v -> {
            setColorCyan(colorButton, textPreview, preferences, v);
        });
        btnColorMagenta.setOnClickListener(v -> {
            setColorMagenta(colorButton, textPreview, preferences, v);
        });

        btnFontDefault.setOnClickListener(v -> {
            setFontDefault(textPreview, btnFontDefault, btnFontBold, btnFontItalic, preferences, v);
        });
        btnFontBold.setOnClickListener(v -> {
            setFontBold(textPreview, btnFontDefault, btnFontBold, btnFontItalic, preferences, v);
        });
        btnFontItalic.setOnClickListener(v -> {
            setFontItalic(textPreview, btnFontDefault, btnFontBold, btnFontItalic, preferences, v);
        });

        // The list dialog is closed only if it is showing, and the style dialog then takes its
        // place on screen.
        if (subtitleDialog.isShowing()) subtitleDialog.dismiss();
        subtitleMenu.show();
    }

    /**
     * Unlocked to locked pins the activity to its current orientation with
     * SCREEN_ORIENTATION_LOCKED. Locked to unlocked returns it to sensor landscape. The clicked
     * view must be a TextView, since its start drawable shows the lock state.
     */
    private static void toggleOrientation(boolean[] rotationLocked, Context context, View v) {
        TextView rotationLockButton = (TextView) v;

        if (rotationLocked[0]) {
            rotationLocked[0] = false;
            rotationLockButton.setCompoundDrawablesWithIntrinsicBounds(
                    AppResources.DrawableIds.rotationUnlocked,
                    0,
                    0,
                    0
            );
            ((Activity) context).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            );
        } else {
            rotationLocked[0] = true;
            rotationLockButton.setCompoundDrawablesWithIntrinsicBounds(
                    AppResources.DrawableIds.rotationLocked,
                    0,
                    0,
                    0
            );
            ((Activity) context).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LOCKED
            );
        }

    }

    /**
     * Release runs before finish() for the same reason as in the error dialog's exit path:
     * progress is saved while the player is still alive.
     */
    private void closeAndFinish(Context context, View v) {
        release();
        if (
                ! ((Activity) context).isFinishing()
        ) ((Activity) context).finish();
    }

    /**
     * The scale detector sees every touch, and returning false leaves the event unconsumed so
     * PlayerView's own touch handling still runs.
     */
    private static boolean onTouchEvent(ScaleGestureDetector scaleGestureDetector, View view, MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Runs 50000 ms after construction and shows the hint only if getDuration() still returns C.TIME_UNSET
     * at that moment.
     */
    private void showLoadingToast(Context context) {
        // C.TIME_UNSET means the player still has no known duration, which is taken as loading
        // having stalled.
        if (player.getDuration() == C.TIME_UNSET) {
            AppHelper.showSnackbar(
                    ((Activity) context).findViewById(
                            AppResources.ViewIds.snackbarAnchor
                    ),
                    context.getString(AppResources.StringIds.slowLoadingHint),
                    Snackbar.LENGTH_SHORT
            );
        }
    }

    /**
     * Shows the episode number and name from extras as an animated banner in labelContainer. It
     * runs through reportEpisodeLabels, so it appears at most once per labelGuard.
     */
    private void showEpisodeLabel() {
        BannerAnimations.create(context).show(extras.get("episode_number"), extras.get("episode_name"), labelContainer);
    }

    /**
     * Resets all three font buttons to a fully transparent foreground before one is highlighted
     * again.
     */
    private void clearFontHighlights(TextView btnFontDefault, TextView btnFontBold, TextView btnFontItalic) {
        btnFontDefault.setForeground(
                new ColorDrawable(
                        Color.parseColor("#00ffffff")
                )
        );
        btnFontBold.setForeground(
                new ColorDrawable(
                        Color.parseColor("#00ffffff")
                )
        );
        btnFontItalic.setForeground(
                new ColorDrawable(
                        Color.parseColor("#00ffffff")
                )
        );
    }

    /**
     * Rebuilds the media item from videoUrl with a single WebVTT subtitle flagged as default, so
     * the player picks it without extra track selection. Passing false to setMediaItem keeps the
     * current playback position, so changing subtitles does not restart the video. The subtitle
     * label is also set as the item's title metadata.
     */
    private void loadSubtitle(
            int pos
    ) {
        Uri subUri = Uri.parse(subtitles.get(pos).get("url"));
        String label = subtitles.get(pos).get("label");

        MediaItem.SubtitleConfiguration subtitleConfig = new MediaItem.SubtitleConfiguration.Builder(
                subUri
        ).setMimeType(MimeTypes.TEXT_VTT).setLabel(label).setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build();

        MediaItem mediaItem = MediaItem
                .fromUri(Uri.parse(videoUrl))
                .buildUpon()
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(label).build())
                .setSubtitleConfigurations(Collections.singletonList(subtitleConfig))
                .build();

        // Text tracks are switched on first, because hidePanel may have disabled them and a
        // disabled track type would keep the new subtitle from rendering.
        setTextTrackEnabled(true);
        this.player.setMediaItem(mediaItem, false);
    }

    /**
     * Changes only the disabled flag for the text track type and keeps every other track selection
     * parameter from the current set.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void setTextTrackEnabled(
            boolean isEnabled
    ) {
        if (player.getTrackSelector() instanceof DefaultTrackSelector) {
            DefaultTrackSelector trackSelector = (DefaultTrackSelector) player.getTrackSelector();
            trackSelector.setParameters(
                    trackSelector.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !isEnabled).build()
            );
        }
    }

    /**
     * True only when the player is alive, ready and not playing, meaning it is paused with media
     * loaded. Buffering, idle and ended states all give false.
     */
    @OptIn(markerClass = UnstableApi.class)
    public boolean isPlaybackReady() {
        return (
                !player.isReleased() &&
                        !player.isPlaying() &&
                        player.getPlaybackState() == Player.STATE_READY
        );
    }

    /**
     * Returns false after release, so callers such as the episode sheet can use it without
     * checking the player's lifecycle.
     */
    @OptIn(markerClass = UnstableApi.class)
    public boolean isPlaying() {
        return !player.isReleased() && player.isPlaying();
    }

    /**
     * Turns subtitle URLs into label and url entries, sorts them with English first, replaces the
     * stored list and rebuilds the subtitle dialog. Order within each group follows the input.
     */
    public void loadSubtitles(
            List<String> subtitles
    ) {
        ArrayList<HashMap<String, String>> engSubs = new ArrayList<>();
        ArrayList<HashMap<String, String>> otherSubs = new ArrayList<>();

        for (String sub : subtitles) {
            try {
                // The label is the last path segment without its extension. For example,
                // "/subs/show.eng.vtt" gives "show.eng", which contains "eng" and goes in the
                // English group, and "/subs/fr.vtt" gives "fr", which goes in the other group. The
                // match is case-sensitive. A URL with no path segment, or one with no dot, throws,
                // and that entry is skipped silently.
                Uri uri = Uri.parse(sub);
                HashMap<String, String> sub_item = new HashMap<>();
                String name = Objects.requireNonNull(
                        uri.getLastPathSegment()
                );
                name = name.substring(0, name.lastIndexOf("."));
                sub_item.put("label", name);
                sub_item.put("url", sub);
                if (name.contains("eng")) {
                    engSubs.add(sub_item);
                } else {
                    otherSubs.add(sub_item);
                }
            } catch (Exception ignored) {}
        }
        // The old list is cleared only after parsing finishes, so the adapter's shared list always
        // holds one complete, ordered set.
        this.subtitles.clear();
        this.subtitles.addAll(engSubs);
        this.subtitles.addAll(otherSubs);
        showSubtitleDialog();
    }

    @OptIn(markerClass = UnstableApi.class)
    public EpisodePlayer play() {
        if (!player.isReleased()) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }

        return this;
    }

    @OptIn(markerClass = UnstableApi.class)
    public EpisodePlayer pause() {
        if (!player.isReleased()) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }

        return this;
    }

    @OptIn(markerClass = UnstableApi.class)
    public void release() {
        // The isReleased() check keeps a second release from saving or releasing again. The close button
        // and the error dialog both reach this method.
        if (!player.isReleased()) {
            // Progress is saved before player.release(), because saveContinueWatching needs a live
            // player for its position and duration. Downloaded playback saves nothing.
            if (!isDownloaded) {
                saveContinueWatching();
            }
            player.release();
        }
    }

    @OptIn(markerClass = UnstableApi.class)
    public void saveContinueWatching() {
        // Saves only for a logged-in user, when the position is above 30000 and extras is non-empty.
        // title, poster, url, type_cw, type and year are then all required, and requireNonNull
        // throws on any missing key.
        if (
                player != null &&
                        !player.isReleased() &&
                        AppHelper.isLoggedIn(
                                context
                        ) &&
                        player.getCurrentPosition() > 30000 &&
                        !extras.isEmpty()
        ) {
            String title = Objects.requireNonNull(
                    extras.get("title")
            );
            String poster = Objects.requireNonNull(
                    extras.get("poster")
            );
            String url = Objects.requireNonNull(
                    extras.get("url")
            );
            String type_cw = Objects.requireNonNull(
                    extras.get("type_cw")
            );
            String type = Objects.requireNonNull(
                    extras.get("type")
            );
            String year = Objects.requireNonNull(
                    extras.get("year")
            );

            ContinueWatching continueWatching = new ContinueWatching(context)
                    .setUrl(url)
                    .setListener(null);
            // The record holds the show's identity fields, the duration in ms as a string and then
            // the position and episode fields chosen by type_cw below.
            HashMap<String, String> data = new HashMap<>();

            data.put("poster", poster);
            data.put("title", title);
            data.put("url", url);
            data.put("type", type);
            data.put("year", year);
            data.put("type_cw", type_cw);
            data.put("duration", String.valueOf(player.getDuration()));
            // A gap of under 360000 between duration and position counts as finished and gives position 0.
            // Example: 2,000,000 and 1,700,000 leave a gap of 300,000, so position becomes 0.
            long position = (player.getDuration() - player.getCurrentPosition() < 360000) ? 0 : (int) player.getCurrentPosition();
            // For a TV episode stopped partway, the current position and the same episode_int are
            // saved so the user resumes exactly there.
            if (type_cw.equals("tv") && position != 0) {
                data.put("position", String.valueOf(player.getCurrentPosition()));
                data.put("episode", String.valueOf(Integer.parseInt(Objects.requireNonNull(extras.get("episode_int")))));
                data.put("season", Objects.requireNonNull(extras.get("season_int")));
                continueWatching.add(data);
            } else if (type_cw.equals("tv") && position == 0) {
                data.put("position", "0");
                data.put("episode", String.valueOf(Integer.parseInt(Objects.requireNonNull(extras.get("episode_int"))) + 1));
                data.put("season", Objects.requireNonNull(extras.get("season_int")));
                continueWatching.add(data);
            } else if (type_cw.equals("movie") && position != 0) {
                data.put("position", String.valueOf(player.getCurrentPosition()));
                continueWatching.add(data);
            } else if (type_cw.equals("movie") && position == 0) {
                continueWatching.remove();
            }
        }
    }

    /**
     * Called on every READY or ENDED state. The guard's "episodeLabels" key lets the banner show
     * only once, and only for TV content on streamed playback.
     */
    public void reportEpisodeLabels() {
        if (labelGuard != null && Objects.equals(extras.get("type_cw"), "tv"))
            labelGuard.runOnce(
                    "episodeLabels",
                    this::showEpisodeLabel
            );
    }

    /**
     * Passing false to setMediaItem keeps any position already set with seekTo, which is what lets
     * setup() seek before the media is loaded. prepare() then starts loading and playWhenReady
     * starts playback when it is ready.
     */
    public void loadVideo(
            String videoUrl
    ) {
        this.videoUrl = videoUrl;
        player.setMediaItem(
                MediaItem.fromUri(Uri.parse(videoUrl)).buildUpon().build(),
                false
        );
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Sets the title, then looks up the stored MediaItem for url in DownloadTracker. If no
     * download is found, no media is set and the player is never prepared.
     */
    public void loadDownloadedVideo(
            String title,
            String url
    ) {
        ((TextView) playerView.findViewById(
                AppResources.ViewIds.titleText
        )).setText(title);
        MediaItem mediaItem = DownloadTracker
                .getInstance(context)
                .getDownload(url);
        if (mediaItem != null) {
            player.setMediaItem(mediaItem, false);
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Entry point for streamed playback. It fills the title, sets up the episode number and sheet
     * for TV content, parses the "vtt" subtitle list and seeks if seekTo is present. Finally it
     * loads "video". The seek has to come before loadVideo, which keeps the position.
     */
    public void setup(
            ArrayList<HashMap<String, String>> episodes
    ) {
        ((TextView) playerView.findViewById(
                AppResources.ViewIds.titleText
        )).setText(extras.get("title"));

        if (Objects.equals(extras.get("type_cw"), "tv")) {
            TextView episode_number = playerView.findViewById(
                    AppResources.ViewIds.episodeNumberText
            );
            episode_number.setText(
                    Objects.requireNonNull(extras.get("episode_number"))
            );
            episode_number.setVisibility(View.VISIBLE);
            setupEpisodeSheet(episodes);
        }

        loadSubtitles(LinkParser.parseList(extras.get("vtt")));

        // seekTo is parsed as an int of milliseconds, so a value that is not an integer, or is too
        // large for an int, throws here.
        if (extras.containsKey("seekTo")) {
            player.seekTo(
                    Integer.parseInt(
                            Objects.requireNonNull(
                                    extras.get("seekTo")
                            )
                    )
            );
        }

        loadVideo(extras.get("video"));
    }

    /**
     * Handles pinch-to-zoom. Only the factor from the last scale event before the gesture ends
     * decides the resize mode.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Scale factor of the latest onScale event, which is relative to the previous event rather
         * than to the start of the gesture.
         */
        private float scaleFactor;

        @Override
        public boolean onScale(
                ScaleGestureDetector scaleGestureDetector
        ) {
            this.scaleFactor =
                    scaleGestureDetector.getScaleFactor();
            return true;
        }

        @Override
        public boolean onScaleBegin(
                @NonNull ScaleGestureDetector detector
        ) {
            return true;
        }

        @Override
        @OptIn(markerClass = UnstableApi.class)
        public void onScaleEnd(
                @NonNull ScaleGestureDetector detector
        ) {
            // A last step that grows, such as 1.03, switches to zoom, which fills the view and
            // crops. Any step of 1.0 or less, such as 0.97, returns to fit, which shows the whole
            // frame.
            if (scaleFactor > 1.0f) {
                playerView.setResizeMode(
                        AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                );
            } else {
                playerView.setResizeMode(
                        AspectRatioFrameLayout.RESIZE_MODE_FIT
                );
            }
        }
    }
}
