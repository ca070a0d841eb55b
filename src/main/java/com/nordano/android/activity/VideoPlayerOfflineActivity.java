package com.nordano.android.activity;

/**
 * Holds the parts of the x-api-key header that other classes read from this name.
 */
public class VideoPlayerOfflineActivity {

    public static String apiKeyPart = "";
    public static String apiKeyPart1 = "";
    public static String applyItalicFont = "";
}
