/*
 * Builds the home screen: a vertical list of horizontal poster rows filled from network answers,
 * and a horizontal continue-watching list that is loaded only for a logged-in user. onViewCreated
 * wires the views, then requests seven named genres and the category list. Each successful answer
 * appends a map to genreRows and notifies GenreRowAdapter, which binds a PosterListAdapter for
 * each row. The first successful genre answer calls refreshLoginState, which hides the loading
 * animation and may load the continue-watching entries into a ContinueWatchingAdapter. Tapping one
 * of those entries fills its bottom sheet through ContinueWatchingClickListener, and from there
 * the user can open details or remove the entry, while pull-to-refresh only reshuffles rows
 * already loaded.
 */
package com.nordano.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import androidx.annotation.OptIn;
import androidx.fragment.app.Fragment;
import androidx.media3.common.util.UnstableApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.BarcodeScanActivity;
import com.nordano.android.activity.CategoryActivity;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.activity.InfoActivity;
import com.nordano.android.activity.SearchActivity;
import com.nordano.android.activity.VideoPlayerOfflineActivity;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.networkrequest.ApiRequest;
import com.nordano.android.util.animation.ScaleTouchFeedback;
import com.nordano.android.util.ui.dialog.ActionDialog;
import com.nordano.android.util.ui.sheet.MovieSheet;
import com.nordano.android.util.user.ContinueWatching;

