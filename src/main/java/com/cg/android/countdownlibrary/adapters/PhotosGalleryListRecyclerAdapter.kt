/*
 * Shows a gallery list in a RecyclerView, where each row is drawn according to the runtime class
 * of its item in photosGalleryListDataList. getItemViewType maps each model class to one of three
 * view type ids. onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * passes the holder to a bind helper that fills its images and texts. Taps on a row send the
 * holder's current adapter position to the presenter held by the owning activity. Assigning a new
 * list does not refresh the view from inside this class.
 */
package com.cg.android.countdownlibrary.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.activities.PhotosGalleryListActivity
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.inflate
import com.cg.android.countdownlibrary.models2.PhotosGalleryListDataInterface
import com.cg.android.countdownlibrary.models2.PhotosGalleryListModel
import com.cg.android.countdownlibrary.models2.PhotosGalleryListOtherDataModel
import com.cg.android.countdownlibrary.models2.PhotosGalleryListStockPhotoModel

/**
 * Main adapter for PhotosGalleryListActivity - using constraint layout
 */
class PhotosGalleryListRecyclerAdapter constructor(private val photosGalleryListActivity: PhotosGalleryListActivity)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These three ids link getItemViewType, onCreateViewHolder and onBindViewHolder, so each value
     * must stay distinct and be handled in all three places.
     */
    companion object {
        val VIEW_TYPE_PHOTO_GALLERY = 0
        val VIEW_TYPE_PHOTO_GALLERY_STOCK_PHOTO = 1
        val VIEW_TYPE_PHOTO_GALLERY_OTHER = 2

    }

    /**
     * The adapter position used in each bind helper and click callback is an index into this list.
     */
    var photosGalleryListDataList : List<PhotosGalleryListDataInterface> = ArrayList()

    var imageViewSize : IntArray = intArrayOf(-1,-1)

    /**
     * An unknown viewType falls back to the plain gallery layout, the same fallback
     * getItemViewType uses, so a holder is always returned.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_PHOTO_GALLERY) {
            val view: View = parent.inflate(R.layout.recycler_view_photos_gallery_list_items, false)
            PhotosGalleryListViewHolder(view)
        } else if (viewType == VIEW_TYPE_PHOTO_GALLERY_STOCK_PHOTO) {
            val view: View = parent.inflate(R.layout.recycler_view_photos_gallery_list_items_stock_photos, false)
            PhotosGalleryListStockPhotoViewHolder(view)
        } else if (viewType == VIEW_TYPE_PHOTO_GALLERY_OTHER) {
            val view: View = parent.inflate(R.layout.recycler_view_photos_gallery_list_items_other, false)
            PhotosGalleryListOtherViewHolder(view)
        } else {
            val view: View = parent.inflate(R.layout.recycler_view_photos_gallery_list_items, false)
            PhotosGalleryListViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return photosGalleryListDataList.size
    }

    /**
     * The type comes from the item's runtime class. For example, a
     * PhotosGalleryListStockPhotoModel at position 3 returns 1, which makes onCreateViewHolder
     * inflate the stock-photo layout. Any other interface implementation returns 0, and
     * bindPhotoGalleryListViewHolder then finds no PhotosGalleryListModel and sets nothing.
     */
    override fun getItemViewType(position: Int): Int {
        return if (photosGalleryListDataList[position] is PhotosGalleryListModel) {
            VIEW_TYPE_PHOTO_GALLERY
        } else if (photosGalleryListDataList[position] is PhotosGalleryListStockPhotoModel) {
            VIEW_TYPE_PHOTO_GALLERY_STOCK_PHOTO
        } else if (photosGalleryListDataList[position] is PhotosGalleryListOtherDataModel) {
            VIEW_TYPE_PHOTO_GALLERY_OTHER
        } else {
            VIEW_TYPE_PHOTO_GALLERY
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Dispatch uses the type stored on the holder instead of checking the list again, so the
        // branch always matches the holder class that was created for that type.
        val itemViewType = holder.itemViewType

        if (itemViewType == VIEW_TYPE_PHOTO_GALLERY) {
            bindPhotoGalleryListViewHolder(holder, position)
        } else if (itemViewType == VIEW_TYPE_PHOTO_GALLERY_STOCK_PHOTO) {
            bindPhotoGalleryListStockPhotoViewHolder(holder, position)
        } else if (itemViewType == VIEW_TYPE_PHOTO_GALLERY_OTHER) {
            bindPhotoGalleryListOtherViewHolder(holder, position)
        }

    }

    /**
     * This holder is for rows that offer stock photos. Its views are looked up once when the
     * holder is created and reused each time it is rebound.
     */
    inner class PhotosGalleryListStockPhotoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val photosGalleryListStockPhotoRow: ConstraintLayout =
            itemView.findViewById(R.id.photosGalleryListStockPhotoRow)
        val photosGalleryListStockPhotoLeftImageView: ImageView =
            itemView.findViewById(R.id.photosGalleryListStockPhotoLeftImageView)
        val photosGalleryListStockPhotoRightImageView: ImageView =
            itemView.findViewById(R.id.photosGalleryListStockPhotoRightImageView)
        val photosGalleryListStockPhotoTitleTextView: TextView =
            itemView.findViewById(R.id.photosGalleryListStockPhotoTitleTextView)
        val photosGalleryListStockPhotoDescriptionTextView: TextView =
            itemView.findViewById(R.id.photosGalleryListStockPhotoDescriptionTextView)

        /**
         * The listener is attached once per holder. adapterPosition is read when the tap happens,
         * so a recycled holder reports the position it currently shows. RecyclerView gives
         * NO_POSITION (-1) if the item was removed.
         */
        init {
            photosGalleryListStockPhotoRow.setOnClickListener {
                photosGalleryListActivity.photosGalleryListPresenter.notifyPresenterOfPhotosGalleryStockPhotoOnClick(adapterPosition)
            }
        }
    }

    /**
     * This holder is for regular gallery rows and holds a title image, two preview images and a
     * description text.
     */
    inner class PhotosGalleryListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val photosGalleryListRow: ConstraintLayout =
            itemView.findViewById(R.id.photosGalleryListRow)

        val photosGalleryListLeftImageView : ImageView =
            itemView.findViewById(R.id.photosGalleryListLeftImageView)

        val photosGalleryListRightImageView : ImageView =
            itemView.findViewById(R.id.photosGalleryListRightImageView)

        val photosGalleryListTitleImageView : ImageView =
            itemView.findViewById(R.id.photosGalleryListTitleImageView)

        val photosGalleryListTextView : TextView =
            itemView.findViewById(R.id.photosGalleryListTextView)

        init {
            photosGalleryListRow.setOnClickListener {
                photosGalleryListActivity.photosGalleryListPresenter.notifyPresenterOfPhotosGalleryOnClick(adapterPosition)
            }
        }
    }

    /**
     * This holder is for action rows such as camera or photo library, with one icon and two texts.
     */
    inner class PhotosGalleryListOtherViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val photosGalleryListOtherRow: ConstraintLayout =
            itemView.findViewById(R.id.photosGalleryListOtherRow)

        val photosGalleryListOtherImageView: ImageView =
            itemView.findViewById(R.id.photosGalleryListOtherImageView)

        val photosGalleryListOtherTitleTextView: TextView =
            itemView.findViewById(R.id.photosGalleryListOtherTitleTextView)

        val photosGalleryListOtherDescriptionTextView: TextView =
            itemView.findViewById(R.id.photosGalleryListOtherDescriptionTextView)

        init {
            photosGalleryListOtherRow.setOnClickListener {
                photosGalleryListActivity.photosGalleryListPresenter.notifyPresenterOfPhotosGalleryOtherOnClick(
                    adapterPosition
                )
            }
        }
    }

    /**
     * Bind the photo gallery list view holder
     */
    private fun bindPhotoGalleryListViewHolder(holder: RecyclerView.ViewHolder, position : Int) {
        // Nothing is bound unless both the holder class and the model class match.
        val pgldi = photosGalleryListDataList[position]

        if (holder is PhotosGalleryListViewHolder) {
            if (pgldi is PhotosGalleryListModel) {
                holder.photosGalleryListTextView.text = pgldi.galleryModel.description

                val photosGalleryListTitleImageView = holder.photosGalleryListTitleImageView
                val photosGalleryListLeftImageView = holder.photosGalleryListLeftImageView
                val photosGalleryListRightImageView = holder.photosGalleryListRightImageView

                val photosGalleryTitleUrl = pgldi.photosGalleryTitleUrl
                val photosGalleryLeftImageUrl = pgldi.photosGalleryLeftImageUrl
                val photosGalleryRightImageUrl = pgldi.photosGalleryRightImageUrl

                // Each URL becomes its own Glide request into its own image view, so the three
                // images can finish loading in any order.
                loadImageUrl(photosGalleryTitleUrl, photosGalleryListTitleImageView )
                loadImageUrl(photosGalleryLeftImageUrl, photosGalleryListLeftImageView)
                loadImageUrl(photosGalleryRightImageUrl, photosGalleryListRightImageView)

            }
        }
    }

    /**
     * Bind the photo gallery list stock photo view holder
     */
    private fun bindPhotoGalleryListStockPhotoViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The same double check applies here: the holder must be a stock-photo holder and the item
        // a stock-photo model.
        val pgldi = photosGalleryListDataList[position]

        if (holder is PhotosGalleryListStockPhotoViewHolder) {

            // Both preview images are fixed drawables that do not depend on the item. Only the
            // title and description come from the model.
            if (pgldi is PhotosGalleryListStockPhotoModel) {

                // Show the default portraits as the stock photo previews
                holder.photosGalleryListStockPhotoLeftImageView.setImageDrawable(
                    photosGalleryListActivity.resources.getDrawable(
                        R.drawable.default_portrait_06
                    )
                )

                holder.photosGalleryListStockPhotoRightImageView.setImageDrawable(
                    photosGalleryListActivity.resources.getDrawable(
                        R.drawable.default_portrait_07
                    )
                )

                // Set the overlay texts
                holder.photosGalleryListStockPhotoTitleTextView.text = pgldi.title
                holder.photosGalleryListStockPhotoDescriptionTextView.text = pgldi.description
            }
        }
    }

    /**
     * Bind the photo gallery list other view holder
     */
    private fun bindPhotoGalleryListOtherViewHolder(holder: RecyclerView.ViewHolder, position : Int) {
        // The item is read by position and bound only when both the holder and the model are of
        // the "other" kind.
        val pgldi = photosGalleryListDataList[position]

        if (holder is PhotosGalleryListOtherViewHolder) {

            if (pgldi is PhotosGalleryListOtherDataModel) {

                // Set the image views for camera and photo library here
                if (pgldi.key == CommonConstants.PHOTO_LIBRARY_KEY) {
                    holder.photosGalleryListOtherImageView.setImageDrawable(
                        photosGalleryListActivity.resources.getDrawable(
                            R.drawable.ic_photos_library
                        )
                    )
                } else if (pgldi.key == CommonConstants.CAMERA_KEY) {
                    holder.photosGalleryListOtherImageView.setImageDrawable(
                        photosGalleryListActivity.resources.getDrawable(
                            R.drawable.ic_photos_camera
                        )
                    )
                }

                // Set the overlay texts
                holder.photosGalleryListOtherTitleTextView.text = pgldi.title
                holder.photosGalleryListOtherDescriptionTextView.text = pgldi.description
            }
        }
    }

    /**
     * Glide is given the application context, so the request is tied to the application's lifetime
     * rather than the activity's. Loading into an image view that already has a Glide request
     * replaces that earlier request, which keeps recycled rows from showing an older image.
     */
    fun loadImageUrl(url : String, imageView: ImageView) {
        GlideApp.with(photosGalleryListActivity.applicationContext)
            .load(url)
            .into(imageView)
    }



}
