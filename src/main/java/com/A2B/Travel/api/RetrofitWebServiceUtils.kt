/*
 * Builds one Retrofit client for the travel API and exposes one wrapper method per endpoint. init
 * creates the OkHttp client, the Gson converter and the WebServices proxy. Each api* method then
 * uses that proxy to build a Call and passes it, with the caller's handler, to
 * WebServiceResponseHandler.handleApiResponse. Plain responses share the apiCall field and paged
 * list responses share apiCallwithLimit, so most wrappers cancel the pending call of the same kind
 * before storing their own. init has to run before any wrapper.
 */
package com.A2B.Travel.api

import android.content.Context

import com.A2B.Travel.api.WebServiceResponseHandler.DataHandler
import com.A2B.Travel.api.WebServiceResponseHandler.DataHandlerWithLimit
import com.A2B.Travel.api.WebServiceResponseHandler.ResponseBody
import com.A2B.Travel.api.WebServiceResponseHandler.ResponseBodyWithLimit
import com.A2B.Travel.util.ConnnectionUtil
import com.A2B.Travel.util.Const
import com.A2B.Travel.util.MyAppPreferenceUtils

import com.google.gson.GsonBuilder

import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import java.io.IOException

object RetrofitWebServiceUtils {

    /**
     * Set only by init; each wrapper checks it for null before building a call.
     */
    var webService: WebServices? = null
    /**
     * Holds the last plain call built by any wrapper except the two paged lists. Because they all
     * share it, starting apiLogout while apiLogin is pending cancels the login call.
     */
    var apiCall: Call<ResponseBody>? = null
    /**
     * Holds the last paged call. Only apigetUpcomingTripList and apigetTripHistoryList replace it,
     * so fetching either list cancels a pending page of the other.
     */
    var apiCallwithLimit: Call<ResponseBodyWithLimit>? = null

    const val HEADER_ContentType = "Content-Type"
    /**
     * Header name under which the stored token is sent on every request made through init's
     * client.
     */
    const val HEADER_vAuthToken = "vAuthToken"
    const val CONTENT_TYPE_FORM_DATA = "form-data"
    const val CONTENT_TYPE_FORM_URL_ENCODED = "application/x-www-form-urlencoded"

