/*
 * An EditText that passes key events arriving before the input method to a registered KeyImeChange
 * listener.
 */
package com.cg.android.countdownlibrary.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

class ExtendedEditText(
    context: Context, attrs: AttributeSet
) : EditText(context, attrs) {

    /**
     * Null until setKeyImeChangeListener is called, and nothing here clears it afterwards.
     */
    private var keyImeChangeListener: KeyImeChange? = null

    fun setKeyImeChangeListener(listener: KeyImeChange) {
        keyImeChangeListener = listener
    }

    // Consumes the pre-IME key event whenever a listener is registered
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyImeChangeListener != null) {
            keyImeChangeListener?.onKeyIme(keyCode, event)
            return true
        }
        // With no listener, false leaves the event to the input method and normal view handling.
        return false
    }

    interface KeyImeChange {
        fun onKeyIme(keyCode: Int, event: KeyEvent)
    }
}
