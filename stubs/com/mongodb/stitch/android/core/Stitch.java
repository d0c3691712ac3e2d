// Stand-in for the MongoDB Stitch Android SDK entry point (com.mongodb.stitch.android.core.Stitch),
// written for this project: holds the default app client, whose functions run in this process
// (see com.mongodb.stitch.stub.LocationFunctions). No network.
package com.mongodb.stitch.android.core;

public final class Stitch {

    private static StitchAppClient defaultAppClient;

    private Stitch() {
    }

    public static synchronized StitchAppClient initializeDefaultAppClient(String clientAppId) {
        if (defaultAppClient != null) {
            throw new IllegalStateException("default app can only be set once; currently set to '"
                    + defaultAppClient.getClientAppId() + "'");
        }
        defaultAppClient = new StitchAppClient(clientAppId);
        return defaultAppClient;
    }

    /** Throws IllegalStateException until initializeDefaultAppClient has run, like the SDK. */
    public static synchronized StitchAppClient getDefaultAppClient() {
        if (defaultAppClient == null) {
            throw new IllegalStateException("default app client has not yet been initialized/set");
        }
        return defaultAppClient;
    }
}
