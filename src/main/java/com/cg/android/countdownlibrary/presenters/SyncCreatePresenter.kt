/*
 * Runs the account sign-up screen. A click reads the email, password and confirmation fields and
 * checks them locally, showing a dialog for the first check that fails. Only input that passes
 * dims the screen and calls AuthSource.createAccount. On success it sends a verification email and
 * opens the verify screen; on failure it shows an error dialog. Both callbacks remove the dim, and
 * so does onResume.
 */
package com.cg.android.countdownlibrary.presenters

import android.widget.EditText
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.activities.SyncCreateActivity
import com.cg.android.countdownlibrary.auth.AuthSource
import com.cg.android.countdownlibrary.auth.InterfaceNetworkCallback
import com.cg.android.countdownlibrary.data_source.db.DBDataSource

class SyncCreatePresenter(val syncCreateActivity: SyncCreateActivity) {

  val dbDataSource: DBDataSource =
    DBDataSource.Companion.getInstance(syncCreateActivity.applicationContext)

  val authSource = AuthSource.getInstance()

  /**
   * Clears any dim left from an earlier sign-up attempt when the screen comes back into view.
   */
  fun notifyPresenterOfOnResume() {
    syncCreateActivity.disableLoadingDim()
  }

  fun notifyPresenterOfCreateClicked() {
    val emailAddress = syncCreateActivity.findViewById<EditText>(R.id.emailSignUpEditText).text.toString()
    val password = syncCreateActivity.findViewById<EditText>(R.id.passwordSignUpEditText).text.toString()
    val confirmPassword = syncCreateActivity.findViewById<EditText>(R.id.passwordConfirmSignUpEditText).text.toString()

    // When this returns false, a dialog has already been shown and no network call is made.
    if (validCreationDataAndDisplayErrorIfNeeded(emailAddress, password, confirmPassword)) {
      syncCreateActivity.enableLoadingDim(syncCreateActivity.getString(R.string.signup_loading))
      authSource.createAccount(emailAddress, password, object : InterfaceNetworkCallback {
        override fun onFailed() {
          syncCreateActivity.displayErrorDialog(syncCreateActivity.getString(R.string.invalid_message), null)
          syncCreateActivity.disableLoadingDim()
        }

        override fun onSuccess() {
          // The verification email is requested without waiting for it, and the verify screen
          // opens right away.
          sendInitialEmailVerification()
          syncCreateActivity.startVerifyActivity()
          syncCreateActivity.disableLoadingDim()
        }

      })
    }
  }

  private fun validCreationDataAndDisplayErrorIfNeeded(emailAddress: String, password: String, confirmPassword: String): Boolean {
    if (emailAddress.isNotEmpty() && emailAddress.contains('@') && emailAddress.contains('.')) {
      if (password.isNotEmpty() && password.length >= 6) {
        if (confirmPassword.isNotEmpty() && password == confirmPassword) {
          return true
        } else {
          // Only the mismatch dialog passes a title string; the other two pass null as the second
          // argument.
          syncCreateActivity.displayErrorDialog(syncCreateActivity.getString(R.string.oops_title), syncCreateActivity.getString(R.string.invalid_password_match_message))
          return false
        }
      } else {
        syncCreateActivity.displayErrorDialog(syncCreateActivity.getString(R.string.invalid_password_length_message), null)
        return false
      }
    } else {
      syncCreateActivity.displayErrorDialog(syncCreateActivity.getString(R.string.invalid_email_message), null)
      return false
    }
  }

  /**
   * Neither callback does anything, so the result of this send is never shown to the user.
   */
  private fun sendInitialEmailVerification() {
    authSource.sendEmailVerification(object : InterfaceNetworkCallback {
      override fun onFailed() {
      }

      override fun onSuccess() {
      }

    })
  }
}
