/*
 * Looks up subtitles on the OpenSubtitles REST search API for the title passed in the launching
 * intent, and lists the results. onCreate inflates the layout, then initViews finds the views and
 * builds the shared ApiRequest and its listener. Only after that does loadSubtitles build
 * searchUrl and send the GET, so this order matters. The listener parses the JSON body into a list
 * of string-keyed maps, shows the count, and hands the list to a fresh SubtitleAdapter, which
 * formats each map into a row. On a parse failure a Snackbar offers a retry that repeats the same
 * request.
 */
package com.nordano.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.android.util.networkrequest.ApiRequest;
import com.nordano.android.util.networkrequest.ApiRequest.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class SubtitleDownloadActivity extends AppCompatActivity {

    private RecyclerView subtitleList;
    private TextView subtitleCountView;

    /**
     * Replaced as a whole on each successful parse and passed straight to a new adapter.
     */
    private ArrayList<HashMap<String, Object>> subtitles = new ArrayList<>();
    /**
     * Built once by loadSubtitles and reused unchanged by both retry actions.
     */
    private String searchUrl;

    private LinearLayout rootLayout;

    /**
     * One ApiRequest serves the first search and every retry, so retries go through the same
     * instance the X-User-Agent header was added to.
     */
    private ApiRequest networkRequest;
    private Listener requestCallback;

    /**
     * Must run before loadSubtitles, because it creates networkRequest and requestCallback and
     * loadSubtitles uses both at once.
     */
    private void initViews() {
        subtitleList = findViewById(AppResources.ViewIds.subtitleList);
        subtitleCountView = findViewById(AppResources.ViewIds.subtitleCount);
        rootLayout = findViewById(AppResources.ViewIds.root);
        subtitleList.setLayoutManager(new LinearLayoutManager(this));

        networkRequest = new ApiRequest(this);
        requestCallback = new Listener() {
            @Override
            public void onError(int status, String response) {}

            @Override
            public void onSuccess(int status, String message) {
                try {
                    // Results are read only on this path, from the message string; onError
                    // ignores its response. If parsing throws, or the message is empty, subtitles
                    // keeps its previous value and the list is left as it was.
                    subtitles = Objects.requireNonNull(new Gson().fromJson(message, new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType()));
                } catch (IllegalStateException e) {
                    // IllegalStateException is caught ahead of the general Exception handler. Both
                    // show the same message and RETRY action, and both return before the count or
                    // the list is touched.
                    Snackbar.make(rootLayout, getString(AppResources.StringIds.subtitleLoadError), Snackbar.LENGTH_LONG)
                        .setAction("RETRY", this::retryFromParseError)
                        .show();
                    return;
                } catch (Exception e) {
                    Snackbar.make(rootLayout, getString(AppResources.StringIds.subtitleLoadError), Snackbar.LENGTH_LONG)
                        .setAction("RETRY", this::retryFromError)
                        .show();
                    return;
                }

                // Reached only after a parse succeeds. For example, a JSON array of 4 results
                // shows "4" and four rows. A new adapter is installed every time, then the layout
                // animation is scheduled so the rows animate in.
                subtitleCountView.setText(String.valueOf(subtitles.size()));
                subtitleList.setAdapter(new SubtitleAdapter(subtitles));
                subtitleList.scheduleLayoutAnimation();
                Objects.requireNonNull(subtitleList.getAdapter()).notifyDataSetChanged();
            }

            // Both retries repeat the GET with the same searchUrl and this same listener, so a
            // retried success runs onSuccess again.
            private void retryFromParseError(View v) {
                networkRequest.execute("GET", searchUrl, requestCallback);
            }

            private void retryFromError(View v) {
                networkRequest.execute("GET", searchUrl, requestCallback);
            }
        };
    }

    /**
     * Reads the extras "title", "kind" and "ep" from the intent. Title and kind must be present,
     * and any kind other than "movie" also needs an ep of at least 8 characters, or the calls on
     * them throw. Spaces in the query become %20.
     */
    private void loadSubtitles() {
        ((TextView) findViewById(AppResources.ViewIds.subtitleTitle)).setText(getIntent().getStringExtra("title"));
        String query = getIntent().getStringExtra("title").replace(" ", "%20").trim();

        // Movie example: title "The Film" gives .../search/query-The%20Film.
        if (getIntent().getStringExtra("kind").equals("movie")) {
            searchUrl = "https://rest.opensubtitles.org/search/query-" + query;
        } else {
            if (getIntent().getStringExtra("title").contains(": Season ")) {
                // Split the raw title into show name and season number
                String title = getIntent().getStringExtra("title");
                // Example: title "Show Name: Season 3" with ep "Episode 12". Dropping the first 8
                // characters of ep gives 12. The text before ": Season" becomes Show%20Name. What
                // follows the 9-character ": Season " marker gives 3. The result is
                // .../search/episode-12/query-Show%20Name/season-3.
                searchUrl = "https://rest.opensubtitles.org/search/episode-"
                    + getIntent().getStringExtra("ep").substring(8).trim()
                    + "/query-"
                    + title.substring(0, title.indexOf(": Season")).replace(" ", "%20").trim()
                    + "/season-" + title.substring(title.indexOf(": Season ") + 9);
            } else {
                // Titles without a season marker search by episode number and the full title only,
                // with no season segment.
                searchUrl = "https://rest.opensubtitles.org/search/episode-"
                        + getIntent().getStringExtra("ep").substring(8).trim() + "/query-" + query.replace(" ", "%20").trim();
            }
        }

        networkRequest.addHeader("X-User-Agent", "YOUR_OPENSUBTITLES_USER_AGENT");
        networkRequest.execute("GET", searchUrl, requestCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activitySubtitleDownload);
        initViews();
        loadSubtitles();
    }

    /**
     * Inner class, so it can reach the activity's getBaseContext when inflating rows. It binds by
     * position into the list passed in.
     */
    public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.SubtitleViewHolder> {  
        ArrayList<HashMap<String, Object>> items;

        public SubtitleAdapter(ArrayList<HashMap<String, Object>> list) {
            items = list;
        }

        public class SubtitleViewHolder extends RecyclerView.ViewHolder {
            public SubtitleViewHolder(final View itemView) {
                super(itemView);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final SubtitleViewHolder viewHolder, final int i) {
            View view = viewHolder.itemView;
            TextView subFileName = view.findViewById(AppResources.ViewIds.subFileName);
            TextView languageName = view.findViewById(AppResources.ViewIds.languageName);
            TextView subSeason = view.findViewById(AppResources.ViewIds.season);
            TextView subEpisode = view.findViewById(AppResources.ViewIds.episode);
            TextView subFormat = view.findViewById(AppResources.ViewIds.subFormat);
            TextView subDownloads = view.findViewById(AppResources.ViewIds.downloads);
            LinearLayout subRoot = view.findViewById(AppResources.ViewIds.subtitleItem);

            // Each key read here must be present in the row's map, or requireNonNull throws while
            // binding. Values are shown through toString.
            subFileName.setText(Objects.requireNonNull(items.get(i).get("SubFileName")).toString());
            languageName.setText(Objects.requireNonNull(items.get(i).get("LanguageName")).toString());
            subFormat.setText("." + Objects.requireNonNull(items.get(i).get("SubFormat")).toString());

            if (Objects.requireNonNull(items.get(i).get("MovieKind")).toString().equals("episode")) {
                String season;
                // One-character values get a leading zero: season "3" shows "S03", while "12"
                // shows "S12". Episodes are padded the same way with an EP prefix.
                if (Objects.requireNonNull(items.get(i).get("SeriesSeason")).toString().length() == 1) {
                    season = "S0" + Objects.requireNonNull(items.get(i).get("SeriesSeason")).toString();
                } else {
                    season = "S" + Objects.requireNonNull(items.get(i).get("SeriesSeason")).toString();
                }

                String episode;
                if (Objects.requireNonNull(items.get(i).get("SeriesEpisode")).toString().length() == 1) {
                    episode = "EP0" + Objects.requireNonNull(items.get(i).get("SeriesEpisode")).toString();
                } else {
                    episode = "EP" + Objects.requireNonNull(items.get(i).get("SeriesEpisode")).toString();
                }

                subSeason.setText(season);
                subEpisode.setText(episode);
                // A recycled movie row has them hidden.
                subSeason.setVisibility(View.VISIBLE);
                subEpisode.setVisibility(View.VISIBLE);
            } else {
                // Any MovieKind other than "episode" hides both fields.
                subSeason.setVisibility(View.GONE);
                subEpisode.setVisibility(View.GONE);
            }

            subDownloads.setText("Downloads: " + Objects.requireNonNull(items.get(i).get("SubDownloadsCnt")).toString());

            // Item clicks currently do nothing
            subRoot.setOnClickListener(v -> {

            });
        }

        @NonNull
        @Override
        public SubtitleViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int viewType) {
            // Inflated with the base context's LayoutInflater and a null root.
            View itemView = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(AppResources.LayoutIds.itemSubtitle, null);
            // The row is inflated without a parent, so it has no layout params of its own.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new SubtitleViewHolder(itemView);
        }
    }
}
