/*
 * Lists the seats of a trip, with each seat name drawn as an underlined black link and its
 * quantity beside it. Tapping the name passes that row's SeatDeatil to the infc_trip_seat
 * listener. The span is rebuilt on every bind, so the listener always gets the seat currently
 * bound to that row.
 */
package com.A2B.Travel.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.A2B.Travel.R
import com.A2B.Travel.interfaces.infc_trip_seat
import com.A2B.Travel.newModel.SeatDeatil

class Adpt_car_seat(val contex: Context,
                    val seatList: ArrayList<SeatDeatil>,
                    val seatClickLisner: infc_trip_seat) : RecyclerView.Adapter<Adpt_car_seat.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ViewHolder {
        val v1 = LayoutInflater.from(parent.context).inflate(R.layout.row_car_seat, parent, false)
        return ViewHolder(v1)

    }


    inner class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview)

    override fun getItemCount(): Int {
        return seatList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {

        val span = SpannableString(seatList[pos].seatName)
        // The span covers the whole name, from 0 to its length. The click handler uses the pos
        // captured at bind time.
        span.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                seatClickLisner.getSeatData(seatList[pos])

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Underlining is forced on after the default link styling.
                ds.isUnderlineText = true
            }
        }, 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A black foreground span is laid over the same range as the link span.
        span.setSpan(ForegroundColorSpan(Color.BLACK), 0, span.length, 0)
        holder.itemView.findViewById<TextView>(R.id.tv_seat_name).text = span
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // the seat callback would never fire.
        holder.itemView.findViewById<TextView>(R.id.tv_seat_name).movementMethod = LinkMovementMethod.getInstance()

        holder.itemView.findViewById<TextView>(R.id.tv_no_of_seat).text = seatList[pos].nQty
    }
}
