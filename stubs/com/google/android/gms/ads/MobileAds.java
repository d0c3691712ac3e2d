// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads), written for this project:
// initialize does nothing beyond remembering the Context for the other stand-ins.
package com.google.android.gms.ads;

import android.content.Context;

import standins.StandInContext;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        StandInContext.remember(context);
    }
}
