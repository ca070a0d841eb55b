/*
 * Receives the season list for a TV title and stores it on the activity. When it is non-empty, it
 * sets up the horizontal episode list and its adapter, fills the season spinner, and preselects
 * the last-watched season and episode. SeasonSelectListener is attached last so that selections
 * load episodes. An empty result or a failed request hides the selector bar and shows a snackbar.
 */
package com.nordano.android.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;
import decoration.SpaceItemDecoration;

import com.nordano.android.util.adapter.ServerTvAdapter;
import com.nordano.android.util.miscellaneous.PaddedSnapHelper;
import com.nordano.android.util.networkrequest.SearchRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

class SeasonsCallback implements SearchRequest.ListCallback {
    final InfoActivity activity;
    final LinearLayout layout;
    /**
     * The continue-watching entry, a raw map whose "season" and "episode" values are read as
     * decimal strings; empty means nothing was watched.
     */
    final HashMap lastPlayed;

    SeasonsCallback(InfoActivity activity, HashMap lastPlayed, LinearLayout layout) {
        this.activity = activity;
        this.lastPlayed = lastPlayed;
        this.layout = layout;
    }

    @Override
    public void onSuccess(ArrayList<HashMap<String, String>> serverReqs) {
        activity.seasons = serverReqs;
        if (!activity.seasons.isEmpty()) {
            // Layout, spacing and snapping are set here on each successful season fetch, before
            // the adapter is attached.
            activity.episodeList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            activity.episodeList.addItemDecoration(new SpaceItemDecoration(activity, 12));
            new PaddedSnapHelper().attachToRecyclerView(activity.episodeList);
            var adapter = new ServerTvAdapter(activity, null,
                    activity.downloadManager, lastPlayed, activity.details, activity.title, activity.url);
            activity.episodeList.setAdapter(adapter);
            activity.seasonSpinner.setAdapter(new InfoActivity.SeasonSpinnerAdapter(activity.seasons));

            // Restore the last watched season/episode position from the continue-watching entry
            if (!lastPlayed.isEmpty() && lastPlayed.get("season") != null && lastPlayed.get("episode") != null) {
                // parseInt throws on a non-numeric value. Clamp example: 3 seasons and saved
                // season 5 gives 4, then min(4, 2) = 2; saved season 3 gives 2.
                int seasonInt = Integer.parseInt(Objects.requireNonNull((String) lastPlayed.get("season")));
                if (seasonInt >= 0 && Integer.parseInt(Objects.requireNonNull((String) lastPlayed.get("episode"))) >= 0) {
                    // The episode is stored before the season is selected, so scrollToSelected can
                    // find it once that season's episodes load.
                    activity.selectedEpisode = Integer.parseInt(Objects.requireNonNull((String) lastPlayed.get("episode")));
                    if (seasonInt >= activity.seasons.size()) {
                        seasonInt--;
                        seasonInt = Math.min(seasonInt, activity.seasons.size() - 1);
                    }
                    activity.seasonSpinner.setSelection(seasonInt);
                }
            }

            // Attached after setSelection; episodes load only through this listener or the retry
            // button.
            activity.seasonSpinner.setOnItemSelectedListener(new SeasonSelectListener(this, adapter));
            activity.findViewById(AppResources.ViewIds.episodeSection).setVisibility(View.VISIBLE);
        } else {
            // With no seasons the whole selector bar is hidden, and the episode section is not
            // made visible.
            layout.setVisibility(View.GONE);
            activity.showSnackbar(activity.getString(AppResources.StringIds.noSeasons));
        }
    }

    @Override
    public void onFailure() {
        // A failed request also hides the selector bar, with no retry offered at this level.
        activity.showSnackbar(activity.getString(AppResources.StringIds.seasonLoadFailed));
        layout.setVisibility(View.GONE);
    }
}
