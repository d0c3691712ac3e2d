/*
 * Glide ModelLoader that accepts every ImageModel and pairs each one with a cache key and a fresh
 * fetcher bound to the shared presenter.
 */
package com.cg.android.countdownlibrary.glide.model_loader

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import com.cg.android.countdownlibrary.glide.ImageAppGlidePresenter
import com.cg.android.countdownlibrary.glide.data_fetcher.ImageModelDataFetcher
import com.cg.android.countdownlibrary.models.ImageModel

import java.io.InputStream

class ImageModelLoader(val imageAppGlidePresenter: ImageAppGlidePresenter): ModelLoader<ImageModel, InputStream> {
    override fun buildLoadData(appGlideModel: ImageModel, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? {
        // The key wraps the model itself, so cache hits follow ImageModel equality. Width, height
        // and options play no part in either the key or the fetch.
        return ModelLoader.LoadData(ObjectKey(appGlideModel), ImageModelDataFetcher(imageAppGlidePresenter, appGlideModel))
    }

    override fun handles(model: ImageModel): Boolean {
        return true
    }
}
