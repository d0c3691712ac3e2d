/*
 * Drives the main countdown screen: MainActivity reports lifecycle events, timer ticks, scrolls,
 * clicks and ad callbacks, and this presenter answers by telling the activity what to show. On
 * resume it reloads countdowns from the database, creating a default one if none exist. It then
 * picks which countdown to jump to, builds the page dots, and starts an endless countdown timer.
 * When any countdown has slideshow enabled it also starts a shared slideshow timer, and each
 * slideshow tick advances the visible countdown's images only when the tick counter lines up with
 * that countdown's own speed. Pending jump ids, the slideshow counter and the editing guard are
 * stored as fields on MainActivity, while the last viewed id and the rate prompt flag live in
 * LocalDataSource. Jump ids set in onCreate or onNewIntent are consumed by the next onResume.
 */
package com.cg.android.weddingcountdown.presenters

import android.net.Uri
import com.bumptech.glide.RequestBuilder
import com.cg.android.countdownlibrary.CommonConstants.SLIDESHOW_TIMER_INTERVAL_FIVE_SECONDS
import com.cg.android.countdownlibrary.CommonConstants.SLIDESHOW_TIMER_INTERVAL_ONE_MINUTE
import com.cg.android.countdownlibrary.CommonConstants.SLIDESHOW_TIMER_INTERVAL_TEN_SECONDS
import com.cg.android.countdownlibrary.CommonConstants.SLIDESHOW_TIMER_INTERVAL_THIRTY_SECONDS
import com.cg.android.countdownlibrary.CommonConstants.SLIDESHOW_TIMER_INTERVAL_THREE_SECONDS
import com.cg.android.countdownlibrary.CommonConstants.SlideshowSpeed
import com.cg.android.countdownlibrary.adapters.MainRecyclerAdapter
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.data_source.location_countdown.LocationCountdownDataSource
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.DotModel
import com.cg.android.countdownlibrary.models2.MainBackgroundModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import com.cg.android.countdownlibrary.utils.CommonAdsPresenterUtils
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.AppConstants
import com.cg.android.weddingcountdown.CoreValidation
import com.cg.android.weddingcountdown.activities.MainActivity
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps a strong reference to its activity for its whole life; the nested
 * LocationCountdownLoaderRunnable reaches the presenter only through a WeakReference.
 */
class MainPresenter(val mainActivity: MainActivity) {

    /**
     * Both data sources are obtained with the application context rather than the activity itself.
     */
    val dbDataSource = DBDataSource.getInstance(mainActivity.applicationContext)
    val localDataSource = LocalDataSource.getInstance(mainActivity.applicationContext)

    /**
     * LocationCountdownLoaderRunnable sets this back to false after either its success or its
     * failure callback.
     */
    val locationCountdownLoaderAtomicBoolean = AtomicBoolean(false)

    /**
     * Records the create through CommonPresenterUtils, then copies any jump targets from the
     * intent. The rate dialog is prompted only when the create count is above 5 (the sixth counted
     * create onward) and only until notifyPresenterRateMessagePrompted sets promptRateMessage.
     */
    fun notifyPresenterOfOnCreateCompleted() {
        CommonPresenterUtils.notifyPresenterOfMainPresenterOnCreateCompleted(localDataSource)

        processJumpToCountdownIdAndAppWidgetId()

        if (!localDataSource.promptRateMessage) {
            if (localDataSource.mainActivityCreateCount > 5) {
                mainActivity.notifyViewToPromptRateUsDialog()
            }
        }
    }

    fun notifyPresenterOfOnResumeComplete() {
        // The freshly loaded list is pushed to the activity and then passed to each following
        // step, so every step sees the same data.
        val mainCountdownModelList = reloadCountdowns()
        processJumpToCountdownIfNeeded(mainCountdownModelList)
        processMainCountdownDotsIndicatorAndBottomGradient(mainCountdownModelList)
        reloadFollowersCount(mainCountdownModelList)

        // The tick interval is computed over the whole loaded list, so the fastest-changing
        // countdown sets the rate for all of them.
        val countDownTime = CommonPresenterUtils.calculateMinCountDownInterval(mainCountdownModelList)

        // Runs indefinitely, ticking at the smallest interval the countdowns need.
        mainActivity.notifyViewToStartNewCountDownTimer(Long.MAX_VALUE, countDownTime)

        startSlideshowCountDownTimerIfNeeded(mainCountdownModelList)

        // Music is only started when nothing is playing, so a track still running from before the
        // pause is not restarted.
        if (!mainActivity.isPlayingMusic()) {
            processPlayCountdownMusic()
        }

        processBannerAdIfNeeded()

        // Reapplies the current menu visibility to the newly loaded countdown models.
        processNewMainBottomMenuState(mainActivity.notifyViewToGetMainBottomMenuIsCurrentlyHidden())

        // Clears the double-launch guard set by notifyPresenterOfMainEditingButtonClick, so the
        // edit button works again after returning.
        mainActivity.editingButtonClicked = false
    }

