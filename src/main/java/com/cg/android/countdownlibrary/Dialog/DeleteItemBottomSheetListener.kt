/*
 * Callback the dialog's delete area calls just before the sheet dismisses itself.
 */
package com.cg.android.countdownlibrary.Dialog

interface DeleteItemBottomSheetListener {
    fun onDeleteItem()
}
