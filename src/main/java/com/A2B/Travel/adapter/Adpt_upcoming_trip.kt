/*
 * Shows upcoming trips in a RecyclerView, one row per entry of upComingTripList, with time and
 * date strings taken at the same index from upComingdateList and dateList. Each row reports
 * accept, detail and alarm taps through the two listener interfaces and passes the row index as a
 * string. The caller uses that string with removeItem or updateTripStatus, and updateTripStatus
 * rebinds the row with a disabled button. A loading footer is switched by a flag and has no entry
 * of its own in the list.
 */
package com.A2B.Travel.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.A2B.Travel.R
import com.A2B.Travel.interfaces.Infc_alarm
import com.A2B.Travel.interfaces.Infc_trip_detail
import com.A2B.Travel.newModel.getUpcomingTripBean
import com.A2B.Travel.util.Const

import java.util.ArrayList

import kotlinx.android.synthetic.main.row_upcoming_trip.view.*

class Adpt_upcoming_trip(val contex: Context, val upComingTripList: ArrayList<getUpcomingTripBean>,
                          var upcomingLisner: Infc_trip_detail, var alarmLisnter: Infc_alarm,
                          val upComingdateList: ArrayList<String>, val dateList: ArrayList<String>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private  var ITEM = 0
  private val LOADING = 1
  var labelDate=""
  private var isLoadingAdded = false


  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

    val inflater = LayoutInflater.from(parent.context)
    var holder: RecyclerView.ViewHolder? = null

    if (viewType == ITEM) {
      val view = LayoutInflater.from(parent.context).inflate(R.layout.row_upcoming_trip, parent, false)
      holder = ViewHolder(view)

    } else if (viewType == LOADING) {
      val v2 = inflater.inflate(R.layout.item_progress, parent, false)
      holder = LoadingVH(v2)
    }
    // Any viewType other than ITEM or LOADING leaves holder null, so the !! throws.
    return holder!!
  }

  override fun getItemCount(): Int {
    return upComingTripList.size
  }

  override fun getItemViewType(position: Int): Int {
    // The count is only the list size, so when the flag is set the footer takes the last trip's
    // index instead of adding a row.
    return if (position == itemCount - 1 && isLoadingAdded) LOADING else ITEM
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val itemViewType = getItemViewType(position)

    if (itemViewType == ITEM) {
      // upComingdateList and dateList are read at the same position, so each must be at least as
      // long as upComingTripList.
      holder.itemView.tv_upcoming_trip_id.text = upComingTripList[position].vTripId
      holder.itemView.tv_upcoming_trip_pickup.text = upComingTripList[position].vPickUp
      holder.itemView.tv_upcoming_trip_dropOff.text = upComingTripList[position].vDropOff
      holder.itemView.tv_upcoming_time.text = upComingdateList[position]
      // Show the date header only on the first trip of each date
      if(position > 0 && dateList[position]==dateList[position - 1])
      {
        holder.itemView.tv_upcoming_ride_date.visibility=View.GONE
      }
      else
      {
        // A header appears whenever this row's date differs from the row above, whatever the
        // order rows are bound in; labelDate keeps the date of the last header bound.
        labelDate=dateList[position]
        holder.itemView.tv_upcoming_ride_date.visibility=View.VISIBLE
        holder.itemView.tv_upcoming_ride_date.text=  labelDate

      }

      try {
        // Only the pending and accepted statuses set the button. Any other status keeps whatever
        // the recycled view last showed.
        if (upComingTripList[position].nRequestStatus.equals(Const.REQSTATUS_PENDING,true)) {
          holder.itemView.tv_accept.background = contex.resources.getDrawable(R.drawable.btn_bg)
          holder.itemView.tv_accept.text = contex.getString(R.string.text_accept)
          holder.itemView.tv_accept.isEnabled = true
        }
        else if(upComingTripList[position].nRequestStatus.equals(Const.REQSTATUS_ACCEPT,true))
          {
            holder.itemView.tv_accept.background = contex.resources.getDrawable(R.drawable.btn_bg_disable)
            holder.itemView.tv_accept.text = contex.getString(R.string.text_aceepted)
            holder.itemView.tv_accept.isEnabled = false
          }

      } catch (e:Exception) {
        e.printStackTrace()
        Log.d("tag", Unit.toString())
      }

    } else if (itemViewType == LOADING) {
      (holder as LoadingVH).setIsRecyclable(false)

    }
  }

  fun removeItem(pos: String) {
    // The position string is parsed with toInt, so a non-numeric string throws
    // NumberFormatException. remove(element) drops the first entry equal to that trip. The two
    // date lists are not trimmed, and no change notification is sent.
    this.upComingTripList.remove(upComingTripList[pos.toInt()])
  }

  fun addLoadingFooter() {
    // Only the flag changes and nothing is notified, so the footer appears at the next rebind of
    // the last row.
    isLoadingAdded = true

  }

  fun removeLoadingFooter() {
    isLoadingAdded = false
  }


  inner class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {

    init {
      // Listeners are attached once per holder and read layoutPosition at click time, so a
      // recycled holder reports its current row.
      itemview.tv_accept.setOnClickListener ({
        upcomingLisner.tripAccept(upComingTripList[layoutPosition].id, layoutPosition.toString())
      })

      itemview.ll_detail.setOnClickListener ({
        upcomingLisner.getDetail(upComingTripList[layoutPosition].id, layoutPosition.toString())
      })

      itemview.img_alarm.setOnClickListener ({
        alarmLisnter.setAlarm(upComingTripList[layoutPosition].id, upComingTripList[layoutPosition].vTripId,
            upComingTripList[layoutPosition].dTripDateTime)
      })

    }

  }

    inner class LoadingVH(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun updateTripStatus(pos: String) {
      upComingTripList[pos.toInt()].nRequestStatus=Const.REQSTATUS_ACCEPT
      /**
       * notifyItemChanged reruns onBindViewHolder, which now takes the accepted branch and
       * disables the button.
       */
      notifyItemChanged(pos.toInt())
    }
  }
