// Stand-in for the MongoDB Stitch Android SDK app client
// (com.mongodb.stitch.android.core.StitchAppClient), written for this project: callFunction runs
// the app's three server functions in this process over a small data file
// (com.mongodb.stitch.stub.LocationFunctions); a call before login fails, like the SDK.
package com.mongodb.stitch.android.core;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.mongodb.stitch.android.core.auth.StitchAuth;
import com.mongodb.stitch.stub.LocationFunctions;

import java.util.List;

public class StitchAppClient {

    private final String clientAppId;
    private final StitchAuth auth = new StitchAuth();

    StitchAppClient(String clientAppId) {
        this.clientAppId = clientAppId;
    }

    String getClientAppId() {
        return clientAppId;
    }

    public StitchAuth getAuth() {
        return auth;
    }

    public <ResultT> Task<ResultT> callFunction(String name, List<?> args, Class<ResultT> resultClass) {
        if (!auth.isLoggedIn()) {
            return Tasks.forException(new IllegalStateException("must authenticate first"));
        }
        try {
            return Tasks.forResult(resultClass.cast(LocationFunctions.call(name, args)));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
