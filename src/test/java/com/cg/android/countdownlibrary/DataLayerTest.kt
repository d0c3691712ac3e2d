/*
 * Robolectric tests of the data layer. Countdowns and images saved through DBDataSource are read
 * back after the singletons are dropped and the stored database is reopened. The countdown date
 * query is checked for order and range, and a purchase whose signature fails is shown to leave ads
 * on. FreshData resets the library's singletons by reflection. Each test runs after a reset that
 * first waits for the start-up gallery download, and it is followed by a plain reset.
 */
package com.cg.android.countdownlibrary

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.cg.android.countdownlibrary.CommonConstants.UNIT
import com.cg.android.countdownlibrary.billing.BillingSource
import com.cg.android.countdownlibrary.billing.GoogleBillingManager
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.CouchbaseManager
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSourceCountdown
import com.cg.android.countdownlibrary.data_source.db.DBDataSourceGallery
import com.cg.android.countdownlibrary.data_source.db.DBDataSourceImage
import com.cg.android.countdownlibrary.glide.ImageAppGlidePresenter
import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models.PurchaseModel
import com.cg.android.countdownlibrary.utils.CommonModelUtils
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.TestHost
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date

/**
 * The data singletons keep the context of whoever made them first for the life of the JVM (as
 * they would for a process). A test that wants its own app's files, or a "restart", drops them;
 * running replications are stopped first.
 */
internal object FreshData {
    /**
     * Each pair names a class and the private static field that holds its single instance. restart
     * nulls each field, so the next getInstance call can make a new instance against the current
     * context.
     */
    private val holders = listOf(
        CouchbaseManager::class.java to "sharedInstance",
        DBDataSource::class.java to "ourInstance",
        DBDataSourceCountdown::class.java to "ourInstance",
        DBDataSourceImage::class.java to "ourInstance",
        DBDataSourceGallery::class.java to "ourInstance",
        LocalDataSource::class.java to "ourInstance",
        BillingSource::class.java to "ourInstance"
    )

    fun restart() {
        (get(CouchbaseManager::class.java, "sharedInstance") as CouchbaseManager?)?.stopSync()
        for ((c, f) in holders) set(c, f, null)
        // Glide is torn down as well, so its module and the ImageAppGlidePresenter registered in
        // it are rebuilt with the next app's context.
        com.bumptech.glide.Glide.tearDown()
    }

    /** Lets the start's gallery download land through the app's own instances, then restarts. */
    fun restartAfterStart(app: Application) {
        // The loop polls for at most 20 seconds, draining the main looper so posted callbacks run,
        // and ends once two or more gallery models are stored. If the deadline passes first, the
        // reset still happens.
        val end = System.currentTimeMillis() + 20_000
        while (DBDataSource.getInstance(app).getAllGalleryModel().size < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        restart()
    }

    /** Restarts only when the singletons were made for another test's app (files elsewhere). */
    fun ensureForThisApp(app: Application) {
        // A manager exists but this app's files directory has no database folder, so the manager
        // was opened for another Application. With no manager at all there is nothing to drop.
        if (get(CouchbaseManager::class.java, "sharedInstance") != null &&
            !File(app.filesDir, CouchbaseManager.DATABASE_NAME).isDirectory) restart()
    }

    /**
     * Both helpers work on static fields, so the receiver is null; a listed field that is renamed
     * makes getDeclaredField throw.
     */
    private fun get(c: Class<*>, f: String): Any? = c.getDeclaredField(f).apply { isAccessible = true }.get(null)
    private fun set(c: Class<*>, f: String, v: Any?) = c.getDeclaredField(f).apply { isAccessible = true }.set(null, v)
}

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * This is a getter rather than a stored value, so each use after a restart reaches the new
     * DBDataSource instance.
     */
    private val db get() = DBDataSource.getInstance(app)
    private val dbFormat = CommonModelUtils.getSimpleDateFormatWithDBPattern()

    @Before
    fun fresh() = FreshData.restartAfterStart(app)

    @After
    fun done() = FreshData.restart()

    @Test
    fun countdownSavedIsReadBackWithUnitsAndDatesAfterReopen() {
        // The fields set below cover a phrase, two units, booleans, a number and an id list, so
        // each kind of value is checked after reopening.
        val countdown = db.createNewCountdownModel()
        // The date strings carry milliseconds, so the round trip has to keep them to pass.
        countdown.countdownDate = dbFormat.parse("2031-06-14T15:30:45.123Z")!!
        countdown.created_at = dbFormat.parse("2024-01-02T03:04:05.678Z")!!
        countdown.phrase = "Our wedding"
        CommonPresenterUtils.addToUnitsSelectedArray(countdown, UNIT.MONTH, true)
        CommonPresenterUtils.addToUnitsSelectedArray(countdown, UNIT.DAY, true)
        countdown.isAnimation = false
        countdown.isSlideShowEnabled = true
        countdown.x_Portrait = 120
        countdown.imageObjectIDs.add("image-1")
        // An empty id means the save did not happen.
        val id = db.saveModel(countdown)
        assertTrue("saveModel gave no id", id.isNotEmpty())

        FreshData.restart() // a new CouchbaseManager opens the stored database

        // single() also fails if the save produced more than one countdown document.
        val back = db.getAllCountdowns().single()
        assertEquals(id, back._id)
        assertEquals(countdown.countdownDate, back.countdownDate)
        assertEquals(countdown.created_at, back.created_at)
        assertEquals("Our wedding", back.phrase)
        assertTrue(CommonPresenterUtils.isUnitSelected(back, UNIT.MONTH))
        assertTrue(CommonPresenterUtils.isUnitSelected(back, UNIT.DAY))
        assertFalse(CommonPresenterUtils.isUnitSelected(back, UNIT.YEAR))
        assertFalse(back.isAnimation)
        assertTrue(back.isSlideShowEnabled)
        // The value is read back through toInt, so a stored 120 of any numeric type passes.
        assertEquals(120, back.x_Portrait.toInt())
        assertEquals(listOf("image-1"), back.imageObjectIDs)
        // The countdown is also fetched by id, not only through the listing.
        assertEquals(countdown.countdownDate, db.getCountdownWithId(id).countdownDate)
    }

