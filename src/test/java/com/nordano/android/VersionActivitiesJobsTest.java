/*
 * Exercises the activities/ screens against the stub back end. Each test seeds shared preferences
 * through Host and may replace one StubServer route with a 500 answer. It then builds an activity
 * and waits for its network result before checking the started intents, dialogs, toasts and stored
 * preferences. The helpers next and dialogTitle wait through Host.idleUntil before reading
 * Robolectric's shadows, so an answer that arrives on another thread still shows up. setUp runs
 * before every test with the same start: the stub started, Host.install and Host.online called,
 * and home:bol set in preferences six.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nordano.android.activities.AccountActivity;
import com.nordano.android.activities.AuthActivity;
import com.nordano.android.activities.GenreActivity;
import com.nordano.android.activities.HomeActivity;
import com.nordano.android.activities.SavedActivity;
import com.nordano.android.activities.SplashActivity;
import com.nordano.android.activity.CategoryActivity;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.activity.SearchActivity;
import com.nordano.android.fragment.GenreFeedFragment;
import com.nordano.android.fragment.HomeFragment;
import com.nordano.android.fragment.OfflineVideosFragment;
import com.nordano.android.fragments.SearchFragment;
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


import res.R;

/** The jobs of the other version's screens (activities/) that need the back end, with the stub behind them. */
@RunWith(RobolectricTestRunner.class)
public class VersionActivitiesJobsTest {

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

  /**
   * The condition only peeks, so waiting consumes nothing; getNextStartedActivity then removes the
   * intent, so a later call sees the following start.
   */
  private static Intent next(Activity screen) {
    Host.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
    return shadowOf(screen).getNextStartedActivity();
  }

  /**
   * Throws NullPointerException for an intent with no component, such as an implicit one.
   */
  private static String screenOf(Intent intent) {
    return intent.getComponent().getClassName();
  }

