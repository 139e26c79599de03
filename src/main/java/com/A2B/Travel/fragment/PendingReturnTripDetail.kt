/*
 * Shows one trip's details, passed in through the fragment arguments, and keeps the device's
 * latest location in app preferences while the screen is up. onViewCreated starts the location
 * chain (permission check, then a location settings check, then fused location updates), fills the
 * views from the trip bean and sends taps to onClick. Taps open the flight link, map directions
 * from the stored location, the dialer, a customer name screen or a seat image dialog. The confirm
 * tap reports to the target fragment and pops the back stack. The location request and the
 * callback are state shared by the start, result and teardown methods.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.A2B.Travel.CustomerNameActivity
import com.A2B.Travel.R
import com.A2B.Travel.adapter.Adpt_car_seat
import com.A2B.Travel.interfaces.infc_trip_seat
import com.A2B.Travel.newModel.SeatDeatil
import com.A2B.Travel.newModel.getTripDetailBean
import com.A2B.Travel.util.ConnnectionUtil
import com.A2B.Travel.util.Const
import com.A2B.Travel.util.DateTimeUtils
import com.A2B.Travel.util.MyAppPreferenceUtils
import com.A2B.Travel.util.PermissionUtils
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

/**
 * Acts as the seat adapter's callback through infc_trip_seat, so a tapped seat comes back in
 * getSeatData. Acts as the click listener for every tappable view in the layout.
 */
open class PendingReturnTripDetail : Fragment() , infc_trip_seat , View.OnClickListener {

    /**
     * Copy of the host activity, set in onViewCreated. Methods that need a Context before or
     * outside attachment use this field rather than getContext().
     */
    var contex : Context? = null
    /**
     * Trip bean read from the arguments. It stays null when the argument key is missing, and then
     * setTripData never runs.
     */
    var getTripDetail: getTripDetailBean? = null
    /**
     * Last fix taken from the location callback. Its coordinates are also written to preferences,
     * which is where openMap reads them.
     */
    var mCurrentLocation: Location? = null
    /**
     * Update interval in milliseconds. The fastest interval equals it, so updates aim for one
     * every 5 seconds and never come faster.
     */
    private val INTERVAL: Long = 5000
    private val FASTEST_INTERVAL: Long = INTERVAL
    /**
     * Set to true whenever the user is sent to the app settings screen for the location
     * permission. Reset to false when that screen returns under REQUEST_PERMISSION_SETTING.
     */
    var isGoSettingMenu = false
    /**
     * Each request code is matched in onRequestPermissionsResult or onActivityResult to tell the
     * three flows apart.
     */
    val REQUEST_PERMISSION_LOCATION = 105
    val REQUEST_PERMISSION_SETTING = 106
    private val REQUEST_TURN_ON_GPS = 107
    var tripid = ""
    var progressDialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_pending_return_trip_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before setTripData, whose seat list adapter dereferences contex.
        contex = activity as Context
        // Location setup starts before the trip is read, so it runs even when no trip argument was
        // supplied.
        startLocationService()
        arguments?.let {
            if (it.containsKey(Const.KEY_UPCOMINGTRIP_DATA)) {
                // The argument must hold a getTripDetailBean. The cast fails for any other
                // serialized type.
                getTripDetail = it.getSerializable(Const.KEY_UPCOMINGTRIP_DATA) as getTripDetailBean
                tripid = getTripDetail!!.id
                setTripData()
            }
        }

