/*
 * Holds shared constants: string keys under which values such as tokens, profile fields, document
 * paths, expiry dates and trip data are stored or passed, short code strings that select a
 * document, date field, removal target or rent type, and a few Int codes.
 */
package com.A2B.Travel.util

object Const {

    const val LAT = "latitude"
    const val Lng = "Longitude"
    const val APITOKEN = "apiToken"
    const val Id = "id"
    const val NAME = "name"
    const val EMAIL = "email"
    const val Mo_no = "mobileNo"
    const val IMAGEPATH = "imagepath"
    const val BADGE_PATH = "badgepath"
    const val INSURANCE_PATH = "insurancePath"
    const val LICENCE_PATH = "liencePath"
    const val PUSHTOKEN = "pushToken"
    /**
     * ANDROIDTYPE is a value, not a key: it is the literal string "1" rather than a field name.
     */
    const val ANDROIDTYPE = "1"
    const val IS_LOGGED_IN = "login"

    const val VH_REG_NO = "VhRegNo"
    const val ADDRESS = "address"

    const val NBADGE = "badge"
    const val LICENCE_EXPIRE_DATE = "LicenceexpireDate"
    const val INSURANCE_EXPIRE_DATE = "InsuranceexpireDate"
    const val BADGE_EXPIRE_DATE = "badgeExpireDate"
    const val TAX_EXPIRE_DATE = "taxExpireDate"
    /**
     * Req_Pending, Req_UpComing and Req_UpComing_FRAGMENT are Int codes rather than string keys,
     * and their three values are distinct from one another.
     */
    const val Req_Pending = 487
    const val Req_UpComing = 209
    const val REQSTATUS_PENDING = "0"
    const val REQSTATUS_ACCEPT = "1"
    /**
     * TRIPID and KEY_TRIPID hold the same string, so data stored under either constant is read
     * back under the other.
     */
    const val TRIPID = "tripId"
    const val KEY_TRIPID = "tripId"
    const val TOTAL = "total"
    const val TOTALEARNING = "totalEarning"
    const val TOTALRECEIVE = "totalReceive"
    const val Req_UpComing_FRAGMENT = 210
    const val KEY_PDF_URL = "pdfUrl"
    const val KEY_UPCOMINGTRIP_DATA = "upcomingData"
    const val KEY_TRIP_DATE = "tripDate"
    const val KEY_FROM = "from"
    const val FROM_ACTIVITY = "Fromactivtity"
    const val FROM_FRAGMENT = "FromFragment"
    const val KEY_END_TRIP = "EndTrip"
    const val KEY_NOTIFICATION_TRIPID = "NotificationId"
    const val KEY_NOTIFICATION_TRIPTIME = "NotificationTime"
    const val KEY_NOTIFICATION_TITLE = "Trip Alarm"
    const val KEY_FROM_NOTIFICATION = "fromNotification"
    const val KEY_ALARM_REQ_CODE = "alarmReqCode"
    const val KEY_ALARM_LIST = "alarmList"
    const val KEY_FORCE_LOGOUT = "isforceLogout"
    const val isNotification = "nTripId"
    const val isfromNotification = "isfromNotification"
    const val IS_ALLOW_ENDTRIP = "isallowendtrip"
    const val KEY_TITLE = "title"
    const val NO_INTERNET = "No internet Available"
    /**
     * The PICKUP_, SELECT_ and REMOVE_ groups reuse the same codes "1" to "3" (SELECT_ also has
     * "4"), so a code only means something together with the group it came from.
     */
    const val PICKUP_badge = "1"
    const val PICKUP_licence = "2"
    const val PICKUP_insurarce = "3"
    const val SELECT_LICENCE_DATE = "1"
    const val SELCECT_INSURANCE_DATE = "2"
    const val SELECT_TAX_DATE = "3"
    const val SELECT_BADGE_DATE = "4"
    const val REMOVE_BADGE = "1"
    const val REMOVE_LICENCE = "2"
    const val REMOVE_INSURANCE = "3"
    const val RENTTYPE = "rentType"
    const val RENT_FIX_AMOUNT = "rentFixAmount"
    const val RENTPERCENTAGE = "rentPerentage"
    /**
     * Rent type codes are strings, so a rent type held as a number must be turned into text before
     * it is compared with these.
     */
    const val RENT_TYPE_PERCENTAGE = "1"
    const val RENT_TYPE_FIXAMOUNT = "2"
    const val RENT_TYPE_VARIABLE_PER = "3"
    const val CANCLABLE_VERSION="cancalableVersion"

}
