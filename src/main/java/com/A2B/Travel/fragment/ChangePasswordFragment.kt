/*
 * Lets the user change their password from a three-field form: old, new and confirmation. Either
 * the change-password button or the keyboard's done action on the confirmation field hides the
 * keyboard, runs the form checks in order, and only when all pass sends the old and new values to
 * the web service. The pending call is kept in a field so that onDestroyView can cancel it. Each
 * callback closes the progress dialog first, then shows a snackbar, leaves the screen on success,
 * or logs out when the session has expired.
 */
package com.A2B.Travel.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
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
import retrofit2.Call

/**
 * The session-expired path casts the host activity to MainActivity, so this fragment expects to be
 * hosted there.
 */
class ChangePasswordFragment : Fragment() {
    /**
     * Get instance of Activity context
     */
    var contex: Context? = null

    //Api
    var apiChangePasswordcall: Call<WebServiceResponseHandler.ResponseBody>? = null

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taken after the view exists, so the listeners below always read it once the form is
        // shown.
        contex = activity as Context

        /**
         * Change Password
         */
        getView()!!.findViewById<TextView>(R.id.tv_change_password)
                .setOnClickListener {
                    if (contex != null){
                        // The keyboard is hidden before validation so it does not cover the
                        // warning snackbar.
                        KeyboardUtils.hideKeyboard(contex!!, getView()!!.findViewById(R.id.ed_con_pwd))

                        if (isValidFormData(contex!!)){
                            changePasswordProcess(contex!!)
                        }
                    }
                }

        /**
         * Change password via keyboard done click
         */
        getView()!!.findViewById<EditText>(R.id.ed_con_pwd)
                .setOnEditorActionListener(object : TextView.OnEditorActionListener{
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        // Only the done action is handled and consumed by returning true; any
                        // other action returns false so the field's default handling still runs.
                        if (actionId == EditorInfo.IME_ACTION_DONE && contex != null){
                            KeyboardUtils.hideKeyboard(contex!!, getView()!!.findViewById(R.id.ed_con_pwd))

                            if (isValidFormData(contex!!)){
                                changePasswordProcess(contex!!)
                            }
                            return true
                        }

                        return false
                    }
                })
    }

    /**
     * Form validation
     */
    fun isValidFormData(contex: Context): Boolean {
        // Checks stop at the first failure, in the order old, new, confirmation, then match; the
        // failing field gets focus and the snackbar gives the reason. For example, an empty old
        // field with the other fields filled shows only the old-password warning. Every value is
        // trimmed first, so leading or trailing spaces never count.
        return if (!FormValidationUtils.isValidText(view!!.findViewById<EditText>(R.id.ed_old_pwd)
                        .text.toString().trim())
        ) {
            view!!.findViewById<EditText>(R.id.ed_old_pwd).requestFocus()
            SnackBarutils.warning(contex, view!!.findViewById<EditText>(R.id.ed_old_pwd), getString(R.string.error_invalid_old_pwd))
            false
        } else if (!FormValidationUtils.isValidText(view!!.findViewById<EditText>(R.id.ed_new_pwd)
                        .text.toString().trim())
        ) {
            view!!.findViewById<EditText>(R.id.ed_new_pwd).requestFocus()
            SnackBarutils.warning(contex, view!!.findViewById<EditText>(R.id.ed_new_pwd), getString(R.string.error_invalid_new_pwd))
            false
        } else if (!FormValidationUtils.isValidText(view!!.findViewById<EditText>(R.id.ed_con_pwd)
                        .text.toString().trim())
        ) {
            view!!.findViewById<EditText>(R.id.ed_con_pwd).requestFocus()
            SnackBarutils.warning(contex, view!!.findViewById<EditText>(R.id.ed_con_pwd), getString(R.string.error_invalid_con_pwd))
            false
        } else if (!FormValidationUtils.isValidRePassword(view!!.findViewById<EditText>(R.id.ed_new_pwd)
                        .text.toString().trim(), view!!.findViewById<EditText>(R.id.ed_con_pwd)
                        .text.toString().trim())
        ) {
            // On a mismatch, focus goes to the new password field rather than the confirmation
            // field.
            view!!.findViewById<EditText>(R.id.ed_new_pwd).requestFocus()
            SnackBarutils.warning(contex, view!!.findViewById<EditText>(R.id.ed_new_pwd), getString(R.string.error_mismatch_password))
            false
        } else true
    }

    /**
     * Change password
     */
    private fun changePasswordProcess(contex: Context) {
        // Shown before the request starts and dismissed first in each of the four callbacks,
        // whatever the outcome.
        val progressDialog = ProgressDialogUtils.showProgressDialog(contex,
                "", contex.getString(R.string.text_loading), false)

        // The trimmed values are sent, matching what was validated; the confirmation stays on the
        // device.
        apiChangePasswordcall = RetrofitWebServiceUtils.apichangePassword(view!!.findViewById<EditText>(R.id.ed_old_pwd).text.toString().trim(),
                view!!.findViewById<EditText>(R.id.ed_new_pwd).text.toString().trim(),
                object : WebServiceResponseHandler.DataHandler {
                    override fun onSuccess(data: JsonElement, message: String) {
                        progressDialog.dismiss()
                        SnackBarutils.success(contex, view!!.findViewById<EditText>(R.id.ed_old_pwd), message)
                        // A confirmed change closes the form by popping the back stack, returning
                        // to the previous screen.
                        activity!!.supportFragmentManager.popBackStack()
                    }

                    override fun onFailure(data: String) {
                        progressDialog.dismiss()
                        SnackBarutils.error(contex, view!!.findViewById<EditText>(R.id.ed_old_pwd), data)
                    }

                    override fun noInternetConnection() {
                        progressDialog.dismiss()
                        SnackBarutils.warning(contex, view!!.findViewById<EditText>(R.id.ed_old_pwd), getString(R.string.text_no_internet))
                    }

                    override fun onSessionExpired() {
                        // An expired session shows no message; the activity's logout takes over
                        // instead.
                        progressDialog.dismiss()
                        (activity as MainActivity).logout()
                    }
                })
    }

    override fun onDestroyView() {
        // A request still running when the view goes is cancelled, so its callbacks do not touch
        // the view afterwards.
        apiChangePasswordcall?.cancel()
        super.onDestroyView()
    }
}
