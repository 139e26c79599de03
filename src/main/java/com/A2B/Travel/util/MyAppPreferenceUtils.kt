package com.A2B.Travel.util

import android.content.Context
import com.A2B.Travel.newModel.LoginBean
import com.A2B.Travel.newModel.SaveAlarmBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Each key string is the name already on the device. Renaming one in a setter or getter leaves
 * earlier values unreadable, so the set and get spellings must stay identical.
 */
object MyAppPreferenceUtils {
    fun setUser(context: Context, user: LoginBean) {
        // getIsLogin reads only this flag, not whether an id or token was stored.
        PreferenceUtils.setBoolean(context, "login", true)
        PreferenceUtils.setString(context, "id", user.id)
        PreferenceUtils.setString(context, "name", user.vName)
        PreferenceUtils.setString(context, "email", user.vEmail)
        PreferenceUtils.setString(
            context,
            "imagepath",
            user.vImagePath
        )
        PreferenceUtils.setString(context, "mobileNo", user.vMobileNo)
        PreferenceUtils.setString(context, "address", user.vAddress)
        PreferenceUtils.setString(context, "VhRegNo", user.vVehicleRegNo)
        PreferenceUtils.setString(
            context,
            "badgepath",
            user.vBadgePath
        )
        PreferenceUtils.setString(context, "liencePath", user.vLicensePath)
        PreferenceUtils.setString(
            context,
            "LicenceexpireDate",
            user.dLicenseExpireDate
        )
        PreferenceUtils.setString(
            context,
            "insurancePath",
            user.vInsurancePath
        )
        PreferenceUtils.setString(
            context,
            "InsuranceexpireDate",
            user.dInsuranceExpireDate
        )
        PreferenceUtils.setString(
            context,
            "totalEarning",
            user.dTotalEarning
        )
        PreferenceUtils.setString(
            context,
            "totalReceive",
            user.dTotalReceive
        )
        PreferenceUtils.setString(context, "rentType", user.nRentType)
        PreferenceUtils.setString(
            context,
            "rentPerentage",
            user.dRentPercentage
        )
        PreferenceUtils.setString(
            context,
            "rentFixAmount",
            user.dRentFixAmount
        )
        PreferenceUtils.setString(
            context,
            "taxExpireDate",
            user.dTaxExpireDate
        )
        PreferenceUtils.setString(
            context,
            "badgeExpireDate",
            user.dBadgeExpireDate
        )
        PreferenceUtils.setString(context, "total", user.dTotal)
        PreferenceUtils.setString(context, "badge", user.nBadge)
        PreferenceUtils.setString(context, "apiToken", user.vApiToken)
    }

    fun getUser(context: Context): LoginBean {
        // Any key not stored, such as before a first login or after logout, reads as "", so this
        // returns a bean of empty strings rather than failing.
        val id: String = PreferenceUtils.getString(
            context,
            "id",
            ""
        )!!
        val name: String = PreferenceUtils.getString(
            context,
            "name",
            ""
        )!!
        val email: String = PreferenceUtils.getString(
            context,
            "email",
            ""
        )!!
        val profileImagePath: String = PreferenceUtils.getString(
            context,
            "imagepath",
            ""
        )!!
        val mobile: String = PreferenceUtils.getString(
            context,
            "mobileNo",
            ""
        )!!
        val address: String = PreferenceUtils.getString(
            context,
            "address",
            ""
        )!!
        val vhRegNo: String = PreferenceUtils.getString(
            context,
            "VhRegNo",
            ""
        )!!
        val drivingBadgeImagePath: String = PreferenceUtils.getString(
            context,
            "badgepath",
            ""
        )!!
        val lancie: String = PreferenceUtils.getString(
            context,
            "liencePath",
            ""
        )!!
        val lancieExpireDate: String = PreferenceUtils.getString(
            context,
            "LicenceexpireDate",
            ""
        )!!
        val insurance: String = PreferenceUtils.getString(
            context,
            "insurancePath",
            ""
        )!!
        val insuranceExpireDate: String = PreferenceUtils.getString(
            context,
            "InsuranceexpireDate",
            ""
        )!!
        val totalEarning: String = PreferenceUtils.getString(
            context,
            "totalEarning",
            ""
        )!!
        val dTotalReceive: String = PreferenceUtils.getString(
            context,
            "totalReceive",
            ""
        )!!
        val rentType: String = PreferenceUtils.getString(
            context,
            "rentType",
            ""
        )!!
        val rentPercentage: String = PreferenceUtils.getString(
            context,
            "rentPerentage",
            ""
        )!!
        val rentFixAmount: String = PreferenceUtils.getString(
            context,
            "rentFixAmount",
            ""
        )!!
        val taxExpireDate: String = PreferenceUtils.getString(
            context,
            "taxExpireDate",
            ""
        )!!
        val badgeExpireDate: String = PreferenceUtils.getString(
            context,
            "badgeExpireDate",
            ""
        )!!
        val total: String = PreferenceUtils.getString(
            context,
            "total",
            ""
        )!!
        val badge: String = PreferenceUtils.getString(
            context,
            "badge",
            ""
        )!!
        val apiToken: String = PreferenceUtils.getString(
            context,
            "apiToken",
            ""
        )!!

        // Arguments are positional and must follow the LoginBean constructor order. The
        // empty-string slots are fields that setUser never stores, so they always come back as "".
        return LoginBean(
            "",
            insuranceExpireDate,
            lancieExpireDate,
            "",
            rentFixAmount,
            rentPercentage,
            totalEarning,
            dTotalReceive,
            total,
            id,
            "",
            rentType,
            address,
            apiToken,
            drivingBadgeImagePath,
            email,
            profileImagePath,
            insurance,
            lancie,
            mobile,
            name,
            vhRegNo,
            taxExpireDate,
            badgeExpireDate,
            badge
        )
    }

