package com.nordano.android.common;

/**
 * Holds a key part that GenreActivity and SplashActivity read; no value is set here.
 */
public class KeySegment {
    public static String value = "";
}
