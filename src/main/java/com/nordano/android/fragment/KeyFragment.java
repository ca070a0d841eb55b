package com.nordano.android.fragment;

/**
 * Holds a key part that HomeFragment reads; no value is set here.
 */
public class KeyFragment {
    public static String apiKeyPart = "";
}
