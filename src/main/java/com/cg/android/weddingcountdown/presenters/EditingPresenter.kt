/*
 * Presenter for the countdown editing screen. It turns the EditingActivity's lifecycle and click
 * callbacks into reads and writes through the database, local-settings and billing singletons,
 * then tells the activity what to show. The presenter keeps no editing state of its own: the
 * current model id, the current model, the processed mainCountdownModel and the isNewCountdown
 * flag all live on the activity and are read and written here. notifyPresenterOfOnCreate has to
 * run before notifyPresenterOfOnResume, because reloading depends on the id and flag it sets.
 * Resume reloads the model, redraws the preview and starts a timer whose ticks refresh the preview
 * from mainCountdownModel.
 */
package com.cg.android.weddingcountdown.presenters

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.provider.MediaStore
import androidx.loader.content.CursorLoader
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.billing.BillingSource
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models.PurchaseModel
import com.cg.android.countdownlibrary.utils.CommonAdsPresenterUtils
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.AppConstants
import com.cg.android.weddingcountdown.activities.EditingActivity
import com.cg.android.weddingcountdown.receivers.ReminderNotificationBroadcastReceiver
import com.galbetra.familyorganizer.Managers.PermissionManager
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Calls back into the activity for every visible change, so it only works while bound to a live
 * EditingActivity.
 */
class EditingPresenter(private val editingActivity: EditingActivity) {
    /**
     * The singletons are obtained with the application context rather than the activity itself.
     */
    val localDataSource = LocalDataSource.getInstance(editingActivity.applicationContext)
    val billingSource = BillingSource.getInstance(editingActivity.applicationContext)
    val dbDataSource = DBDataSource.getInstance(editingActivity.applicationContext)
    /**
     * A missing id extra becomes an empty string, which reloadCountdownModel treats as a countdown
     * not yet stored; a missing new-countdown flag defaults to false.
     */
    fun notifyPresenterOfOnCreate() {
        editingActivity.apply {
            currentCountdownModelId = intent.getStringExtra(CommonConstants.COUNTDOWN_MODEL_ID_KEY) ?: ""
            stockPhotosUriStringList = CommonPresenterUtils.getStockPhotosUriStringList(applicationContext, AppConstants.STOCK_PHOTOS, packageName)
            isNewCountdown = intent.getBooleanExtra(CommonConstants.NEW_COUNTDOWN_CREATION_KEY, false)
        }
    }

    /**
     * The model must be reloaded first, because the tick interval is computed from the freshly
     * loaded currentCountdownModel. The timer is started with Long.MAX_VALUE, and
     * notifyPresenterOfOnPauseComplete is where it is stopped.
     */
    fun notifyPresenterOfOnResume() {
        reloadCountdownModelAndReloadUi()
        val millis = CommonPresenterUtils.calculateMinCountDownInterval(editingActivity.currentCountdownModel)
        editingActivity.notifyViewToStartNewCountDownTimer(Long.MAX_VALUE, millis)
        editingActivity.notifyViewToLoadNextBannerAd()
        processBannerAdIfNeeded()
    }

    /**
     * When ads are due, the banners are shown only while the main setting belt is visible. The
     * guideline is still adjusted with true even if the belt is hidden; false is passed only when
     * no ad is to be displayed.
     */
    fun processBannerAdIfNeeded() {
        val displayAd = CommonAdsPresenterUtils.processAndGetShouldDisplayBannerAdOnEditingActivity(localDataSource)
        if(displayAd) {
            editingActivity.notifyViewToLoadNextBannerAd()
            if(editingActivity.notifyViewToCheckIfMainSettingBeltVisible()) {
                editingActivity.notifyViewToShowGalbeTraBanner()
                editingActivity.notifyViewToShowBannerAd()
            }
            else {
                editingActivity.notifyViewToHideGalbeTraBanner()
                editingActivity.notifyViewToHideBannerAd()
            }
            editingActivity.notifyViewToAdjustSettingBeltGuideline(true)
        }
        else {
            editingActivity.notifyViewToHideGalbeTraBanner()
            editingActivity.notifyViewToHideBannerAd()
            editingActivity.notifyViewToAdjustSettingBeltGuideline(false)
        }
    }

    /**
     * The model is replaced first, and each later reload reads it back from the activity field, so
     * this order must stay.
     */
    fun reloadCountdownModelAndReloadUi() {
        editingActivity.currentCountdownModel = reloadCountdownModel()
        reloadPreviewColor(editingActivity.currentCountdownModel)
        reloadPreviewFont(editingActivity.currentCountdownModel)
        reloadPreviewCountdown(editingActivity.currentCountdownModel)
        reloadPreviewPhoto(editingActivity.currentCountdownModel)
        reloadReminderInSettingsBelt(editingActivity.currentCountdownModel)
    }

