/*
 * Stand-in for the com.vungle:vungle-ads SDK, which this build does not serve. It holds only the
 * members the app calls and answers as an ad network with no ad to give: init succeeds, and every
 * ad load fails with no fill, so the app runs its no-ad paths.
 */
package com.vungle.ads;

public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}
