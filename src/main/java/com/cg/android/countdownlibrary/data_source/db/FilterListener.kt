package com.cg.android.countdownlibrary.data_source.db

import com.couchbase.lite.Document

interface FilterListener {
    /**
     * Returns whether a document may be pushed.
     */
    fun canDocumentBePushed(document: Document): Boolean
}
