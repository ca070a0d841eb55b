/*
 * Runs the title info page against the stub server and checks what the screen shows. Each test
 * passes JSON page data in the screen's "data" extra. It then waits for the content layout to
 * become visible, or for the load error dialog, and reads texts from the views. Stored settings
 * set in setUp carry into each screen, and tests change them before opening the page where they
 * need other values. The list helper lays out a RecyclerView by hand so that its rows exist before
 * they are read.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.nordano.android.activity.IMDBInfoActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.InfoPageEndpoints;
import com.nordano.android.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The info page: the title's page, tidied by the back end into what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class InfoPageTest {

  /**
   * Page data in the shape the screen reads from its extra. The url points at the tt0000001 page
   * served by the stub, and most tests open this.
   */
  private static final String DATA = "{\"poster\":\"https://media.example/posters/tt0000001.png\","
      + "\"title\":\"Harbour Lights\",\"url\":\"https://media.example/title/tt0000001/\"}";

  /**
   * Every test starts from these stored values. Tests needing another value, such as an empty
   * "a_per_info", overwrite them before opening the page.
   */
  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
    Host.prefs("m").edit().putString("m", "no").apply();
    Host.prefs("s").edit().putString("a_per_info", "3").apply();
    Host.online();
  }

  @After
  public void tearDown() {
    StubServer.ensureStarted();
  }

  private static Activity open(String data) {
    // setup() takes the screen through create, start and resume, so loading has begun when this
    // returns.
    return Robolectric.buildActivity(IMDBInfoActivity.class, new Intent().putExtra("data", data)).setup().get();
  }

  private static boolean shown(Activity screen) {
    // The content layout turning visible is what the tests treat as the page having loaded.
    return screen.findViewById(AppResources.ViewIds.content_layout).getVisibility() == View.VISIBLE;
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** The texts of a list's rows, each row's texts joined by ": ". */
  private static List<String> rows(Activity screen, int listId) {
    RecyclerView list = screen.findViewById(listId);
    // A RecyclerView creates no row views until it is measured and laid out. The exact width of
    // 1080 and the unspecified height let it lay out every item, so getChildCount covers all rows
    // rather than only those fitting a fixed height.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
    list.layout(0, 0, 1080, list.getMeasuredHeight());
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      TextView title = row.findViewById(AppResources.ViewIds.title);
      // Rows without a title view give the value alone, as in the meta list ("1h 52m"). Titled
      // rows give "title: value", as in "Category: Movie".
      rows.add((title == null ? "" : title.getText() + ": ") + text(row, AppResources.ViewIds.value));
    }
    return rows;
  }

  /** The load error dialog, once it shows. */
  private static String loadError() {
    // The wait ends only when the latest dialog also holds the label view, so an earlier dialog
    // without it is not taken for the error. The result is ignored; if no such dialog appears, the
    // next lines fail on it instead.
    Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.labelText) != null, 10000);
    Dialog dialog = ShadowDialog.getLatestDialog();
    return text(dialog.getWindow().getDecorView(), AppResources.ViewIds.labelText);
  }

  @Test
  public void titlePageShowsItsInfoDetailsAndTrailer() {
    Activity screen = open(DATA);
    // The test fails if idleUntil returns false, that is, if the content never turns visible
    // within the 10000 bound.
    assertTrue(Host.idleUntil(() -> shown(screen), 10000));
    assertEquals("Harbour Lights", text(screen.getWindow().getDecorView(), AppResources.ViewIds.title));
    assertEquals("Drama, Top IMDB, Movies, Family", text(screen.getWindow().getDecorView(), AppResources.ViewIds.genre));
    assertEquals("A lighthouse keeper finds a letter that changes a small town.",
        text(screen.getWindow().getDecorView(), AppResources.ViewIds.story));
    // The meta list rows have no title view, so each row is just its value.
    assertEquals(List.of("1h 52m", "2021", "Norway"), rows(screen, AppResources.ViewIds.meta_list));
    assertEquals(List.of("Category: Movie", "Duration: 1h 52m", "Genre: Drama, Top IMDB, Movies, Family",
        "Released: 2021", "Country of Origin: Norway", "Director: Ane Lund", "Stars: Ola Berg, Kari Dahl"),
        rows(screen, AppResources.ViewIds.details_list));
    screen.findViewById(AppResources.ViewIds.trailer_button).performClick();
    // The trailer link is a search for the title plus " trailer", with spaces encoded: "Harbour
    // Lights" becomes "Harbour%20Lights%20trailer".
    assertEquals("https://youtube.com/results?search_query=Harbour%20Lights%20trailer",
        shadowOf(screen).getNextStartedActivity().getDataString());
    // One page open leaves the "i" count in the "api" prefs at 1 while "a_per_info" is "3".
    assertEquals(1, Host.prefs("api").getInt("i", 0));
  }

  @Test
  public void signedInUserTogglesTheTitleInTheWatchlist() {
    // Signed-in state comes only from these "login" prefs; the bin "bin-viewer" picks the
    // watchlist on the stub back end.
    Host.prefs("login").edit().putString("status", "yes").putString("bin", "bin-viewer").apply();
    Activity screen = open(DATA);
    ImageView icon = screen.findViewById(AppResources.ViewIds.watchlist_icon);
    // The icon must start filled, so the stub already lists tt0000001 in this bin's watchlist
    // before any click.
    assertTrue(Host.idleUntil(() -> shown(screen) && icon(icon) == AppResources.DrawableIds.ic_bookmark_filled, 10000));
    View button = screen.findViewById(AppResources.ViewIds.watchlist_button);
    button.performClick();
    assertTrue(Host.idleUntil(() -> icon(icon) == AppResources.DrawableIds.ic_bookmark_outline, 10000));
    assertEquals(screen.getString(AppResources.StringIds.removed_from_watchlist), snackbar(screen));
    button.performClick();
    assertTrue(Host.idleUntil(() -> icon(icon) == AppResources.DrawableIds.ic_bookmark_filled, 10000));
    // After a remove and an add, the back end's watchlist for the bin holds exactly the one id
    // again.
    assertEquals(List.of("tt0000001"), ((Map<?, ?>) Backend.data().get("watchlists")).get("bin-viewer"));
  }

  private static int icon(ImageView icon) {
    // No drawable gives 0, so the comparisons in the waits stay false instead of throwing.
    return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
  }

  /** The text of the snackbar the screen shows, once it shows. */
  private static String snackbar(Activity screen) {
    // The snackbar's text view comes from the material library, so its id is that library's, not
    // one from the app's resources.
    int id = com.google.android.material.R.id.snackbar_text;
    Host.idleUntil(() -> Host.find(screen.getWindow().getDecorView(), id) != null, 10000);
    return ((TextView) Host.find(screen.getWindow().getDecorView(), id)).getText().toString();
  }

  @Test
  public void seriesShowsEpisodeAndSeasonCounts() {
    // tt0000003 is a series page. The meta list shows the episode count where a film shows its
    // duration, and the empty poster string is accepted.
    Activity screen = open("{\"poster\":\"\",\"title\":\"The Quiet Orbit\",\"url\":\"https://media.example/title/tt0000003/\"}");
    assertTrue(Host.idleUntil(() -> shown(screen), 10000));
    assertEquals(List.of("3 Episodes", "2022", "Sweden"), rows(screen, AppResources.ViewIds.meta_list));
    assertTrue(rows(screen, AppResources.ViewIds.details_list).containsAll(List.of(
        "Number of Seasons: 2", "Number of Episodes: 3", "Creator: Nils Ek")));
  }

  @Test
  public void qrSearchShowsTheTitleFromTheAnswer() {
    // The extra's title "QR Search" is not what is shown. The title comes from the fetched
    // tt0000001 page instead.
    Activity screen = open("{\"poster\":\"\",\"title\":\"QR Search\",\"url\":\"https://media.example/title/tt0000001/\"}");
    assertTrue(Host.idleUntil(() -> shown(screen), 10000));
    assertEquals("Harbour Lights", text(screen.getWindow().getDecorView(), AppResources.ViewIds.title));
  }

  @Test
  public void emptyAdFrequencyInTheConfigStillOpensThePage() {
    // An empty frequency must not stop the page; the "i" count still ends at 1, as with "3".
    Host.prefs("s").edit().putString("a_per_info", "").apply();
    Activity screen = open(DATA);
    assertTrue(Host.idleUntil(() -> shown(screen), 10000));
    assertEquals(1, Host.prefs("api").getInt("i", 0));
  }

  @Test
  public void pageThatCannotBeFetchedShowsTheLoadError() {
    // tt9999999 is the id these tests use for a page that cannot be fetched.
    open("{\"poster\":\"\",\"title\":\"Gone\",\"url\":\"https://media.example/title/tt9999999/\"}");
    assertEquals(RuntimeEnvironment.getApplication().getString(AppResources.StringIds.load_error_title), loadError());
  }

  @Test
  public void loadErrorWhileOfflineClosesWithANotice() {
    ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    // Empty capabilities make the active network look offline. The screen then finishes with the
    // no-internet toast instead of showing the load error dialog.
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    Activity screen = open("{\"poster\":\"\",\"title\":\"Gone\",\"url\":\"https://media.example/title/tt9999999/\"}");
    assertTrue(Host.idleUntil(screen::isFinishing, 10000));
    assertEquals(screen.getString(AppResources.StringIds.no_internet), ShadowToast.getTextOfLatestToast());
  }

  /** A page whose path holds a space is fetched at that path; a lone percent sign gives the load error. */
  @Test
  public void pagePathWithASpaceIsFetchedAndALonePercentSignShowsTheLoadError() {
    // The route key carries a literal space and no scheme, and reuses the tt0000001 handler. The
    // page loads only if the path reaches the stub with its space as written.
    StubServer.routes().put("media.example/title/Harbour Lights/", StubServer.routes().get("media.example/title/tt0000001/"));
    Activity screen = open("{\"poster\":\"\",\"title\":\"Harbour Lights\",\"url\":\"https://media.example/title/Harbour Lights/\"}");
    assertTrue(Host.idleUntil(() -> shown(screen), 10000));
    // "100%" holds a percent sign with no hex digits after it, and this page must end in the load
    // error.
    open("{\"poster\":\"\",\"title\":\"Gone\",\"url\":\"https://media.example/title/100%/\"}");
    assertEquals(RuntimeEnvironment.getApplication().getString(AppResources.StringIds.load_error_title), loadError());
  }

  @Test
  public void tidyAnswer403IsReadAsTheInfoAndOtherErrorsShowTheLoadError() {
    // The tidy endpoint answers 403 but with a body built from the request it got. The page must
    // still load, so a 403 body is read as the info.
    StubServer.routes().put(InfoPageEndpoints.TIDY_INFO, ex -> StubServer.send(ex, 403, new com.google.gson.Gson()
        .toJson(InfoPageEndpoints.tidy(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))));
    Activity screen = open(DATA);
    assertTrue(Host.idleUntil(() -> shown(screen), 10000));
    // A 500 with a non-JSON body, by contrast, must end in the load error dialog.
    StubServer.routes().put(InfoPageEndpoints.TIDY_INFO, ex -> StubServer.send(ex, 500, "down"));
    open(DATA);
    assertEquals(RuntimeEnvironment.getApplication().getString(AppResources.StringIds.load_error_title), loadError());
  }
}
