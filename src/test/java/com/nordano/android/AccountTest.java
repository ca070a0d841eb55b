/*
 * Robolectric tests that drive the sign-in, account, player-settings and premium screens and check
 * what they start, show and store. The server runs through StubServer, and its state is read and
 * changed through the shared map Backend.data(). Stored results are read through Host.prefs. Small
 * helpers wait for started activities, visible text and dialog messages, because many results
 * appear only after a server reply. Tests that change shared server data, such as the premium
 * offer or a route, put it back in a finally block so later tests see the usual state.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.nordano.android.activity.AccountActivity;
import com.nordano.android.activity.ExperienceActivity;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.activity.GetStartedActivity;
import com.nordano.android.activity.LoginActivity;
import com.nordano.android.activity.MainActivity;
import com.nordano.android.activity.PremiumActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.StubServer;
import com.nordano.android.util.PlayerSettingsUtil;
import com.nordano.android.util.miscellaneous.OpenNordaNo;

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

/** Sign-in (Google and email), the account screen, player settings and premium plans, with the stub behind them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

  /**
   * Runs before every test. Tests that need no network call offline() after this, which overrides
   * the online state set here.
   */
  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
    Host.online();
  }

  private static Intent next(Activity screen) {
    // The start can come only after a server reply, so this polls the start queue first.
    // getNextStartedActivity then removes the oldest started intent, so a second call returns the
    // start after it.
    Host.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
    return shadowOf(screen).getNextStartedActivity();
  }

  private static String screenOf(Intent intent) {
    // Compares class names as strings, which also covers activities from the Google sign-in
    // library that the test does not import.
    return intent.getComponent().getClassName();
  }

  /** Whether a view under root shows this text (snackbars sit in the screen's own views). */
  private static boolean shows(View root, String text) {
    // Depth-first search that stops at the first match. A matching TextView counts only if
    // isShown, meaning it and all its ancestors are visible, so a hidden copy of the same text
    // does not pass.
    if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
      return root.isShown();
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        if (shows(((ViewGroup) root).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean showsText(Activity screen, int stringId) {
    // The text is resolved from the screen's resources first, and then the whole decor view is
    // searched again on each poll. Returns false if the wait runs out before the text appears.
    String text = screen.getString(stringId);
    return Host.idleUntil(() -> shows(screen.getWindow().getDecorView(), text), 10000);
  }

  /** The message of the dialog last shown (ActionDialog puts it in titleText). */
  private static String dialogMessage() {
    // A dialog can already be the latest one before its content is inflated, so this waits until
    // it is showing and has a titleText view, then reads that view's text.
    Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.titleText) != null, 10000);
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.titleText)).getText().toString();
  }

  private static Map<String, Object> account(String email) {
    // Linear scan by exact e-mail. It returns null when no account matches, so a caller that
    // chains .get() on the result fails with a NullPointerException.
    for (Object a : (List<?>) Backend.data().get("accounts")) {
      if (email.equals(((Map<?, ?>) a).get("email"))) {
        @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) a;
        return m;
      }
    }
    return null;
  }

  private static void offline() {
    // With no active network info, ConnectivityManager reports no connection for the rest of the
    // test.
    shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
  }

  /** Taps the Google button and answers the library's sign-in intent with this result. */
  private static Activity signInWithGoogle(int resultCode, Intent result) {
    // Each call builds a new GetStartedActivity. The click must start the library's
    // SignInHubActivity, and its answer is fed back with receiveResult as if that activity had
    // finished. The screen is returned so the caller can wait on what it starts next.
    Activity screen = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
    screen.findViewById(AppResources.ViewIds.google_sign_in_button).performClick();
    Intent signIn = shadowOf(screen).getNextStartedActivity();
    assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", screenOf(signIn));
    shadowOf(screen).receiveResult(signIn, resultCode, result);
    return screen;
  }

  // Job 1: Sign in with Google

  @Test
  public void googleSignInStoresTheLoginAndOpensTheMainScreen() {
    // The server creates an account linked to this Google id. Its bin must end up in the login
    // prefs, and the id must be stored on that account.
    Activity screen = signInWithGoogle(Activity.RESULT_OK, Host.googleSignInResult("g-1001", "ann@example.com"));
    assertEquals(MainActivity.class.getName(), screenOf(next(screen)));
    assertEquals("yes", Host.prefs("login").getString("status", ""));
    assertEquals("google", Host.prefs("login").getString("type", ""));
    assertEquals("ann@example.com", Host.prefs("login").getString("userEmail", ""));
    assertEquals(account("ann@example.com").get("bin"), Host.prefs("login").getString("bin", ""));
    assertEquals("g-1001", account("ann@example.com").get("googleId"));
  }

  @Test
  public void googleSignInWithoutAnAccountOrRefusedShowsTheFailure() {
    // An empty result intent carries no signed-in account, so the app treats it as a failure.
    Activity noAccount = signInWithGoogle(Activity.RESULT_OK, new Intent());
    assertTrue(showsText(noAccount, AppResources.StringIds.sign_in_failed));
    // viewer@example.com holds a password account: the server refuses a Google sign-in for it.
    Activity refused = signInWithGoogle(Activity.RESULT_OK, Host.googleSignInResult("g-2002", "viewer@example.com"));
    assertTrue(showsText(refused, AppResources.StringIds.sign_in_failed));
    // Neither failure starts a screen or writes a status key.
    assertNull(shadowOf(refused).getNextStartedActivity());
    assertFalse(Host.prefs("login").contains("status"));
  }

  @Test
  public void offlineGoogleSignInShowsNoConnectionAndStartsNothing() {
    offline();
    Activity screen = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
    screen.findViewById(AppResources.ViewIds.google_sign_in_button).performClick();
    // The assertNull below covers both taps, because the Google tap has left no started intent in
    // the queue either.
    assertTrue(showsText(screen, AppResources.StringIds.no_internet));
    screen.findViewById(AppResources.ViewIds.login_button).performClick();
    assertNull(shadowOf(screen).getNextStartedActivity());
  }

  @Test
  public void otherWaysOpensTheEmailLoginAndNonUsersSeeTheAnnouncement() {
    // These prefs are written before the screen is built because the announcement dialog appears
    // during setup(), and getLatestDialog reads that dialog.
    Host.prefs("m").edit().putString("m", "no").apply();
    Host.prefs("nn").edit().putString("ann_nonuser", "Sign in to keep your watchlist.").apply();
    Activity screen = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
    Dialog announcement = ShadowDialog.getLatestDialog();
    assertEquals("Sign in to keep your watchlist.",
        ((TextView) announcement.findViewById(AppResources.ViewIds.announcementText)).getText().toString());
    screen.findViewById(AppResources.ViewIds.login_button).performClick();
    assertEquals(LoginActivity.class.getName(), screenOf(shadowOf(screen).getNextStartedActivity()));
  }

  // Job 2: Register and sign in by email

  private static Activity emailForm(String email, String password, int button) {
    // Puts the e-mail in s0 and the password in z2 exactly as given, clicks the button id passed
    // in (T or M1 in these tests), and returns without waiting.
    Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
    ((EditText) screen.findViewById(AppResources.ViewIds.s0)).setText(email);
    ((EditText) screen.findViewById(AppResources.ViewIds.z2)).setText(password);
    screen.findViewById(button).performClick();
    return screen;
  }

  @Test
  public void registerByEmailStoresTheLoginAndOpensTheMainScreen() {
    // The input has spaces at both ends. The stored userEmail and the server account both hold the
    // trimmed address.
    Activity screen = emailForm(" new.user@mail.example ", "pass1234", AppResources.ViewIds.T);
    assertEquals(MainActivity.class.getName(), screenOf(next(screen)));
    assertEquals("email", Host.prefs("login").getString("type", ""));
    assertEquals("new.user@mail.example", Host.prefs("login").getString("userEmail", ""));
    assertEquals(account("new.user@mail.example").get("bin"), Host.prefs("login").getString("bin", ""));
  }

  @Test
  public void signInByEmailOpensTheMainScreenWithTheAccountsBin() {
    // Uses M1 on an account already held by the server, so the bin written to the prefs is that
    // account's existing one.
    Activity screen = emailForm("viewer@example.com", "secret123", AppResources.ViewIds.M1);
    assertEquals(MainActivity.class.getName(), screenOf(next(screen)));
    assertEquals("yes", Host.prefs("login").getString("status", ""));
    assertEquals("bin-viewer", Host.prefs("login").getString("bin", ""));
  }

  @Test
  public void badAddressOrPasswordIsRefusedBeforeAnyRequest() {
    // The account count is taken first so that the last assert shows neither refused form reached
    // the server.
    int accounts = ((List<?>) Backend.data().get("accounts")).size();
    emailForm("not-an-address", "pass1234", AppResources.ViewIds.T);
    assertEquals(RuntimeEnvironment.getApplication().getString(AppResources.StringIds.v1), dialogMessage());
    // A password containing a space is refused with the same v1 message as a malformed address.
    emailForm("short@example.com", "abc 1234", AppResources.ViewIds.T);
    assertEquals(RuntimeEnvironment.getApplication().getString(AppResources.StringIds.v1), dialogMessage());
    assertEquals(accounts, ((List<?>) Backend.data().get("accounts")).size());
  }

  @Test
  public void secondRegisterAndWrongPasswordAreRefused() {
    // next() waits until the first registration reaches MainActivity, so its login prefs are
    // written before clear() removes them.
    next(emailForm("twice@example.com", "pass1234", AppResources.ViewIds.T));
    Host.prefs("login").edit().clear().apply();
    Activity again = emailForm("twice@example.com", "other1234", AppResources.ViewIds.T);
    // Registering the same e-mail again shows F0. Signing in through M1 with a different password
    // shows v1, the same text used for malformed input.
    assertEquals(again.getString(AppResources.StringIds.F0), dialogMessage());
    Activity wrong = emailForm("twice@example.com", "other1234", AppResources.ViewIds.M1);
    assertEquals(wrong.getString(AppResources.StringIds.v1), dialogMessage());
    assertNull(shadowOf(wrong).getNextStartedActivity());
    assertFalse(Host.prefs("login").contains("status"));
  }

  @Test
  public void errorAnswerOrNoConnectionShowsItsMessage() {
    // The login route answers 500 for this block only, and the finally block calls ensureStarted
    // before the offline case runs.
    StubServer.routes().put("streaming.example/api/app/acc/email/login/", ex -> StubServer.send(ex, 500, "down"));
    try {
      emailForm("viewer@example.com", "secret123", AppResources.ViewIds.M1);
      // A 500 answer shows message n, while the offline attempt below shows S1, so the two
      // failures are told apart.
      assertEquals(RuntimeEnvironment.getApplication().getString(AppResources.StringIds.n), dialogMessage());
    } finally {
      StubServer.ensureStarted();
    }
    offline();
    emailForm("viewer@example.com", "secret123", AppResources.ViewIds.M1);
    assertEquals(RuntimeEnvironment.getApplication().getString(AppResources.StringIds.S1), dialogMessage());
  }

  // Job 3: Account screen

  private static void signedInByEmail() {
    // Writes the four keys a finished e-mail sign-in leaves, without a server round trip, so the
    // account and premium screens start signed in.
    Host.prefs("login").edit().putString("status", "yes").putString("type", "email")
        .putString("userEmail", "viewer@example.com").putString("bin", "bin-viewer").apply();
  }

  private static View menuRow(Activity screen, int position) {
    RecyclerView menu = screen.findViewById(AppResources.ViewIds.menu_recycler);
    // The RecyclerView has no size until it is measured and laid out. Forcing a 1000 by 2000
    // layout creates view holders, so findViewHolderForAdapterPosition returns non-null for the
    // first rows.
    menu.measure(0, 0);
    menu.layout(0, 0, 1000, 2000);
    return menu.findViewHolderForAdapterPosition(position).itemView.findViewById(AppResources.ViewIds.item_title);
  }

  @Test
  public void accountScreenShowsTheEmailCopiesItAndSignsOut() {
    signedInByEmail();
    Activity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
    TextView email = screen.findViewById(AppResources.ViewIds.email_text);
    assertEquals("viewer@example.com", email.getText().toString());
    // The copy tap must both fill the clipboard and toast the copied string. account_action, while
    // signed in, signs out: it starts OpenNordaNo and sets status to "no".
    screen.findViewById(AppResources.ViewIds.copy_email).performClick();
    ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("viewer@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals(screen.getString(AppResources.StringIds.copied), ShadowToast.getTextOfLatestToast());
    screen.findViewById(AppResources.ViewIds.account_action).performClick();
    assertEquals(OpenNordaNo.class.getName(), screenOf(next(screen)));
    assertEquals("no", Host.prefs("login").getString("status", ""));
  }

  @Test
  public void googleAccountShowsItsEmailAndSignsOutOfGoogle() {
    // Signing in through the Google flow, rather than writing prefs, makes the library's Storage
    // hold an account. After sign-out, that saved account must be gone as well.
    next(signInWithGoogle(Activity.RESULT_OK, Host.googleSignInResult("g-3003", "bea@example.com")));
    Activity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
    assertEquals("bea@example.com",
        ((TextView) screen.findViewById(AppResources.ViewIds.email_text)).getText().toString());
    screen.findViewById(AppResources.ViewIds.account_action).performClick();
    assertEquals(OpenNordaNo.class.getName(), screenOf(next(screen)));
    assertEquals("no", Host.prefs("login").getString("status", ""));
    assertNull(Storage.getInstance(screen).getSavedDefaultGoogleSignInAccount());
  }

  @Test
  public void googleLoginWithoutAnAccountOnTheDeviceShowsTheDefaultAvatar() {
    // The prefs say Google, but the library stores no account here, so the avatar falls back to
    // default_avatar.
    Host.prefs("login").edit().putString("status", "yes").putString("type", "google")
        .putString("userEmail", "bea@example.com").apply();
    Activity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
    ImageView avatar = screen.findViewById(AppResources.ViewIds.avatar);
    assertEquals(AppResources.DrawableIds.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void settingsRowsOpenTheirScreensWhenTheMenuIsOn() {
    signedInByEmail();
    // Each pref written here is one that a row below reads. The rows are reached by adapter
    // positions 0 to 4, so this test depends on the menu's order.
    Host.prefs("m").edit().putString("m", "no").apply();
    Host.prefs("web").edit().putString("support", "help@media-app.example").apply();
    Host.prefs("website").edit().putString("website_check_update", "https://www.media-app.example/update").apply();
    Host.prefs("login").edit().putString("pick_genres", "yes").apply();
    Activity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
    menuRow(screen, 0).performClick();
    assertEquals(ExperienceActivity.class.getName(), screenOf(shadowOf(screen).getNextStartedActivity()));
    menuRow(screen, 1).performClick();
    Intent genres = shadowOf(screen).getNextStartedActivity();
    assertEquals(GenrePickerActivity.class.getName(), screenOf(genres));
    assertEquals("yes", genres.getStringExtra("repick"));
    menuRow(screen, 2).performClick();
    // Row 2 opens a settings intent that carries this app's package name in
    // Settings.EXTRA_APP_PACKAGE.
    assertEquals(screen.getPackageName(),
        shadowOf(screen).getNextStartedActivity().getStringExtra(Settings.EXTRA_APP_PACKAGE));
    menuRow(screen, 3).performClick();
    assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("mailto:help@media-app.example?"));
    menuRow(screen, 4).performClick();
    // The update link from website_check_update is opened with a ver query appended.
    assertEquals("https://www.media-app.example/update?ver=1.6.4", shadowOf(screen).getNextStartedActivity().getDataString());
    // With no app to open the link, the tap does nothing.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    menuRow(screen, 4).performClick();
    assertNull(shadowOf(screen).getNextStartedActivity());
  }

  @Test
  public void signedOutUserSignsInAndTheMenuIsHiddenWithoutTheSwitch() {
    // No login prefs are set, so the screen is signed out: e-mail and menu are hidden, the website
    // row shows gplay_link, and account_action opens GetStartedActivity.
    Host.prefs("website").edit().putString("gplay_link", "https://play.example/app").apply();
    Activity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
    assertEquals(View.GONE, screen.findViewById(AppResources.ViewIds.email_text).getVisibility());
    assertEquals(View.GONE, screen.findViewById(AppResources.ViewIds.menu_container).getVisibility());
    assertEquals("https://play.example/app",
        ((TextView) screen.findViewById(AppResources.ViewIds.website_text)).getText().toString());
    screen.findViewById(AppResources.ViewIds.website_link).performClick();
    assertEquals("https://play.example/app", shadowOf(screen).getNextStartedActivity().getDataString());
    screen.findViewById(AppResources.ViewIds.account_action).performClick();
    assertEquals(GetStartedActivity.class.getName(), screenOf(shadowOf(screen).getNextStartedActivity()));
  }

  @Test
  public void premiumSheetOpensThePlansAndPremiumShowsActive() {
    // Setting "pre" to "yes" lets premium_title open a sheet. p_bol decides whether the title
    // reads premium_active, and a new activity is built to see the changed value.
    Host.prefs("pre").edit().putString("pre", "yes").putBoolean("p_bol", false).apply();
    Activity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
    screen.findViewById(AppResources.ViewIds.premium_title).performClick();
    ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.premium_button).performClick();
    assertEquals(PremiumActivity.class.getName(), screenOf(shadowOf(screen).getNextStartedActivity()));
    Host.prefs("pre").edit().putBoolean("p_bol", true).apply();
    Activity premium = Robolectric.buildActivity(AccountActivity.class).setup().get();
    assertEquals(premium.getString(AppResources.StringIds.premium_active),
        ((TextView) premium.findViewById(AppResources.ViewIds.premium_title)).getText().toString());
  }

  // Job 4: Player settings

  @Test
  public void playerSettingsAreKeptAndShownAgain() {
    // The choices are checked through PlayerSettingsUtil with no save step, so the screen writes
    // each change as it happens. In this test primaryOption3 gives QUALITY_HIGH, secondaryOption4
    // gives QUALITY_MAX, and the switch gives CUTOUT_MODE_SHORT_EDGES.
    Activity screen = Robolectric.buildActivity(ExperienceActivity.class).setup().get();
    ((RadioGroup) screen.findViewById(AppResources.ViewIds.primaryGroup)).check(AppResources.ViewIds.primaryOption3);
    ((RadioGroup) screen.findViewById(AppResources.ViewIds.secondaryGroup)).check(AppResources.ViewIds.secondaryOption4);
    screen.findViewById(AppResources.ViewIds.toggleSwitch).performClick();
    assertEquals(PlayerSettingsUtil.QUALITY_HIGH, PlayerSettingsUtil.getStreamingQuality(screen));
    assertEquals(PlayerSettingsUtil.QUALITY_MAX, PlayerSettingsUtil.getDownloadQuality(screen));
    assertEquals(PlayerSettingsUtil.CUTOUT_MODE_SHORT_EDGES, PlayerSettingsUtil.getCutoutMode(screen));
    Activity again = Robolectric.buildActivity(ExperienceActivity.class).setup().get();
    assertEquals(AppResources.ViewIds.primaryOption3,
        ((RadioGroup) again.findViewById(AppResources.ViewIds.primaryGroup)).getCheckedRadioButtonId());
    // The secondary choice comes back as label text rather than as a checked button.
    assertEquals(again.getString(AppResources.StringIds.secondaryOption4Text),
        ((TextView) again.findViewById(AppResources.ViewIds.secondaryLabel)).getText().toString());
    assertTrue(((CompoundButton) again.findViewById(AppResources.ViewIds.toggleSwitch)).isChecked());
  }

  // Job 5: Premium plans

  @Test
  public void buyingNotifiesTheServerAndOpensThePaymentPage() {
    signedInByEmail();
    Activity screen = Robolectric.buildActivity(PremiumActivity.class).setup().get();
    View lifetime = screen.findViewById(AppResources.ViewIds.lifetime_button);
    // lifetime_button becomes visible only after the offer arrives, so the click waits for it.
    assertTrue(Host.idleUntil(() -> lifetime.getVisibility() == View.VISIBLE, 10000));
    lifetime.performClick();
    Intent page = next(screen);
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    assertEquals(screen.getString(AppResources.StringIds.lifetime_purchase_url), page.getDataString());
    // The server records each premium notice. The latest one must carry the signed-in e-mail and
    // type, and the click alone must not add the bin to premiumBins.
    List<?> notices = (List<?>) Backend.data().get("premiumRequests");
    Map<?, ?> notice = (Map<?, ?>) notices.get(notices.size() - 1);
    assertEquals("viewer@example.com", notice.get("email"));
    assertEquals("email", notice.get("type"));
    assertFalse(((List<?>) Backend.data().get("premiumBins")).contains("bin-viewer"));
  }

  @Test
  public void refusedNoticeStillOpensThePaymentPage() {
    signedInByEmail();
    // No server account has this e-mail, so the notice is refused, yet the monthly payment page
    // still opens.
    Host.prefs("login").edit().putString("userEmail", "nobody@example.com").apply();
    Activity screen = Robolectric.buildActivity(PremiumActivity.class).setup().get();
    screen.findViewById(AppResources.ViewIds.monthly_button).performClick();
    assertEquals(screen.getString(AppResources.StringIds.monthly_purchase_url), next(screen).getDataString());
  }

  @Test
  public void buyingNeedsASignedInUser() {
    // Without login prefs, the tap toasts login_required_message and starts nothing.
    Activity screen = Robolectric.buildActivity(PremiumActivity.class).setup().get();
    screen.findViewById(AppResources.ViewIds.monthly_button).performClick();
    assertEquals(screen.getString(AppResources.StringIds.login_required_message), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(screen).getNextStartedActivity());
  }

  @Test
  public void philippineSimGetsLocalPlansAndThePageForItsCountry() {
    signedInByEmail();
    // A SIM country of "ph" switches the screen to local plans: monthly is hidden, the local
    // description and three payment methods are shown, and the one-time tap opens the local URL
    // with a redirect toast.
    shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
        .setSimCountryIso("ph");
    Activity screen = Robolectric.buildActivity(PremiumActivity.class).setup().get();
    assertEquals(View.GONE, screen.findViewById(AppResources.ViewIds.monthly_button).getVisibility());
    assertEquals(screen.getString(AppResources.StringIds.local_one_time_description),
        ((TextView) screen.findViewById(AppResources.ViewIds.one_time_description)).getText().toString());
    RecyclerView methods = screen.findViewById(AppResources.ViewIds.one_time_payment_methods);
    assertEquals(3, methods.getAdapter().getItemCount());
    screen.findViewById(AppResources.ViewIds.one_time_button).performClick();
    assertEquals(screen.getString(AppResources.StringIds.local_purchase_url), next(screen).getDataString());
    assertEquals(screen.getString(AppResources.StringIds.purchase_redirect_message), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void lifetimeStaysHiddenWithoutTheFlag() {
    @SuppressWarnings("unchecked")
    Map<String, Object> offer = (Map<String, Object>) Backend.data().get("premiumOffer");
    // Changes the shared offer map in place. The finally block sets "a" back to "true" so later
    // tests still get the lifetime button.
    offer.put("a", "false");
    try {
      Activity screen = Robolectric.buildActivity(PremiumActivity.class).setup().get();
      // A condition that is never true makes idleUntil idle for its whole bound, which gives the
      // offer reply time to arrive before the hidden state is checked.
      Host.idleUntil(() -> false, 1000);
      assertEquals(View.GONE, screen.findViewById(AppResources.ViewIds.lifetime_button).getVisibility());
    } finally {
      offer.put("a", "true");
    }
  }
}
