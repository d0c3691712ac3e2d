package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Measures the soft keyboard height as the screen height minus the bottom of the window's
 * visible display frame, on every global layout of the activity's decor view once start() is
 * called. A change is reported to the observer, if one is set.
 */
class KeyboardHeightProvider(private val activity: Activity) {

    interface KeyboardHeightInterface {
        fun onKeyboardHeightChanged(keyboardHeightPixel: Int, orientation: Int)
    }

    private var keyboardHeightObserver: KeyboardHeightInterface? = null
    private var keyboardHeight = 0
    private var started = false

    private val onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val rect = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rect)
        val screenHeight = activity.resources.displayMetrics.heightPixels
        val newKeyboardHeight = (screenHeight - rect.bottom).coerceAtLeast(0)
        if (newKeyboardHeight != keyboardHeight) {
            keyboardHeight = newKeyboardHeight
            keyboardHeightObserver?.onKeyboardHeightChanged(keyboardHeight, activity.resources.configuration.orientation)
        }
    }

    fun setKeyboardHeightObserver(keyboardHeightObserver: KeyboardHeightInterface?) {
        this.keyboardHeightObserver = keyboardHeightObserver
    }

    fun start() {
        if (started) return
        started = true
        activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }
}
