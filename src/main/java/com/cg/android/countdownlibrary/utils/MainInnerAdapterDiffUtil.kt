package com.cg.android.countdownlibrary.utils

import androidx.recyclerview.widget.DiffUtil
import com.cg.android.countdownlibrary.models2.MainBackgroundModel

/**
 * Diff of a main countdown's background list: an item is the same background when its
 * originalImageModel has the same _id, and its content is the same when every field that
 * MainInnerRecyclerAdapter binds from is equal (ImageModel compares by _id).
 */
class MainInnerAdapterDiffUtil(
    private val newList: List<MainBackgroundModel>,
    private val oldList: List<MainBackgroundModel>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].originalImageModel._id == newList[newItemPosition].originalImageModel._id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return oldItem.isSlideShowEnabled == newItem.isSlideShowEnabled &&
                oldItem.slideshowStyle == newItem.slideshowStyle &&
                oldItem.originalImageModel.stockPhotoName == newItem.originalImageModel.stockPhotoName &&
                oldItem.currentImageModel == newItem.currentImageModel &&
                oldItem.nextImageModel == newItem.nextImageModel
    }
}
