/*
 * Drives the downloads screen under Robolectric against the stub server. setUp downloads one movie
 * through DownloadTest, and each test then opens AllActivity with the "offline" extra via
 * downloadsTab and acts on the single listed row. The tests check four things: a tap opens
 * VideoPlayerOfflineNewActivity, and that player makes no stream request; a rewarded ad closed
 * before its reward starts no screen and leaves the row enabled; without network the tap opens the
 * player at once; and a confirmed long press leaves the list empty.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.VideoPlayerOfflineNewActivity;
import com.nordano.android.stub.Backend;
import com.nordano.android.stub.StubServer;
import com.nordano.android.stub.TitleEndpoints;
import com.nordano.android.util.ad.RewardedAdManager;
import com.vungle.ads.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The downloads tab lists completed downloads, deletes one, and plays one from the download cache. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

  @Before
  public void setUp() throws ReflectiveOperationException {
    // Prepares the shared state for the download at the end of this method. It starts the stub
    // server, installs the host and takes it past its launch gate, marks it online, gives it a
    // fresh download process, and allows notifications.
    StubServer.ensureStarted();
    Host.install();
    Host.afterLaunchGate();
    Host.online(true);
    Host.newDownloadProcess();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    DownloadTest.downloadMovie();
  }

  /** The downloads tab as the app opens it on its own (AllActivity with "offline"), and its list. */
  private static RecyclerView downloadsTab(Activity[] screen) {
    // The one-element array hands the built activity back to the caller, which needs it to read
    // the intents the screen starts, while the return value carries the list.
    screen[0] = Robolectric.buildActivity(AllActivity.class, new Intent().putExtra("offline", "yes")).setup().get();
    RecyclerView list = screen[0].findViewById(AppResources.ViewIds.recycler_view);
    // The adapter is set some time after setup, so this polls for up to 10000 ms and fails the
    // test if it never appears.
    assertTrue(Host.idleUntil(() -> list.getAdapter() != null, 10000));
    return list;
  }

  @Test
  public void completedDownloadIsListedAndPlaysFromTheCache() {
    Activity[] tab = new Activity[1];
    RecyclerView list = downloadsTab(tab);
    // The movie downloaded in setUp is the only entry, so the list holds exactly one row.
    assertEquals(1, list.getAdapter().getItemCount());
    View item = SourcePlayTest.row(list, 0);
    assertEquals("Harbour Lights", TitlePageTest.text(item, AppResources.ViewIds.video_title));
    item.performClick();
    Intent play = SourcePlayTest.nextScreen(tab[0]);
    assertEquals(VideoPlayerOfflineNewActivity.class.getName(), play.getComponent().getClassName());

    // Clearing the stub's record first lets the closing assertNull show that this playback made no
    // stream request at all.
    Backend.data().remove("lastStreamRequest");
    Activity player = Robolectric.buildActivity(VideoPlayerOfflineNewActivity.class, play).setup().get();
    assertEquals("Harbour Lights", TitlePageTest.text(player, AppResources.ViewIds.titleText));
    // The player_progress view turning GONE is the sign that loading finished.
    assertTrue(Host.runUntil(() -> player.findViewById(res.R.id.player_progress).getVisibility() == View.GONE,
        10000));
    assertNull(TitleEndpoints.lastStreamRequest());
  }

  @Test
  public void anAdClosedBeforeItsRewardLeavesTheRowTappable() throws ReflectiveOperationException {
    // Stores "yes" under "ad" in the "s" preferences, which this test relies on to send the row
    // tap through the rewarded ad.
    Host.prefs("s").edit().putString("ad", "yes").apply();
    RewardedAdManager.initialize(RuntimeEnvironment.getApplication());
    Field held = RewardedAdManager.class.getDeclaredField("rewardedAd");
    held.setAccessible(true);
    held.set(RewardedAdManager.getInstance(), new RewardedAd(RuntimeEnvironment.getApplication(), "p", null) {
      @Override public boolean canPlayAd() { return true; }
      @Override public void play(Context context) {
        adListener.onAdStart(this);
        adListener.onAdEnd(this);
      }
    });
    Activity[] tab = new Activity[1];
    View item = SourcePlayTest.row(downloadsTab(tab), 0);
    item.performClick();
    // The row must be enabled again within 5000 ms, and because no reward came, no activity was
    // started.
    assertTrue(Host.runUntil(item::isEnabled, 5000));
    assertNull(shadowOf(tab[0]).getNextStartedActivity());
  }

  @Test
  public void withoutNetworkTheTapOpensThePlayerAtOnce() {
    Activity[] tab = new Activity[1];
    RecyclerView list = downloadsTab(tab);
    // Going offline only after the list is shown means the tap itself is handled with no network.
    Host.online(false);
    SourcePlayTest.row(list, 0).performClick();
    assertEquals(VideoPlayerOfflineNewActivity.class.getName(),
        shadowOf(tab[0]).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void longPressDeletesTheDownloadAfterConfirming() {
    Activity[] tab = new Activity[1];
    RecyclerView list = downloadsTab(tab);
    SourcePlayTest.row(list, 0).performLongClick();
    // The latest dialog is the confirmation that the long press opened.
    Dialog confirm = ShadowDialog.getLatestDialog();
    confirm.findViewById(AppResources.ViewIds.positiveButton).performClick();
    // Deletion counts as done once the empty view shows, which can take up to 20000 ms; the list
    // itself must then be GONE.
    assertTrue(Host.serveUntil(() -> tab[0].findViewById(AppResources.ViewIds.downloads_empty_view).getVisibility()
        == View.VISIBLE, 20000));
    assertEquals(View.GONE, list.getVisibility());
  }
}
