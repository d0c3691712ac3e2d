/*
 * Retrofit endpoint: a GET of countdown_gallery.json, resolved against the manager's base URL and
 * parsed into GalleryListRetrofitModel.
 */
package com.cg.android.countdownlibrary.network

import com.cg.android.countdownlibrary.models2.GalleryListRetrofitModel
import retrofit2.Call
import retrofit2.http.GET

interface GalleryNetworkService {
    @GET("countdown_gallery.json")
    fun downloadGallery(): Call<GalleryListRetrofitModel>
}
