package com.cg.android.weddingcountdown

import android.content.ComponentName
import android.content.Intent
import android.app.Application
import com.cg.android.weddingcountdown.service.CountdownService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the Android host does for the app that Robolectric leaves to the test. */
object TestHost {
    /** A bindService to CountdownService gets the real service's binder, as on a device. */
    fun serveCountdownServiceBinding() {
        val app: Application = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(CountdownService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, CountdownService::class.java), service.onBind(Intent(app, CountdownService::class.java)))
    }
}
