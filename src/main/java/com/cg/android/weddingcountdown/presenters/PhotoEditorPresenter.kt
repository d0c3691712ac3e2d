/*
 * Presenter for the photo editor panel of EditingActivity: it takes the view's events, edits the
 * photo item list that the view holds, and hands storage to CommonPresenterUtils using the shared
 * DBDataSource. The working list lives in the view's adapter. Clicks and removals change it in
 * place, and confirm writes it against the activity's current countdown model. Confirm and cancel
 * both close the editor, rebuild the list from the data source and the current model, and schedule
 * a preview reload one second later on the activity's handler. The last three methods answer
 * preload queries with values the view supplies, including a Glide RequestBuilder.
 */
package com.cg.android.weddingcountdown.presenters

import android.app.Activity
import com.bumptech.glide.RequestBuilder
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.activities.EditingActivity
import java.util.Collections

class PhotoEditorPresenter(private val editingActivity: EditingActivity) {

    /**
     * Obtained from DBDataSource.getInstance with the application context rather than the activity
     * itself, and passed to every storage call in this presenter.
     */
    val dbDataSource: DBDataSource = DBDataSource.getInstance(editingActivity.applicationContext)

    fun notifyPresenterOfPhotoEditorOnResume() {
        reloadImageModelList()
    }

    /**
     * Rebuilds the adapter data from the data source and the activity's current countdown model,
     * so any change held only in the view's list is replaced.
     */
    fun reloadImageModelList() {
        val countdownModel = editingActivity.currentCountdownModel
        val list = CommonPresenterUtils.processPhotoEditorImageList(dbDataSource, countdownModel)
        editingActivity.notifyViewOfUpdatePhotoEditorAdapterDataSet(list)
    }

    fun notifyPresenterOfAddPhotoButtonOnClicked() {
        editingActivity.notifyViewOfStartPhotoGalleryListActivity()
    }

    /**
     * Clears every selected flag first, so that afterwards only the item at position is selected
     * in this list. Position must be a valid index into the view's list.
     */
    fun notifyPresenterOfOnClickPresetPhotoAtPosition(position: Int) {
        val list = editingActivity.notifyViewToGetPhotoEditorDataSet()
        for (photoEditorItem in list) {
            if (photoEditorItem.isSelected) {
                photoEditorItem.isSelected = false
            }
        }

        val photoSelectedItem = list[position]
        photoSelectedItem.isSelected = true
        list[position] = photoSelectedItem

        // The same list goes back to the adapter, and the chosen item goes to the preview
        // background.
        editingActivity.notifyViewOfUpdatePhotoEditorAdapterDataSet(list)
        editingActivity.notifyViewToUpdatePreviewBackgroundPhoto(photoSelectedItem)
    }

    fun notifyPresenterOfLongClickPhotoAtPosition(position: Int) {
        editingActivity.notifyViewToShowPhotoEditorBottomSheet(position)
    }

    fun notifyPresenterOfGalleryListSelectedImageModelIds(selectedImageModelIdList: ArrayList<String>) {
        val countdownModel = editingActivity.currentCountdownModel
        CommonPresenterUtils.notifyPresenterToSaveImageModelIdsToCountdown(dbDataSource, countdownModel, selectedImageModelIdList)
    }

    fun notifyPresenterOfGalleryListSelectedStockPhotoUris(selectedStockPhotoUriList: ArrayList<String>) {
        val countdownModel = editingActivity.currentCountdownModel
        CommonPresenterUtils.notifyPresenterToSaveStockPhotoToCountdown(dbDataSource, countdownModel, selectedStockPhotoUriList)
    }

    fun notifyPresenterOfSelectedLibraryOrCameraPhotoUri(selectedLibraryOrCameraPhotoUri: String) {
        val countdownModel = editingActivity.currentCountdownModel
        CommonPresenterUtils.notifyPresenterToSaveLibraryOrCameraPhotoToCountdown(editingActivity as Activity, dbDataSource, countdownModel, selectedLibraryOrCameraPhotoUri)
    }

