/*
 * Robolectric tests for the home tab of AllActivity against the stub server: its genre and
 * category rows, the continue-watching row of a signed-in user, and the sheets and screens they
 * open. Signing in only writes the status and bin values to the login preferences. The bin selects
 * which progress list the stub backend returns. openHome waits until the row adapter holds the
 * expected count, then runs the looper a little longer. tearDown calls StubServer.ensureStarted
 * after every test, including the ones that replace routes.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.AppResources;

import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.CategoryActivity;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The home tab: genre and category rows, the continue-watching row, and what they open. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
    Host.online();
    Host.prefs("six").edit().putBoolean("home:bol", true).apply();
  }

  @After
  public void tearDown() {
    StubServer.ensureStarted();
  }

  private static void signIn(String bin) {
    Host.prefs("login").edit().putString("status", "yes").putString("bin", bin).apply();
  }

  /** The main screen, once its home rows (seven genres, three categories) are in. */
  private static AllActivity openHome(int rows) {
    AllActivity screen = Robolectric.buildActivity(AllActivity.class).setup().get();
    RecyclerView list = screen.findViewById(AppResources.ViewIds.genreList);
    assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == rows, 10000));
    // The looper runs for a fixed 300 ms more whatever the state, so answers still on their way
    // once the count is reached are handled before the views are read.
    Host.idleUntil(() -> false, 300);
    return screen;
  }

  private static View home(AllActivity screen) {
    return screen.findViewById(AppResources.ViewIds.swipeRefresh);
  }

  @Test
  public void homeShowsRowsAndContinueWatchingAndATitleOpensItsSheet() {
    signIn("bin-viewer");
    AllActivity screen = openHome(10);
    View continueWatching = screen.findViewById(AppResources.ViewIds.watchlistContainer);
    assertTrue(Host.idleUntil(() -> Host.findText(continueWatching, "The Quiet Orbit") != null, 10000));
    assertNotNull(Host.findText(home(screen), "Top IMDB"));
    assertNotNull(Host.findText(home(screen), "Trending"));

    ((View) Host.findText(screen.findViewById(AppResources.ViewIds.genreList), "Iron Valley").getParent()).performClick();
    Dialog sheet = ShadowDialog.getLatestDialog();
    assertTrue(sheet.isShowing());
    assertEquals("Iron Valley", ((TextView) sheet.findViewById(AppResources.ViewIds.title)).getText().toString());
  }

  @Test
  public void viewAllOpensTheRowsTitlesAndPullReshufflesTheRows() {
    AllActivity screen = openHome(10);
    TextView movies = Host.findText(home(screen), "Movies");
    ((View) movies.getParent()).findViewById(AppResources.ViewIds.viewAll).performClick();
    Intent category = shadowOf(screen).getNextStartedActivity();
    assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
    assertEquals("Movies", category.getStringExtra("genre"));

    TextView trending = Host.findText(home(screen), "Trending");
    ((View) trending.getParent()).findViewById(AppResources.ViewIds.viewAll).performClick();
    CategoryActivity page = Robolectric.buildActivity(CategoryActivity.class,
        shadowOf(screen).getNextStartedActivity()).setup().get();
    RecyclerView titles = GenreTest.rows(page);
    assertTrue(Host.idleUntil(() -> titles.getChildCount() == 2, 10000));
    assertEquals("Harbour Lights", GenreTest.rowTitle(titles, 0));
    assertEquals("Iron Valley", GenreTest.rowTitle(titles, 1));

    SwipeRefreshLayout refresh = screen.findViewById(AppResources.ViewIds.swipeRefresh);
    // After the reshuffle the spinner must already be off and all ten rows must still be there.
    Host.pull(refresh);
    assertFalse(refresh.isRefreshing());
    assertEquals(10, ((RecyclerView) screen.findViewById(AppResources.ViewIds.genreList)).getAdapter().getItemCount());
  }

  @Test
  public void continueWatchingSheetShowsProgressOpensTheTitleAndRemovesIt() {
    // Mutable copies are made of Map.of and List.of, because the removal below is checked by this
    // list becoming empty. Duration 2700000 ms is 45 min and position 754000 ms is 12 min 34 s,
    // which the sheet must show as 00:12:34 / 00:45:00.
    Map<String, Object> entry = new LinkedHashMap<>(Map.of("url", "https://media.example/title/tt0000003/",
        "title", "The Quiet Orbit", "poster", "p.png", "type", "tv", "year", "2022", "type_cw", "tv",
        "duration", "2700000", "position", "754000", "season", "2", "episode", "1"));
    List<Object> stored = new ArrayList<>(List.of(entry));
    ((Map<String, Object>) Backend.data().get("progress")).put("bin-home-cw", stored);
    signIn("bin-home-cw");
    AllActivity screen = openHome(10);
    View row = screen.findViewById(AppResources.ViewIds.watchlistContainer);
    assertTrue(Host.idleUntil(() -> Host.findText(row, "The Quiet Orbit") != null, 10000));

    ((View) Host.findText(row, "The Quiet Orbit").getParent()).performClick();
    Dialog sheet = ShadowDialog.getLatestDialog();
    View content = sheet.getWindow().getDecorView();
    assertNotNull(Host.findText(content, "Progress: 00:12:34 / 00:45:00"));
    assertNotNull(Host.findText(content, "Season: 2"));
    sheet.findViewById(AppResources.ViewIds.open).performClick();
    Intent info = shadowOf(screen).getNextStartedActivity();
    assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
    // Open must start InfoActivity with a data extra that holds the id from the entry's url.
    assertTrue(info.getStringExtra("data").contains("tt0000003"));

    ((View) Host.findText(row, "The Quiet Orbit").getParent()).performClick();
    // Remove asks first; clicking the removeConfirm text in the dialog must empty the stored list
    // on the server and leave watchlistList with no items.
    ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.remove).performClick();
    Dialog confirm = ShadowDialog.getLatestDialog();
    Host.findText(confirm.getWindow().getDecorView(), screen.getString(AppResources.StringIds.removeConfirm)).performClick();
    assertTrue(Host.idleUntil(stored::isEmpty, 10000));
    assertEquals(0, ((RecyclerView) screen.findViewById(AppResources.ViewIds.watchlistList)).getAdapter().getItemCount());
  }

  @Test
  public void continueWatchingRowStaysHiddenSignedOutOrWhenItsListFails() {
    AllActivity screen = openHome(10);
    assertEquals(View.GONE, screen.findViewById(AppResources.ViewIds.watchlistContainer).getVisibility());

    // Signed out the row stays gone, and signed in, a 500 from the continue-watching list must
    // keep it gone too.
    StubServer.routes().put(Backend.API + "/api/app/bin/v3/cw/get/", ex -> StubServer.send(ex, 500, "down"));
    signIn("bin-viewer");
    screen = openHome(10);
    assertEquals(View.GONE, screen.findViewById(AppResources.ViewIds.watchlistContainer).getVisibility());
  }

  @Test
  public void rowWhoseRequestFailsIsLeftOut() {
    // The stub reads the genre request header: Movies gets 500 and every other row an empty list.
    // So nine rows remain, and Kids still shows even with no titles.
    StubServer.routes().put(Backend.API + "/api/app/genre/flix/", ex -> {
      String genre = ex.getRequestHeaders().getFirst("genre");
      StubServer.send(ex, "Movies".equals(genre) ? 500 : 200, "Movies".equals(genre) ? "down" : "[]");
    });
    AllActivity screen = openHome(9);
    assertNull(Host.findText(home(screen), "Movies"));
    assertNotNull(Host.findText(home(screen), "Kids"));
  }
}
