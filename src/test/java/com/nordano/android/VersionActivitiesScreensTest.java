/*
 * Starts activities/ screens with Robolectric and checks behaviour that does not depend on a back
 * end answer. Each test looks at one of these: extras shown, offline routing, list and grid modes,
 * a signed-out account, and the sign-in form's field check. setUp starts the stub and calls
 * Host.install but not Host.online. Tests that need a particular network state therefore set it on
 * the ConnectivityManager shadow themselves. The click helper presses a view and returns the
 * activity that press queued, or null when there is none.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.nordano.android.activities.AccountActivity;
import com.nordano.android.activities.AuthActivity;
import com.nordano.android.activities.GenreActivity;
import com.nordano.android.activities.HomeActivity;
import com.nordano.android.activities.MessageActivity;
import com.nordano.android.activities.SavedActivity;
import com.nordano.android.activities.SplashActivity;
import com.nordano.android.activity.LoginActivity;
import com.nordano.android.fragment.OfflineVideosFragment;
import com.nordano.android.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import res.R;

/** The screens of the other version (activities/) started as Android starts them, where no request is needed. */
@RunWith(RobolectricTestRunner.class)
public class VersionActivitiesScreensTest {

  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
  }

  private static Intent click(Activity screen, View view) {
    view.performClick();
    return shadowOf(screen).getNextStartedActivity();
  }

  /**
   * Throws ClassCastException if the id is not a TextView and NullPointerException if no view
   * under root has it.
   */
  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test
  public void messageShowsTheExtrasAndLeavesToHome() {
    Activity screen = Robolectric.buildActivity(MessageActivity.class, new Intent()
        .putExtra("title", "Closed").putExtra("message", "Back at noon")).setup().get();
    assertEquals("Closed", text(screen.getWindow().getDecorView(), R.id.title));
    assertEquals("Back at noon", text(screen.getWindow().getDecorView(), R.id.message));
    Intent home = click(screen, screen.findViewById(R.id.home_button));
    // Leaving to home means an intent carrying the home category, while the message screen itself
    // finishes.
    assertEquals(Intent.CATEGORY_HOME, home.getCategories().iterator().next());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void splashOfflineOffersOfflineModeOrRetry() {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes the splash find no connection on start, so its dialog is already
    // up once setup() returns.
    shadowOf(cm).setActiveNetworkInfo(null);

    Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals(splash.getString(R.string.no_connection_title), text(dialog.getWindow().getDecorView(), AppResources.ViewIds.labelText));
    // In this no-connection dialog the positive button chooses offline mode and the negative one
    // retries, the reverse of the request error dialog.
    Intent offline = click(splash, dialog.findViewById(AppResources.ViewIds.positiveButton));
    assertEquals(HomeActivity.class.getName(), offline.getComponent().getClassName());
    assertEquals("yes", offline.getStringExtra("offline"));

    // A second splash gets its own dialog; retry must restart SplashActivity and finish this one.
    splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    Intent retry = click(splash, ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.negativeButton));
    assertEquals(SplashActivity.class.getName(), retry.getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void homeOfflineShowsOnlyTheDownloadsAlsoAfterARotation() {
    ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
        new Intent().putExtra("offline", "yes")).setup();
    AppCompatActivity home = controller.get();
    // The condition never holds, so only the 200 limit ends the call, letting queued work run
    // before the checks.
    Host.idleUntil(() -> false, 200);
    assertEquals(View.GONE, home.findViewById(R.id.app_bar).getVisibility());
    assertEquals(View.GONE, home.findViewById(R.id.bottom_navigation).getVisibility());
    assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof OfflineVideosFragment);

    // recreate() rebuilds the activity as a configuration change does; the offline extra must
    // still hide the bottom bar, and the downloads fragment must not be added twice.
    AppCompatActivity rotated = controller.recreate().get();
    assertEquals(View.GONE, rotated.findViewById(R.id.bottom_navigation).getVisibility());
    assertEquals(1, rotated.getSupportFragmentManager().getFragments().stream()
        .filter(f -> f instanceof OfflineVideosFragment).count());
  }

  @Test
  public void savedShowsTheGenreGridAndBackCloses() {
    Activity saved = Robolectric.buildActivity(SavedActivity.class).setup().get();
    RecyclerView grid = saved.findViewById(R.id.recyclerView);
    // The grid must hold 18 genres without any request being made.
    assertEquals(18, grid.getAdapter().getItemCount());
    saved.findViewById(R.id.backButton).performClick();
    assertTrue(saved.isFinishing());
  }

  @Test
  public void genreShowsItsSavedTitlesAndSwitchesToGrid() {
    // A one-title drama list is put in preferences g, so the page can show it without fetching.
    RuntimeEnvironment.getApplication().getSharedPreferences("g", Context.MODE_PRIVATE).edit()
        .putString("drama", "[{\"title\":\"Quiet Harbour\",\"type\":\"Movie\",\"year\":\"2021\",\"poster\":\"\",\"link\":\"x\"}]").apply();
    Activity genre = Robolectric.buildActivity(GenreActivity.class,
        new Intent().putExtra("genre", "Drama")).setup().get();
    RecyclerView list = genre.findViewById(R.id.recyclerView);
    // Measure and layout give the list the children that getChildAt reads.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
    assertEquals("Drama", text(genre.getWindow().getDecorView(), R.id.toolbar_title));
    assertEquals("Quiet Harbour", text(list.getChildAt(0), R.id.title));

    // Tapping the layout toggle must switch the list to a grid and store true under pref in
    // preferences pref.
    genre.findViewById(R.id.layout).performClick();
    assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
    assertEquals("true", RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE)
        .getString("pref", ""));
  }

  @Test
  public void accountSignedOutOffersSignIn() {
    // With no login status stored, the action reads login, the email is hidden and the action
    // opens LoginActivity.
    Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
    TextView action = account.findViewById(R.id.account_action);
    assertEquals(account.getString(R.string.login), action.getText().toString());
    assertEquals(View.GONE, account.findViewById(R.id.email_text).getVisibility());
    assertEquals(LoginActivity.class.getName(), click(account, action).getComponent().getClassName());
  }

  @Test
  public void authChecksTheFieldsBeforeAnyRequest() {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // The active network is given the internet capability, so any connection check passes and the
    // field check alone decides.
    NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
    shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    Activity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
    ((TextView) auth.findViewById(R.id.email)).setText("someone@mail.example");
    ((TextView) auth.findViewById(R.id.password)).setText("short");
    // A five-letter password must fail the local check: the dialog shows check_email_password and
    // the button stays enabled.
    auth.findViewById(R.id.login).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals(auth.getString(R.string.check_email_password),
        text(dialog.getWindow().getDecorView(), AppResources.ViewIds.labelText));
    assertTrue(auth.findViewById(R.id.login).isEnabled());
  }
}
