package com.nordano.android.core.config;

/**
 * Holds a key part that GenreActivity and SplashActivity read; no value is set here.
 */
public class ApiConfig {
    public static String keyPart = "";
}
