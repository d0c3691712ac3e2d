/*
 * A presenter for a photo picker screen that reads a gallery id and stock photo URIs from the
 * launching intent. It fills the grid either from a stored gallery's image records or from those
 * URIs, and it caps how many photos can be selected. Every piece of screen state (selection flags,
 * result lists, download counter, ad-wait flag) lives on the activity, and the presenter reads and
 * writes it there. Done may be held back behind an interstitial ad, and the ad callbacks later
 * resume it through processFinalSelectionAndFinish. Stored images are downloaded at full size and
 * saved to the database before the screen finishes.
 */
package com.cg.android.countdownlibrary.presenters

import android.graphics.Bitmap
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.activities.PhotosGalleryDisplayActivity
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.PhotosGalleryDisplayModel
import com.cg.android.countdownlibrary.utils.CommonAdsPresenterUtils
import java.util.Collections

/**
 * Holds no selection state of its own: each call reads the activity's current fields and adapter
 * list, so calls can arrive in any order the activity's lifecycle produces.
 */
class PhotosGalleryDisplayPresenter(private val photosGalleryDisplayActivity : PhotosGalleryDisplayActivity) {

    val dbDataSource : DBDataSource
    val localDataSource : LocalDataSource

    init {
        // Both data sources are singletons obtained with the application context rather than the
        // activity.
        dbDataSource = DBDataSource.getInstance(photosGalleryDisplayActivity.applicationContext)
        localDataSource = LocalDataSource.getInstance(photosGalleryDisplayActivity.applicationContext)
    }

    fun notifyPresenterOfOnCreate() {
        // The non-null assertions throw if either extra is missing, so both extras must be sent,
        // though either may be empty; a blank gallery id selects stock photo mode.
        photosGalleryDisplayActivity.galleryModelId = photosGalleryDisplayActivity.intent.getStringExtra(CommonConstants.SELECTED_GALLERY_MODEL_ID)!!
        photosGalleryDisplayActivity.stockPhotosUriList = photosGalleryDisplayActivity.intent.getStringArrayListExtra(CommonConstants.STOCK_PHOTOS_URI_LIST)!!

        if(!photosGalleryDisplayActivity.galleryModelId.isBlank()) {
            photosGalleryDisplayActivity.galleryModel = dbDataSource.getGalleryModelWithId(photosGalleryDisplayActivity.galleryModelId)
        }
    }

    fun notifyPresenterOfOnResume() {
        // isSelecting becomes true on the first tap, so a later resume does not rebuild the list
        // and wipe the user's selections.
        if(!photosGalleryDisplayActivity.isSelecting) {

            if(!photosGalleryDisplayActivity.galleryModelId.isBlank()) {
                val galleryModel = photosGalleryDisplayActivity.galleryModel
                val maxCount = galleryModel.maxCount
                val imageModelDocIdList = galleryModel.imageModelDocIdList
                val photosGalleryDisplayModelList = ArrayList<PhotosGalleryDisplayModel>()

                // One database lookup per stored id, so the grid keeps the order of
                // imageModelDocIdList.
                for(id in imageModelDocIdList) {
                    val imageModel = dbDataSource.getImageModelWithId(id)
                    photosGalleryDisplayModelList.add(PhotosGalleryDisplayModel(imageModel))
                }

                photosGalleryDisplayActivity.maxCount = maxCount
                photosGalleryDisplayActivity.notifyViewOfUpdatePhotosInnerAlbumAdapterDataSet(photosGalleryDisplayModelList)
            }else {
                val photosGalleryDisplayModelList = ArrayList<PhotosGalleryDisplayModel>()
                // Stock mode uses a fixed cap rather than a gallery's own maxCount.
                val maxCount = CommonConstants.STOCK_PHOTOS_MAX_SELECTION_COUNT
                for(stockPhotoUri in photosGalleryDisplayActivity.stockPhotosUriList) {
                    // A stock item is marked only by a non-blank stockPhotoName, which is how
                    // processFinalSelectionAndFinish later routes it to the URI result list.
                    val imageModel = ImageModel()
                    imageModel.stockPhotoName = stockPhotoUri
                    photosGalleryDisplayModelList.add(PhotosGalleryDisplayModel(imageModel))
                }
                photosGalleryDisplayActivity.maxCount = maxCount
                photosGalleryDisplayActivity.notifyViewOfUpdatePhotosInnerAlbumAdapterDataSet(photosGalleryDisplayModelList)
            }
        }
    }

