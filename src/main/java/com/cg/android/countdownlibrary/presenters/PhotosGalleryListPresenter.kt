/*
 * Presents the photo-source chooser: on resume it loads the saved galleries from the database and
 * appends three fixed entries (stock photos, photo library, camera) before handing the list to the
 * activity's adapter. Clicks arrive as adapter positions, and each handler asks the activity for
 * the item at that position, then acts only if the item is the expected model type. Library and
 * camera choices go through a permission check first; if permission is missing they request it,
 * and the matching "PermissionGranted" callback re-enters the same method. Each outcome (picked
 * photo, selected ids, stock Uris) ends by asking the activity to finish with that result.
 */
package com.cg.android.countdownlibrary.presenters

import android.net.Uri
import com.bumptech.glide.RequestBuilder
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.activities.PhotosGalleryListActivity
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.managers.PhotoMgr
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.PhotosGalleryListDataInterface
import com.cg.android.countdownlibrary.models2.PhotosGalleryListModel
import com.cg.android.countdownlibrary.models2.PhotosGalleryListOtherDataModel
import com.cg.android.countdownlibrary.models2.PhotosGalleryListStockPhotoModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.galbetra.familyorganizer.Managers.PermissionManager
import java.util.ArrayList
import java.util.Collections

class PhotosGalleryListPresenter(private val photosGalleryListActivity: PhotosGalleryListActivity) {

    /**
     * The !! makes construction throw if DBDataSource.getInstance returns null, so the presenter
     * cannot exist without a database source.
     */
    val dbDataSource = DBDataSource.getInstance(photosGalleryListActivity.applicationContext)!!

    //*******************************************************************//
    // Methods that the view should call:

    fun notifyPresenterOfOnCreate() {
        // The launching intent must carry this extra. If it is missing, getStringArrayListExtra
        // returns null and the cast to a non-null ArrayList throws.
        val stockPhotosUriList = photosGalleryListActivity.intent.getStringArrayListExtra(CommonConstants.STOCK_PHOTOS_URI_LIST) as ArrayList<String>

        photosGalleryListActivity.stockPhotosUriList = stockPhotosUriList
    }

    fun notifyPresenterOfOnResume() {
        // Fall back to an empty list when the result is not an ArrayList
        var galleryList: ArrayList<PhotosGalleryListModel> =
            CommonPresenterUtils.processGalleryList(photosGalleryListActivity.applicationContext, dbDataSource) as? ArrayList<PhotosGalleryListModel>
                ?: ArrayList()

        // The list is typed to the shared interface so that gallery models and the two other model
        // kinds can sit in one adapter data set.
        val processedList: MutableList<PhotosGalleryListDataInterface> = ArrayList()

        // Saved galleries come first, in the order processGalleryList returned them.
        for (aGallery in galleryList) {
            processedList.add(aGallery)
        }

        val headerStockModel = PhotosGalleryListStockPhotoModel()
        headerStockModel.title = CommonConstants.COUNTDOWN_PHOTOS_TITLE
        headerStockModel.description = CommonConstants.COUNTDOWN_PHOTOS_DESCRIPTION

        // The key, not the title, is what notifyPresenterOfPhotosGalleryOtherOnClick later matches
        // against, so these two keys must stay distinct.
        val libraryOtherModel = PhotosGalleryListOtherDataModel()
        libraryOtherModel.title = CommonConstants.PHOTO_LIBRARY_TITLE
        libraryOtherModel.description = CommonConstants.PHOTO_LIBRARY_DESCRIPTION
        libraryOtherModel.key = CommonConstants.PHOTO_LIBRARY_KEY

        val cameraOtherModel = PhotosGalleryListOtherDataModel()
        cameraOtherModel.title = CommonConstants.CAMERA_TITLE
        cameraOtherModel.description = CommonConstants.CAMERA_DESCRIPTION
        cameraOtherModel.key = CommonConstants.CAMERA_KEY

        // The fixed entries always follow the galleries. For example, with 2 galleries the stock
        // header lands at index 2, the library at 3 and the camera at 4.
        processedList.add(headerStockModel)
        processedList.add(libraryOtherModel)
        processedList.add(cameraOtherModel)

        photosGalleryListActivity.notifyViewOfUpdateAdapterDataSet(processedList)
    }

    fun notifyPresenterOfPhotosGalleryOnClick(position: Int) {
        // The position is stored on the activity first because processGalleryDisplay reads it back
        // from there instead of taking it as a parameter.
        photosGalleryListActivity.selectedPhotosGalleryListModelPosition = position

        processGalleryDisplay()
    }

    fun notifyPresenterOfPhotosGalleryStockPhotoOnClick(position: Int) {
        // Positions come from the adapter, so the item is fetched back from the view. Items of any
        // other type are ignored.
        val photosGalleryListBaseModel = photosGalleryListActivity.notifyViewToGetItemAtPosition(position)

        if (photosGalleryListBaseModel is PhotosGalleryListStockPhotoModel) {
            photosGalleryListActivity.notifyViewToStartPhotosInnerAlbumActivity("")
        }
    }

