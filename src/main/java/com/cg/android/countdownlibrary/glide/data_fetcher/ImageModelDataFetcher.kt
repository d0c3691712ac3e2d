/*
 * Glide fetcher that supplies one ImageModel's image as an InputStream. Glide calls loadData,
 * which stores the callback and hands the model to the presenter. The presenter answers through
 * one of the two notify methods, and each of them forwards to the stored callback. A stream
 * delivered on success is held until Glide calls cleanup.
 */
package com.cg.android.countdownlibrary.glide.data_fetcher

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.cg.android.countdownlibrary.glide.ImageAppGlidePresenter
import com.cg.android.countdownlibrary.models.ImageModel

import java.io.InputStream

class ImageModelDataFetcher(val imageAppGlidePresenter: ImageAppGlidePresenter, val appGlideModel: ImageModel): DataFetcher<InputStream> {
    var inputStream: InputStream? = null
    lateinit var callback: DataFetcher.DataCallback<in InputStream>

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        // This must be set before the presenter call, because the presenter reports back
        // synchronously and reading the lateinit property earlier would throw.
        this.callback = callback

        imageAppGlidePresenter.notifyPresenterOfLoadDataImageModel(this, appGlideModel)
    }

    override fun cleanup() {
        // Only a successful load stores a stream, so after a failure there is nothing to close.
        inputStream?.close()
    }

    override fun cancel() {

    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    override fun getDataSource(): DataSource {
        return DataSource.LOCAL
    }

    fun notifyViewOfSuccessfulCallback(inputStream: InputStream) {
        // Kept so that cleanup() can close it
        this.inputStream = inputStream
        callback.onDataReady(inputStream)
    }

    fun notifyViewOfFailedCallback(exception: Exception) {
        callback.onLoadFailed(exception)
    }
}
