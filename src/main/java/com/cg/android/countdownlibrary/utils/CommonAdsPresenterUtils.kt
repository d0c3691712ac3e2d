/*
 * Answers the screens' ad and upgrade questions from a LocalDataSource passed in. Every check
 * returns false once mustShowAds() is false, and the two interstitial checks also return false for
 * the WEDDING and BABY app types before the data source is read. The new-countdown interstitial
 * also compares the stored creation count with a threshold from Firebase Remote Config; getLong
 * reads only activated values, so a server value applies only after a fetch and activate.
 */
package com.cg.android.countdownlibrary.utils

import android.app.Application
import com.applovin.sdk.AppLovinSdk
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.google.android.gms.ads.MobileAds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.smaato.sdk.core.SmaatoSdk

class CommonAdsPresenterUtils {

    companion object {

        fun presentConsentForm() {
        }

        fun notifyPresenterOfAppOnCreate(application: Application) {
            //AdMob, AppLovin, Smaato SDK init ads for network
            MobileAds.initialize(application)
            AppLovinSdk.initializeSdk(application)
            SmaatoSdk.init(application, "YOUR_SMAATO_PUBLISHER_ID")
        }

        fun processAndGetShouldDisplayInterstitialAdForNewCountdownCreation(
            localDataSource: LocalDataSource
        )
                =
            if (CommonConstants.appType == CommonConstants.AppType.WEDDING
                || CommonConstants.appType == CommonConstants.AppType.BABY
            ) {
                false
            } else {
                if (!localDataSource.mustShowAds())
                    false
                else {

                    val newCountdownCreatedCount =
                        localDataSource.totalNewCountdownCreatedCount
                    var interstitialAdDisplayAfterNewCountdownCreatedCount =
                        FirebaseRemoteConfig.getInstance()
                            .getLong(CommonConstants.INTERSTITIAL_DISPLAY_AFTER_NUMBER_OF_NEW_COUNTDOWNS_KEY)
                    // A threshold below 1, including the 0 that getLong gives when the key has no
                    // value, is raised to 1, so at least two countdowns must exist before the
                    // first ad.
                    interstitialAdDisplayAfterNewCountdownCreatedCount =
                        if (interstitialAdDisplayAfterNewCountdownCreatedCount < 1)
                            1
                        else
                            interstitialAdDisplayAfterNewCountdownCreatedCount

                    // Strictly greater: with a threshold of 3, counts 1 to 3 give false and 4 or
                    // more give true.
                    newCountdownCreatedCount > interstitialAdDisplayAfterNewCountdownCreatedCount
                }
            }

        /**
         * Same result as mustShowAds(), with no app-type exception, unlike the interstitial
         * checks.
         */
        fun processAndGetShouldDisplayBannerAdOnMainActivity(localDataSource: LocalDataSource)
                =
            if (!localDataSource.mustShowAds())
                false
            else
                true

        fun processAndGetShouldDisplayBannerAdOnEditingActivity(localDataSource: LocalDataSource)
                =
            if (!localDataSource.mustShowAds())
                false
            else
                true

        fun processAndGetShouldDisplayUpgradeAndRestorePurchaseButton(localDataSource: LocalDataSource)
                =
            if (!localDataSource.mustShowAds())
                false
            else
                true

        fun processAndGetShouldDisplayInterstitialAdForGalleryDisplay(localDataSource: LocalDataSource)
                =
            if (CommonConstants.appType == CommonConstants.AppType.WEDDING
                || CommonConstants.appType == CommonConstants.AppType.BABY
            ) {
                false
            } else {
                if (!localDataSource.mustShowAds())
                    false
                else {
                    true
                }
            }
    }
}
