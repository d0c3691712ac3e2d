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

/**
 * Dialog holding a 1 to 100 number picker; every confirm, cancel and create event is passed to the
 * listener rather than handled here.
 */
class UnitKicksDialogFragment : DialogFragment() {

    /**
     * Only set inside onCreateDialog, so the get and set methods below throw if called before the
     * dialog is created.
     */
    internal lateinit var unitKicksDialogNumberPicker: NumberPicker
    /**
     * Set only through newInstance; a fragment recreated by the system has no listener and
     * closes in onCreateDialog.
     */
    internal lateinit var unitKicksDialogListener: UnitKicksDialogListener

    companion object {
        fun newInstance(listener: UnitKicksDialogListener): UnitKicksDialogFragment {
            val fragment = UnitKicksDialogFragment()
            fragment.unitKicksDialogListener = listener
            // With this false, back press and outside taps do nothing, so the dialog closes only
            // when the listener asks for dismissal.
            fragment.isCancelable = false // don't allow dialog to be cancelled
            return fragment
        }
    }

    interface UnitKicksDialogListener{

        fun getContext(): Context

        fun notifyPresenterOfOnCreateDialog()
        fun notifyPresenterOfUnitKicksConfirmClick()
        fun notifyPresenterOfUnitKicksCancelClick()

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A fragment the system recreates has no listener, as only newInstance sets it, so it
        // closes at once instead of showing.
        if (!::unitKicksDialogListener.isInitialized) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        return activity?.let {

            val builder = AlertDialog.Builder(it)
            // Get the layout inflater
            val inflater = requireActivity().layoutInflater;

            // Pass null as the parent view because its going in the dialog layout
            val dialogView = inflater.inflate(R.layout.fragment_dialog_unit_heartbeats, null)

            // set up number picker
            unitKicksDialogNumberPicker = dialogView.findViewById(R.id.fragmentDialogUnitHeartbeatsNumberPicker)
            // clear any displayed values before setting the range
            unitKicksDialogNumberPicker.displayedValues = null
            // Range is 1 to 100 with 3 preselected; the picker clamps values outside it.
            unitKicksDialogNumberPicker.minValue = 1
            unitKicksDialogNumberPicker.maxValue = 100
            unitKicksDialogNumberPicker.value = 3
            // Stops scrolling from 100 back round to 1.
            unitKicksDialogNumberPicker.wrapSelectorWheel = false

            // set up onclick listeners on the confirm and cancel buttons
            dialogView.findViewById<View>(R.id.fragmentDialogUnitHeartbeatsConfirmView).setOnClickListener{
                unitKicksDialogListener.notifyPresenterOfUnitKicksConfirmClick()
            }
            dialogView.findViewById<View>(R.id.fragmentDialogUnitHeartbeatsCancelView).setOnClickListener{
                unitKicksDialogListener.notifyPresenterOfUnitKicksCancelClick()
            }

            // tell the presenter that the dialog is ready to be configured
            unitKicksDialogListener.notifyPresenterOfOnCreateDialog()

            // set up title
            val titleView = TextView(unitKicksDialogListener.getContext())
            titleView.text = getString(R.string.unit_kicks_dialog_title)
            titleView.setPadding(CommonConstants.DIALOG_TITLE_TEXT_VIEW_PADDING_LEFT, CommonConstants.DIALOG_TITLE_TEXT_VIEW_PADDING_TOP, 0, 0)
            titleView.textSize = CommonConstants.DIALOG_TITLE_TEXT_VIEW_TEXT_SIZE
            titleView.typeface = ResourcesCompat.getFont(
                    unitKicksDialogListener.getContext(),
                    R.font.futura_medium
            )

            // set up builder
            builder.setCustomTitle(titleView)
            builder.setView(dialogView)

            // Create the AlertDialog object and return it
            builder.create()

        } ?: throw IllegalStateException("Activity cannot be null")
    }

    fun notifyViewToDismiss(){
        dismiss()
    }

    fun notifyViewToGetUnitKicksNumberPickerValue(): Int {
        return unitKicksDialogNumberPicker.value
    }

    /**
     * NumberPicker clamps the argument into the range, so 0 becomes 1 and 150 becomes 100.
     */
    fun notifyViewToSetUnitKicksNumberPickerValue(bpmInt: Int){
        unitKicksDialogNumberPicker.value = bpmInt
    }

}
