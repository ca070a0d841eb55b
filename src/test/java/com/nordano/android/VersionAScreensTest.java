/*
 * Drives two screens of the a/ package under Robolectric without any back end. The settings test
 * clicks radio buttons on JActivity and reads the stored values back through PlayerSettingsUtil.
 * It then opens a second JActivity to see those choices restored. The update tests seed the
 * application's shared preferences before building QActivity, since what they store decides the
 * screen's mode. The tests then check the title, the buttons and the intent the screen starts.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordano.android.a.JActivity;
import com.nordano.android.a.QActivity;
import com.nordano.android.activity.MainActivity;
import com.nordano.android.util.PlayerSettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.R;

/** Screens of the other version (a/) that need no back end: player settings and the update screen. */
@RunWith(RobolectricTestRunner.class)
public class VersionAScreensTest {

  /**
   * Every call returns the same application object, so preferences written through it are the ones
   * the activities under test later read.
   */
  private static Context app() {
    return RuntimeEnvironment.getApplication();
  }

  @Test
  public void playerSettingsAreStoredAndShownOnReopen() {
    // setup() takes the activity through creation and resume, so its views exist before the clicks
    // below.
    Activity settings = Robolectric.buildActivity(JActivity.class).setup().get();
    settings.findViewById(R.id.o3).performClick();
    settings.findViewById(R.id.h0).performClick();
    settings.findViewById(R.id.T).performClick();
    // The three clicks must store their values at once, because these reads follow them with no
    // further lifecycle step.
    assertEquals(1, PlayerSettingsUtil.getStreamingQuality(app()));
    assertEquals(4, PlayerSettingsUtil.getDownloadQuality(app()));
    assertEquals(1, PlayerSettingsUtil.getCutoutMode(app()));
    assertEquals(settings.getString(R.string.z3), ((TextView) settings.findViewById(R.id.n3)).getText().toString());

    // A fresh second instance shows the choices come back from storage, not from the first
    // instance's views.
    Activity reopened = Robolectric.buildActivity(JActivity.class).setup().get();
    assertEquals(R.id.o3, ((RadioGroup) reopened.findViewById(R.id.q3)).getCheckedRadioButtonId());
    assertEquals(R.id.h0, ((RadioGroup) reopened.findViewById(R.id.i0)).getCheckedRadioButtonId());
    assertEquals(settings.getString(R.string.t0), ((TextView) reopened.findViewById(R.id.f0)).getText().toString());
  }

  @Test
  public void secondaryChoiceZeroIsShownAndStoredAsTwo() {
    // A stored 0 is not one of the screen's choices; opening the screen must show d0 and leave 2
    // stored, as the two asserts require.
    PlayerSettingsUtil.setDownloadQuality(app(), 0);
    Activity settings = Robolectric.buildActivity(JActivity.class).setup().get();
    assertEquals(R.id.d0, ((RadioGroup) settings.findViewById(R.id.i0)).getCheckedRadioButtonId());
    assertEquals(2, PlayerSettingsUtil.getDownloadQuality(app()));
  }

  @Test
  public void requiredUpdateOpensTheWebsiteDownloadAndCannotBeSkipped() {
    // The website preference gives the base the update button builds on; the expected target is
    // that base followed by /apk.
    app().getSharedPreferences("website", Context.MODE_PRIVATE).edit()
        .putString("website", "https://www.media-app.example").apply();
    // No update value is stored in preferences s, so the screen shows its required mode with the
    // continue button gone.
    Activity update = Robolectric.buildActivity(QActivity.class).setup().get();
    assertEquals(update.getString(R.string.update_required),
        ((TextView) update.findViewById(R.id.title)).getText().toString());
    assertEquals(View.GONE, update.findViewById(R.id.continue_button).getVisibility());
    update.findViewById(R.id.update_button).performClick();
    assertEquals("https://www.media-app.example/apk", shadowOf(update).getNextStartedActivity().getDataString());
    // Back must not close a required update, so the activity is still not finishing afterwards.
    update.onBackPressed();
    assertTrue(!update.isFinishing());
  }

  @Test
  public void optionalUpdateCanContinueToTheApp() {
    // The value opt under key update in preferences s selects the optional mode, where continue is
    // offered.
    app().getSharedPreferences("s", Context.MODE_PRIVATE).edit().putString("update", "opt").apply();
    Activity update = Robolectric.buildActivity(QActivity.class).setup().get();
    assertEquals(update.getString(R.string.update_optional),
        ((TextView) update.findViewById(R.id.title)).getText().toString());
    update.findViewById(R.id.continue_button).performClick();
    Intent next = shadowOf(update).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    // Only one start is queued: once the main screen's intent is taken, the queue is empty.
    assertNull(shadowOf(update).getNextStartedActivity());
  }
}
