/*
 * Passes the position of each spinner selection to InfoActivity.loadEpisodes with the shared
 * episode adapter, so each chosen season's episodes are fetched into the same list; clearing the
 * selection does nothing.
 */
package com.nordano.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.nordano.android.util.adapter.ServerTvAdapter;

class SeasonSelectListener implements AdapterView.OnItemSelectedListener {
    final ServerTvAdapter adapter;
    final SeasonsCallback seasonsCallback;

    SeasonSelectListener(SeasonsCallback seasonsCallback, ServerTvAdapter adapter) {
        this.seasonsCallback = seasonsCallback;
        this.adapter = adapter;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        seasonsCallback.activity.loadEpisodes(adapter, position);
    }
}
