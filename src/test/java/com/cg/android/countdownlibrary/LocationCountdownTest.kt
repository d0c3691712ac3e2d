/*
 * Checks, under Robolectric, that LocationCountdownDataSource returns location countdowns for a
 * point, and that a proximity count increment shows up in the next count read. It also checks that
 * the new-countdown interstitial rule switches on once its threshold is passed. Every data source
 * call is asynchronous: the test passes a callback object, then drains the main looper so the
 * queued callback has run before anything is asserted. The liveCountdowns and countOf helpers wrap
 * this call-then-idle pattern and return what the callback captured. The @After hook restarts the
 * library singletons so one test's state does not reach the next.
 */
package com.cg.android.countdownlibrary

import org.junit.After
import android.app.Application
import android.os.Looper
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.location_countdown.LocationCountdownDataSource
import com.cg.android.countdownlibrary.data_source.location_countdown.StitchManager
import com.cg.android.countdownlibrary.models3.LocationMainModel
import com.cg.android.countdownlibrary.utils.CommonAdsPresenterUtils
import org.bson.BsonValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Location countdowns through LocationCountdownDataSource on the Stitch stand-in (issue 14), and the
 * remote-config value the interstitial rule reads.
 */
@RunWith(RobolectricTestRunner::class)
class LocationCountdownTest {
    /** The library singletons outlive each test's application: the next test starts from new ones. */
    @After
    fun resetSingletons() = FreshData.restart()


    /**
     * A getter rather than a stored value, so each access calls getInstance again instead of
     * holding one instance for the life of the test object.
     */
    private val dataSource get() = LocationCountdownDataSource.getInstance()

    @Test
    fun liveCountdownsNearAPointAndNoneFarAway() {
        // The !! fails the test right here if the helper saw onFailure, which it reports as null;
        // a failure is never mistaken for an empty answer.
        val nearTimesSquare = liveCountdowns(40.758, -73.9855)!!
        assertEquals(listOf("New Year's Eve in Times Square", "Summer Concert on the Great Lawn"),
            nearTimesSquare.map { it.locationCountdown?.countdownName })
        val first = nearTimesSquare.first()
        // Each expected value below is tied to the data the data source returns for this point, so
        // they must change together with that data.
        assertEquals(12, first.count)
        assertEquals("5f1a00000000000000000101", first.locationId?.`$oid`)
        assertEquals("5f1a00000000000000000001", first.locationCountdown?.locationId?.`$oid`)
        assertEquals("Times Square", first.locationProximity?.value)
        assertEquals("5f1a00000000000000000011", first.locationProximity?.locationId?.`$oid`)
        assertEquals("Polygon", first.locationProximity?.locationGeometry?.type)
        // Polygon coordinates nest as rings, then positions, then numbers, as in GeoJSON, so
        // [0][0][0] is the first number of the first ring's first position; the 1e-9 delta absorbs
        // double rounding.
        assertEquals(-73.987, first.locationProximity?.locationGeometry?.coordinates?.get(0)?.get(0)?.get(0)!!, 1e-9)
        assertEquals("Times Square, New York", first.customLocation)

        // A far point must still succeed (the !! needs a non-null list) and give an empty list,
        // which keeps "nothing nearby" apart from a failed call.
        assertEquals(emptyList<String>(), liveCountdowns(48.8566, 2.3522)!!.map { it.locationCountdown?.countdownName })
    }

    @Test
    fun anIncrementedProximityCountIsSeenByTheNextGetCounts() {
        // The count is read before the increment, so the final check is relative and holds
        // whatever the stored count starts at.
        val before = countOf(SYDNEY_INDEX)
        // Both flags start as null, so a call that never answers fails assertEquals(true, ...)
        // instead of passing silently.
        var incremented: Boolean? = null
        dataSource.incrementCount(SYDNEY_COUNTDOWN, SYDNEY_PROXIMITY, object : LocationCountdownDataSource.LocationIncrementCountInterface {
            override fun onSuccess() { incremented = true }
            override fun onFailure() { incremented = false }
        })
        // Without draining the main looper the callback would not have run yet, and incremented
        // would still be null.
        idle()
        assertEquals(true, incremented)

        var counted: Boolean? = null
        // getCounts reports only success or failure, not the numbers, so the new value is read
        // afterwards through countOf; a starting count of 7 must then read 8.
        dataSource.getCounts(listOf(SYDNEY_INDEX), object : LocationCountdownDataSource.LocationCountInterface {
            override fun onSuccess() { counted = true }
            override fun onFailure() { counted = false }
        })
        idle()
        assertEquals(true, counted)
        assertEquals(before + 1, countOf(SYDNEY_INDEX))
    }

