/*
 * Shows a paged list of trip history and requests a trip receipt when a row asks for one.
 * onViewCreated builds an AdptHistory over getHistoryList and dateList and starts the first load.
 * A scroll listener then loads more pages when the last row comes into view. The paging state
 * lives in offset, tempOffset and isListContinue, which the request callbacks update. The adapter
 * receives this fragment as its infc_history, so gettripId leads to getTripReceipt, and both
 * pending calls are held so onDestroyView can cancel them.
 */
package com.A2B.Travel.fragment

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.A2B.Travel.MainActivity
import com.A2B.Travel.R
import com.A2B.Travel.adapter.AdptHistory
import com.A2B.Travel.api.RetrofitWebServiceUtils
import com.A2B.Travel.api.WebServiceResponseHandler.DataHandler
import com.A2B.Travel.api.WebServiceResponseHandler.DataHandlerWithLimit
import com.A2B.Travel.api.WebServiceResponseHandler.Limit
import com.A2B.Travel.api.WebServiceResponseHandler.ResponseBody
import com.A2B.Travel.api.WebServiceResponseHandler.ResponseBodyWithLimit
import com.A2B.Travel.interfaces.infc_history
import com.A2B.Travel.newModel.getTripHistoryBean
import com.A2B.Travel.util.ConnnectionUtil
import com.A2B.Travel.util.DateTimeUtils
import com.A2B.Travel.util.ProgressDialogUtils
import com.A2B.Travel.util.SnackBarutils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import java.util.Date

import retrofit2.Call

class TripHistoryFragment : Fragment(), infc_history {
    /**
     * One dialog reference is shared by the first history page and the receipt request, and it
     * holds whichever of them was started last.
     */
    var progressDialog: ProgressDialog? = null
    var historyAdapter: AdptHistory? = null
    /**
     * Counts the rows already loaded and is sent as the next request's offset; after each
     * non-empty page it grows by the limit the server returns.
     */
    var offset: Int = 0
    /**
     * Holds the offset for which a scroll-triggered load was last started, or -1 after a later
     * page fails so the same offset can be requested again.
     */
    var tempOffset: Int = 0
    var contex: Context? = null
    /**
     * Holds the server's continue flag as text and is compared to "true" ignoring case; until a
     * page sets it to "true", scrolling loads nothing.
     */
    var isListContinue: String = "false"
    var getHistoryList = ArrayList<getTripHistoryBean>()
    /**
     * Holds one display date per row at the same index as getHistoryList and is rebuilt in full
     * after every successful page.
     */
    val dateList = ArrayList<String>()
    /**
     * The adapter calls this with a trip id; if onViewCreated has not yet set contex, nothing
     * happens.
     */
    override fun gettripId(tripId: String) {
        contex?.let { getTripReceipt(it, tripId) }
    }

