/*
 * Robolectric tests for the dialog that opens when "Iron Valley" is tapped in AllActivity's genre
 * rows. tapTitle builds a fresh activity, clears Robolectric's recorded dialogs and clicks the
 * view holding that text, so the returned latest dialog is the sheet, or null when none opened.
 * signIn puts a mutable list for a bin into the stub backend's watchlists and writes the login
 * prefs, and it returns that same list so tests can watch it change. The tests check add and
 * remove with label, icon and toast, a failed add, the info, QR and trailer actions, and the
 * signed-out and offline cases.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.google.gson.Gson;
import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.InfoActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The title sheet that every poster list opens: info, watchlist toggle, QR code and trailer. */
@RunWith(RobolectricTestRunner.class)
public class TitleSheetTest {

  /**
   * The page url of tt0000002 ("Iron Valley"), expected in the data extra of the info intent.
   */
  private static final String URL = "https://media.example/title/tt0000002/";

  /**
   * Set by each tapTitle call. waitForLabel and the toast checks read their strings through it,
   * and shadowOf(screen) reads the intents it started.
   */
  private AllActivity screen;

  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
    // Written before tapTitle builds any activity, so AllActivity sees it on creation.
    Host.prefs("six").edit().putBoolean("home:bol", true).apply();
  }

  @After
  public void tearDown() {
    StubServer.ensureStarted();
  }

  /** A signed-in user whose watchlist holds the given title ids. */
  @SuppressWarnings("unchecked")
  private static List<Object> signIn(String bin, String... ids) {
    // An ArrayList copy is used because List.of is immutable and the backend must be able to add
    // to and remove from the stored list. The cast passes the ids as varargs elements.
    List<Object> list = new ArrayList<>(List.of((Object[]) ids));
    ((Map<String, Object>) Backend.data().get("watchlists")).put(bin, list);
    Host.prefs("login").edit().putString("status", "yes").putString("bin", bin).apply();
    return list;
  }

  /** Taps "Iron Valley" in the home rows and gives the sheet that opens, or null. */
  private Dialog tapTitle() {
    screen = Robolectric.buildActivity(AllActivity.class).setup().get();
    RecyclerView rows = screen.findViewById(AppResources.ViewIds.genreList);
    assertTrue(Host.idleUntil(() -> Host.findText(rows, "Iron Valley") != null, 10000));
    // The reset makes getLatestDialog return null when the tap opens nothing, which the offline
    // case relies on.
    ShadowDialog.reset();
    ((View) Host.findText(rows, "Iron Valley").getParent()).performClick();
    return ShadowDialog.getLatestDialog();
  }

  private String label(Dialog sheet) {
    return ((TextView) sheet.findViewById(AppResources.ViewIds.favorite_label)).getText().toString();
  }

  private static int icon(Dialog sheet) {
    return shadowOf(((ImageView) sheet.findViewById(AppResources.ViewIds.favorite_icon)).getDrawable())
        .getCreatedFromResId();
  }

  private void waitForLabel(Dialog sheet, int text) {
    String wanted = screen.getString(text);
    // The label is polled because it reaches "add" or "remove" only after the watchlist state has
    // been loaded.
    assertTrue(Host.idleUntil(() -> wanted.equals(label(sheet)), 10000));
  }

  @Test
  public void sheetAddsTheTitleToTheWatchlistAndShowsItListed() {
    Host.online();
    List<Object> watchlist = signIn("bin-sheet-add");
    Dialog sheet = tapTitle();
    assertEquals("Iron Valley", ((TextView) sheet.findViewById(AppResources.ViewIds.title)).getText().toString());
    waitForLabel(sheet, AppResources.StringIds.watchlist_add);

    sheet.findViewById(AppResources.ViewIds.favorite_button).performClick();
    waitForLabel(sheet, AppResources.StringIds.watchlist_remove);
    assertEquals(AppResources.DrawableIds.ic_watchlist_added, icon(sheet));
    assertEquals(screen.getString(AppResources.StringIds.watchlist_added), ShadowToast.getTextOfLatestToast());
    // This is the same list object the backend stores, so the add shows up in it directly.
    assertEquals(List.of("tt0000002"), watchlist);
  }

  @Test
  public void listedTitleIsRemovedAndAFailedAddSaysSo() {
    Host.online();
    List<Object> watchlist = signIn("bin-sheet-remove", "tt0000002");
    Dialog sheet = tapTitle();
    waitForLabel(sheet, AppResources.StringIds.watchlist_remove);
    sheet.findViewById(AppResources.ViewIds.favorite_button).performClick();
    waitForLabel(sheet, AppResources.StringIds.watchlist_add);
    assertEquals(AppResources.DrawableIds.ic_watchlist_add, icon(sheet));
    assertEquals(screen.getString(AppResources.StringIds.watchlist_removed), ShadowToast.getTextOfLatestToast());
    assertTrue(watchlist.isEmpty());

    // After the removal the title is unlisted and the next tap is an add, so this 500 route makes
    // it fail. The label stays "add" and the list stays empty.
    StubServer.routes().put(Backend.API + "/api/app/bin/v3/watchlist/add/", ex -> StubServer.send(ex, 500, "down"));
    sheet.findViewById(AppResources.ViewIds.favorite_button).performClick();
    String failed = screen.getString(AppResources.StringIds.watchlist_add_failed);
    assertTrue(Host.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000));
    assertEquals(screen.getString(AppResources.StringIds.watchlist_add), label(sheet));
    assertTrue(watchlist.isEmpty());
  }

  @Test
  public void infoQrCodeAndTrailerOpenFromTheSheet() {
    Host.online();
    Dialog sheet = tapTitle();
    sheet.findViewById(AppResources.ViewIds.info_button).performClick();
    Intent info = shadowOf(screen).getNextStartedActivity();
    assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
    // The data extra is JSON. Gson reads it into a map so that url, title and poster can be
    // checked one by one.
    Map<?, ?> data = new Gson().fromJson(info.getStringExtra("data"), Map.class);
    assertEquals(URL, data.get("url"));
    assertEquals("Iron Valley", data.get("title"));
    assertEquals("https://media.example/posters/tt0000002.png", data.get("poster"));

    sheet.findViewById(AppResources.ViewIds.qr_button).performClick();
    Dialog qr = ShadowDialog.getLatestDialog();
    assertTrue(qr.isShowing());
    assertNotNull(((ImageView) qr.findViewById(AppResources.ViewIds.qr_image)).getDrawable());

    sheet.findViewById(AppResources.ViewIds.trailer_button).performClick();
    Intent trailer = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, trailer.getAction());
    // The sheet's trailer action opens this search URL, with spaces in the title encoded as %20.
    assertEquals("https://m.youtube.com/results?search_query=Iron%20Valley%20trailer", trailer.getDataString());
  }

  @Test
  public void signedOutHasNoWatchlistButtonAndOfflineOpensNoSheet() {
    Host.online();
    Dialog sheet = tapTitle();
    // Without a signed-in user, the watchlist button is GONE.
    assertEquals(View.GONE, sheet.findViewById(AppResources.ViewIds.favorite_button).getVisibility());

    // A null active network is set on the shadow ConnectivityManager. The next tap is then
    // expected to open no sheet and to show the no_connection toast.
    shadowOf(screen.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
    assertNull(tapTitle());
    assertEquals(screen.getString(AppResources.StringIds.no_connection), ShadowToast.getTextOfLatestToast());
  }
}
