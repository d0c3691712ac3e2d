// Stand-in for Amazon Publisher Services / DTB ads (com.amazon.device.ads.AdRegistration), written
// for this project: registration and the geo-location switch do nothing beyond remembering the
// Context for the other stand-ins.
package com.amazon.device.ads;

import android.content.Context;

import standins.StandInContext;

public class AdRegistration {

    private static AdRegistration instance;

    private AdRegistration() {
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        StandInContext.remember(context);
        if (instance == null) {
            instance = new AdRegistration();
        }
        return instance;
    }

    public static void useGeoLocation(boolean enabled) {
    }
}
