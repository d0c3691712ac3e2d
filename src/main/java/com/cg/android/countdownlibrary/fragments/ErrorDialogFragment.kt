/*
 * Shows a simple error alert whose title and message are passed through the fragment's arguments
 * bundle by newInstance, so onCreateDialog reads them back from there. Either text may be null or
 * empty, in which case that part of the alert is left out, and the single OK button closes it.
 */
package com.cg.android.countdownlibrary.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.cg.android.countdownlibrary.R

class ErrorDialogFragment : DialogFragment() {

    companion object {

        val TITLE = "title"
        val MESSAGE = "message"

        fun newInstance(
                title: String?,
                message: String?
        ): ErrorDialogFragment {
            val fragment = ErrorDialogFragment()
            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(MESSAGE, message)
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val title = arguments?.getString(TITLE)
        val message = arguments?.getString(MESSAGE)

        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activity)

        // isNullOrEmpty covers both a missing argument and an empty string, so neither produces a
        // blank title area. The same holds for the message below.
        if (!title.isNullOrEmpty()) {
            dialogBuilder.setTitle(title)
        }
        if (!message.isNullOrEmpty()) {
            dialogBuilder.setMessage(message)
        }
        dialogBuilder.setPositiveButton(
                getString(
                        R.string.ok
                )
        ) { dialog, _ -> dialog.cancel() }

        return dialogBuilder.create()
    }
}
