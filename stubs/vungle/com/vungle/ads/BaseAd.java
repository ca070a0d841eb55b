/*
 * Stand-in for the com.vungle:vungle-ads SDK, which this build does not serve. It holds only the
 * members the app calls and answers as an ad network with no ad to give: init succeeds, and every
 * ad load fails with no fill, so the app runs its no-ad paths.
 */
package com.vungle.ads;

import android.content.Context;

/**
 * An ad for one placement. load never fills: the listener hears onAdFailedToLoad, and canPlayAd
 * stays false.
 */
public abstract class BaseAd {

    protected final Context context;
    protected final String placementId;
    protected BaseAdListener adListener;

    BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    public void load(String adMarkup) {
        if (adListener != null) adListener.onAdFailedToLoad(this, VungleError.noFill(placementId));
    }

    public boolean canPlayAd() {
        return false;
    }
}
