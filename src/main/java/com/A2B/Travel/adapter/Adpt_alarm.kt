/*
 * Lists alarm times with a radio button on each row, keeping at most one row checked. A click on
 * either the row or its radio button stores that position in mSelectedItem and rebinds every row.
 * Each row is then checked only if its position equals mSelectedItem.
 */
package com.A2B.Travel.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import com.A2B.Travel.R

class Adpt_alarm(val contex: Context, val alarmList: ArrayList<String>):RecyclerView.Adapter<Adpt_alarm.ViewHolder>() {


    /**
     * A value of -1 means no row is selected, so every radio starts unchecked.
     */
    var mSelectedItem = -1
    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ViewHolder {
        val v1 = LayoutInflater.from(parent.context).inflate(R.layout.row_alarm,parent,false)
        return ViewHolder(v1)
    }

    inner class ViewHolder(itemview: View):RecyclerView.ViewHolder(itemview){
        init {

           val listener= object : View.OnClickListener{
                override fun onClick(view: View) {
                    mSelectedItem = adapterPosition
                    // A full rebind unchecks the old row. For example, selecting row 2 and then
                    // row 0 leaves only row 0 checked.
                    notifyDataSetChanged()
                }

            }

            itemView.setOnClickListener(listener)
            itemview.findViewById<RadioButton>(R.id.rd_alarm).setOnClickListener(listener)

        }
    }
    override fun getItemCount(): Int {
        return  alarmList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        holder.itemView.findViewById<RadioButton>(R.id.rd_alarm).isChecked = pos == mSelectedItem

        holder.itemView.findViewById<TextView>(R.id.tv_alarm_time).text = alarmList[pos]

    }

}
