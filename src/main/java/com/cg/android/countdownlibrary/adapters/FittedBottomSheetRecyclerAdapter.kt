/*
 * Shows a fixed array of strings as tappable rows and reports the tapped row's position back
 * through a callback supplied by the owner. Each view holder wires its click listener once, when
 * it is created, and binding only swaps the row's text, so the listener stays valid as holders are
 * recycled.
 */
package com.cg.android.countdownlibrary.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.inflate

class FittedBottomSheetRecyclerAdapter(context: Context,
                                       private val itemList: Array<String>,
                                       private val myInterface: FittedBottomSheetRecyclerAdapaterInterface)
    : RecyclerView.Adapter<FittedBottomSheetRecyclerAdapter.FittedBottomSheetViewHolder>() {

    /**
     * Implemented by the owner; it receives the adapter position of the tapped row, which indexes
     * the same itemList.
     */
    interface FittedBottomSheetRecyclerAdapaterInterface {
        fun onItemClicked(position: Int)
    }

    inner class FittedBottomSheetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val fittedBottomSheetItemTextView = view.findViewById<TextView>(R.id.fittedBottomSheetRecyclerItemTextView)
        val fittedBottomSheetItemConstraintLayout = view.findViewById<ConstraintLayout>(R.id.fittedBottomSheetRecyclerItemConstraintLayout)
        init {
            fittedBottomSheetItemConstraintLayout.setOnClickListener {
                // adapterPosition is read when the click happens, not captured at creation, so a
                // recycled holder reports the row it currently shows.
                myInterface.onItemClicked(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FittedBottomSheetViewHolder {
        val view = parent.inflate(R.layout.recycler_view_fitted_bottom_sheet_item, false)
        return FittedBottomSheetViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(fittedBottomSheetViewHolder: FittedBottomSheetViewHolder, position: Int) {
        fittedBottomSheetViewHolder.fittedBottomSheetItemTextView.text = itemList[position]
    }
}
