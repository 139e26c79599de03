/*
 * Callback that receives a single trip id from its caller.
 */
package com.A2B.Travel.interfaces

interface infc_history {
    fun gettripId(tripId: String)

}
