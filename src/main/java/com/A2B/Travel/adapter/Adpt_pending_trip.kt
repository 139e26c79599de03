/*
 * Shows pending trips in a RecyclerView, one row per trip with its id, pickup, drop-off and a time
 * read from a separate date list at the same index. Taps on a row's accept button, detail area or
 * alarm icon go to the listener interfaces, with the trip's id and its position as a string. The
 * caller hands that string back to updateTripStatus or removeItem, which change the trip list and
 * notify the adapter so the row redraws or disappears.
 */
package com.A2B.Travel.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.A2B.Travel.R
import com.A2B.Travel.interfaces.Infc_alarm
import com.A2B.Travel.interfaces.Infc_trip_detail
import com.A2B.Travel.newModel.getUpcomingTripBean
import com.A2B.Travel.util.Const

import kotlinx.android.synthetic.main.row_pending_trip.view.*

import java.util.ArrayList

/**
 * upComingdateList is read by the same index as pendingTripList, so it must be in the same order
 * and hold at least as many dates as there are trips.
 */
class Adpt_pending_trip(val contex: Context,
                        val pendingTripList:ArrayList<getUpcomingTripBean>,
                        var upcomingLisner:Infc_trip_detail,
                        var alarmLisnter:Infc_alarm,
                        val upComingdateList:ArrayList<String>) : RecyclerView.Adapter<Adpt_pending_trip.ViewHolder>(){

   inner class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview){
        /**
         * The listeners read layoutPosition when tapped, not when the holder is created, so a
         * recycled holder reports the trip it shows now.
         */
        init {
            itemview.tv_pending_accept.setOnClickListener{
                upcomingLisner.tripAccept(pendingTripList[layoutPosition].id,layoutPosition.toString())
            }
            itemview.ll_pending_detail.setOnClickListener {
                upcomingLisner.getDetail(pendingTripList[layoutPosition].id,layoutPosition.toString())
            }
            itemview.img_pending_alarm.setOnClickListener {
                alarmLisnter.setAlarm(pendingTripList[layoutPosition].id,pendingTripList[layoutPosition].vTripId,pendingTripList[layoutPosition].dTripDateTime)
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Adpt_pending_trip.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_pending_trip, parent,false))
    }

    override fun getItemCount(): Int {
        return pendingTripList.size
    }

    override fun getItemViewType(position: Int): Int {
        return pendingTripList.size
    }

    override fun onBindViewHolder(holder: Adpt_pending_trip.ViewHolder, i: Int) {
        holder.itemView.tv_pending_trip_id.setText(pendingTripList[i].vTripId)
        holder.itemView.tv_pending_trip_pickup.setText(pendingTripList[i].vPickUp)
        holder.itemView.tv_pending_trip_dropOff.setText(pendingTripList[i].vDropOff)
        holder.itemView.tv_pending_time.setText(upComingdateList[i])
        // Any status other than "0" counts as accepted: it is stored as "1" and the button is
        // disabled, blocking a second accept. A pending trip gets the accept button back, also on
        // a recycled row.
        if (pendingTripList[i].nRequestStatus!=Const.REQSTATUS_PENDING)
        {
            pendingTripList[i].nRequestStatus=Const.REQSTATUS_ACCEPT
            holder.itemView.tv_pending_accept.background= contex.resources.getDrawable(R.drawable.btn_bg_disable)
            holder.itemView.tv_pending_accept.text= contex.getString(R.string.text_aceepted)
            holder.itemView.tv_pending_accept.isEnabled=false


        }
        else
        {
            holder.itemView.tv_pending_accept.background= contex.resources.getDrawable(R.drawable.btn_bg)
            holder.itemView.tv_pending_accept.text= contex.getString(R.string.text_accept)
            holder.itemView.tv_pending_accept.isEnabled=true
        }
    }
    fun updateTripStatus(pos:String)
    {
        // pos must be a numeric index such as "3", or toInt throws NumberFormatException. Marking
        // the trip accepted makes the rebind from notifyItemChanged disable its button.
        pendingTripList[pos.toInt()].nRequestStatus=Const.REQSTATUS_ACCEPT
        notifyItemChanged(pos.toInt())
    }
    fun removeItem(pos:String)
    {
        // Removing shifts later trips down by one, so a position string handed out earlier for a
        // later row now refers to the trip after it.
        pendingTripList.removeAt(pos.toInt())
        notifyItemRemoved(pos.toInt())
    }

}
