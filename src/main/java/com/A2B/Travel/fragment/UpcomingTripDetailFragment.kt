/*
 * Shows one upcoming trip, passed in as a serialized getTripDetailBean, lets the driver act on it,
 * and ends it through the web service. onViewCreated reads the bean, fills the views in
 * setTripData and starts location tracking. Location tracking runs as a chain: a permission
 * request, a settings check, an optional GPS dialog and then updates, and
 * onRequestPermissionsResult and onActivityResult re-enter startLocationService when needed. Each
 * fix is saved to preferences by locationCallback, and openMap reads it back as the route's start
 * point. Ending a trip runs endTrip and then getTripReceipt, which share the progressDialog field
 * across both requests, and a round-trip outgoing leg may first need the return trip screen to
 * send back permission to end under request code 901.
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
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.A2B.Travel.CustomerNameActivity
import com.A2B.Travel.R
import com.A2B.Travel.UpComingTripActivity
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
import kotlinx.android.synthetic.main.fragment_upcoming_trip_detail.*

class UpcomingTripDetailFragment : Fragment(), infc_trip_seat, View.OnClickListener {
    // Adpt_car_seat calls this when a seat row is chosen, because setTripData passes this fragment
    // to it as the infc_trip_seat listener. Nothing shows until onViewCreated has set contex.
    override fun getSeatData(carSeatBean: SeatDeatil) {
        if (contex != null) {
            showImageDialog(carSeatBean, contex!!)
        }

    }

    // Holds the host activity as a Context and is set in onViewCreated. It is null before then,
    // and getSeatData and checkEndTripData test for that.
    var contex: Context? = null
    // Trip shown on screen, read from the arguments. Most handlers dereference it with !!, so they
    // rely on the arguments having carried it.
    var getTripDetail: getTripDetailBean? = null
    // Created by endTrip and dismissed by whichever callback ends the chain, including the
    // callbacks of getTripReceipt, so one dialog spans both requests.
    var progressDialog: ProgressDialog? = null
    var mLocationRequest: LocationRequest? = null
    // Update interval in milliseconds. With FASTEST_INTERVAL equal to it, fixes arrive no more
    // often than once every 5 seconds.
    private val INTERVAL = 5000L
    private val FASTEST_INTERVAL = INTERVAL
    var mCurrentLocation: Location? = null
    // These request codes route results back into onRequestPermissionsResult and onActivityResult.
    // They must stay distinct from each other and from the 901 used for the return trip screen.
    val REQUEST_PERMISSION_LOCATION = 50
    val REQUEST_PERMISSION_SETTING = 51
    private val REQUEST_TURN_ON_GPS = 52
    // Set to true each time the enable-from-settings dialog is shown, and back to false when
    // REQUEST_PERMISSION_SETTING returns.
    var isGoSettingMenu: Boolean = false
    // Both ids stay empty until the arguments are read. A returnTripId of "0" or blank means there
    // is no return trip.
    var tripid = ""
    var returnTripId = ""
    // Only the 901 result from the return trip screen sets this. Until then, End Trip is refused
    // whenever a return trip exists.
    var isEndTripAllow = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_upcoming_trip_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setTripData and the click handlers use contex, so it must be set before they run.
        contex = activity as Context

        // Location starts before the arguments are read, so tracking runs even when no trip was
        // passed.
        startLocationService()

        if (arguments != null && arguments!!.containsKey(Const.KEY_UPCOMINGTRIP_DATA)) {
            getTripDetail =
                arguments!!.getSerializable(Const.KEY_UPCOMINGTRIP_DATA) as getTripDetailBean
            tripid = getTripDetail!!.id
            returnTripId = getTripDetail?.nReturnTripId!!
            // The return trip button appears only for a round-trip outgoing leg (type "2") that
            // names a real return trip. For example, type "2" with id "0" keeps the button hidden,
            // and so does type "3" with any id.
            if (getTripDetail?.nTripType == "2" && returnTripId != "0" && !returnTripId.isBlank()) {
                tv_return_trip.visibility = View.VISIBLE
            }
            setTripData()
        }

        // Every view listed here routes to onClick, where the when compares the clicked view by
        // identity with these synthetic view properties.
        img_flight.setOnClickListener(this)
        tv_end_trip.setOnClickListener(this)
        tvConBookingSource.setOnClickListener(this)
        tvConBookingDestination.setOnClickListener(this)
        tv_customer_name.setOnClickListener(this)
        tv_mobile_no.setOnClickListener(this)
        tv_other_mobile_no.setOnClickListener(this)
        tv_return_trip.setOnClickListener(this)

    }

    override fun onClick(v: View) {
        when (v) {

            img_flight -> {

                // Both a data connection and a non-blank flight URL are needed. Only a missing
                // connection shows the connection message; a blank URL opens nothing.
                if (ConnnectionUtil.isDataConnectionAvailable(contex!!) && !getTripDetail!!.vUrl.isBlank()) {
                    try {

                        // The URL is parsed as stored, whatever its scheme. The catch below covers
                        // devices with no app that can view it.
                        val uri = Uri.parse(getTripDetail!!.vUrl)
                        val i = Intent(
                            Intent.ACTION_VIEW, uri
                        )
                        startActivity(i)

                    } catch (e: ActivityNotFoundException) {
                        SnackBarutils.error(
                            contex!!, requireView().findViewById(R.id.rvCarSeat),
                            getString(R.string.msg_no_found_broser_app)
                        )
                    }

                } else if (!ConnnectionUtil.isDataConnectionAvailable(contex!!)) {
                    SnackBarutils.error(
                        contex!!, requireView().findViewById(R.id.ed_payment_received),
                        "Internet Connection is not available"
                    )
                }
            }
            tv_end_trip -> {

                // A returnTripId of "0" or blank means there is no return trip, so the trip can
                // end at once. Otherwise End Trip stays blocked until the return trip screen has
                // sent back isEndTripAllow = true through request 901.
                if(returnTripId == "0" || returnTripId.isBlank()){
                    checkEndTripData()
                }else{
                    if(isEndTripAllow){
                        checkEndTripData()
                    }else{
                        SnackBarutils.error(
                            contex!!, requireView().findViewById(R.id.tv_end_trip),
                            "Please confirm return details"
                        )
                    }
                }

            }
            // Each address view opens directions from the last stored device position to that end
            // of the trip.
            tvConBookingSource -> {
                openMap(getTripDetail!!.dPickUpLat, getTripDetail!!.dPickUpLng)

            }
            tvConBookingDestination -> {

                openMap(getTripDetail!!.dDropOffLat, getTripDetail!!.dDropOffLng)
            }
            tv_trip_receipt -> {

                if (getContext() != null) {
                    getTripReceipt(getContext()!!, tripid)
                }
            }
            tv_customer_name -> {

                // Opens CustomerNameActivity with the shown name in the custName extra. A blank
                // name, which is the layout default when the bean's name was blank, opens nothing.
                if (!tv_customer_name.text.toString().isBlank()) {

                    val intent = Intent(getContext(), CustomerNameActivity::class.java)
                    startActivity(intent.putExtra("custName", tv_customer_name.text.toString()))

                }

            }

            tv_mobile_no -> {

                if (!tv_mobile_no.text.toString().isBlank()) {
                    try {
                        // The tel: prefix turns the shown text into a dial URI, so the number
                        // opens in a dialer rather than being called directly.
                        getPackagesOfDialerApps(getContext()!!, "tel:" + tv_mobile_no.text)

                    } catch (e: ActivityNotFoundException) {
                        SnackBarutils.error(
                            contex!!, requireView().findViewById(R.id.tv_mobile_no),
                            getString(R.string.msg_no_found_call_app)
                        )
                    }
                }

            }
            tv_other_mobile_no -> {

                if (!tv_other_mobile_no.text.toString().isBlank()) {
                    try {
                        getPackagesOfDialerApps(getContext()!!, "tel:" + tv_other_mobile_no.text)

                    } catch (e: ActivityNotFoundException) {
                        SnackBarutils.error(
                            contex!!, requireView().findViewById(R.id.tv_other_mobile_no),
                            getString(R.string.msg_no_found_call_app)
                        )
                    }
                }

            }
            tv_return_trip ->{
                if (getContext() != null) {
                    // Fetches the return trip by returnTripId and opens it over this screen. The
                    // button is visible only when onViewCreated found a real return trip.
                    getReturnTripDetailProcess(getContext()!!, returnTripId)
                }
            }


        }
    }

    // Checks the input before ending the trip: a payment must be entered and the trip must have a
    // value. setTripData prefills ed_payment_received from dToCollect, for example 25.00, so the
    // driver can end the trip without typing, and endTrip receives the trimmed text.
    fun checkEndTripData() {
        if (ed_payment_received.text.toString().isBlank() || getTripDetail!!.dTripValue.isBlank()) {
            SnackBarutils.error(
                contex!!, requireView().findViewById(R.id.ed_payment_received),
                "Enter Received  Payment amount"
            )
        } else {
            // tripid comes from the bean's id in onViewCreated, and a blank value means no trip
            // was loaded.
            if (!tripid.isBlank() && contex != null) {
                endTrip(
                    contex!!,
                    tripid,
                    getTripDetail!!.dTripValue,
                    ed_payment_received.text.toString().trim()
                )
            } else {
                SnackBarutils.error(
                    contex!!, requireView().findViewById(R.id.ed_payment_received),
                    "Something went Wrong"
                )
            }
        }
    }

    // Opens a dialer with the number URI, using the first app that answers a bare ACTION_DIAL. If
    // that app is one of the three named system packages, the intent is pinned to it; otherwise an
    // unpinned intent lets the system choose. If no app answers, the loop body never runs and
    // nothing opens.
    fun getPackagesOfDialerApps(context: Context, no: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        val pm: PackageManager = context.getPackageManager()
        val list: List<ResolveInfo> = pm.queryIntentActivities(intent, 0)
        for (ri in list) {
            val flags = ri.activityInfo.flags

            // Logs the activity flags only; they play no part in the choice below.
            Log.d("phone", flags.toString())

            if (ri.activityInfo.applicationInfo.packageName != "com.android.telephony" && ri.activityInfo.applicationInfo.packageName != "com.android.dialer" && ri.activityInfo.applicationInfo.packageName != "com.android.contacts"
            ) {
                val i = Intent(Intent.ACTION_DIAL)
                i.data = Uri.parse(no)
                startActivity(i)
            } else {

                val i = Intent(Intent.ACTION_DIAL)
                i.setPackage(ri.activityInfo.applicationInfo.packageName)
                i.data = Uri.parse(no)
                startActivity(i)
            }
            // Only the first resolved dialer is used
            break

        }
    }

    // Starts the location chain, but only when PermissionUtils.requestPermission returns true.
    // Otherwise nothing here runs, and a later grant re-enters this method from
    // onRequestPermissionsResult.
    fun startLocationService() {
        if (PermissionUtils.requestPermission(
                activity as UpComingTripActivity,
                REQUEST_PERMISSION_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {

            // Create the location request to start receiving updates
            mLocationRequest = LocationRequest()
            mLocationRequest!!.interval = INTERVAL
            mLocationRequest!!.fastestInterval = FASTEST_INTERVAL
            mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

            // Create LocationSettingsRequest object using location request
            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(mLocationRequest!!)
            // When the settings need changing, the enable-location dialog is always shown instead
            // of being optional.
            builder.setAlwaysShow(true)
            val locationSettingsRequest = builder.build()

            // Check whether location settings are satisfied
            val settingsClient = LocationServices.getSettingsClient(activity as UpComingTripActivity)
            // There are three outcomes. If the settings are already satisfied, startLocationUpdate
            // runs. If they can be resolved, a system dialog opens and its result comes back as
            // REQUEST_TURN_ON_GPS. If they cannot be changed, only a toast is shown and no updates
            // start.
            settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnCompleteListener(object : OnCompleteListener<LocationSettingsResponse> {
                    override fun onComplete(task: Task<LocationSettingsResponse>) {
                        try {
                            val response: LocationSettingsResponse =
                                task.getResult(ApiException::class.java)
                            Log.d(
                                "BaseActivity",
                                "startLocationService: " + response.locationSettingsStates
                            )
                            startLocationUpdate()
                        } catch (exception: ApiException) {
                            when (exception.statusCode) {
                                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                                    // Cast to a resolvable exception.
                                    val resolvable: ResolvableApiException =
                                        exception as ResolvableApiException
                                    // Show the dialog by calling startResolutionForResult(),
                                    // and check the result in onActivityResult().
                                    resolvable.startResolutionForResult(
                                        activity as UpComingTripActivity,
                                        REQUEST_TURN_ON_GPS
                                    )
                                } catch (e: IntentSender.SendIntentException) {
                                } catch (e: ClassCastException) {
                                }
                                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE ->
                                    showLongToast(
                                        "Could not turn on GPS!"
                                    )

                            }
                        }
                    }
                })
        }
    }

    fun showLongToast(msg: String) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show()
    }

    // The permission is taken as granted, because this is reached only after the settings check
    // that startLocationService runs behind its permission request, or after the GPS dialog
    // returns OK.
    @SuppressLint("MissingPermission")
    private fun startLocationUpdate() {
        Log.d("latlang", "calling startLocationUpdate")
        val fusedLocationProviderClient = LocationServices
            .getFusedLocationProviderClient(activity as UpComingTripActivity)
        // Looper.myLooper() is the calling thread's looper, so callbacks arrive on the thread that
        // calls this: the task listener or onActivityResult.
        fusedLocationProviderClient
            .requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper())
        Log.d("latlang", "LocationServices getlocation")
    }

    // Copies bean fields into the views. A blank string leaves the layout's default text in place.
    private fun setTripData() {

        if (!getTripDetail!!.vTripId.isBlank()) {
            tv_trip_id.text = getTripDetail!!.vTripId

        }

        if (!getTripDetail!!.dKiloMeter.isBlank()) {
            tv_ride_distance.text = "${getTripDetail!!.dKiloMeter} km"

        }
        if (!getTripDetail!!.vPickUp.isBlank()) {
            tvConBookingSource.text = getTripDetail!!.vPickUp

        }

        if (!getTripDetail!!.vDropOff.isBlank()) {
            tvConBookingDestination.text = getTripDetail!!.vDropOff

        }

        if (!getTripDetail!!.vOtherAddress.isBlank()) {
            tvOtherDestination.text = getTripDetail!!.vOtherAddress

        }

        if (!getTripDetail!!.vFlightNo.isBlank()) {
            tv_flight_no.text = getTripDetail!!.vFlightNo

        }

        if (!getTripDetail!!.vOrigin.isBlank()) {
            tv_flight_origin.text = getTripDetail!!.vOrigin

        }

        if (!getTripDetail!!.nPassengers.isBlank()) {
            tv_no_of_passenger.text = getTripDetail!!.nPassengers

        }

        if (!getTripDetail!!.customerName.isBlank()) {
            tv_customer_name.text = getTripDetail!!.customerName

        }

        if (!getTripDetail!!.vMobileNo.isBlank()) {
            tv_mobile_no.text = getTripDetail!!.vMobileNo

        }

        if (!getTripDetail!!.vOtherNo.isBlank()) {
            tv_other_mobile_no.text = getTripDetail!!.vOtherNo

        }

        if (!getTripDetail!!.companyName.isBlank()) {
            tv_company_name.text = getTripDetail!!.companyName

        }

        // Payment codes map to labels: "1" is Cash, "2" is A/C and "3" is Card. Any other code
        // leaves the view unchanged, and the vehicle and trip type blocks below work the same way.
        if (!getTripDetail!!.nPaymentType.isBlank()) {
            when (getTripDetail!!.nPaymentType) {
                "1" -> {
                    tv_payment_method.text = "Cash"
                }
                "2" -> {
                    tv_payment_method.text = "A/C"
                }
                "3" -> {
                    tv_payment_method.text = "Card"
                }
            }

        }
        if (!getTripDetail!!.nVehicalType.isBlank()) {
            when (getTripDetail!!.nVehicalType) {
                "1" -> {
                    tv_vehicle_type.text = "Car"
                }
                "2" -> {
                    tv_vehicle_type.text = "MiniBus"
                }

            }

        }

        // Shows the amount due with a pound sign and prefills the payment field, which
        // checkEndTripData then accepts as it is. For example, a dToCollect of 25.00 shows "£
        // 25.00" and fills in 25.00.
        if (!getTripDetail!!.dToCollect.isBlank()) {
            tv_to_collect.text = "£ ${getTripDetail!!.dToCollect}"
            ed_payment_received.setText(getTripDetail!!.dToCollect)

        }

        if (!getTripDetail!!.dTripValue.isBlank()) {
            tv_trip_value.text = "£ ${getTripDetail!!.dTripValue}"

        }

        if (!getTripDetail!!.nTripType.isBlank()) {
            when (getTripDetail!!.nTripType) {
                "1" -> {
                    tv_round_trip.text = "OneWay"
                }
                "2" -> {
                    tv_round_trip.text = "RoundTripOutgoing"
                }
                "3" -> {
                    tv_round_trip.text = "RoundTripReturn"
                }

            }

        }

        if (!getTripDetail!!.vOtherNote.isBlank()) {
            tv_other_note.text = getTripDetail!!.vOtherNote

        }

        // The seat list and its label appear only when the trip has seats. The adapter receives
        // this fragment, so a tapped seat comes back through getSeatData.
        if (getTripDetail!!.seatDeatils.size != 0) {

            tv_lbl_car_seat.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvCarSeat).layoutManager =
                LinearLayoutManager(contex)

            requireView().findViewById<RecyclerView>(R.id.rvCarSeat).adapter =
                Adpt_car_seat(contex!!, getTripDetail!!.seatDeatils, this)
        }

    }

    // Starts directions from the device position saved by locationCallback to lat,lng. It acts
    // only when all four trip coordinates are set, whichever pair was passed, and does nothing
    // otherwise.
    fun openMap(lat: String, lng: String) {

        if (getTripDetail != null && !getTripDetail!!.dPickUpLat.isBlank() && !getTripDetail!!.dPickUpLng.isBlank() &&
            !getTripDetail!!.dDropOffLat.isBlank() && !getTripDetail!!.dDropOffLng.isBlank()
        ) {
            // The stored coordinates come from locationCallback. Without them there is no start
            // point, so an error is shown instead.
            if (!MyAppPreferenceUtils.getLat(getContext()!!).isBlank() && !MyAppPreferenceUtils.getLng(getContext()!!).isBlank()) {
                try {

                    // For example, stored 51.50,-0.12 and a destination of 51.47,-0.45 build
                    // maps?saddr=51.50,-0.12&daddr=51.47,-0.45.
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + MyAppPreferenceUtils.getLat(
                            getContext()!!
                        ) + "," + MyAppPreferenceUtils.getLng(getContext()!!) + "&daddr=" + lat + "," + lng)
                    )
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    SnackBarutils.error(
                        contex!!, requireView().findViewById(R.id.tv_trip_id),
                        getString(R.string.msg_no_found_map_app)
                    )
                }

            } else {
                SnackBarutils.error(
                    getContext()!!, requireView().findViewById(R.id.tv_trip_id),
                    "Something went wrong"
                )
            }
        }
    }

    // Handles only the location request code. A grant restarts the chain. A denial shows a reason
    // dialog that asks again under the same code. Never-ask-again sends the user to settings, and
    // that return arrives in onActivityResult as REQUEST_PERMISSION_SETTING. Exceptions, such as a
    // failed cast of the host activity, are printed and dropped.
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        try {
            if (requestCode == REQUEST_PERMISSION_LOCATION) {
                PermissionUtils.checkPermissionResult(
                    activity as UpComingTripActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    object : PermissionUtils.OnPermissionRequestedResult {
                        override fun permissionGranted() {
                            startLocationService()
                        }

                        override fun permissionDenied() {
                            PermissionUtils.showPermissionRequiredReasonDialog(
                                activity as UpComingTripActivity,
                                getString(R.string.permission_location),
                                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                getString(R.string.required_locatoin),
                                REQUEST_PERMISSION_LOCATION
                            )
                        }

                        override fun permissionSetNeverAskAgain() {
                            PermissionUtils.showPermissionEnableFromSettingDialog(
                                activity as UpComingTripActivity,
                                getString(R.string.permission_location),
                                getString(R.string.required_locatoin),
                                REQUEST_PERMISSION_SETTING
                            )
                            isGoSettingMenu = true
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // This is the result of the return trip screen, which was given target code 901. Only a
        // present extra changes the flag, so a missing one keeps the earlier value.
        if (requestCode == 901 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra(Const.IS_ALLOW_ENDTRIP)) {
                isEndTripAllow = data.getBooleanExtra(Const.IS_ALLOW_ENDTRIP, false)
            }
        }

        // After a visit to settings, the permission is checked again. A plain denial does nothing
        // more, while never-ask-again shows the settings dialog again.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            isGoSettingMenu = false
            PermissionUtils.checkPermissionResult(
                activity as UpComingTripActivity,
                Manifest.permission.ACCESS_FINE_LOCATION,
                object : PermissionUtils.OnPermissionRequestedResult {
                    override fun permissionGranted() {
                        startLocationService()
                    }

                    override fun permissionDenied() {
                    }

                    override fun permissionSetNeverAskAgain() {
                        PermissionUtils.showPermissionEnableFromSettingDialog(
                            activity as UpComingTripActivity,
                            getString(R.string.permission_location),
                            getString(R.string.required_locatoin),
                            REQUEST_PERMISSION_SETTING
                        )
                        isGoSettingMenu = true
                    }
                })
        } else if (requestCode == REQUEST_TURN_ON_GPS) {
            // For the GPS dialog, OK starts updates. Any other result shows a toast and reruns
            // startLocationService, so the settings check and its dialog come back each time the
            // user declines.
            when (resultCode) {
                Activity.RESULT_OK ->
                    startLocationUpdate()
                else -> {
                    showShortToast("GPS not enabled!")
                    startLocationService()
                }
            }
        }
    }

    fun showShortToast(msg: String) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show()
    }

    // Receives each batch of fixes, keeps the first in mCurrentLocation and saves its latitude and
    // longitude as strings in preferences, where openMap reads them. Saving is skipped while the
    // fragment has no context.
    val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            if (locationResult != null) {
                mCurrentLocation = locationResult.locations[0]
                if (getContext() != null) {
                    MyAppPreferenceUtils.setLat(
                        getContext()!!,
                        mCurrentLocation!!.latitude.toString()
                    )
                    MyAppPreferenceUtils.setLng(
                        getContext()!!,
                        mCurrentLocation!!.longitude.toString()
                    )
                }
            }
        }
    }


    // This dismisses progressDialog from endTrip and, on success, closes the activity with
    // isEndTrip = true.
    private fun getTripReceipt(ctx: Context, tripid: String) {

        // Requests the receipt. On success it ends the screen through finishActivity with
        // isEndTrip set, then shows the service message.
        RetrofitWebServiceUtils.apigetReceipt(
            tripid,
            object : WebServiceResponseHandler.DataHandler {
                // On session expiry, any progress dialog is dismissed and the host activity logs
                // out.
                override fun onSessionExpired() {
                    progressDialog?.dismiss()
                    (activity as UpComingTripActivity).logout()
                }

                override fun onSuccess(jsonElement: JsonElement, message: String) {

                    Log.d("jsonElement", jsonElement.toString())
                    progressDialog?.dismiss()
                    (activity as UpComingTripActivity).finishActivity(
                        isFromBackPress = false,
                        isForceLogout = false,
                        isEndTrip = true
                    )
                    SnackBarutils.success(
                        ctx,
                        requireView().findViewById<TextView>(R.id.tv_trip_receipt), message
                    )
                }

                override fun onFailure(serviceMessage: String) {
                    progressDialog?.dismiss()
                    SnackBarutils.error(
                        ctx,
                        requireView().findViewById<TextView>(R.id.tv_trip_receipt), serviceMessage
                    )
                }

                override fun noInternetConnection() {
                    progressDialog?.dismiss()
                    SnackBarutils.warning(
                        ctx, requireView().findViewById<TextView>(R.id.tv_trip_receipt),
                        getString(R.string.text_no_internet)
                    )
                }
            })
    }

    // This is the first half of ending a trip: it posts the trip id, the trip value and the
    // received payment. On success the progress dialog stays open into getTripReceipt, so each
    // failure path here dismisses it itself.
    private fun endTrip(ctx: Context, tripId: String, tripvalue: String, tripRceivePayment: String) {
        progressDialog = ProgressDialogUtils.showProgressDialog(
            ctx,
            "",
            getString(R.string.text_loading),
            false
        )
        RetrofitWebServiceUtils.apiendTrip(
            tripId,
            tripvalue,
            tripRceivePayment,
            object : WebServiceResponseHandler.DataHandler {
                override fun onSessionExpired() {
                    progressDialog?.dismiss()
                    (activity as UpComingTripActivity).logout()
                }

                override fun onSuccess(jsonElement: JsonElement, message: String) {

                    // The response is parsed as a user bean, and its token is stored with a Bearer
                    // prefix, so abc becomes "Bearer abc". This replaces the saved user before the
                    // receipt call.
                    var loginBean: LoginBean =
                        Gson().fromJson(jsonElement, object : TypeToken<LoginBean>() {}.type)
                    Log.d("jsonElement", jsonElement.toString())
                    loginBean.vApiToken = "Bearer " + loginBean.vApiToken
                    MyAppPreferenceUtils.setUser(ctx, loginBean)
                    getTripReceipt(ctx, tripId)

                }

                override fun onFailure(serviceMessage: String) {
                    progressDialog?.dismiss()
                    SnackBarutils.error(ctx, ed_payment_received, serviceMessage)
                }

                override fun noInternetConnection() {
                    progressDialog?.dismiss()
                    SnackBarutils.warning(
                        ctx,
                        ed_payment_received,
                        getString(R.string.text_no_internet)
                    )
                }
            })
    }

    // Shows a seat's image and name in a non-cancelable dialog, which only the cross icon closes.
    private fun showImageDialog(carSeatBean: SeatDeatil, context: Context) {

        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_image_view)
        dialog.setCancelable(false)
        // A transparent window background lets only the layout's own background show.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val dialogWindow = dialog.window
        val params = dialogWindow!!.attributes
        // The dialog is sized to 60% of the display height and 80% of its width, so a 1920 by 1080
        // display gives 1152 by 864 pixels.
        params.height = (activity!!.windowManager.defaultDisplay.height * 0.60).toInt()
        params.width = (activity!!.windowManager.defaultDisplay.width * 0.80).toInt()
        dialogWindow.attributes = params
        val image = dialog.findViewById<ImageView>(R.id.img_image)
        val ivCross = dialog.findViewById<ImageView>(R.id.img_close)
        val tv = dialog.findViewById<TextView>(R.id.tv_car_type)

        ivCross.setOnClickListener {
            dialog.dismiss()
        }

        // Glide loads the seat image path into the dialog's image view asynchronously.
        Glide.with(context).load(carSeatBean.seatImagePath).into(image)
        tv.text = carSeatBean.seatName
        dialog.show()
    }

    // Loads the return trip and opens it in UpComingReturnTripDetail. It uses its own local
    // loading dialog rather than progressDialog, so it does not touch the end trip chain.
    private fun getReturnTripDetailProcess(
        ctx: Context,
        tripid: String
    ) {

        val loadingDialog = ProgressDialogUtils.showProgressDialog(
            ctx,
            "",
            getString(R.string.text_loading),
            false
        )

        RetrofitWebServiceUtils.apigetTripDetails(
            tripid,
            object : WebServiceResponseHandler.DataHandler {
                override fun onSessionExpired() {
                    loadingDialog.dismiss()
                    (activity as UpComingTripActivity).logout()
                }

                override fun onSuccess(jsonElement: JsonElement, message: String) {

                    // The return trip goes only to the return screen; getTripDetail keeps the
                    // outgoing trip.
                    val returnTripDetail: getTripDetailBean =
                        Gson().fromJson(jsonElement, object : TypeToken<getTripDetailBean>() {}.type)


                    loadingDialog.dismiss()
                    val fragment = UpComingReturnTripDetail()
                    val bundle = Bundle()
                    bundle.putSerializable(Const.KEY_UPCOMINGTRIP_DATA, returnTripDetail)
                    fragment.arguments = bundle
                    // onActivityResult reads results under code 901 to set isEndTripAllow.
                    fragment.setTargetFragment(this@UpcomingTripDetailFragment, 901)
                    FragmentUtils.addFragment(
                        activity as UpComingTripActivity,
                        fragment,
                        R.id.fragment_upcoming_container
                    )
                }

                override fun onFailure(serviceMessage: String) {
                    loadingDialog.dismiss()
                    SnackBarutils.error(ctx, requireView().findViewById(R.id.tv_return_trip), serviceMessage)
                }

                override fun noInternetConnection() {
                    loadingDialog.dismiss()

                    SnackBarutils.warning(
                        ctx,
                        requireView().findViewById(R.id.tv_return_trip),
                        getString(R.string.text_no_internet)
                    )

                }
            })
    }

    override fun onDestroyView() {
        // The updates started in onViewCreated end with the screen.
        LocationServices.getFusedLocationProviderClient(activity as UpComingTripActivity).removeLocationUpdates(locationCallback)
        super.onDestroyView()
    }
}
