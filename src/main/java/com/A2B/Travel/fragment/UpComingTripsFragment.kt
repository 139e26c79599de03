/*
 * Shows a month calendar with the days that have trips marked, and below it a paged list of
 * upcoming trips for one chosen day, loaded from the server. onViewCreated picks the start day
 * from the arguments or from today and calls getUpComingTrip, whose first page also calls
 * getUpcomingTripDates to mark trip days in the calendar grid. Tapping a marked day reloads the
 * list from offset zero, and scrolling to the bottom fetches further pages while the server
 * reports more. The trip list, its two display-string lists, the offset counters and one progress
 * dialog are shared state that each response rewrites. Accepting a trip copies its details into
 * fields that the calendar-event code reads once calendar permission is checked or requested, and
 * a trip's reminder dialog saves its choice in preferences and schedules an alarm.
 */
package com.A2B.Travel.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.A2B.Travel.MainActivity
import com.A2B.Travel.R
import com.A2B.Travel.UpComingTripActivity
import com.A2B.Travel.adapter.Adpt_upcoming_trip
import com.A2B.Travel.adapter.HwAdapter
import com.A2B.Travel.api.RetrofitWebServiceUtils
import com.A2B.Travel.api.WebServiceResponseHandler
import com.A2B.Travel.interfaces.Infc_alarm
import com.A2B.Travel.interfaces.Infc_trip_detail
import com.A2B.Travel.newModel.AlarmDataBean
import com.A2B.Travel.newModel.SaveAlarmBean
import com.A2B.Travel.newModel.getUpcomingTripBean
import com.A2B.Travel.util.AlarmReminderManager
import com.A2B.Travel.util.ConnnectionUtil
import com.A2B.Travel.util.Const
import com.A2B.Travel.util.DateTimeUtils
import com.A2B.Travel.util.MyAppPreferenceUtils
import com.A2B.Travel.util.PermissionUtils
import com.A2B.Travel.util.ProgressDialogUtils
import com.A2B.Travel.util.SnackBarutils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import java.util.Date
import java.util.GregorianCalendar

import kotlinx.android.synthetic.main.fragment_up_coming_trips.*
import kotlinx.android.synthetic.main.fragment_up_coming_trips.view.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import retrofit2.Call

class UpComingTripsFragment : Fragment(),Infc_trip_detail,Infc_alarm, View.OnClickListener {


    /**
     * Shared by the first-page list load and the calendar-event insert; each assigns a new dialog
     * here, and the callbacks dismiss whichever dialog the field holds at that moment.
     */
    var progressDialog: ProgressDialog?=null
    var contex:Context?=null
    /**
     * Server offset for the next page. Zero marks a first page, which shows the blocking progress
     * dialog instead of the list footer; it grows by the page limit after each non-empty response.
     */
    var offset:Int = 0
    private var hwAdapter: HwAdapter?=null

    var cal_month: GregorianCalendar? = null
    var cal_month_copy: GregorianCalendar? = null

    /**
     * Offset of the last page the scroll listener asked for; compared with offset to avoid
     * duplicate requests, and set to -1 after a failed page so the same offset can be asked for
     * again.
     */
    var tempOffset = 0
    var upComingTripAdapter: Adpt_upcoming_trip ?=null
    /**
     * Paging flag copied from the server's limit.isContinue; the scroll listener compares it with
     * "true" ignoring case.
     */
    var isListContinue: String = "false"
    /**
     * Trips shown by the adapter. Pages are appended, and the list is cleared only when a calendar
     * day is chosen (issetDate) or the chosen day has no trips.
     */
    var getUpcomingTripList: ArrayList<getUpcomingTripBean> = ArrayList()
    var openDetailPos: String = ""
    /**
     * Display strings built one per trip, in the same order as getUpcomingTripList, with "Today"
     * used in place of today's date.
     */
    val datetimeList: ArrayList<String> = ArrayList()
    val dateList: ArrayList<String> = ArrayList()
    /**
     * Days that have trips, in yyyy-MM-dd form, filled by getUpcomingTripDates; a tapped calendar
     * day loads trips only if it appears here.
     */
    var date_collection_arr:ArrayList<String> = ArrayList()
    /**
     * Alarm entries read from preferences in setAlarm and written back by the alarm dialog.
     */
    var saveAlarmList: ArrayList<SaveAlarmBean> = ArrayList()
    /**
     * Today as yyyy-MM-dd, used to label the empty view "Today" and as the day sent when fetching
     * the calendar's trip days.
     */
    var crnDateYMD=""
    /**
     * Day whose trips are listed; scroll paging keeps requesting further pages for this same day.
     */
    var selectedDate=""



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_up_coming_trips, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity serves as the context for adapters, dialogs and requests; the !!
        // throws if the fragment is not attached.
        this.contex = activity!!
        img_coming_back.setOnClickListener(this)

        val rvUpcomingTrip = requireView().findViewById<RecyclerView>(R.id.rvUpcomingTrip)
        rvUpcomingTrip.layoutManager = LinearLayoutManager(contex)

