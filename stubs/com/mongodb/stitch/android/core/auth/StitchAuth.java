// Stand-in for the MongoDB Stitch Android SDK auth (com.mongodb.stitch.android.core.auth.StitchAuth),
// written for this project: anonymous login is accepted at once.
package com.mongodb.stitch.android.core.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.mongodb.stitch.core.auth.providers.anonymous.AnonymousCredential;

import java.util.UUID;

public class StitchAuth {

    private StitchUser user;

    public synchronized Task<StitchUser> loginWithCredential(AnonymousCredential credential) {
        if (user == null) {
            user = new StitchUser(UUID.randomUUID().toString());
        }
        return Tasks.forResult(user);
    }

    public synchronized boolean isLoggedIn() {
        return user != null;
    }
}
