/*
 * Callbacks for requesting a trip's details and accepting a trip, with a position.
 */
package com.A2B.Travel.interfaces

interface Infc_trip_detail {
    fun getDetail(tripId: String, pos: String)
    fun tripAccept(tripno: String, pos: String)
}
