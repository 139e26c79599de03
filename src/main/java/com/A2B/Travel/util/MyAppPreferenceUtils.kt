/*
 * Stores the signed-in user's profile, login flag, API token, location, push token and a JSON list
 * of alarms as key/value entries through PreferenceUtils, and reads them back. setUser writes the
 * login flag and every profile field in one pass, and getUser reads the same keys to rebuild a
 * LoginBean, using empty strings for anything never written. The single-field setters change one
 * stored value in place, so a later getUser call sees the change. setLogout calls
 * PreferenceUtils.setClear, then writes a false login flag and puts the saved push token back. The
 * object holds no state of its own; every call takes a Context and goes straight to
 * PreferenceUtils.
 */
package com.A2B.Travel.util

import android.content.Context
import com.A2B.Travel.newModel.LoginBean
import com.A2B.Travel.newModel.SaveAlarmBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Each key is a Const value already on the device. Changing one in a setter or getter leaves
 * earlier values unreadable, so the set and get keys must stay identical.
 */
object MyAppPreferenceUtils {
    /**
     * Sets IS_LOGGED_IN to true before writing the profile fields, and getIsLogin reads only that
     * flag. Each LoginBean field goes to its own key, and getUser reads those same keys. Latitude,
     * longitude, the push token, the alarm list and the alarm request code are not written here,
     * so a new login leaves them as they were.
     */
    fun setUser(context: Context, user: LoginBean) {
        PreferenceUtils.setBoolean(context, Const.IS_LOGGED_IN, true)
        PreferenceUtils.setString(context, Const.Id, user.id)
        PreferenceUtils.setString(context, Const.NAME, user.vName)
        PreferenceUtils.setString(context, Const.EMAIL, user.vEmail)
        PreferenceUtils.setString(
            context,
            Const.IMAGEPATH,
            user.vImagePath
        )
        PreferenceUtils.setString(context, Const.Mo_no, user.vMobileNo)
        PreferenceUtils.setString(context, Const.ADDRESS, user.vAddress)
        PreferenceUtils.setString(context, Const.VH_REG_NO, user.vVehicleRegNo)
        PreferenceUtils.setString(
            context,
            Const.BADGE_PATH,
            user.vBadgePath
        )
        PreferenceUtils.setString(context, Const.LICENCE_PATH, user.vLicensePath)
        PreferenceUtils.setString(
            context,
            Const.LICENCE_EXPIRE_DATE,
            user.dLicenseExpireDate
        )
        PreferenceUtils.setString(
            context,
            Const.INSURANCE_PATH,
            user.vInsurancePath
        )
        PreferenceUtils.setString(
            context,
            Const.INSURANCE_EXPIRE_DATE,
            user.dInsuranceExpireDate
        )
        PreferenceUtils.setString(
            context,
            Const.TOTALEARNING,
            user.dTotalEarning
        )
        PreferenceUtils.setString(
            context,
            Const.TOTALRECEIVE,
            user.dTotalReceive
        )
        PreferenceUtils.setString(context, Const.RENTTYPE, user.nRentType)
        PreferenceUtils.setString(
            context,
            Const.RENTPERCENTAGE,
            user.dRentPercentage
        )
        PreferenceUtils.setString(
            context,
            Const.RENT_FIX_AMOUNT,
            user.dRentFixAmount
        )
        PreferenceUtils.setString(
            context,
            Const.TAX_EXPIRE_DATE,
            user.dTaxExpireDate
        )
        PreferenceUtils.setString(
            context,
            Const.BADGE_EXPIRE_DATE,
            user.dBadgeExpireDate
        )
        PreferenceUtils.setString(context, Const.TOTAL, user.dTotal)
        PreferenceUtils.setString(context, Const.NBADGE, user.nBadge)
        PreferenceUtils.setString(context, Const.APITOKEN, user.vApiToken)
    }