    @Test
    fun imageAttachedToCountdownReadsBackAsSameBytes() {
        val bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 90)) }
        // The test expects the stored attachment to equal this JPEG encoding at quality 100, byte
        // for byte.
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
        // the app's photo save: the model carries its bitmap, is saved, then gets the attachment
        val image = ImageModel()
        image.bitmap = bitmap
        image.imageUri = "content://media/photo/7"
        image.created_at = dbFormat.parse("2024-05-06T07:08:09.010Z")!!
        val imageId = db.saveModel(image)
        assertTrue("an image holding a bitmap was not saved", imageId.isNotEmpty())
        db.saveAttachmentIntoDBWithoutCache(image, BaseModel.ATTACHMENT_IMAGE_NAME, image.bitmap)
        val countdown = db.createNewCountdownModel()
        countdown.imageObjectIDs.add(imageId)
        db.saveModel(countdown)

        FreshData.restart()

        // After reopening, the image is found through the countdown's stored link rather than
        // through the id the test still holds.
        val linkedId = db.getAllCountdowns().single().imageObjectIDs.single()
        val back = db.getImageModelWithId(linkedId)
        assertEquals("content://media/photo/7", back.imageUri)
        assertEquals(image.created_at, back.created_at)
        // read the way Glide's loader reads it
        val stream = ImageAppGlidePresenter(app).getInputStreamFromImageAttachment(back)!!
        assertArrayEquals(jpeg, stream.readBytes())
    }

    @Test
    fun countdownViewQueryReturnsKeyOrderWithinTheDateRange() {
        // The start bound is inclusive, and the test expects only dates within the ten years from
        // it. For example, 2029-12-31T23:59:59.999Z falls before the range and 2041-01-01 falls
        // after it, while 2040-01-01 is still included.
        val start = dbFormat.parse("2030-01-01T00:00:00.000Z")!!
        fun save(date: String, phrase: String) = db.saveModel(db.createNewCountdownModel().apply {
            countdownDate = dbFormat.parse(date)!!
            this.phrase = phrase
        })
        // The countdowns are saved out of date order, so a sorted result can only come from the
        // query ordering by countdown date.
        save("2035-03-01T00:00:00.000Z", "c")
        save("2029-12-31T23:59:59.999Z", "before")
        save("2030-01-01T00:00:00.000Z", "a")
        save("2041-01-01T00:00:00.000Z", "after ten years")
        save("2031-07-01T12:00:00.000Z", "b")
        save("2040-01-01T00:00:00.000Z", "d")

        assertEquals(listOf("a", "b", "c", "d"), db.getAllCountdownsAfter(start).map { it.phrase })
        // Without a bound every countdown comes back, still in date order.
        assertEquals(listOf("before", "a", "b", "c", "d", "after ten years"), db.getAllCountdowns().map { it.phrase })
    }

    @Test
    fun purchaseWithBadSignatureLeavesAdsOn() {
        TestHost.serveCountdownServiceBinding()
        val local = LocalDataSource.getInstance(app)
        val billing = BillingSource.getInstance(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var stored: PurchaseModel? = null
        // Only onSuccess records the purchase and onError does nothing, so a rejected purchase
        // leaves stored null.
        CommonPresenterUtils.initiatePurchaseFlowForPremium(activity, billing, local,
            object : BillingSource.PurchasesAndRestoreListener {
                override fun onSuccess(purchase: PurchaseModel) { stored = purchase }
                override fun onError() {}
            })
        // Runs the tasks that starting the flow posted, before Play's reply is faked.
        shadowOf(Looper.getMainLooper()).idle()
        // Play answers the flow through the listener the manager gave to its BillingClient
        val playListener = GoogleBillingManager::class.java.getDeclaredField("purchasesUpdatedListener")
            .apply { isAccessible = true }.get(billing.billingManager) as PurchasesUpdatedListener
        // Response code 0 (OK) and purchaseState 0 mark a completed purchase. The signature string
        // is not one made with the app's private key, so the test expects verification to fail.
        val json = """{"orderId":"GPA.1","packageName":"${app.packageName}","productId":"wcd_premium",""" +
            """"purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"tok","acknowledged":true}"""
        playListener.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(0).build(),
            listOf(Purchase(json, "c2lnbmF0dXJlIG5vdCBtYWRlIGJ5IFBsYXk=")))
        shadowOf(Looper.getMainLooper()).idle()

        assertNull("a purchase with a bad signature was stored", stored)
        // Ads stay on because the rejected purchase never reached the premium state.
        assertTrue(local.mustShowAds())
    }
}
