/*
 * Robolectric tests for the genres tab of AllActivity, driven by the stub server and by the genres
 * stored in the categ and login preferences. Each test opens AllActivity and selects the genres
 * item of the bottom navigation. It waits for the tab's views to exist, then for its rows to fill.
 * It then checks what the rows show and which screens or sheets their clicks open.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.AppResources;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.CategoryActivity;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.activity.GenresActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import res.R;

/** The genres tab: a row per picked genre, or the prompt to pick them (a tall screen holds all rows). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class GenresTabTest {

  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
    Host.online();
    Host.prefs("six").edit().putBoolean("home:bol", true).apply();
  }

  private static AllActivity openGenres() {
    AllActivity screen = Robolectric.buildActivity(AllActivity.class).setup().get();
    ((BottomNavigationView) screen.findViewById(AppResources.ViewIds.bottomNav))
        .setSelectedItemId(AppResources.ViewIds.navGenres);
    // The tab's views are created on the main looper after the selection, so the looper runs until
    // refreshLayout exists; this wait's result is not asserted.
    Host.idleUntil(() -> screen.findViewById(R.id.refreshLayout) != null, 5000);
    return screen;
  }

  /** Genres picked as GenrePickerActivity stores them; the other slots stay empty. */
  private static AllActivity openPicked() {
    // Only slots 1 and 2 are filled. The wait below needs a title from each row, The Quiet Orbit
    // from Drama and Iron Valley from Action, so both answers have arrived.
    Host.prefs("login").edit().putString("pick_genres", "yes").apply();
    Host.prefs("categ").edit().putString("categ_title1", "Drama").putString("categ_title2", "Action").apply();
    AllActivity screen = openGenres();
    View rows = screen.findViewById(R.id.rv);
    assertTrue(Host.idleUntil(() -> Host.findText(rows, "The Quiet Orbit") != null
        && Host.findText(rows, "Iron Valley") != null, 10000));
    return screen;
  }

  @Test
  public void pickedGenresShowTheirTitlesAndATitleOpensItsSheet() {
    AllActivity screen = openPicked();
    View rows = screen.findViewById(R.id.rv);
    assertNotNull(Host.findText(rows, "Drama"));
    assertNotNull(Host.findText(rows, "Action"));

    ((View) Host.findText(rows, "Iron Valley").getParent()).performClick();
    Dialog sheet = ShadowDialog.getLatestDialog();
    assertTrue(sheet.isShowing());
    assertEquals("Iron Valley", ((TextView) sheet.findViewById(AppResources.ViewIds.title)).getText().toString());
  }

  @Test
  public void leavingBeforeTheGenresAnswerCrashesNothing() {
    Host.prefs("login").edit().putString("pick_genres", "yes").apply();
    Host.prefs("categ").edit().putString("categ_title1", "Drama").apply();
    CountDownLatch left = new CountDownLatch(1);
    String genres = Backend.API + "/api/app/genre/flix/";
    // The genre route is wrapped so its reply waits for the latch, for up to ten seconds. The
    // activity is destroyed while the request is held, and the latch is then released so the
    // answer arrives late.
    StubServer.routes().put(genres, Host.held(left, StubServer.routes().get(genres)));
    ActivityController<AllActivity> controller = Robolectric.buildActivity(AllActivity.class).setup();
    ((BottomNavigationView) controller.get().findViewById(AppResources.ViewIds.bottomNav))
        .setSelectedItemId(AppResources.ViewIds.navGenres);
    assertTrue(Host.idleUntil(() -> controller.get().findViewById(R.id.refreshLayout) != null, 5000));
    controller.pause().stop().destroy();
    left.countDown();
    // The answers of both tabs (home and genres) reach fragments that have left their screen.
    Host.idleUntil(() -> false, 2000);
  }

  @Test
  public void withoutPicksThePromptOpensTheGenrePicker() {
    AllActivity screen = openGenres();
    // With pick_genres unset the prompt overlay shows and the refresh layout is gone;
    // openPickCategories must start the picker with repick "no".
    assertEquals(View.VISIBLE, screen.findViewById(R.id.overlayContainer).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.refreshLayout).getVisibility());
    screen.findViewById(R.id.openPickCategories).performClick();
    Intent picker = shadowOf(screen).getNextStartedActivity();
    assertEquals(GenrePickerActivity.class.getName(), picker.getComponent().getClassName());
    assertEquals("no", picker.getStringExtra("repick"));
  }

  @Test
  public void allGenresAndARowsSeeAllOpenTheirScreensWithTheRowCached() {
    AllActivity screen = openPicked();
    // applyUpperCaseSharedPref must open GenresActivity. Drama's seeAllTextView must open
    // CategoryActivity for Drama, with the row's titles already written to the "g" preferences
    // under "drama".
    screen.findViewById(R.id.applyUpperCaseSharedPref).performClick();
    assertEquals(GenresActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

    TextView drama = Host.findText(screen.findViewById(R.id.rv), "Drama");
    ((View) drama.getParent()).findViewById(R.id.seeAllTextView).performClick();
    Intent category = shadowOf(screen).getNextStartedActivity();
    assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
    assertEquals("Drama", category.getStringExtra("genre"));
    assertTrue(Host.prefs("g").getString("drama", "").contains("Harbour Lights"));
  }

  @Test
  public void pullReshufflesTheRowsAndStopsTheSpinner() {
    AllActivity screen = openPicked();
    SwipeRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
    // The item count is taken before the pull and compared after it; the spinner is checked
    // straight after the pull with no looper run, so the listener itself must leave it stopped.
    int rows = ((RecyclerView) screen.findViewById(R.id.rv)).getAdapter().getItemCount();
    Host.pull(refresh);
    assertFalse(refresh.isRefreshing());
    assertEquals(rows, ((RecyclerView) screen.findViewById(R.id.rv)).getAdapter().getItemCount());
  }
}
