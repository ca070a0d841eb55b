/*
 * Robolectric tests for browsing by genre against the stub server: one genre's page, the list of
 * all genres, the six-genre picker and the code scanner. Before each test the stub server is
 * started and Host gives the app a signature and an online network. Each test then builds a screen
 * and runs the main looper with Host.idleUntil until the server's answers fill its lists. Finally
 * it checks the views, the started intent, the latest toast or what was written to the app's
 * preferences. HomeTabTest reuses the static rows and rowTitle helpers.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.AppResources;

import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.BarcodeScanActivity;
import com.nordano.android.activity.CategoryActivity;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.activity.GenresActivity;
import com.nordano.android.activity.MainActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.StubServer;
import com.nordano.android.util.miscellaneous.Capture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** Browsing by genre: a genre's page, all genres, picking six, and the code scanner. */
@RunWith(RobolectricTestRunner.class)
public class GenreTest {

  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
    Host.online();
  }

  /**
   * Opens a page for the name in the genre extra; the page fetches its titles afterwards, so
   * callers have to wait before reading its rows.
   */
  static CategoryActivity genrePage(String genre) {
    return Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra("genre", genre)).setup().get();
  }

  static RecyclerView rows(Activity screen) {
    return screen.findViewById(AppResources.ViewIds.movieRecycler);
  }

  /**
   * Reads the i-th laid-out child, not adapter item i; the tests first wait for an exact child
   * count, so with these short lists the two match.
   */
  static String rowTitle(RecyclerView list, int i) {
    return ((TextView) list.getChildAt(i).findViewById(AppResources.ViewIds.itemTitle)).getText().toString();
  }

  /** The user pulls the list down and lets go: the layout calls its refresh listener. */
  static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
    // mListener is SwipeRefreshLayout's private listener field; calling it directly runs the
    // refresh without any touch gesture.
    java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
    f.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
  }

  @Test
  public void genrePageListsItsTitlesAndARowOpensItsSheet() {
    CategoryActivity screen = genrePage("Drama");
    assertEquals("Drama", ((TextView) screen.findViewById(AppResources.ViewIds.genreTitle)).getText().toString());
    RecyclerView list = rows(screen);
    // Drama's stub list has two titles, and the fetched list must also be stored in the "g"
    // preferences under the lowercased genre name, "drama".
    assertTrue(Host.idleUntil(() -> list.getChildCount() == 2, 10000));
    assertEquals("Harbour Lights", rowTitle(list, 0));
    assertEquals("The Quiet Orbit", rowTitle(list, 1));
    assertTrue(Host.prefs("g").getString("drama", "").contains("The Quiet Orbit"));

    list.getChildAt(1).findViewById(AppResources.ViewIds.itemRoot).performClick();
    Dialog sheet = SearchTest.dialogAfter(null);
    assertEquals("The Quiet Orbit", SearchTest.text(sheet, AppResources.ViewIds.title));
  }

  @Test
  public void keptGenreShowsWithoutAskingAndPullAsksAgain() throws Exception {
    // A list already stored under "action" must be shown without a request: the page shows Kept
    // Title, and only the pull replaces it with the server's Iron Valley, which is then written
    // back.
    Host.prefs("g").edit().putString("action",
        "[{\"title\":\"Kept Title\",\"type\":\"movie\",\"year\":\"2000\",\"link\":\"https://media.example/title/x/\"}]").apply();
    CategoryActivity screen = genrePage("Action");
    RecyclerView list = rows(screen);
    assertTrue(Host.idleUntil(() -> list.getChildCount() == 1, 10000));
    assertEquals("Kept Title", rowTitle(list, 0));

    SwipeRefreshLayout refresh = screen.findViewById(AppResources.ViewIds.refreshView);
    pull(refresh);
    // The wait ends only when refreshing has stopped and the single row is the server's title, so
    // a kept row or a running spinner fails it after ten seconds.
    assertTrue(Host.idleUntil(() -> !refresh.isRefreshing() && list.getChildCount() == 1
        && "Iron Valley".equals(rowTitle(list, 0)), 10000));
    assertTrue(Host.prefs("g").getString("action", "").contains("Iron Valley"));
  }

  @Test
  public void errorAnswerClosesTheGenrePage() {
    // Every genre request now gets status 500, and the page must finish itself and toast
    // loadError; ensureStarted runs in finally even when an assertion fails.
    StubServer.routes().put(Backend.API + "/api/app/genre/flix/", ex -> StubServer.send(ex, 500, "down"));
    try {
      CategoryActivity screen = genrePage("Family");
      assertTrue(Host.idleUntil(screen::isFinishing, 10000));
      assertEquals(screen.getString(AppResources.StringIds.loadError), ShadowToast.getTextOfLatestToast());
    } finally {
      StubServer.ensureStarted();
    }
  }

  @Test
  public void gridChoiceIsKeptForTheNextGenrePage() {
    CategoryActivity screen = genrePage("Drama");
    assertTrue(Host.idleUntil(() -> rows(screen).getChildCount() == 2, 10000));
    // The toggle writes "true" under "pref" in the pref file, and a page built after that must
    // start with a GridLayoutManager, so the choice is read when a page is created.
    screen.findViewById(AppResources.ViewIds.layoutToggle).performClick();
    assertEquals("true", Host.prefs("pref").getString("pref", ""));
    assertTrue(rows(genrePage("Drama")).getLayoutManager() instanceof GridLayoutManager);
  }

  @Test
  public void aGenreOfAllGenresOpensItsPage() {
    GenresActivity screen = Robolectric.buildActivity(GenresActivity.class).setup().get();
    RecyclerView grid = screen.findViewById(AppResources.ViewIds.recyclerView);
    // Child 1 is used, so at least two genre cards must be laid out; its card must start
    // CategoryActivity with its name in the genre extra.
    assertTrue(Host.idleUntil(() -> grid.getChildCount() > 1, 10000));
    assertEquals("Adventure", ((TextView) grid.getChildAt(1).findViewById(AppResources.ViewIds.category_name)).getText().toString());
    grid.getChildAt(1).findViewById(AppResources.ViewIds.category_card).performClick();
    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("Adventure", next.getStringExtra("genre"));
  }

  /**
   * The repick extra is "no" for a first pick and "yes" for a later one; the wait needs more than
   * seven cells because the tests tap indexes up to 7.
   */
  static GenrePickerActivity picker(String repick) {
    GenrePickerActivity screen = Robolectric.buildActivity(GenrePickerActivity.class,
        new Intent().putExtra("repick", repick)).setup().get();
    GridView grid = screen.findViewById(AppResources.ViewIds.genreGrid);
    assertTrue(Host.idleUntil(() -> grid.getChildCount() > 7, 10000));
    return screen;
  }

  static void tapGenre(GenrePickerActivity screen, int i) {
    GridView grid = screen.findViewById(AppResources.ViewIds.genreGrid);
    grid.getChildAt(i).findViewById(AppResources.ViewIds.genreRow).performClick();
    Host.idleUntil(() -> true, 0);
  }

  static int progress(Activity screen) {
    return ((ProgressBar) screen.findViewById(AppResources.ViewIds.progressBar)).getProgress();
  }

  @Test
  public void firstPickOfSixGenresIsSavedAndGoesOn() {
    GenrePickerActivity screen = picker("no");
    for (int i = 0; i < 6; i++) {
      tapGenre(screen, i);
    }
    // Six taps fill the bar; next then opens MainActivity and stores the picks in tap order, with
    // cell 0 (Action) as categ_title1, cell 5 (Documentary) as categ_title6, and pick_genres set
    // to "yes".
    assertEquals(100, progress(screen));
    screen.findViewById(AppResources.ViewIds.nextButton).performClick();
    assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    assertEquals("Action", Host.prefs("categ").getString("categ_title1", ""));
    assertEquals("Documentary", Host.prefs("categ").getString("categ_title6", ""));
    assertEquals("yes", Host.prefs("login").getString("pick_genres", ""));
  }

  @Test
  public void pickingCountsEachGenreOnceAndStopsAtSix() {
    GenrePickerActivity screen = picker("yes");
    screen.findViewById(AppResources.ViewIds.nextButton).performClick();
    // With nothing picked, next only shows a toast.
    assertEquals("Please select 6 genres.", ShadowToast.getTextOfLatestToast());
    tapGenre(screen, 0);
    tapGenre(screen, 0);
    // Tapping cell 0 twice must count it once: one of six is 100 / 6 = 16.67, and the bar shows
    // 16.
    assertEquals(16, progress(screen));
    for (int i = 1; i < 7; i++) {
      tapGenre(screen, i);
    }
    // Cells 1 to 5 bring the count to six; cell 6 would be a seventh, so it is refused with the
    // maxGenresReached toast and the bar stays at 100.
    assertEquals(screen.getString(AppResources.StringIds.maxGenresReached), ShadowToast.getTextOfLatestToast());
    assertEquals(100, progress(screen));

    RecyclerView pills = screen.findViewById(AppResources.ViewIds.recyclerView);
    assertTrue(Host.idleUntil(() -> pills.getChildCount() > 0, 10000));
    pills.getChildAt(0).findViewById(AppResources.ViewIds.removeButton).performClick();
    // Removing the first pill takes Action out and leaves five, 5 × 100 / 6 = 83.33, shown as 83.
    // Cell 7 makes six again, and with repick "yes" next finishes the picker and stores Adventure
    // first and Family sixth.
    assertEquals(83, progress(screen));
    tapGenre(screen, 7);
    screen.findViewById(AppResources.ViewIds.nextButton).performClick();
    assertTrue(screen.isFinishing());
    assertEquals(screen.getString(AppResources.StringIds.genresSaved), ShadowToast.getTextOfLatestToast());
    assertEquals("Adventure", Host.prefs("categ").getString("categ_title1", ""));
    assertEquals("Family", Host.prefs("categ").getString("categ_title6", ""));
  }

  @Test
  public void sixAtRandomAreSavedDistinct() {
    GenrePickerActivity first = picker("no");
    // With repick "no" the random choice opens AllActivity, and with "yes" it finishes the picker;
    // a set of size six shows that no name was saved twice.
    first.findViewById(AppResources.ViewIds.submitButton).performClick();
    assertEquals(AllActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

    GenrePickerActivity again = picker("yes");
    again.findViewById(AppResources.ViewIds.submitButton).performClick();
    assertTrue(again.isFinishing());
    Set<String> saved = new HashSet<>();
    for (int i = 1; i <= 6; i++) {
      saved.add(Host.prefs("categ").getString("categ_title" + i, ""));
    }
    assertEquals(6, saved.size());
  }

  @Test
  public void scannedCodeIsShownAndACancelledScanIsAnError() {
    BarcodeScanActivity screen = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
    // The scanner screen starts Capture for a result as soon as it is created; an OK result with
    // SCAN_RESULT is fed back, and the code must be toasted unchanged.
    Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
    assertEquals(Capture.class.getName(), scan.getComponent().getClassName());
    shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent()
        .putExtra("SCAN_RESULT", "9780201633610").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
    assertEquals("9780201633610", ShadowToast.getTextOfLatestToast());

    screen = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
    // A cancelled result with no data intent must toast the error text.
    shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
        Activity.RESULT_CANCELED, null);
    assertEquals("Error scanning.", ShadowToast.getTextOfLatestToast());
  }
}
