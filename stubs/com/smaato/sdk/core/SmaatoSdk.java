// Stand-in for the Smaato SDK (com.smaato.sdk.core.SmaatoSdk), written for this project: init does
// nothing beyond remembering the Context for the other stand-ins.
package com.smaato.sdk.core;

import android.app.Application;

import standins.StandInContext;

public class SmaatoSdk {

    private SmaatoSdk() {
    }

    public static void init(Application application, String publisherId) {
        StandInContext.remember(application);
    }
}
