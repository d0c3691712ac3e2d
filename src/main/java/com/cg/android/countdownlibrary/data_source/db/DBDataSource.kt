/*
 * Stores and reads app models in a Couchbase Lite database reached through CouchbaseManager. Each
 * BaseModel is turned into a document revision that carries the model's fields plus a cblChannel
 * list from AuthSource, and is saved alone, in a loop, in one transaction or in a batch. Documents
 * are mapped back to typed models with the manager's objectMapper, and image attachments are
 * written as JPEG and read back as streams or decoded bitmaps. Sync start and stop go through the
 * manager, gated on the login and email-verified state. Queries for countdown, image and gallery
 * models are handed to per-type helpers that receive this instance and the same manager.
 */
package com.cg.android.countdownlibrary.data_source.db

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.cg.android.countdownlibrary.auth.AuthSource
import com.cg.android.countdownlibrary.auth.InterfaceNetworkCallback
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models.GalleryModel
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.utils.CommonModelUtils
import com.couchbase.lite.Attachment
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Document
import com.couchbase.lite.QueryEnumerator
import com.couchbase.lite.TransactionalTask
import com.couchbase.lite.UnsavedRevision
import com.google.gson.Gson
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

class DBDataSource(context: Context) {
    //region variables
    companion object {
        /**
         * Only the first Context passed to getInstance builds the shared instance; later calls
         * return it and ignore their context.
         */
        private var ourInstance: DBDataSource? = null

        fun getInstance(context: Context): DBDataSource {
            if (ourInstance == null) {
                ourInstance = DBDataSource(context)
            }
            return ourInstance!!
        }
    }

    /**
     * Every method reads this field when it runs, so replacing it redirects all later database
     * work.
     */
    var couchbaseManager: CouchbaseManager = CouchbaseManager.getInstance(context)

    val localDataSource = LocalDataSource.getInstance(context)

    val authSource = AuthSource.getInstance()

    /**
     * Returns true for every document, whether or not it has a type property, so nothing is held
     * back by this filter.
     */
    var canDocumentBePushedListener:FilterListener = object : FilterListener {
        override fun canDocumentBePushed(document: Document): Boolean {
            val documentType = document.getProperty("type") ?: return true
            parseString(documentType)
            return true
        }
    }

    //endregion

    //region // CommonMethods

    //region // Save Model
    fun saveModel(baseModelsList: List<BaseModel>?): List<String> {
        // Holds one entry per input model in input order; a model whose save fails adds "", so
        // positions still line up with the input. A null list gives an empty result.
        val arrListIds: MutableList<String> = ArrayList<String>()
        if (baseModelsList != null) {
            for (baseModel in baseModelsList) {
                arrListIds.add(saveModel(baseModel))
            }
        }
        return arrListIds
    }

