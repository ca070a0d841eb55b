/*
 * Reacts to a season pick in the spinner by recording the 1-based season number in the activity's
 * listmap and then loading that season's episodes into the shared adapter.
 */
package com.nordano.android.a;

import android.view.View;
import android.widget.AdapterView;

class SeasonSelectListener
        implements AdapterView.OnItemSelectedListener {

    final SeasonCallback callback;
    final VActivity.EpisodeAdapter adapter;

    SeasonSelectListener(SeasonCallback callback, VActivity.EpisodeAdapter adapter) {
        this.callback = callback;
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        // Position 0 is stored as "1". openEpisodePlayer later copies season_int into the playback
        // payload.
        callback.owner.listmap.put("season_int", String.valueOf(position + 1));
        callback.owner.loadEpisodes(adapter, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
