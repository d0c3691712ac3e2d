/*
 * Shared presenter helpers that create default or randomized countdowns, toggle and save countdown
 * flags, step slideshow positions with wrap-around, preload Glide images near the last viewed
 * countdown, and refresh reminder notifications. Persistent state lives only in DBDataSource and
 * LocalDataSource, which callers pass in; these functions keep none of their own. Creating a
 * countdown saves its image model first, so the id that saveModel returns can be stored on the
 * countdown before the countdown itself is saved. Reminder refresh is packaged as a Runnable that
 * clears a shared atomic flag once it has walked every upcoming countdown.
 */
package com.cg.android.countdownlibrary.utils

import android.content.Context
import com.bumptech.glide.signature.ObjectKey
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.MainBackgroundModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlin.random.Random

/**
 * Every function sits in the companion object, so callers use them without an instance.
 */
class CommonPresenterUtils {
    companion object {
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

            if (!localDataSource.getHasPassedInitialLaunch()) {
                // The flag is set before the list is read, so an empty list still ends the first
                // launch, and that first call then yields "".
                localDataSource.setHasPassedInitialLaunch(true)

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
            val lastViewedId = localDataSource.getLastViewedCountdownId()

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
