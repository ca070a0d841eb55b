package com.nordano.android.util;

/**
 * Holds a key part that StreamLoader and TidyApiClient read; no value is set here.
 */
public class Constants {
    public static String apiKeyPart5 = "";
}
