/*
 * Robolectric tests drive the real login, forgot-password and main screens through clicks and
 * typed text. Each test then checks the screen, the values MyAppPreferenceUtils stored and what
 * the test server recorded. The server, the app context and helpers such as loginWith, home,
 * openMenuRow, top, type, waitFor, snackbarText and settle come from ServerTestSupport. Network
 * replies arrive asynchronously, so every check on a result waits for it first. Menu rows are
 * addressed by index, and several tests depend on that order.
 */
package com.A2B.Travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.A2B.Travel.fragment.ChangePasswordFragment;
import com.A2B.Travel.fragment.ContactUsFragment;
import com.A2B.Travel.fragment.HomeFragment;
import com.A2B.Travel.fragment.MyProfileFragment;
import com.A2B.Travel.fragment.TermsConditionFragment;
import com.A2B.Travel.fragment.TripHistoryFragment;
import com.A2B.Travel.fragment.UpComingTripsFragment;
import com.A2B.Travel.util.MyAppPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** Jobs 2-5 and 14-17: login, forgot password, home, version check, password, contact, terms, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ServerTestSupport {

    /**
     * Leading and trailing spaces around the e-mail must not stop the login. A push token saved
     * beforehand must be sent with it and land on the server's driver record.
     */
    @Test
    public void loginSendsPushTokenSavesUserAndOpensMain() {
        MyAppPreferenceUtils.INSTANCE.savePushToken(app, "push-1");
        LoginActivity login = loginWith(" " + EMAIL + " ", PASSWORD);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("push-1", server.driver(EMAIL).get("vPushToken").getAsString());
        assertTrue(MyAppPreferenceUtils.INSTANCE.getIsLogin(app));
        // Bearer plus 36 characters of hex digits and dashes, the length of a UUID in its
        // 8-4-4-4-12 text form.
        assertTrue(MyAppPreferenceUtils.INSTANCE.getToken(app).matches("Bearer [0-9a-f-]{36}"));
        assertEquals("Alan Driver", MyAppPreferenceUtils.INSTANCE.getName(app));
    }

    /**
     * Three cases in order: a malformed e-mail and a blank password are refused before any
     * request. A wrong password reaches the server, whose message appears while the user stays on
     * the login screen, not logged in.
     */
    @Test
    public void loginWarnsOnFieldsAndShowsServerFailure() {
        LoginActivity login = loginWith("not-an-email", PASSWORD);
        waitFor(() -> snackbarText(login) != null);
        assertEquals(login.getString(R.string.error_invalid_id), snackbarText(login));

        // A single space is blank, so isValidPassword refuses it.
        LoginActivity noPassword = loginWith(EMAIL, " ");
        waitFor(() -> snackbarText(noPassword) != null);
        assertEquals(noPassword.getString(R.string.error_invalid_password), snackbarText(noPassword));

        LoginActivity wrong = loginWith(EMAIL, "wrong");
        waitFor(() -> "The password is incorrect".equals(snackbarText(wrong)));
        assertFalse(wrong.isFinishing());
        assertFalse(MyAppPreferenceUtils.INSTANCE.getIsLogin(app));
    }

    @Test
    public void forgotPasswordMessageShowsOnLogin() {
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginController.get();
        login.findViewById(R.id.tv_forgot_pwd).performClick();
        // The forgot screen is started for a result, so it is built from this same intent and its
        // result is handed back below.
        Intent forgotIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(ForgotPasswordActivity.class.getName(), forgotIntent.getComponent().getClassName());

        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, forgotIntent).setup().get();
        type(forgot.getWindow().getDecorView(), R.id.ed_forgot_email, "nobody@a2b.example");
        forgot.findViewById(R.id.tv_email_send).performClick();
        waitFor(() -> "No account found for this e-mail address".equals(snackbarText(forgot)));

        type(forgot.getWindow().getDecorView(), R.id.ed_forgot_email, EMAIL);
        forgot.findViewById(R.id.tv_email_send).performClick();
        waitFor(forgot::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
        // Robolectric doesn't pass the result between the two activities on its own; receiveResult
        // delivers it to the login screen, which then shows the reset message.
        shadowOf(login).receiveResult(forgotIntent, Activity.RESULT_OK, shadowOf(forgot).getResultIntent());
        waitFor(() -> snackbarText(login) != null);
        assertEquals("Password reset instructions have been sent to " + EMAIL, snackbarText(login));
        // The server keeps reset requests in order, and the first is this driver's e-mail.
        assertEquals(EMAIL, server.passwordResets.get(0));
    }

    @Test
    public void homeShowsHeaderAndMenuOpensEachScreen() throws IOException {
        MainActivity main = home();
        assertEquals("Alan Driver", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(EMAIL, ((TextView) main.findViewById(R.id.tv_email)).getText().toString());
        // Indexed by menu row: row 2 starts PendingActivity instead of adding a fragment, hence
        // null, and row 7, logout, has its own test.
        Class<?>[] screens = {MyProfileFragment.class, UpComingTripsFragment.class, null, TripHistoryFragment.class,
                ChangePasswordFragment.class, ContactUsFragment.class, TermsConditionFragment.class};
        for (int row = 0; row < screens.length; row++) {
            openMenuRow(main, row);
            if (screens[row] == null) {
                assertEquals(PendingActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
                continue;
            }
            assertEquals(screens[row], top(main, R.id.fragment_container).getClass());
            assertEquals(View.VISIBLE, main.findViewById(R.id.appbar).getVisibility());
            // Back pops the fragment off the back stack, and the wait lets the home fragment
            // become top again before the next row.
            main.onBackPressed();
            waitFor(() -> top(main, R.id.fragment_container) instanceof HomeFragment);
        }
        // On the home screen the app bar is hidden again; one back press leaves the activity open
        // and only a second finishes it.
        assertEquals(View.GONE, main.findViewById(R.id.appbar).getVisibility());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * The activity is destroyed right after setup, while its home requests may still be in flight,
     * and settle lets them finish. With no assertion, the test fails only if a late callback
     * throws.
     */
    @Test
    public void homeLeftAtOnceIsNotFilledAfterwards() throws IOException {
        loggedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().destroy();
        settle();
    }

    @Test
    public void leavingWhileContactOrPasswordRequestRunsIsSafe() throws Exception {
        ActivityController<MainActivity> controller = homeController();
        MainActivity main = controller.get();
        openMenuRow(main, 5);
        View contact = top(main, R.id.fragment_container).getView();
        type(contact, R.id.ed_email, EMAIL);
        type(contact, R.id.ed_message, "Stuck in traffic");
        // The click, awaitRequestAtHeldServer and the destroy all happen while this thread holds
        // the server's monitor, so the activity is gone while the request is under way.
        synchronized (server) {
            contact.findViewById(R.id.tv_send).performClick();
            awaitRequestAtHeldServer();
            controller.pause().stop().destroy();
        }
        // The server must still record the message, and settle lets the late reply reach the
        // destroyed screen without throwing.
        waitFor(() -> server.contactMessages.size() == 1);
        settle();

        ActivityController<MainActivity> again = homeController();
        openMenuRow(again.get(), 4);
        View screen = top(again.get(), R.id.fragment_container).getView();
        type(screen, R.id.ed_old_pwd, PASSWORD);
        type(screen, R.id.ed_new_pwd, "newSecret");
        type(screen, R.id.ed_con_pwd, "newSecret");
        synchronized (server) {
            screen.findViewById(R.id.tv_change_password).performClick();
            awaitRequestAtHeldServer();
            again.pause().stop().destroy();
        }
        waitFor(() -> "newSecret".equals(server.driver(EMAIL).get("vPassword").getAsString()));
        settle();
    }

    @Test
    public void newerServerVersionShowsUpdateDialog() throws IOException {
        // The second argument decides whether the update may be skipped: with 0 the dialog keeps a
        // visible negative button, with 1 that button is gone.
        server.setVersion("1.1", 0);
        home();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Go TO PLAY STORE", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.dismiss();

        server.setVersion("2.0", 1);
        home();
        // isShowing is checked as well, since the first, dismissed dialog may still be the latest
        // one until the new one appears.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void changePasswordChecksFieldsThenChangesIt() throws IOException {
        MainActivity main = home();
        openMenuRow(main, 4);
        View screen = top(main, R.id.fragment_container).getView();
        type(screen, R.id.ed_old_pwd, PASSWORD);
        type(screen, R.id.ed_new_pwd, "newSecret");
        // "other" differs from the new password, so isValidRePassword fails before any request and
        // the server's password stays unchanged.
        type(screen, R.id.ed_con_pwd, "other");
        screen.findViewById(R.id.tv_change_password).performClick();
        waitFor(() -> snackbarText(main) != null);
        assertEquals(main.getString(R.string.error_mismatch_password), snackbarText(main));
        assertEquals(PASSWORD, server.driver(EMAIL).get("vPassword").getAsString());

        // Only the confirmation is retyped; the old and new password fields keep their text.
        type(screen, R.id.ed_con_pwd, "newSecret");
        screen.findViewById(R.id.tv_change_password).performClick();
        waitFor(() -> "newSecret".equals(server.driver(EMAIL).get("vPassword").getAsString())
                && top(main, R.id.fragment_container) instanceof HomeFragment);
        assertEquals("Password changed successfully", snackbarText(main));
    }

    @Test
    public void contactUsSendsMessageAndDials() throws IOException {
        MainActivity main = home();
        Intent dial = new Intent(Intent.ACTION_DIAL);
        // The shadow package manager gets an activity for ACTION_DIAL, so the call-us tap has an
        // activity to start.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.dialer", "com.android.dialer.Dial"));
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.dialer", "com.android.dialer.Dial"), new IntentFilter(Intent.ACTION_DIAL));
        openMenuRow(main, 5);
        View screen = top(main, R.id.fragment_container).getView();
        screen.findViewById(R.id.tv_call_us).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(dial.getAction(), started.getAction());
        assertEquals(Uri.parse("tel:01632960001"), started.getData());

        // With the e-mail typed but no message, the blank message is refused before sending.
        type(screen, R.id.ed_email, EMAIL);
        screen.findViewById(R.id.tv_send).performClick();
        waitFor(() -> snackbarText(main) != null);
        assertEquals(main.getString(R.string.error_invalid_message), snackbarText(main));

        type(screen, R.id.ed_message, "Running late today");
        screen.findViewById(R.id.tv_send).performClick();
        waitFor(() -> top(main, R.id.fragment_container) instanceof HomeFragment);
        assertEquals("Running late today", server.contactMessages.get(0).get("vMessage").getAsString());
    }

    @Test
    public void termsShowTheServersText() throws IOException {
        MainActivity main = home();
        openMenuRow(main, 6);
        TextView terms = top(main, R.id.fragment_container).getView().findViewById(R.id.tv_terms);
        // The text arrives with the server's reply, so the check waits until the view is filled.
        waitFor(() -> terms.getText().length() > 0);
        assertTrue(terms.getText().toString().startsWith("1. Drivers keep their badge"));
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws IOException {
        MainActivity main = home();
        // The token is read before logout so that the server's session for it can be checked
        // afterwards.
        String token = MyAppPreferenceUtils.INSTANCE.getToken(app);
        MyAppPreferenceUtils.INSTANCE.savePushToken(app, "push-2");
        openMenuRow(main, 7);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MyAppPreferenceUtils.INSTANCE.getIsLogin(app));
        assertEquals("", MyAppPreferenceUtils.INSTANCE.getToken(app));
        // The push token saved after login survives logout, while the session token is emptied.
        assertEquals("push-2", MyAppPreferenceUtils.INSTANCE.getPushToken(app));
        assertFalse(server.hasSession(token));
    }

    @Test
    public void expiredSessionLogsOut() throws IOException {
        MainActivity main = home();
        // An empty LoginBean replaces the saved user. The terms request on row 6 is then refused
        // as an expired session, and onSessionExpired sends the driver back to login.
        MyAppPreferenceUtils.INSTANCE.setUser(app, new com.A2B.Travel.newModel.LoginBean());
        openMenuRow(main, 6);
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MyAppPreferenceUtils.INSTANCE.getIsLogin(app));
    }
}
