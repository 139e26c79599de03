/*
 * Builds the home menu, with one row per HomeBean showing its icon and name. A tap on a row
 * reports the row's layoutPosition to the infc_menu listener. The listener must map that index
 * back onto the same list order. Every row shows a divider except the last.
 */
package com.A2B.Travel.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.A2B.Travel.R
import com.A2B.Travel.interfaces.infc_menu
import com.A2B.Travel.newModel.HomeBean

class Adpt_home(val contex: Context, val list: ArrayList<HomeBean>, val menuSlectorLisner: infc_menu):RecyclerView.Adapter<Adpt_home.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val v1 = LayoutInflater.from(parent.context).inflate(R.layout.row_home_menu,parent,false)
        return ViewHolder(v1)
    }

    inner class ViewHolder(itemview: View):RecyclerView.ViewHolder(itemview){
        init {
            itemview.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Only the index is passed, read at click time, so a reordered list changes
                    // which item the index refers to.
                    menuSlectorLisner.onViewClick(layoutPosition)
                }
            })

        }
    }

    override fun getItemCount(): Int {
       return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        // The icon is set as the view background rather than the image source.
        holder.itemView.findViewById<ImageView>(R.id.img_menu_icon).setBackgroundResource(list[pos].imageResId)
        holder.itemView.findViewById<TextView>(R.id.tv_menu_name).text = list[pos].name

        // Only the last menu row hides its divider; a recycled holder shows it again.
        if (pos==list.size-1){

            holder.itemView.findViewById<View>(R.id.viewDivider).visibility = View.GONE
        } else {
            holder.itemView.findViewById<View>(R.id.viewDivider).visibility = View.VISIBLE
        }

    }

}
