package com.cg.android.weddingcountdown

import com.couchbase.lite.stub.SyncServer
import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import servers.GalleryServer

/**
 * Starts the gallery and sync server replacements of stubs/ on 127.0.0.1 before any test (and so
 * before the first StartApp.onCreate), and points the app's settings at them.
 */
class LocalServers : RunListener() {
    override fun testRunStarted(description: Description?) {
        start()
    }

    companion object {
        @Synchronized
        fun start() {
            if (System.getProperty("countdown.gallery.url") != null) return
            val gallery = GalleryServer()
            gallery.start(0)
            System.setProperty("countdown.gallery.url", gallery.baseUrl)
            val sync = SyncServer()
            sync.start(0)
            System.setProperty("countdown.sync.url", sync.url("family_organizer"))
        }
    }
}
