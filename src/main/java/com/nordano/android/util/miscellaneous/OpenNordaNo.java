/*
 * Launch screen that decides where the app opens. onCreate sets up back handling and uploads any
 * stored crash report. onStart blocks entry when a VPN is up and the saved v_switch is "active";
 * otherwise it requests the config. A successful response is parsed, saved through ConfigStore,
 * and compared with version code 27 to choose UpdateActivity, MaintenanceActivity or MainActivity,
 * after which this screen finishes. A failed request goes to OpenMainRetryActivity, and a response
 * that can't be handled shows a dialog that can't be dismissed.
 */
package com.nordano.android.util.miscellaneous;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.util.UnstableApi;

import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.BarcodeScanActivity;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.activity.InfoActivity;
import com.nordano.android.activity.LoginActivity;
import com.nordano.android.activity.MainActivity;
import com.nordano.android.activity.MaintenanceActivity;
import com.nordano.android.activity.OpenMainRetryActivity;
import com.nordano.android.activity.SearchActivity;
import com.nordano.android.activity.UpdateActivity;
import com.nordano.android.activity.VideoPlayerActivity;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.LinkParser;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.networkrequest.ApiHttpRequest;
import com.nordano.android.util.ui.dialog.ActionDialog;

import java.util.HashMap;
import java.util.Objects;

import res.R;

public class OpenNordaNo extends AppCompatActivity {

    /**
     * saveConfig runs before any key is checked, so the config is stored even when a later lookup
     * throws. A missing key throws NullPointerException and a non-numeric code throws
     * NumberFormatException. Both reach the catch in onSuccess.
     */
    private void handleConfigResponse(final String result) {

        HashMap<String, String> config = LinkParser.toMap(result);
        ConfigStore.create(this).saveConfig(config);

        // 27 is this build's version code
        int versionCodeLatest = Integer.parseInt(Objects.requireNonNull(config.get("latestVersionCode")));
        if (versionCodeLatest > 27) {
            int versionCodeOldest = Integer.parseInt(Objects.requireNonNull(config.get("lowestVersionCodeSuggested")));
            // The update is forced when the lowest suggested code is above 27. Example: latest
            // 30 with lowest 28 is forced; with lowest 27 it is optional.
            boolean isForceUpdate = 27 < versionCodeOldest;

            SharedPreferences mPrefs = getSharedPreferences("m", MODE_PRIVATE);
            // An update screen is shown only when the saved "m" is "no" and the update is either
            // forced or shouldNotifyNewUpdate parses as true. parseBoolean ignores case and treats
            // null as false. Otherwise MainActivity opens even though a newer version exists.
            if (mPrefs.getString("m", "").equals("no") && (isForceUpdate || Boolean.parseBoolean(config.get("shouldNotifyNewUpdate")))) {
                Intent updateIntent = new Intent(getApplicationContext(), UpdateActivity.class);
                // "req" tells UpdateActivity whether the update is forced.
                updateIntent.putExtra("req", isForceUpdate);
                startActivity(updateIntent);
            } else {
                startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                // Passing 0, 0 turns off the transition animation.
                overridePendingTransition(0, 0);
            }
        } else {
            // Maintenance is checked only when no newer version exists. The flag and, when it is
            // "yes", main_title and main_message must all be present.
            if (Objects.requireNonNull(config.get("maintenance")).equals("yes")) {
                startActivity(new Intent()
                        .putExtra("title", Objects.requireNonNull(config.get("main_title")))
                        .putExtra("message", Objects.requireNonNull(config.get("main_message")))
                        .setClass(getApplicationContext(), MaintenanceActivity.class));
                overridePendingTransition(R.anim.transition_enter, R.anim.transition_exit);
            } else {
                startActivity(new Intent().setClass(getApplicationContext(), MainActivity.class));
                overridePendingTransition(0, 0);
            }
        }
        // Reached on every branch, so the launch screen leaves the back stack once a destination
        // starts.
        finish();
    }

