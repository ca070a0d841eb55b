/*
 * Tests SearchActivity against the stub back end. setUp marks the search tips as seen and copies
 * the search paths from the stub config into the "web" preferences; each test then starts a fresh
 * screen with start. Helpers type a query and fire the search action, read row titles, and wait
 * for a newly shown dialog. The tests cover a search over two pages, the layout choice and
 * clearing, blank and unmatched queries, failing pages, voice input, QR scanning with its camera
 * permission, and a notification that opens a title sheet.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.nordano.android.activity.InfoActivity;
import com.nordano.android.activity.SearchActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.StubServer;
import com.nordano.android.util.miscellaneous.Capture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Search by text: two result pages fetched at once and tidied into rows by the back end. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
    Host.online();
    // The search tips were seen before; the stored config gives the search paths.
    Host.prefs("six").edit().putBoolean("search:bol", true).apply();
    // Both config values are cast to String, so the stub config must hold strings under these
    // keys.
    Host.prefs("web").edit().putString("search-path", (String) Backend.config().get("search-path"))
        .putString("search-path-end", (String) Backend.config().get("search-path-end")).apply();
  }

  static SearchActivity start(Intent intent) {
    return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
  }

  /** Types the query and presses the keyboard's search key. */
  static void search(SearchActivity screen, String query) {
    EditText input = screen.findViewById(AppResources.ViewIds.search_input);
    input.setText(query);
    // Firing the editor action directly runs the same handler as the keyboard's search key.
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
  }

  static RecyclerView results(Activity screen) {
    return screen.findViewById(AppResources.ViewIds.results_list);
  }

  static String rowTitle(RecyclerView list, int i) {
    // Reads laid-out child views rather than adapter positions, so index i is only valid while all
    // the rows fit on screen.
    return ((TextView) list.getChildAt(i).findViewById(AppResources.ViewIds.item_title)).getText().toString();
  }

  /** The text a dialog shows in the view of that id. */
  static String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  static Dialog dialogAfter(Dialog before) {
    // Waits up to 10000 ms for a showing dialog other than before; null accepts any. The wait's
    // result is ignored, so on a timeout the caller gets whatever dialog is latest.
    Host.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 10000);
    return ShadowDialog.getLatestDialog();
  }

  @Test
  public void searchListsBothPagesAndARowOpensItsTitleSheet() {
    SearchActivity screen = start(new Intent());
    RecyclerView genres = screen.findViewById(AppResources.ViewIds.category_list);
    // Before any search, the genre list shows 18 entries.
    assertEquals(18, genres.getAdapter().getItemCount());

    // The padded one-letter query is still searched, and it matches three titles across both
    // pages.
    search(screen, " I ");
    RecyclerView list = results(screen);
    assertTrue(Host.idleUntil(() -> list.getChildCount() == 3, 10000));
    // Page 1 holds the first two titles whose name holds "i", page 2 the third.
    assertEquals("Harbour Lights", rowTitle(list, 0));
    assertEquals("Iron Valley", rowTitle(list, 1));
    assertEquals("The Quiet Orbit", rowTitle(list, 2));
    // Once there are results, the suggestions are hidden and the layout toggle is shown.
    assertEquals(View.GONE, screen.findViewById(AppResources.ViewIds.suggestion_scroll).getVisibility());
    assertEquals(View.VISIBLE, screen.findViewById(AppResources.ViewIds.layout_toggle).getVisibility());

    // The sheet for the tapped row shows that title's name and year.
    list.getChildAt(1).findViewById(AppResources.ViewIds.item_root).performClick();
    Dialog sheet = dialogAfter(null);
    assertEquals("Iron Valley", text(sheet, AppResources.ViewIds.title));
    assertEquals("2019", text(sheet, AppResources.ViewIds.year));
  }

  @Test
  public void layoutChoiceIsKeptAndClearGoesBackToTheGenres() {
    SearchActivity screen = start(new Intent());
    search(screen, "valley");
    RecyclerView list = results(screen);
    assertTrue(Host.idleUntil(() -> list.getChildCount() == 1, 10000));
    screen.findViewById(AppResources.ViewIds.layout_toggle).performClick();
    // The grid choice is stored as "true" under "pref" in the "pref" preferences, and a new screen
    // reads it back and uses a GridLayoutManager.
    assertEquals("true", Host.prefs("pref").getString("pref", ""));
    assertTrue(results(start(new Intent())).getLayoutManager() instanceof GridLayoutManager);

    // While text is present, mic_button acts as a clear button. It empties the input and the
    // results, shows the suggestions, and sets its tag back to "mic".
    screen.findViewById(AppResources.ViewIds.mic_button).performClick();
    assertEquals("", ((EditText) screen.findViewById(AppResources.ViewIds.search_input)).getText().toString());
    assertEquals(0, list.getAdapter().getItemCount());
    assertEquals(View.VISIBLE, screen.findViewById(AppResources.ViewIds.suggestion_scroll).getVisibility());
    assertEquals("mic", screen.findViewById(AppResources.ViewIds.mic_button).getTag());
  }

  @Test
  public void blankQuerySearchesNothingAndNoMatchShowsTheNoResultsDialog() {
    SearchActivity screen = start(new Intent());
    // A blank query fetches nothing, so the progress bar stays GONE.
    search(screen, "   ");
    assertEquals(View.GONE, screen.findViewById(AppResources.ViewIds.progress_bar).getVisibility());

    // A query that matches no title opens the no-results dialog and hides the progress bar again.
    search(screen, "Nothing Like This");
    Dialog dialog = dialogAfter(null);
    assertEquals(screen.getString(AppResources.StringIds.no_results_title), text(dialog, AppResources.ViewIds.labelText));
    assertEquals(View.GONE, screen.findViewById(AppResources.ViewIds.progress_bar).getVisibility());
  }

  @Test
  public void unreadablePagesFailTheSearchUnlessTidiedBefore() {
    SearchActivity first = start(new Intent());
    search(first, "harbour");
    assertTrue(Host.idleUntil(() -> results(first).getChildCount() == 1, 10000));
    // After the successful "harbour" search, every search page fetch gets status 500 through the
    // wildcard route.
    StubServer.routes().put(Backend.MEDIA + "/search/*", ex -> StubServer.send(ex, 500, "down"));
    try {
      // Pages tidied before are answered by the back end's lookup, without fetching them again.
      SearchActivity again = start(new Intent());
      search(again, "harbour");
      assertTrue(Host.idleUntil(() -> results(again).getChildCount() == 1, 10000));
      assertEquals("Harbour Lights", rowTitle(results(again), 0));

      // "orbit" was never searched before, so its pages have to be fetched, which fails and shows
      // the failure dialog.
      SearchActivity screen = start(new Intent());
      search(screen, "orbit");
      Dialog dialog = dialogAfter(null);
      assertEquals(screen.getString(AppResources.StringIds.search_failed_title), text(dialog, AppResources.ViewIds.labelText));
    } finally {
      // Restores the stub server even if an assertion above failed.
      StubServer.ensureStarted();
    }
  }

  @Test
  public void spokenTitleIsSearched() {
    SearchActivity screen = start(new Intent());
    screen.findViewById(AppResources.ViewIds.mic_button).performClick();
    // The mic tap starts speech recognition for a result.
    Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
    assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());

    // Two hypotheses are returned, and only the first becomes the query.
    ArrayList<String> heard = new ArrayList<>(Arrays.asList("quiet orbit", "quite orbit"));
    shadowOf(screen).receiveResult(ask, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
    assertEquals("quiet orbit", ((EditText) screen.findViewById(AppResources.ViewIds.search_input)).getText().toString());
    assertTrue(Host.idleUntil(() -> results(screen).getChildCount() == 1, 10000));
    assertEquals("The Quiet Orbit", rowTitle(results(screen), 0));
  }

  /** The scanner's answer as zxing's capture screen gives it. */
  static Intent scanned(String contents) {
    // The scanner result is carried in the SCAN_RESULT and SCAN_RESULT_FORMAT extras.
    return new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
  }

  @Test
  public void scannedCodeOpensItsTitleSheet() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    SearchActivity screen = start(new Intent());
    screen.findViewById(AppResources.ViewIds.qr_button).performClick();
    Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
    assertEquals(Capture.class.getName(), scan.getComponent().getClassName());

    // The scanned code's path selects the title. Its sheet is titled "QR Search", and its info
    // button opens InfoActivity with data that holds the title's media URL.
    shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, scanned("search-nordano:/title/tt0000002/"));
    Dialog sheet = dialogAfter(null);
    assertEquals("QR Search", text(sheet, AppResources.ViewIds.title));
    sheet.findViewById(AppResources.ViewIds.info_button).performClick();
    Intent info = shadowOf(screen).getNextStartedActivity();
    assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
    assertTrue(info.getStringExtra("data").contains("https://media.example/title/tt0000002/"));
  }

  @Test
  public void cameraIsAskedForFirstAndUnknownCodesOpenNothing() {
    SearchActivity screen = start(new Intent());
    screen.findViewById(AppResources.ViewIds.qr_button).performClick();
    // Without the camera permission, the QR tap first shows an explanation dialog, and its allow
    // button requests CAMERA.
    Dialog ask = ShadowDialog.getLatestDialog();
    ask.findViewById(AppResources.ViewIds.permission_allow).performClick();
    assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    // The permission result is fed by hand with request code 2. A denial only shows a toast, while
    // the grant that follows starts the scanner.
    screen.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA},
        new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals(screen.getString(AppResources.StringIds.camera_permission_denied), ShadowToast.getTextOfLatestToast());
    screen.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA},
        new int[] {PackageManager.PERMISSION_GRANTED});
    Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;

    // For a code with no matching title, the progress bar hides again and no new dialog appears,
    // so the latest dialog is still the permission dialog.
    shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, scanned("search-nordano:/title/tt9999999/"));
    View progress = screen.findViewById(AppResources.ViewIds.progress_bar);
    assertTrue(Host.idleUntil(() -> progress.getVisibility() == View.GONE, 10000));
    assertEquals(ask, ShadowDialog.getLatestDialog());
  }

  @Test
  public void notificationOpensItsTitleSheet() {
    // The extras a notification tap carries: type, year, poster, link, title and the source title.
    Intent tapped = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
        .putExtra("notif_type", "tv").putExtra("notif_year", "2022")
        .putExtra("notif_poster", "https://media.example/posters/tt0000003.png")
        .putExtra("notif_link", "https://media.example/title/tt0000003/")
        .putExtra("notif_title", "The Quiet Orbit").putExtra("notif_src_title", "Quiet Orbit");
    ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, tapped).setup();
    SearchActivity screen = controller.get();
    Dialog sheet = dialogAfter(null);
    assertEquals("The Quiet Orbit", text(sheet, AppResources.ViewIds.title));
    assertEquals("tv", text(sheet, AppResources.ViewIds.type));
    // The search box is filled from notif_src_title, not from notif_title.
    assertEquals("Quiet Orbit", ((EditText) screen.findViewById(AppResources.ViewIds.search_input)).getText().toString());

    // Back from another app, the user's own query stays and the sheet does not open again.
    sheet.dismiss();
    search(screen, "harbour");
    // A full pause-to-resume cycle stands in for leaving to another app and coming back.
    controller.pause().stop().restart().start().resume();
    assertEquals(sheet, ShadowDialog.getLatestDialog());
    assertEquals("harbour", ((EditText) screen.findViewById(AppResources.ViewIds.search_input)).getText().toString());
  }
}