    /**
     * Picks one of three sources. An id from the intent loads that row. Otherwise a model that
     * already has an _id is reloaded, and its id is cached so that later calls take the first
     * branch. Otherwise the activity's unsaved model is filled with defaults in place. As long as
     * _id stays blank, each call sets these defaults again.
     */
    fun reloadCountdownModel(): CountdownModel {
        val result: CountdownModel
        if(editingActivity.currentCountdownModelId.isNotBlank())
            result = dbDataSource.getCountdownWithId(editingActivity.currentCountdownModelId)
        else if(editingActivity.currentCountdownModel._id.isNotBlank()) {
            result = dbDataSource.getCountdownWithId(editingActivity.currentCountdownModel._id)
            editingActivity.currentCountdownModelId = result._id
        }
        else {
            result = editingActivity.currentCountdownModel
            // Example: if the time is now 10:15:30.456, the default countdown date becomes the
            // same time next year at 10:15:30.000.
            val calendar = Calendar.getInstance().also { it.time = Date() }
            calendar.add(Calendar.YEAR, 1) //Default to one year from the current date
            calendar.set(Calendar.MILLISECOND, 0) //Don't store milliseconds
            result.countdownDate = calendar.time
            // Places a new countdown after the existing ones in the ordering.
            result.countdownOrder = CommonPresenterUtils.generateNextCountdownOrderNumber(dbDataSource)
            // The default display selects month, day, hour, minute and second; the year unit is
            // not selected.
            CommonPresenterUtils.setUnitSelected(result, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(result, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(result, CommonConstants.UNIT.HOUR)
            CommonPresenterUtils.setUnitSelected(result, CommonConstants.UNIT.MINUTE)
            CommonPresenterUtils.setUnitSelected(result, CommonConstants.UNIT.SECOND)

            //Set defaults
            result.fontColor = editingActivity.notifyViewToGetColorEditorOnClickPresetColor(6)
            result.backgroundColor = editingActivity.notifyViewToGetColorEditorOnClickPresetColor(7)
            result.phrase = "my event"
        }
        return result
    }

    /**
     * Builds the processed countdown from the current model and the view's typefaces. It stores
     * the result on the activity because every timer tick reuses that same object instead of
     * rebuilding it.
     */
    fun reloadPreviewCountdown(currentCountdownModel: CountdownModel) {
        val pair = editingActivity.notifyViewToGetFontNameAndTypeface()
        val fontNames = pair.first
        val typefaceList: ArrayList<Typeface> = pair.second
        val mainCountdownModel = CommonPresenterUtils.processCountdown(currentCountdownModel, dbDataSource, typefaceList)
        editingActivity.mainCountdownModel = mainCountdownModel
        val appContext = editingActivity.applicationContext
        // Fills in the time-dependent values before the first display, so the preview is correct
        // before any tick arrives.
        CommonPresenterUtils.processDynamicBaseCountdownModel(appContext, mainCountdownModel)
        editingActivity.notifyViewToUpdateCountdownValueAndUnitAndPhrase(mainCountdownModel)
    }

    /**
     * fontFamily is stored as a number and converted to an Int ordinal to index the view's
     * typeface list.
     */
    fun reloadPreviewFont(countdownModel: CountdownModel) {
        val fontFamilyOrdinal = countdownModel.fontFamily
        val typeface = editingActivity.notifyViewToGetFontTypefaceFromOrdinal(fontFamilyOrdinal.toInt())
        editingActivity.notifyViewToUpdatePreviewFont(typeface)
    }

    /**
     * Resolves the selected image id through the database into an image model for the preview.
     */
    fun reloadPreviewPhoto(countdownModel: CountdownModel) {
        val imageCacheModelId = countdownModel.selectedImageObjectID
        val imageModel = dbDataSource.getImageModelWithId(imageCacheModelId)
        editingActivity.notifyViewToUpdateCountdownModelPreviewImage(imageModel)
    }

    /**
     * Both colours are stored as numbers and converted with toInt before being handed to the view.
     */
    fun reloadPreviewColor(countdownModel: CountdownModel) {
        val backgroundColor = countdownModel.backgroundColor
        val countdownFontColor = countdownModel.fontColor
        editingActivity.notifyViewToUpdatePreviewBackgroundColor(backgroundColor.toInt())
        editingActivity.notifyViewToUpdatePreviewFontColor(countdownFontColor.toInt())
    }

    /**
     * Only the OFF ordinal counts as disabled; any other reminder type shows the on state with its
     * type and value as the interval.
     */
    fun reloadReminderInSettingsBelt(countdownModel: CountdownModel) {
        val reminderType = countdownModel.reminderType
        val reminderValue = countdownModel.reminderValue
        if(reminderType == CommonConstants.ReminderTypes.OFF.ordinal) {
            editingActivity.notifyViewToDisplayReminderOffInSettingsBelt()
            editingActivity.notifyViewToDisplayReminderOffIntervalInSettingsBelt()
            editingActivity.notifyViewToGreyOutReminderTextInSettingsBelt()
            editingActivity.notifyViewToHideReminderOnInSettingsBelt()
        }
        else {
            editingActivity.notifyViewToDisplayReminderOnInSettingsBelt()
            editingActivity.notifyViewToDisplayReminderOnIntervalInSettingsBelt(reminderType, reminderValue)
            editingActivity.notifyViewToHighlightReminderTextInSettingsBelt()
            editingActivity.notifyViewToHideReminderOffInSettingsBelt()
        }
    }

    /**
     * Each editor click shows its editor and hides both the banner ad and the other banner so they
     * do not overlap the editor.
     */
    fun notifyPresenterOfTypeEditorOnClick() {
        editingActivity.notifyViewToShowTypeEditor()
        editingActivity.notifyViewToHideBannerAd()
        editingActivity.notifyViewToHideGalbeTraBanner()
    }

    fun notifyPresenterOfFontEditorOnClick() {
        // Updates the font scroll position before the editor becomes visible, so it opens at the
        // right place.
        editingActivity.fontEditorPresenter.processFontScrollPosition()
        editingActivity.notifyViewToShowFontEditor()
        editingActivity.notifyViewToHideBannerAd()
        editingActivity.notifyViewToHideGalbeTraBanner()
    }

    fun notifyPresenterOfColorEditorOnClick() {
        editingActivity.notifyViewToShowColorEditor()
        editingActivity.notifyViewToHideBannerAd()
        editingActivity.notifyViewToHideGalbeTraBanner()
    }

    fun notifyPresenterOfUnitsEditorOnClick() {
        editingActivity.notifyViewToShowUnitsEditor()
        editingActivity.notifyViewToHideBannerAd()
        editingActivity.notifyViewToHideGalbeTraBanner()
    }

    fun notifyPresenterOfPhotoEditorOnClick() {
        editingActivity.notifyViewToShowPhotoEditor()
        editingActivity.notifyViewToHideBannerAd()
        editingActivity.notifyViewToHideGalbeTraBanner()
    }

    fun notifyPresenterOfSlideShowEditorOnClick() {
       processOpenSlideshowEditor()
    }

    /**
     * Runs the same gate again after a purchase, so the editor opens only if mustShowAds now
     * returns false.
     */
    fun notifyPresenterOfPremiumPurchased() {
        processOpenSlideshowEditor()
    }

    /**
     * Premium gate first: while ads must be shown, only the upgrade dialog appears. Without ads, a
     * slideshow needs more than one image; one image leads to the enable-slideshow dialog, and two
     * or more open the editor.
     */
    fun processOpenSlideshowEditor() {
        val countdownModel = editingActivity.currentCountdownModel
        if(!localDataSource.mustShowAds()) {
            if(countdownModel.imageObjectIDs.size > 1) {
                editingActivity.notifyViewToShowSlideShowEditor()
                editingActivity.notifyViewToHideBannerAd()
                editingActivity.notifyViewToHideGalbeTraBanner()
            }
            else {
                editingActivity.notifyViewToShowEnableSlideshowDialog()
            }
        }
        else {
            editingActivity.notifyViewToShowUpgradePremiumDialog()
        }
    }

    fun notifyPresenterOfTitleEditorOnClick() {
        editingActivity.notifyViewToSetKeyboardHeightProvider()
        editingActivity.notifyViewToAllowEditingOfTitleEditor()
    }

    fun notifyPresenterOfStartMusicEditor() {
        editingActivity.notifyViewToShowMusicEditor()
        editingActivity.notifyViewToHideBannerAd()
        editingActivity.notifyViewToHideGalbeTraBanner()
    }

    fun notifyPresenterOfMusicImageViewOnClick() {
        //If music not currently playing and music uri is not already set pick new music
        //Otherwise, go to music editor
        val countdownModel = editingActivity.currentCountdownModel
        // Either condition is enough: music that is playing, or a stored uri with no music
        // playing, both open the editor rather than the picker.
        if((editingActivity.isPlayingMusic() || countdownModel.musicUri.isNotBlank())) {
            editingActivity.notifyViewOfStartMusicEditor()
        }
        else {
            val musicPermissionGranted = PermissionManager.checkMusicPermission(editingActivity.applicationContext)
            if(musicPermissionGranted) {
                // Picks from the shared external audio collection, which is why the permission
                // check comes first.
                val openMusicPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                editingActivity.notifyViewOfOpenMusicPicker(openMusicPickerIntent)
            }
            else {
                // When permission is granted, the activity returns through
                // notifyPresenterOfMusicPermissionGranted, which opens the same picker.
                PermissionManager.requestMusicPermission(editingActivity as Activity, EditingActivity.MUSIC_PERMISSION_RESULT_CODE)
            }
        }
    }

    fun notifyPresenterOfMusicPermissionGranted() {
        val openMusicPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
        editingActivity.notifyViewOfOpenMusicPicker(openMusicPickerIntent)
    }

    /**
     * Saves the selection first, then plays whatever musicUri the model holds after that save, and
     * finally opens the music editor.
     */
    fun notifyPresenterOfMusicSelection(musicUri: Uri) {
        val countdownModel = editingActivity.currentCountdownModel
        storeMusicDataUriAndTitle(countdownModel, musicUri)
        countdownModel.let {
            // Records on the model that music plays on start, through the database helper.
            CommonPresenterUtils.notifyPresenterOfSaveMusicPlayOnStart(dbDataSource, countdownModel)
            editingActivity.notifyViewOfPlayMusic(Uri.parse(it.musicUri))
            editingActivity.notifyViewOfStartMusicEditor()
        }
    }

    fun notifyPresenterOfMusicCancel() {
        editingActivity.notifyViewOfStopMusic()
    }

    private fun storeMusicDataUriAndTitle(countdownModel: CountdownModel, musicUri: Uri) {
        try {
            val projection = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST)
            val cursorLoader = CursorLoader(editingActivity.applicationContext, musicUri, projection, null, null, null)
            val cursor = cursorLoader.loadInBackground()
            cursor?.use {
                val idColumnIndex = it.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                val titleColumnIndex = it.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
                // Only the first row is read; a single picked item is expected.
                it.moveToFirst()
                val musicId = it.getLong(idColumnIndex)
                val musicDataUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicId)
                val musicTitle = it.getString(titleColumnIndex)
                if(musicTitle != null) {
                    CommonPresenterUtils.notifyPresenterOfSaveMusicTitle(dbDataSource, countdownModel, musicTitle)
                 }
                CommonPresenterUtils.notifyPresenterOfSaveMusicUri(dbDataSource, countdownModel, musicDataUri.toString())
            }
        }
        catch(e: Exception) {
        }
    }

