/*
 * Empty marker interface implemented by PhotosGalleryListModel, PhotosGalleryListStockPhotoModel
 * and PhotosGalleryListOtherDataModel.
 */
package com.cg.android.countdownlibrary.models2

interface PhotosGalleryListDataInterface {
}