    //Api
    var apiHistorycall: Call<ResponseBodyWithLimit>? = null
    var apiReceiptcall: Call<ResponseBody>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_trip_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set first, since the adapter, the first load and the scroll checks below all
        // read contex with !!.
        contex = activity as Context
        requireView().findViewById<RecyclerView>(R.id.rvHistory).layoutManager =
            LinearLayoutManager(contex)
        historyAdapter = AdptHistory(contex!!, getHistoryList, dateList, this)
        // The first load runs with offset 0, so it shows a progress dialog rather than an adapter
        // footer.
        getHistory(contex!!)
        requireView().findViewById<RecyclerView>(R.id.rvHistory).adapter = historyAdapter
        requireView().findViewById<RecyclerView>(R.id.rvHistory).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager =
                    recyclerView.getLayoutManager() as LinearLayoutManager
                // This fires on every scroll event that reaches the last row, so the checks below
                // stop more than one request per offset.
                if (layoutManager.findLastVisibleItemPosition() == getHistoryList.size - 1
                ) {
                    if (isListContinue.equals("true", ignoreCase = true)) {
                        if (ConnnectionUtil.isDataConnectionAvailable(contex!!)) {
                            //bottom of list!
                            if (tempOffset != offset) {
                                // Recording the offset before the request makes repeated scroll
                                // events at the same position skip further loads until onSuccess
                                // moves offset forward or a failed page clears tempOffset.
                                tempOffset = offset
                                getHistory(contex!!)
                            }
                        } else {
                            SnackBarutils.error(
                                contex!!,
                                requireView().findViewById(R.id.img_no_history),
                                getString(R.string.text_no_internet)
                            )
                        }
                    }
                }
            }
        })
    }

    /**
     * Shows a blocking dialog and requests the receipt for the trip. Every callback dismisses the
     * dialog before it shows the server message or error in a snackbar anchored at
     * tv_trip_receipt.
     */
    private fun getTripReceipt(context: Context, tripid: String) {
        progressDialog =
            ProgressDialogUtils.showProgressDialog(context, "", getString(R.string.text_loading), false)
        apiReceiptcall = RetrofitWebServiceUtils.apigetReceipt(tripid, object : DataHandler {
            override fun onSessionExpired() {
                // The dialog is closed first, then the host, cast to MainActivity, handles logout.
                progressDialog!!.dismiss()
                (activity as MainActivity).logout()
            }

            override fun onSuccess(data: JsonElement, message: String) {
                Log.d("jsonElement", data.toString())
                progressDialog!!.dismiss()
                SnackBarutils.success(
                    context,
                    requireView().findViewById(R.id.tv_trip_receipt),
                    message
                )
            }

            override fun onFailure(data: String) {
                progressDialog!!.dismiss()
                SnackBarutils.error(
                    context,
                    requireView().findViewById(R.id.tv_trip_receipt),
                    data
                )
            }

            override fun noInternetConnection() {
                progressDialog!!.dismiss()
                SnackBarutils.warning(
                    context,
                    requireView().findViewById(R.id.tv_trip_receipt),
                    getString(R.string.text_no_internet)
                )
            }
        })
    }

    /**
     * Requests the page that starts at offset. The first page shows a dialog and later pages show
     * a loading footer, and each callback undoes whichever of the two was shown.
     */
    private fun getHistory(context: Context) {
        if (offset == 0) {
            progressDialog =
                ProgressDialogUtils.showProgressDialog(context, "", context.getString(R.string.text_loading), false)
        } else {
            historyAdapter!!.addLoadingFooter()
        }
        apiHistorycall =
            RetrofitWebServiceUtils.apigetTripHistoryList(
                offset.toString(),
                "",
                "",
                object : DataHandlerWithLimit {
                    override fun onSessionExpired() {
                        if (progressDialog != null) {
                            progressDialog!!.dismiss()
                        }
                        (activity as MainActivity).logout()
                    }

                    override fun onSuccess(
                        data: JsonElement,
                        message: String,
                        limit: Limit
                    ) {
                        if (progressDialog != null) {
                            progressDialog!!.dismiss()
                        }
                        // The parsed page is appended to the rows already shown, so a page with no
                        // items adds nothing.
                        getHistoryList.addAll(
                            Gson().fromJson(data, object : TypeToken<ArrayList<getTripHistoryBean?>?>() {}.type)
                        )
                        // The dates are rebuilt for all rows, not only the new ones, so dateList
                        // keeps the same length as getHistoryList; for example, 10 loaded rows
                        // plus a page of 10 gives 20 dates.
                        dateList.clear()
                        for (i in 0 until getHistoryList.size) {

                            val formattedDate = DateTimeUtils.convertDateFormat(
                                getHistoryList.get(i).dTripDateTime,
                                "yyyy-MM-dd hh:mm:ss",
                                "dd-MM-yyyy"
                            )

                            // A row whose converted date equals today's date, converted to the
                            // same dd-MM-yyyy form, is labelled "Today"; every other row shows its
                            // dd-MM-yyyy date.
                            if (formattedDate.equals(
                                    DateTimeUtils.convertDateFormat(
                                        Date().toString(),
                                        "E MMM dd hh:mm:ss Z yyyy",
                                        "dd-MM-yyyy"
                                    )
                                )
                            ) {
                                dateList.add("Today")
                            } else {
                                dateList.add(formattedDate)
                            }
                        }
                        // This checks the total list, not the page, so an empty later page still
                        // removes the footer and moves the offset. An empty first page changes no
                        // views and leaves isListContinue at "false", so scrolling never loads.
                        if (getHistoryList.size != 0) {
                            requireView().findViewById<ImageView>(R.id.img_no_history).visibility =
                                View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rvHistory).visibility =
                                View.VISIBLE
                            historyAdapter!!.removeLoadingFooter()
                            // For example, offset 0 with a limit of 10 becomes 10, which differs
                            // from tempOffset 0, so the next scroll to the bottom may load again.
                            offset += limit.limit.toInt()
                            isListContinue = limit.isContinue
                            historyAdapter!!.notifyDataSetChanged()
                        }
                    }

                    override fun onFailure(data: String) {
                        // A failed first page only closes the dialog and shows no message; a
                        // failed later page removes the footer.
                        if (offset == 0) {
                            if (progressDialog != null) {
                                progressDialog!!.dismiss()
                            }
                        } else {
                            historyAdapter!!.removeLoadingFooter()
                            // The page did not arrive, so scrolling may ask for it again.
                            tempOffset = -1
                        }
                    }

                    override fun noInternetConnection() {
                        if (offset == 0) {
                            if (progressDialog != null) {
                                progressDialog!!.dismiss()
                            }
                        } else {
                            historyAdapter!!.removeLoadingFooter()
                            tempOffset = -1
                        }
                        // The warning is shown for both the first and later pages, anchored to
                        // img_no_history.
                        SnackBarutils.warning(
                            context,
                            requireView().findViewById(R.id.img_no_history),
                            getString(R.string.text_no_internet)
                        )
                    }
                })
    }

    override fun onDestroyView() {
        if (apiHistorycall != null)
            // This stops a pending history or receipt request when the view goes, so its
            // callbacks do not touch the view afterwards.
            apiHistorycall!!.cancel()
        apiReceiptcall?.cancel()
        super.onDestroyView()
    }
}
