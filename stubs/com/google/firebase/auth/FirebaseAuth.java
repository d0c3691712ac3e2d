// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth), written for this project:
// accounts are kept in memory for the life of the process (e-mail -> password, uid, verified
// flag); no network, no mail is sent. Task listeners and auth-state / id-token listeners run on
// the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public interface IdTokenListener {
        void onIdTokenChanged(FirebaseAuth auth);
    }

    /** One stored account. */
    static final class Account {
        final String email;
        final String password;
        final String uid;
        boolean verified;
        boolean verificationSent;

        Account(String email, String password) {
            this.email = email;
            this.password = password;
            this.uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        }
    }

    static final Object LOCK = new Object();
    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;
    private final List<AuthStateListener> authStateListeners = new CopyOnWriteArrayList<>();
    private final List<IdTokenListener> idTokenListeners = new CopyOnWriteArrayList<>();

    private FirebaseAuth() {
    }

    /**
     * The real SDK throws an IllegalStateException here when no default FirebaseApp has been
     * initialized. This stub needs no setup.
     */
    public static FirebaseAuth getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new FirebaseAuth();
            }
            return instance;
        }
    }

    public FirebaseUser getCurrentUser() {
        synchronized (LOCK) {
            return currentUser;
        }
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        FirebaseUser user;
        synchronized (LOCK) {
            String key = key(email);
            if (ACCOUNTS.containsKey(key)) {
                // Failures in this stub are plain Exceptions that carry the SDK's message text,
                // where the SDK gives FirebaseAuthException subclasses (such as
                // FirebaseAuthUserCollisionException), so code that checks the exception type
                // matches none of them.
                return Tasks.forException(new Exception("The email address is already in use by another account."));
            }
            Account account = new Account(email, password);
            ACCOUNTS.put(key, account);
            user = new FirebaseUser(account);
            currentUser = user;
        }
        notifyListeners();
        return Tasks.forResult(new AuthResult(user));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        FirebaseUser user;
        synchronized (LOCK) {
            Account account = ACCOUNTS.get(key(email));
            if (account == null) {
                return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
            }
            if (!account.password.equals(password)) {
                return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
            }
            user = new FirebaseUser(account);
            currentUser = user;
        }
        notifyListeners();
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        synchronized (LOCK) {
            currentUser = null;
        }
        notifyListeners();
    }

    /** Fails for an e-mail with no account; otherwise succeeds without sending anything. */
    public Task<Void> sendPasswordResetEmail(String email) {
        checkNotEmpty(email);
        synchronized (LOCK) {
            if (!ACCOUNTS.containsKey(key(email))) {
                return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
            }
        }
        return Tasks.forResult(null);
    }

    /** The listener is called with the current state once added, then on every sign-in or sign-out. */
    public void addAuthStateListener(final AuthStateListener listener) {
        authStateListeners.add(listener);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    /**
     * In this stub the listener fires only when added and on sign-in or sign-out. It never fires
     * on a token refresh, as the SDK's does.
     */
    public void addIdTokenListener(final IdTokenListener listener) {
        idTokenListeners.add(listener);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIdTokenChanged(FirebaseAuth.this);
            }
        });
    }

    private void notifyListeners() {
        post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : authStateListeners) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
                for (IdTokenListener listener : idTokenListeners) {
                    listener.onIdTokenChanged(FirebaseAuth.this);
                }
            }
        });
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    /** Like the real SDK, an empty or null argument throws at the call. */
    private static void checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
