/*
 * Shows the pending trips fetched from the web service and lets the user open a trip's details,
 * accept a trip, or set a reminder alarm before it. getPendingTrip fills two parallel lists for
 * the adapter, and the adapter is given this fragment as the listener that receives getDetail,
 * tripAccept and setAlarm. Accepting a trip copies its time, pickup and calendar text into fields
 * and removes its row. Once calendar permission is held, it then runs addTripGoogleCalender,
 * getCalenderAccount and AddCalenderEvent to write an event into a calendar the user picks. Alarms
 * are kept as a list in preferences, keyed by trip id, and scheduled through AlarmReminderManager.
 */
package com.A2B.Travel.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.A2B.Travel.PendingActivity
import com.A2B.Travel.R
import com.A2B.Travel.adapter.Adpt_pending_trip
import com.A2B.Travel.adapter.CalenderAccountAdapter
import com.A2B.Travel.api.RetrofitWebServiceUtils
import com.A2B.Travel.api.WebServiceResponseHandler
import com.A2B.Travel.interfaces.Infc_alarm
import com.A2B.Travel.interfaces.Infc_trip_detail
import com.A2B.Travel.newModel.AlarmDataBean
import com.A2B.Travel.newModel.SaveAlarmBean
import com.A2B.Travel.newModel.getTripDetailBean
import com.A2B.Travel.newModel.getUpcomingTripBean
import com.A2B.Travel.util.AlarmReminderManager
import com.A2B.Travel.util.CalenderUtil
import com.A2B.Travel.util.Const
import com.A2B.Travel.util.DateTimeUtils
import com.A2B.Travel.util.FragmentUtils
import com.A2B.Travel.util.MyAppPreferenceUtils
import com.A2B.Travel.util.PermissionUtils
import com.A2B.Travel.util.ProgressDialogUtils
import com.A2B.Travel.util.SnackBarutils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import java.util.Calendar
import java.util.Date

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import retrofit2.Call

/**
 * The host activity must be a PendingActivity, because every session-expiry, permission and
 * detail-opening path casts activity to it.
 */
class PendingFragment : Fragment(), Infc_trip_detail, Infc_alarm, View.OnClickListener {

    override fun onClick(p0: View?) {
    }

     /**
      * Holds the last trip detail parsed in getTripDetailProcess, which is then put into the
      * arguments of the PendingDetailFragment that gets opened.
      */
     var getTripDetail: getTripDetailBean? = null

     /**
      * Set to true when the settings dialog for a never-ask-again permission is shown, and set
      * back to false when onActivityResult sees REQUEST_PERMISSION_SETTING.
      */
     var isGoSettingMenu = false
     var pendingTripAdapter: Adpt_pending_trip? = null
     /**
      * One progress dialog reference is shared by the list load and the calendar steps. Each step
      * overwrites it when it shows a new dialog and dismisses whatever it holds at that time.
      */
     var progressDialog: ProgressDialog? = null
     /**
      * Position of the trip being accepted, as sent by the adapter; acceptTripProcess removes the
      * row only when this is not blank.
      */
     var openDetailPos: String = ""

    /**
     * Trips from the last list load, indexed by the pos values the adapter sends back.
     */
    var getPendingList:  ArrayList<getUpcomingTripBean> = ArrayList()

    /**
     * Parallel to getPendingList: entry i is the display text for the time of getPendingList[i].
     * Both lists must therefore be cleared, filled and trimmed together.
     */
    val datetimeList = ArrayList<String>()

    /**
     * Alarm records read from preferences in setAlarm, changed by the alarm dialog, then saved
     * back. Each record pairs a trip id with the chosen radio index and the alarm's request code.
     */
    var saveAlarmList: ArrayList<SaveAlarmBean> = ArrayList()
    /**
     * Request code for the calendar permission request; onRequestPermissionsResult reacts only to
     * this code.
     */
    val REQUEST_CALENDER: Int = 351
    /**
     * permisionName and requiredPremision record which permission sent the user to settings, so
     * onActivityResult can check it again and reuse the reason text.
     */
    var permisionName: String = ""
    var requiredPremision: String = ""

