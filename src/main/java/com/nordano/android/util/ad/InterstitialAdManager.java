package com.nordano.android.util.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.vungle.ads.AdConfig;
import com.vungle.ads.InterstitialAd;

import app.res.AppResources;

/**
 * Holds one interstitial ad for the whole process. getInstance returns null until init has run,
 * and each init replaces the instance and starts a new load.
 */
public class InterstitialAdManager {

    private static InterstitialAdManager instance;
    private InterstitialAd interstitialAd;
    private final Context appContext;

    private InterstitialAdManager(Context context) {
        // Keeps only the application context, so this static instance does not hold an activity
        // alive.
        this.appContext = context.getApplicationContext();
        loadAd();
    }

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new InterstitialAdManager(context);
    }

    private void loadAd() {
        interstitialAd = new InterstitialAd(appContext, appContext.getString(AppResources.StringIds.interstitial_placement_id), new AdConfig());
        interstitialAd.load(null);
    }

    /**
     * True when an ad is loaded and the stored flags allow ads: "s" ad == "yes" and "m" m == "no",
     * as for the rewarded ad. A missing key reads as "", which fails the check.
     */
    boolean isAdReady() {
        SharedPreferences ad_prefs = appContext.getSharedPreferences("s", Context.MODE_PRIVATE);
        SharedPreferences m_prefs = appContext.getSharedPreferences("m", Context.MODE_PRIVATE);
        return ad_prefs.getString("ad", "").equals("yes") && m_prefs.getString("m", "").equals("no")
                && interstitialAd.canPlayAd();
    }

    /**
     * Plays the loaded ad when isAdReady, then loads the next one. Otherwise nothing is shown.
     */
    public void showAd() {
        if (isAdReady()) {
            interstitialAd.play(appContext);
            loadAd(); // Pre-load the next ad
        }
    }

    public void showInterstitial() {
        showAd();
    }
}