    /**
     * Every read falls back to "", so a key that was never stored gives an empty string. For
     * example, getUser called after setLogout returns a LoginBean in which every field is empty.
     */
    fun getUser(context: Context): LoginBean {
        val id: String = PreferenceUtils.getString(
            context,
            Const.Id,
            ""
        )
        val name: String = PreferenceUtils.getString(
            context,
            Const.NAME,
            ""
        )
        val email: String = PreferenceUtils.getString(
            context,
            Const.EMAIL,
            ""
        )
        val profileImagePath: String = PreferenceUtils.getString(
            context,
            Const.IMAGEPATH,
            ""
        )
        val mobile: String = PreferenceUtils.getString(
            context,
            Const.Mo_no,
            ""
        )
        val address: String = PreferenceUtils.getString(
            context,
            Const.ADDRESS,
            ""
        )
        val vhRegNo: String = PreferenceUtils.getString(
            context,
            Const.VH_REG_NO,
            ""
        )
        val drivingBadgeImagePath: String = PreferenceUtils.getString(
            context,
            Const.BADGE_PATH,
            ""
        )
        val lancie: String = PreferenceUtils.getString(
            context,
            Const.LICENCE_PATH,
            ""
        )
        val lancieExpireDate: String = PreferenceUtils.getString(
            context,
            Const.LICENCE_EXPIRE_DATE,
            ""
        )
        val insurance: String = PreferenceUtils.getString(
            context,
            Const.INSURANCE_PATH,
            ""
        )
        val insuranceExpireDate: String = PreferenceUtils.getString(
            context,
            Const.INSURANCE_EXPIRE_DATE,
            ""
        )
        val totalEarning: String = PreferenceUtils.getString(
            context,
            Const.TOTALEARNING,
            ""
        )
        val dTotalReceive: String = PreferenceUtils.getString(
            context,
            Const.TOTALRECEIVE,
            ""
        )
        val rentType: String = PreferenceUtils.getString(
            context,
            Const.RENTTYPE,
            ""
        )
        val rentPercentage: String = PreferenceUtils.getString(
            context,
            Const.RENTPERCENTAGE,
            ""
        )
        val rentFixAmount: String = PreferenceUtils.getString(
            context,
            Const.RENT_FIX_AMOUNT,
            ""
        )
        val taxExpireDate: String = PreferenceUtils.getString(
            context,
            Const.TAX_EXPIRE_DATE,
            ""
        )
        val badgeExpireDate: String = PreferenceUtils.getString(
            context,
            Const.BADGE_EXPIRE_DATE,
            ""
        )
        val total: String = PreferenceUtils.getString(
            context,
            Const.TOTAL,
            ""
        )
        val badge: String = PreferenceUtils.getString(
            context,
            Const.NBADGE,
            ""
        )
        val apiToken: String = PreferenceUtils.getString(
            context,
            Const.APITOKEN,
            ""
        )

        // The constructor takes its arguments by position, and all of them are Strings. Swapping
        // two arguments still compiles but puts values in the wrong fields, so this order must
        // follow LoginBean's parameter list. The first, fourth and eleventh arguments are not
        // stored by setUser, so they always come back as "".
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

    /**
     * Stores a version name under its own key. It is not part of the LoginBean fields, and
     * getcanclableversion returns "" until this has been called.
     */
    fun setcanclableversion(context: Context, versionname: String) {
        PreferenceUtils.setString(context, Const.CANCLABLE_VERSION, versionname)
    }

    fun getcanclableversion(context: Context): String {
        return PreferenceUtils.getString(
            context,
            Const.CANCLABLE_VERSION,
            ""
        )
    }

    /**
     * Defaults to false, so a device that has never run setUser reads as logged out.
     */
    fun getIsLogin(context: Context): Boolean {
        return PreferenceUtils.getBoolean(
            context,
            Const.IS_LOGGED_IN,
            false
        )
    }

    /**
     * The push token has to be read before setClear runs, because getPushToken is only a
     * preference read and after the clear it would return the post-clear value.
     */
    fun setLogout(context: Context) {
        // The push token survives the logout so it need not be fetched again.
        var pushToken = getPushToken(context)
        PreferenceUtils.setClear(context)
        // Writes the flag explicitly as false instead of relying on the key being absent.
        PreferenceUtils.setBoolean(context, Const.IS_LOGGED_IN, false)
        savePushToken(context, pushToken)
    }

    /**
     * Reads the same APITOKEN key that setUser fills from vApiToken. The result is "" before login
     * and after logout.
     */
    fun getToken(context: Context): String {
        return PreferenceUtils.getString(
            context,
            Const.APITOKEN,
            ""
        )
    }

    fun getName(context: Context): String {
        return PreferenceUtils.getString(
            context,
            Const.NAME,
            ""
        )
    }

    fun getEmail(context: Context): String {
        return PreferenceUtils.getString(
            context,
            Const.EMAIL,
            ""
        )
    }

    fun getProfileImagePath(context: Context): String {
        return PreferenceUtils.getString(
            context,
            Const.IMAGEPATH,
            ""
        )
    }

    /**
     * These three setters overwrite only the image path keys that setUser also writes. The new
     * path is then returned by both the matching getter and getUser.
     */
    fun setDrivingBadgeImage(context: Context, path: String) {
        PreferenceUtils.setString(context, Const.BADGE_PATH, path)
    }

    fun setLicenceImage(context: Context, path: String) {
        PreferenceUtils.setString(context, Const.LICENCE_PATH, path)
    }

    fun setInsuranceImage(context: Context, path: String) {
        PreferenceUtils.setString(context, Const.INSURANCE_PATH, path)
    }

    fun getDrivingBadgeImage(context: Context): String {
        return PreferenceUtils.getString(
            context,
            Const.BADGE_PATH,
            ""
        )
    }

    fun getLicenceImage(context: Context): String {
        return PreferenceUtils.getString(
            context,
            Const.LICENCE_PATH,
            ""
        )
    }

    fun getInsuranceImage(context: Context): String {
        return PreferenceUtils.getString(
            context,
            Const.INSURANCE_PATH,
            ""
        )
    }

    /**
     * The dates are stored as the exact strings passed in, with no parsing or format check. A
     * getter returns the same text, or "" if the key was never set.
     */
    fun setLicenceExpireDate(context: Context, date: String) {
        PreferenceUtils.setString(context, Const.LICENCE_EXPIRE_DATE, date)
    }

    fun setInsuranceExpireDate(context: Context, date: String) {
        PreferenceUtils.setString(context, Const.INSURANCE_EXPIRE_DATE, date)
    }

    fun getLicenceExpireDate(context: Context): String {
        return PreferenceUtils.getString(
            context,
            Const.LICENCE_EXPIRE_DATE,
            ""
        )
    }

    fun getInsuranceExpireDate(context: Context): String {
        return PreferenceUtils.getString(
            context,
            Const.INSURANCE_EXPIRE_DATE,
            ""
        )
    }

    /**
     * Latitude is kept as a String, not a number. It is never written by setUser, so it keeps its
     * value across a new login until setLogout runs.
     */
    fun setLat(context: Context, lat: String) {
        PreferenceUtils.setString(context, Const.LAT, lat)
    }

    fun getLat(context: Context): String {
        return PreferenceUtils.getString(
            context,
            Const.LAT,
            ""
        )
    }

    /**
     * Uses the Const.Lng key, and getLng must read that same key to find the value.
     */
    fun setLng(context: Context, lng: String) {
        PreferenceUtils.setString(context, Const.Lng, lng)
    }

    fun getLng(context: Context): String {
        return PreferenceUtils.getString(
            context,
            Const.Lng,
            ""
        )
    }

    /**
     * Besides its direct callers, setLogout also calls this to write back the token it read before
     * setClear.
     */
    fun savePushToken(context: Context, token: String) {
        PreferenceUtils.setString(context, Const.PUSHTOKEN, token)
    }

    fun getPushToken(context: Context): String {
        return PreferenceUtils.getString(
            context,
            Const.PUSHTOKEN,
            ""
        )
    }

    /**
     * Serializes the whole list to one JSON string and replaces any list stored before. Passing an
     * empty list stores "[]", which getAlarmList turns back into an empty list.
     */
    fun saveAlarmList(context: Context, favouriteList: ArrayList<SaveAlarmBean>) {
        PreferenceUtils.setString(
            context,
            Const.KEY_ALARM_LIST,
            Gson().toJson(favouriteList)
        )
    }

    /**
     * Any non-empty stored string is parsed with Gson. An empty or missing value skips Gson and
     * returns a new empty ArrayList.
     */
    fun getAlarmList(context: Context): ArrayList<SaveAlarmBean> {
        return if (PreferenceUtils.getString(
                context,
                Const.KEY_ALARM_LIST,
                ""
            ).length > 0
        )
            // The anonymous TypeToken keeps the element type, so Gson builds SaveAlarmBean objects
            // rather than generic maps. Gson fills a List-typed target with an ArrayList, which
            // matches the declared return type.
            Gson().fromJson(
                PreferenceUtils.getString(context, Const.KEY_ALARM_LIST, ""),
                object : TypeToken<List<SaveAlarmBean>>() {}.type
            )
        else ArrayList()
    }

    /**
     * Stores the request code under a single key, so each call replaces the previous value.
     */
    fun setCurrentAlarmReqCode(context: Context, alarmReqCode: Int) {
        PreferenceUtils.setInt(context,Const.KEY_ALARM_REQ_CODE,alarmReqCode)
    }
    /**
     * Returns -1 when no code has been stored. This lets callers tell that nothing was saved apart
     * from a stored code of 0.
     */
    fun getPreviousAlarmReqCode(context: Context):Int {
      return   PreferenceUtils.getInt(context,Const.KEY_ALARM_REQ_CODE,-1)
    }
}
