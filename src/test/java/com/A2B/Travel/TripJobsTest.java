/*
 * Exercises the driver's trip screens against the local ApiServer: the upcoming calendar and paged
 * list inside MainActivity, accepting trips and writing device-calendar events, and trip reminders
 * through AlarmManager. It also covers the UpComingTripActivity detail with its return leg and
 * end-trip rule, PendingActivity, and the history list with its receipt button. Tests change
 * server trips before opening a screen and read list rows after forcing a layout. Several count
 * GPS requests to check that fragments add and release their location listeners as they come and
 * go. The last test holds the server's monitor to pause requests and change page size between
 * them.
 */
package com.A2B.Travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.A2B.Travel.adapter.HwAdapter;
import com.A2B.Travel.fragment.PendingDetailFragment;
import com.A2B.Travel.fragment.PendingReturnTripDetail;
import com.A2B.Travel.fragment.TripHistoryFragment;
import com.A2B.Travel.fragment.UpComingReturnTripDetail;
import com.A2B.Travel.fragment.UpComingTripsFragment;
import com.A2B.Travel.fragment.UpcomingTripDetailFragment;
import com.A2B.Travel.util.DateTimeUtils;
import com.A2B.Travel.util.MyAppPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Jobs 8-13: upcoming calendar and list, accept, reminders, trip detail, pending trips, history. */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest extends ServerTestSupport {

    /**
     * Set when a test opens the home screen, and read by the Snackbar and string checks that need
     * the activity.
     */
    private MainActivity main;
    /**
     * Kept so the end-trip test can take the detail activity through pause, stop and destroy, then
     * check that its GPS requests are gone.
     */
    private ActivityController<UpComingTripActivity> detailController;

    /**
     * Row 1 of the home menu opens the upcoming trips fragment. The fragment is returned once it
     * is on top of the container.
     */
    private UpComingTripsFragment upcoming() throws IOException {
        main = home();
        openMenuRow(main, 1);
        waitFor(() -> top(main, R.id.fragment_container) instanceof UpComingTripsFragment);
        return (UpComingTripsFragment) top(main, R.id.fragment_container);
    }

    private static RecyclerView list(UpComingTripsFragment fragment) {
        return fragment.getView().findViewById(R.id.rvUpcomingTrip);
    }

    /**
     * Reads the trip id text of a row after row() has forced the list to lay out.
     */
    private static String rowTripId(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_upcoming_trip_id)).getText().toString();
    }

    /**
     * Method.invoke dispatches virtually, so the scroll view's own onScrollChanged runs and its
     * scroll listener sees a y of 100000, far past any content. That offset is what triggers
     * loading the next page.
     */
    private static void scrollToBottom(UpComingTripsFragment fragment) throws Exception {
        View scroll = fragment.getView().findViewById(R.id.nestedScrollView);
        Method onScrollChanged = View.class.getDeclaredMethod("onScrollChanged", int.class, int.class, int.class, int.class);
        onScrollChanged.setAccessible(true);
        onScrollChanged.invoke(scroll, 0, 100000, 0, 0);
    }

    @Test
    public void upcomingCalendarMarksTripDatesAndListsADatesTrips() throws IOException {
        UpComingTripsFragment fragment = upcoming();
        RecyclerView list = list(fragment);
        // With no date picked, the list shows the two default trips, A2B-101 and A2B-103.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("A2B-101", rowTripId(list, 0));
        assertEquals("A2B-103", rowTripId(list, 1));

        GridView grid = fragment.getView().findViewById(R.id.gv_calendar);
        HwAdapter calendar = (HwAdapter) grid.getAdapter();
        waitFor(() -> server.calls.contains("getCalendarDates_New"));
        // A marked date's cell text turns white, 0xffffffff. The wait covers both the
        // getCalendarDates_New call and today's mark arriving.
        waitFor(() -> textColor(calendar, grid, day(0, "yyyy-MM-dd")) == 0xffffffff);
        // Tomorrow's cell index is kept for the empty-date check further down. The next line
        // proves tomorrow is not marked.
        int unmarked = calendar.getDay_string().indexOf(day(1, "yyyy-MM-dd"));
        assertTrue(textColor(calendar, grid, day(1, "yyyy-MM-dd")) != 0xffffffff);

        // Clicking the cell two days ahead filters the list to that date's single trip, A2B-104.
        grid.performItemClick(null, calendar.getDay_string().indexOf(day(2, "yyyy-MM-dd")), 0);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && "A2B-104".equals(rowTripId(list, 0)));

        // An unmarked date shows the no-trip image and hides the list.
        grid.performItemClick(null, unmarked, 0);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.img_no_upcoming_trip).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        TextView month = fragment.getView().findViewById(R.id.tv_month);
        // Next followed by two Prev moves one month back from the current month. Both header
        // checks use Android's DateFormat with MMMM yyyy, the same call used to build the expected
        // text.
        fragment.getView().findViewById(R.id.Ib_next).performClick();
        Calendar next = new GregorianCalendar();
        next.add(Calendar.MONTH, 1);
        assertEquals(DateFormat.format("MMMM yyyy", next).toString(), month.getText().toString());
        fragment.getView().findViewById(R.id.ib_prev).performClick();
        fragment.getView().findViewById(R.id.ib_prev).performClick();
        next.add(Calendar.MONTH, -2);
        assertEquals(DateFormat.format("MMMM yyyy", next).toString(), month.getText().toString());
    }

    /**
     * Builds a fresh cell through the adapter for the date's index in getDay_string, rather than
     * reading the grid's children, so the grid need not be laid out.
     */
    private static int textColor(HwAdapter calendar, GridView grid, String date) {
        View cell = calendar.getView(calendar.getDay_string().indexOf(date), null, grid);
        return ((TextView) cell.findViewById(R.id.date)).getCurrentTextColor();
    }

    @Test
    public void acceptingTheFirstTripOfADateKeepsItsDateHeader() throws IOException {
        // Trip 101 is set to pending so its first row offers Accept.
        server.trip("101").addProperty("status", "pending");
        RecyclerView list = list(upcoming());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).findViewById(R.id.tv_accept).performClick();
        // After the accept answer arrives, the list rebinds. The first row must keep its date
        // header, and the second row must still hide its own.
        waitFor(() -> main.getString(R.string.text_aceepted).equals(((TextView) row(list, 0).findViewById(R.id.tv_accept)).getText().toString()));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_upcoming_ride_date).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_upcoming_ride_date).getVisibility());
    }

    @Test
    public void scrollingLoadsTheNextPageUntilTheServerHasNoMore() throws Exception {
        // Page size 1 makes each getUpcomingTripList answer hold one trip, so every scroll to the
        // bottom should fetch exactly one more.
        server.pageSize = 1;
        UpComingTripsFragment fragment = upcoming();
        RecyclerView list = list(fragment);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        scrollToBottom(fragment);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("A2B-103", rowTripId(list, 1));
        // The call count after the second page is kept. Another scroll must add no call and no row
        // once the server has no more trips.
        long pages = server.calls.stream().filter("getUpcomingTripList"::equals).count();
        scrollToBottom(fragment);
        waitFor(() -> true);
        assertEquals(pages, server.calls.stream().filter("getUpcomingTripList"::equals).count());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /** The titles of the device calendar's events. */
    private static java.util.List<String> events(android.content.Context context) {
        // Queries every column of the calendar provider's events and collects the titles in cursor
        // order.
        java.util.List<String> titles = new java.util.ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) titles.add(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE)));
        }
        return titles;
    }

    @Test
    public void acceptFromUpcomingListAddsCalendarEvent() throws IOException {
        // Registers the test calendar provider under the com.android.calendar authority and adds
        // one calendar, so the app has somewhere to insert the trip event.
        Robolectric.setupContentProvider(CalendarTestProvider.class, "com.android.calendar");
        CalendarTestProvider.addCalendar(app, "calendar.owner@mail.example", "com.google");
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        UpComingTripsFragment fragment = upcoming();
        RecyclerView list = list(fragment);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        TextView accept = row(list, 1).findViewById(R.id.tv_accept);
        assertEquals(main.getString(R.string.text_accept), accept.getText().toString());
        // The default zone is switched to Europe/Berlin for the accept and restored in finally.
        // DTSTART must then equal the trip time read as Berlin local time.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
        try {
            accept.performClick();
            waitFor(() -> "accepted".equals(server.trip("103").get("status").getAsString()));
            waitFor(() -> events(app).size() == 1);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        assertEquals("Trip A2B-103", events(app).get(0));
        // The server's date-time has a space between date and time; swapping it for T makes it
        // parse as an ISO local date-time.
        long tripTime = java.time.LocalDateTime.parse(server.trip("103").get("dTripDateTime").getAsString().replace(' ', 'T'))
                .atZone(java.time.ZoneId.of("Europe/Berlin")).toInstant().toEpochMilli();
        try (Cursor cursor = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events.DTSTART}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(tripTime, cursor.getLong(0));
        }
        assertEquals(main.getString(R.string.text_aceepted), ((TextView) row(list, 1).findViewById(R.id.tv_accept)).getText().toString());
    }

    /**
     * Taps a row's alarm icon and returns the newest dialog, which is the reminder picker.
     */
    private Dialog openAlarmDialog(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.img_alarm).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void reminderIsScheduledFiresAndOpensTheTrip() throws IOException {
        UpComingTripsFragment fragment = upcoming();
        RecyclerView list = list(fragment);
        GridView grid = fragment.getView().findViewById(R.id.gv_calendar);
        waitFor(() -> server.calls.contains("getCalendarDates_New"));
        grid.performItemClick(null, ((HwAdapter) grid.getAdapter()).getDay_string().indexOf(day(2, "yyyy-MM-dd")), 0);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && "A2B-104".equals(rowTripId(list, 0)));
        Dialog dialog = openAlarmDialog(list, 0);
        // Two option views with numeric ids 6 and 5 are picked in turn, each confirmed with OK.
        // The request code saved after the first choice is kept for comparison.
        dialog.findViewById(6).performClick();
        dialog.findViewById(R.id.tv_ok).performClick();
        int requestCode = MyAppPreferenceUtils.INSTANCE.getAlarmList(app).get(0).getTripAlarmReqCode();
        dialog = openAlarmDialog(list, 0);
        dialog.findViewById(5).performClick();
        dialog.findViewById(R.id.tv_ok).performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        // Only one alarm is scheduled after two choices, and the saved entry keeps the first
        // request code with position 5, so the second choice replaced the first.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trip is two days ahead at 06:15:00. Subtracting 35 × 60000 ms gives an expected
        // trigger of 05:40 that day.
        assertEquals(DateTimeUtils.INSTANCE.getDateFromString(day(2, "yyyy-MM-dd") + " 06:15:00").getTime() - 35 * 60000, alarm.triggerAtTime);
        assertEquals(5, MyAppPreferenceUtils.INSTANCE.getAlarmList(app).get(0).getAlarmPosition());
        assertEquals(requestCode, MyAppPreferenceUtils.INSTANCE.getAlarmList(app).get(0).getTripAlarmReqCode());

        // Firing the alarm must post one notification and clear the saved alarm list.
        alarms.fireAlarm(alarm);
        waitFor(() -> shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).size() == 1);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue(MyAppPreferenceUtils.INSTANCE.getAlarmList(app).isEmpty());

        // Opening MainActivity with the notification's tap intent must start UpComingTripActivity
        // for trip 104.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent detail = shadowOf(opened).getNextStartedActivityForResult().intent;
        assertEquals(UpComingTripActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("104", detail.getStringExtra("tripId"));
    }

    @Test
    public void reminderInThePastIsRefused() throws IOException {
        // Trip 103 is moved to today at 00:00, a time that has already passed.
        server.trip("103").addProperty("dTripDateTime", day(0, "yyyy-MM-dd") + " 00:00:00");
        UpComingTripsFragment fragment = upcoming();
        RecyclerView list = list(fragment);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        Dialog dialog = openAlarmDialog(list, 0);
        // OK is pressed with the dialog's default choice; the app must refuse with a Snackbar and
        // schedule no alarm.
        dialog.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "Can not set an alarm".equals(snackbarText(main)));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    /**
     * Opens the detail activity the way a list would, with tripId and a from extra. Fine location
     * is granted first so the detail fragment asks for GPS updates.
     */
    private UpComingTripActivity tripDetail(String tripId) throws IOException {
        loggedIn();
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, UpComingTripActivity.class).putExtra("tripId", tripId).putExtra("from", "Fromactivtity");
        detailController = Robolectric.buildActivity(UpComingTripActivity.class, intent).setup();
        UpComingTripActivity activity = detailController.get();
        waitFor(() -> top(activity, R.id.fragment_upcoming_container) instanceof UpcomingTripDetailFragment);
        return activity;
    }

    /** The location updates the app has asked for and not removed. */
    private int gpsRequests() {
        return shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER).size();
    }

    @Test
    public void tripDetailShowsTheTripAndItsActions() throws IOException {
        UpComingTripActivity activity = tripDetail("101");
        View screen = top(activity, R.id.fragment_upcoming_container).getView();
        assertEquals("A2B-101", ((TextView) screen.findViewById(R.id.tv_trip_id)).getText().toString());
        assertEquals("Carol Smith", ((TextView) screen.findViewById(R.id.tv_customer_name)).getText().toString());
        // Trip 101 has a return leg, so its return button shows and the car-seat list holds a
        // booster seat.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_return_trip).getVisibility());

        RecyclerView seats = screen.findViewById(R.id.rvCarSeat);
        TextView seat = row(seats, 0).findViewById(R.id.tv_seat_name);
        assertEquals("Booster seat", seat.getText().toString());

        screen.findViewById(R.id.img_flight).performClick();
        assertEquals(Uri.parse("https://flights.example/BA1387"), shadowOf(activity).getNextStartedActivity().getData());
        screen.findViewById(R.id.tv_customer_name).performClick();
        assertEquals("Carol Smith", shadowOf(activity).getNextStartedActivity().getStringExtra("custName"));

        // Registers a dialer activity that handles ACTION_DIAL, so the dial intent resolves and
        // the phone number's tel URI can be checked.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.dialer", "com.android.dialer.Dial"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.dialer", "com.android.dialer.Dial"), new IntentFilter(Intent.ACTION_DIAL));
        screen.findViewById(R.id.tv_other_mobile_no).performClick();
        assertEquals(Uri.parse("tel:07700900102"), shadowOf(activity).getNextStartedActivity().getData());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.65);
        here.setLongitude(-1.78);
        // A simulated GPS fix is stored by the app as the saved latitude. The destination tap then
        // builds a maps address with that fix as saddr and the trip's coordinates as daddr.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        waitFor(() -> !MyAppPreferenceUtils.INSTANCE.getLat(app).isEmpty());
        screen.findViewById(R.id.tvConBookingDestination).performClick();
        assertEquals("http://maps.google.com/maps?saddr=53.65,-1.78&daddr=53.3650,-2.2720",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void endTripWaitsForTheReturnLegThenEndsIt() throws IOException {
        UpComingTripActivity activity = tripDetail("101");
        View screen = top(activity, R.id.fragment_upcoming_container).getView();
        type(screen, R.id.ed_payment_received, "65");
        // The return leg is not yet confirmed, so End trip must show a Snackbar and send no
        // endTrip call.
        screen.findViewById(R.id.tv_end_trip).performClick();
        waitFor(() -> "Please confirm return details".equals(snackbarText(activity)));
        assertFalse(server.calls.contains("endTrip"));

        screen.findViewById(R.id.tv_return_trip).performClick();
        waitFor(() -> top(activity, R.id.fragment_upcoming_container) instanceof UpComingReturnTripDetail);
        View returnLeg = top(activity, R.id.fragment_upcoming_container).getView();
        assertEquals("A2B-102", ((TextView) returnLeg.findViewById(R.id.tv_pending_trip_id)).getText().toString());
        // The return-leg fragment adds a second GPS request. Going back must drop it to one while
        // the activity stays open.
        assertEquals(2, gpsRequests());
        activity.onBackPressed();
        waitFor(() -> top(activity, R.id.fragment_upcoming_container) instanceof UpcomingTripDetailFragment);
        assertFalse(activity.isFinishing());
        assertEquals(1, gpsRequests());

        screen.findViewById(R.id.tv_return_trip).performClick();
        waitFor(() -> top(activity, R.id.fragment_upcoming_container) instanceof UpComingReturnTripDetail);
        // Confirming the return detail returns to the trip detail, whose views still work, as the
        // flight tap shows.
        top(activity, R.id.fragment_upcoming_container).getView().findViewById(R.id.tv_pending_confirm_detail).performClick();
        waitFor(() -> top(activity, R.id.fragment_upcoming_container) instanceof UpcomingTripDetailFragment);
        screen.findViewById(R.id.img_flight).performClick();
        assertEquals(Uri.parse("https://flights.example/BA1387"), shadowOf(activity).getNextStartedActivity().getData());

        // Ending now finishes the activity with EndTrip true. The server stores the typed 65 as
        // 65.00 for both payment and trip value, records a receipt for 101, and the saved user's
        // total earning matches the server's.
        screen.findViewById(R.id.tv_end_trip).performClick();
        waitFor(activity::isFinishing);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("EndTrip", false));
        assertEquals("ended", server.trip("101").get("status").getAsString());
        assertEquals("65.00", server.trip("101").get("dPayment").getAsString());
        assertEquals("65.00", server.trip("101").get("dTripValue").getAsString());
        assertEquals(java.util.Collections.singletonList("101"), server.receiptsSent);
        assertEquals(server.driver(EMAIL).get("dTotalEarning").getAsString(), MyAppPreferenceUtils.INSTANCE.getUser(app).getDTotalEarning());
        // Destroying the activity must release its last GPS request.
        detailController.pause().stop().destroy();
        assertEquals(0, gpsRequests());
    }

    @Test
    public void aBlankReturnIdMeansNoReturnLegToConfirm() throws IOException {
        // A blank return id counts as no return leg, so ending trip 102 needs no confirmation.
        server.trip("102").addProperty("nReturnTripId", "");
        UpComingTripActivity activity = tripDetail("102");
        View screen = top(activity, R.id.fragment_upcoming_container).getView();
        type(screen, R.id.ed_payment_received, "60");
        screen.findViewById(R.id.tv_end_trip).performClick();
        waitFor(activity::isFinishing);
        assertEquals("ended", server.trip("102").get("status").getAsString());

        // The same rule applies on the pending side: trip 104 with a blank return id ends from its
        // pending detail with payment 120.
        server.trip("104").addProperty("nReturnTripId", "");
        PendingActivity pending = Robolectric.buildActivity(PendingActivity.class).setup().get();
        RecyclerView list = pending.findViewById(R.id.rvPendingTrip);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        row(list, 1).findViewById(R.id.ll_pending_detail).performClick();
        waitFor(() -> top(pending, R.id.fragment_pending_container) instanceof PendingDetailFragment);
        View detail = top(pending, R.id.fragment_pending_container).getView();
        type(detail, R.id.ed_pending_payment_received, "120");
        detail.findViewById(R.id.tv_pending_end_trip).performClick();
        waitFor(() -> "ended".equals(server.trip("104").get("status").getAsString()));
    }

    @Test
    public void pendingTripsAcceptWithAccountPickerAndOpenDetail() throws IOException {
        Robolectric.setupContentProvider(CalendarTestProvider.class, "com.android.calendar");
        CalendarTestProvider.addCalendar(app, "driver@a2b.example", "com.google");
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.ACCESS_FINE_LOCATION);
        loggedIn();
        PendingActivity pending = Robolectric.buildActivity(PendingActivity.class).setup().get();
        RecyclerView list = pending.findViewById(R.id.rvPendingTrip);
        // PendingActivity's list fills from the server with two trips, and A2B-103 comes first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("A2B-103", ((TextView) row(list, 0).findViewById(R.id.tv_pending_trip_id)).getText().toString());

        // Accepting removes the row, marks trip 103 accepted and opens a calendar-account picker.
        // Choosing its first account writes one event for the trip.
        row(list, 0).findViewById(R.id.tv_pending_accept).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("accepted", server.trip("103").get("status").getAsString());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recyclerviewCalenderAcc) != null);
        RecyclerView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerviewCalenderAcc);
        row(accounts, 0).performClick();
        waitFor(() -> events(app).equals(java.util.Collections.singletonList("Trip A2B-103")));

        row(list, 0).findViewById(R.id.ll_pending_detail).performClick();
        waitFor(() -> top(pending, R.id.fragment_pending_container) instanceof PendingDetailFragment);
        View detail = top(pending, R.id.fragment_pending_container).getView();
        assertEquals("A2B-104", ((TextView) detail.findViewById(R.id.tv_pending_trip_id)).getText().toString());
        detail.findViewById(R.id.tv_pending_return_trip).performClick();
        waitFor(() -> top(pending, R.id.fragment_pending_container) instanceof PendingReturnTripDetail);
        View returnLeg = top(pending, R.id.fragment_pending_container).getView();
        assertEquals("A2B-106", ((TextView) returnLeg.findViewById(R.id.tv_pending_trip_id)).getText().toString());
        // The return leg lands nine days ahead, shown as dd-MM-yyyy.
        assertEquals(day(9, "dd-MM-yyyy"), ((TextView) returnLeg.findViewById(R.id.tv_pending_landing_date)).getText().toString());
        // The pending detail and its return leg hold one GPS request each; back from the return
        // leg leaves one.
        assertEquals(2, gpsRequests());
        pending.onBackPressed();
        waitFor(() -> top(pending, R.id.fragment_pending_container) instanceof PendingDetailFragment);
        assertEquals(1, gpsRequests());
        // The location is written straight into preferences because no GPS fix is simulated in
        // this test.
        MyAppPreferenceUtils.INSTANCE.setLat(app, "53.65");
        MyAppPreferenceUtils.INSTANCE.setLng(app, "-1.78");
        detail.findViewById(R.id.tvpending_ConBookingSource).performClick();
        assertEquals("http://maps.google.com/maps?saddr=53.65,-1.78&daddr=53.7220,-1.8570", shadowOf(pending).getNextStartedActivity().getDataString());
        pending.onBackPressed();
        // Backing out to PendingFragment must leave no GPS request at all.
        waitFor(() -> top(pending, R.id.fragment_pending_container) instanceof com.A2B.Travel.fragment.PendingFragment);
        assertEquals(0, gpsRequests());
    }

    @Test
    public void historyListsEndedTripsAndSendsReceipt() throws IOException {
        // Trip 101 is ended today and trip 105 yesterday at 12:20, giving two history rows.
        // Today's row reads Today, and yesterday's shows its date and 12:20 PM.
        server.trip("101").addProperty("status", "ended");
        server.trip("105").addProperty("dTripDateTime", day(-1, "yyyy-MM-dd") + " 12:20:00");
        main = home();
        openMenuRow(main, 3);
        waitFor(() -> top(main, R.id.fragment_container) instanceof TripHistoryFragment);
        RecyclerView list = top(main, R.id.fragment_container).getView().findViewById(R.id.rvHistory);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Today", ((TextView) row(list, 0).findViewById(R.id.tv_ride_date)).getText().toString());
        assertEquals(day(-1, "dd-MM-yyyy"), ((TextView) row(list, 1).findViewById(R.id.tv_ride_date)).getText().toString());
        assertEquals("12:20 PM", ((TextView) row(list, 1).findViewById(R.id.tv_ride_time)).getText().toString());
        row(list, 1).findViewById(R.id.tv_trip_receipt).performClick();
        // The receipt tap shows a Snackbar naming the trip and its customer, and the server
        // records one receipt, for trip 105.
        waitFor(() -> "Receipt for trip A2B-105 sent to Fay Brown".equals(snackbarText(main)));
        assertEquals(java.util.Collections.singletonList("105"), server.receiptsSent);
    }

    /**
     * Reads the call log while holding the server's monitor, the same lock the last test holds to
     * pause server threads, so the count is read consistently with them.
     */
    private static long served(String service) {
        synchronized (server) {
            return server.calls.stream().filter(service::equals).count();
        }
    }

    /** Tells the list's scroll listeners that it scrolled, as a drag would. */
    private static void scrolled(RecyclerView list) {
        // Calls RecyclerView's dispatchOnScrolled with dy 1 through reflection, so the list's
        // scroll listeners run as they would for a one-pixel drag.
        try {
            Method dispatch = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
            dispatch.setAccessible(true);
            dispatch.invoke(list, 0, 1);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void historyRetriesAFailedPageAndLeavingDuringAReceiptIsSafe() throws Exception {
        server.trip("101").addProperty("status", "ended");
        server.pageSize = 1;
        ActivityController<MainActivity> controller = homeController();
        main = controller.get();
        // Holding the lock while opening history keeps the first page request waiting in the
        // server until this block ends.
        synchronized (server) {
            openMenuRow(main, 3);
            waitFor(() -> top(main, R.id.fragment_container) instanceof TripHistoryFragment);
        }
        while (served("getTripHistoryList") < 1) Thread.sleep(10);
        synchronized (server) {
            server.pageSize = -1;
        }
        RecyclerView list = top(main, R.id.fragment_container).getView().findViewById(R.id.rvHistory);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Forces one layout so the scroll callbacks work on a measured list.
        row(list, 0);
        // A scroll is sent on every poll until a second page request is served. The list must
        // still hold only its first trip afterwards.
        waitFor(() -> {
            scrolled(list);
            return served("getTripHistoryList") >= 2;
        });
        assertEquals(1, list.getAdapter().getItemCount());
        // With pageSize back at 1, scrolling again must load the second trip.
        synchronized (server) {
            server.pageSize = 1;
        }
        waitFor(() -> {
            scrolled(list);
            return list.getAdapter().getItemCount() == 2;
        });

        // While the lock is held, the receipt request blocks inside the server.
        // awaitRequestAtHeldServer returns once a thread waits on that lock, and the activity is
        // destroyed while the request is still unanswered.
        synchronized (server) {
            row(list, 1).findViewById(R.id.tv_trip_receipt).performClick();
            awaitRequestAtHeldServer();
            controller.pause().stop().destroy();
        }
        // Leaving the block lets the server finish the receipt. settle then runs the looper for
        // 500 ms so the late answer reaches the destroyed screen before the test ends.
        waitFor(() -> server.receiptsSent.size() == 1);
        settle();
    }
}

