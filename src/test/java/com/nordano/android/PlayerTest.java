/*
 * Tests VideoPlayerActivity, which takes its input from the player info that
 * AppHelper.savePlayerInfo stores, so play saves a map first and then builds the activity. movie
 * and firstEpisode build these maps. The stub back end records the last stream request so tests
 * can check its path and headers. continueWatchingCalls installs routes that capture the add and
 * remove calls the player makes when it is left. setUp clears the recorded request and tearDown
 * removes those routes, so each test starts from the same stub state.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.app.Activity;
import android.view.View;

import app.res.AppResources;

import com.nordano.android.activity.VideoPlayerActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.StubServer;
import com.nordano.android.stub.TitleEndpoints;
import com.nordano.android.util.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The player: the stream with its headers, subtitles and their style, rotation, episodes, errors, progress. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

  @Before
  public void setUp() {
    StubServer.ensureStarted();
    Host.install();
    Host.afterLaunchGate();
    Host.online(true);
    // Cleared so that lastStreamRequest reflects only requests made in this test.
    Backend.data().remove("lastStreamRequest");
  }

  @After
  public void tearDown() {
    // Removes the routes continueWatchingCalls may have installed, so later tests reach the
    // default stub answers.
    StubServer.routes().remove(Backend.API + "/api/app/bin/v3/cw/add/");
    StubServer.routes().remove(Backend.API + "/api/app/bin/v3/cw/remove/");
    StubServer.ensureStarted();
  }

  /** The player data the title page saves for a movie source (InfoActivity.startPlayback). */
  static HashMap<String, String> movie(String hlsId) {
    HashMap<String, String> data = new HashMap<>();
    data.put("type_cw", "movie");
    // vtt is a JSON array string; its order is the order of the subtitle menu rows, so row 0 is
    // the _eng file.
    data.put("vtt", "[\"https://streaming.example/subs/" + hlsId + "_eng.vtt\",\"https://streaming.example/subs/"
        + hlsId + "_nor.vtt\"]");
    data.put("type", "Movie");
    data.put("year", "2021");
    data.put("poster", "https://media.example/posters/tt0000001.png");
    data.put("title", "Harbour Lights");
    data.put("url", "https://media.example/title/tt0000001/");
    data.put("referer", "https://media.example/embed/" + hlsId + "/");
    data.put("video", "https://streaming.example/stream/" + hlsId + ".wav");
    return data;
  }

  static Activity play(HashMap<String, String> data) {
    // The activity is built right after the save and reads the saved info, so the order of these
    // two calls matters.
    AppHelper.savePlayerInfo(RuntimeEnvironment.getApplication(), data);
    return Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
  }

  @Test
  public void playsTheStreamWithItsRefererAndUserAgent() {
    Activity player = play(movie("h1"));
    assertEquals("Harbour Lights", TitlePageTest.text(player, AppResources.ViewIds.titleText));
    // The stream is fetched after setup, so this waits up to 10000 ms for the stub to see it.
    assertTrue(Host.idleUntil(() -> TitleEndpoints.lastStreamRequest() != null, 10000));
    Map<String, String> seen = TitleEndpoints.lastStreamRequest();
    // The stub records the path without the host, together with the Referer from the data and the
    // User-Agent from the defaultUserAgent string.
    assertEquals("/stream/h1.wav", seen.get("path"));
    assertEquals("https://media.example/embed/h1/", seen.get("Referer"));
    assertEquals(player.getString(AppResources.StringIds.defaultUserAgent), seen.get("User-Agent"));
    // progressBar turning GONE marks the stream as loaded.
    assertTrue(Host.runUntil(() -> player.findViewById(AppResources.ViewIds.progressBar).getVisibility() == View.GONE,
        10000));
  }

  private static View control(Activity player, int id) {
    return player.findViewById(id);
  }

  @Test
  public void subtitlesArePickedStyledKeptAndRemoved() {
    Activity player = play(movie("h1"));
    control(player, AppResources.ViewIds.subtitleButton).performClick();
    Dialog menu = ShadowDialog.getLatestDialog();
    RecyclerView list = menu.findViewById(AppResources.ViewIds.subtitleList);
    // Row 0 is h1_eng, following the vtt order.
    assertEquals("h1_eng", TitlePageTest.text(SourcePlayTest.row(list, 0), AppResources.ViewIds.subtitleLabel));
    // Picking row 1 selects h1_nor, which shows a toast and puts that name in the menu's label.
    SourcePlayTest.row(list, 1).performClick();
    assertEquals(player.getString(AppResources.StringIds.subtitleSelected), ShadowToast.getTextOfLatestToast());
    assertEquals("h1_nor", TitlePageTest.text(menu, AppResources.ViewIds.subtitleLabel));

    // Reopens the menu to reach the appearance button.
    control(player, AppResources.ViewIds.subtitleButton).performClick();
    menu.findViewById(AppResources.ViewIds.appearanceButton).performClick();
    Dialog style = ShadowDialog.getLatestDialog();
    // One size step up, yellow and bold must show 17 as the size and store the colour and font in
    // the "sub_pref" preferences.
    style.findViewById(AppResources.ViewIds.sizePlusButton).performClick();
    style.findViewById(AppResources.ViewIds.yellowColorButton).performClick();
    style.findViewById(AppResources.ViewIds.fontBoldButton).performClick();
    assertEquals("17", TitlePageTest.text(style, AppResources.ViewIds.sizeValue));
    SharedPreferences kept = player.getSharedPreferences("sub_pref", Context.MODE_PRIVATE);
    assertEquals("#ffff00", kept.getString("color", ""));
    assertEquals("bold", kept.getString("font", ""));

    // A second player built afterwards picks up the stored style. Its playerText size is in
    // pixels, and dividing by scaledDensity gives 17 sp again; its colour is yellow.
    TextView subtitles = play(movie("h1")).findViewById(AppResources.ViewIds.playerText);
    assertEquals(17f, subtitles.getTextSize() / player.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    assertEquals(Color.parseColor("#ffff00"), subtitles.getCurrentTextColor());

    // Clicking the selected-subtitle layout in the first menu removes the subtitle and hides that
    // layout.
    View selected = menu.findViewById(AppResources.ViewIds.selectedSubtitleLayout);
    selected.performClick();
    assertEquals(View.GONE, selected.getVisibility());
  }

  @Test
  public void rotationLockTogglesBetweenLockedAndLandscape() {
    Activity player = play(movie("h1"));
    // The first tap locks the orientation; the second returns it to sensor landscape.
    control(player, AppResources.ViewIds.rotateButton).performClick();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, player.getRequestedOrientation());
    control(player, AppResources.ViewIds.rotateButton).performClick();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
  }

  /** The player data the episode list saves for the first episode of The Quiet Orbit (ServerTvAdapter). */
  static HashMap<String, String> firstEpisode() {
    // Starts from movie("s1e1"), so the stream is s1e1.wav, then overrides the fields that make it
    // a show.
    HashMap<String, String> data = movie("s1e1");
    String show = "https://media.example/title/tt0000003/";
    data.put("type_cw", "tv");
    data.put("type", "TV");
    data.put("title", "The Quiet Orbit");
    data.put("url", show);
    data.put("episode_number", "Episode 1");
    data.put("episode_name", "Launch");
    data.put("season_number", "Season 1");
    // episode_int and season_int are zero-based: "0" is Episode 1, and the next-episode test
    // expects "1" for Episode 2.
    data.put("episode_int", "0");
    data.put("season_int", "0");
    data.put("cwData", "{}");
    // Two episodes, each with its own request_server_tv URL, so there is a next one for the button
    // to open.
    data.put("episodes_map", "[{\"number\":\"Episode 1\",\"name\":\"Launch\",\"request_server_tv\":\"" + show
        + "season/1/episode/1/\"},{\"number\":\"Episode 2\",\"name\":\"Drift\",\"request_server_tv\":\"" + show
        + "season/1/episode/2/\"}]");
    return data;
  }

  @Test
  public void nextEpisodeOpensAFreshPlayerForIt() {
    Activity player = play(firstEpisode());
    assertEquals("Episode 1", TitlePageTest.text(player, AppResources.ViewIds.episodeNumberText));
    assertTrue(TitlePageTest.shown(player, AppResources.ViewIds.episodesButton));
    control(player, AppResources.ViewIds.nextEpisodeButton).performClick();
    // Picks the first source in the source chooser opened by the next-episode tap.
    SourcePlayTest.chooseSource(0);
    assertEquals(VideoPlayerActivity.class.getName(), SourcePlayTest.nextScreen(player).getComponent().getClassName());
    // The current player finishes, and the new VideoPlayerActivity is started.
    assertTrue(player.isFinishing());
    // The info saved for the new player moves episode_int from 0 to 1, takes the name "Drift", and
    // sets the s1e2 stream.
    HashMap<String, String> next = AppHelper.loadPlayerInfo(player);
    assertEquals("1", next.get("episode_int"));
    assertEquals("Drift", next.get("episode_name"));
    assertEquals("https://streaming.example/stream/s1e2.wav", next.get("video"));
  }

  @Test
  public void streamThatFailsShowsTheErrorDialogWhoseRetryLoadsAgain() {
    // This test expects the h2 stream to fail, so that the player shows its error dialog.
    Activity player = play(movie("h2"));
    // Waits up to 30000 ms for a dialog that has a labelText view, so that the error dialog is the
    // one checked.
    assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.labelText) != null, 30000));
    Dialog error = ShadowDialog.getLatestDialog();
    assertEquals(player.getString(AppResources.StringIds.playbackErrorTitle),
        TitlePageTest.text(error, AppResources.ViewIds.labelText));
    // Cleared so that the request seen after Retry proves the stream was loaded again.
    Backend.data().remove("lastStreamRequest");
    error.findViewById(AppResources.ViewIds.neutralButton).performClick();
    assertTrue(Host.runUntil(() -> TitleEndpoints.lastStreamRequest() != null, 10000));
  }

  /** Answers the continue-watching calls as the back end would, keeping what each call carried. */
  private static Map<String, Map<String, String>> continueWatchingCalls() {
    // Keys are "add" and "remove"; each value holds the headers of the latest call of that kind.
    Map<String, Map<String, String>> calls = new HashMap<>();
    for (String call : new String[] {"add", "remove"}) {
      StubServer.routes().put(Backend.API + "/api/app/bin/v3/cw/" + call + "/", ex -> {
        Map<String, String> headers = new HashMap<>();
        // Header names are lowercased so lookups such as "bin" do not depend on the client's
        // casing, and only the first value of each header is kept.
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        calls.put(call, headers);
        StubServer.send(ex, 200, "{\"success\":true}");
      });
    }
    // Marks the user as signed in with the bin "bin-viewer" in the "login" preferences; the add
    // call is expected to carry this value as its bin header.
    RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
        .putString("status", "yes").putString("bin", "bin-viewer").apply();
    return calls;
  }

  @Test
  public void leavingSavesTheResumedPositionForASignedInUser() {
    Map<String, Map<String, String>> calls = continueWatchingCalls();
    HashMap<String, String> data = movie("h1");
    // Playback starts at 31000 ms, so the saved position must be at least that.
    data.put("seekTo", "31000");
    AppHelper.savePlayerInfo(RuntimeEnvironment.getApplication(), data);
    ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
    Activity player = screen.get();
    assertTrue(Host.runUntil(() -> player.findViewById(AppResources.ViewIds.progressBar).getVisibility() == View.GONE,
        10000));
    // Pausing and then stopping the screen is what triggers the add call.
    screen.pause().stop();
    assertTrue(Host.idleUntil(() -> calls.containsKey("add"), 10000));
    assertEquals("bin-viewer", calls.get("add").get("bin"));
    assertEquals("https://media.example/title/tt0000001/", calls.get("add").get("url"));
    assertTrue(Long.parseLong(calls.get("add").get("position")) >= 31000);
    // After the stop, the play/pause control describes "play", meaning playback is paused. After
    // restart it must describe "pause" again, meaning playback resumed.
    View playPause = control(player, androidx.media3.ui.R.id.exo_play_pause);
    String play = player.getString(androidx.media3.ui.R.string.exo_controls_play_description);
    assertTrue(Host.idleUntil(() -> play.contentEquals(playPause.getContentDescription()), 5000));
    screen.restart();
    String pause = player.getString(androidx.media3.ui.R.string.exo_controls_pause_description);
    assertTrue(Host.idleUntil(() -> pause.contentEquals(playPause.getContentDescription()), 5000));
  }

  @Test
  public void leavingInTheLastSixMinutesClearsTheEntry() {
    Map<String, Map<String, String>> calls = continueWatchingCalls();
    HashMap<String, String> data = movie("h1");
    // A start at 60000 ms is, as this test's name states, inside the last six minutes of the stub
    // stream. Leaving there sends remove with the title URL and never add.
    data.put("seekTo", "60000");
    AppHelper.savePlayerInfo(RuntimeEnvironment.getApplication(), data);
    ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
    assertTrue(Host.runUntil(() -> screen.get().findViewById(AppResources.ViewIds.progressBar).getVisibility()
        == View.GONE, 10000));
    // Only a pause is needed here for the remove call to go out.
    screen.pause();
    assertTrue(Host.idleUntil(() -> calls.containsKey("remove"), 10000));
    assertEquals("https://media.example/title/tt0000001/", calls.get("remove").get("url"));
    assertFalse(calls.containsKey("add"));
  }
}
