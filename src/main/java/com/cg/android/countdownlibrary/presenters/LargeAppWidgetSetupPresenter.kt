package com.cg.android.countdownlibrary.presenters

import android.graphics.Typeface
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.activities.LargeAppWidgetSetupActivity
import com.cg.android.countdownlibrary.adapters.AppWidgetSetupRecyclerAdapter
import com.cg.android.countdownlibrary.billing.BillingSource
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.PurchaseModel
import com.cg.android.countdownlibrary.models2.WidgetSetupCountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils

/**
 * presenter class for large app widget setup
 * a class to react to user input and other events to further process and display final view to user
 */
class LargeAppWidgetSetupPresenter(val largeAppWidgetSetupActivity: LargeAppWidgetSetupActivity) {

    val dbDataSource: DBDataSource = DBDataSource.getInstance(largeAppWidgetSetupActivity.applicationContext)
    val localDataSource: LocalDataSource = LocalDataSource.getInstance(largeAppWidgetSetupActivity.applicationContext)
    val billingSource: BillingSource = BillingSource.getInstance(largeAppWidgetSetupActivity.applicationContext)

    val purchasesAndRestoreListener: BillingSource.PurchasesAndRestoreListener =
        object : BillingSource.PurchasesAndRestoreListener {
            // Success and error both run the same check, so after a failed or cancelled purchase
            // the user lands back on the ad-required path instead of the activity hanging.
            override fun onSuccess(purchaseModel: PurchaseModel) {
                // Billing callbacks may arrive off the main thread, and the view calls below touch
                // UI, so they are posted to the UI thread.
                largeAppWidgetSetupActivity.runOnUiThread  {
                    // Skipped once the activity is finishing, so no dialog is shown or list bound
                    // on a closing screen.
                    if(!largeAppWidgetSetupActivity.isFinishing) {
                        processPremiumNeededOrReloadCountdown()
                    }
                }
            }
            override fun onError() {
                largeAppWidgetSetupActivity.runOnUiThread {
                    if(!largeAppWidgetSetupActivity.isFinishing) {
                        processPremiumNeededOrReloadCountdown()
                    }
                }
            }
        }

    /**
     * called when view is attached to window
     * notify view there that view was attached to window
     */
    fun notifyPresenterOfOnViewAttachedToWindow(viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder) {
        largeAppWidgetSetupActivity.notifyViewOfOnViewAttachedToWindow(viewHolder)
    }

    /**
     * called when view is detached from window
     * notify view there that view was detached from window
     */
    fun notifyPresenterOfOnViewDetachedFromWindow(viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder) {
        largeAppWidgetSetupActivity.notifyViewOfOnViewDetachedFromWindow(viewHolder)
    }

    /**
     * called when activity is resumed
     *
     * process if premium is needed or reload countdowns
     */
    fun notifyPresenterOfOnResumeComplete() {
        // Checked on every resume, so returning from purchase or ad screens re-evaluates whether
        // this widget is still blocked.
        processPremiumNeededOrReloadCountdown()
    }

    /**
     * process if premium is needed
     * if needed then process premium is needed procedure
     * else reload countdowns for user to be able to select countdown
     */
    private fun processPremiumNeededOrReloadCountdown() {
        if(processIsPremiumNeeded()) {
            processPremiumNeeded()
        } else {
            reloadCountdown()
        }
    }

    /**
     * reload countdowns to display
     * if no countdown is found notify view to display that message
     * else found countdowns then notify view to display user countdowns
     */
    private fun reloadCountdown() {
        val countdownList: List<WidgetSetupCountdownModel> = processCountdownList()
        // An empty list shows the no-countdown message, whose click finishes with cancel.
        if(countdownList.isEmpty()) {
            largeAppWidgetSetupActivity.notifyViewOfDisplayNoCountdownMessage()
        } else {
            largeAppWidgetSetupActivity.notifyViewOfWidgetSetupCountdownModelList(countdownList)
        }
    }

    /**
     * a premium is needed and a check for premium is required, then process as ad required
     * get appWidgetId for appWidget
     * notify view to display that the widget needs it's ad to be clicked to remove ad required attached
     * check if request was made to view an ad
     * if so then show ad required alert dialog to user to be able to choose to remove ad or buy premium
     * if not notify view to finish with appWidgetId so we can exit out of here
     */
    private fun processPremiumNeeded() {
        val appWidgetId: Int = largeAppWidgetSetupActivity.notifyViewOfGetAppWidgetId()
        largeAppWidgetSetupActivity.notifyViewToDisplayViewAdRequiredWidget(appWidgetId)
        // When the user asked to view an ad, the premium dialog is swapped for the upgrade dialog;
        // otherwise the setup ends right away, returning this widget id with the ad-required
        // widget already displayed.
        if(largeAppWidgetSetupActivity.notifyViewOfGetIsRequestingToViewAd()) {
            largeAppWidgetSetupActivity.notifyViewToDismissWidgetPremiumDialog()
            largeAppWidgetSetupActivity.notifyViewToShowUpgradePremiumDialog()
        } else {
            largeAppWidgetSetupActivity.notifyViewToFinishWithAppWidgetIdExtra(appWidgetId)
        }
    }

