package com.nordano.android.activity;

/**
 * Holds one of the static fragments that SearchActivity joins into its x-api-key header.
 */
public class KeySegmentHolder {
    public static String apiKeySegment = "";
}
