/*
 * Seat record that Gson maps from the SerializedName keys, with empty-string defaults;
 * Serializable lets instances pass through Java serialization.
 */
package com.A2B.Travel.newModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SeatDeatil(
    @SerializedName("SeatName")
    var seatName: String = "",
    @SerializedName("nQty")
    var nQty: String = "",
    @SerializedName("seatImagePath")
    var seatImagePath: String = "") : Serializable
