/*
 * Handles the trip-reminder broadcasts scheduled by AlarmReminderManager. When an intent carries
 * the request code, trip title, trip time and trip id extras, the receiver drops the matching
 * saved alarm entry and shows a reminder that opens MainActivity for that trip. The Int request
 * code sent under KEY_NOTIFICATION_TITLE links the stored alarm list, the PendingIntent, the
 * notification group and the notification tag.
 */
package com.A2B.Travel.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.A2B.Travel.MainActivity
import com.A2B.Travel.R
import com.A2B.Travel.api.RetrofitWebServiceUtils
import kotlin.random.Random

class AlarmReceiver : BroadcastReceiver() {

    var channelId: String = "A2BAirportTripNotification"

    var channelName: String = "A2BAirportTrip"


    override fun onReceive(context: Context, intent: Intent) {
        // All four extras must be present, and an intent lacking any of them shows nothing.
        // KEY_NOTIFICATION_TITLE holds an Int request code, while KEY_NOTIFICATION_TRIPID carries
        // the text used as the title.
        if (null != intent.extras) {
            if (intent.extras!!.containsKey(Const.KEY_NOTIFICATION_TITLE)) {
                if (intent.extras!!.containsKey(Const.KEY_NOTIFICATION_TRIPID)) {
                    if (intent.extras!!.containsKey(Const.KEY_NOTIFICATION_TRIPTIME)) {
                        if (intent.extras!!.containsKey(Const.KEY_TRIPID)) {
                            val requestCode: Int = intent.extras!!.getInt(Const.KEY_NOTIFICATION_TITLE)
                            sendNotification(context, requestCode, intent.extras!!.getString(Const.KEY_NOTIFICATION_TRIPID)!!, intent.extras!!.getString(Const.KEY_NOTIFICATION_TRIPTIME)!!, intent.extras!!.getString(Const.KEY_TRIPID))
                        }

                    }
                }
            }


        }
    }


    private fun sendNotification(context: Context, notificationFor: Int, tripId: String, tripTime: String, id: String) {
        Log.d("tag",  "alarm test")
        val mAlarmBeanList = MyAppPreferenceUtils.getAlarmList(context)

        // Only the first entry with a matching request code is removed. The break is needed
        // because the index range was fixed before removal, so going on would read past the
        // shortened list.
        if (mAlarmBeanList.size != 0) {
            for (i in 0 until mAlarmBeanList.size) {
                if (mAlarmBeanList[i].tripAlarmReqCode == notificationFor) {
                    mAlarmBeanList.removeAt(i)
                    MyAppPreferenceUtils.saveAlarmList(context, mAlarmBeanList)
                    break
                }
            }
        }
        RetrofitWebServiceUtils.init(context)
        val notificationIntent = Intent(context, MainActivity::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        notificationIntent.putExtra(Const.KEY_FROM_NOTIFICATION, "1")
        notificationIntent.putExtra(Const.KEY_TRIPID, id)

        // The request code keys the PendingIntent, so each reminder keeps its own KEY_TRIPID
        // extra. With FLAG_UPDATE_CURRENT, a later alarm with the same code refreshes that extra.
        val contentIntent = PendingIntent.getActivity(context, notificationFor, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // From Android O the channel sound is the one that plays, and the builder's sound is
        // ignored. An existing channel keeps its first sound and importance, so changes here do
        // not reach devices that already have the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val notificationChannel = NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build()

            notificationChannel.setSound(Uri.parse("android.resource://" + context.packageName + "/" + R.raw.alarm), audioAttributes)

            manager.createNotificationChannel(notificationChannel)
        }

        // The InboxStyle puts a fixed line and tripTime under the tripId title. The setSound call
        // on the builder applies only below Android O.
        val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification_a2b)
                .setContentTitle(tripId)
                .setAutoCancel(true)
                .setGroup(notificationFor.toString())
                .setColor(Color.parseColor("#CE2009"))
                .setChannelId(channelId)
                .setStyle(NotificationCompat.InboxStyle()
                        .addLine("Your new trip will begin soon")
                        .addLine(tripTime))
                .setSound(Uri.parse("android.resource://" + context.packageName + "/" + R.raw.alarm))
                .setContentIntent(contentIntent)

        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "TAG:tag")

        // The screen lights for at most 5000 ms, and the lock's own timeout releases it.
        wl.acquire(5000)

        val notification = builder.build()

        // The generator is seeded with a fixed value and built anew on each call, so nextInt()
        // returns the same id every time. The tag, which is the request code, therefore tells
        // notifications apart, and a second alarm for the same code replaces the one shown.
        val random = Random(1000)
        manager.notify(
                notificationFor.toString(),
                random.nextInt(),
                notification
        )
    }
}