    /**
     * Priority is widget id, then jumpToCountdownId, then lastViewedCountdownId. For example, if
     * widget 7 matches countdown "abc" while the intent id is "xyz", the view jumps to "abc". The
     * widget id is always consumed, even when no countdown matches it.
     */
    private fun processJumpToCountdownIfNeeded(mainCountdownModelList: List<MainCountdownModel>) {
        var jumpToCountdownId = mainActivity.jumpToCountdownId
        var lastViewedCountdownId = localDataSource.lastViewedCountdownId

        val jumpToCountdownWithAppWidgetId = mainActivity.jumpToCountdownWithAppWidgetId
        if (jumpToCountdownWithAppWidgetId != -1) {
            val mainCountdownModel = mainCountdownModelList.firstOrNull { it
                .countdownModel.appWidgetId == jumpToCountdownWithAppWidgetId
            }
            // Note: Jump to countdownModel by app widgetId is a higher priority than jumpToCountdownId!
            if (mainCountdownModel != null) {
                jumpToCountdownId = mainCountdownModel.countdownModel._id
            }
        }
        // Reset unconditionally, so a widget id that matched nothing does not linger into the next
        // resume.
        mainActivity.jumpToCountdownWithAppWidgetId = -1

        // jumpToCountdownId is cleared only when it is actually used.
        if (!jumpToCountdownId.isNullOrBlank()) {
            // Note: jumpToCountdownId is a higher priority than lastViewedCountdownId!
            mainActivity.jumpToCountdownId = null
            lastViewedCountdownId = jumpToCountdownId
        } else if (lastViewedCountdownId.isNullOrBlank()) {
            // Null and whitespace-only ids become "", which the next check skips, so no jump
            // happens.
            lastViewedCountdownId = ""
        }

        // Jump to the 'lastViewedCountdownId' (or the jumpToCountdownId that replaced it)!
        if (!lastViewedCountdownId.isNullOrBlank()) {
            // Jumps to the first index whose id matches. If the id is no longer in the list, no
            // jump call is made and the view stays where it is.
            for ((index, countdownModel) in mainCountdownModelList.withIndex()) {
                if (countdownModel.countdownModel._id == lastViewedCountdownId) {
                    mainActivity.notifyViewOfJumpToCountdownModel(index)
                    break
                }
            }
        }
    }

    /**
     * The next banner is preloaded only while one is being shown; otherwise the banner is simply
     * hidden.
     */
    private fun processBannerAdIfNeeded() {
        val shouldDisplayBannerAdOnMainActivity =
                CommonAdsPresenterUtils.processAndGetShouldDisplayBannerAdOnMainActivity(localDataSource)
        when {
            shouldDisplayBannerAdOnMainActivity -> {
                mainActivity.notifyViewToShowBannerAd()

                // We only already load the next banner ad if a current one is displayed!
                mainActivity.notifyViewToLoadNextBannerAd()
            }
            else -> {
                mainActivity.notifyViewToHideBannerAd()
            }
        }
    }

    /**
     * Counts the start and preloads an interstitial so one can be ready when a new countdown is
     * created.
     */
    fun notifyPresenterOfOnStartComplete() {
        CommonPresenterUtils.processMainActivityStartCount(localDataSource)

        mainActivity.notifyViewToLoadNextInterstitialAd()
    }

    /**
     * Runs from notifyPresenterOfMainOnGlobalLayoutListener against the list the view already
     * holds. A non-blank id returned by CommonPresenterUtils means the editor should open for that
     * sample countdown.
     */
    private fun processInitialLaunchIfNeeded() {
        val mainCountdownModelList = mainActivity.notifyViewToGetMainCountdownModelList()
        val startEditingActivityCountdownModelId = CommonPresenterUtils.processInitialLaunchIfNeeded(
                localDataSource,
                mainCountdownModelList
        )
        if (startEditingActivityCountdownModelId.isNotBlank()) {
            // Start editing a sample initial countdown!
            mainActivity.notifyViewToStartInitialEditingActivityWithDelay(startEditingActivityCountdownModelId)
        }
    }

    /**
     * Both timers are stopped before the visible countdown is stored, so the next onResume returns
     * to it and restarts them.
     */
    fun notifyPresenterOfOnPauseComplete() {
        mainActivity.notifyViewToStopCountDownTimer()
        mainActivity.notifyViewToStopSlideshowCountDownTimer()

        processLastViewedCountdown()
    }

