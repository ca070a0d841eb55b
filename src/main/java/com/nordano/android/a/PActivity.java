package com.nordano.android.a;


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

import decoration.GridSpacingItemDecoration;
import res.R;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.KeySegmentHolder;
import com.nordano.android.activity.LoginActivity;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.ad.BannerAdManager;
import com.nordano.android.util.adapter.CategoryAdapter;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.animation.ScaleTouchFeedback;
import com.nordano.android.util.download.SystemDownloader;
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

/**
 * This class is responsible for displaying the search activity and handling user interactions
 * within the search feature of the application. It provides functionality for searching, scanning
 * QR codes, and displaying search results in either a grid or list view.
 * <p>
 * The class utilizes various components and helpers to manage UI elements, handle user inputs, 
 * and interact with the search API to retrieve results.
 * It also handles permissions and shows necessary dialogs when required.
 */
public class PActivity extends AppCompatActivity {

    // Request codes for speech recognition and the camera permission
    private static final int SPEECH_REQUEST_CODE = 1;
    private static final int PERMISSION_REQUEST_CODE = 2;
    /**
     * The x-api-key header is this field joined with the other keyFragment fields in a fixed
     * order. Renaming, reordering or reassigning any of them changes the header value sent with QR
     * lookups.
     */
    public static String keyFragmentO = "API_KEY_PART";
    public static String keyFragmentP = "API_KEY_PART";
    private ConstraintLayout rootLayout;
    // true = grid layout, false = list layout
    private boolean gridMode = false;
    // Web preferences and SharedPreferences objects
    private SharedPreferences webPrefs, imagePrefs, settingsPrefs;
    private ParallelSearch searchLoader;
    private ActionDialog noResultsDialog;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;
    private PActivity.ResultsAdapter resultsAdapter;
    private ImageView actionButton;
    private EditText searchInput;
    private final Intent pickFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
    private RecyclerView resultsRecycler;
    private ActionDialog searchFailedDialog;
    private ImageView layoutToggleButton;
    private BannerAdManager bannerManager;

    /**
     * Called when the activity is starting. This method is responsible for initializing the activity's
     * layout, handling back navigation, and initializing the views and search setup.
     *
     * @param savedInstanceState A Bundle containing the activity's previously saved state, if any.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        // Handle back navigation using OnBackPressedCallback
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // overridePendingTransition must follow finish() to suppress the closing
                // animation; closeScreen does the same.
                finish(); // Close the activity
                overridePendingTransition(0, 0); // Disable transition animations
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
        initViews(); // Initialize UI components
        setupSearch(); // Set up search functionality
    }

    /**
     * This method checks if the CAMERA permission has been granted; if not, it creates a dialog
     * to inform the user about the necessity of camera access. If the permission is granted,
     * it directly starts the QR scanning activity.
     * <p>
     * The dialog includes options for the user to allow or cancel the permission request,
     * using a custom dialog layout.
     */
    private void showCameraPermissionDialog() {
        // A dialog explaining the need is shown only while the permission is denied; otherwise
        // scanning starts at once.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // Create and show an alert dialog if the permission has not been granted
            AlertDialog dialog = new AlertDialog.Builder(this).create();

            // Inflate the custom dialog layout
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_camera_permission, null);
            dialog.setView(dialogView);

            // Initialize dialog UI components
            TextView allowButton = dialogView.findViewById(R.id.button_allow);
            TextView cancelButton = dialogView.findViewById(R.id.button_cancel);

