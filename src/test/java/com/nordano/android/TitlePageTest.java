/*
 * Robolectric tests for InfoActivity. The activity is opened through open with a JSON data extra
 * built from a title id; the stub server answers for the ids used here. shown and the three text
 * overloads are also called by SourcePlayTest. The tests cover a movie's details and backdrop, the
 * watchlist toggle for a signed-in user, a series' season spinner and episodes, and failed season,
 * episode and title lookups. They also cover sharing and the trailer search, and a saved position
 * that turns play into resume. The continue-watching route is removed in tearDown before
 * ensureStarted.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.nordano.android.activity.InfoActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The title page: details, poster and backdrop, and for a series its seasons and episodes. */
@RunWith(RobolectricTestRunner.class)
public class TitlePageTest {

  /**
   * Prefixes for the routes that tests replace with failing answers.
   */
  private static final String FLIX = Backend.API + "/api/app/tidy/flix/";
  private static final String CW_GET = Backend.API + "/api/app/bin/v3/cw/get/";

  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
    Host.afterLaunchGate();
  }

  @After
  public void tearDown() {
    // This removes the override that savedPositionFromContinueWatchingTurnsPlayIntoResume puts on
    // this route.
    StubServer.routes().remove(CW_GET);
    StubServer.ensureStarted();
  }

  static Activity open(String id) {
    // The title in the extra is empty, so each title the tests assert, such as "Harbour Lights",
    // must come from the loaded details.
    String data = "{\"poster\":\"https://media.example/posters/" + id + ".png\",\"title\":\"\","
        + "\"url\":\"https://media.example/title/" + id + "/\"}";
    return Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("data", data)).setup().get();
  }

  static boolean shown(Activity a, int id) {
    // Throws if the activity has no view with that id.
    return a.findViewById(id).getVisibility() == View.VISIBLE;
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  static String text(Dialog d, int id) {
    return ((TextView) d.findViewById(id)).getText().toString();
  }

  @Test
  public void movieShowsItsDetailsPosterAndActions() {
    Activity page = open("tt0000001");
    assertTrue(Host.idleUntil(() -> shown(page, AppResources.ViewIds.contentLayout), 10000));
    assertEquals("Harbour Lights", text(page, AppResources.ViewIds.titleText));
    assertEquals("Drama, Top IMDB, Movies, Family", text(page, AppResources.ViewIds.genreText));
    assertTrue(shown(page, AppResources.ViewIds.playCard));
    assertTrue(shown(page, AppResources.ViewIds.downloadCard));
    RecyclerView details = page.findViewById(AppResources.ViewIds.detailList);
    // Nine detail rows and three tags are what the stub holds for tt0000001.
    assertEquals(9, details.getAdapter().getItemCount());
    RecyclerView tags = page.findViewById(AppResources.ViewIds.tagList);
    assertEquals(3, tags.getAdapter().getItemCount());
    // The wait is 30000 ms, not 10000, and it ends once the background has become a
    // BitmapDrawable, meaning a decoded image was set.
    assertTrue(Host.idleUntil(() -> page.findViewById(AppResources.ViewIds.backgroundLayout).getBackground()
        instanceof BitmapDrawable, 30000));
  }

  @Test
  public void signedInUserTogglesTheTitleOnTheWatchlist() {
    // Writing status and bin to the login prefs signs the user in. The bin also keys this user's
    // list in the backend's watchlists map, which is read back below.
    Host.prefs("login").edit().putString("status", "yes").putString("bin", "bin-title-page").apply();
    Host.online();
    Activity page = open("tt0000002");
    assertTrue(Host.idleUntil(() -> shown(page, AppResources.ViewIds.watchlistCard), 10000));
    page.findViewById(AppResources.ViewIds.watchlistCard).performClick();
    assertTrue(Host.idleUntil(() -> snackbar(page).equals(page.getString(AppResources.StringIds.watchlistAddSucceeded)), 10000));
    assertEquals(List.of("tt0000002"), ((Map<?, ?>) Backend.data().get("watchlists")).get("bin-title-page"));
    assertTrue(showsIcon(page, AppResources.DrawableIds.watchlistAddedIcon));
    page.findViewById(AppResources.ViewIds.watchlistCard).performClick();
    assertTrue(Host.idleUntil(() -> snackbar(page).equals(page.getString(AppResources.StringIds.watchlistRemoveSucceeded)), 10000));
    assertEquals(List.of(), ((Map<?, ?>) Backend.data().get("watchlists")).get("bin-title-page"));
    // After the add and the remove, the next tap is an add again. This override makes it fail, so
    // the icon is expected to stay the add icon.
    StubServer.routes().put(Backend.API + "/api/app/bin/v3/watchlist/add/", ex -> StubServer.send(ex, 500, "down"));
    page.findViewById(AppResources.ViewIds.watchlistCard).performClick();
    assertTrue(Host.idleUntil(() -> snackbar(page).equals(page.getString(AppResources.StringIds.watchlistAddFailed)), 10000));
    assertTrue(showsIcon(page, AppResources.DrawableIds.watchlistAddIcon));
  }

  /** Whether the watchlist icon shows that drawable (an alias counts as the drawable it names). */
  private static boolean showsIcon(Activity page, int drawableId) {
    // The drawables are compared by the resource id Robolectric records for each one, not by
    // identity. Two separately loaded drawables of one resource therefore match.
    return shadowOf(((ImageView) page.findViewById(AppResources.ViewIds.watchlistIcon)).getDrawable()).getCreatedFromResId()
        == shadowOf(page.getDrawable(drawableId)).getCreatedFromResId();
  }

  private static String snackbar(Activity page) {
    TextView text = page.findViewById(com.google.android.material.R.id.snackbar_text);
    // When no snackbar exists this gives "", so the polled equals never meets a null.
    return text == null ? "" : text.getText().toString();
  }

  @Test
  public void seriesListsItsSeasonsAndEachSeasonsEpisodes() {
    Activity page = open("tt0000003");
    RecyclerView episodes = page.findViewById(AppResources.ViewIds.episodeList);
    assertTrue(Host.idleUntil(() -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() == 2, 10000));
    Spinner seasons = page.findViewById(AppResources.ViewIds.seasonSpinner);
    // The stub has two seasons. Season 1 has two episodes, and "Drift" is at position 1.
    assertEquals(2, seasons.getCount());
    assertEquals("Drift", episodeName(episodes, 1));
    // Selecting index 1 switches to the second season, whose single episode is "Return".
    seasons.setSelection(1);
    assertTrue(Host.idleUntil(() -> episodes.getAdapter().getItemCount() == 1, 10000));
    assertEquals("Return", episodeName(episodes, 0));
    assertTrue(shown(page, AppResources.ViewIds.episodeList));
  }

  private static String episodeName(RecyclerView list, int position) {
    // A spec of 0 is UNSPECIFIED mode with size 0, so the list measures freely before it is laid
    // out at 2000 by 1000.
    list.measure(0, 0);
    list.layout(0, 0, 2000, 1000);
    return text(list.findViewHolderForAdapterPosition(position).itemView, AppResources.ViewIds.episode_name);
  }

  @Test
  public void failedEpisodeLoadOffersRetry() {
    // Only the episode route fails, with 503, so the page loads but shows the episode error view.
    // After ensureStarted, the retry button is expected to bring the list back and hide the error.
    StubServer.routes().put(FLIX + "info/episode/ttl/", ex -> StubServer.send(ex, 503, "busy"));
    Activity page = open("tt0000003");
    assertTrue(Host.idleUntil(() -> shown(page, AppResources.ViewIds.episodeErrorView), 10000));
    StubServer.ensureStarted();
    page.findViewById(AppResources.ViewIds.episodeRetryButton).performClick();
    assertTrue(Host.idleUntil(() -> shown(page, AppResources.ViewIds.episodeList), 10000));
    assertFalse(shown(page, AppResources.ViewIds.episodeErrorView));
  }

  @Test
  public void failedSeasonLoadHidesTheSeasonBar() {
    // When the season lookup fails, the details still show and only the season selector bar goes
    // GONE.
    StubServer.routes().put(FLIX + "info/season/ttl/", ex -> StubServer.send(ex, 503, "busy"));
    Activity page = open("tt0000003");
    assertTrue(Host.idleUntil(() -> shown(page, AppResources.ViewIds.contentLayout), 10000));
    assertTrue(Host.idleUntil(() -> page.findViewById(AppResources.ViewIds.seasonSelectorBar).getVisibility()
        == View.GONE, 10000));
  }

  @Test
  public void uncachedTitleIsReadFromItsPostedPage() {
    Activity page = open("tt0000002");
    assertTrue(Host.idleUntil(() -> shown(page, AppResources.ViewIds.contentLayout), 10000));
    assertEquals("Iron Valley", text(page, AppResources.ViewIds.titleText));
  }

  @Test
  public void forbiddenLookupWithoutAPageStillShowsItsAnswer() {
    // The 403 answer still carries a details body. The page is expected to show its title, "Kept
    // Copy", and, for this body of type "Other", to keep the play card hidden.
    StubServer.routes().put(FLIX + "info/ttl/", ex -> StubServer.send(ex, 403,
        "{\"title\":\"Kept Copy\",\"poster\":\"\",\"genre\":\"Drama\",\"story\":\"s\",\"type\":\"Other\","
            + "\"year\":\"2020\",\"country\":\"\",\"quality\":\"\",\"imdb\":\"\",\"actor\":\"\",\"production\":\"\"}"));
    Activity page = open("tt0000999");
    assertTrue(Host.idleUntil(() -> shown(page, AppResources.ViewIds.contentLayout), 10000));
    assertEquals("Kept Copy", text(page, AppResources.ViewIds.titleText));
    assertFalse(shown(page, AppResources.ViewIds.playCard));
  }

  @Test
  public void unknownTitleShowsTheLoadErrorAndExitCloses() {
    // tt0000999 is unknown to the stub. While online, the test waits for a dialog carrying a label
    // view, which is the load error.
    Host.online(true);
    Activity page = open("tt0000999");
    assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.labelText) != null, 10000));
    Dialog error = ShadowDialog.getLatestDialog();
    assertEquals(page.getString(AppResources.StringIds.loadErrorTitle), text(error, AppResources.ViewIds.labelText));
    // The negative button is the exit, and it is expected to finish the page.
    error.findViewById(AppResources.ViewIds.negativeButton).performClick();
    assertTrue(page.isFinishing());
  }

  @Test
  public void unknownTitleWithoutNetworkTellsSoAndCloses() {
    // When offline, the same unknown id ends with a noConnection toast and the page finishing,
    // with no dialog.
    Host.online(false);
    Activity page = open("tt0000999");
    assertTrue(Host.idleUntil(page::isFinishing, 10000));
    assertEquals(page.getString(AppResources.StringIds.noConnection), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void shareShowsTheQrSheetAndTrailerSearchesTheTitle() {
    Activity page = open("tt0000001");
    assertTrue(Host.idleUntil(() -> shown(page, AppResources.ViewIds.contentLayout), 10000));
    page.findViewById(AppResources.ViewIds.shareButton).performClick();
    Dialog qr = ShadowDialog.getLatestDialog();
    assertTrue(qr.isShowing());
    assertNotNull(((ImageView) qr.findViewById(AppResources.ViewIds.qr_image)).getDrawable());
    page.findViewById(AppResources.ViewIds.trailerButton).performClick();
    // The trailer search puts the title followed by "trailer" into the query, with spaces encoded
    // as %20.
    assertEquals("https://youtube.com/results?search_query=Harbour%20Lights%20trailer",
        shadowOf(page).getNextStartedActivity().getDataString());
  }

  @Test
  public void savedPositionFromContinueWatchingTurnsPlayIntoResume() {
    // The back end's continue-watching list for this user: one entry, for this movie.
    StubServer.routes().put(CW_GET, ex -> StubServer.send(ex, 200, "bin-viewer".equals(ex.getRequestHeaders()
        .getFirst("bin")) ? "[{\"url\":\"https://media.example/title/tt0000001/\",\"position\":\"31000\"}]" : "[]"));
    // These are the login prefs that Host.prefs("login") edits in the other tests, here written
    // through the application's SharedPreferences.
    RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
        .putString("status", "yes").putString("bin", "bin-viewer").apply();
    Activity page = open("tt0000001");
    String resume = page.getString(AppResources.StringIds.resumeLabel);
    assertTrue(Host.runUntil(() -> resume.equals(text(page, AppResources.ViewIds.playText)), 10000));
  }
}
