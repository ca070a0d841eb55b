/*
 * Searches a public subtitle REST service for the title passed in the launching Intent and lists
 * the results. onCreate must call initViews before loadSubtitles, because initViews creates the
 * request client and the shared callback that loadSubtitles uses. loadSubtitles builds searchUrl
 * from the Intent extras "title", "kind" and "ep" and sends the first request. The callback parses
 * the response into a list of maps, shows the count and hands the list to SubtitleAdapter. On a
 * parse failure it offers a retry that resends to the same searchUrl.
 */
package com.nordano.android.a;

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

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.android.util.networkrequest.ApiRequest;
import com.nordano.android.util.networkrequest.ApiRequest.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import res.R;

public class OActivity extends AppCompatActivity {
    /**
     * One callback serves the first request and every retry, so the retry methods pass it back in.
     */
    private Listener responseCallback;
    private ApiRequest apiClient;

    private RecyclerView subtitleList;
    private TextView resultCountView;

    /**
     * Set by loadSubtitles and read again by both retry actions.
     */
    private String searchUrl;
    /**
     * Replaced as a whole on each successful parse; a failed parse leaves the previous list and
     * adapter in place.
     */
    private ArrayList<HashMap<String, Object>> subtitles = new ArrayList<>();

    /**
     * The root view that the error snackbars attach to.
     */
    private LinearLayout snackbarAnchor;

    private void initViews() {
        subtitleList = findViewById(R.id.subtitle_list);
        subtitleList.setLayoutManager(new LinearLayoutManager(this));
        resultCountView = findViewById(R.id.result_count);
        snackbarAnchor = findViewById(R.id.root);
        apiClient = new ApiRequest(this);
        responseCallback = new Listener() {
            // Request failures are ignored: no snackbar and no retry, and the list stays as it is.
            @Override
            public void onError(int statusCode, String body) {

            }

            @Override
            public void onSuccess(int statusCode, String body) {
                // Results are parsed only in the success callback. A body that does not parse, or
                // an empty one, keeps the previous list and offers a retry instead.
                try {
                    subtitles = Objects.requireNonNull(new Gson().fromJson(body, new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType()));
                } catch (IllegalStateException e) {
                    // Both catch blocks show the same message and differ only in the retry method
                    // attached; both retries reissue the same request.
                    Snackbar
                            .make(snackbarAnchor, getString(R.string.load_error), Snackbar.LENGTH_LONG)
                            .setAction("RETRY", this::retryAfterIllegalState)
                            .show();
                    return;
                } catch (Exception e) {
                    Snackbar
                            .make(snackbarAnchor, getString(R.string.load_error), Snackbar.LENGTH_LONG)
                            .setAction("RETRY", this::retryAfterException)
                            .show();
                    return;
                }
                // The count shows the number of parsed entries, e.g. "12" for twelve results.
                resultCountView.setText(String.valueOf(subtitles.size()));
                // A new adapter is set for every result, and the layout animation is scheduled
                // before the rows are redrawn.
                subtitleList.setAdapter(new SubtitleAdapter(subtitles));
                subtitleList.scheduleLayoutAnimation();
                Objects.requireNonNull(subtitleList.getAdapter()).notifyDataSetChanged();
            }

            // Resends a "get" to the stored searchUrl on the same client with the shared callback.
            private void retryAfterIllegalState(View v) {
                apiClient.execute(
                        "get",
                        searchUrl,
                        responseCallback
                );
            }

            private void retryAfterException(View v) {
                apiClient.execute(
                        "get",
                        searchUrl,
                        responseCallback
                );
            }
        };
    }

