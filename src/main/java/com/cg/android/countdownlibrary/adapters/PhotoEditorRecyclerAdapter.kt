package com.cg.android.countdownlibrary.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.signature.MediaStoreSignature
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.inflate
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.MainImageModel

/**
 * Horizontal list of the countdown's photos in the photo editor; the selected photo shows the
 * overlay and check mark. Taps and long presses are reported by position only.
 */
class PhotoEditorRecyclerAdapter(
        private val photoRecyclerInterface: PhotoRecyclerInterface,
        private val photoEditorActivity: Activity
) : RecyclerView.Adapter<PhotoEditorRecyclerAdapter.PhotoEditorViewHolder>() {

    interface PhotoRecyclerInterface {
        fun notifyPresenterOfOnClickPhotoAtPosition(position: Int)
        fun notifyPresenterOfLongClickPhotoAtPosition(position: Int)
    }

    /**
     * Callers must notify the adapter after replacing this list.
     */
    var mainImageModelList: ArrayList<MainImageModel> = arrayListOf()

    /**
     * Width and height of a photo view; -1, -1 until one has been measured.
     */
    var imageViewSize: IntArray = intArrayOf(-1, -1)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoEditorViewHolder {
        val view = parent.inflate(R.layout.recycler_view_photos_gallery_display_items, false)
        return PhotoEditorViewHolder(view)
    }

    override fun getItemCount(): Int = mainImageModelList.size

    override fun onBindViewHolder(photoEditorViewHolder: PhotoEditorViewHolder, position: Int) {
        val mainImageModel = mainImageModelList[position]
        // A stock photo is a bundled drawable found by name; any other photo is loaded from its
        // image model.
        if (mainImageModel.imageModel.stockPhotoName.isNotBlank()) {
            loadImageUri(mainImageModel.imageModel.stockPhotoName, photoEditorViewHolder.photoImageView)
        } else {
            loadImageModel(mainImageModel.imageModel, photoEditorViewHolder.photoImageView)
        }
        // Set in both branches so a recycled row loses a previous selection.
        if (mainImageModel.isSelected) {
            photoEditorViewHolder.overlayImageView.visibility = View.VISIBLE
            photoEditorViewHolder.checkmarkImageView.visibility = View.VISIBLE
        } else {
            photoEditorViewHolder.overlayImageView.visibility = View.INVISIBLE
            photoEditorViewHolder.checkmarkImageView.visibility = View.INVISIBLE
        }
    }

    private fun loadImageModel(imageModel: ImageModel, imageView: ImageView) {
        // Same signature and centerCrop as the preload request builder, so preloaded images are
        // found in the cache.
        GlideApp.with(photoEditorActivity)
                .load(imageModel)
                .signature(MediaStoreSignature(imageModel.mimeType, imageModel.dateModified, imageModel.orientation))
                .centerCrop()
                .into(imageView)
    }

    private fun loadImageUri(stockPhotoName: String, imageView: ImageView) {
        val drawableResource = imageView.context.resources.getIdentifier(stockPhotoName, "drawable", imageView.context.packageName)
        GlideApp.with(photoEditorActivity)
                .load(drawableResource)
                .centerCrop()
                .into(imageView)
    }

    /**
     * Records the size of the photo view once it has been laid out, for Glide's preloader.
     */
    private fun initImageViewSize(imageView: ImageView) {
        imageView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (imageView.width > 0 && imageView.height > 0) {
                    imageViewSize = intArrayOf(imageView.width, imageView.height)
                    imageView.viewTreeObserver.removeOnPreDrawListener(this)
                }
                return true
            }
        })
    }

    inner class PhotoEditorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val photoImageView: ImageView = view.findViewById(R.id.photosGalleryDisplayImageView)
        val overlayImageView: ImageView = view.findViewById(R.id.photosGalleryDisplayOverlayImageView)
        val checkmarkImageView: ImageView = view.findViewById(R.id.photosGalleryDisplayCheckmarkImageView)

        init {
            // adapterPosition can be NO_POSITION while the row is being removed, so the receiver
            // must check it before indexing.
            view.setOnClickListener {
                photoRecyclerInterface.notifyPresenterOfOnClickPhotoAtPosition(adapterPosition)
            }
            view.setOnLongClickListener {
                photoRecyclerInterface.notifyPresenterOfLongClickPhotoAtPosition(adapterPosition)
                true
            }
            if (imageViewSize[0] == -1) {
                initImageViewSize(photoImageView)
            }
        }
    }
}
