/*
 * Shows the user's watchlist as a three-column poster grid. WatchlistManager fetches the list as
 * JSON, and Gson turns it into a list of string maps; each successful fetch installs a new
 * PosterAdapter or shows the empty view. Loading and pull to refresh are wired only when the
 * network is available at view creation; otherwise refresh is disabled and a no-network
 * placeholder shows. Tapping a poster opens a MovieSheet filled from that entry.
 */
package com.nordano.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.AppResources;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.animation.ScaleTouchFeedback;
import com.nordano.android.util.ui.sheet.MovieSheet;
import com.nordano.android.util.user.WatchlistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class PosterGridFragment extends Fragment {

    private LinearLayout emptyView;

    private RecyclerView posterList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * SharedPreferences file "m"; its key "m" decides in onBindViewHolder whether poster images
     * load.
     */
    private SharedPreferences preferences;

    private void loadPosters() {
        new WatchlistManager(requireActivity()).fetchWatchlist(new WatchlistManager.WatchlistCallback() {
            @Override
            public void onSuccess(int responseCode, String json) {
                // Each array element becomes one map keyed by "poster", "title", "type", "year"
                // and "url", the keys the adapter reads.
                ArrayList<HashMap<String, String>> posters = new Gson().fromJson(json, new TypeToken<ArrayList<HashMap<String, String>>>(){}.getType());
                if (posters.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    posterList.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    // Asks the list to replay its layout animation on its next layout, which
                    // setting the new adapter brings about.
                    posterList.scheduleLayoutAnimation();
                    posterList.setAdapter(new PosterAdapter(posters));
                    posterList.setVisibility(View.VISIBLE);
                }
                // Ends the spinner that refreshPosters turned on.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int responseCode, String error) {
                // An answer that comes after the user left the screen is dropped.
                if (!isAdded()) return;
                Toast.makeText(requireActivity(), getString(AppResources.StringIds.load_failed), Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void refreshPosters() {
        // The spinner stays visible until the fetch callback clears it. Signed out, the fetch
        // answers nothing, so the spinner is not left on.
        refreshLayout.setRefreshing(AppHelper.isLoggedIn(requireContext()));
        loadPosters();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_poster_grid, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout networkPlaceholder = view.findViewById(AppResources.ViewIds.no_network_view);
        refreshLayout = view.findViewById(AppResources.ViewIds.swipe_refresh);
        posterList = view.findViewById(AppResources.ViewIds.recycler_view);
        emptyView = view.findViewById(AppResources.ViewIds.empty_view);

        preferences = requireActivity().getSharedPreferences("m", Context.MODE_PRIVATE);

        // The network check runs once, here. Without a network no fetch starts, no layout manager
        // is set, and the refresh gesture stays off until the view is created again.
        if (AppHelper.isNetworkAvailable(requireContext())) {
            loadPosters();

            refreshLayout.setOnRefreshListener(this::refreshPosters);
            posterList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        } else {
            refreshLayout.setEnabled(false);
            networkPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter over the fetched watchlist entries; one MovieSheet is built for each bound row.
     */
    public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.PosterViewHolder> {

        public PosterAdapter(ArrayList<HashMap<String, String>> posters) {
            this.posters = posters;
        }

        public class PosterViewHolder extends RecyclerView.ViewHolder {
            public PosterViewHolder(View itemView) {
                super(itemView);
            }
        }

        ArrayList<HashMap<String, String>> posters;

        @NonNull
        @Override
        public PosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PosterViewHolder(LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.item_poster, parent, false));
        }

        private static void openSheet(MovieSheet sheet, View view) {
            sheet.show2();
        }

        @Override
        public void onBindViewHolder(PosterViewHolder holder, @SuppressLint("RecyclerView") int position) {
            View itemView = holder.itemView;

            ImageView posterThumbnail = itemView.findViewById(AppResources.ViewIds.poster_image);
            LinearLayout itemLayout = itemView.findViewById(AppResources.ViewIds.item_container);
            TextView videoTitle = itemView.findViewById(AppResources.ViewIds.title_text);
            TextView typeText = itemView.findViewById(AppResources.ViewIds.type_text);
            TextView yearText = itemView.findViewById(AppResources.ViewIds.year_text);

            String thumb = Objects.requireNonNull(posters.get(position).get("poster"));
            String title = Objects.requireNonNull(posters.get(position).get("title"));
            String type = Objects.requireNonNull(posters.get(position).get("type"));
            String year = Objects.requireNonNull(posters.get(position).get("year"));

            // Poster images load only when the stored value is "no". For any other value,
            // including the empty default, no load is started.
            if (Objects.equals(preferences.getString("m", ""), "no")) {
                Glide.with(requireActivity())
                        .load(thumb)
                        .into(posterThumbnail);
            }

            videoTitle.setText(title);
            typeText.setText(type);
            yearText.setText(year);

            // A new sheet is built on every bind and carries this entry's fields. bind() is called
            // while building it, before any tap.
            MovieSheet sheet = new MovieSheet(requireActivity())
                    .putExtra2("poster", thumb)
                    .putExtra2("title", title)
                    .putExtra2("url", Objects.requireNonNull(posters.get(position).get("url")))
                    .putExtra2("type", type)
                    .putExtra2("year", year)
                    .bind();

            // The handler shows the prepared sheet; openSheet does not use its view argument.
            ScaleTouchFeedback.attachFeedback(itemLayout, v -> openSheet(sheet, v));
        }

        @Override
        public int getItemCount() {
            return posters.size();
        }
    }
}