  /** The title of the ActionDialog last shown. */
  private static String dialogTitle() {
    // The wait needs the dialog created, showing and holding its label view, since reading the
    // label any earlier could find no view.
    Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.labelText) != null, 10000);
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.labelText)).getText().toString();
  }

  /**
   * Returns the first visible fragment in the manager's list, or null when none is visible; the
   * tab test checks only one is visible, so the first is the one shown.
   */
  private static Fragment shown(AppCompatActivity screen) {
    for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
      if (f.isVisible()) {
        return f;
      }
    }
    return null;
  }

  // Splash: launch check and routing

  private static Activity splashSignedIn(String bin) {
    // The splash is built only after status and bin are written, so its start sees a signed-in
    // user with that bin.
    Host.prefs("login").edit().putString("status", "yes").putString("bin", bin).apply();
    return Robolectric.buildActivity(SplashActivity.class).setup().get();
  }

  @Test
  public void splashStoresAPremiumAccountAndOpensHome() {
    // The stub must know the bin as premium before the splash asks about it.
    Backend.makePremium("bin-splash-premium");
    // A stale drama list is seeded in preferences g, so the test can show the premium path clears
    // it.
    Host.prefs("g").edit().putString("drama", "[]").apply();
    Activity splash = splashSignedIn("bin-splash-premium");
    assertEquals(HomeActivity.class.getName(), screenOf(next(splash)));
    assertTrue(splash.isFinishing());
    // A premium answer must leave status new, p_bol true and ad no in their preferences.
    assertEquals("new", Host.prefs("pre").getString("status", ""));
    assertTrue(Host.prefs("pre").getBoolean("p_bol", false));
    assertEquals("no", Host.prefs("s").getString("ad", ""));
    assertFalse(Host.prefs("g").contains("drama"));
  }

  @Test
  public void splashMarksALapsedPremiumExpiredAndRefusesTheOldStore() {
    // log_bol is set first; with bin-viewer the splash must then record status expired and clear
    // p_bol.
    Host.prefs("pre").edit().putBoolean("log_bol", true).apply();
    assertEquals(HomeActivity.class.getName(), screenOf(next(splashSignedIn("bin-viewer"))));
    assertEquals("expired", Host.prefs("pre").getString("status", ""));
    assertFalse(Host.prefs("pre").getBoolean("p_bol", false));

    // A bin written as a full address of the old store is refused: the splash signs out, opens
    // genre picking and shows the session_reset toast.
    Activity splash = splashSignedIn("https://api.jsonbin.io/v3/b/x");
    assertEquals(GenrePickerActivity.class.getName(), screenOf(next(splash)));
    assertEquals("no", Host.prefs("login").getString("status", ""));
    assertEquals(splash.getString(R.string.session_reset), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void splashErrorAnswerOffersRetryOrOfflineMode() {
    // Only the premium lookup route answers 500, so the splash reaches its request_failed dialog
    // instead of routing.
    StubServer.routes().put(Backend.API + "/api/app/bin/v3/premium/get/", ex -> StubServer.send(ex, 500, "down"));
    Activity splash = splashSignedIn("bin-viewer");
    assertEquals(splash.getString(R.string.request_failed), dialogTitle());
    // In this error dialog the negative button is the offline choice; its click starts home
    // directly, so no wait is needed before reading the intent.
    ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.negativeButton).performClick();
    Intent offline = shadowOf(splash).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), screenOf(offline));
    assertEquals("yes", offline.getStringExtra("offline"));
  }

  // Home: four tabs online

  @Test
  public void homeShowsItsRowsAndSwitchesBetweenTheFourTabs() {
    // The search path pieces are copied from the stub's config into preferences web, so the search
    // tab builds requests the stub answers.
    Host.prefs("web").edit().putString("search-path", (String) Backend.config().get("search-path"))
        .putString("search-path-end", (String) Backend.config().get("search-path-end")).apply();
    AppCompatActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    RecyclerView rows = home.findViewById(AppResources.ViewIds.genreList);
    // The condition checks for a null adapter before counting, because the 10 rows exist only
    // after the answer arrives.
    assertTrue(Host.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10, 10000));
    assertTrue(shown(home) instanceof HomeFragment);

    BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
    // Each tab switch is followed by a wait because fragment transactions commit asynchronously.
    tabs.setSelectedItemId(R.id.nav_categories);
    assertTrue(Host.idleUntil(() -> shown(home) instanceof GenreFeedFragment, 5000));
    tabs.setSelectedItemId(R.id.nav_search);
    assertTrue(Host.idleUntil(() -> shown(home) instanceof SearchFragment, 5000));
    EditText input = home.findViewById(R.id.search_input);
    input.setText("valley");
    // The IME search action sends the query; the stub must return exactly one match for valley,
    // Iron Valley.
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    RecyclerView found = home.findViewById(R.id.search_results);
    assertTrue(Host.idleUntil(() -> found.getChildCount() == 1, 10000));
    assertEquals("Iron Valley", ((TextView) found.getChildAt(0).findViewById(R.id.title)).getText().toString());
    tabs.setSelectedItemId(R.id.nav_favorites);
    assertTrue(Host.idleUntil(() -> shown(home) instanceof OfflineVideosFragment, 5000));
    // After four switches only one fragment may be visible, so earlier tabs must be hidden or
    // removed rather than left showing.
    assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count());

    // Menu items are clicked through the shadow; each start is taken off the queue before the next
    // click, so each assert reads its own intent.
    shadowOf(home).clickMenuItem(R.id.action_menu);
    assertEquals(SearchActivity.class.getName(), screenOf(shadowOf(home).getNextStartedActivity()));
    shadowOf(home).clickMenuItem(R.id.action_account);
    assertEquals(AccountActivity.class.getName(), screenOf(shadowOf(home).getNextStartedActivity()));
  }

  // Account: signed in

  @Test
  public void accountSignedInShowsTheEmailRepicksGenresAndSignsOut() {
    Host.prefs("login").edit().putString("status", "yes").putString("type", "email")
        .putString("userEmail", "viewer@example.com").putString("bin", "bin-viewer").putString("pick_genres", "yes").apply();
    Host.prefs("m").edit().putString("m", "no").apply();
    Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
    View settings = account.findViewById(R.id.menu_recycler);
    // Host.findText locates the settings row by its visible label; that row must open genre
    // picking with repick yes.
    Host.findText(settings, account.getString(R.string.preferred_genres)).performClick();
    Intent genres = shadowOf(account).getNextStartedActivity();
    assertEquals(GenrePickerActivity.class.getName(), screenOf(genres));
    assertEquals("yes", genres.getStringExtra("repick"));
    // With checkActivities on, a start whose target cannot be resolved throws instead of being
    // queued; the update row must start nothing at all.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    Host.findText(settings, account.getString(R.string.check_update)).performClick();
    assertNull(shadowOf(account).getNextStartedActivity());
    TextView email = account.findViewById(R.id.email_text);
    assertEquals("viewer@example.com", email.getText().toString());
    // The copy button must put the email on the system clipboard as the first item of the primary
    // clip.
    account.findViewById(R.id.copy_email).performClick();
    assertEquals("viewer@example.com", RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
        .getPrimaryClip().getItemAt(0).getText().toString());

    account.findViewById(R.id.account_action).performClick();
    assertEquals(GenrePickerActivity.class.getName(), screenOf(shadowOf(account).getNextStartedActivity()));
    assertEquals("no", Host.prefs("login").getString("status", ""));
  }

  @Test
  public void accountSignedInWithGoogleSignsOutOfGoogle() {
    // A Google sign-in result is prepared first so a Google session exists to end; after sign-out
    // the saved default account must be gone.
    Host.googleSignInResult("g-4004", "cy@example.com");
    Host.prefs("login").edit().putString("status", "yes").putString("type", "google")
        .putString("userEmail", "cy@example.com").apply();
    Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
    account.findViewById(R.id.account_action).performClick();
    assertEquals(GenrePickerActivity.class.getName(), screenOf(next(account)));
    assertEquals("no", Host.prefs("login").getString("status", ""));
    assertNull(Storage.getInstance(account).getSavedDefaultGoogleSignInAccount());
  }

  // Auth: email register and sign-in

  private static Activity authForm(String email, String password, int button) {
    // Each call builds a fresh AuthActivity, fills both fields and clicks the given button; the
    // caller reads the result, mostly after waiting.
    Activity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
    ((TextView) auth.findViewById(R.id.email)).setText(email);
    ((TextView) auth.findViewById(R.id.password)).setText(password);
    auth.findViewById(button).performClick();
    return auth;
  }

  @Test
  public void authRegistersAndSignsInByEmailThenOpensSplash() {
    // The email has spaces around it; the stored userEmail must come back without them.
    Activity auth = authForm(" fresh.user@mail.example ", "pass1234", R.id.create_account);
    assertEquals(SplashActivity.class.getName(), screenOf(next(auth)));
    assertTrue(auth.isFinishing());
    assertEquals("yes", Host.prefs("login").getString("status", ""));
    assertEquals("fresh.user@mail.example", Host.prefs("login").getString("userEmail", ""));

    // The stored session is cleared so that sign-in must write its own status and bin; bin-viewer
    // belongs to an account the stub already holds.
    Host.prefs("login").edit().clear().apply();
    Activity login = authForm("viewer@example.com", "secret123", R.id.login);
    assertEquals(SplashActivity.class.getName(), screenOf(next(login)));
    assertEquals("bin-viewer", Host.prefs("login").getString("bin", ""));
  }

  @Test
  public void authRefusesATakenEmailAndAWrongPassword() {
    // This email already exists in the stub, so registering it fails with check_email_password,
    // and the button is enabled again for another try.
    Activity again = authForm("viewer@example.com", "pass1234", R.id.create_account);
    assertEquals(again.getString(R.string.check_email_password), dialogTitle());
    assertTrue(again.findViewById(R.id.create_account).isEnabled());

    Activity wrong = authForm("viewer@example.com", "wrong1234", R.id.login);
    assertEquals(wrong.getString(R.string.login_failed), dialogTitle());
    assertNull(shadowOf(wrong).getNextStartedActivity());
    // A failed sign-in must write no status at all, not even no.
    assertFalse(Host.prefs("login").contains("status"));
  }

  @Test
  public void authErrorAnswerOrNoConnectionShowsItsMessage() {
    // Only the email login route fails with 500; the login button must be enabled again after the
    // error dialog.
    StubServer.routes().put("streaming.example/api/app/acc/email/login/", ex -> StubServer.send(ex, 500, "down"));
    Activity failed = authForm("viewer@example.com", "secret123", R.id.login);
    assertEquals(failed.getString(R.string.request_failed), dialogTitle());
    assertTrue(failed.findViewById(R.id.login).isEnabled());

    // Dropping the active network makes the next form show no_internet.
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    Activity offline = authForm("viewer@example.com", "secret123", R.id.login);
    assertEquals(offline.getString(R.string.no_internet), dialogTitle());
  }

  // Genre page: fetching its genre

  @Test
  public void genreFetchesItsTitlesAndKeepsThem() {
    // After the fetch the Drama extra is kept under the lowercase key drama in preferences g.
    Activity genre = Robolectric.buildActivity(GenreActivity.class, new Intent().putExtra("genre", "Drama")).setup().get();
    RecyclerView list = genre.findViewById(R.id.recyclerView);
    // Two children are expected from the stub's Drama list; the wait covers both the fetch and the
    // layout.
    assertTrue(Host.idleUntil(() -> list.getChildCount() == 2, 10000));
    assertEquals("Harbour Lights", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    assertEquals(View.VISIBLE, genre.findViewById(R.id.layout).getVisibility());
    assertTrue(Host.prefs("g").getString("drama", "").contains("The Quiet Orbit"));
  }

  @Test
  public void genreErrorAnswerClosesThePage() {
    // A 500 on the genre route must close the page and show load_failed as a toast.
    StubServer.routes().put(Backend.API + "/api/app/genre/flix/", ex -> StubServer.send(ex, 500, "down"));
    Activity genre = Robolectric.buildActivity(GenreActivity.class, new Intent().putExtra("genre", "Drama")).setup().get();
    assertTrue(Host.idleUntil(genre::isFinishing, 10000));
    assertEquals(genre.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
  }

  // Saved grid

  @Test
  public void savedGridOpensTheTappedGenresPage() {
    Activity saved = Robolectric.buildActivity(SavedActivity.class).setup().get();
    RecyclerView grid = saved.findViewById(R.id.recyclerView);
    // An explicit measure and layout make the RecyclerView create its item views, so findText can
    // reach the Drama label.
    grid.measure(0, 0);
    grid.layout(0, 0, 1000, 2000);
    View drama = Host.findText(grid, "Drama");
    ((View) drama.getParent()).performClick();
    // The tap on the label's parent opens CategoryActivity; the same intent is fed to a new
    // activity so that page's own fetch can be checked.
    Intent page = shadowOf(saved).getNextStartedActivity();
    assertEquals(CategoryActivity.class.getName(), screenOf(page));
    Activity genre = Robolectric.buildActivity(CategoryActivity.class, page).setup().get();
    RecyclerView rows = genre.findViewById(AppResources.ViewIds.movieRecycler);
    assertTrue(Host.idleUntil(() -> rows.getChildCount() == 2, 10000));
    assertNotNull(Host.findText(rows, "The Quiet Orbit"));
  }
}
