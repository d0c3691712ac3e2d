/*
 * Turns stored countdowns, image models and app widget ids into the view models used by the photo
 * editor, the home list, the location display and home-screen widgets, and writes photo-editor
 * changes back through DBDataSource. Most helpers either read ids from a CountdownModel and
 * resolve them with getImageModelWithId, or change its imageObjectIDs and selectedImageObjectID
 * and then save the whole countdown with saveModel. Every view-model builder first runs the shared
 * base step of random-unit handling, unit counting and font lookup, then adds its own data such as
 * image lists or widget sizes. The widget-id helpers compare the ids the system reports against
 * the stored countdowns and the rewarded id list to find ids with no countdown or without a
 * reward.
 */
package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.dpToPixels
import com.cg.android.countdownlibrary.managers.PhotoMgr
import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.BaseCountdownModel
import com.cg.android.countdownlibrary.models2.CountdownLocationDisplayModel
import com.cg.android.countdownlibrary.models2.LargeWidgetCountdownModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import com.cg.android.countdownlibrary.models2.MainImageModel
import com.cg.android.countdownlibrary.models2.RegularWidgetCountdownModel
import com.cg.android.countdownlibrary.models2.UnitModel

// Helpers that build and update countdown, photo and widget models.
class CommonPresenterUtils {

