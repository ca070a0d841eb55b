package com.nordano.android.core;

/**
 * Holds a key part that GenreActivity and SplashActivity read; no value is set here.
 */
public class AppUtils {
    public static String keyPart = "";
}