    /**
     * Order matters: the view's list is saved before reloadImageModelList rebuilds from the data
     * source, and reloading first would drop the edits.
     */
    fun notifyPresenterOfPhotoEditorConfirmViewOnClick() {
        editingActivity.notifyViewToHideActiveEditor()
        editingActivity.editingPresenter.processBannerAdIfNeeded()

        val list = editingActivity.notifyViewToGetPhotoEditorDataSet()
        val countdownModel = editingActivity.currentCountdownModel
        CommonPresenterUtils.notifyPresenterOfPhotoEditorConfirmViewOnClick(dbDataSource, list, countdownModel)

        //If photo editor item count is 0 or 1 i.e. does not support slideshow mode, disable the mode immediately.
        //Also reload slideshow editor so slideshow toggle options are disabled.
        if (list.size <= 1) {
            CommonPresenterUtils.notifyPresenterToDisableSlideshowMode(dbDataSource, countdownModel)
            editingActivity.slideshowEditorPresenter.reloadSlideshowEditorUi()
        }

        reloadImageModelList()

        //Reload the preview photo after a short delay.
        editingActivity.handler.postDelayed({
            // Uses the countdownModel captured when confirm ran, not one read after the one second
            // delay.
            editingActivity.editingPresenter.reloadPreviewPhoto(countdownModel)
        }, 1000)
    }

    /**
     * Saves nothing: the list is rebuilt from stored data, so edits held only in the view's list
     * are dropped.
     */
    fun notifyPresenterOfPhotoEditorCancelViewOnClick() {
        val countdownModel = editingActivity.currentCountdownModel
        editingActivity.notifyViewToHideActiveEditor()

        reloadImageModelList()

        //Reload the preview photo after a short delay.
        editingActivity.handler.postDelayed({
            editingActivity.editingPresenter.reloadPreviewPhoto(countdownModel)
        }, 1000)
    }

    /**
     * Example: with three items, removing position 1 goes ahead; with one item nothing is removed
     * and the minimum count error shows instead.
     */
    fun notifyPresenterOfRemovePhotoOnClick(photoEditorItemToDeletePosition: Int) {

        val list = editingActivity.notifyViewToGetPhotoEditorDataSet()
        val countdownModel = editingActivity.currentCountdownModel

        //Only remove the photo editor item from the list if it isn't the last remaining item.
        if (list.size > 1) {
            // Read before the deletion call so that its image model id is still at hand for the
            // data source delete at the end.
            val selectedPhotoEditorItem = list[photoEditorItemToDeletePosition]
            val updatedList = CommonPresenterUtils.notifyPresenterOfPhotoEditorItemDeleteAtPosition(list, photoEditorItemToDeletePosition)

            // If a selected item remains after the deletion, the preview switches to it; each
            // selected item found triggers one preview update.
            for (photoEditorItem in updatedList) {
                if (photoEditorItem.isSelected) {
                    editingActivity.notifyViewToUpdatePreviewBackgroundPhoto(photoEditorItem)
                }
            }

            // The view is updated first; the data source delete runs last.
            editingActivity.notifyViewOfPhotoEditorAdapterDataSetDeleteAtPosition(photoEditorItemToDeletePosition, updatedList)
            editingActivity.notifyViewOfPhotoEditorAdapterDataSetItemRangedChanged(list)


            CommonPresenterUtils.processPhotoEditorImageModelDelete(dbDataSource, countdownModel, selectedPhotoEditorItem.imageModel._id)
        } else {
            editingActivity.notifyViewToDisplayMinimumPhotoCountError()
        }
    }

    /**
     * Returns whatever size the view reports for photo editor images, which may be null; every
     * image model gets the same answer.
     */
    fun notifyPresenterToPreloadSizeForImageModel(imageModel: ImageModel): IntArray? {
        return editingActivity.notifyViewToGetPhotoEditorImageSize()
    }

    /**
     * Yields the one image model of the item at position, or an empty list when there is no item
     * there or the item has no image model.
     */
    fun notifyPresenterToGetPreloadItemsForPosition(position: Int): List<ImageModel> {
        val item = editingActivity.notifyViewToGetPhotoEditorItemAtPosition(position)
        if (item != null) {
            val imageModel = item.imageModel
            if (imageModel != null) {
                return listOf(imageModel)
            }
        }
        return Collections.emptyList()
    }

    /**
     * The request builder comes straight from the view, and a null result is passed through.
     */
    fun notifyPresenterOfGetPreloadRequestBuilderForImageModel(imageModel: ImageModel): RequestBuilder<*>? {
        return editingActivity.notifyViewToGetPhotoEditorPreloadRequestBuilder(imageModel)
    }
}