    /**
     * Returns "" when no revision could be built or when save throws. On success, the model's _id
     * is set to the saved document's id.
     */
    fun saveModel(baseModel: BaseModel): String {
        val unsaveRevision = generateUnsavedRevision(baseModel) ?: return ""
        try {
            val revision = unsaveRevision.save()
            baseModel._id = revision.document.id
            return revision.document.id
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * Looks up the document for the model's _id, creating one when needed, and fills an empty _id
     * with that document's id. It then sets the model's cblChannel and flattens the model into a
     * map: Gson for ImageModel, the manager's objectMapper for the rest. That map is laid over a
     * new revision's properties. Any exception returns null, but by then the model's _id and
     * cblChannel may already have been changed.
     */
    private fun generateUnsavedRevision(baseModel: BaseModel):UnsavedRevision? {

        val mapper = couchbaseManager.objectMapper
        val map: MutableMap<String, Any?> = HashMap()

        try {
            val doc: Document = couchbaseManager.getDocumentWithIdAndCreateDocIfNeeded(baseModel._id)
            if (baseModel._id.isNullOrEmpty()) {
                baseModel._id = doc.id
            }

            baseModel.cblChannel = getCblChannel(baseModel).toMutableList()
            if (baseModel is ImageModel) {
                val gson = Gson()
                val mapSerialized = gson.toJson(baseModel)
                // Gson reads the JSON back as a plain Map, so numeric fields arrive as Double
                // values.
                val objectAsMap = gson.fromJson(mapSerialized, Map::class.java)
                map.putAll(objectAsMap as Map<String, Any?>)
                // Overwrites Gson's own rendering of the Date with a string in the DB date
                // pattern, so created_at is stored in the same text form that baseModelMapper
                // parses.
                map["created_at"] = CommonModelUtils.getSimpleDateFormatWithDBPattern().format(baseModel.created_at)
            } else {
                val y: MutableMap<String, Any?>? =
                    mapper.convertValue(baseModel, MutableMap::class.java) as MutableMap<String, Any?>?
                map.putAll(y ?: HashMap())
            }

            val revision = doc.createRevision()
            val properties = revision.properties
            // putAll only adds or replaces keys, so any property the new revision starts with that
            // the map does not name is kept.
            properties.putAll(map)

            // Runs after the merge, so it sees the final property set before the revision is
            // returned unsaved.
            baseModel.checkForNulls(revision)

            return revision

        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Models whose revision cannot be built are dropped, so the transaction may hold fewer
     * revisions than there are models. A null list reports onFailed at once without touching the
     * database.
     */
    fun saveModelsAsSingleTrasaction(baseModelsList: List<BaseModel>?, transactionCallback:TransactionCallback?) {
        val list = ArrayList<UnsavedRevision>()
        if (baseModelsList != null) {
            for (baseModel in baseModelsList) {
                val unsaveRevision =  generateUnsavedRevision(baseModel)
                if(unsaveRevision != null){
                    list.add(unsaveRevision)
                }
            }
            couchbaseManager.runInTransaction(list, object : TransactionCallback {
                override fun onSuccess(idList: List<String>) {
                    // Ids are written back only when counts match. For example, 3 models with 1
                    // dropped give 2 ids, so no model is updated, yet the caller still gets those
                    // 2 ids in onSuccess.
                    if(idList.size == baseModelsList.size){
                        for(i in baseModelsList.indices){
                            if(baseModelsList[i]._id != null && baseModelsList[i]._id.equals("")){

                            }
                            // Pairs ids with models by position, relying on idList being in the
                            // same order as the models.
                            baseModelsList[i]._id = idList[i]
                        }
                    }
                    transactionCallback?.onSuccess(idList)
                }

                override fun onFailed() {
                    transactionCallback?.onFailed()
                }

            })
        }else{
            transactionCallback?.onFailed()

        }
    }

    //endregion

    //region //Delete Model
    fun deleteModel(baseModelsList: List<BaseModel>?) {
        // A null list is ignored; each model is deleted independently.
        if (baseModelsList != null) {
            for (baseModel in baseModelsList) {
                this.deleteModel(baseModel)
            }
        }
    }

    fun deleteModel(baseModel: BaseModel) {
        try{
            // A missing document means nothing is deleted. Only CouchbaseLiteException is logged;
            // other exceptions reach the caller.
            val document = couchbaseManager.getDocumentWithId(baseModel._id)
            if (document != null) {
                document.delete()
            }
        }catch(e :CouchbaseLiteException){
            Log.e("DBDataSource", "Failed to delete document", e)
        }
    }
    //endregion

    //region // document to object mapper

    fun <T> modelForId(documentId: String, aClass: Class<T>): T? {
        // Returns null only when no document exists for the id; otherwise the mapping result is
        // returned as is.
        couchbaseManager.getDocumentWithId(documentId)?.let { return modelForDocument(it, aClass) }
        return null
    }

    fun <T> modelForDocument(aDocument: Document, aClass: Class<T>): T {
        // The whole properties map is converted, including the _id key, so the target class must
        // accept every stored key.
        return couchbaseManager.objectMapper.convertValue<T>(aDocument.properties, aClass)
    }

    //endregion

    //region // Attachment Methods

    //region // Save Attachment

    fun saveAttachmentIntoDBWithoutCache(baseModel: BaseModel, attachmentName: String?, fullSizeBitmap: Bitmap?) {
        // Does nothing when the bitmap is null, the model has no _id yet, the name is empty, or
        // JPEG compression fails. The model must already have an id, so save it first.
        if(fullSizeBitmap != null && !baseModel._id.isNullOrEmpty() && !attachmentName.isNullOrEmpty()){

            val fullSizeImage = convertBitmapToFullSizeInputStream(fullSizeBitmap)
            if(fullSizeImage != null){
                //save image attachment to DB
                saveAttachmentIntoDB(baseModel,attachmentName,fullSizeImage)
            }
        }
    }

    private fun saveAttachmentIntoDB(baseModel: BaseModel, attachmentName: String, inputStream: InputStream){
        try{
            val doc: Document = couchbaseManager.getDocumentWithIdAndCreateDocIfNeeded(baseModel._id)
            // Building on the current revision carries its properties and other attachments
            // forward; a document with no revision yet gets a fresh one.
            val rev  = doc.currentRevision?.createRevision() ?: doc.createRevision()

            // The content type is fixed to match the JPEG encoding done in
            // convertBitmapToFullSizeInputStream.
            rev.setAttachment(attachmentName, "image/jpeg", inputStream)

            rev.save()
        }catch(e: Exception){
            Log.e("DBDataSource", "Failed to save attachment", e)
        }
    }

    private fun convertBitmapToFullSizeInputStream(fullSizeBitmap: Bitmap?) : ByteArrayInputStream? {
        if(fullSizeBitmap != null){
            val bos = ByteArrayOutputStream()
            // Quality 100 keeps full JPEG quality. The whole image is held in memory, first in the
            // output stream and then in the byte array copied from it.
            val b = fullSizeBitmap?.compress(Bitmap.CompressFormat.JPEG,100,bos)
            if(b == true){
                val bitMapData : ByteArray = bos.toByteArray()
                val bs: ByteArrayInputStream = ByteArrayInputStream(bitMapData)
                return bs
            }
        }
        return null
    }
    //endregion

    //region //Delete Attachment
    fun removeAllAttachments(baseModel: BaseModel)
    {
        // Looks the document up with the create-if-needed call; only the save step is guarded, so
        // a failure in the lookup reaches the caller.
        var doc = couchbaseManager.getDocumentWithIdAndCreateDocIfNeeded(baseModel._id)
        var rev  = doc.currentRevision?.createRevision() ?: doc.createRevision()

        val names = rev.getAttachmentNames()
        if (!names.isNullOrEmpty()) {
            for (name in names) {
                rev.removeAttachment(name)
            }
        }
        try{
            // A revision is saved even when there were no attachments to remove.
            rev.save()
        }
        catch(e : Exception){
            Log.e("DBDataSource", "Failed to remove attachments", e)
        }
    }
    //endregion

    //region //Get Attachment
    fun getThumbnailInputStreamImageAttachment(document: Document?, attachmentName: String?) :InputStream? {
        // Returns null for a null document, an empty name, a document without a current revision,
        // a missing attachment, or content that throws. Otherwise it returns an open stream that
        // the caller must close.
        if(document == null || attachmentName.isNullOrEmpty()){
            return null
        }
        // A document without a string type property yields a null type here.
        var type:  String? =  document.getProperty("type") as? String
        val rev = document.currentRevision ?: return null
        val imageAttachment = rev.getAttachment(attachmentName)
        var returnImage: InputStream? = null
        if (imageAttachment != null) {
            try {
                returnImage  = imageAttachment.content

            } catch (ex: Exception) {
                returnImage = null
            }
        }
        return returnImage
    }


    /**
     * The stream is closed by use after decoding. OutOfMemoryError is an Error, not an Exception,
     * so it needs its own catch to turn a too-large image into null.
     */
    private fun getThumbnailImageAttachmentWithoutCache(document: Document?, attachmentName: String?) :Bitmap? {
        if(document == null || attachmentName.isNullOrEmpty()){
            return null
        }
        val rev = document.currentRevision ?: return null

        val imageAttachment = rev.getAttachment(attachmentName)
        var returnImage: Bitmap? = null
        if (imageAttachment != null) {
            try {
                returnImage = imageAttachment.content?.use { BitmapFactory.decodeStream(it) }
            } catch (ex: OutOfMemoryError) {
                returnImage = null
            } catch (ex: Exception) {
                returnImage = null
            }
        }
        return returnImage
    }

    /**
     * Same null cases as the public stream reader; the returned stream is left open for the
     * caller.
     */
    private fun getThumbnailInputStreamImageAttachmentWithoutCache(document: Document?, attachmentName: String?) :InputStream? {
        if(document == null || attachmentName.isNullOrEmpty()){
            return null
        }
        val rev = document.currentRevision ?: return null

        val imageAttachment = rev.getAttachment(attachmentName)
        var returnImage: InputStream? = null
        if (imageAttachment != null) {
            try {
                returnImage = imageAttachment.content
            } catch (ex: Exception) {
                returnImage = null
            }
        }
        return returnImage
    }

    /**
     * Same lookup and null handling as the image stream reader, reached through
     * getInputStreamAttachment.
     */
    private fun getThumbnailInputStreamAttachmentWithoutCache(document: Document?, attachmentName: String?) :InputStream? {
        if(document == null || attachmentName.isNullOrEmpty()){
            return null
        }
        val rev = document.currentRevision ?: return null

        val imageAttachment = rev.getAttachment(attachmentName)
        var returnImage: InputStream? = null
        if (imageAttachment != null) {
            try {
                returnImage = imageAttachment.content
            } catch (ex: Exception) {
                returnImage = null
            }
        }
        return returnImage
    }

    fun getFullSizeImageAttachment(id: String): Bitmap? {
        // Uses the model's standard attachment name, BaseModel.ATTACHMENT_IMAGE_NAME.
        return getFullSizeImageAttachment(id, BaseModel.ATTACHMENT_IMAGE_NAME)
    }
    fun getThumbnailInputStreamImageAttachment(baseModel: BaseModel):InputStream? {

        // Goes through the create-if-needed lookup, unlike getInputStreamImageAttachment, which
        // uses getDocumentWithId.
        val doc = couchbaseManager.getDocumentWithIdAndCreateDocIfNeeded(baseModel._id)
        return getThumbnailInputStreamImageAttachment(doc, BaseModel.ATTACHMENT_IMAGE_NAME)
    }

    fun getThumbnailInputStreamImageAttachmentWithoutCache(baseModel: BaseModel,attachmentName: String):InputStream? {
        val doc = couchbaseManager.getDocumentWithIdAndCreateDocIfNeeded(baseModel._id)
        return getThumbnailInputStreamImageAttachmentWithoutCache(doc, attachmentName)
    }

    /**
     * Decodes the named attachment into a Bitmap. A missing revision or attachment, an exception,
     * or running out of memory all give null.
     */
    fun getFullSizeImageAttachment(id: String, attachmentName: String): Bitmap? {
        val doc = couchbaseManager.getDocumentWithIdAndCreateDocIfNeeded(id)
        if (doc != null) {
            val rev = doc.currentRevision ?: return null

            val imageAttachment = rev.getAttachment(attachmentName)
            var returnBitmap: Bitmap? = null
            if (imageAttachment != null) {
                try {
                    returnBitmap = imageAttachment.content?.use { BitmapFactory.decodeStream(it) }
                } catch (ex: OutOfMemoryError) {
                    returnBitmap = null
                } catch (ex: Exception) {
                    returnBitmap = null
                }
            }
            return returnBitmap
        }
        return null
    }
    fun getThumbnailImageAttachmentWithoutCache(baseModel: BaseModel, attachmentName: String): Bitmap? {
        // Resolves the model's _id to a document and decodes the named attachment into a Bitmap.
        val doc = couchbaseManager.getDocumentWithIdAndCreateDocIfNeeded(baseModel._id)
        return getThumbnailImageAttachmentWithoutCache(doc,attachmentName)
    }
    fun getInputStreamAttachment(_id: String, attachmentName: String): InputStream? {
        // Resolves the id to a document, then returns the raw attachment stream, which the caller
        // must close.
        val doc= couchbaseManager.getDocumentWithIdAndCreateDocIfNeeded(_id)
        return  getThumbnailInputStreamAttachmentWithoutCache(doc,attachmentName)
    }
    //endregion

    //region // Utils
    private fun getCblChannel(baseModel: BaseModel):List<String> {
        return getCblChannel(baseModel.type)
    }

    private fun getCblChannel(docType: String?):List<String> {
        // The docType argument is not consulted, so every document type gets the same channel list
        // from the auth source.
        return authSource.getCblChannel()
    }

    internal fun parseString(parseValue: Any?): String {
        if (parseValue == null) {
            return ""
        }
        // Anything that is not a String, including null, becomes "".
        return if (parseValue is String) parseValue else ""
    }


    /**
     * Rewrites every document in the DB with the current cblChannel list.
     */
    fun updateChannelIdInAllDBDocuments(){
        // Each document is rewritten with its own properties plus a fresh cblChannel list. An
        // exception ends the loop silently, and documents already saved stay rewritten.
        val query =  couchbaseManager.createAllDocumentsQuery()
        try {
            val rows: QueryEnumerator = query.run()
            var tempType = ""
            var listChannels: List<String> = ArrayList()
            val dicChannelAndType: MutableMap<String, Any?> = HashMap()
            while (rows.hasNext()) {
                val row = rows.next()
                val doc: Document = row.document
                // Copied into a HashMap so the map used to build the new revision is separate from
                // the document's own properties.
                val map: MutableMap<String, Any?> = HashMap(doc.properties)
                // A document without a string type property is treated as having an empty type.
                val docType : String = map["type"] as? String ?: ""

                // Channels are fetched again only when the type changes or the cached list is
                // empty. For types A, A, B, lookups happen on the first A and on B; if the auth
                // source returns an empty list, every row triggers a lookup.
                if ((!docType.equals(tempType)) || listChannels.isEmpty()) {
                    tempType = docType
                    listChannels = getCblChannel(docType)
                }

                // The shared map is cleared for each row so keys from the previous document cannot
                // leak into this one.
                dicChannelAndType.clear()
                dicChannelAndType.putAll(map)
                dicChannelAndType["cblChannel"]=listChannels

                val rev = doc.createRevision()
                // setProperties replaces the revision's whole property map with the copied one.
                rev.setProperties(dicChannelAndType)
                rev.save()
            }
        } catch (e: Exception) {
        }
    }
    //endregion

    //region // sync gateway

    fun startInitialSync(interfaceNetworkCallback: InterfaceNetworkCallback?) : Boolean {
        // Sync starts only for a logged-in user with a verified email; otherwise the callback gets
        // onFailed and false is returned. True means only that the manager was asked to start.
        if(authSource.isLoggedIn() && authSource.getIsEmailVerified()){
            val cblChannel = authSource.getCblChannel()
            couchbaseManager.startInitialSync(cblChannel,interfaceNetworkCallback)
        }else{
            interfaceNetworkCallback?.onFailed()
            return false
        }
        return true
    }

    fun startSync() : Boolean {
        // Same gate as startInitialSync, but with no callback; false means sync was not requested.
        if(authSource.isLoggedIn() && authSource.getIsEmailVerified()){
            val cblChannel = authSource.getCblChannel()
            couchbaseManager.startSync(cblChannel)
        }else{
            return false
        }
        return true
    }

    fun stopSync() {
        couchbaseManager.stopSync()
    }

    fun stopPull() {
        couchbaseManager.stopPull()
    }

    fun getInputStreamImageAttachment(_id: String, attachmentName: String): InputStream?
    {
        var inputStream: InputStream? = null
        // Uses the plain lookup, so no document is created. An empty name gives null.
        val doc = couchbaseManager.getDocumentWithId(_id)
        if (doc != null) {
            if (attachmentName.length > 0) {
                var imageAttachment: Attachment? = null
                doc.currentRevision?.let {rev->
                    imageAttachment = rev?.getAttachment(attachmentName)
                }


                if (imageAttachment != null) {
                    // Reading content is not wrapped in try here, so exceptions reach the caller,
                    // unlike the thumbnail readers.
                    inputStream = imageAttachment!!.content
                }
            }
        }
        return inputStream
    }

    fun batchRun(isTransactional: Boolean, task: TransactionalTask) {
        // Hands the task to the manager's batch runner.
        couchbaseManager.runAsBatch(task)
    }

    fun saveModelAsBatch(baseModelsList: List<BaseModel>?): List<String> {
        val arrListIds: MutableList<String> = java.util.ArrayList<String>()
        // Ids are added from inside the task, so the returned list holds them only once the task
        // has run. Each save still yields "" on failure, keeping positions aligned.
        couchbaseManager.runAsBatch(TransactionalTask {
            arrListIds.addAll(saveModel(baseModelsList))
            true
        })
        return arrListIds
    }

    //endregion Sync


    //region // Parser Methods
    fun baseModelMapper(simpleDateFormat: SimpleDateFormat, baseModel: BaseModel, document: Document): BaseModel {

        // _id falls back to "" when the stored value is absent or not a String.
        baseModel._id = if(document.getProperty("_id") is String){document.getProperty("_id") as String }else{""}
        // A created_at that is missing or not a String passes null, leaving the default choice to
        // CommonModelUtils. The same model instance is returned.
        baseModel.created_at = CommonModelUtils.convertFromDateStringWithDefault(simpleDateFormat, document.properties["created_at"] as? String)
        return baseModel
    }

    //endregion

    //region model Optimize Code

    //CountdownModel

    fun createNewCountdownModel() : CountdownModel{
        // Each wrapper fetches the helper through getInstance with this source and the current
        // manager, rather than keeping it in a field.
        return DBDataSourceCountdown.getInstance(this,couchbaseManager).createNewCountdownModel()
    }

    fun getCountdownWithId(id : String) : CountdownModel{
        return DBDataSourceCountdown.getInstance(this,couchbaseManager).getCountdownWithId(id)
    }

    fun getCountdownsWithWidgetId(appWidgetIdList : List<Int>) : List<CountdownModel>{
        return DBDataSourceCountdown.getInstance(this,couchbaseManager).getCountdownsWithWidgetId(appWidgetIdList)
    }
    fun getCountdownsWithWidgetId() : List<CountdownModel>{
        return DBDataSourceCountdown.getInstance(this,couchbaseManager).getCountdownsWithWidgetId()
    }

    fun getAllCountdowns() : ArrayList<CountdownModel>{
        return DBDataSourceCountdown.getInstance(this,couchbaseManager).getAllCountdowns()
    }

    fun getAllCountdownsAfter(startDate : Date) : List<CountdownModel>{
        return DBDataSourceCountdown.getInstance(this,couchbaseManager).getAllCountdownsAfter(startDate)
    }


    //ImageModel

    fun createNewImageModel() : ImageModel{
        // Image model queries are handed to DBDataSourceImage in the same way.
        return DBDataSourceImage.getInstance(this,couchbaseManager).createNewImageModel()
    }

    fun getImageModelWithId(id : String) : ImageModel{
        return DBDataSourceImage.getInstance(this,couchbaseManager).getImageModelWithId(id)
    }

    fun getAllImageModel() : List<ImageModel>{
        return DBDataSourceImage.getInstance(this,couchbaseManager).getAllImageModel()
    }

    fun getAllImageModelWithUri() : List<ImageModel>{
        return DBDataSourceImage.getInstance(this,couchbaseManager).getAllImageModelWithUri()
    }

    //GalleryModel

    fun createNewGalleryModel() : GalleryModel{
        // Gallery model queries are handed to DBDataSourceGallery in the same way.
        return DBDataSourceGallery.getInstance(this,couchbaseManager).createNewGalleryModel()
    }

    fun getAllGalleryModel() : List<GalleryModel>{
        return DBDataSourceGallery.getInstance(this,couchbaseManager).getAllGalleryModel()
    }

    fun getGalleryModelWithId(id : String) : GalleryModel{
        return DBDataSourceGallery.getInstance(this,couchbaseManager).getGalleryModelWithId(id)
    }

    //endregion
}
