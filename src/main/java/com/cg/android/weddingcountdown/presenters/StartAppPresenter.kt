/*
 * Runs app-wide startup work and tracks whether the app is in the foreground, acting for the
 * StartApp application. notifyPresenterOfOnCreate runs the process-level setup: notification
 * channel, purchase restore, screen-size constants written into CommonConstants, remote config,
 * gallery cleanup and refresh, ad SDK registration and a one-time image migration. The activity
 * start and stop callbacks keep a running count of started activities, stored on the application.
 * When the count reaches 1, the presenter starts DB sync and music and binds the countdown
 * service; when it falls to 0, it undoes those. The service callbacks hand the bound service, or
 * null, back to the application.
 */
package com.cg.android.weddingcountdown.presenters

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.IBinder

import com.amazon.device.ads.AdRegistration
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.CommonConstants.ALTERNATIVE_RECYCLER_VIEW_HEIGHT
import com.cg.android.countdownlibrary.CommonConstants.ALTERNATIVE_RECYCLER_VIEW_WIDTH
import com.cg.android.countdownlibrary.CommonConstants.DISPLAY_EDITING_PREVIEW_COUNTDOWN_HEIGHT
import com.cg.android.countdownlibrary.CommonConstants.DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH
import com.cg.android.countdownlibrary.CommonConstants.DISPLAY_HEIGHT
import com.cg.android.countdownlibrary.CommonConstants.DISPLAY_WIDTH
import com.cg.android.countdownlibrary.CommonConstants.PATCH_GALLERY_DUPLICATE_KEY
import com.cg.android.countdownlibrary.CommonConstants.PATCH_IMAGES_URI_KEY
import com.cg.android.countdownlibrary.CommonConstants.STATUS_BAR_HEIGHT
import com.cg.android.countdownlibrary.dpToPixels
import com.cg.android.countdownlibrary.billing.BillingSource
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models2.GalleryRetrofitModel
import com.cg.android.countdownlibrary.models2.PhotosGalleryListModel
import com.cg.android.countdownlibrary.network.GalleryNetworkSource
import com.cg.android.countdownlibrary.utils.CommonAdsPresenterUtils
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.AppConstants
import com.cg.android.weddingcountdown.R
import com.cg.android.weddingcountdown.StartApp
import com.cg.android.weddingcountdown.service.CountdownService
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

import java.io.IOException
import java.util.ArrayList
import java.util.Date

class StartAppPresenter(val application: StartApp) {
    val dbDataSource: DBDataSource
    val localDataSource: LocalDataSource
    val galleryNetworkSource: GalleryNetworkSource
    /**
     * start and increment feed cal(): value font sizes begin at 10 dp and step up by 1 dp per
     * index.
     */
    val start = 10
    val increment = 1
    /**
     * The singletons are fetched once here; some methods below still call getInstance again with a
     * context they receive.
     */
    init {
        dbDataSource = DBDataSource.getInstance(application.applicationContext)
        localDataSource = LocalDataSource.getInstance(application.applicationContext)
        galleryNetworkSource = GalleryNetworkSource.getInstance(application.applicationContext)
    }

    fun notifyPresenterOfOnCreate(){
        createNotificationChannel()
        updatePremiumIfNeeded(application.applicationContext)
        processDisplayConstants()
        setupRemoteConfig()
        // Reset on every process creation, so each launch counts as a fresh session for the rate
        // prompt.
        LocalDataSource.getInstance(application.applicationContext).hasShownRateDuringThisSession = false
        downloadGalleryIfNeeded()
        CommonAdsPresenterUtils.notifyPresenterOfAppOnCreate(application)
        processDTBInit()

        // One-time migration guarded by a shared-preferences flag. The flag is written with commit
        // only after the update finishes, so a crash during the update makes it run again on the
        // next launch.
        if (!localDataSource.sharedPreferences.getBoolean(PATCH_IMAGES_URI_KEY, false)){
            updateExistingImageModels()
            localDataSource.sharedPreferences.edit().putBoolean(PATCH_IMAGES_URI_KEY, true).commit()
        }
    }

    /**
     * Registers with the Amazon ad SDK using the app key from resources and enables geolocation
     * for it.
     */
    private fun processDTBInit() {
        val amazonAppId: String = application.getString(R.string.amazon_dtb_app_key)
        AdRegistration.getInstance(amazonAppId, application)
        AdRegistration.useGeoLocation(true)
    }

