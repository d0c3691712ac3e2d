/*
 * Forwards authentication calls to the shared FirebaseManager and derives sync channel names from
 * the signed-in user's id. Asynchronous operations report their outcome through the passed
 * callback as onSuccess or onFailed. A channel list holds one entry only when the manager reports
 * a non-empty user id. That happens only for a signed-in user whose email is verified; otherwise
 * the list is empty.
 */
package com.cg.android.countdownlibrary.auth

class AuthSource private constructor(private val firebaseManager: FirebaseManager) {
    companion object {
        private var ourInstance: AuthSource? = null
        /**
         * Creates the single instance lazily on the first call and binds it to the FirebaseManager
         * singleton; later calls return the same object.
         */
        fun getInstance(): AuthSource {
            if (ourInstance == null) {
                ourInstance = AuthSource(FirebaseManager.getInstance())
            }
            return ourInstance!!
        }
    }

    fun logout(interfaceNetworkCallback: InterfaceNetworkCallback) {
        firebaseManager.logout(interfaceNetworkCallback)
    }

    fun createAccount(email: String, password: String, interfaceNetworkCallback: InterfaceNetworkCallback) {
        firebaseManager.createAccount(email, password, interfaceNetworkCallback = interfaceNetworkCallback)
    }

    fun login(email: String, password: String, interfaceNetworkCallback: InterfaceNetworkCallback) {
        firebaseManager.login(email, password, interfaceNetworkCallback = interfaceNetworkCallback)
    }

    fun isLoggedIn() = firebaseManager.isLoggedIn

    /**
     * Returns a one-element list holding the user id, or an empty list when the id is empty
     * because no user is signed in or the email is unverified.
     */
    fun getCblChannel(): List<String> {
        val channels = ArrayList<String>()
        val userId = firebaseManager.userId
        if (userId.isNotEmpty()) {
            channels.add(userId)
        }
        return channels
    }
    /**
     * Follows the same empty-id rule as getCblChannel but adds a suffix to the id.
     */
    fun getCblChannelNoPull(): List<String> {
        val channels = ArrayList<String>()
        val userId = firebaseManager.userId
        if (userId.isNotEmpty()) {
            // For user id "u1", this yields the single channel "u1_NOPULL".
            channels.add("%s_NOPULL".format(userId))
        }
        return channels
    }

    fun getCurrentUserEmail(): String {
        return firebaseManager.currentUserEmail
    }
    fun getIsEmailVerified(): Boolean {
        return firebaseManager.isEmailVerified
    }
    fun reloadIsEmailVerified(interfaceNetworkCallback: InterfaceNetworkCallback) {
        firebaseManager.reloadIsEmailVerified(interfaceNetworkCallback)
    }

    fun sendEmailVerification(interfaceNetworkCallback: InterfaceNetworkCallback) {
        return firebaseManager.sendEmailVerification(interfaceNetworkCallback)
    }

    fun sendPasswordResetEmail(email: String, interfaceNetworkCallback: InterfaceNetworkCallback) {
        return firebaseManager.sendPasswordResetEmail(email, interfaceNetworkCallback)
    }
}
