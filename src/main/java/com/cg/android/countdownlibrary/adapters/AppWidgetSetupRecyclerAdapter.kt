/*
 * Shows each WidgetSetupCountdownModel in widgetSetupCountdownModelList as a row with a
 * circle-cropped image and summary and phrase text. It hands every attach, detach and click event
 * to the AppWidgetSetupRecyclerAdapterInterface given at construction. That interface is also the
 * only source of the Context used for Glide and for text formatting. Assigning a new list to
 * widgetSetupCountdownModelList does not refresh any rows by itself; RecyclerView rebinds only
 * after the adapter is notified.
 */
package com.cg.android.countdownlibrary.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cg.android.countdownlibrary.inflate
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.WidgetSetupCountdownModel
import com.cg.android.countdownlibrary.utils.CommonViewUtils

class AppWidgetSetupRecyclerAdapter(
        private val appWidgetSetupRecyclerAdapterInterface: AppWidgetSetupRecyclerAdapterInterface
) : RecyclerView.Adapter<AppWidgetSetupRecyclerAdapter.ViewHolder>() {

    /**
     * getItemCount and onBindViewHolder both index this list directly, so bound positions must
     * stay within the list that is currently assigned.
     */
    var widgetSetupCountdownModelList: List<WidgetSetupCountdownModel> = ArrayList<WidgetSetupCountdownModel>()

    val viewHolderMap = HashMap<Int, ViewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.recycler_view_app_widget_setup_item, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = widgetSetupCountdownModelList.size

    /**
     * Fires when a bound row comes on screen and pairs with the detach callback below, so the
     * receiver knows which holders are currently visible.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        appWidgetSetupRecyclerAdapterInterface.notifyPresenterOfOnViewAttachedToWindow(viewHolder = holder)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        appWidgetSetupRecyclerAdapterInterface.notifyPresenterOfOnViewDetachedFromWindow(viewHolder = holder)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val widgetSetupCountdownModel = widgetSetupCountdownModelList[position]
        // Keeps the bound model on the row view, so code that holds only the view can read which
        // countdown it shows.
        holder.itemView.tag = widgetSetupCountdownModel

        // An empty stock photo name means the image comes from the ImageModel itself. Any other
        // name takes the drawable-resource branch, and so does a null selectedImageModel, because
        // null is not equal to "".
        if (widgetSetupCountdownModel.selectedImageModel?.stockPhotoName == "") {
            loadImageModel(
                imageModel = widgetSetupCountdownModel.selectedImageModel,
                imageView = holder.imageView
            )
        } else {
            // When the name is null, an empty name is looked up instead; getIdentifier finds no
            // drawable and returns 0, so Glide is asked to load resource id 0.
            loadImageUri(
                stockPhotoName = widgetSetupCountdownModel.selectedImageModel?.stockPhotoName
                        ?: "",
                mainBackgroundImageView = holder.imageView
            )
        }

        // The summary and phrase text are built from the same model, using the interface's
        // context.
        CommonViewUtils.notifyViewToUpdateCountdownSummaryAndPhraseTextView(
                context = appWidgetSetupRecyclerAdapterInterface.getContext(),
                baseCountdownModel = widgetSetupCountdownModel,
                summaryTextView = holder.timeTextView,
                phraseTextView = holder.phraseTextView
        )
    }

    /**
     * Glide is given the ImageModel object itself with the same circle-crop options as
     * loadImageUri, so both branches produce matching round thumbnails.
     */
    private fun loadImageModel(imageModel: ImageModel?, imageView: ImageView) {
        GlideApp.with(appWidgetSetupRecyclerAdapterInterface.getContext())
                .load(imageModel)
                .apply(CommonViewUtils.getCircleCropRequestOptions())
                .into(imageView)
    }

    private fun loadImageUri(stockPhotoName: String?, mainBackgroundImageView: ImageView) {
        // Looks the name up among this package's drawable resources, using the image view's own
        // context rather than the interface's.
        val imageUriId = mainBackgroundImageView.context.resources.getIdentifier(
                stockPhotoName,
                "drawable",
                mainBackgroundImageView.context.packageName
        )

        GlideApp.with(appWidgetSetupRecyclerAdapterInterface.getContext())
                .load(imageUriId)
                .apply(CommonViewUtils.getCircleCropRequestOptions())
                .into(mainBackgroundImageView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageView: ImageView = itemView.findViewById(R.id.imageView)

        val timeTextView: TextView = itemView.findViewById(R.id.timeTextView)
        val phraseTextView: TextView = itemView.findViewById(R.id.phraseTextView)

        /**
         * The listener is attached once per holder, not on every bind, so it reads adapterPosition
         * at click time. That value is RecyclerView.NO_POSITION (-1) when the holder has no
         * current position, and it is passed on unchanged.
         */
        init {
            itemView.setOnClickListener {
                appWidgetSetupRecyclerAdapterInterface.notifyPresenterOfItemOnClickAtPosition(adapterPosition)
            }
        }
    }

    /**
     * The hosting screen implements this; getContext is called on every bind and on every image
     * load.
     */
    interface AppWidgetSetupRecyclerAdapterInterface {
        fun getContext(): Context
        fun notifyPresenterOfOnViewAttachedToWindow(viewHolder: ViewHolder)
        fun notifyPresenterOfOnViewDetachedFromWindow(viewHolder: ViewHolder)
        fun notifyPresenterOfItemOnClickAtPosition(position: Int)
    }
}
