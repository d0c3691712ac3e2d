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
 * Dialog holding a 1 to 20 number picker; every confirm, cancel and create event is passed to the
 * listener rather than handled here.
 */
class UnitKissesDialogFragment : DialogFragment() {

    /**
     * Only set inside onCreateDialog, so the get and set methods below throw if called before the
     * dialog is created.
     */
    internal lateinit var unitKissesDialogNumberPicker: NumberPicker
    /**
     * Set only through newInstance; a fragment recreated by the system has no listener and
     * closes in onCreateDialog.
     */
    internal lateinit var unitKissesDialogListener: UnitKissesDialogListener

    companion object {
        fun newInstance(listener: UnitKissesDialogListener): UnitKissesDialogFragment {
            val fragment = UnitKissesDialogFragment()
            fragment.unitKissesDialogListener = listener
            // With this false, back press and outside taps do nothing, so the dialog closes only
            // when the listener asks for dismissal.
            fragment.isCancelable = false // don't allow dialog to be cancelled
            return fragment
        }
    }

    interface UnitKissesDialogListener{

        fun getContext(): Context

        fun notifyPresenterOfOnCreateDialog()
        fun notifyPresenterOfUnitKissesConfirmClick()
        fun notifyPresenterOfUnitKissesCancelClick()

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A fragment the system recreates has no listener, as only newInstance sets it, so it
        // closes at once instead of showing.
        if (!::unitKissesDialogListener.isInitialized) {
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
            unitKissesDialogNumberPicker = dialogView.findViewById(R.id.fragmentDialogUnitHeartbeatsNumberPicker)
            // clear any displayed values before setting the range
            unitKissesDialogNumberPicker.displayedValues = null
            // Range is 1 to 20 with 2 preselected; the picker clamps values outside it.
            unitKissesDialogNumberPicker.minValue = 1
            unitKissesDialogNumberPicker.maxValue = 20
            unitKissesDialogNumberPicker.value = 2
            unitKissesDialogNumberPicker.wrapSelectorWheel = false

            // set up onclick listeners on the confirm and cancel buttons
            dialogView.findViewById<View>(R.id.fragmentDialogUnitHeartbeatsConfirmView).setOnClickListener{
                unitKissesDialogListener.notifyPresenterOfUnitKissesConfirmClick()
            }
            dialogView.findViewById<View>(R.id.fragmentDialogUnitHeartbeatsCancelView).setOnClickListener{
                unitKissesDialogListener.notifyPresenterOfUnitKissesCancelClick()
            }

            // tell the presenter that the dialog is ready to be configured
            unitKissesDialogListener.notifyPresenterOfOnCreateDialog()

            // set up title
            val titleView = TextView(unitKissesDialogListener.getContext())
            titleView.text = getString(R.string.unit_kisses_dialog_title)
            titleView.setPadding(CommonConstants.DIALOG_TITLE_TEXT_VIEW_PADDING_LEFT, CommonConstants.DIALOG_TITLE_TEXT_VIEW_PADDING_TOP, 0, 0)
            titleView.textSize = CommonConstants.DIALOG_TITLE_TEXT_VIEW_TEXT_SIZE
            titleView.typeface = ResourcesCompat.getFont(
                    unitKissesDialogListener.getContext(),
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

    fun notifyViewToGetUnitKissesNumberPickerValue(): Int {
        return unitKissesDialogNumberPicker.value
    }

    /**
     * NumberPicker clamps the argument into the range, so 0 becomes 1 and 25 becomes 20.
     */
    fun notifyViewToSetUnitKissesNumberPickerValue(bpmInt: Int){
        unitKissesDialogNumberPicker.value = bpmInt
    }

}
