/*
 * Robolectric tests for three screens the launch gate can lead to: a retry screen, an update
 * screen and a maintenance screen. Each test builds the activity with the extras or preferences it
 * reads and clicks views by their AppResources ids through the click helper. It then checks the
 * intent the screen started (its component, extras, action, data or category) or that no activity
 * was started at all.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.res.AppResources;

import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.MainActivity;
import com.nordano.android.activity.MaintenanceActivity;
import com.nordano.android.activity.OpenMainRetryActivity;
import com.nordano.android.activity.UpdateActivity;
import com.nordano.android.util.miscellaneous.OpenNordaNo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens the launch gate routes to: retry, update and maintenance. */
@RunWith(RobolectricTestRunner.class)
public class GateScreensTest {

  /**
   * Clicks the view and takes the next started intent from Robolectric's queue, so each intent is
   * read only once; the result is null when the click started nothing, and the required-update
   * test relies on that.
   */
  private static Intent click(Activity screen, int id) {
    screen.findViewById(id).performClick();
    return shadowOf(screen).getNextStartedActivity();
  }

  @Test
  public void retryGoesBackToTheGateAndOfflineOpensTheMainScreen() {
    Activity retry = Robolectric.buildActivity(OpenMainRetryActivity.class).setup().get();
    assertEquals(OpenNordaNo.class.getName(), click(retry, AppResources.ViewIds.b3).getComponent().getClassName());
    retry = Robolectric.buildActivity(OpenMainRetryActivity.class).setup().get();
    // A new screen is built before this click; f1 must open AllActivity with offline set to "yes",
    // and u4 on the same screen must open a view intent whose data is the string resource D3.
    Intent offline = click(retry, AppResources.ViewIds.f1);
    assertEquals(AllActivity.class.getName(), offline.getComponent().getClassName());
    assertEquals("yes", offline.getStringExtra("offline"));
    Intent link = click(retry, AppResources.ViewIds.u4);
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertEquals(retry.getString(AppResources.StringIds.D3), link.getDataString());
  }

  @Test
  public void requiredUpdateOpensTheWebsiteDownloadAndCannotBeSkipped() {
    RuntimeEnvironment.getApplication().getSharedPreferences("website", Context.MODE_PRIVATE).edit()
        .putString("website", "https://www.media-app.example").apply();
    Activity update = Robolectric.buildActivity(UpdateActivity.class,
        new Intent().putExtra("req", true)).setup().get();
    assertEquals(update.getString(AppResources.StringIds.updateRequired),
        ((TextView) update.findViewById(AppResources.ViewIds.updateMessage)).getText().toString());
    assertEquals("https://www.media-app.example/apk",
        click(update, AppResources.ViewIds.updateButton).getDataString());
    // While req is true the backLayout click must start nothing; with req false the next test
    // expects the same click to open MainActivity.
    assertNull(click(update, AppResources.ViewIds.backLayout));
  }

  @Test
  public void optionalUpdateCanContinueToTheApp() {
    Activity update = Robolectric.buildActivity(UpdateActivity.class,
        new Intent().putExtra("req", false)).setup().get();
    assertEquals(MainActivity.class.getName(),
        click(update, AppResources.ViewIds.backLayout).getComponent().getClassName());
  }

  @Test
  public void maintenanceShowsTheMessageAndLeavesToHome() {
    Activity screen = Robolectric.buildActivity(MaintenanceActivity.class, new Intent()
        .putExtra("title", "Closed").putExtra("message", "Back at noon")).setup().get();
    // The title and message extras must show unchanged in e4 and R1, and s2 must start an intent
    // in the home category, which leaves the app for the launcher.
    assertEquals("Closed", ((TextView) screen.findViewById(AppResources.ViewIds.e4)).getText().toString());
    assertEquals("Back at noon", ((TextView) screen.findViewById(AppResources.ViewIds.R1)).getText().toString());
    Intent home = click(screen, AppResources.ViewIds.s2);
    assertEquals(Intent.CATEGORY_HOME, home.getCategories().iterator().next());
  }
}