    /**
     * Does nothing when no report is stored. The stored prefs are cleared only on a success
     * response, so a failed upload is retried on a later launch. clear() empties the whole
     * "appCrash" file.
     */
    private void reportCrash() {
        SharedPreferences preferences = getSharedPreferences("appCrash", Context.MODE_PRIVATE);
        if (preferences.getString("appCrash", "").isEmpty()) return;
        ApiHttpRequest request = new ApiHttpRequest(this)
                .addSignatureHeader()
                .setBody(ApiHttpRequest.MediaType.APPLICATION_JSON, preferences.getString("appCrash", ""));
        request.enqueue(ApiHttpRequest.HttpMethod.POST, getString(R.string.api_base_url) + "/api/app/report/crash/", new ApiHttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                preferences.edit().clear().apply();
            }

            @Override
            public void onErrorResponse(int statusCode, String body) {
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_surf_net);
        // Back sends the user to the home screen instead of closing this screen. Any exception
        // from starting it is ignored.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                try {
                    startActivity(new Intent(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_HOME)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } catch (Exception e) {
                }
            }
        });
        // Runs once per creation of this activity. The config request in onStart runs each time
        // the screen becomes visible.
        reportCrash();
    }

    @OptIn(markerClass = UnstableApi.class)
    @Override
    protected void onStart() {
        super.onStart();

        //Check if a VPN is active and v_switch is enabled, then prevent the app from opening
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isVpnCurrentlyActive = false;
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            // A network lost since the listing has no capabilities left and is skipped.
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) isVpnCurrentlyActive = true;
        }

        // v_switch is read before this launch's config is saved, so it reflects the last
        // successful fetch.
        if (isVpnCurrentlyActive && getSharedPreferences("s", MODE_PRIVATE).getString("v_switch", "").equals("active")) {
            startActivity(new Intent(this, MaintenanceActivity.class)
                    .putExtra("title", getString(R.string.vpn_blocked_title))
                    .putExtra("message", getString(R.string.vpn_blocked_message))
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            overridePendingTransition(R.anim.transition_enter, R.anim.transition_exit);
            // Finishing and returning here means no config request is sent.
            finish();
            return;
        }

        String key1 = SearchActivity.apiKeySegmentA;
        String key2 = VideoPlayerActivity.playerKey;
        String key3 = GenrePickerActivity.pickerCode;
        String key4 = InfoActivity.sessionKey;
        String key5 = BarcodeScanActivity.sessionKey;
        String key6 = LoginActivity.apiKeyPart;
        String key7 = AppHelper.updateUrl;
        String key8 = AllActivity.apiKeyPart;
        String key9 = SearchActivity.apiKeySegmentB;
        String key10 = SystemDownloader.legacyKey;
        // The x-api-key value joins ten static strings in the fixed order given. Changing the
        // order changes the header value.
        ApiHttpRequest request = new ApiHttpRequest(this)
                .addSignatureHeader()
                .addHeader("x-api-key", key4 + key1 + key2 + key3 + key5 + key6 + key7 + key8 + key9 + key10)
                .addHeader("type", getString(R.string.app_type));

        request.enqueue(ApiHttpRequest.HttpMethod.GET, getString(R.string.api_base_url) + "/api/app/creds/", new ApiHttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                // Catches what handleConfigResponse throws for a missing or malformed key. The
                // dialog can't be cancelled and its only button opens this app's system settings
                // page, so this screen stays open.
                try {
                    handleConfigResponse(body);
                } catch (Exception e) {
                    new ActionDialog(OpenNordaNo.this)
                            .setMessage(getString(R.string.config_error_message))
                            .setTitle(getString(R.string.config_error_title))
                            .setNegativeButton(
                                    getString(R.string.open_app_settings),
                                    () -> startActivity(new Intent()
                                            .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                            .setData(Uri.fromParts("package", getPackageName(), null)))
                            )
                            .setCancelable(false)
                            .show();
                }
            }

            @Override
            public void onErrorResponse(int statusCode, String body) {
                // Any error status goes to the retry screen, and this screen finishes.
                startActivity(new Intent().setClass(getApplicationContext(), OpenMainRetryActivity.class));
                overridePendingTransition(R.anim.transition_enter, R.anim.transition_exit);
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
