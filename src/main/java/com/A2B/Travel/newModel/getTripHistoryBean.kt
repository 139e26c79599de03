/*
 * Holds one past-trip record that Gson fills from JSON, each @SerializedName tying a JSON key to a
 * property.
 */
package com.A2B.Travel.newModel

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin adds a no-argument constructor and an absent key stays
 * the empty string; amounts and nPassengers are kept as text for callers to parse.
 */
data class getTripHistoryBean(

    @SerializedName("CustomerName")
    var customerName: String = "",

    @SerializedName("dCreatedDate")
    var dCreatedDate: String = "",

    @SerializedName("dPayment")
    var dPayment: String = "",

    @SerializedName("dTripValue")
    var dTripValue: String = "",

    @SerializedName("id")
    var id: String = "",

    @SerializedName("nPassengers")
    var nPassengers: String = "",

    @SerializedName("vDropOff")
    var vDropOff: String = "",

    @SerializedName("vPickUp")
    var vPickUp: String = "",

    @SerializedName("vTripId")
    var vTripId: String = "",

    @SerializedName("dTripDateTime")
    var dTripDateTime: String = ""
)
