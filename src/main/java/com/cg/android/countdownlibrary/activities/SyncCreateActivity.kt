/*
 * Shows the sync account creation screen, with the activity title in its own text view, a create
 * button and a dimmed loading overlay. Button clicks and every resume go to the presenter, and the
 * public methods below let callers start email verification, toggle the loading dim or show an
 * error dialog. The screen slides up on entry and, through the overridden finish, slides down on
 * exit.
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
import com.cg.android.countdownlibrary.fragments.ErrorDialogFragment
import com.cg.android.countdownlibrary.presenters.SyncCreatePresenter
import com.cg.android.countdownlibrary.utils.CommonViewUtils

class SyncCreateActivity : AppCompatActivity() {

    lateinit var syncCreatePresenter: SyncCreatePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sync_create)
        val syncCreateToolbar: Toolbar = findViewById(R.id.syncCreateToolbar)
        setSupportActionBar(syncCreateToolbar)

        // The action bar title is emptied so the activity title appears only once, in the layout's
        // own title text view.
        supportActionBar?.title = ""
        findViewById<TextView>(R.id.syncCreateTitleTextView).text = title

        syncCreatePresenter = SyncCreatePresenter(this)

        // Slides this screen up while the previous one holds still; finish plays the reverse.
        overridePendingTransition(R.anim.animator_slide_up, R.anim.animator_hold)
        initButton()
    }

    override fun onResume() {
        super.onResume()

        syncCreatePresenter.notifyPresenterOfOnResume()
    }

    fun initButton() {
        findViewById<Button>(R.id.syncCreateButton).setOnClickListener(syncCreateClickListener)
    }

    /**
     * Property initializers run at construction, so this listener exists before onCreate calls
     * initButton, and its lambda reads the presenter only at click time, after it is assigned.
     */
    internal var syncCreateClickListener: View.OnClickListener = View.OnClickListener {
        syncCreatePresenter.notifyPresenterOfCreateClicked()
    }

    /**
     * Takes a View so it can serve as a view click handler; when back closes the activity, the
     * overridden finish supplies the slide-down.
     */
    fun onBackPressed(v: View) {
        super.onBackPressed()
    }

    fun startVerifyActivity() {
        // This activity finishes right after the launch, so back from verification does not return
        // here.
        val verifyScreenActivityIntent = Intent(this, SyncVerifyEmailActivity::class.java)
        CommonViewUtils.processStartActivity(this, verifyScreenActivityIntent)

        finish()
    }

    fun enableLoadingDim(loadingText: String) {
        //Set the Loading Text
        findViewById<TextView>(R.id.dimmedLoadingTextView).text = loadingText

        // Only fades in when hidden, so repeated calls just replace the loading text instead of
        // restarting the animation.
        if (findViewById<RelativeLayout>(R.id.dimmedLoading).visibility != View.VISIBLE) {
            val dimColor = ContextCompat.getColor(this, R.color.dimStatusBarSync)
            val primaryColor = ContextCompat.getColor(this, R.color.colorPrimarySync)

            //Fade in Loading Dim
            CommonViewUtils.generateAnimationSetForDimFadeIn(findViewById<RelativeLayout>(R.id.dimmedLoading), primaryColor, dimColor, 300L, window).start()
        }
    }

    fun disableLoadingDim() {
        // Calling this while the dim is not shown does nothing; the fade out reverses the colours
        // of the fade in over the same 300 ms.
        if (findViewById<RelativeLayout>(R.id.dimmedLoading).visibility == View.VISIBLE) {
            val dimColor = ContextCompat.getColor(this, R.color.dimStatusBarSync)
            val primaryColor = ContextCompat.getColor(this, R.color.colorPrimarySync)

            //Fade out Loading Dim
            CommonViewUtils.generateAnimationSetForDimFadeOut(findViewById<RelativeLayout>(R.id.dimmedLoading), dimColor, primaryColor, 300L, window).start()
        }
    }

    fun displayErrorDialog(title : String?, message : String?) {
        // A null title or message is passed through unchanged to the dialog fragment.
        val errorDialogFragment = ErrorDialogFragment.newInstance(title, message)
        errorDialogFragment.show(supportFragmentManager, "Error Dialog")
    }

    override fun finish() {
        super.finish()
        // Runs after every finish, including the one in startVerifyActivity, so each exit slides
        // down.
        overridePendingTransition(R.anim.animator_hold, R.anim.animator_slide_down)
    }
}
