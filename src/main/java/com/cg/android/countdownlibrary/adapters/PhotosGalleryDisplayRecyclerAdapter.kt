/*
 * Fills a grid of photo tiles, each sized to fit one column of the screen. Each tile's image is
 * loaded with Glide, either from a remote thumbnail URL or from a bundled drawable named by the
 * model. An overlay and a checkmark show selection, driven by the model's isSelected flag. Taps go
 * straight to the hosting activity's presenter with the tapped position. The owner replaces
 * photosGalleryDisplayModelList to change what is shown.
 */
package com.cg.android.countdownlibrary.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.activities.PhotosGalleryDisplayActivity
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.inflate
import com.cg.android.countdownlibrary.models2.PhotosGalleryDisplayModel

class PhotosGalleryDisplayRecyclerAdapter(private val photosGalleryDisplayActivity: PhotosGalleryDisplayActivity)
    : RecyclerView.Adapter<PhotosGalleryDisplayRecyclerAdapter.PhotosGalleryDisplayViewHolder>() {

    inner class PhotosGalleryDisplayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val photosGalleryDisplayImageView = view.findViewById<ImageView>(R.id.photosGalleryDisplayImageView)
        val photosGalleryDisplayOverlayImageView = view.findViewById<ImageView>(R.id.photosGalleryDisplayOverlayImageView)
        val photosGalleryDisplayCheckmarkImageView = view.findViewById<ImageView>(R.id.photosGalleryDisplayCheckmarkImageView)
        init {
            photosGalleryDisplayImageView.setOnClickListener { photosGalleryDisplayActivity.photosGalleryDisplayPresenter.notifyPresenterOfOnClickPhotoAtPosition(adapterPosition) }
        }
    }

    var photosGalleryDisplayModelList: ArrayList<PhotosGalleryDisplayModel> = arrayListOf()
    var imageViewSize: IntArray = intArrayOf(-1, -1)

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): PhotosGalleryDisplayViewHolder {
        val resources = photosGalleryDisplayActivity.applicationContext.resources
        val view = parent.inflate(R.layout.recycler_view_photos_gallery_display_items, false)
        val layoutParams = view.layoutParams
        // Keeps the height-to-width ratio declared in the item layout, so that layout needs fixed
        // pixel sizes, not match_parent or wrap_content, for the ratio to mean anything.
        val aspectRatio: Float = layoutParams.height.toFloat() / layoutParams.width
        // Column width is the screen width minus the recycler's padding on both sides, split
        // across the span count, minus the item's margin on both sides. For example, with width
        // 1080, padding 16, 3 spans and margin 4: (1080 − 32) / 3 − 8 = 341.33, truncated to 341.
        // A 1.5 ratio then gives a height of 511.
        layoutParams.width = ((CommonConstants.DISPLAY_WIDTH - 2 * resources.getDimension(R.dimen.photo_gallery_display_recycler_view_padding)) / CommonConstants.PHOTO_GALLERY_DISPLAY_SPAN_COUNT - 2 * resources.getDimension(R.dimen.photos_gallery_display_items_margin)).toInt()
        layoutParams.height = (aspectRatio * layoutParams.width).toInt()
        view.layoutParams = layoutParams
        return PhotosGalleryDisplayViewHolder(view)
    }

    override fun getItemCount(): Int {
        return photosGalleryDisplayModelList.size
    }

    override fun onBindViewHolder(photosGalleryDisplayViewHolder: PhotosGalleryDisplayViewHolder, position: Int) {
        val photosGalleryDisplayModel = photosGalleryDisplayModelList[position]
        val photosGalleryDisplayImageView = photosGalleryDisplayViewHolder.photosGalleryDisplayImageView
        val photosGalleryDisplayOverlayImageView = photosGalleryDisplayViewHolder.photosGalleryDisplayOverlayImageView
        val photosGalleryDisplayCheckmarkImageView = photosGalleryDisplayViewHolder.photosGalleryDisplayCheckmarkImageView
        // A blank stockPhotoName means the image is remote, so the thumbnail URL is loaded; any
        // other value is treated as the name of a drawable resource.
        if (photosGalleryDisplayModel.imageModel.stockPhotoName.isBlank()) {
            loadImageUrl(photosGalleryDisplayModel.imageModel.imageThumbnailUrl, photosGalleryDisplayImageView)
        } else {
            loadImageUri(photosGalleryDisplayModel.imageModel.stockPhotoName, photosGalleryDisplayImageView)
        }
        if (photosGalleryDisplayModel.isSelected) {
            photosGalleryDisplayOverlayImageView.visibility = View.VISIBLE
            photosGalleryDisplayCheckmarkImageView.visibility = View.VISIBLE
        } else {
            // INVISIBLE, not GONE, keeps these views in the layout. Both branches run on every
            // bind, so a recycled tile drops any earlier selection.
            photosGalleryDisplayOverlayImageView.visibility = View.INVISIBLE
            photosGalleryDisplayCheckmarkImageView.visibility = View.INVISIBLE
        }
    }

    private fun loadImageUrl(thumbnailUrl: String, imageView: ImageView) {
        GlideApp.with(photosGalleryDisplayActivity.applicationContext)
                .load(thumbnailUrl)
                .into(imageView)
    }

    private fun loadImageUri(stockPhotoName: String, imageView: ImageView) {
        // Resolves the name to a drawable id in this app's package at runtime; getIdentifier
        // returns 0 when no drawable has that name.
        val drawableResource = imageView.context.resources.getIdentifier(stockPhotoName, "drawable", imageView.context.packageName)
        GlideApp.with(photosGalleryDisplayActivity.applicationContext)
                .load(drawableResource)
                .into(imageView)
    }
}
