/*
 * Loads the device's calendars in an Anko background block, then on the UI thread dismisses the
 * fragment's progress dialog and, if a list came back, shows a dialog listing them. Picking a
 * calendar closes that dialog, shows a fresh progress dialog and passes the calendar's id to the
 * fragment's AddCalenderEvent, which continues the flow.
 */
package com.A2B.Travel.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import com.A2B.Travel.R
import com.A2B.Travel.adapter.CalenderAccountAdapter
import com.A2B.Travel.util.CalenderUtil
import com.A2B.Travel.util.ProgressDialogUtils
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class GetCalenderAccountTask(
        private val fragment: UpComingTripsFragment,
        private val context: Context?
) : (AnkoAsyncContext<UpComingTripsFragment>) -> Unit {
    @SuppressLint("InflateParams")
    override fun invoke(asyncContext: AnkoAsyncContext<UpComingTripsFragment>) {
        // The calendar query runs off the UI thread; only the view work below runs inside
        // uiThread.
        val arrayList = CalenderUtil.getCalendars(context)

        asyncContext.uiThread {
            fragment.progressDialog?.dismiss()
            // On a null list nothing is shown beyond dismissing the progress dialog.
            if (arrayList != null) {
                val dialog = Dialog(context, R.style.DialogTheme)
                val inflater = LayoutInflater.from(context)
                // Inflated with no parent, which the lint suppression covers; setContentView makes
                // the dialog its container.
                val dialogView = inflater.inflate(R.layout.dialog_calender_acc_selection, null)
                val recyclerViewCalenderAccount =
                        dialogView.findViewById<RecyclerView>(R.id.recyclerviewCalenderAcc)
                val adapter = CalenderAccountAdapter(dialog, arrayList,
                        object : CalenderAccountAdapter.CalenderAccountSelectionListener {
                            override fun onAccountSelected(dialog: Dialog, myCalendar: CalenderUtil.MyCalendar) {
                                dialog.dismiss()
                                // Stored on the fragment so that the add-event step can dismiss it
                                // when it finishes.
                                fragment.progressDialog = ProgressDialogUtils.showProgressDialog(context, "", "loading", false)
                                val calenderId = myCalendar.id!!
                                fragment.AddCalenderEvent(context!!, calenderId)
                            }
                        })
                recyclerViewCalenderAccount.adapter = adapter

                dialog.setContentView(dialogView)
                dialog.show()
            }
        }
    }
}
