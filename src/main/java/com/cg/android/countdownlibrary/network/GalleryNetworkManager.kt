/*
 * Downloads the gallery JSON through Retrofit and reports either the parsed
 * GalleryListRetrofitModel or an error through a callback interface. Each manager builds one
 * Retrofit instance with a Gson converter. Each downloadGalleries call creates the service and
 * enqueues the request asynchronously. The companion's getInstance creates a shared manager
 * lazily.
 */
package com.cg.android.countdownlibrary.network

import com.cg.android.countdownlibrary.models2.GalleryListRetrofitModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class GalleryNetworkManager {
    /**
     * The base URL comes from the system property countdown.gallery.url when it is set, otherwise
     * from the default. Retrofit requires it to end in a slash, or build() throws.
     */
    private val GALLERY_JSON_BASE_URL = System.getProperty("countdown.gallery.url", "https://api.countdown.example/apps/countdown/")

    val galleryRetrofit = Retrofit.Builder()
            .baseUrl(GALLERY_JSON_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    fun downloadGalleries(galleryNetworkInterface: GalleryNetworkInterface) {
        val downloadGalleryService = galleryRetrofit.create(GalleryNetworkService::class.java)
        val call = downloadGalleryService.downloadGallery()
        // enqueue returns at once. On Android, Retrofit runs these callbacks on the main thread.
        call.enqueue(object: Callback<GalleryListRetrofitModel> {
            override fun onFailure(call: Call<GalleryListRetrofitModel>, t: Throwable) {
                galleryNetworkInterface.onError()
            }

            override fun onResponse(call: Call<GalleryListRetrofitModel>, response: Response<GalleryListRetrofitModel>) {
                // A non-2xx response also reaches onResponse, with a null body, so it is reported
                // through onError.
                val galleryListRetrofitModel = response.body()
                if (galleryListRetrofitModel == null) {
                    galleryNetworkInterface.onError()
                } else {
                    galleryNetworkInterface.onSuccess(galleryListRetrofitModel)
                }
            }

        })
    }

    interface GalleryNetworkInterface {
        fun onSuccess(galleryListRetrofitModel: GalleryListRetrofitModel)
        fun onError()
    }

    companion object {
        @Volatile private var instance1: GalleryNetworkManager? = null
        private val lock = Any()

        /**
         * The volatile field lets the first, unlocked check skip the lock once the instance is
         * set. The second check inside the lock stops two racing threads from each creating one.
         */
        fun getInstance(): GalleryNetworkManager {
            if (instance1 == null) {
                synchronized(lock) {
                    if (instance1 == null) {
                        instance1 = GalleryNetworkManager()
                    }
                }
            }
            return instance1!!
        }
    }
}
