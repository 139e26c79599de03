/*
 * Serves calendar content URIs from an in-memory SQLite database with one table per path name. The
 * content URI's first path segment picks the table, and each query, insert, update and delete goes
 * straight to it. The tables are built once in onCreate and live as long as this provider
 * instance.
 */
package com.A2B.Travel;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

/** The device calendar for tests: calendars, events and reminders tables under com.android.calendar. */
public class CalendarTestProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so every run starts with empty tables.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, account_name TEXT, account_type TEXT, calendar_displayName TEXT, ownerAccount TEXT, sync_events INTEGER, visible INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id TEXT, dtstart INTEGER, dtend INTEGER, title TEXT, description TEXT, eventLocation TEXT, eventTimezone TEXT, allDay INTEGER)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER, minutes INTEGER)");
        return true;
    }

    /** A calendar owned by the given account, of the given account type. */
    public static void addCalendar(android.content.Context context, String owner, String accountType) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, owner);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, owner);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, owner);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, owner);
        context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values);
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The first row inserted through .../calendars comes back as .../calendars/1.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
