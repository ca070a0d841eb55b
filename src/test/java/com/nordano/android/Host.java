package com.nordano.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.nordano.android.util.download.DownloadConfig;
import com.nordano.android.util.download.DownloadTracker;
import com.sun.net.httpserver.HttpHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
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
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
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

  private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
  private static int startId;

  /**
   * Starts the services the app asked for, as Android would: one instance of each, created on the
   * first request, and a start command for every request.
   */
  @SuppressWarnings("unchecked")
  public static void runServices() {
    Intent request;
    while ((request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      Intent intent = request;
      ServiceController<? extends Service> service = SERVICES.computeIfAbsent(intent.getComponent().getClassName(),
          name -> {
            try {
              return Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
              throw new IllegalStateException(e);
            }
          });
      service.withIntent(intent).startCommand(0, ++startId);
    }
  }

  /**
   * A new app process for the downloads: Robolectric keeps static fields from one test to the next,
   * so the download singletons (and media3's record of the running download service) are released
   * and cleared, and the download service is stopped.
   */
  public static void newDownloadProcess() throws ReflectiveOperationException {
    SERVICES.values().forEach(ServiceController::destroy);
    SERVICES.clear();
    Field manager = DownloadConfig.class.getDeclaredField("downloadManager");
    manager.setAccessible(true);
    if (manager.get(null) != null) {
      try {
        ((DownloadManager) manager.get(null)).release();
      } catch (IllegalArgumentException receiverOfAnEarlierTest) {
        // Its network watcher was registered with the application of an earlier test.
      }
    }
    Field cache = DownloadConfig.class.getDeclaredField("downloadCache");
    cache.setAccessible(true);
    if (cache.get(null) != null) {
      ((SimpleCache) cache.get(null)).release();
    }
    for (Field f : DownloadConfig.class.getDeclaredFields()) {
      if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
        f.setAccessible(true);
        f.set(null, null);
      }
    }
    Field tracker = DownloadTracker.class.getDeclaredField("instance");
    tracker.setAccessible(true);
    tracker.set(null, null);
    Field helpers = androidx.media3.exoplayer.offline.DownloadService.class.getDeclaredField("downloadManagerHelpers");
    helpers.setAccessible(true);
    ((Map<?, ?>) helpers.get(null)).clear();
  }

  /** Like runUntil, and the services the app starts run too. */
  public static boolean serveUntil(BooleanSupplier done, long timeoutMs) {
    return runUntil(() -> {
      runServices();
      return done.getAsBoolean();
    }, timeoutMs);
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

  /** A route that gives answer's reply only once released is counted down: a reply still on its way. */
  public static HttpHandler held(CountDownLatch released, HttpHandler answer) {
    return ex -> {
      try {
        released.await(10, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      answer.handle(ex);
    };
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
    online(true);
  }

  /**
   * The answer of Google's sign-in page as the library's sign-in hub hands it back: the hub saves
   * the account (what getLastSignedInAccount reads) and returns it in the "googleSignInAccount"
   * extra that GoogleSignIn.getSignedInAccountFromIntent reads.
   */
  public static Intent googleSignInResult(String id, String email) {
    GoogleSignInAccount account = GoogleSignInAccount.zaa(id, null, email, "Ann Example", "Ann", "Example",
        null, Long.MAX_VALUE / 1000, id, Collections.singleton(new Scope("email")));
    zbn.zbc(RuntimeEnvironment.getApplication()).zbe(
        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build(), account);
    return new Intent().putExtra("googleSignInAccount", account);
  }

  /** The view under view with that id, hidden or not, or null. */
  public static View find(View view, int id) {
    if (view.getId() == id) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), id);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
