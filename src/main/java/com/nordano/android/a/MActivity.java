/*
 * Shows an information screen for a movie or series. The poster, title and source URL arrive as
 * JSON in the "data" extra, and details are fetched from the source URL through TidyApiClient. The
 * response map, movieInfo, is rendered into text views, a horizontal chip list and a vertical
 * label/value list. onCreate parses the extra and may count the opening for an interstitial or
 * load the poster and a blurred background; it then starts a one-second timer and the request, and
 * the measured time is folded into a stored running average shown on later openings. On a result,
 * bindMovieInfo fills the views and, for logged-in users, wires a watchlist toggle.
 */
package com.nordano.android.a;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.android.util.ad.InterstitialAdManager;
import com.nordano.android.util.miscellaneous.BitmapBlur;
import com.nordano.android.util.networkdetect.ConnectivityChecker;
import com.nordano.android.util.networkrequest.TidyApiClient;
import com.nordano.android.util.ui.dialog.ActionDialog;
import com.nordano.android.util.ui.sheet.HelpSheet;
import com.nordano.android.util.user.WatchlistManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import app.R;
import app.ui.binding.ViewClickBinder;

public class MActivity extends AppCompatActivity {
    /**
     * Hidden for movies unless the "m" preference is "no"; its click handler is replaced by
     * several methods below.
     */
    private MaterialCardView infoCard;

    private SharedPreferences loginPrefs;

    /**
     * Null until createInfoSheet runs; each run replaces it with a new dialog.
     */
    private BottomSheetDialog bottomSheet;
    private String posterUrl = "";
    /**
     * Starts as the title from the intent; for "QR Search" it is replaced by the response's title
     * in bindMovieInfo.
     */
    private String title = "";
    private String sourceUrl = "";
    /**
     * Cancelled when the request ends, so loadingSeconds holds the whole seconds counted while
     * loading.
     */
    private TimerTask loadTimer;
    /**
     * Owns one background thread for the life of the activity; onDestroy cancels it.
     */
    private final Timer timer = new Timer();
    private int loadingSeconds = 0;
    /**
     * Rows for DetailAdapter, each a map with "title" and "value"; the order in which they are
     * added is the order shown.
     */
    private final ArrayList<HashMap<String, Object>> details = new ArrayList<>();

    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();

    /**
     * Strings for StringAdapter, shown in the order added.
     */
    private final ArrayList<String> chips = new ArrayList<>();

    private HashMap<String, Object> movieInfo = new HashMap<>();

    private SharedPreferences appPrefs;

    public static String token = "hoWEFI";

    /**
     * Adds a row only when the value's text is non-empty. For example, key "genre" with "Drama"
     * adds {title: "Genre", value: "Drama"}, and a missing key reads as "" and adds nothing.
     */
    private void addDetail(String key, String label) {
        String value = movieInfo.getOrDefault(key, "").toString();

        if (!value.isEmpty()) {
            HashMap<String, Object> map = new HashMap<>();

            map.put("title", label);
            map.put("value", value);

            details.add(map);
        }
    }

    /**
     * Skips null and empty strings, so absent fields leave no blank chip.
     */
    private void addChip(String value) {
        if (value == null) {
            return;
        }

        if (!value.equals("")) {
            chips.add(value);
        }
    }

    /**
     * A missing "duration" key throws here; the try around bindMovieInfo in onResult turns that
     * into the load-error dialog.
     */
    private void showMovieDetails() {
        addChip(movieInfo.get("duration").toString());
        addDetail("duration", "Duration");

        // With "m" set to "no" a new info sheet is prepared; otherwise the info card is hidden
        // completely.
        if (appPrefs.getString("m", "").equals("no")) {
            createInfoSheet();
        } else {
            infoCard.setVisibility(View.GONE);
        }

        findViewById(R.id.trailer_button).setOnClickListener(this::openTrailer);
    }

