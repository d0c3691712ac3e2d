/*
 * Runs the email-verification screen that follows sign-up. onResume shows the signed-in user's
 * email. The verify button reloads the verification state from AuthSource, and only a verified
 * account gets its email and login flag saved to LocalDataSource, its database documents updated,
 * and sync started. Send-again and logout call the matching AuthSource methods, and logout closes
 * the screen.
 */
package com.cg.android.countdownlibrary.presenters

import android.widget.TextView
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.activities.SyncVerifyEmailActivity
import com.cg.android.countdownlibrary.auth.AuthSource
import com.cg.android.countdownlibrary.auth.InterfaceNetworkCallback
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource

class SyncVerifyEmailPresenter(val syncVerifyEmailActivity: SyncVerifyEmailActivity) {
  //region Local Variables
  val localDataSource = LocalDataSource.getInstance(syncVerifyEmailActivity.applicationContext)
  val dbDataSource = DBDataSource.getInstance(syncVerifyEmailActivity.applicationContext)
  val authSource = AuthSource.getInstance()
  //endregion

  //region Public Methods
  fun notifyPresenterOfOnResume() {
    syncVerifyEmailActivity.findViewById<TextView>(R.id.emailAddressTextView).text = getUserEmailAddress()
    syncVerifyEmailActivity.disableLoadingDim()
  }
  //endregion

  //region Public Methods
  fun getUserEmailAddress(): String {
    val currentUserEmail = authSource.getCurrentUserEmail()
    // Null and empty both become "", so the TextView always gets a non-null string.
    return if (currentUserEmail.isNullOrEmpty()) "" else currentUserEmail
  }
  //endregion

  //region Public Methods
  fun notifyPresenterOfSyncVerifyButtonClick() {
    syncVerifyEmailActivity.enableLoadingDim(syncVerifyEmailActivity.getString(R.string.verifying_loading))

    // getIsEmailVerified is read only inside onSuccess, after the reload has finished, so it
    // reflects the fresh state.
    authSource.reloadIsEmailVerified(object : InterfaceNetworkCallback{
      override fun onFailed() {
        // A failed reload is shown to the user the same way as an unverified account.
        syncVerifyEmailActivity.displayNotVerifiedDialog()
        syncVerifyEmailActivity.disableLoadingDim()
      }

      override fun onSuccess() {
        if (authSource.getIsEmailVerified()) {
          syncVerifyEmailActivity.enableLoadingDim(syncVerifyEmailActivity.getString(R.string.syncing_loading))
          // The email and login flag are saved and the documents updated before startSync is
          // called.
          localDataSource.mainEmail = authSource.getCurrentUserEmail()
          localDataSource.wasPreviouslyLogin = true
          dbDataSource.updateChannelIdInAllDBDocuments()
          dbDataSource.startSync()
          // Only the dim is removed here; this branch does not navigate away from the screen.
          syncVerifyEmailActivity.disableLoadingDim()
        } else {
          syncVerifyEmailActivity.displayNotVerifiedDialog()
          syncVerifyEmailActivity.disableLoadingDim()
        }
      }

    })
  }

  fun notifyPresenterOfSyncSendAgainButtonClick() {
    syncVerifyEmailActivity.enableLoadingDim(syncVerifyEmailActivity.getString(R.string.resending_loading))
    authSource.sendEmailVerification(object : InterfaceNetworkCallback{
      override fun onFailed() {
        // A failed resend only removes the dim, with no dialog.
        syncVerifyEmailActivity.disableLoadingDim()
      }

      override fun onSuccess() {
        syncVerifyEmailActivity.displayResendSuccessDialog()
        syncVerifyEmailActivity.disableLoadingDim()
      }

    })
  }

  fun notifyPresenterOfSyncLogoutButtonClick() {
    authSource.logout(object : InterfaceNetworkCallback{
      override fun onFailed() {
      }

      override fun onSuccess() {
      }

    })
    // The screen closes right after logout is requested, without waiting for either callback, both
    // of which are empty.
    syncVerifyEmailActivity.finish()
  }
  //endregion





}
