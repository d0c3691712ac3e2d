// Stand-in for Firebase Auth's AuthResult (com.google.firebase.auth), written for this project:
// the result of the in-memory sign-in / create-account calls.
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