    /**
     * The episode count is the first chip for a series, placed before the year and country chips
     * that bindDetailLists adds.
     */
    private void showSeriesDetails() {
        addChip(movieInfo.get("episodes_count") + " Episodes");
        addDetail("seasons_count", "Number of Seasons");
        addDetail("episodes_count", "Number of Episodes");
    }

    /**
     * Online, a dialog that can't be cancelled makes the user choose between the store search and
     * exiting; offline, a toast is shown and the screen closes at once.
     */
    private void showLoadError() {
        if (new ConnectivityChecker(this).isOnline()) {
            new ActionDialog(this)
                    .setTitle(getString(R.string.error_title))
                    .setMessage(getString(R.string.error_message))
                    .setPositiveButton(getString(R.string.open_store), this::openStore)
                    .setNegativeButton(getString(R.string.exit), this::finish)
                    .setCancelable(false)
                    .show();
        } else {
            Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Runs only when the "login" preferences hold status "yes"; otherwise the report card keeps
     * its layout visibility. The type is "tv" only when "isSeries" is the string "true", so a
     * Boolean true would give "movie".
     */
    private void setupReport() {
        if (loginPrefs.getString("status", "").equals("yes")) {
            WatchlistManager report = new WatchlistManager(this)
                    .setPoster(posterUrl)
                    .setTitle(title)
                    .setUrl(sourceUrl)
                    .setType(Objects.equals(movieInfo.get("isSeries"), "true") ? "tv" : "movie")
                    .setYear(String.valueOf(movieInfo.get("year")))
                    .setListener(new WatchlistManager.WatchlistListener() {
                        // Each success callback sets the icon to the new state, and each failure
                        // callback restores the previous one: a failed add shows "off" and a
                        // failed remove shows "on".
                        @Override
                        public void onRemoveSucceeded() {
                            ((ImageView) findViewById(R.id.report_icon)).setImageResource(R.drawable.ic_report_off);
                            showMessage(getString(R.string.report_removed));
                        }

                        @Override
                        public void onAddFailed() {
                            ((ImageView) findViewById(R.id.report_icon)).setImageResource(R.drawable.ic_report_off);
                            showMessage(getString(R.string.report_add_failed));
                        }

                        @Override
                        public void onAddSucceeded() {
                            ((ImageView) findViewById(R.id.report_icon)).setImageResource(R.drawable.ic_report_on);
                            showMessage(getString(R.string.report_added));
                        }

                        @Override
                        public void onContainsResult(boolean inWatchlist) {
                            if (inWatchlist) {
                                ((ImageView) findViewById(R.id.report_icon)).setImageResource(R.drawable.ic_report_on);
                            } else {
                                ((ImageView) findViewById(R.id.report_icon)).setImageResource(R.drawable.ic_report_off);
                            }
                        }

                        @Override
                        public void onRemoveFailed() {
                            ((ImageView) findViewById(R.id.report_icon)).setImageResource(R.drawable.ic_report_on);
                            showMessage(getString(R.string.report_remove_failed));
                        }
                    });
            // The card is made visible only after its click binding is in place.
            View view = findViewById(R.id.report_card);
            new ViewClickBinder(this, view, v -> toggleWatchlist(report, v));
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The query is the title plus " trailer", URL-encoded, so "Up" becomes
     * "search_query=Up%20trailer".
     */
    private void openTrailer(View v) {
        String url = "https://youtube.com/results?search_query=" + Uri.encode(movieInfo.get("title") + " trailer");

        startActivity(new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(url))
        );
    }

    /**
     * Finishing after the launch means the dialog's positive choice also leaves this screen.
     */
    private void openStore() {
        startActivity(new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://play.google.com/store/search?q=free%20vpn&c=apps"))
        );

        finish();
    }

    private static void toggleWatchlist(WatchlistManager report, View v) {
        report.toggle();
    }

    private void onBackButtonClick(View v) {
        finish();
    }

    private void onCloseButtonClick(View v) {
        finish();
    }

    private void applyBackground(Drawable background) {
        findViewById(R.id.background).setBackground(background);
    }

    /**
     * Runs on a worker thread started in onCreate, since network reads aren't allowed on the main
     * thread; the view is changed back on the UI thread. Any failure, from the URL, the network or
     * decoding, is swallowed and the default background stays.
     */
    private void loadBackground() {
        try (InputStream in = new URL(posterUrl).openConnection().getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);

            BitmapBlur transformation = new BitmapBlur();
            bitmap = transformation.blur(bitmap, 1, 200);

            Drawable bgBitmap = new BitmapDrawable(bitmap);

            runOnUiThread(() -> applyBackground(bgBitmap));
        } catch (Exception ignored) {
        }
    }

    private static void onPosterClick(View v) {
    }

    private static void onInfoCardClick(View v) {
    }

    /**
     * Builds a new sheet on each call before showing it, so changes made to an earlier sheet don't
     * carry over.
     */
    private void showInfoSheet(View v) {
        createInfoSheet();

        bottomSheet.show();
    }

    private void onCardReportClick(View v) {
        showMessage(getString(R.string.info_unavailable));
    }

    private void applyPosterBackground(Drawable background) {
        findViewById(R.id.background).setBackground(background);
    }

    /**
     * Same steps as loadBackground, started from bindMovieInfo once a "QR Search" response has
     * supplied the poster URL.
     */
    private void loadPosterBackground() {
        try (InputStream in = new URL(posterUrl).openConnection().getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);

            BitmapBlur transformation = new BitmapBlur();
            bitmap = transformation.blur(bitmap, 1, 200);

            Drawable bgBitmap = new BitmapDrawable(bitmap);

            runOnUiThread(() -> applyPosterBackground(bgBitmap));
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the card's click handler with a no-op, so tapping the card no longer opens the
     * sheet.
     */
    private void createInfoSheet() {
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(R.layout.sheet_info);

        infoCard.setOnClickListener(MActivity::onInfoCardClick);
    }

    private void hideInfoSheet() {
        infoCard.setOnClickListener(this::showInfoSheet);

        if (bottomSheet.isShowing()){
            bottomSheet.dismiss();
            showMessage(getString(R.string.info_sheet_closed));
        }
    }

    private void setupForeground() {
        infoCard.setOnClickListener(this::onCardReportClick);
        findViewById(R.id.info_card_content).setForeground(new ColorDrawable(Color.parseColor("#80000000")));

        ((TextView) findViewById(R.id.info_card_label)).setText(getString(R.string.info_unavailable_label));
    }

    /**
     * Anchored to the root view, so messages appear over the whole screen.
     */
    private void showMessage(String msg) {
        Snackbar.make(findViewById(R.id.root), msg, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The stored average defaults to 5 seconds before any load has been recorded.
     */
    private void startLoading() {
        SharedPreferences preferences = getSharedPreferences("average", Context.MODE_PRIVATE);
        int averageTime = preferences.getInt("loading_time", 5);
        String averageText = "Ave. loading time: " + averageTime + "s";

        ((TextView) findViewById(R.id.loading_time)).setText(averageText);

        // Ticks come on the timer's thread; the increment is posted to the UI thread so
        // loadingSeconds is changed only on the main thread.
        loadTimer = new TimerTask() {
            private void countSecond() {
                loadingSeconds++;
            }

            @Override
            public void run() {
                runOnUiThread(this::countSecond);
            }
        };

        // The first tick runs immediately, so a 3.5 s load counts 4 seconds. The timer's thread
        // ends in onDestroy.
        timer.scheduleAtFixedRate(loadTimer, 0, 1000);

        // The request is made by creating this subclass with the source URL and "info"; both
        // callbacks stop the timer first.
        new TidyApiClient(
                this,
                sourceUrl,
                "info"
        ) {
            @Override
            public void onFailure(int code, String data) {
                loadTimer.cancel();
                showLoadError();
            }

            @Override
            public void onResult(int code, HashMap<String, Object> data) {
                loadTimer.cancel();

                SharedPreferences timePrefs = getSharedPreferences("average", Context.MODE_PRIVATE);
                // Worked example: a stored 5 and a 9-second load store (5+9)/2 = 7; with integer
                // division, 4 and 5 store 4.
                int time = timePrefs.getInt("loading_time", 5);
                time += loadingSeconds;
                time /= 2;

                timePrefs.edit().putInt("loading_time", time).apply();

                movieInfo = data;

                try {
                    // A response without "title" is treated like a failed request.
                    if (!movieInfo.containsKey("title")) {
                        showLoadError();
                    } else {
                        bindMovieInfo();

                        // The spinner is swapped for the content only after binding has finished
                        // without an exception.
                        findViewById(R.id.loading).setVisibility(View.GONE);
                        findViewById(R.id.content).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    showLoadError();
                }
            }
        };
    }

    /**
     * The year and country chips follow the duration or episodes chip already added. The adapters
     * get the shared lists directly.
     */
    private void bindDetailLists() {
        addChip(movieInfo.get("year").toString());
        addChip(movieInfo.get("country").toString());

        RecyclerView chipList = findViewById(R.id.chip_list);

        chipList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        chipList.setAdapter(new StringAdapter(chips));

        // Together with the earlier steps, a series' rows come in this order: Category, Number of
        // Seasons, Number of Episodes, Seasons, Genre, Released, Country of Origin, then the
        // credits.
        if (Objects.equals(movieInfo.get("isSeries"), "true")) {
            addDetail("seasons_count", "Seasons");
        }

        addDetail("genre", "Genre");
        addDetail("year", "Released");
        addDetail("country", "Country of Origin");

        // Round-tripping through JSON turns whatever structure "credits" holds into a list of
        // string maps; each credit's "category" becomes the label and its "name" the value.
        ArrayList<HashMap<String, String>> credits = new Gson().fromJson(new Gson().toJson(movieInfo.get("credits")), new TypeToken<ArrayList<HashMap<String, String>>>() {
        }.getType());

        for (HashMap<String, String> credit : credits) {
            HashMap<String, Object> map = new HashMap<>();

            map.put("title", credit.get("category"));
            map.put("value", credit.get("name"));

            details.add(map);
        }

        RecyclerView detailList = findViewById(R.id.detail_list);

        detailList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        detailList.setAdapter(new DetailAdapter(details));
    }

    private void bindMovieInfo() {
        if (movieInfo.size() == 0) {
            Toast.makeText(this, getString(R.string.no_info), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // For a QR search the intent carries no usable poster, so the poster and its blurred
        // background come from the response instead.
        if (title.equals("QR Search")) {
            if (appPrefs.getString("m", "").equals("no")) {
                posterUrl = movieInfo.get("poster").toString();

                Glide.with(getApplicationContext())
                        .load(Uri.parse(posterUrl))
                        .into((ImageView) findViewById(R.id.poster));

                new Thread(this::loadPosterBackground).start();
            }
            // Only a placeholder title came with the QR search; the real one is in the response
            // and is also the one the watchlist gets.
            title = movieInfo.get("title").toString();
        }


        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.genre)).setText(movieInfo.get("genre").toString());
        ((TextView) findViewById(R.id.story)).setText(movieInfo.get("story").toString());


        ((TextView) findViewById(R.id.story_full)).setText(movieInfo.get("story").toString());


        // Category is always the first detail row, since it is added before the series or movie
        // rows.
        addDetail("category", "Category");

        if (Objects.equals(movieInfo.get("isSeries"), "true")) {
            showSeriesDetails();
        } else {
            showMovieDetails();
        }

        // Must come after the series or movie step so that its chips and rows follow theirs.
        bindDetailLists();
        setupReport();
    }

    /**
     * The extra must be a JSON object of strings with "poster", "title" and "url"; keys it lacks
     * leave the fields null.
     */
    private void parseIntentData(String data) {
        HashMap<String, Object> args = new Gson().fromJson(data, new TypeToken<HashMap<String, String>>() {
        }.getType());

        posterUrl = (String) args.get("poster");
        title = (String) args.get("title");
        sourceUrl = (String) args.get("url");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        parseIntentData(getIntent().getStringExtra("data"));
        infoCard = findViewById(R.id.info_card);
        loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);

        appPrefs = getSharedPreferences("m", Context.MODE_PRIVATE);

        if (appPrefs.getString("m", "").equals("no")) {
            // counts openings and triggers the interstitial every "a_per_info" openings
            SharedPreferences prefs = getSharedPreferences("api", Context.MODE_PRIVATE);
            // The opening count is kept in the "api" preferences under "i" and is never reset
            // here.
            prefs.edit().putInt("i", prefs.getInt("i", 0) + 1).apply();

            // Worked example: with "a_per_info" at "3", the interstitial is shown on the 3rd, 6th
            // and 9th openings.
            if (prefs.getInt("i", 0) % Integer.parseInt(getSharedPreferences("s", Context.MODE_PRIVATE).getString("a_per_info", "")) == 0) {
                InterstitialAdManager.getInstance().showInterstitial();
            }
        }

        findViewById(R.id.back_button).setOnClickListener(this::onBackButtonClick);
        findViewById(R.id.close_button).setOnClickListener(this::onCloseButtonClick);

        // QR searches are skipped here because bindMovieInfo loads their poster after the
        // response.
        if (!posterUrl.equals("")) {
            if (!title.equals("QR Search")) {
                if (appPrefs.getString("m", "").equals("no")) {
                    Glide.with(getApplicationContext())
                            .load(Uri.parse(posterUrl))
                            .into((ImageView) findViewById(R.id.poster));

                    new Thread(this::loadBackground).start();
                }
            }
        }


        findViewById(R.id.poster_frame).setOnClickListener(MActivity::onPosterClick);

        // Started last, after the views and click handlers it may touch are in place.
        startLoading();

        HelpSheet.show(this, HelpSheet.HelpTopic.INFO);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer ends its thread and drops the scheduled task, so no ticks are
        // posted after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Keeps a reference to the list it is given and binds each row's "title" and "value" into the
     * item_detail layout.
     */
    public static class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {
        ArrayList<HashMap<String, Object>> items;

        public DetailAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
            View view = holder.itemView;

            ((TextView) view.findViewById(R.id.title)).setText(items.get(position).get("title").toString());
            ((TextView) view.findViewById(R.id.value)).setText(items.get(position).get("value").toString());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public static class DetailViewHolder extends RecyclerView.ViewHolder {

            public DetailViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * One item_chip view per string, in list order.
     */
    public static class StringAdapter extends RecyclerView.Adapter<StringAdapter.StringViewHolder> {
        ArrayList<String> items;

        public StringAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public StringViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StringViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chip, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StringViewHolder holder, int position) {
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.value)).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class StringViewHolder extends RecyclerView.ViewHolder {

            public StringViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Binds each item's "episode" text into item_episode; tapping a row does nothing.
     */
    public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {
        ArrayList<HashMap<String, Object>> items;

        public EpisodeAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EpisodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false));
        }

        private static void onEpisodeClick(View v) {
        }

        @Override
        public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
            View view = holder.itemView;

            ((TextView) view.findViewById(R.id.title)).setText(items.get(position).get("episode").toString());

            view.findViewById(R.id.root).setOnClickListener(EpisodeAdapter::onEpisodeClick);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public class EpisodeViewHolder extends RecyclerView.ViewHolder {

            public EpisodeViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