    fun notifyPresenterOfOnClickPhotoAtPosition(position : Int) {
        val photosGalleryDisplayModel = photosGalleryDisplayActivity.notifyViewToGetItemAtPosition(position)
        // The count is taken before toggling, so it covers existing selections only; with maxCount
        // 3 and 3 selected, tapping an unselected photo shows the dialog, while tapping a selected
        // one drops the count to 2.
        val selectedPhotosGalleryDisplayModelList = processSelectedPhotos()

        if(photosGalleryDisplayModel.isSelected) {
            photosGalleryDisplayModel.isSelected = false
        }else { //not selected
            if(selectedPhotosGalleryDisplayModelList.size >= photosGalleryDisplayActivity.maxCount) {
                photosGalleryDisplayActivity.notifyViewToShowMaxSelectionDialog()
            }else {
                photosGalleryDisplayModel.isSelected = true
            }
        }

        // Set even when the max dialog was shown, and the whole adapter is refreshed either way.
        photosGalleryDisplayActivity.isSelecting = true
        photosGalleryDisplayActivity.notifyAdapterOfDataSetChanged()
    }

    /**
     * Rescans the full adapter list on each call and returns the selected items in adapter order.
     */
    fun processSelectedPhotos(): ArrayList<PhotosGalleryDisplayModel> {
        val photosGalleryDisplayModelList = photosGalleryDisplayActivity.notifyViewToGetPhotosGalleryDisplayModelList()
        val selectedPhotosGalleryDisplayModelList = ArrayList<PhotosGalleryDisplayModel>()

        for(photosGalleryDisplayModel in photosGalleryDisplayModelList) {
            if(photosGalleryDisplayModel.isSelected) {
                selectedPhotosGalleryDisplayModelList.add(photosGalleryDisplayModel)
            }
        }

        return selectedPhotosGalleryDisplayModelList
    }

    fun notifyPresenterOfBackPressed() {
        photosGalleryDisplayActivity.notifyViewOfFinishWithoutSelections()
    }

    fun notifyPresenterOfDonePressed() {

        // Clears any wait left over from an earlier Done press before deciding again.
        photosGalleryDisplayActivity.notifyViewToSetIsWaitingForInterstitialAd(false)

        // Evaluated on every Done press, including presses that end in the select-photo dialog.
        val shouldDisplayInterstitialAd = CommonAdsPresenterUtils.processAndGetShouldDisplayInterstitialAdForGalleryDisplay(localDataSource)
        val photosGalleryDisplayModelSelectedList = processSelectedPhotos()

        if(photosGalleryDisplayModelSelectedList.isEmpty()) {
            photosGalleryDisplayActivity.notifyViewToShowSelectPhotoDialog()
        }else {
            // Ads are only considered in gallery mode; stock mode always finishes straight away.
            if(shouldDisplayInterstitialAd && !photosGalleryDisplayActivity.galleryModelId.isBlank()) {

                if(photosGalleryDisplayActivity.notifyViewToGetIsInterstitialAdLoaded()) {
                    photosGalleryDisplayActivity.notifyViewToShowInterstitialAd()
                }else if(photosGalleryDisplayActivity.notifyViewToGetIsInterstitialAdLoading()) {
                    // While an ad is still loading, the waiting flag is set and the selection is
                    // finished by the load's outcome: after the shown ad closes, or on failure.
                    photosGalleryDisplayActivity.notifyViewToSetIsWaitingForInterstitialAd(true)
                }else { //not loaded nor loading
                    // With the wait flag set, notifyPresenterOfOnAdLoaded shows the ad and
                    // notifyPresenterOfOnAdFailedToLoad finishes the selection.
                    photosGalleryDisplayActivity.notifyViewToSetIsWaitingForInterstitialAd(true)
                    photosGalleryDisplayActivity.notifyViewToLoadNextInterstitialAd()
                }
            }else { //finish with result immediately
                processFinalSelectionAndFinish(photosGalleryDisplayModelSelectedList)
            }
        }
    }

