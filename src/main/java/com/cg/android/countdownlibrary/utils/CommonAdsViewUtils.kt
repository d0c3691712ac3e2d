/*
 * Drives the AdMob views of the current activity. An interstitial is loaded for an ad unit chosen
 * by the app type, and the banner is found by its R.id.adView id to be reloaded, hidden or shown.
 * Loading is asynchronous, and the loaded interstitial or the failure reaches only the supplied
 * callback, so the caller holds the ad and decides when to show it.
 */
package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.view.View
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class CommonAdsViewUtils {

    companion object {

        fun setupInterstitialAd(activity: Activity, interstitialCallback: InterstitialAdLoadCallback) {
            // Each listed app type has its own ad unit string resource; any other type falls back
            // to the generic unit, the same one COUNTDOWN uses.
            val adUnitId = when (CommonConstants.appType) {
                CommonConstants.AppType.BIRTHDAY -> activity.getString(R.string.admob_interstitial_ad_unit_id_birthday)
                CommonConstants.AppType.BABY -> activity.getString(R.string.admob_interstitial_ad_unit_id_baby)
                CommonConstants.AppType.WEDDING -> activity.getString(R.string.admob_interstitial_ad_unit_id_wedding)
                CommonConstants.AppType.COUNTDOWN -> activity.getString(R.string.admob_interstitial_ad_unit_id)
                else -> activity.getString(R.string.admob_interstitial_ad_unit_id)
            }

            val adRequest = AdRequest.Builder().build()

            InterstitialAd.load(activity, adUnitId, adRequest, interstitialCallback)

        }

        fun notifyViewToLoadNextBannerAd(activity: Activity) {
            // The activity's layout must contain an AdView with this id; otherwise the lookup
            // yields null and the call below throws, and the same holds for the hide and show
            // methods.
            val mAdView = activity.findViewById<com.google.android.gms.ads.AdView>(R.id.adView)
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }

        fun notifyViewToHideBannerAd(activity: Activity) {
            val mAdView = activity.findViewById<com.google.android.gms.ads.AdView>(R.id.adView)
            mAdView.visibility = View.GONE
        }

        fun notifyViewToShowBannerAd(activity: Activity) {
            val mAdView = activity.findViewById<com.google.android.gms.ads.AdView>(R.id.adView)
            mAdView.visibility = View.VISIBLE
        }
    }
}