    /**
     * If no countdown is visible, the previously stored lastViewedCountdownId is left unchanged.
     */
    private fun processLastViewedCountdown() {
        val mainCountdownModelWithDateTimeUnitChange = mainActivity.notifyViewToGetCurrentVisibleMainCountdownModel()
        if (mainCountdownModelWithDateTimeUnitChange != null) {
            localDataSource.lastViewedCountdownId = mainCountdownModelWithDateTimeUnitChange.countdownModel._id
        }
    }

    /**
     * Only models behind currently attached view holders are recomputed on each tick, not the
     * whole list.
     */
    fun notifyPresenterOfCountDownTimerOnTick() {
        val mainCountdownModelList = processViewHolderMap(mainActivity.notifyViewToGetAllAttachedViewHolderViews())

        // Re-calculate CountDownTime of each currently attached view holder view!
        CommonPresenterUtils.processDynamicBaseCountdownModelList(
                mainActivity.applicationContext,
                mainCountdownModelList
        )

        // Need to update UI(s) because CommonPresenterUtils.processDynamicBaseCountdownModelList() changes the DateTime Live Fields' values!
        mainActivity.notifyViewToUpdateAllAttachedViewHolderViews()
    }

    fun notifyPresenterOfCountDownTimerOnFinish() {}

    fun notifyPresenterOfOnStopComplete() {}

    /**
     * Map keys are ignored, and view holders without a model are skipped. The order of the result
     * follows the map's values.
     */
    private fun processViewHolderMap(viewHolderMap: Map<Int, MainRecyclerAdapter.ViewHolder>): List<MainCountdownModel> {
        val mainCountdownModelList: ArrayList<MainCountdownModel> = arrayListOf()
        for (viewHolder in viewHolderMap.values) {
            val mainCountdownModel = viewHolder.mainCountdownModel
            if (mainCountdownModel != null) {
                mainCountdownModelList.add(mainCountdownModel)
            }
        }
        return mainCountdownModelList
    }

    fun notifyPresenterOfOnViewAttachedToWindow(viewHolder: MainRecyclerAdapter.ViewHolder) {
        mainActivity.notifyViewOfOnViewAttachedToWindow(viewHolder)
    }

    fun notifyPresenterOfOnViewDetachedFromWindow(viewHolder: MainRecyclerAdapter.ViewHolder) {
        mainActivity.notifyViewOfOnViewDetachedFromWindow(viewHolder)
    }

    fun notifyPresenterOfCountdownListDrawerButtonClick() {
        mainActivity.notifyViewToShowCountdownListDrawer()
    }

    /**
     * editingButtonClicked blocks a second launch until onResume clears it. If there is no current
     * item, an empty id is passed. The false flag here contrasts with the true passed for newly
     * created countdowns.
     */
    fun notifyPresenterOfMainEditingButtonClick() {
        if (!mainActivity.editingButtonClicked) {
            mainActivity.notifyViewToEnableLoadingDim()

            var countdownId = ""
            val currentOutterItem = mainActivity.notifyViewToGetCurrentRecyclerViewItem()
            if (currentOutterItem != null) {
                countdownId = currentOutterItem.countdownModel._id
            }

            mainActivity.editingButtonClicked = true
            mainActivity.notifyViewToStartEditingActivity(countdownId, false)

            mainActivity.notifyViewToDisableLoadingDim()
        }
    }

    fun notifyPresenterOfMoreButtonClick() {
        mainActivity.notifyViewToStartPurchaseActivity()
    }

    /**
     * An open drawer takes back presses before the activity's default back handling.
     */
    fun notifyPresenterOfOnBackPressed() {
        if (mainActivity.notifyViewToGetDrawerOpenedStatus()) {
            mainActivity.notifyViewToCloseCountdownListDrawer()
        } else {
            mainActivity.notifyViewToOnBackPressed()
        }
    }

    /**
     * If the ad fails while the activity is waiting for it, the countdown is created without
     * showing an ad.
     */
    fun notifyPresenterOfInterstitialOnAdFailedToLoad() {
        if (mainActivity.notifyViewToGetIsWaitingForInterstitialAd()) {
            mainActivity.notifyViewToSetIsWaitingForInterstitialAd(false)
            processNewCountdownModelCreation()
        }
    }

    /**
     * Creation does not happen here; it follows in notifyPresenterOfInterstitialOnAdClosed once
     * the shown ad is closed.
     */
    fun notifyPresenterOfInterstitialOnAdLoaded() {
        if (mainActivity.notifyViewToGetIsWaitingForInterstitialAd()) {
            // Note: Re-loading the interstitial ad happens in notifyPresenterOfInterstitialOnAdClosed()!
            mainActivity.notifyViewToSetIsWaitingForInterstitialAd(false)
            mainActivity.notifyViewToShowInterstitialAd()
        }
    }

