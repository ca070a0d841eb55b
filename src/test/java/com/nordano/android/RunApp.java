/*
 * Runs the app outside the normal suite. main runs the Session class through JUnitCore, prints
 * each failure's trace, and exits with 0 on success and 1 otherwise. Session.start builds the
 * launcher activity from the package manager's launch intent. It then repeatedly settles the
 * current screen and builds whatever activity that screen started, for at most five hops. For the
 * final screen it prints the visible texts from its view tree and writes a PNG of its decor view.
 */
package com.nordano.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordano.android.stub.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would here (README, "Start"): Robolectric, hosted by JUnit from this
 * main, launches the manifest's launcher with the stub server behind it, follows each screen it
 * opens until one settles, then prints that screen and its texts and writes target/run-app.png.
 */
public final class RunApp {

  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(Session.class);
    result.getFailures().forEach(f -> System.out.println(f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /**
   * Native graphics mode makes the draw call below produce real pixels.
   */
  @RunWith(RobolectricTestRunner.class)
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public static class Session {

    @Test
    public void start() throws Exception {
      StubServer.ensureStarted();
      Host.install();
      Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
          .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
      Activity screen = Robolectric.buildActivity(launchedClass(launch), launch).setup().get();
      // Five hops limit a chain of screens that keep forwarding to one another.
      for (int hops = 0; hops < 5; hops++) {
        Intent next = settle(screen);
        // Stops when nothing was started within the settle time, or when the intent names no
        // component to build.
        if (next == null || next.getComponent() == null) {
          break;
        }
        System.out.println("screen " + screen.getClass().getSimpleName() + " opened "
            + next.getComponent().getShortClassName());
        screen = Robolectric.buildActivity(launchedClass(next), next).setup().get();
      }
      // Gives the final screen time to load; any activity it starts now is ignored.
      settle(screen);
      System.out.println("screen: " + screen.getClass().getName());
      View root = screen.getWindow().getDecorView();
      printTexts(root);
      // Bitmap.createBitmap rejects a width or height of 0, so each side is at least 1 pixel.
      Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
          Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      File png = new File("target/run-app.png");
      try (FileOutputStream out = new FileOutputStream(png)) {
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("picture: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launchedClass(Intent intent) throws ClassNotFoundException {
      // Throws ClassNotFoundException if the named class cannot be loaded.
      return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Runs the main looper for up to 8 s, until the screen opens another one. */
    private static Intent settle(Activity screen) throws InterruptedException {
      // Uses wall-clock time. Each pass idles the main looper and then checks for a started
      // activity, sleeping 50 ms between passes so work on other threads can go on; it returns
      // null after 8000 ms.
      long end = System.currentTimeMillis() + 8000;
      while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
          return next;
        }
        Thread.sleep(50);
      }
      return null;
    }

    private static void printTexts(View view) {
      // A view that is not visible is skipped together with its whole subtree.
      if (view.getVisibility() != View.VISIBLE) {
        return;
      }
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
        System.out.println("  text: " + ((TextView) view).getText());
      }
      if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
          printTexts(((ViewGroup) view).getChildAt(i));
        }
      }
    }
  }
}
