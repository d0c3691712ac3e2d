package com.cg.android.countdownlibrary.auth;

/**
 * Interface to specify success and failure on the api requests which requires logged in user.
 */
public interface InterfaceNetworkCallback {

    /**
     * Called once the request that needs a logged in user has completed without error.
     */
    void onSuccess();

    void onFailed();
}
