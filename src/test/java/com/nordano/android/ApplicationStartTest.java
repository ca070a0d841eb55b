package com.nordano.android;

import static org.junit.Assert.assertNotNull;

import com.nordano.android.util.ad.BannerAdManager;
import com.nordano.android.util.ad.InterstitialAdManager;
import com.nordano.android.util.ad.PeriodicAdManager;
import com.nordano.android.util.ad.RewardedAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Application class starts the ad SDK and, on its success, the four ad managers. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

  @Test
  public void adSdkStartsTheAdManagers() {
    Host.idleUntil(() -> BannerAdManager.getInstance() != null, 5000);
    assertNotNull(RewardedAdManager.getInstance());
    assertNotNull(InterstitialAdManager.getInstance());
    assertNotNull(PeriodicAdManager.getInstance());
    assertNotNull(BannerAdManager.getInstance());
  }
}