    fun notifyPresenterOfPhotosGalleryOtherOnClick(position: Int) {
        val photosGalleryListBaseModel = photosGalleryListActivity.notifyViewToGetItemAtPosition(position)

        if (photosGalleryListBaseModel is PhotosGalleryListOtherDataModel) {
            val photosGalleryListOtherDataModel = photosGalleryListBaseModel

            // An entry whose key matches neither constant does nothing.
            if (photosGalleryListOtherDataModel.key == CommonConstants.PHOTO_LIBRARY_KEY) {
                chooseFromLibrary()
            }
            else if (photosGalleryListOtherDataModel.key == CommonConstants.CAMERA_KEY) {
                takePhotoWithCamera()
            }
        }
    }

    fun notifyPresenterOfPhotoLibraryPermissionGranted() {
        // Calls back into chooseFromLibrary, which re-checks the permission before opening the
        // picker.
        chooseFromLibrary()
    }

    fun chooseFromLibrary() {
        // Without read permission, the picker is not opened; only the permission request goes out,
        // under the gallery request code.
        if (!PermissionManager.checkReadDataPermission(photosGalleryListActivity.applicationContext)) {
            PermissionManager.requestReadDataPermission(
                photosGalleryListActivity,
                PermissionManager.PERMISSION_REQUEST_CODE_READ_GALLERY
            )
        } else {
            PhotoMgr.selectPhotoFromGallery(photosGalleryListActivity, PermissionManager.REQUEST_CODE_FOR_GALLERY)
        }
    }

    fun notifyPresenterOfDoneOnClick() {
        photosGalleryListActivity.notifyViewOfFinishActivity()
    }

    fun notifyPresenterOfCameraPermissionGranted() {
        takePhotoWithCamera()
    }

    fun takePhotoWithCamera() {
        if (!PermissionManager.checkCameraPermission(photosGalleryListActivity.applicationContext)) {
            // The same REQUEST_CODE_FOR_CAMERA value is used both for this permission request and
            // for the capture request below.
            PermissionManager.requestCameraPermission(
                photosGalleryListActivity,
                PermissionManager.REQUEST_CODE_FOR_CAMERA
            )
        } else {
            // The Uri that PhotoMgr returns for the capture is kept on the activity rather than in
            // this presenter.
            photosGalleryListActivity.tempPhotoUri = PhotoMgr.takePictureWithCamera(
                photosGalleryListActivity,
                PermissionManager.REQUEST_CODE_FOR_CAMERA,
                photosGalleryListActivity.AUTHORITY
            )
        }
    }

    fun notifyPresenterToGetPreloadItemsForPosition(position: Int): List<ImageModel> {
        val photosGalleryListBaseModel = photosGalleryListActivity.notifyViewToGetItemAtPosition(position)

        if (photosGalleryListBaseModel == null) {
            return Collections.emptyList()
        }

        return Collections.emptyList()
    }

    fun notifyPresenterOfGetPreloadRequestBuilderForImageModel(imageModel: ImageModel): RequestBuilder<*>? {
        return photosGalleryListActivity.notifyViewToGetPreloadRequestBuilder(imageModel)
    }

    fun notifyPresenterToGetPreloadSizeForImageModel(imageModel: ImageModel): IntArray? {
        // The imageModel argument is not used, so every image is preloaded at the single size the
        // view reports.
        return photosGalleryListActivity.notifyViewToGetImageSize()
    }

    fun notifyPresenterOfPhotoReceived(uri: Uri) {
        photosGalleryListActivity.notifyViewOfFinishActivityWithLibraryOrCameraPhoto(uri)
    }

    fun notifyPresenterOfSelectedImageModelIdList(selectedImageModelIdList: ArrayList<String>) {
        // Each of these three result handlers passes its value straight through and lets the
        // activity finish with it.
        photosGalleryListActivity.notifyViewOfFinishActivityWithSelectedImageModelIdList(selectedImageModelIdList)
    }

    fun notifyPresenterOfSelectedStockPhotoUriList(selectedStockPhotoUriList: ArrayList<String>) {
        photosGalleryListActivity.notifyViewOfFinishActivityWithSelectedStockPhotoUriList(selectedStockPhotoUriList)
    }
    //*******************************************************************//

    //*******************************************************************//
    // Helper methods:

    fun processGalleryDisplay() {
        // Relies on selectedPhotosGalleryListModelPosition having been set beforehand, as
        // notifyPresenterOfPhotosGalleryOnClick does.
        val photosGalleryListBaseModel =
            photosGalleryListActivity.notifyViewToGetItemAtPosition(photosGalleryListActivity.selectedPhotosGalleryListModelPosition)

        if (photosGalleryListBaseModel is PhotosGalleryListModel) {
            // Only a PhotosGalleryListModel carries a gallery model, and its _id tells the inner
            // album screen which gallery to show.
            val galleryModelId = photosGalleryListBaseModel.galleryModel._id

            photosGalleryListActivity.notifyViewToStartPhotosInnerAlbumActivity(galleryModelId)
        }
    }
    //*******************************************************************//
}