        // The adapter receives the same list objects that this fragment later clears and refills,
        // and this fragment as both its Infc_trip_detail and its Infc_alarm listener.
        upComingTripAdapter = Adpt_upcoming_trip(
            contex!!,
            getUpcomingTripList,
            this,
            this,
            datetimeList,
            dateList
        )


        // Today's date is produced by reparsing Date().toString() with the given pattern into
        // yyyy-MM-dd.
        crnDateYMD=DateTimeUtils.convertDateFormat(Date().toString(),"E MMM dd hh:mm:ss Z yyyy","yyyy-MM-dd")
        Log.d("crnDateYMD",crnDateYMD)


        cal_month= GregorianCalendar.getInstance() as GregorianCalendar

        // An incoming KEY_TRIP_DATE both moves the calendar to that day and becomes the listed
        // day; without it the list shows today. Both calls pass issetDate false, since the list is
        // still empty at this point.
        if(arguments!=null &&
                        arguments!!.containsKey(Const.KEY_TRIP_DATE)) {
            var date=arguments!!.getString(Const.KEY_TRIP_DATE)
            val dateArray= DateTimeUtils.getDayMonthYear(date)
            // GregorianCalendar.set takes year, month and day of month in that order, so the three
            // values from getDayMonthYear are used in that order, with the month zero-based as
            // Calendar expects.
            cal_month!!.set(dateArray[0],dateArray[1],dateArray[2])
            selectedDate=date
            getUpComingTrip(contex!!,date,false)
        }else{
            selectedDate=crnDateYMD
            getUpComingTrip(contex!!,selectedDate,false)
        }


