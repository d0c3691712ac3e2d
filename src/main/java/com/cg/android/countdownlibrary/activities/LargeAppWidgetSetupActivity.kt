/*
 * Lets the user pick a countdown for a large home-screen app widget, acting as a passive view for
 * LargeAppWidgetSetupPresenter. Lifecycle events, list item events, interstitial ad callbacks and
 * premium dialog clicks are all forwarded to the presenter. The presenter then calls back into the
 * notifyView methods to fill the list, show ads or dialogs, and finish with a result. The activity
 * owns the interstitial state (the loaded ad, a loading flag and a waiting flag), which the
 * presenter reads and sets only through getters and setters. Ad, list and click callbacks use the
 * lateinit presenter, so they depend on it being assigned in onCreate before they fire.
 */
package com.cg.android.countdownlibrary.activities

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.adapters.AppWidgetSetupRecyclerAdapter
import com.cg.android.countdownlibrary.fragments.WidgetPremiumDialogFragment
import com.cg.android.countdownlibrary.models2.WidgetSetupCountdownModel
import com.cg.android.countdownlibrary.presenters.LargeAppWidgetSetupPresenter
import com.cg.android.countdownlibrary.utils.CommonAdsViewUtils
import com.cg.android.countdownlibrary.utils.CommonViewUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.util.ArrayList

import kotlin.Pair

class LargeAppWidgetSetupActivity : AppCompatActivity() {
    lateinit var largeAppWidgetSetupPresenter : LargeAppWidgetSetupPresenter
    /**
     * Holds the loaded ad, or null when none is loaded yet or the last one was shown or failed to
     * show.
     */
    var interstitialAd : InterstitialAd? = null
    /**
     * Stays true from the start of a load until either load callback runs, so setupAds never
     * starts a second request in parallel.
     */
    var interstitialAdIsLoading : Boolean = false
    /**
     * Never read by the activity itself; only stored for the presenter through the setter and
     * getter near the end of the class.
     */
    var isWaitingForInterstitialAd : Boolean = false
    lateinit var appWidgetSetupRecyclerView: RecyclerView
    lateinit var appWidgetSetupRecyclerAdapter : AppWidgetSetupRecyclerAdapter
    lateinit var appWidgetSetupLinearLayoutManager: LinearLayoutManager
    /**
     * Lets an already attached premium dialog be found again by this tag instead of being created
     * twice.
     */
    private val widgetPremiumDialogFragmentTag : String = "fragment_dialog_widget_premium"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so the inflated layout uses the style for the
        // app type; UNKNOWN keeps the default theme.
        when(CommonConstants.appType) {
            CommonConstants.AppType.COUNTDOWN -> setTheme(R.style.PhotoTheme_NoActionBar)
            CommonConstants.AppType.BIRTHDAY -> setTheme(R.style.PhotoTheme_NoActionBar_Birthday)
            CommonConstants.AppType.BABY -> setTheme(R.style.PhotoTheme_NoActionBar_Baby)
            CommonConstants.AppType.WEDDING -> setTheme(R.style.PhotoTheme_NoActionBar_Wedding)
            else -> {}
        }
        setContentView(R.layout.activity_app_widget_setup)

        setupStatusBar()
        setupRecycler()
        initListeners()
        setupAds()

        // Created after setupAds has been called, so ad load callbacks only reach this field once
        // it is assigned.
        largeAppWidgetSetupPresenter = LargeAppWidgetSetupPresenter(this)

