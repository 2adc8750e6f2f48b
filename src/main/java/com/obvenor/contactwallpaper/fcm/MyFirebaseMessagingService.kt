/*
 * Handles Firebase Cloud Messaging callbacks. A message with a data payload enqueues a one-time
 * MyWorker job. A message with a notification payload is shown as a local notification that opens
 * MainActivity, and one message can trigger both. A refreshed token is logged and passed to
 * AppsFlyer for uninstall tracking. No state is kept between calls.
 */
package com.obvenor.contactwallpaper.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.appsflyer.AppsFlyerLib
import com.core.adslib.sdk.nonecopy.AdsTestUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.activity.MainActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AdsTestUtils.logs(TAG, "From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            AdsTestUtils.logs(TAG, "Message data payload: " + remoteMessage.data)

            // Each data message enqueues its own independent request, so repeated messages queue
            // repeated jobs.
            scheduleWorker()
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let { notification ->
            val body = notification.body!!
            // The notification must carry a body, because the !! throws a NullPointerException
            // when body is null.
            showNotification(body)
            AdsTestUtils.logs(TAG, "Message Notification Body: " + notification.body)
        }
    }

    private fun scheduleWorker() {
        val work = OneTimeWorkRequest.Builder(MyWorker::class.java)
            .build()
        // The chain holds a single request with no constraints, so WorkManager may run it as soon
        // as it is enqueued.
        WorkManager.getInstance(this).beginWith(work).enqueue()
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        AdsTestUtils.logs(TAG, "Refreshed token: $token")
        // This call only writes the token to the log; AppsFlyer is the only place the token goes.
        sendRegistrationTokenToServer(token)
        AppsFlyerLib.getInstance().updateServerUninstallToken(
            applicationContext,
            token
        )
    }

    private fun sendRegistrationTokenToServer(token: String) {
        AdsTestUtils.logs(TAG, "sendRegistrationTokenToServer($token)")
    }

    private fun showNotification(message: String) {
        val sdk = Build.VERSION.SDK_INT
        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is already in the task, the activities above it are cleared rather than
        // a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this PendingIntent fire once, and request code 0 makes every
        // notification share the same PendingIntent slot.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setContentTitle(getString(R.string.app_name))
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(defaultSound)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (sdk >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT,
            )
            notificationManager.createNotificationChannel(channel)
        }

        // Id 0 is fixed, so each new notification replaces the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