    fun notifyPresenterOfReminderDialogOnClick() {
        editingActivity.notifyViewToShowReminderDialog()
    }

    fun notifyPresenterOfCancelCurrentEditorWithoutCancelConfirmBar() {
        editingActivity.notifyViewToHideActiveEditor()
    }

    /**
     * Both date callbacks get year, month and day-of-month from a shared helper and open the same
     * date picker with them.
     */
    fun notifyPresenterOfTopBarDateTimeSelectionOnClick() {
        val countdownModel = editingActivity.currentCountdownModel
        val triple = CommonPresenterUtils.notifyPresenterOfTopBarDateTimeSelectionOnClick(countdownModel)
        val datePickerYear = triple.first
        val datePickerMonth = triple.second
        val datePickerDayOfMonth = triple.third
        editingActivity.notifyViewToStartDatePickerDialog(datePickerYear, datePickerMonth, datePickerDayOfMonth)
    }

    fun notifyPresenterOfDateTimeEditorOnClick() {
        val countdownModel = editingActivity.currentCountdownModel
        val triple = CommonPresenterUtils.notifyPresenterOfDateTimeEditorOnClick(countdownModel)
        val datePickerYear = triple.first
        val datePickerMonth = triple.second
        val datePickerDayOfMonth = triple.third
        editingActivity.notifyViewToStartDatePickerDialog(datePickerYear, datePickerMonth, datePickerDayOfMonth)
    }

