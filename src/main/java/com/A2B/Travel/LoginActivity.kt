/*
 * Signs a user in with email and password and, on success, saves the returned user record and
 * opens the main screen. The login button and the password field's Done action both run
 * isValidFormData before getLogin. getLogin sends the trimmed email, the untrimmed password and
 * the stored push token. The reply is parsed into a LoginBean through LoginBeanTypeToken, its
 * token gets a "Bearer " prefix, and the bean is stored in preferences. The forgot-password link
 * opens ForgotPasswordActivity for a result with request code 123, and onActivityResult shows the
 * message it returns.
 */
package com.A2B.Travel

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.A2B.Travel.api.RetrofitWebServiceUtils
import com.A2B.Travel.api.WebServiceResponseHandler
import com.A2B.Travel.newModel.LoginBean
import com.A2B.Travel.util.FormValidationUtils
import com.A2B.Travel.util.KeyboardUtils
import com.A2B.Travel.util.MyAppPreferenceUtils
import com.A2B.Travel.util.ProgressDialogUtils
import com.A2B.Travel.util.SnackBarutils
import com.google.gson.Gson
import com.google.gson.JsonElement

class LoginActivity : AppCompatActivity(), View.OnClickListener {


    override fun onClick(v: View) {
        // Views are matched by identity against the two views registered in onCreate; a click from
        // any other view does nothing.
        if (v === findViewById<TextView>(R.id.tv_forgot_pwd))
        {
            // Request code 123 must match the check in onActivityResult, or the returned message
            // is ignored.
            startActivityForResult(Intent(this@LoginActivity, ForgotPasswordActivity::class.java), 123)

        }else if( v === findViewById<TextView>(R.id.tv_login))
        {
            if(isValidFormData()) getLogin()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        //-----------Keyboard Done action handler
        findViewById<EditText>(R.id.ed_pwd).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(p0: TextView?, actionId: Int, p2: KeyEvent?): Boolean {

                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyboard is hidden before validation, so a warning snackbar is not
                    // covered by the keyboard.
                    KeyboardUtils.hideKeyboard(this@LoginActivity, findViewById<EditText>(R.id.ed_pwd))
                    if(isValidFormData()) getLogin()
                    handled = true
                }
                return handled
            }

        })

        findViewById<TextView>(R.id.tv_forgot_pwd).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)

    }

    //-------------Value validation
    fun isValidFormData() : Boolean{

        // Fields are checked in order, email first, and only the first failing field gets focus
        // and a warning. The email is trimmed before the check.
        if (!FormValidationUtils.isValidEmail(findViewById<EditText>(R.id.ed_email).text.toString().trim()))
        {
            findViewById<EditText>(R.id.ed_email).requestFocus()
            SnackBarutils.warning(this@LoginActivity,findViewById<EditText>(R.id.ed_email), getString(R.string.error_invalid_id))
            return false
        }

        // The password is checked untrimmed, so leading or trailing spaces count as part of it,
        // the same as in the request.
        if (!FormValidationUtils.isValidPassword(findViewById<EditText>(R.id.ed_pwd).text.toString()))
        {
            findViewById<EditText>(R.id.ed_pwd).requestFocus()
            SnackBarutils.warning(this@LoginActivity,findViewById<EditText>(R.id.ed_pwd), getString(R.string.error_invalid_password))
            return false
        }

        return true
    }


    //-----------After Forgot Password email send Response message
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the result code is ignored here: any return from request 123 that carries data is
        // shown, and a return with no data does nothing.
        if (requestCode == 123 && data != null)
        {
            if (!data.getStringExtra("Email").isBlank())
            {
                // The message that ForgotPasswordActivity put under "Email" is shown as a success
                // snackbar anchored to the forgot-password link.
                SnackBarutils.success(this@LoginActivity,findViewById<TextView>(R.id.tv_forgot_pwd), data.getStringExtra("Email"))

            }

        }
    }

    override fun onResume() {
        // The client is set up before super.onResume, so it exists before the user can press
        // login.
        if (RetrofitWebServiceUtils.webService == null) RetrofitWebServiceUtils.init(this)
        super.onResume()
    }

    //------------Login WebService Call
    private fun getLogin() {

        var progressDialog = ProgressDialogUtils.showProgressDialog(this@LoginActivity,"", getString(R.string.text_loading), false)

        RetrofitWebServiceUtils.apiLogin(findViewById<EditText>(R.id.ed_email).text.toString().trim(), findViewById<EditText>(R.id.ed_pwd).text.toString(), MyAppPreferenceUtils.getPushToken(this@LoginActivity), object : WebServiceResponseHandler.DataHandler {
            override fun onSessionExpired() {


            }

            override fun onSuccess(jsonElement: JsonElement, message: String) {
                Log.d("jsonElement",jsonElement.toString())
                var gson = Gson();
                // The TypeToken subclass gives Gson the full LoginBean type to build from the
                // reply's JSON.
                var loginBean: LoginBean = gson.fromJson(jsonElement, LoginBeanTypeToken().type)
                progressDialog.dismiss()
                // The scheme is prepended once before saving, so a server token "abc" is stored as
                // "Bearer abc".
                loginBean.vApiToken = "Bearer " + loginBean.vApiToken
                MyAppPreferenceUtils.setUser(this@LoginActivity, loginBean)
                // Finishing the login screen keeps it out of the back stack, so Back from
                // MainActivity does not return here.
                finish()
                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
            }

            override fun onFailure(message: String) {
                progressDialog.dismiss()
                // Errors anchor to the forgot-password link, and the form keeps its values so the
                // user can retry.
                SnackBarutils.error(this@LoginActivity,findViewById<TextView>(R.id.tv_forgot_pwd), message)
            }

            override fun noInternetConnection() {
                progressDialog.dismiss()
                SnackBarutils.warning(this@LoginActivity,findViewById<TextView>(R.id.tv_forgot_pwd), getString(R.string.text_no_internet));
            }

        })
    }
}
