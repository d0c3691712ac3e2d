// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads), written for this
// project: a plain, empty View usable from layout XML; loadAd shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import standins.StandInContext;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
        StandInContext.remember(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        StandInContext.remember(context);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