    fun processFinalSelectionAndFinish(photosGalleryDisplayModelSelectedList : ArrayList<PhotosGalleryDisplayModel>) {

        // The counter restarts on each finish attempt, because the download callbacks compare it
        // against this attempt's selection size.
        photosGalleryDisplayActivity.downloadCounter = 0
        photosGalleryDisplayActivity.notifyViewToEnableLoadingDim()

        for (photosGalleryDisplayModel in photosGalleryDisplayModelSelectedList) {
            val imageModel = photosGalleryDisplayModel.imageModel

            // A blank stockPhotoName marks a stored image: its id is recorded and a download
            // starts that counts toward the full selection size.
            if(imageModel.stockPhotoName.isBlank()) {
                photosGalleryDisplayActivity.selectedImageModelIdList.add(imageModel._id)
                //have a counter so that when finished downloadFull, can finish with actual result
                downloadFullSizeImageAndFinishWhenDone(imageModel, photosGalleryDisplayModelSelectedList.size)

            }else { //add it to list
                photosGalleryDisplayActivity.selectedStockPhotoUriList.add(imageModel.stockPhotoName)
            }
        }

        // A non-empty stock list finishes at once; otherwise the dim stays until the last download
        // calls processFinishedDownloading. The result lists are only appended to here and are
        // cleared in notifyPresenterOfDownloadErrorDialogOKOnClick.
        if(!photosGalleryDisplayActivity.selectedStockPhotoUriList.isEmpty()) { //closed, if not, then waiting for the full-size images to download
            photosGalleryDisplayActivity.notifyViewToDisableLoadingDim()
            photosGalleryDisplayActivity.notifyViewOfFinishWithSelectedStockPhotoUriList(photosGalleryDisplayActivity.selectedStockPhotoUriList)
        }
    }

