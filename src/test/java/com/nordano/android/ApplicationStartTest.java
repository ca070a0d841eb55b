/*
 * Robolectric tests of application startup. The first waits until the ad managers exist once the
 * ad SDK has started. The second installs a recording default handler, runs Application.onCreate
 * again so the app wraps that handler, then raises a crash by hand. It checks that the crash text
 * is stored under "appCrash" and that the same Throwable reaches the recorder.
 */
package com.nordano.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nordano.android.util.ad.BannerAdManager;
import com.nordano.android.util.ad.InterstitialAdManager;
import com.nordano.android.util.ad.PeriodicAdManager;
import com.nordano.android.util.ad.RewardedAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The Application class starts the ad SDK and, on its success, the four ad managers. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

  @Test
  public void adSdkStartsTheAdManagers() {
    // Polls on BannerAdManager and then checks the other three managers directly, expecting all
    // four to exist once the wait ends.
    Host.idleUntil(() -> BannerAdManager.getInstance() != null, 5000);
    assertNotNull(RewardedAdManager.getInstance());
    assertNotNull(InterstitialAdManager.getInstance());
    assertNotNull(PeriodicAdManager.getInstance());
    assertNotNull(BannerAdManager.getInstance());
  }

  /** A crash is saved for the launch gate to upload, then handed to the handler that was there before. */
  @Test
  public void crashIsSavedAndPassedOn() {
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    List<Throwable> passedOn = new ArrayList<>();
    // The recorder must be installed before onCreate so that the app's handler takes it as the one
    // to pass crashes on to.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
    try {
      RuntimeEnvironment.getApplication().onCreate();
      IllegalStateException crash = new IllegalStateException("player gone");
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
      String saved = RuntimeEnvironment.getApplication().getSharedPreferences("appCrash", Context.MODE_PRIVATE)
          .getString("appCrash", "");
      assertTrue(saved, saved.contains("IllegalStateException") && saved.contains("player gone"));
      assertSame(crash, passedOn.get(0));
    } finally {
      // Puts back the handler that was installed before the test, so later tests in the same
      // process do not inherit the recorder.
      Thread.setDefaultUncaughtExceptionHandler(before);
    }
  }
}