    /**
     * All helpers are stateless companion functions; the only shared state is the models and lists
     * passed in, several of which are changed in place.
     */
    companion object {
        //region photo editor
        fun processPhotoEditorImageList(dbDataSource: DBDataSource, countdownModel: CountdownModel): ArrayList<MainImageModel> {
            //grab all the image model ids from the countdown model and convert to main image models
            val imageModelIds = countdownModel.imageObjectIDs
            // Image ids are resolved in stored order, so the editor list matches imageObjectIDs;
            // for ids [a, b, c] it holds three models with a marked selected, whatever
            // selectedImageObjectID currently says.
            val mainImageModelList = ArrayList<MainImageModel>()
            for(imageModelId in imageModelIds){
                val imageModel = dbDataSource.getImageModelWithId(imageModelId)
                val mainImageModel = MainImageModel(imageModel)
                mainImageModelList.add(mainImageModel)
            }

            //now grab the first item and remember to mark it as isSelected
            mainImageModelList.firstOrNull()?.isSelected = true

            return mainImageModelList
        }

        /**
         * Appends the ids after any existing ones without checking for duplicates, so an id
         * already on the countdown would appear twice; nothing is written until the single
         * saveModel at the end.
         */
        fun notifyPresenterToSaveImageModelIdsToCountdown(dbDataSource: DBDataSource, countdownModel: CountdownModel, selectedImageModelIdList: ArrayList<String>) {
            //loop through and add the ids to the countdown model
            for(selectedImageModelId in selectedImageModelIdList){
                countdownModel.imageObjectIDs.add(selectedImageModelId)
            }

            //and now save the countdown model with the new images to db
            dbDataSource.saveModel(countdownModel)
        }

        fun notifyPresenterToSaveStockPhotoToCountdown(dbDataSource: DBDataSource, countdownModel: CountdownModel, selectedStockPhotoUriList: ArrayList<String>){
            //loop through the stock photo uris, make each into an image model and add to countdown
            for(selectedStockPhotoUri in selectedStockPhotoUriList){
                val imageModel = ImageModel()
                imageModel.stockPhotoName = selectedStockPhotoUri
                // Each stock photo becomes a new ImageModel that stores only the stock name and
                // gets no bitmap attachment; the id returned by saveModel is what links it to the
                // countdown.
                val imageModelId = dbDataSource.saveModel(imageModel)
                countdownModel.imageObjectIDs.add(imageModelId)
            }

            //and now save the countdown model with the new images to db
            dbDataSource.saveModel(countdownModel)
        }

        /**
         * Order matters: the photo is rotated and then scaled, the image model is saved first so
         * it has an id, the scaled bitmap is then stored as an attachment under
         * ATTACHMENT_IMAGE_NAME, and only then is the id appended and the countdown saved.
         */
        fun notifyPresenterToSaveLibraryOrCameraPhotoToCountdown(activity: Activity, dbDataSource: DBDataSource, countdownModel: CountdownModel, selectedLibraryOrCameraPhotoUri: String) {
            //save the camera or library photo as an image model to the db
            val imageModel = ImageModel()
            val selectedCameraOrLibraryImageUri = Uri.parse(selectedLibraryOrCameraPhotoUri)
            val selectedCameraOrLibraryImageBitmap = PhotoMgr.rotateImage(activity.applicationContext, selectedCameraOrLibraryImageUri)
            //scale the image if need be
            imageModel.bitmap = PhotoMgr.scaleImage(selectedCameraOrLibraryImageBitmap)
            val imageModelId = dbDataSource.saveModel(imageModel)

            //save the image to the db as an attachment
            val attachmentKey = BaseModel.ATTACHMENT_IMAGE_NAME
            val attachmentBitmap = imageModel.bitmap
            dbDataSource.saveAttachmentIntoDBWithoutCache(
                    imageModel,
                    attachmentKey,
                    attachmentBitmap
            )

            //now add the id to the countdown
            countdownModel.imageObjectIDs.add(imageModelId)

            //and save the countdown model to the db
            dbDataSource.saveModel(countdownModel)
        }

        /**
         * Rebuilds the id list from the editor's current order and puts the selected image at the
         * front, so [a, b*, c] becomes [b, a, c] with b as selectedImageObjectID; if several are
         * marked selected, each one is moved to the front in turn, so [a*, b*] becomes [b, a] with
         * b selected.
         */
        fun notifyPresenterOfPhotoEditorConfirmViewOnClick(dbDataSource: DBDataSource, photoEditorDataSet: ArrayList<MainImageModel>, countdownModel: CountdownModel){
            val newImageModelIds = ArrayList<String>()
            var newSelectedImageModelId = ""
            //loop through, grab the ids then get the selected one and set
            for (mainImageModel in photoEditorDataSet){
                val imageModelId = mainImageModel.imageModel._id
                if(mainImageModel.isSelected){
                    newImageModelIds.add(0, imageModelId)
                    newSelectedImageModelId = imageModelId
                }else{
                    newImageModelIds.add(imageModelId)
                }
            }

            //when done we can save the countdown model
            countdownModel.selectedImageObjectID = newSelectedImageModelId
            // The whole imageObjectIDs list is replaced rather than edited, so any id missing from
            // photoEditorDataSet is dropped from the countdown on save.
            countdownModel.imageObjectIDs = newImageModelIds

            dbDataSource.saveModel(countdownModel)
        }

        /**
         * Deletes one image from a countdown: its attachments are always removed, the id is taken
         * off the list, and the image record itself is deleted only when it has neither an image
         * URL nor a stock name.
         */
        fun processPhotoEditorImageModelDelete(dbDataSource: DBDataSource, countdownModel: CountdownModel, imageModelIdToDelete: String) {
            val imageModel = dbDataSource.getImageModelWithId(imageModelIdToDelete)
            //remove all attachments
            dbDataSource.removeAllAttachments(imageModel)

            countdownModel.imageObjectIDs.remove(imageModelIdToDelete)
            // The id is removed before the replacement is picked, so the new selection is the
            // first remaining image; for ids [a, b, c] with a selected, deleting a leaves [b, c]
            // with b selected.
            if(imageModelIdToDelete == countdownModel.selectedImageObjectID){
                //new selected image becomes the first
                countdownModel.selectedImageObjectID = countdownModel.imageObjectIDs[0]
            }

            //remove image model but ONLY if it has no image url and is not a stock photo
            if(imageModel.imageUrl.isBlank() && imageModel.stockPhotoName.isBlank()) {
                dbDataSource.deleteModel(imageModel)
            }

            //save the countdown model in its entirety
            dbDataSource.saveModel(countdownModel)
        }

        /**
         * Changes the passed list in place and returns the same instance, so the caller's list and
         * the result are one object.
         */
        fun notifyPresenterOfPhotoEditorItemDeleteAtPosition(mainImageModelList: ArrayList<MainImageModel>, photoEditorItemToDeletePosition: Int): ArrayList<MainImageModel> {
            //remove the image model from the main image model list
            val removedImageModel = mainImageModelList[photoEditorItemToDeletePosition]
            mainImageModelList.removeAt(photoEditorItemToDeletePosition)

            //if the imageModel was selected, then the new first item becomes selected
            if(removedImageModel.isSelected){
                // Selection moves to whatever item now sits at index 0; for [a*, b, c], removing
                // position 0 leaves [b*, c].
                mainImageModelList[0].isSelected = true
            }

            return mainImageModelList
        }
        //endregion

        //region create countdown
        fun processUnitModelList(unitList: List<CommonConstants.UNIT>, countdownModel: CountdownModel): List<UnitModel> {
            // Builds one UnitModel per requested unit with its stored selection, and notes whether
            // RANDOM is among the selected ones.
            val unitModelList = ArrayList<UnitModel>()
            var isRandomMode = false
            for(unit in unitList) {
                val isSelected = isUnitSelected(countdownModel, unit)
                val unitModel = UnitModel(unit, isSelected)
                unitModelList.add(unitModel)

                if(unitModel.isSelected && unitModel.unit == CommonConstants.UNIT.RANDOM){
                    isRandomMode = true
                }
            }

            //if random is selected then ONLY random should remain selected
            if(isRandomMode){
                // Random mode is exclusive: if RANDOM was selected, every other unit is cleared,
                // so the selections RANDOM plus two others leave only RANDOM selected.
                for(unitModel in unitModelList){
                    if(unitModel.unit != CommonConstants.UNIT.RANDOM){
                        unitModel.isSelected = false
                    }
                }
            }

            return unitModelList
        }
        //endregion

        //region homeview
        fun processCountdownList(context: Context, dbDataSource: DBDataSource, typefaceList: List<Typeface>): List<MainCountdownModel> {
            // Loads every stored countdown and hands off to the list overload, which also sorts
            // the result by date.
            val countdowns = dbDataSource.allCountdowns
            return processCountdownList(context, countdowns, dbDataSource, typefaceList)
        }

        /**
         * Builds widget models for both sizes in one pass; regular widgets get base data and size
         * only, while large widgets also resolve their selected image and load its bitmap.
         */
        fun processRegularLargeWidgetCountdownList(context: Context, dbDataSource: DBDataSource, regularCountdownModelList: List<CountdownModel>, largeCountdownModelList: List<CountdownModel>, typefaceList: List<Typeface>): Pair<List<RegularWidgetCountdownModel>, List<LargeWidgetCountdownModel>> {
            val mainRegularCountdownModelList = ArrayList<RegularWidgetCountdownModel>()
            val mainLargeCountdownModelList = ArrayList<LargeWidgetCountdownModel>()

            //process each regular and large countdown
            for(regularCountdownModel in regularCountdownModelList){
                val mainRegularCountdownModel = RegularWidgetCountdownModel(regularCountdownModel)
                // calculateStaticBaseCountdownModelData runs random-unit handling, then unit
                // counting, then font lookup, so the count and last unit are taken after the
                // random step has run.
                calculateStaticBaseCountdownModelData(mainRegularCountdownModel, typefaceList)
                calculateStaticWidgetData(context, mainRegularCountdownModel)

                mainRegularCountdownModelList.add(mainRegularCountdownModel)
            }

            for(largeCountdownModel in largeCountdownModelList){
                val mainLargeCountdownModel = LargeWidgetCountdownModel(largeCountdownModel)
                calculateStaticBaseCountdownModelData(mainLargeCountdownModel, typefaceList)
                mainLargeCountdownModel.selectedImageModel = processCountdownImageModel(context, mainLargeCountdownModel, dbDataSource)

                try {
                    //process the bitmap of the image model (only if not a stock photo)
                    val imageModel = mainLargeCountdownModel.selectedImageModel
                    // Only non-stock images load a full-size attachment bitmap by image id; stock
                    // photos have no attachment and keep the bitmap they had.
                    if(imageModel != null && imageModel.stockPhotoName.isBlank()) {
                        val imageAttachmentBitmap = dbDataSource.getFullSizeImageAttachment(imageModel._id)
                        imageModel.bitmap = imageAttachmentBitmap
                    }
                }catch(e : java.lang.Exception){}
                calculateStaticWidgetData(context, mainLargeCountdownModel)

                mainLargeCountdownModelList.add(mainLargeCountdownModel)
            }

            return Pair(mainRegularCountdownModelList, mainLargeCountdownModelList)
        }

        /**
         * Widget size options from AppWidgetManager are given in dp, so both minimums are
         * converted with dpToPixels and truncated to whole pixels before being stored on the
         * model.
         */
        fun calculateStaticWidgetData(context: Context, regularWidgetCountdownModel: RegularWidgetCountdownModel) {
            //grab the app widget id, then grab the width and height from that
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val options = appWidgetManager.getAppWidgetOptions(regularWidgetCountdownModel.countdownModel.appWidgetId.toInt())
            regularWidgetCountdownModel.minWidthPixels = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).dpToPixels(context).toInt()
            regularWidgetCountdownModel.minHeightPixels = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT).dpToPixels(context).toInt()
        }

        /**
         * Same size lookup as the regular overload, applied to a large widget model.
         */
        fun calculateStaticWidgetData(context: Context, largeWidgetCountdownModel: LargeWidgetCountdownModel) {
            //grab the app widget id, then grab the width and height from that
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val options = appWidgetManager.getAppWidgetOptions(largeWidgetCountdownModel.countdownModel.appWidgetId.toInt())
            largeWidgetCountdownModel.minWidthPixels = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).dpToPixels(context).toInt()
            largeWidgetCountdownModel.minHeightPixels = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT).dpToPixels(context).toInt()
        }

        /**
         * Each countdown gets base data and its resolved image list, then the list is sorted by
         * countdownModel.date in ascending order; sortBy is stable, so countdowns with the same
         * date keep their stored order.
         */
        fun processCountdownList(context: Context, countdownModelList: List<CountdownModel>, dbDataSource: DBDataSource, typefaceList: List<Typeface>): List<MainCountdownModel> {
            val mainCountdownModelList = ArrayList<MainCountdownModel>()

            //loop over the modelList and process each one accordingly
            for(countdownModel in countdownModelList){
                val mainCountdownModel = processCountdown(countdownModel, dbDataSource, typefaceList)
                mainCountdownModelList.add(mainCountdownModel)
            }

            //sort the countdowns
            if (mainCountdownModelList.size > 1)
                mainCountdownModelList.sortBy { it.countdownModel.date }

            return mainCountdownModelList
        }

        /**
         * Builds one home-list model: base data first, then the image ids are resolved into image
         * models and background models; no sorting happens here.
         */
        fun processCountdown(countdownModel: CountdownModel, dbDataSource: DBDataSource, typefaceList: List<Typeface>): MainCountdownModel {
            //convert the countdown model into main countdown model
            val mainCountdownModel = MainCountdownModel(countdownModel)

            //process the static BaseCountdownModel data
            calculateStaticBaseCountdownModelData(mainCountdownModel, typefaceList)

            //going to go through and process all the image models displayed on this mainCountdownModel
            processImageModelList(mainCountdownModel, dbDataSource)

            return mainCountdownModel
        }
        //endregion

        //region countdown location display
        fun processCountdownLocationDisplay(countdownModel: CountdownModel, dbDataSource: DBDataSource, typefaceList: List<Typeface>): CountdownLocationDisplayModel {
            // The location display model gets only the shared base data, with no image lookups.
            val countdownLocationDisplayModel = CountdownLocationDisplayModel(countdownModel)

            //process the static BaseCountdownModel data
            calculateStaticBaseCountdownModelData(countdownLocationDisplayModel, typefaceList)

            return countdownLocationDisplayModel
        }
        //endregion

        //region alarms/appwidgetids
        fun processRegularMissingAppWidgetIdList(appWidgetIdList: List<Int>, countdownModelList: List<CountdownModel>): List<Int> {
            //build up a list of missing appWidgetIds and return it
            val missingAppWidgetIds = ArrayList<Int>()

            //loop over each appWidgetId and check if it is in the countdownModelList, if not then add it to missingAppWidgetIds
            for(appWidgetId in appWidgetIdList) {
                val safeAppWidgetId = appWidgetId.toInt()
                //if not in the countdownModelList then its missing and we need to add it to the empty list
                if (!isAppWidgetIdInCountdownModelList(countdownModelList, safeAppWidgetId)) {
                    missingAppWidgetIds.add(safeAppWidgetId)
                }
            }

            return missingAppWidgetIds
        }

        /**
         * Splits the reported large-widget ids into ids that lack a reward while ads are required
         * and ids that have no countdown; it also removes the countdowns of non-rewarded ids from
         * countdownModelList in place, so the caller's list is changed.
         */
        fun processLargeMissingAndNonRewardedAppWidgetIdList(localDataSource: LocalDataSource, appWidgetIdList: List<Int>, countdownModelList: ArrayList<CountdownModel>): Pair<List<Int>, List<Int>> {
            //build up a list of missing appWidgetIds and return it
            val missingAppWidgetIds = ArrayList<Int>()
            val nonRewardedAppWidgetIds = ArrayList<Int>()
            //grab the list of rewarded appWidgetIds and mustShowAds
            val rewardedAppWidgetIds = localDataSource.getRewardedAppWidgetIdList()
            val mustShowAds = localDataSource.mustShowAds()

            //loop over each appWidgetId and check if it is rewarded and in the countdownModelList
            for(appWidgetId in appWidgetIdList) {
                val safeAppWidgetId = appWidgetId.toInt()
                // When mustShowAds is false every id skips the reward check and is tested only for
                // a missing countdown; for example, with ads required, ids [5, 7], rewarded ["7"]
                // and one countdown for 5, id 5 is non-rewarded and its countdown removed, while 7
                // is missing, giving ([7], [5]).
                if(!isAppWidgetIdInRewardedList(rewardedAppWidgetIds, safeAppWidgetId) && mustShowAds){
                    nonRewardedAppWidgetIds.add(safeAppWidgetId)
                    //remove the countdown model from the list
                    removeCountdownModelWithAppWidgetId(countdownModelList, safeAppWidgetId)
                }else {
                    //if it's not in the list then it's missing and we need to add it to the missing list
                    if (!isAppWidgetIdInCountdownModelList(countdownModelList, safeAppWidgetId)) {
                        missingAppWidgetIds.add(safeAppWidgetId)
                    }
                }
            }

            return Pair(missingAppWidgetIds, nonRewardedAppWidgetIds)
        }

        /**
         * find returns the first countdown with the given widget id, so only that one is removed
         * even if several share the id; if none matches, the list is unchanged.
         */
        private fun removeCountdownModelWithAppWidgetId(countdownModelList: ArrayList<CountdownModel>, appWidgetId: Int) {
            //find the countdown model with this appWidgetId
            val countdownModelToDelete = countdownModelList.find { countdownModel -> countdownModel.appWidgetId == appWidgetId }

            //remove it if found
            if(countdownModelToDelete != null) {
                countdownModelList.remove(countdownModelToDelete)
            }
        }

        /**
         * Linear search that stops at the first countdown whose appWidgetId passes the Int check
         * and equals the given id.
         */
        private fun isAppWidgetIdInCountdownModelList(countdownModelList: List<CountdownModel>, appWidgetId: Int): Boolean {
            //for each countdown, check if its appWidgetId equals the appWidgetId being passed in, if it does return true. If we get here, then we havent found a matching countdown so return false
            for(countdownModel in countdownModelList){
                if(countdownModel.appWidgetId is Int && appWidgetId == countdownModel.appWidgetId) {
                    return true
                }
            }

            return false
        }

        /**
         * Rewarded ids are stored as strings and parsed one by one; entries that do not parse as
         * an Int are skipped, so "12" matches 12 while a non-numeric entry never matches.
         */
        fun isAppWidgetIdInRewardedList(rewardedAppWidgetIdList: List<String>, appWidgetId: Int): Boolean {
            //for each rewardedAppWidgetId, check if it equals the appWidgetId being passed in, if it does return true. If we get here, then we havent found a match so return false
            for(appWidgetIdStoredString in rewardedAppWidgetIdList){
                val appWidgetIdStored = appWidgetIdStoredString.toIntOrNull()
                if(appWidgetIdStored != null && appWidgetId == appWidgetIdStored) {
                    return true
                }
            }

            return false
        }
        //endregion

        private fun calculateStaticBaseCountdownModelData(mainCountdownModel: BaseCountdownModel, typefaceList: List<Typeface>){
            //process the random mode if it's selected
            processRandomUnitSelectionIfNeeded(mainCountdownModel)

            //calculate number of selected units and the last selected unit
            processNumberOfSelectedAndLastUnits(mainCountdownModel)

            //process the font typeface
            processFont(mainCountdownModel, typefaceList)
        }

        private fun processFont(mainCountdownModel: BaseCountdownModel, typefaceList: List<Typeface>) {
            // fontFamily is used as an index into typefaceList, and getOrNull turns an
            // out-of-range index into a null typeface; with three typefaces, index 2 picks the
            // third and index 5 gives null.
            mainCountdownModel.fontTypeface = typefaceList.getOrNull(mainCountdownModel.countdownModel.fontFamily.toInt())
        }

        /**
         * Counts the selected units, leaving out RANDOM and HEARTBEAT, and records the last one in
         * enum declaration order.
         */
        private fun processNumberOfSelectedAndLastUnits(mainCountdownModel: BaseCountdownModel) {
            var currentSelectedUnit: CommonConstants.UNIT? = null
            var numberOfSelectedUnits = 0
            for(unit in CommonConstants.UNIT.values()){
                if(unit != CommonConstants.UNIT.RANDOM && unit != CommonConstants.UNIT.HEARTBEAT) {
                    if (isUnitSelected(mainCountdownModel.countdownModel, unit)) {
                        // Because later enum entries overwrite earlier ones, when two units are
                        // selected the count is 2 and lastSelectedUnit is the one declared later
                        // in UNIT.
                        currentSelectedUnit = unit
                        numberOfSelectedUnits++
                    }
                }
            }

            //save the unit and number of units
            mainCountdownModel.numberOfSelectedUnits = numberOfSelectedUnits
            mainCountdownModel.lastSelectedUnit = currentSelectedUnit
        }

        /**
         * Looks up only the countdown's selected image by selectedImageObjectID and returns that
         * model.
         */
        private fun processCountdownImageModel(context: Context, mainCountdownModel: BaseCountdownModel, dbDataSource: DBDataSource): ImageModel? {
            val selectedImageModelId = mainCountdownModel.countdownModel.selectedImageObjectID
            return dbDataSource.getImageModelWithId(selectedImageModelId)
        }

        /**
         * Resolves every image id in stored order and stores the result on
         * countdownModel.imageModels before building the background list, so both hold the same
         * images in the same order.
         */
        private fun processImageModelList(mainCountdownModel: MainCountdownModel, dbDataSource: DBDataSource) {
            //grab the image model ids, and convert each to an ImageModel, save the list on the countdown model
            val imageModelIds = mainCountdownModel.countdownModel.imageObjectIDs
            val imageModelList = ArrayList<ImageModel>()
            for(imageModelId in imageModelIds){
                val imageModel = dbDataSource.getImageModelWithId(imageModelId)
                imageModelList.add(imageModel)
            }
            mainCountdownModel.countdownModel.imageModels = imageModelList

            //sort through each image model and process the mainImageModelList i.e. background model list
            processMainBackgroundModelList(mainCountdownModel, imageModelList)
        }
    }

}
