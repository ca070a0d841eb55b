package com.nordano.android;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The JVM's own last-resort handler for uncaught exceptions, set before any test starts the app:
 * the app's crash handler passes a crash on to the handler it found, and with none it ends the
 * process, which would end the whole test run. This one prints the crash instead.
 */
public class HostListener extends RunListener {

  @Override
  public void testRunStarted(Description description) {
    if (Thread.getDefaultUncaughtExceptionHandler() == null) {
      Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
        System.err.println("Uncaught in " + thread.getName() + ":");
        e.printStackTrace();
      });
    }
  }
}
