package com.nordano.android.a;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import res.R;

import com.nordano.android.activity.MainActivity;
import com.nordano.android.util.ui.dialog.ActionDialog;

/**
 * The QActivity class extends AppCompatActivity and shows the application's
 * update/download screen. It provides a user interface for
 * handling the update and download options based on the app's flavor.
 */
public class QActivity extends AppCompatActivity {

    /**
     * Read by PActivity as one of the fragments of the x-api-key header. Changing it changes that
     * header.
     */
    public static String keyFragmentQ = "API_KEY_PART";
    private String downloadUrl;

    /**
     * Stays empty until onCreate reads the stored download URL.
     */
    public QActivity() {
        // Default constructor
        this.downloadUrl = "";
    }

    /**
     * Attempts to open the APK download page of the website.
     * This method handles potential exceptions and displays an alert dialog
     * if the link cannot be opened.
     *
     * @param v The clicked view triggering this action.
     */
    private void openApkLink(SharedPreferences websiteLinks, View v) {
        // If no app can open the link, the dialog gives the address as text with a copy button.
        try {
            // Attempt to open the APK link in a web browser
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(websiteLinks.getString("website", "") + "/apk")));
        } catch (ActivityNotFoundException e) {
            // If the activity isn't found, show an update dialog
            showUpdateDialog();
        }
    }

    /**
     * Opens the appropriate download link based on the stored links.
     * This method handles potential exceptions and displays an alert dialog
     * if the download link cannot be opened.
     *
     * @param v The clicked view triggering this action.
     */
    private void openDownloadLink(SharedPreferences websiteLinks, View v) {
        try {
            // A stored Play link wins whenever it is non-empty; only then is downloadUrl used.
            if (!websiteLinks.getString("gplay_link", "").isEmpty()) {
                // Open the Google Play link if one is stored
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(websiteLinks.getString("gplay_link", ""))));
            } else {
                // Otherwise open the download URL
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
            }
        } catch (ActivityNotFoundException e) {
            // If the activity isn't found, show an update dialog
            showUpdateDialog();
        }
    }

    /**
     * Opens MainActivity and disables any transition animations.
     *
     * @param v The clicked view triggering this action.
     */
    private void openMainScreen(View v) {
        // Intent to launch MainActivity
        startActivity(
                new Intent()
                        .setClass(getApplicationContext(), MainActivity.class)
        );

        // Disable transition animations
        overridePendingTransition(0, 0);
    }

    /**
     * Copies the download URL to the clipboard and displays a Toast message
     * confirming the successful copy.
     */
    private void copyDownloadUrl() {
        // Get the clipboard manager
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Create a ClipData object with the download URL
        ClipData clip = ClipData.newPlainText("clipboard", downloadUrl);
        // Set the clipboard data
        clipboard.setPrimaryClip(clip);

        // Display a Toast message to confirm the copy
        Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_LONG).show();
    }

    /**
     * Displays an alert dialog prompting the user to update the app
     * through the provided download link. Includes a button to copy the
     * link to the clipboard.
     */
    private void showUpdateDialog() {
        // Build and display the update dialog
        new ActionDialog(this)
                .setTitle(getString(R.string.update_title))
                .setMessage("Please go to " + downloadUrl + " to update.")
                .setNegativeButton(getString(R.string.copy), this::copyDownloadUrl)
                .show();
    }

    /**
     * Handles the activity creation lifecycle method. Sets the content view,
     * initializes views and sets up click listeners based on the app's flavor.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q);
        // This callback consumes back presses, so the screen can be left only through the continue
        // button, and only for optional updates.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back navigation is blocked on this screen
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        // Initialize views
        LinearLayout continueButton = findViewById(R.id.continue_button);
        TextView updateText = findViewById(R.id.title);
        SharedPreferences websiteLinks = getSharedPreferences("website", MODE_PRIVATE);

        // Read the stored download URL
        downloadUrl = websiteLinks.getString("website_app_download", "");


        // The "pro" flavor opens the website's /apk page; every other flavor prefers the Play
        // link.
        if (getString(R.string.flavor).equals("pro")) {
            findViewById(R.id.update_button).setOnClickListener(v -> openApkLink(websiteLinks, v));
        } else {
            findViewById(R.id.update_button).setOnClickListener(v -> openDownloadLink(websiteLinks, v));
        }
        SharedPreferences sharedPreferences = getSharedPreferences("s", MODE_PRIVATE);

        // Update text and button behavior based on update type
        if (sharedPreferences.getString("update", "").equals("opt")) {
            updateText.setText(getString(R.string.update_optional));
            // The continue action does not finish this activity, so it stays beneath MainActivity in
            // the back stack.
            continueButton.setOnClickListener(this::openMainScreen);
            continueButton.setVisibility(View.VISIBLE);
        } else {
            updateText.setText(getString(R.string.update_required));
        }
    }

}
