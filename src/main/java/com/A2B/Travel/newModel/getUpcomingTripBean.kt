/*
 * Holds one upcoming-trip record that Gson fills from JSON, adding nRequestStatus, vCalTitle and
 * vCalNotes to the trip and time fields.
 */
package com.A2B.Travel.newModel

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to the empty string, so a record missing a key keeps "" there, and
 * nRequestStatus stays text.
 */
data class getUpcomingTripBean(
    @SerializedName("dCreatedDate")
    var dCreatedDate: String = "",

    @SerializedName("id")
    var id: String = "",

    @SerializedName("vDropOff")
    var vDropOff: String = "",

    @SerializedName("vPickUp")
    var vPickUp: String = "",

    @SerializedName("vTripId")
    var vTripId: String = "",

    @SerializedName("dTripDateTime")
    var dTripDateTime: String = "",

    @SerializedName("nRequestStatus")
    var nRequestStatus: String = "",

    @SerializedName("vCalTitle")
    var vCalTitle: String = "",

    @SerializedName("vCalNotes")
    var vCalNotes: String = ""
)
