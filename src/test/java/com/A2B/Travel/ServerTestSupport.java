package com.A2B.Travel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.A2B.Travel.api.RetrofitWebServiceUtils;
import com.A2B.Travel.newModel.LoginBean;
import com.A2B.Travel.server.ApiServer;
import com.A2B.Travel.util.MyAppPreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Starts the server stand-in once, back to its seed before each test, and points the app at it. */
public abstract class ServerTestSupport {
    public static final String EMAIL = "driver@a2b.example";
    public static final String PASSWORD = "secret1";
    /** A two-page PDF. */
    protected static final byte[] PDF = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n3 0 obj << /Type /Page >> endobj\n"
            + "4 0 obj << /Type /Page >> endobj\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);
    protected static ApiServer server;
    protected Application app;

    @Before
    public void pointAppAtServer() throws IOException {
        if (server == null) {
            server = new ApiServer("stubs/server/seed.json");
            server.start(0);
        } else {
            server.reset();
        }
        System.setProperty("a2b.baseUrl", server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        RetrofitWebServiceUtils.INSTANCE.init(app);
    }

    /** Saves a login the way LoginActivity does, from the server's own login answer. */
    protected void loggedIn() throws IOException {
        Request request = new Request.Builder().url(server.getBaseUrl() + "login")
                .post(new FormBody.Builder().add("vEmail", EMAIL).add("vPassword", PASSWORD).add("vPushToken", "").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject data = new Gson().fromJson(response.body().string(), JsonObject.class).getAsJsonObject("data");
            LoginBean user = new Gson().fromJson(data, LoginBean.class);
            user.setVApiToken("Bearer " + user.getVApiToken());
            MyAppPreferenceUtils.INSTANCE.setUser(app, user);
        }
    }

    /** Types the e-mail and password into a new login screen and taps Login. */
    protected static LoginActivity loginWith(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.ed_email, email);
        type(login.getWindow().getDecorView(), R.id.ed_pwd, password);
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    /** Runs the main looper, letting network answers arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** With the server held by the caller, waits until a request has come in and waits for it. */
    protected static void awaitRequestAtHeldServer() throws InterruptedException {
        int held = System.identityHashCode(server);
        while (Arrays.stream(ManagementFactory.getThreadMXBean().dumpAllThreads(false, false))
                .noneMatch(t -> t.getLockInfo() != null && t.getLockInfo().getIdentityHashCode() == held)) {
            Thread.sleep(5);
        }
    }

    /** Runs the main looper for a while, so answers still on their way arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) waitFor(() -> true);
    }

    /** The text of the Snackbar showing in the activity's window, or null. */
    protected static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** MainActivity of a saved login, once its home header shows. */
    protected MainActivity home() throws IOException {
        return homeController().get();
    }

    /** The same, with its controller, to take it through its lifecycle. */
    protected ActivityController<MainActivity> homeController() throws IOException {
        loggedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> controller.get().findViewById(R.id.ll_home_header).getVisibility() == View.VISIBLE);
        return controller;
    }

    /** Taps a row of the home menu. */
    protected static void openMenuRow(MainActivity main, int row) {
        row(main.findViewById(R.id.rvHomeMenu), row).performClick();
        waitFor(() -> true);
    }

    /** A list's row, once the list is laid out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String day(int offset, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(calendar.getTime());
    }

    protected static Fragment top(FragmentActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
