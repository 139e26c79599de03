/*
 * Shows the details of one upcoming trip. onCreate reads a caller tag and a trip id from the
 * launching Intent, and when an id is present it fetches the trip from the web service behind a
 * progress dialog. A successful reply is parsed with Gson into getTripDetail and handed to a
 * detail fragment placed in the single container. The back-stack listener keeps the toolbar in
 * step with whichever fragment sits there. Back press, forced logout and trip end all leave
 * through finishActivity, and permission and activity results are forwarded to the fragment in the
 * container.
 */
package com.A2B.Travel

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.A2B.Travel.api.RetrofitWebServiceUtils
import com.A2B.Travel.api.WebServiceResponseHandler
import com.A2B.Travel.fragment.UpComingReturnTripDetail
import com.A2B.Travel.fragment.UpcomingTripDetailFragment
import com.A2B.Travel.newModel.getTripDetailBean
import com.A2B.Travel.util.Const
import com.A2B.Travel.util.DateTimeUtils
import com.A2B.Travel.util.FragmentUtils
import com.A2B.Travel.util.MyAppPreferenceUtils
import com.A2B.Travel.util.ProgressDialogUtils
import com.A2B.Travel.util.SnackBarutils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import java.util.Date

class UpComingTripActivity : AppCompatActivity() {
    /**
     * Caller tag taken from KEY_FROM; it stays empty when the extra is missing or null, and only
     * onCreate assigns it.
     */
    var isFrom: String = ""
    /**
     * Parsed trip reply, null until the request succeeds; onBackPressed and finishActivity both
     * check it.
     */
    var getTripDetail: getTripDetailBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_up_coming_trip)
        // The client is set up before the trip request below uses it; onResume repeats this if the
        // client is null.
        RetrofitWebServiceUtils.init(this)
        backStackManager()

        if (intent != null) {
            if (intent.hasExtra(Const.KEY_FROM)) {
                if (intent.getStringExtra(Const.KEY_FROM) != null) {
                    isFrom = intent.getStringExtra(Const.KEY_FROM)
                }

            }
            // With no non-null trip id no request is made, so the container stays empty and
            // getTripDetail stays null.
            if (intent.hasExtra(Const.KEY_TRIPID)) {
                if (intent.getStringExtra(Const.KEY_TRIPID) != null) {
                    getTripDetailProcess(this, intent.getStringExtra(Const.KEY_TRIPID))
                }
            }
        }

    }

    /**
     * Every callback dismisses the dialog. Session expiry goes through logout, which starts a
     * second request with its own dialog.
     */
    private fun getTripDetailProcess(context: Context, tripid: String) {
        val progressDialog = ProgressDialogUtils.showProgressDialog(context, "", getString(R.string.text_loading), false)
        RetrofitWebServiceUtils.apigetTripDetails(tripid, object : WebServiceResponseHandler.DataHandler {
            override fun onSessionExpired() {
                progressDialog.dismiss()
                this@UpComingTripActivity.logout()
            }

            override fun onSuccess(data: JsonElement, message: String) {
                val gson = Gson()
                // The anonymous TypeToken subclass keeps the full target type for Gson.
                val type = object : TypeToken<getTripDetailBean>() {

                }.type
                getTripDetail = gson.fromJson<getTripDetailBean>(data, type)
                progressDialog.dismiss()


                // The parsed trip travels as a Serializable argument, so the fragment reads it
                // from its arguments rather than from this activity.
                val upcomingTripDetailFragment = UpcomingTripDetailFragment()
                val bundle = Bundle()
                bundle.putSerializable(Const.KEY_UPCOMINGTRIP_DATA, getTripDetail)
                upcomingTripDetailFragment.arguments = bundle
                FragmentUtils.addFragment(this@UpComingTripActivity, upcomingTripDetailFragment, R.id.fragment_upcoming_container)
            }

            override fun onFailure(data: String) {
                progressDialog.dismiss()
                // On failure the message is shown as a snackbar on the container, and the activity
                // stays open with nothing loaded.
                SnackBarutils.error(context, findViewById<FrameLayout>(R.id.fragment_upcoming_container), data)
            }

            override fun noInternetConnection() {
                progressDialog.dismiss()
                SnackBarutils.warning(context, findViewById<FrameLayout>(R.id.fragment_upcoming_container), getString(R.string.text_no_internet))
            }
        })
    }

    private fun backStackManager() {
        // Both branches show the app bar with the detail title and a back arrow that goes through
        // onBackPressed. Any other fragment, or an empty container, leaves the toolbar as it was.
        supportFragmentManager.addOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener {
            val currentFr = supportFragmentManager.findFragmentById(R.id.fragment_upcoming_container)

            if (currentFr is UpcomingTripDetailFragment) {
                findViewById<AppBarLayout>(R.id.upcoming_appbar).visibility = View.VISIBLE
                findViewById<TextView>(R.id.upcoming_toolbar_title).text = getString(R.string.text_detail)
                findViewById<Toolbar>(R.id.upcoming_toolbar).setNavigationIcon(R.drawable.ic_back_black)
                findViewById<Toolbar>(R.id.upcoming_toolbar).setNavigationOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        onBackPressed()
                    }
                })
            } else if (currentFr is UpComingReturnTripDetail) {
                findViewById<AppBarLayout>(R.id.upcoming_appbar).visibility = View.VISIBLE
                findViewById<TextView>(R.id.upcoming_toolbar_title).text = getString(R.string.text_detail)
                findViewById<Toolbar>(R.id.upcoming_toolbar).setNavigationIcon(R.drawable.ic_back_black)
                findViewById<Toolbar>(R.id.upcoming_toolbar).setNavigationOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        onBackPressed()
                    }
                })
            }
        })
    }


    /**
     * A return-trip fragment on top is popped to reveal the detail underneath. Otherwise the
     * activity finishes as a back press, but only once the trip has loaded. super.onBackPressed is
     * not called on any path.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_upcoming_container)
        if (fragment is UpComingReturnTripDetail) {

            supportFragmentManager.popBackStack()
        } else {
            if (getTripDetail != null) {
                finishActivity(true, false, false)
            }
        }
    }

    /**
     * Only the first true flag is acted on, checked in the order force logout, back press, end
     * trip; with all three false nothing happens. Each path finishes with RESULT_OK and an Intent
     * whose extras tell the caller which case applied.
     */
    fun finishActivity(isFromBackPress: Boolean, isForceLogout: Boolean, isEndTrip: Boolean) {
        if (isForceLogout) {
            val intent = Intent()
            setResult(Activity.RESULT_OK, intent)
            intent.putExtra(Const.KEY_FORCE_LOGOUT, true)
            finish()
        } else if (isFromBackPress) {
            val intent = Intent()
            setResult(Activity.RESULT_OK, intent)
            // Today's date is rebuilt as dd-MM-yyyy from the text Date.toString returns, to serve
            // as the fallback trip date.
            val yyyymmDate = DateTimeUtils.convertDateFormat(Date().toString(), "E MMM dd hh:mm:ss Z yyyy", "dd-MM-yyyy")
            if (getTripDetail != null) {
                // The trip's own date is returned whenever it has non-blank text; a blank date
                // falls back to today.
                if (!getTripDetail!!.dTripDate.isBlank()) {
                    intent.putExtra(Const.KEY_TRIP_DATE, getTripDetail!!.dTripDate)
                } else {
                    intent.putExtra(Const.KEY_TRIP_DATE, yyyymmDate)
                }
            } else {
                Log.d("crnDateYMD",yyyymmDate)
                intent.putExtra(Const.KEY_TRIP_DATE,yyyymmDate)
            }
            finish()
        } else if (isEndTrip) {
            val intent = Intent()
            setResult(Activity.RESULT_OK, intent)
            intent.putExtra(Const.KEY_END_TRIP, true)
            finish()
        }

    }

    /**
     * Re-creates the web service client when it is null on return, before super.onResume runs.
     */
    override fun onResume() {
        if (RetrofitWebServiceUtils.webService == null) {
            RetrofitWebServiceUtils.init(this)
        }
        super.onResume()
    }

    fun logout() {
        getLogout()
    }

    /**
     * Hands the result to whatever fragment fills the container; the !! means a fragment must be
     * there when this is called.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {

        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_upcoming_container)
        fragment!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Both branches run the default handling first and then pass the same result to the
     * container's fragment, whether or not data is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            super.onActivityResult(requestCode, resultCode, data)
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_upcoming_container)
            fragment!!.onActivityResult(requestCode, resultCode, data)


        } else {
            super.onActivityResult(requestCode, resultCode, null)
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_upcoming_container)
            fragment!!.onActivityResult(requestCode, resultCode, data)
        }

    }

    /**
     * Local logout state is cleared on both session expiry and success. Success opens
     * LoginActivity in a new task with the old one cleared. Session expiry instead finishes with
     * the force-logout extra so the caller can react. Failure and no connection leave the user
     * logged in and show a message on the app bar.
     */
    fun getLogout() {
        val progressDialog = ProgressDialogUtils.showProgressDialog(this, "", getString(R.string.text_loading), false)
        RetrofitWebServiceUtils.apiLogout(object : WebServiceResponseHandler.DataHandler {
            override fun onSessionExpired() {
                MyAppPreferenceUtils.setLogout(this@UpComingTripActivity)
                progressDialog.dismiss()
                finishActivity(false, true, false)
            }

            override fun onSuccess(data: JsonElement, message: String) {
                MyAppPreferenceUtils.setLogout(this@UpComingTripActivity)
                progressDialog.dismiss()
                startActivity(Intent(this@UpComingTripActivity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }

            override fun onFailure(data: String) {
                progressDialog.dismiss()
                SnackBarutils.error(this@UpComingTripActivity, this@UpComingTripActivity.findViewById<AppBarLayout>(R.id.upcoming_appbar), data)
            }

            override fun noInternetConnection() {
                progressDialog.dismiss()
                SnackBarutils.warning(this@UpComingTripActivity, findViewById<AppBarLayout>(R.id.upcoming_appbar), getString(R.string.text_no_internet))
            }
        })
    }
}
