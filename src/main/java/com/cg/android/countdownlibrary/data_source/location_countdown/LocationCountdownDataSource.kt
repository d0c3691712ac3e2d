/*
 * Fetches location-based countdowns and proximity counts through remote functions and reports the
 * outcome to caller callbacks. One shared instance owns a single StitchManager, created when the
 * instance is built. Each public method hands StitchManager an anonymous LiveCountdownInterface
 * and relays its onSuccess and onFailure to the caller's own interface. Only
 * getLocationMainModelList reads the response, turning a BSON array of documents into
 * LocationMainModel objects with Gson.
 */
package com.cg.android.countdownlibrary.data_source.location_countdown

import com.cg.android.countdownlibrary.models3.LocationMainModel
import com.google.gson.Gson

import org.bson.BsonValue

class LocationCountdownDataSource {

    val stitchManager: StitchManager

    init {
        // Constructing StitchManager initialises the default Stitch client and starts an anonymous
        // login, so the first getInstance call does this work.
        stitchManager = StitchManager()
    }

    companion object {
        private var ourInstance: LocationCountdownDataSource? = null

        /**
         * Creates the instance lazily on the first call and returns the same object afterwards.
         */
        fun getInstance(): LocationCountdownDataSource {
            if (ourInstance == null) {
                ourInstance = LocationCountdownDataSource()
            }
            return ourInstance!!
        }
    }

    fun getLocationMainModelList(latitude: Double, longitude: Double,
                                 locationMainInterface: LocationMainInterface) {
        stitchManager.callFunctionGetLiveCountdowns(latitude, longitude, object : StitchManager.LiveCountdownInterface {
            override fun onSuccess(bsonValueResponse: BsonValue) {
                // Parsing errors, such as a response that is not an array, end in onFailure; if
                // the caller's onSuccess itself throws, onFailure is called as well, so both
                // callbacks can run.
                try {
                    val locationMainModelList: List<LocationMainModel> = processBsonValueResponse(bsonValueResponse)
                    locationMainInterface.onSuccess(locationMainModelList)
                } catch (ignored: Exception) {
                    locationMainInterface.onFailure()
                }
            }

            override fun onFailure() {
                locationMainInterface.onFailure()
            }
        })
    }

    /**
     * Sends both ids to the server; the returned value is not read, and success only triggers the
     * caller's onSuccess.
     */
    fun incrementCount(countdownDocId: String, proximityDocId: String,
                       locationIncrementCountInterface: LocationIncrementCountInterface) {
        stitchManager.callFunctionUpdateProximityCountIndexForCountdown(countdownDocId, proximityDocId, object : StitchManager.LiveCountdownInterface {
            override fun onSuccess(bsonValueResponse: BsonValue) {
                try {
                    // An exception thrown by the caller's onSuccess is caught and reported through
                    // onFailure on the same interface.
                    locationIncrementCountInterface.onSuccess()
                } catch (ignored: Exception) {
                    locationIncrementCountInterface.onFailure()
                }
            }

            override fun onFailure() {
                locationIncrementCountInterface.onFailure()
            }
        })
    }

    fun getCounts(proximityDocIdList: List<String>, locationCountInterface: LocationCountInterface) {
        stitchManager.callFunctionGetCountsForIndexIds(proximityDocIdList, object : StitchManager.LiveCountdownInterface {
            override fun onSuccess(bsonValueResponse: BsonValue) {
                try {
                    locationCountInterface.onSuccess()
                } catch (ignored: Exception) {
                    locationCountInterface.onFailure()
                }
            }

            override fun onFailure() {
                locationCountInterface.onFailure()
            }
        })
    }

    private fun processBsonValueResponse(bsonValueResponse: BsonValue): List<LocationMainModel> {
        val gson = Gson()
        // asArray throws when the response is not an array, and that exception reaches the catch
        // in getLocationMainModelList.
        val arrayResponse = bsonValueResponse.asArray()
        val locationMainModelList = ArrayList<LocationMainModel>()
        for (bsonValue in arrayResponse.values) {
            // asDocument sits outside the inner try, so one element that is not a document fails
            // the whole parse instead of being skipped.
            val responseDocument = bsonValue.asDocument()
            try {
                // Each document is turned into JSON text and parsed by Gson; a document that fails
                // to parse is skipped, so three documents with one bad gives a list of two.
                val locationMainModel: LocationMainModel = gson.fromJson(responseDocument.toJson(), LocationMainModel::class.java)
                locationMainModelList.add(locationMainModel)
            } catch (ignored: Exception) {
            }
        }
        return locationMainModelList
    }

    /**
     * Receives the parsed countdown list on success, or a bare onFailure.
     */
    interface LocationMainInterface {
        fun onSuccess(locationMainModelList: List<LocationMainModel>)
        fun onFailure()
    }

    interface LocationIncrementCountInterface {
        fun onSuccess()
        fun onFailure()
    }

    interface LocationCountInterface {
        fun onSuccess()
        fun onFailure()
    }

}
