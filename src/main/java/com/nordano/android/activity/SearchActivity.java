/*
 * Runs a search screen for titles. A query can be typed, spoken, scanned as a QR code, or passed
 * in through launch extras, and each route ends in performSearch or an ApiRequest. Results come
 * back through the ParallelSearch callback into ResultAdapter, and each row opens a MovieSheet.
 * The micButton tag ("mic" or "clear") is shared state that decides whether a tap starts speech
 * input or clears the screen. gridMode is saved in the "pref" preferences and picks both the
 * layout manager and the item view type, so the two must change together.
 */
package com.nordano.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.media3.common.util.UnstableApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;
import decoration.GridSpacingItemDecoration;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.ad.BannerAdManager;
import com.nordano.android.util.adapter.CategoryAdapter;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.animation.FadeAnimator;
import com.nordano.android.util.animation.ScaleTouchFeedback;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.miscellaneous.ApplicationClass;
import com.nordano.android.util.miscellaneous.Capture;
import com.nordano.android.util.networkdetect.ConnectivityChecker;
import com.nordano.android.util.networkrequest.ApiRequest;
import com.nordano.android.util.networkrequest.ParallelSearch;
import com.nordano.android.util.ui.dialog.ActionDialog;
import com.nordano.android.util.ui.sheet.HelpSheet;
import com.nordano.android.util.ui.sheet.MovieSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class SearchActivity extends AppCompatActivity {

    /**
     * Public static segments of the x-api-key header value; onActivityResult joins them with
     * segments from other classes in a fixed order.
     */
    public static String apiKeySegmentB = "API_KEY_SEGMENT_B", apiKeySegmentA = "API_KEY_SEGMENT_A";
    /**
     * Request codes that route results: the speech code is checked in onActivityResult beside
     * IntentIntegrator.REQUEST_CODE, and the permission code in onRequestPermissionsResult.
     */
    private static final int SPEECH_REQUEST_CODE = 1;
    private static final int PERMISSION_REQUEST_CODE = 2;
    private RecyclerView resultsList;
    private EditText searchInput;
    private ProgressBar progressBar;
    private ImageView micButton, layoutToggle;
    private ParallelSearch searchRequest;
    /**
     * Set up in initViews to accept any MIME type and allow selecting several items.
     */
    private final Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
    /**
     * "web" holds the search path templates, "m" decides whether posters load, and "pref" holds
     * grid mode as the string "true" or "false".
     */
    private SharedPreferences webPrefs, appPrefs, viewPrefs;
    private SearchActivity.ResultAdapter resultAdapter;
    /**
     * Read by ResultAdapter.getItemViewType, so it must be updated before a layout manager swap
     * makes rows rebind.
     */
    private boolean gridMode = false;
    private ConstraintLayout rootLayout;
    private ActionDialog emptyResultsDialog, vpnPromoDialog;
    private NestedScrollView suggestionScroll;
    /**
     * Stays false until the first onStart, which sets it so launch extras are handled once per
     * instance.
     */
    private boolean launchExtrasHandled;

    /**
     * Runs only when a "notif_title" extra is present. Setting the search text fires the text
     * watcher's non-empty branch, which shows the results area and the clear icon before the sheet
     * opens with the notification's fields.
     */
    private void fillFromNotification() {

        if (getIntent().getStringExtra("notif_title") != null) {
            searchInput.setText(getIntent().getStringExtra("notif_src_title"));
            new MovieSheet(this)
                    .putExtra2("poster", getIntent().getStringExtra("notif_poster"))
                    .putExtra2("title", getIntent().getStringExtra("notif_title"))
                    .putExtra2("url", getIntent().getStringExtra("notif_link"))
                    .putExtra2("type", getIntent().getStringExtra("notif_type"))
                    .putExtra2("year", getIntent().getStringExtra("notif_year"))
                    .bind()
                    .show2();
        }
    }

    /**
     * Binds views, preferences, the adapter and the dialogs before creating searchRequest, because
     * its callbacks use progressBar, resultAdapter and both dialogs. The category grid uses two
     * columns with a spacing value of 37.
     */
    private void initViews() {
        ImageView qrButton = findViewById(AppResources.ViewIds.qr_button);
        suggestionScroll = findViewById(AppResources.ViewIds.suggestion_scroll);
        RecyclerView categoryList = findViewById(AppResources.ViewIds.category_list);
        layoutToggle = findViewById(AppResources.ViewIds.layout_toggle);
        rootLayout = findViewById(AppResources.ViewIds.root_layout);
        ImageView closeButton = findViewById(AppResources.ViewIds.close_button);
        searchInput = findViewById(AppResources.ViewIds.search_input);
        progressBar = findViewById(AppResources.ViewIds.progress_bar);
        micButton = findViewById(AppResources.ViewIds.mic_button);
        resultsList = findViewById(AppResources.ViewIds.results_list);
        fileIntent.setType("*/*");
        fileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        webPrefs = getSharedPreferences("web", MODE_PRIVATE);
        appPrefs = getSharedPreferences("m", MODE_PRIVATE);
        viewPrefs = getSharedPreferences("pref", MODE_PRIVATE);
        resultAdapter = new ResultAdapter();
        buildDialogs();
        categoryList.setLayoutManager(new GridLayoutManager(this, 2));
        categoryList.addItemDecoration(new GridSpacingItemDecoration(37));
        categoryList.setAdapter(new CategoryAdapter(this));

        // onSuccess appends rather than replaces, so results already shown stay; performSearch
        // clears the adapter before each new search. An empty result list shows emptyResultsDialog
        // and leaves the layout toggle as it was.
        searchRequest = new ParallelSearch(this, new ParallelSearch.SearchCallback() {
            @Override
            public void onSuccess(ArrayList<HashMap<String, String>> results) {
                progressBar.setVisibility(View.GONE);
                showClearIcon();
                if (results.isEmpty()) {
                    emptyResultsDialog.show();
                } else {
                    resultAdapter.addResults(results);
                    layoutToggle.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure() {
                progressBar.setVisibility(View.GONE);
                // When the device is online, the failure is not a connectivity problem, so the VPN
                // dialog appears, but only if no results are displayed yet. When offline, a
                // snackbar is shown instead.
                if (new ConnectivityChecker(SearchActivity.this).isOnline()) {
                    showClearIcon();
                    if (resultAdapter.getItemCount() == 0) {
                        vpnPromoDialog.show();
                    }
                } else {
                    showClearIcon();
                    showSnackbar(getString(AppResources.StringIds.no_connection));
                }
            }

            // Left empty because the code that cancels, the text watcher and onMicClick, resets
            // the progress bar and results itself.
            @Override
            public void onCancel() {
            }
        });

        // The default is "", so a missing preference means list mode; only the exact string "true"
        // selects the three-column grid.
        if (viewPrefs.getString("pref", "").equals("true")) {
            gridMode = true;
            layoutToggle.setImageResource(AppResources.DrawableIds.ic_grid_mode);
            resultsList.setLayoutManager(new GridLayoutManager(this, 3));
        } else {
            gridMode = false;
            layoutToggle.setImageResource(AppResources.DrawableIds.ic_list_mode);
            LinearLayoutManager listLayout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            resultsList.setLayoutManager(listLayout);
        }
        resultsList.setAdapter(resultAdapter);
        AlphaTouchFeedback.attachFeedback(layoutToggle, this::toggleGridLayout);
        AlphaTouchFeedback.attachFeedback(closeButton, this::closeActivity);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString();
                // A lone space is wiped. setText("") re-enters onTextChanged with an empty string,
                // which runs the empty branch, so typing a space into an empty box does not start
                // a query.
                if (query.equals(" ")) {
                    searchInput.setText("");
                } else if (!query.isEmpty()) {
                    showClearIcon();
                    suggestionScroll.setVisibility(View.GONE);
                    resultsList.setVisibility(View.VISIBLE);
                    if (resultAdapter.getItemCount() != 0) {
                        layoutToggle.setVisibility(View.VISIBLE);
                    } else {
                        layoutToggle.setVisibility(View.GONE);
                    }
                } else {
                    // Empty text returns to the suggestions, cancels any running search, hides
                    // progress and clears the results so old rows do not return with the next
                    // query.
                    showMicIcon();
                    suggestionScroll.setVisibility(View.VISIBLE);
                    resultsList.setVisibility(View.GONE);
                    layoutToggle.setVisibility(View.GONE);
                    if (searchRequest.isSearching()) {
                        searchRequest.cancel();
                    }
                    progressBar.setVisibility(View.GONE);
                    resultAdapter.clearResults();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        AlphaTouchFeedback.attachFeedback(micButton, this::onMicClick);
        AlphaTouchFeedback.attachFeedback(qrButton, this::onQrButtonClick);
    }

    /**
     * Every editor action, whatever its action id, goes to performSearch. The mic icon is set here
     * so onMicClick sees the "mic" tag before any typing.
     */
    private void setupSearchInput() {
        progressBar.setVisibility(View.GONE);
        showMicIcon();
        searchInput.setOnEditorActionListener(this::onEditorAction);
        HelpSheet.show(this, HelpSheet.HelpTopic.SEARCH);
    }

    /**
     * Dismisses the explanation dialog first; the system's answer comes back in
     * onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
     */
    private void requestCameraPermission(AlertDialog dialog, View v) {
        dialog.dismiss();
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Flips gridMode, saves it and swaps the layout manager. getItemViewType now returns the other
     * type, so rows laid out by the new manager get the matching item layout.
     * scheduleLayoutAnimation plays the list's layout animation on the next layout pass.
     */
    private void toggleGridLayout(View v) {
        if (gridMode) {
            gridMode = false;
            viewPrefs.edit().putString("pref", "false").apply();
            FadeAnimator.setImageWithFade(layoutToggle, AppResources.DrawableIds.ic_list_mode);
            LinearLayoutManager listLayout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            resultsList.setLayoutManager(listLayout);
        } else {
            gridMode = true;
            viewPrefs.edit().putString("pref", "true").apply();
            FadeAnimator.setImageWithFade(layoutToggle, AppResources.DrawableIds.ic_grid_mode);
            resultsList.setLayoutManager(new GridLayoutManager(this, 3));
        }
        resultsList.scheduleLayoutAnimation();
    }

    /**
     * finish followed by overridePendingTransition(0, 0) closes the screen without a transition,
     * the same way the back callback in onCreate does.
     */
    private void closeActivity(View v) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * String.valueOf turns a null tag into "null", which takes the clear branch. If no speech
     * recognizer is installed, the ActivityNotFoundException is swallowed and the tap does
     * nothing.
     */
    private void onMicClick(View v) {
        if (String.valueOf(micButton.getTag()).equals("mic")) {
            try {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
                        .putExtra(RecognizerIntent.EXTRA_PROMPT, getString(AppResources.StringIds.speech_prompt));
                startActivityForResult(intent, SPEECH_REQUEST_CODE);
            } catch (ActivityNotFoundException ignored) {
            }
        } else {
            // Clear branch. setText("") also fires the watcher's empty branch, which repeats these
            // resets and hides the layout toggle.
            if (searchRequest.isSearching()) {
                searchRequest.cancel();
            }
            progressBar.setVisibility(View.GONE);
            showMicIcon();
            resultsList.setVisibility(View.GONE);
            suggestionScroll.setVisibility(View.VISIBLE);
            searchInput.setText("");
            resultAdapter.clearResults();
        }
    }

    private void onQrButtonClick(View v) {
        checkCameraAndScan();
    }

    /**
     * actionId and event are ignored. Returning true tells the editor the action was handled, so
     * its default handling does not run.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        performSearch();
        return true;
    }

    /**
     * Opens an app-store search for free VPN apps and finishes this screen, so the user leaves
     * search entirely.
     */
    private void openPlayStore() {
        startActivity(new Intent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://play.google.com/store/search?q=free%20vpn&c=apps")));
        finish();
    }

    /**
     * Leading and trailing spaces are trimmed before the check, so a query of only spaces does
     * nothing. Writing the trimmed text back fires the watcher's non-empty branch.
     */
    private void performSearch() {
        String query = searchInput.getText().toString().trim();
        if (!query.isEmpty()) {
            searchInput.setText(query);
            searchInput.setEnabled(false);
            searchInput.setEnabled(true);
            if (new ConnectivityChecker(this).isOnline()) {
                progressBar.setVisibility(View.VISIBLE);
                // Any search still running is cancelled before the adapter is cleared and two page
                // paths are sent.
                if (searchRequest.isSearching()) {
                    searchRequest.cancel();
                }
                // The path is the "search-path" prefix, then the slug, then "search-path-end" with
                // "<page-value>" replaced by 1 or 2. For example, with prefix "/search/", slug
                // "star-wars" and end "/page/<page-value>", the paths are
                // "/search/star-wars/page/1" and ".../page/2". If the end template is missing,
                // both paths are the same.
                String basePath = webPrefs.getString("search-path", "") + AppHelper.toSlug(query);
                String firstPagePath = basePath + webPrefs.getString("search-path-end", "").replace("<page-value>", "1");
                String secondPagePath = basePath + webPrefs.getString("search-path-end", "").replace("<page-value>", "2");
                resultAdapter.clearResults();
                searchRequest.search(firstPagePath, secondPagePath);
            } else {
                showSnackbar(getString(AppResources.StringIds.no_connection));
            }
        }
    }

    /**
     * Built once from initViews and reused on every show; they must exist before any searchRequest
     * callback fires. The neutral button of the failure dialog leads to openPlayStore.
     */
    private void buildDialogs() {
        emptyResultsDialog = new ActionDialog(this)
                .setMessage(getString(AppResources.StringIds.no_results_message))
                .setTitle(getString(AppResources.StringIds.no_results_title))
                .setNegativeButton(getString(AppResources.StringIds.close), null);

        vpnPromoDialog = new ActionDialog(this)
                .setMessage(getString(AppResources.StringIds.search_failed_message))
                .setTitle(getString(AppResources.StringIds.search_failed_title))
                .setNeutralButton(getString(AppResources.StringIds.get_vpn), this::openPlayStore)
                .setNegativeButton(getString(AppResources.StringIds.close), null);
    }

    /**
     * Accepts only QR codes, with the beep off and the orientation locked, using Capture as the
     * scanning activity. The result arrives in onActivityResult under
     * IntentIntegrator.REQUEST_CODE.
     */
    private void launchQrScanner() {
        new IntentIntegrator(this)
                .setDesiredBarcodeFormats("QR_CODE")
                .setPrompt("SCAN A NORDANO QR CODE")
                .setBeepEnabled(false)
                .setOrientationLocked(true)
                .setCaptureActivity(Capture.class)
                .initiateScan();
    }

    /**
     * The icon and the tag change together; onMicClick reads only the tag.
     */
    private void showClearIcon() {
        micButton.setTag("clear");
        micButton.setImageResource(AppResources.DrawableIds.ic_clear);
    }

    private void showMicIcon() {
        micButton.setTag("mic");
        micButton.setImageResource(AppResources.DrawableIds.ic_mic);
    }

    /**
     * Anchored to rootLayout with a short duration.
     */
    private void showSnackbar(String message) {
        Snackbar.make(rootLayout, message,
                Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Without camera permission, a custom dialog is shown first: its allow button requests the
     * permission and its deny button only closes the dialog. If permission is already granted,
     * scanning starts at once. The transparent window background lets the inflated layout's own
     * shape show.
     */
    private void checkCameraAndScan() {
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            View content = getLayoutInflater().inflate(AppResources.LayoutIds.dialog_camera_permission, null);
            dialog.setView(content);
            TextView permit = content.findViewById(AppResources.ViewIds.permission_allow);
            TextView deny = content.findViewById(AppResources.ViewIds.permission_deny);
            permit.setOnClickListener(v -> requestCameraPermission(dialog, v));
            deny.setOnClickListener(v -> dismissDialog(dialog, v));
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        } else {
            launchQrScanner();
        }
    }

    /**
     * When offline, the extra query is not put in the box and only a snackbar appears; when online
     * it is filled in and searched right away.
     */
    private void handleAutoSearch() {
        if (getIntent().getStringExtra("auto_search") != null) {
            if (new ConnectivityChecker(this).isOnline()) {
                searchInput.setText(getIntent().getStringExtra("auto_search"));
                performSearch();
            } else {
                showSnackbar(getString(AppResources.StringIds.no_connection));
            }
        }
    }

    /**
     * For speech, the first entry of the recognizer's result list becomes the query and is
     * searched at once. A cancelled recognition (not RESULT_OK) changes nothing.
     */
    @Override
    @OptIn(markerClass = UnstableApi.class)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SPEECH_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> spokenText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                searchInput.setText(spokenText.get(0));
                performSearch();
            }
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // Request code used by the barcode scanner
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // getContents is null when the scan is backed out of, so nothing is requested.
            if (result.getContents() != null) {
                // Content must contain "search-nordano:". That prefix is 15 characters, so
                // substring(15) passes on what follows it when the content starts with the prefix.
                if (result.getContents().contains("search-nordano:")) {
                    // Sends a GET to the QR endpoint under api_base_url with two headers: the
                    // joined key segments, and the scanned text after the prefix. An error only
                    // hides the progress bar with no message. On success, the response body itself
                    // becomes the sheet's url, with type "QR".
                    progressBar.setVisibility(View.VISIBLE);
                    // The API key is assembled from segments kept in several classes
                    new ApiRequest(this)
                            .addHeader("x-api-key", InfoActivity.sessionKey + apiKeySegmentA + VideoPlayerActivity.playerKey + GenrePickerActivity.pickerCode + KeySegmentHolder.apiKeySegment + LoginActivity.apiKeyPart + AppHelper.apiKeySegment + AllActivity.apiKeyPart + apiKeySegmentB + SystemDownloader.legacyKey)
                            .addHeader("qr", result.getContents().substring(15))
                            .execute("GET", getString(AppResources.StringIds.api_base_url) + "/api/app/qr/", new ApiRequest.Listener() {
                                @Override
                                public void onError(int code, String response) {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onSuccess(int code, String response) {
                                    progressBar.setVisibility(View.GONE);
                                    new MovieSheet(SearchActivity.this)
                                            .putExtra2("url", response)
                                            .putExtra2("type", "QR")
                                            .putExtra2("title", "QR Search").bind().show2();
                                }
                            });
                }
            }
        }
    }

    /**
     * The back callback is created enabled and replaces the default back handling with a finish
     * that has no transition. initViews must come before setupSearchInput, which uses progressBar,
     * micButton and searchInput.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_search);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        initViews();
        setupSearchInput();
    }

    /**
     * Hides the banner in banner_container while paused; any exception from the ad code is ignored
     * so the screen keeps working.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            BannerAdManager bannerManager = BannerAdManager.getInstance();
            if (bannerManager != null) {
                bannerManager.hideBanner(findViewById(AppResources.ViewIds.banner_container));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * An empty grantResults, which happens when the request is interrupted, counts as denied and
     * shows the long toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchQrScanner();
            } else {
                Toast.makeText(this, getString(AppResources.StringIds.camera_permission_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * With no banner manager yet, it only starts ad initialization through ApplicationClass, so no
     * banner shows on this resume; otherwise the banner is shown again in banner_container.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            BannerAdManager bannerManager = BannerAdManager.getInstance();
            if (bannerManager == null) {
                ApplicationClass.initVungle(getApplicationContext());
            } else {
                bannerManager.showBanner(findViewById(AppResources.ViewIds.banner_container));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * This runs before super.onStart, and only on the first start of this screen instance: coming
     * back from speech, the scanner or another app does not open the sheet or rerun the auto
     * search over the user's own query and results.
     */
    @Override
    public void onStart() {
        if (!launchExtrasHandled) {
            launchExtrasHandled = true;
            fillFromNotification();
            handleAutoSearch();
        }
        super.onStart();
    }

    /**
     * Keeps each result as a map with the keys title, poster, type, year and link. It reads
     * gridMode and appPrefs from the enclosing activity.
     */
    public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<HashMap<String, String>> items = new ArrayList<>();

        /**
         * Inserts at the old size. With 10 rows and 5 new ones, the notice is
         * notifyItemRangeInserted(10, 5), so existing rows are not rebound.
         */
        public void addResults(ArrayList<HashMap<String, String>> newItems) {
            int start = items.size();
            items.addAll(newItems);
            notifyItemRangeInserted(start, newItems.size());
        }

        /**
         * The removal is announced before clear because items.size() is 0 afterwards and would
         * report nothing removed.
         */
        public void clearResults() {
            notifyItemRangeRemoved(0, items.size());
            items.clear();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            public ListViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class GridViewHolder extends RecyclerView.ViewHolder {
            public GridViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Every position shares one type: 1 for grid and 2 for list, matched in
         * onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            if (gridMode) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            View itemView = holder.itemView;
            LinearLayout root = itemView.findViewById(AppResources.ViewIds.item_root);
            TextView title = itemView.findViewById(AppResources.ViewIds.item_title);
            ImageView poster = itemView.findViewById(AppResources.ViewIds.item_poster);
            TextView type = itemView.findViewById(AppResources.ViewIds.item_type);
            TextView year = itemView.findViewById(AppResources.ViewIds.item_year);
            String titleValue = items.get(position).get("title");
            String posterUrl = items.get(position).get("poster");
            String typeValue = items.get(position).get("type");
            String yearValue = items.get(position).get("year");

            if (appPrefs.getString("m", "").equals("no")) {
                Glide.with(getApplicationContext()).load(Uri.parse(posterUrl)).into(poster);
            }
            title.setText(titleValue);
            title.setSelected(true);
            type.setText(typeValue);
            year.setText(yearValue);

            MovieSheet sheet = new MovieSheet(SearchActivity.this)
                    .putExtra2("poster", posterUrl)
                    .putExtra2("title", titleValue)
                    .putExtra2("url", items.get(position).get("link"))
                    .putExtra2("type", typeValue)
                    .putExtra2("year", yearValue).bind();
            ScaleTouchFeedback.attachFeedback(root, v -> sheet.show2());
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 1 gets the grid item layout and any other type gets the list layout. Both
            // layouts need the ids looked up in onBindViewHolder.
            View listView = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.item_search_list, parent, false);
            if (viewType == 1) {
                View gridView = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.item_search_grid, parent, false);
                return new GridViewHolder(gridView);
            } else {
                return new ListViewHolder(listView);
            }
        }
    }
}
