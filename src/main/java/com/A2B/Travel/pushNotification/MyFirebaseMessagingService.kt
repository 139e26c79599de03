/*
 * Receives Firebase Cloud Messaging events: a refreshed registration token is stored in
 * preferences, and each incoming message is logged and then turned into a system notification that
 * opens MainActivity with the message's trip id. Every call to onMessageReceived hands the message
 * to sendNotification after logging, whether or not logging threw. sendNotification creates the
 * channel, builds a PendingIntent keyed by the trip, wakes the screen briefly and then posts the
 * notification.
 */
package com.A2B.Travel.pushNotification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.PowerManager
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.A2B.Travel.MainActivity
import com.A2B.Travel.R
import com.A2B.Travel.util.MyAppPreferenceUtils
import com.A2B.Travel.util.acquire
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {
    val ANDROID_CHANNEL_ID: String = "t.com.a2bairporttravel.ANDROID"
    val ANDROID_CHANNEL_NAME: String = "ANDROID CHANNEL"
    override fun onNewToken(newToken: String?) {
        super.onNewToken(newToken)
        // The saved token is the one FirebaseInstanceId currently reports, and the !! throws if it
        // is null.
        MyAppPreferenceUtils.savePushToken(this.applicationContext, FirebaseInstanceId.getInstance().token!!)

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)


        // The logging is wrapped because notification!! and body!! throw for data-only messages.
        // The exception is caught and logged, so the notification below is still sent.
        try {

            Log.d("MyFirebaseMessagingServ", "onMessageReceived : " + remoteMessage + " ")
            Log.i("FirebaseMessagingSrvice", "onMessageReceived: " + remoteMessage.notification!!.body!!)
            Log.i("FirebaseMessagingSrvice", "onMessageReceived: " + remoteMessage.data.toString())
            Log.i("FirebaseMessagingSrvice", "onMessageReceivedData: " + remoteMessage.data.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("MyFirebaseMessagingServ", "onMessageReceived : " + e + " ")
        }

        sendNotification(remoteMessage)

    }



    private fun sendNotification(messageData: RemoteMessage) {
        val intent = Intent(this, MainActivity::class.java)
        // A message without nTripId yields the text "null" here, since toString() on a null value
        // returns that string.
        intent.putExtra("notificationData", messageData.data["nTripId"].toString())

        // The badge count is read when it is numeric; a missing or other value is skipped
        messageData.data["nBadge"]?.toIntOrNull()

        // The request code follows the trip, so each trip's notification keeps its own extras.
        // With FLAG_UPDATE_CURRENT, a newer message for the same trip refreshes them.
        val pendingIntent = PendingIntent
                .getActivity(applicationContext, messageData.data["nTripId"].toString().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O. Creating a channel that already exists does not
        // change its importance or sound, so edits to these settings never reach devices that
        // already have the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, importance)
            notificationChannel.setShowBadge(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // For a data-only message the body is null, which leaves the notification with only the
        // app-name title.
        val notificationBuilder = NotificationCompat.Builder(this, ANDROID_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_a2b)
                .setContentTitle(resources.getString(R.string.app_name))
                .setContentText(messageData.notification?.body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setChannelId(ANDROID_CHANNEL_ID)
                .setContentIntent(pendingIntent)


        // The screen is lit for at most 5000 ms, and the timed acquire releases the lock by
        // itself.
        val pm = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "TAG:tag")
        wl.acquire(5000)
        val notification = notificationBuilder.build()
        // nextInt(8999) returns 0 to 8998, so ids fall in 1000..9998. Each message thus usually
        // gets a fresh id and stacks instead of replacing the previous notification.
        notificationManager.notify(Random().nextInt(8999) + 1000, notification)


    }


}
