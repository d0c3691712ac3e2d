/*
 * Copies countdowns and images from an older database, reached through DataBaseHelper's DAOs, into
 * new DBDataSource models once read permission is available. On resume it checks the read
 * permission and either requests it or starts the migration, and a flag keeps the batch from
 * starting twice in one presenter. Inside the transactional task all old images are converted
 * first into a map keyed by their URI. Each old countdown is then copied field by field and linked
 * to its converted images through that map. The resulting list is saved as one batch, and local
 * flags record progress and success.
 */
package com.cg.android.weddingcountdown.presenters

import androidx.appcompat.app.AppCompatActivity
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.AppConstants
import com.cg.android.weddingcountdown.activities.MigrationActivity
import com.cg.android.weddingcountdown.cg.db.DataBaseHelper
import com.cg.android.weddingcountdown.cg.models.CountdownEntity
import com.cg.android.weddingcountdown.cg.models.ImageEntity
import com.cg.android.weddingcountdown.cg.utils.CgUtils
import com.cg.android.weddingcountdown.utils.CDModelUtils
import com.couchbase.lite.TransactionalTask
import com.galbetra.familyorganizer.Managers.PermissionManager
import java.sql.SQLException
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap

class MigrationPresenter(val activity: MigrationActivity) {
    private val ormLiteDataSource = kotlin.run { CgUtils.getHelper(activity.applicationContext) }
    private val dbDataSource = kotlin.run { DBDataSource.getInstance(activity.applicationContext) }
    private val localDataSource = kotlin.run { LocalDataSource.getInstance(activity.applicationContext) }
    /**
     * Set on the first permission-granted call and never reset, so later resumes or grant
     * callbacks return early.
     */
    private var migrationStarted = false

    /**
     * The middle-of-migration flag is set before reading old data and cleared before the batch
     * save; success also marks hasMigrated. On any exception the flag is cleared too and the task
     * returns false; the main screen is opened in both paths.
     */
    private val migrationTask = TransactionalTask {
        try {
            localDataSource.middleOfMigrationFlag = true
            val modelList = migrateData(ormLiteDataSource, dbDataSource)
            localDataSource.middleOfMigrationFlag = false
            dbDataSource.saveModelAsBatch(modelList)
            localDataSource.hasMigrated = true
            activity.notifyViewStartStartActivity()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            localDataSource.middleOfMigrationFlag = false
            activity.notifyViewStartStartActivity()
            false
        }
    }

    fun notifyPresenterOfOnCreate() {

    }

    fun notifyPresenterOfOnResumeComplete() {

        checkPermissionAndMigrateDataIfPossible()
    }

    private fun checkPermissionAndMigrateDataIfPossible() {
        val context = activity.applicationContext
        // Without read permission only the request is made and nothing is migrated now; with it,
        // migration starts at once.
        if (!PermissionManager.checkReadDataPermission(context)) {
            PermissionManager.requestReadDataPermission(activity, PermissionManager.PERMISSION_REQUEST_CODE_READ_GALLERY)
        } else {
            notifyPresenterOfReadPermissionGranted()
        }
    }

    fun notifyPresenterOfReadPermissionDenied() {

    }

    fun notifyPresenterOfReadPermissionGranted() {
        // Runs the whole migration task through the database's batch run, passing true along with
        // the task. Only the first call runs it; the grant callback and the next resume both call.
        if (migrationStarted) return
        migrationStarted = true
        dbDataSource.batchRun(true, migrationTask)
    }

    @Throws(SQLException::class)
    private fun migrateData(ormLiteDataSource: DataBaseHelper, dbDataSource: DBDataSource): List<CountdownModel> {
        // Both tables are read in full up front; a SQLException here propagates into the task,
        // which catches it and returns false.
        val oldCountdowns = ormLiteDataSource.countdownDao.queryForAll()
        val oldImages = ormLiteDataSource.imageDao.queryForAll()
        // Keyed by old image URI: if two old images share a URI, the later one replaces the
        // earlier, and every countdown that uses that URI links to the same new model.
        val imageMap: MutableMap<String, ImageModel?> = LinkedHashMap()
        for (oldImageEntity in oldImages) {
            // Every old image gets a new model even if no countdown refers to it; only images
            // reached through a countdown are saved, in transferValues.
            val newImage = generateCBImage(dbDataSource.createNewImageModel(), oldImageEntity)
            imageMap[oldImageEntity.imageUri] = newImage //Add the new image to the image HashMap
        }
        val newCountdowns = ArrayList<CountdownModel>()
        for (oldCountdownEntity in oldCountdowns) {
            // Null rows from the DAO are skipped and produce no new countdown.
            if (oldCountdownEntity != null) {
                val newCountdown = dbDataSource.createNewCountdownModel()
                transferValues(dbDataSource, oldCountdownEntity, newCountdown, imageMap)
                newCountdowns.add(newCountdown)

            }
        }

        return newCountdowns
    }

