/*
 * Holds one trip's details as read from JSON, with each property bound to a fixed key through
 * Gson's SerializedName, so the Kotlin names can change without breaking parsing. Because every
 * parameter has a default, the JVM class also gets a no-argument constructor, so a key absent from
 * the JSON leaves an empty string or empty list. Java serialization of a filled seat list also
 * needs SeatDeatil to be Serializable.
 */
package com.A2B.Travel.newModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Coordinates, amounts, counts and type codes are all kept as strings, so callers must parse them
 * and handle the empty default, for example before converting dKiloMeter to a number.
 */
data class getTripDetailBean (
    @SerializedName("CompanyName")
    var companyName: String = "",

    @SerializedName("CustomerName")
    var customerName: String = "",

    @SerializedName("SeatDeatils")
    var seatDeatils: ArrayList<SeatDeatil> = arrayListOf(),

    @SerializedName("dCreatedDate")
    var dCreatedDate: String = "",

    @SerializedName("dDropOffLat")
    var dDropOffLat: String = "",

    @SerializedName("dDropOffLng")
    var dDropOffLng: String = "",

    @SerializedName("dKiloMeter")
    var dKiloMeter: String = "",

    @SerializedName("dPayment")
    var dPayment: String = "",

    @SerializedName("dPickUpLat")
    var dPickUpLat: String = "",

    @SerializedName("dPickUpLng")
    var dPickUpLng: String = "",

    @SerializedName("dToCollect")
    var dToCollect: String = "",

    @SerializedName("dTripDate")
    var dTripDate: String = "",

    @SerializedName("dTripValue")
    var dTripValue: String = "",

    @SerializedName("id")
    var id: String = "",

    @SerializedName("nPassengers")
    var nPassengers: String = "",

    @SerializedName("nPaymentType")
    var nPaymentType: String = "",

    @SerializedName("nTripType")
    var nTripType: String = "",

    @SerializedName("nVehicalType")
    var nVehicalType: String = "",

    @SerializedName("tTripTime")
    var tTripTime: String = "",

    @SerializedName("vDropOff")
    var vDropOff: String = "",

    @SerializedName("vFlightNo")
    var vFlightNo: String = "",

    @SerializedName("vMobileNo")
    var vMobileNo: String = "",

    @SerializedName("vOrigin")
    var vOrigin: String = "",

    @SerializedName("vOtherAddress")
    var vOtherAddress: String = "",

    @SerializedName("vOtherNo")
    var vOtherNo: String = "",

    @SerializedName("vOtherNote")
    var vOtherNote: String = "",

    @SerializedName("vPickUp")
    var vPickUp: String = "",

    @SerializedName("vTripId")
    var vTripId: String = "",

    @SerializedName("vUrl")
    var vUrl: String = "",

    @SerializedName("nReturnTripId")
    var nReturnTripId: String = "",

) : Serializable
