package com.cg.android.countdownlibrary.managers

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Registers itself for lifecycle callbacks at construction to track the foreground activity the ad
 * is shown over.
 */
class AppOpenManager(
  val application: Application) : Application.ActivityLifecycleCallbacks {
  private val LOG_TAG: String = "AppOpenManager"

  private val AD_UNIT_ID: String = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

  private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
  private var currentActivity: Activity? = null
  interface Listener {
    fun onAdShowedFullScreenContent()
    fun onAdFailedToShowFullScreenContent()
    fun onAdDismissedFullScreenContent()
  }

  var listener: Listener? = null
  private var appOpenAd: AppOpenAd? = null

  /**
   * Constructor.
   */
  init {


    application.registerActivityLifecycleCallbacks(this)
  }

  /**
   * Request an ad.
   */
  fun fetchAd() {
    // Have unused ad, no need to fetch another.
    if (isAdAvailable()) {
      return
    }

    // A successful load stores the ad; a failed load is only logged, leaving isAdAvailable() false
    // until fetchAd() is called again.
    loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
      override fun onAdLoaded(ad: AppOpenAd) {
        appOpenAd = ad
      }

      override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Log.e(LOG_TAG, loadAdError.message)
      }
    }
    val request = adRequest()
    AppOpenAd.load(
      /* context = */ application,
      /* adUnitId = */ AD_UNIT_ID,
      /* adRequest = */ request,
      /* orientation = */ AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
      /* loadCallback = */ loadCallback!!)
  }

  /** Shows the ad if one isn't already showing. */
  fun showAdIfAvailable() {
    // Only show ad if there is not already an app open ad currently showing
    // and an ad is available.
    if (!isShowingAd && isAdAvailable()) {
      Log.d(LOG_TAG, "Will show ad.")
      // The callback is set before show() so the showing and dismissed events are received.
      val fullScreenContentCallback: FullScreenContentCallback =
        object : FullScreenContentCallback() {
          override fun onAdDismissedFullScreenContent() {
            // Set the reference to null so isAdAvailable() returns false.
            appOpenAd = null
            // Dismissal clears the ad and immediately starts loading the next one.
            isShowingAd = false
            fetchAd()
            listener?.onAdDismissedFullScreenContent()
          }

          // A failure to show leaves appOpenAd set and isShowingAd false, so the same ad may be
          // tried again; the listener hears of it so the caller does not wait for a dismissal.
          override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            listener?.onAdFailedToShowFullScreenContent()
          }

          override fun onAdShowedFullScreenContent() {
            isShowingAd = true
            listener?.onAdShowedFullScreenContent()
          }
        }
      appOpenAd!!.fullScreenContentCallback = fullScreenContentCallback
      // With no started or resumed activity, nothing is shown, the ad stays cached and the
      // listener is told it failed to show.
      currentActivity?.let {
        appOpenAd!!.show( /* activity = */it)
      } ?: listener?.onAdFailedToShowFullScreenContent()

    } else {
      Log.d(LOG_TAG, "Can not show ad.")
    }
  }

  private fun adRequest(): AdRequest {
    return AdRequest.Builder().build()
  }

  /** Check if ad exists and can be shown.  */
  fun isAdAvailable(): Boolean {
    return appOpenAd != null
  }

  /**
   * Shared across all instances, so only one app open ad shows at a time app-wide.
   */
  companion object {
    private var isShowingAd = false
  }
  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
  }

  override fun onActivityStarted(activity: Activity) {
    currentActivity = activity
  }

  override fun onActivityResumed(activity: Activity) {
    currentActivity = activity
  }

  override fun onActivityPaused(activity: Activity) {
  }

  override fun onActivityStopped(activity: Activity) {
  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
  }

  override fun onActivityDestroyed(activity: Activity) {
    // Cleared only when the destroyed activity is the current one.
    if (currentActivity === activity) {
      currentActivity = null
    }
  }
}
