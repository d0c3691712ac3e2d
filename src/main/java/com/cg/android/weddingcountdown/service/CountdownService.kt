/*
 * Runs an Android service that drives home-screen widget countdowns, with
 * CountdownServicePresenter deciding what to do and this class carrying it out against the
 * platform. onCreate runs first: it starts a background HandlerThread, builds the presenter, then
 * builds the ServiceHandler on that thread's looper. Each onStartCommand becomes a message, so the
 * presenter's start work runs off the main thread. Bind, rebind, unbind and timer events go to the
 * presenter, which calls back into the notifyView methods, most of which hand the application
 * context to CommonViewUtils.
 */
package com.cg.android.weddingcountdown.service

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Typeface
import android.os.Binder
import android.os.CountDownTimer
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process
import androidx.core.app.NotificationCompat
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.models2.LargeWidgetCountdownModel
import com.cg.android.countdownlibrary.models2.RegularWidgetCountdownModel
import com.cg.android.countdownlibrary.utils.CommonViewUtils
import com.cg.android.weddingcountdown.R
import com.cg.android.weddingcountdown.activities.StartActivity
import com.cg.android.weddingcountdown.presenters.CountdownServicePresenter
import com.cg.android.weddingcountdown.widget.CountdownLargeAppWidgetProvider
import com.cg.android.weddingcountdown.widget.CountdownRegularAppWidgetProvider
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import kotlin.Pair

class CountdownService : Service() {

    companion object {
        /**
         * Message what codes for ServiceHandler: 0 is the start command and 1 is the requery
         * command.
         */
        val SERVICE_HANDLER_START_COMMAND = 0
        val SERVICE_HANDLER_REQUERY_AND_RESTART_IF_NEEDED_COMMAND = 1
    }

    lateinit var countdownPresenter: CountdownServicePresenter

    override fun onCreate() {
        // This has to run before the ServiceHandler is built, because serviceLooper is lateinit
        // and reading it before assignment throws UninitializedPropertyAccessException.
        initServiceLooper()
        countdownPresenter = CountdownServicePresenter(this)
        // The handler holds only a weak reference, so a queued message does not by itself keep the
        // presenter reachable.
        serviceHandler = ServiceHandler(serviceLooper,
            WeakReference(countdownPresenter), )
    }

    fun notifyViewToStartService() {
        CommonViewUtils.processStartService(applicationContext, CountdownService::class.java)
    }

