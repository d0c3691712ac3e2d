/*
 * Shows a dialog with a number picker for a heart rate in beats per minute, reporting button
 * presses to a listener given through newInstance. Unlike a label picker, its values are the plain
 * numbers 40 to 150, preset to 80 before the listener is notified. The dialog cannot be cancelled
 * by the user, so it closes only through a dismiss call such as notifyViewToDismiss. The get and
 * set methods use the picker that onCreateDialog assigns and fail before then.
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

class UnitHeartbeatsDialogFragment :
    DialogFragment() {

    /**
     * Event sink for the dialog; getContext also supplies the context for the title view and font.
     */
    interface UnitHeartbeatsDialogListener {
        fun getContext(): Context

        fun notifyPresenterOfOnCreateDialog()

        fun notifyPresenterOfUnitHeartbeatsConfirmClick()

        fun notifyPresenterOfUnitHeartbeatsCancelClick()
    }

    /**
     * Set only by newInstance, so a recreated fragment has it unset and closes in onCreateDialog.
     */
    internal lateinit var unitHeartbeatsDialogListener: UnitHeartbeatsDialogListener
    internal lateinit var unitHeartbeatsDialogNumberPicker: NumberPicker

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A fragment the system recreates has no listener, as only newInstance sets it, so it
        // closes at once instead of showing.
        if (!::unitHeartbeatsDialogListener.isInitialized) {
            dismiss()
            // A Dialog must still be returned, so the default one is handed back while the
            // fragment closes.
            return super.onCreateDialog(savedInstanceState)
        }
        // The also block returns from onCreateDialog, so the exception below fires only when there
        // is no activity.
        activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            inflater.inflate(R.layout.fragment_dialog_unit_heartbeats, null).apply {
                unitHeartbeatsDialogNumberPicker =
                    findViewById(R.id.fragmentDialogUnitHeartbeatsNumberPicker) as NumberPicker
                // Clearing the labels makes the picker show the numbers themselves, so its value
                // is the rate, not an index.
                unitHeartbeatsDialogNumberPicker.displayedValues = null
                // Beats per minute range, defaulting to 80
                unitHeartbeatsDialogNumberPicker.minValue = 40
                unitHeartbeatsDialogNumberPicker.maxValue = 150
                unitHeartbeatsDialogNumberPicker.value = 80
                // The wheel stops at 40 and 150 rather than wrapping around.
                unitHeartbeatsDialogNumberPicker.wrapSelectorWheel = false

                // Both handlers only notify the listener; neither closes the dialog.
                findViewById<View>(R.id.fragmentDialogUnitHeartbeatsConfirmView).setOnClickListener {
                    unitHeartbeatsDialogListener.notifyPresenterOfUnitHeartbeatsConfirmClick()
                }

                findViewById<View>(R.id.fragmentDialogUnitHeartbeatsCancelView).setOnClickListener {
                    unitHeartbeatsDialogListener.notifyPresenterOfUnitHeartbeatsCancelClick()
                }
            }.also { unitHeartbeatsDialogView ->
                unitHeartbeatsDialogListener.notifyPresenterOfOnCreateDialog()

                // The listener was notified just above, after the default of 80 was set, so any
                // value it sets replaces that default.
                val titleTextView = TextView(unitHeartbeatsDialogListener.getContext()).apply {
                    text = getString(R.string.unit_heartbeats_dialog_title)
                    setPadding(
                        CommonConstants.DIALOG_TITLE_TEXT_VIEW_PADDING_LEFT,
                        CommonConstants.DIALOG_TITLE_TEXT_VIEW_PADDING_TOP,
                        0,
                        0
                    )
                    textSize = CommonConstants.DIALOG_TITLE_TEXT_VIEW_TEXT_SIZE
                    typeface = ResourcesCompat.getFont(
                        unitHeartbeatsDialogListener.getContext(),
                        R.font.futura_medium
                    )
                }

                // The custom title replaces the AlertDialog's default title area.
                builder.setCustomTitle(titleTextView)
                builder.setView(unitHeartbeatsDialogView)

                return builder.create()
            }
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    fun notifyViewToDismiss() {
        dismiss()
    }

    /**
     * Returns the beats-per-minute number directly, for example 80 when untouched.
     */
    fun notifyViewToGetUnitHeartbeatsNumberPickerValue(): Int {
        return unitHeartbeatsDialogNumberPicker.value
    }

    /**
     * With wrapping off, NumberPicker clamps out-of-range rates: 200 becomes 150 and 20 becomes
     * 40.
     */
    fun notifyViewToSetUnitHeartbeatsNumberPickerValue(bpmInt: Int) {
        unitHeartbeatsDialogNumberPicker.value = bpmInt
    }

    companion object {
        fun newInstance(
            listener: UnitHeartbeatsDialogListener
        ): UnitHeartbeatsDialogFragment {
            val fragment = UnitHeartbeatsDialogFragment()
            fragment.unitHeartbeatsDialogListener = listener
            // Back presses and taps outside do not close this dialog, so it ends only when dismiss
            // is called.
            fragment.isCancelable = false
            return fragment
        }
    }

}
