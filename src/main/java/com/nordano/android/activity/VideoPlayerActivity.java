package com.nordano.android.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.util.UnstableApi;

import app.res.AppResources;

import com.nordano.android.util.AppHelper;
import com.nordano.android.util.LinkParser;
import com.nordano.android.util.play.EpisodePlayer;

import java.util.HashMap;

@UnstableApi public class VideoPlayerActivity extends AppCompatActivity {

    public static String playerKey = "4h785";

    private EpisodePlayer player;

    @OptIn(markerClass = UnstableApi.class)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper.setFullscreen(this);
        setContentView(AppResources.LayoutIds.activityVideoPlayer);

        HashMap<String, String> playerInfo = AppHelper.loadPlayerInfo(this);

        player = new EpisodePlayer(this, false, playerInfo, AppResources.ViewIds.playerView,
            findViewById(AppResources.ViewIds.progressBar), findViewById(AppResources.ViewIds.playerText));
        // Playback order comes from the "episodes_map" entry of the stored player info.
        player.setup(LinkParser.parse(playerInfo.get("episodes_map")));
    }

    @Override
    protected void onDestroy() {
        // The player is released before the activity finishes tearing down.
        player.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pause() returns the player, so the save chains onto it. Progress is saved every time the
        // activity leaves the foreground.
        player.pause().saveContinueWatching();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only when returning from a stopped state, not on first start or after a pause
        // alone, and resumes playback then.
        player.play();
    }
}
