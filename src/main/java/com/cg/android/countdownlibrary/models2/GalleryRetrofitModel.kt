/*
 * Holds one gallery entry as parsed by Gson; each property is read from the JSON key in its
 * SerializedName. Expose counts only when Gson is set to require it, and a missing key leaves its
 * property null.
 */
package com.cg.android.countdownlibrary.models2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GalleryRetrofitModel {
	@SerializedName("name")
	@Expose
	var name: String? = null

	@SerializedName("description")
	@Expose
	var description: String? = null

	@SerializedName("albumAction")
	@Expose
	var albumAction: String? = null

	@SerializedName("imageAction")
	@Expose
	var imageAction: String? = null

	@SerializedName("url")
	@Expose
	var url: String? = null

	@SerializedName("titleUrl")
	@Expose
	var titleUrl: String? = null

	/**
	 * Number of photos, sent as text.
	 */
	@SerializedName("count")
	@Expose
	var count: String? = null

	@SerializedName("maxCount")
	@Expose
	var maxCount: Int? = null
}
