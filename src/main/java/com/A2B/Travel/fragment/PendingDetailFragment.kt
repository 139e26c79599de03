/*
 * Shows one pending trip, read from a serialized getTripDetailBean in the fragment arguments, and
 * lets the driver act on it: open the flight page, get map directions, call the customer, view car
 * seat images and end the trip. Alongside, it asks for fine location permission, checks the device
 * location settings and streams fused location fixes into MyAppPreferenceUtils, which openMap
 * reads back as the starting point. Ending a trip with a return leg is gated: the return trip is
 * fetched and shown as a target fragment under request code 902, and its IS_ALLOW_ENDTRIP result
 * sets isEndTripAllow. endTrip then posts the payment, stores the returned user, and chains into
 * getTripReceipt, which shares the progressDialog field and finishes the activity on success.
 */
package com.A2B.Travel.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.A2B.Travel.CustomerNameActivity
import com.A2B.Travel.PendingActivity
import com.A2B.Travel.R
import com.A2B.Travel.adapter.Adpt_car_seat
import com.A2B.Travel.api.RetrofitWebServiceUtils
import com.A2B.Travel.api.WebServiceResponseHandler
import com.A2B.Travel.interfaces.infc_trip_seat
import com.A2B.Travel.newModel.LoginBean
import com.A2B.Travel.newModel.SeatDeatil
import com.A2B.Travel.newModel.getTripDetailBean
import com.A2B.Travel.util.ConnnectionUtil
import com.A2B.Travel.util.Const
import com.A2B.Travel.util.FragmentUtils
import com.A2B.Travel.util.MyAppPreferenceUtils
import com.A2B.Travel.util.PermissionUtils
import com.A2B.Travel.util.ProgressDialogUtils
import com.A2B.Travel.util.SnackBarutils
import com.bumptech.glide.Glide
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

/**
 * Implements infc_trip_seat so the seat adapter can report taps back through getSeatData, and
 * View.OnClickListener so every tappable view shares the single onClick dispatcher.
 */
class PendingDetailFragment : Fragment(), infc_trip_seat, View.OnClickListener {
    /**
     * Assigned only by endTrip and dismissed by the getTripReceipt callbacks, so one dialog spans
     * both requests; the safe call means a receipt request with no dialog shown dismisses nothing.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Set to the host activity in onViewCreated; most handlers dereference it with !!, so they
     * rely on the view having been created first.
     */
    var contex: Context? = null
    var getTripDetail: getTripDetailBean? = null
    /**
     * Stays empty unless the arguments carry trip data; checkEndTripData refuses to call endTrip
     * while it is blank.
     */
    var tripid: String = ""
    /**
     * A value of "0" or blank means the trip has no return leg, which both the return-trip button
     * and the end-trip gate test for.
     */
    var returnTripId: String = ""
    /**
     * Flipped only by onActivityResult for request code 902, so a trip with a return leg cannot be
     * ended until the return screen reports back.
     */
    var isEndTripAllow: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pending_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contex = activity!!
        // Location tracking starts before the arguments are read, so it runs even when no trip
        // data was passed.
        startLocationService()

        if (arguments != null) {
            if (arguments!!.containsKey(Const.KEY_UPCOMINGTRIP_DATA)) {
                // The cast throws ClassCastException if the stored Serializable is not a
                // getTripDetailBean.
                getTripDetail = arguments!!.getSerializable(Const.KEY_UPCOMINGTRIP_DATA) as getTripDetailBean
                tripid = getTripDetail!!.id
                returnTripId = getTripDetail!!.nReturnTripId
                // Example: nTripType "2" with nReturnTripId "57" shows the return-trip button;
                // nReturnTripId "0", or any other trip type, leaves its visibility as the layout
                // sets it.
                if (getTripDetail!!.nTripType == "2" && returnTripId != "0" && !returnTripId.isNullOrBlank()) {
                    requireView().findViewById<TextView>(R.id.tv_pending_return_trip).visibility = View.VISIBLE
                }
                // Without the data key, setTripData never runs and every view keeps its layout
                // text.
                setTripData()
            }
        }


