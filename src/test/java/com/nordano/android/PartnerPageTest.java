/*
 * Tests PartnerOneActivity, opened with a JSON "data" extra that holds a videoUrl and, in most
 * tests, a partner name. The screen waits for the partner map from the stub back end and then
 * loads the video URL into its WebView t4. The tests call the WebView client's page-start and
 * error callbacks by hand, using request and error objects built here. They set the stub's
 * partners entry "a" to choose whether a main-frame error shows the H0 error panel, and tearDown
 * restores "a" to "true" for later tests.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.res.AppResources;

import com.nordano.android.activity.PartnerOneActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.InfoPageEndpoints;
import com.nordano.android.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** The partner page: the partner map from the back end, then the partner's page in the WebView. */
@RunWith(RobolectricTestRunner.class)
public class PartnerPageTest {

  /**
   * The URL passed as videoUrl, which is expected as the WebView's last load.
   */
  private static final String VIDEO = "https://streaming.example/watch/tt0000001/";
  /**
   * Used as the URL of the failing requests in the error tests.
   */
  private static final String PARTNER = "https://streaming.example/partner/streamhub/";

  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
  }

  @After
  @SuppressWarnings("unchecked")
  public void tearDown() {
    ((Map<String, Object>) Backend.data().get("partners")).put("a", "true");
    // Run after each test, including the one that swaps the PARTNER_ONE route for an error answer.
    StubServer.ensureStarted();
  }

  private static AppCompatActivity open() {
    // The data names the partner StreamHub, so the partner lookup has something to match.
    return Robolectric.buildActivity(PartnerOneActivity.class, new Intent()
        .putExtra("data", "{\"videoUrl\":\"" + VIDEO + "\",\"partner\":\"StreamHub\"}")).setup().get();
  }

  /** The screen's WebView once the partner map has come and its client is set. */
  private static WebView web(AppCompatActivity screen) {
    WebView web = screen.findViewById(AppResources.ViewIds.t4);
    // Polls up to 10000 ms, and fails the test if no client is set by then.
    assertTrue(Host.idleUntil(() -> shadowOf(web).getWebViewClient() != null, 10000));
    return web;
  }

  private static boolean visible(AppCompatActivity screen, int id) {
    return screen.findViewById(id).getVisibility() == View.VISIBLE;
  }

  private static WebResourceRequest request(String url, boolean mainFrame) {
    // Only getUrl and isForMainFrame carry test data; the main-frame flag lets the client tell a
    // page failure from a failed subresource.
    return new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return mainFrame; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return false; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return Map.of(); }
    };
  }

  private static WebResourceError error(int code) {
    // Each error carries the given WebViewClient code with a fixed description.
    return new WebResourceError() {
      public int getErrorCode() { return code; }
      public CharSequence getDescription() { return "net error"; }
    };
  }

  @Test
  public void partnerPageOpensInTheWebViewOnce() {
    AppCompatActivity screen = open();
    WebView web = web(screen);
    assertEquals(VIDEO, shadowOf(web).getLastLoadedUrl());
    WebViewClient client = shadowOf(web).getWebViewClient();
    // The stub's partner entry is a page, not a script: the video page starting loads nothing over it.
    client.onPageStarted(web, VIDEO, null);
    // The last loaded URL is still VIDEO after the start callback.
    assertEquals(VIDEO, shadowOf(web).getLastLoadedUrl());
    // Advances the main looper by 2 s so delayed work runs before the check that t4 is shown and
    // K1 is hidden.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(visible(screen, AppResources.ViewIds.t4));
    assertFalse(visible(screen, AppResources.ViewIds.K1));
  }

  @Test
  public void dataWithoutAPartnerLoadsNoPartnerPage() {
    AppCompatActivity screen = Robolectric.buildActivity(PartnerOneActivity.class, new Intent()
        .putExtra("data", "{\"videoUrl\":\"" + VIDEO + "\"}")).setup().get();
    WebView web = web(screen);
    // Without a partner in the data, the page start still leaves VIDEO as the last load.
    shadowOf(web).getWebViewClient().onPageStarted(web, VIDEO, null);
    assertEquals(VIDEO, shadowOf(web).getLastLoadedUrl());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void mainFrameErrorShowsTheErrorPanelOnlyWhenTheMapSaysSo() {
    ((Map<String, Object>) Backend.data().get("partners")).put("a", "false");
    AppCompatActivity screen = open();
    WebView web = web(screen);
    // With "a" set to "false", even a main-frame host-lookup error keeps H0 hidden.
    shadowOf(web).getWebViewClient().onReceivedError(web, request(PARTNER, true), error(WebViewClient.ERROR_HOST_LOOKUP));
    assertFalse(visible(screen, AppResources.ViewIds.H0));

    ((Map<String, Object>) Backend.data().get("partners")).put("a", "true");
    screen = open();
    web = web(screen);
    WebViewClient client = shadowOf(web).getWebViewClient();
    // A failed stylesheet (isForMainFrame false) does not show the panel; only the main-frame
    // error on the next line does.
    client.onReceivedError(web, request(PARTNER + "style.css", false), error(WebViewClient.ERROR_CONNECT));
    assertFalse(visible(screen, AppResources.ViewIds.H0));
    client.onReceivedError(web, request(PARTNER, true), error(WebViewClient.ERROR_HOST_LOOKUP));
    assertTrue(visible(screen, AppResources.ViewIds.H0));
    // The panel's e1 button closes the screen.
    screen.findViewById(AppResources.ViewIds.e1).performClick();
    assertTrue(screen.isFinishing());
  }

  @Test
  public void mapErrorAnswerShowsTheErrorPanel() {
    // Every request for the partner map now gets status 500, which must bring up H0 within 10000
    // ms.
    StubServer.routes().put(InfoPageEndpoints.PARTNER_ONE, ex -> StubServer.send(ex, 500, "down"));
    AppCompatActivity screen = open();
    assertTrue(Host.idleUntil(() -> visible(screen, AppResources.ViewIds.H0), 10000));
  }

  @Test
  public void secondBackWithinTwoSecondsCloses() throws InterruptedException {
    AppCompatActivity screen = open();
    // The first back press only shows the L2 toast and does not close the screen.
    screen.getOnBackPressedDispatcher().onBackPressed();
    assertEquals(screen.getString(AppResources.StringIds.L2), ShadowToast.getTextOfLatestToast());
    // Waiting 2100 ms runs past the two-second window, so the next press counts as a first one
    // again and only the third, right after it, closes the screen.
    Thread.sleep(2100);
    screen.getOnBackPressedDispatcher().onBackPressed();
    assertFalse(screen.isFinishing());
    screen.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(screen.isFinishing());
  }
}
