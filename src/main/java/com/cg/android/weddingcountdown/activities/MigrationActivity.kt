/*
 * Hosts the migration screen, with the logic kept in MigrationPresenter. The activity passes its
 * onCreate and onResume callbacks to the presenter, along with the outcome of the gallery read
 * permission request. The presenter then calls notifyViewStartStartActivity to move on to
 * MainActivity. The presenter is built in onCreate, which runs before any onResume or permission
 * callback uses it.
 */
package com.cg.android.weddingcountdown.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cg.android.weddingcountdown.R
import com.cg.android.weddingcountdown.presenters.MigrationPresenter
import com.galbetra.familyorganizer.Managers.PermissionManager

class MigrationActivity : AppCompatActivity() {

    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: MigrationPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cg.android.weddingcountdown.R.layout.activity_migration)
        presenter = MigrationPresenter(this)
        presenter.notifyPresenterOfOnCreate()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
    }

    override fun onResume() {
        super.onResume()
        presenter.notifyPresenterOfOnResumeComplete()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PermissionManager.PERMISSION_REQUEST_CODE_READ_GALLERY) {
            // firstOrNull yields null when the request was cancelled and grantResults is empty,
            // which matches neither branch, so the presenter hears nothing.
            when (grantResults.firstOrNull()) {
                PackageManager.PERMISSION_GRANTED -> {
                    presenter.notifyPresenterOfReadPermissionGranted()
                }
                PackageManager.PERMISSION_DENIED -> {
                    presenter.notifyPresenterOfReadPermissionDenied()
                }
            }
        }
    }

    fun notifyViewStartStartActivity() {
        // Finishing before starting MainActivity keeps this screen off the back stack, so Back
        // from MainActivity does not return here.
        finish()
        val intent = Intent(this@MigrationActivity, MainActivity::class.java)
        startActivity(intent)
        // MainActivity fades in, and 0 means no exit animation for this screen.
        overridePendingTransition(R.anim.fade_in_short, 0)
    }
}
