package com.nordano.android.activities;

/**
 * Holds key parts that GenreActivity and SplashActivity read; no value is set here.
 */
public class KeyFragmentActivity {
    public static String keyFragmentO = "";
    public static String keyFragmentP = "";
}
