/*
 * Reads image records from a Couchbase Lite database and turns them into ImageModel objects. One
 * shared instance keeps the DBDataSource and CouchbaseManager given to the first getInstance call.
 * Every list query goes through imageQuery, a view that emits only documents whose "type" equals
 * ImageModel.DOC_TYPE_IMAGE. Each row's document passes through imageMapper, which fills the
 * common base fields through DBDataSource.baseModelMapper and then the image fields. Errors while
 * running the query or mapping are swallowed, so callers get a shorter list or a fresh ImageModel
 * instead of an exception.
 */
package com.cg.android.countdownlibrary.data_source.db

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.utils.CommonModelUtils
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Document
import com.couchbase.lite.Query

import java.text.SimpleDateFormat

class DBDataSourceImage private constructor(val dbDataSource: DBDataSource, val couchbaseManager: CouchbaseManager) {

    companion object {
        private var ourInstance: DBDataSourceImage? = null

        /**
         * Builds the instance only on the first call; later calls return it and ignore their
         * arguments.
         */
        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourceImage {
            if (ourInstance == null) {
                ourInstance = DBDataSourceImage(dbDataSource, couchbaseManager)
            }
            return ourInstance!!
        }
    }

    fun imageQuery(): Query {
        val view = couchbaseManager.getView("imageModelQuery")
        // The map function is registered only when the view has none yet; the "1" is the view's
        // map version in Couchbase Lite, which it uses to decide whether the index must be
        // rebuilt.
        if (view.map == null) {
            view.setMap({ document, emitter ->
                val documentTypeName = document["type"] as? String
                if ((documentTypeName != null) && (ImageModel.DOC_TYPE_IMAGE == documentTypeName)) {
                    // Keying on created_at means rows come back ordered by each document's
                    // creation value.
                    emitter.emit(document["created_at"], document)
                }
            }, "1")
        }
        return view.createQuery()
    }

    fun getAllImageModel(): List<ImageModel> {
        val dateFormat = CommonModelUtils.getSimpleDateFormatWithDBPattern()
        val query = imageQuery()
        val imageModelList = ArrayList<ImageModel>()
        try {
            // An exception from running or iterating the query ends the loop, but models added
            // before it are still returned.
            query.run().iterator().forEach { row ->
                val imageModel = imageMapper(dateFormat, row.document)
                if (imageModel != null) {
                    imageModelList.add(imageModel)
                }
            }
        } catch (ignored: Exception) {
        }
        return imageModelList
    }

    fun getAllImageModelWithUri(): List<ImageModel> {
        val dateFormat = CommonModelUtils.getSimpleDateFormatWithDBPattern()
        val query = imageQuery()
        val imageModelList = ArrayList<ImageModel>()
        try {
            query.run().iterator().forEach { row ->
                val imageModel = imageMapper(dateFormat, row.document)
                // Keeps only models whose imageUri has a non-whitespace character, so a document
                // without imageUri, which maps to "", is left out.
                if (imageModel != null && !imageModel.imageUri.isBlank()) {
                    imageModelList.add(imageModel)
                }
            }
        } catch (ignored: Exception) {
        }
        return imageModelList
    }

    fun getImageModelWithId(id: String): ImageModel {
        val dateFormat = CommonModelUtils.getSimpleDateFormatWithDBPattern()
        val document = couchbaseManager.getDocumentWithId(id)
        if (document != null) {
            try {
                val imageModel = imageMapper(dateFormat, document)
                if (imageModel != null) {
                    return imageModel
                }
            } catch (ignored: Exception) {
            }
        }
        // Reached when no document has this id or mapping threw, so callers always get a model,
        // possibly empty.
        return createNewImageModel()
    }

    internal fun getThumbnailBitmap(document: Document): Bitmap? {
        // Reads the attachment named BaseModel.ATTACHMENT_IMAGE_NAME from the document's current
        // revision.
        val attachment = document.currentRevision.getAttachment(com.cg.android.countdownlibrary.models.BaseModel.ATTACHMENT_IMAGE_NAME)
        if (attachment != null) {
            try {
                // use closes the attachment stream after decoding; decodeStream returns null when
                // the bytes cannot be decoded as an image.
                return attachment.content.use { BitmapFactory.decodeStream(it) }
            } catch (ignored: OutOfMemoryError) {
            } catch (ignored: CouchbaseLiteException) {
            }
        }
        return null
    }

    fun imageMapper(simpleDateFormat: SimpleDateFormat, document: Document): ImageModel {
        val imageModel = createNewImageModel()
        try {
            // Base fields are set first; if this throws, the image fields below are skipped and
            // keep the defaults of a new ImageModel.
            dbDataSource.baseModelMapper(simpleDateFormat, imageModel, document)
            // A missing or non-numeric imageType becomes 0, and each missing or non-string text
            // property below becomes "".
            imageModel.imageType = document.getProperty("imageType") as? Number ?: 0
            imageModel.imageUri = document.getProperty("imageUri") as? String ?: ""
            imageModel.imageUrl = document.getProperty("imageUrl") as? String ?: ""
            imageModel.imageThumbnailUrl = document.getProperty("imageThumbnailUrl") as? String ?: ""
            imageModel.stockPhotoName = document.getProperty("stockPhotoName") as? String ?: ""
        } catch (e: Exception) {
        }
        return imageModel
    }

    fun createNewImageModel(): ImageModel {
        return ImageModel()
    }

}
