/*
 * Drives the genre picker, Google sign-in, partner web page, info page, premium plans, subtitles
 * and search screens under Robolectric against the stub server. Each test starts a screen through
 * Robolectric's full setup and waits with Host.idleUntil for the asynchronous answer. It then
 * checks views, toasts, snackbars, dialogs, shared preferences, the stub's recorded data or the
 * next started intent. Tests that swap a stub route with StubServer.routes().put call
 * StubServer.ensureStarted before a retry and expect the stub's own answer back, and setUp and
 * tearDown call it as well.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordano.android.a.IActivity;
import com.nordano.android.a.KActivity;
import com.nordano.android.a.LActivity;
import com.nordano.android.a.MActivity;
import com.nordano.android.a.NActivity;
import com.nordano.android.a.OActivity;
import com.nordano.android.a.PActivity;
import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.MainActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.InfoPageEndpoints;
import com.nordano.android.stub.StubServer;
import com.nordano.android.util.miscellaneous.Capture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import res.R;

/** Screens of the other version (a/) with the stub behind them, each started as Android would start it. */
@RunWith(RobolectricTestRunner.class)
public class VersionAJobsTest {

  /**
   * Every test starts after ensureStarted, a Host install and a connected network; the refused
   * sign-in test turns the network off by itself later.
   */
  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
    Host.online();
  }

  /**
   * Calls ensureStarted again after each test, the same call the retry tests make mid-test when
   * they expect the stub's own routes back.
   */
  @After
  public void tearDown() {
    StubServer.ensureStarted();
  }

  /**
   * setup() takes the screen through create, start and resume and makes it visible before it is
   * returned.
   */
  private static <T extends Activity> T start(Class<T> screen, Intent intent) {
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  /**
   * Throws ClassCastException if the view is no TextView, and NullPointerException if root has no
   * view with that id.
   */
  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /**
   * The wait uses peek, which leaves the intent queued, then getNextStartedActivity removes it; if
   * the wait runs out, this returns null.
   */
  private static Intent next(Activity screen) {
    Host.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
    return shadowOf(screen).getNextStartedActivity();
  }

  /** The text of the snackbar the screen shows, once it shows. */
  private static String snackbar(Activity screen) {
    // Looks the view up from the decor view by the Material library's snackbar_text id, so it is
    // found wherever the snackbar was attached.
    int id = com.google.android.material.R.id.snackbar_text;
    Host.idleUntil(() -> Host.find(screen.getWindow().getDecorView(), id) != null, 10000);
    return text(screen.getWindow().getDecorView(), id);
  }

  /**
   * With before null, a missing dialog makes the != false, so isShowing is only called on a dialog
   * that exists; every call here passes null and accepts the first showing dialog.
   */
  private static Dialog dialogAfter(Dialog before) {
    Host.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 10000);
    return ShadowDialog.getLatestDialog();
  }

  /** The rows of a list, laid out on a phone screen. */
  private static RecyclerView laidOut(Activity screen, int id) {
    RecyclerView list = screen.findViewById(id);
    // Exact width of 1080 pixels with an unspecified height lets the list lay out its rows without
    // a height limit; layout at the measured height then gives getChildAt the rows the assertions
    // read.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
    list.layout(0, 0, 1080, list.getMeasuredHeight());
    return list;
  }

  // Pick genres (IActivity)

  private static IActivity picker(String repick) {
    // Waits for more than seven cells because the tests tap cells up to index 7, the eighth.
    IActivity screen = start(IActivity.class, new Intent().putExtra("repick", repick));
    GridView grid = screen.findViewById(R.id.U0);
    assertTrue(Host.idleUntil(() -> grid.getChildCount() > 7, 10000));
    return screen;
  }

  /**
   * getChildAt counts laid-out cells, so i must stay below the count picker waited for.
   */
  private static void tapGenre(IActivity screen, int i) {
    ((GridView) screen.findViewById(R.id.U0)).getChildAt(i).findViewById(R.id.s).performClick();
  }

  /**
   * The tests expect chosen genres out of six, rounded down: 1 gives 16, 5 give 83, 6 give 100.
   */
  private static int progress(Activity screen) {
    return ((ProgressBar) screen.findViewById(R.id.B2)).getProgress();
  }

  @Test
  public void firstPickOfSixGenresIsSavedAndOpensTheMainScreen() {
    // With repick no, A0 is hidden and a completed pick opens MainActivity.
    IActivity screen = picker("no");
    assertEquals(View.GONE, screen.findViewById(R.id.A0).getVisibility());
    for (int i = 0; i < 6; i++) {
      tapGenre(screen, i);
    }
    assertEquals(100, progress(screen));
    screen.findViewById(R.id.x).performClick();
    assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
    // categ_title1 to categ_title6 hold the names in pick order: cell 0 gave Action and cell 5
    // Documentary.
    assertEquals("Action", Host.prefs("categ").getString("categ_title1", ""));
    assertEquals("Documentary", Host.prefs("categ").getString("categ_title6", ""));
    assertEquals("yes", Host.prefs("login").getString("pick_genres", ""));
  }

  @Test
  public void pickingCountsEachGenreOnceAndStopsAtSix() {
    // With repick yes, A0 shows and saving finishes the screen with a toast instead of opening
    // another.
    IActivity screen = picker("yes");
    assertEquals(View.VISIBLE, screen.findViewById(R.id.A0).getVisibility());
    screen.findViewById(R.id.x).performClick();
    // Saving with no genre chosen is refused with this toast.
    assertEquals("Please select 6 genres.", ShadowToast.getTextOfLatestToast());
    tapGenre(screen, 0);
    // The second tap on the same cell leaves one genre counted: 100 / 6 = 16.67, rounded down to
    // 16.
    tapGenre(screen, 0);
    assertEquals(16, progress(screen));
    // Cells 1 to 5 fill the six places; cell 6 is a seventh pick and is refused with the p3 toast.
    for (int i = 1; i < 7; i++) {
      tapGenre(screen, i);
    }
    assertEquals(screen.getString(R.string.p3), ShadowToast.getTextOfLatestToast());

    // G2 holds one pill per chosen genre; clicking f1 on the first drops Action, leaving five of
    // six, 83.
    RecyclerView pills = laidOut(screen, R.id.G2);
    pills.getChildAt(0).findViewById(R.id.f1).performClick();
    assertEquals(83, progress(screen));
    // Cell 7 fills the sixth place again, so the saved order starts at Adventure and ends at
    // Family.
    tapGenre(screen, 7);
    screen.findViewById(R.id.x).performClick();
    assertTrue(screen.isFinishing());
    assertEquals(screen.getString(R.string.A0), ShadowToast.getTextOfLatestToast());
    assertEquals("Adventure", Host.prefs("categ").getString("categ_title1", ""));
    assertEquals("Family", Host.prefs("categ").getString("categ_title6", ""));
  }

  @Test
  public void firstPickOfSixAtRandomOpensAllTitles() {
    IActivity screen = picker("no");
    // D2 chooses six genres without taps and opens AllActivity; the set check proves the six saved
    // names differ.
    screen.findViewById(R.id.D2).performClick();
    assertEquals(AllActivity.class.getName(), next(screen).getComponent().getClassName());
    Set<String> saved = new HashSet<>();
    for (int i = 1; i <= 6; i++) {
      saved.add(Host.prefs("categ").getString("categ_title" + i, ""));
    }
    assertEquals(6, saved.size());
  }

  // Google sign-in (KActivity)

  private static KActivity signInWithGoogle(Intent result) {
    // e4 starts the Google sign-in hub; receiveResult then hands the given intent back to the
    // screen as an OK result.
    KActivity screen = start(KActivity.class, new Intent());
    screen.findViewById(R.id.e4).performClick();
    Intent signIn = shadowOf(screen).getNextStartedActivity();
    assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
        signIn.getComponent().getClassName());
    shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, result);
    return screen;
  }

  @Test
  public void googleSignInStoresTheLoginAndOpensTheMainScreen() {
    KActivity screen = signInWithGoogle(Host.googleSignInResult("g-7007", "gil@example.com"));
    assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
    // The login preferences then mark a Google sign-in with the account's email.
    assertEquals("yes", Host.prefs("login").getString("status", ""));
    assertEquals("google", Host.prefs("login").getString("type", ""));
    assertEquals("gil@example.com", Host.prefs("login").getString("userEmail", ""));
    // The server keeps the Google account's id for that email.
    assertTrue(((List<?>) Backend.data().get("accounts")).stream().map(a -> (Map<?, ?>) a)
        .anyMatch(a -> "gil@example.com".equals(a.get("email")) && "g-7007".equals(a.get("googleId"))));
  }

  @Test
  public void refusedGoogleSignInShowsTheFailureAndNoConnectionStartsNothing() {
    // viewer@example.com holds a password account: the server refuses a Google sign-in for it.
    KActivity refused = signInWithGoogle(Host.googleSignInResult("g-8008", "viewer@example.com"));
    // The failure shows as snackbar o, nothing is started and e4 is enabled for another try.
    assertEquals(refused.getString(R.string.o), snackbar(refused));
    assertNull(shadowOf(refused).getNextStartedActivity());
    assertTrue(refused.findViewById(R.id.e4).isEnabled());

    // A null active network makes the connectivity service report no connection for the rest of
    // this test.
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
        .setActiveNetworkInfo(null);
    KActivity offline = start(KActivity.class, new Intent());
    // With no connection, d4 shows snackbar N1 and starts nothing.
    offline.findViewById(R.id.d4).performClick();
    assertEquals(offline.getString(R.string.N1), snackbar(offline));
    assertNull(shadowOf(offline).getNextStartedActivity());
  }

  // Partner page (LActivity)

  private static final String VIDEO = "https://streaming.example/watch/tt0000001/";

  /**
   * The data extra is built by concatenation, so videoUrl must hold no quote or backslash.
   */
  private static LActivity partnerPage(String videoUrl) {
    return start(LActivity.class, new Intent()
        .putExtra("data", "{\"videoUrl\":\"" + videoUrl + "\",\"partner\":\"StreamHub\"}"));
  }

  /**
   * Only VISIBLE counts; INVISIBLE and GONE both give false.
   */
  private static boolean visible(Activity screen, int id) {
    return screen.findViewById(id).getVisibility() == View.VISIBLE;
  }

  @Test
  public void partnerPageOpensInTheWebViewOnce() {
    LActivity screen = partnerPage(VIDEO);
    WebView web = screen.findViewById(app.R.id.web_view);
    // Waits for the screen to set its WebViewClient, which the test needs in order to call
    // onPageStarted on it.
    assertTrue(Host.idleUntil(() -> shadowOf(web).getWebViewClient() != null, 10000));
    assertEquals(VIDEO, shadowOf(web).getLastLoadedUrl());
    WebViewClient client = shadowOf(web).getWebViewClient();
    // The stub's partner entry is a page, not a script: the video page starting loads nothing over it.
    client.onPageStarted(web, VIDEO, null);
    assertEquals(VIDEO, shadowOf(web).getLastLoadedUrl());
    // Moving the main looper's clock on by two seconds runs the delayed tasks due by then; after
    // that the web view shows and the loading view is hidden.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(visible(screen, app.R.id.web_view));
    assertFalse(visible(screen, app.R.id.loading));
  }

  @Test
  public void dataWithoutAPartnerStillShowsTheVideoPage() {
    // Data with no partner key must still load the video URL.
    LActivity screen = start(LActivity.class, new Intent().putExtra("data", "{\"videoUrl\":\"" + VIDEO + "\"}"));
    WebView web = screen.findViewById(app.R.id.web_view);
    assertTrue(Host.idleUntil(() -> shadowOf(web).getWebViewClient() != null, 10000));
    shadowOf(web).getWebViewClient().onPageStarted(web, VIDEO, null);
    assertEquals(VIDEO, shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void addressThatIsNoWebPageOrAMapErrorShowsTheErrorPanel() {
    // An intent: address is never loaded: the error panel shows and the web view has no last URL.
    LActivity notWeb = partnerPage("intent://watch/1");
    assertTrue(Host.idleUntil(() -> visible(notWeb, app.R.id.error_view), 10000));
    assertNull(shadowOf((WebView) notWeb.findViewById(app.R.id.web_view)).getLastLoadedUrl());
    // error_close ends the screen.
    notWeb.findViewById(app.R.id.error_close).performClick();
    assertTrue(notWeb.isFinishing());

    // With PARTNER_ONE answering 500, even a normal video URL ends in the error panel.
    StubServer.routes().put(InfoPageEndpoints.PARTNER_ONE, ex -> StubServer.send(ex, 500, "down"));
    LActivity noMap = partnerPage(VIDEO);
    assertTrue(Host.idleUntil(() -> visible(noMap, app.R.id.error_view), 10000));
  }

  // Info page (MActivity)

  private static final String INFO = "{\"poster\":\"https://media.example/posters/tt0000001.png\","
      + "\"title\":\"Harbour Lights\",\"url\":\"https://media.example/title/tt0000001/\"}";

  /**
   * Both preferences are written before the screen starts, so they are in place when it is
   * created.
   */
  private static MActivity infoPage() {
    Host.prefs("m").edit().putString("m", "no").apply();
    Host.prefs("s").edit().putString("a_per_info", "3").apply();
    return start(MActivity.class, new Intent().putExtra("data", INFO));
  }

  /**
   * Builds one string per row: the value alone when the row has no title view, as in chip_list,
   * otherwise title, colon and value, as in detail_list.
   */
  private static List<String> rows(Activity screen, int listId) {
    RecyclerView list = laidOut(screen, listId);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      TextView title = row.findViewById(app.R.id.title);
      rows.add((title == null ? "" : title.getText() + ": ") + text(row, app.R.id.value));
    }
    return rows;
  }

  @Test
  public void infoPageShowsTheTitlesInfoAndDetails() {
    MActivity screen = infoPage();
    // The text is read only once content shows.
    assertTrue(Host.idleUntil(() -> visible(screen, app.R.id.content), 10000));
    // Its own layout: the title page's (InfoActivity's) views are not on it.
    assertNull(screen.findViewById(app.res.AppResources.ViewIds.playCard));
    View root = screen.getWindow().getDecorView();
    assertEquals("Harbour Lights", text(root, app.R.id.title));
    assertEquals("Drama, Top IMDB, Movies, Family", text(root, app.R.id.genre));
    assertEquals("A lighthouse keeper finds a letter that changes a small town.", text(root, app.R.id.story));
    assertEquals(List.of("1h 52m", "2021", "Norway"), rows(screen, app.R.id.chip_list));
    assertEquals(List.of("Category: Movie", "Duration: 1h 52m", "Genre: Drama, Top IMDB, Movies, Family",
        "Released: 2021", "Country of Origin: Norway", "Director: Ane Lund", "Stars: Ola Berg, Kari Dahl"),
        rows(screen, app.R.id.detail_list));
    // The trailer search is the title plus trailer, encoded: Harbour Lights becomes
    // Harbour%20Lights%20trailer in the query.
    screen.findViewById(app.R.id.trailer_button).performClick();
    assertEquals(Uri.parse("https://youtube.com/results?search_query=Harbour%20Lights%20trailer"),
        shadowOf(screen).getNextStartedActivity().getData());
  }

  @Test
  public void qrSearchShowsTheTitleFromTheAnswer() {
    Host.prefs("m").edit().putString("m", "no").apply();
    Host.prefs("s").edit().putString("a_per_info", "3").apply();
    // The data extra's title is QR Search, yet the page shows Harbour Lights, the title in the
    // stub's answer for that URL.
    MActivity screen = start(MActivity.class, new Intent().putExtra("data", INFO.replace("Harbour Lights", "QR Search")));
    assertTrue(Host.idleUntil(() -> visible(screen, app.R.id.content), 10000));
    assertEquals("Harbour Lights", text(screen.getWindow().getDecorView(), app.R.id.title));
  }

  @Test
  public void signedInUserReportsTheTitleInTheWatchlist() {
    // A signed-in status and a bin make the report card show; the stub keeps the watchlist under
    // that bin.
    Host.prefs("login").edit().putString("status", "yes").putString("bin", "bin-viewer").apply();
    MActivity screen = infoPage();
    View card = screen.findViewById(app.R.id.report_card);
    assertTrue(Host.idleUntil(() -> card.getVisibility() == View.VISIBLE, 10000));
    card.performClick();
    // The first click removes the title: the report_removed snackbar shows and the bin-viewer
    // watchlist is empty.
    assertEquals(screen.getString(app.R.string.report_removed), snackbar(screen));
    assertEquals(List.of(), ((Map<?, ?>) Backend.data().get("watchlists")).get("bin-viewer"));
    // The second click adds it back; with no snackbar to wait on, the test polls the stub's
    // watchlist instead.
    card.performClick();
    assertTrue(Host.idleUntil(() -> List.of("tt0000001").equals(
        ((Map<?, ?>) Backend.data().get("watchlists")).get("bin-viewer")), 10000));
  }

  @Test
  public void unreadablePageShowsTheLoadErrorDialog() {
    // With both the title page and TIDY_INFO failing, the screen shows the error dialog and keeps
    // content hidden.
    StubServer.routes().put("media.example/title/tt0000001/", ex -> StubServer.send(ex, 500, "down"));
    StubServer.routes().put(InfoPageEndpoints.TIDY_INFO, ex -> StubServer.send(ex, 500, "down"));
    MActivity screen = infoPage();
    Dialog dialog = dialogAfter(null);
    assertEquals(screen.getString(app.R.string.error_title),
        text(dialog.getWindow().getDecorView(), app.res.AppResources.ViewIds.labelText));
    assertFalse(visible(screen, app.R.id.content));
  }

  // Premium plans (NActivity)

  private static void signedInByEmail() {
    // The stub's premium notice is checked against these login type, email and bin values.
    Host.prefs("login").edit().putString("status", "yes").putString("type", "email")
        .putString("userEmail", "viewer@example.com").putString("bin", "bin-viewer").apply();
  }

  @Test
  public void buyingNotifiesTheServerAndOpensThePaymentPage() {
    signedInByEmail();
    NActivity screen = start(NActivity.class, new Intent());
    View lifetime = screen.findViewById(R.id.lifetime_button);
    // The lifetime button only shows once the plans answer is read, so the click waits for it.
    assertTrue(Host.idleUntil(() -> lifetime.getVisibility() == View.VISIBLE, 10000));
    lifetime.performClick();
    assertEquals(screen.getString(R.string.lifetime_payment_url), next(screen).getDataString());
    List<?> notices = (List<?>) Backend.data().get("premiumRequests");
    // The newest premiumRequests entry carries the login type, email and bin.
    assertEquals(Map.of("type", "email", "email", "viewer@example.com", "bin", "bin-viewer"),
        notices.get(notices.size() - 1));
    // Buying only notifies the stub: the bin is not made premium.
    assertFalse(((List<?>) Backend.data().get("premiumBins")).contains("bin-viewer"));
  }

  @Test
  public void buyingNeedsASignedInUser() {
    NActivity screen = start(NActivity.class, new Intent());
    screen.findViewById(R.id.monthly_button).performClick();
    // Without a login, the monthly button shows the login_required toast and opens nothing.
    assertEquals(screen.getString(R.string.login_required), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(screen).getNextStartedActivity());
  }

  @Test
  public void plansAnswerThatIsNoJsonLeavesTheLifetimePlanHidden() {
    // The flag is set on the stub's server thread, so an AtomicBoolean makes it visible to the
    // test thread.
    AtomicBoolean answered = new AtomicBoolean();
    StubServer.routes().put(Backend.API + "/api/app/activity/premium/", ex -> {
      StubServer.send(ex, 200, "<html>Service busy</html>");
      answered.set(true);
    });
    NActivity screen = start(NActivity.class, new Intent());
    assertTrue(Host.idleUntil(answered::get, 10000));
    // The condition never holds, so this idles for the full time and lets the screen handle the
    // HTML answer before the check.
    Host.idleUntil(() -> false, 1000);
    assertFalse(visible(screen, R.id.lifetime_button));
  }

  // Subtitles (OActivity)

  private static OActivity subtitles(String title, String kind, String ep) {
    // ep may be null, which stores a null string extra.
    return start(OActivity.class, new Intent().putExtra("title", title).putExtra("kind", kind).putExtra("ep", ep));
  }

  private static List<String> subtitleRows(Activity screen, int count) {
    RecyclerView list = screen.findViewById(R.id.subtitle_list);
    // Waits until the adapter holds exactly count items before laying out and reading the rows.
    assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count, 10000));
    laidOut(screen, R.id.subtitle_list);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      // Each row reads as file name, language, season, episode and download count, separated by
      // spaces.
      rows.add(text(row, R.id.sub_file_name) + " " + text(row, R.id.language_name) + " " + text(row, R.id.season_text)
          + " " + text(row, R.id.episode_text) + " " + text(row, R.id.download_count));
    }
    return rows;
  }

  @Test
  public void episodeSearchTakesTheSeasonFromTheTitle() {
    // The season comes from the title's Season 1 and the episode from Episode 2: S01 and EP02.
    OActivity screen = subtitles("The Quiet Orbit: Season 1", "tv", "Episode 2");
    assertEquals(List.of("The.Quiet.Orbit.S01E02.English.srt English S01 EP02 Downloads: 880"),
        subtitleRows(screen, 1));
    assertEquals("1", text(screen.getWindow().getDecorView(), R.id.result_count));
    assertEquals("The Quiet Orbit: Season 1", text(screen.getWindow().getDecorView(), R.id.title_text));
  }

  @Test
  public void answerThatIsNoListOffersARetryThatLoadsTheList() {
    // Both an empty body and an HTML body for this search must end in the load_error snackbar.
    String search = InfoPageEndpoints.SUBTITLES + "/search/query-Harbour Lights";
    StubServer.routes().put(search, ex -> StubServer.send(ex, 200, ""));
    OActivity empty = subtitles("Harbour Lights", "movie", null);
    assertEquals(empty.getString(R.string.load_error), snackbar(empty));
    StubServer.routes().put(search, ex -> StubServer.send(ex, 200, "<html>Too many requests, try again</html>"));
    OActivity screen = subtitles("Harbour Lights", "movie", null);
    assertEquals(screen.getString(R.string.load_error), snackbar(screen));
    // After ensureStarted the stub answers the search again, so the snackbar's retry action lists
    // two subtitles.
    StubServer.ensureStarted();
    Host.find(screen.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_action).performClick();
    assertEquals(2, subtitleRows(screen, 2).size());
  }

  // Search with QR and voice (PActivity)

  private static ActivityController<PActivity> searchScreen(Intent intent) {
    // search:bol and the search path pieces from the stub's config are stored before the screen
    // starts; the controller is returned so a test can drive the lifecycle.
    Host.prefs("six").edit().putBoolean("search:bol", true).apply();
    Host.prefs("web").edit().putString("search-path", (String) Backend.config().get("search-path"))
        .putString("search-path-end", (String) Backend.config().get("search-path-end")).apply();
    return Robolectric.buildActivity(PActivity.class, intent).setup();
  }

  private static PActivity searchScreen() {
    return searchScreen(new Intent()).get();
  }

  private static String rowTitle(RecyclerView list, int i) {
    return text(list.getChildAt(i), R.id.title);
  }

  @Test
  public void searchListsBothPagesAndARowOpensItsTitleSheet() {
    PActivity screen = searchScreen();
    EditText input = screen.findViewById(R.id.search_input);
    // The query has spaces around it, and the three rows from both result pages are still
    // expected.
    input.setText(" I ");
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    RecyclerView list = screen.findViewById(R.id.results);
    assertTrue(Host.idleUntil(() -> list.getChildCount() == 3, 10000));
    assertEquals(List.of("Harbour Lights", "Iron Valley", "The Quiet Orbit"),
        List.of(rowTitle(list, 0), rowTitle(list, 1), rowTitle(list, 2)));
    // scroll_view is hidden once results show.
    assertEquals(View.GONE, screen.findViewById(R.id.scroll_view).getVisibility());

    // Clicking item_layout in row 1 opens the sheet for that row's title.
    list.getChildAt(1).findViewById(R.id.item_layout).performClick();
    Dialog sheet = dialogAfter(null);
    assertEquals("Iron Valley", text(sheet.getWindow().getDecorView(), app.res.AppResources.ViewIds.title));
  }

  @Test
  public void spokenTitleIsSearched() {
    PActivity screen = searchScreen();
    // action_button asks for speech recognition with a result expected back; the answer carries
    // two candidates.
    screen.findViewById(R.id.action_button).performClick();
    Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
    assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
    shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent()
        .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("quiet orbit", "quite orbit"))));
    RecyclerView list = screen.findViewById(R.id.results);
    assertTrue(Host.idleUntil(() -> list.getChildCount() == 1, 10000));
    assertEquals("The Quiet Orbit", rowTitle(list, 0));
  }

  @Test
  public void scannedCodeOpensItsTitleSheet() {
    // The camera permission is granted before the screen starts, and the scan button is then
    // expected to start Capture.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    PActivity screen = searchScreen();
    screen.findViewById(R.id.qr_scan).performClick();
    Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
    assertEquals(Capture.class.getName(), scan.getComponent().getClassName());
    // The scan comes back in the SCAN_RESULT and SCAN_RESULT_FORMAT extras; the sheet for this
    // code is titled QR Search.
    shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent()
        .putExtra("SCAN_RESULT", "search-nordano:/title/tt0000002/").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    Dialog sheet = dialogAfter(null);
    assertEquals("QR Search", text(sheet.getWindow().getDecorView(), app.res.AppResources.ViewIds.title));
  }

  @Test
  public void notificationTitleAndAutoSearchRunOnceNotOnEachReturn() {
    // The notification extras open a title sheet, and auto_search searches for Iron.
    ActivityController<PActivity> screen = searchScreen(new Intent().putExtra("auto_search", "Iron")
        .putExtra("notif_title", "Iron Valley").putExtra("notif_src_title", "Iron Valley").putExtra("notif_type", "movie")
        .putExtra("notif_link", "https://media.example/title/tt0000002/").putExtra("notif_year", "2020"));
    Dialog sheet = dialogAfter(null);
    EditText input = screen.get().findViewById(R.id.search_input);
    // Text typed after start must survive a pause, stop, restart and resume.
    input.setText("Orbit");
    screen.pause().stop().restart().resume();
    shadowOf(Looper.getMainLooper()).idle();
    // The same dialog is still the latest, so no second sheet opened on return, and the input
    // keeps Orbit rather than the auto search's Iron.
    assertSame(sheet, ShadowDialog.getLatestDialog());
    assertEquals("Orbit", input.getText().toString());
  }

  @Test
  public void noMatchShowsTheNoResultsDialog() {
    PActivity screen = searchScreen();
    EditText input = screen.findViewById(R.id.search_input);
    // A query the stub matches nowhere opens the no_results dialog.
    input.setText("Nothing Like This");
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    Dialog dialog = dialogAfter(null);
    assertEquals(screen.getString(R.string.no_results_title),
        text(dialog.getWindow().getDecorView(), app.res.AppResources.ViewIds.labelText));
  }
}
