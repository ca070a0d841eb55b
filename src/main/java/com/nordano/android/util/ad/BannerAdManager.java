package com.nordano.android.util.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerAdSize;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BaseAdListener;
import com.vungle.ads.VungleError;

import app.res.AppResources;

/**
 * Puts one banner ad into the screen that is showing. getInstance returns null until init has
 * run. Screens show the banner in their container on resume and hide it on pause.
 */
public class BannerAdManager {

    private static BannerAdManager instance;
    private BannerAd bannerAd;
    private View bannerView;
    private final Context appContext;

    private BannerAdManager(Context context) {
        // Keeps only the application context, so this static instance does not hold an activity
        // alive.
        this.appContext = context.getApplicationContext();
    }

    public static BannerAdManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new BannerAdManager(context);
    }

    /**
     * Loads a banner and adds it to the container once it has loaded. A banner is shown only when
     * "s" a_banner_switch == "yes", "s" ad == "yes" and "m" m == "no"; a missing key reads as "".
     */
    public void showBanner(ViewGroup container) {
        SharedPreferences ad_prefs = appContext.getSharedPreferences("s", Context.MODE_PRIVATE);
        SharedPreferences m_prefs = appContext.getSharedPreferences("m", Context.MODE_PRIVATE);
        if (!ad_prefs.getString("a_banner_switch", "").equals("yes")
                || !ad_prefs.getString("ad", "").equals("yes")
                || !m_prefs.getString("m", "").equals("no")) return;

        hideBanner(container);
        BannerAd ad = new BannerAd(appContext, appContext.getString(AppResources.StringIds.banner_placement_id), BannerAdSize.BANNER);
        bannerAd = ad;
        ad.setAdListener(new BaseAdListener() {
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                // A banner hidden before its load finished is not added any more.
                if (bannerAd == ad && ad.getBannerView() != null) {
                    bannerView = ad.getBannerView();
                    container.addView(bannerView);
                }
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {
                new AdTracker(appContext).reportView();
            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {}

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {}

            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                new AdTracker(appContext).reportClick();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {}

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {}

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {}
        });
        ad.load(null);
    }

    /**
     * Removes the banner from the container and ends it.
     */
    public void hideBanner(ViewGroup container) {
        if (bannerView != null) {
            container.removeView(bannerView);
            bannerView = null;
        }
        if (bannerAd != null) {
            bannerAd.finishAd();
            bannerAd = null;
        }
    }

    public void attachBanner(ViewGroup container) {
        showBanner(container);
    }

    public void detachBanner(ViewGroup container) {
        hideBanner(container);
    }
}
