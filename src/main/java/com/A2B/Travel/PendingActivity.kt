/*
 * Hosts the pending-trip list and its two detail screens in one fragment container, and keeps the
 * toolbar title and back arrow in step with whichever fragment is on top. onCreate adds the list
 * fragment first and then registers a back-stack listener, so later fragment changes retitle the
 * toolbar. Back on the list ends the activity with RESULT_OK, and back anywhere else pops one
 * entry. Permission and activity results go to the fragment in the container, and logout calls the
 * web service and, on success, clears the stored login and restarts at LoginActivity.
 */
package com.A2B.Travel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.TextView

import com.A2B.Travel.api.RetrofitWebServiceUtils
import com.A2B.Travel.api.WebServiceResponseHandler
import com.A2B.Travel.fragment.PendingDetailFragment
import com.A2B.Travel.fragment.PendingFragment
import com.A2B.Travel.fragment.PendingReturnTripDetail
import com.A2B.Travel.util.Const
import com.A2B.Travel.util.FragmentUtils
import com.A2B.Travel.util.MyAppPreferenceUtils
import com.A2B.Travel.util.ProgressDialogUtils
import com.A2B.Travel.util.SnackBarutils
import com.google.gson.JsonElement

class PendingActivity : AppCompatActivity(){
    /**
     * Becomes true only when the launch intent carries the notification extra equal to "1"; the
     * web service is then also initialised in onCreate, not just in onResume.
     */
    var isFromNotification = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pending)
        // A launch from a notification initialises the web service client here, before the first
        // fragment is added.
        if(intent != null && intent.getStringExtra(Const.KEY_FROM_NOTIFICATION) == "1")
        {
            RetrofitWebServiceUtils.init(this)
            isFromNotification = true
        }
        FragmentUtils.addFragment(this, PendingFragment(), R.id.fragment_pending_container)

        backStackManager()
    }
    private fun backStackManager() {
        // The listener fires only on back-stack changes, so the first PendingFragment keeps the
        // layout's own toolbar until the stack first changes.
        supportFragmentManager.addOnBackStackChangedListener {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_pending_container)
            // Each branch sets a title and routes the toolbar arrow to onBackPressed, and both
            // detail fragments share the detail title; any other fragment leaves the toolbar as it
            // was.
            when (fragment) {
                is PendingFragment ->{
                    findViewById<TextView>(R.id.pending_toolbar_title).text = getString(R.string.text_pending_trip)
                    findViewById<Toolbar>(R.id.pending_toolbar).setNavigationIcon(R.drawable.ic_back_black)
                    findViewById<Toolbar>(R.id.pending_toolbar).setNavigationOnClickListener {
                        this@PendingActivity.onBackPressed()
                    }
                }

                is PendingDetailFragment ->{
                    findViewById<TextView>(R.id.pending_toolbar_title).text = getString(R.string.text_detail)
                    findViewById<Toolbar>(R.id.pending_toolbar).setNavigationIcon(R.drawable.ic_back_black)
                    findViewById<Toolbar>(R.id.pending_toolbar).setNavigationOnClickListener {
                        this@PendingActivity.onBackPressed()
                    }
                }
                is PendingReturnTripDetail ->{
                    findViewById<TextView>(R.id.pending_toolbar_title).text = getString(R.string.text_detail)
                    findViewById<Toolbar>(R.id.pending_toolbar).setNavigationIcon(R.drawable.ic_back_black)
                    findViewById<Toolbar>(R.id.pending_toolbar).setNavigationOnClickListener {
                        this@PendingActivity.onBackPressed()
                    }
                }
            }
        }
    }
    /**
     * Example: list, then detail, then back pops the detail and the listener restores the pending
     * title; a second back on the list calls finishActivity.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_pending_container)
        when (fragment) {
            is PendingFragment -> finishActivity()
            else -> supportFragmentManager.popBackStack()
        }
    }

    /**
     * Returns RESULT_OK with an empty Intent, as opposed to the RESULT_CANCELED set when logout
     * finds the session expired.
     */
    fun finishActivity()
    {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    fun logout(){
        getLogout()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_pending_container)
        // The container must hold a fragment here or the non-null assertion throws; only that
        // fragment receives the results.
        fragment!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both branches pass the same arguments on to super and the fragment; a null data reaches
        // both as null.
        when {
            data != null -> {
                super.onActivityResult(requestCode, resultCode, data)
                val fragment = supportFragmentManager.findFragmentById(R.id.fragment_pending_container)
                fragment!!.onActivityResult(requestCode, resultCode, data)

            }
            else -> {
                super.onActivityResult(requestCode, resultCode, null)
                val fragment = supportFragmentManager.findFragmentById(R.id.fragment_pending_container)
                fragment!!.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onResume() {
        // The client is set up only while its webService is null, so returning to this screen
        // reuses an existing one.
        if (RetrofitWebServiceUtils.webService == null) {
            RetrofitWebServiceUtils.init(this)
        }
        super.onResume()
    }

    fun getLogout() {
        val progressDialog =
            ProgressDialogUtils.showProgressDialog(this, "", getString(R.string.text_loading), false)

        // Each of the four callbacks dismisses the progress dialog, but only session expiry and
        // success clear the stored login.
        RetrofitWebServiceUtils.apiLogout(object : WebServiceResponseHandler.DataHandler {
            override fun onSessionExpired() {
                MyAppPreferenceUtils.setLogout(this@PendingActivity)
                progressDialog.dismiss()
                finish()
                // On session expiry this screen closes with RESULT_CANCELED instead of opening
                // LoginActivity.
                setResult(Activity.RESULT_CANCELED, Intent())
            }

            override fun onSuccess(data: JsonElement, message: String) {
                MyAppPreferenceUtils.setLogout(this@PendingActivity)
                progressDialog.dismiss()
                // NEW_TASK together with CLEAR_TASK starts LoginActivity in a fresh task and
                // removes the current one, so back cannot return here.
                startActivity(
                    Intent(this@PendingActivity, LoginActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            }

            override fun onFailure(data: String) {
                progressDialog.dismiss()
                // On failure and with no connection the user stays logged in on this screen, and
                // the message is anchored to the app bar.
                SnackBarutils.error(this@PendingActivity, findViewById<AppBarLayout>(R.id.pending_appbar), data)
            }

            override fun noInternetConnection() {
                progressDialog.dismiss()
                SnackBarutils.warning(this@PendingActivity, findViewById<AppBarLayout>(R.id.pending_appbar), getString(R.string.text_no_internet))
            }
        })
    }


}
