/*
 * Shows the detail page for one title passed in the "data" intent extra. onCreate reads poster,
 * title and url from that extra, then startLoading fetches the full details while a one-second
 * timer counts the wait. On success the response becomes listmap, and populateDetails fills text,
 * chips and info rows before branching on "type": movies get play and download actions through
 * SourceSheet, while TV titles get a season spinner that drives loadEpisodes and EpisodeAdapter.
 * Playback passes through PlaybackGate and a ContinueWatching lookup before TActivity is started
 * with a JSON payload; downloads go through the shared DownloadTracker, whose listeners update the
 * progress views.
 */
package com.nordano.android.a;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.util.UnstableApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.nordano.android.common.playback.PlaybackGate;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.LinkParser;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.animation.ScaleTouchFeedback;
import com.nordano.android.util.animation.TextBlurSwitch;
import com.nordano.android.util.download.DownloadConfig;
import com.nordano.android.util.download.DownloadTracker;
import com.nordano.android.util.miscellaneous.BitmapBlur;
import com.nordano.android.util.networkdetect.ConnectivityChecker;
import com.nordano.android.util.networkrequest.FlixInfoRequest;
import com.nordano.android.util.networkrequest.SearchRequest;
import com.nordano.android.util.ui.dialog.ActionDialog;
import com.nordano.android.util.ui.sheet.HelpSheet;
import com.nordano.android.util.ui.sheet.QrSheet;
import com.nordano.android.util.ui.sheet.SourceSheet;
import com.nordano.android.util.user.ContinueWatching;
import com.nordano.android.util.user.WatchlistManager;

import app.ui.binding.ViewClickBinder;