    @Test
    fun theInterstitialThresholdIsTheRemoteConfigDefault() {
        val app: Application = RuntimeEnvironment.getApplication()
        // The interstitial rule reads its counter and stored state from this LocalDataSource.
        val localDataSource = LocalDataSource.getInstance(app)
        // StartApp (WEDDING) never shows this interstitial; the library's COUNTDOWN app does, once
        // more new countdowns were made than remote_config_defaults.xml allows (3).
        assertFalse(CommonAdsPresenterUtils.processAndGetShouldDisplayInterstitialAdForNewCountdownCreation(localDataSource))
        // appType is global state that later tests also read, which is why the finally block
        // always puts WEDDING back.
        CommonConstants.appType = CommonConstants.AppType.COUNTDOWN
        try {
            // Clearing preferences first wipes anything the earlier call may have stored, so only
            // the counter set next feeds the rule.
            localDataSource.sharedPreferences.edit().clear().commit()
            localDataSource.totalNewCountdownCreatedCount = 3
            assertFalse(CommonAdsPresenterUtils.processAndGetShouldDisplayInterstitialAdForNewCountdownCreation(localDataSource))
            localDataSource.totalNewCountdownCreatedCount = 4
            assertTrue(CommonAdsPresenterUtils.processAndGetShouldDisplayInterstitialAdForNewCountdownCreation(localDataSource))
        } finally {
            CommonConstants.appType = CommonConstants.AppType.WEDDING
        }
    }

    /** The models for a point, or null when the data source reports onFailure. */
    private fun liveCountdowns(latitude: Double, longitude: Double): List<LocationMainModel>? {
        // result and failed record which callback fired, so the check below can tell no answer
        // apart from two answers.
        var result: List<LocationMainModel>? = null
        var failed = false
        dataSource.getLocationMainModelList(latitude, longitude, object : LocationCountdownDataSource.LocationMainInterface {
            override fun onSuccess(locationMainModelList: List<LocationMainModel>) { result = locationMainModelList }
            override fun onFailure() { failed = true }
        })
        idle()
        // The inequality holds only when exactly one callback fired: it fails when neither ran
        // (false != false) and when a list arrived and onFailure also fired (true != true).
        assertTrue("one answer", (result != null) != failed)
        return result
    }

    /** The count of one proximity count index, as the GetCountsForIndexIds call answers it. */
    private fun countOf(indexId: String): Int {
        var answer: BsonValue? = null
        // This goes past the data source straight to StitchManager's function call, so the count
        // is read independently of getCounts.
        dataSource.stitchManager.callFunctionGetCountsForIndexIds(listOf(indexId), object : StitchManager.LiveCountdownInterface {
            override fun onSuccess(bsonValueResponse: BsonValue) { answer = bsonValueResponse }
            // An ignored failure leaves answer null, so the !! below fails the test.
            override fun onFailure() {}
        })
        idle()
        // One index id is requested, so the response must be a BSON array with exactly one
        // document; single() throws on zero or several, and getInt32 throws if count is not a
        // 32-bit integer.
        return answer!!.asArray().single().asDocument().getInt32("count").value
    }

    /**
     * Runs every task queued on the main looper, so callbacks posted there have run before the
     * next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private companion object {
        // The three ids are used together: the index counted by countOf, and the countdown and
        // proximity ids passed to incrementCount.
        const val SYDNEY_INDEX = "5f1a00000000000000000103"
        const val SYDNEY_COUNTDOWN = "5f1a00000000000000000003"
        const val SYDNEY_PROXIMITY = "5f1a00000000000000000013"
    }
}
