/*
 * Shows a reminder picker made of two NumberPickers and passes user actions to a listener supplied
 * through newInstance. The right picker chooses a reminder type as an index into
 * CommonConstants.displayReminderTypes, and each change is sent to the listener. The
 * notifyViewToUpdateNumberPicker methods let the listener reshape the left picker's labels and
 * range for the chosen type. The cancel and confirm buttons only notify the listener, which reads
 * the picker values through the getters and closes the dialog with notifyViewToDismiss. Every
 * picker method needs onCreateDialog to have run first.
 */
package com.cg.android.countdownlibrary.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageButton
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R

class ReminderDialogFragment : DialogFragment() {

    interface ReminderDialogListener {
        fun notifyPresenterOfReminderCancelClick()
        fun notifyPresenterOfReminderConfirmClick()
        fun notifyPresenterOfReminderValueChanged(reminderType: Int)
        fun notifyPresenterOfOnCreateDialog()
        fun getContext(): Context
    }

    companion object {
        fun newInstance(
                listener: ReminderDialogListener
        ): ReminderDialogFragment {
            val fragment = ReminderDialogFragment()
            fragment.reminderDialogListener = listener
            return fragment
        }
    }

    /**
     * This one-entry label array gives the left picker a range of 0..0 that shows a single "--"
     * when the reminder type takes no amount.
     */
    private val blankStringArray = arrayOf("--")
    private val rightPickerDisplayedValues = CommonConstants.displayReminderTypes
    private val minIntervalArray = CommonConstants.displayMinutesReminder
    /**
     * Both pickers are assigned in onCreateDialog; any getter or update method called before that
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var numberPickerLeft: NumberPicker
    internal lateinit var numberPickerRight: NumberPicker
    internal lateinit var reminderDialogListener: ReminderDialogListener
    var initialLeftPickerValue: Int = 0
    var initialRightPickerValue: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A fragment the system recreates has no listener, as only newInstance sets it, so it
        // closes at once instead of showing.
        if (!::reminderDialogListener.isInitialized) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            val view = inflater.inflate(R.layout.fragment_dialog_reminder, null)
            numberPickerLeft = view.findViewById(R.id.numberPickerLeft)
            numberPickerLeft.wrapSelectorWheel = false
            numberPickerRight = view.findViewById(R.id.numberPickerRight)
            // The labels are set before the range, and maxValue is their last index, so each label
            // maps to exactly one picker value.
            numberPickerRight.displayedValues = rightPickerDisplayedValues
            numberPickerRight.minValue = 0
            numberPickerRight.maxValue = rightPickerDisplayedValues.size - 1
            numberPickerRight.wrapSelectorWheel = false
            // newVal is the index of the selected label, not its text, and that index is what the
            // listener receives as reminderType.
            numberPickerRight.setOnValueChangedListener { _, _, newVal ->
                reminderDialogListener.notifyPresenterOfReminderValueChanged(newVal)
            }
            val cancelImageButton = view.findViewById<ImageButton>(R.id.cancelImageButton)
            cancelImageButton.setOnClickListener {
                reminderDialogListener.notifyPresenterOfReminderCancelClick()
            }
            val applyImageButton = view.findViewById<ImageButton>(R.id.confirmImageButton)
            applyImageButton.setOnClickListener {
                reminderDialogListener.notifyPresenterOfReminderConfirmClick()
            }
            // The listener is notified before the custom title and view are attached, so it can
            // set up the pickers while they are already inflated.
            reminderDialogListener.notifyPresenterOfOnCreateDialog()
            // The title TextView and its font are built from the listener's context rather than
            // the fragment's.
            val defaultDialogTitle = TextView(reminderDialogListener.getContext())
            defaultDialogTitle.text = getString(R.string.reminder_dialog_title)
            defaultDialogTitle.setPadding(
                    CommonConstants.DIALOG_TITLE_TEXT_VIEW_PADDING_LEFT,
                    CommonConstants.DIALOG_TITLE_TEXT_VIEW_PADDING_TOP,
                    0,
                    0
            )
            defaultDialogTitle.textSize = CommonConstants.DIALOG_TITLE_TEXT_VIEW_TEXT_SIZE
            defaultDialogTitle.typeface = ResourcesCompat.getFont(reminderDialogListener.getContext(), R.font.futura_medium)
            builder.setCustomTitle(defaultDialogTitle)
            builder.setView(view)
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    fun notifyViewToDismiss() {
        this.dismiss()
    }

    fun notifyViewToGetIntervalArray(): Array<String> {
        return minIntervalArray
    }

    /**
     * This returns the index into the reminder type labels, not the label text.
     */
    fun notifyViewToGetRightPickerValue(): Int {
        return numberPickerRight.value
    }

