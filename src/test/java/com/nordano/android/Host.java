package com.nordano.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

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