    private fun downloadGalleryIfNeeded(){

        // One-time purge. It collects every image id referenced by any countdown, then deletes
        // each gallery model. A gallery's image models are deleted too, unless a countdown still
        // uses them, so photos chosen for countdowns survive.
        if (!localDataSource.sharedPreferences.getBoolean(PATCH_GALLERY_DUPLICATE_KEY, false)){
            val countdownModelList: ArrayList<CountdownModel> = dbDataSource.getAllCountdowns()
            //Find duplicate imageMoodels in smart gallery
            val allImageIds = mutableSetOf<String>()
            for (countdownModel in countdownModelList){
                allImageIds.addAll(countdownModel.imageObjectIDs)
            }

            val allGalleryModels = dbDataSource.getAllGalleryModel()
            allGalleryModels.forEach{ galleryModel ->
                galleryModel.imageModelDocIdList.forEach{ galleryImageId ->
                    if (!allImageIds.contains(galleryImageId)){
                        val imageModel = dbDataSource.getImageModelWithId(galleryImageId)
                        dbDataSource.deleteModel(imageModel)
                    }
                }
                dbDataSource.deleteModel(galleryModel)
            }

            localDataSource.sharedPreferences.edit().putBoolean(PATCH_GALLERY_DUPLICATE_KEY, true).commit()
            //smart galleries cleared
        }

        // The gallery list is read after the purge, so a purged install sees whatever remains in
        // the DB at this point.
        val latestGalleryList = CommonPresenterUtils.processGalleryList(application.applicationContext, dbDataSource)

        // A result that is not an ArrayList is treated as empty, which forces a full download.
        val downloadedGallery = latestGalleryList as? ArrayList ?: arrayListOf()
        if (downloadedGallery.isEmpty()){
            downloadGallery(downloadedGallery)
        } else {
            // Only the first entry's date decides whether to refresh, so that entry is taken as
            // the most recent download.
            val mostRecentDownload = downloadedGallery.first()
            val downloadDate = mostRecentDownload.galleryModel.downloadDate
            // A gallery with a null download date never triggers a refresh.
            if (downloadDate != null) {
                // Refreshes once more than 24 hours have passed. For example, a download at 09:00
                // Monday makes a launch after 09:00 Tuesday fetch again.
                if (Date().after(CommonPresenterUtils.addHoursToDate(downloadDate, 24))){
                    downloadGallery(downloadedGallery)
                }
            }
        }

    }

    /**
     * The list passed in decides between a fresh import and a merge. onError does nothing, so no
     * dates change and a later launch retries under the same 24-hour rule.
     */
    private fun downloadGallery(photosGalleryListModelList: ArrayList<PhotosGalleryListModel>) {
        galleryNetworkSource.getListOfGalleries(object: GalleryNetworkSource.GalleryNetworkSourceInterface{
            override fun onSuccess(galleryList: List<GalleryRetrofitModel>) {
                if (photosGalleryListModelList.isEmpty()) {
                    processDownloadedGallery(galleryList)
                } else {
                    processDownloadedGalleryWithPreviousDownload(galleryList, photosGalleryListModelList)
                }
            }

            override fun onError() {

            }

        })
    }

