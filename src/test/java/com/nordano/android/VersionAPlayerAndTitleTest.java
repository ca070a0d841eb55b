/*
 * Exercises VActivity and TActivity under Robolectric against the stub. It opens a title page from
 * a data extra and lists seasons and episodes. It then chooses a source through SourcePlayTest
 * helpers and checks the intent handed to the player. Other tests cover a movie download, load
 * failures, lost network, retries, timer threads and a stream that never starts. The data extra
 * carries an empty title, so the titles asserted come from the stub's answer. Page reading is
 * shared with TitlePageTest, SourcePlayTest and DownloadTest.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.nordano.android.a.TActivity;
import com.nordano.android.a.VActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.StubServer;
import com.nordano.android.stub.TitleEndpoints;
import com.nordano.android.util.LinkParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Set;

import res.R;

/** The other version's title page (VActivity) and player (TActivity), with the stub behind them. */
@RunWith(RobolectricTestRunner.class)
public class VersionAPlayerAndTitleTest {

  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
    Host.afterLaunchGate();
    Host.online(true);
    // Clears lastStreamRequest so a request left over from an earlier test cannot end a later wait
    // on it.
    Backend.data().remove("lastStreamRequest");
  }

  @After
  public void tearDown() {
    StubServer.ensureStarted();
  }

  /** The title page as a list row starts it: the "data" extra with poster, title and page url. */
  private static VActivity open(String id) {
    // With the title empty, the title shown must come from the page's answer.
    String data = "{\"poster\":\"https://media.example/posters/" + id + ".png\",\"title\":\"\","
        + "\"url\":\"https://media.example/title/" + id + "/\"}";
    return Robolectric.buildActivity(VActivity.class, new Intent().putExtra("data", data)).setup().get();
  }

  private static VActivity loaded(String id) {
    VActivity page = open(id);
    // The test goes on only once content_layout shows.
    assertTrue(Host.idleUntil(() -> TitlePageTest.shown(page, R.id.content_layout), 10000));
    return page;
  }

  /** The series page with its first season's episodes listed. */
  private static RecyclerView episodes(VActivity page) {
    RecyclerView list = page.findViewById(R.id.episode_list);
    // The stub's first season of tt0000003 lists two episodes; the wait needs both the count and
    // the list shown.
    assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
        && TitlePageTest.shown(page, R.id.episode_list), 10000));
    return list;
  }

  /** Taps the second episode's poster, chooses its first source and returns the player's start. */
  private static Intent playSecondEpisode(VActivity page) {
    // Row 1 is the second episode; chooseSource(0) takes the first source offered.
    SourcePlayTest.row(episodes(page), 1).findViewById(R.id.poster).performClick();
    SourcePlayTest.chooseSource(0);
    return SourcePlayTest.nextScreen(page);
  }

  @Test
  public void moviePageShowsItsDetailsAndPlaysTheChosenSource() {
    VActivity page = loaded("tt0000001");
    assertEquals("Harbour Lights", TitlePageTest.text(page, R.id.title));
    // Nine info rows are expected for this movie.
    assertEquals(9, ((RecyclerView) page.findViewById(R.id.info_list)).getAdapter().getItemCount());
    page.findViewById(R.id.play_card).performClick();
    SourcePlayTest.chooseSource(0);
    Intent player = SourcePlayTest.nextScreen(page);
    assertEquals(TActivity.class.getName(), player.getComponent().getClassName());
    // The player's data extra is parsed with LinkParser; video is the chosen stream and type_cw
    // tells movie from tv.
    HashMap<String, String> data = LinkParser.parse(player.getStringExtra("data"));
    assertEquals("https://streaming.example/stream/h1.wav", data.get("video"));
    assertEquals("movie", data.get("type_cw"));
  }

  @Test
  public void seriesPageListsSeasonsAndPlaysAnEpisodeInThePlayer() {
    VActivity page = loaded("tt0000003");
    episodes(page);
    // The spinner lists two seasons.
    assertEquals(2, ((Spinner) page.findViewById(R.id.season_spinner)).getCount());
    Intent player = playSecondEpisode(page);
    assertEquals(TActivity.class.getName(), player.getComponent().getClassName());
    HashMap<String, String> data = LinkParser.parse(player.getStringExtra("data"));
    assertEquals("https://streaming.example/stream/s1e2.wav", data.get("video"));
    assertEquals("tv", data.get("type_cw"));
  }

  @Test
  public void movieDownloadEndsDoneOnThePage() throws ReflectiveOperationException {
    // A new download process and the notification permission are set up before the page starts.
    Host.newDownloadProcess();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    VActivity page = loaded("tt0000001");
    page.findViewById(R.id.download_card).performClick();
    SourcePlayTest.chooseSource(0);
    ImageView status = page.findViewById(R.id.download_status);
    // serveUntil, with a longer limit, waits for the downloaded icon on the status view.
    assertTrue(Host.serveUntil(() -> DownloadTest.showsIcon(status, R.drawable.ic_downloaded), 20000));
    NotificationManager notifications = page.getSystemService(NotificationManager.class);
    // Some notification's big text must be the movie title.
    assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
        "Harbour Lights".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)))));
  }

  @Test
  public void playerPlaysTheEpisodeTheTitlePageHandsOver() {
    Intent start = playSecondEpisode(loaded("tt0000003"));
    // Cleared again so the request checked below comes from the player, not from the title page's
    // work.
    Backend.data().remove("lastStreamRequest");
    TActivity player = Robolectric.buildActivity(TActivity.class, start).setup().get();
    assertEquals("The Quiet Orbit", TitlePageTest.text(player, app.res.AppResources.ViewIds.titleText));
    assertEquals("Episode 2", TitlePageTest.text(player, app.res.AppResources.ViewIds.episodeNumberText));
    assertTrue(Host.idleUntil(() -> TitleEndpoints.lastStreamRequest() != null, 10000));
    assertEquals("/stream/s1e2.wav", TitleEndpoints.lastStreamRequest().get("path"));
    // player_progress must reach GONE, polled with runUntil.
    assertTrue(Host.runUntil(() -> player.findViewById(R.id.player_progress).getVisibility() == View.GONE, 10000));
  }

  // The rules and error paths the two screens rest on

  @Test
  public void unknownTitleShowsTheLoadErrorWhoseCloseEndsThePage() {
    VActivity page = open("tt0000999");
    // Waits for a dialog that has the labelText view, so an unrelated dialog does not end the
    // wait.
    assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(app.res.AppResources.ViewIds.labelText) != null, 10000));
    Dialog error = ShadowDialog.getLatestDialog();
    assertEquals(page.getString(R.string.load_failed_title),
        TitlePageTest.text(error, app.res.AppResources.ViewIds.labelText));
    // negativeButton on the error dialog closes the page.
    error.findViewById(app.res.AppResources.ViewIds.negativeButton).performClick();
    assertTrue(page.isFinishing());
  }

  @Test
  public void unknownTitleWithoutNetworkTellsSoAndCloses() {
    // Offline, the unknown title finishes the page with the no_connection toast.
    Host.online(false);
    VActivity page = open("tt0000999");
    assertTrue(Host.idleUntil(page::isFinishing, 10000));
    assertEquals(page.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void failedEpisodeLoadOffersRetry() {
    // A 503 for the episode list first shows episodes_error; after ensureStarted the retry lists
    // both episodes and hides the error.
    StubServer.routes().put(Backend.API + "/api/app/tidy/flix/info/episode/ttl/", ex -> StubServer.send(ex, 503, "busy"));
    VActivity page = loaded("tt0000003");
    assertTrue(Host.idleUntil(() -> TitlePageTest.shown(page, R.id.episodes_error), 10000));
    StubServer.ensureStarted();
    page.findViewById(R.id.episodes_retry).performClick();
    episodes(page);
    assertFalse(TitlePageTest.shown(page, R.id.episodes_error));
  }

  @Test
  public void leavingThePageLeavesNoTimerThreadRunning() throws InterruptedException {
    // Threads alive before the page starts are left out, so only new threads are checked.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    String data = "{\"poster\":\"\",\"title\":\"\",\"url\":\"https://media.example/title/tt0000001/\"}";
    Robolectric.buildActivity(VActivity.class, new Intent().putExtra("data", data)).setup().pause().stop().destroy();
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      // java.util.Timer names its threads Timer- and a number; each new one must end within five
      // seconds after destroy.
      if (!before.contains(t) && t.getName().startsWith("Timer-")) {
        t.join(5000);
        assertFalse(t.isAlive());
      }
    }
  }

  @Test
  public void failedSeasonLoadHidesTheSeasonSection() {
    // With the season list failing, the whole season section goes GONE.
    StubServer.routes().put(Backend.API + "/api/app/tidy/flix/info/season/ttl/", ex -> StubServer.send(ex, 503, "busy"));
    VActivity page = loaded("tt0000003");
    assertTrue(Host.idleUntil(() -> page.findViewById(R.id.season_section).getVisibility() == View.GONE, 10000));
  }

  @Test
  public void streamThatNeverStartsIsToldAfterFiftySeconds() {
    // Player data for a movie whose stream, h2.wav, never starts.
    Intent start = new Intent().putExtra("data", "{\"type_cw\":\"movie\",\"vtt\":\"[]\",\"type\":\"Movie\","
        + "\"year\":\"2021\",\"poster\":\"\",\"title\":\"Harbour Lights\",\"url\":\"https://media.example/title/tt0000001/\","
        + "\"video\":\"https://streaming.example/stream/h2.wav\"}");
    TActivity player = Robolectric.buildActivity(TActivity.class, start).setup().get();
    // Moves the main looper's clock on by 50 seconds, running the delayed tasks due by then; the
    // playback_not_started text must then appear in the window.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
    assertTrue(Host.idleUntil(() -> Host.findText(player.getWindow().getDecorView(),
        player.getString(R.string.playback_not_started)) != null, 10000));
  }
}
