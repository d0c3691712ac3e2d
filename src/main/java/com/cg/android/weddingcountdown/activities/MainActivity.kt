/*
 * Acts as the passive view for two presenters: MainPresenter drives the horizontal countdown
 * pager, its dot indicator, ads, timers and music, and CountdownListPresenter drives the countdown
 * list in the drawer. User events from buttons, recyclers, the drag helper and the timers are
 * forwarded as notifyPresenterOf... calls. The presenters answer through the public notifyView...
 * methods, which either swap lists into the adapters or delegate to CommonViewUtils and
 * CommonAdsViewUtils. onCreate must finish first, because every lateinit adapter, layout manager
 * and presenter field is set there. The ad fields and the static bottom-menu flag are shared state
 * that presenters read back through getter methods.
 */
package com.cg.android.weddingcountdown.activities

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.signature.ObjectKey
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.CustomHorizontalLinearLayoutManager
import com.cg.android.countdownlibrary.showRateDialog
import com.cg.android.countdownlibrary.activities.PurchaseActivity
import com.cg.android.countdownlibrary.adapters.CountdownListRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.MainDotRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.MainRecyclerAdapter
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.DotModel
import com.cg.android.countdownlibrary.models2.DrawerCountdownModel
import com.cg.android.countdownlibrary.models2.MainBackgroundModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import com.cg.android.countdownlibrary.utils.CommonAdsViewUtils
import com.cg.android.countdownlibrary.utils.CommonViewUtils
import com.cg.android.weddingcountdown.R
import com.cg.android.weddingcountdown.StartApp
import com.cg.android.weddingcountdown.presenters.CountdownListPresenter
import com.cg.android.weddingcountdown.presenters.MainPresenter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.util.ArrayList

import kotlin.Pair