    /**
     * Merges by gallery name. Downloaded entries with a null count are skipped. A matching gallery
     * only grows: old count 5 and new count 8 add photo6 through photo8. An equal or smaller count
     * leaves the images as they are, but the download date is still refreshed. Local galleries
     * missing from the download are left untouched, and unmatched downloads become new galleries.
     */
    internal fun processDownloadedGalleryWithPreviousDownload(galleryList: List<GalleryRetrofitModel>, photosGalleryListModelList: ArrayList<PhotosGalleryListModel>) {
        galleryList.forEach{ downloadedGallery->
            var foundCorrespondingOldGallery = false
            val downloadedCount = downloadedGallery.count ?: return@forEach
            for (currentGallery in photosGalleryListModelList) {
                if (downloadedGallery.name == currentGallery.galleryModel.name){
                    foundCorrespondingOldGallery = true
                    //Check if they have the same number of photos first
                    if (downloadedCount.toInt() > currentGallery.galleryModel.count.toInt()){ //Add new models if the new gallery has more photos
                        // The range starts at old count + 1 so existing photo numbers are not
                        // duplicated.
                        for (i in (currentGallery.galleryModel.count.toInt()) + 1..downloadedCount.toInt()){
                            val imageModelFormatted = dbDataSource.createNewImageModel()
                            imageModelFormatted.imageUrl = downloadedGallery.url + "/photo" + i + ".jpg"
                            imageModelFormatted.imageThumbnailUrl = downloadedGallery.url + "/thumb" + i + ".jpg"
                            // Each image is saved first, so its doc id exists before the gallery
                            // records it.
                            val docId = dbDataSource.saveModel(imageModelFormatted)
                            currentGallery.galleryModel.imageModelDocIdList.add(docId)
                        }
                        currentGallery.galleryModel.count = downloadedCount

                    }
                    currentGallery.galleryModel.downloadDate = Date() // Update the download date of the current gallery
                    dbDataSource.saveModel(currentGallery.galleryModel)
                    // Stops at the first name match, so a later local gallery with the same name
                    // is never updated.
                    break
                }
            }
            //Create a new gallery model if we were not able to find an old gallery
            if (!foundCorrespondingOldGallery){
                mapToGalleryModelAndSaveModel(downloadedGallery)
            }
        }
    }

    /**
     * First import with no previous download: every gallery is created from scratch.
     */
    internal fun processDownloadedGallery(galleryList: List<GalleryRetrofitModel>){
        galleryList.forEach{ gallery->

            mapToGalleryModelAndSaveModel(gallery)
        }
    }

    /**
     * A null count skips the gallery entirely. Null strings become empty and a null maxCount
     * becomes 0. Images are numbered from 1, with URLs formed as url/photoN.jpg and
     * url/thumbN.jpg, and a count of 0 creates a gallery with no images.
     */
    private fun mapToGalleryModelAndSaveModel(gallery: GalleryRetrofitModel){
        val count = gallery.count ?: return
        val galleryModel = dbDataSource.createNewGalleryModel()
        galleryModel.name = gallery.name ?: ""
        galleryModel.description = gallery.description ?: ""
        galleryModel.albumAction = gallery.albumAction ?: ""
        galleryModel.imageAction = gallery.imageAction ?: ""
        galleryModel.url = gallery.url ?: ""
        galleryModel.count = count
        galleryModel.maxCount = gallery.maxCount ?: 0
        galleryModel.titleUrl = gallery.titleUrl ?: ""
        galleryModel.downloadDate = Date()

        for (i in 1..galleryModel.count.toInt()) {
            val imageModelFormatted = dbDataSource.createNewImageModel()
            imageModelFormatted.imageUrl = galleryModel.url + "/photo" + i + ".jpg"
            imageModelFormatted.imageThumbnailUrl = galleryModel.url + "/thumb" + i + ".jpg"

            val docId = dbDataSource.saveModel(imageModelFormatted)
            galleryModel.imageModelDocIdList.add(docId)
        }
        // The gallery is saved last, after its image doc ids have been collected.
        dbDataSource.saveModel(galleryModel)
    }


    /**
     * The order matters: the editing preview reads the display globals, and the alternative
     * recycler view size reads both the display globals and the status bar height written before
     * it.
     */
    private fun processDisplayConstants(){
        calculateAndStoreDisplayHeightAndWidth()
        calculateAndStoreEditingPreviewValues()
        calculateAndStoreStatusBarHeight()
        calculateAndStoreAlternativeRecyclerViewHeightAndWidth()
        cal()
    }

    private fun cal() {
        // Index x maps to start + x dp converted to pixels. The 60 value sizes cover 10 to 69 dp,
        // and the 40 unit sizes cover 6 to 45 dp.
        CommonConstants.countdownValueFontSizePixelIntArray = Array(60){ x-> (start + increment * x).dpToPixels(application).toInt() }
        CommonConstants.countdownUnitFontSizePixelIntArray = Array(40){ x-> (6 + 1 * x).dpToPixels(application).toInt() }
    }

    private fun calculateAndStoreStatusBarHeight() {
        val statusBarHeight = application.notifyViewToGetStatusBarHeight()
        STATUS_BAR_HEIGHT = statusBarHeight
    }

