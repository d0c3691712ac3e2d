/*
 * Drives the main screen, the Purchase screen opened from its More button, and the splash start
 * under Robolectric, checking what decides premium status and ads. Billing actions reach the real
 * Play Billing client, and its log line about the unavailable billing service is the signal the
 * tests wait for. clearLogs empties the log and lets that tag's verbose output through just before
 * the action under test. Each test starts with cleared preferences in the LocalDataSource
 * singleton. startMain and openPurchaseFromMore open screens the way the app does, dismissing the
 * screen that a first start of main launches with pause and resume. The app-open ad tests raise
 * the stored start count and move the looper clock to let the splash finish.
 */
package com.cg.android.countdownlibrary

import org.junit.After
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.util.Log
import android.view.View
import com.cg.android.countdownlibrary.activities.PurchaseActivity
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.fragments.PremiumDialogFragment
import com.cg.android.countdownlibrary.models.PurchaseModel
import com.cg.android.weddingcountdown.StartApp
import com.cg.android.weddingcountdown.TestHost
import com.cg.android.weddingcountdown.activities.MainActivity
import com.cg.android.weddingcountdown.activities.StartActivity
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.Date

/**
 * The Purchase ("More") screen, the premium check and the ads (issue 11). Play Billing 5.1.0 is the
 * real library: with no Play Store here it answers "billing unavailable", so the app stays unpaid
 * unless the test itself stores a purchase the way the app does.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    /** The library singletons outlive each test's application: the next test starts from new ones. */
    @After
    fun resetSingletons() = FreshData.restart()


    /**
     * A new test object is built for each test, so this is the current test's application.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private val localDataSource get() = LocalDataSource.getInstance(app)

    @Before
    fun freshInstall() {
        TestHost.serveCountdownServiceBinding()
        // LocalDataSource is a process singleton: start each test from empty preferences.
        localDataSource.sharedPreferences.edit().clear().commit()
    }

    @Test
    fun unpaidUpgradeStartsBillingWhichEndsUnpaid() {
        val main = startMain()
        // With nothing purchased, the banner must be visible.
        val adView = main.get().findViewById<AdView>(R.id.adView)
        assertEquals(View.VISIBLE, adView.visibility)

        val purchase = openPurchaseFromMore(main.get()).get()
        val upgrade = purchase.findViewById<View>(R.id.purchaseUpgradePremiumButtonView)
        assertEquals(View.VISIBLE, upgrade.visibility)

        // The upgrade button only shows PremiumDialogFragment; the purchase starts from the
        // dialog's own button, found below by the fragment's tag.
        upgrade.performClick()
        idle()
        val dialog = purchase.supportFragmentManager.findFragmentByTag("fragment_dialog_premium") as PremiumDialogFragment
        // The log is cleared right before the purchase tap so only the lines it causes are
        // checked.
        clearLogs()
        dialog.dialog!!.findViewById<View>(R.id.fragmentDialogPremiumUpgradePremiumButton).performClick()
        idle()

        assertTrue("the tap reached Play Billing, which finds no Play Store",
            billingSaysUnavailable())
        // The dialog is dismissed even though billing failed, and the app stays unpaid.
        assertNull(purchase.supportFragmentManager.findFragmentByTag("fragment_dialog_premium"))
        assertTrue(localDataSource.mustShowAds())
        assertEquals(View.VISIBLE, upgrade.visibility)
        assertNull("no billing screen opened", shadowOf(purchase).nextStartedActivity)
    }

    @Test
    fun restoreWithNoPurchasesKeepsAdsOn() {
        val purchase = openPurchaseFromMore(startMain().get()).get()
        clearLogs()
        purchase.findViewById<View>(R.id.purchaseRestorePurchasesButtonView).performClick()

        // The restore runs on a background executor; wait for Play Billing's answer.
        val deadline = System.currentTimeMillis() + 10_000
        // The log is polled every 50 ms for up to 10 seconds, because the restore answers on
        // another thread.
        while (!billingSaysUnavailable() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(billingSaysUnavailable())
        // The extra 200 ms gives any follow-up queued after that log line time to reach the main
        // looper before idle() runs it.
        Thread.sleep(200)
        idle()

        assertTrue(localDataSource.mustShowAds())
        assertEquals(View.VISIBLE, purchase.findViewById<View>(R.id.purchaseUpgradePremiumButtonView).visibility)
    }

    @Test
    fun aStoredPurchaseHidesUpgradeAndBanner() {
        // Stored as the purchase flow stores the first purchase (CommonPresenterUtils).
        localDataSource.setPurchaseModelObject(PurchaseModel().apply {
            productId = "wcd_premium"
            platform = "Android"
            purchaseDate = Date()
        })
        // Storing a purchase model turns mustShowAds off before any screen opens.
        assertFalse(localDataSource.mustShowAds())

        val main = startMain()
        // GONE rather than INVISIBLE, so the banner takes no space either.
        assertEquals(View.GONE, main.get().findViewById<AdView>(R.id.adView).visibility)

        val purchase = openPurchaseFromMore(main.get()).get()
        assertEquals(View.GONE, purchase.findViewById<View>(R.id.purchaseUpgradePremiumButtonView).visibility)
    }

    @Test
    fun eachLinkFiresItsIntent() {
        // A device with the Play Store, which opens market:// links.
        val store = ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        // Without an activity that accepts market: VIEW intents, the Play Store links would have
        // nothing to resolve to.
        shadowOf(app.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("market")
        })
        val controller = openPurchaseFromMore(startMain().get())
        val purchase = controller.get()
        // tap returns the next started intent, failing with the view's resource entry name if
        // nothing started, and puts the screen back in front before the next tap.
        fun tap(id: Int): Intent {
            purchase.findViewById<View>(id).performClick()
            val fired = shadowOf(purchase).nextStartedActivity ?: error("no intent for ${app.resources.getResourceEntryName(id)}")
            controller.pause().resume() // the user comes back from the other app
            return fired
        }
        // viewed expects ACTION_VIEW and returns its data uri; chosen expects a chooser and
        // returns the intent wrapped in EXTRA_INTENT.
        fun viewed(id: Int) = tap(id).also { assertEquals(Intent.ACTION_VIEW, it.action) }.data
        fun chosen(id: Int) = tap(id).also { assertEquals(Intent.ACTION_CHOOSER, it.action) }
            .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

        assertEquals(Uri.parse(app.getString(R.string.facebook_url)), viewed(R.id.purchaseFacebookView))
        val mail = chosen(R.id.purchaseFeedbackView)
        // The mail intent targets a single address and carries a body that includes the app
        // version line.
        assertEquals("message/rfc822", mail.type)
        assertEquals(app.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App Version: 1.0.19"))
        assertEquals(Uri.parse(CommonConstants.COUNTDOWN_PLAYSTORE_URI), viewed(R.id.purchasePlayStoreView))
        val share = chosen(R.id.purchaseShareView)
        assertEquals(Intent.ACTION_SEND, share.action)
        // The share text must end with the store URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(CommonConstants.COUNTDOWN_GOOGLEPLAY_URL))
        assertEquals(Uri.parse(app.getString(R.string.privacy_url)), viewed(R.id.purchasePrivacyView))
        assertEquals(Uri.parse(app.getString(R.string.website_url)), viewed(R.id.purchaseGalbetraImageView))
        assertEquals(Uri.parse(CommonConstants.FAMILY_ORGANIZER_PLAYSTORE_URI), viewed(R.id.purchaseFamilyOrganizerImageView))
        assertEquals(Uri.parse(CommonConstants.WEDDING_PLANNER_PLAYSTORE_URI), viewed(R.id.purchaseWeddingPlannerImageView))
        assertEquals(Uri.parse(CommonConstants.PREGNANCY_TRACKER_PLAYSTORE_URI), viewed(R.id.purchasePregnancyTrackerImageView))
    }

    @Test
    fun appOpenAdShowsOnALaterStartThenMainOpens() {
        // A stored start count of 2 makes this a later start, the case in which the app-open ad
        // may show.
        localDataSource.mainActivityStartCount = 2
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Cleared after setup so that only log lines written while the splash runs are checked.
        ShadowLog.clear()
        // Eight seconds of looper time covers the splash wait and the hand-off to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))

        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").any { it.msg == "Will show ad." })
        assertEquals(MainActivity::class.java.name, shadowOf(start).nextStartedActivity?.component?.className)
    }

    @Test
    fun appOpenAdThatCannotShowStillLeadsToMain() {
        localDataSource.mainActivityStartCount = 2
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Another activity of the process goes away while the splash is up (say an old screen the
        // system finishes): AppOpenManager then has no activity to show the ad over.
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))

        // A listener still set on the app-open manager, together with the started MainActivity,
        // shows the start went on without the ad.
        assertNotNull((app as StartApp).appOpenManager!!.listener)
        assertEquals(MainActivity::class.java.name, shadowOf(start).nextStartedActivity?.component?.className)
    }

    /** Main as StartActivity opens it. */
    private fun startMain(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java))
            .create().start().postCreate(null)
        controller.resume().visible()
        // Two seconds of looper time lets main's first-launch work post and run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // A first launch opens the editor on the first countdown; the user comes back to Main.
        assertNotNull(shadowOf(controller.get()).nextStartedActivity)
        controller.pause().resume()
        return controller
    }

    private fun openPurchaseFromMore(main: MainActivity): ActivityController<PurchaseActivity> {
        main.findViewById<View>(R.id.menuMoreButtonImageView).performClick()
        // More must start PurchaseActivity, and the intent it started is reused to build that
        // screen.
        val intent = shadowOf(main).nextStartedActivity ?: error("More opened nothing")
        assertEquals(PurchaseActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(PurchaseActivity::class.java, intent).setup()
    }

    /** Clears the log and lets Play Billing's own verbose log through. */
    private fun clearLogs() {
        ShadowLog.clear()
        ShadowLog.setLoggable(BILLING_TAG, Log.VERBOSE)
    }

    private fun billingSaysUnavailable() =
        ShadowLog.getLogsForTag(BILLING_TAG).any { it.msg == "Billing service unavailable on device." }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private companion object {
        const val BILLING_TAG = "BillingClient"
    }
}
