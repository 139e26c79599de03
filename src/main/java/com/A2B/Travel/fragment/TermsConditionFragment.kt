/*
 * Opens a non-cancelable loading dialog as soon as the view exists, then asks the server for the
 * terms; each of the four callbacks dismisses that dialog before anything else. Success writes the
 * returned data as a string into tv_terms. Failures and lost connectivity show a snackbar anchored
 * on that text view, and an expired session hands over to the host MainActivity's logout.
 */
package com.A2B.Travel.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.A2B.Travel.MainActivity
import com.A2B.Travel.R
import com.A2B.Travel.api.RetrofitWebServiceUtils
import com.A2B.Travel.api.WebServiceResponseHandler
import com.A2B.Travel.util.ProgressDialogUtils
import com.A2B.Travel.util.SnackBarutils
import com.google.gson.JsonElement

/**
 * Shows the terms and conditions text that the getTerms call returns.
 */
class TermsConditionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_terms_condition, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Captured once so that the callbacks, which run later on the main thread, use this
        // context instead of calling requireContext again.
        val contex = requireContext()
        val tvTerms = view.findViewById<TextView>(R.id.tv_terms)
        val progressDialog = ProgressDialogUtils.showProgressDialog(contex, "", getString(R.string.text_loading), false)
        RetrofitWebServiceUtils.apigetTerms(object : WebServiceResponseHandler.DataHandler {
            override fun onSuccess(data: JsonElement, message: String) {
                progressDialog.dismiss()
                // The data element must be a JSON string primitive here, since asString is read
                // without a type check.
                tvTerms.text = data.asString
            }

            override fun onFailure(message: String) {
                progressDialog.dismiss()
                SnackBarutils.error(contex, tvTerms, message)
            }

            override fun noInternetConnection() {
                progressDialog.dismiss()
                SnackBarutils.warning(contex, tvTerms, contex.getString(R.string.text_no_internet))
            }

            override fun onSessionExpired() {
                progressDialog.dismiss()
                (activity as MainActivity).logout()
            }
        })
    }
}