    private fun calculateAndStoreAlternativeRecyclerViewHeightAndWidth(){
        // Passes the three previously stored globals to the application and receives a pair of
        // (height, width).
        val resultHeightWidthPair = application.notifyViewToGetAternativeRecyclerViewHeightAndWidth(
            DISPLAY_HEIGHT, DISPLAY_WIDTH, STATUS_BAR_HEIGHT
        )
        val height = resultHeightWidthPair.first
        val width = resultHeightWidthPair.second

        ALTERNATIVE_RECYCLER_VIEW_HEIGHT = height
        ALTERNATIVE_RECYCLER_VIEW_WIDTH = width
    }


    /**
     * The count is incremented before the check, so the first activity to start gives 1 and
     * triggers foreground entry. Later starts give 2 or more and do nothing.
     */
    fun notifyPresenterOfActivityStarted(activity: Activity) {
        val oldCount = application.notifyViewToGetNumActivityActive()
        val count = oldCount + 1
        application.notifyViewToSetNumActivityActive(count)

        val isEnteringForeground = checkIfEnteringForeground(count)
        if (isEnteringForeground){
            processEnterForeground(activity)
        }
    }

    /**
     * Clears the awaited activity name once the resumed activity's flattened component name
     * matches it. A null or different name leaves it unchanged.
     */
    fun notifyPresenterOfActivityResumed(activity: Activity) {
        val waitingForActivity: String? = application.notifyViewToGetWaitingForActivityNameString()

        if (waitingForActivity != null) {
            if (waitingForActivity == activity.componentName.flattenToString()){
                application.notifyViewToSetWaitingForActivityNameString("")
            }
        }
    }

    private fun processEnterForeground(currentActivity: Activity){
        startDBPull(currentActivity.applicationContext)
        playMusicIfNeeded(currentActivity)
        application.notifyViewToBindCountdownService()

    }

    /**
     * Mirrors the start callback. Because the check is <= 0, an unbalanced stop that drives the
     * count negative still triggers the exit steps.
     */
    fun notifyPresenterOfActivityStopped(activity: Activity) {
        val oldCount = application.notifyViewToGetNumActivityActive()
        val count = oldCount - 1
        application.notifyViewToSetNumActivityActive(count)

        val isExitingForeground = checkIfExitingForeground(count)
        if (isExitingForeground){
            processExitForeground(activity)
        }
    }

    private fun processExitForeground(currentActivity: Activity){
        stopDBPull(currentActivity.applicationContext)
        stopMusic()
        application.notifyViewToUnbindCountdownService()
    }

    internal fun stopDBPull(context: Context){
        DBDataSource.getInstance(context).stopPull()
    }

    internal fun startDBPull(context: Context){
        DBDataSource.getInstance(context).startSync()
    }

    internal fun stopMusic(){
        application.mediaPlayer.stop()
    }

    /**
     * Plays only when play-on-start is on and a URI is selected. reset() comes first so the player
     * can be reused after stopMusic stopped it. prepare() is synchronous, and the music loops.
     * Every listed exception is swallowed, so a failed playback simply leaves the app silent.
     */
    internal fun playMusicIfNeeded(activity: Activity){
        val localDataSource = LocalDataSource.getInstance(activity.applicationContext)
        val playOnStart = localDataSource.isPlayOnStartOn
        val selectedUri = localDataSource.selectedMusicUri
        if (playOnStart && selectedUri != null){
            try {
                application.mediaPlayer.reset()
                application.mediaPlayer.setDataSource(activity.applicationContext, selectedUri)
                application.mediaPlayer.isLooping = true
                application.mediaPlayer.prepare()
                application.mediaPlayer.start()
            } catch (e: java.lang.IllegalArgumentException) {
            } catch (e: SecurityException) {
            } catch (e: IllegalStateException) {
            } catch (e: IOException) {
            }

        }
    }

    private fun calculateAndStoreDisplayHeightAndWidth(){
        // The pair's first value is the height and the second is the width, despite the variable's
        // name.
        val widthHeightPair = application.notifyViewToGetDisplayHeightAndWidth()
        val height = widthHeightPair.first
        val width = widthHeightPair.second

        DISPLAY_WIDTH = width
        DISPLAY_HEIGHT = height
    }

