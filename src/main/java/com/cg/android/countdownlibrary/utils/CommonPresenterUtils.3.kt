/*
 * Utility helpers for the countdown presenters, with no state of their own. They turn database
 * rows into UI list models, and load and orient image bitmaps from file paths or drawable names.
 * They schedule and cancel reminder alarms keyed by a countdown's id hash. They also fill in each
 * countdown's display value. That value is found by a cascade from days to hours, minutes and
 * seconds, which stops at the first unit that is nonzero or rounds up to one.
 */
package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.getBitmap
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.BaseCountdownModel
import com.cg.android.countdownlibrary.models2.MainBackgroundModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import com.cg.android.countdownlibrary.models2.MainImageModel
import com.cg.android.countdownlibrary.models2.PhotosGalleryListModel
import java.io.File
import java.util.Calendar

/**
 * All members live in the companion object, so callers use them as static-style functions and
 * never create an instance.
 */
class CommonPresenterUtils {
    companion object {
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
            val imageModelList = dbDataSource.allImageModel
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
            val galleryModelList = dbDataSource.allGalleryModel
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
                    return BitmapFactory.decodeStream(activity.contentResolver.openInputStream(it))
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
                    inputStream?.let {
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
                            countdownModel.reminderValue,
                            countdownModel.reminderType,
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

    }
}