    /**
     * Every close creates a new countdown whatever the waiting flag was, then preloads the next
     * interstitial.
     */
    fun notifyPresenterOfInterstitialOnAdClosed() {
        mainActivity.notifyViewToSetIsWaitingForInterstitialAd(false)
        processNewCountdownModelCreation()
        mainActivity.notifyViewToLoadNextInterstitialAd()
    }

    /**
     * Creates the countdown with preset color index 1, a random portrait position and the stock
     * photos, and saves it to the database. Music is then stopped and the drawer closed before the
     * editor opens on the new id.
     */
    fun processNewCountdownModelCreation() {
        val digitTypeOnClickPresetColor = mainActivity.notifyViewToGetColorEditorOnClickPresetColor(1)
        val colorPresetModel = mainActivity.notifyViewToGetDefaultCountdownBackgroundColor()
        val initialPortraitXY = mainActivity.notifyViewToGetRandomXYPortrait()
        val countdownModel = CommonPresenterUtils.generateNewCountdownAndSaveIntoDB(
                mainActivity.applicationContext,
                dbDataSource,
                mainActivity.packageName,
                AppConstants.STOCK_PHOTOS,
                digitTypeOnClickPresetColor,
                colorPresetModel,
                initialPortraitXY.first,
                initialPortraitXY.second
        )

        if (mainActivity.isPlayingMusic()) {
            mainActivity.notifyViewToStopMusic()
        }
        mainActivity.notifyViewToCloseCountdownListDrawer()

        // Start the editing activity!
        mainActivity.notifyViewToStartEditingActivity(countdownModel._id, true)
    }

    /**
     * Scrolling right and scrolling left are handled the same way.
     */
    fun notifyPresenterOfMainRecyclerViewScrolledRight(position: Int) {
        processMainDotIndicatorWithPosition(position)
    }

    fun notifyPresenterOfMainRecyclerViewScrolledLeft(position: Int) {
        processMainDotIndicatorWithPosition(position)
    }

    /**
     * Clears every dot, then lights the one at position. A position outside the range lights the
     * last dot instead: with 20 dots, position 25 lights dot 19. An empty dot list leaves nothing
     * lit.
     */
    fun processMainDotIndicatorWithPosition(position: Int) {
        val dotModelList = mainActivity.notifyViewToGetDotModelList()
        for (dotModel in dotModelList) {
            dotModel.dotDisplay = false
        }

        if (position in 0 until dotModelList.size) {
            dotModelList.getOrNull(position)?.dotDisplay = true
        } else {
            dotModelList.getOrNull(dotModelList.size - 1)?.dotDisplay = true
        }

        mainActivity.notifyViewOfMainDotRecyclerItemRangeChanged(dotModelList)
    }

    /**
     * Flips the stored menu visibility and applies the new state immediately.
     */
    fun notifyPresenterOfMainInnerImageViewClick() {
        val newMenuStateIsHidden = !mainActivity.notifyViewToGetMainBottomMenuIsCurrentlyHidden()
        mainActivity.notifyViewToSetMainBottomMenuIsCurrentlyHidden(newMenuStateIsHidden)
        processNewMainBottomMenuState(newMenuStateIsHidden)
    }

    private fun reloadFollowersCount(mainCountdownModelList: List<MainCountdownModel>) {
    }

    /**
     * Same flow as reloadCountdowns, but the list comes from CoreValidation.reloadTestCountdowns
     * instead of processCountdowns.
     */
    fun reloadTestCountdowns(): ArrayList<MainCountdownModel> {
        val (_, typefaceList) = mainActivity.notifyViewToGetFontNameAndTypeface()
        val mainCountdownModelList = CoreValidation.reloadTestCountdowns(
                mainActivity.applicationContext,
                dbDataSource,
                typefaceList
        )
        mainActivity.notifyViewOfMainCountdownModelList(mainCountdownModelList)
        return mainCountdownModelList
    }

    fun reloadCountdowns(): ArrayList<MainCountdownModel> {
        val mainCountdownModelList = processCountdowns()
        mainActivity.notifyViewOfMainCountdownModelList(mainCountdownModelList)
        return mainCountdownModelList
    }

    /**
     * Dots are built only for more than one countdown and are capped at 20. For example, 25
     * countdowns with the current position at 22 give 20 dots with dot 19 lit. A position of -1
     * lights dot 0. With one countdown or none, the dot list is empty and the gradient is hidden.
     */
    fun processMainCountdownDotsIndicatorAndBottomGradient(mainCountdownModelList: ArrayList<MainCountdownModel>) {
        // We need it to display the correct current Dot!
        val currentItemPosition = mainActivity.notifyViewToGetCurrentRecyclerViewPosition()

        val dotModelList = arrayListOf<DotModel>()
        if (mainCountdownModelList.size > 1) {
            // Generate the dots for paging!
            for (position in mainCountdownModelList.indices) {
                if (position < 20) {
                    dotModelList.add(DotModel())
                }
            }

            if (currentItemPosition != -1) {
                if (currentItemPosition < 20) {
                    dotModelList.getOrNull(currentItemPosition)?.dotDisplay = true
                } else {
                    dotModelList.getOrNull(dotModelList.size - 1)?.dotDisplay = true
                }
            } else {
                dotModelList.getOrNull(0)?.dotDisplay = true
            }

            // Hide or Show the BottomGradient
            if (!mainActivity.notifyViewToGetMainBottomMenuIsCurrentlyHidden()) {
                mainActivity.notifyViewToDisplayBottomGradient()
            }
        } else {
            mainActivity.notifyViewToHideBottomGradient()
        }
        mainActivity.notifyViewOfDotModelList(dotModelList)
    }

