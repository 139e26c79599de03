/*
 * Mutable pair of a date string and trip id, both defaulting empty.
 */
package com.A2B.Travel.newModel

data class HomeCollection(
        var date: String = "",
        var tripId: String = "")
