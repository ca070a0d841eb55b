/*
 * Shows the movies of one genre, named by the "genre" intent extra, as a list or a three-column
 * grid. The movie list comes from a per-genre preference cache when present and from the API
 * otherwise. Either way the JSON passes through populateGenreList, which rewrites the cache and
 * installs a new MovieAdapter. The layout choice is stored in preferences and read back on the
 * next start, and the adapter picks item layouts from the same isGridLayout flag. Pull to refresh
 * always refetches, and a banner is attached on resume and detached on pause.
 */
package com.nordano.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.util.UnstableApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.android.fragment.GenreFeedFragment;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.ad.BannerAdManager;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.animation.FadeAnimator;
import com.nordano.android.util.animation.ScaleTouchFeedback;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.miscellaneous.ApplicationClass;
import com.nordano.android.util.networkrequest.ApiRequest;
import com.nordano.android.util.ui.sheet.MovieSheet;
import app.res.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class CategoryActivity extends AppCompatActivity {

    private SwipeRefreshLayout swipeRefresh;
    private ImageView layoutToggleIcon;
    private RecyclerView recyclerView;

    /**
     * adPrefs ("m") decides whether posters load, and layoutPrefs ("pref") stores the layout as
     * the string "true" or "false". genreCachePrefs ("g") keeps each genre's movie JSON under the
     * lower-cased genre name.
     */
    private SharedPreferences adPrefs, layoutPrefs, genreCachePrefs;
    /**
     * Shared by the layout toggle and MovieAdapter.getItemViewType, so it must change together
     * with the layout manager to keep item layouts matching the arrangement.
     */
    private boolean isGridLayout = false;
    
    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.categoryScreen);
        
        swipeRefresh = findViewById(AppResources.ViewIds.refreshView);
        layoutToggleIcon = findViewById(AppResources.ViewIds.layoutToggle);
        recyclerView = findViewById(AppResources.ViewIds.movieRecycler);
        adPrefs = getSharedPreferences("m", Context.MODE_PRIVATE);
        layoutPrefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        genreCachePrefs = getSharedPreferences("g", Context.MODE_PRIVATE);

        AlphaTouchFeedback.attachFeedback(findViewById(AppResources.ViewIds.backButton), this::onBackClicked);
        
        //Restore the saved layout mode
        if (layoutPrefs.getString("pref", "").equals("true")) {
            
            // Only the exact string "true" selects the grid, and a missing key gives the list.
            isGridLayout = true;
            layoutToggleIcon.setImageResource(AppResources.DrawableIds.gridIcon);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
            
        } else {
            isGridLayout = false;
            layoutToggleIcon.setImageResource(AppResources.DrawableIds.listIcon);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
            recyclerView.setLayoutManager(layoutManager);
        }
        
        AlphaTouchFeedback.attachFeedback(layoutToggleIcon, this::toggleLayoutMode);
        
        swipeRefresh.setOnRefreshListener(this::onRefreshRequested);
        
        TextView genreTitle = findViewById(AppResources.ViewIds.genreTitle);
        genreTitle.setText(getIntent().getStringExtra("genre"));
        
        // The genre extra is required, since requireNonNull throws when it is missing. The cache
        // key is the genre lower-cased, so "Action" and "action" share an entry. A cached entry is
        // shown without any network call or spinner.
        if (!genreCachePrefs.getString(Objects.requireNonNull(getIntent().getStringExtra("genre")).toLowerCase(), "").isEmpty()) {
            populateGenreList(genreCachePrefs.getString(Objects.requireNonNull(getIntent().getStringExtra("genre")).toLowerCase(), ""));
        } else {
            swipeRefresh.setRefreshing(true);
            fetchGenreMovies();
        }
    }
    
    /**
     * Binds maps parsed from JSON, each supplying title, poster, type, year and link. Creating the
     * adapter makes the layout toggle visible, so the toggle shows once data is first displayed.
     */
    public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<HashMap<String, String>> movies;
        public MovieAdapter(ArrayList<HashMap<String, String>> movies) {
            this.movies = movies;
            layoutToggleIcon.setVisibility(View.VISIBLE);
        }
        
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.LayoutIds.movieItem, parent, false);
            
            // View type 1 means grid and 2 means list, as returned by getItemViewType. Both holder
            // classes are plain wrappers, so binding finds the same view ids in either layout.
            if (viewType == 1) {
                View gridItemView = LayoutInflater.from(parent.getContext())
                        .inflate(AppResources.LayoutIds.movieItemGrid, parent, false);
                return new GridViewHolder(gridItemView);
            }
            
            return new ItemViewHolder(itemView);
        }
        
        @Override
        public int getItemViewType(int index) {
            // Every position gets the same type, taken from isGridLayout when the RecyclerView
            // asks.
            if (isGridLayout) {
                return 1;
            }
            return 2;
        }
        
        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            View itemView = holder.itemView;
            
            LinearLayout root = itemView.findViewById(AppResources.ViewIds.itemRoot);
            TextView titleView = itemView.findViewById(AppResources.ViewIds.itemTitle);
            ImageView posterView = itemView.findViewById(AppResources.ViewIds.itemPoster);
            TextView typeView = itemView.findViewById(AppResources.ViewIds.itemType);
            TextView yearView = itemView.findViewById(AppResources.ViewIds.itemYear);
            
            String title = movies.get(pos).get("title");
            String posterUrl = movies.get(pos).get("poster");
            String type = movies.get(pos).get("type");
            String year = movies.get(pos).get("year");
            
            //Show poster image in RecyclerView
            if (adPrefs.getString("m", "").equals("no")) {
                Glide.with(getApplicationContext())
                        .load(Uri.parse(posterUrl))
                        .into(posterView);
            }
            
            titleView.setText(title);
            titleView.setSelected(true);
            typeView.setText(type);
            yearView.setText(year);

            // A MovieSheet carrying this row's fields is built on each bind, and the click
            // listener captures it, so a tap opens the sheet of the movie last bound to that row.
            MovieSheet sheet = new MovieSheet(CategoryActivity.this)
                    .putExtra2("poster", posterUrl)
                    .putExtra2("title", title)
                    .putExtra2("url", movies.get(pos).get("link"))
                    .putExtra2("type", type)
                    .putExtra2("year", year)
                    .bind();

            ScaleTouchFeedback.attachFeedback(
                    root,
                    v -> showItemSheet(sheet, v)
            );
        }

        /**
         * Has the shape of the touch-feedback callback, and only the sheet is used.
         */
        private static void showItemSheet(
                MovieSheet sheet,
                View view
        ) {
            sheet.show2();
        }
        
        @Override
        public int getItemCount() {
            return movies.size();
        }
        
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(View v) {
                super(v);
            }
        }
        
        public class GridViewHolder extends RecyclerView.ViewHolder {
            public GridViewHolder(View v) {
                super(v);
            }
        }
    }
    
    private void onBackClicked(View unused) {
        finish();
    }
    
    //Change RecyclerView layout
    private void toggleLayoutMode(View unused) {
        // Flips the mode, saves it as "true" or "false" for the next onCreate, fades the icon to
        // match and installs the matching layout manager. The adapter itself is kept.
        if (isGridLayout) {
            isGridLayout = false;
            layoutPrefs.edit().putString("pref", "false").apply();

            FadeAnimator.setImageWithFade(
                    layoutToggleIcon,
                    AppResources.DrawableIds.listIcon
            );
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
            recyclerView.setLayoutManager(layoutManager);

        } else {
            isGridLayout = true;
            layoutPrefs.edit().putString("pref", "true").apply();

            FadeAnimator.setImageWithFade(
                    layoutToggleIcon,
                    AppResources.DrawableIds.gridIcon
            );

            recyclerView.setLayoutManager(
                    new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
            );
        }

        // Makes the RecyclerView play its layout animation on the next layout pass, so items
        // animate into the new arrangement.
        recyclerView.scheduleLayoutAnimation();
    }
    
    /**
     * Pull to refresh always goes to the network and ignores the cache, and a successful result
     * replaces the cached entry.
     */
    private void onRefreshRequested() {
        swipeRefresh.setRefreshing(true);
        fetchGenreMovies();
    }

    /**
     * Parses a JSON array of string maps and writes it back to the cache re-serialized by Gson. It
     * then stops the spinner and sets a fresh adapter. Any exception along the way, such as
     * malformed JSON, shows a load-error toast and closes the screen.
     */
    private void populateGenreList(String data) {
        try {
            ArrayList<HashMap<String, String>> moviesData = new Gson().fromJson(data, new TypeToken<ArrayList<HashMap<String, String>>>(){}.getType());
            genreCachePrefs.edit().putString(
                    Objects.requireNonNull(getIntent().getStringExtra("genre")).toLowerCase(),
                    new Gson().toJson(moviesData)
            ).apply();
            swipeRefresh.setRefreshing(false);
            recyclerView.scheduleLayoutAnimation();
            recyclerView.setAdapter(new MovieAdapter(moviesData));
        } catch (Exception e) {
            Toast.makeText(this, getString(AppResources.StringIds.loadError),
                    Toast.LENGTH_SHORT
            ).show();
            finish();
        }
    }
    
    //Get Data From API
    @OptIn(markerClass = UnstableApi.class)
    private void fetchGenreMovies(){
        // The x-api-key header is the concatenation of public static strings from several classes
        // in this fixed order, so changing any piece or the order changes the key sent. The genre
        // header carries the lower-cased genre, matching the cache key.
        new ApiRequest(this)
                .addHeader("x-api-key",
                        VideoPlayerOfflineActivity.applyItalicFont + BarcodeScanActivity.sessionKey + AllActivity.apiKeyPart + InfoActivity.sessionKey + GenreFeedFragment.apiKey +
                                SystemDownloader.legacyKey + GenrePickerActivity.pickerCode + AppHelper.updateUrl + SearchActivity.apiKeySegmentB + SearchActivity.apiKeySegmentA)
                .addHeader("genre",
                        Objects.requireNonNull(
                                getIntent().getStringExtra("genre")).toLowerCase())
                .execute("GET", getString(AppResources.StringIds.apiBaseUrl) + "/api/app/genre/flix/", new ApiRequest.Listener() {
            // A failed request shows a toast and closes the screen. This also happens when a pull
            // to refresh fails on a list that was shown from the cache.
            @Override public void onError(int code, String responseText) {
                Toast.makeText(CategoryActivity.this, getString(AppResources.StringIds.loadError), Toast.LENGTH_SHORT).show();
                finish();
            }
            // The body goes to populateGenreList, which closes the screen if it cannot be parsed.
            @Override public void onSuccess(int code, String responseText) {
                populateGenreList(responseText);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Here the banner is attached as soon as the screen resumes, with no delay. A null manager
        // triggers the ad initialization instead, and any exception is ignored.
        try {
            BannerAdManager bannerAd = BannerAdManager.getInstance();
            if (bannerAd == null) {
                ApplicationClass.initVungle(getApplicationContext());
            } else {
                bannerAd.attachBanner(findViewById(AppResources.ViewIds.bannerContainer));
            }
        } catch (Exception ignore) {
        
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Detaching pairs with the attach in onResume, and errors are ignored.
        try {
            BannerAdManager bannerAd = BannerAdManager.getInstance();
            if (bannerAd != null) {
                bannerAd.detachBanner(findViewById(AppResources.ViewIds.bannerContainer));
            }
        } catch (Exception ignore) {
        
        }
    }
}
