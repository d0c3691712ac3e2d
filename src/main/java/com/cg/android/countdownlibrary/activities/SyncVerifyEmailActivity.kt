/*
 * Shows the email-verification screen and acts as the view for a SyncVerifyEmailPresenter. Clicks
 * on verify, send-again and the logout text, plus each resume, are forwarded to the presenter. The
 * presenter can call back to show dialogs, toggle the dimmed loading overlay, or end the screen
 * with a result. The screen slides up on open and slides down in finish. It also closes when an
 * activity it started with request code SELECT_MEMBER_ACTIVITY_RESULT returns.
 */
package com.cg.android.countdownlibrary.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.presenters.SyncVerifyEmailPresenter
import com.cg.android.countdownlibrary.utils.CommonViewUtils

class SyncVerifyEmailActivity : AppCompatActivity() {
  lateinit var syncVerifyEmailPresenter: SyncVerifyEmailPresenter
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_sync_verify)
    val toolbar = findViewById<View>(R.id.syncVerifyToolbar) as Toolbar
    setSupportActionBar(toolbar)
    getSupportActionBar()?.setTitle("")
    val textView = findViewById<View>(R.id.syncVerifyTitleTextView) as TextView
    // The custom title TextView shows the activity's title, since the action bar title is blanked.
    textView.text = title

    // The presenter is created before initButton and onResume, which both depend on it.
    syncVerifyEmailPresenter = SyncVerifyEmailPresenter(this)
    // This screen slides up while the screen beneath holds still.
    overridePendingTransition(R.anim.animator_slide_up, R.anim.animator_hold);
    initButton()
  }

  override fun onResume() {
    super.onResume()
    syncVerifyEmailPresenter.notifyPresenterOfOnResume()
  }

  /**
   * Like the other listener fields, this is set at construction. The presenter is read only when a
   * click happens.
   */
  internal var syncVerifyClickListener: View.OnClickListener = View.OnClickListener {
    syncVerifyEmailPresenter.notifyPresenterOfSyncVerifyButtonClick()
  }

  internal var syncSendAgainClickListener: View.OnClickListener = View.OnClickListener {
    syncVerifyEmailPresenter.notifyPresenterOfSyncSendAgainButtonClick()
  }

  internal var syncLogoutClickListener: View.OnClickListener = View.OnClickListener {
    syncVerifyEmailPresenter.notifyPresenterOfSyncLogoutButtonClick()
  }

  fun initButton() {
    val verifyButton = findViewById<View>(R.id.syncVerifyButton) as Button
    verifyButton.setOnClickListener(syncVerifyClickListener)

    val sendAgainButton = findViewById<View>(R.id.syncSendAgainButton) as Button
    sendAgainButton.setOnClickListener(syncSendAgainClickListener)

    // The logout control is a TextView that takes clicks like a button.
    val signOutTextView = findViewById<View>(R.id.logoutTextView) as TextView
    signOutTextView.setOnClickListener(syncLogoutClickListener)
  }

  /** Close button on click implementation.  */
  fun onBackPressed(v: View) {
    super.onBackPressed()
  }

  fun displayResendSuccessDialog() {
    val dialog = android.app.AlertDialog.Builder(this).create()
    dialog.setTitle(R.string.sent)
    // The message is two string resources joined by one space.
    dialog.setMessage(getString(R.string.confirmation_message) + " " + getString(R.string.please_check_message))
    dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK"
    ) { dialog, which -> dialog.cancel() }
    dialog.show()
  }

  fun displayNotVerifiedDialog() {
    val dialog = android.app.AlertDialog.Builder(this).create()
    dialog.setTitle(R.string.not_verified_title)
    dialog.setMessage(getString(R.string.not_verified_message))
    dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK"
    ) { dialog, which -> dialog.cancel() }
    dialog.show()
  }

  fun enableLoadingDim(loadingText: String) {
    val dimmedLoading = findViewById<View>(R.id.dimmedLoading) as RelativeLayout
    (findViewById<View>(R.id.dimmedLoadingTextView) as TextView).text = loadingText

    // The text always updates. The fade-in runs only if the overlay is hidden; colours are passed
    // as end, start, the reverse of disableLoadingDim.
    if (dimmedLoading.visibility != View.VISIBLE) {
      val startColor = ContextCompat.getColor(this, R.color.dimStatusBarSync)
      val endColor = ContextCompat.getColor(this, R.color.colorPrimarySync)
      CommonViewUtils.generateAnimationSetForDimFadeIn(findViewById<View>(R.id.dimmedLoading),
          endColor, startColor,
          300, window).start()
    }
  }

  fun disableLoadingDim() {
    val dimmedLoading = findViewById<View>(R.id.dimmedLoading) as RelativeLayout

    // This runs only while the overlay is visible, so a second call does nothing.
    if (dimmedLoading.visibility == View.VISIBLE) {
      val startColor = ContextCompat.getColor(this, R.color.dimStatusBarSync)
      val endColor = ContextCompat.getColor(this, R.color.colorPrimarySync)
      CommonViewUtils.generateAnimationSetForDimFadeOut(findViewById<View>(R.id.dimmedLoading),
          startColor, endColor,
          300, window).start()
    }
  }

  /**
   * setResult comes before finish so the caller receives result and intent. finish then plays the
   * slide-down.
   */
  fun completeActivityWithResult(result: Int, intent: Intent) {
    setResult(result, intent)
    finish()
  }

  override fun finish() {
    super.finish()
    // The hold animation keeps the screen below in place while this one slides down.
    overridePendingTransition(R.anim.animator_hold, R.anim.animator_slide_down);
  }

  companion object {
    /**
     * Request code 0, compared in onActivityResult.
     */
    val SELECT_MEMBER_ACTIVITY_RESULT = 0
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // Other request codes are ignored. RESULT_OK is passed on to this screen's caller. Any other
    // code only finishes, leaving whatever result was set before, which is RESULT_CANCELED if none
    // was set.
    if (requestCode == SELECT_MEMBER_ACTIVITY_RESULT) {
      when (resultCode) {
        android.app.Activity.RESULT_OK -> {
          setResult(android.app.Activity.RESULT_OK)
          finish()
        }
        else -> finish()
      }
    }
  }
}
