package com.nordano.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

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
    freshPlayServicesCaches();
  }

  /**
   * Play services keeps, once per process, the first context's package manager and the app's
   * meta-data as read then. Each test starts the app anew, as a new process would, so both are
   * dropped here; otherwise a read made while Robolectric was between tests stays for the rest.
   */
  private static void freshPlayServicesCaches() {
    try {
      java.lang.reflect.Field wrappers = com.google.android.gms.common.wrappers.Wrappers.class.getDeclaredField("zza");
      wrappers.setAccessible(true);
      java.lang.reflect.Field wrapper = com.google.android.gms.common.wrappers.Wrappers.class.getDeclaredField("zzb");
      wrapper.setAccessible(true);
      wrapper.set(wrappers.get(null), null);
      java.lang.reflect.Field metaRead = Class.forName("com.google.android.gms.common.internal.zzah").getDeclaredField("zzb");
      metaRead.setAccessible(true);
      metaRead.set(null, false);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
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

  /** The app's preferences file of that name. */
  public static SharedPreferences prefs(String name) {
    return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  /** The first shown TextView under root whose text is the one given, or null. */
  public static TextView findText(View root, String text) {
    if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
      return (TextView) root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        TextView found = findText(((ViewGroup) root).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** A pull-to-refresh gesture: the layout calls its listener, as when the user lets go. */
  public static void pull(SwipeRefreshLayout layout) {
    try {
      java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
      f.setAccessible(true);
      ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** A device on a network that reaches the internet (Robolectric's default network does not say so). */
  public static void online() {
    ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
  }
}
