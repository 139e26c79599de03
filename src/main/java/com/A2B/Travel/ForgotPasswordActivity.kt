/*
 * Collects an email address, checks it, and asks the server to send a password reset, handing the
 * server's reply message back to the caller as the activity result. Both the keyboard Done action
 * and the send button call isValidEmail, which hides the keyboard and then either warns about a
 * bad address or starts forgotPasswordprocess. That method shows a progress dialog and sends the
 * trimmed email. On success it finishes with RESULT_OK. On failure or with no connection it
 * dismisses the dialog and shows a snackbar, leaving the screen open for another try.
 */
package com.A2B.Travel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.A2B.Travel.api.RetrofitWebServiceUtils
import com.A2B.Travel.api.WebServiceResponseHandler
import com.A2B.Travel.util.FormValidationUtils
import com.A2B.Travel.util.KeyboardUtils
import com.A2B.Travel.util.ProgressDialogUtils
import com.A2B.Travel.util.SnackBarutils
import com.google.gson.JsonElement

class ForgotPasswordActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        //-----------Keyboard Done action handler
        findViewById<EditText>(R.id.ed_forgot_email).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(p0: TextView?, actionId: Int, p2: KeyEvent?): Boolean {

                // Only the Done action is consumed by returning true; other editor actions return
                // false and get default handling.
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    isValidEmail()
                    handled = true
                }
                return handled
            }

        })

        //----------Click Listener
        findViewById<TextView>(R.id.tv_email_send).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                isValidEmail()
            }

        })

    }

    override fun onResume() {
        // The shared web service client is created here only while it is still null, so every
        // request made from this screen finds it set up.
        if (RetrofitWebServiceUtils.webService == null) RetrofitWebServiceUtils.init(this)
        super.onResume()
    }

    //---------Forgot Password url call
    private fun forgotPasswordprocess()
    {
        var progressDialog = ProgressDialogUtils.showProgressDialog(this@ForgotPasswordActivity,"", getString(R.string.text_loading), false)

        // The email is trimmed here as in validation, so the address that passed the check is the
        // one sent.
        RetrofitWebServiceUtils.apiForgotPassword(findViewById<EditText>(R.id.ed_forgot_email).text.toString().trim(), object : WebServiceResponseHandler.DataHandler {
            override fun onSessionExpired() {

            }

            override fun onSuccess(jsonElement: JsonElement, message: String) {
                // Every callback except onSessionExpired dismisses the dialog opened above before
                // it does anything else.
                progressDialog.dismiss()
                // The server message goes back under "Email" for LoginActivity to show.
                setResult(Activity.RESULT_OK, Intent().putExtra("Email", message))
                finish()
            }

            override fun onFailure(message: String) {
                progressDialog.dismiss()
                // On failure, the email field anchors the snackbar and the activity stays open so
                // the user can edit and resend.
                SnackBarutils.error(this@ForgotPasswordActivity,findViewById<EditText>(R.id.ed_forgot_email), message)
            }

            override fun noInternetConnection() {
                progressDialog.dismiss()
                SnackBarutils.warning(this@ForgotPasswordActivity,findViewById<EditText>(R.id.ed_forgot_email), getString(R.string.text_no_internet));
            }

        })
    }

    //------------validate email id
    fun isValidEmail()
    {
        KeyboardUtils.hideKeyboard(this@ForgotPasswordActivity,  findViewById<EditText>(R.id.ed_forgot_email))

        // Validation uses the trimmed text, and the request sends it trimmed too.
        if (!FormValidationUtils.isValidEmail(findViewById<EditText>(R.id.ed_forgot_email).text.toString().trim())) {
            findViewById<EditText>(R.id.ed_forgot_email).requestFocus()

            SnackBarutils.warning(this@ForgotPasswordActivity,findViewById<EditText>(R.id.ed_forgot_email), getString(R.string.error_invalid_email))

        } else  forgotPasswordprocess()
    }
}
