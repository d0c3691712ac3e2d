/*
 * Shows an upgrade prompt built from a custom layout and passes its events to a listener supplied
 * through newInstance. onCreateDialog inflates the layout, wires the upgrade button to the
 * listener, reports creation to the listener and returns a dialog with a transparent window
 * background. onResume then fixes the window to sizes taken from resources. The listener closes
 * the prompt by calling notifyViewToDismiss. The listener lives only in a field, not in the
 * arguments bundle, so newInstance must be used before the dialog is created.
 */
package com.cg.android.countdownlibrary.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.cg.android.countdownlibrary.R

class PremiumDialogFragment: DialogFragment() {

    interface PremiumDialogListener {
        fun notifyPresenterOfUpgradeToPremiumOnClick()
        fun notifyPresenterOfOnCreateDialog()
    }

    companion object {
        fun newInstance(
                 listener: PremiumDialogListener
        ): PremiumDialogFragment {
            val fragment = PremiumDialogFragment()
            fragment.premiumDialogListener = listener
            return fragment
        }
    }

    /**
     * This is set only by newInstance; reading it before then throws
     * UninitializedPropertyAccessException, which the isInitialized check in onCreateDialog guards
     * against.
     */
    internal lateinit var premiumDialogListener: PremiumDialogListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A fragment the system recreates has no listener, as only newInstance sets it, so it
        // closes at once instead of showing.
        if (!::premiumDialogListener.isInitialized) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            val view = inflater.inflate(R.layout.fragment_dialog_premium, null)
            val upgradeButton = view.findViewById<Button>(R.id.fragmentDialogPremiumUpgradePremiumButton)
            upgradeButton.setOnClickListener {
                premiumDialogListener.notifyPresenterOfUpgradeToPremiumOnClick()
            }
            // The listener is told about creation before the view is attached and the dialog is
            // built, so it can react while the dialog is being set up.
            premiumDialogListener.notifyPresenterOfOnCreateDialog()
            builder.setView(view)
            val dialog = builder.create()
            // A transparent window background leaves only the inflated layout's own drawing
            // visible, not the default dialog frame.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onResume() {
        super.onResume()
        // getDimension returns pixels as a float; toInt truncates the fraction, so 300.7 becomes
        // 300.
        val width = resources.getDimension(R.dimen.fragment_dialog_premium_width).toInt()
        val height = resources.getDimension(R.dimen.fragment_dialog_premium_height).toInt()
        // Resize the window of the current dialog
        dialog?.window?.setLayout(width, height)
    }

    fun notifyViewToDismiss() {
        this.dismiss()
    }

}
