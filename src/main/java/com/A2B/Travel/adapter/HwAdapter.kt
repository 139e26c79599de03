/*
 * Supplies the cells of a month calendar grid to an AdapterView, one view per date string.
 * Construction pins the given calendar to day 1 and calls refreshDays, which fills day_string with
 * consecutive yyyy-MM-dd dates, starting in the previous month so that the 1st falls in its
 * weekday column. getView shows each cell's day number and greys days outside the displayed month,
 * then setEventView styles any cell whose date is listed in date_collection_arr. refreshtripdate
 * replaces that list and triggers a redraw; the grid dates change only when refreshDays runs
 * again.
 */
package com.A2B.Travel.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.A2B.Travel.R

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class HwAdapter(private val context: Context, monthCalendar: GregorianCalendar) :
    BaseAdapter() {
    /**
     * Date of each grid cell as yyyy-MM-dd, in display order; getCount, getView and setEventView
     * all index into it by position.
     */
    var day_string = ArrayList<String>()
    private val month: Calendar
    private var pmonth /* calendar instance for previous month */: GregorianCalendar? = null
    private var firstDay = 0
    private val items: ArrayList<String> = ArrayList<String>()
    private val df: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val curentDateString: String
    private var gridvalue: String? = null
    /**
     * Dates to highlight, compared as strings against day_string entries.
     */
    private val date_collection_arr = ArrayList<String>()

    fun refreshtripdate(newdatelist: ArrayList<String>) {
        // The entries are copied into the adapter's own list, so later edits to newdatelist do not
        // affect it; notifyDataSetChanged then redraws the visible cells.
        date_collection_arr.clear()
        date_collection_arr.addAll(newdatelist)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return day_string.size
    }

    override fun getItem(position: Int): Any {
        return day_string.get(position)
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(p: Int, convertView: View?, parent: ViewGroup): View {
        val v: View
        if (convertView == null) {
            val vi = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            v = vi.inflate(R.layout.cal_item, null)
        } else {
            v = convertView
        }
        val gd_date = v.findViewById<TextView>(R.id.date)
        val d_day = day_string.get(p)

        val day_color: Array<String> =
            d_day.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        gridvalue = day_color[2].replaceFirst("^0*".toRegex(), "") // taking last
        // part of date ie; 2 from 2012-12-02.
        // Characters 5 to 6 of "yyyy-MM-dd" are the month. Cells from other months are greyed.
        val gvalue = d_day.substring(5, 7)
        // Calendar.MONTH is zero-based, so it needs the +1 to match the two-digit month text, e.g.
        // "12" against 11 + 1.
        if (gvalue.toInt() == (month.get(Calendar.MONTH) + 1)) {
            gd_date.setTextColor(Color.parseColor("#000000"))
        } else {
            gd_date.setTextColor(Color.parseColor("#A9A9A9"))
            gd_date.setClickable(false)
            gd_date.setFocusable(false)
        }

        // Both branches set a background on every call, so a recycled convertView loses the
        // highlight drawable left on it by an earlier cell.
        if (day_string.get(p).equals(curentDateString)) {
            v.setBackgroundColor(Color.parseColor("#ffffff"))
        } else {
            v.setBackgroundColor(Color.parseColor("#ffffff"))
        }



        gd_date.setText(gridvalue)


        setEventView(v, p, gd_date)

        return v
    }


    init {
        Locale.setDefault(Locale.US)
        // the caller's calendar is used directly, so its day of month is moved to 1
        month = monthCalendar
        // The clone is taken before the day is reset to 1, so curentDateString keeps the caller's
        // original day.
        val calendar: Calendar = monthCalendar.clone() as Calendar
        month.set(Calendar.DAY_OF_MONTH, 1)
        curentDateString = df.format(calendar.time)
        refreshDays()
    }

    fun refreshDays() {
        // clear items

        items.clear()
        day_string.clear()
        Locale.setDefault(Locale.US)

        // pmonth starts as a copy of month on day 1, and getMaxP then moves it to the previous
        // month.
        pmonth = month.clone() as GregorianCalendar?

        firstDay = month.get(Calendar.DAY_OF_WEEK)

        // figure size of the array
        val ARRAY_SIZE = 7 * month.getMaximum(Calendar.WEEK_OF_MONTH)

        var dateNoS: Int
        // With Sunday = 1, if the 1st is a Wednesday (4) and the previous month has 30 days,
        // dateNoS = 30 - 3 + 1 = 28, so the cells run 28, 29, 30, then the 1st. If the 1st is a
        // Sunday, dateNoS is one past the last day and the lenient calendar rolls it to the 1st
        // itself.
        dateNoS = getMaxP() - (firstDay - 1) + 1

        val pCalendar = pmonth!!.clone() as Calendar
        pCalendar.set(Calendar.DATE, dateNoS)
        var d = 0

        while (d < ARRAY_SIZE) {
            val date = df.format(pCalendar.time)
            pCalendar.add(Calendar.DATE, 1)

            day_string.add(date)
            d++
        }
    }

    private fun setEventView(
        v: View,
        pos: Int,
        txt: TextView
    ) {
        // Matching is by exact string equality, so listed dates must use the yyyy-MM-dd form; a
        // duplicate entry only reapplies the same style.
        for (d: String in date_collection_arr) {
            if (day_string.size > pos && day_string.get(pos) == d) {
                v.setBackgroundColor(Color.parseColor("#343434"))
                v.setBackgroundResource(R.drawable.rounded_calender)
                txt.setTextColor(Color.parseColor("#ffffff"))
            }
        }
    }


    private fun getMaxP(): Int {
        // In January the wrap goes to December of the previous year. Otherwise the month is
        // decreased by one, and because pmonth is on day 1 the date lands inside that month.
        if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
            pmonth!!.set(month.get(Calendar.YEAR) - 1, month.getActualMaximum(Calendar.MONTH), 1)
        } else {
            pmonth!!.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1)
        }
        val daysInPreviousMonth = pmonth!!.getActualMaximum(Calendar.DATE)

        return daysInPreviousMonth
    }

}
