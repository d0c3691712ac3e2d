// Stand-in for the AppLovin SDK (com.applovin.sdk.AppLovinSdk), written for this project:
// initializeSdk does nothing beyond remembering the Context for the other stand-ins.
package com.applovin.sdk;

import android.content.Context;

import standins.StandInContext;

public class AppLovinSdk {

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        StandInContext.remember(context);
    }
}
