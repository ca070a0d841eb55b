package com.nordano.android.common.playback;

import android.content.Context;

import com.nordano.android.util.ad.RewardedAdManager;
import com.nordano.android.util.miscellaneous.ApplicationClass;

/**
 * The rewarded-ad step before playback, as InfoActivity runs it: the rewarded ad (when the stored
 * flags allow one) must end with its reward before onAvailable. While the ad plays the caller hears
 * unavailable. Without an ad manager yet, the ad SDK is set up and playback is available at once.
 */
public class PlaybackGate {

    public interface Callback {
        void onAvailable();

        void unavailable();

        void unauthorised();
    }

    public PlaybackGate(Context context, Callback callback) {
        RewardedAdManager rewardedAdManager = RewardedAdManager.getInstance();
        if (rewardedAdManager == null) {
            ApplicationClass.initVungle(context.getApplicationContext());
            callback.onAvailable();
        } else {
            rewardedAdManager.showAd(new RewardedAdManager.AdCallback() {
                @Override
                public void onAdStarted() {
                    callback.unavailable();
                }

                @Override
                public void onProceed() {
                    callback.onAvailable();
                }
            });
        }
    }
}
