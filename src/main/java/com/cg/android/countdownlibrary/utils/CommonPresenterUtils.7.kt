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
package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.content.Context
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.billing.BillingSource
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.executor.DefaultExecutorSupplier
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models.PurchaseModel
import com.cg.android.countdownlibrary.models2.DrawerCountdownModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import org.joda.time.format.DateTimeFormat

/**
 * Holds no instance state; every helper sits in the companion object and works only on the
 * arguments passed in.
 */
class CommonPresenterUtils {

    /**
     * Companion members are called as CommonPresenterUtils.name(...), so callers never create an
     * instance.
     */
    companion object {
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
                mainFromPositionCountdownModel.countdownModel.countdownOrder = mainTempCountDownOrderFrom
                mainToPositionCountdownModel.countdownModel.countdownOrder = mainTempCountDownOrderTo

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
            return dbDataSource.allCountdowns.size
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
            // Only sets flags to true; clearing isResetTextSizeNeeded is left to whoever consumes
            // it.
            for (model in mainCountdownModelList) {
                // Items are matched by database _id rather than by object identity, so a copy of
                // the changed model still matches; a null argument leaves every item unchanged.
                if ((mainCountdownModelWithUnitChanges != null) && (model.countdownModel._id == mainCountdownModelWithUnitChanges.countdownModel._id)) {
                    model.isResetTextSizeNeeded = true
                }
            }
        }

        /**
         * Notify the Main Presenter that onCreate is Completed - Adds (1)
         */
        fun notifyPresenterOfMainPresenterOnCreateCompleted(localDataSource: LocalDataSource) {
            // Read then write through LocalDataSource, so each call raises the stored count by
            // exactly one.
            localDataSource.setMainActivityCreateCount(localDataSource.getMainActivityCreateCount() + 1)
        }

        /**
         * Increase the main activity start counter by one
         */
        fun processMainActivityStartCount(localDataSource: LocalDataSource) {
            // Counts starts separately from creates, so the two numbers can differ.
            localDataSource.setMainActivityStartCount(localDataSource.getMainActivityStartCount() + 1)
        }

        /**
         * Increase the created countdown counter by one when the user creates one
         */
        fun processTotalNewCountdownCreatedCount(localDataSource: LocalDataSource) {
            // Call once per new countdown, not per save, or the total overcounts.
            localDataSource.setTotalNewCountdownCreatedCount(localDataSource.getTotalNewCountdownCreatedCount() + 1)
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
                    model.isEditMode = true
                }
            } else {
                for (model in countdownModelList) {
                    model.isEditMode = false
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
    }
}
