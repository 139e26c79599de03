/*
 * Gson-mapped record that reads the JSON keys given by each SerializedName; since every parameter
 * has a default, missing keys leave empty strings or zero.
 */
package com.A2B.Travel.newModel

import com.google.gson.annotations.SerializedName

data class CheckVersionBean(
    @SerializedName("dCreatedDate")
    var dCreatedDate: String = "",
    @SerializedName("id")
    var id: String = "",
    @SerializedName("isForceUpdate")
    var isForceUpdate: Int = 0,
    @SerializedName("vVersionName")
    var vVersionName: String = "",
    @SerializedName("nAppType")
    var nAppType: String = ""
)
