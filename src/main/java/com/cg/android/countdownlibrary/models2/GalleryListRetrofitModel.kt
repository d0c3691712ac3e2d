/*
 * Gson-mapped wrapper for a galleries JSON array; the list stays null unless one is read.
 */
package com.cg.android.countdownlibrary.models2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GalleryListRetrofitModel {
	@SerializedName("galleries")
	@Expose
	var galleries: List<GalleryRetrofitModel>? = null
}
