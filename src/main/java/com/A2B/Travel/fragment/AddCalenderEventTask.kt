/*
 * Runs in an Anko background block to insert one calendar event for the fragment's trip into the
 * chosen calendar and store the result in a shared reference. On the UI thread it then dismisses
 * the progress dialog and reports the result by toast.
 */
package com.A2B.Travel.fragment

import android.widget.Toast
import com.A2B.Travel.util.CalenderUtil
import com.A2B.Travel.util.DateTimeUtils
import java.util.Calendar
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class AddCalenderEventTask(
        private val fragment: UpComingTripsFragment,
        private val calenderId: String,
        private val isEventsAddedSuccessfully: Ref.ObjectRef<Boolean?>
) : (AnkoAsyncContext<UpComingTripsFragment>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<UpComingTripsFragment>) {
        val beginTime = Calendar.getInstance()
        beginTime.set(Calendar.HOUR_OF_DAY, 20)
        val startTime = DateTimeUtils.gettimeStamp(fragment.timedate, "yyyy-MM-dd HH:mm:ss")
        val endTime = Calendar.getInstance()
        // The end is one hour after the parsed start, so a start of 09:30 gives an end of 10:30.
        // Calendar.add rolls over into the next day past midnight.
        endTime.timeInMillis = startTime
        endTime.add(Calendar.HOUR_OF_DAY, 1)
        val endTimeInMilliSec = endTime.timeInMillis
        // The flag is written only for a nonzero start; otherwise the toast reflects whatever
        // value the caller left in it.
        if (startTime != 0L) {
            val calenderEvent = CalenderUtil.CalenderEvent(calenderId, startTime, endTimeInMilliSec, fragment.eventTitle,
                    fragment.eventDescription, fragment.acceptedpickup, false)
            isEventsAddedSuccessfully.element = CalenderUtil.addCalenderEvent(fragment.activity, calenderEvent)
        }

        asyncContext.uiThread {
            fragment.progressDialog?.dismiss()
            if (isEventsAddedSuccessfully.element!!) {
                Toast.makeText(fragment.activity, "Events added successfully!", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(fragment.activity, "Events adding failed!", Toast.LENGTH_LONG).show()
            }

        }
    }
}