import res.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class VActivity extends AppCompatActivity {

    public static String marker = "hoWEFI";

    // --- Processing / View Refs ---
    private MaterialCardView playCard, downloadCard;
    /**
     * This is the movie download card's progress bar, not the page loading indicator;
     * showProgress, showDownloaded and showNotDownloaded switch between it and loadingIcon.
     */
    private ProgressBar      loadingBar;
    private ImageView        loadingIcon;
    /**
     * Package-visible so SeasonCallback can set its layout manager, decoration and adapter.
     */
    androidx.recyclerview.widget.RecyclerView episodeList;
    Spinner                                    seasonSpinner;
    private TimerTask                          timerTask;
    /**
     * One timer for the activity's life. startLoading schedules on it, and onDestroy cancels it,
     * which also ends its thread.
     */
    private final Timer                        timer = new Timer();

    // --- State ---
    private SharedPreferences              loginPrefs, modePrefs;
    /**
     * Assigned in populateDetails, so it stays null when details never load; onDestroy checks for
     * that.
     */
    private DownloadTracker downloader;

    // --- Strings ---
    private String posterUrl = "";
    private String title = "";
    /**
     * Page address from the intent extra. It serves as the details request target, the
     * continue-watching and watchlist key, the share link and the SourceSheet source.
     */
    private String url = "";

    // --- Processing ---
    // seconds spent waiting for the details response
    private int                loadingSeconds = 0;
    /**
     * Label and value rows for InfoAdapter, appended by addInfoItem. The order follows the calls:
     * Category, then Run Time for movies, then Quality, IMDB, Genre, Released, Country of Origin,
     * Actor and Production, with empty values skipped.
     */
    private final ArrayList<HashMap<String, Object>> infoRows = new ArrayList<>();
    /**
     * Current season's episodes. Each successful loadEpisodes replaces it, and EpisodeAdapter's
     * list is the same object; openEpisodePlayer serializes it into the payload.
     */
    private ArrayList<HashMap<String, String>> episodes = new ArrayList<>();
    /**
     * Filled by SeasonCallback; loadEpisodes indexes it by the spinner position.
     */
    ArrayList<HashMap<String, String>> seasons = new ArrayList<>();
    /**
     * Chip labels in call order: duration (movies only), year, country. addChip skips empty
     * strings.
     */
    private final ArrayList<String> chips = new ArrayList<>();
    /**
     * Starts empty. startLoading replaces it with the parsed details response plus "url", and the
     * UI later writes "season_int" and "episode_int" into it for the playback payload.
     */
    HashMap<String, String>                    listmap   = new HashMap<>();

    /**
     * 0-based episode to scroll to on the next episode load, or -1 for none. loadSeasons sets it
     * from history, and loadEpisodes resets it after one use.
     */
    private int    pendingEpisodeIndex = -1;

    private void showDownloaded() {
        loadingBar.setIndeterminate(true);
        loadingIcon.setImageResource(R.drawable.ic_downloaded);
        loadingBar.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.VISIBLE);
    }

    /**
     * A progress of -1 keeps the bar's current value but still switches it to determinate and
     * visible; onServerStatus uses this for state 1.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void showProgress(float progress) {
        loadingBar.setIndeterminate(false);
        if (progress != -1) {
            loadingBar.setProgress((int) progress, true);
        }
        loadingIcon.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void showNotDownloaded() {
        loadingBar.setIndeterminate(true);
        loadingIcon.setImageResource(R.drawable.ic_download);
        loadingBar.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Only poster, title and url are taken from the launch extra; every other field comes from the
     * details response in startLoading.
     */
    private void parseDetails(String data) {
        HashMap<String, String> map = LinkParser.parse(data);
        posterUrl = map.get("poster");
        title = map.get("title");
        url = map.get("url");
    }

    /**
     * Only the chosen view is made visible. In the false case the list is left as it was, which is
     * INVISIBLE because loadEpisodes always calls showEpisodesLoading first.
     */
    private void showResultsState(boolean found) {
        if (found) findViewById(R.id.episode_list).setVisibility(View.VISIBLE);
        else findViewById(R.id.episodes_empty).setVisibility(View.VISIBLE);
        findViewById(R.id.episodes_error).setVisibility(View.GONE);
        findViewById(R.id.episodes_loading).setVisibility(View.GONE);
    }

    /**
     * Adds a row only when listmap holds a non-empty value. A missing key throws from
     * requireNonNull, and because this runs inside startLoading's try block, that ends in
     * showLoadError. Example: "year" = "2019" with label "Released" adds {title: Released, value:
     * 2019}.
     */
    private void addInfoItem(String key, String label) {
        String value = listmap.get(key);
        Objects.requireNonNull(value);
        if (!value.isEmpty()) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("title", label);
            item.put("value", value);
            infoRows.add(item);
        }
    }

    private void addChip(String value) {
        if (!value.isEmpty()) chips.add(value);
    }

    /**
     * Runs only for "Movie" titles. The duration chip and Run Time row are always added. The play
     * and download cards appear only when the "m" preference equals "no"; otherwise the play card
     * is hidden. One SourceSheet serves both buttons, its callback routes the chosen source to
     * onServerChoice, and the download state is keyed by request_server_movie.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void setupMovieActions() {
        String duration = listmap.get("duration");
        Objects.requireNonNull(duration);
        addChip(duration);
        addInfoItem("duration", "Run Time");

        if (modePrefs.getString("m", "").equals("no")) {
            checkContinueWatching();
            String serverName = listmap.get("request_server_movie");
            // The status and progress callbacks for this server tag drive the card's icon and bar
            // through onServerStatus and showProgress.
            downloader.setListeners(serverName,
                    status -> onServerStatus(status),
                    value -> showProgress(value));
            SourceSheet player = new SourceSheet(
                    this,
                    SourceSheet.SheetType.SERVER_MOVIE,
                    url,
                    serverName,
                    title,
                    null,
                    (action, referer, requester, subtitles, dialog) ->
                            onServerChoice(serverName, action, requester, subtitles, dialog)
            );
            downloadCard.setOnClickListener(view -> onDownloadClick(serverName, player, view));
            playCard.setOnClickListener(view -> onPlayClick(player, view));
            downloadCard.setVisibility(View.VISIBLE);
            playCard.setVisibility(View.VISIBLE);
        } else {
            playCard.setVisibility(View.GONE);
        }
    }

    /**
     * The continue-watching lookup runs first, so loadSeasons gets the saved season and episode.
     * The season request only starts once that lookup calls back.
     */
    private void setupTvSeasons() {
        if (modePrefs.getString("m", "").equals("no")) {
            LinearLayout section = findViewById(R.id.season_section);
            section.setVisibility(View.VISIBLE);
            new ContinueWatching(this).findItem(url, result -> loadSeasons(section, result));
        }
    }

    /**
     * A non-empty history entry only changes the resume label; openPlayer looks the entry up again
     * to read its position.
     */
    private void checkContinueWatching() {
        new ContinueWatching(this)
                .findItem(url, this::showPrompt);
    }

    /**
     * Maps 0 to showNotDownloaded, 1 to showProgress(-1) and 2 to showDownloaded. Any other value
     * leaves the views as they are.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void onServerStatus(int state) {
        switch (state) {
            case 0:
                showNotDownloaded();
                break;
            case 1:
                showProgress(-1);
                break;
            case 2:
                showDownloaded();
                break;
        }
    }

    /**
     * When the device is online, a non-cancelable dialog offers a store search or closes the page.
     * When offline, a toast is shown and the page finishes right away.
     */
    private void showLoadError() {
        ConnectivityChecker connectivity =
                new ConnectivityChecker(this);
        if (connectivity.isOnline()) {
            new ActionDialog(this)
                    .setTitle(getString(R.string.load_failed_title))
                    .setMessage(getString(R.string.load_failed_message))
                    .setPositiveButton(getString(R.string.get_vpn), this::openPlayStore)
                    .setNegativeButton(getString(R.string.close), this::finish)
                    .setCancelable(false)
                    .show();
        } else {
            Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    private void showEpisodesError() {
        findViewById(R.id.episode_list).setVisibility(View.INVISIBLE);
        findViewById(R.id.episodes_error).setVisibility(View.VISIBLE);
        findViewById(R.id.episodes_loading).setVisibility(View.GONE);
        findViewById(R.id.episodes_empty).setVisibility(View.GONE);
    }

    /**
     * Runs only when the login preference "status" equals "yes". Each listener callback sets the
     * icon to match the outcome: a failed add shows the add icon, and a failed remove shows the
     * added icon again.
     */
    private void setupWatchlistCard() {
        if (loginPrefs.getString("status", "").equals("yes")) {
            WatchlistManager manager =
                    new WatchlistManager(this)
                            .setPoster(posterUrl)
                            .setTitle(title)
                            .setUrl(url)
                            .setType(listmap.get("type"))
                            .setYear(listmap.get("year"))
                            .setListener(new WatchlistManager.WatchlistListener() {
                                @Override
                                public void onRemoveSucceeded() {
                                    ((ImageView) findViewById(R.id.watchlist_icon)).setImageResource(R.drawable.ic_watchlist_add);
                                    showSnackbar(getString(R.string.watchlist_removed));
                                }

                                @Override
                                public void onAddFailed() {
                                    ((ImageView) findViewById(R.id.watchlist_icon)).setImageResource(R.drawable.ic_watchlist_add);
                                    showSnackbar(getString(R.string.watchlist_add_failed));
                                }

                                @Override
                                public void onAddSucceeded() {
                                    ((ImageView) findViewById(R.id.watchlist_icon)).setImageResource(R.drawable.ic_watchlist_added);
                                    showSnackbar(getString(R.string.watchlist_added));
                                }

                                @Override
                                public void onContainsResult(boolean inWatchlist) {
                                    if (inWatchlist) {
                                        ((ImageView) findViewById(R.id.watchlist_icon)).setImageResource(R.drawable.ic_watchlist_added);
                                        return;
                                    }
                                    ((ImageView) findViewById(R.id.watchlist_icon)).setImageResource(R.drawable.ic_watchlist_add);
                                }

                                @Override
                                public void onRemoveFailed() {
                                    ((ImageView) findViewById(R.id.watchlist_icon)).setImageResource(R.drawable.ic_watchlist_added);
                                    showSnackbar(getString(R.string.watchlist_remove_failed));
                                }
                            });
            View card = findViewById(R.id.watchlist_card);
            // The card click calls toggleWatchlist; the icon then changes only through the
            // listener callbacks above.
            new ViewClickBinder(this, card, clicked -> toggleWatchlist(manager, clicked));
            card.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When AppHelper.promptNotificationPermission returns true, this click does nothing more.
     * When downloader.removeDownload returns false, the picker opens in download mode.
     */
    private void onDownloadClick(String tag, SourceSheet player, View v) {
        if (AppHelper.promptNotificationPermission(this)) return;
        if (!downloader.removeDownload(this, tag, null)) {
            player.showMode(SourceSheet.ActionMode.DOWNLOAD);
        }
    }

    private static void onPlayClick(SourceSheet player, View v) {
        player.showMode(SourceSheet.ActionMode.PLAY);
    }

    /**
     * The picker returns the resolved source as url. DOWNLOAD closes the sheet and names the
     * download after the page title, keyed by the server tag. PLAY hands off to openPlayer, and
     * any other action is ignored.
     */
    private void onServerChoice(String tag, SourceSheet.ActionMode action, String url, List<String> subtitles, com.google.android.material.bottomsheet.BottomSheetDialog dialog) {
        if (action == SourceSheet.ActionMode.DOWNLOAD) {
            if (dialog.isShowing()) dialog.dismiss();
            downloader.startDownload(this, new DownloadConfig.DownloadParams(url, title, tag));
        } else if (action == SourceSheet.ActionMode.PLAY) {
            openPlayer(url, subtitles, dialog);
        }
    }

    /**
     * History "episode" is 1-based: "3" becomes index 2, and "0" or a negative value is clamped to
     * 0. A value that does not parse leaves pendingEpisodeIndex at -1.
     */
    private void loadSeasons(LinearLayout section, HashMap<String, String> lastWatched) {
        if (!lastWatched.isEmpty() && lastWatched.get("episode") != null) {
            try {
                String episodeStr = lastWatched.get("episode");
                Objects.requireNonNull(episodeStr);
                pendingEpisodeIndex = Math.max(0, Integer.parseInt(episodeStr) - 1);
            } catch (Exception ignored) {
            }
        }
        // The request target is request_season from the details response. lastWatched is passed on
        // so SeasonCallback can preselect the saved season.
        new SearchRequest(this)
                .fetchList(listmap.get("request_season"),
                        FlixInfoRequest.FlixRequestType.SEASON,
                        new SeasonCallback(this, lastWatched, section));
    }

    /**
     * An empty result keeps the label the layout already shows.
     */
    private void showPrompt(HashMap<String, String> result) {
        if (!result.isEmpty())
            TextBlurSwitch.changeTextWithBlur((TextView) findViewById(R.id.resume_text),
                    getString(R.string.continue_watching));
    }

    /**
     * Opens a store search in another app, then finishes this page in the same way the dialog's
     * close button does.
     */
    private void openPlayStore() {
        startActivity(new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://play.google.com/store/search?q=free%20vpn&c=apps")));
        finish();
    }

    private static void toggleWatchlist(WatchlistManager manager, View v) {
        manager.toggle();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void applyPosterBackground(Drawable posterDrawable) {
        View backdrop = findViewById(R.id.backdrop);
        backdrop.setBackground(posterDrawable);
    }

    /**
     * Runs on its own thread because it opens a network stream. Decoding and blurring happen off
     * the UI thread, and only setting the drawable is posted back. Any exception leaves the
     * backdrop unchanged.
     */
    private void fetchPosterBackground() {
        try (InputStream in = new URL(posterUrl).openConnection().getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            Bitmap out = new BitmapBlur().blur(bitmap, 1, 200);
            Drawable bg = new BitmapDrawable(out);
            runOnUiThread(() -> applyPosterBackground(bg));
        } catch (Exception ignored) {
        }
    }

    private void shareLink(View v) {
        QrSheet.show(this, url);
    }

    private void applyPosterImage(Drawable posterDrawable) {
        View backdrop = findViewById(R.id.backdrop);
        backdrop.setBackground(posterDrawable);
    }

    /**
     * Same download, blur and backdrop update as fetchPosterBackground; populateDetails starts it
     * in the QR Search case, after the poster URL has come from the details response.
     */
    private void fetchPosterImage() {
        try (InputStream in = new URL(posterUrl).openConnection().getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            Bitmap out = new BitmapBlur().blur(bitmap, 1, 200);
            Drawable bg = new BitmapDrawable(out);
            runOnUiThread(() -> applyPosterImage(bg));
        } catch (Exception ignored) {
        }
    }

    /**
     * The search query is the page title followed by " trailer", encoded as one query value.
     */
    private void openTrailer(View v) {
        startActivity(new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://youtube.com/results?search_query="
                        + Uri.encode(listmap.get("title") + " trailer"))));
    }

    /**
     * PlaybackGate decides whether playback may start. When it may, the continue-watching entry is
     * fetched again so a saved "position" can be sent as seekTo. The payload, with subtitles as a
     * JSON array string under "vtt", is serialized with Gson into the "data" extra for TActivity.
     * unauthorised does nothing here.
     */
    private void openPlayer(String url, List<String> subtitles, com.google.android.material.bottomsheet.BottomSheetDialog dialog) {
        new PlaybackGate(this, new PlaybackGate.Callback() {
            @Override
            @OptIn(markerClass = UnstableApi.class)
            public void onAvailable() {
                new ContinueWatching(VActivity.this)
                        .findItem(listmap.get("url"), result -> {
                            if (dialog.isShowing()) dialog.dismiss();
                            HashMap<String, String> payload = new HashMap<>();
                            payload.put("type_cw", "movie");
                            payload.put("vtt", new Gson().toJson(subtitles));
                            payload.put("type", listmap.get("type"));
                            payload.put("year", listmap.get("year"));
                            payload.put("poster", listmap.get("poster"));
                            payload.put("title", listmap.get("title"));
                            payload.put("url", listmap.get("url"));
                            payload.put("video", url);
                            if (!result.isEmpty()) {
                                payload.put("seekTo", (String) result.get("position"));
                            }
                            startActivity(new Intent()
                                    .putExtra("data", new Gson().toJson(payload))
                                    .setClass(VActivity.this, TActivity.class));
                        });
            }

            @Override
            public void unavailable() {
                Toast.makeText(VActivity.this, getString(R.string.playback_unavailable), Toast.LENGTH_LONG).show();
            }

            @Override
            public void unauthorised() {
            }
        });
    }

    /**
     * The list goes INVISIBLE rather than GONE, so it keeps its layout space while the loading
     * view shows.
     */
    private void showEpisodesLoading() {
        findViewById(R.id.episode_list).setVisibility(View.INVISIBLE);
        findViewById(R.id.episodes_error).setVisibility(View.GONE);
        findViewById(R.id.episodes_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.episodes_empty).setVisibility(View.GONE);
    }

    /**
     * Package-visible so SeasonCallback can report season results; the snackbar is anchored to the
     * root view.
     */
    final void showSnackbar(String message) {
        Snackbar.make(findViewById(R.id.root), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Shows the stored average first (5 when none is saved), then counts elapsed seconds until the
     * details response arrives, and the response updates that average.
     */
    private void startLoading() {
        String text = "Ave. loading time: "
                + getSharedPreferences("average", MODE_PRIVATE).getInt("loading_time", 5)
                + "s";

        TextView loadingTime = findViewById(R.id.loading_time);
        loadingTime.setText(text);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The increment is posted to the UI thread. This way loadingSeconds changes only on
                // the thread where onSuccess reads it.
                runOnUiThread(() -> loadingSeconds++);
            }
        };
        // The first tick fires at once, so even an instant load counts at least 1 second. The
        // timer's thread ends in onDestroy.
        timer.schedule(timerTask, 0, 1000);

        // The response is handled in three ways: an error stops the timer and calls showLoadError;
        // a cancel leaves the loading layout as it is; a success updates the average and fills the
        // page.
        new FlixInfoRequest(this)
                .fetch(url,
                        FlixInfoRequest.FlixRequestType.INFO,
                        new FlixInfoRequest.FlixCallback() {
                            @Override
                            public void onError(int responseCode, String message) {
                                timerTask.cancel();
                                showLoadError();
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onSuccess(int responseCode, String body) {
                                // Cancelling first stops any new ticks from being scheduled before
                                // loadingSeconds is averaged.
                                timerTask.cancel();
                                // keep a running average of the loading time
                                SharedPreferences stats = getSharedPreferences("average", MODE_PRIVATE);
                                int savedAvg = stats.getInt("loading_time", 5);
                                // The new value is the mean of this load and the stored value,
                                // rounded down by integer division: 9 s with 5 stored gives 7, and
                                // 6 s with 5 stored gives 5.
                                int newAvg = (loadingSeconds + savedAvg) / 2;
                                stats.edit().putInt("loading_time", newAvg).apply();

                                // Parsing and populateDetails run inside this try, so any
                                // exception, including requireNonNull on a missing field, ends in
                                // showLoadError.
                                try {
                                    listmap = LinkParser.parse(body);
                                    // Puts the requested page address into listmap under "url",
                                    // overwriting any response value; playback and
                                    // continue-watching lookups read it from there.
                                    listmap.put("url", url);
                                    // A response that has no "title" is treated as a failed load.
                                    if (listmap.containsKey("title")) {
                                        populateDetails();
                                        findViewById(R.id.loading_layout).setVisibility(View.GONE);
                                        findViewById(R.id.content_layout).setVisibility(View.VISIBLE);
                                    } else {
                                        showLoadError();
                                    }
                                } catch (Exception e) {
                                    showLoadError();
                                }
                            }
                        });
    }

    /**
     * Package-visible for SeasonSelectListener. seasonIndex must be a valid index into seasons.
     */
    final void loadEpisodes(final EpisodeAdapter adapter, final int seasonIndex) {
        showEpisodesLoading();
        // The request target is the chosen season's request_episode value; seasons must already
        // hold the list that SeasonCallback stored.
        new SearchRequest(this)
                .fetchList(seasons.get(seasonIndex).get("request_episode"),
                        FlixInfoRequest.FlixRequestType.EPISODE,
                        new SearchRequest.ListCallback() {
                            @SuppressLint("NotifyDataSetChanged")
                            @Override
                            public void onSuccess(ArrayList<HashMap<String, String>> loaded) {
                                // episodes and the adapter's list become the same object, so
                                // openEpisodePlayer serializes exactly the rows shown.
                                episodes = loaded;
                                if (!episodes.isEmpty()) {
                                    adapter.setEpisodes(episodes);
                                    androidx.recyclerview.widget.LinearLayoutManager lm =
                                            (androidx.recyclerview.widget.LinearLayoutManager) episodeList.getLayoutManager();
                                    if (lm != null) {
                                        // A pending index scrolls to that episode with a 12 dp
                                        // offset (12 × density px, e.g. 36 px at density 3.0);
                                        // otherwise the list returns to the start. Resetting to -1
                                        // means a later season change opens at the first episode.
                                        if (pendingEpisodeIndex >= 0)
                                            lm.scrollToPositionWithOffset(pendingEpisodeIndex,
                                                    (int) (12 * episodeList.getResources().getDisplayMetrics().density));
                                        else lm.scrollToPositionWithOffset(0, 0);
                                        pendingEpisodeIndex = -1;
                                    }
                                    showResultsState(true);
                                } else {
                                    showResultsState(false);
                                }
                            }

                            @Override
                            public void onFailure() {
                                // Retry reloads the same seasonIndex into the same adapter. Each
                                // failure binds a new click listener that replaces the old one.
                                showEpisodesError();
                                findViewById(R.id.episodes_retry)
                                        .setOnClickListener(view -> loadEpisodes(adapter, seasonIndex));
                            }
                        });
    }

    /**
     * Completes the chips and info rows after populateDetails and the type branch have added
     * theirs, then sets both adapters once. "year" and "country" must be present, or
     * requireNonNull throws.
     */
    private void populateInfoLists() {
        String release = listmap.get("year");
        Objects.requireNonNull(release);
        addChip(release);

        String origin = listmap.get("country");
        Objects.requireNonNull(origin);
        addChip(origin);
        androidx.recyclerview.widget.RecyclerView chipsList = findViewById(R.id.chip_list);

        chipsList.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager
                (this, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false));
        chipsList.setAdapter(new ChipAdapter(chips));

        addInfoItem("quality",    "Quality");
        addInfoItem("imdb",       "IMDB");
        addInfoItem("genre",      "Genre");
        addInfoItem("year",       "Released");
        addInfoItem("country",    "Country of Origin");
        addInfoItem("actor",      "Actor");
        addInfoItem("production", "Production");

        androidx.recyclerview.widget.RecyclerView infoListRef = findViewById(R.id.info_list);

        infoListRef.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager
                (this, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false));
        infoListRef.setAdapter(new InfoAdapter(infoRows));
    }

    /**
     * Fills the page from listmap; an empty map shows a toast and closes the page. The QR Search
     * test uses the title from the launch extra, because title is only overwritten further down.
     * In that case onCreate skipped the poster, so it is loaded here from the response.
     */
    private void populateDetails() {
        if (!listmap.isEmpty()) {
            // Obtained only here, so onDestroy finds it null if details never arrived.
            downloader = DownloadTracker.getInstance(this);
            if (title.equals("QR Search") && modePrefs.getString("m", "").equals("no")) {
                String poster = listmap.get("poster");
                Objects.requireNonNull(poster);
                posterUrl = poster;
                Glide.with(getApplicationContext())
                        .load(Uri.parse(posterUrl))
                        .into((ImageView) findViewById(R.id.poster));
                new Thread(this::fetchPosterImage).start();
            }

            String pageTitle = listmap.get("title");
            Objects.requireNonNull(pageTitle);
            title = pageTitle;
            ((TextView) findViewById(R.id.title)).setText(title);

            TextView genreView = findViewById(R.id.genre);
            String genre = listmap.get("genre");
            Objects.requireNonNull(genre);
            genreView.setText(genre);

            TextView storyPreview = findViewById(R.id.story);
            String story = listmap.get("story");
            Objects.requireNonNull(story);
            storyPreview.setText(story);

            TextView storyView = findViewById(R.id.story_full);
            String story2 = listmap.get("story");
            Objects.requireNonNull(story2);
            storyView.setText(story2);

            // Added before the type branch, so Category is always the first info row, ahead of a
            // movie's Run Time.
            addInfoItem("type", "Category");

            String type = listmap.get("type");
            Objects.requireNonNull(type);
            // Only "TV" and "Movie" get actions; any other type shows details, chips, trailer and
            // watchlist only.
            switch (type) {
                case "TV":
                    setupTvSeasons();
                    break;
                case "Movie":
                    setupMovieActions();
                    break;
                default:
                    break;
            }
            findViewById(R.id.trailer_button).setOnClickListener(this::openTrailer);
            populateInfoLists();
            setupWatchlistCard();
        } else {
            Toast.makeText(this, getString(R.string.details_unavailable), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Order matters: parseDetails must fill url and title before the poster check and startLoading
     * use them, and the view fields are looked up before any callback can reach them.
     */
    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        parseDetails(getIntent().getStringExtra("data"));

        playCard = findViewById(R.id.play_card);
        downloadCard = findViewById(R.id.download_card);
        loadingBar = findViewById(R.id.download_progress);
        loadingIcon = findViewById(R.id.download_status);
        seasonSpinner = findViewById(R.id.season_spinner);
        episodeList = findViewById(R.id.episode_list);

        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        modePrefs = getSharedPreferences("m", MODE_PRIVATE);

            AppHelper.countAndShowAd(this);

        AlphaTouchFeedback.attachFeedback(findViewById(R.id.back_button), this::onBackClick);

        AlphaTouchFeedback.attachFeedback(findViewById(R.id.close_button), this::onCloseClick);

        // The poster is loaded here only when the extra supplied one, the title is not "QR Search"
        // and the "m" preference equals "no"; the QR Search case is handled in populateDetails.
        if (!posterUrl.isEmpty()
                && !title.equals("QR Search")
                && modePrefs.getString("m", "").equals("no")) {
            Glide.with(getApplicationContext())
                    .load(Uri.parse(posterUrl))
                    .into((ImageView) findViewById(R.id.poster));
            new Thread(this::fetchPosterBackground).start();
        }
        findViewById(R.id.share_button).setOnClickListener(this::shareLink);
        startLoading();
        HelpSheet.show(this, HelpSheet.HelpTopic.INFO);
    }

    /**
     * clearAll runs only if populateDetails created the downloader. timer.cancel ends the timer
     * thread even if the details request never answered.
     */
    @Override
    protected void onDestroy() {
        if (downloader != null) downloader.clearAll();
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 154 is handled. An empty result array counts as denied.
        if (requestCode == 154) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Toast.makeText(this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
            else AppHelper.showSettingsDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * An inner class because it uses the activity's downloader, title, listmap and episodes. Its
     * list is the same object as episodes after setEpisodes.
     */
    public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeHolder> {

        /**
         * Empty until setEpisodes is called; after that it is the activity's episodes list itself.
         */
        private ArrayList<HashMap<String, String>> list = new ArrayList<>();

        @Override
        public @NonNull EpisodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EpisodeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false));
        }

        /**
         * Observers are registered on every bind, so updates can target a recycled holder. Updates
         * are dropped when holder.getAdapterPosition() is -1 or when the tag differs from that row's
         * "request_server_tv".
         */
        private void updateStatus(EpisodeHolder holder, String tag, ProgressBar bar, ImageView icon, int state) {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (!Objects.equals(tag, list.get(holder.getAdapterPosition()).get("request_server_tv"))) return;
            switch (state) {
                case 0:
                    bar.setIndeterminate(true);
                    icon.setImageResource(R.drawable.ic_download);
                    bar.setVisibility(View.GONE);
                    icon.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    bar.setIndeterminate(false);
                    icon.setVisibility(View.GONE);
                    bar.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    bar.setIndeterminate(true);
                    icon.setImageResource(R.drawable.ic_downloaded);
                    bar.setVisibility(View.GONE);
                    icon.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Applies the same position and tag checks as updateStatus before touching the views. A
         * progress of -1 keeps the bar's current value.
         */
        private void updateProgress(EpisodeHolder holder, String tag, ProgressBar bar, ImageView icon, float progress) {

            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (!Objects.equals(tag, list.get(holder.getAdapterPosition()).get("request_server_tv"))) return;
            bar.setIndeterminate(false);
            if (progress != -1) {
                bar.setProgress((int) progress, true);
            }
            icon.setVisibility(View.GONE);
            bar.setVisibility(View.VISIBLE);
        }

        /**
         * Same flow as onDownloadClick, but keyed by this episode's request_server_tv tag.
         */
        private void onEpisodeDownload(String tag, SourceSheet player, View v) {
            if (AppHelper.promptNotificationPermission(VActivity.this)) return;
            if (!downloader.removeDownload(VActivity.this, tag, null)) {
                player.showMode(SourceSheet.ActionMode.DOWNLOAD);
            }
        }

        private static void onEpisodePlay(SourceSheet player, View v) {
            player.showMode(SourceSheet.ActionMode.PLAY);
        }

        /**
         * episodeNumber is the episode's "number" value. A download is named "title: number".
         */
        private void onEpisodeAction(
                String episodeNumber, String tag,
                SourceSheet.ActionMode action,
                String url, List<String> subtitles,
                com.google.android.material.bottomsheet.BottomSheetDialog dialog) {
            if (action == SourceSheet.ActionMode.DOWNLOAD) {
                if (dialog.isShowing()) dialog.dismiss();
                String name = title + ": " + episodeNumber;
                downloader.startDownload(
                        VActivity.this,
                        new DownloadConfig.DownloadParams(url, name, tag));
            } else if (action == SourceSheet.ActionMode.PLAY) {
                // episode_int keeps only the number, whatever the case of the prefix: "Episode 4"
                // becomes "episode 4" and then "4".
                listmap.put("episode_int",
                        episodeNumber.toLowerCase().replace("episode ", ""));
                openEpisodePlayer(url, subtitles, dialog);
            }
        }

        /**
         * Works like openPlayer, but marks the payload as tv and adds season_int, episode_int and
         * the whole episode list as JSON.
         */
        private void openEpisodePlayer(String url, List<String> subtitles, com.google.android.material.bottomsheet.BottomSheetDialog dialog) {
            new PlaybackGate(VActivity.this, new PlaybackGate.Callback() {
                @Override
                @OptIn(markerClass = UnstableApi.class)
                public void onAvailable() {
                    new ContinueWatching(VActivity.this)
                            .findItem(listmap.get("url"), result -> {
                                if (dialog.isShowing()) dialog.dismiss();
                                HashMap<String, String> payload = new HashMap<>();
                                payload.put("type_cw", "tv");
                                payload.put("vtt", new Gson().toJson(subtitles));
                                payload.put("type", listmap.get("type"));
                                payload.put("year", listmap.get("year"));
                                payload.put("poster", listmap.get("poster"));
                                payload.put("title", listmap.get("title"));
                                payload.put("url", listmap.get("url"));
                                payload.put("season_int", listmap.get("season_int"));
                                payload.put("episode_int", listmap.get("episode_int"));
                                payload.put("video", url);
                                payload.put("episodes_map", new Gson().toJson(episodes));
                                // A saved position is reused only when the history entry's
                                // "episode" equals the episode being opened, e.g. history "4" with
                                // episode_int "4". Any other episode starts from the beginning.
                                if (!result.isEmpty()
                                        && Objects.equals(result.get("episode"),
                                        listmap.get("episode_int"))) {
                                    payload.put("seekTo", (String) result.get("position"));
                                }
                                startActivity(new Intent()
                                        .putExtra("data", new Gson().toJson(payload))
                                        .setClass(VActivity.this, TActivity.class));
                            });
                }

                @Override
                public void unavailable() {
                    Toast.makeText(VActivity.this,
                            getString(R.string.playback_unavailable), Toast.LENGTH_LONG).show();
                }

                @Override
                public void unauthorised() {
                }
            });
        }

        /**
         * Runs on every bind. It re-registers the download listeners for this row's tag and builds
         * a new SourceSheet, so the buttons always act on the row now bound. The sheet gets the
         * page url plus the episode's tag, name and number, and the chosen source comes back
         * through onEpisodeAction.
         */
        @Override
        @OptIn(markerClass = UnstableApi.class)
        public void onBindViewHolder(@NonNull EpisodeHolder holder, int position) {
            View itemView = holder.itemView;
            ImageView poster = itemView.findViewById(R.id.poster);
            TextView number = itemView.findViewById(R.id.episode_number);
            TextView nameView = itemView.findViewById(R.id.episode_name);
            MaterialCardView downloadBtn = itemView.findViewById(R.id.download_card);
            ProgressBar bar = itemView.findViewById(R.id.download_progress);
            ImageView status = itemView.findViewById(R.id.download_status);
            String imageUrl = list.get(position).get("poster");
            String episodeNumber = list.get(position).get("number");
            String episodeName = list.get(position).get("name");
            String tag = list.get(position).get("request_server_tv");
            Glide.with(VActivity.this.getApplicationContext())
                    .load(Uri.parse(imageUrl))
                    .into(poster);
            number.setText(episodeNumber);
            nameView.setText(episodeName);
            downloader.setListeners(tag,
                    state -> updateStatus(holder, tag, bar, status, state),
                    value -> updateProgress(holder, tag, bar, status, value));

            SourceSheet player = new SourceSheet(
                    VActivity.this,
                    SourceSheet.SheetType.SERVER_TV,
                    url,
                    tag,
                    episodeName,
                    episodeNumber,
                    (action, referer, requester, subtitles, dialog) ->
                            onEpisodeAction(episodeNumber, tag, action, requester, subtitles, dialog));
            downloadBtn.setOnClickListener(v -> onEpisodeDownload(tag, player, v));
            ScaleTouchFeedback.attachFeedback(poster,
                        v -> onEpisodePlay(player, v));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Keeps the passed list itself, not a copy, and redraws every row.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void setEpisodes(ArrayList<HashMap<String, String>> episodes) {
            list = episodes;
            notifyDataSetChanged();
        }

        public class EpisodeHolder extends RecyclerView.ViewHolder {
            public EpisodeHolder(View itemView) {
                super(itemView);
            }
        }
    }


    /**
     * Shows each string as one chip. It holds the activity's chips list, which is complete before
     * this adapter is set.
     */
    public static class ChipAdapter extends RecyclerView.Adapter<ChipAdapter.ChipHolder> {

        ArrayList<String> list;

        public ChipAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public @NonNull ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChipHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chip, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChipHolder holder, int position) {
            String chip = list.get(position);
            Objects.requireNonNull(chip);
            ((TextView) holder.itemView.findViewById(R.id.value)).setText(chip);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public static class ChipHolder extends RecyclerView.ViewHolder {
            public ChipHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Each row map must hold "title" and "value"; both are shown through toString, and a missing
     * key throws from requireNonNull.
     */
    public static class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoHolder> {

        ArrayList<HashMap<String, Object>> list;

        public InfoAdapter(ArrayList<HashMap<String, Object>> list) {
            this.list = list;
        }

        @Override
        public @NonNull InfoAdapter.InfoHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            return new InfoHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_info, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull InfoHolder holder, int position) {
            View itemView = holder.itemView;
            TextView keyView = itemView.findViewById(R.id.title);
            Object key = list.get(position).get("title");
            Objects.requireNonNull(key);
            keyView.setText(key.toString());
            TextView valueView = itemView.findViewById(R.id.value);
            Object value = list.get(position).get("value");
            Objects.requireNonNull(value);
            valueView.setText(value.toString());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public static class InfoHolder extends RecyclerView.ViewHolder {
            public InfoHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Backs the season spinner. Each item's "season" value is its label, and its item id is its
     * index.
     */
    public static class SeasonSpinnerAdapter extends android.widget.BaseAdapter {
        private final ArrayList<HashMap<String, String>> items;

        public SeasonSpinnerAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * Shared by getView and getDropDownView, which differ only in layout. A recycled view is
         * reused instead of inflating a new one.
         */
        private View buildSeasonView(int index, View recycled, ViewGroup parent, int layout) {
            View view = recycled;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            }

            TextView seasonLabel = view.findViewById(R.id.season_label);
            seasonLabel.setText(items.get(index).get("season"));

            // the collapsed spinner shows an arrow only when there is more than one season
            if (layout == R.layout.item_season && items.size() > 1) {
                View chevron = view.findViewById(R.id.dropdown_arrow);
                chevron.setVisibility(View.VISIBLE);
            }

            return view;
        }

        @Override
        public View getView(int index, View recycled, ViewGroup parent) {
            return buildSeasonView(index, recycled, parent, R.layout.item_season);
        }

        @Override
        public View getDropDownView(int index, View recycled, ViewGroup parent) {
            return buildSeasonView(index, recycled, parent, R.layout.item_season_dropdown);
        }
    }
}
