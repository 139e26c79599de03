/*
 * Checks that SplashScreenActivity waits at least 5 seconds, finishes itself, and then starts
 * LoginActivity or, when a login is saved, MainActivity.
 */
package com.A2B.Travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.A2B.Travel.newModel.LoginBean;
import com.A2B.Travel.util.MyAppPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 1: the launcher waits 5 s, then opens Login or, with a saved login, Main. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Steps the clock until the splash starts a screen; that must not be before its 5 s. */
    private static Intent startedAfterSplash() {
        // Idles the main looper 100 ms at a time until a screen is started or 10 s of uptime has
        // passed. At least 5000 ms must have passed when a screen is found, so a splash that moves
        // on early fails; if nothing started, the result is null.
        long start = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next;
        while ((next = shadowOf(splash).getNextStartedActivity()) == null && SystemClock.uptimeMillis() - start < 10000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(SystemClock.uptimeMillis() - start >= 5000);
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void splashOpensLoginWithoutSavedLogin() {
        assertEquals(LoginActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
    }

    @Test
    public void splashOpensMainWithSavedLogin() {
        // A bean with only its API token set is enough to count as a saved login.
        LoginBean user = new LoginBean();
        user.setVApiToken("Bearer t");
        MyAppPreferenceUtils.INSTANCE.setUser(RuntimeEnvironment.getApplication(), user);
        assertEquals(MainActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
    }
}
