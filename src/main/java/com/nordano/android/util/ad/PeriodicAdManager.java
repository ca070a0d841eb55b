package com.nordano.android.util.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows an interstitial every "s" a_per_min minutes, each time after the listener's notice. The
 * timer runs from setListener for the rest of the process. getInstance returns null until init
 * has run; a later init keeps the first instance and its timer.
 */
public class PeriodicAdManager {

    private static final long DEFAULT_PERIOD_MINUTES = 5;
    private static PeriodicAdManager instance;
    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    private AdNoticeListener listener;

    private PeriodicAdManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static PeriodicAdManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new PeriodicAdManager(context);
        }
    }

    /**
     * Replaces the listener and restarts the timer, so only one timer ever runs.
     */
    public void setListener(AdNoticeListener listener) {
        this.listener = listener;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, periodMillis());
    }

    /**
     * The notice comes only when an interstitial is about to play.
     */
    private void onTick() {
        InterstitialAdManager interstitialAd = InterstitialAdManager.getInstance();
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            listener.onAdNotice();
            interstitialAd.showAd();
        }
        handler.postDelayed(tick, periodMillis());
    }

    /**
     * "a_per_min" is stored as text by ConfigStore; an empty or non-numeric value, or one below 1,
     * falls back to DEFAULT_PERIOD_MINUTES.
     */
    private long periodMillis() {
        long minutes;
        try {
            minutes = Long.parseLong(appContext.getSharedPreferences("s", Context.MODE_PRIVATE).getString("a_per_min", ""));
        } catch (NumberFormatException e) {
            minutes = DEFAULT_PERIOD_MINUTES;
        }
        return (minutes < 1 ? DEFAULT_PERIOD_MINUTES : minutes) * 60_000L;
    }

    public interface AdNoticeListener {
        void onAdNotice();
    }
}