            // Set click listeners for buttons
            allowButton.setOnClickListener(v -> requestCameraPermission(dialog, v));
            cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));

            // Set the dialog window background to transparent
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

            // Show the dialog
            dialog.show();
        } else {
            // Permission is already granted, proceed to start QR scanning
            startQrScan();
        }
    }

    /**
     * Executes an automatic search based on the provided search query from the intent.
     * Checks for network connectivity before triggering the search.
     */
    private void runAutoSearch() {
        // This runs from onStart. The extra is taken off the launching intent once searched, so
        // a return to the foreground keeps the user's own query and results.
        if (getIntent().getStringExtra("auto_search") != null) {
            if (new ConnectivityChecker(this).isOnline()) {
                // Set the search text and perform the search if connected to the internet
                searchInput.setText(getIntent().getStringExtra("auto_search"));
                getIntent().removeExtra("auto_search");
                performSearch();
            } else {
                showSnackbar(getString(R.string.no_connection));
            }
        }
    }

    /**
     * Processes a notification intent if present. If a valid notification title is found, 
     * it sets the search input text and constructs an item request based on the notification data,
     * then triggers the item request.
     */
    private void handleNotificationIntent() {
        // Also called on every onStart. The extra is taken off the launching intent once the item
        // opens, so a return to this screen does not open it again.
        if (getIntent().getStringExtra("notif_title") != null) {
            // Set the search input text with the notification source title
            searchInput.setText(getIntent().getStringExtra("notif_src_title"));

            // Build an item request based on the notification extras
            new MovieSheet(this)
                    .putExtra2("poster", getIntent().getStringExtra("notif_poster"))
                    .putExtra2("title", getIntent().getStringExtra("notif_title"))
                    .putExtra2("url", getIntent().getStringExtra("notif_link"))
                    .putExtra2("type", getIntent().getStringExtra("notif_type"))
                    .putExtra2("year", getIntent().getStringExtra("notif_year"))
                    .bind()
                    .show2();
            getIntent().removeExtra("notif_title");
        }
    }

    /**
     * Initializes various UI components and sets up their appearance and functionality.
     * This includes setting click listeners for buttons, initializing preference storage, and configuring
     * the RecyclerViews for displaying search results.
     */
    private void initViews() {
        // Initialize UI elements
        ImageView qrScanButton = findViewById(R.id.qr_scan);
        scrollView = findViewById(R.id.scroll_view);
        RecyclerView idleList = findViewById(R.id.idle_list);
        layoutToggleButton = findViewById(R.id.layout_toggle);
        rootLayout = findViewById(R.id.root);
        ImageView backButton = findViewById(R.id.back);
        searchInput = findViewById(R.id.search_input);
        progressBar = findViewById(R.id.progress);
        actionButton = findViewById(R.id.action_button);
        resultsRecycler = findViewById(R.id.results);

        pickFileIntent.setType("*/*");
        pickFileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        // Initialize SharedPreferences
        webPrefs = getSharedPreferences("web", MODE_PRIVATE);
        imagePrefs = getSharedPreferences("m", MODE_PRIVATE);
        settingsPrefs = getSharedPreferences("pref", MODE_PRIVATE);

        // Created before searchLoader and the dialogs, because the callbacks below read
        // resultsAdapter, searchFailedDialog and noResultsDialog.
        resultsAdapter = new ResultsAdapter();

        // Must run before any search can finish, since both callbacks call show() on these
        // dialogs.
        initDialogs(); // Initialize dialogs

        // Set up the two-column list shown while the search is empty
        idleList.setLayoutManager(new GridLayoutManager(this, 2));
        // Both columns of the idle list are separated by the same spacing decoration.
        idleList.addItemDecoration(new GridSpacingItemDecoration(37));
        idleList.setAdapter(new CategoryAdapter(this));

        // Initialize ParallelSearch for loading search results
        searchLoader = new ParallelSearch(this, new ParallelSearch.SearchCallback() {
            @Override
            public void onFailure() {
                progressBar.setVisibility(View.GONE); // Hide progress bar
                if (new ConnectivityChecker(PActivity.this).isOnline()) {
                    showClearButton(); // Show clear button
                    // The search-failed dialog appears only when no rows have been added. A failure
                    // after some results arrived leaves those rows on screen with no dialog.
                    if (resultsAdapter.getItemCount() == 0) {
                        searchFailedDialog.show(); // Show search-failed dialog if no results
                    }
                } else {
                    showClearButton();
                    showSnackbar(getString(R.string.no_connection)); // Show snackbar if no internet
                }
            }

            @Override
            public void onSuccess(ArrayList<HashMap<String, String>> data) {
                progressBar.setVisibility(View.GONE); // Hide progress bar
                showClearButton(); // Show clear button
                // An empty list counts as a finished search with no hits, which differs from
                // onFailure.
                if (data.isEmpty()) {
                    noResultsDialog.show(); // Show no results dialog
                } else {
                    // Appends rather than replaces; performSearch clears the adapter before each
                    // load.
                    resultsAdapter.addItems(data); // Add results to the adapter
                    layoutToggleButton.setVisibility(View.VISIBLE); // Show layout toggle button
                }
            }

            @Override
            public void onCancel() {
            }
        });

        // Set layout mode based on saved preference
        if (settingsPrefs.getString("pref", "").equals("true")) {
            gridMode = true;
            layoutToggleButton.setImageResource(R.drawable.ic_view_grid); // Set grid icon
            // Three columns, the same count toggleGridMode uses; keep the two in step.
            resultsRecycler.setLayoutManager(new GridLayoutManager(this, 3)); // Grid layout
        } else {
            gridMode = false;
            layoutToggleButton.setImageResource(R.drawable.ic_view_list); // Set list icon
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            resultsRecycler.setLayoutManager(layoutManager); // Linear layout
        }

        // Set adapter for search results
        resultsRecycler.setAdapter(resultsAdapter);

        // Set click listeners for buttons
        AlphaTouchFeedback.attachFeedback(layoutToggleButton, this::toggleGridMode);
        AlphaTouchFeedback.attachFeedback(backButton, this::closeScreen);

        // Set up text change listener for search input
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchText = s.toString();
                // A lone space is cleared. setText("") fires this watcher again with an empty
                // string, so the else branch below resets the screen.
                if (searchText.equals(" ")) {
                    // Clear search input if the text is just a space
                    searchInput.setText("");
                } else if (!searchText.isEmpty()) {
                    // If the input is not empty, show the clear button and result views
                    showClearButton();
                    scrollView.setVisibility(View.GONE);
                    resultsRecycler.setVisibility(View.VISIBLE);
                    // The layout toggle is shown only when rows exist; onResult shows it once
                    // results arrive.
                    if (resultsAdapter.getItemCount() != 0) {
                        layoutToggleButton.setVisibility(View.VISIBLE);
                    } else {
                        layoutToggleButton.setVisibility(View.GONE);
                    }
                } else {
                    // If input is empty, show mic button and hide results
                    showMicButton();
                    scrollView.setVisibility(View.VISIBLE);
                    resultsRecycler.setVisibility(View.GONE);
                    layoutToggleButton.setVisibility(View.GONE);
                    // Cancels an in-flight search so a late result cannot refill the list after it
                    // has been cleared.
                    if (searchLoader.isSearching()) {
                        searchLoader.cancel(); // Cancel ongoing search
                    }
                    progressBar.setVisibility(View.GONE);
                    resultsAdapter.clearItems(); // Clear previous results
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Not used
            }
        });

        // Set click listeners for action and QR scan buttons
        AlphaTouchFeedback.attachFeedback(actionButton, this::onActionButtonClick);
        AlphaTouchFeedback.attachFeedback(qrScanButton, this::onScanClick);
    }

    /**
     * Configures the initial settings for the search functionality.
     * This method hides the progress bar and sets up the keyboard's action listener
     * for handling the search button press event.
     */
    private void setupSearch() {
        progressBar.setVisibility(View.GONE);
        showMicButton();
        // Any editor action or key event on the field starts a search, and returning true consumes
        // it.
        searchInput.setOnEditorActionListener((view, actionId, event) -> onSearchAction(view, actionId, event));
        HelpSheet.show(this, HelpSheet.HelpTopic.SEARCH);
    }

    /**
     * Requests the CAMERA permission by dismissing the permission dialog
     * and initiating the permission request process.
     *
     * @param dialog The AlertDialog to be dismissed
     * @param v The view that triggered this request
     */
    private void requestCameraPermission(AlertDialog dialog, View v) {
        dialog.dismiss();
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Dismisses the provided AlertDialog.
     *
     * @param dialog The AlertDialog to be dismissed
     * @param v The view that triggered this request
     */
    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Toggles between grid and list display modes for the main recycler view.
     * This method updates the layout manager, changes the toggle button's icon,
     * and saves the user's preference for the display mode.
     * It then triggers the layout animation for a smooth transition.
     */
    private void toggleGridMode(View view) {
        // Toggle between Grid (grid icon) and List (list icon) views
        if (gridMode) {
            gridMode = false;
            // Stored as the strings "true"/"false", read back in initViews.
            settingsPrefs.edit().putString("pref", "false").apply();
            layoutToggleButton.setImageResource(R.drawable.ic_view_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            resultsRecycler.setLayoutManager(layoutManager);
        } else {
            gridMode = true;
            settingsPrefs.edit().putString("pref", "true").apply();
            layoutToggleButton.setImageResource(R.drawable.ic_view_grid);
            // gridMode also picks the row layout through getItemViewType, so the flag and the
            // layout manager must change together.
            resultsRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        }

        // Schedule layout animation after the layout changes
        resultsRecycler.scheduleLayoutAnimation();
    }

    /**
     * Closes the current activity and disables the transition animations.
     * This method is called when the back button is pressed,
     * and it uses the finish() method to exit the activity.
     * It also calls overridePendingTransition(0, 0) to prevent any animation during the
     * transition back to the previous screen.
     */
    private void closeScreen(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Handles click events for the action button, which can either start a voice recognition search
     * or clear the current search input and results based on the button's tag.
     */
    private void onActionButtonClick(View view) {
        // The tag is "mic" or "clear", set by showMicButton/showClearButton. String.valueOf turns
        // a missing tag into "null", which takes the clear branch.
        if (String.valueOf(actionButton.getTag()).equals("mic")) {
            try {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
                        .putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
                startActivityForResult(intent, SPEECH_REQUEST_CODE);
            } catch (ActivityNotFoundException ignored) {
                // Speech recognition not available on this device
            }
        } else {
            if (searchLoader.isSearching()) {
                searchLoader.cancel();
            }
            progressBar.setVisibility(View.GONE);
            showMicButton();
            resultsRecycler.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            // Clearing the text fires the watcher's empty branch, which repeats the cancel and
            // clear steps above.
            searchInput.setText("");
            resultsAdapter.clearItems();
        }
    }

    /**
     * Initiates the scanning process by showing a permission dialog for the camera.
     * This method is triggered when the scan button is clicked.
     */
    private void onScanClick(View view) {
        showCameraPermissionDialog();
    }

    /**
     * Handles the event when the user triggers a search action from the keyboard.
     * This method overrides the default behavior of the IME action event.
     */
    @SuppressWarnings("SameReturnValue")
    private boolean onSearchAction(TextView textView, int actionId, KeyEvent event) {
        performSearch();
        return true;
    }

    /**
     * Opens the Google Play Store to search for a free VPN app.
     * This method is triggered from the dialog shown when a search fails.
     */
    private void openPlayStore() {
        // Opens a Play Store search and then closes this screen.
        startActivity(new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://play.google.com/store/search?q=free%20vpn&c=apps")));

        finish();
    }

    /**
     * Conducts a search operation based on the text entered in the search input field.
     * This method validates the input, updates the UI, and initiates the search request
     * if there is network availability.
     */
    private void performSearch() {
        String query = searchInput.getText().toString().trim();
        if (!query.isEmpty()) {
            // Writes the trimmed text back, which fires the text watcher with a non-empty string
            // and switches to the results view.
            searchInput.setText(query);
            searchInput.setEnabled(false);
            searchInput.setEnabled(true);
            // When offline, the progress bar is not shown and the previous results stay in place.
            if (!new ConnectivityChecker(this).isOnline()) {
                showSnackbar(getString(R.string.no_connection));
                return;
            }

            // Show progress bar while searching
            progressBar.setVisibility(View.VISIBLE);
            // Cancel previous search if it's ongoing
            if (searchLoader.isSearching()) {
                searchLoader.cancel();
            }
            // Build search URL
            String searchPath = webPrefs.getString("search-path", "") + AppHelper.toSlug(query);
            String searchUrl1 = searchPath + webPrefs.getString("search-path-end", "").replace("<page-value>", "1");
            String searchUrl2 = searchPath + webPrefs.getString("search-path-end", "").replace("<page-value>", "2");
            // Clear before loading, because onResult appends. Old rows would otherwise mix with
            // the new ones.
            resultsAdapter.clearItems(); // Clear previous results
            searchLoader.search(searchUrl1, searchUrl2);
        }


    }

    /**
     * Initializes dialogs for user feedback, including a dialog for no results found
     * and a dialog that offers to search the Play Store for a VPN app when a search fails.
     */
    private void initDialogs() {
        noResultsDialog = new ActionDialog(this).setTitle(getString(R.string.no_results_title)).setMessage(getString(R.string.no_results_message)).setNegativeButton(getString(R.string.dialog_close), null);
        searchFailedDialog = new ActionDialog(this).setTitle(getString(R.string.search_failed_title)).setMessage(getString(R.string.search_failed_message)).setNeutralButton(getString(R.string.find_vpn), this::openPlayStore).setNegativeButton(getString(R.string.dialog_close), null);
    }

    /**
     * Starts the QR code scanning activity using the IntentIntegrator library.
     */
    private void startQrScan() {
        IntentIntegrator scanner = new IntentIntegrator(this);
        scanner.setDesiredBarcodeFormats("QR_CODE");
        scanner.setPrompt("SCAN A NORDANO QR CODE");
        scanner.setBeepEnabled(false);
        scanner.setOrientationLocked(true);
        scanner.setCaptureActivity(Capture.class);
        scanner.initiateScan();
    }

    /**
     * Changes the action button to display a clear (x) button and sets its tag.
     * This method is called when the search input contains text.
     */
    private void showClearButton() {
        actionButton.setTag("clear");
        actionButton.setImageResource(R.drawable.ic_clear);
    }

    /**
     * Changes the action button to display a microphone button and sets its tag.
     * This method is called when the search input is empty or the user wants to enter speech input.
     */
    private void showMicButton() {
        actionButton.setTag("mic");
        actionButton.setImageResource(R.drawable.ic_mic);
    }

    /**
     * Displays a snackbar at the bottom of the screen with the provided message.
     *
     * @param message The message to be displayed in the snackbar
     */
    private void showSnackbar(String message) {
        Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Handles the result of the speech recognition activity and QR code scanning activity.
     * If the result is from the speech recognition, it updates the search input with the recognized speech.
     * If the result is from the QR code scanning, it processes the scanned QR code data.
     */
    @Override
    @OptIn(markerClass = UnstableApi.class)
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == SPEECH_REQUEST_CODE) {
            if (resultCode == RESULT_OK && intent != null) {
                ArrayList<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Uses the first recognition candidate and searches with it immediately.
                searchInput.setText(result.get(0));
                performSearch();
            }
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            // Scans without the "search-nordano:" marker, and cancelled scans with null contents,
            // are ignored with no message.
            if (result.getContents() != null && (result.getContents().contains("search-nordano:"))) {
                progressBar.setVisibility(View.VISIBLE);
                ApiRequest apiClient = new ApiRequest(this);
                // The header value is the concatenation of ten static fragments in exactly this
                // order, two of them from this class. Changing the order or one fragment yields a
                // different key.
                apiClient
                        .addHeader("x-api-key",
                                VActivity.marker + keyFragmentP + TActivity.keyFragmentT
                                        + IActivity.authKey + KeySegmentHolder.apiKeySegment
                                        + LoginActivity.apiKeyPart + AppHelper.apiKeySegment
                                        + AllActivity.apiKeyPart + keyFragmentO + SystemDownloader.legacyKey
                        )
                        // Skip the "search-nordano:" prefix
                        .addHeader("qr", result.getContents().substring(15))
                        .execute("GET", getString(R.string.api_base_url) + "/api/app/qr/", new ApiRequest.Listener() {
                            @Override
                            public void onError(int responseCode, String body) {
                                // On failure the spinner is hidden and nothing else is shown.
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess(int responseCode, String body) {
                                progressBar.setVisibility(View.GONE);
                                // The response body is passed through unchanged as the item URL,
                                // with a fixed type and title.
                                new MovieSheet(PActivity.this)
                                        .putExtra2("url", body)
                                        .putExtra2("type", "QR")
                                        .putExtra2("title", "QR Search")
                                        .bind()
                                        .show2();
                            }
                        });
            }
        }

    }

    /**
     * Handles the result of the permission request for the camera.
     * If the permission is granted, it starts the QR code scanning activity.
     * If the permission is denied, it shows a toast message indicating that the permission is necessary.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty results array means the request was interrupted and is treated like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startQrScan();
            } else {
                Toast.makeText(this, getString(R.string.camera_permission_required), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called when the activity is starting or restarting. This method creates the banner
     * and handles the notification and auto-search extras of the intent if they are present.
     */
    @Override
    public void onStart() {

        // A new banner is created on each onStart and destroyed in onStop, so each banner lives
        // only while the screen is visible.
        bannerManager = BannerAdManager.getInstance();
        bannerManager.showBanner(findViewById(R.id.banner_container));
        handleNotificationIntent();
        runAutoSearch();
        super.onStart();
    }

    /**
     * Called when the activity is no longer visible to the user.
     * This method releases the banner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the creation in onStart; onStop never runs without a preceding onStart.
        bannerManager.hideBanner(findViewById(R.id.banner_container));
    }

    /**
     * Adapter for managing the display of search results in a RecyclerView.
     * This adapter handles the creation of view holders, binding data to views,
     * and managing click events for items in the list.
     */
    public class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Rows are keyed by "poster", "title", "type", "year" and "link".
         */
        ArrayList<HashMap<String, String>> items = new ArrayList<>();

        /**
         * Opens the item that was prepared for a clicked result.
         */
        private static void openItem(MovieSheet builder, View view) {
            builder.show2();
        }

        /**
         * Creates a new ViewHolder for an item in the RecyclerView.
         * This method inflates the layout for the item and returns the corresponding ViewHolder.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result_list, parent, false);
            // Type 1 (grid mode) uses the grid layout in GridItemHolder. Every other type uses
            // the list layout in ListItemHolder.
            if (viewType == 1) {
                View gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result_grid, parent, false);
                return new GridItemHolder(gridItem);
            }
            return new ListItemHolder(view);
        }

        /**
         * Returns the view type for a given position in the RecyclerView:
         * 1 in grid mode, 2 in list mode.
         */
        @Override
        public int getItemViewType(int position) {
            if (gridMode) return 1;
            return 2;
        }

        /**
         * Binds the data from an item at the specified position to the corresponding ViewHolder.
         * This method handles setting up the views in the ViewHolder and loading the poster image.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

            View v = holder.itemView;
            LinearLayout item = v.findViewById(R.id.item_layout);
            TextView title = v.findViewById(R.id.title);
            ImageView poster = v.findViewById(R.id.poster);
            TextView type = v.findViewById(R.id.type);
            TextView year = v.findViewById(R.id.year);

            // Get data from the items list
            String posterLink = items.get(position).get("poster");
            String titleText = items.get(position).get("title");
            String typeText = items.get(position).get("type");
            String yearText = items.get(position).get("year");
            // The result's "link" key becomes the item's "url".
            String link = items.get(position).get("link");
            // Load the poster image using Glide
            if (imagePrefs.getString("m", "").equals("no")) {
                Glide.with(getApplicationContext())
                        .load(Uri.parse(posterLink))
                        .into(poster);
            }

            // Set title, type, and year text
            title.setText(titleText);
            title.setSelected(true);
            type.setText(typeText);
            year.setText(yearText);

            // Set click listener to open the selected item
            MovieSheet builder = new MovieSheet(PActivity.this)
                    .putExtra2("poster", posterLink)
                    .putExtra2("title", titleText)
                    .putExtra2("url", link)
                    .putExtra2("type", typeText)
                    .putExtra2("year", yearText).bind();

            ScaleTouchFeedback.attachFeedback(item, view -> openItem(builder, view));
        }

        /**
         * Returns the total number of items in the RecyclerView.
         * This method is used to determine how many items should be displayed in the list.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Adds new search result items to the RecyclerView adapter.
         * This method notifies the adapter about the inserted range.
         *
         * @param data The new items to be added to the list of search results.
         */
        public void addItems(ArrayList<HashMap<String, String>> data) {
            int oldSize = items.size();
            items.addAll(data);
            // The old size is the first inserted position: 10 rows plus 5 new gives a range
            // starting at 10 with 5 items.
            notifyItemRangeInserted(oldSize, data.size());
        }

        /**
         * Clears all existing items from the RecyclerView adapter.
         * This method removes all items from the list and notifies the adapter to update the view.
         */
        public void clearItems() {
            // The count must be read before clear(), or the removed range would be empty.
            notifyItemRangeRemoved(0, items.size());
            items.clear();
        }

        /**
         * ViewHolder for the result layout used in list mode.
         */
        public class ListItemHolder extends RecyclerView.ViewHolder {
            /**
             * Constructor for the ViewHolder that sets up the view.
             *
             * @param itemView The view representing the item.
             */
            public ListItemHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * ViewHolder for the result layout used in grid mode.
         */
        public class GridItemHolder extends RecyclerView.ViewHolder {
            /**
             * Constructor for the GridItemHolder that initializes the item view.
             *
             * @param itemView The view representing the item.
             */
            public GridItemHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