    val REQUEST_PERMISSION_SETTING = 352
    /**
     * eventTitle, eventDescription, timedate and acceptedpickup are copied from the accepted trip
     * before its row is removed. The calendar event is built later, possibly after a permission
     * prompt, when pos no longer points at that trip.
     */
    var eventTitle: String = ""
    var eventDescription: String = ""
    var timedate: String = ""
    var acceptedtripId =""
    var acceptedtime =""
    var acceptedpickup =""
    var accepteddropoff =""

    /**
     * Kept so onDestroyView can cancel the list request.
     */
    var apiPandingTripcall: Call<WebServiceResponseHandler.ResponseBody>? = null


    /**
     * Opens the detail screen for a trip. pos is not used here, and nothing happens once the
     * fragment is detached and context is null.
     */
    override fun getDetail(tripId: String, pos: String) {
        if (context != null) {
            getTripDetailProcess(context!!, tripId)
        }
    }

    /**
     * Stores pos before the request is sent, so the success handler knows a row should be removed.
     */
    override fun tripAccept(tripno: String, pos: String) {
        this.openDetailPos = pos
        if (context != null) {
            acceptTripProcess(context!!, tripno, pos)
        }
    }
    
    /**
     * Reloads the saved alarms and looks for the first record with this trip id. When one is
     * found, its radio index preselects the dialog, and its list index lets the dialog update that
     * record instead of adding a new one. Both values stay -1 for a trip with no alarm yet.
     */
    override fun setAlarm(id: String, tripid: String, time: String) {
        if (context != null) {
            saveAlarmList = MyAppPreferenceUtils.getAlarmList(context!!)
            var saveListItemMatchPosition = -1
            var alarmSetPosition = -1

            if (saveAlarmList.size != 0) {

                for (i in saveAlarmList.indices) {
                    if (saveAlarmList[i].tripid == tripid) {
                        saveListItemMatchPosition = i
                        alarmSetPosition = saveAlarmList[i].alarmPosition
                        break
                    }
                }
            }

            showAlarmDialog(context!!, time, id, tripid, alarmSetPosition, saveListItemMatchPosition)
        }

    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pending, container, false)
    }

    /**
     * Lets the user choose how long before the trip the alarm fires. The dialog takes 60% of the
     * display height and 65% of its width, so on a 1080x1920 display it is 1152 pixels high and
     * 702 wide.
     */
    private fun showAlarmDialog(context: Context, time: String, id: String, tripId: String, selectedalarm: Int, saveListItemMatchPosition: Int) {

        var selectedValue = "10 min"
        var selctedAlarmId: Int = -1

        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_alarm)
        dialog.setCancelable(false)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val window = dialog.window
        val display = activity!!.windowManager.defaultDisplay
        val wlp = window.attributes
        wlp.height = (display.height * 0.6).toInt()
        wlp.width = (display.width * 0.65).toInt()
        window.attributes = wlp

        val group = dialog.findViewById<RadioGroup>(R.id.radiogroup)
        val tvOk = dialog.findViewById<TextView>(R.id.tv_ok)
        val imgClose = dialog.findViewById<ImageView>(R.id.img_close_alarm)

        // The index in this list equals the radio button id set below, so data[selctedAlarmId].min
        // gives the chosen lead time in minutes.
        val data = ArrayList<AlarmDataBean>()
        data.add(AlarmDataBean("10 Min", 10))
        data.add(AlarmDataBean("15 Min", 15))
        data.add(AlarmDataBean("20 Min", 20))
        data.add(AlarmDataBean("25 Min", 25))
        data.add(AlarmDataBean("30 Min", 30))
        data.add(AlarmDataBean("35 Min", 35))
        data.add(AlarmDataBean("1 Hour", 60))
        data.add(AlarmDataBean("2 Hour", 120))

        // The buttons live in this inner RadioGroup, which keeps only one of them checked. The
        // outer group from the layout only hosts it, and its check call still finds the buttons by
        // id among its descendants.
        val ll = RadioGroup(context)
        ll.orientation = LinearLayout.VERTICAL

        // Covers indices 0 to 7, one per entry in data; adding an entry means raising this range
        // too.
        for (i in 0..7) {
            val radioButton = RadioButton(context)
            // it is require beacuse get selected radiobutton id as per item position
            radioButton.id = i

            Log.d("radioButton", "radioButton ${i} ${radioButton.id}")

            radioButton.text = data[i].name
            radioButton.setOnCheckedChangeListener { compoundButton, b ->
                if (b) {
                    selectedValue = compoundButton.text.toString()
                    selctedAlarmId = radioButton.id
                }
            }
            ll.addView(radioButton)
        }
        group.addView(ll)

        // A trip with no saved alarm starts on 10 Min; otherwise the saved index is restored.
        // Checking a button runs its listener, which sets selctedAlarmId, so OK reads a valid
        // index rather than the initial -1.
        if (selectedalarm == -1) {
            group.check(0)
        } else {
            group.check(selectedalarm)
        }

        // Works out the alarm time by subtracting the lead time from the trip time. For a trip at
        // 14:30 with 15 Min chosen, mills is the trip time minus 900000 ms, which is 14:15. If
        // that moment has already passed, nothing is saved and a snackbar is shown instead.
        tvOk.setOnClickListener {
            Log.d("alarm", selectedValue)
            Log.d("alarm", "min ${data[selctedAlarmId].min}")

            dialog.dismiss()
            val triptime = DateTimeUtils.getDateFromString(time)
            val mills = (triptime.time) - (data[selctedAlarmId].min * 60 * 1000)
            if (System.currentTimeMillis() < mills) {
                Log.d("alarm", "timeStamp$mills")

                // The first saved alarm uses request code 1. After that, each new alarm takes the
                // previously stored code plus one, so every scheduled alarm gets its own code. A
                // trip with a saved alarm keeps its code, so its earlier alarm is replaced.
                val req_code = if (saveListItemMatchPosition != -1) {
                    saveAlarmList[saveListItemMatchPosition].tripAlarmReqCode
                } else if (saveAlarmList.size != 0) {
                    MyAppPreferenceUtils.getPreviousAlarmReqCode(context) + 1
                } else {
                    1
                }

                // Only a trip without a record gets a new request code and a new record, and that
                // code is stored so the next new alarm can add one to it. An existing record only
                // receives the new radio index.
                if (saveListItemMatchPosition == -1) {
                    MyAppPreferenceUtils.setCurrentAlarmReqCode(context, req_code)
                    saveAlarmList.add(SaveAlarmBean(tripId, selctedAlarmId, req_code))
                } else {
                    saveAlarmList[saveListItemMatchPosition].alarmPosition = selctedAlarmId
                }
                MyAppPreferenceUtils.saveAlarmList(context, saveAlarmList)
                AlarmReminderManager.setExactAlarmForParticularDay(context, mills, req_code, id, tripId, time)
            } else {
                // The error goes into the ll_pending layout of this fragment's view, so the view
                // must still exist when OK is pressed.
                val linearLayout = view!!.findViewById<LinearLayout>(R.id.ll_pending)
                SnackBarutils.error(context, linearLayout, "Can not set an alarm")

            }
        }
        imgClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()

    }


    /**
     * Loads the list each time the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getPendingTrip(context!!)
    }

    /**
     * Shows a non-cancellable loading dialog and starts the list request, keeping the returned
     * Call in apiPandingTripcall. Every handler dismisses the dialog before doing anything else.
     */
    private fun getPendingTrip(context: Context) {
        progressDialog = ProgressDialogUtils.showProgressDialog(context, "",
                context.getString(R.string.text_loading), false)
        apiPandingTripcall = RetrofitWebServiceUtils.apiGetallTripList(object : WebServiceResponseHandler.DataHandler {
            // An expired session logs the user out through the host PendingActivity.
            override fun onSessionExpired() {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
                (activity as PendingActivity).logout()
            }

            override fun onSuccess(data: JsonElement, message: String) {
                progressDialog?.dismiss()

                // The parsed trips replace getPendingList, and datetimeList is refilled in the
                // same order. Index i in both lists therefore always describes the same trip,
                // and the adapter receives both lists.
                getPendingList.clear()
                datetimeList.clear()
                getPendingList.addAll(Gson().fromJson<ArrayList<getUpcomingTripBean>>(data, object : TypeToken<ArrayList<getUpcomingTripBean>>() {}.type))
                for (i in 0 until getPendingList.size) {
                    // Each trip time arrives as yyyy-MM-dd HH:mm:ss, and its day is compared with
                    // today's day as dd-MM-yyyy strings. A trip at 14:30:00 today is shown as
                    // Today,14:30; on any other day it is shown as its dd-MM-yyyy date followed by
                    // 14:30.
                    val outpuDatertime = DateTimeUtils.convertDateFormat(getPendingList[i].dTripDateTime, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy")
                    val today = Date().toString()
                    // Today's date is obtained by parsing the text of Date() with this pattern and
                    // reformatting it. It is worked out again for every trip in the loop.
                    val currentdate = DateTimeUtils.convertDateFormat(today, "E MMM dd hh:mm:ss Z yyyy", "dd-MM-yyyy")
                    if (outpuDatertime == currentdate) {
                        datetimeList.add("Today," + DateTimeUtils.convertDateFormat(getPendingList[i].dTripDateTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"))
                    } else {
                        datetimeList.add(DateTimeUtils.convertDateFormat(getPendingList[i].dTripDateTime, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm"))
                    }

                }

                // A successful load always hides the empty-state image and shows the list with a
                // new adapter, whatever its size. The image comes back only in acceptTripProcess,
                // when the last trip is removed.
                view!!.findViewById<ImageView>(R.id.img_no_pending_trip).visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.rvPendingTrip).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.rvPendingTrip).layoutManager = LinearLayoutManager(this@PendingFragment.context)
                pendingTripAdapter = Adpt_pending_trip(this@PendingFragment.context!!, getPendingList, this@PendingFragment, this@PendingFragment, datetimeList)
                view!!.findViewById<RecyclerView>(R.id.rvPendingTrip).adapter = pendingTripAdapter
            }

            // Failures and a missing connection leave both lists as they were and show a snackbar
            // in ll_pending.
            override fun onFailure(data: String) {
                progressDialog?.dismiss()
                val linearLayout = view!!.findViewById<LinearLayout>(R.id.ll_pending)
                SnackBarutils.error(context, linearLayout, data)

            }

            override fun noInternetConnection() {
                progressDialog?.dismiss()
                val linearLayout = view!!.findViewById<LinearLayout>(R.id.ll_pending)
                SnackBarutils.warning(context, linearLayout, getString(R.string.text_no_internet))
            }
        })
    }

    /**
     * Sends the accept status for one trip. On success it captures the trip's calendar fields at
     * pos, then either starts the calendar path or asks for permission, and finally removes the
     * trip's row.
     */
    private fun acceptTripProcess(context: Context, tripId: String, pos: String) {
        val loadingDialog: Dialog = ProgressDialogUtils.showProgressDialog(context, "",
                getString(R.string.text_loading), false)

        RetrofitWebServiceUtils.apiacceptRejectTrip(tripId, Const.REQSTATUS_ACCEPT, object : WebServiceResponseHandler.DataHandler {
            override fun onSessionExpired() {
                loadingDialog.dismiss()
                (activity as PendingActivity).logout()
            }

            override fun onSuccess(data: JsonElement, message: String) {
                Log.d("jsonElement", data.toString())
                loadingDialog.dismiss()
                // These reads must come before removeAt below, which shifts later trips down into
                // pos.
                timedate = getPendingList.get(pos.toInt()).dTripDateTime
                acceptedpickup = getPendingList.get(pos.toInt()).vPickUp
                eventTitle = getPendingList.get(pos.toInt()).vCalTitle
                eventDescription = getPendingList.get(pos.toInt()).vCalNotes
                // Below Android 6.0, calendar permissions are granted at install time, so the
                // event is added directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    addTripGoogleCalender(context)

                } else {
                    // From Android 6.0 on, the event is added only when both read and write
                    // calendar permissions are held. Otherwise both are requested with
                    // REQUEST_CALENDER, and the calendar path resumes from the permission result.
                    if (ContextCompat.checkSelfPermission(context,
                                    Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(context as Activity, arrayOf(
                                Manifest.permission.READ_CALENDAR,
                                Manifest.permission.WRITE_CALENDAR), REQUEST_CALENDER)
                    } else if (ContextCompat.checkSelfPermission(context,
                                    Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(context,
                                    Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                        addTripGoogleCalender(context)

                    } else {
                        ActivityCompat.requestPermissions(context as Activity, arrayOf(
                                Manifest.permission.READ_CALENDAR,
                                Manifest.permission.WRITE_CALENDAR), REQUEST_CALENDER)
                    }
                }

                // The same pos indexes both parallel lists, so both rows are removed together
                // before the adapter refreshes.
                if (!openDetailPos.isBlank()) {
                    try {
                        getPendingList.removeAt(pos.toInt())
                        datetimeList.removeAt(pos.toInt())
                        pendingTripAdapter!!.notifyDataSetChanged()

                        // Removing the last trip replaces the list with the empty-state image.
                        if (getPendingList.size == 0) {
                            view!!.findViewById<RecyclerView>(R.id.rvPendingTrip).visibility = View.GONE
                            view!!.findViewById<ImageView>(R.id.img_no_pending_trip).visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onFailure(data: String) {
                loadingDialog.dismiss()
                val linearLayout = view!!.findViewById<LinearLayout>(R.id.ll_pending)
                SnackBarutils.error(context, linearLayout, data)
            }

            override fun noInternetConnection() {
                loadingDialog.dismiss()
                val linearLayout = view!!.findViewById<LinearLayout>(R.id.ll_pending)
                SnackBarutils.warning(context, linearLayout, getString(R.string.text_no_internet))
            }
        })
    }

    /**
     * Entry point of the calendar path. It relies on the trip fields copied in acceptTripProcess,
     * so those must be set before it runs.
     */
    fun addTripGoogleCalender(context: Context) {
        progressDialog = ProgressDialogUtils.showProgressDialog(context, "",
                "loading", false)
        getCalenderAccount(context)
    }

    /**
     * Reads the device calendars on a background thread, then returns to the UI thread to show
     * them. A null list is treated as missing calendar access and only shows a toast. Otherwise
     * the user picks an account in a dialog, and that account's id is passed to AddCalenderEvent.
     */
    fun getCalenderAccount(context: Context) {
        doAsync {
            val calendarAccountList = CalenderUtil.getCalendars(context)

            uiThread {
                progressDialog?.dismiss()

                if (calendarAccountList == null) {
                    Toast.makeText(context, "CALENDER permission required!", Toast.LENGTH_SHORT).show()
                } else {
                    val dialog = Dialog(context, R.style.DialogTheme)
                    val view = LayoutInflater.from(context).inflate(R.layout.dialog_calender_acc_selection, null)
                    view.findViewById<RecyclerView>(R.id.recyclerviewCalenderAcc).adapter = CalenderAccountAdapter(dialog, calendarAccountList,
                            object : CalenderAccountAdapter.CalenderAccountSelectionListener {
                                override fun onAccountSelected(dialog: Dialog, myCalendar: CalenderUtil.MyCalendar) {
                                    dialog.dismiss()
                                    progressDialog = ProgressDialogUtils.showProgressDialog(context,
                                            "", "loading", false)
                                    AddCalenderEvent(context, myCalendar.id)
                                }
                            })
                    dialog.setContentView(view)
                    dialog.show()
                }
            }
        }
    }
    /**
     * Builds the event in the background from the accepted trip: it starts at timedate and ends
     * one hour later, so a trip at 14:00 gets an event from 14:00 to 15:00. When gettimeStamp
     * returns 0, no event is written, the flag stays false, and the failure toast is shown.
     */
    fun AddCalenderEvent(context: Context, calenderid: String) {
        var isEventsAddedSuccessfully: Boolean? = false


        doAsync {
            val myCalendar: Calendar = Calendar.getInstance()
            myCalendar.set(Calendar.HOUR_OF_DAY, 20)

            val startDateMiles = DateTimeUtils.gettimeStamp(timedate, "yyyy-MM-dd HH:mm:ss")
            val endDateMiles = Calendar.getInstance()
            endDateMiles.timeInMillis = startDateMiles
            endDateMiles.add(Calendar.HOUR_OF_DAY, 1)
            val endDate = endDateMiles.timeInMillis

            if (startDateMiles != 0L) {
                val calenderEvent = CalenderUtil.CalenderEvent(
                        calenderid,
                        startDateMiles,
                        endDate,
                        eventTitle,
                        eventDescription,
                        acceptedpickup,
                        false
                )
                // The flag is set on the background thread and read in uiThread, which runs after
                // this block has finished.
                isEventsAddedSuccessfully = CalenderUtil.addCalenderEvent(activity, calenderEvent)
            }

            uiThread {
                progressDialog?.dismiss()
                if (isEventsAddedSuccessfully!!) {
                    Toast.makeText(activity, "Events added successfully!", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity, "Events adding failed!", Toast.LENGTH_LONG).show()
                }
            }
        }
    }


    /**
     * Reacts only to REQUEST_CALENDER. Granted resumes the calendar path with the stored trip
     * fields. Denied shows a reason dialog that asks again with the same code. Never-ask-again
     * sends the user to settings and records the permission and reason text for onActivityResult.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            if (requestCode == REQUEST_CALENDER) {
                PermissionUtils.checkPermissionResult(activity as PendingActivity, Manifest.permission.READ_CALENDAR,
                        object : PermissionUtils.OnPermissionRequestedResult {
                            override fun permissionGranted() {
                                if (context != null) {

                                    addTripGoogleCalender(context!!)
                                }
                            }

                            override fun permissionDenied() {
                                PermissionUtils.showPermissionRequiredReasonDialog(activity as PendingActivity,
                                        getString(R.string.permission_calender),
                                        arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
                                        getString(R.string.required_calender), REQUEST_CALENDER)
                            }

                            override fun permissionSetNeverAskAgain() {
                                PermissionUtils.showPermissionEnableFromSettingDialog(activity as PendingActivity,
                                        getString(R.string.permission_calender), getString(R.string.required_calender),
                                        REQUEST_PERMISSION_SETTING)
                                isGoSettingMenu = true
                                permisionName = Manifest.permission.READ_CALENDAR
                                requiredPremision = getString(R.string.required_calender)

                            }
                        })
            }

        }
        catch (e:Exception)
        {
            e.printStackTrace()
        }
    }
    /**
     * Fetches one trip's detail and parses it into getTripDetail. It then opens
     * PendingDetailFragment with that detail as a Serializable argument under
     * KEY_UPCOMINGTRIP_DATA, added to fragment_pending_container of the host activity.
     */
    private fun getTripDetailProcess(context: Context, tripid: String) {

        val loadingDialog = ProgressDialogUtils.showProgressDialog(context, "",
                getString(R.string.text_loading), false)

        RetrofitWebServiceUtils.apigetTripDetails(tripid, object : WebServiceResponseHandler.DataHandler {
            override fun onSessionExpired() {
                loadingDialog.dismiss()
                (activity as PendingActivity).logout()
            }

            override fun onSuccess(data: JsonElement, message: String) {

                getTripDetail = Gson().fromJson<getTripDetailBean>(data, object : TypeToken<getTripDetailBean>() {}.type)
                loadingDialog.dismiss()


                val pendingDetailFragment = PendingDetailFragment()
                val bundle = Bundle()
                bundle.putSerializable(Const.KEY_UPCOMINGTRIP_DATA, getTripDetail)
                pendingDetailFragment.arguments = bundle
                FragmentUtils.addFragment(activity as PendingActivity, pendingDetailFragment,
                        R.id.fragment_pending_container)

            }

            override fun onFailure(data: String) {
                loadingDialog.dismiss()
                val linearLayout = view!!.findViewById<LinearLayout>(R.id.ll_pending)
                SnackBarutils.error(context, linearLayout, data)
            }

            override fun noInternetConnection() {
                loadingDialog.dismiss()
                val linearLayout = view!!.findViewById<LinearLayout>(R.id.ll_pending)
                SnackBarutils.warning(context, linearLayout, getString(R.string.text_no_internet))
            }
        })
    }

    /**
     * Only the pending-list request is kept in a field, so it is the only call cancelled when the
     * fragment's view goes.
     */
    override fun onDestroyView() {
        apiPandingTripcall?.cancel()
        super.onDestroyView()
    }

    /**
     * Runs on return from the settings screen opened with REQUEST_PERMISSION_SETTING and checks
     * permisionName again. A granted read-calendar permission resumes the calendar path, and a
     * denial does nothing. Never-ask-again opens the settings dialog once more with the stored
     * reason text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            isGoSettingMenu = false
            PermissionUtils.checkPermissionResult(activity as PendingActivity, permisionName,
                    object : PermissionUtils.OnPermissionRequestedResult {
                        override fun permissionGranted() {
                            if (permisionName == Manifest.permission.READ_CALENDAR) {
                                if (context != null) {

                                    addTripGoogleCalender(context!!)
                                }
                            }
                        }

                        override fun permissionDenied() {}

                        override fun permissionSetNeverAskAgain() {
                            PermissionUtils.showPermissionEnableFromSettingDialog(activity as PendingActivity,
                                    getString(R.string.permission_calender), requiredPremision, REQUEST_PERMISSION_SETTING)
                            isGoSettingMenu = true
                        }
                    })
        }

    }

}