import decoration.SpaceItemDecoration;
import header.HeaderBinder;
import app.res.AppResources;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends Fragment {

    /**
     * Set on the first call to refreshLoginState so that its work runs once per fragment instance,
     * even though every successful genre answer calls it.
     */
    private boolean statusChecked = false;

    /**
     * Read through key "m" in both poster adapters. An image load starts only when that value is
     * "no"; any other value, including a missing one, starts none.
     */
    private SharedPreferences settingsPrefs;
    /**
     * Its "status" entry decides in refreshLoginState whether the continue-watching list is
     * loaded. Only "yes" counts, and a missing entry reads as "".
     */
    private SharedPreferences loginPrefs;

    private LottieAnimationView loadingAnimation;
    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView watchlistList;
    private RecyclerView genreList;

    /**
     * Backing list of GenreRowAdapter, shared by reference. Each entry holds "genre" (the row
     * title) and "array" (that row's poster maps). Every add or change must be followed by the
     * matching notify call on genreList's adapter.
     */
    private final ArrayList<HashMap<String, Object>> genreRows = new ArrayList<>();

    /**
     * Hides the loading animation and, when the stored login status is "yes", wires the watchlist
     * refresh button and loads the list. Any exception in that step, such as requireView throwing
     * once the view is gone, shows the error dialog instead.
     */
    private void refreshLoginState() {
        if (!statusChecked) {
            statusChecked = true;
            loadingAnimation.setVisibility(View.GONE);

            if (loginPrefs.getString("status", "").equals("yes")) {
                try {
                    requireView().findViewById(AppResources.ViewIds.watchlistRefresh).setOnClickListener(this::onWatchlistClick);
                    loadWatchlist(false);
                } catch (Exception e) {
                    showErrorDialog();
                }
            }
        }
    }

    /**
     * Reorders the posters inside each loaded row but keeps the row order. The Gson round trip
     * turns the Object-typed "array" into a new typed list, and the shuffled copy replaces the old
     * value before notifyItemChanged(i) redraws the row. A throw here skips the final
     * setRefreshing(false), and reloadContent catches that case.
     */
    private void shuffleGenres() {
        for (int i = 0; genreRows.size() > i; i++) {
            ArrayList<HashMap<String, String>> shuffled = new Gson().fromJson(new Gson().toJson(genreRows.get(i).get("array")), new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType());
            Collections.shuffle(shuffled);
            genreRows.get(i).put("array", shuffled);

            Objects.requireNonNull(genreList.getAdapter()).notifyItemChanged(i);
        }

        swipeRefresh.setRefreshing(false);
    }

    private void showErrorDialog() {
        new ActionDialog(requireActivity())
                .setTitle(getString(AppResources.StringIds.errorTitle))
                .setMessage(getString(AppResources.StringIds.errorMessage))
                .setNegativeButton(getString(AppResources.StringIds.errorButton), null)
                .setCancelable(false)
                .show();
    }

    /**
     * Turns a millisecond count given as decimal text into HH:MM:SS, each field padded to two
     * digits. Hours drop whole days, so they wrap at 24: 3725000 gives 01:02:05, while 90000000
     * (25 hours) gives 01:00:00. Text that is not an int makes Integer.parseInt throw.
     */
    private String formatDuration(String durationMs) {
        int durationInMilliseconds = Integer.parseInt(durationMs);

        return new DecimalFormat("00").format(TimeUnit.MILLISECONDS.toHours(durationInMilliseconds) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(durationInMilliseconds)))
                + ":"
                + new DecimalFormat("00").format(TimeUnit.MILLISECONDS.toMinutes(durationInMilliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationInMilliseconds)))
                + ":"
                + new DecimalFormat("00").format(TimeUnit.MILLISECONDS.toSeconds(durationInMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationInMilliseconds)));
    }

    /**
     * ContinueWatching delivers the stored entries to showWatchlist through a callback.
     * userTriggered is passed along only to decide whether a toast is shown.
     */
    private void loadWatchlist(boolean userTriggered) {
        new ContinueWatching(requireActivity()).getAll(data -> showWatchlist(userTriggered, data));
    }

    private void showWatchlist(boolean userTriggered, ArrayList<HashMap<String, String>> data) {
        // A list that comes after the user left the screen is dropped.
        if (!isAdded()) return;
        LinearLayout watchlistWrap = requireView().findViewById(AppResources.ViewIds.watchlistContainer);

        // An empty list hides the whole section rather than showing an empty row. A non-empty list
        // gets a new adapter on every load.
        if (!data.isEmpty()) {
            watchlistList.setAdapter(new ContinueWatchingAdapter(data));
            watchlistWrap.setVisibility(View.VISIBLE);

        } else {
            watchlistWrap.setVisibility(View.GONE);

        }

        if (userTriggered) {
            Toast.makeText(getActivity(), getString(AppResources.StringIds.watchlistRefreshed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pull-to-refresh handler. Nothing is fetched again; the rows already in genreRows are
     * reshuffled, and the spinner is stopped either by shuffleGenres or, if it throws, here.
     */
    private void reloadContent() {
        swipeRefresh.setRefreshing(true);

        try {
            shuffleGenres();
        } catch (Exception e) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Bound to the watchlist refresh button in refreshLoginState. Passing true makes showWatchlist
     * confirm the reload with a toast.
     */
    private void onWatchlistClick(View view) {

        loadWatchlist(true);
    }

    /**
     * Fetches the category list, a JSON array of string maps, and issues one loadCategory request
     * for each entry using its "label" and "id". A failed request does nothing, so no category
     * rows appear.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void loadCategories() {

        // The API key is assembled from parts kept in several classes
        new ApiRequest(getActivity()).addHeader("x-api-key", VideoPlayerOfflineActivity.apiKeyPart + BarcodeScanActivity.sessionKey
                + AllActivity.apiKeyPart + InfoActivity.sessionKey + KeyFragment.apiKeyPart + SystemDownloader.legacyKey
                + GenrePickerActivity.pickerCode + AppHelper.apiKeyPart + SearchActivity.apiKeySegmentB + SearchActivity.apiKeySegmentA)
                .execute("GET", "https://media.example/api/app/categories/", new ApiRequest.Listener() {
            @Override
            public void onError(int statusCode, String response) {
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                // An answer that comes after the user left the screen is dropped.
                if (!isAdded()) return;
                ArrayList<HashMap<String, String>> categories = new Gson().fromJson(response, new TypeToken<ArrayList<HashMap<String, String>>>() {
                }.getType());
                for (HashMap<String, String> map : categories) {
                    loadCategory(map.get("label"), map.get("id"));
                }
            }
        });
    }

    /**
     * Fetches the posters of one category, sending its id as a header, and appends a row titled
     * with label only when the list is non-empty. The row goes at the end of genreRows and
     * notifyItemInserted gets the new last index, so each category row lands wherever genreRows
     * ends when its answer arrives.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void loadCategory(String label, String id) {

        new ApiRequest(getActivity())
                .addHeader("x-api-key", VideoPlayerOfflineActivity.apiKeyPart + BarcodeScanActivity.sessionKey
                        + AllActivity.apiKeyPart + InfoActivity.sessionKey + KeyFragment.apiKeyPart + SystemDownloader.legacyKey
                        + GenrePickerActivity.pickerCode + AppHelper.apiKeyPart + SearchActivity.apiKeySegmentB + SearchActivity.apiKeySegmentA)
                .addHeader("id", id).execute("GET", "https://media.example/api/app/categories/category/",
                        new ApiRequest.Listener() {
            @Override
            public void onError(int statusCode, String response) {
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                ArrayList<HashMap<String, String>> posters = new Gson().fromJson(response, new TypeToken<ArrayList<HashMap<String, String>>>() {
                }.getType());

                if (!posters.isEmpty()) {
                    HashMap<String, Object> genreMap = new HashMap<>();
                    genreMap.put("genre", label);
                    genreMap.put("array", posters);
                    genreRows.add(genreMap);

                    Objects.requireNonNull(genreList.getAdapter()).notifyItemInserted(genreRows.size() - 1);
                }
            }
        });
    }

    /**
     * Fetches one genre's posters and appends a row even when the list is empty. The raw answer is
     * stored in the "g" preferences under the lower-cased genre name, for example "TV Shows" under
     * "tv shows", before the posters are shuffled. Each success then calls refreshLoginState,
     * which acts only the first time.
     */
    @OptIn(markerClass = {UnstableApi.class})
    private void loadGenre(String genre) {

        new ApiRequest(getActivity()).addHeader("x-api-key", VideoPlayerOfflineActivity.apiKeyPart + BarcodeScanActivity.sessionKey
                + AllActivity.apiKeyPart + InfoActivity.sessionKey + KeyFragment.apiKeyPart + SystemDownloader.legacyKey
                + GenrePickerActivity.pickerCode + AppHelper.apiKeyPart + SearchActivity.apiKeySegmentB + SearchActivity.apiKeySegmentA)
                .addHeader("genre", genre).execute("GET", getString(AppResources.StringIds.baseUrl) + "/api/app/genre/flix/", new ApiRequest.Listener() {
            @Override
            public void onError(int statusCode, String response) {
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                // An answer that comes after the user left the screen is dropped.
                if (!isAdded()) return;
                ArrayList<HashMap<String, String>> posters = new Gson().fromJson(response, new TypeToken<ArrayList<HashMap<String, String>>>() {
                }.getType());

                requireActivity().getSharedPreferences("g", Context.MODE_PRIVATE).edit().putString(genre.toLowerCase(), response).apply();

                Collections.shuffle(posters);

                HashMap<String, Object> genreMap = new HashMap<>();
                genreMap.put("genre", genre);
                genreMap.put("array", posters);
                genreRows.add(genreMap);
                Objects.requireNonNull(genreList.getAdapter()).notifyItemInserted(genreRows.size() - 1);

                refreshLoginState();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragmentHome, container, false);
    }

    /**
     * Setup comes before the requests because genreList needs its adapter before any answer
     * arrives; the callbacks call requireNonNull on it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingAnimation = view.findViewById(AppResources.ViewIds.loadingAnimation);
        swipeRefresh = view.findViewById(AppResources.ViewIds.swipeRefresh);
        genreList = view.findViewById(AppResources.ViewIds.genreList);

        settingsPrefs = requireActivity().getSharedPreferences("m", Context.MODE_PRIVATE);
        loginPrefs = requireActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        swipeRefresh.setOnRefreshListener(this::reloadContent);

        // watchlistList gets its layout and spacing here but receives its adapter only later, in
        // showWatchlist.
        watchlistList = requireView().findViewById(AppResources.ViewIds.watchlistList);

        watchlistList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        watchlistList.addItemDecoration(new SpaceItemDecoration(requireContext(), 12));

        genreList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        genreList.scheduleLayoutAnimation();
        genreList.setAdapter(new GenreRowAdapter(genreRows));
        loadGenre("Top IMDB");
        loadGenre("Movies");
        loadGenre("TV Shows");
        loadGenre("Family");
        loadGenre("Kids");
        loadGenre("News");
        loadGenre("Reality");
        // The category rows follow the genre rows.
        loadCategories();

        new HeaderBinder(requireActivity(), view.findViewById(AppResources.ViewIds.header))
                .setTitleView(view.findViewById(AppResources.ViewIds.headerTitle))
                .setSubtitleView(view.findViewById(AppResources.ViewIds.headerSubtitle))
                .setActionView(view.findViewById(AppResources.ViewIds.headerAction))
                .bind();
    }

    /**
     * Adapter for the vertical list. Each row shows a title, a view-all button and a nested
     * horizontal poster list built from that row's "array".
     */
    public class GenreRowAdapter extends RecyclerView.Adapter<GenreRowAdapter.GenreRowViewHolder> {

        ArrayList<HashMap<String, Object>> items;

        public class GenreRowViewHolder extends RecyclerView.ViewHolder {
            public GenreRowViewHolder(View v) {
                super(v);
            }
        }

        public GenreRowAdapter(ArrayList<HashMap<String, Object>> arr) {
            items = arr;
        }

        @Override
        public void onBindViewHolder(GenreRowViewHolder holder, int position) {


            View view = holder.itemView;

            TextView titleText = view.findViewById(AppResources.ViewIds.title);
            TextView viewAllButton = view.findViewById(AppResources.ViewIds.viewAll);
            RecyclerView rowList = view.findViewById(AppResources.ViewIds.rowList);

            titleText.setText(Objects.requireNonNull(items.get(position).get("genre")).toString());

            // A recycled row view already has its layout manager and spacing. Checking the
            // decoration count adds them only once, so the spacing does not stack up on each
            // rebind.
            if (rowList.getItemDecorationCount() == 0) {
                rowList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                rowList.addItemDecoration(new SpaceItemDecoration(requireContext(), 12));
            }

            // The Gson round trip gives the nested adapter its own list copy of the row's posters
            // instead of the Object-typed value in genreRows.
            rowList.setAdapter(new PosterListAdapter(new Gson().fromJson(new Gson().toJson(items.get(position).get("array")), new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType())));

            // The row index is read at tap time, not captured at bind time, so a moved or recycled
            // holder opens the genre it shows now.
            viewAllButton.setOnClickListener(v -> {

                startActivity(new Intent(Intent.ACTION_VIEW).putExtra("genre", Objects.requireNonNull(items.get(holder.getAdapterPosition()).get("genre")).toString()).setClass(requireActivity(), CategoryActivity.class));
            });
        }

        @NonNull
        @Override
        public GenreRowViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new GenreRowViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(AppResources.LayoutIds.itemGenreRow, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Adapter for the continue-watching row. items holds one string map per entry, with keys such
     * as title, poster, type, year, position, duration, type_cw, url and, for series, season and
     * episode.
     */
    public class ContinueWatchingAdapter extends RecyclerView.Adapter<ContinueWatchingAdapter.ContinueWatchingViewHolder> {

        ArrayList<HashMap<String, String>> items;

        public class ContinueWatchingViewHolder extends RecyclerView.ViewHolder {
            public ContinueWatchingViewHolder(View v) {
                super(v);
            }
        }

        public ContinueWatchingAdapter(ArrayList<HashMap<String, String>> arr) {
            items = arr;
        }

        /**
         * The item leaves the list at once, without waiting for the result of remove(). A JSON
         * copy taken beforehand lets onRemoveFailed put it back at the same index. position must be a
         * valid index when this is called.
         */
        private void removeItemAt(int position) {

            // Deep copy taken before anything changes, because the entry at position is about to
            // leave the list.
            HashMap<String, String> removedItem = new Gson().fromJson(new Gson().toJson(items.get(position)), new TypeToken<HashMap<String, String>>() {
            }.getType());

            // The listener captures position, so a failed removal reinserts the copy at the index
            // the entry had when removal began.
            new ContinueWatching(requireActivity()).setUrl(Objects.requireNonNull(items.get(position).get("url"))).setListener(new ContinueWatching.ContinueWatchingListener() {
                @Override
                public void onRemoveSucceeded() {
                }

                @Override
                public void onAddSucceeded() {
                }

                @Override
                public void onRemoveFailed() {
                    // Put the item back when removal fails
                    items.add(position, removedItem);
                    ContinueWatchingAdapter.this.notifyItemInserted(position);
                }

                @Override
                public void onAddFailed() {
                }
            }).remove();

            items.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Each bind creates a new BottomSheetDialog for its entry and finds the sheet's views
         * right away. A later tap then only has to fill them.
         */
        @Override
        public void onBindViewHolder(ContinueWatchingViewHolder holder, int position) {
            View view = holder.itemView;

            LinearLayout itemLayout = view.findViewById(AppResources.ViewIds.itemLayout);
            TextView titleText = view.findViewById(AppResources.ViewIds.title);
            ImageView posterImage = view.findViewById(AppResources.ViewIds.poster);
            TextView typeText = view.findViewById(AppResources.ViewIds.type);
            TextView yearText = view.findViewById(AppResources.ViewIds.year);

            String title = items.get(position).get("title");
            String poster = items.get(position).get("poster");
            String type = items.get(position).get("type");
            String year = items.get(position).get("year");

            String positionMs = items.get(position).get("position");
            String durationMs = items.get(position).get("duration");
            String typeCw = items.get(position).get("type_cw");

            titleText.setText(title);
            typeText.setText(type);
            yearText.setText(year);

            if (settingsPrefs.getString("m", "").equals("no")) {
                Glide.with(requireActivity()).load(poster).into(posterImage);
            }

            BottomSheetDialog sheetContinueWatching = new BottomSheetDialog(requireActivity());

            sheetContinueWatching.setContentView(AppResources.LayoutIds.sheetContinueWatching);

            TextView titleSheet = sheetContinueWatching.findViewById(AppResources.ViewIds.title);
            TextView typeSheet = sheetContinueWatching.findViewById(AppResources.ViewIds.type);
            TextView yearSheet = sheetContinueWatching.findViewById(AppResources.ViewIds.year);
            TextView progressView = sheetContinueWatching.findViewById(AppResources.ViewIds.progress);
            LinearLayout removeButton = sheetContinueWatching.findViewById(AppResources.ViewIds.remove);
            LinearLayout playButton = sheetContinueWatching.findViewById(AppResources.ViewIds.open);

            itemLayout.setOnClickListener(
                    new ContinueWatchingClickListener(this, titleSheet, title, typeSheet, type, yearSheet, year, removeButton, sheetContinueWatching, holder, positionMs, durationMs, progressView, playButton, poster, typeCw)
            );

        }

        /**
         * Closes the sheet first so the confirmation dialog does not appear over it. Confirming
         * removes the entry, and cancelling does nothing.
         */
        private void showRemoveDialog(BottomSheetDialog sheetContinueWatching, ContinueWatchingViewHolder holder, View v) {
            sheetContinueWatching.dismiss();

            new ActionDialog(requireActivity())
                    .setTitle(getString(AppResources.StringIds.removeTitle))
                    .setMessage(getString(AppResources.StringIds.removeMessage))
                    .setPositiveButton(getString(AppResources.StringIds.removeConfirm), () -> onRemoveConfirmed(holder))
                    .setNegativeButton(getString(AppResources.StringIds.removeCancel), null)
                    .show();
        }

        /**
         * getAdapterPosition gives the holder's index at confirmation time, which can differ from
         * its bind position after earlier removals.
         */
        private void onRemoveConfirmed(ContinueWatchingViewHolder holder) {
            removeItemAt(holder.getAdapterPosition());
        }

        /**
         * Same flow as showRemoveDialog but with the unavailable texts. It is reached only from
         * the play button of a movie whose url is empty.
         */
        private void showDeleteDialog(BottomSheetDialog sheetContinueWatching, ContinueWatchingViewHolder holder, View v) {
            sheetContinueWatching.dismiss();

            new ActionDialog(requireActivity())
                    .setTitle(getString(AppResources.StringIds.unavailableTitle))
                    .setMessage(getString(AppResources.StringIds.unavailableMessage))
                    .setPositiveButton(getString(AppResources.StringIds.unavailableConfirm), () -> onDeleteConfirmed(holder))
                    .setNegativeButton(getString(AppResources.StringIds.unavailableCancel), null)
                    .show();
        }

        private void onDeleteConfirmed(ContinueWatchingViewHolder holder) {
            removeItemAt(holder.getAdapterPosition());
        }

        /**
         * Passes poster, title and the entry's url to InfoActivity as one JSON string in the
         * "data" extra. The url is looked up through the holder's current index at tap time.
         */
        private void openDetails(BottomSheetDialog sheetContinueWatching, String poster, String title, ContinueWatchingViewHolder holder, Intent intent, View v) {
            sheetContinueWatching.dismiss();

            HashMap<String, String> dataHashMap = new HashMap<>();
            dataHashMap.put("poster", poster);
            dataHashMap.put("title", title);
            dataHashMap.put("url", items.get(holder.getAdapterPosition()).get("url"));

            String dataJson = new Gson().toJson(dataHashMap);

            intent.putExtra("data", dataJson);

            startActivity(intent);
        }

        @NonNull
        @Override
        public ContinueWatchingAdapter.ContinueWatchingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            return new ContinueWatchingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(AppResources.LayoutIds.itemPoster, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Fills the sheet for one entry and shows it expanded. Listeners are set again on every
         * call, replacing those from an earlier tap on the same sheet. The progress line reads,
         * for example, "<label>: 00:12:30 / 01:45:00" for a position of 750000 and a duration of
         * 6300000.
         */
        void showSheet(TextView titleSheet, String title, TextView typeSheet, String type, TextView yearSheet, String year, LinearLayout removeButton, BottomSheetDialog sheetContinueWatching, ContinueWatchingViewHolder holder, String positionMs, String durationMs, TextView progressView, LinearLayout playButton, String poster, String typeCw, View view) {

            titleSheet.setText(title);
            typeSheet.setText(type);
            yearSheet.setText(year);

            removeButton.setOnClickListener(v -> showRemoveDialog(sheetContinueWatching, holder, v));

            String durationTime = getString(AppResources.StringIds.progressLabel) + ": " + formatDuration(positionMs) + " / " + formatDuration(durationMs);
            progressView.setText(durationTime);

            Intent intent = new Intent().setClass(requireActivity(), InfoActivity.class);

            playButton.setOnClickListener(v -> openDetails(sheetContinueWatching, poster, title, holder, intent, v));


            // typeCw must not be null, because a switch on a null String throws. Any value other
            // than "tv" or "movie" takes neither branch, so the play button keeps leading to
            // details.
            switch (typeCw) {
                case "tv":
                    // Season and episode are read through the holder's current index rather than
                    // from the strings captured at bind time.
                    String episode = getString(AppResources.StringIds.episodeLabel) + ": " + items.get(holder.getAdapterPosition()).get("episode");
                    String season = getString(AppResources.StringIds.seasonLabel) + ": " + items.get(holder.getAdapterPosition()).get("season");

                    TextView episodeText = Objects.requireNonNull(sheetContinueWatching.findViewById(AppResources.ViewIds.episode));
                    TextView seasonText = Objects.requireNonNull(sheetContinueWatching.findViewById(AppResources.ViewIds.season));

                    episodeText.setText(episode);
                    seasonText.setText(season);

                    episodeText.setVisibility(View.VISIBLE);
                    seasonText.setVisibility(View.VISIBLE);

                    break;
                case "movie":

                    // A movie without a url can't be played; offer to remove it instead
                    if (Objects.equals(items.get(holder.getAdapterPosition()).get("url"), "")) {
                        playButton.setOnClickListener(v -> showDeleteDialog(sheetContinueWatching, holder, v));
                        // The translucent foreground marks the button as unavailable. The click
                        // still works and now leads to the delete dialog.
                        playButton.setForeground(new ColorDrawable(Color.parseColor("#80282828")));
                    }
                    break;
            }

            // Setting the expanded state before show opens the sheet fully rather than at its peek
            // height.
            sheetContinueWatching.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            sheetContinueWatching.show();
        }
    }

    /**
     * Adapter for one horizontal poster row. items are that row's poster maps, read through the
     * keys title, poster, type, year and link.
     */
    public class PosterListAdapter extends RecyclerView.Adapter<PosterListAdapter.PosterViewHolder> {

        ArrayList<HashMap<String, String>> items;

        public class PosterViewHolder extends RecyclerView.ViewHolder {
            public PosterViewHolder(View v) {
                super(v);
            }
        }

        public PosterListAdapter(ArrayList<HashMap<String, String>> arr) {
            items = arr;
        }

        /**
         * Opens the sheet prepared at bind time. The tapped view is not used.
         */
        private static void toggleSheet(MovieSheet movieSheet, View v) {
            movieSheet.show2();
        }

        @Override
        public void onBindViewHolder(PosterViewHolder holder, int position) {
            View view = holder.itemView;
            LinearLayout itemLayout = view.findViewById(AppResources.ViewIds.itemLayout);
            ImageView posterImage = view.findViewById(AppResources.ViewIds.poster);
            TextView titleText = view.findViewById(AppResources.ViewIds.title);
            TextView typeText = view.findViewById(AppResources.ViewIds.type);
            TextView yearText = view.findViewById(AppResources.ViewIds.year);

            String title = items.get(position).get("title");
            String poster = items.get(position).get("poster");
            String type = items.get(position).get("type");
            String year = items.get(position).get("year");

            titleText.setText(title);
            typeText.setText(type);
            yearText.setText(year);

            if (settingsPrefs.getString("m", "").equals("no")) {
                Glide.with(requireActivity()).load(poster).into(posterImage);
            }

            // A MovieSheet is built and bound on every bind, before any tap. Its "url" extra comes
            // from the entry's "link" key, not from "url". The tap reaches it through
            // ScaleTouchFeedback.
            MovieSheet movieSheet = new MovieSheet(requireActivity()).putExtra2("poster", poster).putExtra2("title", title).putExtra2("url", items.get(position).get("link")).putExtra2("type", type).putExtra2("year", year).bind();

            ScaleTouchFeedback.attachFeedback(itemLayout, v -> toggleSheet(movieSheet, v));
        }


        @NonNull
        @Override
        public PosterListAdapter.PosterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new PosterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(AppResources.LayoutIds.itemPoster, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
