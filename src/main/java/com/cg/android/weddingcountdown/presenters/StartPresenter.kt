/*
 * Runs the launch splash sequence and decides where the app goes after it. When StartActivity
 * resumes, the presenter resets reminders, waits out a first splash delay, preloads the main
 * screen's images while a second splash shows, then waits again. After that it picks migration or
 * the main screen. Before the main screen it may poll for an app-open ad and wait for that ad to
 * finish. Every step is chained through posted Handler callbacks, so each stage starts only after
 * the previous delay ends.
 */
package com.cg.android.weddingcountdown.presenters

import android.os.Handler
import android.os.Looper
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.managers.AppOpenManager
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.StartApp
import com.cg.android.weddingcountdown.activities.StartActivity
import com.cg.android.weddingcountdown.receivers.ReminderNotificationBroadcastReceiver

class StartPresenter(private val startActivity: StartActivity) {

    /**
     * Screen codes returned by findNextActivity; only MIGRATION_ACTIVITY and MAIN_ACTIVITY are
     * ever returned or handled here.
     */
    companion object {
        const val PASSCODE_ACTIVITY = 0
        const val MIGRATION_ACTIVITY = 2
        const val MAIN_ACTIVITY = 1
        const val INITIAL_CREATE_ACTIVITY = 3
        const val INITIAL_SETUP_ACTIVITY = 4
    }

    private val localDataSource: LocalDataSource =
        LocalDataSource.getInstance(startActivity.applicationContext)
    private val dbDataSource: DBDataSource =
        DBDataSource.getInstance(startActivity.applicationContext)
    /**
     * Null when the application is not a StartApp; every ad path then falls through to opening the
     * main screen.
     */
    private val appOpenManager = (startActivity.application as? StartApp)?.appOpenManager
    /**
     * Counts the ad polls already made by appOpenAdCheck.
     */
    private var appOpenChecked: Int = 0
    private var showingAd: Boolean = false
    private var splashStarted: Boolean = false

    /**
     * Called when onResume() has been invoked on StartActivity's lifecycle.
     */
    fun notifyPresenterOfOnResume() {
        // onResume can fire more than once, but the splash chain must start only once per
        // presenter.
        if (splashStarted) return
        splashStarted = true
        val startTimestamp = System.currentTimeMillis()

        resetReminderNotifications()

        // The reminder reset's run time is subtracted so the splash lasts the constant in total:
        // with a 2-second constant and 300 ms spent resetting, the wait is 1700 ms.
        val delayTime =
            (CommonConstants.SPLASH_SECONDS_DELAYED * 1000L) - (System.currentTimeMillis() - startTimestamp)
        Handler().postDelayed({ processFirstSplashScreenComplete() }, delayTime)
    }

    private fun resetReminderNotifications() {
        CommonPresenterUtils.clearAndSetReminders(
            startActivity.applicationContext,
            dbDataSource,
            StartActivity::class.java,
            ReminderNotificationBroadcastReceiver::class.java
        )
    }

    private fun processFirstSplashScreenComplete() {
        loadSecondSplashScreen()
    }

    private fun loadSecondSplashScreen() {
        val startTimestamp = System.currentTimeMillis()

        CommonPresenterUtils.processMainActivityGlideImagesPreload(
            startActivity.applicationContext,
            dbDataSource,
            localDataSource
        )

        continueLoadSecondSplashScreen(startTimestamp)
    }

    private fun continueLoadSecondSplashScreen(startTimestamp: Long) {
        // The same subtraction as the first splash, measured from before the image preload, so
        // slow preloading shortens this wait.
        val delayTime =
            (CommonConstants.SPLASH_SECONDS_DELAYED * 1000L) - (System.currentTimeMillis() - startTimestamp)
        startActivity.notifyViewToChangeToSecondSplashScreen()
        Handler().postDelayed({ processSecondSplashScreenComplete() }, delayTime)
    }

    private fun processSecondSplashScreenComplete() {
        loadNextActivity()
    }

    private fun appOpenAdCheck() {
        Handler().postDelayed({
            // Polls every 400 ms. With appOpenChecked at 0 to 4 it retries; on the sixth poll with
            // no ad it opens the main screen, about 2.4 s after the first poll was posted.
            if (appOpenManager?.isAdAvailable() == true && !showingAd) {
                showOpenAppAd()
            } else {
                if (appOpenChecked < 5) {
                    appOpenChecked++
                    appOpenAdCheck()
                } else {
                    startMainActivityAfterAppOpenAd()
                }
            }
        }, 400)
    }

    private fun loadNextActivity() {
        when (findNextActivity()) {
            MAIN_ACTIVITY -> {
                val startCount = localDataSource.mainActivityStartCount
                val mustShowAds = localDataSource.mustShowAds()
                // The ad wait is used only from the second recorded start onward, and only if
                // mustShowAds is true; a count of 0 or 1 opens the main screen at once.
                if (startCount > 1 && mustShowAds) {
                    appOpenAdCheck()
                } else {
                    startActivity.startMainActivity()
                    startActivity.finish()
                }
            }
            MIGRATION_ACTIVITY -> {
                startActivity.startMigrationActivity()
                startActivity.finish()
            }
        }
    }

    private fun showOpenAppAd() {
        // Showing the ad and setting its listener run on the main thread.
        Handler(Looper.getMainLooper()).post {
            appOpenManager?.let { openAppManager ->
                openAppManager.listener = object : AppOpenManager.Listener {
                    // Dismissing the ad and failing to show it both lead to the main screen, so
                    // the launch goes on either way.
                    override fun onAdDismissedFullScreenContent() {
                        startMainActivityAfterAppOpenAd()
                    }

                    override fun onAdFailedToShowFullScreenContent() {
                        startMainActivityAfterAppOpenAd()
                    }

                    override fun onAdShowedFullScreenContent() {
                    }
                }
                openAppManager.showAdIfAvailable()
            }
        }
    }

    private fun startMainActivityAfterAppOpenAd() {
        // Waits 250 ms, then opens the main screen and finishes StartActivity on the main thread.
        Handler().postDelayed({
            Handler(Looper.getMainLooper()).post {
                startActivity.startMainActivity()
                startActivity.finish()
            }
        }, 250)
    }

    private fun findNextActivity(): Int {
        // An interrupted migration always resumes first. Otherwise, when versionCodeKey is -1,
        // initial flags are set. Migration is chosen only if the old database file exists and
        // hasMigrated is false; if not, the in-progress flag is cleared.
        if (localDataSource.middleOfMigrationFlag) {
            return MIGRATION_ACTIVITY
        } else if (localDataSource.versionCodeKey == -1) {
            localDataSource.setInitialFlagsForMigration()
            if (isSQLiteFileExistent() && !localDataSource.hasMigrated) {
                return MIGRATION_ACTIVITY
            } else {
                localDataSource.middleOfMigrationFlag = false
            }
        }

        return MAIN_ACTIVITY
    }

    private fun isSQLiteFileExistent(): Boolean {
        // Only checks that the file exists, not what it contains.
        val databasePath = startActivity.getDatabasePath("CountDown.db")
        return databasePath.exists()
    }
}
