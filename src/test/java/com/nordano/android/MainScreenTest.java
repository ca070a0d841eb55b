/*
 * Opens the main screen with stored settings prepared by each test and checks the visible tab,
 * toolbar navigation, offline mode and the notices and sheets it shows. Stored prefs persist
 * across opens within a test, so a second open checks one-time behaviour such as notices shown
 * once. The helpers find the single visible fragment and search shown dialogs by text.
 * ShadowDialog.reset clears recorded dialogs so a later check sees only those from the newer open.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.res.AppResources;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nordano.android.activity.AccountActivity;
import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.GetStartedActivity;
import com.nordano.android.activity.PremiumActivity;
import com.nordano.android.activity.SearchActivity;
import com.nordano.android.fragment.HomeFragment;
import com.nordano.android.fragment.OfflineVideosFragment;
import com.nordano.android.fragment.PosterGridFragment;
import com.nordano.android.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its tabs, toolbar, notices and the sheets it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
    // Tests that show notices depend on the online state set here.
    Host.online();
    // The home help sheet has been seen, so a test sees only the notice it sets up.
    Host.prefs("six").edit().putBoolean("home:bol", true).apply();
  }

  private static AllActivity open(Intent intent) {
    AllActivity screen = Robolectric.buildActivity(AllActivity.class, intent).setup().get();
    // The condition is always false and the result is ignored, so the call only gives queued work
    // its 200 bound to run before the screen is checked.
    Host.idleUntil(() -> false, 200);
    return screen;
  }

  private static Fragment shown(AllActivity screen) {
    for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
      // Fragments that are added but hidden fail isVisible, so this returns the one tab in view,
      // or null when none is.
      if (f.isVisible()) {
        return f;
      }
    }
    return null;
  }

  /** The shown dialog holding that text, or null. */
  private static Dialog dialogWith(String text) {
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      // getShownDialogs also keeps dialogs shown earlier and since dismissed, so isShowing limits
      // the search to those still open.
      if (d.isShowing() && Host.findText(d.getWindow().getDecorView(), text) != null) {
        return d;
      }
    }
    return null;
  }

  private static void click(Dialog dialog, int id) {
    dialog.findViewById(id).performClick();
    // A short idle lets the click's effects, such as dismissing or starting a screen, happen
    // before the caller checks them.
    Host.idleUntil(() -> false, 100);
  }

  @Test
  public void tabsSwitchAndTheToolbarOpensSearchAccountAndHelp() {
    AllActivity screen = open(new Intent());
    assertTrue(shown(screen) instanceof HomeFragment);
    ((BottomNavigationView) screen.findViewById(AppResources.ViewIds.bottomNav))
        .setSelectedItemId(AppResources.ViewIds.navPosters);
    Host.idleUntil(() -> shown(screen) instanceof PosterGridFragment, 5000);
    assertTrue(shown(screen) instanceof PosterGridFragment);
    // Exactly one visible fragment shows the previous tab was hidden rather than left showing
    // beside the new one.
    assertEquals(1, screen.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count());

    shadowOf(screen).clickMenuItem(AppResources.ViewIds.menuSearch);
    assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    shadowOf(screen).clickMenuItem(AppResources.ViewIds.menuAccount);
    assertEquals(AccountActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    screen.findViewById(AppResources.ViewIds.helpButton).performClick();
    assertEquals(GetStartedActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void recreatedScreenKeepsItsTabsAndShowsOneAtATime() {
    ActivityController<AllActivity> controller = Robolectric.buildActivity(AllActivity.class, new Intent()).setup();
    // Recreating restores the fragments from saved state, and switching tabs afterwards must still
    // leave only one of them visible.
    AllActivity screen = controller.recreate().get();
    Host.idleUntil(() -> false, 200);
    ((BottomNavigationView) screen.findViewById(AppResources.ViewIds.bottomNav))
        .setSelectedItemId(AppResources.ViewIds.navPosters);
    Host.idleUntil(() -> shown(screen) instanceof PosterGridFragment, 5000);
    assertEquals(1, screen.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count());
  }

  @Test
  public void offlineShowsOnlyTheDownloadsAndBackGoesHome() {
    // The "offline" extra "yes" shows only the downloads fragment, gives it the offline argument,
    // and hides the bottom bar and app bar.
    AllActivity screen = open(new Intent().putExtra("offline", "yes"));
    assertTrue(shown(screen) instanceof OfflineVideosFragment);
    assertTrue(shown(screen).requireArguments().getBoolean("offline"));
    assertEquals(View.GONE, screen.findViewById(AppResources.ViewIds.bottomNav).getVisibility());
    assertEquals(View.GONE, screen.findViewById(AppResources.ViewIds.appBar).getVisibility());

    // Back in offline mode starts a home-category intent and leaves this screen running instead of
    // finishing it.
    screen.getOnBackPressedDispatcher().onBackPressed();
    Intent home = shadowOf(screen).getNextStartedActivity();
    assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    assertFalse(screen.isFinishing());
  }

  @Test
  public void premiumPromptOpensThePremiumSheetAndOnlyForNonPremiumUsers() {
    Host.prefs("m").edit().putString("m", "no").apply();
    // The prompt shows only while p_bol is false. Later, setting it to true hides the prompt on
    // the next open.
    Host.prefs("pre").edit().putString("pre", "yes").putBoolean("p_bol", false).apply();
    AllActivity screen = open(new Intent());
    View prompt = screen.findViewById(AppResources.ViewIds.premiumPrompt);
    assertEquals(View.VISIBLE, prompt.getVisibility());
    prompt.performClick();
    Dialog sheet = ShadowDialog.getLatestDialog();
    // The sheet's premium button both closes the sheet and starts the premium screen.
    click(sheet, AppResources.ViewIds.premium_button);
    assertFalse(sheet.isShowing());
    assertEquals(PremiumActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

    Host.prefs("pre").edit().putBoolean("p_bol", true).apply();
    screen = open(new Intent());
    assertEquals(View.GONE, screen.findViewById(AppResources.ViewIds.premiumPrompt).getVisibility());
  }

  @Test
  public void newPremiumIsWelcomedAndExpiredPremiumLeadsToThePremiumScreen() {
    // Each "pre" status picks a dialog at open: "new" shows the welcome title, and "expired" shows
    // a notice whose action leads through a confirm dialog to the premium screen.
    Host.prefs("pre").edit().putString("status", "new").apply();
    AllActivity screen = open(new Intent());
    assertNotNull(dialogWith(screen.getString(AppResources.StringIds.status_new_title)));

    Host.prefs("pre").edit().putString("status", "expired").apply();
    screen = open(new Intent());
    Dialog status = dialogWith(screen.getString(AppResources.StringIds.status_expired_title));
    click(status, AppResources.ViewIds.action);
    click(ShadowDialog.getLatestDialog(), AppResources.ViewIds.confirm);
    assertEquals(PremiumActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void announcementAndHelpSheetShowOnceEach() {
    // Clearing "six" also drops "home:bol" from setUp, so the help sheet shows alongside the
    // announcement.
    Host.prefs("six").edit().clear().apply();
    Host.prefs("m").edit().putString("m", "no").apply();
    Host.prefs("nn").edit().putString("ann_user", "New titles every Friday").putString("ann_user_title", "News").apply();
    AllActivity screen = open(new Intent());
    assertNotNull(dialogWith("New titles every Friday"));
    assertNotNull(dialogWith(screen.getString(AppResources.StringIds.help_home_title)));

    // The first open stored both notices as seen, so after the reset neither may appear again.
    ShadowDialog.reset();
    open(new Intent());
    assertNull(dialogWith("New titles every Friday"));
    assertNull(dialogWith(screen.getString(AppResources.StringIds.help_home_title)));
  }

  @Test
  public void notificationPermissionIsAskedOnTheThirdLaunch() {
    // The first two opens must show no permission dialog. The third shows it, and tapping allow
    // requests POST_NOTIFICATIONS.
    AllActivity screen = open(new Intent());
    open(new Intent());
    assertNull(dialogWith(screen.getString(AppResources.StringIds.permissionTitle)));
    screen = open(new Intent());
    Dialog ask = dialogWith(screen.getString(AppResources.StringIds.permissionTitle));
    Host.findText(ask.getWindow().getDecorView(), screen.getString(AppResources.StringIds.allowButton)).performClick();
    Host.idleUntil(() -> false, 100);
    assertEquals(Manifest.permission.POST_NOTIFICATIONS,
        shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    screen.onRequestPermissionsResult(154, new String[] {Manifest.permission.POST_NOTIFICATIONS},
        new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(screen.getString(AppResources.StringIds.permissionDenied), ShadowToast.getTextOfLatestToast());

    open(new Intent());
    assertEquals(3, Host.prefs("s").getInt("show_notification", 0));
  }

  @Test
  public void adNoticeIsShownOnceAndTheScreenGoesOnWithoutAnAd() {
    // With "a_open_switch" on and "a_per_min_switch" off, the notice shows once. Its OK button
    // stores "isFirstTime" false, and the next open skips the notice and lands on the home tab.
    Host.prefs("s").edit().putString("a_open_switch", "yes").putString("a_per_min_switch", "no").apply();
    AllActivity screen = open(new Intent());
    Dialog notice = dialogWith(screen.getString(AppResources.StringIds.offlineMessage));
    Host.findText(notice.getWindow().getDecorView(), screen.getString(AppResources.StringIds.okButton)).performClick();
    Host.idleUntil(() -> false, 100);
    assertFalse(Host.prefs("ad_notice_one_time_startup").getBoolean("isFirstTime", true));

    ShadowDialog.reset();
    screen = open(new Intent());
    assertNull(dialogWith(screen.getString(AppResources.StringIds.offlineMessage)));
    assertTrue(shown(screen) instanceof HomeFragment);
  }
}
