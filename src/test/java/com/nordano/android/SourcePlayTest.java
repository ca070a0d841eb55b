/*
 * Robolectric tests for the play flow on the title page. A title page is opened through
 * TitlePageTest.open. A tap on the play card or on an episode poster brings up a dialog with a
 * source list, and chooseSource taps one row of that list. The tests then check three things: the
 * activity started next, the player details read back through AppHelper.loadPlayerInfo, and the
 * alert shown for a source whose stream is gone. They also check the text color of a row view
 * bound twice, and the toast and closed sheet when the source list fails to load. Every test first
 * starts the stub server and calls Host.online(true).
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.nordano.android.activity.VideoPlayerActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.StubServer;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.LinkParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Choosing a source on the title page resolves it to a stream and opens the player. */
@RunWith(RobolectricTestRunner.class)
public class SourcePlayTest {

  @Before
  public void setUp() {
    // The retry tests in these files show that a later ensureStarted call lets the default answers
    // come back after a route was replaced, so the same call in tearDown keeps an override such as
    // the 500 route below from reaching the next test.
    StubServer.ensureStarted();
    Host.install();
    Host.afterLaunchGate();
    Host.online(true);
  }

  @After
  public void tearDown() {
    StubServer.ensureStarted();
  }

  /** Opens the title page and waits for its details. */
  static Activity page(String id) {
    // The wait for the content layout is needed because callers tap the play card or read the
    // episode list right after this returns, and those views are only usable once the details have
    // loaded.
    Activity page = TitlePageTest.open(id);
    assertTrue(Host.idleUntil(() -> TitlePageTest.shown(page, AppResources.ViewIds.contentLayout), 10000));
    return page;
  }

  /** The bound row at position of a list, laid out if it was not yet. */
  static View row(RecyclerView list, int position) {
    // A position with no bound holder gives null here, for example before the list has been laid
    // out in a test. A width of exactly 1080 and a height of at most 1920 are measured, then the
    // list is laid out, so holders exist for the rows that fit.
    if (list.findViewHolderForAdapterPosition(position) == null) {
      list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
      list.layout(0, 0, 1080, 1920);
    }
    // If the position is still unbound after layout, for example a row past the 1920 pixel height,
    // this throws and the test fails.
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /** Taps the source at position in the sheet the last tap opened. */
  static void chooseSource(int position) {
    // The latest dialog is taken to be the sheet the preceding tap opened. Its source list gets an
    // adapter only later, so the code waits for that before tapping a row.
    Dialog sheet = ShadowDialog.getLatestDialog();
    RecyclerView sources = sheet.findViewById(AppResources.ViewIds.source_list);
    assertTrue(Host.idleUntil(() -> sources.getAdapter() != null, 10000));
    row(sources, position).performClick();
  }

  /**
   * The result of the wait is ignored. If no activity was started, getNextStartedActivity returns
   * null and the caller's getComponent call fails the test. Unlike peekNextStartedActivity,
   * getNextStartedActivity also removes the intent it returns.
   */
  static Intent nextScreen(Activity from) {
    Host.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
    return shadowOf(from).getNextStartedActivity();
  }

  @Test
  public void movieSourceOpensThePlayerWithItsStream() {
    Activity page = page("tt0000001");
    page.findViewById(AppResources.ViewIds.playCard).performClick();
    chooseSource(0);
    assertEquals(VideoPlayerActivity.class.getName(), nextScreen(page).getComponent().getClassName());
    HashMap<String, String> player = AppHelper.loadPlayerInfo(page);
    // The stream, referer and title are what the stub server answers for tt0000001 and its first
    // source.
    assertEquals("https://streaming.example/stream/h1.wav", player.get("video"));
    assertEquals("https://media.example/embed/h1/", player.get("referer"));
    assertEquals("Harbour Lights", player.get("title"));
    assertEquals("movie", player.get("type_cw"));
  }

  @Test
  public void episodeSourceOpensThePlayerWithTheSeasonsEpisodes() {
    Activity page = page("tt0000003");
    RecyclerView episodes = page.findViewById(AppResources.ViewIds.episodeList);
    assertTrue(Host.idleUntil(() -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() == 2, 10000));
    // Tapping row 1 of the two-row list gives the s1e2 stream, and episode_int is expected to read
    // "1", the tapped adapter position.
    row(episodes, 1).findViewById(AppResources.ViewIds.episode_poster).performClick();
    chooseSource(0);
    assertEquals(VideoPlayerActivity.class.getName(), nextScreen(page).getComponent().getClassName());
    HashMap<String, String> player = AppHelper.loadPlayerInfo(page);
    assertEquals("https://streaming.example/stream/s1e2.wav", player.get("video"));
    assertEquals("tv", player.get("type_cw"));
    assertEquals("1", player.get("episode_int"));
    assertEquals("Season 1", player.get("season_number"));
    // The episode map carries the whole season, two entries that match the two rows of the list.
    assertEquals(2, LinkParser.parseMapList(player.get("episodes_map")).size());
  }

  @Test
  public void goneStreamShowsTheSourceAlert() {
    Activity page = page("tt0000001");
    page.findViewById(AppResources.ViewIds.playCard).performClick();
    // Source 1 of tt0000001 is the one whose stream the stub no longer serves, so the sheet is
    // expected to give way to the alert instead of the player.
    chooseSource(1);
    assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.labelText) != null,
        10000));
    assertEquals(page.getString(AppResources.StringIds.source_alert_title),
        TitlePageTest.text(ShadowDialog.getLatestDialog(), AppResources.ViewIds.labelText));
    // A null here means no screen was started, so the gone stream did not reach the player.
    assertNull(shadowOf(page).getNextStartedActivity());
  }

  /** A row view that showed the suggested source and is bound again to another source loses its colors. */
  @Test
  @SuppressWarnings({"rawtypes", "unchecked"})
  public void reboundRowDropsTheSuggestedColors() {
    Activity page = page("tt0000001");
    page.findViewById(AppResources.ViewIds.playCard).performClick();
    RecyclerView sources = ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.source_list);
    assertTrue(Host.idleUntil(() -> sources.getAdapter() != null, 10000));
    RecyclerView.Adapter adapter = sources.getAdapter();
    // A holder is created and bound by hand, so that one view is first bound to position 0, the
    // suggested source, and then to position 1. No layout is needed for this. White is the color
    // expected for an ordinary row.
    RecyclerView.ViewHolder holder = adapter.createViewHolder(sources, 0);
    adapter.bindViewHolder(holder, 0);
    adapter.bindViewHolder(holder, 1);
    assertEquals(Color.WHITE,
        ((TextView) holder.itemView.findViewById(AppResources.ViewIds.item_name)).getCurrentTextColor());
  }

  @Test
  public void sourcesThatFailToLoadAreToldAndTheSheetCloses() {
    // The route is replaced before the page opens, so the first request for the movie's server
    // list gets a 500 answer.
    StubServer.routes().put(Backend.API + "/api/app/tidy/flix/info/server_movie/ttl/", ex -> StubServer.send(ex, 500, "x"));
    Activity page = page("tt0000001");
    page.findViewById(AppResources.ViewIds.playCard).performClick();
    Dialog sheet = ShadowDialog.getLatestDialog();
    // Only after the sheet has stopped showing is the toast checked.
    assertTrue(Host.idleUntil(() -> !sheet.isShowing(), 10000));
    assertEquals(page.getString(AppResources.StringIds.sources_load_failed), ShadowToast.getTextOfLatestToast());
  }
}
