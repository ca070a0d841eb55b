/*
 * Stand-in for the com.vungle:vungle-ads SDK, which this build does not serve. It holds only the
 * members the app calls and answers as an ad network with no ad to give: init succeeds, and every
 * ad load fails with no fill, so the app runs its no-ad paths.
 */
package com.vungle.ads;

import android.content.Context;
import android.view.View;

/** A banner. Nothing ever loads, so there is no banner view to show. */
public class BannerAd extends BaseAd {

    public BannerAd(Context context, String placementId, BannerAdSize adSize) {
        super(context, placementId);
    }

    public View getBannerView() {
        return null;
    }

    public void finishAd() {
    }
}