        // Each of the seven listeners is this fragment. onClick tells them apart by comparing the
        // tapped view with a fresh lookup of each id.
        requireView().findViewById<ImageView>(R.id.img_pending_flight).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvpending_ConBookingSource).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.pending_tvConBookingDestination).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pending_customer_name).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pending_mobile_no).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pending_other_mobile_no).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pending_confirm_detail).setOnClickListener(this)

    }

    fun startLocationService() {

        // Setup goes on only when requestPermission returns true. Otherwise the outcome arrives in
        // onRequestPermissionsResult under the same request code, and a grant there calls this
        // method again.
        if (PermissionUtils.requestPermission(
                requireActivity(),
                REQUEST_PERMISSION_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            // A new request is built on every call. startLocationUpdate reads this field, so the
            // field must be set before updates begin.
            mLocationRequest = LocationRequest()
            mLocationRequest?.interval = INTERVAL
            mLocationRequest?.fastestInterval = FASTEST_INTERVAL
            mLocationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(mLocationRequest!!)
            // Asks Play services to show its enable-location dialog whenever settings need
            // changing.
            builder.setAlwaysShow(true)
            val locationSettingsRequest = builder.build()

            val settingsClient = LocationServices.getSettingsClient(requireActivity())
            // The check is asynchronous. On success updates start at once. On failure the status
            // code picks between asking the user to change settings and showing a toast.
            settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnCompleteListener(object :
                    com.google.android.gms.tasks.OnCompleteListener<LocationSettingsResponse> {
                    override fun onComplete(task: com.google.android.gms.tasks.Task<LocationSettingsResponse>) {
                        try {
                            // getResult rethrows a failed check as ApiException, which moves
                            // control to the catch block below.
                            val response: LocationSettingsResponse = task.getResult(
                                ApiException::class.java
                            )
                            Log.d(
                                "BaseActivity",
                                "startLocationService: " + response.getLocationSettingsStates()
                            )
                            startLocationUpdate()
                        } catch (ex: ApiException) {
                            when (ex.statusCode) {
                                // The resolution dialog's answer comes back under
                                // REQUEST_TURN_ON_GPS, and onActivityResult then starts updates or
                                // repeats this check.
                                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                                    val resolvableApiException = ex as ResolvableApiException
                                    resolvableApiException.startResolutionForResult(
                                        requireActivity(),
                                        REQUEST_TURN_ON_GPS
                                    )
                                } catch (e: IntentSender.SendIntentException) {
                                } catch (e: ClassCastException) {
                                }
                                // Any status code other than these two is ignored, and no updates
                                // start.
                                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> showLongToast("Could not turn on GPS!")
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
     * 位置情報更新を開始する
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdate() {

        Log.d("latlang", "calling startLocationUpdate")
        // Updates arrive on the calling thread's looper. onDestroyView stops them by passing the
        // same callback object.
        val fusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(requireActivity())
        fusedLocationProviderClient.requestLocationUpdates(
            mLocationRequest,
            getLocationCallback(),
            Looper.myLooper()
        )
        Log.d("latlang", "LocationServices getlocation")
    }
    /**
     * Fills each view only when its field is non-blank, so blank or null fields leave the layout's
     * own text in place.
     */
    private fun setTripData() {

        if (getTripDetail?.vTripId?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.tv_pending_trip_id).text = getTripDetail?.vTripId
        if (getTripDetail?.dKiloMeter?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.tv_pending_ride_distance).text = getTripDetail?.dKiloMeter+" km"
        if (getTripDetail?.vPickUp?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.tvpending_ConBookingSource).text = getTripDetail?.vPickUp
        if (getTripDetail?.vDropOff?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.pending_tvConBookingDestination).text = getTripDetail?.vDropOff
        if (getTripDetail?.vOtherAddress?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.pending_tvOtherDestination).text = getTripDetail?.vOtherAddress
        if (getTripDetail?.dTripDate?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.tv_pending_landing_date).text = getTripDetail?.dTripDate
        if (getTripDetail?.tTripTime?.isNotBlank() == true)
            // Trip time goes through DateTimeUtils with source pattern HH:mm:ss and target pattern
            // HH:mm, which drops the seconds.
            requireView().findViewById<TextView>(R.id.tv_pending_landing_time).text = DateTimeUtils.convertDateFormat(getTripDetail!!.tTripTime, "HH:mm:ss", "HH:mm")
        if (getTripDetail?.vFlightNo?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.tv_pending_flight_no).text = getTripDetail?.vFlightNo
        if (getTripDetail?.vOrigin?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.tv_pending_flight_origin).text = getTripDetail?.vOrigin
        if (getTripDetail?.nPassengers?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.tv_pending_no_of_passenger).text = getTripDetail?.nPassengers

        if (getTripDetail?.customerName?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.tv_pending_customer_name).text = getTripDetail?.customerName
        if (getTripDetail?.vMobileNo?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.tv_pending_mobile_no).text = getTripDetail?.vMobileNo
        if (getTripDetail?.vOtherNo?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.tv_pending_other_mobile_no).text = getTripDetail?.vOtherNo
        if (getTripDetail?.companyName?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.tv_pending_company_name).text = getTripDetail?.companyName

        // Coded fields map to labels: payment 1, 2 and 3 become Cash, A/C and Card. Any other code
        // leaves the view unchanged, and the vehicle and trip type blocks below follow the same
        // pattern.
        if ((getTripDetail?.nPaymentType?.isNotBlank() == true))
            when (getTripDetail?.nPaymentType) {
                "1"-> requireView().findViewById<TextView>(R.id.tv_pending_payment_method).text = "Cash"
                "2"-> requireView().findViewById<TextView>(R.id.tv_pending_payment_method).text = "A/C"
                "3"-> requireView().findViewById<TextView>(R.id.tv_pending_payment_method).text = "Card"
            }

        if (getTripDetail?.nVehicalType?.isNotBlank() == true)
            when (getTripDetail?.nVehicalType) {
                "1"-> requireView().findViewById<TextView>(R.id.tv_pending_vehicle_type).text = "Car"
                "2"-> requireView().findViewById<TextView>(R.id.tv_pending_vehicle_type).text = "MiniBus"
            }

        // The amount to collect is shown with a pound prefix and also prefilled into the
        // payment-received field. For example, 25.00 shows as "£ 25.00", and the field holds
        // 25.00.
        if (getTripDetail?.dToCollect?.isNotBlank() == true) {
            requireView().findViewById<TextView>(R.id.tv_pending_to_collect).text = "£ " + getTripDetail?.dToCollect
            val paymentReceived = requireView().findViewById<EditText>(R.id.ed_pending_payment_received)
            paymentReceived.setText(getTripDetail?.dToCollect)
        }
        if (getTripDetail?.dTripValue?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.tv_pending_trip_value).text = "£ " + getTripDetail?.dTripValue

        if (getTripDetail?.nTripType?.isNotBlank() == true)
            when (getTripDetail?.nTripType) {
                "1"-> requireView().findViewById<TextView>(R.id.tv_pending_round_trip).text = "OneWay"
                "2"-> requireView().findViewById<TextView>(R.id.tv_pending_round_trip).text = "RoundTripOutgoing"
                "3"-> requireView().findViewById<TextView>(R.id.tv_pending_round_trip).text = "RoundTripReturn"
            }

        if (getTripDetail?.vOtherNote?.isNotBlank() == true)
            requireView().findViewById<TextView>(R.id.tv_pending_other_note).text = getTripDetail?.vOtherNote

        // The seat label and list become visible whenever the seat count is not zero. The adapter
        // gets this fragment so that tapping a seat reaches getSeatData.
        if (getTripDetail?.seatDeatils?.size != 0) {
            requireView().findViewById<TextView>(R.id.tv_pending_lbl_car_seat).visibility = View.VISIBLE
            val rvCarSeat = requireView().findViewById<RecyclerView>(R.id.pending_rvCarSeat)
            rvCarSeat.layoutManager = LinearLayoutManager(contex)
            rvCarSeat.adapter = Adpt_car_seat(contex!!, getTripDetail!!.seatDeatils, this)
        }

    }
    /**
     * Only the first activity that answers ACTION_DIAL is examined. If it belongs to one of the
     * three listed packages, the dial intent is pinned to that package; otherwise an unpinned dial
     * intent is started. The loop stops after that first entry either way, and an empty result
     * list starts nothing.
     */
    fun getPackagesOfDialerApps(context: Context, no: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        val pkgAppsList = context.packageManager.queryIntentActivities(intent, 0)
        for (info in pkgAppsList) {
            Log.d("phone", "" + info.activityInfo.flags)
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.telephony") ||
                info.activityInfo.applicationInfo.packageName.equals("com.android.dialer") ||
                info.activityInfo.applicationInfo.packageName.equals("com.android.contacts")) {
                val callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.setData(Uri.parse(no))
                callIntent.setPackage(info.activityInfo.applicationInfo.packageName)
                startActivity(callIntent)
                break
            }
            else {
                val dialIntent = Intent(Intent.ACTION_DIAL)
                dialIntent.data = Uri.parse(no)
                startActivity(dialIntent)
                break
            }
        }
    }

    /**
     * Returns the single callback instance, so that registering and removing updates refer to the
     * same object.
     */
    fun getLocationCallback(): LocationCallback {
        return locationCallback
    }

    override fun onDestroyView() {
        // The updates started in onViewCreated end with the screen.
        LocationServices.getFusedLocationProviderClient(requireActivity()).removeLocationUpdates(getLocationCallback())
        super.onDestroyView()
    }

    /**
     * Builds directions from the location stored in preferences to the given coordinates. All four
     * stored trip coordinates must be non-blank, or nothing happens at all. The else applies only
     * to the preferences check, so the error snackbar appears only when the trip coordinates exist
     * but no location has been saved yet.
     */
    fun openMap(lat: String, lng: String) {
        if (getTripDetail?.dPickUpLat?.isBlank() == false)
            if (getTripDetail?.dPickUpLng?.isBlank() == false)
                if (getTripDetail?.dDropOffLat?.isBlank() == false)
                    if (getTripDetail?.dDropOffLng?.isBlank() == false)
                        if (!MyAppPreferenceUtils.getLat(context!!).isNullOrBlank() && !MyAppPreferenceUtils.getLng(context!!).isNullOrBlank()) {
                            try {
                                // Origin and destination are each joined as "lat,lng" into the
                                // maps query. For example, stored 51.5,-0.1 and destination
                                // 51.47,-0.45 give saddr=51.5,-0.1&daddr=51.47,-0.45.
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + MyAppPreferenceUtils.getLat(context!!) + "," + MyAppPreferenceUtils.getLng(context!!) + "&daddr=" + lat + "," + lng))
                                startActivity(intent)
                            } catch (a: ActivityNotFoundException) {
                                SnackBarutils.error(contex!!, requireView().findViewById(R.id.tv_pending_other_mobile_no), getString(R.string.msg_no_found_map_app))
                            }
                        } else SnackBarutils.error(context!!, requireView().findViewById(R.id.tv_pending_other_mobile_no), "Something went wrong")
    }

    /**
     * Handles the three outcomes of the location permission request. Never-ask-again sends the
     * user to app settings, a plain denial shows a reason dialog that asks again, and a grant
     * restarts the location setup.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            if (requestCode == REQUEST_PERMISSION_LOCATION) {
                PermissionUtils.checkPermissionResult(
                    requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    object : PermissionUtils.OnPermissionRequestedResult {
                        override fun permissionSetNeverAskAgain() {
                            PermissionUtils.showPermissionEnableFromSettingDialog(requireActivity(),
                                getString(R.string.permission_location),
                                getString(R.string.required_locatoin),
                                REQUEST_PERMISSION_SETTING
                            )
                            isGoSettingMenu = true
                        }
                        override fun permissionDenied() {
                            PermissionUtils.showPermissionRequiredReasonDialog(
                                requireActivity(),
                                getString(R.string.permission_location),
                                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                getString(R.string.required_locatoin),
                                REQUEST_PERMISSION_LOCATION
                            )
                        }
                        override fun permissionGranted() {
                            startLocationService()
                        }
                    })
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * REQUEST_PERMISSION_SETTING marks a return from app settings, and the permission is checked
     * again there. REQUEST_TURN_ON_GPS carries the answer to the location settings dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            isGoSettingMenu = false
            PermissionUtils.checkPermissionResult(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION,
                object : PermissionUtils.OnPermissionRequestedResult {
                    override fun permissionSetNeverAskAgain() {
                        PermissionUtils.showPermissionEnableFromSettingDialog(requireActivity(), getString(R.string.permission_location), getString(R.string.required_locatoin), REQUEST_PERMISSION_SETTING)
                        isGoSettingMenu = true
                    }
                    // After a return from settings, a plain denial does nothing further, so no new
                    // prompt appears.
                    override fun permissionDenied() {}
                    override fun permissionGranted() {
                        startLocationService()
                    }
                })
        } else if (requestCode == REQUEST_TURN_ON_GPS) {
            if (resultCode == Activity.RESULT_OK) { // All required changes were successfully made
                // Settings are already satisfied at this point, so updates start without repeating
                // the settings check.
                startLocationUpdate()
            } else { // The user was asked to change settings, but chose not to
                showShortToast("GPS not enabled!")
                // Repeating the setup runs the settings check again, which can show the dialog
                // again.
                startLocationService()
            }
        }
    }
    fun showShortToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
    override fun onClick(p0: View) {
        when {
            p0 == requireView().findViewById<ImageView>(R.id.img_pending_flight) -> {
                // The browser opens only when there is a connection and the URL is non-blank. The
                // else-if shows a message only when the connection is missing, so a blank URL with
                // a connection does nothing.
                if (ConnnectionUtil.isDataConnectionAvailable(contex!!) && getTripDetail?.vUrl?.isNotBlank()!!) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getTripDetail?.vUrl))
                        startActivity(intent)
                    } catch (a: ActivityNotFoundException) {
                        SnackBarutils.error(
                            contex!!, requireView().findViewById(R.id.img_pending_flight), getString(
                                R.string.msg_no_found_broser_app
                            )
                        )
                    }
                } else if (!ConnnectionUtil.isDataConnectionAvailable(contex!!)) SnackBarutils.error(
                    contex!!,
                    requireView().findViewById(R.id.img_pending_flight),
 "Internet Connection is not available"
                                   )
            }

            p0 == requireView().findViewById<TextView>(R.id.tvpending_ConBookingSource) -> {
                // Both address views call openMap with their own coordinates as the destination.
                // The origin always comes from the stored current location.
                openMap(getTripDetail!!.dPickUpLat, getTripDetail!!.dPickUpLng)
            }

            p0 == requireView().findViewById<TextView>(R.id.pending_tvConBookingDestination) -> {
                openMap(getTripDetail!!.dDropOffLat, getTripDetail!!.dDropOffLng)
            }

            p0 == requireView().findViewById<TextView>(R.id.tv_pending_customer_name) ->{
                val customerName = requireView().findViewById<TextView>(R.id.tv_pending_customer_name)
                // The customer name screen gets the displayed text, not the bean field, and only
                // when that text is non-blank.
                if (customerName.text.toString().isNotBlank())
                    startActivity(Intent(context, CustomerNameActivity::class.java).putExtra("custName", customerName.text.toString()))
            }

            p0 == requireView().findViewById<TextView>(R.id.tv_pending_mobile_no) -> {
                val phoneNumber = requireView().findViewById<TextView>(R.id.tv_pending_mobile_no)
                if (phoneNumber.text.toString().isNotBlank()) {
                    try {
                        // The number is taken from the view's text and given the tel: prefix. For
                        // example, 07700900123 becomes tel:07700900123 before it goes to
                        // getPackagesOfDialerApps.
                        getPackagesOfDialerApps(context!!, "tel:"+requireView().findViewById<TextView>(R.id.tv_pending_mobile_no).text)
                    } catch (a: ActivityNotFoundException) {
                        SnackBarutils.error(contex!!, requireView().findViewById(R.id.tv_pending_mobile_no), getString(R.string.msg_no_found_call_app))
                    }
                }
            }

            p0 == requireView().findViewById<TextView>(R.id.tv_pending_other_mobile_no) ->{
                val otherNo = requireView().findViewById<TextView>(R.id.tv_pending_other_mobile_no)
                if (otherNo.text.toString().isNotBlank()) {
                    try {
                        getPackagesOfDialerApps(context!!, "tel:"+requireView().findViewById<TextView>(R.id.tv_pending_other_mobile_no).text)
                    } catch (a: ActivityNotFoundException) {
                        SnackBarutils.error(contex!!, requireView().findViewById(R.id.tv_pending_other_mobile_no), getString(R.string.msg_no_found_call_app))
                    }
                }
            }




            // Sends the target fragment a RESULT_OK intent with IS_ALLOW_ENDTRIP set to true,
            // under its own target request code, then leaves this screen by popping the back
            // stack.
            p0 == requireView().findViewById<TextView>(R.id.tv_pending_confirm_detail) ->{
                val intent = Intent()
                intent.putExtra(Const.IS_ALLOW_ENDTRIP, true)
                if (targetFragment != null)
                    targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)

                if (fragmentManager != null) {
                    fragmentManager!!.popBackStack()
                }
            }
        }
    }


    /**
     * Keeps only the first location of each batch. The coordinates are stored as strings only
     * while the fragment still has a context, because a callback can arrive after detach.
     */
    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            if (locationResult != null) {
                mCurrentLocation = locationResult.getLocations().get(0)
                if (getContext() != null) {
                    MyAppPreferenceUtils.setLat(requireContext(), mCurrentLocation!!.latitude.toString())
                    MyAppPreferenceUtils.setLng(requireContext(), mCurrentLocation!!.longitude.toString())
                }
            }
        }
    }
    /**
     * Set by startLocationService and read by startLocationUpdate. Calling updates straight from
     * onActivityResult depends on an earlier setup call having filled this field.
     */
    var mLocationRequest: LocationRequest? = null

    /**
     * Called by the seat adapter with the tapped seat. The dialog is skipped if contex was never
     * set.
     */
    override fun getSeatData(carSeatBean: SeatDeatil) {
        if (contex != null)
            showImageDialog(carSeatBean, contex!!)
    }

    private fun showImageDialog(carSeatBean: SeatDeatil, context: Context) {

        // The dialog cannot be cancelled by back press or outside taps, so only the close icon
        // dismisses it.
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_image_view)
        dialog.setCancelable(false)

        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val display = activity!!.windowManager.defaultDisplay
        val layoutParams = window.attributes
        // The dialog takes 60 percent of the display height and 80 percent of its width, truncated
        // to whole pixels. On a 1080 by 1920 display that gives a height of 1152 and a width of
        // 864.
        layoutParams.height = (display.height * 0.60).toInt()
        layoutParams.width = (display.width * 0.80).toInt()
        window.attributes = layoutParams
        val imgImage = dialog.findViewById<ImageView>(R.id.img_image)
        val imgClose = dialog.findViewById<ImageView>(R.id.img_close)
        val tvSeatName = dialog.findViewById<TextView>(R.id.tv_seat_name)

        imgClose.setOnClickListener { dialog.dismiss() }

        // Glide loads the seat image path into the dialog asynchronously, so the image may appear
        // after the dialog is shown.
        Glide.with(context).load(carSeatBean.seatImagePath).into(imgImage)
        tvSeatName.text = carSeatBean.seatName
        dialog.show()
    }

}
