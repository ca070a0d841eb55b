/*
 * Decides where the app goes on each start: with no network it offers offline mode or a retry,
 * with no saved login it opens the home page, and with a saved login it asks the API whether the
 * account is premium. The answer is written into the "pre" and "s" preference files before the
 * home page opens, and each path through resetAndOpenMain first empties the "g" genre cache so
 * genre pages load fresh content. The checks live in onStart, so they run again whenever this page
 * becomes visible, including after returning from a page it opened without finishing.
 */
package com.nordano.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.util.UnstableApi;

import resources.R;

import com.nordano.android.common.KeySegment;
import com.nordano.android.core.AppUtils;
import com.nordano.android.core.config.ApiConfig;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.util.networkdetect.ConnectivityChecker;
import com.nordano.android.util.networkrequest.ApiRequest;
import com.nordano.android.util.ui.dialog.ActionDialog;

// the starting screen that checks the saved account and opens the home page or offline mode


public class SplashActivity extends AppCompatActivity {
    /**
     * "pre" holds the account flags, "login" the login status and saved bin, and "s" the ad
     * setting; onCreate loads them so onStart can read them.
     */
    private SharedPreferences accountPrefs, loginPrefs;
    private SharedPreferences adPrefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starting_activity);
        
        // Back press is taken over for the life of this activity: instead of finishing it, the
        // user is sent to the launcher home screen, and a failure to start that intent is ignored,
        // so back then does nothing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                // back press sends the user to the home screen instead of closing this page

                try {

                    startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                } catch (Exception ignored) {}

            }

        });

        // loading saved data

        accountPrefs = getSharedPreferences("pre", MODE_PRIVATE);
        adPrefs = getSharedPreferences("s", MODE_PRIVATE);
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);

    }

    @Override
    public void onStart() {
        super.onStart();

        // checking if device is connected to Internet
        if (new ConnectivityChecker(this).isOnline()) {

            // A missing status counts as "no", so a fresh install takes the logged-out path
            // straight to the home page.
            if (loginPrefs.getString("status", "no").equals("yes")) {

                // Only a saved bin lacking the fixed URL prefix is checked with the API; one
                // containing it clears the login and pick-genres flags and opens
                // GenrePickerActivity, leaving this page in the back stack.
                if (!loginPrefs.getString("bin", "").contains("https://api.jsonbin.io/v3/b/")) {

                    checkPremium();

                } else {

                    // resetting the saved login and opening genre picking

                    Toast.makeText(this, getString(R.string.session_reset), Toast.LENGTH_LONG).show();
                    loginPrefs.edit().putString("status", "no").putString("pick_genres", "no").apply();
                    startActivity(new Intent().setClass(getApplicationContext(), GenrePickerActivity.class));
                    overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);

                }

            } else {

                resetAndOpenMain();

            }

        } else {

            showOfflineDialog();

        }

    }

    // checking premium status of the saved account
    @OptIn(markerClass = UnstableApi.class)
    private void checkPremium() {

        // sending request to API

        new ApiRequest(SplashActivity.this)
                .addHeader("x-api-key", MarkerActivity.marker + KeySegment.value + ApiConfig.keyPart + HomeActivity.appToken + KeyFragmentActivity.keyFragmentO + AuthKeyActivity.authKey + TagActivity.tagName + KeyFragmentActivity.keyFragmentP + ApiKeyPart.value + AppUtils.keyPart)
                .addHeader("bin", loginPrefs.getString("bin", ""))
                .execute("GET", getString(R.string.api_url) + "/api/app/bin/v3/premium/get/", new ApiRequest.Listener() {

            // The dialog cannot be cancelled, so the user must pick retry, which sends a brand-new
            // request through checkPremium, or offline mode.
            @Override
            public void onError(int responseCode, String responseString) {
                // showing error message

                new ActionDialog(SplashActivity.this)
                        .setTitle(getString(R.string.request_failed))
                        .setMessage(getString(R.string.request_failed_message))
                        .setPositiveButton(getString(R.string.retry), () -> retry())
                        .setNegativeButton(getString(R.string.offline_mode), () -> openOffline())
                        .setCancelable(false)
                        .show();

            }

            // open offline mode
            private void openOffline() {

                // Starts the home page in offline mode without finishing this page or overriding
                // the transition.
                startActivity(new Intent().putExtra("offline", "yes").setClass(getApplicationContext(), HomeActivity.class));

            }

            // try again
            private void retry() {

                checkPremium();

            }

            @Override
            public void onSuccess(int responseCode, String responseString) {

                // The old logged-in flag is read before it is overwritten, so the status below can
                // tell a new premium account from one whose premium has lapsed.
                boolean isLoggedIn = accountPrefs.getBoolean("log_bol", false);

                // Boolean.parseBoolean is true only for the text "true" in any letter case; any
                // other body, such as "false", an empty string or JSON, takes the not-premium
                // branch.
                if (Boolean.parseBoolean(responseString)) {

                    // premium user

                    if (!isLoggedIn) {

                        // status flag, showing that account is new

                        accountPrefs.edit().putString("status", "new").apply();

                    }

                    // Premium user

                    accountPrefs.edit().putBoolean("p_bol", true).apply();

                    // user is logged in

                    accountPrefs.edit().putBoolean("log_bol", true).apply();

                    // ads are turned off

                    adPrefs.edit().putString("ad", "no").apply();

                } else {

                    // not premium user

                    // status flag, showing that the premium period is expired 
                    if (isLoggedIn) {

                        // Example: log_bol was true and the body is "false", so status becomes
                        // "expired" and log_bol becomes false; had log_bol been false, status
                        // would stay as it was.
                        accountPrefs.edit().putString("status", "expired").apply();

                    }

                    accountPrefs.edit().putBoolean("log_bol", false).apply();

                }

                // opening the main page

                resetAndOpenMain();

            }

        });

    }

    // reset saved data and open the main page

    private void resetAndOpenMain() {

        // clearing genre content arrays

        getSharedPreferences("g", MODE_PRIVATE).edit().clear().apply();

        // opening home page

        startActivity(new Intent().setClass(getApplicationContext(), HomeActivity.class));
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);

        // Finishing removes this page from the back stack, so it is not shown again behind the
        // home page.
        finish();

    }

    private void showOfflineDialog() {


        // The dialog cannot be dismissed without choosing: OK opens offline mode and Retry
        // restarts this page to repeat the connectivity check.
        new ActionDialog(SplashActivity.this)
                .setTitle(getString(R.string.no_connection_title))
                .setMessage(getString(R.string.no_connection_message))
                .setPositiveButton(getString(R.string.ok), () -> openOfflineMode())
                .setNegativeButton(getString(R.string.retry), () -> restartSplash())
                .setCancelable(false)
                .show();

    }

    private void openOfflineMode() {

        // This page is not finished here, so coming back to it runs onStart and its checks again.
        startActivity(new Intent().putExtra("offline", "yes").setClass(getApplicationContext(), HomeActivity.class));
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);

    }

    private void restartSplash() {

        // restarting Splash activity

        startActivity(new Intent().setClass(getApplicationContext(), SplashActivity.class));
        // A new instance replaces this one with no animation, so the restart looks like the same
        // screen checking the connection again.
        overridePendingTransition(0, 0);

        finish();

    }

}
