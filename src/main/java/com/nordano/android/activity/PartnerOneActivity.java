/*
 * Plays a partner video in a full-screen WebView. The starting intent carries JSON with the video
 * URL and the partner name; onCreate parses it, then fetches a JSON map from the server. Only when
 * that request succeeds does it configure the WebView client and load the video URL. The map
 * supplies the per-partner scripts run on each page start and the "a" flag that decides whether
 * load errors switch to the retry view. A failed request, or a qualifying error, hides the WebView
 * and the loading view and shows a retry view whose button closes the screen.
 */
package com.nordano.android.activity;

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
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.util.UnstableApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.networkdetect.NetworkMonitor;
import com.nordano.android.util.networkrequest.ApiRequest;

import app.res.AppResources;

import java.util.HashMap;

public class PartnerOneActivity extends AppCompatActivity {

	/**
	 * Both start as empty strings, but after parsing they hold whatever the data JSON maps, which
	 * is null for a missing key.
	 */
	private String videoUrl = "";
	private String partnerName = "";
	private NetworkMonitor networkMonitor;
	private WebView webView;

	private void showRetryView() {
		webView.setVisibility(View.GONE);
		findViewById(AppResources.ViewIds.K1).setVisibility(View.GONE);
		findViewById(AppResources.ViewIds.e1).setOnClickListener(this::closeWebView);
		findViewById(AppResources.ViewIds.H0).setVisibility(View.VISIBLE);
	}

	private void closeWebView(View view) {
		if (webView != null) {
			webView.destroy();
		}
		finish();
	}

	private void parseVideoData(String data) {
		// The data must be a flat JSON object; a nested object or array as a value makes Gson
		// throw.
		HashMap<String, String> map = new Gson().fromJson(data, new TypeToken<HashMap<String, String>>(){}.getType());

		videoUrl = map.get("videoUrl");
		partnerName = map.get("partner");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	@OptIn(markerClass = UnstableApi.class)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		setContentView(AppResources.LayoutIds.p);

		parseVideoData(getIntent().getStringExtra("data"));

		webView = findViewById(AppResources.ViewIds.t4);

		// The one-element arrays let the anonymous back callback change these values. Starting at
		// 0 makes the first press always show the toast.
		final long[] lastBackPressed = {0};
		final Toast[] backToast = {Toast.makeText(getApplicationContext(), AppResources.StringIds.L2, Toast.LENGTH_SHORT)};

		// A second back press within two seconds closes the screen
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

			@Override
			public void handleOnBackPressed() {
				if (lastBackPressed[0] + 2000 > System.currentTimeMillis()) {
					if (backToast[0] != null) {
						backToast[0].cancel();
					}
					if (webView != null) {
						webView.destroy();
					}
					finish();
				} else {
					backToast[0].show();
				}
				// The time is stored after either branch, so each press that only shows the toast
				// starts the two-second window again.
				lastBackPressed[0] = System.currentTimeMillis();
			}
		});

		new ApiRequest(this)
				.addHeader("x-api-key", InfoActivity.sessionKey
						+ SearchActivity.apiKeySegmentA
						+ VideoPlayerActivity.playerKey
						+ GenrePickerActivity.pickerCode
						+ BarcodeScanActivity.sessionKey
						+ LoginActivity.apiKeyPart
						+ AppHelper.updateUrl
						+ AllActivity.apiKeyPart
						+ SearchActivity.apiKeySegmentB
						+ SystemDownloader.legacyKey)
				.execute("GET", "https://" + getString(AppResources.StringIds.b0) + "/api/app/activity/partner_one/",
						new ApiRequest.Listener() {

							@Override
							public void onError(int responseCode, String response) {
								showRetryView();
							}

							@Override
							public void onSuccess(int responseCode, String response) {

								// Parsed once per response; the WebView client below reads this
								// map on every page start and every error.
								HashMap<String, String> map = new Gson().fromJson(response, new TypeToken<HashMap<String, String>>(){}.getType());

								webView.getSettings().setJavaScriptEnabled(true);
								webView.setWebViewClient(new WebViewClient() {

									private void revealWebView(WebView view) {
										findViewById(AppResources.ViewIds.K1).setVisibility(View.GONE);
										view.setVisibility(View.VISIBLE);
									}

									@Override
									public void onPageStarted(WebView view, String url, Bitmap favicon) {
										super.onPageStarted(view, url, favicon);

										// On every page start, the entry for the lowercased partner
										// name runs in the page when it is a javascript: URL; a page
										// URL there would replace the video page and start again. A
										// missing entry, or no partner in the data, runs nothing.
										String partnerUrl = (partnerName == null) ? null : map.get(partnerName.toLowerCase());

										if (partnerUrl != null && partnerUrl.startsWith("javascript:")) webView.loadUrl(partnerUrl);

										// Each page start schedules a reveal two seconds later
										// that hides the loading view K1 and shows the WebView.
										// Several quick page starts queue several reveals.
										new Handler().postDelayed(() -> revealWebView(view), 2000);
									}

									@Override
									public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
										super.onReceivedError(view, request, error);

										// Errors switch to the retry view only when the server map
										// has "a" as "true"; otherwise they are left to the
										// WebView. Subresource errors and codes outside the list
										// never switch.
										if (Boolean.parseBoolean(map.get("a"))){

											if (request.isForMainFrame()) {
												int code = error.getErrorCode();

												if (code == WebViewClient.ERROR_HOST_LOOKUP ||
														code == WebViewClient.ERROR_CONNECT ||
														code == WebViewClient.ERROR_TIMEOUT ||
														code == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE ||
														code == WebViewClient.ERROR_FILE_NOT_FOUND ||
														code == WebViewClient.ERROR_TOO_MANY_REQUESTS ||
														code == WebViewClient.ERROR_UNKNOWN) {
													showRetryView();
												}
											}
										}
									}

									@Override
									public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

										String oldUrl = view.getUrl();
										String newUrl = request.getUrl().toString();

										String oldPath = Uri.parse(oldUrl).getPath();
										String newPath = Uri.parse(newUrl).getPath();

										// Returns true, which blocks the load, when the path
										// changes. The same path with another query, or even
										// another host, still loads: /watch/1 to /watch/1?t=5
										// loads, while /watch/1 to /ads is blocked. A null path
										// counts as empty.
										return !((oldPath == null) ? "" : oldPath).equals((newPath == null) ? "" : newPath);
									}
								});

								// The video loads only after the server map and the client are in
								// place, since the client reads that map.
								webView.loadUrl(videoUrl);
							}
						});
	}

	@Override
	public void onDestroy() {
		// Releases the WebView whichever way the activity ends.
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
	}
}