    /**
     * process a newly rewarded appWidgetId
     * @param adWidgetId - appWidgetId to add to rewarded appWidgetId list
     */
    private fun processNewlyRewardedAppWidgetId(adWidgetId: Int) {
        // Ids are stored as strings. Adding does not check for duplicates, so the same id can
        // appear more than once if rewarded twice.
        val rewardedAppWidgetIdList: MutableList<String> = localDataSource.rewardedAppWidgetIdList
        rewardedAppWidgetIdList.add(adWidgetId.toString())
        localDataSource.rewardedAppWidgetIdList = rewardedAppWidgetIdList
    }

    /**
     * process if premium is needed or not
     * @return Boolean
     *
     * check if appWidgetId is in our rewarded appWidget list or not
     * if not then check if user needs ads or not
     */
    private fun processIsPremiumNeeded(): Boolean {
        // Premium is needed only when this widget has not been rewarded and ads are required; a
        // rewarded widget skips the check even for a user who must see ads.
        val appWidgetId: Int = largeAppWidgetSetupActivity.notifyViewOfGetAppWidgetId()
        val rewardedAppWidgetIdList: MutableList<String> = localDataSource.rewardedAppWidgetIdList
        return  !CommonPresenterUtils.isAppWidgetIdInRewardedList(rewardedAppWidgetIdList, appWidgetId) &&
                localDataSource.mustShowAds()
    }

    /**
     * process the countdown list for widget setup
     * @return List<WidgetSetupCountdownModel>
     *
     * first get fontName and typeface from view
     * call common presenter utils to process countdown list for widget setup to properly get countdown list for widget setup
     * call common presenter utils to process the dynamic base countdown models
     */
    fun processCountdownList(): List<WidgetSetupCountdownModel> {
        // Only the typefaces are used; the font names in the pair are ignored here.
        val fontPair: Pair<Array<CommonConstants.FontName>, ArrayList<Typeface>> = largeAppWidgetSetupActivity.notifyViewToGetFontNameAndTypeface()
        val typefaceArray: ArrayList<Typeface> = fontPair.second
        val countdownList: List<WidgetSetupCountdownModel> =
            CommonPresenterUtils.processCountdownListForWidgetSetup(largeAppWidgetSetupActivity.applicationContext, dbDataSource, typefaceArray)
        // Runs after the list is built and returns the same list instance, so any changes it makes
        // to the models are what the view gets.
        CommonPresenterUtils.processDynamicBaseCountdownModelList(largeAppWidgetSetupActivity.applicationContext, countdownList)
        return countdownList
    }

    /**
     * process itemOnClickAtPosition
     * @param position - position to get select widgetSetupCountdownModel for
     *
     * get appWidgetId from activity
     * get selected widgetSetupCountdownModel from activity
     * set appWidgetId to widgetSetupCountdownModel.countdownModel
     * save selectedWidgetSetupCountdownModel.countdownModel to dbDataSource
     * notify activity to finish with appWidgetId extra
     */
    fun notifyPresenterOfItemOnClickAtPosition(position: Int) {
        val appWidgetId: Int = largeAppWidgetSetupActivity.notifyViewOfGetAppWidgetId()
        val selectedWidgetSetupCountdownModel: WidgetSetupCountdownModel? =
            largeAppWidgetSetupActivity.notifyViewOfGetSelectedWidgetSetupCountdownModel(position)
        // A null model, for example a position no longer backed by the list, does nothing: nothing
        // is saved and the activity stays open.
        selectedWidgetSetupCountdownModel?.let {
            // The widget id is set on the countdown before saving, so the stored record links this
            // countdown to the widget being set up.
            it.countdownModel.appWidgetId = appWidgetId
            dbDataSource.saveModel(it.countdownModel)
            largeAppWidgetSetupActivity.notifyViewToFinishWithAppWidgetIdExtra(appWidgetId)
        }
    }

    /**
     * set activity to finish on cancel as no countdown was found
     */
    fun notifyPresenterOfNoCountdownErrorClick() {
        largeAppWidgetSetupActivity.notifyViewToFinishWithCancel()
    }

    /**
     * a method to process onAdLoaded
     *
     * if we are waiting for interstitialAd
     * then set activity to not waiting for ad and show interstitialAd
     */
    fun notifyPresenterOfInterstitialOnAdLoaded() {
        // Only acts when the remove-ad click left a load pending; a load triggered from start or
        // after a close just stays loaded until the next click shows it.
        if (!largeAppWidgetSetupActivity.notifyViewToGetIsWaitingForInterstitialAd()) {
            return
        }
        largeAppWidgetSetupActivity.notifyViewToSetIsWaitingForInterstitialAd(false)
        largeAppWidgetSetupActivity.notifyViewToShowInterstitialAd()
    }

