/*
 * Empty marker interface implemented by PhotosGalleryDisplayThumbnailModel, giving display items a
 * common type.
 */
package com.cg.android.countdownlibrary.models2

interface PhotosGalleryDisplayDataInterface {
}
