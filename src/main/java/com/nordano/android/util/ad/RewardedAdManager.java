/*
 * Keeps one rewarded video ad loaded for the whole app and decides, on each showAd call, whether
 * to play it before the caller's action goes on. initialize must run first: it builds the single
 * instance, whose constructor starts loading an ad, and until then getInstance returns null.
 * showAd calls onProceed at once unless two stored flags allow ads and the current ad can play; in
 * that case it attaches a per-call listener and plays the ad one second later on the main thread.
 * Playing an ad immediately starts loading a replacement, so the field always points at the next
 * ad.
 */
package com.nordano.android.util.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleError;

import app.res.AppResources;

public class RewardedAdManager {

    /**
     * Null until initialize is called; each initialize call replaces it with a new instance that
     * starts its own load.
     */
    private static RewardedAdManager instance;
    private RewardedAd rewardedAd;
    private final Context appContext;

    private RewardedAdManager(Context context) {
        // Keeping only the application context lets this static singleton outlive any activity
        // passed in without holding on to it.
        this.appContext = context.getApplicationContext();
        loadAd();
    }

    public static RewardedAdManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new RewardedAdManager(context);
    }

    /**
     * False both before the first load finishes and after an ad has been played, until a newly
     * loaded ad is ready.
     */
    private boolean isAdReady() {
        return rewardedAd != null && rewardedAd.canPlayAd();
    }

    private void playAd(RewardedAd ad) {
        ad.play(appContext);
        // This replaces the rewardedAd field; the ad that is playing keeps the listener showAd
        // attached to it.
        loadAd(); // Pre-load the next ad
    }

    private void loadAd() {
        AdConfig adConfig = new AdConfig();
        adConfig.setBackButtonImmediatelyEnabled(false);
        adConfig.setAdOrientation(2);
        rewardedAd = new RewardedAd(appContext, appContext.getString(AppResources.StringIds.rewarded_placement_id), adConfig);
        // No listener is set for loading; readiness is checked later only through canPlayAd.
        rewardedAd.load(null);
    }

    public void showAd(AdCallback callback) {
        if (callback == null) return;

        // A missing key reads as an empty string, which matches neither expected value, so the
        // caller goes on without an ad.
        SharedPreferences ad_prefs = appContext.getSharedPreferences("s", Context.MODE_PRIVATE);
        SharedPreferences m_prefs = appContext.getSharedPreferences("m", Context.MODE_PRIVATE);
        String placement = ad_prefs.getString("ad", "");
        String m = m_prefs.getString("m", "");

        // Ads are shown only when both stored flags allow it
        if (placement.equals("yes") && m.equals("no")) {
            if (isAdReady()) {
                // Captured so the listener and the delayed play both act on this object even after
                // loadAd swaps the field.
                RewardedAd ad = rewardedAd;
                ad.setAdListener(new RewardedAdListener() {
                    // Per call: set only by onAdRewarded and read in onAdEnd.
                    private boolean rewarded;

                    @Override
                    public void onAdLoaded(@NonNull BaseAd baseAd) {}

                    @Override
                    public void onAdStart(@NonNull BaseAd baseAd) {
                        new AdTracker(appContext).reportView();
                        callback.onAdStarted();
                    }

                    @Override
                    public void onAdImpression(@NonNull BaseAd baseAd) {}

                    @Override
                    public void onAdEnd(@NonNull BaseAd baseAd) {
                        ad.setAdListener(null);
                        // An ad closed before its reward is granted calls neither callback method,
                        // so the caller's action does not run.
                        if (rewarded) {
                            callback.onProceed();
                        }
                    }

                    @Override
                    public void onAdRewarded(@NonNull BaseAd baseAd) {
                        rewarded = true;
                    }

                    @Override
                    public void onAdClicked(@NonNull BaseAd baseAd) {
                        new AdTracker(appContext).reportClick();
                    }

                    @Override
                    public void onAdLeftApplication(@NonNull BaseAd baseAd) {}

                    @Override
                    public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                        ad.setAdListener(null);
                        // Load and play failures still call onProceed, so the caller's action goes
                        // on without the reward.
                        callback.onProceed();
                    }

                    @Override
                    public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                        ad.setAdListener(null);
                        callback.onProceed();
                    }
                });
                // The ad starts one second later on the main looper, and onAdStarted fires only
                // once playback begins.
                new Handler(Looper.getMainLooper()).postDelayed(() -> playAd(ad), 1000);
            } else {
                // Not ready: a fresh load is started for a later call, and the caller is not made
                // to wait for it.
                loadAd();
                callback.onProceed();
            }
        } else {
            callback.onProceed();
        }
    }

    public interface AdCallback {
        void onAdStarted();
        void onProceed();
    }
}