    private fun transferValues(dbDataSource: DBDataSource, oldCountdown: CountdownEntity, newCountdown: CountdownModel, imageMap: Map<String, ImageModel?>) {
        // The old id is carried over unchanged onto the new model.
        newCountdown.id = oldCountdown.id
        // The stored value is passed to Date(long), so it is read as milliseconds since the epoch.
        newCountdown.countdownDate = Date(oldCountdown.countdownDate)
        newCountdown.typeCountdown = oldCountdown.isTypeCountdown
        newCountdown.isAnimation = oldCountdown.isAnimation
        newCountdown.phrase = oldCountdown.phrase
        newCountdown.fontFamily = generateFontFamily(oldCountdown.fontFamily)
        newCountdown.fontColor = oldCountdown.fontColor
        newCountdown.backgroundColor = oldCountdown.backgroundColor
        // A null old music value becomes an empty string, which the play check in
        // MusicEditorPresenter treats as no music.
        newCountdown.musicUri = oldCountdown.music ?: ""
        newCountdown.shouldAutoPlay = oldCountdown.isShouldAutoPlay
        newCountdown.isSlideShowEnabled = oldCountdown.isSlideShowEnabled
        newCountdown.transitionSpeed = oldCountdown.transitionSpeed
        newCountdown.countdownOrder = oldCountdown.countdownOrder
        newCountdown.isSlideShowEnabled = oldCountdown.isSlideShowEnabled

        val oldImages = oldCountdown.images
        for (oldImage in oldImages) {
            // Old images whose URI has no converted entry are skipped and are not linked.
            val image = imageMap[oldImage.imageUri]
            if (image != null) {
                // The image is saved each time it is reached, so an image shared by several
                // countdowns is saved, and its attachment written, once per countdown.
                dbDataSource.saveModel(image)
                if (null != image.bitmap) dbDataSource.saveAttachmentIntoDBWithoutCache(image, BaseModel.ATTACHMENT_IMAGE_NAME, image.bitmap)
                // If several old images are marked default, the last one in the loop becomes the
                // selected image.
                if (oldImage.isDefault) {
                    newCountdown.selectedImageModel = image
                    newCountdown.selectedImageObjectID = image._id
                }
                newCountdown.imageObjectIDs.add(image._id)
                newCountdown.imageModels += image
            }
        }

        // Called last, after the image links are set on the new countdown.
        CDModelUtils.setCountdownUnits(newCountdown, oldCountdown)
    }

    private fun generateCBImage(newImage: ImageModel, oldImage: ImageEntity): ImageModel {
        newImage.imageType = oldImage.imageType
        // Type 1 is an image stored on the device, the rest are bundled stock photos
        if (newImage.imageType.toInt() == 1) {
            // If no bitmap comes back, bitmap stays null and transferValues saves the image
            // without an attachment.
            newImage.bitmap = CommonPresenterUtils.getBitmapFromLocalStoragePath(oldImage.imageUri, activity as AppCompatActivity)
        } else {
            val imageUri = oldImage.imageUri
            // A stock URI equal to none of the ten constants leaves stockPhotoName unset; for
            // example DEFAULT_LANDSCAPE_03 gives "default_landscape_03".
            if (imageUri == AppConstants.DEFAULT_PORTRAIT_01) newImage.stockPhotoName = "default_portrait_01" else if (imageUri == AppConstants.DEFAULT_PORTRAIT_02) newImage.stockPhotoName = "default_portrait_02" else if (imageUri == AppConstants.DEFAULT_PORTRAIT_03) newImage.stockPhotoName = "default_portrait_03" else if (imageUri == AppConstants.DEFAULT_PORTRAIT_04) newImage.stockPhotoName = "default_portrait_04" else if (imageUri == AppConstants.DEFAULT_PORTRAIT_05) newImage.stockPhotoName = "default_portrait_05" else if (imageUri == AppConstants.DEFAULT_LANDSCAPE_01) newImage.stockPhotoName = "default_landscape_01" else if (imageUri == AppConstants.DEFAULT_LANDSCAPE_02) newImage.stockPhotoName = "default_landscape_02" else if (imageUri == AppConstants.DEFAULT_LANDSCAPE_03) newImage.stockPhotoName = "default_landscape_03" else if (imageUri == AppConstants.DEFAULT_LANDSCAPE_04) newImage.stockPhotoName = "default_landscape_04" else if (imageUri == AppConstants.DEFAULT_LANDSCAPE_05) newImage.stockPhotoName = "default_landscape_05"
        }
        return newImage
    }

    // Maps the old font index to the new font index
    private fun generateFontFamily(oldFontFamily: Int): Number {
        // Twelve old indices are listed; any other, such as 17, maps to 0, while 15 maps to 17 and
        // 16 stays 16.
        return when (oldFontFamily) {
            13 -> 11
            14 -> 12
            15 -> 17
            16 -> 16
            20 -> 20
            21 -> 21
            22 -> 19
            25 -> 30
            26 -> 31
            27 -> 34
            28 -> 35
            29 -> 33
            else -> 0
        }
    }
}