        // Each listener points at this fragment, and onClick tells the views apart by identity.
        requireView().findViewById<ImageView>(R.id.img_pending_flight).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pending_end_trip).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvpending_ConBookingSource).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.pending_tvConBookingDestination).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pending_customer_name).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pending_mobile_no).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pending_other_mobile_no).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pending_return_trip).setOnClickListener(this)
    }


    /**
     * With the fastest interval equal to the interval, updates are requested at one steady rate
     * rather than arriving faster when other apps ask for location.
     */
    private val INTERVAL = 5000L //5 seconds
    private val FASTEST_INTERVAL = INTERVAL
    /**
     * Request codes 105, 106 and 107 must stay distinct from each other and from 902, because
     * onActivityResult and onRequestPermissionsResult branch on them alone.
     */
    val REQUEST_PERMISSION_LOCATION = 105
    val REQUEST_PERMISSION_SETTING = 106
    private val REQUEST_TURN_ON_GPS = 107

    /**
     * Set true whenever the send-to-settings dialog is shown and cleared when the settings screen
     * returns with REQUEST_PERMISSION_SETTING; no other code in this class reads it.
     */
    var isGoSettingMenu: Boolean = false
    var mLocationRequest: LocationRequest? = null
    /**
     * Holds the latest fix from locationCallback; its coordinates are also copied to preferences,
     * and openMap reads those copies rather than this field.
     */
    var mCurrentLocation: Location? = null

    /**
     * Runs only when PermissionUtils.requestPermission returns true; otherwise the permission
     * answer arrives in onRequestPermissionsResult under 105, which calls this method again once
     * granted. The settings check builds the same high-accuracy request later handed to
     * startLocationUpdate.
     */
    fun startLocationService() {
        if (PermissionUtils.requestPermission(activity as PendingActivity, REQUEST_PERMISSION_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            mLocationRequest = LocationRequest()
            mLocationRequest!!.interval = INTERVAL
            mLocationRequest!!.fastestInterval = FASTEST_INTERVAL
            mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

            // Checking GPS is enabled
            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(mLocationRequest!!)
            builder.setAlwaysShow(true)

            val mLocationSettingsRequest = builder.build()

            // Check Whether Location Setting is enabled or not that is handle by the google Api
            val locationResponse = LocationServices.getSettingsClient(activity as PendingActivity).checkLocationSettings(mLocationSettingsRequest)
            locationResponse.addOnCompleteListener(object : OnCompleteListener<LocationSettingsResponse> {
                override fun onComplete(task: Task<LocationSettingsResponse>) {
                    try {
                        // getResult with ApiException::class.java rethrows the task's
                        // ApiException, which routes a failed settings check into the catch below.
                        val responses = task.getResult(ApiException::class.java)
                        // All location settings are satisfied. The client can initialize location requests here
                        Log.d("BaseActivity", "startLocationService: " + responses.locationSettingsStates)
                        // Updates begin only after the settings check passes, and by then
                        // mLocationRequest has been set, which startLocationUpdate needs.
                        startLocationUpdate()
                    } catch (e: ApiException) {

                        when (e.statusCode) {
                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the
                                    // result in onActivityResult().
                                    val rae = e as ResolvableApiException
                                    // The user's answer comes back as REQUEST_TURN_ON_GPS, and
                                    // onActivityResult either starts updates or repeats this whole
                                    // check.
                                    rae.startResolutionForResult(activity as PendingActivity, REQUEST_TURN_ON_GPS)
                                } catch (sie: IntentSender.SendIntentException) {
                                } catch (cce: ClassCastException) {
                                    // Ignore, should be an impossible error.
                                }

                            // Any status code other than these two is ignored, so no updates start
                            // and no message appears.
                            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE ->
                                // Location settings are not satisfied. However, we have no way to fix the
                                // settings so we won't show the dialog.
                                showLongToast("Could not turn on GPS!")
                        }
                    }


                }

            })

        }
    }

    fun showLongToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Keeps the first location of each batch and writes its latitude and longitude as strings to
     * preferences; when the fragment is detached and context is null, the fix is held in
     * mCurrentLocation but not saved.
     */
    val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            if (locationResult != null) {
                mCurrentLocation = locationResult.locations.get(0);
                if (context != null) {
                    MyAppPreferenceUtils.setLat(context!!, mCurrentLocation!!.latitude.toString())
                    MyAppPreferenceUtils.setLng(context!!, mCurrentLocation!!.longitude.toString())
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdate() {
        Log.d("latlang", "calling startLocationUpdate")
        LocationServices.getFusedLocationProviderClient(activity as PendingActivity)
                .requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper())
        Log.d("latlang", "LocationServices getlocation")
    }

    /**
     * Each field is written only when it is non-blank, so an empty value leaves the layout's
     * placeholder text rather than showing an empty label. It needs getTripDetail set and the view
     * created.
     */
    private fun setTripData() {
        if (!getTripDetail!!.vTripId.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tv_pending_trip_id).setText(getTripDetail!!.vTripId)
        }
        if (!getTripDetail!!.dKiloMeter.isNullOrBlank()) {
            // A dKiloMeter of "12.5" shows as "12.5 km".
            requireView().findViewById<TextView>(R.id.tv_pending_ride_distance).setText("${getTripDetail!!.dKiloMeter} km")
        }
        if (!getTripDetail!!.vPickUp.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tvpending_ConBookingSource).setText(getTripDetail!!.vPickUp)
        }
        if (!getTripDetail!!.vDropOff.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.pending_tvConBookingDestination).setText(getTripDetail!!.vDropOff)
        }
        if (!getTripDetail!!.vOtherAddress.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.pending_tvOtherDestination).setText(getTripDetail!!.vOtherAddress)
        }
        if (!getTripDetail!!.vFlightNo.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tv_pending_flight_no).setText(getTripDetail!!.vFlightNo)
        }
        if (!getTripDetail!!.vOrigin.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tv_pending_flight_origin).setText(getTripDetail!!.vOrigin)
        }
        if (!getTripDetail!!.nPassengers.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tv_pending_no_of_passenger).setText(getTripDetail!!.nPassengers)
        }
        if (!getTripDetail!!.customerName.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tv_pending_customer_name).setText(getTripDetail!!.customerName)
        }
        if (!getTripDetail!!.vMobileNo.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tv_pending_mobile_no).setText(getTripDetail!!.vMobileNo)
        }
        if (!getTripDetail!!.vOtherNo.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tv_pending_other_mobile_no).setText(getTripDetail!!.vOtherNo)
        }
        if (!getTripDetail!!.companyName.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tv_pending_company_name).setText(getTripDetail!!.companyName)
        }
        if (!getTripDetail!!.nPaymentType.isNullOrBlank()) {
            // Payment codes "1", "2" and "3" map to Cash, A/C and Card; any other code leaves the
            // label untouched.
            when (getTripDetail!!.nPaymentType) {
                "1" -> requireView().findViewById<TextView>(R.id.tv_pending_payment_method).setText("Cash")
                "2" -> requireView().findViewById<TextView>(R.id.tv_pending_payment_method).setText("A/C")
                "3" -> requireView().findViewById<TextView>(R.id.tv_pending_payment_method).setText("Card")
            }
        }
        if (!getTripDetail!!.nVehicalType.isBlank()) {
            // Only "1" and "2" are mapped; other vehicle codes keep the layout text.
            when (getTripDetail!!.nVehicalType) {
                "1" -> requireView().findViewById<TextView>(R.id.tv_pending_vehicle_type).setText("Car")
                "2" -> requireView().findViewById<TextView>(R.id.tv_pending_vehicle_type).setText("MiniBus")
            }
        }

        if (!getTripDetail!!.dToCollect.isBlank()) {
            // The amount to collect also pre-fills the payment-received box; checkEndTripData
            // passes as long as that box is not cleared. For example, "25.00" shows as the amount
            // with a currency sign, and the box holds "25.00".
            requireView().findViewById<TextView>(R.id.tv_pending_to_collect).setText("\u00A3 ${getTripDetail!!.dToCollect}")
            requireView().findViewById<EditText>(R.id.ed_pending_payment_received).setText(getTripDetail!!.dToCollect)
        }
        if (!getTripDetail!!.dTripValue.isBlank()) {
            requireView().findViewById<TextView>(R.id.tv_pending_trip_value).setText("\u00A3 ${getTripDetail!!.dTripValue}")
        }

        if (!getTripDetail!!.nTripType.isBlank()) {
            // Codes "1", "2" and "3" map to one-way, round trip outgoing and round trip return;
            // the return-trip button in onViewCreated keys only on "2".
            when (getTripDetail!!.nTripType) {
                "1" -> requireView().findViewById<TextView>(R.id.tv_pending_round_trip).setText("OneWay")
                "2" -> requireView().findViewById<TextView>(R.id.tv_pending_round_trip).setText("RoundTripOutgoing")
                "3" -> requireView().findViewById<TextView>(R.id.tv_pending_round_trip).setText("RoundTripReturn")
            }
        }

        if (!getTripDetail!!.vOtherNote.isBlank()) {
            requireView().findViewById<TextView>(R.id.tv_pending_other_note).setText(getTripDetail!!.vOtherNote)
        }

        // The seat section appears only when the list is non-empty. Passing this as the adapter
        // callback routes seat taps into getSeatData.
        if (getTripDetail!!.seatDeatils.size != 0) {
            requireView().findViewById<TextView>(R.id.tv_pending_lbl_car_seat).visibility = View.VISIBLE

            requireView().findViewById<RecyclerView>(R.id.pending_rvCarSeat).layoutManager = LinearLayoutManager(contex)
            requireView().findViewById<RecyclerView>(R.id.pending_rvCarSeat).adapter = Adpt_car_seat(contex!!, getTripDetail!!.seatDeatils, this)
        }
    }

    /**
     * Each branch looks its view up again by id and compares it with v; the first match wins, and
     * an unmatched view falls to the empty else.
     */
    override fun onClick(v: View) {
        when (v) {
            requireView().findViewById<ImageView>(R.id.img_pending_flight) -> {

                // A blank flight URL opens nothing; only a missing connection shows the message.
                if (ConnnectionUtil.isDataConnectionAvailable(contex!!)
                        && !getTripDetail!!.vUrl.isNullOrBlank()) {

                    try {
                        // Uri.parse does not validate the text; a URL that no installed app can
                        // open throws ActivityNotFoundException, which becomes a snackbar.
                        val webpage = Uri.parse(getTripDetail!!.vUrl)
                        val intent = Intent(Intent.ACTION_VIEW, webpage)
                        startActivity(intent)
                    } catch (ex: ActivityNotFoundException) {
                        SnackBarutils.error(contex!!, requireView().findViewById(R.id.tv_pending_end_trip), getString(R.string.msg_no_found_broser_app))
                    }
                } else if (!ConnnectionUtil.isDataConnectionAvailable(contex!!)) {
                    SnackBarutils.error(contex!!, requireView().findViewById(R.id.tv_pending_end_trip), "Internet Connection is not available")
                }
            }
            requireView().findViewById<TextView>(R.id.tv_pending_end_trip) -> {
                // A returnTripId of "0" or blank means there is no return leg, so ending is
                // allowed at once. Otherwise it waits until the return-trip screen has sent
                // isallowendtrip = true.
                if (returnTripId == "0" || returnTripId.isNullOrBlank()) {
                    checkEndTripData()
                } else {
                    if (isEndTripAllow) {
                        checkEndTripData()
                    } else {
                        SnackBarutils.error(contex!!, requireView().findViewById(R.id.tv_pending_end_trip), "Please confirm return details")
                    }
                }


            }
            requireView().findViewById<TextView>(R.id.tvpending_ConBookingSource) -> {
                // Pickup and drop-off taps pass the tapped end's coordinates as the destination;
                // the start point always comes from the saved device location.
                openMap(getTripDetail!!.dPickUpLat, getTripDetail!!.dPickUpLng)
            }
            requireView().findViewById<TextView>(R.id.pending_tvConBookingDestination) -> {
                openMap(getTripDetail!!.dDropOffLat, getTripDetail!!.dDropOffLng)
            }
            requireView().findViewById<TextView>(R.id.tv_pending_trip_receipt) -> {
                // The receipt call here shows no progress dialog of its own; its callbacks dismiss
                // whatever progressDialog currently holds.
                if (context!= null) {
                    getTripReceipt(context!!, tripid)

                }
            }
            requireView().findViewById<TextView>(R.id.tv_pending_customer_name) -> {
                // Checks the displayed text rather than the bean, so whatever setTripData or the
                // layout left in the view is what gets passed on as custName.
                if (!requireView().findViewById<TextView>(R.id.tv_pending_customer_name).text.toString().isBlank()) {
                    val intent = Intent(context, CustomerNameActivity::class.java).putExtra("custName", requireView().findViewById<TextView>(R.id.tv_pending_customer_name).text.toString())
                    startActivity(intent)
                }
            }

            requireView().findViewById<TextView>(R.id.tv_pending_mobile_no) -> {
                if (!requireView().findViewById<TextView>(R.id.tv_pending_mobile_no).text.toString().isBlank()) {
                    try {
                        // The displayed number is appended to "tel:", e.g. "tel:12345", and handed
                        // to the dialer lookup; only ActivityNotFoundException from starting the
                        // dialer is caught here.
                        getPackagesOfDialerApps(context!!, "tel:" + requireView().findViewById<TextView>(R.id.tv_pending_mobile_no).text)
                    } catch (ex: ActivityNotFoundException) {
                        SnackBarutils.error(contex!!, requireView().findViewById(R.id.tv_pending_mobile_no), getString(R.string.msg_no_found_call_app))
                    }
                }


            }
            requireView().findViewById<TextView>(R.id.tv_pending_other_mobile_no) -> {
                if (!requireView().findViewById<TextView>(R.id.tv_pending_other_mobile_no).text.toString().isBlank()) {
                    try {
                        getPackagesOfDialerApps(context!!, "tel:" + requireView().findViewById<TextView>(R.id.tv_pending_other_mobile_no).text)
                    } catch (ex: ActivityNotFoundException) {
                        SnackBarutils.error(contex!!, requireView().findViewById(R.id.tv_pending_other_mobile_no), getString(R.string.msg_no_found_call_app))
                    }
                }
            }

            requireView().findViewById<TextView>(R.id.tv_pending_return_trip) -> {

                if(context!= null){
                    // The button only becomes visible when returnTripId names a real return leg,
                    // so this fetch uses that id.
                    getReturnTripDetailProcess(context!!,returnTripId)
                }

            }else -> {}
        }

    }

    /**
     * The guard checks all four pickup and drop-off coordinates whatever pair is passed, and
     * silently does nothing if any is blank. With a saved location of 51.5,-0.12 and a destination
     * of 51.47,-0.45, the query becomes saddr=51.5,-0.12&daddr=51.47,-0.45. If no location has
     * been saved yet, an error snackbar appears instead.
     */
    fun openMap(lat: String, lng: String) {
        if (getTripDetail != null
                && !getTripDetail!!.dPickUpLat.isNullOrBlank() && !getTripDetail!!.dPickUpLng.isNullOrBlank()
                && !getTripDetail!!.dDropOffLat.isNullOrBlank() && !getTripDetail!!.dDropOffLng.isNullOrBlank()) {
            if (!MyAppPreferenceUtils.getLat(context!!).isNullOrBlank() && !MyAppPreferenceUtils.getLng(context!!).isNullOrBlank()) {

                try {
                    val uri = Uri.parse(
                            "http://maps.google.com/maps?" +
                                    "saddr=${MyAppPreferenceUtils.getLat(context!!)},${MyAppPreferenceUtils.getLng(context!!)}" +
                                    "&daddr=${lat},${lng}")
                    val intent: Intent = Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    SnackBarutils.error(contex!!, requireView().findViewById(R.id.tv_pending_end_trip), getString(R.string.msg_no_found_map_app))
                }
            } else {
                SnackBarutils.error(context!!, requireView().findViewById(R.id.tv_pending_end_trip), "Something went wrong")
            }
        }
    }

    /**
     * Only request code 105 is handled, and any exception is printed and swallowed. A grant
     * restarts startLocationService, a plain denial shows a reason dialog that asks again under
     * the same code, and never-ask-again sends the user to settings under 106.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        try {
            when (requestCode) {
                REQUEST_PERMISSION_LOCATION -> {
                    PermissionUtils.checkPermissionResult(activity as PendingActivity, Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionUtils.OnPermissionRequestedResult {
                        override fun permissionGranted() {
                            startLocationService()
                        }

                        override fun permissionDenied() {
                            PermissionUtils.showPermissionRequiredReasonDialog(activity as PendingActivity, getString(R.string.permission_location), arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), getString(R.string.required_locatoin), REQUEST_PERMISSION_LOCATION)
                        }

                        override fun permissionSetNeverAskAgain() {
                            PermissionUtils.showPermissionEnableFromSettingDialog(activity as PendingActivity, getString(R.string.permission_location), getString(R.string.required_locatoin), REQUEST_PERMISSION_SETTING)
                            isGoSettingMenu = true
                        }
                    })
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Handles three request codes: 902 from the return-trip screen, 106 on return from app
     * settings, and 107 from the location-settings resolution dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result that carries the IS_ALLOW_ENDTRIP extra changes the flag; a cancelled
        // result or a missing extra keeps the previous value.
        if (requestCode == 902 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra(Const.IS_ALLOW_ENDTRIP)) {
                isEndTripAllow = data.getBooleanExtra(Const.IS_ALLOW_ENDTRIP, false);
            }
        }


        // Permission is checked again after the user comes back from settings; a plain denial here
        // does nothing further, so location stays off until the screen is rebuilt.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            isGoSettingMenu = false
            PermissionUtils.checkPermissionResult(activity as PendingActivity, Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionUtils.OnPermissionRequestedResult {
                override fun permissionGranted() {
                    startLocationService()
                }

                override fun permissionDenied() {

                }

                override fun permissionSetNeverAskAgain() {
                    PermissionUtils.showPermissionEnableFromSettingDialog(activity as PendingActivity, getString(R.string.permission_location), getString(R.string.required_locatoin), REQUEST_PERMISSION_SETTING)
                    isGoSettingMenu = true
                }
            })
        } else if (requestCode == REQUEST_TURN_ON_GPS) {
            // On OK, updates start with the request built earlier. Otherwise the whole settings
            // check runs again, so the GPS dialog can reappear each time it is declined.
            if (resultCode == Activity.RESULT_OK) {
                startLocationUpdate()
            } else {
                showShortToast("GPS not enabled!")
                startLocationService()
            }
        }
    }

    fun showShortToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Both the payment box and dTripValue must be non-blank before tripid is checked. The payment
     * is trimmed before sending, so "  20 " is sent as "20".
     */
    fun checkEndTripData() {
        if (!requireView().findViewById<EditText>(R.id.ed_pending_payment_received).text.toString().isBlank()
                && !getTripDetail!!.dTripValue.isBlank()) {
            if (!tripid.isBlank() && contex != null) {
                endTrip(contex!!, tripid, getTripDetail!!.dTripValue,
                        requireView().findViewById<EditText>(R.id.ed_pending_payment_received).text.toString().trim())
            } else {
                SnackBarutils.error(contex!!, requireView().findViewById(R.id.tv_pending_end_trip), "Something went Wrong")
            }
        } else {
            SnackBarutils.error(contex!!, requireView().findViewById(R.id.tv_pending_end_trip), "Enter Received  Payment amount")
        }
    }


    /**
     * On success the server message shows and PendingActivity.finishActivity closes the screen; an
     * expired session logs out instead. Every outcome dismisses the shared progressDialog.
     */
    private fun getTripReceipt(context: Context, tripid: String) {
        RetrofitWebServiceUtils.apigetReceipt(tripid, object : WebServiceResponseHandler.DataHandler {
            override fun onSuccess(data: JsonElement, message: String) {
                Log.d("jsonElement", data.toString())
                progressDialog?.dismiss()
                SnackBarutils.success(context, requireView().findViewById(R.id.tv_pending_trip_receipt), message)
                (activity as PendingActivity).finishActivity()
            }

            override fun onFailure(data: String) {
                progressDialog?.dismiss()
                SnackBarutils.error(context, requireView().findViewById(R.id.tv_pending_trip_receipt), data)
            }

            override fun noInternetConnection() {
                progressDialog?.dismiss()
                SnackBarutils.warning(context, requireView().findViewById(R.id.tv_pending_trip_receipt), getString(R.string.text_no_internet))
            }

            override fun onSessionExpired() {
                progressDialog?.dismiss()
                (activity as PendingActivity).logout()
            }
        })
    }

    private fun endTrip(context: Context, tripid: String, tripvalue: String, tripRceivePayment: String) {
        // Stored in the field rather than a local so that getTripReceipt, which runs after a
        // successful end, can dismiss the same dialog.
        progressDialog = ProgressDialogUtils.showProgressDialog(context, "", getString(R.string.text_loading), false);
        RetrofitWebServiceUtils.apiendTrip(tripid, tripvalue, tripRceivePayment, object : WebServiceResponseHandler.DataHandler {
            override fun onSuccess(data: JsonElement, message: String) {
                // The response is parsed as a LoginBean, and its token is stored with a "Bearer "
                // prefix: "abc" becomes "Bearer abc" before MyAppPreferenceUtils.setUser saves the
                // user.
                val responseData = Gson().fromJson<LoginBean>(data, object : TypeToken<LoginBean>() {}.type)
                Log.d("jsonElement", data.toString())
                responseData.vApiToken = "Bearer " + responseData.vApiToken
                MyAppPreferenceUtils.setUser(context, responseData)

                // The progress dialog is dismissed once the receipt request completes
                getTripReceipt(context, tripid)
            }

            override fun onFailure(data: String) {
                progressDialog?.dismiss()
                SnackBarutils.error(context, requireView().findViewById(R.id.tv_pending_end_trip), data)

            }

            override fun noInternetConnection() {
                progressDialog?.dismiss()
                SnackBarutils.warning(context, requireView().findViewById(R.id.tv_pending_end_trip), getString(R.string.text_no_internet))
            }

            override fun onSessionExpired() {
                progressDialog?.dismiss()
                (activity as PendingActivity).logout()
            }

        })
    }

    /**
     * Both branches break after the first resolved activity, so the loop looks at one entry at
     * most. When that entry is one of the three listed packages, the dial intent is pinned to it;
     * otherwise an unpinned dial intent goes to whatever the system resolves. An empty query
     * result starts nothing and raises no error.
     */
    fun getPackagesOfDialerApps(context: Context, no: String) {
        val i = Intent()

        i.action = "android.intent.action.DIAL"

        // Only the first dialer app found is used
        for (app in context.packageManager.queryIntentActivities(i, 0)) {
            Log.d("phone", app.activityInfo.flags.toString())


            if (app.activityInfo.applicationInfo.packageName == "com.android.telephony"
                    || app.activityInfo.applicationInfo.packageName == "com.android.dialer"
                    || app.activityInfo.applicationInfo.packageName == "com.android.contacts") {

                val intent = Intent("android.intent.action.DIAL")
                intent.setPackage(app.activityInfo.applicationInfo.packageName)
                intent.data = Uri.parse(no)
                startActivity(intent)
                break
            }else{

                val intent = Intent("android.intent.action.DIAL")
                intent.data = Uri.parse(no)
                startActivity(intent)
                break
            }
        }
    }

    /**
     * Called through infc_trip_seat when a seat row is tapped; it is skipped if the fragment has
     * no context yet.
     */
    override fun getSeatData(carSeatBean: SeatDeatil) {
        if (contex != null) {
            showImageDialog(carSeatBean, contex!!)
        }
    }

    /**
     * The dialog is sized from the display to 80% of its width and 60% of its height, so 1080x1920
     * gives 864x1152. It cannot be cancelled by back or outside taps, so only the close icon
     * dismisses it. Glide loads seatImagePath into the image asynchronously.
     */
    private fun showImageDialog(carSeatBean: SeatDeatil, context: Context) {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_image_view)
        dialog.setCancelable(false)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val display = activity!!.windowManager.defaultDisplay
        val layoutParams: WindowManager.LayoutParams? = dialog.window!!.attributes
        layoutParams!!.height = (display.height * 0.60).toInt()
        layoutParams.width = (display.width * 0.80).toInt()
        dialog.window!!.attributes = layoutParams
        val img_close: ImageView = dialog.findViewById<ImageView>(R.id.img_close)
        val image: ImageView = dialog.findViewById<ImageView>(R.id.img_image)
        val label: TextView = dialog.findViewById<TextView>(R.id.tv_car_seat_lable)

        img_close.setOnClickListener {
            dialog.dismiss()
        }
        Glide.with(context)
                .load(carSeatBean.seatImagePath)
                .into(image)

        label.setText(carSeatBean.seatName)


        dialog.show()

    }

    private fun getReturnTripDetailProcess(context: Context, tripid: String) {
        // This local dialog shadows the progressDialog field, so the end-trip dialog is left alone
        // and each callback dismisses only this one.
        val progressDialog = ProgressDialogUtils.showProgressDialog(context, "", getString(R.string.text_loading), false)
        RetrofitWebServiceUtils.apigetTripDetails(tripid, object : WebServiceResponseHandler.DataHandler {
            override fun onSuccess(data: JsonElement, message: String) {
                // The return trip goes only to the return screen; getTripDetail keeps the
                // outgoing trip read in onViewCreated.
                val returnTripDetail = Gson().fromJson<getTripDetailBean>(data, object : TypeToken<getTripDetailBean>() {}.type)
                progressDialog.dismiss()
                val nextFragment = PendingReturnTripDetail()
                val bundle = Bundle()
                bundle.putSerializable(Const.KEY_UPCOMINGTRIP_DATA, returnTripDetail)
                nextFragment.arguments = bundle
                // Request code 902 ties the return screen's result to the isEndTripAllow branch in
                // onActivityResult.
                nextFragment.setTargetFragment(this@PendingDetailFragment, 902)
                // The return screen is added into the activity container rather than swapped in.
                FragmentUtils.addFragment(activity as PendingActivity, nextFragment, R.id.fragment_pending_container)


            }

            override fun onFailure(data: String) {
                progressDialog.dismiss()
                SnackBarutils.error(context, requireView().findViewById(R.id.tv_pending_return_trip), data)
            }

            override fun noInternetConnection() {
                progressDialog.dismiss()
                SnackBarutils.warning(context, requireView().findViewById(R.id.tv_pending_return_trip), getString(R.string.text_no_internet))
            }

            override fun onSessionExpired() {
                progressDialog.dismiss()
                (activity as PendingActivity).logout()
            }
        })
    }

    override fun onDestroyView() {
        // The updates started in onViewCreated end with the screen.
        LocationServices.getFusedLocationProviderClient(activity as PendingActivity).removeLocationUpdates(locationCallback)
        super.onDestroyView()
    }
}