    /**
     * When the database returns no countdowns, a default one is generated and the list is read
     * again. Dynamic fields are then computed and any pending auto text resize is applied.
     */
    fun processCountdowns(): ArrayList<MainCountdownModel> {
        val (_, typefaceList) = mainActivity.notifyViewToGetFontNameAndTypeface()
        var mainCountdownModelList = ArrayList(CommonPresenterUtils.processCountdownList(mainActivity.applicationContext, dbDataSource, typefaceList))
        if (mainCountdownModelList.isEmpty()) {
            // Create and insert initial default version of countdownModel record!
            val initialTypeOnClickTextColortoDisplay = mainActivity.notifyViewToGetColorEditorOnClickPresetColor(1)
            val colorPresetModel = mainActivity.notifyViewToGetDefaultCountdownBackgroundColor()
            val initialPortraitXY = mainActivity.notifyViewToGetInitialXYPortrait()

            CommonPresenterUtils.generateInitialDefaultCountdownAndSaveIntoDB(
                   mainActivity.applicationContext,
                   dbDataSource,
                   mainActivity.packageName,
                   AppConstants.STOCK_PHOTOS,
                   initialTypeOnClickTextColortoDisplay,
                   colorPresetModel,
                   initialPortraitXY.first,
                   initialPortraitXY.second
           )

            mainCountdownModelList = ArrayList(CommonPresenterUtils.processCountdownList(mainActivity.applicationContext, dbDataSource, typefaceList))
        }

        CommonPresenterUtils.processDynamicBaseCountdownModelList(mainActivity.applicationContext, mainCountdownModelList)

        CommonPresenterUtils.processAutoTextResizeFlagIfNeeded(
                mainCountdownModelList,
                mainActivity.mainCountdownModelWithDateTimeUnitChanges
        )
        // The pending unit change is cleared here so the auto text resize is applied only once.
        mainActivity.mainCountdownModelWithDateTimeUnitChanges = null

        return mainCountdownModelList
    }

    /**
     * Resets the shared counter, then finds the smallest transitionSpeed ordinal among the
     * slideshow-enabled countdowns and starts the timer with the interval mapped to that ordinal.
     * When no countdown has slideshow enabled, or the value matches no SlideshowSpeed ordinal, no
     * slideshow timer is started.
     */
    fun startSlideshowCountDownTimerIfNeeded(mainCountdownModelList: ArrayList<MainCountdownModel>) {
        // Note: We have to keep track of the smallest interval countdown model's transition speed so we can correctly know
        // when a particular transition must take place in off CountDownTimer tick intervals!
        mainActivity.slideshowCountDownTimerCounter = 0

        // Minimum transition speed for the list of MainCountdownModels
        var mainCountdownModelSlideshowListTransitionSpeedMin: Int? = null

        for (mainCountdownModel in mainCountdownModelList) {
            if (mainCountdownModel.countdownModel.isSlideShowEnabled) {
                val transitionSpeed = mainCountdownModel.countdownModel.transitionSpeed.toInt()

                if (mainCountdownModelSlideshowListTransitionSpeedMin == null) {
                    mainCountdownModelSlideshowListTransitionSpeedMin = transitionSpeed
                } else if (transitionSpeed < mainCountdownModelSlideshowListTransitionSpeedMin) {
                    mainCountdownModelSlideshowListTransitionSpeedMin = transitionSpeed
                }
            }
        }

        when (mainCountdownModelSlideshowListTransitionSpeedMin) {
            SlideshowSpeed.EVERY_THREE_SECONDS.ordinal -> {
                mainActivity.notifyViewToStartNewSlideshowCountDownTimer(Long.MAX_VALUE, SLIDESHOW_TIMER_INTERVAL_THREE_SECONDS)
            }
            SlideshowSpeed.EVERY_FIVE_SECONDS.ordinal -> {
                mainActivity.notifyViewToStartNewSlideshowCountDownTimer(Long.MAX_VALUE, SLIDESHOW_TIMER_INTERVAL_FIVE_SECONDS)
            }
            SlideshowSpeed.EVERY_TEN_SECONDS.ordinal -> {
                mainActivity.notifyViewToStartNewSlideshowCountDownTimer(Long.MAX_VALUE, SLIDESHOW_TIMER_INTERVAL_TEN_SECONDS)
            }
            SlideshowSpeed.EVERY_THIRTY_SECONDS.ordinal -> {
                mainActivity.notifyViewToStartNewSlideshowCountDownTimer(Long.MAX_VALUE, SLIDESHOW_TIMER_INTERVAL_THIRTY_SECONDS)
            }
            SlideshowSpeed.EVERY_MINUTE.ordinal -> {
                mainActivity.notifyViewToStartNewSlideshowCountDownTimer(Long.MAX_VALUE, SLIDESHOW_TIMER_INTERVAL_ONE_MINUTE)
            }
            // mainCountdownModelSlideshowListTransitionSpeedMin is null when no countdown has slideshow enabled!
        }
    }

