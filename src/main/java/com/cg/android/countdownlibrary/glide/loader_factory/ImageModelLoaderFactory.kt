/*
 * Glide factory that hands out ImageModel loaders. Every loader it builds shares the one presenter
 * given to the factory, and the factory holds nothing else to release.
 */
package com.cg.android.countdownlibrary.glide.loader_factory

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.cg.android.countdownlibrary.glide.ImageAppGlidePresenter
import com.cg.android.countdownlibrary.glide.model_loader.ImageModelLoader
import com.cg.android.countdownlibrary.models.ImageModel

import java.io.InputStream

class ImageModelLoaderFactory(val imageAppGlidePresenter: ImageAppGlidePresenter): ModelLoaderFactory<ImageModel, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ImageModel, InputStream> {
        // Builds a new loader on each call; the MultiModelLoaderFactory is not used.
        return ImageModelLoader(imageAppGlidePresenter)
    }

    override fun teardown() {

    }
}
