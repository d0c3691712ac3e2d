/*
 * Wraps FirebaseAuth email/password sign-up, sign-in, sign-out, verification email, verification
 * reload and password reset. Each outcome becomes a call to onSuccess or onFailed on the given
 * callback. Properties read FirebaseAuth.getInstance() on every access rather than storing a
 * reference, so they reflect the library's current user at call time. The user id is exposed only
 * for email-verified users. Instances come from the lazy getInstance singleton, whose constructor
 * registers auth listeners.
 */
package com.cg.android.countdownlibrary.auth

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class FirebaseManager private constructor() {
    init {
        setupListeners()
    }

    /**
     * Fetched again on each access; the object keeps no FirebaseAuth field of its own.
     */
    private val authInstance: FirebaseAuth
        get() = FirebaseAuth.getInstance()

    val isLoggedIn: Boolean
        get() = currentUser != null

    val isEmailVerified: Boolean
        get() {
            // Defaults to false, so a missing user reads as unverified.
            var isEmailVerified = false
            if (currentUser != null) {
                currentUser?.reload()
                isEmailVerified = currentUser?.isEmailVerified ?: false
            }
            return isEmailVerified
        }

    val userId: String
        get() = if (isEmailVerified) currentUser?.uid ?: "" else ""
    val currentUserEmail: String
        get() = if (currentUser != null) currentUser?.email ?: "" else ""

    private val currentUser: FirebaseUser?
        get() = authInstance.currentUser

    fun setupListeners() {
        authInstance.addAuthStateListener {
            auth ->
                val currentUser = auth.currentUser
        }
        authInstance.addIdTokenListener(FirebaseAuth.IdTokenListener {

        })
    }
    fun logout(interfaceNetworkCallback: InterfaceNetworkCallback) {
        // signOut is synchronous, so success is decided by checking straight afterwards that no
        // current user remains.
        authInstance.signOut()
        if (authInstance.currentUser != null) {
            interfaceNetworkCallback.onFailed()
        }
        else {
            interfaceNetworkCallback.onSuccess()
        }
    }

    fun createAccount(email: String, password: String, interfaceNetworkCallback: InterfaceNetworkCallback) {
        // Exceptions thrown while starting the request are also reported as onFailed. Either way
        // the callback receives a single outcome.
        try {
            authInstance.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            interfaceNetworkCallback.onSuccess()
                        }
                        else {
                            interfaceNetworkCallback.onFailed()
                        }
                    }
        }
        catch (e: Exception) {
            interfaceNetworkCallback.onFailed()
        }
    }

    fun login(email: String, password: String, interfaceNetworkCallback: InterfaceNetworkCallback) {
        try {
            authInstance.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            interfaceNetworkCallback.onSuccess()
                        } else {
                            interfaceNetworkCallback.onFailed()
                        }
                    }
        }
        catch (e: Exception) {
            interfaceNetworkCallback.onFailed()
        }
    }
    /**
     * Reports onSuccess when the reload succeeds; onFailed when it fails or when no
     * user is signed in.
     */
    fun reloadIsEmailVerified(interfaceNetworkCallback: InterfaceNetworkCallback) {
        if (currentUser != null) {
            currentUser!!.reload().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    interfaceNetworkCallback.onSuccess()
                } else {
                    interfaceNetworkCallback.onFailed()
                }
            }
        }
        else {
            interfaceNetworkCallback.onFailed()
        }
    }

    fun sendEmailVerification(interfaceNetworkCallback: InterfaceNetworkCallback) {
        // Copied into a local so the null check smart-casts and the same user object is used for
        // the send.
        val user = currentUser
        if (user == null) {
            interfaceNetworkCallback.onFailed()
            return
        }
        try {
            user.sendEmailVerification()
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            interfaceNetworkCallback.onSuccess()
                        } else {
                            interfaceNetworkCallback.onFailed()
                        }
                    }
        } catch (e: Exception) {
            interfaceNetworkCallback.onFailed()
        }
    }

    fun sendPasswordResetEmail(email: String, interfaceNetworkCallback: InterfaceNetworkCallback) {
        try {
            authInstance.sendPasswordResetEmail(email)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        interfaceNetworkCallback.onSuccess()
                    }
                    else {
                        interfaceNetworkCallback.onFailed()
                    }
                }
        }
        catch (e: Exception) {
            interfaceNetworkCallback.onFailed()
        }
    }

    fun verifiedUserSynced(): Boolean {
        // Evaluates isEmailVerified, including its reload call, each time it is invoked.
        return isEmailVerified
    }

    companion object {
        private var instance: FirebaseManager? = null
        /**
         * The first call constructs the manager, which registers the auth listeners in init; later
         * calls return that same instance.
         */
        fun getInstance(): FirebaseManager {
            if (instance == null) {
                instance = FirebaseManager()
            }
            return instance!!
        }
    }
}