    /**
     * Restarts from the view's current list, which also resets the counter to 0.
     */
    fun notifyPresenterOfSlideshowCountDownTimerOnFinish() {
        startSlideshowCountDownTimerIfNeeded(mainActivity.notifyViewToGetMainCountdownModelList())
    }

    /**
     * Only the visible countdown is advanced. Each background model moves next into current and
     * computes a new next from its stored position. If either image is missing, it falls back to
     * originalImageModel and computes the next image from its own index.
     */
    fun notifyPresenterOfSlideshowCountDownTimerOnTick(interval: Long) {
        val currentItemPair = mainActivity.notifyViewToGetCurrentRecyclerViewOutterAndInnerItem()
        val currentMainCountdownModel = currentItemPair.first
        val currentMainBackgoundModelList = currentItemPair.second

        if (currentMainCountdownModel != null && currentMainBackgoundModelList != null) {
            if (currentMainCountdownModel.countdownModel.isSlideShowEnabled) {
                val isTickValid = isTickValidForInterval(
                        currentMainCountdownModel.countdownModel.transitionSpeed.toInt(),
                        mainActivity.slideshowCountDownTimerCounter,
                        interval
                )
                // Nothing changes on ticks that do not fall on this countdown's speed, or when it
                // has no background models.
                if (isTickValid && currentMainBackgoundModelList.isNotEmpty()) {
                    currentMainBackgoundModelList.forEachIndexed { index, mainBackgroundModel ->
                        if ((mainBackgroundModel.currentImageModel != null) &&
                                (mainBackgroundModel.nextImageModel != null)
                        ) {
                            mainBackgroundModel.currentImageModel =
                                    mainBackgroundModel.nextImageModel

                            // Update position and nextImageModel to display!
                            val (newNextImageModel, newNextImageModelPosition) = processNextSlideShow(
                                    currentMainBackgoundModelList,
                                    mainBackgroundModel.nextImageModelPosition
                            )
                            mainBackgroundModel.nextImageModel = newNextImageModel
                            mainBackgroundModel.nextImageModelPosition =
                                    newNextImageModelPosition
                        } else {
                            // Reset if the current or next image model is missing!
                            mainBackgroundModel.currentImageModel =
                                    mainBackgroundModel.originalImageModel

                            // Update position and nextImageModel to display!
                            val (newNextImageModel, newNextImageModelPosition) = processNextSlideShow(
                                    currentMainBackgoundModelList,
                                    index
                            )
                            mainBackgroundModel.nextImageModel = newNextImageModel
                            mainBackgroundModel.nextImageModelPosition =
                                    newNextImageModelPosition
                        }
                    }

                    // The inner adapter is refreshed once per valid tick, after every background
                    // model has been updated.
                    mainActivity.notifyViewOfMainInnerRecyclerAdapterItemRangeChanged(
                            currentMainBackgoundModelList
                    )
                }
            }
        }

        // The counter is incremented after the check, so counter 0, the first tick after a
        // restart, is valid for every speed.
        mainActivity.slideshowCountDownTimerCounter += 1
    }

    private fun processNextSlideShow(mainBackgoundModelList: List<MainBackgroundModel>, position: Int): Pair<ImageModel?, Int> {
        return CommonPresenterUtils.processNextSlideShowMainBackgroundModelList(
                mainBackgoundModelList,
                position
        )
    }