    fun notifyViewToStartForeground() {
        val notificationIntent = Intent(applicationContext, StartActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for StartActivity and
        // refreshes its extras. FLAG_IMMUTABLE keeps the intent from being altered, and Android 12
        // and later require a mutability flag.
        val pendingIntent = PendingIntent.getActivity(
                    applicationContext, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

        // The channel id is the shared base plus this app's package name, so on Android 8 and
        // later a channel with exactly that id must exist.
        val builder = NotificationCompat.Builder(applicationContext, CommonConstants.NOTIFICATION_COUNTDOWN_CHANNEL_ID_BASE + packageName)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_notification_wedding)
                .setContentIntent(pendingIntent)
                .setTicker("ticker")
        val notification = builder.build()

        // A fixed notification id means repeated calls replace the same notification rather than
        // adding more.
        startForeground(CommonConstants.COUNTDOWN_NOTIFICATION_ID, notification)
    }

    fun notifyViewToStopService() {
        stopSelf()
    }

    fun notifyViewToStopForegroundService() {
        //This will remove the notification
        stopForeground(true)
    }

    lateinit var serviceLooper: Looper
    private lateinit var serviceHandler: ServiceHandler

    // Handler that receives messages from the thread
    class ServiceHandler(looper: Looper, val countdownPresenterWeakReference: WeakReference<CountdownServicePresenter>)
        : Handler(looper) {

        override fun handleMessage(msg: Message) {
            // This is null once the presenter has been collected, and the message is then dropped.
            val countdownPresenter = countdownPresenterWeakReference.get()

            if (null != countdownPresenter) {
                // Only the start code is acted on here; a message with any other what value has no
                // effect in this handler.
                if (msg.what == SERVICE_HANDLER_START_COMMAND) {
                    countdownPresenter.notifyPresenterOfStartCommand()
                }
            }
        }
    }

    fun initServiceLooper() {
        // Background priority keeps presenter work from competing with the UI thread. The thread
        // lives until onDestroy quits its looper.
        HandlerThread("CountdownServiceHandlerThread", Process.THREAD_PRIORITY_BACKGROUND).apply {
            start()

            // Get the HandlerThread's Looper and use it for our Handler
            serviceLooper = looper
        }
    }

    override fun onDestroy() {
        // quit() ends the HandlerThread and discards any messages still queued, so a pending start
        // command is never delivered after destruction.
        serviceLooper.quit()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // obtainMessage takes a pooled Message already targeted at serviceHandler. Sending it
        // queues the presenter call, so onStartCommand returns at once.
        serviceHandler.obtainMessage().also { msg ->
            msg.what = SERVICE_HANDLER_START_COMMAND
            msg.arg1 = startId
            serviceHandler.sendMessage(msg)
        }

        // START_STICKY has the system recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY
    }

    /**
     * Binder for the service
     */
    private val mBinder = LocalBinder()

    /*
    * Class used for the client Binder.  Because we know this service always
    * runs in the same process as its clients, we don't need to deal with IPC.
    */
    inner class LocalBinder : Binder() {
        // Hands clients the running service instance itself, so they call its methods directly
        // with no marshalling.
        val countdownService: CountdownService
            get() = this@CountdownService
    }

    override fun onBind(intent: Intent): IBinder? {
        // The presenter is told before the binder is returned, so it sees the bind before the
        // client's connection callback fires.
        countdownPresenter.notifyPresenterOfOnBind()

        return mBinder
    }

    override fun onRebind(intent: Intent?) {
        super.onRebind(intent)

        countdownPresenter.notifyPresenterOfOnRebind()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        countdownPresenter.notifyPresenterOfOnUnbind()

        // Returning true makes the system call onRebind, not onBind, when a client binds again
        // after all clients have unbound.
        return true
    }

    /**
     * The setters below replace this list wholesale, and the getters return this same instance
     * rather than a copy.
     */
    var regularWidgetCountdownModelList: MutableList<RegularWidgetCountdownModel> = ArrayList()
    var largeWidgetCountdownModelList: MutableList<LargeWidgetCountdownModel> = ArrayList()
    /**
     * Holds no state of its own, so its only possible use is as a monitor in synchronized blocks.
     */
    val mainCountdownModelListSyncObject = Object()

    fun notifyViewToUpdateMissingRegularAppWidget(missingAppWidgetIdList: List<Int>) {
        CommonViewUtils.processMissingRegularAppWidgetUpdate(applicationContext, missingAppWidgetIdList)
    }

    fun notifyViewToUpdateMissingLargeAppWidget(missingAppWidgetIdList: List<Int>) {
        CommonViewUtils.processMissingLargeAppWidgetUpdate(applicationContext, missingAppWidgetIdList)
    }

    fun notifyViewToDisplayViewAdRequiredWidget(nonRewardedLargeAppWidgetIdList: List<Int>) {
        CommonViewUtils.notifyViewToDisplayAdRequiredWidget(applicationContext, nonRewardedLargeAppWidgetIdList)
    }

    fun notifyViewToInitRegularAppWidget(regularWidgetCountdownModelList: MutableList<RegularWidgetCountdownModel>) {
        CommonViewUtils.notifyViewToInitRegularAppWidget(applicationContext, regularWidgetCountdownModelList, StartActivity::class.java)
    }

    fun notifyViewToInitLargeAppWidget(largeWidgetCountdownModelList: MutableList<LargeWidgetCountdownModel>) {
        CommonViewUtils.notifyViewToInitLargeAppWidget(applicationContext, largeWidgetCountdownModelList, StartActivity::class.java)
    }

    /**
     * Built once per service and passed to every widget update, so no format is created per call.
     */
    val singleDecimalFormat = DecimalFormat(CommonConstants.SINGLE_DECIMAL_FORMAT_PATTERN)
    val multipleDecimalFormat = DecimalFormat(CommonConstants.MULTIPLE_DECIMAL_FORMAT_PATTERN)
    fun notifyViewToUpdateAppWidget(regularWidgetCountdownModelList: MutableList<RegularWidgetCountdownModel>,
                                    largeWidgetCountdownModelList: MutableList<LargeWidgetCountdownModel>) {
        CommonViewUtils.notifyViewToUpdateAppWidget(applicationContext, regularWidgetCountdownModelList,
            largeWidgetCountdownModelList, singleDecimalFormat, multipleDecimalFormat, StartActivity::class.java)
    }

    /**
     * Holds the timer returned by the last start call, so the next start or stop can pass it back
     * to CommonViewUtils.
     */
    var countDownTimer: CountDownTimer? = null

    fun notifyViewToStopCountDownTimer() {
        CommonViewUtils.notifyViewToStopCountDownTimer(countDownTimer)
    }

    fun notifyViewToStartNewCountDownTimer(maxCountDownTime: Long, interval: Long) {
        // The previous timer is handed in with the new duration and interval, and the returned
        // timer replaces the field. Ticks and the finish go to the presenter, and
        // millisUntilFinished is not passed on.
        countDownTimer = CommonViewUtils.notifyViewToStartNewCountDownTimer(countDownTimer, maxCountDownTime, interval, object: CommonViewUtils.Companion.CountDownTimerInterface {
            override fun onTick(millisUntilFinished: Long) {
                countdownPresenter.notifyPresenterOfCountDownTimerOnTick()
            }

            override fun onFinish() {
                countdownPresenter.notifyPresenterOfCountDownTimerOnFinish()
            }
        })
    }

    fun notifyViewToGetAllAppWidgetIdIntArray(): IntArray {
        // Both provider classes are passed, so the result covers regular and large widgets
        // together.
        return (CommonViewUtils.notifyViewToGetAllAppWidgetIds(applicationContext, CountdownRegularAppWidgetProvider::class.java, CountdownLargeAppWidgetProvider::class.java))
    }

    fun notifyViewToGetRegularAppWidgetIdIntArray(): IntArray {
        return (CommonViewUtils.notifyViewToGetAllRegularAppWidgetIds(applicationContext, CountdownRegularAppWidgetProvider::class.java))
    }

    fun notifyViewToGetLargeAppWidgetIdIntArray(): IntArray {
        return (CommonViewUtils.notifyViewToGetAllLargeAppWidgetIds(applicationContext, CountdownLargeAppWidgetProvider::class.java))
    }

    fun notifyViewToGetRegularWidgetCountdownModelList(): MutableList<RegularWidgetCountdownModel> {
        return (regularWidgetCountdownModelList)
    }

    fun notifyViewToSetRegularWidgetCountdownModelList(regularWidgetCountdownModelList: MutableList<RegularWidgetCountdownModel>) {
        this.regularWidgetCountdownModelList = regularWidgetCountdownModelList
    }

    fun notifyViewToGetLargeWidgetCountdownModelList(): MutableList<LargeWidgetCountdownModel> {
        return (largeWidgetCountdownModelList)
    }

    fun notifyViewToSetLargeWidgetCountdownModelList(largeWidgetCountdownModelList: MutableList<LargeWidgetCountdownModel>) {
        this.largeWidgetCountdownModelList = largeWidgetCountdownModelList
    }

    fun notifyViewToSendReQueryRestartIfNeededCommand() {
        // Queued the same way as the start command, but with what set to 1 and no startId in arg1.
        serviceHandler.obtainMessage().also { msg ->
            msg.what = SERVICE_HANDLER_REQUERY_AND_RESTART_IF_NEEDED_COMMAND
            serviceHandler.sendMessage(msg)
        }
    }

    fun notifyViewToGetFontNameAndTypeface(): Pair<Array<CommonConstants.FontName>, ArrayList<Typeface>> {
        return CommonViewUtils.notifyViewToGetFontNameAndTypeface(applicationContext)
    }

    fun notifyViewToGetMinHeight(appWidgetId: Int): Int {
        return CommonViewUtils.notifyViewToGetMinHeight(applicationContext, appWidgetId)
    }
}
