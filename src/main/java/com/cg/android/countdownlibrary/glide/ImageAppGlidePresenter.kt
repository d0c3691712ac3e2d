/*
 * Turns an ImageModel into an image byte stream for Glide by asking the database source for the
 * model's image attachment, then reports the result to the fetcher that asked. The data source is
 * looked up once, when the presenter is built, and may be null.
 */
package com.cg.android.countdownlibrary.glide

import android.content.Context

import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.glide.data_fetcher.ImageModelDataFetcher
import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models.ImageModel

import java.io.InputStream

class ImageAppGlidePresenter(val context: Context) {
    val dbDataSource: DBDataSource? = DBDataSource.getInstance(context)

    /**
     * Calls back into the fetcher before returning, so the fetcher's callback must already be set.
     * A missing stream, including one caused by a null data source, is reported as a failure with
     * a bare Exception.
     */
    fun notifyPresenterOfLoadDataImageModel(imageModelDataFetcher: ImageModelDataFetcher, appGlideModel: ImageModel) {
        val inputStream = getInputStreamFromImageAttachment(appGlideModel)

        if (inputStream != null) {
            imageModelDataFetcher.notifyViewOfSuccessfulCallback(inputStream)
        } else {
            imageModelDataFetcher.notifyViewOfFailedCallback(Exception())
        }
    }

    fun getInputStreamFromImageAttachment(imageModel: ImageModel): InputStream? {
        return dbDataSource?.getInputStreamImageAttachment(imageModel._id, BaseModel.ATTACHMENT_IMAGE_NAME)
    }
}