    /**
     * Converts the countdown's speed into a number of shared ticks using Long division of its
     * interval constant by the timer interval. A ratio of 3 makes ticks valid at counter 0, 3, 6
     * and so on. An unknown speed ordinal never yields a valid tick.
     */
    private fun isTickValidForInterval(
            transitionSpeed: Int,
            slideshowCountDownTimerCounter: Int,
            interval: Long
    ): Boolean {
        val userChosenTransitionSpeed = when (transitionSpeed) {
            SlideshowSpeed.EVERY_THREE_SECONDS.ordinal -> {
                SLIDESHOW_TIMER_INTERVAL_THREE_SECONDS / interval
            }
            SlideshowSpeed.EVERY_FIVE_SECONDS.ordinal -> {
                SLIDESHOW_TIMER_INTERVAL_FIVE_SECONDS / interval
            }
            SlideshowSpeed.EVERY_TEN_SECONDS.ordinal -> {
                SLIDESHOW_TIMER_INTERVAL_TEN_SECONDS / interval
            }
            SlideshowSpeed.EVERY_THIRTY_SECONDS.ordinal -> {
                SLIDESHOW_TIMER_INTERVAL_THIRTY_SECONDS / interval
            }
            SlideshowSpeed.EVERY_MINUTE.ordinal -> {
                SLIDESHOW_TIMER_INTERVAL_ONE_MINUTE / interval
            }
            else -> null
        }

        // A tick is valid only every 'userChosenTransitionSpeed' ticks of the shared slideshow timer!
        return userChosenTransitionSpeed != null &&
                (slideshowCountDownTimerCounter % userChosenTransitionSpeed == 0L)
    }

    /**
     * The same size, taken from the view, is returned for every image model.
     */
    fun notifyPresenterOfGetMainInnerRecyclerPreloadSize(imageModel: ImageModel): IntArray? {
        return mainActivity.notifyViewToGetMainInnerRecyclerImageSize()
    }

    /**
     * Preloads at most one image per position: the item's original image, or nothing if the item
     * or its image is missing.
     */
    fun notifyPresenterOfGetMainInnerRecyclerPreloadItems(position: Int): List<ImageModel> {
        return mainActivity.notifyViewToGetMainInnerRecyclerItemAtPosition(position)
                ?.originalImageModel?.let {
                    listOf(it)
                } ?: emptyList()
    }

    fun notifyPresenterOfGetMainInnerRecyclerPreloadRequestBuilderForImageModel(imageModel: ImageModel): RequestBuilder<*> {
        return mainActivity.notifyViewToGetMainInnerRecyclerPreloadRequestBuilder(imageModel)
    }

    /**
     * An out-of-range position gives a null countdownModel, which is still passed on to
     * CommonPresenterUtils. The adjusted coordinates it returns are then written back to the view
     * at the same position.
     */
    fun notifyPresenterOfMainCountdownItemOnDragHandlerEnded(position: Int) {
        val (width, height) = mainActivity.notifyViewToGetMainCountdownWidthAndHeight(position)
        val countdownModel = mainActivity.notifyViewToGetMainCountdownModelList()
                .getOrNull(position)
                ?.countdownModel
        val isDeviceInLandscapeMode =
                mainActivity.notifyViewToGetIsDeviceInLandscapeMode()
        val (currentRecyclerViewItemX, currentRecyclerViewItemY) = mainActivity
                .notifyViewToGetMainCountdownLocation(position)
        val (newCurrentRecyclerViewX, newCurrentRecyclerViewY) =
                CommonPresenterUtils.notifyPresenterOfOnDragHandlerEnded(
                        mainActivity.applicationContext,
                        dbDataSource,
                        countdownModel,
                        currentRecyclerViewItemX,
                        currentRecyclerViewItemY,
                        width,
                        height,
                        isDeviceInLandscapeMode
                )
        mainActivity.notifyViewToSetMainCountdownLocation(
                position,
                newCurrentRecyclerViewX,
                newCurrentRecyclerViewY
        )
    }

    /**
     * When true, the visible countdown is stored so that the next processCountdowns call applies
     * its auto text resize and then clears it.
     */
    fun notifyPresenterOfEditingActivityDateTimeUnitChangedBoolean(unitChangedBoolean: Boolean) {
        when (unitChangedBoolean) {
            true -> {
                // Only process MainCountdownModel text autoresize if it was true in edit
                // so it can re-applied back inside MainActivity!
                val currentMainCountdownModel = mainActivity.notifyViewToGetCurrentVisibleMainCountdownModel()
                mainActivity.mainCountdownModelWithDateTimeUnitChanges = currentMainCountdownModel
            }
            false -> {
                // Nothing to do here!
            }
        }
    }

    /**
     * The listener is removed before processing, so a later layout pass cannot trigger the initial
     * launch again.
     */
    fun notifyPresenterOfMainOnGlobalLayoutListener() {
        // Remove the onGlobalLayoutListener so the initial launch is only processed once!
        mainActivity.notifyViewToRemoveMainOnGlobalLayoutListener()

        processInitialLaunchIfNeeded()
    }

    fun notifyPresenterOfJumpToDotIndicator() {
        val currentItemPosition = mainActivity.notifyViewToGetCurrentRecyclerViewPosition()
        // A position of -1 means there is no current item, so the dots are left unchanged.
        if (currentItemPosition != -1) {
            processMainDotIndicatorWithPosition(currentItemPosition)
        }
    }

