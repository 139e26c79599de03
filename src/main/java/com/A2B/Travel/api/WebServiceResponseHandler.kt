/*
 * Both handleApiResponse overloads turn their listener into four plain lambdas and pass them to
 * the private enqueue. enqueue attaches a Retrofit callback and posts each outcome through one
 * main-looper Handler, so listener methods run on the UI thread. The success lambdas replace
 * missing envelope fields with JsonNull, an empty message or a default Limit before calling
 * onSuccess. When the HTTP body is absent, errorMessage takes the message from the error body's
 * envelope or falls back to the HTTP reason phrase.
 */
package com.A2B.Travel.api

import android.os.Handler
import android.os.Looper
import com.A2B.Travel.util.Const
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs every API call and turns its envelope {status, message, data[, limit]} into exactly one
 * callback on the main thread: status 1 is success, any other status a failure with the server's
 * message, HTTP 401 an expired session, the offline interceptor's IOException no internet.
 * A call cancelled before its answer reports nothing.
 */
object WebServiceResponseHandler {

    const val STATUS_SUCCESS = 1
    const val HTTP_SESSION_EXPIRED = 401

    interface DataHandler {
        fun onSuccess(data: JsonElement, message: String)
        fun onFailure(message: String)
        fun noInternetConnection()
        fun onSessionExpired()
    }

    interface DataHandlerWithLimit {
        fun onSuccess(data: JsonElement, message: String, limit: Limit)
        fun onFailure(message: String)
        fun noInternetConnection()
        fun onSessionExpired()
    }

    /** limit is the page size, isContinue "true" while the server holds more rows. */
    class Limit(
        @SerializedName("limit") var limit: String = "0",
        @SerializedName("isContinue") var isContinue: String = "false"
    )

    open class ResponseBody {
        @SerializedName("status") var status: Int = 0
        @SerializedName("message") var message: String? = null
        @SerializedName("data") var data: JsonElement? = null
    }

    class ResponseBodyWithLimit : ResponseBody() {
        @SerializedName("limit") var limit: Limit? = null
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Returns the same call it enqueued, so a caller can cancel it later; a cancelled call's
     * onFailure is dropped in enqueue.
     */
    fun handleApiResponse(call: Call<ResponseBody>, dataHandler: DataHandler): Call<ResponseBody> {
        enqueue(call, { body -> dataHandler.onSuccess(body.data ?: JsonNull.INSTANCE, body.message ?: "") },
            dataHandler::onFailure, dataHandler::noInternetConnection, dataHandler::onSessionExpired)
        return call
    }

    fun handleApiResponse(call: Call<ResponseBodyWithLimit>, dataHandler: DataHandlerWithLimit): Call<ResponseBodyWithLimit> {
        enqueue(call, { body -> dataHandler.onSuccess(body.data ?: JsonNull.INSTANCE, body.message ?: "", body.limit ?: Limit()) },
            dataHandler::onFailure, dataHandler::noInternetConnection, dataHandler::onSessionExpired)
        return call
    }

    private fun <T : ResponseBody> enqueue(call: Call<T>, success: (T) -> Unit, failure: (String) -> Unit,
                                           offline: () -> Unit, expired: () -> Unit) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                mainHandler.post {
                    when {
                        // The 401 check comes first because Retrofit gives a null body for a
                        // non-2xx reply. Below the null check, an expired session would turn into
                        // a plain failure.
                        response.code() == HTTP_SESSION_EXPIRED -> expired()
                        body == null -> failure(errorMessage(response))
                        body.status == STATUS_SUCCESS -> success(body)
                        else -> failure(body.message ?: "")
                    }
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                if (call.isCanceled) return
                // Only the exact message set by the offline interceptor counts as no internet;
                // every other exception reaches failure with its own message, or an empty string
                // when it has none.
                mainHandler.post { if (t.message == Const.NO_INTERNET) offline() else failure(t.message ?: "") }
            }
        })
    }

    private fun errorMessage(response: Response<*>): String {
        // The error body is read once here. A 500 with body {"status":0,"message":"Bad input"}
        // yields "Bad input", while no body, unparsable text or a missing message yields the HTTP
        // reason phrase.
        val text = response.errorBody()?.string() ?: return response.message()
        return try {
            Gson().fromJson(text, ResponseBody::class.java)?.message ?: response.message()
        } catch (e: Exception) {
            response.message()
        }
    }
}