    /**
     * Both listener methods return false, so Glide still delivers results and failures to the
     * target as usual. A failed load never raises the counter, which leaves the screen dimmed
     * until the error dialog's OK resets it, and the flag keeps one failure burst to a single
     * dialog.
     */
    private fun downloadFullSizeImageAndFinishWhenDone(imageModel : ImageModel, numberOfDownloads : Int) {
        //get bitmap and cache db
        GlideApp.with(photosGalleryDisplayActivity.applicationContext).asBitmap().listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(e : GlideException?, model : Any?, target : Target<Bitmap>?, isFirstResource : Boolean) : Boolean {
                if(!photosGalleryDisplayActivity.downloadErrorDialogShow) {
                    photosGalleryDisplayActivity.notifyViewToShowDownloadErrorDialog()
                    photosGalleryDisplayActivity.downloadErrorDialogShow = true
                }
                return false
            }

            override fun onResourceReady(resource : Bitmap?, model : Any?, target : Target<Bitmap>?, dataSource : DataSource?,
                                         isFirstResource : Boolean) : Boolean {
                return false
            }
        }).load(imageModel.imageUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource : Bitmap, transition : Transition<in Bitmap>?) {
                // The bitmap is saved before it is counted; with 3 selected, the third completed
                // save makes the counter 3, equal to numberOfDownloads, and triggers the finish.
                dbDataSource.saveAttachmentIntoDBWithoutCache(imageModel, BaseModel.ATTACHMENT_IMAGE_NAME, resource)

                //increase counter
                photosGalleryDisplayActivity.downloadCounter++
                if(photosGalleryDisplayActivity.downloadCounter == numberOfDownloads) { //this is the last downloading...
                    processFinishedDownloading()
                }
            }
        })
    }

    private fun processFinishedDownloading() {
        // Finishes only when stored-image ids were collected, and hands back the id list rather
        // than the bitmaps.
        if(!photosGalleryDisplayActivity.selectedImageModelIdList.isEmpty()) {
            photosGalleryDisplayActivity.notifyViewToDisableLoadingDim()
            photosGalleryDisplayActivity.notifyViewOfFinishWithSelectedImageModelIdList(photosGalleryDisplayActivity.selectedImageModelIdList)
        }
    }

    fun notifyPresenterOfMaxCountDialogOKOnClick() {
        //nothing to do...
    }

    fun notifyPresenterOfSelectPhotoDialogOKOnClick() {
        //nothing to do...
    }

    /**
     * The size comes from the view alone, so every preloaded image is requested at the same
     * dimensions.
     */
    fun notifyPresenterToGetPreloadSizeForImageModel(imageModel : ImageModel) : IntArray? {
        return photosGalleryDisplayActivity.notifyViewToGetImageSize()
    }

    fun notifyPresenterToGetPreloadItemsForPosition(position : Int) : List<ImageModel> {
        val photosGalleryDisplayModel = photosGalleryDisplayActivity.notifyViewToGetItemAtPosition(position)
        val imageModel = photosGalleryDisplayModel.imageModel

        // Wraps the item's image in a one-element list, or gives an empty list when it is null, so
        // the preloader has nothing to fetch.
        return imageModel?.let { Collections.singletonList(it) } ?: Collections.emptyList()
    }

    fun notifyPresenterOfGetPreloadRequestBuilderForImageModel(imageModel : ImageModel) : RequestBuilder<*>? {
        return photosGalleryDisplayActivity.notifyViewToGetPreloadRequestBuilder(imageModel)
    }

    /**
     * Removes the dim and empties both result lists so another Done press starts from a clean
     * state; selections in the grid are kept.
     */
    fun notifyPresenterOfDownloadErrorDialogOKOnClick() {
        photosGalleryDisplayActivity.notifyViewToDisableLoadingDim()
        photosGalleryDisplayActivity.downloadErrorDialogShow = false
        photosGalleryDisplayActivity.selectedImageModelIdList.clear()
        photosGalleryDisplayActivity.selectedStockPhotoUriList.clear()
    }

    /**
     * Recomputes the selection from the adapter after the ad closes, then starts loading the next
     * ad for a later Done press.
     */
    fun notifyPresenterOfInterstitialOnAdClosed() {
        photosGalleryDisplayActivity.notifyViewToSetIsWaitingForInterstitialAd(false)
        processFinalSelectionAndFinish(processSelectedPhotos())
        photosGalleryDisplayActivity.notifyViewToLoadNextInterstitialAd()
    }

    fun notifyPresenterOfOnAdLoaded() {
        // An ad that loads with no Done press waiting just stays loaded until the next Done press
        // checks it.
        if(photosGalleryDisplayActivity.notifyViewToGetIsWaitingForInterstitialAd()) {
            photosGalleryDisplayActivity.notifyViewToSetIsWaitingForInterstitialAd(false)
            photosGalleryDisplayActivity.notifyViewToShowInterstitialAd()
        }
    }

    fun notifyPresenterOfOnAdFailedToLoad() {
        val isWaitingForInterstitialAd = photosGalleryDisplayActivity.notifyViewToGetIsWaitingForInterstitialAd()
        val photosGalleryDisplayModelSelectedList = processSelectedPhotos()

        // A failed load finishes the selection only when a Done press is waiting, so the user
        // never gets stuck behind an ad that will not come.
        if(isWaitingForInterstitialAd) {
            photosGalleryDisplayActivity.notifyViewToSetIsWaitingForInterstitialAd(false)
            processFinalSelectionAndFinish(photosGalleryDisplayModelSelectedList)
        }
    }

    fun notifyPresenterOfOnStart() {
        // Starts loading an ad as the screen starts, so one is more likely to be ready by the time
        // Done is pressed.
        photosGalleryDisplayActivity.notifyViewToLoadNextInterstitialAd()
    }
}
