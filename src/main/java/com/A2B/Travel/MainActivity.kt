/*
 * Hosts the main screen: it puts HomeFragment in the fragment container, opens a trip or pending
 * screen from launch extras, and keeps the toolbar in step with whichever fragment is on top. On
 * each resume it fetches version data from the server into getversion, and checkversion compares
 * that with the installed version to offer a Play Store update. Results from the trip and pending
 * screens can force a logout, push an upcoming-trips list for a date, or return to login. Other
 * activity results and permission results go to the fragment in the container. An expired session
 * during the version call runs getLogout, which clears stored login state and opens LoginActivity.
 */
package com.A2B.Travel

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Toast
import com.A2B.Travel.api.RetrofitWebServiceUtils
import com.A2B.Travel.api.WebServiceResponseHandler
import com.A2B.Travel.fragment.ChangePasswordFragment
import com.A2B.Travel.fragment.ContactUsFragment
import com.A2B.Travel.fragment.HomeFragment
import com.A2B.Travel.fragment.MyProfileFragment
import com.A2B.Travel.fragment.Pdf_previewFragment
import com.A2B.Travel.fragment.TermsConditionFragment
import com.A2B.Travel.fragment.TripHistoryFragment
import com.A2B.Travel.fragment.UpComingTripsFragment
import com.A2B.Travel.newModel.CheckVersionBean
import com.A2B.Travel.util.Const
import com.A2B.Travel.util.FragmentUtils
import com.A2B.Travel.util.KeyboardUtils
import com.A2B.Travel.util.MyAppPreferenceUtils
import com.A2B.Travel.util.ProgressDialogUtils
import com.A2B.Travel.util.SnackBarutils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    // Null until the first successful version call; onSuccess replaces it each time, just before
    // checkversion reads it.
    var getversion: CheckVersionBean? = null
    // Starts true and is set false when the server sends isForceUpdate of 1. Nothing shown sets it
    // back to true, so after one forced response every later dialog from this instance also lacks
    // a Cancel button.
    var iscancelabe: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        FragmentUtils.addFragment(this, HomeFragment(), R.id.fragment_container)
        // Registers the toolbar listener once; calling backStackManager again would add a second
        // listener that runs the same updates.
        backStackManager()

        // The extras are tested in order, and only the first match opens a screen. Request codes
        // Req_UpComing and Req_Pending come back through onActivityResult.
        if (intent != null && intent.hasExtra(Const.KEY_TRIPID)) {
            // getStringExtra can return null here, and the null is passed on unchanged as the
            // extra for UpComingTripActivity.
            val id = intent.getStringExtra(Const.KEY_TRIPID)
            startActivityForResult(Intent(this, UpComingTripActivity::class.java).putExtra(Const.KEY_TRIPID, id).putExtra(Const.KEY_FROM, Const.FROM_ACTIVITY), Const.Req_UpComing)
        } else if (intent != null && intent.hasExtra(Const.isNotification) && intent.getStringExtra(Const.isNotification) != null) {
            startActivityForResult(Intent(this, PendingActivity::class.java), Const.Req_Pending)
        } else if (intent != null && intent.hasExtra("notificationData") && intent.getStringExtra("notificationData") != null) {
            startActivityForResult(Intent(this, PendingActivity::class.java), Const.Req_Pending)
        }

    }

    override fun onResume() {

        // Sets up the shared web service before getCheckVersion uses it.
        if (RetrofitWebServiceUtils.webService == null) {
            RetrofitWebServiceUtils.init(this)
        }
        // Runs on every resume, so coming back from the Play Store or from any child screen shows
        // the progress dialog and repeats the check.
        getCheckVersion()
        super.onResume()
    }

    // Offers a Play Store update when the server reports a newer version than the installed one
    private fun checkversion() {
        var pInfo: PackageInfo? = null
        var versionName: String = ""
        // If the lookup fails, versionName stays empty and the blank test below skips the dialog.
        try {
            pInfo = packageManager.getPackageInfo(packageName, 0)
            versionName = pInfo!!.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        if (getversion != null && !getversion!!.vVersionName.isBlank() && !versionName.isBlank()) {
            // Names are first compared as strings and then as floats. For installed "1.2" and
            // server "1.3", 1.2 < 1.3, so the dialog shows. For server "1.1", the strings differ
            // but 1.2 < 1.1 is false, so nothing shows.
            if (versionName != getversion!!.vVersionName) {

                val alert = AlertDialog.Builder(this)
                if (getversion!!.isForceUpdate==1)
                {iscancelabe=false}
                if (this.getVersionName(this).toFloat() < getversion!!.vVersionName.toFloat()) {

                    // With setCancelable(false), back and outside taps do not close the dialog.
                    // AlertDialog buttons dismiss it when pressed, so the next onResume can show
                    // it again.
                    alert.setMessage("A new version of A2bTravel is available. Please start Google Play and update from there.")
                            .setCancelable(false)
                            .setPositiveButton("Go TO PLAY STORE") { dialog, id ->
                                val appPackageName = packageName
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    // The market URI, tied to the Play Store package, opens the
                                    // store app directly. If that app is missing, the exception is
                                    // only printed and the user sees nothing.
                                    intent.data = Uri.parse("market://details?id=" + appPackageName);
                                    intent.setPackage("com.android.vending");
                                    startActivity(intent);
                                } catch (e: ActivityNotFoundException) {
                                    e.printStackTrace()
                                }
                            }
                            // Cancel is added only when the response was not a forced update, so a
                            // forced dialog offers just the store button.
                            if (iscancelabe)
                            { alert.setNegativeButton("CANCEL") { dialog, id ->
                                dialog.dismiss()
                            }
                            }
                    // The dialog is built only after all buttons are set, because later builder
                    // calls would not change an already created dialog.
                    val alertdialog = alert.create()
                    alertdialog.show()
                }
            }

        }
    }

    // Returns an empty string when the package lookup fails.
    private fun getVersionName(context: Context): String {
        var versionName = ""
        try {
            val manager = context.packageManager
            val info = manager.getPackageInfo(context.packageName, 0)
            versionName = info.versionName// Version Name
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    private fun getCheckVersion() {

        // Each call shows its own progress dialog, and every callback path below dismisses it.
        val progressDialog = ProgressDialogUtils.showProgressDialog(
            this,
            "",
            getString(R.string.text_loading),
            false
        )


        RetrofitWebServiceUtils.apiCheckVesrion(Const.ANDROIDTYPE, object : WebServiceResponseHandler.DataHandler {
            override fun onSessionExpired() {


                progressDialog.dismiss()
                // Dismisses this dialog first, because getLogout shows one of its own.
                logout()
            }

            override fun onSuccess(data: JsonElement, message: String) {
                Log.d("jsonElement", data.toString())
                // The JSON is parsed straight into CheckVersionBean, and checkversion runs only
                // after this assignment.
                getversion = Gson().fromJson(data, object : TypeToken<CheckVersionBean>() {
                }.type)
                progressDialog.dismiss()
                checkversion()
            }

            // On failure nothing is shown and getversion keeps any earlier value, so no update
            // dialog appears on this resume.
            override fun onFailure(data: String) {




                progressDialog.dismiss()

            }

            // The no-connection warning is attached to the appbar view.
            override fun noInternetConnection() {
                progressDialog.dismiss();
                SnackBarutils.warning(
                        this@MainActivity,
                        this@MainActivity.appbar,
                        this@MainActivity.getString(R.string.text_no_internet)
                )
            }
        })
    }

    // Picks the toolbar state from the fragment now in the container. Every listed non-home
    // fragment gets a visible appbar, a black title from its string resource, and a back icon that
    // calls onBackPressed. Fragments not listed leave the toolbar as it was.
    fun backStackManager() {
        supportFragmentManager.addOnBackStackChangedListener {
            when (supportFragmentManager.findFragmentById(R.id.fragment_container)) {
                is HomeFragment -> {
                    // Home hides the appbar and clears the title and icon, so no back arrow stays
                    // from an earlier screen.
                    appbar.visibility = View.GONE
                    main_toolbar_title.text = ""
                    toolbar.navigationIcon = null
                }
                is MyProfileFragment -> {
                    appbar.visibility = View.VISIBLE
                    main_toolbar_title.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.black))
                    main_toolbar_title.text = getString(R.string.text_my_profile)
                    toolbar.setNavigationIcon(R.drawable.ic_back_black)
                    toolbar.setNavigationOnClickListener { onBackPressed() }
                }
                is UpComingTripsFragment -> {
                    appbar.visibility = View.VISIBLE
                    main_toolbar_title.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.black))
                    main_toolbar_title.text = getString(R.string.text_upcoming_trips)
                    toolbar.setNavigationIcon(R.drawable.ic_back_black)
                    toolbar.setNavigationOnClickListener { onBackPressed() }
                }
                is TripHistoryFragment -> {
                    appbar.visibility = View.VISIBLE
                    main_toolbar_title.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.black))
                    main_toolbar_title.text = getString(R.string.text_trip_history)
                    toolbar.setNavigationIcon(R.drawable.ic_back_black)
                    toolbar.setNavigationOnClickListener { onBackPressed() }
                }
                is ChangePasswordFragment -> {
                    appbar.visibility = View.VISIBLE
                    main_toolbar_title.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.black))
                    main_toolbar_title.text = getString(R.string.text_change_passwoed)
                    toolbar.setNavigationIcon(R.drawable.ic_back_black)
                    toolbar.setNavigationOnClickListener { onBackPressed() }
                }
                is ContactUsFragment -> {
                    appbar.visibility = View.VISIBLE
                    main_toolbar_title.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.black))
                    main_toolbar_title.text = getString(R.string.text_contact_us)
                    toolbar.setNavigationIcon(R.drawable.ic_back_black)
                    toolbar.setNavigationOnClickListener { onBackPressed() }
                }
                is TermsConditionFragment -> {
                    appbar.visibility = View.VISIBLE
                    main_toolbar_title.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.black))
                    main_toolbar_title.text = getString(R.string.text_tc)
                    toolbar.setNavigationIcon(R.drawable.ic_back_black)
                    toolbar.setNavigationOnClickListener { onBackPressed() }
                }
                is Pdf_previewFragment -> {
                    appbar.visibility = View.VISIBLE
                    main_toolbar_title.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.black))
                    main_toolbar_title.text = getString(R.string.text_insurance_pdf)
                    toolbar.setNavigationIcon(R.drawable.ic_back_black)
                    toolbar.setNavigationOnClickListener { onBackPressed() }
                }

            }
        }
    }

    // Set by the first back press on home and cleared two seconds later by the posted runnable.
    private var doubleBackToExitPressedOnce = false
    override fun onBackPressed() {
        // The keyboard is hidden before any navigation, using the title view for the call.
        KeyboardUtils.hideKeyboard(this, main_toolbar_title)
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment) {
            // A second back press within two seconds closes the app
            if (doubleBackToExitPressedOnce) {
                finish()
            } else {
                doubleBackToExitPressedOnce = true
                Toast.makeText(
                    this,
                    getString(R.string.msg_back_Press),
                    Toast.LENGTH_SHORT
                ).show()

                // The handler runs on this thread's looper, the main thread here, and resets the
                // flag after 2000 ms.
                Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 2000)
            }
        } else {
            // popBackStack is queued, not run at once. The back stack listener updates the toolbar
            // when the pop completes.
            supportFragmentManager.popBackStack()
            if (supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment) {
                appbar.visibility = View.GONE
            }
        }
    }

    // Ends this screen and opens login. It is used when a pending result comes back cancelled.
    fun finishActivity() {
        finish()
        startActivity(Intent(this, LoginActivity::class.java))
    }

    // Passes permission results to the fragment in the container. The !! throws if the container
    // is empty, so a fragment must be present.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        supportFragmentManager.findFragmentById(R.id.fragment_container)!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When data is present, Req_UpComing and Req_Pending handle logout, trip date and
        // cancelled results, and other codes go to the current fragment. When data is absent,
        // every result goes to the fragment.
        if (data != null) {
            super.onActivityResult(requestCode, resultCode, data)
            val thisFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            if (requestCode == Const.Req_UpComing || requestCode == Const.Req_Pending) {
                // When the logout flag is present but false, nothing happens and later branches
                // are skipped.
                if (data.hasExtra(Const.KEY_FORCE_LOGOUT)) {
                    if (data.getBooleanExtra(Const.KEY_FORCE_LOGOUT, false)) {
                        finish()
                        startActivity(Intent(this, LoginActivity::class.java))
                    }

                } else if (data.hasExtra(Const.KEY_TRIP_DATE)) {
                    // The trip date string is passed to a new UpComingTripsFragment and added on
                    // top, and the listener then sets its toolbar title.
                    val from = UpComingTripsFragment()
                    val bundle = Bundle()
                    bundle.putSerializable(Const.KEY_TRIP_DATE, data.getStringExtra(Const.KEY_TRIP_DATE))
                    from.arguments = bundle
                    FragmentUtils.addFragment(this, from, R.id.fragment_container)
                } else if (!data.hasExtra(Const.KEY_END_TRIP))
                    if (requestCode == Const.Req_Pending && resultCode == Activity.RESULT_CANCELED) {
                        finishActivity()
                    }

            } else {
                // Codes other than the trip and pending codes go to the current fragment. The !!
                // needs the container to hold one.
                thisFragment!!.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, null)
            val thisFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            // Here data is null and is still passed on, so the fragment must handle a null intent.
            thisFragment!!.onActivityResult(requestCode, resultCode, data)
        }

    }

    // Delegates to getLogout, which makes the server call.
    fun logout() {
        getLogout()
    }

    // Session expiry and success both clear stored login state with setLogout and replace this
    // screen with LoginActivity. Failure shows the server's message and leaves the user signed in.
    fun getLogout() {
        val progressDialog = ProgressDialogUtils.showProgressDialog(
            this,
            "",
            getString(R.string.text_loading),
            false
        )
        RetrofitWebServiceUtils.apiLogout(object : WebServiceResponseHandler.DataHandler {
            override fun onSessionExpired() {
                MyAppPreferenceUtils.setLogout(this@MainActivity);

                progressDialog.dismiss()
                finish()
                startActivity(Intent(this@MainActivity, LoginActivity::class.java))

            }


            override fun onSuccess(data: JsonElement, message: String) {
                MyAppPreferenceUtils.setLogout(this@MainActivity);
                progressDialog.dismiss()
                finish()
                startActivity(Intent(this@MainActivity, LoginActivity::class.java))
            }


            override fun onFailure(data: String) {
                progressDialog.dismiss()
                // The error snackbar shows the failure text exactly as received from the callback.
                SnackBarutils.error(
                        this@MainActivity,
                        this@MainActivity.appbar,
                        data
                )
            }

            override fun noInternetConnection() {
                progressDialog.dismiss();
                SnackBarutils.warning(
                        this@MainActivity,
                        this@MainActivity.appbar,
                        this@MainActivity.getString(R.string.text_no_internet)
                )
            }
        })
    }


}
