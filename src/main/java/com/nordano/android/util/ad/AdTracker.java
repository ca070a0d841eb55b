package com.nordano.android.util.ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the ads this device has seen and clicked, in prefs "ad_tracker" ("views", "clicks").
 */
class AdTracker {

    private final SharedPreferences prefs;

    AdTracker(Context context) {
        prefs = context.getSharedPreferences("ad_tracker", Context.MODE_PRIVATE);
    }

    void reportView() {
        increment("views");
    }

    void reportClick() {
        increment("clicks");
    }

    private void increment(String key) {
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
