// Stand-in for the MongoDB Stitch Android SDK user (com.mongodb.stitch.android.core.auth.StitchUser),
// written for this project: the anonymous user the StitchAuth stand-in logs in.
package com.mongodb.stitch.android.core.auth;

public class StitchUser {

    private final String id;

    StitchUser(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