    /**
     * Must run before any api* method; until then webService is null and no call can be built.
     * The JVM system property a2b.baseUrl, when set, replaces BASE_URL.
     */
    fun init(context: Context) {
        // Lenient parsing lets Gson accept loosely formed JSON, such as unquoted names or
        // single-quoted strings. Disabled HTML escaping keeps characters like < and = unescaped
        // when Gson writes JSON.
        val gson = GsonBuilder().setLenient().disableHtmlEscaping().create()
        // OkHttp runs application interceptors in the order they are added: first the connectivity
        // check, then BASIC logging, then the token header. An offline device therefore fails the
        // call with an IOException carrying Const.NO_INTERNET before anything is logged or sent.
        // The logging step also sees the request before the token header is added.
        val client = OkHttpClient.Builder()
                .addInterceptor(Interceptor { chain ->
                    if (ConnnectionUtil.isDataConnectionAvailable(context)) chain.proceed(chain.request()) else
                        throw IOException(Const.NO_INTERNET)
                }).addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .addInterceptor(Interceptor { chain ->
                    val request = chain.request().newBuilder()
                            .addHeader(HEADER_vAuthToken, MyAppPreferenceUtils.getToken(context)).build()
                    // The token is read from preferences on each request rather than once in init,
                    // so a token saved after login applies to later calls without rebuilding the
                    // client.
                    chain.proceed(request)
                }).build()

        // Retrofit resolves each endpoint constant relative to this base URL, which must end in a
        // slash. For example, LOGIN becomes the base URL followed by login.
        val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("a2b.baseUrl", WebServices.BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        // Retrofit generates the WebServices implementation from the interface's annotations.
        webService = retrofit.create(WebServices::class.java)
    }

    /**
     * Service Uses Form Url Encoded Body Parameter to get data
     */
    fun apiLogin(vEmail: String, vPassword: String, pushToken: String, dataHandler: DataHandler): Call<ResponseBody> {
        // Cancelling first means that a repeated login drops the earlier request instead of
        // running both.
        if (apiCall != null)
            apiCall!!.cancel()

        if (webService != null) {
            apiCall = webService!!.login(vEmail, vPassword, pushToken)
        }

        // Every wrapper below follows the same pattern: cancel the pending call, build a new one
        // from webService, then pass the call and handler to handleApiResponse and return its
        // result.
        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    /**
     * Service Uses Form Url Encoded Body Parameter to get data
     */
    fun apiForgotPassword(email: String, dataHandler: DataHandler): Call<ResponseBody> {
        if (apiCall != null)
            apiCall!!.cancel()

        if (webService != null) {
            apiCall = webService!!.forgotPassword(email)
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    /**
     * Service Uses Form Url Encoded Body Parameter to get data
     */
    fun apichangePassword(vOldPassword: String, vNewPassword: String, dataHandler: DataHandler): Call<ResponseBody> {
        if (apiCall != null)
            apiCall!!.cancel()

        if (webService != null) {
            apiCall = webService!!.changePassword(vOldPassword, vNewPassword)
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    /**
     * GET with no parameters; the request carries only the headers that init's client adds.
     */
    fun apiLogout(dataHandler: DataHandler): Call<ResponseBody> {
        if (apiCall != null)
            apiCall!!.cancel()

        if (webService != null) {
            apiCall = webService!!.logout()
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    fun apigetTerms(dataHandler: DataHandler): Call<ResponseBody> {
        if (apiCall != null)
            apiCall!!.cancel()

        if (webService != null) {
            apiCall = webService!!.getterms()
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    /**
     * Service Uses Form Url Encoded Body Parameter to get data
     */
    fun apiAddContactUs(email: String, vMessage: String, dataHandler: DataHandler): Call<ResponseBody> {
        if (apiCall != null)
            apiCall!!.cancel()

        if (webService != null) {
            apiCall = webService!!.addcontactus(email, vMessage)
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    /**
     * Service Uses Form Url Encoded Body Parameter to get data
     */
    fun apigetUpcomingTripList(offset: String, dSelectedDate: String, dataHandler: DataHandlerWithLimit): Call<ResponseBodyWithLimit> {
        // The pending paged call in apiCallwithLimit is cancelled before it is replaced.
        if (apiCallwithLimit != null)
            apiCallwithLimit!!.cancel()

        if (webService != null) {
            // offset and dSelectedDate are sent as form fields, and the reply is parsed as
            // ResponseBodyWithLimit rather than ResponseBody.
            apiCallwithLimit = webService!!.getUpcomingTripList(offset, dSelectedDate)
        }

        return WebServiceResponseHandler.handleApiResponse(apiCallwithLimit!!, dataHandler)

    }

    /**
     * Service Uses Form Url Encoded Body Parameter to get data
     */
    fun apigetTripHistoryList(offset: String, dFormDate: String, dToDate: String, dataHandler: DataHandlerWithLimit): Call<ResponseBodyWithLimit> {
        // Shares apiCallwithLimit with the upcoming list, so this also cancels a pending
        // upcoming-list page.
        if (apiCallwithLimit != null)
            apiCallwithLimit!!.cancel()

        if (webService != null) {
            apiCallwithLimit = webService!!.getTripHistoryList(offset, dFormDate, dToDate)
        }

        return WebServiceResponseHandler.handleApiResponse(apiCallwithLimit!!, dataHandler)


    }

    /**
     * Service Uses Form Url Encoded Body Parameter to get data
     */
    fun apigetTripDetails(nTripId: String, dataHandler: DataHandler): Call<ResponseBody> {
        // Unlike most wrappers, this does not cancel the pending apiCall. The earlier call keeps
        // running while its reference here is overwritten.
        if (webService != null) {
            apiCall = webService!!.getTripDetails(nTripId)
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    /**
     * Service Uses Form Url Encoded Body Parameter to get data
     */
    fun apiendTrip(nTripId: String, dTripValue: String, dPaymentReceived: String, dataHandler: DataHandler): Call<ResponseBody> {
        if (apiCall != null)
            apiCall!!.cancel()

        if (webService != null) {
            apiCall = webService!!.endTrip(nTripId, dTripValue, dPaymentReceived)
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    /**
     * Service Uses Form Url Encoded Body Parameter to get data
     */
    fun apiremoveImage(nTag: String, dataHandler: DataHandler): Call<ResponseBody> {
        if (apiCall != null)
            apiCall!!.cancel()

        if (webService != null) {
            apiCall = webService!!.removeImage(nTag)
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    /**
     * Every file and date part defaults to null, so callers pass only the fields they want to
     * send.
     */
    fun apieditProfile(vBadgePath: MultipartBody.Part?=null, vLicensePath: MultipartBody.Part?=null, vInsurancePath: MultipartBody.Part?=null, dLicenseExpireDate: RequestBody?=null, dInsuranceExpireDate: RequestBody?=null,
                       dTaxExpireDate: RequestBody?=null, dBadgeExpireDate: RequestBody?=null, dataHandler: DataHandler): Call<ResponseBody> {
        if (apiCall != null)
            apiCall!!.cancel()

        if (webService != null) {
            // Retrofit omits null @Part values, so only the supplied files and dates appear in the
            // multipart body.
            apiCall = webService!!.editProfile(vBadgePath, vLicensePath, vInsurancePath, dLicenseExpireDate, dInsuranceExpireDate, dTaxExpireDate, dBadgeExpireDate)
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    /**
     * Service Uses Form Url Encoded Body Parameter to get data
     */
    fun apigetCalendarDates(currentdate: String, dataHandler: DataHandler): Call<ResponseBody> {
        if (apiCall != null)
            apiCall!!.cancel()

        if (webService != null) {
            apiCall = webService!!.getCalendarDates(currentdate)
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    /**
     * Service Uses Form Url Encoded Body Parameter to get data
     */
    fun apiacceptRejectTrip(nTripId: String, nRequestStatus: String, dataHandler: DataHandler): Call<ResponseBody> {
        if (apiCall != null)
            apiCall!!.cancel()

        if (webService != null) {
            apiCall = webService!!.acceptRejectTrip(nTripId, nRequestStatus)
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    fun apiGetProfileData(dataHandler: DataHandler): Call<ResponseBody> {
        if (apiCall != null)
            apiCall!!.cancel()

        if (webService != null) {
            apiCall = webService!!.getProfileData()
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    /**
     * Like apigetTripDetails, this skips cancelling the pending apiCall before replacing it.
     */
    fun apiGetallTripList(dataHandler: DataHandler): Call<ResponseBody>{
        if (webService != null) {
            apiCall = webService!!.getallTripList()
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    /**
     * Service Uses Form Url Encoded Body Parameter
     */
    fun apiCheckVesrion(nAppType: String, dataHandler: DataHandler): Call<ResponseBody> {
        if (apiCall != null)
            // nAppType is sent as a form field to the CHECKAPPVERSION path.
            apiCall!!.cancel()

        if (webService != null) {
            apiCall = webService!!.checkAppVersion(nAppType)
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)
    }

    fun apigetReceipt(nTripId: String, dataHandler: DataHandler): Call<ResponseBody>{

        if (apiCall != null)
            apiCall!!.cancel()

        if (webService != null) {
            // The wrapper's name and GETRECEIPT differ from the server path: the request goes to
            // sendTripDetails.
            apiCall = webService!!.getReceipt(nTripId)
        }

        return WebServiceResponseHandler.handleApiResponse(apiCall!!, dataHandler)

    }

    interface WebServices {

        @FormUrlEncoded
        @POST(LOGIN)
        fun login(@Field("vEmail") vEmail: String,
                  @Field("vPassword") vPassword: String,
                  @Field("vPushToken") vPushToken: String
        ): Call<ResponseBody>

        @FormUrlEncoded
        @POST(FORGOTPASSWORD)
        fun forgotPassword(@Field("vEmail") vEmail: String): Call<ResponseBody>

        @FormUrlEncoded
        @POST(CHANGEPASSWORD)
        fun changePassword(@Field("vOldPassword") vOldPassword: String, @Field("vNewPassword") vNewPassword: String): Call<ResponseBody>

        /**
         * GET requests carry no body, so these methods take no parameters beyond the headers
         * init's client adds.
         */
        @GET(LOGOUT)
        fun logout():Call<ResponseBody>

        @GET(GETTERMS)
        fun getterms(): Call<ResponseBody>

        @FormUrlEncoded
        @POST(CONTACTUS)
        fun addcontactus(@Field("vEmail") vEmail:String,
                         @Field("vMessage") vMessage: String): Call<ResponseBody>

        @FormUrlEncoded
        @POST(GETUPCOMINGTRIPSLIST)
        fun getUpcomingTripList(@Field("offset") offset:String,
                                @Field("dSelectedDate") dSelectedDate: String): Call<ResponseBodyWithLimit>

        /**
         * Returns the plain ResponseBody rather than the paged type, and takes no offset.
         */
        @GET(GETALLUPCIMINGTRIP)
        fun getallTripList():Call<ResponseBody>

        @FormUrlEncoded
        @POST(GETUPHISTORYTRIPSLIST)
        fun getTripHistoryList(@Field("offset") offset:String,
                               @Field("dFormDate") dFormDate: String,
                               @Field("dToDate") dToDate: String): Call<ResponseBodyWithLimit>

        @FormUrlEncoded
        @POST(GETTRIPDETAIL)
        fun getTripDetails(@Field("nTripId") nTripId: String): Call<ResponseBody>

        @FormUrlEncoded
        @POST(ACCEPTTRIP)
        fun acceptRejectTrip(@Field("nTripId") nTripId: String,
                             @Field("nRequestStatus") nRequestStatus: String): Call<ResponseBody>


        @FormUrlEncoded
        @POST(REMOVEIMAGE)
        fun removeImage(@Field("nTag") nTag: String): Call<ResponseBody>

        @Multipart
        @POST(EDITPROFILE)
        fun editProfile(@Part vBadgePath: MultipartBody.Part?=null,
                        @Part vLicensePath: MultipartBody.Part?=null,
                        @Part vInsurancePath: MultipartBody.Part?=null,
                        @Part("dLicenseExpireDate") dLicenseExpireDate: RequestBody?=null,
                        @Part("dInsuranceExpireDate") dInsuranceExpireDate: RequestBody?=null,
                        @Part("dTaxExpireDate") dTaxExpireDate: RequestBody?=null,
                        @Part("dBadgeExpireDate") dBadgeExpireDate: RequestBody?=null
        ): Call<ResponseBody>


        /**
         * The wrapper passes its currentdate argument here, and the server receives it under the
         * field name dCreatedDate.
         */
        @FormUrlEncoded
        @POST(GETCALENDERDATES)
        fun getCalendarDates(@Field("dCreatedDate") dCreatedDate: String): Call<ResponseBody>

        @GET(GETPROFILEDATA)
        fun getProfileData():Call<ResponseBody>

        @FormUrlEncoded
        @POST(CHECKAPPVERSION)
        fun checkAppVersion(@Field("nAppType") nAppType: String): Call<ResponseBody>

        /**
         * dTripValue and dPaymentReceived are sent as strings exactly as the caller formats them;
         * no number conversion happens here.
         */
        @FormUrlEncoded
        @POST(ENDTRIP)
        fun endTrip(@Field("nTripId") nTripId: String,
                    @Field("dTripValue") dTripValue: String,
                    @Field("dPaymentReceived") dPaymentReceived: String): Call<ResponseBody>

        @FormUrlEncoded
        @POST(GETRECEIPT)
        fun getReceipt(@Field("nTripId") nTripId: String): Call<ResponseBody>

        /**
         * These paths are relative to the base URL, and some constant names differ from the server
         * paths. For example, CHECKAPPVERSION maps to checkAppVersionNew and GETCALENDERDATES maps
         * to getCalendarDates_New.
         */
        companion object {

            // Ends in a slash, which Retrofit requires for a base URL that has a path.
            const val BASE_URL = "https://api.example/ws/User/"
            const val LOGIN = "login"
            const val FORGOTPASSWORD = "forgotPassword"
            const val CHANGEPASSWORD = "changePassword"
            const val LOGOUT = "logout"
            const val GETTERMS = "getTerms"
            const val CONTACTUS = "addcontactus"
            const val GETUPCOMINGTRIPSLIST = "getUpcomingTripList"
            const val GETUPHISTORYTRIPSLIST = "getTripHistoryList"
            const val GETTRIPDETAIL = "getTripDetails"
            const val ACCEPTTRIP = "acceptRejectTrip"
            const val REMOVEIMAGE = " removeImage"
            const val EDITPROFILE = "editProfile"
            const val GETCALENDERDATES = "getCalendarDates_New"
            const val GETPROFILEDATA = "getProfileData"
            const val CHECKAPPVERSION = "checkAppVersionNew"
            const val ENDTRIP = "endTrip"
            const val GETRECEIPT = "sendTripDetails"
            const val GETALLUPCIMINGTRIP = "getAllUpcomingTrip"

        }
    }


}
