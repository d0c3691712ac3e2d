/*
 * Shows a picker dialog for choosing how often a slideshow changes photo, and passes each button
 * press to a listener given through newInstance. onCreateDialog inflates the layout, binds the
 * number picker to the labels in CommonConstants.displaySlideshowChangePhotoTimer, and wires the
 * confirm and cancel views to the listener. It then tells the listener the dialog exists and
 * builds an AlertDialog with a styled custom title. The public methods read, set or close the
 * picker dialog, and the picker ones work only after onCreateDialog has assigned the picker.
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

class SlideshowPhotoTimerDialogFragment : DialogFragment() {

    /**
     * Callbacks the dialog reports to; getContext supplies the context used to build the title
     * view and load its font.
     */
    interface SlideshowPhotoTimerDialogListener {
        fun getContext(): Context
        fun notifyPresenterOfOnCreateDialog()
        fun notifyPresenterOfSlideshowPhotoTimerConfirmClick()
        fun notifyPresenterOfSlideshowPhotoTimerCancelClick()
    }

    /**
     * Labels shown by the picker; its value is an index into this array, so value 0 shows the
     * first label.
     */
    private val displayValues = CommonConstants.displaySlideshowChangePhotoTimer

    /**
     * Set only by newInstance, so a fragment the system recreates from saved state has it
     * uninitialized and onCreateDialog closes it.
     */
    internal lateinit var slideshowPhotoTimerDialogListener: SlideshowPhotoTimerDialogListener
    /**
     * Assigned in onCreateDialog; the get and set methods throw
     * UninitializedPropertyAccessException if called before that.
     */
    internal lateinit var slideshowPhotoTimerDialogNumberPicker: NumberPicker


    companion object {
        /**
         * The only place the listener is set, so constructing the fragment any other way leads
         * onCreateDialog to close it.
         */
        fun newInstance(
            listener: SlideshowPhotoTimerDialogListener
        ): SlideshowPhotoTimerDialogFragment {
            val fragment = SlideshowPhotoTimerDialogFragment()
            fragment.slideshowPhotoTimerDialogListener = listener
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A fragment the system recreates has no listener, as only newInstance sets it, so it
        // closes at once instead of showing.
        if (!::slideshowPhotoTimerDialogListener.isInitialized) {
            dismiss()
            // Still returns a plain Dialog, because onCreateDialog must return one even while the
            // fragment is closing.
            return super.onCreateDialog(savedInstanceState)
        }
        // The return inside also leaves onCreateDialog directly, so the exception below is thrown
        // only when the fragment has no activity.
        activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            inflater.inflate(R.layout.fragment_dialog_slideshow_photo_timer, null).apply {
                slideshowPhotoTimerDialogNumberPicker =
                    findViewById(R.id.fragmentDialogSlideshowPhotoTimerNumberPicker) as NumberPicker
                // minValue 0 and maxValue size - 1 give one picker position per label; with 5
                // labels the picker runs 0 to 4.
                slideshowPhotoTimerDialogNumberPicker.displayedValues = displayValues
                slideshowPhotoTimerDialogNumberPicker.minValue = 0
                slideshowPhotoTimerDialogNumberPicker.maxValue = displayValues.size - 1
                // Stops scrolling from jumping from the last label back to the first.
                slideshowPhotoTimerDialogNumberPicker.wrapSelectorWheel = false

                // These handlers only notify the listener; the dialog stays open until
                // notifyViewToDismiss or another dismiss call.
                findViewById<View>(R.id.fragmentDialogSlideshowPhotoTimerConfirmView).setOnClickListener {
                    slideshowPhotoTimerDialogListener.notifyPresenterOfSlideshowPhotoTimerConfirmClick()
                }
                findViewById<View>(R.id.fragmentDialogSlideshowPhotoTimerCancelView).setOnClickListener {
                    slideshowPhotoTimerDialogListener.notifyPresenterOfSlideshowPhotoTimerCancelClick()
                }
            }.also { slideshowPhotoTimerDialogView ->
                slideshowPhotoTimerDialogListener.notifyPresenterOfOnCreateDialog()

                // The listener is told the dialog was created only after the picker is configured,
                // so it can already set the picker's value.
                val titleTextView = TextView(slideshowPhotoTimerDialogListener.getContext()).apply {
                    text = getString(R.string.slide_show_photo_timer_dialog_title)
                    setPadding(
                        CommonConstants.DIALOG_TITLE_TEXT_VIEW_PADDING_LEFT,
                        CommonConstants.DIALOG_TITLE_TEXT_VIEW_PADDING_TOP,
                        0,
                        0
                    )
                    textSize = CommonConstants.DIALOG_TITLE_TEXT_VIEW_TEXT_SIZE
                    typeface = ResourcesCompat.getFont(
                        slideshowPhotoTimerDialogListener.getContext(),
                        R.font.futura_medium
                    )
                }

                // The custom title view replaces the AlertDialog's default title area.
                builder.setCustomTitle(titleTextView)
                builder.setView(slideshowPhotoTimerDialogView)

                return builder.create()
            }
        } ?: throw IllegalStateException("Activity cannot be null")
    }


    fun notifyViewToDismiss() {
        dismiss()
    }


    /**
     * Returns the selected index, not the label; 2 means displayValues[2].
     */
    fun notifyViewToGetSlideshowPhotoTimerNumberPickerValue(): Int {
        return slideshowPhotoTimerDialogNumberPicker.value
    }

    /**
     * With wrapping off, NumberPicker clamps an out-of-range value to 0 or size - 1.
     */
    fun notifyViewToSetSlideshowPhotoTimerNumberPickerValue(slideshowPhotoTimer: Int) {
        slideshowPhotoTimerDialogNumberPicker.value = slideshowPhotoTimer
    }

}
