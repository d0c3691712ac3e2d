/*
 * Shows a Material bottom sheet that lists strings, with an optional title and a delete area, and
 * closes itself after any tap on a row or on the delete area. Callers construct it, then call
 * show, which inflates the layout, connects the list adapter to the caller's callback, sets the
 * content view, installs the expand-on-show listener and finally shows the dialog. On creation,
 * onCreate dims what lies behind the sheet and stops outside touches from cancelling it.
 */
package com.cg.android.countdownlibrary.Dialog

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.adapters.FittedBottomSheetRecyclerAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class FittedBottomSheetDialog(context: Context) : BottomSheetDialog(context) {

    /**
     * Kept for the screen-size helpers, which cast it to AppCompatActivity and so require an
     * activity context.
     */
    var mContext: Context

    init {
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When window is null, each of these dim steps is skipped.
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        layoutParams?.dimAmount = 0.25f
        // The dimAmount only takes effect together with FLAG_DIM_BEHIND, which is added next.
        window?.setAttributes(layoutParams)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        setCanceledOnTouchOutside(false)
    }

    private fun getScreenHeight(): Int {
        val displayMetrics = DisplayMetrics()
        (mContext as AppCompatActivity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    private fun getScreenWidth(): Int {
        val displayMetrics = DisplayMetrics()
        (mContext as AppCompatActivity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    private fun getStatusBarHeight() : Int {
        val resources = mContext.resources
        // getIdentifier returns 0 when no such platform dimension exists, so the height then falls
        // back to 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * Builds fresh content on every call; a null title leaves the header as the layout defines it,
     * and a null listener means a tap on the delete area only closes the sheet.
     */
    fun show(displayList: Array<String>, title: String?, fittedBottomSheetDialogInterface: FittedBottomSheetDialogInterface, listener: DeleteItemBottomSheetListener? = null) {
        val view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_dialog, null)
        val deleteButtonContraintLayout = view.findViewById<ConstraintLayout>(R.id.fittedBottomSheetCancelConstraintLayout)
        deleteButtonContraintLayout?.setOnClickListener {
            listener?.onDeleteItem()
            dismiss()
        }
        if (title != null) {
            view.findViewById<ConstraintLayout>(R.id.fittedBottomSheetHeaderConstraintLayout).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.fittedBottomSheetHeaderTextView).text = title
        }
        val viewRecyclerView = view.findViewById<RecyclerView>(R.id.fittedBottomSheetRecyclerView)
        viewRecyclerView.layoutManager = LinearLayoutManager(context)
        viewRecyclerView.setHasFixedSize(true)

        // Forwards the position the adapter reports, then dismisses, so the caller never has to
        // close the sheet.
        fun onClicked(position: Int) {
            fittedBottomSheetDialogInterface.onClick(position)
            this.dismiss()
        }

        val fbsrai = object : FittedBottomSheetRecyclerAdapter.FittedBottomSheetRecyclerAdapaterInterface {
            override fun onItemClicked(position: Int) {
                onClicked(position)
            }
        }
        viewRecyclerView.adapter = FittedBottomSheetRecyclerAdapter(context, displayList, fbsrai)

        setContentView(view)
        // Open the sheet fully expanded once it is shown
        setOnShowListener{ dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            // Without forcing STATE_EXPANDED, a long list could open only partly visible at the
            // sheet's peek height.
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
               BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            }


        }
        // Showing the dialog runs onCreate the first time and then the show listener installed
        // above.
        super.show()
    }


    /**
     * Receives the position of the tapped row; the dialog dismisses right after this returns.
     */
    interface FittedBottomSheetDialogInterface {
        fun onClick(position: Int)
    }
}
