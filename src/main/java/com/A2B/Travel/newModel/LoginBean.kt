/*
 * Holds one record of login data as read by Gson: each property maps to the JSON key named in its
 * SerializedName annotation, and every value, whether it looks like a date, an amount, a path, a
 * flag or a token, is kept as a raw String with no parsing or checking, so callers must convert
 * values themselves before doing arithmetic or date comparisons.
 */
package com.A2B.Travel.newModel

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor that
 * Gson can use; a key absent from the JSON then leaves its property as the empty string rather
 * than null, and the properties are var so they can be changed after parsing.
 */
data class LoginBean(

    @SerializedName("dCreatedDate"          ) var dCreatedDate          : String = "",
    @SerializedName("dInsuranceExpireDate"  ) var dInsuranceExpireDate  : String = "",
    @SerializedName("dLicenseExpireDate"    ) var dLicenseExpireDate    : String = "",
    @SerializedName("dModifiedDate"         ) var dModifiedDate         : String = "",
    @SerializedName("dRentFixAmount"        ) var dRentFixAmount        : String = "",
    @SerializedName("dRentPercentage"       ) var dRentPercentage       : String = "",
    @SerializedName("dTotalEarning"         ) var dTotalEarning         : String = "",
    @SerializedName("dTotalReceive"         ) var dTotalReceive         : String = "",
    @SerializedName("dTotal"                ) var dTotal         : String = "",
    @SerializedName("id"                    ) var id                    : String = "",
    @SerializedName("isActive"              ) var isActive              : String = "",
    @SerializedName("nRentType"             ) var nRentType             : String = "",
    @SerializedName("vAddress"              ) var vAddress              : String = "",
    @SerializedName("vApiToken"             ) var vApiToken             : String = "",
    @SerializedName("vBadgePath"            ) var vBadgePath            : String = "",
    @SerializedName("vEmail"                ) var vEmail                : String = "",
    @SerializedName("vImagePath"            ) var vImagePath            : String = "",
    @SerializedName("vInsurancePath"        ) var vInsurancePath        : String = "",
    @SerializedName("vLicensePath"          ) var vLicensePath          : String = "",
    @SerializedName("vMobileNo"             ) var vMobileNo             : String = "",
    @SerializedName("vName"                 ) var vName                 : String = "",
    @SerializedName("vVehicleRegNo"         ) var vVehicleRegNo         : String = "",
    @SerializedName("dTaxExpireDate"  ) var dTaxExpireDate  : String = "",
    @SerializedName("dBadgeExpireDate"  ) var dBadgeExpireDate  : String = "",
    @SerializedName("nBadge"  ) var nBadge  : String = ""
)
