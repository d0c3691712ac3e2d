/*
 * Holds one image's source type, URIs, URLs, MIME type, orientation and modification time, and
 * reports the image document type.
 */
package com.cg.android.countdownlibrary.models

import android.graphics.Bitmap
import com.fasterxml.jackson.annotation.JsonIgnore
import java.util.Date

class ImageModel : BaseModel() {
	companion object {
		// Constants
		val DOC_TYPE_IMAGE = "doc_type_image"
		val IMAGE_MODEL_ATTACHMENT_NAME = "image_model_attachment_name"

		// Image type
		const val IMAGE_TYPE_RESOURCE = 0
		const val IMAGE_TYPE_LIBRARY = 1
		val TAG = "CountdownModel"
	}

	var imageType: Number = IMAGE_TYPE_RESOURCE
	var imageUri: String = ""
	var imageUrl: String = ""
	var imageThumbnailUrl: String = ""
	var stockPhotoName: String = ""

	var mimeType: String = ""

	var orientation: Int = 0

	var dateModified: Long = Date().time

	/**
	 * Excluded from Java serialization and Jackson JSON.
	 */
	@Transient @JsonIgnore
	var bitmap: Bitmap? = null
	override fun docType(): String {
		return DOC_TYPE_IMAGE
	}

	/**
	 * Equality uses only _id, matching hashCode, so two instances with the same _id but different
	 * URLs are equal.
	 */
	override fun equals(other: Any?): Boolean {
		if (other is ImageModel) {
			return this._id == other._id

		} else {
			return super.equals(other)
		}
	}

	override fun hashCode(): Int {
		return this._id.hashCode()
	}
}
