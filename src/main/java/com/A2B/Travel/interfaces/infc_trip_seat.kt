/*
 * Callback that delivers one SeatDeatil object to its implementer.
 */
package com.A2B.Travel.interfaces

import com.A2B.Travel.newModel.SeatDeatil

interface infc_trip_seat {
    fun getSeatData(carSeatBean: SeatDeatil)
}
