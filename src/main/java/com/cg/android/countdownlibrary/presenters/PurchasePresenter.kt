/*
 * Drives the purchase/about screen. Most click handlers forward straight to a matching view action
 * on PurchaseActivity, such as opening store pages, feedback, sharing or the privacy policy. The
 * real work is deciding whether the upgrade and restore button shows: the visibility rule is taken
 * from the local data source each time the screen resumes, and again after a successful purchase
 * or restore. Purchases and restores go through shared utilities that take the billing source, the
 * local data source and the listener this class defines.
 */
package com.cg.android.countdownlibrary.presenters

import com.cg.android.countdownlibrary.activities.PurchaseActivity
import com.cg.android.countdownlibrary.billing.BillingSource
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.models.PurchaseModel
import com.cg.android.countdownlibrary.utils.CommonAdsPresenterUtils
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils

class PurchasePresenter(private val purchaseActivity: PurchaseActivity) {

    /**
     * Both singletons are required. The !! throws at construction if either getInstance returns
     * null.
     */
    val localDataSource = LocalDataSource.getInstance(purchaseActivity.applicationContext)!!

    /**
     * Application context is used so these singletons do not hold on to the activity.
     */
    val billingSource = BillingSource.getInstance(purchaseActivity.applicationContext)!!

    //*******************************************************************//
    // Methods that the view should call:

    fun notifyPresenterOfOnResumeComplete() {
        processLayoutVisibility()
    }

    fun notifyPresenterOfPremiumDialogOnCreate() {

    }

    fun notifyPresenterOfCloseOnClick() {
        purchaseActivity.notifyViewOfFinishActivity()
    }

    fun notifyPresenterOfLikeOnFacebookOnClick() {
        purchaseActivity.notifyViewToShowFacebookPage()
    }

    fun notifyPresenterOfSendFeedbackOnClick() {
        purchaseActivity.notifyViewToStartSendFeedbackWithEmail()
    }

    fun notifyPresenterOfRateOnPlayStoreOnClick() {
        purchaseActivity.notifyViewToShowOnPlayStore()
    }

    fun notifyPresenterOfShareAppOnClick() {
        purchaseActivity.notifyViewToShowShareAppChooser()
    }

    fun notifyPresenterOfPrivacyPolicyOnClick() {
        purchaseActivity.notifyViewToShowGalbetraPrivacyPolicy()
    }

    fun notifyPresenterOfUpgradePremiumButtonOnClick() {
        purchaseActivity.notifyViewToShowUpgradePremiumDialog()
    }

    fun notifyPresenterOfRestorePurchasesButtonOnClick() {
        // The result comes back through purchasesAndRestoreListener, which refreshes the button
        // visibility on success.
        CommonPresenterUtils.purchaseRestoreFromPlayStore(localDataSource, billingSource, purchasesAndRestoreListener)
    }

    fun notifyPresenterOfPremiumDialogUpgradePremiumOnClick() {
        // The premium dialog is dismissed before the billing flow starts, so it is not left
        // showing under the purchase UI.
        purchaseActivity.notifyViewToDismissPremiumDialog()

        CommonPresenterUtils.initiatePurchaseFlowForPremium(
            purchaseActivity, billingSource,
            localDataSource, purchasesAndRestoreListener
        )
    }

    fun notifyPresenterOfLogoImageViewOnClick() {
        purchaseActivity.notifyViewToShowGalbetraSite()
    }

    fun notifyPresenterOfFamilyOrganizerIconOnClick() {
        purchaseActivity.notifyViewToShowFamilyOrganizerOnPlayStore()
    }

    fun notifyPresenterOfWeddingPlannerIconOnClick() {
        purchaseActivity.notifyViewToShowWeddingPlannerOnPlayStore()
    }

    fun notifyPresenterOfPregnancyTrackerIconOnClick() {
        purchaseActivity.notifyViewToShowPregnancyTrackerOnPlayStore()
    }
    //*******************************************************************//

    //*******************************************************************//
    // Helper methods:

    fun processLayoutVisibility() {
        // The utility's answer decides visibility in both directions, so calling this again after
        // local state changes can hide a button that was showing.
        if (CommonAdsPresenterUtils.processAndGetShouldDisplayUpgradeAndRestorePurchaseButton(localDataSource)) {
            purchaseActivity.notifyViewToShowPurchaseUpgradePremiumButton()
        } else {
            purchaseActivity.notifyViewToHidePurchaseUpgradePremiumButton()
        }
    }
    //*******************************************************************//

    //*******************************************************************//
    // Some listeners:

    val purchasesAndRestoreListener = object : BillingSource.PurchasesAndRestoreListener {

        override fun onSuccess(purchaseModel: PurchaseModel) {
            // runOnUiThread makes sure the view update happens on the main thread whatever thread
            // the callback arrives on.
            purchaseActivity.runOnUiThread {
                // The refresh is skipped once the activity is finishing, so no views are touched
                // on a closing screen.
                if (!purchaseActivity.isFinishing) {
                    processLayoutVisibility()
                }
            }
        }

        override fun onError() {
            purchaseActivity.runOnUiThread {
                if (!purchaseActivity.isFinishing) {

                }
            }
        }
    }
    //*******************************************************************//
}
