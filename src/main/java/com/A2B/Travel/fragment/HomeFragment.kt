/*
 * Shows the app's home menu. On view creation it loads the saved profile image, circle-cropped
 * with Glide. It then builds an eight-entry menu list. After a short delay it binds that list to
 * the RecyclerView and reveals the header with the saved name and email. The fragment passes
 * itself to the adapter as the infc_menu listener, so taps arrive in onViewClick. There, the
 * tapped position is mapped to a fragment, an activity or a logout confirmation. The pending-trips
 * activity is started for a result, and onActivityResult checks its request code.
 */
package com.A2B.Travel.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.A2B.Travel.MainActivity
import com.A2B.Travel.PendingActivity
import com.A2B.Travel.R
import com.A2B.Travel.adapter.Adpt_home
import com.A2B.Travel.interfaces.infc_menu
import com.A2B.Travel.newModel.HomeBean
import com.A2B.Travel.util.FragmentUtils
import com.A2B.Travel.util.MyAppPreferenceUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

class HomeFragment  : Fragment(), infc_menu{
    /**
     * Set from the host activity in onViewCreated and never cleared here; onViewClick does nothing
     * while it is still null.
     */
    var contex: Context? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the fragment has no activity at this point, so the later non-null
        // assertions rely on it.
        contex=activity as Context
        // Glide is only called for a non-blank stored path; otherwise the ImageView keeps whatever
        // the layout gives it.
        if (MyAppPreferenceUtils.getProfileImagePath(contex!!).isNotBlank()){
            Glide.with(this).load(MyAppPreferenceUtils.getProfileImagePath(contex!!)).apply(RequestOptions().transform(CircleCrop()))
                .into(this.view!!.findViewById<ImageView>(R.id.img_profile))
        }
        // The index of each entry is the position that onViewClick switches on: 0 is profile, 2 is
        // pending trips and 7 is log out. Reordering or inserting entries here needs the same
        // change in onViewClick.
        val list = ArrayList<HomeBean>()
        list.add(HomeBean(R.drawable.ic_profile, getString(R.string.text_my_profile)))
        list.add(HomeBean(R.drawable.ic_upcoming_trips, getString(R.string.text_upcoming_trips)))
        list.add(HomeBean(R.drawable.ic_pendingtrip, getString(R.string.text_pending_trip)))
        list.add(HomeBean(R.drawable.ic_history, getString(R.string.text_trip_history)))
        list.add(HomeBean(R.drawable.ic_change_password, getString(R.string.text_change_passwoed)))
        list.add(HomeBean(R.drawable.ic_contactus, getString(R.string.text_contact_us)))
        list.add(HomeBean(R.drawable.ic_tc, getString(R.string.text_tc)))
        list.add(HomeBean(R.drawable.ic_logout, getString(R.string.text_log_out)))
        // Only the layout manager is set now; the adapter is attached inside the delayed block
        // below.
        this.view!!.findViewById<RecyclerView>(R.id.rvHomeMenu).layoutManager=LinearLayoutManager(contex)
        // The adapter, header visibility, name and email are applied 200 ms after view creation,
        // not at once, and not at all once the view has been destroyed in the meantime.
        Handler().postDelayed({
            if (this.view == null) return@postDelayed
            // Passing this as the infc_menu argument is what routes item taps back to onViewClick.
            this.view!!.findViewById<RecyclerView>(R.id.rvHomeMenu).adapter=Adpt_home(contex!!, list,this)
            this.view!!.findViewById<LinearLayout>(R.id.ll_home_header).visibility=View.VISIBLE
            // Name and email are written only when stored as non-blank, so blank values leave the
            // TextViews with their layout text.
            if (
                MyAppPreferenceUtils.getName(contex!!).isNotBlank()
            ) {
                this.view!!.findViewById<TextView>(R.id.tv_name).text =
                    MyAppPreferenceUtils.getName(contex!!)
            }
            if (
                MyAppPreferenceUtils.getEmail(contex!!).isNotBlank()
            ) {
                this.view!!.findViewById<TextView>(R.id.tv_email).text =
                    MyAppPreferenceUtils.getEmail(contex!!)
            }
        }, 200)
    }

    override fun onViewClick(position: Int) {
        if(contex!=null){
            // Any position outside 0 to 7 matches no branch and is silently ignored.
            when(position){
                0->{
                    // Positions 0, 1 and 3 to 6 add a new fragment into R.id.fragment_container
                    // through FragmentUtils. The cast throws if the host is not a MainActivity.
                    FragmentUtils.addFragment(
                        activity as MainActivity,MyProfileFragment(), R.id.fragment_container
                    )
                }
                1->{
                    FragmentUtils.addFragment(
                        activity as MainActivity,UpComingTripsFragment(), R.id.fragment_container
                    )
                }
                2->{
                   // Request code 110 is the value onActivityResult compares against to react to
                   // this activity returning.
                   startActivityForResult(Intent(contex,PendingActivity::class.java),110)
                }
                3->{
                    FragmentUtils.addFragment(
                        activity as MainActivity,TripHistoryFragment(), R.id.fragment_container
                    )
                }
                4->{
                    FragmentUtils.addFragment(
                        activity as MainActivity,ChangePasswordFragment(), R.id.fragment_container
                    )
                }
                5->{
                    FragmentUtils.addFragment(
                        activity as MainActivity,ContactUsFragment(), R.id.fragment_container
                    )
                }
                6->{
                    FragmentUtils.addFragment(
                        activity as MainActivity,TermsConditionFragment(), R.id.fragment_container
                    )
                }
                7->{
                    // Logout needs confirmation. Only the positive button calls
                    // MainActivity.logout(). The negative listener is empty, so "no" just closes
                    // the dialog.
                    AlertDialog.Builder(contex!!)
                        .setMessage(getString(R.string.msg_logout))
                        .setPositiveButton(android.R.string.yes,DialogInterface.OnClickListener {
                                dialog, which ->
                            (activity as MainActivity).logout()
                        })
                        .setNegativeButton(android.R.string.no, DialogInterface.OnClickListener {
                                dialog, which ->
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning cancelled from PendingActivity calls MainActivity.finishActivity().
        if (requestCode == 110&&resultCode==Activity.RESULT_CANCELED){
            (activity as MainActivity).finishActivity()
        }
    }
}
