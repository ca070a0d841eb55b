/*
 * Robolectric tests for SubtitleDownloadActivity, which is started with title, kind and ep extras.
 * The rows helper waits for the subtitle list to hold the expected count, lays it out, and
 * flattens each laid-out row into one string of its visible texts. The tests compare those strings
 * with the stub answers for a movie, for an episode whose title names a season, and for one whose
 * title does not. A final test replaces the search route with an empty 200 answer, checks the
 * snackbar error, calls ensureStarted, and taps the snackbar action to load the list.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.nordano.android.activity.SubtitleDownloadActivity;
import com.nordano.android.stub.InfoPageEndpoints;
import com.nordano.android.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The subtitle search: OpenSubtitles results for a movie or an episode, with a retry on an error. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleSearchTest {

  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
  }

  @After
  public void tearDown() {
    StubServer.ensureStarted();
  }

  private static Activity search(String title, String kind, String ep) {
    // The call to setup() takes the activity through create, start and resume, so the search
    // starts as the activity comes up.
    return Robolectric.buildActivity(SubtitleDownloadActivity.class, new Intent()
        .putExtra("title", title).putExtra("kind", kind).putExtra("ep", ep)).setup().get();
  }

  private static String text(View root, int id) {
    View v = root.findViewById(id);
    // A hidden field adds an empty string. For a movie row the season and episode views give "",
    // and the extra spaces this leaves are collapsed later.
    return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
  }

  /** Each listed subtitle as its visible texts, once the list holds count rows. */
  private static List<String> rows(Activity screen, int count) {
    RecyclerView list = screen.findViewById(AppResources.ViewIds.subtitleList);
    // The test waits for exactly count items, and then measures the height as exactly 1920 before
    // layout. getChildCount only counts views that were laid out, so rows that do not fit would be
    // missing from the result.
    assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count, 10000));
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 1920);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      // Example: a movie row joins name, "English", ".srt", "", "" and "Downloads: 1520". The run
      // of spaces that leaves is collapsed by replaceAll into "… English .srt Downloads: 1520".
      rows.add(String.join(" ", text(row, AppResources.ViewIds.subFileName), text(row, AppResources.ViewIds.languageName),
          text(row, AppResources.ViewIds.subFormat), text(row, AppResources.ViewIds.season),
          text(row, AppResources.ViewIds.episode), text(row, AppResources.ViewIds.downloads)).replaceAll(" +", " "));
    }
    return rows;
  }

  @Test
  public void movieSearchListsItsSubtitles() {
    Activity screen = search("Harbour Lights", "movie", "");
    assertEquals(List.of("Harbour.Lights.2021.English.srt English .srt Downloads: 1520",
        "Harbour.Lights.2021.Norwegian.srt Norwegian .srt Downloads: 310"), rows(screen, 2));
    assertEquals("2", text(screen.getWindow().getDecorView(), AppResources.ViewIds.subtitleCount));
    assertEquals("Harbour Lights", text(screen.getWindow().getDecorView(), AppResources.ViewIds.subtitleTitle));
  }

  @Test
  public void episodeSearchTakesTheSeasonFromTheTitleOrListsEverySeason() {
    // When the title carries "Season 1", only S01E02 is listed. Without a season in the title,
    // episode 1 of every season comes back, which here is S01E01 and S02E01.
    assertEquals(List.of("The.Quiet.Orbit.S01E02.English.srt English .srt S01 EP02 Downloads: 880"),
        rows(search("The Quiet Orbit: Season 1", "tv", "Episode 2"), 1));
    assertEquals(List.of("The.Quiet.Orbit.S01E01.English.srt English .srt S01 EP01 Downloads: 880",
        "The.Quiet.Orbit.S02E01.English.srt English .srt S02 EP01 Downloads: 880"),
        rows(search("The Quiet Orbit", "tv", "Episode 1"), 2));
  }

  @Test
  public void answerThatIsNoListOffersARetryThatLoadsTheList() {
    // The route key holds the title as given, space included.
    String route = InfoPageEndpoints.SUBTITLES + "/search/query-Harbour Lights";
    // A 200 answer with an empty body is not a list, so the screen is expected to offer a retry
    // instead of rows.
    StubServer.routes().put(route, ex -> StubServer.send(ex, 200, ""));
    Activity screen = search("Harbour Lights", "movie", "");
    View decor = screen.getWindow().getDecorView();
    int action = com.google.android.material.R.id.snackbar_action;
    assertTrue(Host.idleUntil(() -> Host.find(decor, action) != null, 10000));
    assertEquals(screen.getString(AppResources.StringIds.subtitleLoadError),
        ((TextView) Host.find(decor, com.google.android.material.R.id.snackbar_text)).getText().toString());
    // ensureStarted runs before the tap, so the retried request gets the normal answer of two
    // subtitles.
    StubServer.ensureStarted();
    View retry = Host.find(decor, action);
    assertNotNull(retry);
    retry.performClick();
    assertEquals(2, rows(screen, 2).size());
  }
}
