/*
 * Reads gallery documents from the Couchbase Lite database into GalleryModel objects. galleryQuery
 * indexes gallery-typed documents by downloadDate, and getAllGalleryModel runs it and maps each
 * row through galleryMapper. getGalleryModelWithId maps one document fetched by id. One shared
 * instance comes from getInstance.
 */
package com.cg.android.countdownlibrary.data_source.db

import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models.GalleryModel
import com.cg.android.countdownlibrary.utils.CommonModelUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Query
import java.text.SimpleDateFormat

class DBDataSourceGallery {

    val dbDataSource: DBDataSource
    val couchbaseManager: CouchbaseManager

    companion object {
        private var ourInstance: DBDataSourceGallery? = null

        /**
         * Only the first call's arguments are used; later calls return that same instance.
         */
        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourceGallery {
            if (ourInstance == null) {
                ourInstance = DBDataSourceGallery(dbDataSource, couchbaseManager)
            }
            return ourInstance!!
        }
    }

    private constructor(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager) {
        this.dbDataSource = dbDataSource
        this.couchbaseManager = couchbaseManager
    }

    /**
     * Emits every document whose type is GalleryModel.DOC_TYPE_GALLERY, keyed by its downloadDate,
     * so results come back in that key's order. The map is set only when none is registered yet,
     * and its version "1" must change whenever the map body changes so the index is rebuilt.
     */
    fun galleryQuery(): Query {
        val viewName = "galleryQuery"
        val view = couchbaseManager.getView(viewName)

        if (view.map == null) {
            view.setMap({ document, emitter ->

                val typeInDocument = (document["type"] as? String)
                if (typeInDocument != null && GalleryModel.DOC_TYPE_GALLERY == typeInDocument) {
                    val downloadDate = document["downloadDate"]
                    emitter.emit(downloadDate, document)
                }

            }, "1")
        }

        return view.createQuery()
    }

    fun getAllGalleryModel(): List<GalleryModel> {
        val simpleDateFormat = CommonModelUtils.getSimpleDateFormatWithDBPattern()
        val query = galleryQuery()

        val list = mutableListOf<GalleryModel>()

        // Any exception ends the loop without logging, and the models collected so far are
        // returned.
        try {
            val rowEnum = query.run()
            while (rowEnum?.hasNext() == true) {
                val row = rowEnum.next()
                // A row without a document is skipped and the loop goes on to the next row.
                val document = row.document ?: continue
                val galleryModel = galleryMapper(simpleDateFormat, document)
                if (galleryModel != null) {
                    list.add(galleryModel)
                }
            }
        } catch (e: Exception) {
        }

        return list
    }

    /**
     * A missing document or a failed mapping returns a new empty GalleryModel, never null.
     */
    fun getGalleryModelWithId(id: String): GalleryModel {
        val simpleDateFormat = CommonModelUtils.getSimpleDateFormatWithDBPattern()
        val document = couchbaseManager.getDocumentWithId(id)

        if (document != null) {
            try {
                val galleryModel = galleryMapper(simpleDateFormat, document)
                if (galleryModel != null) {
                    return galleryModel
                }
            } catch (e: Exception) {
            }
        }

        return createNewGalleryModel()
    }

    /**
     * Fills the base fields through dbDataSource, then each gallery property with an as? cast and
     * an empty-string or zero default. count is read as a String, while maxCount accepts only an
     * Int, so a maxCount stored as another number type reads as 0. On any exception the partly
     * filled model is returned.
     */
    fun galleryMapper(
            simpleDateFormat: SimpleDateFormat,
            document: Document
    ): GalleryModel? {


        var model = createNewGalleryModel()

        try {

            dbDataSource.baseModelMapper(simpleDateFormat, model as BaseModel, document)

            model.name = (document.getProperty("name") as? String) ?: ""
            model.description = (document.getProperty("description") as? String) ?: ""
            model.albumAction = (document.getProperty("albumAction") as? String) ?: ""
            model.imageAction = (document.getProperty("imageAction") as? String) ?: ""
            model.url = (document.getProperty("url") as? String) ?: ""
            model.count = (document.getProperty("count") as? String) ?: ""
            model.maxCount = (document.getProperty("maxCount") as? Int) ?: 0
            model.titleUrl = (document.getProperty("titleUrl") as? String) ?: ""

            model.downloadDate = CommonModelUtils.convertFromDateStringWithDefault(simpleDateFormat, document.properties["downloadDate"] as? String)

            // A stored value that is not an ArrayList falls back to a new empty ArrayList.
            model.imageModelDocIdList = (document.getProperty("imageModelDocIdList") as? ArrayList<String>) ?: arrayListOf<String>()

            return model
        } catch (e: Exception) {
            return model
        }

    }

    fun createNewGalleryModel(): GalleryModel {
        return GalleryModel()
    }
}