    /**
     * "title" and "kind" are dereferenced directly, so both must be present; for any kind but
     * "movie", "ep" must be present too.
     */
    private void loadSubtitles() {
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
        // Example: "The Office" becomes "The%20Office".
        String query = ((getIntent()).getStringExtra("title")).replace(" ", "%20").trim();
        // Any kind other than "movie" is treated as an episode search.
        if (getIntent().getStringExtra("kind").equals("movie")) {
            searchUrl = "https://rest.opensubtitles.org/search/query-" + query;
        } else {
            if ((getIntent()).getStringExtra("title").contains(": Season ")) {
                // ep loses its first eight characters, so it must be at least that long; for
                // example, "Episode 3" gives "3". Titles containing ": Season " take the form with
                // an extra season segment. The season is cut out of the raw title, before escaping.
                String title = getIntent().getStringExtra("title");
                // For title "Show: Season 2" and ep "Episode 5" this gives
                // .../episode-5/query-Show/season-2; adding 9 to the index skips the nine
                // characters of ": Season ".
                searchUrl = "https://rest.opensubtitles.org/search/episode-" +
                        (getIntent().getStringExtra("ep")).substring(8).trim() + "/query-" +
                        title.substring(0, title.indexOf(": Season"))
                                .replace(" ", "%20").trim() + "/season-" +
                        title.substring(title.indexOf(": Season ") + 9);
            } else {
                // Without a season marker, the episode form uses the already escaped query and has
                // no season segment.
                searchUrl = "https://rest.opensubtitles.org/search/episode-" +
                        (getIntent().getStringExtra("ep")).substring(8).trim() + "/query-" +
                        query.replace(" ", "%20").trim();
            }
        }

        // The header is added to the same client that the retries later reuse.
        apiClient.addHeader("X-User-Agent", "OPENSUBTITLES_USER_AGENT");
        apiClient.execute(
                "get",
                searchUrl,
                responseCallback
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subtitles);
        // Must run first, since loadSubtitles uses the client and callback it creates.
        initViews();
        loadSubtitles();
    }
    
    /**
     * An inner, non-static class, so onCreateViewHolder can reach the activity's getBaseContext.
     */
    public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.SubtitleViewHolder> {

        ArrayList<HashMap<String, Object>> items;

        public SubtitleAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        @NonNull
        public SubtitleAdapter.SubtitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the root layout params, so they are set
            // explicitly below to full width and wrapped height.
            View v = ((LayoutInflater) getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_subtitle, null);
            v.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new SubtitleViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SubtitleAdapter.SubtitleViewHolder holder, int position) {
            // Each field read through requireNonNull throws if the result map lacks that key; for
            // example, a row without "SubFormat" fails to bind.
            View view = holder.itemView;
            TextView subFileName = view.findViewById(R.id.sub_file_name);
            TextView lang = view.findViewById(R.id.language_name);
            TextView season = view.findViewById(R.id.season_text);
            TextView episode = view.findViewById(R.id.episode_text);
            TextView subExt = view.findViewById(R.id.sub_format);
            TextView downloads = view.findViewById(R.id.download_count);
            LinearLayout downloadButton = view.findViewById(R.id.download_button);

            subFileName.setText(Objects.requireNonNull(items.get(position).get("SubFileName")).toString());
            lang.setText(Objects.requireNonNull(items.get(position).get("LanguageName")).toString());
            // A dot is prefixed, so "srt" shows as ".srt".
            subExt.setText("." + Objects.requireNonNull(items.get(position).get("SubFormat")).toString());
            if (Objects.requireNonNull(items.get(position).get("MovieKind")).toString().equals("episode")) {
                // One-character season and episode values get a leading zero, e.g. season "3"
                // shows as "S03" and "12" as "S12". A recycled movie row has them hidden.
                season.setVisibility(View.VISIBLE);
                episode.setVisibility(View.VISIBLE);
                season.setText("S" + ((Objects.requireNonNull(items.get(position).get("SeriesSeason"))).toString().length() == 1 ? "0" + Objects.requireNonNull(items.get(position).get("SeriesSeason")).toString() : Objects.requireNonNull(items.get(position).get("SeriesSeason")).toString()));
                episode.setText("EP" + ((Objects.requireNonNull(items.get(position).get("SeriesEpisode"))).toString().length() == 1 ? "0" + Objects.requireNonNull(items.get(position).get("SeriesEpisode")).toString() : Objects.requireNonNull(items.get(position).get("SeriesEpisode")).toString()));
            } else {
                // Hiding both views here matters because rows are recycled between movie and
                // episode entries.
                season.setVisibility(View.GONE);
                episode.setVisibility(View.GONE);
            }
            // The count is shown as the service returned it, e.g. "Downloads: 1520".
            downloads.setText("Downloads: " + Objects.requireNonNull(items.get(position).get("SubDownloadsCnt")).toString());
            downloadButton.setOnClickListener(OActivity.SubtitleAdapter::onItemClick);
        }

        private static void onItemClick(View v) {

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class SubtitleViewHolder extends RecyclerView.ViewHolder {

            public SubtitleViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
