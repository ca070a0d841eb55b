package com.nordano.android.fragment;

/**
 * Holds a key part that StreamLoader and TidyApiClient read; no value is set here.
 */
public class AppFragment {
    public static String apiKeyPart3 = "";
}
