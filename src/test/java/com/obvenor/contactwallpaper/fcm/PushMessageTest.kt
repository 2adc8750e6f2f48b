/*
 * Feeds messages straight into MyFirebaseMessagingService's callbacks and checks what each kind
 * leads to. A bundle with FCM notification keys must post exactly one notification that opens
 * Main; a bundle with only data keys must enqueue MyWorker through WorkManager; a new token must
 * be handed to AppsFlyer, which saves it in its own shared preferences.
 */
package com.obvenor.contactwallpaper.fcm

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.obvenor.contactwallpaper.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {

    @Test
    fun notificationMessageIsShownAndOpensMain() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "sender")
            // Keys prefixed "gcm.n." mark the bundle as a notification message carrying this body.
            putString("gcm.n.body", "New photos are ready")
        }))
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails if none or more than one notification was posted.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("New photos are ready", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun dataMessageRunsTheWorker() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // With no "gcm.n." keys the bundle is a data message.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("photos", "ready") }))
        // Work is looked up by the tag WorkManager gives it, the worker's class name; single()
        // fails if it was enqueued more than once.
        val work = { WorkManager.getInstance(app).getWorkInfosByTag(MyWorker::class.java.name).get().single().state }
        // The worker runs on a background executor, so the state is polled up to 50 times at 100
        // ms, about 5 s, with the main looper idled in between.
        for (i in 1..50) {
            if (work() == WorkInfo.State.SUCCEEDED) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        assertEquals(WorkInfo.State.SUCCEEDED, work())
    }

    // AppsFlyer keeps the first app it meets for the rest of the run; a config that no other test
    // shares gives this test a sandbox of its own, where that first app is this test's.
    @Test
    @Config(instrumentedPackages = ["com.appsflyer"])
    fun newTokenGoesToAppsFlyer() {
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("token-1")
        // AppsFlyer stores the token under afUninstallToken in its own preferences file.
        assertEquals("token-1", RuntimeEnvironment.getApplication().getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE)
            .getString("afUninstallToken", null))
    }
}
