package com.cg.android.countdownlibrary.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.inflate
import com.cg.android.countdownlibrary.models2.UnitModel

/**
 * This class is responsible for showing the unit information as a selectable set of options
 */
class UnitsRecyclerAdapter constructor(private val unitsRecyclerInterface : UnitsRecyclerInterface, private val unitEditorActivity : Activity) : RecyclerView.Adapter<UnitsRecyclerAdapter.UnitViewHolder>() {

    interface UnitsRecyclerInterface {
        fun notifyPresenterOfOnClickUnitAtPosition(position : Int, isChecked : Boolean)
    }

    /**
     * Assigning a new list does not notify the adapter. The caller must refresh it afterwards.
     */
    var unitModelList : List<UnitModel> = ArrayList()

    inner class UnitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val unitTextView : TextView = itemView.findViewById(R.id.unitTextView)
        val unitCheckbox : CheckBox = itemView.findViewById(R.id.unitCheckbox)

        // A click listener is used instead of a change listener. Setting isChecked in
        // onBindViewHolder therefore never reports back to the presenter; only user taps do.
        init {
            itemView.findViewById<CheckBox>(R.id.unitCheckbox).setOnClickListener() {
                // Notify the unit editor activity when the state of the checkbox has been toggled
                unitsRecyclerInterface.notifyPresenterOfOnClickUnitAtPosition(adapterPosition, itemView.findViewById<CheckBox>(R.id.unitCheckbox).isChecked)
            }
        }
    }

    override fun getItemCount(): Int {
        return unitModelList.size
    }

    override fun onBindViewHolder(unitViewHolder: UnitViewHolder, position: Int) {
        val unitModel : UnitModel = unitModelList[position]

        // Set the unit text
        unitViewHolder.unitTextView.text = unitModel.unit.unitName

        // Set the checkbox state
        unitViewHolder.unitCheckbox.isChecked = unitModel.isSelected

        // Update the ui based on the state of the checkbox
        if (unitModel.isSelected) {
            unitViewHolder.unitTextView.setTextColor(ContextCompat.getColor(unitEditorActivity, R.color.styleMintGreen))
        } else {
            unitViewHolder.unitTextView.setTextColor(ContextCompat.getColor(unitEditorActivity, R.color.styleGrey2))
        }
    }

    /**
     * This adapter has a single view type, so the second parameter is unused.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): UnitViewHolder {
        val view : View = parent.inflate(R.layout.recycler_view_unit_item, false)
        return UnitViewHolder(view)
    }
}
