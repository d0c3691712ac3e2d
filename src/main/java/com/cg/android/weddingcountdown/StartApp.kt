/*
 * Sets the library's app type at process start, forwards activity start, stop and resume events
 * and the countdown service's connect and disconnect events to a StartAppPresenter, and starts an
 * app-open ad fetch. The presenter calls back into the notifyViewTo methods here to keep the
 * activity counter, bind or unbind CountdownService, store the bound flag and service, and measure
 * the screen. startAppPresenter is assigned in onCreate, which Android runs before any activity
 * starts, so the forwarded callbacks find it set.
 */
package com.cg.android.weddingcountdown

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.media.MediaPlayer
import android.os.Bundle
import android.os.IBinder
import android.util.DisplayMetrics
import android.view.WindowManager
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.managers.AppOpenManager
import com.cg.android.countdownlibrary.utils.CommonViewUtils
import com.cg.android.weddingcountdown.presenters.StartAppPresenter
import com.cg.android.weddingcountdown.service.CountdownService

class StartApp : Application() {
    lateinit var startAppPresenter: StartAppPresenter
    /**
     * Only changed through notifyViewToSetNumActivityActive; the presenter reads it back with the
     * matching getter.
     */
    var numActivityActive: Int = 0
    var isCountdownServiceBound = false
    var countdownService: CountdownService? = null
    var mediaPlayer = MediaPlayer()
    /**
     * Assigned in onCreate and asked to fetch an ad right away.
     */
    var appOpenManager: AppOpenManager? = null

    override fun onCreate() {
        super.onCreate()
        // Set first, so code run by the presenter and ad manager created below already sees
        // WEDDING.
        CommonConstants.appType = CommonConstants.AppType.WEDDING
        // Register the anonymous subclass of Application.ActivityLifecycleCallbacks (below)
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        startAppPresenter = StartAppPresenter(this)
        startAppPresenter.notifyPresenterOfOnCreate()

        appOpenManager = AppOpenManager(this)
        // Not null here, because it was assigned on the line above.
        appOpenManager!!.fetchAd()
    }

    /**
     * Initialized during construction, before onCreate runs, so it is ready when registered there
     * even though it is declared later.
     */
    val activityLifecycleCallbacks: ActivityLifecycleCallbacks = object : ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            startAppPresenter.notifyPresenterOfActivityStarted(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            startAppPresenter.notifyPresenterOfActivityStopped(activity)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // No Op
        }

        override fun onActivityResumed(activity: Activity) {
            startAppPresenter.notifyPresenterOfActivityResumed(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            // No Op
        }

        override fun onActivitySaveInstanceState(activity: Activity,
                                                 outState: Bundle) {
            // No Op
        }

        override fun onActivityDestroyed(activity: Activity) {
            // No Op
        }
    }

    /**
     * Binding and unbinding both pass this same instance, as Android matches an unbind to the
     * connection object used to bind.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Hand the bound service's binder to the presenter
            startAppPresenter.notifyPresenterOfServiceConnected(service)
        }

        // Android calls this only when the connection is lost unexpectedly, such as the service's
        // process ending, not after an unbind.
        override fun onServiceDisconnected(className: ComponentName) {
            // This is called when the connection with the service has been disconnected.
            startAppPresenter.notifyPresenterOfServiceDisconnected()
        }
    }



    /** Begin - Implement methods called by `StartAppPresenter` **/
    fun notifyViewToGetNumActivityActive(): Int {
        return numActivityActive
    }
    fun notifyViewToSetNumActivityActive(newNumActivityActive: Int) {
        this.numActivityActive = newNumActivityActive
    }
    fun notifyViewToBindCountdownService() {
        CommonViewUtils.notifyViewToBindCountdownService(applicationContext, serviceConnection, CountdownService::class.java)
    }
    fun notifyViewToUnbindCountdownService() {
        CommonViewUtils.notifyViewToUnbindCountdownService(applicationContext, serviceConnection)
    }
    fun notifyViewToSetCountdownServiceBoundFlag(newValue: Boolean) {
        this.isCountdownServiceBound = newValue
    }
    fun notifyViewToSetCountdownService(countdownService: CountdownService?) {
        this.countdownService = countdownService
    }
    /**
     * Subtracts the status bar, top bar and settings belt heights (Float pixels, summed before
     * truncating) from the display height, then scales the width by the display's aspect ratio.
     * Example: display 2000 by 1000, bars 80, 120.5 and 200.4 give 2000 − 400 = 1600 high and 1600
     * × 0.5 = 800 wide.
     */
    fun notifyViewToGetAternativeRecyclerViewHeightAndWidth(displayHeight: Int, displayWidth: Int, statusBarHeight: Int): Pair<Int, Int> {
        val settingsBeltHeight = resources.getDimension(R.dimen.settings_belt_height)
        val topBarHeight = resources.getDimension(R.dimen.top_bar_height)
        val alternativeRecyclerViewHeight = displayHeight - (statusBarHeight + topBarHeight + settingsBeltHeight).toInt()
        val alternativeRecyclerViewWidth = (alternativeRecyclerViewHeight * (displayWidth.toFloat() / displayHeight.toFloat())).toInt()
        return Pair(alternativeRecyclerViewHeight, alternativeRecyclerViewWidth)
    }
    fun notifyViewToGetStatusBarHeight(): Int {
        // getIdentifier returns 0 when the platform has no such dimen, so the method then reports
        // 0.
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }
    /**
     * Both values stay 0 if the window service is not a WindowManager; the pair is height first,
     * then width.
     */
    fun notifyViewToGetDisplayHeightAndWidth(): Pair<Int, Int> {
        var displayHeight = 0
        var displayWidth = 0
        val wm = getSystemService(Context.WINDOW_SERVICE)
        if (wm is WindowManager) {
            val display = DisplayMetrics()
            wm.defaultDisplay.getMetrics(display)
            displayHeight = display.heightPixels
            displayWidth = display.widthPixels
        }
        return Pair(displayHeight, displayWidth)
    }
    /** End - Implement methods called by `StartAppPresenter` **/



    /** Begin - Implement singleton methods **/
    fun notifyViewToSetWaitingForActivityNameString(newActivityName: String) {
        CommonViewUtils.setWaitingForActivityNameString(newActivityName)
    }
    fun notifyViewToGetWaitingForActivityNameString(): String {
        return CommonViewUtils.getWaitingForActivityNameString()
    }
    /** End - Implement singleton methods **/
}
