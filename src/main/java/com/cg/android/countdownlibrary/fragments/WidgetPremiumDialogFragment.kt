package com.cg.android.countdownlibrary.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.cg.android.countdownlibrary.R

/**
 * Offers two choices, upgrade or watch a rewarded video, and leaves the result of each to the
 * listener.
 */
class WidgetPremiumDialogFragment : DialogFragment() {

    /**
     * Set only through newInstance; a fragment recreated by the system has no listener and
     * closes in onCreateDialog.
     */
    internal lateinit var widgetPremiumDialogListener: WidgetPremiumDialogListener

    companion object {
        fun newInstance(listener: WidgetPremiumDialogListener): WidgetPremiumDialogFragment {
            val fragment = WidgetPremiumDialogFragment()
            fragment.widgetPremiumDialogListener = listener
            // Unlike the picker dialogs this one stays cancellable, which is what lets onCancel
            // below fire.
            return fragment
        }
    }

    interface WidgetPremiumDialogListener{

        fun notifyPresenterOfOnCreateDialog()
        fun notifyPresenterOfUpgradePremiumDialogCancel()
        fun notifyPresenterOfUpgradeToPremiumOnClick()
        fun notifyPresenterOfWatchRewardedVideoAdOnClick()

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A fragment the system recreates has no listener, as only newInstance sets it, so it
        // closes at once instead of showing.
        if (!::widgetPremiumDialogListener.isInitialized) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        return activity?.let { activity ->

            val builder = AlertDialog.Builder(activity)
            // Get the layout inflater
            val inflater = requireActivity().layoutInflater;

            // Pass null as the parent view because its going in the dialog layout
            val dialogView = inflater.inflate(R.layout.fragment_dialog_widget_premium, null)

            // set up clickListener for UpgradePremiumButton
            val upgradePremiumButton: Button = dialogView.findViewById(R.id.fragmentDialogPremiumUpgradePremiumButton)
            upgradePremiumButton.setOnClickListener {
                widgetPremiumDialogListener.notifyPresenterOfUpgradeToPremiumOnClick()
            }

            // set up clickListener for WatchRewardedVideoAdButton
            val watchRewardedVideoAdButton: Button = dialogView.findViewById(
                R.id.fragmentDialogPremiumWatchRewardedVideoAdButton)
            watchRewardedVideoAdButton.setOnClickListener {
                widgetPremiumDialogListener.notifyPresenterOfWatchRewardedVideoAdOnClick()
            }

            // tell the presenter that the dialog is ready to be configured
            widgetPremiumDialogListener.notifyPresenterOfOnCreateDialog()

            // set up builder
            builder.setView(dialogView)

            // Create the AlertDialog object and return it
            val dialog = builder.create()
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame behind it.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog

        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Size is applied here rather than in onCreateDialog because the window is only laid out once
     * shown; doing it on every resume keeps the size after returning to the screen.
     */
    override fun onResume() {
        super.onResume()

        // resize dialog on return
        val width: Int = resources.getDimension(R.dimen.fragment_dialog_widget_premium_width).toInt()
        // getDimension converts to pixels and toInt truncates, so a 300.7px value becomes 300.
        val height: Int = resources.getDimension(R.dimen.fragment_dialog_widget_premium_height).toInt()

        dialog?.window?.setLayout(width, height)
    }

    /**
     * Runs on back press or outside tap only; dismiss() from notifyViewToDismiss does not trigger
     * it.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        widgetPremiumDialogListener.notifyPresenterOfUpgradePremiumDialogCancel()
    }

    fun notifyViewToDismiss(){
        dismiss()
    }

}