    fun notifyViewToSetRightPickerValue(newValue: Int) {
        numberPickerRight.value = newValue
    }

    /**
     * For the minutes type this returns an index into minIntervalArray; for hours, days and weeks
     * it returns the number itself.
     */
    fun notifyViewToGetLeftPickerValue(): Int {
        return numberPickerLeft.value
    }

    /**
     * The value is zeroed first, so lowering maxValue to 0 has nothing to clamp and the picker
     * shows the single "--".
     */
    fun notifyViewToUpdateNumberPickerOff() {
        numberPickerLeft.value = 0
        numberPickerLeft.minValue = 0
        numberPickerLeft.maxValue = blankStringArray.size - 1
        numberPickerLeft.displayedValues = blankStringArray
    }

    /**
     * Whatever existingValue is, setting the range to 0..0 clamps the picker back to 0, so it
     * always shows "--".
     */
    fun notifyViewToUpdateNumberPickerOnTime(existingValue: Int) {
        numberPickerLeft.value = existingValue
        numberPickerLeft.minValue = 0
        numberPickerLeft.maxValue = blankStringArray.size - 1
        numberPickerLeft.displayedValues = blankStringArray
    }

    /**
     * The labels are cleared before the range is widened, so the short "--" array is never applied
     * to a range longer than itself.
     */
    fun notifyViewToUpdateNumberPickerMinutesBefore(existingValue: Int) {
        numberPickerLeft.value = existingValue
        numberPickerLeft.displayedValues = null
        numberPickerLeft.minValue = 0
        numberPickerLeft.maxValue = minIntervalArray.size - 1
        numberPickerLeft.displayedValues = minIntervalArray
        // This picks the index whose label equals existingValue as text; for example, 15 selects
        // the entry labelled "15". If no label matches, the picker keeps the earlier assignment as
        // clamped into 0..minIntervalArray.size - 1.
        for (i in minIntervalArray.indices) {
            if (existingValue.toString() == minIntervalArray[i]) {
                numberPickerLeft.value = i
                break
            }
        }
    }

    /**
     * The labels are cleared before the range is set, so values 1..24 are displayed as plain numbers.
     * An existingValue outside that range is clamped by the picker.
     */
    fun notifyViewToUpdateNumberPickerHoursBefore(existingValue: Int) {
        numberPickerLeft.displayedValues = null
        numberPickerLeft.minValue = 1
        numberPickerLeft.maxValue = 24
        numberPickerLeft.value = existingValue
    }

    /**
     * As with hours, existingValue is clamped into 1..100.
     */
    fun notifyViewToUpdateNumberPickerDaysBefore(existingValue: Int) {
        numberPickerLeft.displayedValues = null
        numberPickerLeft.minValue = 1
        numberPickerLeft.maxValue = 100
        numberPickerLeft.value = existingValue
    }

    /**
     * As with hours, existingValue is clamped into 1..10.
     */
    fun notifyViewToUpdateNumberPickerWeeksBefore(existingValue: Int) {
        numberPickerLeft.displayedValues = null
        numberPickerLeft.minValue = 1
        numberPickerLeft.maxValue = 10
        numberPickerLeft.value = existingValue
    }

}
