/*
 * Drives a list of indicator dots: each DotModel in dotModelList becomes one dot, and its
 * dotDisplay flag decides whether that dot is drawn fully opaque or dimmed. The owner supplies
 * dotModelList, and it supplies a Context provider through MainDotRecyclerAdapterInterface.
 */
package com.cg.android.countdownlibrary.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.inflate
import com.cg.android.countdownlibrary.models2.DotModel

class MainDotRecyclerAdapter(private val mainDotRecyclerAdapterInterface: MainDotRecyclerAdapterInterface):
        RecyclerView.Adapter<MainDotRecyclerAdapter.MainDotViewHolder>() {

    interface MainDotRecyclerAdapterInterface {
        fun getContext(): Context
    }

    inner class MainDotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dotIndicator = view.findViewById<ImageView>(R.id.mainDotIndicatorImageView)
    }

    var dotModelList: ArrayList<DotModel> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): MainDotViewHolder {
        val view = parent.inflate(R.layout.recycler_view_main_dot_indicator, false)
        return MainDotViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dotModelList.size
    }

    override fun onBindViewHolder(mainDotViewHolder: MainDotViewHolder, position: Int) {
        val context = mainDotRecyclerAdapterInterface.getContext()
        val dotModel = dotModelList[position]
        // Alpha is set in both cases because holders are recycled: dotDisplay true gives 1f and
        // false gives 0.5f, so a dot that was active earlier cannot stay bright.
        if (dotModel.dotDisplay) {
            mainDotViewHolder.dotIndicator.alpha = 1f
        } else {
            mainDotViewHolder.dotIndicator.alpha = 0.5f
        }
    }
}
