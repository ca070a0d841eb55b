package com.nordano.android.activities;

/**
 * Holds a key part that GenreActivity and SplashActivity read; no value is set here.
 */
public class MarkerActivity {
    public static String marker = "";
}
