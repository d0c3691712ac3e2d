/*
 * Collects stateless helpers that countdown presenters share: turning stored countdowns into
 * sorted display models for widgets and the navigation drawer, building font choices, and editing
 * a countdown's selected units. Units are stored as a bitmask in unitsSelectedArray, with one bit
 * per UNIT ordinal, and every unit helper reads or rewrites that mask. Confirm handlers write the
 * edited CountdownModel back through DBDataSource.saveModel. A shared AtomicBoolean lets
 * clearAndSetReminders queue at most one background reminder job at a time.
 */
package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.signature.ObjectKey
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.CommonConstants.FontName
import com.cg.android.countdownlibrary.CommonConstants.UNIT
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.billing.BillingSource
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.dpToPixels
import com.cg.android.countdownlibrary.executor.DefaultExecutorSupplier
import com.cg.android.countdownlibrary.getBitmap
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.managers.PhotoMgr
import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models.PurchaseModel
import com.cg.android.countdownlibrary.models2.BaseCountdownModel
import com.cg.android.countdownlibrary.models2.CountdownLocationDisplayModel
import com.cg.android.countdownlibrary.models2.DrawerCountdownModel
import com.cg.android.countdownlibrary.models2.FontModel
import com.cg.android.countdownlibrary.models2.LargeWidgetCountdownModel
import com.cg.android.countdownlibrary.models2.MainBackgroundModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import com.cg.android.countdownlibrary.models2.MainImageModel
import com.cg.android.countdownlibrary.models2.PhotosGalleryListModel
import com.cg.android.countdownlibrary.models2.RegularWidgetCountdownModel
import com.cg.android.countdownlibrary.models2.UnitModel
import com.cg.android.countdownlibrary.models2.WidgetSetupCountdownModel
import com.cg.android.countdownlibrary.year
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Pair
import kotlin.Triple
import kotlin.random.Random
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class CommonPresenterUtils {

    companion object {

        /**
         * Resolves each resource id to its entry name with getResourceEntryName and keeps the
         * input order, so the result is empty for an empty list; an id the resources cannot
         * resolve makes Android throw Resources.NotFoundException.
         */
        fun getStockPhotosUriStringList(context: Context, stockPhotoResource: List<Int>, packageName: String): ArrayList<String> {
            val stockPhotosUriStringList = ArrayList<String>()
            var stockPhotoFileName = ""

            stockPhotoResource.forEach {
                stockPhotoFileName = context.resources.getResourceEntryName(it)
                stockPhotosUriStringList.add(stockPhotoFileName)
            }
            return stockPhotosUriStringList
        }

        /*
        Take an existing event and set the corresponding unit bit (using binary operators) when unitSelected is true
         */
        fun addToUnitsSelectedArray(countdownModel: CountdownModel, unit: UNIT, unitSelected: Boolean) {
            // Check if unit is selected or not
            if (unitSelected) {
                // If it is selected, set corresponding bit in unit array
                countdownModel.unitsSelectedArray = countdownModel.unitsSelectedArray.toInt() or (1 shl unit.ordinal)
            }
        }

        // Sets one and only unit passed in as selected
        fun setSingleUnitWithValue(countdownModel: CountdownModel, unit: UNIT, unitValue: Int) {
            // Overwrites the whole mask rather than OR-ing, so every other unit bit is dropped;
            // for example, an ordinal of 3 leaves the mask at exactly 8.
            countdownModel.unitsSelectedArray = 1 shl unit.ordinal
            countdownModel.unitValue = unitValue
        }

        /**
         * Tests the bit at the unit's ordinal; for example, mask 10 (binary 1010) reports ordinals
         * 1 and 3 as selected.
         */
        fun isUnitSelected(countdownModel: CountdownModel, unit: UNIT): Boolean {
            return (countdownModel.unitsSelectedArray.toInt() and (1 shl unit.ordinal)) > 0
        }

        /**
         * Sets only this unit's bit and leaves the others as they are, so calling it twice is
         * harmless.
         */
        fun setUnitSelected(countdownModel: CountdownModel, unit: UNIT) {
            countdownModel.unitsSelectedArray = countdownModel.unitsSelectedArray.toInt() or (1 shl unit.ordinal)
        }

        fun clearUnitSelected(countdownModel: CountdownModel, unit: UNIT) {
            // ANDs the mask with the inverse of the unit's bit, so only that bit is cleared;
            // clearing a bit that is already clear changes nothing.
            countdownModel.unitsSelectedArray = countdownModel.unitsSelectedArray.toInt() and (1 shl unit.ordinal).inv()
        }

        /**
         * Guards reminder rescheduling; while it is true, clearAndSetReminders queues nothing, and
         * it only returns to false through the reference handed out by the getter.
         */
        private val clearAndSetRemindersAtomicBoolean = AtomicBoolean(false)

        fun getClearAndSetRemindersAtomicBoolean(): AtomicBoolean {
            return clearAndSetRemindersAtomicBoolean
        }

        fun clearAndSetReminders(
            context: Context,
            dbDataSource: DBDataSource,
            intentForPendingIntentClass: Class<*>,
            reminderNotificationClass: Class<*>
        ) {
            // compareAndSet lets exactly one caller flip false to true, so concurrent calls cannot
            // queue duplicate ClearAndSetRemindersRunnable jobs.
            if (getClearAndSetRemindersAtomicBoolean().compareAndSet(false, true)) {
                DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                    .execute(ClearAndSetRemindersRunnable(context, dbDataSource,
                        intentForPendingIntentClass, reminderNotificationClass))
            }
        }

        fun processCountdownListForWidgetSetup(context: Context, dbDataSource: DBDataSource, typefaceList: List<Typeface>): List<WidgetSetupCountdownModel> {
            // Loads every stored countdown and delegates to the list overload below.
            val countdownModelList = dbDataSource.getAllCountdowns()
            return processCountdownListForWidgetSetup(context, countdownModelList, typefaceList, dbDataSource)
        }

        fun processCountdownListForWidgetSetup(context: Context, countdownModelList: List<CountdownModel>,
                                               typefaceList: List<Typeface>, dbDataSource: DBDataSource): List<WidgetSetupCountdownModel> {
            val widgetSetupCountdownModels = ArrayList<WidgetSetupCountdownModel>()

            for (countDownModel in countdownModelList) {
                // Each wrapper gets its static display data before its image model, so the image
                // step sees a fully prepared model.
                val widgetSetupCountdownModel = WidgetSetupCountdownModel(countDownModel)

                calculateStaticBaseCountdownModelData(widgetSetupCountdownModel, typefaceList)
                widgetSetupCountdownModel.selectedImageModel = processCountdownImageModel(context, widgetSetupCountdownModel, dbDataSource)

                widgetSetupCountdownModels.add(widgetSetupCountdownModel)
            }

            if (widgetSetupCountdownModels.size > 1) {
                // Sorts by date ascending; sortBy is stable, so countdowns with the same date keep
                // their database order.
                widgetSetupCountdownModels.sortBy { it.countdownModel.countdownDate.time }
            }

            return widgetSetupCountdownModels
        }

        fun processCountdownListForNavigationDrawer(context: Context, dbDataSource: DBDataSource, typefaceList: List<Typeface>): List<DrawerCountdownModel> {
            val countdownModelList = dbDataSource.getAllCountdowns()
            return processCountdownListForNavigationDrawer(context, countdownModelList, typefaceList, dbDataSource)
        }

        fun processCountdownListForNavigationDrawer(context: Context, countdownModelList: List<CountdownModel>,
                                                    typefaceList: List<Typeface>, dbDataSource: DBDataSource): List<DrawerCountdownModel> {
            val drawerCountdownModels = ArrayList<DrawerCountdownModel>()

            for (countDownModel in countdownModelList) {
                // Built the same way as the widget list, but wrapped as drawer models.
                val drawerCountdownModel = DrawerCountdownModel(countDownModel)
                calculateStaticBaseCountdownModelData(drawerCountdownModel, typefaceList)
                drawerCountdownModel.selectedImageModel = processCountdownImageModel(context, drawerCountdownModel, dbDataSource)

                drawerCountdownModels.add(drawerCountdownModel)
            }

            if (drawerCountdownModels.size > 1) {
                drawerCountdownModels.sortWith(DrawerCountdownListComparator())
            }

            return drawerCountdownModels
        }

        fun processFontModelList(fontNameArray: Array<FontName>, typefaceList: List<Typeface>, previewSizeSp: Float, countdownModel: CountdownModel): List<FontModel> {
            // Creates one FontModel per FontName and picks its typeface by the name's ordinal;
            // getOrNull gives a null typeface when typefaceList is shorter than the enum.
            return fontNameArray.map { fontName ->
                FontModel(fontName, typefaceList.getOrNull(fontName.ordinal), previewSizeSp)
            }.toMutableList().also { list ->
                val fontFamilyInt = countdownModel.fontFamily.toInt()
                // The stored fontFamily is an index into this list; an out-of-range value leaves
                // no font selected, and processFontScrollPosition then returns -1.
                if (fontFamilyInt in list.indices) {
                    list[fontFamilyInt].isSelected = true
                }
            }
        }

        fun processFontScrollPosition(fontModelList: List<FontModel>): Int {
            fontModelList.forEachIndexed { index, fontModel ->
                if (fontModel.isSelected) {
                    // The first selected font wins, and -1 means no font is selected.
                    return index
                }
            }
            return -1
        }

        fun notifyPresenterOfFontEditorConfirmViewOnClick(dbDataSource: DBDataSource, fontModelList: List<FontModel>, countdownModel: CountdownModel) {
            for (fontModel in fontModelList) {
                if (fontModel.isSelected) {
                    // Stores the ordinal of the first selected font; if none is selected,
                    // fontFamily is left as it was but the model is still saved.
                    countdownModel.fontFamily = fontModel.fontName.ordinal
                    break
                }
            }

            dbDataSource.saveModel(countdownModel)
        }

        /*
        Decide if dialog should be shown or not
         */
        fun processShouldHeartBeatDialogBeShown(unitModelList: List<UnitModel>, position: Int, isSelected: Boolean): Boolean {
            // Returns true whenever the tapped position holds HEARTBEAT, whatever its selection
            // state; a position outside the list gives false.
            val unitModel = unitModelList.getOrNull(position)
            return (unitModel != null && unitModel.unit == UNIT.HEARTBEAT)
        }

        fun processShouldKicksDialogBeShown(unitModelList: List<UnitModel>, position: Int, isSelected: Boolean): Boolean {
            val unitModel = unitModelList.getOrNull(position)
            return (unitModel != null && unitModel.unit == UNIT.KICKS)
        }

        fun processShouldKissesDialogBeShown(unitModelList: List<UnitModel>, position: Int, isSelected: Boolean): Boolean {
            val unitModel = unitModelList.getOrNull(position)
            return (unitModel != null && unitModel.unit == UNIT.KISSES)
        }

        fun notifyPresenterOfOnClickUnitAtPosition(unitModelList: List<UnitModel>, position: Int, isSelected: Boolean,
                                                   mainCountdownModel: MainCountdownModel, heartbeatInt: Int): Pair<List<UnitModel>, MainCountdownModel> {
            // A heartbeatInt other than -1 means a count was supplied, so the click is treated as
            // a selection; the same value is used as the count for KICKS and KISSES.
            val newIsSelected = isSelected || (heartbeatInt != -1)
            // An invalid click changes nothing, and the same list and model are returned
            // unchanged.
            if (isOnClickUnitAtPositionValid(unitModelList, position, newIsSelected)) {
                unitModelList.getOrNull(position)?.let { clickedUnitModel ->
                    clickedUnitModel.isSelected = newIsSelected

                    // RANDOM, HEARTBEAT, KICKS and KISSES are exclusive: selecting one deselects
                    // every other unit.
                    if (newIsSelected && clickedUnitModel.unit in arrayOf(UNIT.RANDOM, UNIT.HEARTBEAT, UNIT.KICKS, UNIT.KISSES)) {
                        unitModelList.forEach { unitModel ->
                            if (unitModel != clickedUnitModel) {
                                unitModel.isSelected = false
                            }
                        }
                    } else {
                        // Any other click clears the exclusive units, so they never mix with
                        // normal units. For example, with YEAR selected, selecting DAY leaves YEAR
                        // and DAY selected and the exclusive units cleared.
                        unitModelList.forEach { unitModel ->
                            when (unitModel.unit) {
                                UNIT.RANDOM, UNIT.HEARTBEAT, UNIT.KICKS, UNIT.KISSES -> {
                                    unitModel.isSelected = false
                                }
                                else -> {}
                            }
                        }
                    }

                    // Copies the list state into the bitmask so the model matches the UI before
                    // the special cases below rewrite it.
                    unitModelList.forEach { unitModel ->
                        if (unitModel.isSelected) {
                            setUnitSelected(mainCountdownModel.countdownModel, unitModel.unit)
                        } else {
                            clearUnitSelected(mainCountdownModel.countdownModel, unitModel.unit)
                        }
                    }

                    // The special handlers run after the sync because they replace the whole mask.
                    if (newIsSelected && clickedUnitModel.unit == UNIT.RANDOM) {
                        processRandomUnitSelection(mainCountdownModel)
                    }

                    if (newIsSelected && clickedUnitModel.unit == UNIT.HEARTBEAT) {
                        processHeartbeatUnitSelection(mainCountdownModel, heartbeatInt)
                    }

                    if (newIsSelected && clickedUnitModel.unit == UNIT.KICKS) {
                        processKicksUnitSelection(mainCountdownModel, heartbeatInt)
                    }

                    if (newIsSelected && clickedUnitModel.unit == UNIT.KISSES) {
                        processKissesUnitSelection(mainCountdownModel, heartbeatInt)
                    }

                    processNumberOfSelectedAndLastUnits(mainCountdownModel)
                }
            } else {
                Pair(null, mainCountdownModel)
            }

            return Pair(unitModelList, mainCountdownModel)
        }

        private fun processRandomUnitSelectionIfNeeded(mainCountdownModel: BaseCountdownModel) {
            if (isUnitSelected(mainCountdownModel.countdownModel, UNIT.RANDOM)) {
                processRandomUnitSelection(mainCountdownModel)
            }
        }

        /**
         * Leaves exactly the RANDOM bit plus one drawn unit's bit, so each call can store a
         * different pick.
         */
        private fun processRandomUnitSelection(mainCountdownModel: BaseCountdownModel) {
            UNIT.values().forEach { unit ->
                clearUnitSelected(mainCountdownModel.countdownModel, unit)
            }

            setUnitSelected(mainCountdownModel.countdownModel, UNIT.RANDOM)

            val randomUnit = generateRandomlySelectedUnit()
            setUnitSelected(mainCountdownModel.countdownModel, randomUnit)
        }

        private fun generateRandomlySelectedUnit(): UNIT {
            // IntRange is inclusive, so the draw runs from 1 through the unit count minus four,
            // and a draw is mapped to the unit whose ordinal equals it.
            val range = IntRange(1, UNIT.values().size - 4)
            return when (range.random()) {
                UNIT.YEAR.ordinal -> UNIT.YEAR
                UNIT.MONTH.ordinal -> UNIT.MONTH
                UNIT.WEEK.ordinal -> UNIT.WEEK
                UNIT.DAY.ordinal -> UNIT.DAY
                UNIT.HOUR.ordinal -> UNIT.HOUR
                UNIT.MINUTE.ordinal -> UNIT.MINUTE
                UNIT.SECOND.ordinal -> UNIT.SECOND
                UNIT.HEARTBEAT.ordinal -> UNIT.HEARTBEAT
                UNIT.KISSES.ordinal -> UNIT.KISSES
                UNIT.KICKS.ordinal -> UNIT.KICKS
                else -> UNIT.SECOND
            }
        }

        private fun processHeartbeatUnitSelection(mainCountdownModel: BaseCountdownModel, heartbeat: Int) {
            UNIT.values().forEach { unit ->
                clearUnitSelected(mainCountdownModel.countdownModel, unit)
            }

            // Leaves HEARTBEAT as the only selected bit and stores the supplied count in
            // unitValue.
            setSingleUnitWithValue(mainCountdownModel.countdownModel, UNIT.HEARTBEAT, heartbeat)
        }

        private fun processKicksUnitSelection(mainCountdownModel: BaseCountdownModel, kicks: Int) {
            UNIT.values().forEach { unit ->
                clearUnitSelected(mainCountdownModel.countdownModel, unit)
            }

            // Leaves KICKS as the only selected bit and stores the supplied count in unitValue.
            setSingleUnitWithValue(mainCountdownModel.countdownModel, UNIT.KICKS, kicks)
        }

        private fun processKissesUnitSelection(mainCountdownModel: BaseCountdownModel, kisses: Int) {
            UNIT.values().forEach { unit ->
                clearUnitSelected(mainCountdownModel.countdownModel, unit)
            }

            // Leaves KISSES as the only selected bit and stores the supplied count in unitValue.
            setSingleUnitWithValue(mainCountdownModel.countdownModel, UNIT.KISSES, kisses)
        }

        private fun isOnClickUnitAtPositionValid(unitModelList: List<UnitModel>, position: Int, isSelected: Boolean): Boolean {
            // Must have at least one selected at all times
            var hasAtLeastOneNonClickedUnitSelected = false

            // A selection is always allowed; a deselection is allowed only if some other position
            // is already selected. An empty list therefore rejects every deselection.
            if (!isSelected) {
                unitModelList.forEachIndexed { index, unitModel ->
                    if (index != position && unitModel.isSelected) {
                        hasAtLeastOneNonClickedUnitSelected = true
                        // This label return only skips to the next item, so the loop still visits
                        // every element; the outcome is the same because the flag only ever
                        // becomes true.
                        return@forEachIndexed
                    }
                }
            } else {
                hasAtLeastOneNonClickedUnitSelected = true
            }

            return hasAtLeastOneNonClickedUnitSelected
        }

        fun notifyPresenterOfUnitConfirmViewOnClick(dbDataSource: DBDataSource, unitModelList: List<UnitModel>, mainCountdownModel: MainCountdownModel): MainCountdownModel {
            // Only units present in the list are written, so bits for units missing from the list
            // keep their stored values.
            unitModelList.forEach {
                if (it.isSelected) {
                    setUnitSelected(mainCountdownModel.countdownModel, it.unit)
                } else {
                    clearUnitSelected(mainCountdownModel.countdownModel, it.unit)
                }
            }

            // RANDOM is re-rolled before saving, so the stored mask already holds the new random
            // pick.
            processRandomUnitSelectionIfNeeded(mainCountdownModel)

            dbDataSource.saveModel(mainCountdownModel.countdownModel)
            // This runs after the save and works on the in-memory model that the caller gets back.
            processNumberOfSelectedAndLastUnits(mainCountdownModel)

            return mainCountdownModel
        }

        fun notifyPresenterOfColorConfirmViewOnClick(dbDataSource: DBDataSource, newSelectedItemFontColor: Int, newSelectedItemBackgroundColor: Int, countdownModel: CountdownModel) {
            // Both colors are overwritten together and saved at once.
            countdownModel.fontColor = newSelectedItemFontColor
            countdownModel.backgroundColor = newSelectedItemBackgroundColor

            dbDataSource.saveModel(countdownModel)
        }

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
        // Helpers that build and update countdown, photo and widget models.
        /**
         * All helpers are stateless companion functions; the only shared state is the models and lists
         * passed in, several of which are changed in place.
         */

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
            val countdowns = dbDataSource.getAllCountdowns()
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
         * countdownModel.countdownOrder in ascending order; the sort is stable, so countdowns with the same
         * order keep their stored order.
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
                mainCountdownModelList.sortWith(CountdownListComparator())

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
            val rewardedAppWidgetIds = localDataSource.rewardedAppWidgetIdList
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

        /*
         * Utility helpers for the countdown presenters, with no state of their own. They turn database
         * rows into UI list models, and load and orient image bitmaps from file paths or drawable names.
         * They schedule and cancel reminder alarms keyed by a countdown's id hash. They also fill in each
         * countdown's display value. That value is found by a cascade from days to hours, minutes and
         * seconds, which stops at the first unit that is nonzero or rounds up to one.
         */
        /**
         * All members live in the companion object, so callers use them as static-style functions and
         * never create an instance.
         */

        /**
         * Builds one MainBackgroundModel per image and stores the list on mainCountdownModel. Each
         * entry copies the countdown's slideshow settings and starts by showing its own image. It
         * also gets a pointer to the image that follows it in the same list.
         */
        private fun processMainBackgroundModelList(mainCountdownModel: MainCountdownModel,
                                                   imageModelList: List<ImageModel>) {
            val mainBackgroundModelList = ArrayList<MainBackgroundModel>()
            imageModelList.forEachIndexed { i, imageModel ->
                val mainBackgroundModel = MainBackgroundModel(imageModel)
                // The stored slideshow style is an Int compared with enum ordinals. An ordinal
                // that matches none of these six branches leaves the model's default style in
                // place.
                when (mainCountdownModel.countdownModel.slideshowStyle) {
                    CommonConstants.SlideshowType.RANDOM.ordinal -> {
                        mainBackgroundModel.slideshowStyle = CommonConstants.SlideshowType.RANDOM
                    }
                    CommonConstants.SlideshowType.FADE.ordinal -> {
                        mainBackgroundModel.slideshowStyle = CommonConstants.SlideshowType.FADE
                    }
                    CommonConstants.SlideshowType.DROP_IN.ordinal -> {
                        mainBackgroundModel.slideshowStyle = CommonConstants.SlideshowType.DROP_IN
                    }
                    CommonConstants.SlideshowType.SLIDE.ordinal -> {
                        mainBackgroundModel.slideshowStyle = CommonConstants.SlideshowType.SLIDE
                    }
                    CommonConstants.SlideshowType.CHECKERBOARD.ordinal -> {
                        mainBackgroundModel.slideshowStyle = CommonConstants.SlideshowType.CHECKERBOARD
                    }
                    CommonConstants.SlideshowType.BARS.ordinal -> {
                        mainBackgroundModel.slideshowStyle = CommonConstants.SlideshowType.BARS
                    }
                }
                mainBackgroundModel.transitionSpeed = mainCountdownModel.countdownModel.transitionSpeed
                mainBackgroundModel.isSlideShowEnabled = mainCountdownModel.countdownModel.isSlideShowEnabled
                // The current image starts as the entry's own image, so a slideshow begins from
                // the entry's position in the list.
                mainBackgroundModel.currentImageModel = mainBackgroundModel.originalImageModel
                // The pair is the image that comes after index i and that image's position. Both
                // are read from the same imageModelList the loop walks.
                val pair = processNextSlideShowFromImageModelList(imageModelList, i)
                mainBackgroundModel.nextImageModel = pair.first
                mainBackgroundModel.nextImageModelPosition = pair.second
                mainBackgroundModelList.add(mainBackgroundModel)
            }
            // The whole list is replaced, not merged, so entries from an earlier call are dropped.
            mainCountdownModel.mainBackgroundModelList = mainBackgroundModelList
        }

        /**
         * Wraps every stored image in a MainImageModel in database order. Every wrapper starts
         * unselected, so no selection carries over from an earlier list.
         */
        fun processImageList(context: Context, dbDataSource: DBDataSource): List<MainImageModel> {
            val imageModelList = dbDataSource.getAllImageModel()
            val mainImageList = ArrayList<MainImageModel>()
            for (imageModel in imageModelList) {
                val mainImage = MainImageModel(imageModel)
                mainImage.isSelected = false
                mainImageList.add(mainImage)
            }
            return mainImageList
        }

        /**
         * Wraps every stored gallery row and derives the three image addresses each list cell
         * shows.
         */
        fun processGalleryList(context: Context, dbDataSource: DBDataSource): List<PhotosGalleryListModel> {
            val galleryModelList = dbDataSource.getAllGalleryModel()
            val photosModelList = ArrayList<PhotosGalleryListModel>()
            for (galleryModel in galleryModelList) {
                val photosModel = PhotosGalleryListModel(galleryModel)
                val photosGalleryTitleUrl = galleryModel.titleUrl
                // The two thumbnails are fixed file names under the gallery's base url. For
                // example, a url ending in "/beach" gives ".../beach/thumb1.jpg" and
                // ".../beach/thumb2.jpg".
                val photosGalleryLeftImageUrl = galleryModel.url + "/thumb1.jpg"
                val photosGalleryRightImageUrl = galleryModel.url + "/thumb2.jpg"
                photosModel.photosGalleryTitleUrl = photosGalleryTitleUrl
                photosModel.photosGalleryLeftImageUrl = photosGalleryLeftImageUrl
                photosModel.photosGalleryRightImageUrl = photosGalleryRightImageUrl
                photosModelList.add(photosModel)
            }
            return photosModelList
        }

        /**
         * Loads a bitmap from an absolute file path. It applies the EXIF rotation and then passes
         * the result through rescaleBitmap. Any failure along the way gives null instead of an
         * exception.
         */
        fun getBitmapFromLocalStoragePath(imageUri: String, activity: AppCompatActivity): Bitmap? {
            // An empty path gives null right away, before a File or Uri is built.
            if (imageUri.isEmpty()) {
                return null
            }
            try {
                // Uri.fromFile gives a file-scheme Uri, which the content resolver in rotateImage
                // can open directly.
                val uri = Uri.fromFile(File(imageUri))
                uri?.let {
                    val bitmap = rotateImage(activity.applicationContext, it)
                    return rescaleBitmap(activity, bitmap)
                }
            } catch (exception: Exception) {
                // Any exception from rotation or rescaling is caught here, so the caller only ever
                // sees a bitmap or null.
                return null
            }
            return null
        }

        /**
         * Loads a drawable by its resource name through an android.resource Uri and decodes it
         * without rotation or rescaling.
         */
        fun getBitmapFromResourcePath(resourcePathString: String, activity: AppCompatActivity): Bitmap? {
            try {
                val imagePathString = String.format("android.resource://%s/drawable/%s", activity.applicationContext.packageName, resourcePathString)
                val uri = Uri.parse(imagePathString)
                uri?.let {
                    // A missing resource makes openInputStream throw, which the catch below turns
                    // into null. A stream that cannot be decoded makes decodeStream return null.
                    return activity.contentResolver.openInputStream(it)?.use { stream -> BitmapFactory.decodeStream(stream) }
                }
            } catch (exception: Exception) {
                return null
            }
            return null
        }

        /**
         * Reads the EXIF orientation tag from the Uri's stream. It then gets the bitmap for the
         * same Uri and returns a copy rotated by that angle. A null Uri, a stream that cannot be
         * opened, or a missing bitmap all give null.
         */
        private fun rotateImage(context: Context, imageUri: Uri?): Bitmap? {
            imageUri?.let {
                try {
                    val inputStream = context.contentResolver.openInputStream(it)
                    inputStream?.use {
                        // The ExifInterface reads the metadata from its own stream, opened just
                        // above. The pixels come separately from getBitmap.
                        val imageExifInterface = ExifInterface(inputStream)
                        val orientation = imageExifInterface.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                        var rotationAngle = 0f
                        // Only the three pure rotation values change the angle. Other
                        // orientations, such as mirrored ones, keep 0, so the copy is made
                        // unrotated.
                        when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> {
                                rotationAngle = 90f
                            }
                            ExifInterface.ORIENTATION_ROTATE_180 -> {
                                rotationAngle = 180f
                            }
                            ExifInterface.ORIENTATION_ROTATE_270 -> {
                                rotationAngle = 270f
                            }
                        }
                        // This getBitmap is the extension on Uri imported from the library
                        // package.
                        val bitmap = imageUri.getBitmap(context)
                        bitmap?.let {
                            val matrix = Matrix()
                            matrix.postRotate(rotationAngle)
                            // The filter flag asks for bilinear filtering while the matrix is
                            // applied. A 90 or 270 degree turn swaps the output's width and
                            // height.
                            return Bitmap.createBitmap(it,
                                    0, 0, it.width, it.height, matrix, true)
                        }
                    }
                } catch (outOfMemoryException: OutOfMemoryError) {
                    // A large image can run out of memory while it is decoded or copied. That
                    // error is caught here and gives null, so the app does not crash.
                    return null
                } catch (exception: Exception) {
                    return null
                }
            }
            return null
        }

        /**
         * Measures the default display, falling back to 1080 by 1080 when metrics are unavailable.
         * It then draws the bitmap onto a display-sized canvas and returns the bitmap it was
         * given, or null when given null.
         */
        private fun rescaleBitmap(activity: Activity, bitmap: Bitmap?): Bitmap? {
            bitmap?.let {
                var displayWidth = 1080
                var displayHeight = 1080
                val displayMetrics = activity.resources.displayMetrics
                activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
                // The measured size is used only when both sides are positive. Otherwise the 1080
                // fallback stays.
                if (displayMetrics.widthPixels > 0 && displayMetrics.heightPixels > 0) {
                    displayWidth = displayMetrics.widthPixels
                    displayHeight = displayMetrics.heightPixels
                }
                // The display-sized ARGB_8888 bitmap takes 4 bytes per pixel. That is 4,147,200
                // bytes for the 1080 by 960 fallback... for the 1080 by 1080 fallback, 4,665,600
                // bytes.
                val displayBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888)
                val originalWidth: Int = it.width
                val originalHeight: Int = it.height
                val canvas = Canvas(displayBitmap)
                // scale is Int division, so it floors. A 1080-wide display and a 400-wide image
                // give 2, not 2.7.
                val scale = displayWidth / originalWidth
                val marginY = (displayWidth - (originalHeight * scale)) / 2f
                val matrix = Matrix()
                matrix.postTranslate(0f, marginY)
                matrix.preScale(scale.toFloat(), scale.toFloat())
                val paint = Paint()
                paint.isFilterBitmap = true
                canvas.drawBitmap(it, matrix, paint)
                return it
            }
            return null
        }

        /**
         * Schedules a one-shot reminder alarm for a countdown. It is skipped when the reminder
         * time computed from the countdown's reminder value, type and date is negative.
         */
        fun processAddingCountdownReminderNotificationIfNeeded(context: Context,
                                                               countdownModel: CountdownModel,
                                                               intentForPendingIntentClass: Class<*>,
                                                               reminderNotificationClass: Class<*>) {
            val reminderNotificationOffsetTime =
                    reminderNotificationOffsetTime(
                            countdownModel.reminderValue.toInt(),
                            countdownModel.reminderType.toInt(),
                            countdownModel.countdownDate)
            // A negative result means no reminder should fire. In that case no alarm is set and
            // any existing alarm is left untouched.
            if (reminderNotificationOffsetTime >= 0) {
                // The id's hashCode is the PendingIntent request code.
                // processRemovingCountdownReminderNotificationIfNeeded derives the same code, so
                // it can find this alarm again.
                setReminderNotification(context,
                        intentForPendingIntentClass,
                        reminderNotificationClass,
                        countdownModel._id.hashCode(),
                        reminderNotificationOffsetTime,
                        CommonConstants.NOTIFICATION_COUNTDOWN_REMINDER_ID_KEY,
                        countdownModel._id)
            }
        }

        /**
         * Cancels the reminder alarm for a model, using the same id-hash request code that
         * scheduling used. A blank id is ignored.
         */
        fun processRemovingCountdownReminderNotificationIfNeeded(applicationContext: Context,
                                                                 baseModel: BaseModel,
                                                                 reminderNotificationClass: Class<*>) {
            val _id = baseModel._id
            // A blank id would hash to the same code for every unsaved model, so nothing is
            // cancelled for it.
            if (_id.isNotBlank()) {
                cancelReminderNotification(applicationContext,
                        _id.hashCode(),
                        reminderNotificationClass)
            }
        }

        /**
         * Looks up an existing broadcast PendingIntent for the receiver class and request code,
         * and cancels its alarm if one is found.
         */
        private fun cancelReminderNotification(context: Context,
                                               originalId: Int,
                                               reminderNotificationClass: Class<*>) {
            val localIntent = Intent(context, reminderNotificationClass)
            // FLAG_NO_CREATE returns null instead of creating a new PendingIntent. PendingIntent
            // matching ignores extras, so this bare Intent matches one that was scheduled with a
            // bundle.
            val toReceiver = PendingIntent.getBroadcast(context,
                    originalId, localIntent,
                    PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
            // A null result means nothing was scheduled under this code, so AlarmManager is not
            // touched.
            if (toReceiver != null) {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE)
                        as AlarmManager
                alarmManager.cancel(toReceiver)
            }
        }

        /**
         * Packs the countdown id, and optionally an Intent to open that countdown, into a bundle.
         * It wraps the bundle in a broadcast to reminderNotificationClass and sets a wall-clock
         * wakeup alarm for it.
         */
        private fun setReminderNotification(context: Context,
                                            intentForPendingIntentClass: Class<*>?,
                                            reminderNotificationClass: Class<*>,
                                            originalId: Int,
                                            millisecondsOfReminderTime: Long,
                                            stringKey: String,
                                            contentId: String) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE)
                    as AlarmManager
            // The receiver reads contentId under the caller-chosen stringKey. The processAdding
            // path passes the reminder id key here.
            val bundle = Bundle()
            bundle.putString(stringKey, contentId)
            // The nested Intent is only added when a target class is given. It carries the
            // countdown id under the jump-to key, so the notification can open that countdown.
            intentForPendingIntentClass?.let {
                val intentForPendingIntent = Intent(context, it)
                intentForPendingIntent.putExtra(CommonConstants.JUMP_TO_COUNTDOWN_ID_KEY, contentId)
                bundle.putParcelable(
                        CommonConstants.NOTIFICATION_COUNTDOWN_REMINDER_INTENT_FOR_PENDING_INTENT_KEY,
                        intentForPendingIntent)
            }
            // The bundle is nested under a single extra instead of being spread as separate
            // extras, so the receiver must unwrap it first.
            val localIntent = Intent(context, reminderNotificationClass)
            localIntent.putExtra(CommonConstants.NOTIFICATION_COUNTDOWN_REMINDER_BUNDLE_KEY, bundle)
            // FLAG_ONE_SHOT lets the PendingIntent be sent only once. FLAG_IMMUTABLE stops the
            // system or other apps from filling in its extras.
            val broadcast = PendingIntent.getBroadcast(context,
                    originalId,
                    localIntent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
            // With RTC_WAKEUP the time is read as milliseconds since the epoch on the wall clock.
            // setAndAllowWhileIdle lets the alarm fire and wake the device even in Doze idle mode.
            alarmManager
                    .setAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            millisecondsOfReminderTime,
                            broadcast)
        }

        /**
         * Refreshes the phrase, display value and plural info of every countdown in place, in list
         * order. An empty list does nothing.
         */
        fun processDynamicBaseCountdownModelListFromDrawerCountdownList(
                context: Context, baseCountdownModelList: List<BaseCountdownModel>) {
            baseCountdownModelList.forEach {
                processDynamicBaseCountdownModelFromDrawerCountdownModel(context, it)
            }
        }

        /**
         * Updates one countdown for the current moment. The three steps always run in this order,
         * so the plural step runs last, after the display values are refreshed.
         */
        private fun processDynamicBaseCountdownModelFromDrawerCountdownModel(
                context: Context, baseCountdownModel: BaseCountdownModel) {
            val currentCalendar = Calendar.getInstance()
            // When tempCurrentTime is set, it replaces the real clock. This lets a countdown be
            // computed for a fixed moment instead of now.
            baseCountdownModel.countdownModel.tempCurrentTime?.also {
                currentCalendar.time = it
            }
            processMainCountdownModelPhrase(context, currentCalendar, baseCountdownModel)
            processDrawerCountdownModelValueInfo(currentCalendar, baseCountdownModel)
            processMainCountdownModelPluralInfo(baseCountdownModel)
        }

        /**
         * Clears every display value and then runs the unit cascade between the start and end
         * calendars chosen by the countdown's type.
         */
        private fun processDrawerCountdownModelValueInfo(
                currentCalendar: Calendar, baseCountdownModel: BaseCountdownModel) {
            // The cascade sets at most one of these fields. Clearing them all first keeps a value
            // from an earlier refresh from showing beside the new one.
            baseCountdownModel.yearDisplayValue = null
            baseCountdownModel.monthDisplayValue = null
            baseCountdownModel.weekDisplayValue = null
            baseCountdownModel.dayDisplayValue = null
            baseCountdownModel.hourDisplayValue = null
            baseCountdownModel.minuteDisplayValue = null
            baseCountdownModel.secondDisplayValue = null
            baseCountdownModel.heartBeatDisplayValue = null
            baseCountdownModel.kicksDisplayValue = null
            baseCountdownModel.kissesDisplayValue = null
            // The pair's first calendar is the moment measured from and the second is the target.
            // Which one is now depends on the countdown type.
            val startEndCalendarPair =
                    generateStartEndCalendarFromCountdownType(baseCountdownModel.countdownModel, currentCalendar)
            processDrawerCountdownDaySingleUnit(baseCountdownModel,
                    startEndCalendarPair.first,
                    startEndCalendarPair.second)
        }

        /**
         * Picks days as the display unit when the day difference is nonzero or rounds up to one
         * day. Otherwise it falls through to hours. It returns the whole-day difference before
         * rounding, not the value shown.
         */
        fun processDrawerCountdownDaySingleUnit(mainCountdownModel: BaseCountdownModel,
                                                processingCalendar: Calendar,
                                                countdownCalendar: Calendar): Int {
            // The raw day count goes through rationalizeUnitValue before any choice is made, and
            // every test below uses that result.
            val daysBetween = CommonTimeUtils.daysBetween(processingCalendar, countdownCalendar)
            val rationalizedDaysBetween = rationalizeUnitValue(daysBetween)
            // Zero whole days either shows as 1 day when shouldRoundUp agrees, or hands over to
            // the hour step, so less than a day is shown in finer units.
            if (rationalizedDaysBetween == 0) {
                if (shouldRoundUp(
                                processingCalendar,
                                countdownCalendar,
                                CommonConstants.UNIT.DAY,
                                rationalizedDaysBetween)) {
                    mainCountdownModel.dayDisplayValue = rationalizedDaysBetween + 1
                } else {
                    processDrawerCountdownHourSingleUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                }
            } else {
                // For a nonzero count, pass-type countdowns show the exact number and all others
                // add one. For example, 3 whole days left shows 4, while a pass-type countdown
                // shows 3.
                if (shouldRoundUpForPassTypeCountdown(
                                mainCountdownModel.countdownModel.typeCountdown,
                                mainCountdownModel.countdownModel.countdownDate)) {
                    mainCountdownModel.dayDisplayValue = rationalizedDaysBetween
                } else {
                    mainCountdownModel.dayDisplayValue = rationalizedDaysBetween + 1
                }
            }
            // Callers get the unrounded day count, so they can tell 0 apart from a value rounded
            // up to 1.
            return rationalizedDaysBetween
        }

        /**
         * Works like the day step one unit down. Zero hours either rounds up to 1 hour or falls
         * through to minutes, and a nonzero count gets the same pass-type rounding. It returns the
         * hour count before rounding.
         */
        fun processDrawerCountdownHourSingleUnit(mainCountdownModel: BaseCountdownModel,
                                                 processingCalendar: Calendar,
                                                 countdownCalendar: Calendar): Int {
            val hoursBetween = CommonTimeUtils.hoursBetween(processingCalendar, countdownCalendar)
            val rationalizedHoursBetween = rationalizeUnitValue(hoursBetween)
            if (rationalizedHoursBetween == 0) {
                if (shouldRoundUp(processingCalendar, countdownCalendar,
                                CommonConstants.UNIT.HOUR, rationalizedHoursBetween)) {
                    mainCountdownModel.hourDisplayValue = rationalizedHoursBetween + 1
                } else {
                    processDrawerCountdownMinuteSingleUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                }
            } else {
                if (shouldRoundUpForPassTypeCountdown(
                                mainCountdownModel.countdownModel.typeCountdown,
                                mainCountdownModel.countdownModel.countdownDate)) {
                    mainCountdownModel.hourDisplayValue = rationalizedHoursBetween
                } else {
                    mainCountdownModel.hourDisplayValue = rationalizedHoursBetween + 1
                }
            }
            return rationalizedHoursBetween
        }

        /**
         * Works like the hour step for minutes, falling through to seconds when the minute count
         * is zero and does not round up. It returns the minute count before rounding.
         */
        fun processDrawerCountdownMinuteSingleUnit(mainCountdownModel: BaseCountdownModel,
                                                   processingCalendar: Calendar,
                                                   countdownCalendar: Calendar): Int {
            val minutesBetween = CommonTimeUtils.minutesBetween(processingCalendar, countdownCalendar)
            val rationalizedMinutesBetween = rationalizeUnitValue(minutesBetween)
            if (rationalizedMinutesBetween == 0) {
                if (shouldRoundUp(processingCalendar, countdownCalendar,
                                CommonConstants.UNIT.MINUTE, rationalizedMinutesBetween)) {
                    mainCountdownModel.minuteDisplayValue = rationalizedMinutesBetween + 1
                } else {
                    processDrawerCountdownSecondSingleUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                }
            } else {
                if (shouldRoundUpForPassTypeCountdown(
                                mainCountdownModel.countdownModel.typeCountdown,
                                mainCountdownModel.countdownModel.countdownDate)) {
                    mainCountdownModel.minuteDisplayValue = rationalizedMinutesBetween
                } else {
                    mainCountdownModel.minuteDisplayValue = rationalizedMinutesBetween + 1
                }
            }
            return rationalizedMinutesBetween
        }

        /**
         * The last step in the cascade, with no rounding and no further fallback. The count is
         * returned as a Long, since seconds can exceed the Int range sooner.
         */
        fun processDrawerCountdownSecondSingleUnit(mainCountdownModel: BaseCountdownModel,
                                                   processingCalendar: Calendar,
                                                   countdownCalendar: Calendar): Long {
            val secondsBetween: Long = CommonTimeUtils.secondsBetween(processingCalendar, countdownCalendar)
            val rationalizedSecondsBetween = rationalizeUnitValue(secondsBetween)
            // A negative count leaves secondDisplayValue null, as it was cleared earlier, so every
            // display field ends up null.
            if (rationalizedSecondsBetween >= 0) {
                mainCountdownModel.secondDisplayValue = rationalizedSecondsBetween
            }
            return rationalizedSecondsBetween
        }

        /*
         * Recomputes the displayed breakdown of a countdown or count-up. For each model it fixes the
         * reference time, derives a start and end calendar, splits the span between them into the selected
         * units, then tidies the result and sets singular or plural flags. Work flows through
         * processDynamicBaseCountdownModel, which calls the phrase step, then the value step, then the
         * plural step. The plural step reads the display values that the value step writes, so it must run
         * last. Each selected unit measures only what is left after the units before it, because the
         * working calendar is moved forward by every computed amount. All results are written into fields
         * of the passed BaseCountdownModel, and nothing is returned.
         */

        /**
         * Runs the full recompute on each model in list order, and an empty list does nothing.
         * Each model builds its own current time, so models near the end of a long list may see a
         * slightly later clock.
         */
        fun processDynamicBaseCountdownModelList(context: Context, baseCountdownModelList: List<BaseCountdownModel>) {
            baseCountdownModelList.forEach { baseCountdownModel ->
                processDynamicBaseCountdownModel(context, baseCountdownModel)
            }
        }

        // recomputes the phrase, the unit values and the plural flags of the model
        fun processDynamicBaseCountdownModel(context: Context, baseCountdownModel: BaseCountdownModel) {
            val currentCalendar: Calendar = Calendar.getInstance()
            // A non-null tempCurrentTime replaces the real clock, so a model can be evaluated at a
            // fixed instant. Otherwise the current time in the default time zone and locale is
            // used.
            if (baseCountdownModel.countdownModel.tempCurrentTime != null) {
                currentCalendar.time = baseCountdownModel.countdownModel.tempCurrentTime!!
            }
            // The plural step must come after the value step, because it decides plurality from
            // the display values computed there.
            processMainCountdownModelPhrase(context, currentCalendar, baseCountdownModel)
            processMainCountdownModelValueInfo(currentCalendar, baseCountdownModel)
            processMainCountdownModelPluralInfo(baseCountdownModel)
        }

        //For plural/singular text processing so that single items don't have the "s" at the end
        fun processMainCountdownModelPluralInfo(baseCountdownModel: BaseCountdownModel) {
            // Every flag starts plural on each pass, so a flag set to false by an earlier value of
            // 1 does not stay false once the value changes.
            baseCountdownModel.isYearPlural = true
            baseCountdownModel.isMonthPlural = true
            baseCountdownModel.isWeekPlural = true
            baseCountdownModel.isDayPlural = true
            baseCountdownModel.isHourPlural = true
            baseCountdownModel.isMinutePlural = true
            baseCountdownModel.isSecondPlural = true
            baseCountdownModel.isHeartBeatPlural =true
            baseCountdownModel.isKicksPlural =true
            baseCountdownModel.isKissesPlural =true

            //examine value of each display value to determine if it needs plural or singular text
            val yearDisplayValue: Int? = baseCountdownModel.yearDisplayValue
            val monthDisplayValue: Int? = baseCountdownModel.monthDisplayValue
            val weekDisplayValue: Int? = baseCountdownModel.weekDisplayValue
            val dayDisplayValue: Int? = baseCountdownModel.dayDisplayValue
            val hourDisplayValue: Int? = baseCountdownModel.hourDisplayValue
            val minuteDisplayValue: Int? = baseCountdownModel.minuteDisplayValue
            val secondDisplayValue: Long? = baseCountdownModel.secondDisplayValue
            val heartBeatDisplayValue: Long? = baseCountdownModel.heartBeatDisplayValue
            val kicksDisplayValue: Long? = baseCountdownModel.kicksDisplayValue
            val kissesDisplayValue: Long? = baseCountdownModel.kissesDisplayValue

            //set the state of each unit value to plural or not
            if (yearDisplayValue != null) {
                if (yearDisplayValue == 1) {
                    baseCountdownModel.isYearPlural = false
                }
            }
            if (monthDisplayValue != null) {
                if (monthDisplayValue == 1) {
                   baseCountdownModel.isMonthPlural = false
                }
            }
            if (weekDisplayValue != null) {
                if (weekDisplayValue == 1) {
                    baseCountdownModel.isWeekPlural = false
                }
            }
            if (dayDisplayValue != null) {
                if (dayDisplayValue == 1) {
                    baseCountdownModel.isDayPlural = false
                }
            }
            if (hourDisplayValue != null) {
                if (hourDisplayValue == 1) {
                    baseCountdownModel.isHourPlural = false
                }
            }
            if (minuteDisplayValue != null) {
                if (minuteDisplayValue == 1) {
                    baseCountdownModel.isMinutePlural = false
                }
            }
            // The last four units hold Long values, so they are compared with 1L.
            if (secondDisplayValue != null) {
                if (secondDisplayValue == 1L) {
                    baseCountdownModel.isSecondPlural = false
                }
            }
            if (heartBeatDisplayValue != null) {
                if (heartBeatDisplayValue == 1L) {
                    baseCountdownModel.isHeartBeatPlural = false
                }
            }
            if (kicksDisplayValue != null) {
                if (kicksDisplayValue == 1L) {
                    baseCountdownModel.isKicksPlural = false
                }
            }
            if (kissesDisplayValue != null) {
                if (kissesDisplayValue == 1L) {
                    baseCountdownModel.isKissesPlural = false
                }
            }
        }

        /**
         * Builds two new calendars that bound the span to measure, with start never after end, and
         * only reads its inputs. countdownDate must be set, or the !! throws a
         * NullPointerException. typeCountdown selects countdown mode; when it is false the code
         * counts up.
         */
        private fun generateStartEndCalendarFromCountdownType(countdownModel: CountdownModel, currentCalendar: Calendar): Pair<Calendar, Calendar> {
            val startCalendar: Calendar = Calendar.getInstance()
            val endCalendar: Calendar = Calendar.getInstance()
            val countdownDateCalendar: Calendar = Calendar.getInstance()
            countdownDateCalendar.time = countdownModel.countdownDate!!
            val typeCountdown = countdownModel.typeCountdown

            if (typeCountdown) {
                // before is strict, so equal instants take the else branch, which gives the same
                // pair either way. In countdown mode a date that has passed still yields a
                // positive span, measured from the date up to now.
                if (currentCalendar.before(countdownDateCalendar)) {
                    // now is before, set now to start, countdown to end
                    startCalendar.time = currentCalendar.time
                    endCalendar.time = countdownDateCalendar.time
                } else {
                    // now is after, set countdown to start, now to end
                    startCalendar.time = countdownDateCalendar.time
                    endCalendar.time = currentCalendar.time
                }
            } else {
                // countup
                // start is now, end starts at the countdown date
                startCalendar.time = currentCalendar.time
                endCalendar.time = countdownDateCalendar.time
                // move end forward a year at a time until start is no longer after it
                var numIterations = 0
                // after is strict, so the loop stops as soon as end equals or passes start.
                while (startCalendar.after(endCalendar)) {
                    endCalendar.add(Calendar.YEAR, 1)
                    numIterations++
                }
                // If the loop made no pass, the date was not before now, and end is still pushed
                // one year further. A date three days ahead gives an end one year and three days
                // ahead, and a date equal to now gives exactly one year.
                if (numIterations == 0){
                    endCalendar.add(Calendar.YEAR, 1)
                }
            }
            return Pair(startCalendar, endCalendar)
        }

        /**
         * Clears every display value first and then fills only those of selected units, so
         * unselected units stay null and the later steps treat them as absent.
         */
        fun processMainCountdownModelValueInfo(currentCalendar: Calendar, baseCountdownModel: BaseCountdownModel) {
            //set all values to "not present" at the beginning of recompute cycle
            baseCountdownModel.yearDisplayValue = null
            baseCountdownModel.monthDisplayValue = null
            baseCountdownModel.weekDisplayValue = null
            baseCountdownModel.dayDisplayValue = null
            baseCountdownModel.hourDisplayValue = null
            baseCountdownModel.minuteDisplayValue = null
            baseCountdownModel.secondDisplayValue = null
            baseCountdownModel.heartBeatDisplayValue = null
            baseCountdownModel.kicksDisplayValue = null
            baseCountdownModel.kissesDisplayValue = null

            val countdownModel = baseCountdownModel.countdownModel
            // processingCalendar starts at the span's start. After each unit, addToCalendar
            // replaces it with a calendar moved forward by that unit's amount, so the next unit
            // measures only the remainder up to countdownCalendar, which stays fixed.
            var startEndPair = generateStartEndCalendarFromCountdownType(countdownModel, currentCalendar)
            var processingCalendar = startEndPair.first
            val countdownCalendar = startEndPair.second
            // Units are visited in the enum's declaration order, so that order decides which unit
            // takes most of the span and which get the remainder. The unit at index 0 is never
            // measured.
            UNIT.values().forEachIndexed { index, unit ->
                if (index >= 1 && isUnitSelected(countdownModel, unit)) { // skip the first unit, process only selected units
                    //calendars are passed to function by reference by default, no modifications to their date values are desired, instead a difference value is obtained
                    val unitValue: Long = when (unit) {
                        // Kicks, kisses and heartbeats use the model's unitValue, truncated to
                        // Int, as their rate.
                        UNIT.HEARTBEAT -> processSelectedHeartBeatUnit(baseCountdownModel, processingCalendar, countdownCalendar, countdownModel.unitValue.toInt())
                        UNIT.KICKS -> processSelectedKicksUnit(baseCountdownModel, processingCalendar, countdownCalendar, countdownModel.unitValue.toInt())
                        UNIT.KISSES -> processSelectedKissesUnit(baseCountdownModel,processingCalendar, countdownCalendar, countdownModel.unitValue.toInt())
                        UNIT.YEAR -> processSelectedYearUnit(baseCountdownModel, processingCalendar, countdownCalendar).toLong()
                        UNIT.MONTH -> processSelectedMonthUnit(baseCountdownModel, processingCalendar, countdownCalendar).toLong()
                        UNIT.WEEK -> processSelectedWeekUnit(baseCountdownModel, processingCalendar, countdownCalendar).toLong()
                        UNIT.DAY -> processSelectedDayUnit(baseCountdownModel, processingCalendar, countdownCalendar).toLong()
                        UNIT.HOUR -> processSelectedHourUnit(baseCountdownModel, processingCalendar, countdownCalendar).toLong()
                        UNIT.MINUTE -> processSelectedMinuteUnit(baseCountdownModel, processingCalendar, countdownCalendar).toLong()
                        UNIT.SECOND -> processSelectedSecondUnit(baseCountdownModel, processingCalendar, countdownCalendar)
                        else -> 0L
                    }
                    // step processingCalendar forward by the computed unit value
                    processingCalendar = addToCalendar(processingCalendar, unit, unitValue)
                }
            }
            // Rounding runs before zero removal because a carry can turn a leading zero into a
            // one. For example, 0 years and 12 months becomes 1 year and 0 months, and only then
            // are leading zeros judged.
            processFinalRoundingIfNeeded(baseCountdownModel)
            processFinalZeroRemovalIfNeeded(baseCountdownModel)
        }


        /**
         * Carries a smaller unit that reached exactly one of the next larger unit into that larger
         * unit. A carry happens only when both units hold values and only on an exact match, so 61
         * seconds is left as it is. Weeks carry into months at 5.
         */
        private fun processFinalRoundingIfNeeded(baseCountdownModel: BaseCountdownModel) {
            // if less than 2 objects selected, return early
            if (baseCountdownModel.numberOfSelectedUnits <= 1) {
                return
            }
            if (isDisplayUnitNotNull(UNIT.YEAR, baseCountdownModel)) {
                if (isDisplayUnitNotNull(UNIT.MONTH, baseCountdownModel)) {
                    if (isDisplayUnitNotNull(UNIT.WEEK, baseCountdownModel)) {
                        if (isDisplayUnitNotNull(UNIT.DAY, baseCountdownModel)) {
                            if (isDisplayUnitNotNull(UNIT.HOUR, baseCountdownModel)) {
                                if (isDisplayUnitNotNull(UNIT.MINUTE, baseCountdownModel)) {
                                    isDisplayUnitNotNull(UNIT.SECOND, baseCountdownModel)
                                }
                            }
                        }
                    }
                }
            }
            // Blocks run from seconds upward, and each one reads the values left by the block
            // before it, so one carry can feed the next. For example, 59 minutes and 60 seconds
            // becomes 60 minutes and 0 seconds, then one more hour and 0 minutes.
            if (isDisplayUnitNotNull(UNIT.SECOND, baseCountdownModel)) {
                if (isDisplayUnitNotNull(UNIT.MINUTE, baseCountdownModel)) {
                    val currentSeconds = getDisplayValue(UNIT.SECOND, baseCountdownModel)
                    if (currentSeconds != null) {
                        if (currentSeconds == 60L) {
                            val minuteValue = getDisplayValue(UNIT.MINUTE, baseCountdownModel) ?: 0L
                            setDisplayValue(UNIT.MINUTE, minuteValue + 1, baseCountdownModel)
                            setDisplayValue(UNIT.SECOND, 0L, baseCountdownModel)
                            // After a carry, the smaller unit is set to 0, or cleared to null when
                            // that unit was not selected.
                            if (!isUnitSelected(baseCountdownModel.countdownModel, UNIT.SECOND)) {
                                setDisplayValue(UNIT.SECOND, null, baseCountdownModel)
                            }
                        }
                    }
                }
            }
            if (isDisplayUnitNotNull(UNIT.MINUTE, baseCountdownModel)) {
                if (isDisplayUnitNotNull(UNIT.HOUR, baseCountdownModel)) {
                    val currentMinutes = getDisplayValue(UNIT.MINUTE, baseCountdownModel)
                    if (currentMinutes != null) {
                        if (currentMinutes == 60L) {
                            val hourValue = getDisplayValue(UNIT.HOUR, baseCountdownModel) ?: 0L
                            setDisplayValue(UNIT.HOUR, hourValue + 1, baseCountdownModel)
                            setDisplayValue(UNIT.MINUTE, 0L, baseCountdownModel)
                            if (!isUnitSelected(baseCountdownModel.countdownModel, UNIT.MINUTE)) {
                                setDisplayValue(UNIT.MINUTE, null, baseCountdownModel)
                            }
                        }
                    }
                }
            }
            if (isDisplayUnitNotNull(UNIT.HOUR, baseCountdownModel)) {
                if (isDisplayUnitNotNull(UNIT.DAY, baseCountdownModel)) {
                    val currentHours = getDisplayValue(UNIT.HOUR, baseCountdownModel)
                    if (currentHours != null) {
                        if (currentHours == 24L) {
                            val dayValue = getDisplayValue(UNIT.DAY, baseCountdownModel) ?: 0L
                            setDisplayValue(UNIT.DAY, dayValue + 1L, baseCountdownModel)
                            setDisplayValue(UNIT.HOUR, 0L, baseCountdownModel)
                            if (!isUnitSelected(baseCountdownModel.countdownModel, UNIT.HOUR)) {
                                setDisplayValue(UNIT.HOUR, null, baseCountdownModel)
                            }
                        }
                    }
                }
            }
            if (isDisplayUnitNotNull(UNIT.DAY, baseCountdownModel)) {
                if (isDisplayUnitNotNull(UNIT.WEEK, baseCountdownModel)) {
                    val currentDays = getDisplayValue(UNIT.DAY, baseCountdownModel)
                    if (currentDays != null) {
                        if (currentDays == 7L) {
                            val weekValue = getDisplayValue(UNIT.WEEK, baseCountdownModel) ?: 0L
                            setDisplayValue(UNIT.WEEK, weekValue + 1L, baseCountdownModel)
                            setDisplayValue(UNIT.DAY, 0L, baseCountdownModel)
                            if (!isUnitSelected(baseCountdownModel.countdownModel, UNIT.DAY)) {
                                setDisplayValue(UNIT.DAY, null, baseCountdownModel)
                            }
                        }
                    }
                }
            }
            if (isDisplayUnitNotNull(UNIT.WEEK, baseCountdownModel)) {
                if (isDisplayUnitNotNull(UNIT.MONTH, baseCountdownModel)) {
                    val currentWeeks = getDisplayValue(UNIT.WEEK, baseCountdownModel)
                    if (currentWeeks != null) {
                        if (currentWeeks == 5L) {
                            val monthValue = getDisplayValue(UNIT.MONTH, baseCountdownModel) ?: 0L
                            setDisplayValue(UNIT.MONTH, monthValue + 1L, baseCountdownModel)
                            setDisplayValue(UNIT.WEEK, 0L, baseCountdownModel)
                            if (!isUnitSelected(baseCountdownModel.countdownModel, UNIT.WEEK)) {
                                setDisplayValue(UNIT.WEEK, null, baseCountdownModel)
                            }
                        }
                    }
                }
            }
            if (isDisplayUnitNotNull(UNIT.MONTH, baseCountdownModel)) {
                if (isDisplayUnitNotNull(UNIT.YEAR, baseCountdownModel)) {
                    val currentMonths = getDisplayValue(UNIT.MONTH, baseCountdownModel)
                    if (currentMonths != null) {
                        if (currentMonths == 12L) {
                            val yearValue = getDisplayValue(UNIT.YEAR, baseCountdownModel) ?: 0L
                            setDisplayValue(UNIT.YEAR, yearValue + 1, baseCountdownModel)
                            setDisplayValue(UNIT.MONTH, 0L, baseCountdownModel)
                            if (!isUnitSelected(baseCountdownModel.countdownModel, UNIT.MONTH)) {
                                setDisplayValue(UNIT.MONTH, null, baseCountdownModel)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Clears leading zero units from year down to minute, skipping absent units and stopping
         * at the first present non-zero unit. For example, 0 years, 0 months, 3 weeks and 0 days
         * keeps weeks and days, because only zeros ahead of the first non-zero value are removed.
         * Seconds are never cleared here.
         */
        private fun processFinalZeroRemovalIfNeeded(baseCountdownModel: BaseCountdownModel) {
            // if less than 2 objects selected, return early
            if (baseCountdownModel.numberOfSelectedUnits <= 1) {
                return
            }
            // A present non-zero year ends the pass at once, so no smaller unit is touched.
            if (isDisplayUnitNotNull(UNIT.YEAR, baseCountdownModel)) {
                if (getDisplayValue(UNIT.YEAR, baseCountdownModel) == 0L) {
                    setDisplayValue(UNIT.YEAR, null, baseCountdownModel)
                } else {
                    return
                }
            }
            if (isDisplayUnitNotNull(UNIT.MONTH, baseCountdownModel)) {
                if (getDisplayValue(UNIT.MONTH, baseCountdownModel) == 0L) {
                    setDisplayValue(UNIT.MONTH, null, baseCountdownModel)
                } else {
                    return
                }
            }
            if (isDisplayUnitNotNull(UNIT.WEEK, baseCountdownModel)) {
                if (getDisplayValue(UNIT.WEEK, baseCountdownModel) == 0L) {
                    setDisplayValue(UNIT.WEEK, null, baseCountdownModel)
                } else {
                    return
                }
            }
            if (isDisplayUnitNotNull(UNIT.DAY, baseCountdownModel)) {
                if (getDisplayValue(UNIT.DAY, baseCountdownModel) == 0L) {
                    setDisplayValue(UNIT.DAY, null, baseCountdownModel)
                } else {
                    return
                }
            }
            if (isDisplayUnitNotNull(UNIT.HOUR, baseCountdownModel)) {
                if (getDisplayValue(UNIT.HOUR, baseCountdownModel) == 0L) {
                    setDisplayValue(UNIT.HOUR, null, baseCountdownModel)
                } else {
                    return
                }
            }
            // Minute is the last unit checked, so a zero minute is cleared but nothing after it
            // is, and no return is needed.
            if (isDisplayUnitNotNull(UNIT.MINUTE, baseCountdownModel)) {
                if (getDisplayValue(UNIT.MINUTE, baseCountdownModel) == 0L) {
                    setDisplayValue(UNIT.MINUTE, null, baseCountdownModel)
                }
            }
        }

        /**
         * Stores the rationalized count in kicksDisplayValue and returns it so the caller can move
         * the working calendar forward by it. The kisses and heartbeat versions below work the
         * same way, each with its own field and its own CommonTimeUtils count.
         */
        private fun processSelectedKicksUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar, kicksInt: Int): Long {
            val unitValue = rationalizeUnitValue(CommonTimeUtils.kicksBetween(processingCalendar, countdownCalendar, kicksInt))
            mainCountdownModel.kicksDisplayValue = unitValue
            return unitValue
        }

        private fun processSelectedKissesUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar, kissesInt: Int): Long {
            val unitValue = rationalizeUnitValue(CommonTimeUtils.kissesBetween(processingCalendar, countdownCalendar, kissesInt))
            mainCountdownModel.kissesDisplayValue = unitValue
            return unitValue
        }

        private fun processSelectedHeartBeatUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar, bpmInt: Int): Long {
            val unitValue = rationalizeUnitValue(CommonTimeUtils.heartBeatsBetween(processingCalendar, countdownCalendar, bpmInt))
            mainCountdownModel.heartBeatDisplayValue = unitValue
            return unitValue
        }

        /**
         * A negative seconds value is still returned for the calendar step but is never stored, so
         * secondDisplayValue stays null from the reset.
         */
        private fun processSelectedSecondUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar): Long {
            val unitValue = rationalizeUnitValue(CommonTimeUtils.secondsBetween(processingCalendar, countdownCalendar))
            if (unitValue >= 0L) {
                mainCountdownModel.secondDisplayValue = unitValue
            }
            return unitValue
        }

        /*
         * Turns the gap between two calendars into display values on a BaseCountdownModel, working from
         * the largest unit down. Each processSelected…Unit method computes its unit's count and writes it
         * to the matching display field, sometimes plus one. When that count is zero and no larger unit
         * shows anything, it hands the same calendars to the next smaller unit, so a year call can cascade
         * down to seconds. Decisions read numberOfSelectedUnits, lastSelectedUnit, the countdown's type
         * and date, and the display fields already on the model; the class itself holds no state.
         */
        /**
         * Only a companion object, so members are called statically and keep nothing between calls.
         */

        /**
         * Sets minuteDisplayValue from the minute count between processingCalendar and
         * countdownCalendar, and returns that count before any plus-one adjustment. With a count
         * of 0 it may leave minuteDisplayValue untouched and write the seconds field instead,
         * through processSelectedSecondUnit.
         */
        private fun processSelectedMinuteUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar): Int {
            // The count passes through rationalizeUnitValue before every comparison below, so all
            // branches see the adjusted number.
            val minuteValue = rationalizeUnitValue(CommonTimeUtils.minutesBetween(processingCalendar, countdownCalendar))

            // Single-unit layout: only minutes are shown, so a zero count must either become 1 or
            // drop to seconds. A numberOfSelectedUnits below 1 matches neither branch and leaves
            // the field as it was.
            if (mainCountdownModel.numberOfSelectedUnits == 1) {
                if (minuteValue == 0) {
                    // shouldRoundUp decides whether a zero count is shown as 1. When it returns
                    // false, seconds are processed and minuteDisplayValue keeps its previous
                    // value.
                    if (shouldRoundUp(processingCalendar, countdownCalendar, UNIT.MINUTE, minuteValue)) {
                        mainCountdownModel.minuteDisplayValue = minuteValue + 1
                    } else {
                        processSelectedSecondUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                    }
                } else {
                    // The helper returns true only for a countdown-type model whose date is
                    // already before now, and then the count is shown as is. Every other case adds
                    // one: a count of 5 shows 6 for a future date, and 5 for a passed
                    // countdown-type date.
                    if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                        mainCountdownModel.minuteDisplayValue = minuteValue
                    } else {
                        mainCountdownModel.minuteDisplayValue = minuteValue + 1
                    }
                }
            } else if (mainCountdownModel.numberOfSelectedUnits > 1) {
                // All three must hold to fall through: minutes are at or past lastSelectedUnit,
                // the year through hour display values are null or 0, and the minute count is 0.
                // Example: with 0 in every larger field and 0 minutes left, 0 is written here and
                // seconds carry the display.
                if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.MINUTE, mainCountdownModel) && isPreviousUnitsEmpty(UNIT.MINUTE, mainCountdownModel) && minuteValue == 0) {
                    // Zero is stored explicitly, so later isDisplayUnitNullOrZero checks see this
                    // unit as empty.
                    mainCountdownModel.minuteDisplayValue = minuteValue
                    processSelectedSecondUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                } else {
                    // At or past the last selected unit, the same pass-type rule as the
                    // single-unit case applies, so 12 minutes left before an upcoming date show as
                    // 13.
                    if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.MINUTE, mainCountdownModel)) {
                        if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                            mainCountdownModel.minuteDisplayValue = minuteValue
                        } else {
                            mainCountdownModel.minuteDisplayValue = minuteValue + 1
                        }
                    } else {
                        // A unit above the last selected one shows its exact count, and the
                        // smaller selected units carry the remainder.
                        mainCountdownModel.minuteDisplayValue = minuteValue
                    }
                }
            }

            // Returns the rationalized count, not the stored display value, so a caller gets 5
            // even when 6 was displayed.
            return minuteValue
        }

        /**
         * Hour version of the minute logic: same branches on hourDisplayValue, cascading to
         * processSelectedMinuteUnit, and from there possibly to seconds, when hours resolve to
         * zero.
         */
        private fun processSelectedHourUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar): Int {
            val hourValue = rationalizeUnitValue(CommonTimeUtils.hoursBetween(processingCalendar, countdownCalendar))

            if (mainCountdownModel.numberOfSelectedUnits == 1) {
                if (hourValue == 0) {
                    if (shouldRoundUp(processingCalendar, countdownCalendar, UNIT.HOUR, hourValue)) {
                        mainCountdownModel.hourDisplayValue = hourValue + 1
                    } else {
                        // The cascade's return value is dropped; only its writes to the model
                        // matter.
                        processSelectedMinuteUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                    }
                } else {
                    if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                        mainCountdownModel.hourDisplayValue = hourValue
                    } else {
                        mainCountdownModel.hourDisplayValue = hourValue + 1
                    }
                }
            } else if (mainCountdownModel.numberOfSelectedUnits > 1) {
                // isPreviousUnitsEmpty(HOUR) reads the year, month, week and day display fields,
                // so the outcome depends on what those fields already hold when hours are
                // processed.
                if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.HOUR, mainCountdownModel) && isPreviousUnitsEmpty(UNIT.HOUR, mainCountdownModel) && hourValue == 0) {
                    mainCountdownModel.hourDisplayValue = hourValue
                    processSelectedMinuteUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                } else {
                    if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.HOUR, mainCountdownModel)) {
                        if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                            mainCountdownModel.hourDisplayValue = hourValue
                        } else {
                            mainCountdownModel.hourDisplayValue = hourValue + 1
                        }
                    } else {
                        mainCountdownModel.hourDisplayValue = hourValue
                    }
                }
            }

            // The cascaded minute count is not returned; callers get only the hour count.
            return hourValue
        }

        /**
         * Day version: counts with CommonTimeUtils.daysBetween, writes dayDisplayValue and
         * cascades to hours on a zero count.
         */
        private fun processSelectedDayUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar): Int {
            val dayValue = rationalizeUnitValue(CommonTimeUtils.daysBetween(processingCalendar, countdownCalendar))

            if (mainCountdownModel.numberOfSelectedUnits == 1) {
                if (dayValue == 0) {
                    if (shouldRoundUp(processingCalendar, countdownCalendar, UNIT.DAY, dayValue)) {
                        mainCountdownModel.dayDisplayValue = dayValue + 1
                    } else {
                        // Only this path and the fall-through below reach hours, so
                        // hourDisplayValue changes only when days resolve to zero here.
                        processSelectedHourUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                    }
                } else {
                    if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                        mainCountdownModel.dayDisplayValue = dayValue
                    } else {
                        mainCountdownModel.dayDisplayValue = dayValue + 1
                    }
                }
            } else if (mainCountdownModel.numberOfSelectedUnits > 1) {
                if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.DAY, mainCountdownModel) && isPreviousUnitsEmpty(UNIT.DAY, mainCountdownModel) && dayValue == 0) {
                    mainCountdownModel.dayDisplayValue = dayValue
                    processSelectedHourUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                } else {
                    if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.DAY, mainCountdownModel)) {
                        if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                            mainCountdownModel.dayDisplayValue = dayValue
                        } else {
                            mainCountdownModel.dayDisplayValue = dayValue + 1
                        }
                    } else {
                        mainCountdownModel.dayDisplayValue = dayValue
                    }
                }
            }

            return dayValue
        }

        /**
         * Week version: writes weekDisplayValue and cascades to days, so a zero week count with
         * nothing larger shown reaches days next.
         */
        private fun processSelectedWeekUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar): Int {
            val weekValue = rationalizeUnitValue(CommonTimeUtils.weeksBetween(processingCalendar, countdownCalendar))

            if (mainCountdownModel.numberOfSelectedUnits == 1) {
                if (weekValue == 0) {
                    if (shouldRoundUp(processingCalendar, countdownCalendar, UNIT.WEEK, weekValue)) {
                        mainCountdownModel.weekDisplayValue = weekValue + 1
                    } else {
                        processSelectedDayUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                    }
                } else {
                    if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                        mainCountdownModel.weekDisplayValue = weekValue
                    } else {
                        mainCountdownModel.weekDisplayValue = weekValue + 1
                    }
                }
            } else if (mainCountdownModel.numberOfSelectedUnits > 1) {
                if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.WEEK, mainCountdownModel) && isPreviousUnitsEmpty(UNIT.WEEK, mainCountdownModel) && weekValue == 0) {
                    mainCountdownModel.weekDisplayValue = weekValue
                    processSelectedDayUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                } else {
                    if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.WEEK, mainCountdownModel)) {
                        if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                            mainCountdownModel.weekDisplayValue = weekValue
                        } else {
                            mainCountdownModel.weekDisplayValue = weekValue + 1
                        }
                    } else {
                        mainCountdownModel.weekDisplayValue = weekValue
                    }
                }
            }

            return weekValue
        }

        /**
         * Month version: writes monthDisplayValue and cascades to weeks on a zero count.
         */
        private fun processSelectedMonthUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar): Int {
            val monthValue = rationalizeUnitValue(CommonTimeUtils.monthsBetween(processingCalendar, countdownCalendar))

            if (mainCountdownModel.numberOfSelectedUnits == 1) {
                if (monthValue == 0) {
                    if (shouldRoundUp(processingCalendar, countdownCalendar, UNIT.MONTH, monthValue)) {
                        mainCountdownModel.monthDisplayValue = monthValue + 1
                    } else {
                        processSelectedWeekUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                    }
                } else {
                    if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                        mainCountdownModel.monthDisplayValue = monthValue
                    } else {
                        mainCountdownModel.monthDisplayValue = monthValue + 1
                    }
                }
            } else if (mainCountdownModel.numberOfSelectedUnits > 1) {
                if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.MONTH, mainCountdownModel) && isPreviousUnitsEmpty(UNIT.MONTH, mainCountdownModel) && monthValue == 0) {
                    mainCountdownModel.monthDisplayValue = monthValue
                    processSelectedWeekUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                } else {
                    if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.MONTH, mainCountdownModel)) {
                        if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                            mainCountdownModel.monthDisplayValue = monthValue
                        } else {
                            mainCountdownModel.monthDisplayValue = monthValue + 1
                        }
                    } else {
                        mainCountdownModel.monthDisplayValue = monthValue
                    }
                }
            }

            return monthValue
        }

        /**
         * Start of the longest chain: a zero count here can cascade through month, week, day,
         * hour, minute and second in one call, each step writing only its own field.
         */
        private fun processSelectedYearUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar): Int {
            val yearValue = rationalizeUnitValue(CommonTimeUtils.yearsBetween(processingCalendar, countdownCalendar))

            if (mainCountdownModel.numberOfSelectedUnits == 1) {
                if (yearValue == 0) {
                    if (shouldRoundUp(processingCalendar, countdownCalendar, UNIT.YEAR, yearValue)) {
                        mainCountdownModel.yearDisplayValue = yearValue + 1
                    } else {
                        processSelectedMonthUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                    }
                } else {
                    if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                        mainCountdownModel.yearDisplayValue = yearValue
                    } else {
                        mainCountdownModel.yearDisplayValue = yearValue + 1
                    }
                }
            } else if (mainCountdownModel.numberOfSelectedUnits > 1) {
                // For YEAR, isPreviousUnitsEmpty is always true, so the fall-through depends only
                // on the last-selected check and a zero count.
                if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.YEAR, mainCountdownModel) && isPreviousUnitsEmpty(UNIT.YEAR, mainCountdownModel) && yearValue == 0) {
                    mainCountdownModel.yearDisplayValue = yearValue
                    processSelectedMonthUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                } else {
                    if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.YEAR, mainCountdownModel)) {
                        if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                            mainCountdownModel.yearDisplayValue = yearValue
                        } else {
                            mainCountdownModel.yearDisplayValue = yearValue + 1
                        }
                    } else {
                        mainCountdownModel.yearDisplayValue = yearValue
                    }
                }
            }

            return yearValue
        }

        /**
         * True only for a countdown-type model whose date lies strictly before the current moment.
         * Callers show the raw count when this is true and add one when it is false.
         */
        private fun shouldRoundUpForPassTypeCountdown(typeCountdown: Boolean, countdownDate: Date): Boolean {
            // The current time is read on every call, so two calls for the same model can give
            // different results once the countdown date passes.
            val currentDate = Date()

            // Date.before is strict, so a date equal to the current instant gives false.
            return typeCountdown && countdownDate.before(currentDate)
        }

        /**
         * Compares enum ordinals: true when unit's ordinal is at least that of lastSelectedUnit.
         */
        private fun isCurrentlyOnOrPassedLastSelectedUnit(unit: UNIT, mainCountdownModel: BaseCountdownModel): Boolean {
            // A null lastSelectedUnit maps to 0, which every ordinal meets, so every unit then
            // counts as on or past it.
            val lastUnitStartIndex = mainCountdownModel.lastSelectedUnit?.ordinal ?: 0

            return unit.ordinal >= lastUnitStartIndex
        }

        /**
         * True when every unit larger than the given one, in the order year, month, week, day,
         * hour, minute, has a null or zero display value.
         */
        private fun isPreviousUnitsEmpty(unit: UNIT, mainCountdownModel: BaseCountdownModel): Boolean {
            // UNIT values outside these seven fall into else and yield false, which blocks any
            // fall-through that depends on them.
            return when (unit) {
                // Year has nothing above it, so it always counts as having empty predecessors.
                UNIT.YEAR -> true
                UNIT.MONTH -> isDisplayUnitNullOrZero(UNIT.YEAR, mainCountdownModel)
                UNIT.WEEK -> isDisplayUnitNullOrZero(UNIT.YEAR, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.MONTH, mainCountdownModel)
                UNIT.DAY -> isDisplayUnitNullOrZero(UNIT.YEAR, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.MONTH, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.WEEK, mainCountdownModel)
                UNIT.HOUR -> isDisplayUnitNullOrZero(UNIT.YEAR, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.MONTH, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.WEEK, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.DAY, mainCountdownModel)
                UNIT.MINUTE -> isDisplayUnitNullOrZero(UNIT.YEAR, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.MONTH, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.WEEK, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.DAY, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.HOUR, mainCountdownModel)
                UNIT.SECOND -> isDisplayUnitNullOrZero(UNIT.YEAR, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.MONTH, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.WEEK, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.DAY, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.HOUR, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.MINUTE, mainCountdownModel)
                else -> false
            }
        }

        /**
         * Public check used by the helpers above: a unit counts as empty when its display field is
         * null or zero.
         */
        fun isDisplayUnitNullOrZero(unit: UNIT, mainCountdownModel: BaseCountdownModel): Boolean {
            // Any UNIT outside these seven is reported as empty.
            return when (unit) {
                UNIT.YEAR -> mainCountdownModel.yearDisplayValue == null || mainCountdownModel.yearDisplayValue == 0
                UNIT.MONTH -> mainCountdownModel.monthDisplayValue == null || mainCountdownModel.monthDisplayValue == 0
                UNIT.WEEK -> mainCountdownModel.weekDisplayValue == null || mainCountdownModel.weekDisplayValue == 0
                UNIT.DAY -> mainCountdownModel.dayDisplayValue == null || mainCountdownModel.dayDisplayValue == 0
                UNIT.HOUR -> mainCountdownModel.hourDisplayValue == null || mainCountdownModel.hourDisplayValue == 0
                UNIT.MINUTE -> mainCountdownModel.minuteDisplayValue == null || mainCountdownModel.minuteDisplayValue == 0
                // secondDisplayValue is compared with the Long literal 0L, unlike the Int
                // comparisons above, so it holds a Long.
                UNIT.SECOND -> mainCountdownModel.secondDisplayValue == null || mainCountdownModel.secondDisplayValue == 0L
                else -> true
            }
        }

        /*
         * Stateless helpers, all in the companion object, that presenters call to turn a unit enum into
         * the matching display field on a BaseCountdownModel, build the countdown phrase, pick a tick
         * interval, and format or shift dates. The notifyPresenterOf functions take values from editor
         * dialogs and pickers, write them onto a CountdownModel, and persist it through
         * DBDataSource.saveModel. When the date or the reminder changes, the order is fixed: reminder
         * removal is requested first, then the model is saved, then reminder adding is requested for the
         * updated model. No state is kept between calls; every result depends only on the arguments and on
         * CommonConstants.appType.
         */

        /**
         * Reads the display field for the unit, widening the Int-based getters to Long; the second
         * value is returned as it is. Units without a branch give null, which callers cannot tell
         * apart from an unset field.
         */
        fun getDisplayValue(unit: CommonConstants.UNIT,
                baseCountdownModel: BaseCountdownModel): Long? {
            return when (unit) {
                CommonConstants.UNIT.YEAR -> baseCountdownModel.yearDisplayValue?.toLong()
                CommonConstants.UNIT.MONTH -> baseCountdownModel.monthDisplayValue?.toLong()
                CommonConstants.UNIT.WEEK -> baseCountdownModel.weekDisplayValue?.toLong()
                CommonConstants.UNIT.DAY -> baseCountdownModel.dayDisplayValue?.toLong()
                CommonConstants.UNIT.HOUR -> baseCountdownModel.hourDisplayValue?.toLong()
                CommonConstants.UNIT.MINUTE -> baseCountdownModel.minuteDisplayValue?.toLong()
                CommonConstants.UNIT.SECOND -> baseCountdownModel.secondDisplayValue
                else -> null
            }
        }

        /**
         * Mirror of getDisplayValue. Every unit except SECOND narrows the Long with toInt, so a
         * value above Int.MAX_VALUE wraps instead of being clamped. A null unitValue clears the
         * field, and units without a branch are ignored silently.
         */
        fun setDisplayValue(unit: CommonConstants.UNIT, unitValue: Long?,
                baseCountdownModel: BaseCountdownModel
        ) {
            when (unit) {
                CommonConstants.UNIT.YEAR -> baseCountdownModel.yearDisplayValue = unitValue?.toInt()
                CommonConstants.UNIT.MONTH -> baseCountdownModel.monthDisplayValue = unitValue?.toInt()
                CommonConstants.UNIT.WEEK -> baseCountdownModel.weekDisplayValue = unitValue?.toInt()
                CommonConstants.UNIT.DAY -> baseCountdownModel.dayDisplayValue = unitValue?.toInt()
                CommonConstants.UNIT.HOUR -> baseCountdownModel.hourDisplayValue = unitValue?.toInt()
                CommonConstants.UNIT.MINUTE -> baseCountdownModel.minuteDisplayValue = unitValue?.toInt()
                CommonConstants.UNIT.SECOND -> baseCountdownModel.secondDisplayValue = unitValue
                else -> {}
            }
        }

        /**
         * Returns true for any unit without a branch, so an unknown unit counts as "no value"
         * rather than failing.
         */
        fun isDisplayUnitNull(unit: CommonConstants.UNIT,
                baseCountdownModel: BaseCountdownModel
        ): Boolean {
            return when (unit) {
                CommonConstants.UNIT.YEAR -> baseCountdownModel.yearDisplayValue == null
                CommonConstants.UNIT.MONTH -> baseCountdownModel.monthDisplayValue == null
                CommonConstants.UNIT.WEEK -> baseCountdownModel.weekDisplayValue == null
                CommonConstants.UNIT.DAY -> baseCountdownModel.dayDisplayValue == null
                CommonConstants.UNIT.HOUR -> baseCountdownModel.hourDisplayValue == null
                CommonConstants.UNIT.MINUTE -> baseCountdownModel.minuteDisplayValue == null
                CommonConstants.UNIT.SECOND -> baseCountdownModel.secondDisplayValue == null
                else -> true
            }
        }

        fun isDisplayUnitNotNull(unit: CommonConstants.UNIT,
                baseCountdownModel: BaseCountdownModel
        ): Boolean {
            return !isDisplayUnitNull(unit, baseCountdownModel)
        }

        /**
         * Shifts countdownCalendar forward by unitValue of the unit, then compares the
         * CommonTimeUtils count between processingCalendar and that shifted calendar against a
         * fixed threshold for the unit. Only MONTH uses >=; the rest need an exact match, so any
         * count off by one gives false.
         */
        private fun shouldRoundUp(
                processingCalendar: Calendar, countdownCalendar: Calendar,
                unit: CommonConstants.UNIT, unitValue: Int
        ): Boolean {
            // addToCalendar returns a new Calendar, so countdownCalendar is left unchanged.
            val calendar: Calendar = addToCalendar(countdownCalendar, unit, unitValue.toLong())
            return when (unit) {
                CommonConstants.UNIT.YEAR -> CommonTimeUtils.monthsBetween(processingCalendar, calendar) == 11
                CommonConstants.UNIT.MONTH -> CommonTimeUtils.weeksBetween(processingCalendar, calendar) >= 4
                CommonConstants.UNIT.WEEK -> CommonTimeUtils.daysBetween(processingCalendar, calendar) == 6
                CommonConstants.UNIT.DAY -> CommonTimeUtils.hoursBetween(processingCalendar, calendar) == 23
                CommonConstants.UNIT.HOUR -> CommonTimeUtils.minutesBetween(processingCalendar, calendar) == 59
                CommonConstants.UNIT.MINUTE -> CommonTimeUtils.secondsBetween(processingCalendar, calendar) == 59L
                else -> false
            }
        }

        /**
         * Builds a fresh Calendar holding calendar's time plus unitValue units, using Joda
         * DateTime arithmetic in the default time zone. The input calendar is never mutated. For a
         * unit with no branch, the result keeps the current time from Calendar.getInstance instead
         * of the input time.
         */
        private fun addToCalendar(
                calendar: Calendar,
                unit: CommonConstants.UNIT,
                unitValue: Long
        ): Calendar {
            val newCalendar: Calendar = Calendar.getInstance()
            when (unit) {
                // Apart from SECOND, unitValue is narrowed with toInt, so values beyond the Int
                // range wrap before they are added.
                CommonConstants.UNIT.YEAR -> newCalendar.time = DateTime(calendar.time).plusYears(unitValue.toInt()).toDate()
                CommonConstants.UNIT.MONTH -> newCalendar.time = DateTime(calendar.time).plusMonths(unitValue.toInt()).toDate()
                CommonConstants.UNIT.WEEK -> newCalendar.time = DateTime(calendar.time).plusWeeks(unitValue.toInt()).toDate()
                CommonConstants.UNIT.DAY -> newCalendar.time = DateTime(calendar.time).plusDays(unitValue.toInt()).toDate()
                CommonConstants.UNIT.HOUR -> newCalendar.time = DateTime(calendar.time).plusHours(unitValue.toInt()).toDate()
                CommonConstants.UNIT.MINUTE -> newCalendar.time = DateTime(calendar.time).plusMinutes(unitValue.toInt()).toDate()
                CommonConstants.UNIT.SECOND -> {
                    if (unitValue > Int.MAX_VALUE) {
                        // plusSeconds takes an Int, so larger values are added in Int.MAX_VALUE steps
                        var time: Date = calendar.time
                        // Example: unitValue = 2 * Int.MAX_VALUE + 5 runs this loop twice, and the
                        // line after it adds the remaining 5 seconds.
                        for (step in 0L until unitValue / Int.MAX_VALUE) {
                            time = DateTime(time).plusSeconds(Int.MAX_VALUE).toDate()
                        }
                        newCalendar.time = DateTime(time).plusSeconds((unitValue % Int.MAX_VALUE).toInt()).toDate()
                    } else {
                        newCalendar.time = DateTime(calendar.time).plusSeconds(unitValue.toInt()).toDate()
                    }
                }
                else -> {}
            }
            return newCalendar
        }

        /**
         * Sets the model's phrase from three cases. A countdown date strictly after
         * currentCalendar gives "until" text. A past or equal date on a count-up model
         * (typeCountdown true) gives "since" text. A past or equal date on an anniversary model
         * gives "until" text naming the next anniversary number. The birthday app type wraps the
         * phrase in birthday strings; every other app type uses plain or anniversary strings.
         */
        fun processMainCountdownModelPhrase(
                context: Context, currentCalendar: Calendar,
                baseCountdownModel: BaseCountdownModel
        ) {
            val countdownModel: CountdownModel = baseCountdownModel.countdownModel
            val countdownCalendar = Calendar.getInstance()
            // Copies only the instant, so the time zone of countdownCalendar is the default one
            // and not that of currentCalendar.
            countdownCalendar.timeInMillis = countdownModel.countdownDate.time
            if (CommonConstants.appType == CommonConstants.AppType.BIRTHDAY) {
                if (countdownCalendar.after(currentCalendar)) {
                    baseCountdownModel.phrase = (
                            context.getString(R.string.until_space)
                                    + countdownModel.phrase + context.getString(
                                R.string.name_birthday
                            )
                    )
                } else {
                    if (countdownModel.typeCountdown) {
                        baseCountdownModel.phrase = (
                                context.getString(R.string.since_space)
                                        + countdownModel.phrase + context.getString(
                                    R.string.was_born
                                )
                        )
                    } else {
                        // The ordinal suffix is picked from the last decimal digit alone. For
                        // example, 22 gives digit 2 and the nd string, and 40 gives digit 0 and
                        // the th string.
                        val anniversary: Int = processAnniversary(currentCalendar, countdownCalendar)
                        val digit = anniversary % 10
                        if (digit == 1) {
                            baseCountdownModel.phrase = (
                                    context.getString(R.string.until_space)
                                            + countdownModel.phrase + "'s " + anniversary + context.getString(
                                        R.string.st_birthday
                                    )
                            )
                        } else if (digit == 2) {
                            baseCountdownModel.phrase = (
                                    context.getString(R.string.until_space)
                                            + countdownModel.phrase + "'s " + anniversary + context.getString(
                                        R.string.nd_birthday
                                    )
                            )
                        } else if (digit == 3) {
                            baseCountdownModel.phrase = (
                                    context.getString(R.string.until_space)
                                            + countdownModel.phrase + "'s " + anniversary + context.getString(
                                        R.string.rd_birthday
                                    )
                            )
                        } else {
                            baseCountdownModel.phrase = (
                                    context.getString(R.string.until_space)
                                            + countdownModel.phrase + "'s " + anniversary + context.getString(
                                        R.string.th_birthday
                                    )
                            )
                        }
                    }
                }
            } else {
                if (countdownCalendar.after(currentCalendar)) {
                    baseCountdownModel.phrase = (
                            context.getString(R.string.until_space)
                                    + countdownModel.phrase
                    )
                } else {
                    if (countdownModel.typeCountdown) {
                        baseCountdownModel.phrase = (
                                context.getString(R.string.since_space)
                                        + countdownModel.phrase
                        )
                    } else {
                        // Same suffix choice as the birthday branch, but here the number and
                        // suffix come before the phrase.
                        val anniversary: Int = processAnniversary(currentCalendar, countdownCalendar)
                        val digit = anniversary % 10
                        if (digit == 1) {
                            baseCountdownModel.phrase = (
                                    context.getString(R.string.until_space)
                                            + anniversary + context.getString(R.string.st_anniversary_space)
                                            + countdownModel.phrase
                            )
                        } else if (digit == 2) {
                            baseCountdownModel.phrase = (
                                    context.getString(R.string.until_space)
                                            + anniversary + context.getString(R.string.nd_anniversary_space)
                                            + countdownModel.phrase
                            )
                        } else if (digit == 3) {
                            baseCountdownModel.phrase = (
                                    context.getString(R.string.until_space)
                                            + anniversary + context.getString(R.string.rd_anniversary_space)
                                            + countdownModel.phrase
                            )
                        } else {
                            baseCountdownModel.phrase = (
                                    context.getString(R.string.until_space)
                                            + anniversary + context.getString(R.string.th_anniversary_space)
                                            + countdownModel.phrase
                            )
                        }
                    }
                }
            }
        }

        /**
         * Returns the number of the next anniversary. It starts from the difference between the
         * two getYear values and adds one when this year's occurrence has already passed. Example:
         * a year difference of 20 stays 20 if the month, day and time have not yet come round this
         * year, and becomes 21 if they have.
         */
        fun processAnniversary(
                currentCalendar: Calendar,
                countdownCalendar: Calendar
        ): Int {
            var anniversary: Int = currentCalendar.year - countdownCalendar.year
            // Calendar.getTime returns a new Date, so setting its year below leaves
            // countdownCalendar as it was.
            val currentDate: Date = currentCalendar.getTime()
            val countdownDate: Date = countdownCalendar.getTime()
            // Only the year is replaced, so the day, month and time of the original date decide
            // whether currentDate is after it. The deprecated Date.year counts from 1900 on both
            // sides, so the assignment stays consistent.
            countdownDate.year = currentDate.year
            // Strict after: at the exact anniversary instant the count is not incremented yet.
            if (currentDate.after(
                            countdownDate
                    )
            ) {
                ++anniversary
            }
            return anniversary
        }

        /**
         * Returns the smallest per-model interval, capped at 1000 ms. An empty list therefore
         * gives 1000.
         */
        fun calculateMinCountDownInterval(mainCountdownModelList: List<MainCountdownModel>): Long {
            var result: Long = 1000L
            for (mainCountdownModel in mainCountdownModelList) {
                val minCountDownIntervalFromModel: Long = calculateMinCountDownInterval(mainCountdownModel.countdownModel)
                if (minCountDownIntervalFromModel < result) {
                    result = minCountDownIntervalFromModel
                }
            }
            return result
        }

        /**
         * Starts at BASE_COUNTDOWN_MILLIS and only lowers it. The result is never above 1000 ms.
         */
        fun calculateMinCountDownInterval(countdownModel: CountdownModel): Long {
            var result: Long = BASE_COUNTDOWN_MILLIS
            val units: Array<CommonConstants.UNIT> = CommonConstants.UNIT.values()
            // the first unit is skipped
            for (i in 1 until units.size) {
                val unit: CommonConstants.UNIT = units[i]
                if (isUnitSelected(countdownModel, unit)) {
                    when (unit.ordinal) {
                        // For ordinal 8, the interval is 60000 ms divided by unitValue using
                        // integer division. Example: unitValue 120 gives 500 ms, and unitValue 0
                        // or below is skipped so there is no division by zero.
                        8 -> {
                            // unitValue is stored as a Number and read here as an Int, so the
                            // division stays integer division.
                            if (countdownModel.unitValue.toInt() > 0) {
                                val millis: Long = (60000 / countdownModel.unitValue.toInt()).toLong()
                                if (millis < result) {
                                    result = millis
                                }
                            }
                        }

                        in 1..7 -> {
                            if (BASE_COUNTDOWN_MILLIS < result) {
                                result = BASE_COUNTDOWN_MILLIS
                            }
                        }
                    }
                }
            }
            return result
        }

        /**
         * Formats with SimpleDateFormat in the default locale and time zone. Returns the weekday,
         * month, day and year as the first value and a 12-hour time with an AM/PM marker as the
         * second.
         */
        fun processTopBarDateTimeString(date: Date): Pair<String, String> {
            val dateString: String = SimpleDateFormat("EEE, MMM d, yyyy").format(date)
            val simpleDateFormat: String = SimpleDateFormat("hh:mm aaa").format(date)
            return Pair<String, String>(dateString, simpleDateFormat)
        }

        fun addHoursToDate(date: Date, hours: Int): Date {
            // Calendar.HOUR is added through Calendar.add, so the shift rolls over into days, and
            // negative hours move the date backwards.
            return addUnitToDate(date, Calendar.HOUR, hours)
        }

        /**
         * field is a java.util.Calendar field constant. A GregorianCalendar in the default zone
         * does the arithmetic, and a new Date is returned, leaving the input untouched.
         */
        fun addUnitToDate(date: Date, field: Int, value: Int): Date {
            val cal: Calendar = GregorianCalendar()
            cal.setTime(date)
            cal.add(field, value)
            return cal.getTime()
        }

        /**
         * Turns a null or whitespace-only phrase into an empty string so the editor never shows
         * "null" or stray blanks.
         */
        fun populateTitleEditorUiFromCountdownModel(countdownModel: CountdownModel): String {
            val titleText: String? = countdownModel.phrase
            return if (titleText.isNullOrBlank()) {
                ""
            } else {
                titleText
            }
        }

        fun notifyPresenterOfEditTextDoneClicked(
                dbDataSource: DBDataSource,
                countdownModel: CountdownModel,
                titleText: String
        ) {
            // The title is stored as given, even when empty, and saved straight away.
            countdownModel.phrase = titleText
            dbDataSource.saveModel(countdownModel)
        }

        fun notifyPresenterOfTypeEditorConfirmViewOnClick(
                dbDataSource: DBDataSource,
                countdownModel: CountdownModel,
                typeCountSelected: Boolean,
                typeAnniversarySelected: Boolean
        ) {
            // If both flags are true, count wins. If neither is set, typeCountdown keeps its old
            // value but the model is still saved.
            if (typeCountSelected) {
                countdownModel.typeCountdown = true
            } else if (typeAnniversarySelected) {
                countdownModel.typeCountdown = false
            }
            dbDataSource.saveModel(countdownModel)
        }

        fun notifyPresenterOfDateTimeEditorOnClick(
                countdownModel: CountdownModel
        ): Triple<Int, Int, Int> {
            val dateTime = DateTime(countdownModel.countdownDate)
            // Joda months run 1 to 12. The month is returned zero-based to match
            // java.util.Calendar, and notifyPresenterOfTimePickerOnTimeSet adds the 1 back.
            return Triple(dateTime.year, dateTime.monthOfYear - 1, dateTime.dayOfMonth)
        }

        fun notifyPresenterOfTopBarDateTimeSelectionOnClick(
                countdownModel: CountdownModel
        ): Triple<Int, Int, Int> {
            val dateTime: DateTime = DateTime(countdownModel.countdownDate)
            return Triple<Int, Int, Int>(
                    dateTime.year, dateTime.monthOfYear - 1,
                    dateTime.dayOfMonth
            )
        }

        /**
         * Despite being called after the date is set, this returns the hour and minute of the
         * stored countdown date, in the default zone, so the next picker starts from the current
         * time of day.
         */
        fun notifyPresenterOfDatePickerOnDateSet(
                countdownModel: CountdownModel
        ): Pair<Int, Int> {
            val dateTime: DateTime = DateTime(countdownModel.countdownDate)
            return Pair<Int, Int>(dateTime.hourOfDay, dateTime.minuteOfHour)
        }

        fun notifyPresenterOfTimePickerOnTimeSet(
                context: Context, intentForPendingIntentClass: Class<*>,
                reminderNotificationClass: Class<*>, dbDataSource: DBDataSource,
                countdownModel: CountdownModel, year: Int, month: Int,
                day: Int, hour: Int, min: Int
        ) {

            // month arrives zero-based and is shifted to Joda's 1-to-12 range. Seconds and
            // milliseconds are set to zero, and the date is built in the default time zone.
            val dateTime = DateTime(year, month + 1, day, hour, min, 0, 0)
            val date = dateTime.toDate()
            countdownModel.countdownDate = date
            // A future date always switches the model to count mode. A past date keeps whatever
            // typeCountdown was before.
            if (Date().before(countdownModel.countdownDate)) {
                countdownModel.typeCountdown = true
            }

            // Removal is requested after countdownDate has already changed, and adding is
            // requested only after the save, so the reminder code sees the updated model.
            processRemovingCountdownReminderNotificationIfNeeded(context, countdownModel, reminderNotificationClass)
            dbDataSource.saveModel(countdownModel)
            processAddingCountdownReminderNotificationIfNeeded(context, countdownModel, intentForPendingIntentClass, reminderNotificationClass)
        }

        fun notifyPresenterOfReminderDialogConfirmClick(
                context: Context, intentForPendingIntentClass: Class<*>,
                reminderNotificationClass: Class<*>,
                dbDataSource: DBDataSource, countdownModel: CountdownModel,
                rightNumberPickerValue: Int,
                leftNumberPickerValue: Int
        ) {
            // The right picker's value becomes reminderType and the left picker's value becomes
            // reminderValue. Swapping the arguments would swap the two meanings.
            countdownModel.reminderType = rightNumberPickerValue
            countdownModel.reminderValue = leftNumberPickerValue

            // Same remove, save, add order as the date change, so the reminder is rebuilt from the
            // new type and value.
            processRemovingCountdownReminderNotificationIfNeeded(context, countdownModel, reminderNotificationClass)
            dbDataSource.saveModel(countdownModel)
            processAddingCountdownReminderNotificationIfNeeded(context, countdownModel, intentForPendingIntentClass, reminderNotificationClass)
        }

        /**
         * Default tick length in milliseconds. Both interval calculations start from it and treat
         * it as the maximum.
         */
        const val BASE_COUNTDOWN_MILLIS = 1000L

        /*
         * Collects stateless helpers that presenters call to format countdown dates, compute reminder
         * times, edit and reorder countdown lists, keep dragged views on screen, bump usage counters and
         * run premium purchase or restore flows. Most helpers change a CountdownModel or a caller-owned
         * list in place and then persist through DBDataSource.saveModel, so the model the caller holds and
         * the stored copy stay the same. During a RecyclerView drag,
         * notifyPresenterOfItemTouchHelperOnMove only changes the lists in memory, and
         * notifyPresenterOfItemTouchHelperClearView must follow on drop to save the new order. Usage
         * counters and the purchase record live in LocalDataSource, not in the database.
         */
        /**
         * Holds no instance state; every helper sits in the companion object and works only on the
         * arguments passed in.
         */
        /**
         * Companion members are called as CommonPresenterUtils.name(...), so callers never create an
         * instance.
         */

        /**
         * Returns the proper Countdown Date Time for the top bar for the main screen
         */
        fun getCountdownModelDateAndTimeString(countdownModel: CountdownModel): Pair<String, String> {
            // Both parts print the same millisecond value with separate patterns, so the date and
            // the time in the top bar always come from one instant; Joda prints in the default
            // time zone.
            val datePart = DateTimeFormat.forPattern(CommonConstants.TOP_BAR_DATE_PATTERN).print(countdownModel.countdownDate.time)
            val timePart = DateTimeFormat.forPattern(CommonConstants.TOP_BAR_TIME_PATTERN).print(countdownModel.countdownDate.time)
            return Pair(datePart, timePart)
        }

        /**
         * Check what the time would be to run the notification
         *
         * @param interval Interval number
         * @param intervalType ordinal of CommonConstants.ReminderTypes
         * @return the notification time in ms, or -1 if off, unknown or in the past
         */
        fun reminderNotificationOffsetTime(interval: Int, intervalType: Int, date: Date): Long {
            // Assigned exactly once in the when below, so every branch, including the fallback,
            // must set it.
            val reminderNotificationDateTimeInMs: Long
            when (intervalType) {
                // Matches on enum ordinals, so reordering ReminderTypes changes which stored
                // integers map to which offset.
                CommonConstants.ReminderTypes.OFF.ordinal -> {
                    // Will not set the notification
                    reminderNotificationDateTimeInMs = -1
                }
                CommonConstants.ReminderTypes.ON_TIME.ordinal -> {
                    // When the Countdown Date Hits
                    reminderNotificationDateTimeInMs = date.time
                }
                // toLong before multiplying keeps the product in Long; for example, 4 weeks in Int
                // math would be 2,419,200,000, past Int's 2,147,483,647.
                CommonConstants.ReminderTypes.MINUTES_BEFORE.ordinal -> {
                    // Minutes
                    reminderNotificationDateTimeInMs = date.time - (interval.toLong() * 60 * 1000)
                }
                CommonConstants.ReminderTypes.HOURS_BEFORE.ordinal -> {
                    // Hours
                    reminderNotificationDateTimeInMs = date.time - (interval.toLong() * 60 * 60 * 1000)
                }
                // Example: interval 2 gives 2 × 86,400,000 = 172,800,000 ms, so the reminder fires
                // two days before date.
                CommonConstants.ReminderTypes.DAYS_BEFORE.ordinal -> {
                    // Days
                    reminderNotificationDateTimeInMs = date.time - (interval.toLong() * 24 * 60 * 60 * 1000)
                }
                CommonConstants.ReminderTypes.WEEKS_BEFORE.ordinal -> {
                    // Weeks
                    reminderNotificationDateTimeInMs = date.time - (interval.toLong() * 7 *  24 * 60 * 60 * 1000)
                }
                else -> {
                    // Does Not Match Anything
                    reminderNotificationDateTimeInMs = -1
                }
            }
            // Any time already behind the current clock collapses to -1, so callers only need to
            // check for -1; the OFF and unknown branches already hold -1 and fall into the same
            // result.
            return if (reminderNotificationDateTimeInMs < Date().time) {
                // The time was set for the past
                -1
            } else {
                reminderNotificationDateTimeInMs
            }
        }

        /**
         * Notify the Count List Presenter of the item delete at index
         */
        fun notifyPresenterOfCountdownListItemDeleteAtPosition(context: Context, reminderNotificationClass: Class<*>, dbDataSource: DBDataSource, drawerListCountdownModelList: ArrayList<DrawerCountdownModel>, position: Int) {
            // The model is read before removeAt because afterward the index points at the next
            // item; an out-of-range position throws here, before anything is removed or deleted.
            val drawerCountdownModel = drawerListCountdownModelList[position]
            drawerListCountdownModelList.removeAt(position)
            // The list, the database and the reminder are updated in that order, and the caller
            // must refresh its adapter, because only the list object is changed here.
            dbDataSource.deleteModel(drawerCountdownModel.countdownModel)
            // Hands the deleted model and the receiver class to
            // processRemovingCountdownReminderNotificationIfNeeded so a pending reminder for it
            // can be dropped.
            processRemovingCountdownReminderNotificationIfNeeded(context, drawerCountdownModel.countdownModel, reminderNotificationClass)
        }

        /**
         * RecyclerView Drag Event for clearing the view (dropping the item)
         */
        fun notifyPresenterOfItemTouchHelperClearView(dbDataSource: DBDataSource, drawerListCountdownModelList: ArrayList<DrawerCountdownModel>) {
            // Saves every item, not just the moved ones, so all countdownOrder values changed by
            // earlier onMove calls reach the database once the drag ends.
            for (drawerCountdownModel in drawerListCountdownModelList) {
                dbDataSource.saveModel(drawerCountdownModel.countdownModel)
            }
        }

        /**
         * RecyclerView Drag Event for moving the view (once it is dragging)
         */
        fun notifyPresenterOfItemTouchHelperOnMove(drawerListCountdownModelList: ArrayList<DrawerCountdownModel>, mainCountdownModelList: ArrayList<MainCountdownModel>, firstViewHolderPosition: Int, secondViewHolderPosition: Int): ArrayList<DrawerCountdownModel> {
            // Any exception, such as an index outside either list, is swallowed and the list is
            // returned anyway; if it occurs partway, the drawer list may already be swapped while
            // the main list is not.
            try {
                // Get Model Positions
                val drawerFromPositionCountdownModel = drawerListCountdownModelList[firstViewHolderPosition]
                val drawerToPositionCountdownModel = drawerListCountdownModelList[secondViewHolderPosition]
                // Both orders are read before either is written, so the swap does not lose a
                // value.
                val drawerTempCountDownOrderFrom = drawerFromPositionCountdownModel.countdownModel.countdownOrder
                val drawerTempCountDownOrderTo = drawerToPositionCountdownModel.countdownModel.countdownOrder
                // Example: orders 0 and 3 at positions 0 and 3 become 3 and 0, so a later
                // ClearView save stores the new order.
                drawerToPositionCountdownModel.countdownModel.countdownOrder = drawerTempCountDownOrderFrom
                drawerFromPositionCountdownModel.countdownModel.countdownOrder = drawerTempCountDownOrderTo

                // Update In List
                drawerListCountdownModelList[firstViewHolderPosition] = drawerToPositionCountdownModel
                // After this, position slots and countdownOrder values agree again, matching the
                // swap of the two items.
                drawerListCountdownModelList[secondViewHolderPosition] = drawerFromPositionCountdownModel

                // Get Model Positions
                val mainFromPositionCountdownModel = mainCountdownModelList[firstViewHolderPosition]
                // The main-screen list is indexed with the same positions as the drawer list, so
                // both lists must hold the countdowns in the same order.
                val mainToPositionCountdownModel = mainCountdownModelList[secondViewHolderPosition]
                val mainTempCountDownOrderFrom = mainFromPositionCountdownModel.countdownModel.countdownOrder
                val mainTempCountDownOrderTo = mainToPositionCountdownModel.countdownModel.countdownOrder
                mainFromPositionCountdownModel.countdownModel.countdownOrder = mainTempCountDownOrderTo
                mainToPositionCountdownModel.countdownModel.countdownOrder = mainTempCountDownOrderFrom

                // Update In List
                mainCountdownModelList[firstViewHolderPosition] = mainToPositionCountdownModel
                // Swapping list entries here keeps the main screen in the same order as the
                // drawer.
                mainCountdownModelList[secondViewHolderPosition] = mainFromPositionCountdownModel
            } catch (e: Exception) {
                // Ignored
            }
            // Returns the same list object it was given, now changed in place.
            return drawerListCountdownModelList
        }

        /**
         * Takes the index of the last item, and adds one to that order number
         */
        fun generateNextCountdownOrderNumber(dbDataSource: DBDataSource): Int {
            // The size equals the last zero-based index plus one; with 3 stored countdowns, the
            // next order is 3.
            return dbDataSource.getAllCountdowns().size
        }

        /**
         * Save the Slideshow Style to the presented model
         */
        fun notifyPresenterOfSlideshowStyleDialogConfirmClick(dbDataSource: DBDataSource, countdownModel: CountdownModel, slideshowStyleNumberPickerValue: Int) {
            // Changes the caller's model first, so the UI already sees the new style before the
            // save finishes.
            countdownModel.slideshowStyle = slideshowStyleNumberPickerValue
            dbDataSource.saveModel(countdownModel)
        }

        /**
         * Save the Slideshow Photo Timer (transition speed) to the presented model
         */
        fun notifyPresenterOfSlideshowPhotoTimerDialogConfirmClick(dbDataSource: DBDataSource, countdownModel: CountdownModel, slideshowPhotoTimerNumberPickerValue: Int) {
            // The number picker value is stored as transitionSpeed unchanged, with no unit
            // conversion.
            countdownModel.transitionSpeed = slideshowPhotoTimerNumberPickerValue
            dbDataSource.saveModel(countdownModel)
        }

        /**
         * Save the SlideShow Toggle Switch value
         */
        fun notifyPresenterOfSlideshowEditorConfirmViewOnClick(dbDataSource: DBDataSource, countdownModel: CountdownModel, slideshowToggleSwitchStatus: Boolean) {
            // Only the toggle flag changes; the style and the speed set by the other dialogs stay
            // as they were.
            countdownModel.isSlideShowEnabled = slideshowToggleSwitchStatus
            dbDataSource.saveModel(countdownModel)
        }

        /**
         * Adjust the position for the TextViews on the Main Presenter (Unit & Phrase)
         *
         * @return Pair<XPosition, YPosition>
         */
        fun notifyPresenterOfUnitAndPhraseDrop(context: Context, dbDataSource: DBDataSource?, countdownModel: CountdownModel?, unitAndPhraseXPosition: Float, unitAndPhraseYPosition: Float, initialUnitAndPhraseXPosition: Float, initialUnitAndPhraseYPosition: Float, currentXLocation: Float, currentYLocation: Float, mainCountdownWidth: Int, mainCountdownHeight: Int, isDeviceInLandscapeMode: Boolean): Pair<Float, Float> {
            // Adds the drag delta to the last saved spot; current 100, initial 50, dropped at 80
            // gives 130.
            val newXLocation = currentXLocation + (unitAndPhraseXPosition - initialUnitAndPhraseXPosition)
            val newYLocation = currentYLocation + (unitAndPhraseYPosition - initialUnitAndPhraseYPosition)
            // The raw position is clamped before anything is saved, so a stored coordinate always
            // lies inside the screen bounds used by adjustLocationForVisibility.
            val (correctedXPosition, correctedYPosition) = adjustLocationForVisibility(context, newXLocation, newYLocation, mainCountdownWidth, mainCountdownHeight, isDeviceInLandscapeMode)

            // Save Info to Model
            if (countdownModel != null) {
                // Landscape and portrait positions are kept apart, so a drop in one orientation
                // leaves the other's layout alone.
                if (isDeviceInLandscapeMode) {
                    countdownModel.x_Landscape = correctedXPosition
                    countdownModel.y_Landscape = correctedYPosition
                } else {
                    countdownModel.x_Portrait = correctedXPosition
                    countdownModel.y_Portrait = correctedYPosition
                }
                // With a null data source, the model is still updated in memory but nothing is
                // saved.
                if (dbDataSource != null) {
                    dbDataSource.saveModel(countdownModel)
                }
            }

            // Set Unit And Phrase Position
            return Pair(correctedXPosition, correctedYPosition)
        }

        /**
         * Callback for onDragHandlerEnded
         */
        fun notifyPresenterOfOnDragHandlerEnded(context: Context, dbDataSource: DBDataSource?, countdownModel: CountdownModel?, desiredNewXLocation: Float, desiredNewYLocation: Float, mainCountdownWidth: Int, mainCountdownHeight: Int, isDeviceInLandscapeMode: Boolean): Pair<Float, Float> {
            // Keep the view inside the visible area
            val (correctedXPosition, correctedYPosition) = adjustLocationForVisibility(context, desiredNewXLocation, desiredNewYLocation, mainCountdownWidth, mainCountdownHeight, isDeviceInLandscapeMode)

            // Save Info to Model
            if (countdownModel != null) {
                // Same orientation split and save rule as notifyPresenterOfUnitAndPhraseDrop, but
                // the caller passes the final target position directly instead of a delta.
                if (isDeviceInLandscapeMode) {
                    countdownModel.x_Landscape = correctedXPosition
                    countdownModel.y_Landscape = correctedYPosition
                } else {
                    countdownModel.x_Portrait = correctedXPosition
                    countdownModel.y_Portrait = correctedYPosition
                }
                // The corrected pair is returned whether or not a save took place.
                if (dbDataSource != null) {
                    dbDataSource.saveModel(countdownModel)
                }
            }

            // Update the Presenter View
            return Pair(correctedXPosition, correctedYPosition)
        }

        /**
         * Test all dragged locations/boundaries
         *
         * @return Pair<XPosition, YPosition>
         */
        private fun adjustLocationForVisibility(context: Context, desiredNewXLocation: Float, desiredNewYLocation: Float, mainCountdownLayoutWidth: Int, mainCountdownLayoutHeight: Int, isLandscapeMode: Boolean): Pair<Float, Float> {
            // Local Vars
            var maxWidth = CommonConstants.DISPLAY_WIDTH
            // Starts from the display size held in CommonConstants and swaps the two values for
            // landscape below.
            var maxHeight = CommonConstants.DISPLAY_HEIGHT
            // The bottom menu height is taken off the usable height, so a view can never be
            // dropped behind the menu.
            val bannerHeight = context.resources.getDimension(R.dimen.activity_main_bottom_menu_height)
            var correctedXPosition = desiredNewXLocation
            var correctedYPosition = desiredNewYLocation

            // Set Boundaries
            if (isLandscapeMode) {
                // In landscape the width and height are swapped, so the horizontal limit uses
                // DISPLAY_HEIGHT.
                maxWidth = CommonConstants.DISPLAY_HEIGHT
                maxHeight = CommonConstants.DISPLAY_WIDTH
            }

            // X Position Checks
            if (correctedXPosition < 0) {
                // The low bound is checked first, so a negative value is pinned to 0 and never
                // reaches the right-edge clamp.
                correctedXPosition = 0f
            } else if ((correctedXPosition + mainCountdownLayoutWidth) > maxWidth) {
                // Example: maxWidth 1080, layout width 400, x 900 gives 1300 > 1080, so x becomes
                // 680 and the right edge touches the screen edge.
                correctedXPosition = (maxWidth - mainCountdownLayoutWidth).toFloat()
            }

            // Y Position Checks
            if (correctedYPosition < 0) {
                correctedYPosition = 0f
            } else if ((correctedYPosition + mainCountdownLayoutHeight) > (maxHeight - bannerHeight)) {
                // Example: maxHeight 1920, banner 150, layout height 300, y 1600 gives 1900 >
                // 1770, so y becomes 1470.
                correctedYPosition = ((maxHeight - bannerHeight) - mainCountdownLayoutHeight).toFloat()
            }

            return Pair(correctedXPosition, correctedYPosition)
        }

        /**
         * Check if Auto Text Resize is needed from the appropriate model views in the RecyclerView
         */
        fun processAutoTextResizeFlagIfNeeded(mainCountdownModelList: ArrayList<MainCountdownModel>, mainCountdownModelWithUnitChanges: MainCountdownModel?) {
            // Only sets flags to true; clearing resetTextSizeNeeded is left to whoever consumes
            // it.
            for (model in mainCountdownModelList) {
                // Items are matched by database _id rather than by object identity, so a copy of
                // the changed model still matches; a null argument leaves every item unchanged.
                if ((mainCountdownModelWithUnitChanges != null) && (model.countdownModel._id == mainCountdownModelWithUnitChanges.countdownModel._id)) {
                    model.resetTextSizeNeeded = true
                }
            }
        }

        /**
         * Notify the Main Presenter that onCreate is Completed - Adds (1)
         */
        fun notifyPresenterOfMainPresenterOnCreateCompleted(localDataSource: LocalDataSource) {
            // Read then write through LocalDataSource, so each call raises the stored count by
            // exactly one.
            localDataSource.mainActivityCreateCount = localDataSource.mainActivityCreateCount + 1
        }

        /**
         * Increase the main activity start counter by one
         */
        fun processMainActivityStartCount(localDataSource: LocalDataSource) {
            // Counts starts separately from creates, so the two numbers can differ.
            localDataSource.mainActivityStartCount = localDataSource.mainActivityStartCount + 1
        }

        /**
         * Increase the created countdown counter by one when the user creates one
         */
        fun processTotalNewCountdownCreatedCount(localDataSource: LocalDataSource) {
            // Call once per new countdown, not per save, or the total overcounts.
            localDataSource.totalNewCountdownCreatedCount = localDataSource.totalNewCountdownCreatedCount + 1
        }

        /**
         * Convert a Date String object to Date (Special Format)
         */
        fun convertCountdownLocationModelDateString(countdownDate: String?): Date {
            return try {
                // A null string fails the !! check, and a string that doesn't fit the pattern
                // fails to parse; both are caught below.
                return SimpleDateFormat(CommonConstants.COUNTDOWN_LOCATION_MODEL_DATE_PATTERN).parse(countdownDate!!)!!
            } catch (e: Exception) {
                // Any failure falls back to the current time instead of throwing, so callers
                // always get a Date.
                Date()
            }
        }

        /**
         * Purchase Flow for Premium
         */
        fun initiatePurchaseFlowForPremium(activity: Activity, billingSource: BillingSource, localDataSource: LocalDataSource, purchasesAndRestoreListener: BillingSource.PurchasesAndRestoreListener) {
            // Turns the billing callback into the restore listener's shape and keeps a local copy
            // of a successful purchase before telling the listener.
            billingSource.initiatePurchaseFlowForPremium(activity, object: BillingSource.PurchasesListener {
                override fun onError() {
                    // Notify Listener
                    purchasesAndRestoreListener.onError()
                }

                override fun onSuccess(purchaseModelList: List<PurchaseModel>) {
                    // If one is purchased, store it locally and return it
                    val purchaseModelObject = purchaseModelList.firstOrNull()
                    // Only the first purchase in the list is kept; an empty list counts as an
                    // error.
                    if (purchaseModelObject != null) {
                        localDataSource.setPurchaseModelObject(purchaseModelObject)
                        purchasesAndRestoreListener.onSuccess(purchaseModelObject)
                    } else {
                        // The listener hears onError both for a billing failure and for a
                        // successful call that returned no purchases.
                        purchasesAndRestoreListener.onError()
                    }
                }
            })
        }

        /**
         * Check the Play Store for a purchase
         */
        fun purchaseRestoreFromPlayStore(localDataSource: LocalDataSource, billingSource: BillingSource, purchasesAndRestoreListener: BillingSource.PurchasesAndRestoreListener?) {
            // The query is started from a background executor task, so this call returns at once
            // and results arrive only through the listener.
            DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute {
                // The listener is nullable, so a restore with no listener still saves a found
                // purchase locally.
                billingSource.queryPurchasesFromGoogle(object: BillingSource.PurchasesListener {
                    override fun onError() {
                        // Notify Listener
                        purchasesAndRestoreListener?.onError()
                    }

                    override fun onSuccess(purchaseModelList: List<PurchaseModel>) {
                        // If one is purchased, store it locally and return it
                        val purchaseModelObject = purchaseModelList.firstOrNull()
                        // Same first-only rule as the purchase flow: the first purchase is saved,
                        // and an empty result is reported as an error.
                        if (purchaseModelObject != null) {
                            localDataSource.setPurchaseModelObject(purchaseModelObject)
                            purchasesAndRestoreListener?.onSuccess(purchaseModelObject)
                        } else {
                            purchasesAndRestoreListener?.onError()
                        }
                    }
                })
            }
        }

        /**
         * Build the more info string for the current account
         */
        fun generateFollowersAndLocationString(followersCount: Int, customLocation: String): String {
            // Local Vars
            var userDescription = ""

            // Configure String
            if (followersCount != -1 && customLocation.isNotBlank()) {
                // The pattern from CommonConstants decides the decimal places shown.
                val df = DecimalFormat(CommonConstants.FOLLOWERS_FORMAT_PATTERN)
                // Followers are shown in thousands; 12500 becomes 12.5 before formatting, giving
                // "12.5K followers in ...".
                val userFollowerString = df.format((followersCount / 1000.0))
                userDescription = "${userFollowerString}K followers in $customLocation"
            }
            return userDescription
        }

        /**
         * Handles the logic to show the edit menu for each countdown view in the list
         */
        fun processCountdownListEditMode(countdownModelList: ArrayList<DrawerCountdownModel>, editModeIsOn: Boolean): ArrayList<DrawerCountdownModel> {
            // Every item receives the same flag, so edit mode is all or nothing across the list.
            if (editModeIsOn) {
                for (model in countdownModelList) {
                    model.editMode = true
                }
            } else {
                for (model in countdownModelList) {
                    model.editMode = false
                }
            }
            // Returns the same list, changed in place, for chaining into the adapter.
            return countdownModelList
        }

        /**
         * Notify Presenter to Disable Slideshow Mode
         */
        fun notifyPresenterToDisableSlideshowMode(dbDataSource: DBDataSource, countdownModel: CountdownModel) {
            // Only the enabled flag is cleared; style and transition speed stay, so turning the
            // slideshow back on restores them.
            countdownModel.isSlideShowEnabled = false
            dbDataSource.saveModel(countdownModel)
        }

        /**
         * Save the Music Uri to the model
         */
        fun notifyPresenterOfSaveMusicUri(dbDataSource: DBDataSource, countdownModel: CountdownModel, musicUri: String) {
            // The URI string is stored as given, with no check that it resolves.
            countdownModel.musicUri = musicUri
            dbDataSource.saveModel(countdownModel)
        }

        /**
         * Save the Music Title to the model
         */
        fun notifyPresenterOfSaveMusicTitle(dbDataSource: DBDataSource, countdownModel: CountdownModel, musicTitle: String) {
            // The title is saved separately from the URI, so callers must make both calls to keep
            // them paired.
            countdownModel.musicTitle = musicTitle
            dbDataSource.saveModel(countdownModel)
        }

        /*
         * Shared presenter helpers that create default or randomized countdowns, toggle and save countdown
         * flags, step slideshow positions with wrap-around, preload Glide images near the last viewed
         * countdown, and refresh reminder notifications. Persistent state lives only in DBDataSource and
         * LocalDataSource, which callers pass in; these functions keep none of their own. Creating a
         * countdown saves its image model first, so the id that saveModel returns can be stored on the
         * countdown before the countdown itself is saved. Reminder refresh is packaged as a Runnable that
         * clears a shared atomic flag once it has walked every upcoming countdown.
         */
        /**
         * Every function sits in the companion object, so callers use them without an instance.
         */

        /**
         * Forces auto play on and persists at once, whatever the model held before.
         */
        fun notifyPresenterOfSaveMusicPlayOnStart(
            dbDataSource: DBDataSource, countdownModel: CountdownModel
        ) {
            countdownModel.shouldAutoPlay = true

            dbDataSource.saveModel(countdownModel)
        }

        /**
         * Both flags come straight from the music editor's controls and are written together in a
         * single save.
         */
        fun notifyPresenterOfMusicEditorConfirmViewOnClick(
            dbDataSource: DBDataSource,
            countdownModel: CountdownModel,
            playOnStartSwitchStatus: Boolean,
            musicPlayStatus: Boolean
        ) {
            countdownModel.shouldAutoPlay = playOnStartSwitchStatus
            countdownModel.musicPlayStatus = musicPlayStatus

            dbDataSource.saveModel(countdownModel)
        }

        /**
         * Returns a non-empty id only on the very first call for this LocalDataSource; later calls
         * return "".
         */
        fun processInitialLaunchIfNeeded(
            localDataSource: LocalDataSource,
            mainCountdownModelList: ArrayList<MainCountdownModel>
        ): String {
            var countdownId = ""

            if (!localDataSource.hasPassedInitialLaunch) {
                // The flag is set before the list is read, so an empty list still ends the first
                // launch, and that first call then yields "".
                localDataSource.hasPassedInitialLaunch = true

                countdownId =
                    mainCountdownModelList.firstOrNull()?.countdownModel?._id
                        ?: ""
            }

            return countdownId
        }

        /**
         * Builds the fixed first countdown, with the target date, units, phrase and image chosen
         * by CommonConstants.appType, and saves it and its image model.
         */
        fun generateInitialDefaultCountdownAndSaveIntoDB(
            context: Context,
            dbDataSource: DBDataSource,
            packageName: String,
            drawableResourceList: List<Int>,
            fontColor: Int,
            backgroundColor: Int,
            xPortrait: Int,
            yPortrait: Int
        ): CountdownModel {
            val defaultCountdownModel = dbDataSource.createNewCountdownModel()

            val tempCalainstance: Calendar = Calendar.getInstance()
            val tempDate = Date()

            tempCalainstance.time = tempDate

            // BABY apps count down nine months and every other type one year. For example, a BABY
            // app run at 14:30 on the 15th of a month gets a target nine months later on the 15th,
            // moved to midnight by the lines below.
            if (CommonConstants.appType == CommonConstants.AppType.BABY) {
                tempCalainstance.add(Calendar.MONTH, 9)
            } else {
                tempCalainstance.add(Calendar.YEAR, 1)
            }

            // Zeroing every field below the day puts the target at the start of that day in the
            // device's time zone.
            tempCalainstance[Calendar.HOUR_OF_DAY] = 0
            tempCalainstance[Calendar.MINUTE] = 0
            tempCalainstance[Calendar.SECOND] = 0
            tempCalainstance[Calendar.MILLISECOND] = 0

            defaultCountdownModel.countdownDate = tempCalainstance.time

            // generateNextCountdownOrderNumber gives the position used elsewhere to sort
            // countdowns, as in processMainActivityGlideImagesPreload.
            defaultCountdownModel.countdownOrder =
                generateNextCountdownOrderNumber(dbDataSource)

            // The default countdown always shows the same four units.
            setUnitSelected(defaultCountdownModel, CommonConstants.UNIT.MONTH)
            setUnitSelected(defaultCountdownModel, CommonConstants.UNIT.DAY)
            setUnitSelected(defaultCountdownModel, CommonConstants.UNIT.HOUR)
            setUnitSelected(defaultCountdownModel, CommonConstants.UNIT.SECOND)

            defaultCountdownModel.x_Portrait = xPortrait
            defaultCountdownModel.y_Portrait = yPortrait

            defaultCountdownModel.fontColor = fontColor
            defaultCountdownModel.backgroundColor = backgroundColor

            //now add phrase
            defaultCountdownModel.phrase =
                when (CommonConstants.appType) {
                    CommonConstants.AppType.BABY -> "our baby's birth"
                    CommonConstants.AppType.WEDDING -> "our wedding"
                    CommonConstants.AppType.BIRTHDAY -> "Sally Sunflowr"
                    CommonConstants.AppType.COUNTDOWN -> "my event"
                    CommonConstants.AppType.UNKNOWN -> ""
                }

            defaultCountdownModel.countdownDate = tempCalainstance.time

            //now add image data
            val tempImageObjectIDs: ArrayList<String> = ArrayList()

            // The image model must be saved before the countdown, because saveModel returns the id
            // the countdown stores as both its selected image and its only image id.
            val tempImageModel = dbDataSource.createNewImageModel()
            tempImageModel.stockPhotoName =
                getDefaultImageName(
                    context,
                    packageName,
                    drawableResourceList
                )

            val createImageModelObjectId =
                dbDataSource.saveModel(tempImageModel)

            tempImageObjectIDs.add(createImageModelObjectId)

            defaultCountdownModel.selectedImageObjectID = createImageModelObjectId
            defaultCountdownModel.imageObjectIDs = tempImageObjectIDs

            // Saved last, so the stored countdown already holds the image id.
            dbDataSource.saveModel(defaultCountdownModel)

            return defaultCountdownModel
        }

        /**
         * Like generateInitialDefaultCountdownAndSaveIntoDB, but the units, font and stock image
         * are chosen at random.
         */
        fun generateNewCountdownAndSaveIntoDB(
            context: Context,
            dbDataSource: DBDataSource,
            packageName: String,
            drawableResourceList: List<Int>,
            fontColor: Int,
            backgroundColor: Int,
            xPortrait: Int,
            yPortrait: Int
        ): CountdownModel {
            val defaultCountdownModel = dbDataSource.createNewCountdownModel()

            val tempCalainstance: Calendar = Calendar.getInstance()
            val tempDate = Date()

            tempCalainstance.time = tempDate

            // Here the nine-month rule depends on the package name rather than on appType, while
            // the phrase below still follows appType.
            if (packageName.contains("babycountdown")) {
                tempCalainstance.add(Calendar.MONTH, 9)
            } else {
                tempCalainstance.add(Calendar.YEAR, 1)
            }

            tempCalainstance[Calendar.HOUR_OF_DAY] = 0
            tempCalainstance[Calendar.MINUTE] = 0
            tempCalainstance[Calendar.SECOND] = 0
            tempCalainstance[Calendar.MILLISECOND] = 0

            defaultCountdownModel.countdownDate = tempCalainstance.time

            defaultCountdownModel.countdownOrder =
                generateNextCountdownOrderNumber(dbDataSource)

            // nextRandomly is between 1 and 7, and the inclusive range 0..nextRandomly runs
            // nextRandomly + 1 times. For example, 3 gives four calls to setUnitSelected, so two
            // to eight drawn units are passed in.
            val nextRandomly = (1..7).random()

            for (i in 0..nextRandomly) {
                setUnitSelected(
                    defaultCountdownModel,
                    generateRandomlySelectedUnit()
                )
            }

            defaultCountdownModel.x_Portrait = xPortrait
            defaultCountdownModel.y_Portrait = yPortrait

            // Stores an index into CommonConstants.FontName, not a font resource.
            defaultCountdownModel.fontFamily = randomlySelectFont()

            defaultCountdownModel.fontColor = fontColor
            defaultCountdownModel.backgroundColor = backgroundColor

            //now add phrase
            defaultCountdownModel.phrase =
                when (CommonConstants.appType) {
                    CommonConstants.AppType.BABY -> "our baby's birth"
                    CommonConstants.AppType.WEDDING -> "our wedding"
                    CommonConstants.AppType.BIRTHDAY -> "Sally Sunflowr"
                    CommonConstants.AppType.COUNTDOWN -> "my event"
                    CommonConstants.AppType.UNKNOWN -> ""
                }

            defaultCountdownModel.countdownDate = tempCalainstance.time

            //now add image data
            val tempImageObjectIDs: ArrayList<String> = ArrayList()

            val tempImageModel = dbDataSource.createNewImageModel()
            tempImageModel.stockPhotoName =
                randomlySelectDefaultImageName(
                    context,
                    packageName,
                    drawableResourceList
                )

            // As in the default path, the image is saved first so its returned id can go on the
            // countdown.
            val createImageModelObjectId =
                dbDataSource.saveModel(tempImageModel)

            tempImageObjectIDs.add(createImageModelObjectId)

            defaultCountdownModel.selectedImageObjectID = createImageModelObjectId
            defaultCountdownModel.imageObjectIDs = tempImageObjectIDs

            dbDataSource.saveModel(defaultCountdownModel)

            return defaultCountdownModel
        }

        /**
         * Picks one drawable uniformly and returns its resource entry name. Random.nextInt(0,
         * size) throws IllegalArgumentException when drawableResourceList is empty.
         */
        fun randomlySelectDefaultImageName(
            context: Context,
            packageName: String,
            drawableResourceList: List<Int>
        ): String {
            return context.resources.getResourceEntryName(
                drawableResourceList[Random.nextInt(0, drawableResourceList.size)]
            )
        }

        fun getDefaultImageName(
            context: Context,
            packageName: String,
            drawableResourceList: List<Int>
        ): String {
            // Fixed positions per app type. drawableResourceList must therefore hold at least nine
            // entries for BIRTHDAY, seven for BABY and five for COUNTDOWN or WEDDING, or the
            // lookup throws IndexOutOfBoundsException.
            val index = when (CommonConstants.appType) {
                CommonConstants.AppType.BABY -> 6
                CommonConstants.AppType.BIRTHDAY -> 8
                CommonConstants.AppType.COUNTDOWN -> 4
                CommonConstants.AppType.WEDDING -> 4
                CommonConstants.AppType.UNKNOWN -> 0
            }

            return context.resources.getResourceEntryName(
                drawableResourceList[index]
            )
        }

        /**
         * Returns 0 to count − 1; with five FontName values it returns 0 through 4.
         */
        fun randomlySelectFont(): Int {
            return (0 until CommonConstants.FontName.values().size).random()
        }

        /**
         * Sets typeCountdown to true and persists it.
         */
        fun notifyPresenterOfCountUpSelected(dbDataSource: DBDataSource, countdownModel: CountdownModel) {
            countdownModel.typeCountdown = true

            dbDataSource.saveModel(
                countdownModel
            )
        }

        /**
         * Sets typeCountdown to false and persists it.
         */
        fun notifyPresenterOfAnniversarySelected(dbDataSource: DBDataSource, countdownModel: CountdownModel) {
            countdownModel.typeCountdown = false

            dbDataSource.saveModel(
                countdownModel
            )
        }

        /**
         * Moves to position + 1 and wraps to index 0 when that falls outside the list. With three
         * items, position 2 gives 3, which is out of range, so the result is the first item's
         * originalImageModel paired with 0. An empty list gives (null, 0).
         */
        fun processNextSlideShowMainBackgroundModelList(
            mainBackgoundModelList: List<MainBackgroundModel>, position: Int
        ): Pair<ImageModel?, Int> {
            val maxSize = mainBackgoundModelList.size
            val tempPosition = position + 1

            // Also catches negative input: a position of −2 gives −1, which wraps to 0.
            if (!(tempPosition >= 0 && tempPosition < maxSize)) {
                return Pair(mainBackgoundModelList.firstOrNull()?.originalImageModel, 0)
            }

            return Pair(mainBackgoundModelList[tempPosition].originalImageModel, tempPosition)
        }

        /**
         * Same wrap-around rule as processNextSlideShowMainBackgroundModelList, but it returns the
         * ImageModel itself.
         */
        fun processNextSlideShowFromImageModelList(
            imageModelList: List<ImageModel>, position: Int
        ): Pair<ImageModel?, Int> {
            val maxSize = imageModelList.size
            val tempPosition = position + 1

            if (!(tempPosition >= 0 && tempPosition < maxSize)) {
                return Pair(imageModelList.firstOrNull(), 0)
            }

            return Pair(imageModelList[tempPosition], tempPosition)
        }

        /**
         * Changes the given models in place and persists nothing; saving is left to the caller.
         */
        fun processMainBottomMenuChange(
            mainCountdownModelList: List<MainCountdownModel>, mainBottomMenuIsHiddenBoolean: Boolean
        ) {
            mainCountdownModelList.forEach {
                it.bottomMenuBarIsHidden = mainBottomMenuIsHiddenBoolean
            }
        }

        // Preloads the images of up to three countdowns, starting one before the last viewed countdown
        fun processMainActivityGlideImagesPreload(
            context: Context,
            dbDataSource: DBDataSource, localDataSource: LocalDataSource
        ) {
            val lastViewedId = localDataSource.lastViewedCountdownId

            // Sorting by countdownOrder matches the order in which countdowns are shown, so
            // neighbouring indices are neighbouring countdowns.
            val getAllList = dbDataSource.getAllCountdowns()
            if (getAllList.size > 1) {
                getAllList.sortBy { it.countdownOrder.toInt() }
            }

            // When lastViewedId matches no countdown this is −1, so the scan below starts at −2,
            // skips the negative indices and begins from the first countdown.
            var tempPosition = getAllList.indexOfLast {
                it._id == lastViewedId
            }

            val maxSize = getAllList.size
            var count = 0

            // Begins one before the last viewed countdown and walks forward until three preloads
            // succeed or the list ends. With five countdowns and the last viewed at index 2, it
            // checks 1, 2, 3 and 4, stopping early once three have been preloaded.
            var index = tempPosition - 1
            while (count < 3 && index < maxSize) {
                if (index >= 0 && index < getAllList.size) {
                    val oneCountdownModel = getAllList[index]
                    // Only each countdown's first image id is considered, which is not necessarily
                    // its selected image.
                    val tempImageId =
                        oneCountdownModel
                            .imageObjectIDs
                            .firstOrNull()

                    if (tempImageId != null) {
                        val tempImageModel = dbDataSource.getImageModelWithId(tempImageId)

                        val tempBool =
                            processGlidePreloadIfNeeded(
                                context,
                                tempImageModel
                            )

                        // Countdowns whose image is a stock photo do not use up any of the three
                        // preload slots, so the scan keeps going past them.
                        if (tempBool) {
                            count++
                        }
                    }
                }

                index++
            }
        }

        // Only images without a stock photo name are preloaded
        private fun processGlidePreloadIfNeeded(
            applicationContext: Context,
            imageModel: ImageModel
        ): Boolean {
            // Only models with a blank stockPhotoName reach Glide; for the others this returns
            // false and loads nothing.
            if (imageModel.stockPhotoName.isBlank()) {
                // Size, centerCrop and the ObjectKey signature are part of Glide's cache key, so
                // the display request must use the same width, height less status bar, and
                // transformation to hit this preloaded entry.
                GlideApp
                    .with(applicationContext)
                    .asDrawable()
                    .centerCrop()
                    .load(imageModel)
                    .signature(
                        ObjectKey(
                            imageModel
                        )
                    )
                    .preload(
                        CommonConstants.DISPLAY_WIDTH,
                        CommonConstants.DISPLAY_HEIGHT - CommonConstants.STATUS_BAR_HEIGHT
                    )

                return true
            }

            return false
        }

        /**
         * Loads every countdown just to count them.
         */
        fun notifyPresenterToGetTotalNumberOfCountdowns(dbDataSource: DBDataSource): Int {
            return dbDataSource.getAllCountdowns().size
        }

        fun notifyPresenterOfCountdownDelete(
            context: Context,
            reminderNotificationClass: Class<*>,
            dbDataSource: DBDataSource,
            countdownModel: CountdownModel
        ) {
            // Deletion goes through the BaseModel type that both deleteModel and the reminder
            // removal accept.
            val baseModel: BaseModel = countdownModel

            dbDataSource.deleteModel(
                baseModel
            )

            //delete associated pending intent
            processRemovingCountdownReminderNotificationIfNeeded(
                context, baseModel, reminderNotificationClass
            )
        }

        /**
         * Clamps negatives to zero and keeps everything else: −3 gives 0 and 5 gives 5.
         */
        fun rationalizeUnitValue(inputValue: Int): Int {
            return if (inputValue < 0) {
                0
            } else {
                inputValue
            }
        }

        /**
         * Long overload with the same clamp, for values too large for Int.
         */
        fun rationalizeUnitValue(inputValue: Long): Long {
            return if (inputValue < 0) {
                0
            } else {
                inputValue
            }
        }

        /**
         * Recomputes reminders for every countdown whose date is after the moment run starts;
         * countdowns already past are not touched.
         */
        class ClearAndSetRemindersRunnable(
            val context: Context,
            val dbDataSource: DBDataSource,
            private val intentForPendingIntentClass: Class<*>,
            private val reminderNotificationClass: Class<*>
        ) :
            Runnable {
            /**
             * Each countdown is cleared and then rescheduled before moving to the next, using the
             * two classes given to the constructor.
             */
            override fun run() {
                val currentDate = Date()

                val resultList = dbDataSource.getAllCountdownsAfter(currentDate)

                resultList.forEach {
                    //removing existing reminder notifications first
                    processRemovingCountdownReminderNotificationIfNeeded(
                        context,
                        it,
                        reminderNotificationClass
                    )

                    //now setting more reminder notifications
                    processAddingCountdownReminderNotificationIfNeeded(
                        context,
                        it,
                        intentForPendingIntentClass,
                        reminderNotificationClass
                    )
                }

                // Resets the shared flag only after the loop finishes; if a call above throws,
                // this line is not reached and the flag stays as it was.
                clearAndSetRemindersAtomicBoolean.set(false)
            }
        }

    }
}
