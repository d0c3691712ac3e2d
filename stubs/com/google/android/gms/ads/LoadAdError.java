// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads), written for this
// project: the stand-in loads never fail, so none is ever made by them.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
