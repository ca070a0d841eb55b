/*
 * Keeps one continue-watching item's display strings and the sheet views found at bind time, and
 * on click passes them, with the tapped view, to ContinueWatchingAdapter.showSheet, which fills
 * and shows the sheet. Every field is final and set once in the constructor, so the listener holds
 * no other state.
 */
package com.nordano.android.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Captures everything the continue-watching sheet needs, so the sheet is filled only on tap.
 */
public final class ContinueWatchingClickListener implements View.OnClickListener {
    /**
     * The adapter whose showSheet does the work. It also owns the item list that the sheet reads
     * season, episode and url from.
     */
    public final HomeFragment.ContinueWatchingAdapter adapter;

    public final TextView titleView;
    public final String title;
    public final TextView typeView;
    public final String type;
    public final TextView yearView;
    public final String year;

    public final LinearLayout removeButton;
    public final BottomSheetDialog sheet;
    public final HomeFragment.ContinueWatchingAdapter.ContinueWatchingViewHolder holder;
    /**
     * position and duration are millisecond counts held as text. showSheet formats both as
     * HH:MM:SS, so both must parse as int.
     */
    public final String position;
    public final String duration;
    public final TextView progressView;
    public final LinearLayout playButton;
    public final String poster;
    /**
     * Chooses the sheet's extra behaviour. "tv" shows season and episode, and "movie" with an
     * empty url turns the play button into removal.
     */
    public final String typeCw;

    public ContinueWatchingClickListener(HomeFragment.ContinueWatchingAdapter adapter, TextView titleView, String title, TextView typeView, String type, TextView yearView, String year, LinearLayout removeButton, BottomSheetDialog sheet, HomeFragment.ContinueWatchingAdapter.ContinueWatchingViewHolder holder, String position, String duration, TextView progressView, LinearLayout playButton, String poster, String typeCw) {
        this.adapter = adapter;
        this.titleView = titleView;
        this.title = title;
        this.typeView = typeView;
        this.type = type;
        this.yearView = yearView;
        this.year = year;
        this.removeButton = removeButton;
        this.sheet = sheet;
        this.holder = holder;
        this.position = position;
        this.duration = duration;
        this.progressView = progressView;
        this.playButton = playButton;
        this.poster = poster;
        this.typeCw = typeCw;
    }

    @Override
    public final void onClick(View v) {
        // Argument order must match showSheet exactly. Most parameters are TextView or String,
        // so a swap would still compile.
        adapter.showSheet(titleView, title, typeView, type, yearView, year, removeButton, sheet, holder, position, duration, progressView, playButton, poster, typeCw, v);
    }
}