    /**
     * Stops the timer started in notifyPresenterOfOnResume, so ticks do not reach a paused screen.
     */
    fun notifyPresenterOfOnPauseComplete() {
        editingActivity.notifyViewToStopCountDownTimer()
    }

    fun notifyPresenterOfCountDownTimerOnTick() {
        processDynamicCountdownModelAndUpdateCountdownValueAndUnitAndPhrase()
    }

    /**
     * Relies on mainCountdownModel having been set by reloadPreviewCountdown. Resume reloads
     * before it starts the timer, so a tick never finds it unset.
     */
    fun processDynamicCountdownModelAndUpdateCountdownValueAndUnitAndPhrase() {
        val mainCountdownModel = editingActivity.mainCountdownModel
        val appContext = editingActivity.applicationContext
        CommonPresenterUtils.processDynamicBaseCountdownModel(appContext, mainCountdownModel)
        editingActivity.notifyViewToUpdateCountdownValueAndUnitAndPhrase(mainCountdownModel)
    }

    fun notifyPresenterOfCountDownTimerOnFinish() {

    }

    /**
     * Removes the layout listener right after measuring, so the keyboard height is processed once
     * per registration.
     */
    fun notifyPresenterOfActivityEditingOnGlobalLayout() {
        editingActivity.notifyViewToProcessKeyboardHeight()
        editingActivity.notifyViewToRemoveActivityEditingOnGlobalLayout()
    }

