// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms.ads), written
// for this project: every method is a no-op for the app to override.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }
}