    /**
     * Refreshes the pending jump targets from the new intent; they are consumed on the next
     * onResume.
     */
    fun notifyPresenterOfOnNewIntent() {
        processJumpToCountdownIdAndAppWidgetId()
    }

    /**
     * A blank id or a widget id of -1 does not overwrite a value that is already pending.
     */
    fun processJumpToCountdownIdAndAppWidgetId() {
        val newCountdownIdFromIntent = mainActivity.notifyViewToGetJumpToCountdownId()
        if (newCountdownIdFromIntent.isNotBlank()) {
            mainActivity.jumpToCountdownId = newCountdownIdFromIntent
        }

        val widgetId = mainActivity.notifyViewToGetScrollToCountdownFromWidgetId()
        if (widgetId != -1) {
            mainActivity.jumpToCountdownWithAppWidgetId = widgetId
        }
    }

    /**
     * Once set, the check in notifyPresenterOfOnCreateCompleted never prompts the rate dialog
     * again.
     */
    fun notifyPresenterRateMessagePrompted() {
        localDataSource.promptRateMessage = true
    }

    fun notifyPresenterOfCountdownLocationListResultOk(newlyAddedCountdownId: String) {
        // Queued for processJumpToCountdownIfNeeded on the next onResume.
        mainActivity.jumpToCountdownId = newlyAddedCountdownId
    }

    /**
     * Holds the presenter only weakly, so a pending callback does not keep the presenter and its
     * activity alive. If the presenter has been collected, both callbacks do nothing.
     */
    class LocationCountdownLoaderRunnable(
            val mainPresenterWeakReference: WeakReference<MainPresenter>,
            val locationProximityIdList: List<String>
    ) : Runnable {

        private val locationCountdownDataSource = LocationCountdownDataSource.getInstance()

        override fun run() {
            locationCountdownDataSource.getCounts(
                    locationProximityIdList,
                    object : LocationCountdownDataSource.LocationCountInterface {
                        override fun onSuccess() {
                            val mainPresenter = mainPresenterWeakReference.get()
                            mainPresenter?.dbDataSource?.getAllCountdowns()
                            mainPresenter?.locationCountdownLoaderAtomicBoolean?.set(false)
                        }

                        override fun onFailure() {
                            val mainPresenter = mainPresenterWeakReference.get()
                            mainPresenter?.locationCountdownLoaderAtomicBoolean?.set(false)
                        }

                    }
            )
        }
    }

    /**
     * Hiding removes both the menu and the followers view. Showing displays them, with the menu
     * told whether there is at most one countdown. In either case CommonPresenterUtils updates the
     * models, and the view refreshes them all except the current location.
     */
    fun processNewMainBottomMenuState(newMainBottomMenuStateIsHidden: Boolean) {
        val mainCountdownModelList = mainActivity.notifyViewToGetMainCountdownModelList()

        when (newMainBottomMenuStateIsHidden) {
            true -> {
                mainActivity.notifyViewToHideMainBottomMenu()
                mainActivity.notifyViewToHideFollowersView()
            }
            false -> {
                mainActivity.notifyViewToDisplayMainBottomMenu(mainCountdownModelList.size <= 1)

                mainActivity.notifyViewToShowFollowersView()
            }
        }

        CommonPresenterUtils.processMainBottomMenuChange(
                mainCountdownModelList,
                newMainBottomMenuStateIsHidden
        )
        mainActivity.notifyViewToUpdateAllMainCountdownModelExceptCurrentLocation(
                mainCountdownModelList
        )
    }

    /**
     * Plays only when the visible countdown has both shouldAutoPlay and musicPlayStatus set, and
     * stops music otherwise. With no visible countdown, playback is left as it is.
     */
    fun processPlayCountdownMusic() {
        val mainCountdownModel = mainActivity.notifyViewToGetCurrentVisibleMainCountdownModel()
        if (mainCountdownModel != null) {
            if (mainCountdownModel.countdownModel.shouldAutoPlay && mainCountdownModel.countdownModel.musicPlayStatus) {
                val musicUri = Uri.parse(mainCountdownModel.countdownModel.musicUri)
                // In case the URI cannot be parsed correctly!
                if (musicUri != null) {
                    mainActivity.notifyViewToPlayMusic(musicUri)
                }
            } else {
                mainActivity.notifyViewToStopMusic()
            }
        }
    }

    /**
     * Each scroll re-evaluates music for whichever countdown is now visible.
     */
    fun notifyPresenterOfMainRecyclerViewScrolled() {
        processPlayCountdownMusic()
    }

    fun notifyPresenterOfJumpToCountdownId(jumpToCountdownId: String) {
        // Stored as a pending target, applied on the next onResume.
        mainActivity.jumpToCountdownId = jumpToCountdownId
    }
}
