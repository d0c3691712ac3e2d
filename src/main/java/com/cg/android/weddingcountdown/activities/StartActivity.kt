/*
 * Splash screen whose flow is decided by StartPresenter. Each onResume notifies the presenter. The
 * presenter then calls back startMainActivity, startMigrationActivity, or the cross-fade to the
 * second splash image. Neither start method finishes this activity.
 */
package com.cg.android.weddingcountdown.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.cg.android.weddingcountdown.R
import com.cg.android.weddingcountdown.presenters.StartPresenter

class StartActivity : AppCompatActivity() {

    lateinit var startPresenter: StartPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cg.android.weddingcountdown.R.layout.activity_start)
        startPresenter = StartPresenter(this)
    }

    override fun onResume() {
        super.onResume()
        startPresenter.notifyPresenterOfOnResume()
    }

    fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)

        // Copies the extras of the intent that launched this screen, so MainActivity receives
        // whatever the caller passed in.
        intent.putExtras(getIntent())
        startActivity(intent)
    }

    fun startMigrationActivity() {
        startActivity(Intent(this, MigrationActivity::class.java))
    }

    fun notifyViewToChangeToSecondSplashScreen() {
        // animate() returns the view's single ViewPropertyAnimator, so the listener set on the
        // next line belongs to this 250 ms fade-out. When the fade-out ends, the first image is
        // set to GONE.
        findViewById<ImageView>(R.id.firstSplashScreenImageView).animate().alpha(0F).duration = 250L
        findViewById<ImageView>(R.id.firstSplashScreenImageView).animate().setListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<ImageView>(R.id.firstSplashScreenImageView).visibility = View.GONE
            }
        })
        // The second image starts transparent and visible, then fades in over the same 250 ms,
        // which gives a cross-fade.
        findViewById<ImageView>(R.id.secondSplashScreenImageView).alpha = 0F
        findViewById<ImageView>(R.id.secondSplashScreenImageView).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.secondSplashScreenImageView).animate().alpha(1F).duration = 250L
        // Clearing the listener on this view's animator stops any earlier listener from firing
        // when the fade-in ends.
        findViewById<ImageView>(R.id.secondSplashScreenImageView).animate().setListener(null)
    }
}