    /**
     * a method to process onAdClosed
     *
     * set activity to not waiting for interstitialAd
     * get appWidgetId from activity
     * process newly rewarded appWidgetId
     * reload countdown
     * notify activity to load next interstitialAd
     */
    fun notifyPresenterOfInterstitialOnAdClosed() {
        // Closing the ad counts as the reward: the widget id is stored before the reload so that
        // processIsPremiumNeeded no longer blocks this widget and the list is shown.
        largeAppWidgetSetupActivity.notifyViewToSetIsWaitingForInterstitialAd(false)
        val appWidgetId: Int = largeAppWidgetSetupActivity.notifyViewOfGetAppWidgetId()
        processNewlyRewardedAppWidgetId(appWidgetId)
        reloadCountdown()
        // The next ad starts loading after a close, so a later remove-ad click finds one ready.
        largeAppWidgetSetupActivity.notifyViewToLoadNextInterstitialAd()
    }

    /**
     * a method to process onAdFailedToLoad
     *
     * if we are waiting for interstitialAd
     * then set activity to not waiting for interstitialAd, process newly rewarded appWidgetId and reload countdown
     */
    fun notifyPresenterOfInterstitialOnAdFailedToLoad() {
        // Same guard as on load: a failed preload nobody waits on changes nothing, but a failure
        // while the user waits still grants the reward, so the user is never stuck without an ad.
        if (!largeAppWidgetSetupActivity.notifyViewToGetIsWaitingForInterstitialAd()) {
            return
        }
        largeAppWidgetSetupActivity.notifyViewToSetIsWaitingForInterstitialAd(false)
        val appWidgetId: Int = largeAppWidgetSetupActivity.notifyViewOfGetAppWidgetId()
        processNewlyRewardedAppWidgetId(appWidgetId)
        reloadCountdown()
    }

    /**
     * a method to process onClick for dialog's upgrade premium button
     *
     * notify activity to dismiss widgetPremiumDialog
     * call static method to initiate purchase for premium from presenter
     */
    fun notifyPresenterOfPremiumDialogUpgradePremiumOnClick() {
        largeAppWidgetSetupActivity.notifyViewToDismissWidgetPremiumDialog()
        CommonPresenterUtils.initiatePurchaseFlowForPremium(largeAppWidgetSetupActivity, billingSource, localDataSource, purchasesAndRestoreListener)
    }

    /**
     * a method to process onCreate for dialog
     */
    fun notifyPresenterOfPremiumDialogOnCreate() {

    }

    /**
     * a method to process onClick for dialog's remove ad button
     *
     * set activity to not waiting for interstitialAd
     * if interstitialAd is loaded then show interstitialAd
     * if interstitialAd is loading then set activity to waiting for interstitialAd
     * else set activity to waiting for interstitialAd and then load interstitialAd
     * dismiss widgetPremiumDialog
     */
    fun notifyPresenterOfWatchRewardedVideoAdOnClick() {
        // Cleared first so a stale waiting flag from an earlier click cannot make the next
        // onAdLoaded show a second ad; only the loading and load branches set it again.
        largeAppWidgetSetupActivity.notifyViewToSetIsWaitingForInterstitialAd(false)
        when {
            largeAppWidgetSetupActivity.notifyViewToGetIsInterstitialAdLoaded() -> {
                largeAppWidgetSetupActivity.notifyViewToShowInterstitialAd()
            }
            // A load is already in flight, so starting another is skipped; onAdLoaded will show it
            // because waiting is now true.
            largeAppWidgetSetupActivity.notifyViewToGetIsInterstitialAdLoading() -> {
                largeAppWidgetSetupActivity.notifyViewToSetIsWaitingForInterstitialAd(true)
            }
            else -> {
                largeAppWidgetSetupActivity.notifyViewToSetIsWaitingForInterstitialAd(true)
                largeAppWidgetSetupActivity.notifyViewToLoadNextInterstitialAd()
            }
        }
        // The dialog is dismissed in every branch; the ad, or the waiting state, takes over from
        // here.
        largeAppWidgetSetupActivity.notifyViewToDismissWidgetPremiumDialog()
    }

    /**
     * a method to process onStartComplete
     *
     * notify activity to load next interstitialAd
     */
    fun notifyPresenterOfOnStartComplete() {
        // Preloads on start so a later remove-ad click can usually show the ad at once.
        largeAppWidgetSetupActivity.notifyViewToLoadNextInterstitialAd()
    }

    /**
     * a method to process onCancel for dialog
     *
     * notify activity to finish with cancel
     */
    fun notifyPresenterOfPremiumDialogCancel() {
        // Cancelling the dialog ends setup with a cancel result, so the widget is not configured.
        largeAppWidgetSetupActivity.notifyViewToFinishWithCancel()
    }
}
