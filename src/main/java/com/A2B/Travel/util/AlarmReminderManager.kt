/*
 * Schedules and cancels the AlarmManager alarms that deliver broadcasts to AlarmReceiver: a
 * one-off exact alarm for a trip, a weekly alarm on a given weekday and a daily alarm. Alarms are
 * identified by their PendingIntent request code, so scheduling with a used code replaces the
 * earlier alarm, and deActivateAlarms cancels by code. Only the exact alarm attaches the trip
 * extras alongside the request code.
 */
package com.A2B.Travel.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import java.util.Calendar

object AlarmReminderManager {

        fun setExactAlarmForParticularDay(context: Context, timeStamp: Long, requestCode: Int, id: String, tripId: String, tripTime: String) {


            // Any alarm under this request code is cancelled first. timeStamp is wall-clock
            // milliseconds since the epoch, and RTC_WAKEUP wakes the device when that time passes.
            deActivateAlarms(context, requestCode)
            Log.i("AlarmReminderManager", "setExactAlarmForParticularDay : $timeStamp ")
            val alarmIntent = Intent(context, AlarmReceiver::class.java)
            alarmIntent.putExtra(Const.KEY_NOTIFICATION_TITLE, requestCode)
            alarmIntent.putExtra(Const.KEY_TRIPID, id)
            alarmIntent.putExtra(Const.KEY_NOTIFICATION_TRIPID, tripId)
            alarmIntent.putExtra(Const.KEY_NOTIFICATION_TRIPTIME, tripTime)
            val pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeStamp, pendingIntent)

        }

        fun setRepeatingAlarmForParticularDay(context: Context, dayOfWeek: Int, hour: Int, min: Int, requestCode: Int) {
            val alarmCalendar = Calendar.getInstance()
            // dayOfWeek counts from 0 for Sunday, so 1 becomes Calendar value 2, which is Monday.
            // The date stays within the current week: on a Wednesday, a Monday 09:00 target is in
            // the past, and the branch below adds 7 days.
            alarmCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek + 1)

            alarmCalendar.set(Calendar.HOUR_OF_DAY, hour)
            alarmCalendar.set(Calendar.MINUTE, min)
            alarmCalendar.set(Calendar.SECOND, 0)
            alarmCalendar.set(Calendar.MILLISECOND, 0)
            if (alarmCalendar.timeInMillis < System.currentTimeMillis()) {
                alarmCalendar.add(Calendar.DAY_OF_YEAR, 7)
                val alarmIntent = Intent(context, AlarmReceiver::class.java)
                alarmIntent.putExtra(Const.KEY_NOTIFICATION_TITLE, requestCode)
                // This PendingIntent is keyed by dayOfWeek, not requestCode. A second call for the
                // same weekday therefore replaces the first, and requestCode travels only as an
                // extra.
                val pendingIntent = PendingIntent.getBroadcast(context, dayOfWeek, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // The period is 604,800,000 ms, which is one week. From API 19, repeating alarms
                // are inexact and may fire late.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.timeInMillis, 7 * 24 * 60 * 60 * 1000L, pendingIntent)
            } else {
                val alarmIntent = Intent(context, AlarmReceiver::class.java)
                alarmIntent.putExtra(Const.KEY_NOTIFICATION_TITLE, requestCode)
                val pendingIntent = PendingIntent.getBroadcast(context, dayOfWeek, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.timeInMillis, 7 * 24 * 60 * 60 * 1000L, pendingIntent)
            }
        }

        fun setAlarmForEveryday(context: Context, hour: Int, min: Int, requestCode: Int) {

            val alarmCalendar = Calendar.getInstance()
            val now = Calendar.getInstance()

            alarmCalendar.set(Calendar.HOUR_OF_DAY, hour)
            alarmCalendar.set(Calendar.MINUTE, min)
            alarmCalendar.set(Calendar.SECOND, 0)
            alarmCalendar.set(Calendar.MILLISECOND, 0)
            // If the time has already passed today, the first alarm moves to tomorrow. At 18:00, a
            // 09:30 request starts at 09:30 the next day and then repeats every 86,400,000 ms.
            if (now.after(alarmCalendar)) {
                alarmCalendar.add(Calendar.DATE, 1)
            }

            val alarmIntent = Intent(context, AlarmReceiver::class.java)
            alarmIntent.putExtra(Const.KEY_NOTIFICATION_TITLE, requestCode)
            alarmIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES

            val pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.timeInMillis, (24 * 60 * 60 * 1000).toLong(), pendingIntent)


        }

        fun deActivateAlarms(context: Context, requestCode: Int) {
            val intent = Intent(context, AlarmReceiver::class.java)
            // PendingIntent matching ignores extras, so this bare intent finds the alarm set for
            // the same receiver and request code, whatever extras that alarm carried.
            val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            manager.cancel(pendingIntent)

        }
}
