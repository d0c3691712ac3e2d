/*
 * Calls three named server functions on a MongoDB Stitch app and reports each outcome through a
 * LiveCountdownInterface. The constructor initialises the default app client, keeps it and starts
 * an anonymous login, and every call method uses that same client. Each call asks for a raw
 * BsonValue result. onSuccess receives it only when the task succeeded with a non-null result, and
 * cancellation or failure is routed to onFailure.
 */
package com.cg.android.countdownlibrary.data_source.location_countdown

import com.mongodb.stitch.android.core.Stitch
import com.mongodb.stitch.android.core.StitchAppClient
import com.mongodb.stitch.core.auth.providers.anonymous.AnonymousCredential

import org.bson.BsonValue

/**
 * Wraps the default Stitch app client, which it initialises, so it is built once per process.
 */
class StitchManager {

    private val stitchAppClient: StitchAppClient

    init {
        Stitch.initializeDefaultAppClient("placeholder-stitch-app-id")
        this.stitchAppClient = Stitch.getDefaultAppClient()
        // Starts the anonymous login without waiting for it or checking its result.
        this.stitchAppClient.auth.loginWithCredential(AnonymousCredential())
    }

    fun callFunctionGetLiveCountdowns(latitude: Double, longitude: Double,
                                      liveCountdownInterface: LiveCountdownInterface) {
        // Sends the coordinates as [longitude, latitude], the reverse of the parameter order;
        // latitude 51.5 with longitude -0.1 goes out as [-0.1, 51.5].
        stitchAppClient.callFunction("GetLiveCountdowns", listOf(longitude, latitude), BsonValue::class.java)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful && task.result != null) {
                        val bsonValueResponse = task.result
                        // Both checks above have passed, so the !! cannot throw here.
                        liveCountdownInterface.onSuccess(bsonValueResponse!!)
                    }
                }.addOnCanceledListener { liveCountdownInterface.onFailure() }.addOnFailureListener { liveCountdownInterface.onFailure() }
    }

    fun callFunctionUpdateProximityCountIndexForCountdown(countdownDocId: String, proximityDocId: String,
                                                          liveCountdownInterface: LiveCountdownInterface) {
        // Sends the countdown id first and the proximity id second, as two separate arguments.
        stitchAppClient.callFunction("UpdateProximityCountIndexForCountdown", listOf(countdownDocId, proximityDocId), BsonValue::class.java).addOnCompleteListener { task ->
            if (task.isSuccessful && task.result != null) {
                val bsonValueResponse = task.result
                liveCountdownInterface.onSuccess(bsonValueResponse!!)
            }
        }.addOnCanceledListener { liveCountdownInterface.onFailure() }.addOnFailureListener { liveCountdownInterface.onFailure() }
    }

    fun callFunctionGetCountsForIndexIds(proximityDocIdList: List<String>,
                                         liveCountdownInterface: LiveCountdownInterface) {
        // The whole list becomes a single argument, so ids "a" and "b" are sent as [["a", "b"]].
        stitchAppClient.callFunction("GetCountsForIndexIds", listOf(proximityDocIdList), BsonValue::class.java).addOnCompleteListener { task ->
            if (task.isSuccessful && task.result != null) {
                val bsonValueResponse = task.result
                liveCountdownInterface.onSuccess(bsonValueResponse!!)
            }
        }.addOnCanceledListener { liveCountdownInterface.onFailure() }.addOnFailureListener { liveCountdownInterface.onFailure() }
    }

    /**
     * Shared callback for all three calls; onSuccess always receives a non-null BsonValue.
     */
    interface LiveCountdownInterface {
        fun onSuccess(bsonValueResponse: BsonValue)
        fun onFailure()
    }

}
