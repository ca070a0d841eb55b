/*
 * Decides on each start where the app goes, based on the saved login state. With login status
 * "yes" and an allowed bin, it asks the server whether that bin is premium and records the answer
 * in the "pre" and "s" preferences. It then clears the "g" preferences and opens AllActivity; a
 * request error opens OpenMainRetryActivity instead. Without status "yes" it clears and opens
 * AllActivity at once. The preferences are opened in onCreate, so onStart and the callbacks read
 * them only after it.
 */
package com.nordano.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.util.UnstableApi;

import com.nordano.android.fragment.GenreFeedFragment;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.miscellaneous.OpenNordaNo;
import com.nordano.android.util.networkrequest.ApiHttpRequest;

import app.res.AppResources;

public class MainActivity extends AppCompatActivity {

    /**
     * The three handles point at the files "pre", "s" and "login". "pre" and "login" each keep
     * their own "status" key, with different values.
     */
    private SharedPreferences preferences, adPreferences, loginPreferences;

    private void clearSessionAndOpenAll() {
        // Empties the whole "g" preferences file before handing over, then finishes so that back
        // does not return here.
        getSharedPreferences("g", MODE_PRIVATE).edit().clear().apply();
        startActivity(new Intent().setClass(getApplicationContext(), AllActivity.class));
        overridePendingTransition(AppResources.AttrIds.a, AppResources.AttrIds.b);
        finish();
    }

    @OptIn(markerClass = UnstableApi.class)
    private void checkPremiumStatus() {

        // The API key is assembled from parts held in several classes
        new ApiHttpRequest(this)
                .addSignatureHeader()
                .addHeader("x-api-key", InfoActivity.sessionKey
                        + GenreFeedFragment.apiKey
                        + SystemDownloader.legacyKey
                        + AllActivity.apiKeyPart
                        + SearchActivity.apiKeySegmentB
                        + GenrePickerActivity.pickerCode
                        + VideoPlayerOfflineActivity.applyItalicFont
                        + SearchActivity.apiKeySegmentA
                        + BarcodeScanActivity.sessionKey
                        + AppHelper.updateUrl)
                .addHeader("bin", loginPreferences.getString("bin", ""))
                .enqueue(ApiHttpRequest.HttpMethod.GET,
                        getString(AppResources.StringIds.c0) + "/api/app/bin/v3/premium/get/",
                        new ApiHttpRequest.ResponseCallback() {

                            @Override
                            public void onErrorResponse(int responseCode, String response) {

                                // Any error response, whatever its code, replaces this screen with
                                // the retry screen.
                                startActivity(new Intent().setClass(getApplicationContext(), OpenMainRetryActivity.class));
                                overridePendingTransition(AppResources.AttrIds.a, AppResources.AttrIds.b);
                                finish();
                            }

                            @Override
                            public void onSuccess(int responseCode, String response) {

                                boolean alreadyLoggedIn = preferences.getBoolean("log_bol", false);

                                // parseBoolean gives true only for "true" in any letter case; any
                                // other body, including a null one, counts as not premium.
                                if (Boolean.parseBoolean(response)) {

                                    // "new" is written only on the switch into premium: log_bol
                                    // was false before and the answer is true. A repeated true
                                    // answer leaves status alone.
                                    if (!alreadyLoggedIn) {
                                        preferences.edit().putString("status", "new").apply();
                                    }

                                    preferences.edit().putBoolean("p_bol", true).apply();
                                    preferences.edit().putBoolean("log_bol", true).apply();
                                    adPreferences.edit().putString("ad", "no").apply();

                                } else {

                                    // The mirror case: "expired" is written only when log_bol was
                                    // true and the answer is false, so a user never marked before
                                    // gets no status change.
                                    if (alreadyLoggedIn) {
                                        preferences.edit().putString("status", "expired").apply();
                                    }

                                    preferences.edit().putBoolean("log_bol", false).apply();
                                }

                                clearSessionAndOpenAll();
                            }

                            // A cancelled request leaves this screen open, with no navigation.
                            @Override
                            public void onCancel() {
                            }
                        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.m);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                try {
                    // Back opens the home screen instead of closing this activity. If that launch
                    // fails, the exception is dropped and the screen stays as it was.
                    startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } catch (Exception e) {
                    // Ignore exception
                }
            }
        });

        preferences = getSharedPreferences("pre", MODE_PRIVATE);
        adPreferences = getSharedPreferences("s", MODE_PRIVATE);
        loginPreferences = getSharedPreferences("login", MODE_PRIVATE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A missing status defaults to "no", which takes the else branch.
        if (loginPreferences.getString("status", "no").equals("yes")) {

            // A bin containing this prefix is refused: status and pick_genres are reset to "no"
            // and OpenNordaNo is opened instead.
            if (!loginPreferences.getString("bin", "").contains("https://api.jsonbin.io/v3/b/")) {

                checkPremiumStatus();

            } else {

                Toast.makeText(this, getString(AppResources.StringIds.s3), Toast.LENGTH_LONG).show();

                loginPreferences.edit().putString("status", "no").putString("pick_genres", "no").apply();
                startActivity(new Intent().setClass(getApplicationContext(), OpenNordaNo.class));
                overridePendingTransition(AppResources.AttrIds.a, AppResources.AttrIds.b);
                finish();
            }

        } else {

            clearSessionAndOpenAll();
        }
    }
}
