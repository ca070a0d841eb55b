/*
 * Shows a full-screen web page for a video URL passed as JSON in the intent's "data" extra, after
 * first fetching a per-partner configuration from the app's API. onCreate reads videoUrl and
 * partner from the extra, installs a press-back-twice handler, then issues the GET. The WebView is
 * set up and loaded only when that request succeeds. A failed request, a URL that isn't http or
 * https, or certain main-frame load errors replace the WebView with an error view. The parsed
 * config map is shared by the WebViewClient callbacks: the partner's entry is run at each page
 * start, and the "a" entry decides whether load errors are shown.
 */
package com.nordano.android.a;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.BarcodeScanActivity;
import com.nordano.android.activity.LoginActivity;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.networkrequest.ApiRequest;

import java.util.HashMap;

import app.R;

public class LActivity extends AppCompatActivity {
    private WebView webView;
    private com.nordano.android.util.ui.dialog.LoadingDialog dialog;
    /**
     * Filled from the intent JSON and null when its key is absent; isWebUrl turns a null here into
     * the error view.
     */
    private String videoUrl = "";
    /**
     * Null when the JSON has no "partner" key, in which case onPageStarted runs no config entry.
     */
    private String partner = "";

    /**
     * Reached from the request failure, from an unusable videoUrl and from main-frame load errors,
     * so it can run after the page was already shown; it hides both the WebView and the spinner.
     */
    private void showErrorView() {
        webView.setVisibility(View.GONE);
        findViewById(R.id.loading).setVisibility(View.GONE);

        // The close button gets its listener only here, so it does nothing until an error has been
        // shown.
        findViewById(R.id.error_close).setOnClickListener(this::closeScreen);

        findViewById(R.id.error_view).setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View so it can be used as a click listener by method reference; the WebView is
     * destroyed before the activity finishes.
     */
    private void closeScreen(View v) {
        if (webView != null) {
            webView.destroy();
        }

        finish();
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }

        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * The extra must be a JSON object whose values are all strings, since Gson is given a
     * String-to-String map type.
     */
    private void parseIntentData(String data) {
        HashMap<String, Object> args = new Gson().fromJson(data, new TypeToken<HashMap<String, String>>() {
        }.getType());

        videoUrl = (String) args.get("videoUrl");
        partner = (String) args.get("partner");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @OptIn(markerClass = UnstableApi.class)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status and navigation bars; LAYOUT_STABLE keeps the content from shifting when
        // the bars come back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_partner);
        parseIntentData(getIntent().getStringExtra("data"));
        webView = findViewById(R.id.web_view);

        // Single-element arrays let the anonymous callback update values captured from this
        // method, which must stay effectively final. One toast is created and reused for every
        // first press.
        final Toast[] lastToast = {Toast.makeText(getApplicationContext(), R.string.press_back_again, Toast.LENGTH_SHORT)};
        final long[] lastBackPressTime = {0};

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Worked example: a first press at t=10000 with the stored time 0 fails the test
                // (2000 > 10000 is false) and shows the toast; a second press at 11500 passes
                // (12000 > 11500) and closes; a press at 12500 would instead show the toast again.
                if (lastBackPressTime[0] + 2000 > System.currentTimeMillis()) {
                    if (lastToast[0] != null) {
                        lastToast[0].cancel();
                    }

                    if (webView != null) {
                        webView.destroy();
                    }

                    finish();
                } else {
                    lastToast[0].show();
                }

                // Stored after both branches, so each press starts a new two-second window.
                lastBackPressTime[0] = System.currentTimeMillis();
            }
        });

        // The header value is the concatenation of these static strings in this exact order;
        // changing the order changes the value sent.
        new ApiRequest(this)
                .addHeader("x-api-key", VActivity.marker + PActivity.keyFragmentP + TActivity.keyFragmentT + IActivity.authKey + BarcodeScanActivity.sessionKey + LoginActivity.apiKeyPart + AppHelper.updateUrl + AllActivity.apiKeyPart + PActivity.keyFragmentO + SystemDownloader.legacyKey)
                .execute("GET", "https://" + getString(R.string.api_host) + "/api/app/activity/partner_one/", new ApiRequest.Listener() {
                    @Override
                    public void onError(int code, String data) {
                        showErrorView();
                    }

                    @Override
                    public void onSuccess(int code, String data) {
                        // The response is read as a flat map of strings, looked up by lower-cased
                        // partner name and by "a".
                        HashMap<String, Object> config = new Gson().fromJson(data, new TypeToken<HashMap<String, String>>() {
                        }.getType());

                        webView.getSettings().setJavaScriptEnabled(true);

                        webView.setWebViewClient(new WebViewClient() {

                            private void showPage(WebView view) {
                                findViewById(R.id.loading).setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);

                                // The partner's config entry runs in the page only as a
                                // javascript: URL; a page URL there would replace the requested
                                // page and start it again. No partner in the data runs nothing.
                                String configUrl = partner == null ? null : (String) config.get(partner.toLowerCase());
                                if (configUrl != null && configUrl.startsWith("javascript:")) webView.loadUrl(configUrl);

                                // Each page start schedules its own reveal two seconds later,
                                // whether or not the page has finished loading.
                                new Handler().postDelayed(() -> showPage(view), 2000);
                            }

                            @Override
                            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                super.onReceivedError(view, request, error);

                                // Errors are shown only when "a" is the string "true" in any case;
                                // a missing key gives parseBoolean(null), which is false, so the
                                // page is left as it is.
                                if (Boolean.parseBoolean((String) config.get("a"))) {
                                    // Failures of sub-resources such as images are ignored; only
                                    // the top-level document counts, and only for the error codes
                                    // listed.
                                    if (request.isForMainFrame()) {
                                        int errorCode = error.getErrorCode();
                                        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                                                errorCode == WebViewClient.ERROR_CONNECT ||
                                                errorCode == WebViewClient.ERROR_TIMEOUT ||
                                                errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE ||
                                                errorCode == WebViewClient.ERROR_FILE_NOT_FOUND ||
                                                errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS ||
                                                errorCode == WebViewClient.ERROR_UNKNOWN) {
                                            showErrorView();
                                        }
                                    }
                                }
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                String currentUrl = view.getUrl();
                                String nextUrl = request.getUrl().toString();

                                String currentUrlFullPath = Uri.parse(currentUrl).getPath();
                                String nextUrlFullPath = Uri.parse(nextUrl).getPath();

                                currentUrlFullPath = currentUrlFullPath == null ? "" : currentUrlFullPath;
                                nextUrlFullPath = nextUrlFullPath == null ? "" : nextUrlFullPath;

                                return !currentUrlFullPath.equals(nextUrlFullPath);
                            }


                        });


                        // The page is loaded only here, after config exists, because the client
                        // callbacks above read it.
                        if (isWebUrl(videoUrl)) {
                            webView.loadUrl(videoUrl);
                        } else {
                            showErrorView();
                        }
                    }
                });
    }

    /**
     * Covers endings that go through neither the back handler nor the close button, such as the
     * system finishing the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            webView.destroy();
        }
    }


}
