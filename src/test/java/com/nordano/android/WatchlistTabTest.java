/*
 * Tests the posters tab of AllActivity, which shows the signed-in user's watchlist from the stub.
 * openWatchlist builds the screen, selects that tab and waits for empty_view to exist before a
 * test reads the tab's views. Each test changes the login bin, whether Host.online is called, or
 * the watchlist route. That reaches the filled grid, the empty state, the error toast, a late
 * failed answer after destroy, and the offline state.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.AppResources;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nordano.android.activity.AllActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/** The watchlist tab: the signed-in user's watchlist as a poster grid. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTabTest {

  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
    Host.prefs("six").edit().putBoolean("home:bol", true).apply();
  }

  @After
  public void tearDown() {
    StubServer.ensureStarted();
  }

  /**
   * Only status and bin are written; the bin decides which stub watchlist answers.
   */
  private static void signIn(String bin) {
    Host.prefs("login").edit().putString("status", "yes").putString("bin", bin).apply();
  }

  private static AllActivity openWatchlist() {
    AllActivity screen = Robolectric.buildActivity(AllActivity.class).setup().get();
    ((BottomNavigationView) screen.findViewById(AppResources.ViewIds.bottomNav))
        .setSelectedItemId(AppResources.ViewIds.navPosters);
    // The wait's result is not asserted here; callers that need more wait again for their own
    // condition.
    Host.idleUntil(() -> screen.findViewById(AppResources.ViewIds.empty_view) != null, 5000);
    return screen;
  }

  @Test
  public void watchlistShowsItsTitlesAndATitleOpensItsSheet() {
    Host.online();
    signIn("bin-viewer");
    AllActivity screen = openWatchlist();
    View grid = screen.findViewById(AppResources.ViewIds.recycler_view);
    // Harbour Lights must appear in bin-viewer's watchlist once the stub answers.
    assertTrue(Host.idleUntil(() -> Host.findText(grid, "Harbour Lights") != null, 10000));

    ((View) Host.findText(grid, "Harbour Lights").getParent()).performClick();
    Dialog sheet = ShadowDialog.getLatestDialog();
    assertTrue(sheet.isShowing());
    assertEquals("Harbour Lights", ((TextView) sheet.findViewById(AppResources.ViewIds.title)).getText().toString());
    // The sheet's watchlist_remove label is awaited apart from its title, since it may only show
    // up later.
    assertTrue(Host.idleUntil(() -> Host.findText(sheet.getWindow().getDecorView(),
        screen.getString(AppResources.StringIds.watchlist_remove)) != null, 10000));
  }

  @Test
  public void emptyWatchlistShowsTheEmptyStateAndAnErrorAnswerSaysSo() {
    Host.online();
    signIn("bin-watchlist-empty");
    AllActivity screen = openWatchlist();
    View empty = screen.findViewById(AppResources.ViewIds.empty_view);
    assertTrue(Host.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 10000));

    // The route is replaced after the first load, so the empty state comes from a good answer and
    // only the pull fails.
    StubServer.routes().put(Backend.API + "/api/app/bin/v3/watchlist/get/", ex -> StubServer.send(ex, 500, "down"));
    SwipeRefreshLayout refresh = screen.findViewById(AppResources.ViewIds.swipe_refresh);
    Host.pull(refresh);
    // The spinner must be on right after the pull and off again once the load_failed toast shows.
    assertTrue(refresh.isRefreshing());
    String failed = screen.getString(AppResources.StringIds.load_failed);
    assertTrue(Host.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000));
    assertFalse(refresh.isRefreshing());
  }

  @Test
  public void leavingBeforeAFailedAnswerCrashesNothing() {
    Host.online();
    signIn("bin-viewer");
    CountDownLatch left = new CountDownLatch(1);
    // The latch is released only after destroy, so the failing answer arrives after the screen has
    // gone.
    StubServer.routes().put(Backend.API + "/api/app/bin/v3/watchlist/get/",
        Host.held(left, ex -> StubServer.send(ex, 500, "down")));
    ActivityController<AllActivity> controller = Robolectric.buildActivity(AllActivity.class).setup();
    ((BottomNavigationView) controller.get().findViewById(AppResources.ViewIds.bottomNav))
        .setSelectedItemId(AppResources.ViewIds.navPosters);
    assertTrue(Host.idleUntil(() -> controller.get().findViewById(AppResources.ViewIds.empty_view) != null, 5000));
    // The lifecycle is wound down in Android's order, pause, stop, then destroy, before the answer
    // is let through.
    controller.pause().stop().destroy();
    left.countDown();
    // The failed answer reaches a fragment that has left its screen.
    Host.idleUntil(() -> false, 2000);
  }

  @Test
  public void signedOutPullDoesNotLeaveTheSpinnerOn() {
    // No signIn here: a pull while signed out must turn the spinner off at once.
    Host.online();
    AllActivity screen = openWatchlist();
    SwipeRefreshLayout refresh = screen.findViewById(AppResources.ViewIds.swipe_refresh);
    Host.pull(refresh);
    assertFalse(refresh.isRefreshing());
  }

  @Test
  public void offlineShowsTheNoNetworkStateWithoutPull() {
    // Host.online is not called, so the tab must show no_network_view and disable pull-to-refresh.
    signIn("bin-viewer");
    AllActivity screen = openWatchlist();
    assertEquals(View.VISIBLE, screen.findViewById(AppResources.ViewIds.no_network_view).getVisibility());
    assertFalse(screen.findViewById(AppResources.ViewIds.swipe_refresh).isEnabled());
  }
}
