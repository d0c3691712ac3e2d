/*
 * Background image plus slideshow settings and the slideshow's current and next images.
 */
package com.cg.android.countdownlibrary.models2

import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.models.ImageModel

class MainBackgroundModel(imageModel: ImageModel) {
	var imageModel: ImageModel = imageModel
	var isSlideShowEnabled: Boolean = false

	var transitionSpeed: Number = 0

	var slideshowStyle: CommonConstants.SlideshowType? = null

	/**
	 * Set from the same constructor argument as imageModel, so it still references the first image
	 * if imageModel is reassigned.
	 */
	var originalImageModel = imageModel
	var currentImageModel: ImageModel? = null
	var nextImageModel: ImageModel? = null
	var nextImageModelPosition: Int = -1
}
