/*
 * Shows presetColorList as a row of color swatches and reports taps by position. Each entry is a
 * color resource id, which onBindViewHolder maps to a matching swatch drawable. The adapter keeps
 * no selection state; a tap only forwards the tapped index to ColorRecyclerInterface.
 */
package com.cg.android.countdownlibrary.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.countdownlibrary.inflate
import com.cg.android.countdownlibrary.R

/**
 * colorEditorActivity is used only to resolve swatch drawables. The indices reported on click
 * follow presetColorList order.
 */
class ColorRecyclerAdapter(
        private val colorRecyclerInterface: ColorRecyclerInterface,
        private val colorEditorActivity: Activity,
        private val presetColorList: Array<Int>
) : RecyclerView.Adapter<ColorRecyclerAdapter.ColorViewHolder>() {

    override fun getItemCount() = presetColorList.size

    override fun onBindViewHolder(colorViewHolder: ColorViewHolder, position: Int) {
        val presetColor = presetColorList[position]
        val colorImageView = colorViewHolder.colorImageView

        // Matches on the resource id value; for example, an entry equal to R.color.editorPresetRed
        // shows editor_color_red.
        when (presetColor) {
            R.color.editorPresetBlue -> colorImageView.setImageDrawable(ContextCompat.getDrawable(colorEditorActivity, R.drawable.editor_color_blue))
            R.color.editorPresetPurple -> colorImageView.setImageDrawable(ContextCompat.getDrawable(colorEditorActivity, R.drawable.editor_color_purple))
            R.color.editorPresetGreen -> colorImageView.setImageDrawable(ContextCompat.getDrawable(colorEditorActivity, R.drawable.editor_color_green))
            R.color.editorPresetYellow -> colorImageView.setImageDrawable(ContextCompat.getDrawable(colorEditorActivity, R.drawable.editor_color_yellow))
            R.color.editorPresetRed -> colorImageView.setImageDrawable(ContextCompat.getDrawable(colorEditorActivity, R.drawable.editor_color_red))
            R.color.editorPresetOrange -> colorImageView.setImageDrawable(ContextCompat.getDrawable(colorEditorActivity, R.drawable.editor_color_orange))
            R.color.editorPresetBlack -> colorImageView.setImageDrawable(ContextCompat.getDrawable(colorEditorActivity, R.drawable.editor_color_black))
            R.color.editorPresetWhite -> colorImageView.setImageDrawable(ContextCompat.getDrawable(colorEditorActivity, R.drawable.editor_color_white))
            else -> {
                colorImageView.setImageDrawable(ContextCompat.getDrawable(colorEditorActivity, R.drawable.editor_color_blue))
            }
        }
    }

    /**
     * The second parameter receives the view type; there is only one layout, so it is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ColorViewHolder {
        val view = parent.inflate(R.layout.recycler_view_color_item, false)
        return ColorViewHolder(view)
    }

    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val colorImageView: ImageView = itemView.findViewById(R.id.colorImageView)

        /**
         * The listener is set once per holder, so adapterPosition is read at tap time and follows
         * the row after it moves. It is RecyclerView.NO_POSITION (-1) if the holder has no current
         * position.
         */
        init {
            itemView.setOnClickListener {
                colorRecyclerInterface.notifyPresenterOfOnClickPresetColorAtPosition(position = adapterPosition)
            }
        }
    }

    interface ColorRecyclerInterface {
        fun notifyPresenterOfOnClickPresetColorAtPosition(position: Int)
    }
}
