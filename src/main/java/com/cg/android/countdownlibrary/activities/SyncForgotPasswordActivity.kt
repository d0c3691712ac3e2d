/*
 * Shows the password-reset screen and acts as the view for a SyncForgotPasswordPresenter. It
 * forwards every user event to that presenter: button clicks, the keyboard's done action, the back
 * key on the email field, and each resume. In return it gives the presenter view operations it can
 * call: dialogs, a dimmed loading overlay and hiding the keyboard. onCreate must build the
 * presenter before any listener can fire, because the listeners read the lateinit field when they
 * run. The screen fades in when it opens and fades out in finish.
 */
package com.cg.android.countdownlibrary.activities

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.custom_views.ExtendedEditText
import com.cg.android.countdownlibrary.presenters.SyncForgotPasswordPresenter
import com.cg.android.countdownlibrary.utils.CommonViewUtils

class SyncForgotPasswordActivity : AppCompatActivity() {
  lateinit var syncForgotPasswordPresenter: SyncForgotPasswordPresenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_sync_forgot)
    val toolbar = findViewById<View>(R.id.syncForgotToolbar) as Toolbar
    setSupportActionBar(toolbar)
    getSupportActionBar()?.setTitle("")
    // The action bar's own title is blanked, and the activity's title is shown in this layout's
    // TextView instead.
    val textView = findViewById<View>(R.id.ssyncForgotPasswordTitleTextView) as TextView
    textView.text = title
    overridePendingTransition(R.anim.fade_in_short, 0)

    // The presenter is assigned before onResume and before any click can happen. If it were read
    // before this line, the lateinit field would throw UninitializedPropertyAccessException.
    syncForgotPasswordPresenter = SyncForgotPasswordPresenter(this)
    initListeners()
    initButton()
  }

  override fun onResume() {
    super.onResume()
    syncForgotPasswordPresenter.notifyPresenterOfOnResume()
  }

  /**
   * This initializer runs at construction, before onCreate. That is safe only because the
   * presenter is read inside the lambda, when a click happens.
   */
  internal var syncForgotListener: View.OnClickListener = View.OnClickListener {
    syncForgotPasswordPresenter.notifyPresenterOfSyncForgotButtonClicked()
  }

  fun initListeners() {
    val emailEditText = findViewById<View>(R.id.emailForgotEditText) as ExtendedEditText
    emailEditText.setKeyImeChangeListener(object : ExtendedEditText.KeyImeChange {
      override fun onKeyIme(keyCode: Int, event: KeyEvent) {
        // Only the back key is passed on. The event's action is not checked here.
        if (KeyEvent.KEYCODE_BACK == event.keyCode) {
          val emailEditText = findViewById<View>(R.id.emailForgotEditText) as ExtendedEditText
          val forgotPasswordTextView = findViewById<View>(R.id.forgotPasswordTextView) as TextView
          syncForgotPasswordPresenter.notifyPresenterOfBackPressedForEditText(emailEditText, forgotPasswordTextView)
        }
      }
    })
    emailEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
      override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true marks the done action as handled. Any other action returns false, so the
        // system's default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          val emailEditText = findViewById<View>(R.id.emailForgotEditText) as ExtendedEditText
          val forgotPasswordTextView = findViewById<View>(R.id.forgotPasswordTextView) as TextView
          syncForgotPasswordPresenter.notifyPresenterOfIMEDoneClickForEditText(emailEditText, forgotPasswordTextView)
          return true
        }
        return false
      }
    })
  }

  fun initButton() {
    val forgotButton = findViewById<View>(R.id.syncForgotButton) as Button
    forgotButton.setOnClickListener(syncForgotListener)
  }

  /** Close button on click implementation.  */
  fun onBackPressed(v: View) {
    // This takes a View so it can act as a click handler. It runs the normal back behaviour, which
    // ends in the overridden finish and its fade-out.
    super.onBackPressed()
  }

  fun displayInvalidEmailDialog() {
    // A new dialog is built on each call. Its single OK button only cancels it.
    val dialog = AlertDialog.Builder(this).create()
    dialog.setTitle(R.string.oops_title)
    dialog.setMessage(getString(R.string.oops_message))
    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK"
    ) { dialog, which -> dialog.cancel() }
    dialog.show()
  }

  fun displaySuccessForgotDialog() {
    val dialog = android.app.AlertDialog.Builder(this).create()
    dialog.setTitle(R.string.sent)
    dialog.setMessage(getString(R.string.password_reset_message))
    dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK"
    ) { dialog, which -> dialog.cancel() }
    dialog.show()
  }

  fun enableLoadingDim(loadingText: String) {
    val dimmedLoading = findViewById<View>(R.id.dimmedLoading) as RelativeLayout
    (findViewById<View>(R.id.dimmedLoadingTextView) as TextView).text = loadingText

    // The loading text is always updated. The fade-in starts only when the overlay is not already
    // visible, so repeated calls don't restart it.
    if (dimmedLoading.visibility != View.VISIBLE) {
      val startColor = ContextCompat.getColor(this, R.color.dimStatusBarSync)
      val endColor = ContextCompat.getColor(this, R.color.colorPrimarySync)
      // The fade-in gets the primary colour first and the dim status-bar colour second. That is
      // the reverse of the order disableLoadingDim uses. It also gets 300 and the activity window.
      CommonViewUtils.generateAnimationSetForDimFadeIn(findViewById<View>(R.id.dimmedLoading),
          endColor, startColor,
          300, window).start()
    }
  }

  fun disableLoadingDim() {
    val dimmedLoading = findViewById<View>(R.id.dimmedLoading) as RelativeLayout

    // If the overlay is not visible, this method does nothing.
    if (dimmedLoading.visibility == View.VISIBLE) {
      val startColor = ContextCompat.getColor(this, R.color.dimStatusBarSync)
      val endColor = ContextCompat.getColor(this, R.color.colorPrimarySync)
      CommonViewUtils.generateAnimationSetForDimFadeOut(findViewById<View>(R.id.dimmedLoading),
          startColor, endColor,
          300, window).start()
    }
  }

  override fun finish() {
    super.finish()
    // Called after super.finish, this sets no enter animation and fades this screen out.
    overridePendingTransition(0, R.anim.fade_out_short)
  }

  fun hideKeyboard(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
  }

  fun notifyViewToCloseKeyboard() {
    // A focused view has its focus cleared before the keyboard is hidden. With no focus, a new
    // View is used; it is attached to no window, so its window token is null.
    val v = getCurrentFocus()
    when {
      v != null -> {
        v.clearFocus()
        hideKeyboard(v)
      }
      else -> {
        val view = View(this)
        hideKeyboard(view)
      }
    }
  }
}
