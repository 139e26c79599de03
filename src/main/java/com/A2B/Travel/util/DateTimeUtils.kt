/*
 * Converts between Date objects, epoch milliseconds and date strings, and turns time spans into
 * readable text or zero-padded hour, minute and second parts. Every parser or formatter is a new
 * SimpleDateFormat in Locale.ENGLISH built inside the call, so no formatter state is shared
 * between calls. Bad input is handled in two ways: some methods declare ParseException and let it
 * escape, while the string helpers catch it and fall back to the current time, an empty string or
 * the unchanged input. Only splitToComponentTime calls another method here, using pad.
 */
package com.A2B.Travel.util

import android.text.TextUtils
import android.util.Log

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateTimeUtils {

    /**
     * Returns true exactly when dateOne is before dateTwo: diffInHours truncates toward zero and
     * diffInMin is the leftover milliseconds with the sign of duration, so one of them is negative
     * only for a negative span. For example, dateOne 30 minutes earlier gives hours 0 and
     * remainder -1,800,000, so true; equal dates give false.
     */
    fun isValidSecondTime(dateOne: Date, dateTwo: Date): Boolean {
        val duration = dateOne.time - dateTwo.time
        val diffInHours = duration / (60 * 60 * 1000)
        val diffInMin = duration % (60 * 60 * 1000)

        Log.i("DateTimeUtils", "getDateDifferenceInBoolean : $ $diffInHours:$diffInMin")
        return diffInHours < 0 || diffInMin < 0
    }

    /**
     * Non-negative spans are counted inclusively, so the same instant gives "1" and 36 hours gives
     * "2". Negative spans get no extra day: 36 hours back gives "-1", while 12 hours back
     * truncates to 0 and returns "1".
     */
    fun getDateDiffInDays(dateOne: Date, dateTwo: Date): String {
        val startTime = dateOne.time
        val endTime = dateTwo.time
        val diffTime = endTime - startTime
        val diffDays = diffTime / (1000 * 60 * 60 * 24)

        return if (diffDays >= 0) {
            (diffDays + 1).toString()
        } else
            "-${diffDays * -1}"
    }

    /**
     * Returns "" if either date is null. diffMinutes is what remains after whole hours, so 2h 5m
     * 30s gives "2 hours 5 minutes". diffSeconds is the total, not a remainder; negative spans
     * fall through to it, so -90 seconds gives "-90 seconds".
     */
    fun getDateDifference(sessionStart: Date?, sessionEnd: Date?): String {
        var yourTimeSpanString = ""
        if (sessionStart != null && sessionEnd != null) {
            val startDate = Calendar.getInstance()
            startDate.time = sessionStart

            val endDate = Calendar.getInstance()
            endDate.time = sessionEnd

            val milliseconds1 = startDate.timeInMillis
            val milliseconds2 = endDate.timeInMillis
            val diff = milliseconds2 - milliseconds1

            val diffHours = diff / (60 * 60 * 1000)
            val diffMinutes = diff / (60 * 1000) - 60 * diffHours
            val diffSeconds = diff / 1000

            yourTimeSpanString = if (diffHours > 0) {
                "$diffHours hours $diffMinutes minutes"
            } else if (diffMinutes > 0) {
                "$diffMinutes minutes"
            } else {
                "$diffSeconds seconds"
            }
        }
        return yourTimeSpanString
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1: a March date returns 3. The parser is lenient by
     * default, so an out-of-range day rolls into the next month.
     */
    @Throws(ParseException::class)
    fun getMonth(date: String): Int {
        val inputFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        val date = inputFormat.parse(date)
        val cal = Calendar.getInstance()
        cal.time = date

        return cal.get(Calendar.MONTH) + 1
    }

    @Throws(ParseException::class)
    fun getYear(date: String): Int {
        val inputFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        val date = inputFormat.parse(date)
        val cal = Calendar.getInstance()
        cal.time = date
        return cal.get(Calendar.YEAR)
    }

    /**
     * Gives the same result as getYear.
     */
    @Throws(ParseException::class)
    fun getYearNew(date: String): Int {
        val inputFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        val date = inputFormat.parse(date)
        val cal = Calendar.getInstance()
        cal.time = date
        return cal.get(Calendar.YEAR)
    }

    @Throws(ParseException::class)
    fun getDate(date: String): Int {
        val inputFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        val date = inputFormat.parse(date)
        val cal = Calendar.getInstance()
        cal.time = date
        return cal.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * Gives the same result as getDate.
     */
    @Throws(ParseException::class)
    fun getDateNew(date: String): Int {
        val inputFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        val date = inputFormat.parse(date)
        val cal = Calendar.getInstance()
        cal.time = date
        return cal.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * The array is ordered year, month, day, and the month here is zero-based, unlike getMonth.
     */
    @Throws(ParseException::class)
    fun getDayMonthYear(date: String): Array<Int> {
        val inputFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        val date = inputFormat.parse(date)
        val cal = Calendar.getInstance()
        cal.time = date
        return arrayOf(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE))
    }

    /**
     * An invalid pattern makes the formatter throw; that is caught and "" is returned.
     */
    fun getStringFromDate(dateFormat: String, date: Date): String {
        var formattedDate = ""
        try {
            val inputSdf = SimpleDateFormat(dateFormat, Locale.ENGLISH)
            formattedDate = inputSdf.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("DateTimeUtils", "getStringFromDate : $Unit ")
        }
        return formattedDate
    }

    /**
     * Empty input and unparseable input both yield the current time, so a caller cannot tell them
     * apart. parse reads from the start of the string, so any text after the yyyy-MM-dd part is
     * ignored.
     */
    fun getDateFromStringForProfile(dateString: String): Date {
        if (TextUtils.isEmpty(dateString))
            return Date()

        val inputSdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        return try {
            inputSdf.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
            Date()
        }
    }

    /**
     * No catch: a ParseException escapes. The text is read in the device's default time zone
     * before it is turned into epoch milliseconds.
     */
    fun gettimeStamp(datestring: String, dateFormat: String): Long {
        val inputSdf = SimpleDateFormat(dateFormat, Locale.ENGLISH)
        val date = inputSdf.parse(datestring) as Date
        return date.time
    }

    /**
     * Needs the full date and time: a date-only string fails and falls back to the current time.
     */
    fun getDateFromString(dateString: String): Date {
        if (TextUtils.isEmpty(dateString))
            return Date()

        val inputSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        return try {
            inputSdf.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
            Date()
        }
    }

    /**
     * Returns "" for empty input but the input unchanged if it cannot be parsed.
     */
    fun convertDateFormat(
        dateString: String,
        srcDateFormat: String,
        dstDateFormat: String
    ): String {
        if (TextUtils.isEmpty(dateString))
            return ""

        val inputSdf = SimpleDateFormat(srcDateFormat, Locale.ENGLISH)
        val outputSdf = SimpleDateFormat(dstDateFormat, Locale.ENGLISH)
        var outputString = dateString
        try {
            outputString = outputSdf.format(inputSdf.parse(dateString))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return outputString
    }

    /**
     * The parse must happen while the zone is UTC and the format after switching to the default
     * zone. For example, "10:00" with pattern "HH:mm" on a UTC+2 device returns "12:00".
     */
    @Throws(ParseException::class)
    fun utcToLocalDate(dateStr: String, srcFormat: String): String {
        val utc = TimeZone.getTimeZone("UTC")
        val sdf = SimpleDateFormat(srcFormat, Locale.ENGLISH)
        sdf.timeZone = utc
        val convertedDate = sdf.parse(dateStr)
        sdf.timeZone = TimeZone.getDefault()
        return sdf.format(convertedDate)
    }

    // Pad with 0s
    fun pad(value: Int): String {
        // Only values below 10 get a leading zero; 100 stays "100".
        return if (value < 10)
            "0$value"
        else
            value.toString()
    }

    /**
     * Each part is computed from the total: 3725 gives 1 hour, 125 % 60... minutes 2, seconds 5,
     * so ["01","02","05"]. Hours are not capped at 24, so 90000 gives "25".
     */
    fun splitToComponentTime(seconds: Int): Array<String> {
        val mFullTimeArray: Array<String>
        val rHours: Int = seconds / (60 * 60)
        val rMinutes: Int = seconds % (60 * 60) / 60
        val rSeconds: Int = seconds % (60 * 60) % 60

        /* total time */
        mFullTimeArray = arrayOf(pad(rHours), pad(rMinutes), pad(rSeconds))

        Log.d("DateTimeUtils", "splitToComponentTime : ${Arrays.toString(mFullTimeArray)} ")
        return mFullTimeArray
    }
}
