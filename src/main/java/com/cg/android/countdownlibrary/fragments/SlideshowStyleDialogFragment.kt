/*
 * Shows a picker dialog for choosing a slideshow style from the labels in
 * CommonConstants.displaySlideshowStyleTypes. Button presses are only forwarded to a listener
 * supplied through newInstance. onCreateDialog configures the picker and wires the buttons,
 * notifies the listener, and only then builds the AlertDialog with a custom title. The picker
 * accessors depend on onCreateDialog having run, since it is what assigns the picker.
 */
package com.cg.android.countdownlibrary.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R

class SlideshowStyleDialogFragment : DialogFragment() {

    /**
     * Receives the dialog's events; getContext provides the context for the title TextView and its
     * font.
     */
    interface SlideshowStyleDialogListener {
        fun getContext(): Context
        fun notifyPresenterOfOnCreateDialog()
        fun notifyPresenterOfSlideshowStyleConfirmClick()
        fun notifyPresenterOfSlideshowStyleCancelClick()
    }

    /**
     * The picker's value indexes this array: value 1 selects the second style label.
     */
    private val displayValues = CommonConstants.displaySlideshowStyleTypes

    /**
     * Assigned only in newInstance; constructing the fragment directly, or recreation by the
     * system, leaves it unset and onCreateDialog closes the fragment.
     */
    internal lateinit var slideshowStyleDialogListener: SlideshowStyleDialogListener
    /**
     * Set while onCreateDialog inflates the layout; the accessors below fail if used earlier.
     */
    internal lateinit var slideshowStyleDialogNumberPicker: NumberPicker

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A fragment the system recreates has no listener, as only newInstance sets it, so it
        // closes at once instead of showing.
        if (!::slideshowStyleDialogListener.isInitialized) {
            dismiss()
            // onCreateDialog has to hand back some Dialog, so the default one is returned while
            // dismissal proceeds.
            return super.onCreateDialog(savedInstanceState)
        }
        // Because the also block returns from onCreateDialog itself, the exception below is
        // reached only when no activity is attached.
        activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            inflater.inflate(R.layout.fragment_dialog_slideshow_style, null).apply {
                slideshowStyleDialogNumberPicker =
                    findViewById(R.id.fragmentDialogSlideshowStyleNumberPicker) as NumberPicker
                // The range 0 to size - 1 matches the label count exactly; 3 labels give positions
                // 0, 1 and 2.
                slideshowStyleDialogNumberPicker.displayedValues = displayValues
                slideshowStyleDialogNumberPicker.minValue = 0
                slideshowStyleDialogNumberPicker.maxValue = displayValues.size - 1
                // Without wrapping, the wheel stops at the first and last styles.
                slideshowStyleDialogNumberPicker.wrapSelectorWheel = false

                // Clicks only reach the listener; closing the dialog is left to
                // notifyViewToDismiss.
                findViewById<View>(R.id.fragmentDialogSlideshowStyleConfirmView).setOnClickListener {
                    slideshowStyleDialogListener.notifyPresenterOfSlideshowStyleConfirmClick()
                }
                findViewById<View>(R.id.fragmentDialogSlideshowStyleCancelView).setOnClickListener {
                    slideshowStyleDialogListener.notifyPresenterOfSlideshowStyleCancelClick()
                }
            }.also { slideshowStyleDialogView ->
                slideshowStyleDialogListener.notifyPresenterOfOnCreateDialog()

                // The listener has just been notified, after the picker's range was set, so it may
                // already choose the selected style.
                val titleTextView = TextView(slideshowStyleDialogListener.getContext()).apply {
                    text = getString(R.string.slide_show_style_dialog_title)
                    setPadding(
                        CommonConstants.DIALOG_TITLE_TEXT_VIEW_PADDING_LEFT,
                        CommonConstants.DIALOG_TITLE_TEXT_VIEW_PADDING_TOP,
                        0,
                        0
                    )
                    textSize = CommonConstants.DIALOG_TITLE_TEXT_VIEW_TEXT_SIZE
                    typeface = ResourcesCompat.getFont(
                        slideshowStyleDialogListener.getContext(),
                        R.font.futura_medium
                    )
                }

                // The custom title replaces the AlertDialog's default title.
                builder.setCustomTitle(titleTextView)
                builder.setView(slideshowStyleDialogView)

                return builder.create()
            }
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    fun notifyViewToDismiss() {
        dismiss()
    }

    /**
     * The result is a position in displayValues, not the label text.
     */
    fun notifyViewToGetSlideshowStyleNumberPickerValue(): Int {
        return slideshowStyleDialogNumberPicker.value
    }

    /**
     * A value outside 0 to size - 1 is clamped by NumberPicker, since wrapping is off.
     */
    fun notifyViewToSetSlideshowStyleNumberPickerValue(slideshowStyle: Int) {
        slideshowStyleDialogNumberPicker.value = slideshowStyle
    }

    companion object {
        /**
         * The only code that sets the listener, which onCreateDialog requires.
         */
        fun newInstance(
            listener: SlideshowStyleDialogListener
        ): SlideshowStyleDialogFragment {
            val fragment = SlideshowStyleDialogFragment()
            fragment.slideshowStyleDialogListener = listener
            return fragment
        }
    }
}
