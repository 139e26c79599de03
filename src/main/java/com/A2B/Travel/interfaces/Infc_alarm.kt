/*
 * Callback for setting an alarm from an id, trip id and time.
 */
package com.A2B.Travel.interfaces

interface Infc_alarm {
    fun setAlarm(id: String, tripid: String, time: String)
}
