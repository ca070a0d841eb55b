package com.nordano.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What Android gives an installed app and Robolectric leaves out, and a way to wait for answers. */
public final class Host {

  private Host() {
  }

  /** An installed app is signed: its package carries a signing certificate. */
  public static void install() {
    String pkg = RuntimeEnvironment.getApplication().getPackageName();
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .getInternalMutablePackageInfo(pkg).signatures = new Signature[] {new Signature("30820122300d06092a")};
  }

  /** What the launch gate stores for a user without premium: not a member, an ad every 3 title pages. */
  public static void afterLaunchGate() {
    Context app = RuntimeEnvironment.getApplication();
    app.getSharedPreferences("m", Context.MODE_PRIVATE).edit().putString("m", "no").apply();
    app.getSharedPreferences("s", Context.MODE_PRIVATE).edit().putString("a_per_info", "3").apply();
  }

  /** The device's active network reaches the internet (or, with false, there is no network). */
  public static void online(boolean online) {
    ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    if (!online) {
      shadowOf(cm).setDefaultNetworkActive(false);
      shadowOf(cm).setActiveNetworkInfo(null);
      return;
    }
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
  }

  /**
   * Like idleUntil, but the device clock moves on too (100 ms a step), for work timed by the
   * clock, such as the player's playback loop.
   */
  public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        return false;
      }
    }
    return done.getAsBoolean();
  }

  /** Runs the main looper until done holds or the time is up. */
  public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (!done.getAsBoolean()) {
        try {
          Thread.sleep(20);
        } catch (InterruptedException e) {
          return false;
        }
      }
    }
    return done.getAsBoolean();
  }
}
