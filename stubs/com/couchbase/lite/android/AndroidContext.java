// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite.android;

import java.io.File;

public class AndroidContext implements com.couchbase.lite.Context {
    private final android.content.Context context;

    public AndroidContext(android.content.Context context) {
        this.context = context;
    }

    @Override
    public File getFilesDir() {
        return context.getFilesDir();
    }
}