    /**
     * The height provider is removed after the first change, and the title editor is placed using
     * the reported height.
     */
    fun notifyPresenterOfKeyboardHeightChanged(height: Int, orientation: Int) {
        editingActivity.notifyViewToRemoveKeyboardHeightProvider()
        editingActivity.notifyViewToShowTitleEditor(height)
    }

    fun notifyPresenterOfPremiumDialogOnCreate() {
    }

    fun notifyPresenterOfTopBarCloseImageViewOnClick() {
        processFinishWithCountdownIdIfNeeded()
    }

    fun notifyPresenterOfOnBackPressed() {
        processFinishWithCountdownIdIfNeeded()
    }

    /**
     * A new countdown returns its _id to the caller, while an existing one returns an empty
     * string. Both the close button and the back button go through here.
     */
    private fun processFinishWithCountdownIdIfNeeded() {
        if(editingActivity.isNewCountdown) {
            val countdownModelId = editingActivity.currentCountdownModel._id
            editingActivity.notifyViewToFinishActivityWithExtras(countdownModelId)
        }
        else {
            editingActivity.notifyViewToFinishActivityWithExtras("")
        }
    }

    /**
     * Dismisses the premium dialog before the billing flow starts, and the listener below handles
     * the result.
     */
    fun notifyPresenterOfPremiumDialogUpgradePremiumOnClick() {
        editingActivity.notifyViewToDismissPremiumDialog()
        CommonPresenterUtils.initiatePurchaseFlowForPremium(editingActivity as Activity, billingSource, localDataSource, purchasesAndRestoreListener)
    }
    /**
     * Billing may call back off the main thread, so success is posted to the UI thread and ignored
     * once the activity is finishing; errors do nothing.
     */
    val purchasesAndRestoreListener = object: BillingSource.PurchasesAndRestoreListener {
        override fun onSuccess(purchase: PurchaseModel) {
            editingActivity.runOnUiThread {
                if(!editingActivity.isFinishing) {
                    notifyPresenterOfPremiumPurchased()
                }
            }
        }
        override fun onError() {}
    }

    /**
     * The last remaining countdown cannot be deleted. With a total of 1 the error is shown, and
     * with 2 or more the confirm dialog appears.
     */
    fun notifyPresenterOfDeleteImageViewOnClick() {
        val totalCountdowns = CommonPresenterUtils.notifyPresenterToGetTotalNumberOfCountdowns(dbDataSource)
        if(totalCountdowns > 1)
             editingActivity.notifyViewToDisplayDeleteCountdownConfirmDialog()
        else
            editingActivity.notifyViewToDisplayDeleteCountdownError()
    }

    /**
     * Deletion goes through the shared helper, which is given the reminder receiver class together
     * with the model, and then the screen closes.
     */
    fun notifyPresenterOfDeleteCountdownDialogDeleteOnClick() {
        val countdownModel = editingActivity.currentCountdownModel
        val appContext = editingActivity.applicationContext
        CommonPresenterUtils.notifyPresenterOfCountdownDelete(appContext, ReminderNotificationBroadcastReceiver::class.java, dbDataSource, countdownModel)
        editingActivity.notifyViewToFinishActivity()
    }





}