    /**
     * Fits a scaled copy of the screen above the settings bars. Example: W=1080, H=1920, belts 320
     * px gives a preview width of 0.5625*1600=900. With margin 16 and preview height 200,
     * ratio=200/1048 and the countdown height is (900-32)*200/1048≈165.6, stored as 165.
     */
    private fun calculateAndStoreEditingPreviewValues() {
        // Converting to float first keeps the aspect ratio from being truncated by integer
        // division.
        val aspectRatio = DISPLAY_WIDTH.toFloat() / DISPLAY_HEIGHT

        val settingsBeltHeight: Float = application.resources.getDimension(R.dimen.settings_belt_height) + application.resources.getDimension(
            R.dimen.settings_top_bar_height)
        DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH =  (aspectRatio * (DISPLAY_HEIGHT - settingsBeltHeight)).toInt()

        val countdownPreviewMargin: Float = application.resources.getDimension(
            R.dimen.settings_countdown_preview_margin
        )
        val countdownPreviewHeight: Float = application.resources.getDimension(
            R.dimen.settings_countdown_preview_height
        )
        val editingWidthWithoutMargin: Float =
            DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH - 2 * countdownPreviewMargin
        // The ratio is the preview height relative to the full-width area inside the margins, so
        // the countdown keeps its proportion in the narrower preview.
        val ratio = countdownPreviewHeight / (DISPLAY_WIDTH - 2 * countdownPreviewMargin)
        DISPLAY_EDITING_PREVIEW_COUNTDOWN_HEIGHT = (ratio * editingWidthWithoutMargin).toInt()
    }

    /**
     * Sets a one-hour minimum fetch interval and the XML defaults, then starts fetchAndActivate
     * without waiting for it. Fetched values apply only once that task completes.
     */
    private fun setupRemoteConfig(){
        val remoteConfig = Firebase.remoteConfig

        remoteConfig.setConfigSettingsAsync(
            remoteConfigSettings {
                minimumFetchIntervalInSeconds = 3600
            }
        )
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.fetchAndActivate()
    }

    /**
     * Restores purchases from the store at each launch. A null callback means nothing here reacts
     * to the result.
     */
    private fun updatePremiumIfNeeded(context: Context){

        val localDataSource = LocalDataSource.getInstance(context)
        val billingSource = BillingSource.getInstance(context)
        CommonPresenterUtils.purchaseRestoreFromPlayStore(localDataSource, billingSource, null)
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = application.getString(R.string.countdown_service_notification_title)
            val description: String = application.getString(R.string.countdown_service_notification_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // The channel id is built as the shared base plus this package name, so each package
            // gets its own channel.
            val channel = NotificationChannel(
                CommonConstants.NOTIFICATION_COUNTDOWN_CHANNEL_ID_BASE + application.packageName,
                name,
                importance
            )
            channel.description = description
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = application.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    /**
     * Clears the service reference and bound flag together so the application never keeps a stale
     * service.
     */
    fun notifyPresenterOfServiceDisconnected() {
        application.notifyViewToSetCountdownService(null)
        application.notifyViewToSetCountdownServiceBoundFlag(false)
    }

    fun notifyPresenterOfServiceConnected(service: IBinder) {
        // A binder that is not a LocalBinder is ignored, leaving the previous service state
        // unchanged.
        val binder: CountdownService.LocalBinder? = service as? CountdownService.LocalBinder

        if (binder != null) {
            val countdownService = binder.countdownService
            application.notifyViewToSetCountdownService(countdownService)
            application.notifyViewToSetCountdownServiceBoundFlag(true)
        }
    }

    /**
     * For image models with a non-blank URI, keeps the last path segment, converts it to a stock
     * photo name and clears the URI. All fetched models are saved in one call, including those
     * left unchanged.
     */
    private fun updateExistingImageModels() {
        val allImageModels = dbDataSource.getAllImageModelWithUri()
        allImageModels.forEach{ imageModel->
            if (!imageModel.imageUri.isBlank()) {
                val uri = imageModel.imageUri.split("/").last()
                val stockPhotoName = AppConstants.convertResIdToName(uri)
                imageModel.imageUri = ""
                imageModel.stockPhotoName = stockPhotoName
            }
        }
        dbDataSource.saveModel(allImageModels)
    }

    /**
     * Exactly 1 means the first activity has just started. Counts of 2 or more are already in the
     * foreground.
     */
    internal fun checkIfEnteringForeground(numActivityActive: Int): Boolean {
        return (numActivityActive == 1)
    }

    internal fun checkIfExitingForeground(numActivityActive: Int): Boolean{
        return numActivityActive <= 0
    }
}
