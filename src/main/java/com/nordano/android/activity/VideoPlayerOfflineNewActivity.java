package com.nordano.android.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.util.UnstableApi;

import res.R;

import java.util.HashMap;

import com.nordano.android.util.AppHelper;
import com.nordano.android.util.play.EpisodePlayer;

/**
 * VideoPlayerOfflineNewActivity plays the downloaded video whose title and URL are passed in the
 * intent. It initializes the video player and configures it with the necessary settings.
 *
 * @see EpisodePlayer
 */
@UnstableApi
public class VideoPlayerOfflineNewActivity extends AppCompatActivity {

    /**
     * Read by PActivity as one of the fragments of the x-api-key header.
     */
    public static String keyFragmentR = "API_KEY_PART";
    private EpisodePlayer player;

    /**
     * Initializes the activity, sets the layout, and configures the video player.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down,
     *                           this Bundle contains the data most recently supplied in onSaveInstanceState(Bundle).
     */
    @Override
    @OptIn(markerClass = UnstableApi.class)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper.setFullscreen(this);
        setContentView(R.layout.activity_r);

        // Initialize the video player
        player = new EpisodePlayer(
                this,
                true,
                new HashMap<>(),
                R.id.player_view,
                findViewById(R.id.player_progress),
                findViewById(R.id.player_title)
        );

        // Set video title and URL from the intent
        player.loadDownloadedVideo(
                getIntent().getStringExtra("title"),
                getIntent().getStringExtra("url")
        );
    }

    /**
     * Releases the player when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; the player is not used after this.
        player.release();
        super.onDestroy();
    }

    /**
     * Pauses the player when the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    /**
     * Resumes the player when the activity is restarted.
     */
    @Override
    protected void onRestart() {
        // Playback resumes in onRestart, not onResume. It only restarts after the screen was
        // stopped, not after a pause alone.
        super.onRestart();
        player.play();
    }
}
