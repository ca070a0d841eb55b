/*
 * Drives the launch gate and the routing screen against the stub server and checks which screen
 * each case leads to and what gets stored. Tests vary the stub config, stored prefs or network
 * state, start a screen, then read the intent it starts through next(). Backend.config() is one
 * mutable map shared by all tests. setUp copies it and tearDown puts the copy back, so edits such
 * as adding "maintenance" or removing "latestVersionCode" do not carry into later tests.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.MainActivity;
import com.nordano.android.activity.MaintenanceActivity;
import com.nordano.android.activity.OpenMainRetryActivity;
import com.nordano.android.activity.UpdateActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.StubServer;
import com.nordano.android.util.miscellaneous.OpenNordaNo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.LinkedHashMap;
import java.util.Map;

/** The launch gate and the routing screen, with the stub server behind them. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

  private Map<String, Object> savedConfig;

  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
    // A separate LinkedHashMap, so later edits to the live config do not change the saved copy.
    savedConfig = new LinkedHashMap<>(Backend.config());
  }

  @After
  public void tearDown() {
    // Clearing first also drops keys a test added, and putAll brings back any it removed.
    Backend.config().clear();
    Backend.config().putAll(savedConfig);
    StubServer.ensureStarted();
  }

  private static Intent next(Activity screen) {
    // peek leaves the intent in place while waiting, and getNextStartedActivity then takes it. If
    // nothing starts within 10000, the result is null and the caller's getComponent fails.
    Host.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
    return shadowOf(screen).getNextStartedActivity();
  }

  @Test
  public void launchStoresConfigAndOpensTheRoutingScreen() {
    Activity gate = Robolectric.buildActivity(OpenNordaNo.class).setup().get();
    Intent next = next(gate);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    // A normal launch stores the search path from the config in the "web" prefs.
    assertEquals("https://media.example/search/", Host.prefs("web").getString("search-path", ""));
  }

  @Test
  public void maintenanceShowsItsTitleAndMessage() {
    // With "maintenance" set to "yes", the gate opens the maintenance screen, passing the title
    // the stub config holds.
    Backend.config().put("maintenance", "yes");
    Intent next = next(Robolectric.buildActivity(OpenNordaNo.class).setup().get());
    assertEquals(MaintenanceActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("Down for maintenance", next.getStringExtra("title"));
  }

  @Test
  public void vpnIsBlockedWhenTheConfigSaysSo() {
    // The block needs both the "v_switch" setting at "active" and the first network reporting a
    // VPN transport.
    Host.prefs("s").edit().putString("v_switch", "active").apply();
    ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
    shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
    shadowOf(cm).setNetworkCapabilities(cm.getAllNetworks()[0], vpn);
    Intent next = next(Robolectric.buildActivity(OpenNordaNo.class).setup().get());
    assertEquals(MaintenanceActivity.class.getName(), next.getComponent().getClassName());
    // The VPN case reuses the maintenance screen with the app's own blocked title rather than a
    // config title.
    assertEquals(RuntimeEnvironment.getApplication().getString(res.R.string.vpn_blocked_title),
        next.getStringExtra("title"));
  }

  @Test
  public void newerRequiredVersionOpensTheUpdateScreen() {
    // Version codes of 30 and 28 must send the gate to the update screen with "req" true.
    Backend.config().put("latestVersionCode", "30");
    Backend.config().put("lowestVersionCodeSuggested", "28");
    Intent next = next(Robolectric.buildActivity(OpenNordaNo.class).setup().get());
    assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("req", false));
  }

  @Test
  public void errorAnswerOpensTheRetryScreen() {
    // A 500 from the credentials endpoint sends the gate to the retry screen instead of routing
    // on.
    StubServer.routes().put(Backend.API + "/api/app/creds/", ex -> StubServer.send(ex, 500, "down"));
    Intent next = next(Robolectric.buildActivity(OpenNordaNo.class).setup().get());
    assertEquals(OpenMainRetryActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void configWithoutVersionShowsTheConfigError() {
    // Without "latestVersionCode" no screen is asserted; the test passes once any dialog is shown.
    Backend.config().remove("latestVersionCode");
    Robolectric.buildActivity(OpenNordaNo.class).setup();
    assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
  }

  @Test
  public void savedCrashReportIsUploadedAndCleared() {
    // A crash report saved in the "appCrash" prefs is sent at launch. The test waits for the
    // stored value to become empty, then finds its ERROR_TYPE on the back end.
    Host.prefs("appCrash").edit().putString("appCrash", "{\"ERROR_TYPE\":\"java.lang.IllegalStateException\"}").apply();
    Robolectric.buildActivity(OpenNordaNo.class).setup();
    assertTrue(Host.idleUntil(() -> Host.prefs("appCrash").getString("appCrash", "").isEmpty(), 10000));
    assertEquals("java.lang.IllegalStateException",
        ((Map<?, ?>) Backend.data().get("lastCrashReport")).get("ERROR_TYPE"));
  }

  @Test
  public void premiumBinIsStoredAsNewPremium() {
    // The routing screen, not the gate, is started here. A signed-in bin the stub marks premium
    // leads to the main screen with "pre" status "new" and p_bol true.
    Host.prefs("login").edit().putString("status", "yes").putString("bin", "bin-premium-test").apply();
    Backend.makePremium("bin-premium-test");
    Intent next = next(Robolectric.buildActivity(MainActivity.class).setup().get());
    assertEquals(AllActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("new", Host.prefs("pre").getString("status", ""));
    assertTrue(Host.prefs("pre").getBoolean("p_bol", false));
  }

  @Test
  public void binNotPremiumAfterPremiumIsMarkedExpired() {
    Host.prefs("login").edit().putString("status", "yes").putString("bin", "bin-viewer").apply();
    // "log_bol" true and a bin that is not premium lead to the "expired" status.
    Host.prefs("pre").edit().putBoolean("log_bol", true).apply();
    Intent next = next(Robolectric.buildActivity(MainActivity.class).setup().get());
    assertEquals(AllActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("expired", Host.prefs("pre").getString("status", ""));
  }

  @Test
  public void binHoldingTheOldStoreAddressIsRefused() {
    // A bin value holding a full store address rather than a bin id signs the user out ("status"
    // becomes "no") and sends them back to the gate.
    Host.prefs("login").edit().putString("status", "yes").putString("bin", "https://api.jsonbin.io/v3/b/x").apply();
    Intent next = next(Robolectric.buildActivity(MainActivity.class).setup().get());
    assertEquals(OpenNordaNo.class.getName(), next.getComponent().getClassName());
    assertEquals("no", Host.prefs("login").getString("status", ""));
    assertNotNull(next);
  }
}
