/*
 * Shows an update prompt and sends the user to get the new app build, reading its links from the
 * "website" SharedPreferences. onCreate loads downloadLink, then wires the update button to the
 * handler for the build flavor. The "pro" flavor opens the website's /apk page; any other flavor
 * opens the Play Store link or falls back to downloadLink. When no activity can open the link, a
 * dialog shows downloadLink with a copy action. Back presses do nothing, and only optional updates
 * show a way on to MainActivity.
 */
package com.nordano.android.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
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

import app.res.AppResources;

import com.nordano.android.util.ui.dialog.ActionDialog;

public class UpdateActivity extends AppCompatActivity {

    public static String appKey = "aijiwoj%@F";
    /**
     * Empty until onCreate reads "website_app_download". It feeds the fallback intent, the dialog
     * title and the clipboard copy.
     */
    private String downloadLink = "";

    /**
     * Appends /apk to the stored "website" value. If none is stored, the URI is just "/apk".
     */
    private void openDownloadPage(SharedPreferences settings, View v) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getString("website", "")+"/apk"));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            showUpdateDialog();
        }
    }

    private void openPlayStore(SharedPreferences settings, View v) {
        try {
            // A non-empty "gplay_link" wins; otherwise downloadLink is opened.
            if (!settings.getString("gplay_link", "").isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getString("gplay_link", "")));
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            showUpdateDialog();
        }
    }

    private void openMainActivity(View v) {
        startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
        // Zero animations make the switch to MainActivity instant.
        overridePendingTransition(0, 0);
    }

    private void copyLinkToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("clipboard", downloadLink);

        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, getString(AppResources.StringIds.linkCopied), Toast.LENGTH_LONG).show();
    }

    private void showUpdateDialog() {
        new ActionDialog(UpdateActivity.this)
            .setMessage(getString(AppResources.StringIds.updateDialogText))
            .setTitle("Please go to " + downloadLink + " to update.")
            .setNegativeButton(getString(AppResources.StringIds.copyLink), this::copyLinkToClipboard).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activityUpdate);

        // Back navigation is blocked on this screen
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

            }
        });

        LinearLayout layoutBack = findViewById(AppResources.ViewIds.backLayout);
        TextView updateMsg = findViewById(AppResources.ViewIds.updateMessage);
        SharedPreferences settings = getSharedPreferences("website", MODE_PRIVATE);
        // Loaded before either click handler can run, since both are attached below.
        downloadLink = settings.getString("website_app_download", "");

        if (getString(AppResources.StringIds.flavor).equals("pro")) findViewById(AppResources.ViewIds.updateButton).setOnClickListener(v -> openDownloadPage(settings, v)); else findViewById(AppResources.ViewIds.updateButton).setOnClickListener(v -> openPlayStore(settings, v));

        // The "req" extra marks a required update. Only without it does the back layout become
        // visible and lead to MainActivity.
        if (getIntent().getBooleanExtra("req", false)) {
            updateMsg.setText(getString(AppResources.StringIds.updateRequired));
        } else {
            updateMsg.setText(getString(AppResources.StringIds.updateAvailable));
            layoutBack.setOnClickListener(this::openMainActivity);
            layoutBack.setVisibility(View.VISIBLE);
        }
    }
}
