/*
 * Lists font choices, drawing each name in its own typeface and marking the selected one with a
 * darker colour and a check icon. The owner fills the public fontModelList, and taps on a name are
 * forwarded by position through FontRecyclerInterface, so selection changes are decided outside
 * this class.
 */
package com.cg.android.countdownlibrary.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.inflate
import com.cg.android.countdownlibrary.models2.FontModel

class FontRecyclerAdapter(private val fontRecyclerInterface: FontRecyclerInterface,
                          private val fontEditorActivity: Activity):
        RecyclerView.Adapter<FontRecyclerAdapter.FontViewHolder>() {

    /**
     * The owner replaces or changes this list; getItemCount and onBindViewHolder both read it, so
     * a position from a click indexes into this list.
     */
    var fontModelList: MutableList<FontModel> = mutableListOf()

    interface FontRecyclerInterface {
        fun notifyPresenterOfOnClickPresetFontAtPosition(position: Int)
    }

    inner class FontViewHolder(fontView: View) : RecyclerView.ViewHolder(fontView) {
        /**
         * The non-null assertions make a layout that lacks either view fail as soon as the holder
         * is built, not later at bind time.
         */
        val fontNameTextView = fontView.findViewById<TextView>(R.id.fontNameTextView)!!
        val fontCheckImageView = fontView.findViewById<ImageView>(R.id.fontCheckImageView)!!
        init {
            fontNameTextView.setOnClickListener { fontRecyclerInterface.
                    notifyPresenterOfOnClickPresetFontAtPosition(adapterPosition) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): FontViewHolder {
        val fontView = parent.inflate(R.layout.recycler_view_font_item, false)
        return FontViewHolder(fontView)
    }

    override fun getItemCount(): Int {
        return fontModelList.size
    }

    override fun onBindViewHolder(fontViewHolder: FontViewHolder, position: Int) {
        val fontModel = fontModelList[position]
        val fontNameTextView = fontViewHolder.fontNameTextView
        val fontCheckImageView = fontViewHolder.fontCheckImageView
        fontNameTextView.text = fontModel.fontName.value
        if (fontEditorActivity != null) {
            fontNameTextView.setTypeface(fontModel.typeface)
            // Both branches set the colour and the check visibility because holders are reused;
            // without this, a row that was selected earlier would keep its check icon.
            if (fontModel.isSelected) {
                fontNameTextView.setTextColor(ContextCompat.getColor(fontEditorActivity.applicationContext, R.color.styleGrey2))
                fontCheckImageView.visibility = View.VISIBLE
            } else {
                fontNameTextView.setTextColor(ContextCompat.getColor(fontEditorActivity.applicationContext, R.color.styleGrey4))
                fontCheckImageView.visibility = View.GONE
            }
        }
    }
}
