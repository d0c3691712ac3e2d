/*
 * Lists the countdowns in drawerCountdownModelList as rows with a round image, summary and phrase
 * text, a delete icon and a drag handle. Each row is switched between its edit and normal look
 * according to the model's editMode. Images follow the same rule as the widget setup list: an
 * empty stock photo name loads the ImageModel, and any other name loads a drawable looked up by
 * that name. Row taps, delete taps, drag-handle presses and attach and detach events all go to
 * CountdownListRecyclerInterface, which also supplies the Context. A change to a model's editMode
 * reaches its row through this adapter only on the next bind.
 */
package com.cg.android.countdownlibrary.adapters

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.countdownlibrary.inflate
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.DrawerCountdownModel
import com.cg.android.countdownlibrary.utils.CommonViewUtils

class CountdownListRecyclerAdapter(
        private val countdownListRecyclerInterface: CountdownListRecyclerInterface
) : RecyclerView.Adapter<CountdownListRecyclerAdapter.CountdownListViewHolder>() {

    /**
     * This is a mutable backing list; assigning or editing it does not refresh rows until the
     * adapter is notified.
     */
    var drawerCountdownModelList = ArrayList<DrawerCountdownModel>()

    val viewHolderMap = HashMap<Int, CountdownListViewHolder>()


    override fun getItemCount() = drawerCountdownModelList.size

    override fun onBindViewHolder(holder: CountdownListViewHolder, position: Int) {
        val drawerCountdownModel = drawerCountdownModelList[position]
        // The holder keeps its own reference to the bound model, replaced on every bind.
        // Holder-based callbacks such as attach and detach can therefore reach the countdown
        // without looking up a position.
        holder.drawerCountdownModel = drawerCountdownModel
        holder.itemView.tag = drawerCountdownModel

        // An empty name ("") uses the ImageModel. Any other name, or a null selectedImageModel,
        // goes through the resource lookup, where a null name becomes id 0.
        if (drawerCountdownModel.selectedImageModel?.stockPhotoName == "") {
            loadImageModel(
                imageModel = drawerCountdownModel.selectedImageModel,
                imageView = holder.roundedImageView
            )
        } else {
            loadImageUri(
                stockPhotoName = drawerCountdownModel.selectedImageModel?.stockPhotoName
                        ?: null,
                mainBackgroundImageView = holder.roundedImageView
            )
        }

        CommonViewUtils.notifyViewToUpdateDrawerCountdownSummaryAndPhraseTextView(
                context = countdownListRecyclerInterface.getContext(),
                baseCountdownModel = drawerCountdownModel,
                summaryTextView = holder.summaryTextView,
                phraseTextView = holder.phraseTextView
        )

        val context = countdownListRecyclerInterface.getContext()

        // Both branches run with animate = false because holders are reused and a recycled row may
        // still carry the other mode. Each bind forces the state its model asks for without
        // playing a transition.
        if (drawerCountdownModel.editMode)
            CommonViewUtils.notifyViewToShowCountdownListItemEditMode(
                    context = context,
                    countdownListItemConstraintLayout = holder.itemView.findViewById(R.id.countdownListItemConstraintLayout),
                    animate = false
            )
        else
            CommonViewUtils.notifyViewToHideCountdownListItemEditMode(
                    context = context,
                    countdownListItemConstraintLayout = holder.itemView.findViewById(R.id.countdownListItemConstraintLayout),
                    animate = false
            )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountdownListViewHolder {
        val view = parent.inflate(R.layout.recycler_view_countdown_list_item, false)
        return CountdownListViewHolder(view)
    }

    /**
     * Attach and detach are forwarded with the holder itself. Because drawerCountdownModel is set
     * during bind, the receiver can tell which countdown became visible or hidden.
     */
    override fun onViewAttachedToWindow(holder: CountdownListViewHolder) {
        super.onViewAttachedToWindow(holder)
        countdownListRecyclerInterface.notifyPresenterOfOnViewAttachedToWindow(countdownListViewHolder = holder)
    }

    override fun onViewDetachedFromWindow(holder: CountdownListViewHolder) {
        super.onViewDetachedFromWindow(holder)
        countdownListRecyclerInterface.notifyPresenterOfOnViewDetachedFromWindow(countdownListViewHolder = holder)
    }


    private fun loadImageModel(imageModel: ImageModel?, imageView: ImageView) {
        GlideApp.with(countdownListRecyclerInterface.getContext())
                .load(imageModel)
                .apply(CommonViewUtils.getCircleCropRequestOptions())
                .into(imageView)
    }

    private fun loadImageUri(stockPhotoName: String?, mainBackgroundImageView: ImageView) {
        // An unknown or null name gives an id of 0, which is then passed on to Glide
        // unchanged.
        val imageUriId = if (stockPhotoName == null) 0 else mainBackgroundImageView.context.resources.getIdentifier(
                stockPhotoName,
                "drawable",
                mainBackgroundImageView.context.packageName
        )

        GlideApp.with(countdownListRecyclerInterface.getContext())
                .load(imageUriId)
                .apply(CommonViewUtils.getCircleCropRequestOptions())
                .into(mainBackgroundImageView)

    }

    /**
     * This is an inner class so its listeners can reach countdownListRecyclerInterface. Its views
     * are found once here and reused across binds.
     */
    inner class CountdownListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val countdownListItemConstraintLayout: ConstraintLayout = itemView.findViewById(R.id.countdownListItemConstraintLayout)

        val deleteIconImageView: ImageView = itemView.findViewById(R.id.deleteIconImageView)
        val dragHandlerImageView: ImageView = itemView.findViewById(R.id.dragHandlerImageView)

        val summaryTextView: TextView = itemView.findViewById(R.id.summaryTextView)
        val phraseTextView: TextView = itemView.findViewById(R.id.phraseTextView)

        val roundedImageView: ImageView = itemView.findViewById(R.id.roundedImageView)

        /**
         * This is null until the first bind; after that it points at the most recently bound
         * model.
         */
        var drawerCountdownModel: DrawerCountdownModel? = null

        /**
         * All three listeners are attached once and read adapterPosition when they fire. They
         * report the row's current index, or RecyclerView.NO_POSITION (-1) if it has none.
         */
        init {
            itemView.setOnClickListener {
                countdownListRecyclerInterface.notifyPresenterOfOnClickCountdownListAtPosition(position = adapterPosition)
            }

            deleteIconImageView.setOnClickListener {
                countdownListRecyclerInterface.notifyPresenterOfOnClickDeleteCountdownAtPosition(position = adapterPosition)
            }

            // Only ACTION_DOWN is forwarded, so a press on the handle reports its position as soon
            // as the finger lands.
            dragHandlerImageView.setOnTouchListener { _, event ->

                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        countdownListRecyclerInterface.notifyPresenterOfOnDragHandlerTouch(position = adapterPosition)
                    }

                }
                // Returning false leaves the event unconsumed, so the handle's own touch handling
                // and its parents' still receive it.
                false
            }
        }
    }

    interface CountdownListRecyclerInterface {
        fun getContext(): Context
        fun notifyPresenterOfOnViewAttachedToWindow(countdownListViewHolder: CountdownListViewHolder)
        fun notifyPresenterOfOnViewDetachedFromWindow(countdownListViewHolder: CountdownListViewHolder)
        fun notifyPresenterOfOnClickCountdownListAtPosition(position: Int)
        fun notifyPresenterOfOnDragHandlerTouch(position: Int)
        fun notifyPresenterOfOnClickDeleteCountdownAtPosition(position: Int)
    }
}
