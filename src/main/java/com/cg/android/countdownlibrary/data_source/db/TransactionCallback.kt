package com.cg.android.countdownlibrary.data_source.db

interface TransactionCallback {
    /**
     * Receives the saved document ids in the order the revisions were given.
     */
    fun onSuccess(savedRevisionList: List<String>)
    fun onFailed()
}
