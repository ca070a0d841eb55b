/*
 * Robolectric tests that start downloads from a title page or an episode row and wait, through
 * Host.serveUntil, for the status icon to reach its done state. Pages and source choice come from
 * SourcePlayTest helpers. showsIcon matches drawables by resource id, alias targets included.
 * setUp grants POST_NOTIFICATIONS before each test, and the last test denies it again to check
 * that a tap asks for it.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.nordano.android.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Downloading a movie or an episode through media3's download service, its state on screen, removing it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

  /**
   * Runs before every test. The notification permission is granted last, after the download setup.
   */
  @Before
  public void setUp() throws ReflectiveOperationException {
    StubServer.ensureStarted();
    Host.install();
    Host.afterLaunchGate();
    Host.online(true);
    Host.newDownloadProcess();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
  }

  /** The icon is visible and shows the drawable (named directly or through an alias). */
  static boolean showsIcon(ImageView icon, int drawable) {
    // getValue with resolveRefs true follows an alias to the resource it points to. The icon
    // matches when its drawable was created from either the given id or that target id.
    TypedValue resolved = new TypedValue();
    icon.getResources().getValue(drawable, resolved, true);
    return icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null
        && (shadowOf(icon.getDrawable()).getCreatedFromResId() == drawable
            || shadowOf(icon.getDrawable()).getCreatedFromResId() == resolved.resourceId);
  }

  /** Downloads the movie's first source from its title page and waits for the done icon. */
  static Activity downloadMovie() {
    Activity page = SourcePlayTest.page("tt0000001");
    page.findViewById(AppResources.ViewIds.downloadCard).performClick();
    SourcePlayTest.chooseSource(0);
    ImageView status = page.findViewById(AppResources.ViewIds.downloadStatusIcon);
    // Fails the test if the done icon is not shown before the wait runs out.
    assertTrue(Host.serveUntil(() -> showsIcon(status, AppResources.DrawableIds.downloadDoneIcon), 20000));
    return page;
  }

  @Test
  public void movieDownloadEndsDoneOnThePageAndInANotification() {
    Activity page = downloadMovie();
    assertEquals(View.GONE, page.findViewById(AppResources.ViewIds.downloadProgress).getVisibility());
    NotificationManager notifications = page.getSystemService(NotificationManager.class);
    // Looks for a notification whose title is media3's download-completed string and whose big
    // text is the movie's title.
    assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
        "Harbour Lights".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)))
            && page.getString(androidx.media3.exoplayer.R.string.exo_download_completed)
                .equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
  }

  @Test
  public void completedDownloadIsRemovedAfterConfirming() {
    Activity page = downloadMovie();
    // Tapping the card of a finished download opens a removal dialog. Confirming it must bring the
    // plain download icon back.
    page.findViewById(AppResources.ViewIds.downloadCard).performClick();
    Dialog confirm = ShadowDialog.getLatestDialog();
    assertEquals(page.getString(AppResources.StringIds.removeDownloadTitle),
        TitlePageTest.text(confirm, AppResources.ViewIds.labelText));
    confirm.findViewById(AppResources.ViewIds.positiveButton).performClick();
    ImageView status = page.findViewById(AppResources.ViewIds.downloadStatusIcon);
    assertTrue(Host.serveUntil(() -> showsIcon(status, AppResources.DrawableIds.downloadIcon), 20000));
  }

  @Test
  public void episodeDownloadEndsDoneOnItsRow() {
    Activity page = SourcePlayTest.page("tt0000003");
    RecyclerView episodes = page.findViewById(AppResources.ViewIds.episodeList);
    // The episode list fills after the page opens, so rows are read only once both episodes are in
    // the adapter.
    assertTrue(Host.idleUntil(() -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() == 2, 10000));
    SourcePlayTest.row(episodes, 0).findViewById(AppResources.ViewIds.download_button).performClick();
    SourcePlayTest.chooseSource(0);
    // row() is called again on every poll, so each check reads whatever view currently holds row
    // 0.
    assertTrue(Host.serveUntil(() -> showsIcon(SourcePlayTest.row(episodes, 0).findViewById(AppResources.ViewIds.download_icon),
        AppResources.DrawableIds.ic_download_done), 20000));
  }

  @Test
  public void withoutTheNotificationPermissionTheTapAsksForIt() {
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
    Activity page = SourcePlayTest.page("tt0000001");
    page.findViewById(AppResources.ViewIds.downloadCard).performClick();
    // With the permission denied, the tap requests it. The test checks the request code of that
    // request.
    assertEquals(154, shadowOf(page).getLastRequestedPermission().requestCode);
  }
}
