/*
 * Robolectric tests for SplashScreen's two paths, chosen by the "firstrun" flag in the
 * "PREFERENCE" shared preferences. On a first run a cookies dialog appears: cancelling it finishes
 * the splash without saving the flag, and accepting it saves false and restarts the splash. On a
 * later run no dialog appears, and the splash animates and then opens MainActivity.
 */
package com.bribevex.todito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
    }

    @Test
    public void firstRunCookiesDialogCancelShowsItAgainAndAcceptRestarts() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back cancels the dialog. After the looper runs, the splash has finished but "firstrun"
        // is still unset, so the next launch asks again.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertFalse(prefs().contains("firstrun"));

        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Accepting saves firstrun as false, dismisses the dialog and restarts the splash with an
        // intent equal to its own, compared by filterEquals.
        dialog.findViewById(R.id.textviewCookiesbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("firstrun", true));
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        assertTrue(splash.getIntent().filterEquals(shadowOf(splash).getNextStartedActivity()));
    }

    @Test
    public void laterRunAnimatesThenOpensDiceScreen() throws InterruptedException {
        // commit() writes synchronously, so the flag is stored before the splash reads it.
        prefs().edit().putBoolean("firstrun", false).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // Polls for up to 6 s of wall time, idling the main looper every 50 ms, until the splash
        // finishes.
        for (long end = System.currentTimeMillis() + 6000;
                !splash.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(splash.enter.hasStarted());
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