/**
 * Presenters keep a reference to this activity and call its public methods, so each of those
 * methods assumes onCreate has completed and every lateinit field below is assigned.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Both presenters are built in onCreate after the recyclers are set up. Any adapter callback
     * that reaches a presenter before that point would throw UninitializedPropertyAccessException.
     */
    lateinit var mainPresenter: MainPresenter
    lateinit var countdownListPresenter: CountdownListPresenter

    /**
     * Assigned from the Pair returned by CommonViewUtils.setupMainRecyclerView, so the adapter and
     * layout manager are the ones actually attached to mainRecyclerView.
     */
    lateinit var mainRecyclerAdapter: MainRecyclerAdapter
    lateinit var mainLinearLayoutManager: CustomHorizontalLinearLayoutManager
    lateinit var mainRecyclerView: RecyclerView

    /**
     * These three are assigned together from the Triple returned by
     * CommonViewUtils.setupCountdownListDrawerRecyclerView. The touch helper is kept so startDrag
     * can be called when a drag handle is touched.
     */
    lateinit var countdownListRecyclerAdapter: CountdownListRecyclerAdapter
    lateinit var countdownListLayoutManager: LinearLayoutManager
    lateinit var countdownListRecyclerView: RecyclerView
    lateinit var countdownListItemTouchHelper: ItemTouchHelper

    lateinit var mainDotLinearLayoutManager: LinearLayoutManager
    lateinit var mainDotRecyclerAdapter: MainDotRecyclerAdapter
    lateinit var mainDotRecyclerView: RecyclerView

    /**
     * The previous timer is passed back into CommonViewUtils whenever a new one is started, so
     * this field holds the only reference the activity keeps to the running countdown.
     */
    var countDownTimer: CountDownTimer? = null
    var slideshowCountDownTimer: CountDownTimer? = null
    var slideshowCountDownTimerCounter = 0

    private val privacyDialogFragmentTag = "fragment_dialog_privacy"

    /**
     * A non-null value means an ad is loaded and ready to show. It is cleared after the ad is
     * dismissed or fails to show, which lets setupAds request a fresh one.
     */
    var interstitialAd: InterstitialAd? = null

    var editingButtonClicked = false
    var jumpToCountdownWithAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    var jumpToCountdownId: String? = null

    var mainCountdownModelWithDateTimeUnitChanges: MainCountdownModel? = null

    /**
     * Kept in the companion object, so the value is shared by every MainActivity instance in the
     * process and survives recreation of the activity.
     */
    companion object {
        var mainBottomMenuIsCurrentlyHidden = false
    }

    /**
     * The order matters here. The layout is inflated before any findViewById, and the main and dot
     * recyclers exist before the presenters are constructed. The presenter is told that creation
     * is complete only after every listener and adapter is wired, so it can immediately push lists
     * into the adapters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setupRecycler()

        setupDotIndicatorRecycler()

        mainPresenter = MainPresenter(this)
        countdownListPresenter = CountdownListPresenter(this)

        setupBottomBar()

        setupCountdownListDrawer()

        setupCountdownListRecycler()

        setupCountdownListMenuButton()

        setupAds()

        initListeners()

        mainPresenter.notifyPresenterOfOnCreateCompleted()
    }

    /**
     * setIntent replaces the launch intent, so later reads of intent in
     * notifyViewToGetScrollToCountdownFromWidgetId and notifyViewToGetJumpToCountdownId see the
     * new extras instead of the old ones.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        mainPresenter.notifyPresenterOfOnNewIntent()
    }

    private fun initListeners() {
        CommonViewUtils.notifyViewToRegisterMainOnGlobalLayoutListener(this, mainOnGlobalLayoutListener)
    }

    /**
     * Stored as a field so that the same listener instance is passed both to register and to
     * remove. A fresh lambda at removal time would not match the registered one.
     */
    private val mainOnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        mainPresenter.notifyPresenterOfMainOnGlobalLayoutListener()
    }

    /**
     * The presenter decides when the layout callback is no longer needed and calls this to detach
     * it.
     */
    fun notifyViewToRemoveMainOnGlobalLayoutListener() {
        CommonViewUtils.notifyViewToRemoveMainOnGlobalLayoutListener(this, mainOnGlobalLayoutListener)
    }

    /**
     * Set before a load request goes out and cleared in both load callbacks. While it is true,
     * setupAds does nothing.
     */
    var interstitialAdIsLoading = false

    /**
     * Example: two calls in quick succession send only one request, because the second sees
     * interstitialAdIsLoading set to true. Once an ad has loaded, further calls are skipped until
     * interstitialAd is cleared again.
     */
    private fun setupAds() {
        if (!interstitialAdIsLoading && interstitialAd == null) {
            // Only try to setupInterstitialAd again if it hasn't been created yet AND there is no request pending for new one
            interstitialAdIsLoading = true
            CommonAdsViewUtils.setupInterstitialAd(this, object : InterstitialAdLoadCallback() {
                // Resetting both fields lets a later notifyViewToLoadNextInterstitialAd retry the
                // request.
                override fun onAdFailedToLoad(error: LoadAdError) {
                    super.onAdFailedToLoad(error)
                    interstitialAd = null
                    interstitialAdIsLoading = false
                    mainPresenter.notifyPresenterOfInterstitialOnAdFailedToLoad()
                }

                // Stores the ad for notifyViewToShowInterstitialAd and reports readiness through
                // notifyViewToGetIsInterstitialAdLoaded.
                override fun onAdLoaded(interstitial: InterstitialAd) {
                    super.onAdLoaded(interstitial)
                    interstitialAd = interstitial
                    interstitialAdIsLoading = false
                    mainPresenter.notifyPresenterOfInterstitialOnAdLoaded()
                }
            })
        }
    }

    private fun setupBottomBar() {
        // Set the background tint of the main editing button
        findViewById<View>(R.id.mainEditingButton).backgroundTintList = ContextCompat.getColorStateList(this, R.color.styleWedding)

        // Assign the on click listener to the editing button, notifying the presenter of the click
        findViewById<View>(R.id.mainEditingButton).setOnClickListener {
            mainPresenter.notifyPresenterOfMainEditingButtonClick()
        }
    }

    /**
     * The editing screen is started with EDITING_ACTIVITY_REQUEST_CODE, so its result comes back
     * through onActivityResult below.
     */
    fun notifyViewToStartEditingActivity(countdownModelId: String, newCountdownCreation: Boolean) {
        val intent = Intent(this, EditingActivity::class.java)
        intent.putExtra(CommonConstants.COUNTDOWN_MODEL_ID_KEY, countdownModelId)
        intent.putExtra(CommonConstants.NEW_COUNTDOWN_CREATION_KEY, newCountdownCreation)
        CommonViewUtils.processStartActivity(this, intent, CommonConstants.EDITING_ACTIVITY_REQUEST_CODE)
    }

    // Starts the EditingActivity for the given countdownModel after a delay
    fun notifyViewToStartInitialEditingActivityWithDelay(countdownModelId: String) {
        // Handler() with no argument binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread. The intent is built only when the delay
        // expires, and it always marks the countdown as not newly created.
        Handler().postDelayed({
            val intent = Intent(this, EditingActivity::class.java)
            intent.putExtra(CommonConstants.COUNTDOWN_MODEL_ID_KEY, countdownModelId)
            intent.putExtra(CommonConstants.NEW_COUNTDOWN_CREATION_KEY, false)
            CommonViewUtils.processStartActivity(this, intent, CommonConstants.EDITING_ACTIVITY_REQUEST_CODE)
        }, CommonConstants.INITIAL_EDITING_ACTIVITY_START_DELAY_MS)
    }

    /**
     * Started without a request code, so no result from the purchase screen is delivered to
     * onActivityResult.
     */
    fun notifyViewToStartPurchaseActivity() {
        val intent = Intent(this, PurchaseActivity::class.java)
        CommonViewUtils.processStartActivity(this, intent)
    }

    private fun setupCountdownListMenuButton() {
        findViewById<ImageView>(R.id.menuListImageView).run {
            setOnClickListener {
                mainPresenter.notifyPresenterOfCountdownListDrawerButtonClick()
            }
        }

        // This view gets its icon replaced and opens the store URI for the planner app. The
        // resolveActivity check skips the launch when no installed app can handle ACTION_VIEW for
        // that URI, which avoids ActivityNotFoundException.
        findViewById<ImageView>(R.id.menuLocationImageView).run {
            setImageDrawable(this@MainActivity.getDrawable(R.drawable.ic_menu_weddingplanner))
            setOnClickListener {
                val webpage = Uri.parse(CommonConstants.WEDDING_PLANNER_PLAYSTORE_URI)
                val intent = Intent(Intent.ACTION_VIEW, webpage)
                if (intent.resolveActivity(applicationContext.packageManager) != null) {
                    CommonViewUtils.processStartActivity(this@MainActivity, intent)
                }
            }
        }

        findViewById<ImageView>(R.id.menuMoreButtonImageView).run {
            setOnClickListener {
                mainPresenter.notifyPresenterOfMoreButtonClick()
            }
        }
    }

    /**
     * All four drawer buttons and the drawer-closed callback are handed to CommonViewUtils, which
     * attaches them to the drawer views. Each one forwards to countdownListPresenter.
     */
    private fun setupCountdownListDrawer() {
        CommonViewUtils.setupCountdownListDrawerListeners(
            this,
            countdownListDrawerNewCountdownButtonListener,
            countdownListDrawerSortCountdownButtonListener,
            countdownListDrawerEditCountdownsButtonListener,
            countdownListDrawerDoneCountdownsButtonListener,
            countdownListDrawerInterface
        )
    }

    private val countdownListDrawerInterface = object : CommonViewUtils.Companion.CountdownListDrawerInterface {
        override fun countdownListDrawerClosed() {
            countdownListPresenter.notifyPresenterOfCountdownListDrawerClosed()
        }
    }

    private val countdownListDrawerNewCountdownButtonListener = View.OnClickListener {
        countdownListPresenter.notifyPresenterOfNewCountdownButtonClick()
    }

    private val countdownListDrawerSortCountdownButtonListener = View.OnClickListener {
        countdownListPresenter.notifyPresenterOfSortCountdownButtonClick()
    }

    private val countdownListDrawerEditCountdownsButtonListener = View.OnClickListener {
        countdownListPresenter.notifyPresenterOfEditCountdownsButtonClick()
    }

    private val countdownListDrawerDoneCountdownsButtonListener = View.OnClickListener {
        countdownListPresenter.notifyPresenterOfDoneCountdownsButtonClick()
    }

    /**
     * The adapter, layout manager and touch helper are all created by CommonViewUtils and bound to
     * countdownListRecyclerView in one call.
     */
    private fun setupCountdownListRecycler() {
        countdownListRecyclerView = findViewById(R.id.countdownListRecyclerView)

        val triple = CommonViewUtils.setupCountdownListDrawerRecyclerView(
            this,
            countdownListRecyclerView,
            countdownListItemTouchHelperCallback,
            countdownListDrawerRecyclerInterface
        )
        countdownListRecyclerAdapter = triple.first
        countdownListLayoutManager = triple.second
        countdownListItemTouchHelper = triple.third
    }

    /* Implement ItemTouchHelper to provide drag/drop behavior */
    private val countdownListItemTouchHelperCallback = object : ItemTouchHelper.Callback() {
        // A swipe direction of 0 disables swiping, so rows can only be reordered vertically.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Only allow up/down movement and not ability to swipe to remove
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        // Returning true tells ItemTouchHelper the swap was accepted. The presenter is expected to
        // answer with notifyViewOfCountdownListRecyclerAdapterItemMoved, which moves the row in
        // the adapter. adapterPosition can be NO_POSITION while a layout is pending, and it is
        // forwarded unchanged.
        override fun onMove(recyclerView: RecyclerView, viewHolder1: RecyclerView.ViewHolder, viewHolder2: RecyclerView.ViewHolder): Boolean {
            countdownListPresenter.notifyPresenterOfItemTouchHelperOnMove(viewHolder1.adapterPosition, viewHolder2.adapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, position: Int) {
        }

        override fun isLongPressDragEnabled(): Boolean {
            // Prevent the ability to drag on the entire itemView - do not allow - must use the drag handler
            return false
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            // Prevent the ability to swipe to delete
            return false
        }

        // Called once the dragged row is released and settled, after any number of onMove calls,
        // so the presenter can act on the final order.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            countdownListPresenter.notifyPresenterOfItemTouchHelperClearView()
        }
    }

    /**
     * Bridges adapter events for the drawer rows to countdownListPresenter. Click, delete and
     * drag-handle events carry the adapter position of the row.
     */
    private val countdownListDrawerRecyclerInterface = object : CountdownListRecyclerAdapter.CountdownListRecyclerInterface {
        override fun notifyPresenterOfOnViewAttachedToWindow(countdownListViewHolder: CountdownListRecyclerAdapter.CountdownListViewHolder) {
            countdownListPresenter.notifyPresenterOfOnViewAttachedToWindow(countdownListViewHolder)
        }

        override fun notifyPresenterOfOnViewDetachedFromWindow(countdownListViewHolder: CountdownListRecyclerAdapter.CountdownListViewHolder) {
            countdownListPresenter.notifyPresenterOfOnViewDetachedFromWindow(countdownListViewHolder)
        }

        override fun notifyPresenterOfOnClickCountdownListAtPosition(position: Int) {
            countdownListPresenter.notifyPresenterOfCountDownListItemOnClick(position)
        }

        override fun notifyPresenterOfOnClickDeleteCountdownAtPosition(position: Int) {
            countdownListPresenter.notifyPresenterOfCountdownListItemDeleteAtPosition(position)
        }

        override fun notifyPresenterOfOnDragHandlerTouch(position: Int) {
            countdownListPresenter.notifyPresenterOfCountdownListItemOnDragHandlerTouch(position)
        }

        // Returns the application context rather than the activity, so adapters holding it do not
        // reference an activity that may be destroyed.
        override fun getContext(): Context {
            return this@MainActivity.applicationContext
        }
    }

    @Suppress("LocalVariableName")
    private fun setupRecycler() {
        mainRecyclerView = findViewById(R.id.mainRecyclerView)

        val pair = CommonViewUtils.setupMainRecyclerView(mainRecyclerView, mainRecyclerAdapterInterface, mainScrollListener)

        mainRecyclerAdapter = pair.first
        mainLinearLayoutManager = pair.second
    }

    /**
     * Bridges the main pager adapter to mainPresenter. The three preload methods supply what the
     * inner image recycler needs for preloading, and the presenter builds the request through
     * notifyViewToGetMainInnerRecyclerPreloadRequestBuilder.
     */
    private val mainRecyclerAdapterInterface = object : MainRecyclerAdapter.MainRecyclerAdapterInterface {
        override fun notifyPresenterOfGetMainInnerRecyclerPreloadRequestBuilderForImageModel(imageModel: ImageModel): RequestBuilder<*> {
            return mainPresenter.notifyPresenterOfGetMainInnerRecyclerPreloadRequestBuilderForImageModel(imageModel)
        }

        override fun notifyPresenterOfGetMainInnerRecyclerPreloadItems(position: Int): List<ImageModel> {
            return mainPresenter.notifyPresenterOfGetMainInnerRecyclerPreloadItems(position)
        }

        override fun notifyPresenterOfGetMainInnerRecyclerPreloadSize(imageModel: ImageModel): IntArray? {
            return mainPresenter.notifyPresenterOfGetMainInnerRecyclerPreloadSize(imageModel)
        }

        override fun notifyPresenterOfOnViewAttachedToWindow(viewHolder: MainRecyclerAdapter.ViewHolder) {
            mainPresenter.notifyPresenterOfOnViewAttachedToWindow(viewHolder)
        }

        override fun notifyPresenterOfOnViewDetachedFromWindow(viewHolder: MainRecyclerAdapter.ViewHolder) {
            mainPresenter.notifyPresenterOfOnViewDetachedFromWindow(viewHolder)
        }

        override fun notifyPresenterOfSettingsButtonClick() {

        }

        override fun notifyPresenterOfMainInnerImageViewClick() {
            mainPresenter.notifyPresenterOfMainInnerImageViewClick()
        }

        override fun getContext(): Context {
            return this@MainActivity.applicationContext
        }

        override fun notifyPresenterOfOnDragHandlerEnded(position: Int) {
            mainPresenter.notifyPresenterOfMainCountdownItemOnDragHandlerEnded(position)
        }

        // The drawable resource id the adapter receives as its default image.
        override fun getDefaultDrawableResource(): Int {
            return R.drawable.default_portrait_01
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns NO_POSITION while a swipe leaves no page
     * fully on screen, so the presenter is notified only when a whole page is visible. Positive dx
     * counts as scrolling right, and any other value, including 0, is reported as left. The
     * generic scrolled notification follows in both cases.
     */
    val mainScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Retrieve the position of the current visible view
            val position = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
            if (position != RecyclerView.NO_POSITION) {
                if (dx > 0) {
                    mainPresenter.notifyPresenterOfMainRecyclerViewScrolledRight(position)
                } else {
                    mainPresenter.notifyPresenterOfMainRecyclerViewScrolledLeft(position)
                }
                mainPresenter.notifyPresenterOfMainRecyclerViewScrolled()
            }
        }
    }

    /**
     * The dot indicator gets its own adapter and layout manager from CommonViewUtils. Its contents
     * come only from the presenter through the notifyViewOf...DotModel... methods.
     */
    private fun setupDotIndicatorRecycler() {
        mainDotRecyclerView = findViewById(R.id.mainDotRecyclerView)

        // Initialize the recyclerview
        val pair = CommonViewUtils.setUpMainDotRecyclerView(mainDotRecyclerView, mainDotRecyclerAdapterInterface)
        mainDotRecyclerAdapter = pair.first
        mainDotLinearLayoutManager = pair.second
    }

    private val mainDotRecyclerAdapterInterface = object : MainDotRecyclerAdapter.MainDotRecyclerAdapterInterface {
        override fun getContext(): Context {
            return this@MainActivity.applicationContext
        }
    }

    /**
     * Replaces the list and rebinds every dot, including a change in dot count.
     */
    fun notifyViewOfDotModelList(dotModelList: ArrayList<DotModel>) {
        mainDotRecyclerAdapter.dotModelList = dotModelList
        mainDotRecyclerAdapter.notifyDataSetChanged()
    }

    fun notifyViewToGetDotModelList(): ArrayList<DotModel> {
        return mainDotRecyclerAdapter.dotModelList
    }

    /**
     * Rebinds rows 0 up to size-1 without a full reset. Use this only when the dot count matches
     * the previous list; otherwise use notifyViewOfDotModelList.
     */
    fun notifyViewOfMainDotRecyclerItemRangeChanged(dotModelList: ArrayList<DotModel>) {
        mainDotRecyclerAdapter.dotModelList = dotModelList
        mainDotRecyclerAdapter.notifyItemRangeChanged(0, dotModelList.size)
    }

    fun notifyViewToStartMainCountdownDragAndDrop(
        position: Int,
        downRawX: Float,
        downRawY: Float
    ) {
        CommonViewUtils.notifyViewToStartMainCountdownDragAndDrop(this, position, downRawX, downRawY)
    }

    fun notifyViewToResetMainCountdownFromDragAndDrop(position: Int) {
        CommonViewUtils.notifyViewToResetMainCountdownFromDragAndDrop(this, position)
    }

    fun notifyViewToSetMainCountdownLocation(
        position: Int,
        xLoc: Float,
        yLoc: Float
    ) {
        CommonViewUtils.notifyViewToSetMainCountdownLocation(this, position, xLoc, yLoc)
    }

    fun notifyViewToGetMainCountdownLocation(position: Int): Pair<Float, Float> {
        return CommonViewUtils.notifyViewToGetMainCountdownLocation(this, position)
    }

    fun notifyViewToGetIsDeviceInLandscapeMode(): Boolean {
        return CommonViewUtils.notifyViewToGetIsDeviceInLandscapeMode(this)
    }

    fun notifyViewToGetMainCountdownWidthAndHeight(position: Int): Pair<Int, Int> {
        return CommonViewUtils.notifyViewToGetMainCountdownWidthAndHeight(this, position)
    }

    fun notifyViewOfOnViewAttachedToWindow(viewHolder: MainRecyclerAdapter.ViewHolder) {
        CommonViewUtils.notifyViewOfOnViewAttachedToWindow(mainRecyclerAdapter, viewHolder)
    }

    fun notifyViewOfOnViewDetachedFromWindow(viewHolder: MainRecyclerAdapter.ViewHolder) {
        CommonViewUtils.notifyViewOfOnViewDetachedFromWindow(mainRecyclerAdapter, viewHolder)
    }

    fun notifyViewOfOnViewAttachedToWindow(countdownListViewHolder: CountdownListRecyclerAdapter.CountdownListViewHolder) {
        CommonViewUtils.notifyViewOfOnViewAttachedToWindow(countdownListRecyclerAdapter, countdownListViewHolder)
    }

    fun notifyViewOfOnViewDetachedFromWindow(countdownListViewHolder: CountdownListRecyclerAdapter.CountdownListViewHolder) {
        CommonViewUtils.notifyViewOfOnViewDetachedFromWindow(countdownListRecyclerAdapter, countdownListViewHolder)
    }

    /**
     * CommonViewUtils receives the previous timer along with the new duration and interval. On
     * each tick, mainPresenter is notified before countdownListPresenter, so the pager updates
     * before the drawer list.
     */
    fun notifyViewToStartNewCountDownTimer(maxCountDownTime: Long, interval: Long) {
        countDownTimer = CommonViewUtils.notifyViewToStartNewCountDownTimer(
            countDownTimer,
            maxCountDownTime,
            interval,
            object : CommonViewUtils.Companion.CountDownTimerInterface {
                override fun onTick(millisUntilFinished: Long) {
                    mainPresenter.notifyPresenterOfCountDownTimerOnTick()
                    countdownListPresenter.notifyPresenterOfCountDownTimerOnTick()
                }

                override fun onFinish() {
                    mainPresenter.notifyPresenterOfCountDownTimerOnFinish()
                    countdownListPresenter.notifyPresenterOfCountDownTimerOnFinish()
                }
            })
    }

    /**
     * Cancels the timer but keeps the reference, which is handed back to CommonViewUtils on the
     * next start.
     */
    fun notifyViewToStopCountDownTimer() {
        countDownTimer?.cancel()
    }

    /**
     * The tick interval is forwarded to the presenter on every tick, so the presenter can advance
     * the slideshow by that amount of time.
     */
    fun notifyViewToStartNewSlideshowCountDownTimer(maxCountDownTime: Long, interval: Long) {
        slideshowCountDownTimer = CommonViewUtils.notifyViewToStartNewSlideShowCountDownTimer(
            slideshowCountDownTimer,
            maxCountDownTime,
            interval,
            object : CommonViewUtils.Companion.SlideshowCountDownTimerInterface {
                override fun onTick(millisUntilFinished: Long) {
                    mainPresenter.notifyPresenterOfSlideshowCountDownTimerOnTick(interval)
                }

                override fun onFinish() {
                    mainPresenter.notifyPresenterOfSlideshowCountDownTimerOnFinish()
                }
            })
    }

    fun notifyViewToStopSlideshowCountDownTimer() {
        CommonViewUtils.notifyViewToStopSlideshowCountDownTimer(slideshowCountDownTimer)
    }

    /**
     * Both presenters are notified on resume, while the start, stop and pause callbacks reach only
     * mainPresenter.
     */
    override fun onResume() {
        super.onResume()
        mainPresenter.notifyPresenterOfOnResumeComplete()
        countdownListPresenter.notifyPresenterOfOnResumeComplete()
    }

    override fun onStart() {
        super.onStart()
        mainPresenter.notifyPresenterOfOnStartComplete()
    }

    override fun onStop() {
        super.onStop()
        mainPresenter.notifyPresenterOfOnStopComplete()
    }

    override fun onPause() {
        super.onPause()
        mainPresenter.notifyPresenterOfOnPauseComplete()
    }

    /**
     * super is not called here, so back does nothing by default. The presenter decides, and it
     * calls notifyViewToOnBackPressed when the normal back behaviour should run.
     */
    override fun onBackPressed() {
        mainPresenter.notifyPresenterOfOnBackPressed()
    }

    /**
     * Only a RESULT_OK from the editing screen is handled. With null data both extras are null and
     * nothing is forwarded. A jump id that is blank, such as "" or "  ", is ignored, while a
     * non-blank id is passed to the presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CommonConstants.EDITING_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val dateTimeUnitChanged = data?.getBooleanExtra(CommonConstants.EDITING_ACTIVITY_DATE_TIME_UNIT_CHANGED_BOOLEAN_KEY, false)
            val jumpToCountdownId = data?.getStringExtra(CommonConstants.JUMP_TO_COUNTDOWN_ID_KEY)
            if (dateTimeUnitChanged != null) {
                mainPresenter.notifyPresenterOfEditingActivityDateTimeUnitChangedBoolean(dateTimeUnitChanged)
            }
            if (jumpToCountdownId != null) {
                if (jumpToCountdownId.isNotBlank()) {
                    mainPresenter.notifyPresenterOfJumpToCountdownId(jumpToCountdownId)
                }
            }
        }
    }

    /**
     * Runs the framework's default back handling, which onBackPressed above skips.
     */
    fun notifyViewToOnBackPressed() {
        super.onBackPressed()
    }

    /**
     * A full reset of the pager. Every bound page rebinds from the new list.
     */
    fun notifyViewOfMainCountdownModelList(mainCountdownModelList: ArrayList<MainCountdownModel>) {
        mainRecyclerAdapter.mainCountdownModelList = mainCountdownModelList
        mainRecyclerAdapter.notifyDataSetChanged()
    }

    fun notifyViewOfDrawerListCountdownModelList(drawerListCountdownModelList: ArrayList<DrawerCountdownModel>) {
        countdownListRecyclerAdapter.drawerCountdownModelList = drawerListCountdownModelList
        countdownListRecyclerAdapter.notifyDataSetChanged()
    }

    /**
     * Rebinds every row in place for a list of the same length. Changing the length needs
     * notifyViewOfDrawerListCountdownModelList instead.
     */
    fun notifyViewOfDrawerListCountdownModelListOnChange(drawerListCountdownModelList: ArrayList<DrawerCountdownModel>) {
        countdownListRecyclerAdapter.drawerCountdownModelList = drawerListCountdownModelList
        countdownListRecyclerAdapter.notifyItemRangeChanged(0, drawerListCountdownModelList.size)
    }

    /**
     * Refreshes only the off-screen rows. Example: with 10 items and rows 3 to 6 visible, it
     * rebinds positions 0 to 2 (count 3) and 7 to 9 (count 10 - 7 = 3), while rows 3 to 6 keep
     * their current views. If nothing is laid out, both positions are NO_POSITION and the
     * adapter's list is not replaced at all.
     */
    fun notifyViewOfDrawerListNonVisibleOnChange(drawerListCountdownModelList: ArrayList<DrawerCountdownModel>) {
        val firstPos = countdownListLayoutManager.findFirstVisibleItemPosition()
        val lastPos = countdownListLayoutManager.findLastVisibleItemPosition()
        if (firstPos != RecyclerView.NO_POSITION && lastPos != RecyclerView.NO_POSITION) {
            // Update the adapter's list
            countdownListRecyclerAdapter.drawerCountdownModelList = drawerListCountdownModelList

            // Only notify the adapter for items that precede the first visible item, if there are any
            if (firstPos != 0) {
                countdownListRecyclerAdapter.notifyItemRangeChanged(0, firstPos)
            }

            // Only notify the adapter for items that are after the last visible item, if there are any
            if (lastPos + 1 < drawerListCountdownModelList.size) {
                countdownListRecyclerAdapter.notifyItemRangeChanged(lastPos + 1, drawerListCountdownModelList.size - (lastPos + 1))
            }
        }
    }

    /**
     * Asks CommonViewUtils to refresh the countdown views of the main adapter.
     */
    fun notifyViewToUpdateAllAttachedViewHolderViews() {
        CommonViewUtils.notifyViewToUpdateAllCountdowns(applicationContext, mainRecyclerAdapter)
    }

    /**
     * Same refresh as above, applied to the drawer adapter.
     */
    fun notifyViewToUpdateAllAttachedDrawerViewHolderViews() {
        CommonViewUtils.notifyViewToUpdateAllCountdowns(applicationContext, countdownListRecyclerAdapter)
    }

    /**
     * Returns the adapter's own map of attached view holders keyed by Int, not a snapshot.
     */
    fun notifyViewToGetAllAttachedViewHolderViews(): MutableMap<Int, MainRecyclerAdapter.ViewHolder> {
        return mainRecyclerAdapter.viewHolderMap
    }

    fun notifyViewToGetAllAttachedDrawerViewHolderViews(): MutableMap<Int, CountdownListRecyclerAdapter.CountdownListViewHolder> {
        return countdownListRecyclerAdapter.viewHolderMap
    }

    /**
     * Returns NO_POSITION (-1) when no page is completely visible, for example in the middle of a
     * swipe.
     */
    fun notifyViewToGetCurrentRecyclerViewPosition(): Int {
        // Retrieve the most current visible position in the recycler view
        return mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
    }

    /**
     * The bounds check covers both NO_POSITION and a position that is stale after the list shrank,
     * returning null in either case.
     */
    fun notifyViewToGetCurrentRecyclerViewItem(): MainCountdownModel? {
        // Retrieve the most current visible position in the recycler view
        val position = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
        if (position >= 0 && position < mainRecyclerAdapter.mainCountdownModelList.size) {
            return mainRecyclerAdapter.mainCountdownModelList[position]
        }
        return null
    }

    fun notifyViewToGetCurrentRecyclerViewOutterAndInnerItem(): Pair<MainCountdownModel?, ArrayList<MainBackgroundModel>?> {
        return CommonViewUtils.notifyViewToGetCurrentRecyclerViewOutterAndInnerItem(mainRecyclerView, mainLinearLayoutManager, mainRecyclerAdapter)
    }

    fun notifyViewToGetMainCountdownModelList(): ArrayList<MainCountdownModel> {
        return mainRecyclerAdapter.mainCountdownModelList
    }

    fun notifyViewToShowCountdownListDrawer() {
        CommonViewUtils.notifyViewToShowCountdownListDrawer(this)
    }

    fun notifyViewToCloseCountdownListDrawer() {
        CommonViewUtils.notifyViewToCloseCountdownListDrawer(this)
    }

    fun notifyViewToGetDrawerOpenedStatus(): Boolean {
        return CommonViewUtils.notifyViewToGetDrawerStatus(this)
    }

    fun notifyViewToShowCountdownListEditMode() {
        CommonViewUtils.notifyViewToShowCountdownListEditMode(this)
    }

    fun notifyViewToHideCountdownListEditMode() {
        CommonViewUtils.notifyViewToHideCountdownListEditMode(this)
    }

    fun notifyViewToShowVisibleCountdownListItemEditMode(animate: Boolean) {
        CommonViewUtils.notifyViewToShowVisibleCountdownListItemEditMode(applicationContext, countdownListRecyclerView, countdownListLayoutManager, animate)
    }

    fun notifyViewToHideVisibleCountdownListItemEditMode(animate: Boolean) {
        CommonViewUtils.notifyViewToHideVisibleCountdownListItemEditMode(applicationContext, countdownListRecyclerView, countdownListLayoutManager, animate)
    }

    fun notifyViewToGetEditButtonModeStatus(): Boolean {
        return CommonViewUtils.notifyViewToGetEditButtonModeStatus(this)
    }

    /**
     * findViewHolderForAdapterPosition returns null when that row is not currently laid out, and
     * in that case no drag starts.
     */
    fun notifyViewOfCountdownListItemOnDragHandlerTouch(position: Int) {
        val viewHolder = countdownListRecyclerView.findViewHolderForAdapterPosition(position)
        if (viewHolder != null) {
            // We apply the viewHolder to the ItemTouchHelper so that onMove will then process drag on the itemView corresponding to the viewHolder
            countdownListItemTouchHelper.startDrag(viewHolder)
        }
    }

    /**
     * The new list is assigned before notifyItemMoved, so any rebinding triggered by the move
     * reads the already reordered data.
     */
    fun notifyViewOfCountdownListRecyclerAdapterItemMoved(firstViewHolderPosition: Int, secondViewHolderPosition: Int, drawerListCountdownModel: ArrayList<DrawerCountdownModel>) {
        countdownListRecyclerAdapter.drawerCountdownModelList = drawerListCountdownModel
        countdownListRecyclerAdapter.notifyItemMoved(firstViewHolderPosition, secondViewHolderPosition)
    }

    /**
     * Same ordering as the drawer move: the adapter list is swapped first, then the move animation
     * is requested.
     */
    fun notifyViewOfMainRecyclerAdapterItemMoved(firstViewHolderPosition: Int, secondViewHolderPosition: Int, mainCountdownModelList: ArrayList<MainCountdownModel>) {
        mainRecyclerAdapter.mainCountdownModelList = mainCountdownModelList
        mainRecyclerAdapter.notifyItemMoved(firstViewHolderPosition, secondViewHolderPosition)
    }

    /**
     * The list passed in must already have the row removed, because notifyItemRemoved only tells
     * the adapter that one position disappeared.
     */
    fun notifyViewOfCountdownListItemDeleteAtPosition(position: Int, countdownModelList: ArrayList<DrawerCountdownModel>) {
        countdownListRecyclerAdapter.drawerCountdownModelList = countdownModelList
        countdownListRecyclerAdapter.notifyItemRemoved(position)
    }

    fun notifyViewToGetDrawerListCountdownModelList(): ArrayList<DrawerCountdownModel> {
        return countdownListRecyclerAdapter.drawerCountdownModelList
    }

    fun notifyViewOfJumpToCountdownModel(position: Int) {
        CommonViewUtils.notifyViewOfJumpToCountdownModel(this, mainRecyclerAdapter.mainCountdownModelList, position)
    }

    fun notifyViewToSmoothScrollToCountdownModel(position: Int) {
        CommonViewUtils.notifyViewOfSmoothScrollToCountdownModel(this, mainRecyclerAdapter.mainCountdownModelList, position)
    }

    fun notifyViewToGetColorEditorOnClickPresetColor(position: Int): Int {
        return CommonViewUtils.notifyViewToGetColorEditorOnClickPresetColor(this, position)
    }

    fun notifyViewToGetDefaultCountdownBackgroundColor(): Int {
        return CommonViewUtils.notifyViewToGetDefaultCountdownBackgroundColor(this)
    }

    fun notifyViewOfMainInnerRecyclerAdapterItemRangeChanged(mainBackgroundModelList: ArrayList<MainBackgroundModel>) {
        CommonViewUtils.notifyViewOfMainInnerRecyclerAdapterItemRangeChanged(mainLinearLayoutManager, mainRecyclerAdapter, mainRecyclerView, mainBackgroundModelList)
    }

    fun notifyViewToGetMainInnerRecyclerImageSize(): IntArray? {
        return CommonViewUtils.notifyViewToGetMainInnerRecyclerImageSize(mainLinearLayoutManager, mainRecyclerAdapter, mainRecyclerView)
    }

    fun notifyViewToGetMainInnerRecyclerItemAtPosition(position: Int): MainBackgroundModel? {
        return CommonViewUtils.notifyViewToGetMainInnerRecyclerItemAtPosition(mainLinearLayoutManager, mainRecyclerAdapter, mainRecyclerView, position)
    }

    /**
     * ObjectKey(imageModel) makes the ImageModel part of the Glide cache key, so different models
     * do not share cached images. centerCrop crops the image to fill its target.
     */
    fun notifyViewToGetMainInnerRecyclerPreloadRequestBuilder(imageModel: ImageModel): RequestBuilder<*> {
        return GlideApp.with(this).load(imageModel).signature(ObjectKey(imageModel)).centerCrop()
    }

    fun notifyViewToGetFontNameAndTypeface(): Pair<Array<CommonConstants.FontName>, ArrayList<Typeface>> {
        return CommonViewUtils.notifyViewToGetFontNameAndTypeface(applicationContext)
    }

    fun notifyViewToGetCurrentVisibleMainCountdownModel(): MainCountdownModel? {
        return CommonViewUtils.notifyViewToGetCurrentVisibleMainCountdownModel(mainRecyclerAdapter, mainLinearLayoutManager)
    }

    /**
     * Goes through the setupAds guard, so no new request is sent while one is pending or an ad is
     * already held.
     */
    fun notifyViewToLoadNextInterstitialAd() {
        setupAds()
    }

    /**
     * Does nothing when no ad is loaded. Dismissal clears the ad and tells the presenter, which
     * can then load the next one. A failure to show only clears the ad and sends no presenter
     * notification.
     */
    fun notifyViewToShowInterstitialAd() {
        interstitialAd?.let { ad ->
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {

                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    interstitialAd = null
                    mainPresenter.notifyPresenterOfInterstitialOnAdClosed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    interstitialAd = null
                }

                override fun onAdImpression() {
                    // Called when an impression is recorded for an ad.
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                }
            }
            ad.show(this)
        }
    }

    fun notifyViewToHideBannerAd() {
        CommonAdsViewUtils.notifyViewToHideBannerAd(this)
    }

    fun notifyViewToShowBannerAd() {
        CommonAdsViewUtils.notifyViewToShowBannerAd(this)
    }

    fun notifyViewToLoadNextBannerAd() {
        CommonAdsViewUtils.notifyViewToLoadNextBannerAd(this)
    }

    fun notifyViewToHideMainBottomMenu() {
        CommonViewUtils.notifyViewToHideMainBottomMenu(this)
    }

    fun notifyViewToDisplayMainBottomMenu(withGradientInvisible: Boolean) {
        CommonViewUtils.notifyViewToDisplayMainBottomMenu(this, withGradientInvisible)
    }

    fun notifyViewToHideBottomGradient() {
        CommonViewUtils.notifyViewToHideBottomGradient(this)
    }

    fun notifyViewToDisplayBottomGradient() {
        CommonViewUtils.notifyViewToDisplayBottomGradient(this)
    }

    fun notifyViewToGetInitialXYPortrait(): Pair<Int, Int> {
        return CommonViewUtils.notifyViewToGetInitialXYPortrait(applicationContext)
    }

    fun notifyViewToGetRandomXYPortrait(): Pair<Int, Int> {
        return CommonViewUtils.notifyViewToGetRandomXYPortrait(applicationContext)
    }

    /**
     * The safe cast yields null when the application is not a StartApp, and that null is passed
     * straight to CommonViewUtils. The same lookup is repeated in the play and stop methods below.
     */
    fun isPlayingMusic(): Boolean {
        val startApp = application as? StartApp
        val mediaPlayer = startApp?.mediaPlayer
        return CommonViewUtils.isPlayingMusic(mediaPlayer)
    }

    fun notifyViewToPlayMusic(musicUri: Uri) {
        val startApp = application as? StartApp
        val mediaPlayer = startApp?.mediaPlayer
        CommonViewUtils.notifyViewOfPlayMusic(this, mediaPlayer, musicUri)
    }

    fun notifyViewToStopMusic() {
        val startApp = application as? StartApp
        val mediaPlayer = startApp?.mediaPlayer
        CommonViewUtils.notifyViewOfStopMusic(mediaPlayer)
    }

    fun notifyViewToHideFollowersView() {
        CommonViewUtils.notifyViewToHideFollowersView(this, mainRecyclerView, mainLinearLayoutManager, mainRecyclerAdapter)
    }

    fun notifyViewToShowFollowersView() {
        CommonViewUtils.notifyViewToShowFollowersView(this, mainRecyclerView, mainLinearLayoutManager, mainRecyclerAdapter)
    }

    fun notifyViewToUpdateAllMainCountdownModelExceptCurrentLocation(mainCountdownModelList: ArrayList<MainCountdownModel>) {
        CommonViewUtils.notifyViewToUpdateAllMainCountdownModelExceptCurrentLocation(mainLinearLayoutManager, mainRecyclerAdapter, mainCountdownModelList)
    }

    /**
     * Together with notifyViewToGetIsInterstitialAdLoaded, this lets the presenter tell apart the
     * states pending, ready and neither.
     */
    fun notifyViewToGetIsInterstitialAdLoading(): Boolean {
        return interstitialAdIsLoading
    }

    fun notifyViewToGetIsInterstitialAdLoaded(): Boolean {
        return interstitialAd != null
    }

    /**
     * Only stored and read back for the presenter. Nothing in this class acts on it.
     */
    var isWaitingForInterstitialAd = false

    fun notifyViewToSetIsWaitingForInterstitialAd(isWaitingForInterstitialAd: Boolean) {
        this.isWaitingForInterstitialAd = isWaitingForInterstitialAd
    }

    fun notifyViewToGetIsWaitingForInterstitialAd(): Boolean {
        return isWaitingForInterstitialAd
    }

    fun notifyViewToGetMainBottomMenuIsCurrentlyHidden(): Boolean {
        return mainBottomMenuIsCurrentlyHidden
    }

    /**
     * Writes the companion flag, so the change is visible to every instance of this activity.
     */
    fun notifyViewToSetMainBottomMenuIsCurrentlyHidden(newMainBottomMenuIsCurrentlyHidden: Boolean) {
        mainBottomMenuIsCurrentlyHidden = newMainBottomMenuIsCurrentlyHidden
    }

    /**
     * Example: if the request extra equals the ordinal of SCROLL_TO_APP_WIDGET, the widget id
     * extra is returned, or INVALID_APPWIDGET_ID if that extra is missing. Any other request
     * value, or a missing one, returns INVALID_APPWIDGET_ID.
     */
    fun notifyViewToGetScrollToCountdownFromWidgetId(): Int {
        // Check if we were launched from an app widget, if so, scroll to the appWidgetId widget
        return if (intent.getIntExtra(CommonConstants.APP_WIDGET_REQUEST_INT_KEY, AppWidgetManager.INVALID_APPWIDGET_ID) == CommonConstants.AppWidgetRequest.SCROLL_TO_APP_WIDGET.ordinal) {
            intent.getIntExtra(CommonConstants.APP_WIDGET_ID_INT_KEY, AppWidgetManager.INVALID_APPWIDGET_ID)
        } else {
            AppWidgetManager.INVALID_APPWIDGET_ID
        }
    }

    /**
     * The elvis operator turns a missing extra into an empty string, so callers never receive
     * null.
     */
    fun notifyViewToGetJumpToCountdownId(): String {
        return intent.getStringExtra(CommonConstants.JUMP_TO_COUNTDOWN_ID_KEY) ?: ""
    }

    fun notifyViewToDisplayDeleteCountdownError() {
        Toast.makeText(applicationContext, resources.getString(R.string.minimum_countdown_error_message), Toast.LENGTH_LONG).show()
    }

    fun notifyViewToEnableLoadingDim() {
        CommonViewUtils.notifyViewToEnableMainLoadingDim(this)
    }

    fun notifyViewToDisableLoadingDim() {
        CommonViewUtils.notifyViewToDisableMainLoadingDim(this)
    }

    /**
     * The dialog appears one second after this call on the calling thread's Looper. The first
     * callback opens the store URI when an app can handle it. Both callbacks report to the
     * presenter that the prompt was shown.
     */
    fun notifyViewToPromptRateUsDialog() {
        Handler().postDelayed({
            showRateDialog(
                {
                    val webpage = Uri.parse(getString(R.string.play_store_uri))
                    val intent = Intent(Intent.ACTION_VIEW, webpage)
                    if (intent.resolveActivity(applicationContext.packageManager) != null) {
                        startActivity(intent)
                    }
                    mainPresenter.notifyPresenterRateMessagePrompted()
                }, {
                    mainPresenter.notifyPresenterRateMessagePrompted()
                })
        }, 1000)
    }
}
