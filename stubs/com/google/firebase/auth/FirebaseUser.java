// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase.auth), written for this project:
// a view of an account kept in memory by the FirebaseAuth stand-in. sendEmailVerification sends no
// mail; it marks the account verified on its next reload().
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final FirebaseAuth.Account account;
    private boolean emailVerified;

    FirebaseUser(FirebaseAuth.Account account) {
        this.account = account;
        this.emailVerified = account.verified;
    }

    public String getUid() {
        return account.uid;
    }

    public String getEmail() {
        return account.email;
    }

    /** The flag as of the last sign-in or reload(). */
    public boolean isEmailVerified() {
        synchronized (FirebaseAuth.LOCK) {
            return emailVerified;
        }
    }

    public Task<Void> reload() {
        synchronized (FirebaseAuth.LOCK) {
            if (account.verificationSent) {
                account.verified = true;
            }
            emailVerified = account.verified;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> sendEmailVerification() {
        synchronized (FirebaseAuth.LOCK) {
            account.verificationSent = true;
        }
        return Tasks.forResult(null);
    }
}
