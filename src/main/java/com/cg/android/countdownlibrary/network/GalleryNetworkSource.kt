/*
 * Wraps the manager's callback so callers receive only the list of galleries, and it reports both
 * network errors and a missing galleries field through onError. Callers reach it through
 * getInstance, which creates the instance on the first call.
 */
package com.cg.android.countdownlibrary.network

import android.content.Context
import com.cg.android.countdownlibrary.models2.GalleryListRetrofitModel
import com.cg.android.countdownlibrary.models2.GalleryRetrofitModel

class GalleryNetworkSource private constructor(context: Context) {
    /**
     * It constructs its own GalleryNetworkManager instead of calling
     * GalleryNetworkManager.getInstance, so it holds a separate Retrofit instance.
     */
    val galleryNetworkManager = GalleryNetworkManager()

    interface GalleryNetworkSourceInterface {
        fun onSuccess(galleryList: List<GalleryRetrofitModel>)
        fun onError()
    }

    fun getListOfGalleries(galleryNetworkSourceInterface: GalleryNetworkSourceInterface) {
        galleryNetworkManager.downloadGalleries(object : GalleryNetworkManager.GalleryNetworkInterface {
            override fun onSuccess(galleryListRetrofitModel: GalleryListRetrofitModel) {
                // A body without a galleries key parses to null here, and it is reported as an
                // error, not as an empty list.
                val galleryList = galleryListRetrofitModel.galleries
                if (galleryList == null) {
                    galleryNetworkSourceInterface.onError()
                } else {
                    galleryNetworkSourceInterface.onSuccess(galleryList)
                }
            }

            override fun onError() {
                galleryNetworkSourceInterface.onError()
            }

        })
    }

    companion object {
        private var ourInstance: GalleryNetworkSource? = null

        /**
         * The instance is created on the first call only. Later calls return that instance and
         * ignore their context argument.
         */
        fun getInstance(context: Context): GalleryNetworkSource {
            if (ourInstance == null) {
                ourInstance = GalleryNetworkSource(context)
            }
            return ourInstance!!
        }
    }
}
