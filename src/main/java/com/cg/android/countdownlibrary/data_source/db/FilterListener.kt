package com.cg.android.countdownlibrary.data_source.db

import com.couchbase.lite.Document

interface FilterListener {
    /**
     * Returns whether a document may be pushed; the document argument can be null.
     */
    fun canDocumentBePushed(document: Document?): Boolean
}
