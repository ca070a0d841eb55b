/*
 * Handles the season-list response for a TV title. On a non-empty list it stores the seasons on
 * the owning VActivity, sets up the horizontal episode list and its adapter, and fills the season
 * spinner. It then preselects the last-watched season and attaches SeasonSelectListener, which
 * loads episodes for each season the user picks. An empty list or a failed request hides the
 * season section and shows a snackbar. owner.seasons is assigned first because loadEpisodes later
 * indexes it by spinner position.
 */
package com.nordano.android.a;

import decoration.SpaceItemDecoration;

import res.R;

import android.view.View;
import android.widget.LinearLayout;

import com.nordano.android.util.miscellaneous.PaddedSnapHelper;
import com.nordano.android.util.networkrequest.SearchRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

class SeasonCallback
        implements SearchRequest.ListCallback {

    /**
     * Activity whose package-visible seasons, episodeList and seasonSpinner this callback writes,
     * and whose showSnackbar it uses for messages.
     */
    final VActivity owner;
    /**
     * Continue-watching entry for this title as found by ContinueWatching; it may be empty when
     * the title has no history.
     */
    final HashMap<String, String> lastWatched;
    final LinearLayout section;

    SeasonCallback(VActivity owner, HashMap<String, String> lastWatched, LinearLayout section) {
        this.owner = owner;
        this.lastWatched = lastWatched;
        this.section = section;
    }

    @Override
    public void onSuccess(ArrayList<HashMap<String, String>> seasonList) {
        owner.seasons = seasonList;
        if (!owner.seasons.isEmpty()) {
            owner.episodeList.setLayoutManager(
                    new androidx.recyclerview.widget.LinearLayoutManager(
                            owner,
                            androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL,
                            false));
            owner.episodeList.addItemDecoration(new SpaceItemDecoration(owner, 12));
            new PaddedSnapHelper().attachToRecyclerView(owner.episodeList);
            // owner.new is required because EpisodeAdapter is an inner class bound to this
            // activity instance; the same adapter object is handed to the listener so later season
            // changes refill it.
            VActivity.EpisodeAdapter adapter = owner.new EpisodeAdapter();
            owner.episodeList.setAdapter(adapter);
            owner.seasonSpinner.setAdapter(new VActivity.SeasonSpinnerAdapter(owner.seasons));
            // lastWatched is the history entry, and its "season" is 1-based, so "2" selects index
            // 1. A value that cannot be parsed keeps the first season.
            if (!lastWatched.isEmpty() && lastWatched.get("season") != null) {
                try {
                    String seasonNum = lastWatched.get("season");
                    Objects.requireNonNull(seasonNum);
                    owner.seasonSpinner.setSelection(Integer.parseInt(seasonNum) - 1);
                } catch (Exception ignored) {
                }
            }
            // Attached after setSelection. The spinner still reports its current selection once it
            // is laid out, which is how the first season's episodes get loaded; nothing else here
            // calls loadEpisodes.
            owner.seasonSpinner.setOnItemSelectedListener(
                    new SeasonSelectListener(this, adapter));
            owner.findViewById(R.id.season_header).setVisibility(View.VISIBLE);
        } else {
            // An empty list hides the whole section, so the header and spinner stay out of view.
            section.setVisibility(View.GONE);
            owner.showSnackbar(owner.getString(R.string.no_seasons));
        }
    }

    @Override
    public void onFailure() {
        owner.showSnackbar(owner.getString(R.string.seasons_load_failed));
        section.setVisibility(View.GONE);
    }
}