        rvUpcomingTrip.adapter = upComingTripAdapter
        // Nested scrolling is turned off on the list so the NestedScrollView does the scrolling
        // and reports the position changes that drive paging below.
        rvUpcomingTrip.isNestedScrollingEnabled = false
        ViewCompat.setNestedScrollingEnabled(rvUpcomingTrip, false)
        val nestedScrollView =
            requireView().findViewById(R.id.nestedScrollView) as NestedScrollView
        nestedScrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // on scroll change we are checking when users scroll as bottom.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // The bottom is reached when scrollY is at least the content height minus the
                    // viewport height: with content 3000 px tall in a 1000 px view, that means
                    // scrollY of 2000 or more, and only while moving down.
                    if (scrollY >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight() && scrollY > oldScrollY) {
                        // load the next page while the server reports more trips
                        if (isListContinue.equals("true", true)) {

                            if (ConnnectionUtil.isDataConnectionAvailable(contex!!)) {
                                // offset moves forward only after a successful non-empty page.
                                // While a page is in flight, tempOffset already equals offset, so
                                // repeated bottom-scroll events do not send the same request
                                // twice. A failed page clears tempOffset.
                                if (tempOffset != offset) {
                                    // With a page limit of 10, after the first page offset is 10
                                    // and tempOffset is 0, so one request for offset 10 goes out;
                                    // later bottom events are ignored until a success raises
                                    // offset to 20.
                                    tempOffset = offset
                                    upComingTripAdapter?.addLoadingFooter();
                                    getUpComingTrip(contex!!,selectedDate,false)
                                }
                            } else
                                SnackBarutils.error(
                                    contex!!,
                                    gv_calendar,
                                    getString(R.string.text_no_internet)
                                )


                        }
                    }
                }


            }
        })




        // Copy of the starting month, taken before any previous or next navigation changes
        // cal_month.
        cal_month_copy = cal_month!!.clone() as GregorianCalendar
        // HwAdapter is built from cal_month, and refreshCalendar asks it to rebuild its days after
        // cal_month moves.
        hwAdapter = HwAdapter(contex!!, cal_month!!)


        tv_month.text = DateFormat.format("MMMM yyyy", cal_month)
        ib_prev.setOnClickListener(this)
        Ib_next.setOnClickListener(this)

        gv_calendar.adapter = hwAdapter

        gv_calendar.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The tapped cell's day string is searched for in date_collection_arr, so both
                // must use the same yyyy-MM-dd form to match.
                val date = hwAdapter!!.day_string[position]
                getPositionList(contex!!,date)

            }

        }



    }

    override fun onClick(view: View) {
        when(view){
            // The previous button checks cal_month for null here; the next button relies on the
            // same check inside setNextMonth.
            ib_prev-> {
                if (cal_month != null)
                {
                    setPreviousMonth()
                    refreshCalendar()
                }
            }

            Ib_next ->{
                setNextMonth()
                refreshCalendar()
            }
            img_coming_back->{
                activity!!.supportFragmentManager.popBackStack()



            }



        }

    }

    /**
     * Decides whether a tapped day has trips by searching date_collection_arr. selectedDate is
     * cleared first, so it ends non-blank only on a match. A match reloads that day from offset
     * zero with issetDate true so the old trips are replaced; no match empties the three lists and
     * shows the no-trips view titled "Today" or with the day in dd-MM-yyyy form.
     */
    fun getPositionList(context: Context,date: String)
    {
        val date_list_length = date_collection_arr.size
        Log.d("date",date)
        selectedDate=""

        //Here date_collection_arr is arraylist in which dates are stored
        // and date is selceted date


        /*Event is in  a particular date so selected date matches to it*/

        for ( i in 0..date_list_length - 1) {

            if (date_collection_arr[i] == date) {

                selectedDate = date_collection_arr[i]
            }

        }
        if(!selectedDate.isBlank()) {
            // Both counters return to zero, so the request shows the blocking dialog and the
            // scroll guard starts over for the new day.
            offset = 0
            tempOffset = 0
            getUpComingTrip(contex!!, selectedDate, true)
        }else{
            getUpcomingTripList.clear()
            datetimeList.clear()
            dateList.clear()
            // A tapped day equal to crnDateYMD is labelled "Today"; any other day is converted
            // from yyyy-MM-dd to dd-MM-yyyy for the label.
            if(date==crnDateYMD)
                tv_current_day.text="Today"
            else
                tv_current_day.text=DateTimeUtils.convertDateFormat(date,"yyyy-MM-dd","dd-MM-yyyy")

            rvUpcomingTrip.visibility=View.GONE
            tv_current_day.visibility=View.VISIBLE
            img_no_upcoming_trip.visibility=View.VISIBLE

        }

    }

    /**
     * Requests one page of trips for selectedDate at the current offset and keeps the Call so
     * onDestroyView can cancel it. A first page shows a blocking dialog, later pages a loading
     * footer. On success, issetDate decides whether the page replaces or extends the list; both
     * display lists are then rebuilt from the whole list, and offset and the paging flag advance
     * only if the list is non-empty.
     */
    private fun getUpComingTrip(contex: Context, selectedDate: String,issetDate:Boolean){

        if(offset==0)
        progressDialog= ProgressDialogUtils.showProgressDialog(contex,"",contex.getString(R.string.text_loading),false)
        else
            upComingTripAdapter?.addLoadingFooter();

        apiUpComingTRipcall = RetrofitWebServiceUtils.apigetUpcomingTripList(
                offset.toString(),
               selectedDate,

                object : WebServiceResponseHandler.DataHandlerWithLimit {
                    override fun onSuccess(
                        data: JsonElement,
                        message: String,
                        limit: WebServiceResponseHandler.Limit
                    ) {
                        if(progressDialog != null)
                        progressDialog!!.dismiss()

                        if(issetDate)
                        // issetDate is true only for a calendar tap, where the previous day's
                        // trips must go; scroll pages pass false and append.
                        getUpcomingTripList.clear()
                        getUpcomingTripList.addAll(
                            Gson().fromJson<ArrayList<getUpcomingTripBean>>(
                                data,
                                object : TypeToken<ArrayList<getUpcomingTripBean>>() {}.type
                            )
                        )

                        // The calendar's trip days are fetched only along with a first page, not
                        // with every scroll page.
                        if(offset==0)
                        getUpcomingTripDates(crnDateYMD,contex)

                        // Rebuilt over every trip, not just the new page, so their positions keep
                        // matching getUpcomingTripList; they are cleared in place because these
                        // objects were handed to the adapter.
                        datetimeList.clear()
                        dateList.clear()
                        upComingTripAdapter!!.labelDate = ""
                        for (event in getUpcomingTripList) {
                            val dispDate = DateTimeUtils.convertDateFormat(
                                event.dTripDateTime,
                                "yyyy-MM-dd HH:mm:ss",
                                "dd-MM-yyyy"
                            )
                            // Today in dd-MM-yyyy, compared with each trip's date; it is
                            // recomputed for every trip.
                            val todayDate = DateTimeUtils.convertDateFormat(
                                Date().toString(),
                                "E MMM dd hh:mm:ss Z yyyy", "dd-MM-yyyy"
                            )

                            // A trip at 14:30 today becomes "Today,14:30" here and "Today" in
                            // dateList; on another day it becomes "dd-MM-yyyy 14:30" here and the
                            // bare dd-MM-yyyy date in dateList.
                            if (dispDate == todayDate) {
                                datetimeList.add(
                                    "Today,"+DateTimeUtils.convertDateFormat(
                                        event.dTripDateTime,
                                        "yyyy-MM-dd HH:mm:ss",
                                        "HH:mm"
                                    )
                                )
                            } else {
                                datetimeList.add(
                                    DateTimeUtils.convertDateFormat(
                                        event.dTripDateTime,
                                        "yyyy-MM-dd HH:mm:ss",
                                        "dd-MM-yyyy HH:mm"
                                    )
                                )
                            }

                            if (dispDate == todayDate) {
                                dateList.add("Today")
                            } else {
                                dateList.add(dispDate)
                            }

                        }


                        // An empty result changes nothing further: offset, isListContinue, the
                        // footer and the visible views stay as they were.
                        if (getUpcomingTripList.size != 0) {
                            if (upComingTripAdapter != null) {
                                img_no_upcoming_trip.visibility = View.GONE
                                tv_current_day.visibility = View.GONE
                                rvUpcomingTrip.visibility = View.VISIBLE
                                upComingTripAdapter!!.removeLoadingFooter();
                                // With a server limit of 10, offset goes 0, 10, 20 over successive
                                // non-empty pages, and each value is sent as the next request's
                                // offset.
                                offset += limit.limit.toInt();
                                isListContinue = limit.isContinue
                                upComingTripAdapter!!.notifyDataSetChanged()


                            }
                        }
                    }

                    override fun onFailure(data: String) {



                        // A first-page failure dismisses the blocking dialog and shows the
                        // server's message.
                        if (offset == 0) {
                            if (progressDialog != null)
                                progressDialog!!.dismiss()
                            SnackBarutils.error(contex, requireView().img_coming_back, data)

                            // Trip days are still requested, so the calendar gets its marks even
                            // when the list fails to load.
                            getUpcomingTripDates(crnDateYMD,contex)
                        } else {
                            // A later-page failure shows no message; it only removes the footer
                            // and reopens the scroll guard.
                            upComingTripAdapter!!.removeLoadingFooter()
                            // The page did not arrive, so scrolling may ask for it again.
                            tempOffset = -1
                        }
                    }

                    // Session expiry logs out through whichever of the two host activity types
                    // holds this fragment; with any other host only the dialog is dismissed.
                    override fun onSessionExpired() {
                        if(progressDialog != null)
                            progressDialog!!.dismiss()
                        if(getActivity() is UpComingTripActivity)
                            (getActivity() as UpComingTripActivity).logout()
                        else if(getActivity() is MainActivity)
                            (getActivity() as MainActivity).logout()

                    }
                    // Follows the same split as onFailure: the dialog for a first page, the footer
                    // and a tempOffset reset for a later page, and a warning in both cases.
                    override fun noInternetConnection() {
                        if (offset == 0) {
                            if (progressDialog != null)
                                progressDialog!!.dismiss()
                        }
                        else {
                            upComingTripAdapter!!.removeLoadingFooter()
                            tempOffset = -1
                        }
                        SnackBarutils.warning(
                            contex,
                            requireView().img_coming_back,
                            getString(R.string.text_no_internet)
                        )
                    }
                })
    }

    /**
     * Ignored while contex is null, before onViewCreated has set it.
     */
    override fun tripAccept(tripno: String, pos: String) {
        if(contex!=null) {
            acceptTripProcess(contex!!, tripno, pos)
        }

    }

    /**
     * Reloads saved alarms from preferences and finds the first entry for this trip. Its
     * alarmPosition preselects that option in the dialog, and its list index lets the dialog
     * update the entry in place; both stay -1 for a trip with no saved alarm. Nothing happens
     * while contex is null.
     */
    override fun setAlarm(id: String, tripid: String, time: String) {

        var saveListItemMatchPosition=-1
        var selectedalarmIndex=-1

        if(contex!=null) {
            saveAlarmList = MyAppPreferenceUtils.getAlarmList(contex!!)

            if(saveAlarmList.size !=0 ) {
                for (i in 0..saveAlarmList.size - 1) {
                    if (saveAlarmList[i].tripid == tripid) {
                        selectedalarmIndex = saveAlarmList[i].alarmPosition
                        saveListItemMatchPosition = i
                        break
                    }
                }
            }
            showAlarmDialog(contex!!,time,id,tripid,selectedalarmIndex,saveListItemMatchPosition)
        }
    }


    override fun getDetail(tripId: String, pos: String) {
        // Opens the trip detail screen for tripId under request code Req_UpComing_FRAGMENT, whose
        // result onActivityResult handles; pos is not used.
        startActivityForResult(
            Intent(contex, UpComingTripActivity::class.java).putExtra(
                Const.KEY_TRIPID,
                tripId
            ).putExtra(Const.KEY_FROM, Const.FROM_ACTIVITY), Const.Req_UpComing_FRAGMENT
        )
    }
    /**
     * Sends an accept request for the trip. On success it asks the adapter to update row pos and
     * copies that trip's time, pickup, calendar title and notes into fields that AddCalenderEvent
     * reads later. It then adds the calendar event if both calendar permissions are held, and
     * requests them otherwise.
     */
    private fun acceptTripProcess(contex: Context, departId: String, pos: String) {

        val loadingProgress = ProgressDialogUtils.showProgressDialog(
            contex,
            "",
            getString(R.string.text_loading),
            false
        )


        RetrofitWebServiceUtils.apiacceptRejectTrip(
            departId,
            Const.REQSTATUS_ACCEPT, object : WebServiceResponseHandler.DataHandler {
                override fun onSuccess(data: JsonElement, message: String) {

                    try {
                        Log.d("jsonElement", data.toString())
                        loadingProgress.dismiss()
                        upComingTripAdapter!!.updateTripStatus(pos)

                        // pos is the row as a string and indexes getUpcomingTripList. Any
                        // exception in this block, such as from a pos that is not a number or is
                        // out of range, is caught below, and nothing further happens.
                        timedate = getUpcomingTripList.get(pos.toInt()).dTripDateTime
                        acceptedpickup = getUpcomingTripList.get(pos.toInt()).vPickUp
                        eventTitle = getUpcomingTripList.get(pos.toInt()).vCalTitle
                        eventDescription = getUpcomingTripList.get(pos.toInt()).vCalNotes
                        // Below API 23 (M), permissions are granted at install time, so the event
                        // is added directly.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            addTripGoogleCalender(contex)
                        } else {

                            val hasReadCalenderPermission = ContextCompat.checkSelfPermission(
                                contex,
                                Manifest.permission.READ_CALENDAR
                            )

                            // Both READ and WRITE are needed. If either is missing, both are
                            // requested under REQUEST_CALENDER, the code that
                            // onRequestPermissionsResult handles.
                            if (hasReadCalenderPermission != PackageManager.PERMISSION_GRANTED
                            ) {
                                ActivityCompat.requestPermissions(
                                    contex as Activity,
                                    arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
                                    REQUEST_CALENDER
                                )

                            }else
                            if (hasReadCalenderPermission == PackageManager.PERMISSION_GRANTED  &&
                                ContextCompat.checkSelfPermission(contex,
                                    Manifest.permission.WRITE_CALENDAR
                            ) == PackageManager.PERMISSION_GRANTED

                            ) {
                                addTripGoogleCalender(contex)
                            }else {
                                ActivityCompat.requestPermissions(
                                    contex as Activity,
                                    arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
                                    REQUEST_CALENDER
                                )


                            }

                        }
                    } catch (e: Exception) {

                    }
                }

                override fun onFailure(data: String) {
                    loadingProgress.dismiss()
                    SnackBarutils.error(contex, requireView().rvUpcomingTrip, data)

                }

                override fun noInternetConnection() {
                    loadingProgress.dismiss()

                    SnackBarutils.warning(
                        contex,
                        requireView().rvUpcomingTrip,
                        getString(R.string.text_no_internet)
                    )
                }

                override fun onSessionExpired() {
                    loadingProgress.dismiss()
                    if(getActivity() is UpComingTripActivity)
                        (getActivity() as UpComingTripActivity).logout()
                    else if(getActivity() is MainActivity)
                        (getActivity() as MainActivity).logout()

                }

            })
    }

    /**
     * Handles only REQUEST_CALENDER, and rechecks only READ_CALENDAR through PermissionUtils. A
     * grant adds the pending event from the fields set in acceptTripProcess. A denial shows the
     * reason dialog with both permissions and the same code. Never-ask-again shows the
     * enable-from-settings dialog under REQUEST_PERMISSION_SETTING.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        try{
            when (requestCode) {
                REQUEST_CALENDER -> {

                    PermissionUtils.checkPermissionResult(activity!!,Manifest.permission.READ_CALENDAR,object :PermissionUtils.OnPermissionRequestedResult{
                        override fun permissionGranted() {


                            if(contex!=null) {
                                addTripGoogleCalender(contex!!)
                            }

                        }

                        override fun permissionDenied() {
                            PermissionUtils.showPermissionRequiredReasonDialog(activity!!,getString(R.string.permission_calender),
                                arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),getString(R.string.required_calender),
                                REQUEST_CALENDER
                            )

                        }

                        override fun permissionSetNeverAskAgain() {
                            PermissionUtils.showPermissionEnableFromSettingDialog(activity!!,getString(R.string.permission_calender),getString(R.string.required_calender),
                                REQUEST_PERMISSION_SETTING
                            )
                            // These three fields carry the permission and its message over to
                            // onActivityResult, which rechecks them when
                            // REQUEST_PERMISSION_SETTING returns.
                            isGoSettingMenu=true
                            permisionName =Manifest.permission.READ_CALENDAR
                            requiredPremision =getString(R.string.required_calender)
                        }

                    })



                }



            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Trip start as yyyy-MM-dd HH:mm:ss, set on accept and turned into the event's start millis by
     * AddCalenderEvent.
     */
    var timedate=""
    var acceptedtripId=""
    var acceptedtime=""
    var acceptedpickup=""
    var accepteddropoff=""
    /**
     * The request codes 201, 202 and Req_UpComing_FRAGMENT must stay distinct, because results
     * are routed by code.
     */
    val REQUEST_CALENDER = 201
    var isGoSettingMenu = false
    var permisionName = ""
    var requiredPremision = ""
    val REQUEST_PERMISSION_SETTING = 202

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Req_UpComing_FRAGMENT is the request code used by getDetail. The detail screen can ask
        // for a forced logout or report that the trip ended, and an ended trip closes this screen.
        if(requestCode==Const.Req_UpComing_FRAGMENT && data !=null){
            // A result that carries KEY_TRIP_DATE is not acted on here.
            if(!data.hasExtra(Const.KEY_TRIP_DATE)){
                if(data.hasExtra(Const.KEY_FORCE_LOGOUT)){
                    if(data.getBooleanExtra(Const.KEY_FORCE_LOGOUT,false)){
                        if(getActivity() is UpComingTripActivity)
                            (getActivity() as UpComingTripActivity).logout()
                        else if(getActivity() is MainActivity)
                            (getActivity() as MainActivity).logout()
                    }

                }else if(data.hasExtra(Const.KEY_END_TRIP))
                {
                    activity!!.supportFragmentManager.popBackStack()
                }
            }

        }else if(requestCode==REQUEST_PERMISSION_SETTING){

            // On return from settings, the permission saved in permisionName is checked again. A
            // grant of READ_CALENDAR adds the pending event, a denial does nothing, and
            // never-ask-again shows the settings dialog again under the same code.
            isGoSettingMenu=false

            PermissionUtils.checkPermissionResult(activity!!,permisionName,object :PermissionUtils.OnPermissionRequestedResult{
                override fun permissionGranted() {

                    when(permisionName){

                        Manifest.permission.READ_CALENDAR->{
                            if(contex!=null) {
                                addTripGoogleCalender(contex!!)
                            }
                        }

                    }

                }

                override fun permissionDenied() {

                }

                override fun permissionSetNeverAskAgain() {
                    PermissionUtils.showPermissionEnableFromSettingDialog(activity!!,getString(R.string.permission_calender),requiredPremision,
                        REQUEST_PERMISSION_SETTING
                    )
                    isGoSettingMenu=true

                }
            })






        }
    }

    /**
     * Fetches the days that have trips for crnDate and keeps the Call for cancellation. Each day
     * arrives as dd-MM-yyyy and is stored as yyyy-MM-dd, the form getPositionList compares. The
     * result is then handed to the calendar adapter. Failure and session expiry show nothing; a
     * missing connection shows a warning.
     */
    private fun getUpcomingTripDates(crnDate: String,context: Context){
        apiUpComingTripDatecall= RetrofitWebServiceUtils.apigetCalendarDates(crnDate,object :WebServiceResponseHandler.DataHandler{
            override fun onSuccess(data: JsonElement, message: String) {
                Log.d("jsonElement", data.toString())

                val list = Gson().fromJson<ArrayList<String>>(data,object : TypeToken<ArrayList<String>>() {}.type)

                // The collection is replaced, not merged, so a refresh drops days that no longer
                // have trips.
                date_collection_arr.clear()
                for(dateBean in list){
                    date_collection_arr.add(DateTimeUtils.convertDateFormat(dateBean,"dd-MM-yyyy","yyyy-MM-dd"))
                }

                hwAdapter!!.refreshtripdate(date_collection_arr)


            }

            override fun onFailure(data: String) {
            }

            override fun noInternetConnection() {
                SnackBarutils.warning(
                    context,
                    requireView().tv_month,
                    getString(R.string.text_no_internet)
                )
            }

            override fun onSessionExpired() {


            }

        })

    }

    /**
     * Shows the shared progress dialog and starts the background calendar lookup; AddCalenderEvent
     * dismisses the dialog on the UI thread when it finishes.
     */
    fun addTripGoogleCalender(context: Context) {


        progressDialog =
            ProgressDialogUtils.showProgressDialog(context, "", "loading", false)

        getCalenderAccount(context)

    }

    /**
     * On a background thread, queries the device's calendars whose account name equals the fixed
     * selection argument and takes the _ID, column 0 of the projection, from the first row. If no
     * row matches, primary_id stays empty and is still passed to AddCalenderEvent.
     */
    fun getCalenderAccount(context: Context) {

        doAsync {
            val projection = arrayOf(CalendarContract.Calendars._ID,
                CalendarContract.Calendars.NAME,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.ACCOUNT_TYPE,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.OWNER_ACCOUNT)

            val mSelectionClause = "((${CalendarContract.Calendars.ACCOUNT_NAME} = ?))"
            val mSelectionArgs = arrayOf("calendar.owner@mail.example")

            val cur = context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, projection, mSelectionClause, mSelectionArgs, null)


            var primary_id = ""

            if (cur != null) {
                // the first matching calendar receives the event
                if (cur.moveToFirst()) {
                    primary_id= cur.getString(0)
                }
                cur.close()
            }




            AddCalenderEvent(context,primary_id)


        }
    }

    /**
     * On a background thread, looks for an event with the same calendar, start, description and
     * title, and inserts the event with a reminder only when none is found. isalredyadd is true
     * exactly when no match was found, which is the case that inserts; when a match exists, the
     * dialog closes and an error is shown instead.
     */
    fun AddCalenderEvent(context: Context,calenderid: String) {
        var isalredyadd=false

        doAsync {
            // an event with the same calendar, start, description and title counts as already added
            val mSelectionClause = CalendarContract.Events.CALENDAR_ID+" = ? AND "+CalendarContract.Events.DTSTART+" = ? AND "+CalendarContract.Events.DESCRIPTION+" = ? AND "+CalendarContract.Events.TITLE+" = ?"
            // The same start millis feed both the duplicate query and DTSTART, so a second accept
            // of the same trip finds the first event.
            val startDate = DateTimeUtils.gettimeStamp(timedate, "yyyy-MM-dd HH:mm:ss")

            Log.d("startime",startDate.toString())

            // Selection arguments are strings, so the start millis go through toString to compare
            // with the DTSTART column.
            val mSelectionArgs = arrayOf(calenderid,startDate.toString(),eventDescription,eventTitle)

            val uri = CalendarContract.Events.CONTENT_URI

            val cur = contex!!.contentResolver.query(uri, null, mSelectionClause, mSelectionArgs, null)
            if(cur != null && cur.moveToFirst()){
                Log.d("status","status events already")
                isalredyadd=false

            }else{
                Log.d("status","status events already else")
                isalredyadd=true


            }
            cur?.close()

            if(isalredyadd) {
                val values = ContentValues()
                values.put(CalendarContract.Events.DTSTART, startDate)
                // The end is 25 * 1000 * 60 * 60 = 90,000,000 ms after the start, so an event
                // starting at 10:00 ends at 11:00 the next day.
                values.put(CalendarContract.Events.DTEND, startDate+(25*1000*60*60))
                values.put(CalendarContract.Events.TITLE, eventTitle)
                values.put(CalendarContract.Events.DESCRIPTION, eventDescription)
                values.put(CalendarContract.Events.CALENDAR_ID, calenderid)
                values.put(CalendarContract.Events.EVENT_TIMEZONE, "IST")

                val eventUri = contex!!.contentResolver.insert(uri, values)

                if (eventUri != null) {
                    val reminder = ContentValues()
                    // The new event's id is the last path segment of the URI that insert returns.
                    // The reminder row links to it by EVENT_ID and alerts 10 minutes before the
                    // start.
                    reminder.put(CalendarContract.Reminders.EVENT_ID, eventUri.lastPathSegment!!.toLong())
                    reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
                    reminder.put(CalendarContract.Reminders.MINUTES, 10)
                    contex!!.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder)
                }

                // Dialog work must run on the UI thread, hence uiThread from inside doAsync.
                uiThread {
                    progressDialog?.dismiss()
                }
            }else{
                uiThread {
                    progressDialog!!.dismiss()
                    SnackBarutils.error(contex!!,requireView().rvUpcomingTrip,"Event is already in Google Calendar")
                }
            }
        }
    }

    /**
     * At the last month, index 11, it moves to month 0 of the next year on day 1; otherwise it
     * adds one to MONTH. For example, month 11 of year Y becomes month 0, day 1 of year Y+1.
     */
    protected fun setNextMonth() {
        if (cal_month != null) {
            if (cal_month!!.get(GregorianCalendar.MONTH) == cal_month!!.getActualMaximum(
                    GregorianCalendar.MONTH
                )) {
                cal_month!!.set(
                    (cal_month!!.get(GregorianCalendar.YEAR) + 1),
                    cal_month!!.getActualMinimum(GregorianCalendar.MONTH), 1
                )
            } else {
                cal_month!!.set(
                    GregorianCalendar.MONTH,
                    cal_month!!.get(GregorianCalendar.MONTH) + 1
                )
            }
        }

    }

    /**
     * At the first month, index 0, it moves to month 11 of the previous year on day 1; otherwise
     * it subtracts one from MONTH.
     */
    protected fun setPreviousMonth() {
        if (cal_month != null) {
            if (cal_month!!.get(GregorianCalendar.MONTH) == cal_month!!.getActualMinimum(
                    GregorianCalendar.MONTH
                )
            ) {
                cal_month!!.set(
                    cal_month!!.get(GregorianCalendar.YEAR) - 1,
                    cal_month!!.getActualMaximum(GregorianCalendar.MONTH), 1
                )
            } else {
                cal_month!!.set(
                    GregorianCalendar.MONTH,
                    cal_month!!.get(GregorianCalendar.MONTH) - 1
                )
            }
        }

    }

    /**
     * Does nothing until hwAdapter exists. Otherwise it rebuilds the adapter's day cells, redraws
     * the grid and rewrites the header as the full month name and year of cal_month.
     */
    fun refreshCalendar() {
        if (hwAdapter != null) {
            hwAdapter!!.refreshDays()
            hwAdapter!!.notifyDataSetChanged()
            tv_month.text = DateFormat.format("MMMM yyyy", cal_month)
        }
    }

    override fun onDestroyView() {

        // Pending list and date requests are cancelled when the fragment's view goes.
        if (apiUpComingTRipcall != null) {
            apiUpComingTRipcall!!.cancel()
        }

        if (apiUpComingTripDatecall != null) {
            apiUpComingTripDatecall!!.cancel()
        }

        super.onDestroyView()


    }


    /**
     * Kept so onDestroyView can cancel a list request that is still pending.
     */
    var apiUpComingTRipcall: Call<WebServiceResponseHandler.ResponseBodyWithLimit>?=null
    /**
     * Calendar title and notes of the last accepted trip; AddCalenderEvent uses them both to match
     * existing events and to write new ones.
     */
    var eventTitle:String=""
    var eventDescription:String=""
    var apiUpComingTripDatecall: Call<WebServiceResponseHandler.ResponseBody>?=null

    /**
     * Shows a non-cancelable dialog with eight lead-time options. On OK it computes the alarm time
     * as the trip time minus the chosen minutes. If that time is still ahead, it saves or updates
     * the trip's entry in preferences and schedules an exact alarm under the entry's request code.
     * selectedalarm preselects an option, and saveListItemMatchPosition names the saved entry to
     * update, with -1 meaning none.
     */
    private fun showAlarmDialog(context: Context,time:String,id: String,tripId: String,selectedalarm:Int,saveListItemMatchPosition:Int) {
        var timetogo = "10 min"
        var alarmindex = -1
        val dialog = Dialog(context)



        dialog.setContentView(R.layout.dialog_alarm)
        dialog.setCancelable(
            false
        )


        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        val window = dialog.window
        val wlp = window!!.attributes
        val display = activity!!.windowManager.defaultDisplay
        // The size follows the display: on a 1080 by 1920 display, the dialog is 1152 px tall and
        // 702 px wide.
        wlp.height = (display.height * 0.6).toInt()
        wlp.width = (display.width * 0.65).toInt()


        window.attributes = wlp



        val radiogourp = dialog.findViewById(R.id.radiogroup) as RadioGroup
        val okbtn = dialog.findViewById(R.id.tv_ok) as TextView
        val closebtn = dialog.findViewById(R.id.img_close_alarm) as ImageView

        // Each button's id below equals its index in this list, so a checked button's id indexes
        // this list directly.
        val alarmList= ArrayList<AlarmDataBean>()

        alarmList.add(AlarmDataBean("10 Min",10))
        alarmList.add(AlarmDataBean("15 Min",15))
        alarmList.add(AlarmDataBean("20 Min",20))
        alarmList.add(AlarmDataBean("25 Min",25))
        alarmList.add(AlarmDataBean("30 Min",30))
        alarmList.add(AlarmDataBean("35 Min",35))
        alarmList.add(AlarmDataBean("1 Hour",60))
        alarmList.add(AlarmDataBean("2 Hour",120))


        val rg = RadioGroup(
            context
        ) //create the RadioGroup
        rg.orientation = RadioGroup.VERTICAL


        // The range 0..7 covers the eight options added above.
        for (i in 0..7) {


            val rbn = RadioButton(context)
            rbn.id = i
            Log.d("radioButton", "radioButton " + i + " " + rbn.id)

            rbn.text = alarmList.get(i).name
            rbn.setOnCheckedChangeListener { _, isChecked ->
                // remember the checked reminder option
                if (isChecked) {
                    timetogo = rbn.text.toString()
                    alarmindex = rbn.id
                }
            }
            rg.addView(rbn)
        }




        radiogourp.addView(rg)

        // With no saved choice the first option (10 Min) is checked; otherwise the saved
        // alarmPosition, which was a button id, is checked again.
        if(selectedalarm==-1){
            radiogourp.check(0)
        }else{
            radiogourp.check(selectedalarm)
        }

        okbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.d("alarm", timetogo)
                Log.d("alarm", "min " +  alarmList[alarmindex].min)
                dialog.dismiss()
                // The alarm time is the trip time minus the chosen minutes in millis: the 15 Min
                // option gives 15 * 60 * 1000 = 900,000 ms earlier.
                var timeStamp =DateTimeUtils.getDateFromString(time).time-(alarmList.get(alarmindex).min*60*1000)
                if(System.currentTimeMillis() < timeStamp) {
                    Log.d("alarm", "timeStamp"+timeStamp)

                    // The request code is 1 when nothing is saved yet. Otherwise it is one past
                    // the previously stored code; a new entry's code is saved as current before
                    // scheduling.
                    var currindex=1
                    if(saveAlarmList.size!=0)
                        currindex=MyAppPreferenceUtils.getPreviousAlarmReqCode(context)+1



                    // A trip without a saved entry gets a new one with this request code. An
                    // existing entry keeps its code, so its alarm is replaced, and only has its
                    // option index updated.
                    if(saveListItemMatchPosition==-1){
                        MyAppPreferenceUtils.setCurrentAlarmReqCode(context,currindex)
                        saveAlarmList.add(SaveAlarmBean(tripId,alarmindex,currindex))

                    }else{
                        currindex=saveAlarmList[saveListItemMatchPosition].tripAlarmReqCode
                        saveAlarmList[saveListItemMatchPosition].alarmPosition=alarmindex
                    }
                    // The whole list, including a new or updated entry, is written back to
                    // preferences.
                    MyAppPreferenceUtils.saveAlarmList(context,saveAlarmList)

                    // Scheduled under currindex, so an existing entry's earlier alarm is replaced,
                    // with the trip id and time passed on.
                    AlarmReminderManager.setExactAlarmForParticularDay(context,timeStamp, currindex,id,tripId,time)

                }else{
                    SnackBarutils.error(
                        context,
                        requireView().gv_calendar,
                        "Can not set an alarm"
                    )
                }



            }
        })

        // Closing discards the choice without saving or scheduling anything.
        closebtn.setOnClickListener { dialog.dismiss() }
        dialog.show()

    }


}