    fun setcanclableversion(context: Context, versionname: String) {
        PreferenceUtils.setString(context, "cancalableVersion", versionname)
    }

    /**
     * Returns "" until setcanclableversion has been called.
     */
    fun getcanclableversion(context: Context): String {
        return PreferenceUtils.getString(
            context,
            "cancalableVersion",
            ""
        )!!
    }

    fun getIsLogin(context: Context): Boolean {
        return PreferenceUtils.getBoolean(
            context,
            "login",
            false
        )
    }

    fun setLogout(context: Context) {
        // The push token survives the logout so it need not be fetched again.
        var pushToken = getPushToken(context)
        PreferenceUtils.setClear(context)
        // The flag is written explicitly after the clear, so getIsLogin reads false here whatever
        // default it is given.
        PreferenceUtils.setBoolean(context, "login", false)
        savePushToken(context, pushToken)
    }

    /**
     * Returns "" when no user is saved. The value is the same one setUser writes from vApiToken.
     */
    fun getToken(context: Context): String {
        return PreferenceUtils.getString(
            context,
            "apiToken",
            ""
        )
    }

    fun getName(context: Context): String {
        return PreferenceUtils.getString(
            context,
            "name",
            ""
        )
    }

    fun getEmail(context: Context): String {
        return PreferenceUtils.getString(
            context,
            "email",
            ""
        )
    }

    fun getProfileImagePath(context: Context): String {
        return PreferenceUtils.getString(
            context,
            "imagepath",
            ""
        )
    }

    fun setDrivingBadgeImage(context: Context, path: String) {
        PreferenceUtils.setString(context, "badgepath", path)
    }

    fun setLicenceImage(context: Context, path: String) {
        PreferenceUtils.setString(context, "liencePath", path)
    }

    fun setInsuranceImage(context: Context, path: String) {
        PreferenceUtils.setString(context, "insurancePath", path)
    }

    fun getDrivingBadgeImage(context: Context): String {
        return PreferenceUtils.getString(
            context,
            "badgepath",
            ""
        )
    }

    fun getLicenceImage(context: Context): String {
        return PreferenceUtils.getString(
            context,
            "liencePath",
            ""
        )
    }

    fun getInsuranceImage(context: Context): String {
        return PreferenceUtils.getString(
            context,
            "insurancePath",
            ""
        )
    }

    fun setLicenceExpireDate(context: Context, date: String) {
        PreferenceUtils.setString(context, "LicenceexpireDate", date)
    }

    fun setInsuranceExpireDate(context: Context, date: String) {
        PreferenceUtils.setString(context, "InsuranceexpireDate", date)
    }

    fun getLicenceExpireDate(context: Context): String {
        return PreferenceUtils.getString(
            context,
            "LicenceexpireDate",
            ""
        )
    }

    fun getInsuranceExpireDate(context: Context): String {
        return PreferenceUtils.getString(
            context,
            "InsuranceexpireDate",
            ""
        )
    }

    fun setLat(context: Context, lat: String) {
        PreferenceUtils.setString(context, "latitude", lat)
    }

    /**
     * Returns "" until a latitude is stored. The value is kept as text, so callers must parse it
     * themselves.
     */
    fun getLat(context: Context): String {
        return PreferenceUtils.getString(
            context,
            "latitude",
            ""
        )
    }

    fun setLng(context: Context, lng: String) {
        PreferenceUtils.setString(context, "Longitude", lng)
    }

    /**
     * This key is "Longitude", unlike the lowercase "latitude" key, and both setLng and getLng
     * must use it.
     */
    fun getLng(context: Context): String {
        return PreferenceUtils.getString(
            context,
            "Longitude",
            ""
        )
    }

    fun savePushToken(context: Context, token: String) {
        PreferenceUtils.setString(context, "pushToken", token)
    }

    /**
     * Returns "" when no token has been stored. setLogout reads this value before clearing and
     * writes it back afterwards.
     */
    fun getPushToken(context: Context): String {
        return PreferenceUtils.getString(
            context,
            "pushToken",
            ""
        )
    }

    /**
     * The whole list is rewritten as one JSON string on each save. An empty list is stored as
     * "[]", which getAlarmList parses back to an empty list.
     */
    fun saveAlarmList(context: Context, favouriteList: ArrayList<SaveAlarmBean>) {
        PreferenceUtils.setString(
            context,
            "alarmList",
            Gson().toJson(favouriteList)
        )
    }

    fun getAlarmList(context: Context): ArrayList<SaveAlarmBean> {
        // An empty string means nothing was ever saved, so a new empty list is returned instead of
        // parsing. Stored text that is not valid JSON makes Gson throw here.
        return if (PreferenceUtils.getString(
                context,
                "alarmList",
                ""
            ).length > 0
        )
            // Gson builds a List type as an ArrayList by default, which is what the return type
            // needs.
            Gson().fromJson(
                PreferenceUtils.getString(context, "alarmList", ""),
                object : TypeToken<List<SaveAlarmBean>>() {}.type
            )
        else ArrayList()
    }

    /**
     * Only one request code is kept. Each call overwrites the last, and getPreviousAlarmReqCode
     * reads this same key.
     */
    fun setCurrentAlarmReqCode(context: Context, alarmReqCode: Int) {
        PreferenceUtils.setInt(context,"alarmReqCode",alarmReqCode)
    }
    /**
     * Returns -1 when no code has been stored, so callers can tell that no alarm was registered
     * yet.
     */
    fun getPreviousAlarmReqCode(context: Context):Int {
      return   PreferenceUtils.getInt(context,"alarmReqCode",-1)
    }
}
