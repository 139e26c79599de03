/*
 * Static helpers over the Android Calendar provider: getCalendars reads qualifying calendars into
 * MyCalendar values, addCalenderEvent writes a CalenderEvent plus a reminder, and syncCalendar
 * marks a calendar as synced and visible. getTimeMillis and getTimeMillisForHr turn a date string
 * and pattern into a two-element array of start and end epoch milliseconds, the same Long form as
 * CalenderEvent's start and end fields. The read and write helpers first check the matching
 * calendar permission and signal its absence through the return value (null or false) rather than
 * by throwing. convertDateFormat is the one instance method and reformats a date string from one
 * pattern to another.
 */
package com.A2B.Travel.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalenderUtil {

    private static final String TAG = "CalenderUtil";

    /**
     * Returns null when READ_CALENDAR is not granted. Otherwise it returns a list, which is empty
     * if the query matches nothing, returns a null cursor or throws, since exceptions are only
     * printed.
     */
    public static ArrayList<MyCalendar> getCalendars(Context mContext) {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        ArrayList<MyCalendar> myCalendars = new ArrayList<>();
        Cursor cursor = null;

        try {
            final ContentResolver contentResolver = mContext.getContentResolver();

            String[] calendarsIdColumns = {CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.Calendars.OWNER_ACCOUNT};

            // Bound to the ? in the selection below, so only calendars whose account type is
            // com.google match.
            String[] calSelectionArgs = new String[]{"com.google"};

            final Uri calendarUri = Uri.parse("content://com.android.calendar/calendars");
            // Besides the account type, a row qualifies only when its display name equals its
            // owner account, a column-to-column comparison done inside the provider.
            String calendarsSelection = "(" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = " + CalendarContract.Calendars.OWNER_ACCOUNT + ") AND (" + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?)";

            cursor = contentResolver.query(calendarUri, calendarsIdColumns, calendarsSelection, calSelectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Each value is read by indexing calendarsIdColumns, so that array's order
                    // must stay in step with these reads; they are then passed as name, id, type,
                    // owner, the MyCalendar constructor's order.
                    final String calendarDisplayName = cursor.getString(cursor.getColumnIndex(calendarsIdColumns[1]));
                    final String calendarID = cursor.getString(cursor.getColumnIndex(calendarsIdColumns[0]));
                    final String accountType = cursor.getString(cursor.getColumnIndex(calendarsIdColumns[2]));
                    final String ownerAccount = cursor.getString(cursor.getColumnIndex(calendarsIdColumns[3]));
                    myCalendars.add(new MyCalendar(calendarDisplayName, calendarID, accountType, ownerAccount));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also closes a cursor with no rows, or one whose reading threw.
            if (cursor != null) cursor.close();
        }
        return myCalendars;
    }

    /**
     * Returns {start, end} in epoch milliseconds covering the whole UTC day after the parsed date,
     * from 00:00:00 to 23:59:59. On a parse error both entries stay 0, so callers get {0, 0}
     * rather than an exception.
     */
    public static Long[] getTimeMillis(String time, String dateFormat) {
        Long[] times = new Long[2];
        times[1] = times[0] = 0L;
        // No locale or time zone is given, so the string is parsed in the device's default zone,
        // while the fields below are set on a UTC calendar; the day used is the UTC day of the
        // parsed instant, plus one.
        SimpleDateFormat spf = new SimpleDateFormat(dateFormat);
        Date newDate;
        try {
            newDate = spf.parse(time);


            Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            mCalendar.setTime(newDate);
            // The one-day shift happens before the time fields are set, so the result spans the
            // following day, not the parsed one.
            mCalendar.add(Calendar.DATE, 1);

            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            times[0] = mCalendar.getTimeInMillis();


            Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            endCalendar.setTime(newDate);
            endCalendar.add(Calendar.DATE, 1);
            // Milliseconds are set on neither calendar and keep what the parsed instant carried,
            // which is 0 for a pattern without milliseconds.
            endCalendar.set(Calendar.HOUR_OF_DAY, 23);
            endCalendar.set(Calendar.MINUTE, 59);
            endCalendar.set(Calendar.SECOND, 59);
            times[1] = endCalendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * Inserts the event, then a 30-minute alert reminder tied to the new event's ID. Returns false
     * without WRITE_CALENDAR or on any exception, including a null insert result or a null
     * isAllDay during unboxing; an event already inserted stays in place if the reminder step then
     * fails.
     */
    public static boolean addCalenderEvent(Context mContext, CalenderEvent calenderEvent) {
        try {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            Log.d(TAG, "addCalenderEvent: " + calenderEvent);
            ContentResolver cr = mContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, calenderEvent.getEventStartTime());
            values.put(CalendarContract.Events.DTEND, calenderEvent.getEventEndTime());
            values.put(CalendarContract.Events.TITLE, calenderEvent.getEventTitle());
            values.put(CalendarContract.Events.DESCRIPTION, calenderEvent.getEventDescription());
            values.put(CalendarContract.Events.CALENDAR_ID, calenderEvent.getCalenderID());
            values.put(CalendarContract.Events.EVENT_LOCATION, calenderEvent.getPickUpAddres());
            // The event is stored with a UTC time zone whatever zone the caller used to compute
            // its times.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
            if (calenderEvent.getAllDay()) {
                values.put(CalendarContract.Events.ALL_DAY, 1);
            } else {
                values.put(CalendarContract.Events.ALL_DAY, 0);
            }
            // The returned Uri ends in the new row's ID, which the reminder needs, so the event
            // has to be inserted before the reminder.
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            Log.i(TAG, "addCalenderEvent: " + uri);
            // get the event ID that is the last element in the Uri
            long eventID = Long.parseLong(uri.getLastPathSegment());

            ContentValues reminders = new ContentValues();
            reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            reminders.put(CalendarContract.Reminders.MINUTES, 30);

            cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Parses date with currentFormat in the default locale and formats it with requiredFormat in
     * English; returns an empty string if parsing fails. Unlike the other helpers, it needs a
     * CalenderUtil instance.
     */
    @SuppressLint("SimpleDateFormat")
    public String convertDateFormat(String date, String currentFormat, String requiredFormat) {
        SimpleDateFormat sb = new SimpleDateFormat(currentFormat);
        String newDateStr = "";
        Date newDate;
        try {
            newDate = sb.parse(date);
            SimpleDateFormat spf = new SimpleDateFormat(requiredFormat, Locale.ENGLISH);
            newDateStr = spf.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateStr;
    }

    /**
     * Sets SYNC_EVENTS and VISIBLE to 1 on the row formed by appending the numeric calendarID to
     * calendarUri. A non-numeric ID throws NumberFormatException, and this method neither checks
     * permissions nor catches exceptions.
     */
    public static void syncCalendar(Context mContext, String calendarID, Uri calendarUri) {

        final ContentResolver cr = mContext.getContentResolver();

        final ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.VISIBLE, 1);

        Uri updateUri = ContentUris.withAppendedId(calendarUri, Long.parseLong(calendarID));

        cr.update(updateUri, values, null, null);
    }

    /**
     * Returns {start, end} epoch milliseconds for a one-hour slot on the parsed day in the
     * device's default zone, starting at pickUpHr. For example, "9" gives 09:00:00 to 10:00:00,
     * and an empty string counts as "0", giving 00:00:00 to 01:00:00. A parse failure leaves {0,
     * 0}.
     */
    public static Long[] getTimeMillisForHr(String time, String pickUpHr, String dateFormat) {
        Long[] times = new Long[2];
        times[1] = times[0] = 0L;

        if (pickUpHr.length() == 0) {
            pickUpHr = "0";
        }
        SimpleDateFormat spf = new SimpleDateFormat(dateFormat);
        Date newDate;
        try {
            newDate = spf.parse(time);

            Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
            mCalendar.setTime(newDate);

            // Integer.valueOf throws NumberFormatException for a non-numeric hour, and the
            // ParseException handler does not catch it.
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(pickUpHr));
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            times[0] = mCalendar.getTimeInMillis();


            Calendar endCalendar = Calendar.getInstance(TimeZone.getDefault());
            endCalendar.setTime(newDate);
            // With pickUpHr "23" this sets hour 24, which the lenient default Calendar rolls over
            // to 00:00:00 of the next day, so the slot stays one hour long.
            endCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(pickUpHr) + 1);
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.SECOND, 0);
            times[1] = endCalendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }


    /**
     * Holds one calendar row as read by getCalendars; id keeps the provider's _ID as a string, the
     * form that syncCalendar and CalenderEvent take.
     */
    public static class MyCalendar {
        String name;
        String id;
        String type;
        String owner;

        /**
         * Fields are assigned in a different order from the parameters; callers must pass name,
         * id, type, owner.
         */
        public MyCalendar(String name, String id, String type, String owner) {
            this.name = name;
            this.id = id;
            this.owner = owner;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        @Override
        public String toString() {
            return "MyCalendar{" +
                    "name='" + name + '\'' +
                    ", id='" + id + '\'' +
                    ", type='" + type + '\'' +
                    ", owner='" + owner +
                    "} \n ";
        }
    }

    /**
     * Input for addCalenderEvent: the start and end times are epoch milliseconds, calenderID picks
     * the target calendar and pickupAddress becomes the event location.
     */
    public static class CalenderEvent {
        String calenderID;
        Long eventStartTime;
        Long eventEndTime;
        String eventTitle;
        String eventDescription;
        String pickupAddress;
        Boolean isAllDay;


        public CalenderEvent(String calenderID, Long eventStartTime, Long eventEndTime, String eventTitle, String eventDescription, String pickupAddress, Boolean isAllDay) {
            this.calenderID = calenderID;
            this.eventStartTime = eventStartTime;
            this.eventEndTime = eventEndTime;
            this.eventTitle = eventTitle;
            this.eventDescription = eventDescription;
            this.pickupAddress = pickupAddress;
            this.isAllDay = isAllDay;
        }

        public String getCalenderID() {
            return calenderID;
        }

        public void setCalenderID(String calenderID) {
            this.calenderID = calenderID;
        }

        public Long getEventStartTime() {
            return eventStartTime;
        }

        public void setEventStartTime(Long eventStartTime) {
            this.eventStartTime = eventStartTime;
        }

        public Long getEventEndTime() {
            return eventEndTime;
        }

        public void setEventEndTime(Long eventEndTime) {
            this.eventEndTime = eventEndTime;
        }

        public String getEventTitle() {
            return eventTitle;
        }

        public void setEventTitle(String eventTitle) {
            this.eventTitle = eventTitle;
        }

        public String getEventDescription() {
            return eventDescription;
        }

        public void setEventDescription(String eventDescription) {
            this.eventDescription = eventDescription;
        }

        public Boolean getAllDay() {
            return isAllDay;
        }

        public void setAllDay(Boolean allDay) {
            isAllDay = allDay;
        }

        public String getPickUpAddres() {
            return pickupAddress;
        }

        @Override
        public String toString() {
            return "CalenderEvent{" +
                    "calenderID='" + calenderID + '\'' +
                    ", eventStartTime=" + eventStartTime +
                    ", eventEndTime=" + eventEndTime +
                    ", eventTitle='" + eventTitle + '\'' +
                    ", isAllDay=" + isAllDay +
                    ", eventDescription='" + eventDescription + '\'' +
                    '}';
        }
    }
}
