/*
 * Mutable data holder pairing a name with an integer min.
 */
package com.A2B.Travel.newModel

data class AlarmDataBean(var name: String,
                         var min: Int
)
