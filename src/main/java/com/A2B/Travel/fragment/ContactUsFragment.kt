/*
 * Shows a contact form with an email field and a message field plus two call links, sends the form
 * to a web service and opens the phone dialer for the links. The send button and the keyboard Done
 * action both hide the keyboard, check the form with isValidFormData and only then call
 * contactUsProcess, which shows a blocking progress dialog until one of the four callbacks
 * dismisses it. The Context captured in onViewCreated is reused by the handlers, and the pending
 * call is kept so onDestroyView can cancel it. A successful send pops this fragment off the back
 * stack.
 */
package com.A2B.Travel.fragment

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import com.A2B.Travel.MainActivity
import com.A2B.Travel.R
import com.A2B.Travel.api.RetrofitWebServiceUtils
import com.A2B.Travel.api.WebServiceResponseHandler
import com.A2B.Travel.util.FormValidationUtils
import com.A2B.Travel.util.KeyboardUtils
import com.A2B.Travel.util.ProgressDialogUtils
import com.A2B.Travel.util.SnackBarutils
import com.google.gson.JsonElement
import kotlinx.android.synthetic.main.fragment_contact_us.*
import retrofit2.Call

class ContactUsFragment : Fragment(), View.OnClickListener {
    /**
     * Set from the host activity in onViewCreated; while it is null the send path does nothing.
     */
    var contex: Context? = null

    //Api
    var apiContactUscall: Call<WebServiceResponseHandler.ResponseBody>? = null

    /**
     * The three buttons registered in onViewCreated share this listener, and it picks the action
     * by comparing the clicked view to each synthetic layout view by identity.
     */
    override fun onClick(view: View) {
        if (view === tv_send) {
            if (contex != null) {
                KeyboardUtils.hideKeyboard(contex!!, ed_message)
                if (isValidFormData(contex!!)) {
                    contactUsProcess(contex!!)
                }
            }
        } else if (view === tv_call_us) {
            // An ActivityNotFoundException thrown by startActivity inside getPackagesOfDialerApps
            // lands here and shows an error snackbar anchored to the tapped view.
            try {
                getPackagesOfDialerApps(context!!, "tel:01632960001")
            } catch (e: ActivityNotFoundException) {
                SnackBarutils.error(
                        contex!!,
                        tv_call_us,
                        getString(R.string.msg_no_found_call_app)
                )
            }

        } else if (view === tv_call_kirkless) {
            try {
                getPackagesOfDialerApps(context!!, "tel:01632960002")
            } catch (e: ActivityNotFoundException) {
                SnackBarutils.error(
                        contex!!,
                        tv_call_kirkless,
                        getString(R.string.msg_no_found_call_app)
                )
            }

        }
    }

    /**
     * Queries the activities that answer ACTION_DIAL and looks only at the first one returned, so
     * an empty list starts nothing. When that first app's package is one of the three listed
     * packages, the dial intent is pinned to it; otherwise the system resolves the dialer. Either
     * way the number string is parsed as a tel Uri and ACTION_DIAL only opens the dialer with it,
     * it does not place the call.
     */
    fun getPackagesOfDialerApps(context: Context, no: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL

        val pm = context.packageManager
        val list = pm.queryIntentActivities(intent, 0)
        val iterator = list.iterator()
        if (iterator.hasNext()) {
            val info = iterator.next().activityInfo
            Log.d("phone", "" + info.flags)
            if (info.applicationInfo.packageName == "com.android.telephony" || info.applicationInfo.packageName == "com.android.dialer" || info.applicationInfo.packageName == "com.android.contacts") {
                val intentCall = Intent(Intent.ACTION_DIAL)
                intentCall.`package` = info.applicationInfo.packageName
                intentCall.data = Uri.parse(no)
                startActivity(intentCall)
            } else {
                val intentCall = Intent(Intent.ACTION_DIAL)
                intentCall.data = Uri.parse(no)
                startActivity(intentCall)
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity is cast to Context and kept for the later handlers.
        contex = activity as Context
        // Done on the keyboard follows the same path as the send button; returning true consumes
        // the action, while false lets the default handling run.
        ed_message.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_DONE && contex != null) {
                KeyboardUtils.hideKeyboard(contex!!, ed_message)
                if (isValidFormData(contex!!)) {
                    contactUsProcess(contex!!)
                }
                true
            } else {
                false
            }
        }

        tv_send.setOnClickListener(this)
        tv_call_us.setOnClickListener(this)
        tv_call_kirkless.setOnClickListener(this)

        // While the message field has focus the parent is asked not to intercept touches, so the
        // field can scroll its own text; a scroll event releases that request and is consumed.
        // Returning false keeps the normal text-editing behaviour.
        ed_message.setOnTouchListener(View.OnTouchListener { view, event ->
            if (ed_message.hasFocus()) {
                view.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action) {
                    MotionEvent.ACTION_SCROLL -> {
                        view.parent.requestDisallowInterceptTouchEvent(false)
                        return@OnTouchListener true
                    }
                }
            }
            false
        })
    }


    // check form data validation
    fun isValidFormData(context: Context): Boolean {
        // The email is checked before the message, so only the first failing field gets focus and
        // a warning; the email is trimmed here and when sent, the message is not.
        if (!FormValidationUtils.isValidEmail(ed_email!!.text.toString().trim())) {
            ed_email.requestFocus()
            SnackBarutils.warning(context, tv_call_kirkless, getString(R.string.error_invalid_id))
            return false
        }
        if (!FormValidationUtils.isValidText(ed_message.text.toString())) {
            ed_message.requestFocus()
            SnackBarutils.warning(context, tv_call_kirkless, getString(R.string.error_invalid_message))
            return false
        }
        return true
    }


    // Api Process
    private fun contactUsProcess(contex: Context) {
        // Created not cancelable, so it stays up until one of the callbacks below dismisses it.
        val progressDialog: ProgressDialog = ProgressDialogUtils.showProgressDialog(
                contex, "",
                contex.getString(R.string.text_loading), false
        )

        // The returned call is stored so onDestroyView can cancel it if the view goes first.
        apiContactUscall = RetrofitWebServiceUtils.apiAddContactUs(
                ed_email.text.toString().trim(),
                ed_message.text.toString(),
                object : WebServiceResponseHandler.DataHandler {
                    override fun onSuccess(data: JsonElement, message: String) {
                        progressDialog.dismiss()
                        // A successful send leaves the form and returns to the previous back stack
                        // entry.
                        activity!!.supportFragmentManager.popBackStack()
                    }

                    override fun onSessionExpired() {
                        // An expired session dismisses the dialog and hands off to the host
                        // MainActivity's logout, with no snackbar shown.
                        progressDialog.dismiss()
                        (activity as MainActivity).logout()
                    }

                    override fun onFailure(data: String) {
                        progressDialog.dismiss()
                        // The failure text from the response handler is shown as it is.
                        SnackBarutils.error(contex, tv_call_kirkless, data)
                    }

                    override fun noInternetConnection() {
                        progressDialog.dismiss()
                        // No network gets its own warning instead of the error snackbar used for
                        // failures.
                        SnackBarutils.warning(contex, tv_call_kirkless, getString(R.string.text_no_internet))
                    }
                }
        )

    }

    override fun onDestroyView() {
        // A request still running when the view goes is cancelled, so its callbacks do not touch
        // the view or the detached activity afterwards.
        apiContactUscall?.cancel()
        super.onDestroyView()
    }
}
