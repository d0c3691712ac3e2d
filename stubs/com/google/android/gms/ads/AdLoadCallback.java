// Stand-in for Google Mobile Ads' AdLoadCallback (com.google.android.gms.ads), written for this
// project: concrete no-op methods, since the app's overrides call super.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
