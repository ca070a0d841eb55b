/*
 * Shows the detail page for one title. onCreate reads the poster, title and url from the "data"
 * extra, starts a one-second timer and requests the full record; on success bindDetails fills the
 * text, tag and detail lists and branches into movie or TV setup. For movies, the play and
 * download cards open a SourceSheet. Its callback either starts a download through the
 * DownloadTracker or runs a rewarded ad before opening VideoPlayerActivity. For TV,
 * SeasonsCallback fills the season spinner, and each selection calls loadEpisodes. The details,
 * seasons, episodes and selectedEpisode fields are shared with SeasonsCallback.
 */
package com.nordano.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.util.UnstableApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;
import app.ui.binding.ViewClickBinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.LinkParser;
import com.nordano.android.util.ad.BannerAdManager;
import com.nordano.android.util.ad.RewardedAdManager;
import com.nordano.android.util.adapter.ServerTvAdapter;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.animation.FadeAnimator;
import com.nordano.android.util.animation.PulseAnimator;
import com.nordano.android.util.animation.TextBlurSwitch;
import com.nordano.android.util.download.DownloadConfig;
import com.nordano.android.util.download.DownloadTracker;
import com.nordano.android.util.miscellaneous.ApplicationClass;
import com.nordano.android.util.miscellaneous.BitmapBlur;
import com.nordano.android.util.miscellaneous.RunOnceGuard;
import com.nordano.android.util.networkdetect.ConnectivityChecker;
import com.nordano.android.util.networkrequest.FlixInfoRequest;
import com.nordano.android.util.networkrequest.SearchRequest;
import com.nordano.android.util.ui.dialog.ActionDialog;
import com.nordano.android.util.ui.sheet.HelpSheet;
import com.nordano.android.util.ui.sheet.QrSheet;
import com.nordano.android.util.ui.sheet.SourceSheet;
import com.nordano.android.util.user.ContinueWatching;
import com.nordano.android.util.user.WatchlistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class InfoActivity extends AppCompatActivity {
    public static String sessionKey = "hoWEFI";
    private MaterialCardView playCard, downloadCard;
    private ProgressBar progressBar;
    private ImageView statusImage;
    private String posterUrl = "";
    String title = "", url = "";
    private SharedPreferences loginPrefs, memberPrefs;
    private LinearLayout backgroundLayout;
    private int elapsedSeconds = 0;
    DownloadTracker downloadManager;
    /**
     * Rows for the detail list, each a map with "title" and "value" keys, appended by addDetail in
     * call order and given by reference to DetailAdapter in bindLists.
     */
    private final ArrayList<HashMap<String, Object>> infoItems = new ArrayList<>();
    private ImageView posterImage;
    /**
     * Replaced by each successful episode fetch, even an empty one; scrollToSelected clamps
     * selectedEpisode against its size.
     */
    private ArrayList<HashMap<String, String>> episodes = new ArrayList<>();
    private TimerTask loadingTimer;
    private Timer timer;
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());
    Spinner seasonSpinner;
    RecyclerView episodeList;
    /**
     * Set by SeasonsCallback from the season fetch; loadEpisodes reads each entry's
     * "request_episode" and "season" values by spinner position.
     */
    ArrayList<HashMap<String, String>> seasons = new ArrayList<>();
    private final ArrayList<String> tags = new ArrayList<>();
    /**
     * Starts empty and is replaced by the parsed INFO response, with "url" added. Most reads go
     * through requireNonNull, so every key read in the bind path must be present in the response.
     */
    HashMap<String, String> details = new HashMap<>();
    private final RunOnceGuard delayedRunner = new RunOnceGuard();
    /**
     * -1 means there is no episode to scroll to. SeasonsCallback sets it from the
     * continue-watching entry, and scrollToSelected may lower it to fit the loaded season.
     */
    int selectedEpisode = -1;

    /**
     * Adds a row only when the value is non-empty; a key missing from details throws
     * NullPointerException instead. Every call runs under bindDetails inside onSuccess's try
     * block, so that ends in showLoadError. Example: "imdb" mapped to "" adds no row.
     */
    private void addDetail(String key, String label) {
        String value = Objects.requireNonNull(details.get(key));
        if (!value.isEmpty()) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("title", label);
            item.put("value", value);
            infoItems.add(item);
        }
    }

    /**
     * Empty strings are skipped so the tag strip gets no blank entries; a null argument throws
     * when isEmpty is called.
     */
    private void addTag(String content) {
        if (!content.isEmpty()) tags.add(content);
    }

    /**
     * Initialise UI for a movie: fetch CW position, set up download/play options and click listeners.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void setupMovieActions() {
        // Show duration tag and info row
        addTag(Objects.requireNonNull(details.get("duration")));
        // Added before bindLists runs, so for movies Run Time sits between Category and Quality in
        // the detail list, and the duration tag comes before the year and country tags.
        addDetail("duration", "Run Time");

        // Hide the play card unless the "m" preference is "no"
        if (!memberPrefs.getString("m", "").equals("no")) {
            playCard.setVisibility(View.GONE);
            return;
        }

        // The play label changes to the resume text only when continue-watching returns a
        // non-empty entry for this url.
        new ContinueWatching(this).findItem(url, m -> showResumeLabel(m));
        String serverReq = details.get("request_server_movie");
        // downloadManager must already be set, which bindDetails does before branching here. State
        // codes go to handleLoadState and progress values to updateProgress for this server
        // request.
        downloadManager.setListeners(serverReq, this::handleLoadState, this::updateProgress);

        // One sheet serves both cards: each click picks the mode with showMode, and the chosen
        // source comes back through handleSheetAction along with the sheet itself.
        SourceSheet sourceSheet = new SourceSheet(this, SourceSheet.SheetType.SERVER_MOVIE, url, serverReq, title, null,
                (m, ref, vid, vtt, sh) -> handleSheetAction(serverReq, m, ref, vid, vtt, sh));
        downloadCard.setOnClickListener(dv -> onDownloadClick(serverReq, sourceSheet, dv));
        playCard.setOnClickListener(pv -> InfoActivity.onPlayClick(sourceSheet, pv));
        downloadCard.setVisibility(View.VISIBLE);
        playCard.setVisibility(View.VISIBLE);
    }

    /**
     * Initialise UI for a TV series: show the episode action bar and load seasons.
     */
    private void setupTvActions() {
        // As in setupMovieActions, actions are set up only when the "m" preference equals "no".
        // Any other value, including a missing one (default ""), leaves the selector bar untouched
        // and loads no seasons.
        if (memberPrefs.getString("m", "").equals("no")) {
            var selectorBar = (LinearLayout) findViewById(AppResources.ViewIds.seasonSelectorBar);
            selectorBar.setVisibility(View.VISIBLE);
            // The continue-watching lookup runs first so SeasonsCallback can preselect the last
            // season and episode from its result.
            new ContinueWatching(this).findItem(url, lastPlayed -> loadSeasons(selectorBar, lastPlayed));
        }
    }

    /**
     * Reflects the download state reported by the download manager.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void handleLoadState(int status) {
        // 0 restores the download icon, 1 shows the progress bar without changing its value (the
        // -1 sentinel), and 2 shows the done icon; any other code is ignored.
        switch (status) {
            case 0 -> showDownloadIcon();
            case 1 -> updateProgress(-1);
            case 2 -> showDownloadDone();
        }
    }

    /**
     * Display an error message when movie details fail to load.
     * If the device is offline show a toast; otherwise show a dialog advising the user to try a VPN.
     */
    private void showLoadError() {
        // Both branches leave the page: the dialog cannot be cancelled, and its buttons lead to
        // openStoreLink or finish, which both end the activity.
        if (new ConnectivityChecker(this).isOnline()) {
            new ActionDialog(this)
                    .setMessage(getString(AppResources.StringIds.loadErrorMessage))
                    .setTitle(getString(AppResources.StringIds.loadErrorTitle))
                    .setNeutralButton(getString(AppResources.StringIds.storeButtonText), this::openStoreLink)
                    .setNegativeButton(getString(AppResources.StringIds.exitButtonText), this::finish)
                    .setCancelable(false)
                    .show();
        } else {
            Toast.makeText(this, getString(AppResources.StringIds.noConnection), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Hides the episode list and shows the failure view with its retry button.
     */
    private void showErrorState() {
        // INVISIBLE hides the list but keeps its place in the layout, while the loading and empty
        // views are removed entirely.
        findViewById(AppResources.ViewIds.episodeList).setVisibility(View.INVISIBLE);
        findViewById(AppResources.ViewIds.episodeErrorView).setVisibility(View.VISIBLE);
        findViewById(AppResources.ViewIds.episodeLoadingView).setVisibility(View.GONE);
        findViewById(AppResources.ViewIds.episodeEmptyView).setVisibility(View.GONE);
    }

    /**
     * Each callback sets the icon to match the watchlist state after the attempt: a failed add
     * leaves the add icon, a failed remove leaves the added icon. A snackbar then reports the
     * outcome.
     */
    private final WatchlistManager.WatchlistListener watchlistListener = new WatchlistManager.WatchlistListener() {
        @Override
        public void onContainsResult(boolean alreadyInWatchlist) {
            if (alreadyInWatchlist) {
                ((ImageView) findViewById(AppResources.ViewIds.watchlistIcon)).setImageResource(AppResources.DrawableIds.watchlistAddedIcon);
            } else {
                ((ImageView) findViewById(AppResources.ViewIds.watchlistIcon)).setImageResource(AppResources.DrawableIds.watchlistAddIcon);
            }
        }

        @Override
        public void onAddSucceeded() {
            ((ImageView) findViewById(AppResources.ViewIds.watchlistIcon)).setImageResource(AppResources.DrawableIds.watchlistAddedIcon);
            InfoActivity.this.showSnackbar(getString(AppResources.StringIds.watchlistAddSucceeded));
        }

        @Override
        public void onAddFailed() {
            ((ImageView) findViewById(AppResources.ViewIds.watchlistIcon)).setImageResource(AppResources.DrawableIds.watchlistAddIcon);
            InfoActivity.this.showSnackbar(getString(AppResources.StringIds.watchlistAddFailed));
        }

        @Override
        public void onRemoveSucceeded() {
            ((ImageView) findViewById(AppResources.ViewIds.watchlistIcon)).setImageResource(AppResources.DrawableIds.watchlistAddIcon);
            InfoActivity.this.showSnackbar(getString(AppResources.StringIds.watchlistRemoveSucceeded));
        }

        @Override
        public void onRemoveFailed() {
            ((ImageView) findViewById(AppResources.ViewIds.watchlistIcon)).setImageResource(AppResources.DrawableIds.watchlistAddedIcon);
            InfoActivity.this.showSnackbar(getString(AppResources.StringIds.watchlistRemoveFailed));
        }
    };

    /**
     * Sets up the watchlist button for logged-in users.
     */
    private void setupWatchlist() {
        // Only when the "login" preferences hold status "yes"; otherwise the watchlist card is
        // left as laid out.
        if (loginPrefs.getString("status", "").equals("yes")) {
            // The manager takes posterUrl, title, url, type and year at this moment.
            // setupWatchlist is therefore the last call in bindDetails, after those have been set
            // from the server record.
            var watchlistManager = new WatchlistManager(this)
                    .setPoster(posterUrl)
                    .setTitle(title)
                    .setUrl(url)
                    .setType(details.get("type"))
                    .setYear(details.get("year"))
                    .setListener(watchlistListener);

            var watchlistCard = (MaterialCardView) findViewById(AppResources.ViewIds.watchlistCard);
            new ViewClickBinder(this, watchlistCard, mv -> InfoActivity.toggleWatchlist(watchlistManager, mv));
            watchlistCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty map means no saved position, and the play label keeps its default text.
     */
    private void showResumeLabel(HashMap<String, String> resumeData) {
        if (!resumeData.isEmpty()) {
            TextBlurSwitch.changeTextWithBlur((TextView) findViewById(AppResources.ViewIds.playText),
                    getString(AppResources.StringIds.resumeLabel));
        }
    }

    /**
     * Callback invoked when the user taps a source in the SourceSheet.
     * Dispatches to either downloading or streaming playback depending on the action mode.
     */
    private void handleSheetAction(String serverReq, SourceSheet.ActionMode mode, String referer,
                                   String videoLink, List<String> vtts, BottomSheetDialog sheet) {
        // DOWNLOAD closes the sheet here, while PLAY leaves closing to launchPlayer, so the sheet
        // stays open during the ad. Any other mode does nothing.
        if (mode == SourceSheet.ActionMode.DOWNLOAD) {
            if (sheet.isShowing()) sheet.dismiss();
            downloadManager.startDownload(this, new DownloadConfig.DownloadParams(videoLink, title, serverReq));
            // The card pulses to confirm the tap; progress then arrives through the listeners set
            // in setupMovieActions.
            PulseAnimator.pulse(downloadCard, 2);
        } else if (mode == SourceSheet.ActionMode.PLAY) {
            startPlayback(referer, videoLink, vtts, sheet);
        }
    }

    private void onDownloadClick(String serverReq, SourceSheet sheet, View view) {
        // A true return from the notification-permission prompt ends this click without touching
        // the download.
        if (AppHelper.promptNotificationPermission(this)) return;

        // The sheet opens in download mode only when removeDownload returns false; a true return
        // ends the click there.
        if (!downloadManager.removeDownload(this, serverReq, null)) {
            sheet.showMode(SourceSheet.ActionMode.DOWNLOAD);
        }
    }

    private static void onPlayClick(SourceSheet sheet, View view) {
        sheet.showMode(SourceSheet.ActionMode.PLAY);
    }

    /**
     * Fetches the list of seasons for a TV series and wires up the season spinner and episode list.
     */
    private void loadSeasons(LinearLayout selectorBar, HashMap<String, String> lastPlayed) {
        // The season request comes from the record's "request_season" value. The result goes to
        // SeasonsCallback together with lastPlayed and the bar to hide on failure.
        new SearchRequest(this).fetchList(details.get("request_season"),
                FlixInfoRequest.FlixRequestType.SEASON, new SeasonsCallback(this, lastPlayed, selectorBar));
    }

    // Opens the VPN app search page on the Play Store and closes this activity
    private void openStoreLink() {
        startActivity(new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://play.google.com/store/search?q=free%20vpn&c=apps")));
        // finish follows startActivity so the detail page does not stay behind the opened link.
        finish();
    }

    // Toggle the watchlist star — tapping adds or removes the title from the user's list
    private static void toggleWatchlist(WatchlistManager watchlistManager, View mv) {
        watchlistManager.toggle();
    }

    /**
     * The back and close buttons both simply end the activity.
     */
    private void onBackClick(View view) {
        finish();
    }

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * The share sheet is built from the title's url only.
     */
    private void onShareClick(View view) {
        QrSheet.show(this, url);
    }

    /**
     * Show a banner ad for this information page.
     * Called a few seconds after the activity resumes.
     */
    private void showAd(BannerAdManager bannerAdManager) {
        // onPause hides the banner in the same container, and onResume schedules this call after a
        // delay.
        bannerAdManager.showBanner((RelativeLayout) findViewById(AppResources.ViewIds.bannerContainer));
    }

    /**
     * Opens a YouTube search for the movie's official trailer.
     */
    private void openTrailer(View view) {
        // Uses the record's "title" entry, URL-encoded with " trailer" appended. Example: "Heat"
        // becomes the query "Heat%20trailer", since Uri.encode escapes the space.
        startActivity(new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://youtube.com/results?search_query=" + Uri.encode(details.get("title") + " trailer"))));
    }

    /**
     * Show a rewarded ad, then start VideoPlayerActivity.
     * Loads the saved resume position from ContinueWatching before launching.
     */
    private void startPlayback(String referer, String videoLink, List<String> subtitles, BottomSheetDialog sheet) {
        // getInstance may return null. In that case the null branch below calls initVungle and
        // proceeds straight to playback with no ad.
        var rewardedAdManager = RewardedAdManager.getInstance();

        var callback = new RewardedAdManager.AdCallback() {
            // Builds the string map for the player: the subtitle list becomes a JSON array string,
            // and "seekTo" is added only when continue-watching returned an entry, taking its
            // "position". The data is passed through AppHelper.savePlayerInfo; the intent itself
            // carries no extras.
            private void launchPlayer(BottomSheetDialog s, List<String> vtts, String ref, String video, HashMap<String, String> resume) {
                if (s.isShowing()) s.dismiss();
                var data = new HashMap<String, String>();
                data.put("type_cw", "movie");
                data.put("vtt", new Gson().toJson(vtts));
                data.put("type", details.get("type"));
                data.put("year", details.get("year"));
                data.put("poster", details.get("poster"));
                data.put("title", details.get("title"));
                data.put("url", details.get("url"));
                data.put("referer", ref);
                data.put("video", video);
                if (!resume.isEmpty()) data.put("seekTo", resume.get("position"));

                AppHelper.savePlayerInfo(InfoActivity.this, data);
                startActivity(new Intent(InfoActivity.this, VideoPlayerActivity.class));
            }

            @Override
            @OptIn(markerClass = UnstableApi.class)
            public void onProceed() {
                // Continue-watching is read only once the ad manager lets playback proceed, and
                // its result feeds launchPlayer with the values captured from startPlayback.
                new ContinueWatching(InfoActivity.this)
                        .findItem(details.get("url"), cw -> launchPlayer(sheet, subtitles, referer, videoLink, cw));
            }

            @Override
            public void onAdStarted() {
                // Shown when the ad starts; the player opens only through onProceed, which an ad
                // closed before its reward never reaches. The sheet stays open meanwhile.
                Toast.makeText(InfoActivity.this, getString(AppResources.StringIds.adFailed), Toast.LENGTH_LONG).show();
            }
        };

        // Without a rewarded ad manager, onProceed runs directly, so playback does not depend on
        // an ad being available.
        if (rewardedAdManager == null) {
            ApplicationClass.initVungle(getApplicationContext());
            callback.onProceed();
        } else {
            rewardedAdManager.showAd(callback);
        }
    }

    /**
     * Hides the episode list and shows the loading view.
     */
    private void showLoadingState() {
        findViewById(AppResources.ViewIds.episodeList).setVisibility(View.INVISIBLE);
        findViewById(AppResources.ViewIds.episodeErrorView).setVisibility(View.GONE);
        findViewById(AppResources.ViewIds.episodeLoadingView).setVisibility(View.VISIBLE);
        findViewById(AppResources.ViewIds.episodeEmptyView).setVisibility(View.GONE);
    }

    /**
     * Package-private and final so SeasonsCallback can report season results. It anchors to
     * snackbarAnchor rather than the content root.
     */
    final void showSnackbar(String message) {
        Snackbar.make(findViewById(AppResources.ViewIds.snackbarAnchor), message, Snackbar.LENGTH_SHORT).show();
    }

    // Start a one-second repeating timer, record how long the request takes, and fire the server request.
    private void startLoadTimer() {
        // Defaults to 5 when nothing is saved, so the first visit shows "Ave. loading time: 5s".
        SharedPreferences averagePrefs = getSharedPreferences("average", Context.MODE_PRIVATE);
        int avgTimeSec = averagePrefs.getInt("loading_time", 5);
        var avgTime = "Ave. loading time: " + avgTimeSec + "s";
        ((TextView) findViewById(AppResources.ViewIds.loadingTimeText)).setText(avgTime);

        loadingTimer = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's thread. Posting the increment keeps every write to
                // elapsedSeconds on the UI thread.
                InfoActivity.this.runOnUiThread(this::incrementElapsed);
            }

            private void incrementElapsed() {
                elapsedSeconds++;
            }
        };

        timer = new Timer();
        // A delay of 0 and a period of 1000 ms means the first tick fires at once, so even a
        // response under a second counts as at least 1 s once that tick has run.
        timer.schedule(loadingTimer, 0, 1000);
        new FlixInfoRequest(this).fetch(url, FlixInfoRequest.FlixRequestType.INFO, new FlixInfoRequest.FlixCallback() {
            @Override
            public void onError(int statusCode, String message) {
                // Error, success and cancel each cancel the timer so counting stops with the
                // request.
                timer.cancel();
                InfoActivity.this.showLoadError();
            }

            @Override
            public void onSuccess(int statusCode, String data) {
                timer.cancel();
                // Average the saved time with this measurement and persist the result
                SharedPreferences prefs = getSharedPreferences("average", Context.MODE_PRIVATE);
                // An integer running average that gives the newest sample half the weight.
                // Example: saved 5 and measured 9 give (9+5)/2 = 7; then saved 7 and measured 2
                // give 4, since division truncates.
                int newAvgTime = (elapsedSeconds + prefs.getInt("loading_time", 5)) / 2;
                prefs.edit().putInt("loading_time", newAvgTime).apply();

                try {
                    // The response replaces details entirely. "url" is added from the intent
                    // because startPlayback and the continue-watching lookups read it from
                    // details.
                    details = LinkParser.parse(data);
                    details.put("url", url);
                    // A parsed record without "title" is treated as a failed load.
                    if (!details.containsKey("title")) {
                        InfoActivity.this.showLoadError();
                    } else {
                        // Any exception from bindDetails, such as a NullPointerException for a
                        // missing key, is caught below and shown as the load error.
                        InfoActivity.this.bindDetails();
                        // The content replaces the loading view only after bindDetails has
                        // returned without throwing.
                        findViewById(AppResources.ViewIds.loadingLayout).setVisibility(View.GONE);
                        findViewById(AppResources.ViewIds.contentLayout).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    InfoActivity.this.showLoadError();
                }
            }

            @Override
            public void onCancel() {
                timer.cancel();
            }

        });
    }

    /**
     * Called with a season index by SeasonSelectListener or the retry button. It shows the loading
     * state first, so showResults later only has to reveal one view.
     */
    final void loadEpisodes(ServerTvAdapter serverTvAdapter, int position) {
        showLoadingState();

        new SearchRequest(this).fetchList(seasons.get(position).get("request_episode"),
                FlixInfoRequest.FlixRequestType.EPISODE, new SearchRequest.ListCallback() {
                    @Override
                    @SuppressLint("NotifyDataSetChanged")
                    public void onSuccess(ArrayList<HashMap<String, String>> serverReqs) {
                        // Kept in the field so scrollToSelected and later adapter binds use this
                        // season's list.
                        episodes = serverReqs;
                        if (!episodes.isEmpty()) {
                            // The adapter gets the season's index as a string plus its "season"
                            // label before the episodes.
                            serverTvAdapter.setSeason(String.valueOf(position), seasons.get(position).get("season"));
                            serverTvAdapter.setEpisodes(episodes);
                            var layoutManager = (LinearLayoutManager) episodeList.getLayoutManager();
                            // Every load starts at the first episode; only the one-time scroll
                            // below moves away from it.
                            if (layoutManager != null) layoutManager.scrollToPositionWithOffset(0, 0);
                            // Scroll to the last watched episode, at most once for this key
                            delayedRunner.runOnce("cwDataEpisodeScroll", () -> this.scrollToSelected(layoutManager));
                            showResults(true);
                        } else {
                            showResults(false);
                        }
                    }

                    // Scroll to the episode the user last watched, clamping indices to stay within bounds.
                    private void scrollToSelected(LinearLayoutManager manager) {
                        if (manager != null) {
                            // Clamps to the last episode. Example: 5 episodes and selectedEpisode
                            // 7 gives 6, then min(6, 4) = 4; selectedEpisode 5 gives 4. The
                            // clamped value stays in the field.
                            if (selectedEpisode >= episodes.size()) {
                                selectedEpisode--;
                                selectedEpisode = Math.min(selectedEpisode, episodes.size() - 1);
                            }
                            if (selectedEpisode >= 0) {
                                // A 12 dp offset in pixels: at density 3.0 that is 36 px, so the
                                // episode isn't flush against the list edge.
                                int offsetPx = (int) (12 * episodeList.getResources().getDisplayMetrics().density);
                                manager.scrollToPositionWithOffset(selectedEpisode, offsetPx);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        InfoActivity.this.showErrorState();
                        // The retry listener is set again on each failure, replacing the previous
                        // one, and reloads the same season index.
                        findViewById(AppResources.ViewIds.episodeRetryButton).setOnClickListener(v -> retryLoad(serverTvAdapter, position, v));
                    }

                    // Re-attempt loading episodes for the same season when the retry view is tapped.
                    private void retryLoad(ServerTvAdapter serverTvAdapter, int position, View thisView) {
                        InfoActivity.this.loadEpisodes(serverTvAdapter, position);
                    }
                });
    }

    /**
     * Runs inside bindDetails after movie or TV setup, so the duration tag and Run Time row added
     * there are already in the lists when the adapters are attached. The adapters hold the same
     * list objects.
     */
    private void bindLists() {
        // Add relevant entries to the metadata tags list
        addTag(Objects.requireNonNull(details.get("year")));
        // Tag order is duration (movies only), then year, then country; requireNonNull throws if
        // either key is absent.
        addTag(Objects.requireNonNull(details.get("country")));

        var tagList = (RecyclerView) findViewById(AppResources.ViewIds.tagList);
        tagList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        tagList.setAdapter(new TagAdapter(tags));

        // These rows follow any added earlier (Category, and Run Time for movies) in this fixed
        // order; empty values are skipped.
        addDetail("quality", "Quality");
        addDetail("imdb", "IMDB");
        addDetail("genre", "Genre");
        addDetail("year", "Released");
        addDetail("country", "Country of Origin");
        addDetail("actor", "Actor");
        addDetail("production", "Production");

        var detailList = (RecyclerView) findViewById(AppResources.ViewIds.detailList);
        detailList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        detailList.setAdapter(new DetailAdapter(infoItems));
    }

    /**
     * Called only from onSuccess inside its try block. downloadManager is set before the movie or
     * TV setup that uses it, and the Category row is added before bindLists adds the rest.
     */
    private void bindDetails() {
        if (details.isEmpty()) {
            Toast.makeText(this, getString(AppResources.StringIds.noDetails), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        downloadManager = DownloadTracker.getInstance(this);
        // These replace the values parsed from the intent with the server record's.
        posterUrl = Objects.requireNonNull(details.get("poster"));
        title = Objects.requireNonNull(details.get("title"));
        ((TextView) findViewById(AppResources.ViewIds.titleText)).setText(title);

        var genreText = (TextView) findViewById(AppResources.ViewIds.genreText);
        genreText.setText(Objects.requireNonNull(details.get("genre")));
        var summary = (TextView) findViewById(AppResources.ViewIds.storyText);
        summary.setText(Objects.requireNonNull(details.get("story")));
        var summaryClone = (TextView) findViewById(AppResources.ViewIds.storyTextSecondary);
        summaryClone.setText(Objects.requireNonNull(details.get("story")));

        addDetail("type", "Category");
        // The match is exact and case-sensitive; any other type gets neither movie nor TV actions,
        // but the lists and watchlist are still set up.
        switch (Objects.requireNonNull(details.get("type"))) {
            case "TV" -> setupTvActions();
            case "Movie" -> setupMovieActions();
        }

        var trailer = findViewById(AppResources.ViewIds.trailerButton);
        trailer.setOnClickListener(tv -> openTrailer(tv));

        bindLists();
        setupWatchlist();
    }

    // Swap the progress bar for the completed-download icon.
    private void showDownloadDone() {
        FadeAnimator.setImageWithFade(statusImage, AppResources.DrawableIds.downloadDoneIcon);
        progressBar.setVisibility(View.GONE);
        FadeAnimator.setVisibilityAnimated(statusImage, View.VISIBLE);
        // The progress is reset after the bar is hidden, so a later download starts from zero.
        progressBar.setProgress(0, true);
    }

    // Update the progress bar and show it; pass -1 to leave the progress value unchanged.
    @OptIn(markerClass = UnstableApi.class)
    private void updateProgress(float progress) {
        // A float is truncated for the bar, so 42.7 shows as 42. Any value other than -1,
        // including 0, is applied.
        if (progress != -1) progressBar.setProgress((int) progress, true);
        statusImage.setVisibility(View.GONE);
        FadeAnimator.setVisibilityAnimated(progressBar, View.VISIBLE);
    }

    // Show the download icon in place of the progress bar and reset its progress.
    private void showDownloadIcon() {
        FadeAnimator.setImageWithFade(statusImage, AppResources.DrawableIds.downloadIcon);
        progressBar.setVisibility(View.GONE);
        FadeAnimator.setVisibilityAnimated(statusImage, View.VISIBLE);
        progressBar.setProgress(0, true);
    }

    // Decode the posterUrl, title and url fields from the intent extras blob.
    private void parseData(String data) {
        // The local map shadows the details field, which stays empty until the INFO response
        // arrives. Keys missing from the extra leave these fields null.
        HashMap<String, String> details = LinkParser.parse(data);
        posterUrl = details.get("poster");
        title = details.get("title");
        url = details.get("url");
    }

    /**
     * Assumes showLoadingState already hid the list and the empty view. true reveals the list,
     * false the empty view, and both clear the error and loading views.
     */
    private void showResults(boolean seasonIsAvailable) {
        if (seasonIsAvailable) {
            findViewById(AppResources.ViewIds.episodeList).setVisibility(View.VISIBLE);
        } else {
            findViewById(AppResources.ViewIds.episodeEmptyView).setVisibility(View.VISIBLE);
        }

        findViewById(AppResources.ViewIds.episodeErrorView).setVisibility(View.GONE);
        findViewById(AppResources.ViewIds.episodeLoadingView).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activityInfo);
        String data = getIntent().getStringExtra("data");
        // parseData must run before the poster check below reads posterUrl.
        parseData(data);

        playCard = findViewById(AppResources.ViewIds.playCard);
        downloadCard = findViewById(AppResources.ViewIds.downloadCard);
        progressBar = findViewById(AppResources.ViewIds.downloadProgress);
        statusImage = findViewById(AppResources.ViewIds.downloadStatusIcon);
        seasonSpinner = findViewById(AppResources.ViewIds.seasonSpinner);
        episodeList = findViewById(AppResources.ViewIds.episodeList);
        posterImage = findViewById(AppResources.ViewIds.posterImage);
        backgroundLayout = findViewById(AppResources.ViewIds.backgroundLayout);
        loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        memberPrefs = getSharedPreferences("m", Context.MODE_PRIVATE);
        AppHelper.countAndShowAd(this);

        AlphaTouchFeedback.attachFeedback(findViewById(AppResources.ViewIds.backButton), v -> onBackClick(v));
        AlphaTouchFeedback.attachFeedback(findViewById(AppResources.ViewIds.closeButton), v -> onCloseClick(v));

        // Load the poster and use a blurred copy of it as the background
        if (!posterUrl.isEmpty() && memberPrefs.getString("m", "").equals("no")) {
            Glide.with(getApplicationContext()).asDrawable().load(posterUrl)
                    .listener(new RequestListener<>() {
                        @Override
                        public boolean onResourceReady(@NonNull Drawable resource, @Nullable Object model,
                                                       @Nullable Target<Drawable> target, @Nullable DataSource dataSource,
                                                       boolean isFirstResource) {
                            // The decoded drawable is loaded into the poster view. Returning true
                            // below tells Glide this listener handled the result.
                            Glide.with(getApplicationContext()).load(resource).into(posterImage);

                            // Only bitmap-backed drawables get a blurred background; any other
                            // drawable leaves the background unchanged.
                            if (resource instanceof BitmapDrawable bitmapDrawable) {
                                var original = bitmapDrawable.getBitmap();
                                var blurred = new BitmapBlur().blur(original, 1F, 200);
                                var drawable = new BitmapDrawable(getResources(), blurred);
                                backgroundLayout.setBackground(drawable);
                            }
                            return true;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model,
                                                    @NonNull Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure, and the poster and
                            // background stay as laid out.
                            return false;
                        }
                    }).preload();
        }

        findViewById(AppResources.ViewIds.shareButton).setOnClickListener(v -> onShareClick(v));
        // The request starts after every view and preference field is assigned, since its
        // callbacks use them.
        startLoadTimer();
        HelpSheet.show(this, HelpSheet.HelpTopic.INFO);
    }

    @Override
    protected void onDestroy() {
        // downloadManager is set only in bindDetails, so a page that never loaded its details
        // skips clearAll.
        if (downloadManager != null) {
            downloadManager.clearAll();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A banner still waiting for its delay is not shown; onResume posts it again.
        bannerHandler.removeCallbacksAndMessages(null);
        try {
            var bannerAdManager = BannerAdManager.getInstance();
            if (bannerAdManager != null) bannerAdManager.hideBanner((RelativeLayout) findViewById(AppResources.ViewIds.bannerContainer));
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 154 with a non-empty result is handled, and only the first
        // permission's result is checked.
        if (requestCode == 154 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(AppResources.StringIds.permissionGranted), Toast.LENGTH_SHORT).show();
            } else {
                AppHelper.showSettingsDialog(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            var bannerAdManager = BannerAdManager.getInstance();
            if (bannerAdManager == null) {
                ApplicationClass.initVungle(getApplicationContext());
            } else {
                // The banner appears 5000 ms after resume, and onPause removes it if still
                // pending. Exceptions from getInstance or initVungle are swallowed so the page
                // still opens.
                bannerHandler.postDelayed(() -> showAd(bannerAdManager), 5000);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Shows each tag string in valueText. It keeps the caller's list rather than a copy, so the
     * row count follows that list.
     */
    public static class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
        ArrayList<String> items;

        public TagAdapter(ArrayList<String> tags) {
            items = tags;
        }

        @Override
        public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
            var tv = (TextView) holder.itemView.findViewById(AppResources.ViewIds.valueText);
            tv.setText(Objects.requireNonNull(items.get(position)));
        }

        @NonNull
        @Override
        public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            var view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.itemTag, parent, false);
            return new TagViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class TagViewHolder extends RecyclerView.ViewHolder {
            public TagViewHolder(@NonNull View item) {
                super(item);
            }
        }
    }

    /**
     * Each row map must hold non-null "title" and "value" entries; they are shown through toString
     * in titleText and valueText.
     */
    public static class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {
        ArrayList<HashMap<String, Object>> items;

        public DetailAdapter(ArrayList<HashMap<String, Object>> detailRows) {
            items = detailRows;
        }

        @Override
        public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
            var view = holder.itemView;
            var title = (TextView) view.findViewById(AppResources.ViewIds.titleText);
            title.setText(Objects.requireNonNull(items.get(position).get("title")).toString());

            var value = (TextView) view.findViewById(AppResources.ViewIds.valueText);
            value.setText(Objects.requireNonNull(items.get(position).get("value")).toString());
        }

        @NonNull
        @Override
        public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            var view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.itemDetail, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class DetailViewHolder extends RecyclerView.ViewHolder {
            public DetailViewHolder(@NonNull View item) {
                super(item);
            }
        }
    }

    /**
     * Adapter for the season spinner.
     */
    public static class SeasonSpinnerAdapter extends BaseAdapter {
        private final ArrayList<HashMap<String, String>> seasons;

        public SeasonSpinnerAdapter(ArrayList<HashMap<String, String>> seasons) {
            this.seasons = seasons;
        }

        @Override
        public int getCount() {
            return seasons.size();
        }

        @Override
        public Object getItem(int position) {
            return seasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, matching the index SeasonSelectListener passes to
            // loadEpisodes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bindView(position, convertView, parent, AppResources.LayoutIds.itemSeason);
        }

        /**
         * DropDown equivalent of getView().
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return bindView(position, convertView, parent, AppResources.LayoutIds.itemSeasonDropdown);
        }

        /**
         * Reuses convertView when given and sets the "season" label. The dropdown arrow is made
         * visible only in the closed-spinner layout, and only when there are at least two seasons
         * to choose from.
         */
        private View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
            var view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            }

            var title = (TextView) view.findViewById(AppResources.ViewIds.seasonText);
            title.setText(seasons.get(position).get("season"));

            if (layoutId == AppResources.LayoutIds.itemSeason) {
                if (seasons.size() > 1) {
                    var icon = view.findViewById(AppResources.ViewIds.dropdownArrow);
                    icon.setVisibility(View.VISIBLE);
                }
            }

            return view;
        }
    }
}
