package com.nordano.android.a;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.util.UnstableApi;

import res.R;

import com.google.android.material.snackbar.Snackbar;
import androidx.media3.ui.PlayerView;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.LinkParser;
import com.nordano.android.util.play.EpisodePlayer;

import java.util.HashMap;
import java.util.Objects;

/**
 * TActivity plays a video described by the "data" extra of the intent.
 * It provides functionality for setting up the video player, managing playback, and
 * reporting when playback has not started.
 *
 * @see EpisodePlayer
 */
@UnstableApi
public class TActivity extends AppCompatActivity {
    /**
     * Read by PActivity as one of the fragments of the x-api-key header.
     */
    public static String keyFragmentT = "API_KEY_PART";
    private EpisodePlayer player;
    private PlayerView playerView;
    private final Handler playbackCheckHandler = new Handler();

    /**
     * Initializes the activity, configures the video player, and sets up necessary views.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down,
     *                           this Bundle contains the data most recently supplied in onSaveInstanceState(Bundle).
     */
    @Override
    @OptIn(markerClass = UnstableApi.class)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper.setFullscreen(this);
        // Shares the activity_r layout with VideoPlayerOfflineNewActivity, so the player view ids are the same.
        setContentView(R.layout.activity_r);

        // Parse data from the intent
        HashMap<String, String> videoparams = LinkParser.parse(getIntent().getStringExtra("data"));

        // Initialize the video player
        player = new EpisodePlayer(
                this,
                false,
                videoparams,
                R.id.player_view,
                findViewById(R.id.player_progress),
                findViewById(R.id.player_title)
        );
        playerView = findViewById(R.id.player_view);

        // Set up TV episode view if applicable
        if (Objects.equals(videoparams.get("type_cw"), "tv")) {
            TextView episodeLabelView = playerView.findViewById(R.id.episode_label);
            String episodeLabel = getString(R.string.episode);
            String episode = videoparams.get("episode_int");
            // For "tv" items a missing "episode_int" throws here instead of showing an empty
            // label.
            Objects.requireNonNull(episode);
            episodeLabelView.setText(episodeLabel + " " + episode);
            episodeLabelView.setVisibility(View.VISIBLE);
            // EpisodePlayer.setup requires "episode_number", which the title page does not send.
            videoparams.put("episode_number", episodeLabel + " " + episode);
        }

        // Set up player with parsed parameters
        player.setup(LinkParser.parse(videoparams.get("episodes_map")));

        // Delayed check whether playback has started
        // The check runs once, 50000 ms (50 s) after creation, with no further retries, unless
        // the screen is destroyed first.
        playbackCheckHandler.postDelayed(this::checkPlaybackStarted, 50000);
    }

    /**
     * Checks if playback has started successfully. Displays a message if playback has not started.
     */
    private void checkPlaybackStarted() {
        // When this value is still C.TIME_UNSET after the delay, playback is reported as not
        // started.
        if (playerView.getPlayer().getDuration() == C.TIME_UNSET) {
            showPlaybackSnackbar(getString(R.string.playback_not_started));
        }
    }

    /**
     * Shows a Snackbar with the provided message.
     *
     * @param message The message to display.
     */
    private void showPlaybackSnackbar(String message) {
        Snackbar.make(findViewById(R.id.player_root), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Handles the destruction of the activity. Releases any resources used by the player.
     */
    @Override
    protected void onDestroy() {
        playbackCheckHandler.removeCallbacksAndMessages(null);
        player.release();
        super.onDestroy();
    }

    /**
     * Handles the pausing of the activity. Pauses playback and saves the playback progress.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Progress is saved on every pause, right after playback stops.
        player.pause().saveContinueWatching();
    }

    /**
     * Handles the restarting of the activity. Resumes playback.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // As in VideoPlayerOfflineNewActivity, resume happens only after the screen was stopped.
        player.play();
    }
}
