package com.cg.android.countdownlibrary.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import com.cg.android.countdownlibrary.glide.loader_factory.ImageModelLoaderFactory
import com.cg.android.countdownlibrary.models.ImageModel
import java.io.InputStream

/**
 * Glide's generated API (GlideApp, GlideRequests) comes from this module; it registers the loader
 * that reads an ImageModel's image from its database attachment.
 */
@GlideModule
class CountdownAppGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.prepend(ImageModel::class.java, InputStream::class.java, ImageModelLoaderFactory(ImageAppGlidePresenter(context)))
    }
}