        // As an expression, this when must cover every AppType, and UNKNOWN falls back to plain
        // white.
        findViewById<Toolbar>(R.id.topBar).backgroundTintList = ContextCompat.getColorStateList(this, when(CommonConstants.appType) {
            CommonConstants.AppType.COUNTDOWN -> R.color.styleWatermelon
            CommonConstants.AppType.BIRTHDAY -> R.color.styleBirthday
            CommonConstants.AppType.BABY -> R.color.styleBaby
            CommonConstants.AppType.WEDDING -> R.color.styleWedding
            CommonConstants.AppType.UNKNOWN -> android.R.color.white
        })
    }

    override fun onResume() {
        super.onResume()
        largeAppWidgetSetupPresenter.notifyPresenterOfOnResumeComplete()
    }

    override fun onStart() {
        super.onStart()
        largeAppWidgetSetupPresenter.notifyPresenterOfOnStartComplete()
    }

    private fun setupStatusBar() {
    }

    private fun setupAds() {
        // Starts a load only when none is in flight and no ad is held, so a second call while
        // loading or after loading does nothing.
        if (!(interstitialAdIsLoading || interstitialAd != null)) {
            interstitialAdIsLoading = true
            CommonAdsViewUtils.setupInterstitialAd(this, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    super.onAdFailedToLoad(error)
                    // Clearing both the ad and the flag lets a later
                    // notifyViewToLoadNextInterstitialAd call retry the load.
                    interstitialAd = null
                    interstitialAdIsLoading = false
                    largeAppWidgetSetupPresenter.notifyPresenterOfInterstitialOnAdFailedToLoad()
                }

                override fun onAdLoaded(interstitial: InterstitialAd) {
                    super.onAdLoaded(interstitial)
                    interstitialAd = interstitial
                    interstitialAdIsLoading = false
                    largeAppWidgetSetupPresenter.notifyPresenterOfInterstitialOnAdLoaded()
                }
            })
        }
    }

    private fun initListeners() {
        findViewById<TextView>(R.id.noCountdownMessageTextView).setOnClickListener {
            largeAppWidgetSetupPresenter.notifyPresenterOfNoCountdownErrorClick()
        }
    }

    private fun setupRecycler() {
        appWidgetSetupRecyclerView = findViewById(R.id.selectCountdownRecyclerView)
        // The helper returns a Pair, and apply copies its first part (adapter) and second part
        // (layout manager) into the lateinit fields.
        CommonViewUtils.setupAppWidgetSetupRecyclerView(appWidgetSetupRecyclerView, appWidgetSetupRecyclerAdapterInterface).apply {
            appWidgetSetupRecyclerAdapter = first
            appWidgetSetupLinearLayoutManager = second
        }
    }

    /**
     * Bridges adapter events to the presenter, and supplies the application context rather than
     * the activity.
     */
    private val appWidgetSetupRecyclerAdapterInterface = object : AppWidgetSetupRecyclerAdapter.AppWidgetSetupRecyclerAdapterInterface {
        override fun getContext(): Context {
            return applicationContext
        }

        override fun notifyPresenterOfOnViewAttachedToWindow(viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder) {
            largeAppWidgetSetupPresenter.notifyPresenterOfOnViewAttachedToWindow(viewHolder)
        }

        override fun notifyPresenterOfOnViewDetachedFromWindow(viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder) {
            largeAppWidgetSetupPresenter.notifyPresenterOfOnViewDetachedFromWindow(viewHolder)
        }

        override fun notifyPresenterOfItemOnClickAtPosition(position: Int) {
            largeAppWidgetSetupPresenter.notifyPresenterOfItemOnClickAtPosition(position)
        }
    }

    fun notifyViewOfOnViewAttachedToWindow(viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder) {
        CommonViewUtils.notifyViewOfOnViewAttachedToWindow(appWidgetSetupRecyclerAdapter, viewHolder)
    }

    fun notifyViewOfOnViewDetachedFromWindow(viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder) {
        CommonViewUtils.notifyViewOfOnViewDetachedFromWindow(appWidgetSetupRecyclerAdapter, viewHolder)
    }

    fun notifyViewOfGetAppWidgetId() : Int {
        // The widget id is read from the intent that launched this activity.
        return CommonViewUtils.notifyViewOfGetAppWidgetId(intent)
    }

    fun notifyViewOfGetIsRequestingToViewAd() : Boolean {
        return CommonViewUtils.notifyViewOfGetIsRequestingToViewAd(intent)
    }

    fun notifyViewToFinishWithAppWidgetIdExtra(appWidgetId : Int) {
        // Returns RESULT_OK with the id under EXTRA_APPWIDGET_ID, which AppWidgetManager expects
        // from a configuration screen, and removes the task as well as the activity.
        setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
        finishAndRemoveTask()
    }

    fun notifyViewToFinishWithCancel() {
        // The cancel path sets an empty result intent and calls plain finish, so the task is left
        // in place.
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    fun notifyViewOfWidgetSetupCountdownModelList(widgetSetupCountdownModelList : List<WidgetSetupCountdownModel>) {
        // Replaces the whole list and redraws every row, so no per-item change animation happens.
        appWidgetSetupRecyclerAdapter.widgetSetupCountdownModelList = widgetSetupCountdownModelList
        appWidgetSetupRecyclerAdapter.notifyDataSetChanged()
    }

    fun notifyViewOfGetSelectedWidgetSetupCountdownModel(position: Int) : WidgetSetupCountdownModel {
        // The position indexes the adapter's current list directly, so a position outside it
        // throws IndexOutOfBoundsException.
        return appWidgetSetupRecyclerAdapter.widgetSetupCountdownModelList[position]
    }

    fun notifyViewOfDisplayNoCountdownMessage() {
        // Swaps the list for the message view, which initListeners made clickable to report to the
        // presenter.
        findViewById<RecyclerView>(R.id.selectCountdownRecyclerView).visibility = View.GONE
        findViewById<TextView>(R.id.noCountdownMessageTextView).visibility = View.VISIBLE
    }

    fun notifyViewToGetFontNameAndTypeface() : Pair<Array<CommonConstants.FontName>, ArrayList<Typeface>> {
        return CommonViewUtils.notifyViewToGetFontNameAndTypeface(applicationContext)
    }

    fun notifyViewToDisplayViewAdRequiredWidget(appWidgetId: Int) {
        CommonViewUtils.notifyViewToDisplayAdRequiredWidget(applicationContext, appWidgetId)
    }

    fun notifyViewToLoadNextInterstitialAd() {
        // Reuses setupAds, so this does nothing while an ad is loading or already held.
        setupAds()
    }

    fun notifyViewToGetIsInterstitialAdLoading() : Boolean {
        return interstitialAdIsLoading
    }

    fun notifyViewToGetIsInterstitialAdLoaded() : Boolean {
        // An ad counts as loaded exactly when the field is non-null.
        return interstitialAd != null
    }

    fun notifyViewToShowInterstitialAd() {
        // The callback is attached before show, so dismissal is reported to the presenter.
        if (interstitialAd != null) {
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // An interstitial is shown only once, so it is dropped and the presenter is
                    // told the ad was closed.
                    interstitialAd = null
                    largeAppWidgetSetupPresenter.notifyPresenterOfInterstitialOnAdClosed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // A failed show also drops the ad, but the presenter is not notified.
                    interstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {

                }

                override fun onAdImpression() {

                }
            }
            interstitialAd?.show(this)
        }
    }

    fun notifyViewToSetIsWaitingForInterstitialAd(isWaitingForInterstitialAd: Boolean) {
        this.isWaitingForInterstitialAd = isWaitingForInterstitialAd
    }

    fun notifyViewToGetIsWaitingForInterstitialAd() : Boolean {
        return this.isWaitingForInterstitialAd
    }

    private fun getWidgetPremiumDialogFragment() : WidgetPremiumDialogFragment? {
        // Safe cast: null when no fragment has this tag or the fragment is of another type.
        return supportFragmentManager.findFragmentByTag(widgetPremiumDialogFragmentTag) as? WidgetPremiumDialogFragment
    }

    private val widgetPremiumDialogListenerInterface = object : WidgetPremiumDialogFragment.WidgetPremiumDialogListener {
        override fun notifyPresenterOfOnCreateDialog() {
            largeAppWidgetSetupPresenter.notifyPresenterOfPremiumDialogOnCreate()
        }

        override fun notifyPresenterOfUpgradeToPremiumOnClick() {
            largeAppWidgetSetupPresenter.notifyPresenterOfPremiumDialogUpgradePremiumOnClick()
        }

        override fun notifyPresenterOfWatchRewardedVideoAdOnClick() {
            largeAppWidgetSetupPresenter.notifyPresenterOfWatchRewardedVideoAdOnClick()
        }

        override fun notifyPresenterOfUpgradePremiumDialogCancel() {
            largeAppWidgetSetupPresenter.notifyPresenterOfPremiumDialogCancel()
        }
    }

    fun notifyViewToShowUpgradePremiumDialog() {
        // Reuses an attached dialog if one exists, and otherwise creates one wired to the listener
        // above.
        var widgetPremiumDialogFragment = getWidgetPremiumDialogFragment()
        if (widgetPremiumDialogFragment == null) {
            widgetPremiumDialogFragment = WidgetPremiumDialogFragment.newInstance(widgetPremiumDialogListenerInterface)
        }
        // Posting defers the show to a later message on this thread's looper instead of running it
        // inside the current call.
        Handler().post {
            CommonViewUtils.processShowDialogFragment(this, widgetPremiumDialogFragment, widgetPremiumDialogFragmentTag)
        }
    }

    fun notifyViewToDismissWidgetPremiumDialog() {
        val widgetPremiumDialogFragment = getWidgetPremiumDialogFragment()
        // When no premium dialog is attached, this does nothing.
        if (widgetPremiumDialogFragment != null) {
            widgetPremiumDialogFragment.notifyViewToDismiss()
        }
    }
}
