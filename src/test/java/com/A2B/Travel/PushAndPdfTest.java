/*
 * Feeds Firebase messaging intents straight into MyFirebaseMessagingService. It then checks the
 * notifications the service posts and the trip ids their tap intents carry into MainActivity. It
 * also checks that the splash passes notification extras on, that a new push token is saved and
 * sent at login, and that PdfViewActivity shows a downloaded PDF. Tests that need a login first
 * save one from the server's own login answer.
 */
package com.A2B.Travel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.A2B.Travel.pushNotification.MyFirebaseMessagingService;
import com.A2B.Travel.util.MyAppPreferenceUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;

/** Jobs 1 (with notification extras), 18 and 19: push messages, the push token, the PDF screen. */
@RunWith(RobolectricTestRunner.class)
public class PushAndPdfTest extends ServerTestSupport {

    /**
     * Builds, creates and starts the service on the intent, so the message is handled through
     * onStartCommand with flags 0 and start id 1.
     */
    private static void deliver(Intent intent) {
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushMessageShowsNotificationThatOpensPendingTrips() throws IOException {
        loggedIn();
        // The body text, trip id and badge count travel as extras. The trip id must come back as
        // notificationData on the notification's tap intent.
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("gcm.notification.body", "New trip A2B-104 is waiting").putExtra("nTripId", "104").putExtra("nBadge", "1"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New trip A2B-104 is waiting", shadowOf(notification).getContentText().toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("104", tap.getStringExtra("notificationData"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // A launch intent carrying notificationData makes MainActivity start PendingActivity for a
        // result.
        assertEquals(PendingActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void eachTripsNotificationOpensItsOwnTripAlsoWithoutBodyOrBadge() throws IOException {
        loggedIn();
        // A message with only a trip id must still post its own notification, and that
        // notification must point at trip 104.
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("nTripId", "104"));
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("gcm.notification.body", "New trip A2B-103 is waiting").putExtra("nTripId", "103").putExtra("nBadge", "1"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).size());
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // The message without a body leaves its content text null, which is how the loop tells
            // the two notifications apart.
            String trip = shadowOf(notification).getContentText() == null ? "104" : "103";
            assertEquals(trip, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notificationData"));
        }
    }

    @Test
    public void splashPassesNotificationExtrasOn() throws IOException {
        loggedIn();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent().putExtra("notificationData", "104")).setup().get();
        // Idling 6 seconds passes the splash delay, so the splash starts its next screen with the
        // extra passed on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("104", shadowOf(splash).getNextStartedActivity().getStringExtra("notificationData"));

        // After logout, a splash opened with nTripId still starts MainActivity and forwards the
        // trip id.
        MyAppPreferenceUtils.INSTANCE.setLogout(app);
        Activity fromTrip = Robolectric.buildActivity(SplashScreenActivity.class, new Intent().putExtra("nTripId", "103")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(fromTrip).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("103", next.getStringExtra("nTripId"));
    }

    @Test
    public void newPushTokenIsSavedAndSentWithTheNextLogin() {
        // A new-token event makes the service save the current instance token in preferences.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN));
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, MyAppPreferenceUtils.INSTANCE.getPushToken(app));

        LoginActivity login = loginWith(EMAIL, PASSWORD);
        waitFor(login::isFinishing);
        // Logging in through the screen sends the saved token, which the server stores as
        // vPushToken.
        assertEquals(token, server.driver(EMAIL).get("vPushToken").getAsString());
    }

    @Test
    public void pdfViewScreenShowsTheDownloadedPdf() throws Exception {
        // A local server on a free port answers every request with the PDF bytes. The proxy
        // properties send the activity's plain-HTTP download to it instead of the network.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, PDF.length);
            exchange.getResponseBody().write(PDF);
            exchange.close();
        });
        proxy.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            PdfViewActivity activity = Robolectric.buildActivity(PdfViewActivity.class).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The test waits until the pager is the first child of the content view; only then is
            // the page count read.
            waitFor(() -> content.getChildAt(0) == activity.getRemotePDFViewPager());
            assertEquals(2, activity.getRemotePDFViewPager().getAdapter().getCount());
        } finally {
            // The properties are cleared in finally so later tests in the same JVM do not go
            // through a proxy that has been stopped.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.stop(0);
        }
    }
}
