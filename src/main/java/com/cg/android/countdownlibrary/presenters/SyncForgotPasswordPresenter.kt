/*
 * Runs the forgot-password screen. The reset button closes the keyboard, dims the screen and sends
 * the typed email to AuthSource.sendPasswordResetEmail. The failure callback shows an
 * invalid-email dialog and the success callback shows a success dialog, and both remove the dim.
 * The edit-text handlers move focus to the view they are given.
 */
package com.cg.android.countdownlibrary.presenters

import android.view.View
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.activities.SyncForgotPasswordActivity
import com.cg.android.countdownlibrary.auth.AuthSource
import com.cg.android.countdownlibrary.auth.InterfaceNetworkCallback
import com.cg.android.countdownlibrary.custom_views.ExtendedEditText
import com.cg.android.countdownlibrary.data_source.db.DBDataSource

class SyncForgotPasswordPresenter(val syncForgotPasswordActivity : SyncForgotPasswordActivity) {

  //region Local Variables
  val dbDataSource = DBDataSource.getInstance(syncForgotPasswordActivity.applicationContext)
  val authSource = AuthSource.getInstance()
  //endregion

  //region Public Methods
  fun notifyPresenterOfOnResume() {
    syncForgotPasswordActivity.disableLoadingDim()
  }

  fun notifyPresenterOfSyncForgotButtonClicked() {
    syncForgotPasswordActivity.notifyViewToCloseKeyboard()
    syncForgotPasswordActivity.enableLoadingDim(syncForgotPasswordActivity.getString(R.string.reset_loading_message))

    // The email is not checked here, so any text, empty included, goes to the auth source, and a
    // rejection shows up as the invalid-email dialog.
    val emailToSendEmailTo = syncForgotPasswordActivity.findViewById<ExtendedEditText>(R.id.emailForgotEditText).text.toString()

    authSource.sendPasswordResetEmail(emailToSendEmailTo,object : InterfaceNetworkCallback{
      override fun onFailed() {
        syncForgotPasswordActivity.disableLoadingDim()
        syncForgotPasswordActivity.displayInvalidEmailDialog()
      }

      override fun onSuccess() {
        syncForgotPasswordActivity.displaySuccessForgotDialog()
        syncForgotPasswordActivity.disableLoadingDim()
      }

    })
  }

  /**
   * Back only moves focus to focusedView and leaves the keyboard alone, unlike the IME Done
   * handler below.
   */
  fun notifyPresenterOfBackPressedForEditText(editText : ExtendedEditText, focusedView : View) {
    focusedView.requestFocus()
  }

  fun notifyPresenterOfIMEDoneClickForEditText(editText : ExtendedEditText, focusedView : View) {
    // Hides the keyboard for this field first, then moves focus away from it.
    syncForgotPasswordActivity.hideKeyboard(editText)
    focusedView.requestFocus()
  }
  //endregion
}
