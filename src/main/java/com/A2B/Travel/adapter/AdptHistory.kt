/*
 * Shows a driver's trip history as a list, pairing each entry in historyList with the date label
 * at the same index in dateList. Tapping a row's receipt text sends that trip's id to the
 * infc_history listener. addLoadingFooter and removeLoadingFooter toggle a flag that
 * getItemViewType reads. getItemCount stays at historyList.size, so while the flag is set the last
 * position inflates the progress layout in place of that trip's row.
 */
package com.A2B.Travel.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.A2B.Travel.R
import com.A2B.Travel.interfaces.infc_history
import com.A2B.Travel.newModel.getTripHistoryBean
import com.A2B.Travel.util.DateTimeUtils

class AdptHistory(val contex: Context, val historyList: ArrayList<getTripHistoryBean>, val dateList: ArrayList<String>, val historyLisner: infc_history) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * LOADING and ITEM are the view-type codes shared by getItemViewType and onCreateViewHolder,
     * and isLoadingAdded selects between them for the last position.
     */
    private val LOADING = 1
    private var ITEM = 0
    private var isLoadingAdded = false
    /**
     * Overwritten on every item bind, so it holds the date of the most recently bound row.
     */
    var labelDate = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == ITEM) {
            val v1 = LayoutInflater.from(parent.context).inflate(R.layout.row_history, parent, false)
            viewHolder = ViewHolder(v1)
        } else if (viewType == LOADING) {
            val v2 = inflater.inflate(R.layout.item_progress, parent, false)
            viewHolder = LoadingVH(v2)

        }
        // getItemViewType only returns ITEM or LOADING, so one branch always assigns the holder
        // before this unwrap.
        return viewHolder!!

    }

    inner class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {

        init {
            itemview.findViewById<TextView>(R.id.tv_trip_receipt).setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    // layoutPosition is read when the click happens, so the id comes from the row
                    // shown at that moment, even after the holder is recycled.
                    historyLisner.gettripId((historyList[layoutPosition].id))

                }
            })

        }
    }

    override fun getItemCount(): Int {
        return historyList.size
    }

    override fun getItemViewType(position: Int): Int {

        // The last row shows the progress footer while loading is active
        return if (position == historyList.size - 1 && isLoadingAdded) LOADING else ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemviewtype = getItemViewType(position)
        if (itemviewtype == ITEM) {
            // dateList is read at the same index, so it needs at least as many entries as
            // historyList or binding throws.
            labelDate = dateList[position]
            holder.itemView.findViewById<TextView>(R.id.tv_ride_date).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_ride_date).text = labelDate
            // The source text must match yyyy-MM-dd HH:mm:ss; only the 12-hour time with an AM/PM
            // marker is shown.
            holder.itemView.findViewById<TextView>(R.id.tv_ride_time).text = DateTimeUtils.convertDateFormat(historyList[position].dTripDateTime, "yyyy-MM-dd HH:mm:ss", "hh:mm a")
            holder.itemView.findViewById<TextView>(R.id.tv_trip_id).text = historyList[position].vTripId
            holder.itemView.findViewById<TextView>(R.id.tv_rider_name).text = historyList[position].customerName
            holder.itemView.findViewById<TextView>(R.id.tv_no_of_pass).text = historyList[position].nPassengers
            holder.itemView.findViewById<TextView>(R.id.tvConBookingSource).text = historyList[position].vPickUp
            holder.itemView.findViewById<TextView>(R.id.tvConBookingDestination).text = historyList[position].vDropOff
            // One placeholder template formats both the received payment and the trip value below
            // it.
            holder.itemView.findViewById<TextView>(R.id.tv_received_payment).text = contex.getString(R.string.placeholder_payment).format(historyList[position].dPayment)
            holder.itemView.findViewById<TextView>(R.id.tv_trip_value).text = contex.getString(R.string.placeholder_payment).format(historyList[position].dTripValue)


        }
        else if (itemviewtype == LOADING)
        {
            // The progress row is kept out of the recycling pool.
            holder.setIsRecyclable(false)

        }

    }

    fun addLoadingFooter() {
        // Only the flag changes here, with no adapter notification, so the last row switches
        // layout the next time it is bound.
        isLoadingAdded = true
    }

    fun removeLoadingFooter() {
        isLoadingAdded = false

    }


    inner class LoadingVH(itemView: View) : RecyclerView.ViewHolder(itemView)


}
