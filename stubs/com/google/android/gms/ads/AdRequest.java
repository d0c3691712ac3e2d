// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), written for this project:
// an empty request; the stand-in ad loads ignore it.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
